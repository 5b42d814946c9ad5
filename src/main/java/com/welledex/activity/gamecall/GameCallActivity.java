/*
 * Shows a pending game invitation for 120 seconds, chosen by the isAcceptInvite extra: either one
 * the user sent (waiting for a reply, with a cancel button) or one received (with accept and
 * refuse buttons). Both sides run a countdown whose finish sends the cancel request, and refuse
 * and cancel use that same request. Acceptance reaches this screen in one of two ways: the
 * receiver's accept API call, or, for the sender, a chat command message arriving through an
 * EMClient listener that onCreate registers and onDestroy removes. On acceptance the matching
 * yzdd, zhsc or wajdc PK screen is opened and this one finishes.
 */
package com.welledex.activity.gamecall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.welledex.DbConstant;
import com.welledex.activity.BaseActivity;
import com.welledex.activity.choice.BaseChoicePkActivity;
import com.welledex.activity.choice.wajdc.WajdcPkActivity;
import com.welledex.activity.choice.yzdd.YzddPkActivity;
import com.welledex.activity.choice.zhsc.ZhscPkActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.request.AcceptInviteApiRequest;
import com.welledex.api.request.CancelInviteApiRequest;
import com.welledex.bean.AcceptInviteExtra;
import com.welledex.bean.InviteExtra;
import com.welledex.feiqu.R;
import com.welledex.util.JsonUtil;
import com.welledex.util.ToastUtil;
import com.welledex.view.MyProgressDialog;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public class GameCallActivity extends BaseActivity {

    GameCallActivityViewHolder activityViewHolder;
    InviteExtra inviteExtra;
    boolean isAcceptInvite;//true 收到对方的邀请 false 自己发出的邀请

    /**
     * Created in either branch of onCreate and cancelled in onDestroy, so it cannot send a cancel
     * request after the screen is gone.
     */
    private CountDownTimer countDownTimer;

    /**
     * The extra keys used here must match the ones read in onCreate.
     */
    public static void open(Activity activity, InviteExtra inviteExtra, boolean isAcceptInvite) {
        Intent intent = new Intent(activity, GameCallActivity.class);
        intent.putExtra("inviteExtra", inviteExtra);
        intent.putExtra("isAcceptInvite", isAcceptInvite);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_call);
        // A missing flag defaults to false, which selects the sender layout.
        isAcceptInvite = getIntent().getBooleanExtra("isAcceptInvite", false);
        // The inviteExtra extra must be present, since the next lines read its fields.
        inviteExtra = (InviteExtra) getIntent().getSerializableExtra("inviteExtra");
        activityViewHolder = new GameCallActivityViewHolder(this);
        activityViewHolder.tv_question_type.setText("题目类型：" + inviteExtra.questionTypeName);

        // The title is picked from the game type name only; an unknown type leaves tv_game_name as
        // the layout set it.
        if (DbConstant.Common_GameTypeCode.yzdd.name().equals(inviteExtra.gameType)) {
            activityViewHolder.tv_game_name.setText("一站到底");
        } else if (DbConstant.Common_GameTypeCode.zhsc.name().equals(inviteExtra.gameType)) {
            activityViewHolder.tv_game_name.setText("中华诗词");
        } else if (DbConstant.Common_GameTypeCode.wajdc.name().equals(inviteExtra.gameType)) {
            activityViewHolder.tv_game_name.setText("我爱记单词");
        } else if (DbConstant.Common_GameTypeCode.cjlx.name().equals(inviteExtra.gameType)) {
            activityViewHolder.tv_game_name.setText("超级联想");
        }


        // Receiver layout: the accept and refuse buttons are shown and the single cancel button is
        // hidden.
        if (isAcceptInvite) {
            activityViewHolder.tv_tip.setText("请及时处理对方的邀请，120秒自动拒绝");
            activityViewHolder.ll_accept_invite.setVisibility(View.VISIBLE);
            activityViewHolder.bt_cancel.setVisibility(View.GONE);
            activityViewHolder.bt_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestAcceptInvite(inviteExtra.inviteId);
                }
            });
            activityViewHolder.bt_refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refusing uses the same cancel request as the timeout and the sender's cancel
                    // button.
                    requestCancelInvite(inviteExtra.inviteId);
                }
            });

            // In this branch the my and other entries of inviteExtra go into the opposite slots
            // from the sending branch: inviteExtra.other fills the my head and nickname, and
            // inviteExtra.my fills the other ones.
            Glide.with(this).load(inviteExtra.my.head).into(activityViewHolder.iv_other_head);
            Glide.with(this).load(inviteExtra.other.head).into(activityViewHolder.iv_my_head);
            activityViewHolder.tv_my_nickname.setText(inviteExtra.other.nickname);
            activityViewHolder.tv_other_nickname.setText(inviteExtra.my.nickname);
            // Runs for 120 seconds with one tick each second.
            countDownTimer = new CountDownTimer(120 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows elapsed rather than remaining time; integer division floors the
                    // remaining seconds, so 95,400 ms left gives 95 and the label reads 25.
                    String elapsedSeconds = String.valueOf(120 - (int) (millisUntilFinished / 1000));
                    activityViewHolder.tv_time.setText("正在邀请(" + elapsedSeconds + "秒)");
                }

                @Override
                public void onFinish() {
                    // At timeout the invite is cancelled on the server; the screen closes only if
                    // that request reports success.
                    requestCancelInvite(inviteExtra.inviteId);
                }
            };

            countDownTimer.start();

        } else {
            // Sender layout: only the cancel button is shown.
            activityViewHolder.tv_tip.setText("等待对方回应您的邀请，120秒自动取消");
            activityViewHolder.bt_cancel.setVisibility(View.VISIBLE);
            activityViewHolder.ll_accept_invite.setVisibility(View.GONE);
            activityViewHolder.bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestCancelInvite(inviteExtra.inviteId);
                }
            });

            Glide.with(this).load(inviteExtra.my.head).into(activityViewHolder.iv_my_head);
            Glide.with(this).load(inviteExtra.other.head).into(activityViewHolder.iv_other_head);
            activityViewHolder.tv_my_nickname.setText(inviteExtra.my.nickname);
            activityViewHolder.tv_other_nickname.setText(inviteExtra.other.nickname);

            // Same countdown and timeout behaviour as in the receiver branch.
            countDownTimer = new CountDownTimer(120 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String elapsedSeconds = String.valueOf(120 - (int) (millisUntilFinished / 1000));
                    activityViewHolder.tv_time.setText("正在邀请(" + elapsedSeconds + "秒)");
                }

                @Override
                public void onFinish() {
                    requestCancelInvite(inviteExtra.inviteId);
                }
            };

            countDownTimer.start();

        }
        // Registered last, after the views are filled, so any command that arrives finds
        // inviteExtra already set.
        EMClient.getInstance().chatManager().addMessageListener(emMessageListener);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener and cancelling the timer here keeps both from acting on a finished
        // activity.
        EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Only command messages are handled; every other callback is empty.
     */
    public EMMessageListener emMessageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> list) {
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            for (EMMessage message : list) {
                String cmd = message.getStringAttribute("key_cmd", "");
                // A message without key_cmd or key_data is skipped; the rest of the batch is
                // still handled.
                if (TextUtils.isEmpty(cmd)) {
                    continue;
                }
                String data = message.getStringAttribute("key_data", "");
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                // Any other command value is ignored.
                if (TextUtils.equals(cmd, "cmd_accept_invite")) {//对方接受了邀请
                    handleAcceptInviteCmd(data);
                }
            }

        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {

        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }
    };

    /**
     * Parses the command's JSON data, and only invites with isHallInvite "0" are handled; other
     * values do nothing. The game type comes from this screen's inviteExtra, not from the message.
     * Opening the game and finishing are posted with runOnUiThread so they run on the main thread
     * whichever thread delivers the message. This side opens the game with true, while the
     * accepting side passes false in requestAcceptInvite.
     */
    private void handleAcceptInviteCmd(String data) {
        final AcceptInviteExtra acceptInviteExtra = JsonUtil.fromJson(data, AcceptInviteExtra.class);
        if (TextUtils.equals(acceptInviteExtra.isHallInvite, "0")) {//约战
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (DbConstant.Common_GameTypeCode.yzdd.name().equals(inviteExtra.getGameType())) {
                        YzddPkActivity.open(GameCallActivity.this, acceptInviteExtra, true, BaseChoicePkActivity.FROM.chat);
                    } else if (DbConstant.Common_GameTypeCode.zhsc.name().equals(inviteExtra.getGameType())) {
                        ZhscPkActivity.open(GameCallActivity.this, acceptInviteExtra, true, BaseChoicePkActivity.FROM.chat);
                    } else if (DbConstant.Common_GameTypeCode.wajdc.name().equals(inviteExtra.getGameType())) {
                        WajdcPkActivity.open(GameCallActivity.this, acceptInviteExtra, true, BaseChoicePkActivity.FROM.chat);
                    }
                    // Finishes even when the type matches none of the three games, such as cjlx.
                    finish();
                }
            });
        }
    }

    /**
     * 请求取消邀请
     */
    public void requestCancelInvite(String inviteId) {
        // The progress dialog opens when the request starts and closes on both network success and
        // failure; handleResult then acts on the server's answer.
        CancelInviteApiRequest request = new CancelInviteApiRequest();
        request.setInviteId(inviteId);
        request.request(new ApiResponse<CancelInviteApiRequest.Result>(getApplicationContext()) {

            @Override
            protected void onRequestStart() {
                MyProgressDialog.showDialog(GameCallActivity.this);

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
            public void handleResult(CancelInviteApiRequest.Result result) {
                // On success the screen closes and the server message is toasted through the
                // application context, which stays valid after finish; on failure only the toast
                // appears and the screen stays open.
                if (result.isSuccess()) {
                    GameCallActivity.this.finish();
                    ToastUtil.showToastShort(GameCallActivity.this.getApplicationContext(), result.getMessage());
                } else {
                    ToastUtil.showToastShort(GameCallActivity.this.getApplicationContext(), result.getMessage());
                }
            }
        });
    }


    /**
     * 请求接受邀请
     */
    public void requestAcceptInvite(String inviteId) {
        AcceptInviteApiRequest request = new AcceptInviteApiRequest();
        request.setInviteId(inviteId);
        request.request(new ApiResponse<AcceptInviteApiRequest.Result>(getApplicationContext()) {

            @Override
            protected void onRequestStart() {
                MyProgressDialog.showDialog(GameCallActivity.this);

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
            public void handleResult(AcceptInviteApiRequest.Result result) {
                // The game screen is built from the acceptInviteExtra returned by the server and
                // opened with false, the opposite of the true passed on the inviting side.
                if (result.isSuccess()) {
                    if (DbConstant.Common_GameTypeCode.yzdd.name().equals(inviteExtra.getGameType())) {
                        YzddPkActivity.open(GameCallActivity.this, result.acceptInviteExtra, false, BaseChoicePkActivity.FROM.chat);
                    } else if (DbConstant.Common_GameTypeCode.zhsc.name().equals(inviteExtra.getGameType())) {
                        ZhscPkActivity.open(GameCallActivity.this, result.acceptInviteExtra, false, BaseChoicePkActivity.FROM.chat);
                    } else if (DbConstant.Common_GameTypeCode.wajdc.name().equals(inviteExtra.getGameType())) {
                        WajdcPkActivity.open(GameCallActivity.this, result.acceptInviteExtra, false, BaseChoicePkActivity.FROM.chat);
                    }
                    // As on the command path, this finishes even when no game screen matched the
                    // type.
                    GameCallActivity.this.finish();
                } else {
                    ToastUtil.showToastShort(GameCallActivity.this.getApplicationContext(), result.getMessage());
                }
            }
        });
    }

    /**
     * Clicks are handled by the listeners that onCreate sets on each button, so this override does
     * nothing.
     */
    @Override
    public void onClick(View view) {

    }
}
