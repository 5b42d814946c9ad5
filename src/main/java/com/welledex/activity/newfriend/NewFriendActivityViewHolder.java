/*
 * Looks up the new-friend screen's views from activity_new_friend and sends back and add-friend
 * clicks to the owning activity's onClick.
 */
package com.welledex.activity.newfriend;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class NewFriendActivityViewHolder extends BaseViewHolder {
    public ImageView iv_back;
    public SmartRefreshLayout smart_refresh_layout;
    public ListView list_view;
    public View empty;
    public TextView tv_add_friend;

    /**
     * Assigned before initView is called, because bindViews passes it to setOnClickListener.
     */
    NewFriendActivity activity;

    public NewFriendActivityViewHolder(NewFriendActivity activity) {
        this.activity = activity;
        initView(activity);
    }

    public static int getLayoutResID() {
        return R.layout.activity_new_friend;
    }

    @Override
    protected void bindViews() {
        iv_back = findViewById(R.id.iv_back);
        smart_refresh_layout = findViewById(R.id.smart_refresh_layout);
        list_view = findViewById(R.id.list_view);
        empty = findViewById(R.id.empty);
        tv_add_friend = findViewById(R.id.tv_add_friend);

        // The empty view appears whenever the adapter reports zero rows, including before the
        // first response arrives.
        list_view.setEmptyView(empty);

        iv_back.setOnClickListener(activity);
        tv_add_friend.setOnClickListener(activity);
    }
}
