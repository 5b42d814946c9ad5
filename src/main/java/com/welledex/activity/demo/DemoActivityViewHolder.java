/*
 * Empty view holder for the demo screen: it supplies the demo layout id and binds no views.
 */
package com.welledex.activity.demo;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

/**
 * Description: 处理activity界面元素操作
 */

public class DemoActivityViewHolder extends BaseViewHolder {

    DemoActivity activity;

    public DemoActivityViewHolder(DemoActivity activity) {
        this.activity = activity;
        initView(activity);
    }

    /**
     * DemoActivity passes this id to setContentView before it builds the holder.
     */
    public static int getLayoutResID() {
        return R.layout.activity_demo;
    }

    @Override
    protected void bindViews() {
    }
}
