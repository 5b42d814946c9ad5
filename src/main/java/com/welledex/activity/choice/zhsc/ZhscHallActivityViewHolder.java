/*
 * Looks up the views of the zhsc hall layout and wires the back and quick-start buttons to
 * ZhscHallActivity, which handles both in onClick.
 */
package com.welledex.activity.choice.zhsc;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ZhscHallActivityViewHolder extends BaseViewHolder {
    public ImageView iv_back;
    public ImageView iv_rule;
    public RoundedImageView iv_head;
    public TextView tv_nickname;
    public TextView tv_level;
    public TextView tv_score;
    public ImageView iv_fast_start;
    public SmartRefreshLayout smart_refresh_layout;
    public ListView list_view;
    public View empty;

    ZhscHallActivity activity;

    public static int getLayoutResID() {
        return R.layout.activity_game_zhsc_hall;
    }

    public ZhscHallActivityViewHolder(ZhscHallActivity activity) {
        // activity is set before initView because bindViews passes it to setOnClickListener.
        this.activity = activity;
        initView(activity);
    }

    @Override
    protected void bindViews() {
        iv_back = findViewById(R.id.iv_back);
        iv_rule = findViewById(R.id.iv_rule);
        iv_head = findViewById(R.id.iv_head);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_level = findViewById(R.id.tv_level);
        tv_score = findViewById(R.id.tv_score);
        iv_fast_start = findViewById(R.id.iv_fast_start);
        smart_refresh_layout = findViewById(R.id.smart_refresh_layout);
        list_view = findViewById(R.id.list_view);
        empty = findViewById(R.id.empty);

        iv_back.setOnClickListener(activity);
        // The ListView shows empty in place of rows whenever the adapter's count is zero, and that
        // includes a null list.
        list_view.setEmptyView(empty);
        iv_fast_start.setOnClickListener(activity);
    }
}
