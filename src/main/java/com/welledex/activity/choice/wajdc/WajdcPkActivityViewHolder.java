/*
 * Holds the views of the match screen and makes the small display changes the activity asks for:
 * filling or blanking a question, marking the right and wrong choice, updating scores and flashing
 * the points gained. The back button and the option rows send their clicks to the activity, and
 * the option rows can be detached and re-attached. The marks for each question rely on
 * showQuestion or clearQuestion first disabling all four choice images.
 */
package com.welledex.activity.choice.wajdc;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.bean.PkUserBean;
import com.welledex.feiqu.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class WajdcPkActivityViewHolder extends BaseViewHolder {
	WajdcPkActivity activity;
	
	public TextView tv_question_no;
	public RoundedImageView iv_head;
	public TextView tv_nickname;
	public TextView tv_level;
	public TextView tv_score;

	public RelativeLayout rl_other_head;
	public RoundedImageView iv_head_other;
	public TextView tv_nickname_other;
	public TextView tv_level_other;
	public TextView tv_score_other;
	
	public TextView tv_time;
	public TextView tv_time_other;
	public TextView tvScoreAdd; //加的积分
	public TextView tvScoreAddOther; //加的积分
	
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
	public ImageView iv_back;
	/**
	 * Loaded once and shared by both score labels.
	 */
	private Animation animShowScore;
	
    public WajdcPkActivityViewHolder(WajdcPkActivity activity) {
    	this.activity = activity;
    	animShowScore = AnimationUtils.loadAnimation(activity, R.anim.anim_show_score);
    	initView(activity);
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
		
		iv_back = findViewById(R.id.iv_back);
		// The back button is always wired, while the option rows go through resetOnClickListener
		// so removeOnClickListener can detach them later.
		iv_back.setOnClickListener(activity);
		
		resetOnClickListener();
		// The score labels start hidden and the question area starts blank until the first
		// question arrives.
		tvScoreAdd.setVisibility(View.INVISIBLE);
		tvScoreAddOther.setVisibility(View.INVISIBLE);
		clearQuestion();
	}
	
	public void clearQuestion() {
		tv_title.setText("");
		
		tv_a.setText("");
		tv_b.setText("");
		tv_c.setText("");
		tv_d.setText("");
		
		// Disabling all four images clears the marks of an earlier question, because showRightFlag
		// only ever enables them.
		iv_a.setEnabled(false);
		iv_b.setEnabled(false);
		iv_c.setEnabled(false);
		iv_d.setEnabled(false);
	}
	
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
	
	public void refreshUserInfo(PkUserBean userBean) {
		tv_score.setText("积分：" + userBean.score);
		tv_level.setText("等级：" + userBean.level);
	}
	
	public void refreshOtherUserInfo(PkUserBean userBean) {
		tv_score_other.setText("积分：" + userBean.score);
		tv_level_other.setText("等级：" + userBean.level);
	}

	public void showQuestion(String questionNo, String title, String choiceA, String choiceB, String choiceC, String choiceD) {
		tv_title.setText(questionNo + "、" + title);
		
		tv_a.setText("A. " + choiceA);
		tv_b.setText("B. " + choiceB);
		tv_c.setText("C. " + choiceC);
		tv_d.setText("D. " + choiceD);
		
		iv_a.setEnabled(false);
		iv_b.setEnabled(false);
		iv_c.setEnabled(false);
		iv_d.setEnabled(false);
	}
	
	/**
	 * The right choice becomes selected and enabled, and a wrong pick becomes enabled only, so the
	 * two states tell the marks apart. Example: right "b" with answer "d" leaves iv_b selected and
	 * enabled and iv_d enabled only. Selection is reset here, but enabled state is left to
	 * showQuestion.
	 */
	public void showRightFlag(String rightChoice, String userAnswer) {
		iv_a.setSelected(false);
		iv_b.setSelected(false);
		iv_c.setSelected(false);
		iv_d.setSelected(false);
		
		if("a".equals(rightChoice)) {
			iv_a.setSelected(true);
			iv_a.setEnabled(true);
		} 
		else if("b".equals(rightChoice)) {
			iv_b.setSelected(true);
			iv_b.setEnabled(true);
		} 
		else if("c".equals(rightChoice)) {
			iv_c.setSelected(true);
			iv_c.setEnabled(true);
		} 
		else if("d".equals(rightChoice)) {
			iv_d.setSelected(true);
			iv_d.setEnabled(true);
		}
		
		// A timeout "Z" or a null answer matches no letter, so only the right choice is marked.
		if(!TextUtils.equals(userAnswer, rightChoice)) {
			if("a".equals(userAnswer)) {
				iv_a.setEnabled(true);
			} 
			else if("b".equals(userAnswer)) {
				iv_b.setEnabled(true);
			} 
			else if("c".equals(userAnswer)) {
				iv_c.setEnabled(true);
			} 
			else if("d".equals(userAnswer)) {
				iv_d.setEnabled(true);
			}
		}
	}
	
	/**
	 * A view with a running animation is still drawn by its parent while INVISIBLE, so the label
	 * shows for the length of the animation and stays hidden once it ends.
	 */
	void showAddScore(String addScore) {
		tvScoreAdd.setText(addScore);
		tvScoreAdd.setVisibility(View.VISIBLE);
		tvScoreAdd.startAnimation(animShowScore);
		tvScoreAdd.setVisibility(View.INVISIBLE);
	}

	void showOtherAddScore(String addScore) {
		tvScoreAddOther.setText(addScore);
		tvScoreAddOther.setVisibility(View.VISIBLE);
		tvScoreAddOther.startAnimation(animShowScore);
		tvScoreAddOther.setVisibility(View.INVISIBLE);
	}

	/**
	 * Names the same layout that WajdcPkActivity passes to setContentView.
	 */
	public static int getLayoutResID() {
		 return R.layout.activity_game_wajdc_pk;
	}
}
