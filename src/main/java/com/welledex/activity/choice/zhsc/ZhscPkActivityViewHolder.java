/*
 * Binds and drives the views of a two-player quiz screen: each player's score, level and timer
 * labels, a question title with four answer rows a to d, and floating score-gain labels. The
 * hosting ZhscPkActivity receives clicks from the back button and the four answer rows, and can
 * detach and reattach the row listeners between questions. A question is shown with showQuestion,
 * which disables the four result flags, and is then marked with showRightFlag, which flags the
 * right answer and a wrong pick. clearQuestion wipes the question area entirely.
 */
package com.welledex.activity.choice.zhsc;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.bean.PkUserBean;
import com.welledex.feiqu.R;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Description: 处理pk activity界面元素操作
 */

public class ZhscPkActivityViewHolder extends BaseViewHolder {

    /**
     * One Animation instance, loaded once in the constructor, is shared by both score-gain labels.
     */
    private Animation animShowScore;

    public ImageView iv_back;

    public TextView tv_question_no;

    public RoundedImageView iv_head;

    public TextView tv_nickname;
    public TextView tv_level;
    public TextView tv_score;

    public ImageView tv_level_line;
    public ImageView tv_score_line;
    public ImageView tv_nickname_line;


    public RoundedImageView iv_head_other;

    public TextView tv_nickname_other;
    public TextView tv_level_other;
    public TextView tv_score_other;

    public TextView tvScoreAdd;
    public TextView tvScoreAddOther;
    public TextView tv_time;
    public TextView tv_time_other;

    public TextView tv_title;

    public RelativeLayout rl_a;
    public TextView tv_a;
    public ImageView iv_a;

    public RelativeLayout rl_b;
    public TextView tv_b;
    public ImageView iv_b;

    public RelativeLayout rl_c;
    public TextView tv_c;
    public ImageView iv_c;

    public RelativeLayout rl_d;
    public TextView tv_d;
    public ImageView iv_d;

    public TextView tv_pk;
    public ImageView iv_rule;
    public CheckBox cb_music;

    ZhscPkActivity activity;


    public ZhscPkActivityViewHolder(ZhscPkActivity activity) {
        // activity is assigned before initView because bindViews registers it as the click
        // listener for the back button and the answer rows.
        this.activity = activity;
        animShowScore = AnimationUtils.loadAnimation(activity, R.anim.anim_show_score);
        initView(activity);
    }

    public static int getLayoutResID() {
        return R.layout.activity_game_zhsc_pk;
    }

    @Override
    protected void bindViews() {

        tv_question_no = findViewById(R.id.tv_question_no);
        iv_head = findViewById(R.id.iv_head);

        tv_nickname = findViewById(R.id.tv_nickname);
        tv_level = findViewById(R.id.tv_level);
        tv_score = findViewById(R.id.tv_score);


        iv_head_other = findViewById(R.id.iv_head_other);

        tv_nickname_other = findViewById(R.id.tv_nickname_other);
        tv_level_other = findViewById(R.id.tv_level_other);
        tv_score_other = findViewById(R.id.tv_score_other);

        tv_time = findViewById(R.id.tv_time);
        tv_time_other = findViewById(R.id.tv_time_other);

        tvScoreAdd = findViewById(R.id.tvScoreAdd);
        tvScoreAddOther = findViewById(R.id.tvScoreAddOther);

        tv_title = findViewById(R.id.tv_title);

        rl_a = findViewById(R.id.rl_a);
        tv_a = findViewById(R.id.tv_a);
        iv_a = findViewById(R.id.iv_a);

        rl_b = findViewById(R.id.rl_b);
        tv_b = findViewById(R.id.tv_b);
        iv_b = findViewById(R.id.iv_b);

        rl_c = findViewById(R.id.rl_c);
        tv_c = findViewById(R.id.tv_c);
        iv_c = findViewById(R.id.iv_c);

        rl_d = findViewById(R.id.rl_d);
        tv_d = findViewById(R.id.tv_d);
        iv_d = findViewById(R.id.iv_d);

        tv_pk = findViewById(R.id.tv_pk);
        cb_music = findViewById(R.id.cb_music);
        iv_back = findViewById(R.id.iv_back);

        iv_back.setOnClickListener(activity);

        // Answer rows start clickable; removeOnClickListener and resetOnClickListener toggle that
        // later.
        resetOnClickListener();


        // Both gain labels start hidden and only appear through showAddScore or showOtherAddScore.
        tvScoreAdd.setVisibility(View.INVISIBLE);
        tvScoreAddOther.setVisibility(View.INVISIBLE);


        // Leaves the question area blank, with all flags disabled, until the first showQuestion.
        clearQuestion();
    }

    /**
     * Blanks the title and options and disables the four flag images, the same flag state that
     * showQuestion sets.
     */
    public void clearQuestion() {
        tv_title.setText("");
        tv_a.setText("");
        tv_b.setText("");
        tv_c.setText("");
        tv_d.setText("");
        iv_a.setEnabled(false);
        iv_b.setEnabled(false);
        iv_c.setEnabled(false);
        iv_d.setEnabled(false);
    }

    /**
     * With the row listeners detached, further taps no longer reach the activity;
     * resetOnClickListener attaches them again.
     */
    public void removeOnClickListener() {
        rl_a.setOnClickListener(null);
        rl_b.setOnClickListener(null);
        rl_c.setOnClickListener(null);
        rl_d.setOnClickListener(null);
    }

    public void resetOnClickListener() {
        rl_a.setOnClickListener(activity);
        rl_b.setOnClickListener(activity);
        rl_c.setOnClickListener(activity);
        rl_d.setOnClickListener(activity);
    }

    /**
     * Only score and level are refreshed; the nickname and head views are not touched here.
     */
    public void refreshUserInfo(PkUserBean pkUserBean) {
        tv_score.setText("积分：" + pkUserBean.score);
        tv_level.setText("等级：" + pkUserBean.level);
    }

    public void refreshOtherUserInfo(PkUserBean pkUserBean) {
        tv_score_other.setText("积分：" + pkUserBean.score);
        tv_level_other.setText("等级：" + pkUserBean.level);
    }


    /**
     * The title is joined with the Chinese enumeration comma, so questionNo "3" and title "X" give
     * "3、X"; each option gets its letter prefix, such as "a. " plus the text. All four flags are
     * disabled so the previous question's marks disappear.
     */
    public void showQuestion(String questionNo, String title, String a, String b, String c, String d) {
        tv_title.setText(questionNo + "、" + title);
        tv_a.setText("a. " + a);
        tv_b.setText("b. " + b);
        tv_c.setText("c. " + c);
        tv_d.setText("d. " + d);
        iv_a.setEnabled(false);
        iv_b.setEnabled(false);
        iv_c.setEnabled(false);
        iv_d.setEnabled(false);
    }

    /**
     * Answers are lowercase letters compared exactly, so "A" or null matches no option. The right
     * option ends selected and enabled; a different pick of mine ends enabled but not selected.
     * Enabled state is never cleared here, so this relies on showQuestion or clearQuestion having
     * disabled all flags first. Example: right "b", mine "d" leaves iv_b selected and enabled,
     * iv_d enabled only, and iv_a and iv_c disabled.
     */
    public void showRightFlag(String rightAnswer, String myAnswer) {
        iv_a.setSelected(false);
        iv_b.setSelected(false);
        iv_c.setSelected(false);
        iv_d.setSelected(false);
        if ("a".equals(rightAnswer)) {
            iv_a.setSelected(true);
            iv_a.setEnabled(true);
        } else if ("b".equals(rightAnswer)) {
            iv_b.setSelected(true);
            iv_b.setEnabled(true);

        } else if ("c".equals(rightAnswer)) {
            iv_c.setSelected(true);
            iv_c.setEnabled(true);

        } else if ("d".equals(rightAnswer)) {
            iv_d.setSelected(true);
            iv_d.setEnabled(true);
        }
        // When myAnswer equals rightAnswer, or is null or not one of a to d, no further flag
        // changes.
        if (!TextUtils.equals(myAnswer, rightAnswer)) { //如果自己的答案是错的
            if ("a".equals(myAnswer)) {
                iv_a.setEnabled(true);
            } else if ("b".equals(myAnswer)) {
                iv_b.setEnabled(true);
            } else if ("c".equals(myAnswer)) {
                iv_c.setEnabled(true);
            } else if ("d".equals(myAnswer)) {
                iv_d.setEnabled(true);
            }
        }
    }

    /**
     * 显示自己加分
     */
    void showAddScore(String scoreStr) {
        // The label is set back to INVISIBLE right after the animation starts; Android still draws
        // a view while it has a running animation, so the text shows only for the animation's run
        // and stays hidden afterwards.
        tvScoreAdd.setText(scoreStr);
        tvScoreAdd.setVisibility(View.VISIBLE);
        tvScoreAdd.startAnimation(animShowScore);
        tvScoreAdd.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示对方加分
     */
    void showOtherAddScore(String scoreStr) {
        // Same sequence as showAddScore, applied to the opponent's label with the shared
        // animation.
        tvScoreAddOther.setText(scoreStr);
        tvScoreAddOther.setVisibility(View.VISIBLE);
        tvScoreAddOther.startAnimation(animShowScore);
        tvScoreAddOther.setVisibility(View.INVISIBLE);
    }
}
