/*
 * Shows the user's pending and accepted friend invites in a pull-to-refresh list and lets them
 * accept one. The invite list is fetched from the server and stored in the list field, which
 * NewFriendListAdapter reads directly. The adapter makes this activity the click listener on each
 * waiting row's accept button and tags the button with the invite id. onClick reads that tag back
 * and sends the accept request, and on success the whole list is fetched again. A progress dialog
 * covers each request from its start until either success or failure.
 */
package com.welledex.activity.newfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.welledex.activity.BaseActivity;
import com.welledex.activity.addfriend.AddFriendActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.request.FriendAcceptInviteApiRequest;
import com.welledex.api.request.FriendInviteListApiRequest;
import com.welledex.feiqu.R;
import com.welledex.util.ToastUtil;
import com.welledex.view.MyProgressDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * 新朋友
 */
public class NewFriendActivity extends BaseActivity {

    /**
     * Bound once in onCreate; the request callbacks use its refresh layout to end the
     * pull-to-refresh animation.
     */
    NewFriendActivityViewHolder activityViewHolder;

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(activity, NewFriendActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        activityViewHolder = new NewFriendActivityViewHolder(this);

        // The adapter is created and attached before the first request is sent, so handleResult
        // always has an adapter to notify.
        newFriendListAdapter = new NewFriendListAdapter(this);
        activityViewHolder.list_view.setAdapter(newFriendListAdapter);
        //关闭加载更多
        activityViewHolder.smart_refresh_layout.setEnableLoadmore(false);
        //刷新监听事件
        activityViewHolder.smart_refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pulling reloads the whole list; requestFriendInviteList ends the refresh on both
                // its success and failure paths.
                requestFriendInviteList();
            }
        });
        //申请数据
        requestFriendInviteList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add_friend:
                AddFriendActivity.open(this);
                break;
            case R.id.tv_accept:
                // The tag is the friendInviteId that NewFriendListAdapter stores on the button,
                // and the button is only visible for invites still in the wait status.
                String friendInviteId = (String) v.getTag();
                requestAcceptInvite(friendInviteId);
                break;
        }
    }

    /**
     * Shared with NewFriendListAdapter, which reads it on every getCount and getView; it stays
     * null until the first successful response, and the adapter then reports zero rows.
     */
    List<FriendInviteListApiRequest.FriendInvite> list;
    NewFriendListAdapter newFriendListAdapter;

    //获取新朋友列表
    private void requestFriendInviteList() {

        FriendInviteListApiRequest apiRequest = new FriendInviteListApiRequest();

        apiRequest.request(new ApiResponse<FriendInviteListApiRequest.Result>(getApplicationContext()) {
            @Override
            protected void onRequestStart() {
                MyProgressDialog.showDialog(NewFriendActivity.this);
            }

            @Override
            protected void onNetAndServerSuccess() {
                MyProgressDialog.closeDialog();
                // Stops the pull-to-refresh indicator; the failure callback does the same so it
                // never keeps spinning.
                activityViewHolder.smart_refresh_layout.finishRefresh();
            }

            @Override
            protected void onNetOrServerFailure() {
                MyProgressDialog.closeDialog();
                activityViewHolder.smart_refresh_layout.finishRefresh();
            }

            @Override
            public void handleResult(FriendInviteListApiRequest.Result result) {
                if (result.isSuccess()) {
                    // The field is replaced with the response's list rather than copied into, and
                    // notifyDataSetChanged makes the adapter read the new reference.
                    list = result.list;
                    newFriendListAdapter.notifyDataSetChanged();
                } else {
                    // On a server-side error the previously loaded list stays on screen unchanged.
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }
        });
    }

    //同意邀请
    private void requestAcceptInvite(String friendInviteId) {
        FriendAcceptInviteApiRequest apiRequest = new FriendAcceptInviteApiRequest();
        apiRequest.setFriendInviteId(friendInviteId);
        apiRequest.request(new ApiResponse<FriendAcceptInviteApiRequest.Result>(getApplicationContext()) {
            @Override
            protected void onRequestStart() {
                MyProgressDialog.showDialog(NewFriendActivity.this);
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
            public void handleResult(FriendAcceptInviteApiRequest.Result result) {
                if (result.isSuccess()) {
                    ToastUtil.showToastShort(getApplicationContext(), "成功");
                    // Reloading after a successful accept is what moves that row from the accept
                    // button to the accepted label, since the status comes from the server.
                    requestFriendInviteList();
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }
        });
    }
}
