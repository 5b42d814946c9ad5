/*
 * Runs the shared lobby ("hall") screen for the head-to-head quiz games. Subclasses supply the
 * list adapter, the pull-to-refresh layout, the game type code and the online-count display. This
 * class loads the hall's player list, sends and answers game invitations, and runs quick matching.
 * Hall data comes from requestGameHall; when called with isAuto true, it re-arms itself through
 * MyHandler every 3 seconds until the activity is finishing. Outgoing invites go through
 * showChooseQuestionTypeDialog, requestGameInvite and the wait dialog, while incoming command
 * messages reach emMessageListener. A confirmed match opens the game screen for the current type
 * and finishes this activity.
 */
package com.welledex.activity.choice;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.welledex.App;
import com.welledex.DbConstant;
import com.welledex.activity.BaseActivity;
import com.welledex.activity.choice.wajdc.WajdcPkActivity;
import com.welledex.activity.choice.yzdd.YzddPkActivity;
import com.welledex.activity.choice.zhsc.ZhscPkActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.BaseResult;
import com.welledex.api.QuestionTypeBean;
import com.welledex.api.request.AcceptInviteApiRequest;
import com.welledex.api.request.CancelGameFastBeginApiRequest;
import com.welledex.api.request.CancelInviteApiRequest;
import com.welledex.api.request.GameFastBeginApiRequest;
import com.welledex.api.request.GameHallApiRequest;
import com.welledex.api.request.GameInviteApiRequest;
import com.welledex.bean.AcceptInviteExtra;
import com.welledex.bean.InviteExtra;
import com.welledex.util.JsonUtil;
import com.welledex.util.ToastUtil;
import com.welledex.view.GameAcceptInviteDialog;
import com.welledex.view.GameFastBeginDialog;
import com.welledex.view.GameWaitAcceptDialog;
import com.welledex.view.MyDialogCallback;
import com.welledex.view.MyProgressDialog;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public abstract class BaseChoiceHallActivity extends BaseActivity {

    /**
     * Each dialog field is null when no dialog of that kind was opened through this class; the
     * matching close method closes the dialog and resets the field to null.
     */
    public GameWaitAcceptDialog gameWaitAcceptDialog;
    public GameAcceptInviteDialog gameAcceptInviteDialog;
    public GameFastBeginDialog gameFastBeginDialog;

    /**
     * Stays null until the first successful hall response and is then replaced wholesale by each
     * later successful response.
     */
    public List<GameHallApiRequest.User> list;

    /**
     * getGameType must return the name of one of the yzdd, zhsc or wajdc codes; any other value
     * makes showChooseQuestionTypeDialog return without a dialog, and makes the match jumps open
     * no game screen while still finishing this activity.
     */
    public abstract BaseAdapter getAdapter();
    public abstract SmartRefreshLayout getSmartRefreshLayout();
    public abstract String getGameType();


    /**
     * This is the message's what code, not a delay; the actual interval between automatic
     * refreshes is the 3000 ms passed to sendEmptyMessageDelayed in requestGameHall.
     */
    public static final int MSG_REFRESH_AUTO = 5000;
    public MyHandler myHandler = new MyHandler(this);
    /**
     * Holds the activity only through a WeakReference, so a delayed refresh message waiting in the
     * queue does not keep a closed activity from being garbage collected.
     */
    public static class MyHandler extends Handler {
        WeakReference<BaseChoiceHallActivity> weakReference;

        public MyHandler(BaseChoiceHallActivity activity) {
            this.weakReference = new WeakReference<BaseChoiceHallActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is null once the activity has been collected, so the check below is
            // needed before calling into it.
            BaseChoiceHallActivity activity = weakReference.get();

            switch (msg.what) {
                case MSG_REFRESH_AUTO:
                    if (activity != null && !activity.isFinishing()) {
                        // Passing isAuto true keeps the loop going: when this request succeeds or
                        // fails, requestGameHall posts another MSG_REFRESH_AUTO 3 seconds later.
                        activity.requestGameHall("refresh", true);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // All three dialogs are closed here so that none stays attached to this activity's window
        // after it is destroyed.
        closeGameAcceptInviteDialog();
        closeGameFastBeginDialog();
        closeGameWaitAcceptDialog();
        super.onDestroy();
    }

    // 监听收到消息
    public EMMessageListener emMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
        }

        // Only command messages carry the hall protocol. key_cmd picks the handler and key_data
        // holds the JSON payload for it. Command types other than the two below are ignored.
        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            // A message with an empty key_cmd or key_data is skipped; later messages in the same
            // batch are still handled.
            for (int i = 0; i < list.size(); i++) {
                EMMessage emMessage = list.get(i);
                String cmdType = emMessage.getStringAttribute("key_cmd", "");
                if (TextUtils.isEmpty(cmdType)) {
                    continue;
                }
                String data = emMessage.getStringAttribute("key_data", "");
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                if (TextUtils.equals(cmdType, "cmd_invite")) {// 邀请type
                    handleInviteCmd(data);
                } else if (TextUtils.equals(cmdType, "cmd_accept_invite")) {// 接受邀请type
                    handleAcceptInviteCmd(data);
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

    private void handleInviteCmd(String data) {
        // The payload is parsed on the listener's thread, but the dialog must be built on the UI
        // thread, so the rest runs through runOnUiThread.
        final InviteExtra inviteExtra = JsonUtil.fromJson(data, InviteExtra.class);
        runOnUiThread(new Runnable() {
            public void run() {
                openGameAcceptInviteDialog(inviteExtra, new MyDialogCallback() {
                    @Override
                    public void callback(HashMap<String, String> map) {
                        // Only an "accept" action reaches the server, using the inviteId from the
                        // parsed payload; any other action sends no request.
                        if (TextUtils.equals(map.get("action"), "accept")) {// 接受邀请
                            requestAcceptInvite(inviteExtra.inviteId);
                        } else if (TextUtils.equals(map.get("action"), "refuse")) {// 拒绝邀请
                        }
                    }
                });
            }
        });
    }

    private void handleAcceptInviteCmd(String data) {
        final AcceptInviteExtra acceptInviteExtra = JsonUtil.fromJson(data, AcceptInviteExtra.class);
        // Only acceptances of hall invites are acted on, meaning isHallInvite must equal "1". This
        // matches the flag requestGameInvite sets when sending an invite from this screen.
        if (!TextUtils.equals(acceptInviteExtra.isHallInvite, "1")) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                closeGameWaitAcceptDialog();
                // A missing or any non-"0" isInviteUser counts as the inviting side. For example,
                // "1" or null gives true, and only "0" gives false.
                boolean isInvite = !TextUtils.equals(acceptInviteExtra.isInviteUser, "0");
                if (DbConstant.Common_GameTypeCode.yzdd.name().equals(getGameType())) {
                    YzddPkActivity.open(BaseChoiceHallActivity.this, acceptInviteExtra, isInvite, BaseChoicePkActivity.FROM.hall);
                } else if (DbConstant.Common_GameTypeCode.zhsc.name().equals(getGameType())) {
                    ZhscPkActivity.open(BaseChoiceHallActivity.this, acceptInviteExtra, isInvite, BaseChoicePkActivity.FROM.hall);
                } else if (DbConstant.Common_GameTypeCode.wajdc.name().equals(getGameType())) {
                    WajdcPkActivity.open(BaseChoiceHallActivity.this, acceptInviteExtra, isInvite,BaseChoicePkActivity.FROM.hall);
                }
                // finish runs even when the game type matches none of the three branches, so the
                // hall closes in that case too.
                finish();
            }
        });
    }

    public void openGameWaitAcceptDialog(InviteExtra inviteExtra, MyDialogCallback callback) {
        // Closing first sets the field to null, so the check below always passes, and a fresh
        // dialog bound to the new callback is created on every call.
        closeGameWaitAcceptDialog();

        if (gameWaitAcceptDialog == null) {
            gameWaitAcceptDialog = GameWaitAcceptDialog.createDialog(BaseChoiceHallActivity.this, callback);
        }
        gameWaitAcceptDialog.showDialog(inviteExtra);
    }

    public void closeGameWaitAcceptDialog() {
        if (gameWaitAcceptDialog != null) {
            gameWaitAcceptDialog.closeDialog();
            gameWaitAcceptDialog = null;
        }
    }

    public void openGameAcceptInviteDialog(InviteExtra inviteExtra, MyDialogCallback callback) {
        // Same close-then-create pattern as openGameWaitAcceptDialog. A second incoming invite
        // therefore replaces the one currently shown, and the earlier callback is dropped.
        closeGameAcceptInviteDialog();

        if (gameAcceptInviteDialog == null) {
            gameAcceptInviteDialog = GameAcceptInviteDialog.createDialog(BaseChoiceHallActivity.this, callback);
        }
        gameAcceptInviteDialog.showDialog(inviteExtra);
    }

    public void closeGameAcceptInviteDialog() {
        if (gameAcceptInviteDialog != null) {
            gameAcceptInviteDialog.closeDialog();
            gameAcceptInviteDialog = null;
        }
    }

    public void openGameFastBeginDialog(MyDialogCallback callback) {
        // Same close-then-create pattern, so repeated quick-start successes never stack two
        // matching dialogs.
        closeGameFastBeginDialog();

        if (gameFastBeginDialog == null) {
            gameFastBeginDialog = GameFastBeginDialog.createDialog(BaseChoiceHallActivity.this, callback);
        }
        gameFastBeginDialog.showDialog();
    }

    public void closeGameFastBeginDialog() {
        if (gameFastBeginDialog != null) {
            gameFastBeginDialog.closeDialog();
            gameFastBeginDialog = null;
        }
    }

    public void showChooseQuestionTypeDialog(final String userId) {
        final List<QuestionTypeBean> questionTypeList;
        // Question types come from app-wide lists held per game. If the list for this game is null
        // or empty, no dialog appears and no invite is sent.
        if ("yzdd".equals(getGameType())) {
            questionTypeList = App.globalYzddQuestionTypeList;
        } else if ("wajdc".equals(getGameType())) {
            questionTypeList = App.globalWajdcQuestionTypeList;
        } else if ("zhsc".equals(getGameType())) {
            questionTypeList = App.globalZhscQuestionTypeList;
        } else {
            return;
        }
        if (questionTypeList == null || questionTypeList.size() == 0) {
            return;
        }

        // The names array is built in the same order as questionTypeList, so the clicked index
        // maps straight back. For example, with three types, tapping the second item sends the
        // code and name of questionTypeList.get(1).
        String[] showList = new String[questionTypeList.size()];
        for (int i = 0; i < questionTypeList.size(); i++) {
            showList[i] = questionTypeList.get(i).getQuestionTypeName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseChoiceHallActivity.this);
        builder.setTitle("请选择题目类型");
        builder.setItems(showList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                QuestionTypeBean bean = questionTypeList.get(which);
                requestGameInvite(userId, bean.getQuestionTypeCode(), bean.getQuestionTypeName());
            }
        });
        builder.show();
    }

    /**
     * ****************************  请求接口  *******************************************
     */
    // 快速开始游戏 (游戏大厅)
    public void requestGameFastBegin() {
        // A successful reply only means matching has started, so a cancellable waiting dialog is
        // shown instead of a jump to a game screen.
        GameFastBeginApiRequest gameFastBeginApiRequest = new GameFastBeginApiRequest();
        gameFastBeginApiRequest.setGameType(getGameType());
        gameFastBeginApiRequest.request(new ApiResponse<GameFastBeginApiRequest.Result>(getApplicationContext()) {
            @Override
            protected void onRequestStart() {
                MyProgressDialog.showDialog(BaseChoiceHallActivity.this);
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
            public void handleResult(final GameFastBeginApiRequest.Result result) {
                if (result.isSuccess()) {
                    openGameFastBeginDialog(new MyDialogCallback() {
                        @Override
                        public void callback(HashMap<String, String> map) {
                            // Only the "cancel" action is handled. It asks the server to stop
                            // matching before the local dialog is touched.
                            if (TextUtils.equals(map.get("action"), "cancel")) {
                                // 取消匹配
                                CancelGameFastBeginApiRequest cancelGameFastBeginApiRequest = new CancelGameFastBeginApiRequest();
                                cancelGameFastBeginApiRequest.request(new ApiResponse<BaseResult>(getApplicationContext()) {
                                    @Override
                                    protected void onRequestStart() {
                                        MyProgressDialog.showDialog(BaseChoiceHallActivity.this);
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
                                    public void handleResult(BaseResult result) {
                                        if (result.isSuccess()) {
                                            // The waiting dialog is closed only after the server
                                            // confirms the cancel. If the cancel fails, the dialog
                                            // stays open and the server message is shown.
                                            closeGameFastBeginDialog();
                                        } else {
                                            ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }
        });
    }

    // 邀请游戏 (对战大厅)
    public void requestGameInvite(String userId, String questionTypeCode, String questionTypeName) {
        GameInviteApiRequest gameInviteApiRequest = new GameInviteApiRequest();
        gameInviteApiRequest.setGameType(getGameType());
        // "1" marks the invite as coming from the hall, the same value handleAcceptInviteCmd
        // requires before acting on an acceptance message.
        gameInviteApiRequest.setIsHallInvite("1");
        gameInviteApiRequest.setOtherUserId(userId);
        gameInviteApiRequest.setQuestionTypeCode(questionTypeCode);
        gameInviteApiRequest.setQuestionTypeName(questionTypeName);
        gameInviteApiRequest.request(new ApiResponse<GameInviteApiRequest.Result>(getApplicationContext()) {
            @Override
            protected void onRequestStart() {
                MyProgressDialog.showDialog(BaseChoiceHallActivity.this);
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
                    openGameWaitAcceptDialog(result.inviteExtra, new MyDialogCallback() {
                        @Override
                        public void callback(HashMap<String, String> map) {
                            if (TextUtils.equals(map.get("action"), "cancel")) {// 取消邀请
                                // The inviteId is read from the dialog's callback map rather than
                                // from this response, so the wait dialog must put it there along
                                // with the action.
                                requestCancelInvite(map.get("inviteId"));
                            }
                        }
                    });
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }
        });
    }

    // 取消邀请
    public void requestCancelInvite(String inviteId) {
        CancelInviteApiRequest cancelInviteApiRequest = new CancelInviteApiRequest();
        cancelInviteApiRequest.setInviteId(inviteId);
        cancelInviteApiRequest.request(new ApiResponse<CancelInviteApiRequest.Result>(getApplicationContext()) {
            @Override
            protected void onRequestStart() {
                MyProgressDialog.showDialog(BaseChoiceHallActivity.this);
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
                if (result.isSuccess()) {
                    // Both branches show the server message. The wait dialog is not closed here,
                    // whatever the outcome.
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }
        });
    }

    // 接受邀请
    public void requestAcceptInvite(String inviteId) {
        AcceptInviteApiRequest acceptInviteApiRequest = new AcceptInviteApiRequest();
        acceptInviteApiRequest.setInviteId(inviteId);
        acceptInviteApiRequest.request(new ApiResponse<AcceptInviteApiRequest.Result>(getApplicationContext()) {
            @Override
            protected void onRequestStart() {
                MyProgressDialog.showDialog(BaseChoiceHallActivity.this);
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
            public void handleResult(final AcceptInviteApiRequest.Result result) {
                if (result.isSuccess()) {
                    // The accepting side always opens the game screen with isInvite false, whereas
                    // handleAcceptInviteCmd works out that flag from the payload's isInviteUser.
                    closeGameAcceptInviteDialog();
                    if (DbConstant.Common_GameTypeCode.yzdd.name().equals(getGameType())) {
                        YzddPkActivity.open(BaseChoiceHallActivity.this, result.acceptInviteExtra, false, BaseChoicePkActivity.FROM.hall);
                    } else if (DbConstant.Common_GameTypeCode.zhsc.name().equals(getGameType())) {
                        ZhscPkActivity.open(BaseChoiceHallActivity.this, result.acceptInviteExtra, false, BaseChoicePkActivity.FROM.hall);
                    } else if (DbConstant.Common_GameTypeCode.wajdc.name().equals(getGameType())) {
                        WajdcPkActivity.open(BaseChoiceHallActivity.this, result.acceptInviteExtra, false, BaseChoicePkActivity.FROM.hall);
                    }
                    // This activity is finished after the jump, even if getGameType matched none
                    // of the three codes.
                    finish();
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }
        });
    }

    /**
     * Called after each successful hall load, once list has been replaced and the adapter
     * notified.
     */
    public abstract void refreshOnlineNum();

    // 对战大厅数据
    public void requestGameHall(String requestType, final boolean isAuto) {
        // requestType is sent as given; MyHandler always uses "refresh". isAuto chooses between
        // the timed loop and ending a user's pull-to-refresh.
        GameHallApiRequest gameHallApiRequest = new GameHallApiRequest();
        gameHallApiRequest.setGameType(getGameType());
        gameHallApiRequest.setRequestType(requestType);
        gameHallApiRequest.request(new ApiResponse<GameHallApiRequest.Result>(getApplicationContext()) {
            @Override
            protected void onRequestStart() {
            }
            @Override
            protected void onNetAndServerSuccess() {
                // Both the success and the failure callbacks take the same branch. A failed
                // automatic request therefore still schedules the next one, and a manual pull
                // always has its refresh indicator stopped.
                if (isAuto) {
                    myHandler.sendEmptyMessageDelayed(MSG_REFRESH_AUTO, 3000);
                } else {
                    getSmartRefreshLayout().finishRefresh();
                }
            }
            @Override
            protected void onNetOrServerFailure() {
                if (isAuto) {
                    myHandler.sendEmptyMessageDelayed(MSG_REFRESH_AUTO, 3000);
                } else {
                    getSmartRefreshLayout().finishRefresh();
                }
            }
            @Override
            public void handleResult(GameHallApiRequest.Result result) {
                if (result.isSuccess()) {
                    // The new list is assigned before notifyDataSetChanged, so the adapter sees
                    // the fresh data when it redraws. A failed response leaves the previous list
                    // in place and shows the server message instead.
                    list = result.list;
                    getAdapter().notifyDataSetChanged();
                    refreshOnlineNum();
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }
        });
    }
}
