/*
 * Hosts an EaseChatFragment for a one-to-one conversation with the user whose id arrives in the
 * launching intent, and offers friend and game invites to that user. The fragment gets the intent
 * extras as arguments, plus a helper that stamps the sender's profile on messages and supplies a
 * custom row provider. That provider renders game-over command messages with their own presenter.
 * A game invite starts with a dialog for picking a question type from the app-wide list. The
 * chosen code and name go into GameInviteApiRequest, and a successful reply opens GameCallActivity
 * with the returned invite data.
 */
package com.welledex.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.welledex.App;
import com.welledex.activity.BaseActivity;
import com.welledex.activity.gamecall.GameCallActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.QuestionTypeBean;
import com.welledex.api.request.FriendInviteApiRequest;
import com.welledex.api.request.GameInviteApiRequest;
import com.welledex.easeui.runtimepermission.PermissionsManager;
import com.welledex.easeui.ui.EaseChatFragment;
import com.welledex.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.welledex.easeui.widget.presenter.EaseChatRowPresenter;
import com.welledex.easeui.widget.presenter.EaseChatYzddGameOverPresenter;
import com.welledex.feiqu.R;
import com.welledex.util.ToastUtil;
import com.welledex.view.MyProgressDialog;
import com.hyphenate.chat.EMMessage;

public class ChatActivity extends BaseActivity  {

    ChatActivityViewHolder activityViewHolder;
    EaseChatFragment easeChatFragment;
    String toChatUsername;
    /**
     * Both lookups read the same key_cmd attribute, with an empty string when it is missing, so
     * they always agree. A message whose key_cmd is cmd_game_over gets row type 1 and an
     * EaseChatYzddGameOverPresenter, while any other message gets -1 and null. The type count of 1
     * matches the single custom type returned.
     */
    EaseCustomChatRowProvider easeCustomChatRowProvider = new EaseCustomChatRowProvider() {
        @Override
        public int getCustomChatRowType(EMMessage message) {
            String cmd = message.getStringAttribute("key_cmd", "");
            if (TextUtils.equals(cmd, "cmd_game_over")) {
                return 1;
            } else {
                return -1;
            }
        }

        @Override
        public EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            String cmd = message.getStringAttribute("key_cmd", "");
            if (TextUtils.equals(cmd, "cmd_game_over")) {
                return new EaseChatYzddGameOverPresenter();
            }else{
                return null;
            }
        }

        @Override
        public int getCustomChatRowTypeCount() {
            return 1;
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ChatActivityViewHolder.getLayoutResID());
        activityViewHolder = new ChatActivityViewHolder(this);

        // The launching intent must carry extras holding a userId string. It is kept so
        // onNewIntent can compare later intents against it.
        toChatUsername = getIntent().getExtras().getString("userId");

        easeChatFragment = new EaseChatFragment();
        // The fragment receives the same extras as its arguments, so it sees the same userId.
        easeChatFragment.setArguments(getIntent().getExtras());
        easeChatFragment.setChatFragmentHelper(new EaseChatFragment.EaseChatFragmentHelper() {
            @Override
            public void onSetMessageAttributes(EMMessage message) {
                // Each message handed to this method is stamped with the signed-in user's id,
                // nickname and avatar from App.globalUserInfo, and gets the em_force_notification
                // attribute set to true.
                message.setAttribute("userId", App.globalUserInfo.getUserId());
                message.setAttribute("nickname", App.globalUserInfo.getNickname());
                message.setAttribute("head", App.globalUserInfo.getHead());
                message.setAttribute("em_force_notification", true);
            }

            @Override
            public void onEnterToChatDetails() {

            }

            @Override
            public void onAvatarClick(String username) {

            }

            @Override
            public void onAvatarLongClick(String username) {

            }

            @Override
            public boolean onMessageBubbleClick(EMMessage message) {
                return false;
            }

            @Override
            public void onMessageBubbleLongClick(EMMessage message) {

            }

            @Override
            public boolean onExtendMenuItemClick(int itemId, View view) {
                return false;
            }

            @Override
            public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
                return easeCustomChatRowProvider;
            }
        });
        // The fragment goes into fl_content, which exists only because setContentView ran above.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, easeChatFragment).show(easeChatFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // For the same user the intent is passed to super as usual. For a different user this
        // screen finishes and the new intent is started, so onCreate builds a fresh fragment for
        // that conversation.
        String username = intent.getStringExtra("userId");
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Grant results are forwarded to the shared PermissionsManager instance.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Unlike the add-friend screen, this shows no progress dialog. It only toasts the server's
     * message, whether the invite succeeds or fails.
     */
    public void requestFriendInvite(String otherUserId) {
        FriendInviteApiRequest friendInviteApiRequest = new FriendInviteApiRequest();
        friendInviteApiRequest.setOtherUserId(otherUserId);
        friendInviteApiRequest.request(new ApiResponse<FriendInviteApiRequest.Result>(getApplicationContext()) {
            @Override
            public void handleResult(FriendInviteApiRequest.Result result) {
                if (result.isSuccess()) {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }

            @Override
            protected void onRequestStart() {
            }

            @Override
            protected void onNetAndServerSuccess() {
            }

            @Override
            protected void onNetOrServerFailure() {
            }
        });
    }

    public void showChooseQuestionTypeDialog(final String userId, final String gameType) {
        // With no question types loaded there is nothing to offer, so no dialog is shown and no
        // invite is sent.
        if (App.globalYzddQuestionTypeList == null || App.globalYzddQuestionTypeList.size() == 0) {
            return;
        }
        String[] questionTypeNames = new String[App.globalYzddQuestionTypeList.size()];

        // Names are copied in list order so the tapped index maps back to the same entry. For
        // example, with two types, tapping the second gives which = 1 and sends that type's code
        // and name.
        for (int i = 0; i < App.globalYzddQuestionTypeList.size(); i++) {
            questionTypeNames[i] = App.globalYzddQuestionTypeList.get(i).getQuestionTypeName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择题目类型");
        builder.setItems(questionTypeNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                QuestionTypeBean questionTypeBean = App.globalYzddQuestionTypeList.get(which);
                requestGameInvite(userId, questionTypeBean.getQuestionTypeCode(), questionTypeBean.getQuestionTypeName(), gameType);
            }
        });
        builder.show();
    }

    public void requestGameInvite(String otherUserId, String questionTypeCode, String questionTypeName, final String gameType) {
        GameInviteApiRequest gameInviteApiRequest = new GameInviteApiRequest();
        gameInviteApiRequest.setGameType(gameType);
        // This screen always passes "0" to setIsHallInvite.
        gameInviteApiRequest.setIsHallInvite("0");
        gameInviteApiRequest.setOtherUserId(otherUserId);
        gameInviteApiRequest.setQuestionTypeCode(questionTypeCode);
        gameInviteApiRequest.setQuestionTypeName(questionTypeName);
        gameInviteApiRequest.request(new ApiResponse<GameInviteApiRequest.Result>(getApplicationContext()) {

            @Override
            protected void onRequestStart() {
                MyProgressDialog.showDialog(ChatActivity.this);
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
            public void handleResult(GameInviteApiRequest.Result result) {
                if (result.isSuccess()) {
                    // Only a successful reply opens the call screen, passing the server's
                    // inviteExtra. A failure just toasts the message.
                    GameCallActivity.open(ChatActivity.this, result.inviteExtra, false);
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }
        });
    }
}
