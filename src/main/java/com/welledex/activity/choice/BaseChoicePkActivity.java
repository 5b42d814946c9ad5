/*
 * Abstract base for a two-player multiple-choice PK screen. An answer can arrive two ways: from
 * this player's own answer request, or from the opponent as a Hyphenate cmd message. Both paths
 * call refreshUIByAnswer and, once pkStatus equals the name of the end status, fetch the PK
 * record. The heartbeat request queues MSG_HEARTBEAT on the subclass handler 3 seconds after each
 * response, until the activity is finishing. Subclasses must set questionBean, acceptInviteExtra
 * and isInviteUser before these requests run, and must supply the handler and result callbacks.
 */
package com.welledex.activity.choice;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.welledex.DbConstant;
import com.welledex.activity.BaseActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.request.ChoiceAnswerApiRequest;
import com.welledex.api.request.ChoiceHeartbeatApiRequest;
import com.welledex.api.request.ChoicePkRecordApiRequest;
import com.welledex.bean.AcceptInviteExtra;
import com.welledex.bean.ChoiceAnswerExtra;
import com.welledex.bean.QuestionBean;
import com.welledex.util.CommonUtil;
import com.welledex.util.JsonUtil;
import com.welledex.util.ToastUtil;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * 用于abcdPK类型的核心类，用于实现abcdPKActivity抽象基类
 */
public abstract class BaseChoicePkActivity extends BaseActivity {
    /**
     * 计时器
     */
    public static final int MSG_MY_COUNT_DOWN = 30000;

    /**
     * 对方答题的计时器
     */
    public static final int MSG_OTHER_COUNT_DOWN = 40000;

    /**
     * 发送对象发送心跳包到自己服务器的消息
     */
    public static final int MSG_HEARTBEAT = 10000;

    /**
     * 倒数几秒
     */
    public static final int SECOND_NUM = 20;
    public static final int ENGLISH_SECOND_NUM = 15;


    public boolean isInviteUser;//是否是邀请者
    public static final int MSG_SHOW_QUESTION = 20000;
    /**
     * Current question; requestChoiceAnswer reads its answerId and isMyQuestion reads its
     * questionNo, so it must be non-null before either runs.
     */
    public QuestionBean questionBean;
    /**
     * Its pkId identifies the match for the record and heartbeat requests.
     */
    public AcceptInviteExtra acceptInviteExtra;
    public String from;
    public String heartbeatStatus;

    /**
     * Parsing runs on the calling listener thread, but the UI refresh and the possible record
     * request are posted with runOnUiThread, because views may only be touched on the main thread.
     */
    private void handleChoiceAnswerCmd(String data) {
        final ChoiceAnswerExtra choiceAnswerExtra = JsonUtil.fromJson(data, ChoiceAnswerExtra.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUIByAnswer(choiceAnswerExtra);
                // The comparison is with the enum constant's exact name "end", so any other
                // spelling or case from the server leaves the match running.
                if (TextUtils.equals(choiceAnswerExtra.pkStatus, DbConstant.ChoicePk_PkStatusCode.end.name())) {
                    requestChoicePkRecord();
                }
            }
        });
    }

    /**
     * Only cmd messages are acted on; every other callback is empty, so ordinary chat messages are
     * ignored here.
     */
    public EMMessageListener emMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                // A message with an empty key_cmd or key_data is skipped; later messages in the
                // same batch are still processed.
                String cmd = message.getStringAttribute("key_cmd", "");
                if (TextUtils.isEmpty(cmd)) {
                    continue;
                }
                String data = message.getStringAttribute("key_data", "");
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                // Any command other than cmd_choice_answer is silently dropped.
                if (TextUtils.equals(cmd, "cmd_choice_answer")) {
                    handleChoiceAnswerCmd(data);
                }
            }
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {
        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {
        }
    };

    /**
     * Called both for this player's own answer result and for the opponent's answer, so it must
     * handle either source.
     */
    public abstract void refreshUIByAnswer(ChoiceAnswerExtra choiceAnswerExtra);

    /**
     * The heartbeat loop posts MSG_HEARTBEAT to this handler; what the subclass does with that
     * message decides whether the next heartbeat is sent.
     */
    public abstract Handler getMyHandler();

    public abstract void handleChoiceHeartbeatResult(ChoiceHeartbeatApiRequest.Result result);

    /**
     * 选择一个选项
     */
    public void requestChoiceAnswer(final String choiceId) {
        // Sends the current question's answerId with the chosen option id. A success goes down the
        // same path as an opponent's cmd message, and a failed result shows the server's message
        // as a toast. The network-failure callbacks are empty, so nothing is retried.
        ChoiceAnswerApiRequest choiceAnswerApiRequest = new ChoiceAnswerApiRequest();
        choiceAnswerApiRequest.setAnswerId(questionBean.getAnswerId());
        choiceAnswerApiRequest.setChoice(choiceId);
        choiceAnswerApiRequest.request(new ApiResponse<ChoiceAnswerApiRequest.Result>(getApplicationContext()) {
            @Override
            protected void onRequestStart() {

            }

            @Override
            public void handleResult(ChoiceAnswerApiRequest.Result result) {
                if (result.isSuccess()) {
                    refreshUIByAnswer(result.answerExtra);
                    if (TextUtils.equals(result.answerExtra.pkStatus, DbConstant.ChoicePk_PkStatusCode.end.name())) {
                        requestChoicePkRecord();
                    }
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }

            @Override
            protected void onNetAndServerSuccess() {

            }

            @Override
            protected void onNetOrServerFailure() {

            }
        });
    }

    /**
     * Odd question numbers belong to the inviter and even ones to the invitee. For example, "3"
     * gives true for the inviter and false for the invitee, and "4" the reverse. A negative odd
     * number still counts as odd, since -3 % 2 is -1, which is not 0. A non-numeric questionNo
     * makes Integer.valueOf throw NumberFormatException.
     */
    public boolean isMyQuestion() {
        if (Integer.valueOf(questionBean.questionNo) % 2 != 0) {
            if (isInviteUser) {
                return true;//用于邀请者
            } else {
                return false;
            }
        } else {
            if (isInviteUser) {
                return false;
            } else {
                return true;
            }
        }
    }

    public enum FROM {
        hall, chat
    }

    public enum HEARTBEAT_STATUS {
        other_not_in, start, other_offline, end
    }

    public abstract void handleChoicePkRecordResult(ChoicePkRecordApiRequest.Result result);


    /**
     * Reached from either answer path once the match has ended; the result goes to the subclass
     * only on success.
     */
    public void requestChoicePkRecord() {
        ChoicePkRecordApiRequest choicePkRecordApiRequest = new ChoicePkRecordApiRequest();
        choicePkRecordApiRequest.setPkId(acceptInviteExtra.pkId);
        choicePkRecordApiRequest.request(new ApiResponse<ChoicePkRecordApiRequest.Result>(getApplicationContext()) {
            @Override
            protected void onRequestStart() {

            }

            @Override
            public void handleResult(ChoicePkRecordApiRequest.Result result) {
                if (result.isSuccess()) {
                    handleChoicePkRecordResult(result);
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }

            @Override
            protected void onNetAndServerSuccess() {

            }

            @Override
            protected void onNetOrServerFailure() {

            }
        });
    }

    /**
     * Sends one heartbeat for acceptInviteExtra.pkId. The next one is scheduled only from the
     * response callbacks, so at most one chain runs at a time. The chain keeps going after both a
     * successful exchange and a network or server failure.
     */
    public void requestChoiceHeartbeat() {
        ChoiceHeartbeatApiRequest choiceHeartbeatApiRequest = new ChoiceHeartbeatApiRequest();
        choiceHeartbeatApiRequest.setPkId(acceptInviteExtra.pkId);
        choiceHeartbeatApiRequest.request(new ApiResponse<ChoiceHeartbeatApiRequest.Result>(getApplicationContext()) {
            @Override
            protected void onRequestStart() {

            }

            @Override
            public void handleResult(ChoiceHeartbeatApiRequest.Result result) {
                if (result.isSuccess()) {
                    handleChoiceHeartbeatResult(result);
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }

            @Override
            protected void onServerError() {

            }

            @Override
            protected void onNetNotConnect() {

            }

            @Override
            protected void onJsonParseError() {
            }

            @Override
            protected void onNetOrServerFailure() {
                // The isFinishing check is what ends the loop; without it the handler would keep
                // posting heartbeats after the user leaves.
                if (!isFinishing()) {
                    getMyHandler().sendEmptyMessageDelayed(MSG_HEARTBEAT,3000);
                }
            }

            @Override
            protected void onNetTimeout() {

            }

            @Override
            protected void onNetAndServerSuccess() {
                if (!isFinishing()) {
                    getMyHandler().sendEmptyMessageDelayed(MSG_HEARTBEAT,3000);
                }

            }
        });
    }


    /**
     * Back shows the confirmation dialog and is consumed, so only the dialog's confirm button
     * leaves the game. Every other key gets the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        CommonUtil.showNormalDialog(this, "提示", "你是否确定离开游戏?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        return true;
    }
}
