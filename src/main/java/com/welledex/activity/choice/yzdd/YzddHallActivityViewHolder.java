/*
 * Looks up the yzdd hall layout's views by id and keeps them as public fields for the activity. It
 * also makes the activity the click listener for the back and fast-start images, and gives the
 * list an empty view.
 */
package com.welledex.activity.choice.yzdd;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class YzddHallActivityViewHolder extends BaseViewHolder {

    YzddHallActivity activity;

    public ImageView iv_back;
    public TextView tv_online_num;

    public RoundedImageView iv_head;
    public TextView tv_yzdd_nickname;
    public TextView tv_yzdd_score;
    public ImageView iv_fast_start;

    public com.scwang.smartrefresh.layout.SmartRefreshLayout smart_refresh_layout;
    public ListView list_view;
    public View empty;

    public YzddHallActivityViewHolder(YzddHallActivity activity) {
        // The activity is stored before initView, because bindViews passes it to the click
        // listeners.
        this.activity = activity;
        initView(activity);
    }

    @Override
    protected void bindViews() {
        iv_back = findViewById(R.id.iv_back);
        tv_online_num = findViewById(R.id.tv_online_num);

        iv_head = findViewById(R.id.iv_head);
        tv_yzdd_nickname = findViewById(R.id.tv_yzdd_nickname);
        tv_yzdd_score = findViewById(R.id.tv_yzdd_score);

        iv_fast_start = findViewById(R.id.iv_fast_start);

        smart_refresh_layout = findViewById(R.id.smart_refresh_layout);
        list_view = findViewById(R.id.list_view);
        empty = findViewById(R.id.empty);

        iv_back.setOnClickListener(activity);
        // The list view shows this empty view whenever the adapter's count is zero, such as when
        // the hall list is null.
        list_view.setEmptyView(empty);

        iv_fast_start.setOnClickListener(activity);
    }

    /**
     * The same layout id the activity passes to setContentView.
     */
    public static int getLayoutResID() {
        return R.layout.activity_game_yzdd_hall;
    }
}
