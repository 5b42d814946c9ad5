/*
 * Runs one two-player quiz match screen. It shows both players' profiles from the invite extra,
 * loops background music, and sends a heartbeat to learn when the opponent has joined. The first
 * heartbeat that reports start builds a pre-match countdown, after which MyHandler posts the first
 * question and runs a 20-second answer timer for whichever side holds it. A tapped answer, a
 * timeout sent as "Z", or a received answer leads to refreshUIByAnswer, which stops both timers,
 * shows the outcome and, while the match status is start, queues the next question two seconds
 * later. The final record opens a result dialog whose buttons close the screen or re-enter the
 * game hall.
 */
package com.welledex.activity.choice.zhsc;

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
import com.welledex.activity.choice.yzdd.YzddHallActivity;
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

public class ZhscPkActivity extends BaseChoicePkActivity {
    /**
     * Result dialog, built again on each open and dismissed in onDestroy.
     */
    YzddResultDialog yzddResultDialog;
    ZhscPkActivityViewHolder activityViewHolder;
    MyHandler myHandler;// handler
    MediaPlayer mediaPlayer; //音乐播放器
    /**
     * Pre-match countdown, created only when the heartbeat first reports start; onDestroy cancels
     * it.
     */
    CountDownTimer countDownTimer;// 倒计时

    /**
     * Launch helper. The three extra keys must match the ones read in onCreate, and from is passed
     * as the enum's name, so onCreate reads it back as a string.
     */
    public static void open(Activity activity, AcceptInviteExtra acceptInviteExtra, boolean isInviteUser, FROM from) {
        Intent intent = new Intent(activity, ZhscPkActivity.class);
        intent.putExtra("acceptInviteExtra", acceptInviteExtra);
        intent.putExtra("isInviteUser", isInviteUser);
        intent.putExtra("from", from.name());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_zhsc_pk);
        activityViewHolder = new ZhscPkActivityViewHolder(this);
        Intent intent = getIntent();
        // Requires the extra set by open, because the next line dereferences it straight away.
        acceptInviteExtra = (AcceptInviteExtra) intent.getSerializableExtra("acceptInviteExtra");
        // Set now so the field starts with a value, but the question is only shown when
        // MSG_SHOW_QUESTION delivers it after the pre-match countdown.
        questionBean = acceptInviteExtra.questionBean;// 第一题
        isInviteUser = intent.getBooleanExtra("isInviteUser", false);
        from = intent.getStringExtra("from");
        myHandler = new MyHandler(this);// 初始化handler
        // The same asset font is applied to both timer labels, which the handler rewrites on every
        // tick.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/digite.ttf");
        activityViewHolder.tv_time.setTypeface(typeface);
        activityViewHolder.tv_time_other.setTypeface(typeface);
        activityViewHolder.tv_time.setText("00:00");//创建时候，倒计时初始化
        activityViewHolder.tv_time_other.setText("00:00");//对方倒计时，创建时初始化
        Glide.with(this).load(acceptInviteExtra.my.head).into(activityViewHolder.iv_head);// 头像
        Glide.with(this).load(acceptInviteExtra.other.head).into(activityViewHolder.iv_head_other);
        activityViewHolder.tv_nickname.setText(acceptInviteExtra.my.nickname);// 昵称
        activityViewHolder.tv_nickname_other.setText(acceptInviteExtra.other.nickname);
        activityViewHolder.tv_score.setText("积分：" + acceptInviteExtra.my.score);// 积分
        activityViewHolder.tv_score_other.setText("积分：" + acceptInviteExtra.other.score);
        activityViewHolder.tv_level.setText("等级：" + acceptInviteExtra.my.level);// 等级
        activityViewHolder.tv_level_other.setText("等级：" + acceptInviteExtra.other.level);
        EMClient.getInstance().chatManager().addMessageListener(emMessageListener); // 消息监听
        // A single heartbeat message goes through the handler, which calls requestChoiceHeartbeat;
        // the result is handled in handleChoiceHeartbeatResult.
        myHandler.sendEmptyMessage(MSG_HEARTBEAT);// 心跳包监听
        // 开启音乐播放
        mediaPlayer = MediaPlayer.create(this, R.raw.zhsc);
        // The box is checked before its listener is attached, so this does not trigger playback;
        // the explicit start on the next line begins it.
        activityViewHolder.cb_music.setChecked(true);
        mediaPlayer.start();
        activityViewHolder.cb_music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
            }
        });
        // 播放完成后重新播放
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Starting again on completion makes the track loop for as long as the activity
                // lives.
                mediaPlayer.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removed first so chat messages stop reaching this screen while its state is torn down.
        EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);// 消息监听
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (yzddResultDialog != null) {
            yzddResultDialog.dismiss();
            yzddResultDialog = null;
        }
        // Pending ticks, questions and heartbeats are dropped so none of them runs against the
        // destroyed screen.
        if (myHandler != null) {
            myHandler.removeMessages(MSG_SHOW_QUESTION);
            myHandler.removeMessages(MSG_HEARTBEAT);
            myHandler.removeMessages(MSG_MY_COUNT_DOWN);
            myHandler.removeMessages(MSG_OTHER_COUNT_DOWN);
            myHandler = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    // ==========================  页面事件 ==========================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_a:
                // An answer is only accepted on this player's turn. Both timers stop before the
                // request so the local timeout cannot later send a "Z" for the same question. The
                // b, c and d cases follow the same pattern.
                if (isMyQuestion()) {
                    // 停止倒计时，并发送答案到服务器
                    myHandler.cancelMyCountDown();
                    myHandler.cancelOtherCountDown();
                    requestChoiceAnswer("a");
                } else {
                    ToastUtil.showToastShort(this, "对方正在答题，请稍后");
                }
                break;
            case R.id.rl_b:
                if (isMyQuestion()) {
                    // 停止倒计时，并发送答案到服务器
                    myHandler.cancelMyCountDown();
                    myHandler.cancelOtherCountDown();
                    requestChoiceAnswer("b");
                } else {
                    ToastUtil.showToastShort(this, "对方正在答题，请稍后");
                }
                break;
            case R.id.rl_c:
                if (isMyQuestion()) {
                    // 停止倒计时，并发送答案到服务器
                    myHandler.cancelMyCountDown();
                    myHandler.cancelOtherCountDown();
                    requestChoiceAnswer("c");
                } else {
                    ToastUtil.showToastShort(this, "对方正在答题，请稍后");
                }
                break;
            case R.id.rl_d:
                if (isMyQuestion()) {
                    // 停止倒计时，并发送答案到服务器
                    myHandler.cancelMyCountDown();
                    myHandler.cancelOtherCountDown();
                    requestChoiceAnswer("d");
                } else {
                    ToastUtil.showToastShort(this, "对方正在答题，请稍后");
                }
                break;
            default:
                break;
        }
    }

    // ==========================  成员方法 ==========================

    // 显示问题
    public void showQuestion() {
        // The guard skips rendering when no question is set.
        if (questionBean != null) {
            activityViewHolder.showQuestion(questionBean.questionNo, questionBean.title,
                    questionBean.choiceA, questionBean.choiceB, questionBean.choiceC, questionBean.choiceD);
        }
    }

    // PK结果弹窗
    public void openYzddResultDialog(ChoicePkRecordApiRequest.Result result, MyDialogCallback myDialogCallback) {
        // closeYzddResultDialog sets the field to null, so the check below always builds a new
        // dialog bound to this call's callback.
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

    // ==========================  重写基类方法 ==========================

    @Override
    public Handler getMyHandler() {
        return myHandler;
    }

    /**
     * 接收到对方/自己 做答以后 - 回调
     *
     * @param choiceAnswerExtra
     */
    @Override
    public void refreshUIByAnswer(final ChoiceAnswerExtra choiceAnswerExtra) {
        // Both timers stop whichever side answered, so neither the local timeout nor the
        // opponent's display keeps counting.
        myHandler.cancelMyCountDown();
        myHandler.cancelOtherCountDown();
        activityViewHolder.refreshUserInfo(choiceAnswerExtra.my);
        activityViewHolder.refreshOtherUserInfo(choiceAnswerExtra.other);
        // Marks the correct choice against the submitted one, which is "Z" after a local timeout.
        activityViewHolder.showRightFlag(questionBean.getRightChoice(), choiceAnswerExtra.userAnswer);
        // questionBean is still the answered question here, because the next one is only set when
        // MSG_SHOW_QUESTION arrives. So isMyQuestion tells who just answered.
        if (isMyQuestion()) {
            activityViewHolder.showAddScore("+" + choiceAnswerExtra.scoreAddShow);
        } else {
            activityViewHolder.showOtherAddScore("+" + choiceAnswerExtra.scoreAddShow);
        }
        // The next question is queued only while the status is start; any other status queues
        // nothing, and the answer screen stays as it is.
        if (TextUtils.equals(choiceAnswerExtra.getPkStatus(), DbConstant.ChoicePk_PkStatusCode.start.name())) {
            Message message = new Message();
            message.what = MSG_SHOW_QUESTION;
            message.obj = choiceAnswerExtra.questionBean;
            // The two-second delay keeps the right and wrong flags and the score gain visible
            // before the next question is shown.
            myHandler.sendMessageDelayed(message, 2000);
        }
    }

    /**
     * 对战心跳回调
     *
     * @param result
     */
    @Override
    public void handleChoiceHeartbeatResult(ChoiceHeartbeatApiRequest.Result result) {
        // The toast branch runs when the match has already started or the server has not reported
        // start. Only the first start report reaches the else branch, so the pre-match countdown
        // is built once. Statuses other than other_not_in and other_offline show nothing.
        if (TextUtils.equals(this.heartbeatStatus, HEARTBEAT_STATUS.start.name())
                || !TextUtils.equals(result.heartbeatStatus, HEARTBEAT_STATUS.start.name())) {
            if (TextUtils.equals(result.heartbeatStatus, HEARTBEAT_STATUS.other_not_in.name())) { //等待对方加入
                ToastUtil.showToastShort(getApplicationContext(), "等待对手进入");
            } else if (TextUtils.equals(result.heartbeatStatus, HEARTBEAT_STATUS.other_offline.name())) { // 对方掉线
                ToastUtil.showToastShort(getApplicationContext(), "对方已经掉线");
            }
        } else {
            this.heartbeatStatus = HEARTBEAT_STATUS.start.name();
            // startLeftTime is a millisecond count sent as text. Long.valueOf throws
            // NumberFormatException if it is not numeric. With zero or less, CountDownTimer.start()
            // calls onFinish at once, so the first question is still shown.
            long startLeftTime = Long.valueOf(result.startLeftTime);
            // Ticks once a second. onTick shows whole seconds by integer division, so 5300 ms left
            // is shown as 5, and the toast repeats on each tick.
            countDownTimer = new CountDownTimer(startLeftTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    activityViewHolder.tv_pk.setText(String.valueOf(millisUntilFinished / 1000));
                    ToastUtil.showToastShort(getApplicationContext(), "对手已经进入，对战即将开始");
                }

                @Override
                public void onFinish() {
                    if (isInviteUser) {
                        ToastUtil.showToastShort(getApplicationContext(), "对战开始，请答题");
                    } else {
                        ToastUtil.showToastShort(getApplicationContext(), "对战开始，对手先答题");
                    }
                    activityViewHolder.tv_pk.setText("PK");
                    // 2000ms后开始第一题目
                    Message message = new Message();
                    message.what = MSG_SHOW_QUESTION;
                    // The first question comes from the invite extra, not from the heartbeat
                    // result.
                    message.obj = acceptInviteExtra.questionBean;
                    myHandler.sendMessageDelayed(message, 2000);
                }

            };
            countDownTimer.start();
        }
    }

    /**
     * PK结束 - 返回PK战绩
     *
     * @param result
     */
    @Override
    public void handleChoicePkRecordResult(ChoicePkRecordApiRequest.Result result) {
        // The dialog reports the chosen button through the "action" key. "exit" closes the screen,
        // "continue_game" re-enters the zhsc hall, and any other value does nothing.
        openYzddResultDialog(result, new MyDialogCallback() {
            @Override
            public void callback(HashMap<String, String> map) {
                if ("exit".equals(map.get("action"))) {
                    // 关闭页面
                    finish();
                } else if ("continue_game".equals(map.get("action"))) {
                    openGameHallPage(DbConstant.Common_GameTypeCode.zhsc.name());
                }
            }
        });
        // With the result showing, the view holder's click listeners are removed and the question
        // area is cleared.
        activityViewHolder.removeOnClickListener();
        activityViewHolder.clearQuestion();
    }

    /**
     * Asks the server to enter the hall for gameType. On success it opens the matching hall and
     * finishes this screen. A type other than yzdd, zhsc or wajdc opens nothing and leaves this
     * screen open. On failure it shows the server's message.
     */
    public void openGameHallPage(final String gameType) {
        GameHallApiRequest request = new GameHallApiRequest();
        request.setGameType(gameType);
        request.setRequestType("enter");// 进入游戏页面
        // The progress dialog opens when the request starts and closes on both the success and the
        // failure path.
        request.request(new ApiResponse<GameHallApiRequest.Result>(getApplicationContext()) {
            @Override
            protected void onRequestStart() {
                MyProgressDialog.showDialog(ZhscPkActivity.this);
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
                        YzddHallActivity.open(ZhscPkActivity.this, result);
                        finish();
                    } else if (DbConstant.Common_GameTypeCode.zhsc.name().equals(gameType)) {
                        ZhscHallActivity.open(ZhscPkActivity.this, result);
                        finish();
                    } else if (DbConstant.Common_GameTypeCode.wajdc.name().equals(gameType)) {
                        WajdcHallActivity.open(ZhscPkActivity.this, result);
                        finish();
                    }
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }
        });
    }

    // ==========================  private inner class ==========================
    private static class MyHandler extends Handler {
        private WeakReference<ZhscPkActivity> weakReference;
        /**
         * Checked on every tick, so a stopped countdown ignores a tick that still reaches
         * handleMessage.
         */
        private boolean isMyCountDown;
        private boolean isOtherCountDown;
        /**
         * Tick length in ms, used both as the re-post delay and as the amount taken off the
         * remaining time. From 20000 that takes 200 ticks to reach zero.
         */
        private long countDownInterval = 100;
        private long myMillisUntilFinished = 20000L;// 初始20秒
        private long otherMillisUntilFinished = 20000L;// 初始其它人20秒

        public MyHandler(ZhscPkActivity context) {
            weakReference = new WeakReference<>(context);
        }

        public void cancelMyCountDown() {
            ZhscPkActivity activity = weakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.activityViewHolder.tv_time.setText("00:00");
            isMyCountDown = false;
            removeMessages(MSG_MY_COUNT_DOWN);
        }

        public void startMyCountDown() {
            ZhscPkActivity activity = weakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Reset to the full 20 s on each start, so a new question never carries over the time
            // left from the previous one.
            myMillisUntilFinished = 20000L;
            isMyCountDown = true;
            sendEmptyMessage(MSG_MY_COUNT_DOWN);
        }

        public void cancelOtherCountDown() {
            ZhscPkActivity activity = weakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.activityViewHolder.tv_time_other.setText("00:00");
            isOtherCountDown = false;
            removeMessages(MSG_OTHER_COUNT_DOWN);
        }

        public void startOtherCountDown() {
            ZhscPkActivity activity = weakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            otherMillisUntilFinished = 20000L;
            isOtherCountDown = true;
            sendEmptyMessage(MSG_OTHER_COUNT_DOWN);//给对方的定时
        }

        @Override
        public void handleMessage(Message msg) {
            ZhscPkActivity activity = weakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == MSG_MY_COUNT_DOWN) {
                if (isMyCountDown) {
                    // The time is shown before it is reduced, so the display runs from 20000 down
                    // to 100 ms, and the 200th tick reaches zero and takes the else branch.
                    activity.activityViewHolder.tv_time.setText(AppUtil.getCountDownTime(myMillisUntilFinished));
                    myMillisUntilFinished -= countDownInterval;
                    if (myMillisUntilFinished > 0) {
                        activity.myHandler.sendEmptyMessageDelayed(MSG_MY_COUNT_DOWN, countDownInterval);
                    } else {
                        // Stopping first clears the flag and pending ticks, so the timeout answer
                        // below is sent once.
                        cancelMyCountDown();
                        activity.activityViewHolder.tv_time.setText("00:00");
                        ToastUtil.showToastShort(activity, "答题超时，自动判错");
                        // Running out sends "Z", which is not one of a to d, as the automatic
                        // wrong answer named in the toast.
                        activity.requestChoiceAnswer("Z");// 超时作答
                    }
                }
            } else if (msg.what == MSG_OTHER_COUNT_DOWN) {
                if (isOtherCountDown) {
                    activity.activityViewHolder.tv_time_other.setText(AppUtil.getCountDownTime(otherMillisUntilFinished));
                    otherMillisUntilFinished -= countDownInterval;
                    if (otherMillisUntilFinished > 0) {
                        activity.myHandler.sendEmptyMessageDelayed(MSG_OTHER_COUNT_DOWN, countDownInterval);
                    } else {
                        // The opponent's timer only drives the display; when it runs out it is
                        // reset and no answer is sent.
                        cancelOtherCountDown();
                        activity.activityViewHolder.tv_time_other.setText("00:00");
                    }
                }
            } else if (msg.what == MSG_HEARTBEAT) {
                activity.requestChoiceHeartbeat();
            } else if (msg.what == MSG_SHOW_QUESTION) {
                // The field is replaced before isMyQuestion is called, so the turn check sees the
                // new question and starts the matching timer.
                activity.questionBean = (QuestionBean) msg.obj;
                activity.showQuestion();
                if (activity.isMyQuestion()) {
                    startMyCountDown();
                } else {
                    startOtherCountDown();//给对方发送定时
                }
            }
        }
    }
}
