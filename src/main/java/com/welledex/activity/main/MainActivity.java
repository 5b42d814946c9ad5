package com.welledex.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.welledex.App;
import com.welledex.DbConstant;
import com.welledex.EaseHelper;
import com.welledex.activity.BaseActivity;
import com.welledex.activity.chat.ChatActivity;
import com.welledex.activity.gamecall.GameCallActivity;
import com.welledex.activity.login.LoginActivity;
import com.welledex.activity.main.fragment.find.FindFragment;
import com.welledex.activity.main.fragment.home.HomeFragment;
import com.welledex.activity.main.fragment.self.SelfFragment;
import com.welledex.api.ApiResponse;
import com.welledex.api.request.FriendInviteListApiRequest;
import com.welledex.api.request.StartApiRequest;
import com.welledex.bean.InviteExtra;
import com.welledex.easeui.domain.EaseUser;
import com.welledex.easeui.runtimepermission.PermissionsManager;
import com.welledex.easeui.ui.EaseContactListFragment;
import com.welledex.easeui.ui.EaseConversationListFragment;
import com.welledex.feiqu.R;
import com.welledex.util.DbOpenHelper;
import com.welledex.util.JsonUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * Main screen with five tabs. The tab index runs 0..4 as message, contacts, home, find, self, and
 * the fragments array, onClick and changeMenu all rely on that same order.
 */
public class MainActivity extends BaseActivity {

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    MainActivityViewHolder activityViewHolder;

    /**
     * onSucceed starts location only when the callback carries this code.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 2000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept static so close() can finish this instance from anywhere.
        mainActivity = this;
        activityViewHolder = new MainActivityViewHolder(this);

        // Array position is the tab index used by chooseFragment and changeMenu. Reordering
        // entries means changing onClick and changeMenu too.
        fragments = new Fragment[5];
        easeConversationListFragment = new EaseConversationListFragment();
        fragments[0] = easeConversationListFragment;
        easeContactListFragment = new EaseContactListFragment();
        fragments[1] = easeContactListFragment;
        homeFragment = new HomeFragment();
        fragments[2] = homeFragment;
        findFragment = new FindFragment();
        fragments[3] = findFragment;
        selfFragment = new SelfFragment();
        fragments[4] = selfFragment;

        easeConversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                String conversationId = conversation.conversationId();
                // A conversation whose id equals the signed-in user's id is never opened.
                if (TextUtils.equals(conversationId, App.globalUserInfo.getUserId())) {
                    return;
                }
                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                // chatType 3 marks a chat room and 2 a group. A single chat gets no chatType
                // extra.
                if (conversation.isGroup()) {
                    if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                        intent.putExtra("chatType", 3);
                    } else {
                        intent.putExtra("chatType", 2);
                    }
                }
                intent.putExtra("userId", conversationId);
                startActivity(intent);
            }
        });
        easeContactListFragment.setContactListItemClickListener(new EaseContactListFragment.EaseContactListItemClickListener() {
            @Override
            public void onListItemClicked(EaseUser user) {
                if (user != null) {
                    String username = user.getUsername();
                    startActivity(new Intent(MainActivity.this, ChatActivity.class).putExtra("userId", username));
                }
            }
        });
        // Saves the signed-in user's id, nickname and head locally.
        DbOpenHelper.getInstance(getApplicationContext()).addOrUpdateUser(App.globalUserInfo.getUserId(), App.globalUserInfo.getNickname(), App.globalUserInfo.getHead());

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only the start tab (index 2, home) is added here. The other tabs are added by
        // chooseFragment the first time they are picked. commitAllowingStateLoss avoids an
        // exception if state was already saved.
        transaction.add(R.id.fl_content, fragments[index]);
        transaction.show(fragments[index]).commitAllowingStateLoss();

        activityViewHolder.changeMenu(index);
        // Location starts from the permission callback, whether the permissions were granted or
        // denied.
        requestLocationPermissions(REQUEST_CODE_LOCATION_PERMISSION);
        //注册消息监听
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with popActivity in onStop.
        EaseHelper.getInstance().pushActivity(this);
        // This also sends the friend invite request, because updateUnreadLabel does that on every
        // call.
        updateUnreadLabel();
    }

    /**
     * 启动高德单次定位并上报位置
     */
    void startAmapLocation() {
        // Single-shot fix with the cache off, so a fresh position is taken. The address is
        // requested so getAddress and getAdCode are filled.
        AMapLocationClient locationClient = new AMapLocationClient(this);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(true);
        locationOption.setNeedAddress(true);
        locationOption.setLocationCacheEnable(false);
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The fields stay empty when there is no fix. A result whose longitude or latitude
                // is exactly 0 also counts as no fix. The start request is sent either way.
                String longitude = "", latitude = "", adCode = "", address = "";
                if (aMapLocation != null && aMapLocation.getLongitude() != 0 && aMapLocation.getLatitude() != 0) {
                    longitude = String.valueOf(aMapLocation.getLongitude());
                    latitude = String.valueOf(aMapLocation.getLatitude());
                    adCode = aMapLocation.getAdCode();
                    address = aMapLocation.getAddress();
                }
                StartApiRequest request = new StartApiRequest();
                request.setAdcode(adCode);
                request.setAddress(address);
                request.setLatitude(latitude);
                request.setLongitude(longitude);
                request.request(new ApiResponse<StartApiRequest.Result>(MainActivity.this.getApplicationContext()) {
                    @Override
                    public void handleResult(StartApiRequest.Result result) {
                        if (result.isSuccess()) {
                            // Each returned nickname is stored under its userId. A repeated userId
                            // goes through addOrUpdate again.
                            if (result.commentNicknameList.size() > 0) {
                                for (StartApiRequest.CommentNickname commentNickname : result.commentNicknameList) {
                                    DbOpenHelper.getInstance(MainActivity.this.getApplicationContext()).addOrUpdateComment(commentNickname.userId, commentNickname.nickname);
                                }
                            }
                        }
                    }
                });
            }
        });
        locationClient.startLocation();
    }

    /**
     * 申请定位权限
     */
    void requestLocationPermissions(int requestCode) {
        // 申请权限。
        AndPermission.with(this)
                .requestCode(requestCode)
                .permission(Permission.LOCATION, Permission.STORAGE, Permission.CAMERA)
                .callback(new PermissionListener() {
                    // Only the location request code leads to location here.
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                        // 权限申请成功回调。
                        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
                            startAmapLocation();
                        }
                    }

                    // Denial still starts location, so the start request is always sent.
                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // 权限申请失败回调。
                        startAmapLocation();
                    }
                }).start();
    }

    /**
     * Results are passed to PermissionsManager.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 通知系统授权结果。
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    private AlertDialog.Builder exceptionBuilder;
    private boolean isExceptionDialogShow = false;

    /**
     * The user is logged out before the dialog appears. isExceptionDialogShow is set first so
     * later intents do not open a second dialog.
     */
    private void showExceptionDialog(String exception) {
        isExceptionDialogShow = true;
        EaseHelper.getInstance().logout(false, null);
        String title = getResources().getString(R.string.Logoff_notification);
        if (!MainActivity.this.isFinishing()) {
            try {
                // The builder is reused until OK clears it.
                if (exceptionBuilder == null)
                    exceptionBuilder = new AlertDialog.Builder(MainActivity.this);
                exceptionBuilder.setTitle(title);
                exceptionBuilder.setMessage(getExceptionMessageId(exception));
                exceptionBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        exceptionBuilder = null;
                        isExceptionDialogShow = false;
                        finish();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back on the login
                        // screen cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }
                });
                exceptionBuilder.setCancelable(false);
                exceptionBuilder.create().show();
                // Set only after the dialog has been shown.
                isConflict = true;
            } catch (Exception e) {
            }
        }

    }

    public boolean isConflict = false;

    /**
     * get the error message resource by exception type
     */
    private int getExceptionMessageId(String exceptionType) {
        // exceptionType must be non-null. Any unrecognised type falls back to the network error
        // text.
        if (exceptionType.equals("conflict")) {
            return R.string.connect_conflict;
        } else if (exceptionType.equals("account_removed")) {
            return R.string.em_user_remove;
        } else if (exceptionType.equals("user_forbidden")) {
            return R.string.user_forbidden;
        }
        return R.string.Network_error;
    }

    /**
     * show the dialog when user's account exception
     */
    private void showExceptionDialogFromIntent(Intent intent) {
        // Checked in priority order: conflict, then account_removed, then user_forbidden. The two
        // kicked flags bypass the dialog guard and go straight to login with no dialog.
        if (!isExceptionDialogShow && intent.getBooleanExtra("conflict", false)) {
            showExceptionDialog("conflict");
        } else if (!isExceptionDialogShow && intent.getBooleanExtra("account_removed", false)) {
            showExceptionDialog("account_removed");
        } else if (!isExceptionDialogShow && intent.getBooleanExtra("user_forbidden", false)) {
            showExceptionDialog("user_forbidden");
        } else if (intent.getBooleanExtra("kicked_by_change_password", false) ||
                intent.getBooleanExtra("kicked_by_another_device", false)) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showExceptionDialogFromIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Removes the listener registered in onCreate.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        EaseHelper.getInstance().popActivity(this);
        super.onStop();
    }

    /**
     * index is the tab the user picked and currentTabIndex is the tab on screen. Both start at 2
     * (home), which matches the fragment added in onCreate.
     */
    int index = 2;
    int currentTabIndex = 2;
    Fragment[] fragments;
    EaseConversationListFragment easeConversationListFragment;
    EaseContactListFragment easeContactListFragment;
    HomeFragment homeFragment;
    FindFragment findFragment;
    SelfFragment selfFragment;

    private static MainActivity mainActivity = null;

    /**
     * Every UI change made from these callbacks is posted through runOnUiThread.
     */
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // 循环遍历当前收到的消息
            for (EMMessage message : messages) {
                // Each message goes to the notifier first, then a single UI refresh follows for
                // the whole batch.
                EaseHelper.getInstance().getNotifier().onNewMsg(message);
            }

            refreshUIWithMessage();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                // Command messages carry key_cmd and key_data. Only "cmd_invite" is acted on, with
                // key_data parsed as InviteExtra JSON.
                String cmd = message.getStringAttribute("key_cmd", "");
                if (TextUtils.isEmpty(cmd)) {
                    continue;
                }
                String data = message.getStringAttribute("key_data", "");
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                if (TextUtils.equals(cmd, "cmd_invite")) {
                    handleInviteCmd(data);
                }
            }
            refreshUIWithMessage();
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            refreshUIWithMessage();
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    private void handleInviteCmd(String inviteJson) {
        final InviteExtra inviteExtra = JsonUtil.fromJson(inviteJson, InviteExtra.class);
        // Only isHallInvite "0" opens the call screen. Any other value is ignored.
        if (TextUtils.equals(inviteExtra.isHallInvite, "0")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameCallActivity.open(MainActivity.this, inviteExtra, true);
                }
            });
        }
    }

    private void refreshUIWithMessage() {
        runOnUiThread(new Runnable() {
            public void run() {
                // refresh unread count
                updateUnreadLabel();
                // The unread label always refreshes. The conversation list refreshes only while
                // its tab is on screen.
                if (currentTabIndex == 0) {
                    // refresh conversation list
                    if (easeConversationListFragment != null) {
                        easeConversationListFragment.refresh();
                    }
                }

            }
        });
    }

    /**
     * The unread badge is hidden with INVISIBLE, which keeps its space, while the friend badge
     * uses GONE.
     */
    public void updateUnreadLabel() {
        int count = getUnreadMsgCountTotal();
        if (count > 0) {
            activityViewHolder.tv_un_read_num.setText(String.valueOf(count));
            activityViewHolder.tv_un_read_num.setVisibility(View.VISIBLE);
        } else {
            activityViewHolder.tv_un_read_num.setVisibility(View.INVISIBLE);
        }

        requestFriendInviteList();
    }

    private void requestFriendInviteList() {
        FriendInviteListApiRequest request = new FriendInviteListApiRequest();
        request.request(new ApiResponse<FriendInviteListApiRequest.Result>(getApplicationContext()) {
            @Override
            public void handleResult(FriendInviteListApiRequest.Result result) {
                if (result.isSuccess()) {
                    int waitCount = 0;
                    if (result.list != null && result.list.size() > 0) {
                        for (FriendInviteListApiRequest.FriendInvite invite : result.list) {
                            // Counts invites whose status equals the name of the wait constant.
                            // For example, three invites with two in wait give a badge of "2".
                            if (TextUtils.equals(invite.inviteStatus, DbConstant.Invite_InviteStatusCode.wait.name())) {
                                waitCount++;
                            }
                        }
                    }
                    if (waitCount > 0) {
                        activityViewHolder.tv_new_friend_num.setText(waitCount + "");
                        activityViewHolder.tv_new_friend_num.setVisibility(View.VISIBLE);
                    } else {
                        activityViewHolder.tv_new_friend_num.setVisibility(View.GONE);
                    }

                    // The contacts fragment is added only on its first selection, so it may not be
                    // attached yet.
                    if (easeContactListFragment != null && easeContactListFragment.isAdded()) {
                        easeContactListFragment.refreshFriendNumView(waitCount);
                    }
                }
            }
        });
    }

    public int getUnreadMsgCountTotal() {
        return EMClient.getInstance().chatManager().getUnreadMessageCount();
    }

    public void chooseFragment() {
        // Selecting the tab already shown does nothing. Otherwise the current tab is hidden, the
        // target is added on first use, and then shown. index must be within 0..4.
        if (currentTabIndex != index) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                transaction.add(R.id.fl_content, fragments[index]);
            }
            transaction.show(fragments[index]).commitAllowingStateLoss();
            currentTabIndex = index;
        }
    }

    /**
     * Finishes the tracked instance and drops the static reference. Does nothing if there is no
     * instance or it is already finishing.
     */
    public static void close() {
        if (mainActivity != null && !mainActivity.isFinishing()) {
            mainActivity.finish();
            mainActivity = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu_message: {
                index = 0;
                activityViewHolder.changeMenu(index);
                chooseFragment();
                break;
            }
            case R.id.ll_menu_friend: {
                index = 1;
                activityViewHolder.changeMenu(index);
                chooseFragment();

                // Every tap on the friend tab also refreshes the invite count.
                requestFriendInviteList();
                break;
            }
            case R.id.ll_menu_home: {
                index = 2;
                activityViewHolder.changeMenu(index);
                chooseFragment();
                break;
            }
            case R.id.ll_menu_find: {
                index = 3;
                activityViewHolder.changeMenu(index);
                chooseFragment();
                break;
            }
            case R.id.ll_menu_self: {
                index = 4;
                activityViewHolder.changeMenu(index);
                chooseFragment();
                break;
            }
        }
    }

    //为了判断是否exit
    private boolean mIsExit;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Double-press to exit. The first Back shows a toast and arms exit for 2000 ms. A second
        // Back inside that window logs out and closes on success or error. Back is always consumed
        // here, so the default Back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsExit) {
                // 执行关闭/退出操作
                EaseHelper.getInstance().logout(false, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        close();
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String error) {
                        close();
                    }
                });
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mIsExit = true;
                // Disarms exit after 2000 ms, so a later Back starts over with the toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsExit = false;
                    }
                }, 2000);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
