/*
 * Holds references to the hall screen's views, found by id in the activity's layout. The back,
 * rule and fast-start buttons are wired to the activity's onClick, and an empty view is registered
 * for the player list.
 */
package com.welledex.activity.choice.wajdc;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class WajdcHallActivityViewHolder extends BaseViewHolder {
    public ImageView iv_back;
    public ImageView iv_rule;
    public TextView tv_online_num;
    public RoundedImageView iv_head;
    public TextView tv_nickname;
    public TextView tv_score;
    public TextView tv_level;
    public ImageView iv_fast_start;
    public SmartRefreshLayout smart_refresh_layout;
    public ListView list_view;
    public View empty;

    WajdcHallActivity activity;
    public WajdcHallActivityViewHolder(WajdcHallActivity activity) {
        // Assigned before initView(activity) so the activity is already available when bindViews
        // registers it as the click listener.
        this.activity = activity;
        initView(activity);
    }

    @Override
    protected void bindViews() {
        iv_back = findViewById(R.id.iv_back);
        iv_rule = findViewById(R.id.iv_rule);
        tv_online_num = findViewById(R.id.tv_online_num);
        iv_head = findViewById(R.id.iv_head);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_score = findViewById(R.id.tv_score);
        tv_level = findViewById(R.id.tv_level);
        iv_fast_start = findViewById(R.id.iv_fast_start);
        smart_refresh_layout = findViewById(R.id.smart_refresh_layout);
        list_view = findViewById(R.id.list_view);
        empty = findViewById(R.id.empty);
        iv_back.setOnClickListener(activity);
        iv_rule.setOnClickListener(activity);
        // The ListView shows this view instead of rows whenever the adapter count is 0, including
        // when the list is null.
        list_view.setEmptyView(empty);
        iv_fast_start.setOnClickListener(activity);
    }

    /**
     * Same layout as the one WajdcHallActivity passes to setContentView.
     */
    public static int getLayoutResID() {
        return R.layout.activity_game_wajdc_hall;
    }
}
