/*
 * Binds and drives the two-player quiz screen of YzddPkActivity: both players' info panels, the
 * question with its four options, the score pop-up labels and the music toggle. The activity feeds
 * in user data through refreshUserInfo and refreshOtherUserInfo, shows each question with
 * showQuestion, then reveals the outcome with showRightFlag and the score pop-ups. The option rows
 * report taps to the activity, which can detach and reattach those listeners with
 * removeOnClickListener and resetOnClickListener. Each option's state lives in its icon's enabled
 * and selected flags; showQuestion and clearQuestion reset the enabled flags and showRightFlag
 * sets both.
 */
package com.welledex.activity.choice.yzdd;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.bean.PkUserBean;
import com.welledex.feiqu.R;

public class YzddPkActivityViewHolder extends BaseViewHolder {
    public LinearLayout ll_my_info;
    public ImageView iv_head;
    public TextView tv_nickname;
    public ImageView iv_level;
    public TextView tv_level;
    public ImageView iv_score;
    public TextView tv_score;
    public LinearLayout ll_other_info;
    public ImageView iv_head_other;
    public TextView tv_nickname_other;
    public LinearLayout ll_level_other;
    public ImageView iv_level_other;
    public TextView tv_level_other;
    public ImageView iv_score_other;
    public TextView tv_score_other;
    public TextView tv_time;
    public TextView tv_time_other;
    public TextView tvScoreAdd;
    public TextView tvScoreAddOther;
    public RelativeLayout rl_title;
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
    public CheckBox cb_music;

    YzddPkActivity activity;
    /**
     * One animation instance, loaded once and shared by both score pop-ups.
     */
    private Animation animShowScore;

    public static int getLayoutResID() {
        return R.layout.activity_game_yzdd_pk;
    }

    /**
     * activity must be set before bindViews runs, because bindViews registers it as the click
     * listener for the four option rows; animShowScore is loaded here so the pop-ups never reload
     * it.
     */
    public YzddPkActivityViewHolder(YzddPkActivity activity) {
        this.activity = activity;
        animShowScore = AnimationUtils.loadAnimation(activity, R.anim.anim_show_score);
        initView(activity);
    }

    @Override
    protected void bindViews() {
        ll_my_info = findViewById(R.id.ll_my_info);
        iv_head = findViewById(R.id.iv_head);
        tv_nickname = findViewById(R.id.tv_nickname);
        iv_level = findViewById(R.id.iv_level);
        tv_level = findViewById(R.id.tv_level);
        iv_score = findViewById(R.id.iv_score);
        tv_score = findViewById(R.id.tv_score);

        ll_other_info = findViewById(R.id.ll_other_info);
        iv_head_other = findViewById(R.id.iv_head_other);
        tv_nickname_other = findViewById(R.id.tv_nickname_other);
        ll_level_other = findViewById(R.id.ll_level_other);
        iv_level_other = findViewById(R.id.iv_level_other);
        tv_level_other = findViewById(R.id.tv_level_other);
        iv_score_other = findViewById(R.id.iv_score_other);
        tv_score_other = findViewById(R.id.tv_score_other);

        tv_time = findViewById(R.id.tv_time);
        tv_time_other = findViewById(R.id.tv_time_other);

        tvScoreAdd = findViewById(R.id.tvScoreAdd);
        tvScoreAddOther = findViewById(R.id.tvScoreAddOther);

        rl_title = findViewById(R.id.rl_title);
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

        // Attaches the option-row listeners, hides both score pop-ups and blanks the question, so
        // the screen starts with nothing answerable shown.
        resetOnClickListener();
        tvScoreAdd.setVisibility(View.INVISIBLE);
        tvScoreAddOther.setVisibility(View.INVISIBLE);

        clearQuestion();
    }

    /**
     * Empties the title and option texts and disables all four option icons; selected flags are
     * left as they are, since showRightFlag clears them itself.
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
     * Detaches taps from all four option rows; resetOnClickListener restores them, and bindViews
     * attaches them the first time.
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
     * Sets only the score and level labels, shown as "积分：" and "等级：" plus the value; the nickname
     * and head views are not touched here.
     */
    public void refreshUserInfo(PkUserBean userInfo) {
        tv_score.setText("积分：" + userInfo.score);
        tv_level.setText("等级：" + userInfo.level);
    }

    public void refreshOtherUserInfo(PkUserBean otherUserInfo) {
        tv_score_other.setText("积分：" + otherUserInfo.score);
        tv_level_other.setText("等级：" + otherUserInfo.level);
    }

    /**
     * Adds the index and letter prefixes: index "3" and title "Q" give "3、Q", and a gives "A. "
     * followed by a. All icons are disabled again so that enabled marks from the previous question
     * do not carry over.
     */
    public void showQuestion(String index, String title, String a, String b, String c, String d) {
        tv_title.setText(index + "、" + title);
        tv_a.setText("A. " + a);
        tv_b.setText("B. " + b);
        tv_c.setText("C. " + c);
        tv_d.setText("D. " + d);
        iv_a.setEnabled(false);
        iv_b.setEnabled(false);
        iv_c.setEnabled(false);
        iv_d.setEnabled(false);
    }

    /**
     * Compares answers as the lower-case letters "a" to "d", so any other value marks nothing. It
     * first clears every selected flag, then makes the correct icon selected and enabled. If the
     * player's answer differs, that icon becomes enabled but stays unselected. Enabled flags are
     * not cleared here, so this relies on showQuestion or clearQuestion having disabled them. For
     * example, rightAnswer "b" and answer "d" leave iv_b selected and enabled, iv_d enabled only,
     * and iv_a and iv_c disabled. A null answer differs from rightAnswer but matches no letter, so
     * only the correct icon is marked.
     */
    public void showRightFlag(String rightAnswer, String answer) {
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

        if (!TextUtils.equals(answer, rightAnswer)) {
            if ("a".equals(answer)) {
                iv_a.setEnabled(true);
            } else if ("b".equals(answer)) {
                iv_b.setEnabled(true);
            } else if ("c".equals(answer)) {
                iv_c.setEnabled(true);
            } else if ("d".equals(answer)) {
                iv_d.setEnabled(true);
            }
        }
    }

    /**
     * Sets the text, makes the label visible, starts the shared animation and then sets the label
     * back to INVISIBLE, so once the call returns its visibility is INVISIBLE.
     */
    void showAddScore(String text) {
        tvScoreAdd.setText(text);
        tvScoreAdd.setVisibility(View.VISIBLE);
        tvScoreAdd.startAnimation(animShowScore);
        tvScoreAdd.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs the same sequence as showAddScore on the opponent's label, with the same animation
     * object.
     */
    void showOtherAddScore(String text) {
        tvScoreAddOther.setText(text);
        tvScoreAddOther.setVisibility(View.VISIBLE);
        tvScoreAddOther.startAnimation(animShowScore);
        tvScoreAddOther.setVisibility(View.INVISIBLE);
    }
}
