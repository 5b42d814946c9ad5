/*
 * Runs one two-player quiz match: it reads the invite data from its starting intent, shows both
 * players, then sends a heartbeat request through MyHandler and waits for a heartbeat result that
 * reports the match as started. A start countdown then queues the first question, and each shown
 * question arms a 15-second timer on the side whose turn it is. A tap or an expired own timer
 * sends an answer through the base class. Answer results refresh both players and queue the next
 * question while the match is still running. The final record opens a result dialog that leaves or
 * re-enters the game hall. MyHandler carries every timed step, and onDestroy drops its queued
 * messages.
 */
package com.welledex.activity.choice.wajdc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.welledex.DbConstant;
import com.welledex.activity.choice.BaseChoicePkActivity;
import com.welledex.activity.choice.yzdd.YzddHallActivity;
import com.welledex.activity.choice.zhsc.ZhscHallActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.request.ChoiceHeartbeatApiRequest;
import com.welledex.api.request.ChoicePkRecordApiRequest;
import com.welledex.api.request.GameHallApiRequest;
import com.welledex.bean.AcceptInviteExtra;
import com.welledex.bean.ChoiceAnswerExtra;
import com.welledex.bean.QuestionBean;
import com.welledex.feiqu.R;
import com.welledex.util.AppUtil;
import com.welledex.util.ToastUtil;
import com.welledex.view.MyDialogCallback;
import com.welledex.view.MyProgressDialog;
import com.welledex.view.YzddResultDialog;
import com.hyphenate.chat.EMClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WajdcPkActivity extends BaseChoicePkActivity {
	/**
	 * Drives the heartbeat, question display and both answer timers; set to null in onDestroy.
	 */
	MyHandler myHandler;
	WajdcPkActivityViewHolder activityViewHolder;
	CountDownTimer countDownTimer;
	YzddResultDialog yzddResultDialog;
	
	/**
	 * The extras use the same keys that onCreate reads back; from travels as the enum's name
	 * string, so onCreate keeps it as text.
	 */
	public static void open(Activity context, AcceptInviteExtra acceptInviteExtra, boolean isInviteUser, BaseChoicePkActivity.FROM from) {
		Intent intent = new Intent(context, WajdcPkActivity.class);
		intent.putExtra("acceptInviteExtra", acceptInviteExtra);
		intent.putExtra("isInviteUser", isInviteUser);
		intent.putExtra("from", from.name());
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_wajdc_pk);
		
		activityViewHolder = new WajdcPkActivityViewHolder(this);
		
		Intent intent = getIntent();
		// The extra must be present: its questionBean, my and other fields are dereferenced right
		// below without checks.
		acceptInviteExtra = (AcceptInviteExtra)intent.getSerializableExtra("acceptInviteExtra");
		questionBean = acceptInviteExtra.questionBean; 
		isInviteUser = intent.getBooleanExtra("isInviteUser", false);
		from = intent.getStringExtra("from");
		
		// Created before the first heartbeat is queued and before any tap can reach onClick, both
		// of which use it.
		myHandler = new MyHandler(WajdcPkActivity.this);
		
		Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/digite.ttf");
		activityViewHolder.tv_time.setTypeface(typeface);
		activityViewHolder.tv_time_other.setTypeface(typeface);
		activityViewHolder.tv_time.setText("00:00");
		activityViewHolder.tv_time_other.setText("00:00");
		
		Glide.with(this)
			.load(acceptInviteExtra.my.head)
			.into(activityViewHolder.iv_head);
	
		Glide.with(this)
			.load(acceptInviteExtra.other.head)
			.into(activityViewHolder.iv_head_other);
		
		activityViewHolder.tv_nickname.setText(acceptInviteExtra.my.nickname);
		activityViewHolder.tv_nickname_other.setText(acceptInviteExtra.other.nickname);
		
		activityViewHolder.tv_score.setText("积分：" + acceptInviteExtra.my.score);
		activityViewHolder.tv_score_other.setText("积分：" + acceptInviteExtra.other.score);
		
		activityViewHolder.tv_level.setText("等级：" + acceptInviteExtra.my.level);
		activityViewHolder.tv_level_other.setText("等级：" + acceptInviteExtra.other.level);
		
		// Paired with the removal at the start of onDestroy so the listener does not outlive the
		// screen.
		EMClient.getInstance()
			.chatManager()
			.addMessageListener(emMessageListener);
		
		// Posting instead of calling directly makes the first heartbeat request run on the main
		// looper after onCreate returns.
		myHandler.sendEmptyMessage(MSG_HEARTBEAT);
	}

	@Override
	protected void onDestroy() {
		EMClient.getInstance()
			.chatManager()
			.removeMessageListener(emMessageListener);
		
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		
		if (yzddResultDialog != null) {
			yzddResultDialog.dismiss();
			yzddResultDialog = null;
		}
		
		// Dropping queued messages keeps a delayed question or a countdown tick from touching
		// views after the screen is gone.
		if (myHandler != null) {
			myHandler.removeMessages(MSG_SHOW_QUESTION);
			myHandler.removeMessages(MSG_HEARTBEAT);
			myHandler.removeMessages(MSG_MY_COUNT_DOWN);
			myHandler.removeMessages(MSG_OTHER_COUNT_DOWN);
			myHandler = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_a:
			// Only the player whose turn it is may answer; both timers stop first so the timeout
			// branch in MyHandler cannot also send "Z" for the same question.
			if(isMyQuestion()) {
				myHandler.cancelMyCountDown();
				myHandler.cancelOtherCountDown();
				requestChoiceAnswer("a");
			}
			else {
				ToastUtil.showToastShort(this, "对方正在答题，请稍后");
			}
			break;
		case R.id.rl_b:
			if(isMyQuestion()) {
				myHandler.cancelMyCountDown();
				myHandler.cancelOtherCountDown();
				requestChoiceAnswer("b");
			}
			else {
				ToastUtil.showToastShort(this, "对方正在答题，请稍后");
			}
			break;
		case R.id.rl_c:
			if(isMyQuestion()) {
				myHandler.cancelMyCountDown();
				myHandler.cancelOtherCountDown();
				requestChoiceAnswer("c");
			}
			else {
				ToastUtil.showToastShort(this, "对方正在答题，请稍后");
			}
			break;
		case R.id.rl_d:
			if(isMyQuestion()) {
				myHandler.cancelMyCountDown();
				myHandler.cancelOtherCountDown();
				requestChoiceAnswer("d");
			}
			else {
				ToastUtil.showToastShort(this, "对方正在答题，请稍后");
			}
			break;

		default:
			break;
		}
	}

	public void showQuestion() {
		if (questionBean != null) {
			activityViewHolder.showQuestion(
				questionBean.questionNo,
				questionBean.title, 
				questionBean.choiceA,
				questionBean.choiceB,
				questionBean.choiceC,
				questionBean.choiceD);
		}
	}
	
	/**
	 * closeYzddResultDialog clears the field, so the null check below always passes and every call
	 * builds a fresh dialog bound to the given callback.
	 */
	public void openYzddResultDialog(ChoicePkRecordApiRequest.Result result, MyDialogCallback callback) {
		closeYzddResultDialog();
		if (yzddResultDialog == null) {
			yzddResultDialog = YzddResultDialog.createDialog(this, callback);
		}
		yzddResultDialog.showDialog(result);
	}
	
	public void closeYzddResultDialog() {
		if(yzddResultDialog != null) {
			yzddResultDialog.closeDialog();
			yzddResultDialog = null;
		}
	}
	
	@Override
	public Handler getMyHandler() {
		return myHandler;
	}
	
	@Override
	public void refreshUIByAnswer(ChoiceAnswerExtra choiceAnswerExtra) {
		// Both timers stop before the marks are drawn, so a late tick can neither overwrite the
		// times nor send a timeout answer.
		myHandler.cancelMyCountDown();
		myHandler.cancelOtherCountDown();
		
		activityViewHolder.refreshUserInfo(choiceAnswerExtra.my);
		activityViewHolder.refreshOtherUserInfo(choiceAnswerExtra.other);
		// questionBean is still the question just answered, so its right choice is compared with
		// the answer that came back.
		activityViewHolder.showRightFlag(questionBean.getRightChoice(), choiceAnswerExtra.userAnswer);
		
		// The points gained are shown on the side whose turn it was.
		if (isMyQuestion()) {
			activityViewHolder.showAddScore("+" + choiceAnswerExtra.scoreAddShow);
		}
		else {
			activityViewHolder.showOtherAddScore("+" + choiceAnswerExtra.scoreAddShow);
		}
		
		// A next question is queued only while the pk status is still "start"; otherwise nothing
		// more is queued here. The 2000 ms delay leaves the right and wrong marks visible first.
		if (TextUtils.equals(choiceAnswerExtra.getPkStatus(), DbConstant.ChoicePk_PkStatusCode.start.name())) {
			Message message = new Message();
			message.what = MSG_SHOW_QUESTION;
			message.obj = choiceAnswerExtra.questionBean;
			myHandler.sendMessageDelayed(message, 2000);
		}
	}
	
	@Override
	public void handleChoiceHeartbeatResult(ChoiceHeartbeatApiRequest.Result result) {
		// Checking the stored status makes the start countdown run at most once, even when several
		// heartbeat results report start.
		if (!TextUtils.equals(heartbeatStatus, HEARTBEAT_STATUS.start.name())
				&&TextUtils.equals(result.heartbeatStatus, HEARTBEAT_STATUS.start.name())) {
			heartbeatStatus = HEARTBEAT_STATUS.start.name();
			
			// Long.valueOf throws if the text isn't a number. At 0 or less CountDownTimer.start()
			// calls onFinish at once, so the first question is still queued.
			long startLeftTime = Long.valueOf(result.startLeftTime);
			// With a 1000 ms interval, onTick shows whole seconds by integer division, e.g. 4999
			// ms left displays "4", and it repeats the toast on each tick.
			countDownTimer = new CountDownTimer(startLeftTime, 1000) {
				
				@Override
				public void onFinish() {
					if(isInviteUser) {
						ToastUtil.showToastShort(getApplicationContext(), "对战开始，请答题");
					} 
					else {
						ToastUtil.showToastShort(getApplicationContext(), "对战开始，对手先答题");
					}
					activityViewHolder.tv_pk.setText("PK");
					
					// The first question comes from the invite extras, not from the heartbeat
					// result, and appears 2 seconds after the start toast.
					Message message = new Message();
					message.what = MSG_SHOW_QUESTION;
					message.obj = acceptInviteExtra.questionBean;
					myHandler.sendMessageDelayed(message, 2000);
				}
				
				@Override
				public void onTick(long millisUntilFinished) {
					activityViewHolder.tv_pk.setText(String.valueOf(millisUntilFinished / 1000));
					ToastUtil.showToastShort(getApplicationContext(), "对手已经进入，对战即将开始");
				}
			};
			countDownTimer.start();
		} 
		else if (TextUtils.equals(result.heartbeatStatus, HEARTBEAT_STATUS.other_not_in.name())) {
			ToastUtil.showToastShort(getApplicationContext(), "等待对手进入");
		}
		else if (TextUtils.equals(result.heartbeatStatus, HEARTBEAT_STATUS.other_offline.name())) {
			ToastUtil.showToastShort(getApplicationContext(), "对方已经掉线");
		}
	}
	
	@Override
	public void handleChoicePkRecordResult(ChoicePkRecordApiRequest.Result result) {
		// Action "exit" closes the screen, "continue_game" re-enters the wajdc hall, and any other
		// action does nothing.
		openYzddResultDialog(result, new MyDialogCallback() {
			@Override
			public void callback(HashMap<String, String> data) {
				if ("exit".equals(data.get("action"))) {
					finish();
				}
				else if("continue_game".equals(data.get("action"))) {
					openGameHallPage(DbConstant.Common_GameTypeCode.wajdc.name());
				}
			}
		});
		// Detaching the option rows and blanking the question keeps the ended match from being
		// answered.
		activityViewHolder.removeOnClickListener();
		activityViewHolder.clearQuestion();
	}
	
	/**
	 * Sends an "enter" request for the given game type with a progress dialog shown for its
	 * duration. On success it opens the hall that matches the type and finishes this screen; an
	 * unmatched type does nothing even on success, and a failed result shows the server's message.
	 */
	public void openGameHallPage(final String gameType) {
		GameHallApiRequest request = new GameHallApiRequest();
		request.setGameType(gameType);
		request.setRequestType("enter");
		request.request(new ApiResponse<GameHallApiRequest.Result>(getApplicationContext()) {
			@Override
			protected void onRequestStart() {
				MyProgressDialog.showDialog(WajdcPkActivity.this);
			}
			
			@Override
			protected void onNetAndServerSuccess() {
				MyProgressDialog.closeDialog();
			}
			
			@Override
			protected void onNetOrServerFailure() {
				MyProgressDialog.closeDialog();
			}
			
			@Override
			public void handleResult(GameHallApiRequest.Result result) {
				if(result.isSuccess()) {
					if (DbConstant.Common_GameTypeCode.yzdd.name().equals(gameType)) {
						YzddHallActivity.open(WajdcPkActivity.this, result);
						WajdcPkActivity.this.finish();
					}
					else if (DbConstant.Common_GameTypeCode.zhsc.name().equals(gameType)) {
						ZhscHallActivity.open(WajdcPkActivity.this, result);
						WajdcPkActivity.this.finish();
					}
					else if (DbConstant.Common_GameTypeCode.wajdc.name().equals(gameType)) {
						WajdcHallActivity.open(WajdcPkActivity.this, result);
						WajdcPkActivity.this.finish();
					}
				}
				else {
					ToastUtil.showToastShort(WajdcPkActivity.this.getApplicationContext(), result.getMessage());
				}
			}
		});
	}
	
	/**
	 * Holds the activity only weakly so delayed messages do not keep a destroyed screen alive;
	 * every entry point first checks that the activity still exists and is not finishing, and
	 * otherwise does nothing.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<WajdcPkActivity> weakReference;
		/**
		 * Both timers share this 100 ms step and start from 15000 ms.
		 */
		private long countDownInterval = 100;
		private long myMillisUntilFinished = 15000;
		private long otherMillisUntilFinished = 15000;
		private boolean isMyCountDown;
		private boolean isOtherCountDown;
		
		public MyHandler(WajdcPkActivity activity) {
			weakReference = new WeakReference<WajdcPkActivity>(activity);
		}
		
		/**
		 * Resets the display and flag and drops the pending tick; it is a no-op once the activity
		 * is gone or finishing.
		 */
		public void cancelMyCountDown() {
			WajdcPkActivity activity = weakReference.get();
			if(activity != null && !activity.isFinishing()) {
				activity.activityViewHolder.tv_time.setText("00:00");
				isMyCountDown = false;
				removeMessages(MSG_MY_COUNT_DOWN);
			}
		}
		
		/**
		 * Each question restarts from the full 15000 ms, whatever was left from the previous one.
		 */
		public void startMyCountDown() {
			WajdcPkActivity activity = weakReference.get();
			if(activity != null && !activity.isFinishing()) {
				myMillisUntilFinished = 15000;
				isMyCountDown = true;
				sendEmptyMessage(MSG_MY_COUNT_DOWN);
			}
		}
		
		public void cancelOtherCountDown() {
			WajdcPkActivity activity = weakReference.get();
			if(activity != null && !activity.isFinishing()) {
				activity.activityViewHolder.tv_time_other.setText("00:00");
				isOtherCountDown = false;
				removeMessages(MSG_OTHER_COUNT_DOWN);
			}
		}
		
		public void startOtherCountDown() {
			WajdcPkActivity activity = weakReference.get();
			if(activity != null && !activity.isFinishing()) {
				otherMillisUntilFinished = 15000;
				isOtherCountDown = true;
				sendEmptyMessage(MSG_OTHER_COUNT_DOWN);
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			WajdcPkActivity activity = weakReference.get();
			if(activity != null && !activity.isFinishing()) {
				if(msg.what == MSG_MY_COUNT_DOWN) {//myCountDown
			        // A tick that is handled after a cancel does nothing, because the flag is
			        // already false.
			        if (isMyCountDown) {//前台还需要显示倒计时
			        	activity.activityViewHolder.tv_time.setText(AppUtil.getCountDownTime(myMillisUntilFinished));
			        	myMillisUntilFinished -= countDownInterval; //100毫秒间隔来刷新界面
						// Worked example: 15000 is shown first and each tick subtracts 100; when
						// 100 is shown the value drops to 0, so there are 150 displays over about
						// 14.9 s before the timeout branch runs.
						if(myMillisUntilFinished > 0) {
							activity.myHandler.sendEmptyMessageDelayed(MSG_MY_COUNT_DOWN, countDownInterval);
						}
						else {
							cancelMyCountDown();
							activity.activityViewHolder.tv_time.setText("00:00");
							ToastUtil.showToastShort(activity, "答题超时，自动判错");
							// "Z" matches none of the option letters, so showRightFlag later marks
							// only the right choice; the other side's timer below only clears its
							// display and sends nothing.
							activity.requestChoiceAnswer("Z");//超时答题
						}
			        }
				}
				else if(msg.what == MSG_OTHER_COUNT_DOWN) {//OtherCountDown
			        if (isOtherCountDown) {
			        	activity.activityViewHolder.tv_time_other.setText(AppUtil.getCountDownTime(otherMillisUntilFinished));
			        	otherMillisUntilFinished -= countDownInterval; //100毫秒间隔来刷新界面
						if(otherMillisUntilFinished > 0) {
							activity.myHandler.sendEmptyMessageDelayed(MSG_OTHER_COUNT_DOWN, countDownInterval);
						}
						else {
							cancelOtherCountDown();
							activity.activityViewHolder.tv_time_other.setText("00:00");
						}
			        }
				}
				else if (msg.what == MSG_HEARTBEAT) {
					activity.requestChoiceHeartbeat();
				}
				else if (msg.what == MSG_SHOW_QUESTION) {//question
					// The new question is stored before showQuestion and isMyQuestion run, so both
					// act on the new question.
					activity.questionBean = (QuestionBean)msg.obj;
					activity.showQuestion();
					if(activity.isMyQuestion()) {
						startMyCountDown();
					} 
					else {
						startOtherCountDown();
					}
				}
			}
		}
	}

}
