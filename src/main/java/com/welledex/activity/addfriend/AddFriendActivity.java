/*
 * Searches for users by phone number and lets the user send a friend invite to any result. A
 * submitted query goes to SearchUserByPhoneApiRequest. On success the returned list is stored in
 * the list field, which AddFriendListAdapter reads directly, and the adapter is then notified.
 * Each row's invite button carries that user's id in its tag, so its click comes back to onClick
 * and on to requestFriendInvite. Both requests show a progress dialog when they start and close it
 * on either success or failure.
 */
package com.welledex.activity.addfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;

import com.welledex.activity.BaseActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.request.FriendInviteApiRequest;
import com.welledex.api.request.SearchUserByPhoneApiRequest;
import com.welledex.feiqu.R;
import com.welledex.util.ToastUtil;
import com.welledex.view.MyProgressDialog;

import java.util.List;

public class AddFriendActivity extends BaseActivity {

    AddFriendActivityViewHolder activityViewHolder;
    /**
     * Shared with AddFriendListAdapter, which reads it on every getCount and getView call. Null
     * means no results and gives a count of 0.
     */
    List<SearchUserByPhoneApiRequest.Item> list;
    AddFriendListAdapter addFriendListAdapter;

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, AddFriendActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the view holder is built, so the views it looks up already
        // exist.
        setContentView(AddFriendActivityViewHolder.getLayoutResID());
        activityViewHolder = new AddFriendActivityViewHolder(this);

        addFriendListAdapter = new AddFriendListAdapter(this);
        activityViewHolder.list_view.setAdapter(addFriendListAdapter);
        activityViewHolder.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SearchUserByPhoneApiRequest searchUserByPhoneApiRequest = new SearchUserByPhoneApiRequest();
                searchUserByPhoneApiRequest.setPhone(query);
                searchUserByPhoneApiRequest.request(new ApiResponse<SearchUserByPhoneApiRequest.Result>(getApplicationContext()) {
                    @Override
                    public void handleResult(SearchUserByPhoneApiRequest.Result result) {
                        if (result.isSuccess()) {
                            // Replacing the reference is enough because the adapter reads list on
                            // each call. notifyDataSetChanged then makes the list view redraw from
                            // the new results.
                            list = result.list;
                            addFriendListAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                        }
                    }

                    @Override
                    protected void onRequestStart() {
                        // The dialog opened here is closed by both the success and the failure
                        // callback, so it does not stay up when the request fails.
                        MyProgressDialog.showDialog(AddFriendActivity.this);
                    }

                    @Override
                    protected void onNetAndServerSuccess() {
                        MyProgressDialog.closeDialog();
                    }

                    @Override
                    protected void onNetOrServerFailure() {
                        MyProgressDialog.closeDialog();
                    }
                });
                // Returning true tells SearchView the submit was handled, so it takes no default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an emptied field clears the results. Typing other text keeps the previous
                // results until the next submit. A null list drops the adapter count to 0, so the
                // empty view appears.
                if (TextUtils.isEmpty(newText)) {
                    list = null;
                    addFriendListAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_invite:
                // The tag is the row's user id, set by AddFriendListAdapter.getView each time the
                // row is bound.
                requestFriendInvite((String) v.getTag());
                break;
        }
    }

    public void requestFriendInvite(String otherUserId) {
        FriendInviteApiRequest friendInviteApiRequest = new FriendInviteApiRequest();
        friendInviteApiRequest.setOtherUserId(otherUserId);
        friendInviteApiRequest.request(new ApiResponse<FriendInviteApiRequest.Result>(getApplicationContext()) {
            @Override
            public void handleResult(FriendInviteApiRequest.Result result) {
                // Both outcomes only toast the server's message. No list or state changes after an
                // invite.
                if (result.isSuccess()) {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }

            @Override
            protected void onRequestStart() {
                MyProgressDialog.showDialog(AddFriendActivity.this);
            }

            @Override
            protected void onNetAndServerSuccess() {
                MyProgressDialog.closeDialog();
            }

            @Override
            protected void onNetOrServerFailure() {
                MyProgressDialog.closeDialog();
            }
        });
    }
}
