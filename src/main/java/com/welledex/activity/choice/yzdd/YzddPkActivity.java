/*
 * Drives a two-player quiz battle screen. It reads the invite extras, fills in both players'
 * profiles, registers a chat message listener, starts the heartbeat and loops background music. A
 * heartbeat result of start runs a pre-battle CountDownTimer whose finish queues the first
 * question. Each MSG_SHOW_QUESTION stores and shows a question, then starts a 20-second countdown
 * for the side chosen by isMyQuestion(). Answers refresh scores and queue the next question while
 * the pk is still started, and the pk record result opens the result dialog, which leads to
 * exiting or to a game hall.
 */
package com.welledex.activity.choice.yzdd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.bumptech.glide.Glide;
import com.welledex.DbConstant;
import com.welledex.activity.choice.BaseChoicePkActivity;
import com.welledex.activity.choice.wajdc.WajdcHallActivity;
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

public class YzddPkActivity extends BaseChoicePkActivity {

    YzddPkActivityViewHolder activityViewHolder;

    /**
     * A new instance is created on each openYzddResultDialog call; it is dismissed and cleared in
     * onDestroy.
     */
    YzddResultDialog yzddResultDialog;

    /**
     * Pre-battle countdown, created only on the first heartbeat that reports start; cancelled in
     * onDestroy.
     */
    CountDownTimer countDownTimer;

    /**
     * Set in onCreate and cleared to null in onDestroy, so getMyHandler returns null after
     * destruction.
     */
    MyHandler myHandler;

    /**
     * Background music that loops through its completion listener and is paused and resumed by
     * cb_music.
     */
    MediaPlayer mediaPlayer;

    /**
     * from is passed as the enum constant's name and read back as a String in onCreate.
     * acceptInviteExtra must carry questionBean and both players, because onCreate reads their
     * fields without null checks.
     */
    public static void open(Activity activity, AcceptInviteExtra acceptInviteExtra, boolean isInviteUser, FROM from) {
        Intent intent = new Intent(activity, YzddPkActivity.class);
        intent.putExtra("acceptInviteExtra", acceptInviteExtra);
        intent.putExtra("isInviteUser", isInviteUser);
        intent.putExtra("from", from.name());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_yzdd_pk);
        activityViewHolder = new YzddPkActivityViewHolder(this);

        Intent intent = getIntent();
        acceptInviteExtra = (AcceptInviteExtra) intent.getSerializableExtra("acceptInviteExtra");
        // This starts as the invite's question; each MSG_SHOW_QUESTION later overwrites it with
        // that message's obj.
        questionBean = acceptInviteExtra.questionBean;
        isInviteUser = intent.getBooleanExtra("isInviteUser", false);
        from = intent.getStringExtra("from");
        // The handler must exist before the heartbeat message below is sent.
        myHandler = new MyHandler(this);

        // Both timer labels share this asset font and start at 00:00 until a countdown runs.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/digite.ttf");
        activityViewHolder.tv_time.setTypeface(typeFace);
        activityViewHolder.tv_time_other.setTypeface(typeFace);

        activityViewHolder.tv_time.setText("00:00");
        activityViewHolder.tv_time_other.setText("00:00");

        Glide.with(this).load(acceptInviteExtra.my.head).into(activityViewHolder.iv_head);
        Glide.with(this).load(acceptInviteExtra.other.head).into(activityViewHolder.iv_head_other);

        activityViewHolder.tv_nickname.setText(acceptInviteExtra.my.nickname);
        activityViewHolder.tv_nickname_other.setText(acceptInviteExtra.other.nickname);

        activityViewHolder.tv_score.setText("积分：" + acceptInviteExtra.my.score);
        activityViewHolder.tv_score_other.setText("积分：" + acceptInviteExtra.other.score);

        activityViewHolder.tv_level.setText("等级：" + acceptInviteExtra.my.level);
        activityViewHolder.tv_level_other.setText("等级：" + acceptInviteExtra.other.level);

        // Paired with removeMessageListener in onDestroy.
        EMClient.getInstance().chatManager().addMessageListener(emMessageListener);

        // Starts the heartbeat through MSG_HEARTBEAT.
        myHandler.sendEmptyMessage(MSG_HEARTBEAT);

        // setChecked(true) runs before the change listener is attached, so it does not trigger a
        // second start() next to the explicit one.
        mediaPlayer = MediaPlayer.create(this, R.raw.yzdd);
        activityViewHolder.cb_music.setChecked(true);
        mediaPlayer.start();
        activityViewHolder.cb_music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
            }
        });
        // Restarting on completion keeps the track looping while the screen is open.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so its onFinish cannot queue MSG_SHOW_QUESTION. All four message
        // types are removed before myHandler is nulled, so no pending question, heartbeat or
        // countdown tick runs after destruction.
        EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (yzddResultDialog != null) {
            yzddResultDialog.dismiss();
            yzddResultDialog = null;
        }
        if (myHandler != null) {
            myHandler.removeMessages(MSG_SHOW_QUESTION);
            myHandler.removeMessages(MSG_HEARTBEAT);
            myHandler.removeMessages(MSG_MY_COUNT_DOWN);
            myHandler.removeMessages(MSG_OTHER_COUNT_DOWN);
            myHandler = null;
        }
        // The player is released here and not used again by this class.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // All four options follow the same pattern. When isMyQuestion() is true, both countdowns
        // are stopped before the letter is sent, so a queued tick cannot also send the timeout
        // answer. Otherwise a toast asks the user to wait while the opponent answers.
        switch (v.getId()) {
            case R.id.rl_a:
                if (isMyQuestion()) {
                    myHandler.cancelMyCountDown();
                    myHandler.cancelOtherCountDown();
                    requestChoiceAnswer("a");
                } else {
                    ToastUtil.showToastShort(this, "对方正在答题，请稍后");
                }
                break;
            case R.id.rl_b:
                if (isMyQuestion()) {
                    myHandler.cancelMyCountDown();
                    myHandler.cancelOtherCountDown();
                    requestChoiceAnswer("b");
                } else {
                    ToastUtil.showToastShort(this, "对方正在答题，请稍后");
                }
                break;
            case R.id.rl_c:
                if (isMyQuestion()) {
                    myHandler.cancelMyCountDown();
                    myHandler.cancelOtherCountDown();
                    requestChoiceAnswer("c");
                } else {
                    ToastUtil.showToastShort(this, "对方正在答题，请稍后");
                }
                break;
            case R.id.rl_d:
                if (isMyQuestion()) {
                    myHandler.cancelMyCountDown();
                    myHandler.cancelOtherCountDown();
                    requestChoiceAnswer("d");
                } else {
                    ToastUtil.showToastShort(this, "对方正在答题，请稍后");
                }
                break;
        }
    }

    /**
     * Nothing is shown when questionBean is null, for example after a MSG_SHOW_QUESTION whose obj
     * was null.
     */
    public void showQuestion() {
        if (questionBean != null) {
            activityViewHolder.showQuestion(questionBean.questionNo, questionBean.title,
                    questionBean.choiceA, questionBean.choiceB, questionBean.choiceC, questionBean.choiceD);
        }
    }

    /**
     * closeYzddResultDialog always sets the field to null, so the null check always passes. Each
     * call therefore builds a fresh dialog bound to the given callback.
     */
    public void openYzddResultDialog(ChoicePkRecordApiRequest.Result result, MyDialogCallback myDialogCallback) {
        closeYzddResultDialog();
        if (yzddResultDialog == null) {
            yzddResultDialog = YzddResultDialog.createDialog(this, myDialogCallback);
        }
        yzddResultDialog.showDialog(result);
    }

    public void closeYzddResultDialog() {
        if (yzddResultDialog != null) {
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
        // Both countdowns are stopped first, so neither can time out while the answer is on
        // screen.
        myHandler.cancelMyCountDown();
        myHandler.cancelOtherCountDown();
        activityViewHolder.refreshUserInfo(choiceAnswerExtra.my);
        activityViewHolder.refreshOtherUserInfo(choiceAnswerExtra.other);
        // questionBean is still the question just answered, because the next one is stored only
        // when MSG_SHOW_QUESTION runs. For the same reason, isMyQuestion() below picks the side
        // that answered to receive the score gain.
        activityViewHolder.showRightFlag(questionBean.getRightChoice(), choiceAnswerExtra.userAnswer);
        if (isMyQuestion()) {
            activityViewHolder.showAddScore("+" + choiceAnswerExtra.scoreAddShow);
        } else {
            activityViewHolder.showOtherAddScore("+" + choiceAnswerExtra.scoreAddShow);
        }
        // The next question is queued only while the server still reports the pk as started. The
        // 4000 ms delay leaves the right/wrong flags and score gain visible before MSG_SHOW_QUESTION
        // replaces the question.
        if (TextUtils.equals(choiceAnswerExtra.getPkStatus(), DbConstant.ChoicePk_PkStatusCode.start.name())) {
            Message message = new Message();
            message.what = MSG_SHOW_QUESTION;
            message.obj = choiceAnswerExtra.questionBean;
            myHandler.sendMessageDelayed(message, 4000);
        }
    }

    @Override
    public void handleChoiceHeartbeatResult(ChoiceHeartbeatApiRequest.Result choiceHeartbeatResult) {
        // Only the first transition to start builds the timer. Because heartbeatStatus is set
        // here, later start results match neither branch and are ignored. Results of other_not_in
        // and other_offline only show a toast, and any other status does nothing.
        if (!TextUtils.equals(heartbeatStatus, HEARTBEAT_STATUS.start.name()) && TextUtils.equals(choiceHeartbeatResult.heartbeatStatus, HEARTBEAT_STATUS.start.name())) {
            heartbeatStatus = HEARTBEAT_STATUS.start.name();
            // startLeftTime is a string used as milliseconds; Long.valueOf throws
            // NumberFormatException if it is not numeric.
            long startLeftTime = Long.valueOf(choiceHeartbeatResult.startLeftTime);
            // With 0 or less, CountDownTimer.start() calls onFinish at once, so the first question
            // is still queued.
            countDownTimer = new CountDownTimer(startLeftTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: with startLeftTime 5000 the label first shows 5 and then falls by
                    // whole seconds. The toast is repeated on every tick.
                    activityViewHolder.tv_pk.setText(String.valueOf(millisUntilFinished / 1000));
                    ToastUtil.showToastShort(getApplicationContext(), "对手已经进入，对战即将开始");
                }

                @Override
                public void onFinish() {
                    // The inviting user is told to answer; the invited user is told the opponent
                    // answers first.
                    if (isInviteUser) {
                        ToastUtil.showToastShort(getApplicationContext(), "对战开始，请答题");
                    } else {
                        ToastUtil.showToastShort(getApplicationContext(), "对战开始，对手先答题");
                    }
                    activityViewHolder.tv_pk.setText("PK");
                    // The first question comes from the invite extras and is shown 2000 ms after
                    // the countdown ends.
                    Message message = new Message();
                    message.what = MSG_SHOW_QUESTION;
                    message.obj = acceptInviteExtra.questionBean;
                    myHandler.sendMessageDelayed(message, 2000);
                }
            };
            countDownTimer.start();
        } else if (TextUtils.equals(choiceHeartbeatResult.heartbeatStatus, HEARTBEAT_STATUS.other_not_in.name())) {
            ToastUtil.showToastShort(getApplicationContext(), "等待对手进入");
        } else if (TextUtils.equals(choiceHeartbeatResult.heartbeatStatus, HEARTBEAT_STATUS.other_offline.name())) {
            ToastUtil.showToastShort(getApplicationContext(), "对方已经掉线");
        }
    }

    @Override
    public void handleChoicePkRecordResult(ChoicePkRecordApiRequest.Result choicePkRecordResult) {
        // This ends the battle UI. The options lose their click listeners and the question is
        // cleared. The dialog's "action" value then chooses between finishing and re-entering the
        // yzdd hall, and any other value does nothing.
        openYzddResultDialog(choicePkRecordResult, new MyDialogCallback() {
            @Override
            public void callback(HashMap<String, String> data) {
                if ("exit".equals(data.get("action"))) {
                    finish();
                } else if ("continue_game".equals(data.get("action"))){
                    openGameHallPage(DbConstant.Common_GameTypeCode.yzdd.name());
                }
            }
        });
        activityViewHolder.removeOnClickListener();
        activityViewHolder.clearQuestion();
    }

    public void openGameHallPage(final String gameType) {
        // Sends an "enter" request for gameType with a progress dialog shown around the call. On
        // success it opens the matching hall and finishes this screen; an unrecognised gameType
        // leaves this screen open. A failed result shows the server's message. Here it is called
        // only with yzdd.
        GameHallApiRequest apiRequest = new GameHallApiRequest();
        apiRequest.setGameType(gameType);
        apiRequest.setRequestType("enter");
        apiRequest.request(new ApiResponse<GameHallApiRequest.Result>(getApplicationContext()) {
            @Override
            protected void onRequestStart() {
                MyProgressDialog.showDialog(YzddPkActivity.this);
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
                if (result.isSuccess()) {
                    if (DbConstant.Common_GameTypeCode.yzdd.name().equals(gameType)) {
                        YzddHallActivity.open(YzddPkActivity.this, result);
                        finish();
                    } else if (DbConstant.Common_GameTypeCode.zhsc.name().equals(gameType)) {
                        ZhscHallActivity.open(YzddPkActivity.this, result);
                        finish();
                    } else if (DbConstant.Common_GameTypeCode.wajdc.name().equals(gameType)) {
                        WajdcHallActivity.open(YzddPkActivity.this, result);
                        finish();
                    }
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }
        });
    }

    /**
     * The handler is static and holds a WeakReference, so queued messages do not keep the activity
     * alive. Every entry point returns early once the activity is gone or finishing. It runs two
     * independent countdowns, each a message that reschedules itself every countDownInterval ms
     * and has its own flag and remaining time.
     */
    private static class MyHandler extends Handler {

        private WeakReference<YzddPkActivity> weakReference;

        /**
         * These flags are checked in handleMessage, so a tick that was already dispatched before a
         * cancel is dropped.
         */
        private boolean isMyCountDown;

        private boolean isOtherCountDown;

        /**
         * The tick length. With a 20000 ms budget, a full countdown takes 200 ticks.
         */
        private long countDownInterval = 100L;

        private long myMillisUntilFinished = 20000L;

        private long otherMillisUntilFinished = 20000L;

        public MyHandler(YzddPkActivity yzddPkActivity) {
            weakReference = new WeakReference<>(yzddPkActivity);
        }

        /**
         * Resets the label, clears the flag and drops queued ticks. It does nothing if the
         * activity is gone.
         */
        public void cancelMyCountDown() {
            YzddPkActivity yzddPkActivity = weakReference.get();
            if (yzddPkActivity == null || yzddPkActivity.isFinishing()) {
                return;
            }
            yzddPkActivity.activityViewHolder.tv_time.setText("00:00");
            isMyCountDown = false;
            removeMessages(MSG_MY_COUNT_DOWN);
        }

        /**
         * Every start resets the budget to the full 20000 ms and posts the first tick at once.
         */
        public void startMyCountDown() {
            YzddPkActivity yzddPkActivity = weakReference.get();
            if (yzddPkActivity == null || yzddPkActivity.isFinishing()) {
                return;
            }
            myMillisUntilFinished = 20000L;
            isMyCountDown = true;
            sendEmptyMessage(MSG_MY_COUNT_DOWN);
        }

        public void cancelOtherCountDown() {
            YzddPkActivity yzddPkActivity = weakReference.get();
            if (yzddPkActivity == null || yzddPkActivity.isFinishing()) {
                return;
            }
            yzddPkActivity.activityViewHolder.tv_time_other.setText("00:00");
            isOtherCountDown = false;
            removeMessages(MSG_OTHER_COUNT_DOWN);
        }

        /**
         * This mirrors startMyCountDown for the opponent's label and budget.
         */
        public void startOtherCountDown() {
            YzddPkActivity yzddPkActivity = weakReference.get();
            if (yzddPkActivity == null || yzddPkActivity.isFinishing()) {
                return;
            }
            otherMillisUntilFinished = 20000L;
            isOtherCountDown = true;
            sendEmptyMessage(MSG_OTHER_COUNT_DOWN);
        }

        @Override
        public void handleMessage(Message msg) {
            YzddPkActivity yzddPkActivity = weakReference.get();
            if (yzddPkActivity == null || yzddPkActivity.isFinishing()) {
                return;
            }
            if (msg.what == MSG_MY_COUNT_DOWN) {
                if (!isMyCountDown) {
                    return;
                }
                // Trace: the label shows 20000, then 19900, and so on down to 100. After the 100
                // display the remaining time drops to 0, so the else branch ends the turn after
                // 200 ticks, about 20 seconds.
                yzddPkActivity.activityViewHolder.tv_time.setText(AppUtil.getCountDownTime(myMillisUntilFinished));
                myMillisUntilFinished -= countDownInterval;
                if (myMillisUntilFinished > 0) {
                    yzddPkActivity.myHandler.sendEmptyMessageDelayed(MSG_MY_COUNT_DOWN, countDownInterval);
                } else {
                    cancelMyCountDown();
                    yzddPkActivity.activityViewHolder.tv_time.setText("00:00");
                    ToastUtil.showToastShort(yzddPkActivity, "答题超时，自动判错");
                    // "Z" is the answer sent when the player's own time runs out, after a toast
                    // saying the answer is judged wrong.
                    yzddPkActivity.requestChoiceAnswer("Z");
                }
            } else if (msg.what == MSG_OTHER_COUNT_DOWN) {
                if (!isOtherCountDown) {
                    return;
                }
                // The opponent's countdown only updates the display; reaching zero sends nothing
                // from this side.
                yzddPkActivity.activityViewHolder.tv_time_other.setText(AppUtil.getCountDownTime(otherMillisUntilFinished));
                otherMillisUntilFinished -= countDownInterval;
                if (otherMillisUntilFinished > 0) {
                    yzddPkActivity.myHandler.sendEmptyMessageDelayed(MSG_OTHER_COUNT_DOWN, countDownInterval);
                } else {
                    cancelOtherCountDown();
                    yzddPkActivity.activityViewHolder.tv_time_other.setText("00:00");
                }
            } else if (msg.what == MSG_HEARTBEAT) {
                // Each MSG_HEARTBEAT issues one heartbeat request. This branch posts no follow-up
                // MSG_HEARTBEAT itself.
                yzddPkActivity.requestChoiceHeartbeat();
            } else if (msg.what == MSG_SHOW_QUESTION) {
                // msg.obj must be a QuestionBean or null, or the cast throws. The stored question
                // then decides, through isMyQuestion(), whose countdown starts.
                yzddPkActivity.questionBean = (QuestionBean) msg.obj;
                yzddPkActivity.showQuestion();
                if (yzddPkActivity.isMyQuestion()) {
                    startMyCountDown();
                } else {
                    startOtherCountDown();
                }
            }
        }
    }
}
