/*
 * Looks up and configures the add-friend screen's views: an always-expanded search field with a
 * submit button, a back icon wired to the activity, and a result list that shows a placeholder
 * when it has no rows.
 */
package com.welledex.activity.addfriend;

import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

public class AddFriendActivityViewHolder extends BaseViewHolder {
    AddFriendActivity activity;
    public SearchView searchView;
    public ImageView iv_back;
    public ListView list_view;
    public View empty;

    public AddFriendActivityViewHolder(AddFriendActivity addFriendActivity) {
        // The activity is stored first so it is already set whenever bindViews registers it as the
        // back icon's click listener.
        this.activity = addFriendActivity;
        initView(addFriendActivity);
    }

    @Override
    protected void bindViews() {
        searchView = findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(false);
        //显示搜索按钮
        searchView.setSubmitButtonEnabled(true);
        //SearchView展开的时候不缩回去
        searchView.onActionViewExpanded();
        searchView.setBackgroundColor(Color.WHITE);

        searchView.setQueryHint("请输入对方手机号查询");

        iv_back = findViewById(R.id.iv_back);
        list_view = findViewById(R.id.list_view);
        empty = findViewById(R.id.empty);
        // The empty view is shown whenever the adapter count is 0, which is before any search and
        // after the query is cleared.
        list_view.setEmptyView(empty);
        iv_back.setOnClickListener(activity);
    }

    public static int getLayoutResID() {
        return R.layout.activity_add_friend;
    }
}
