/*
 * Binds the gallery layout's pager and back button for PicReaderActivity and routes back-button
 * clicks to that activity's onClick.
 */
package com.welledex.activity.picreader;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

public class PicReaderActivityViewHolder extends BaseViewHolder {

    public static int getLayoutResID() {
        return R.layout.activity_pic_reader;
    }

    public ViewPager vp_pic;
    public ImageView iv_back;

    PicReaderActivity activity;

    public PicReaderActivityViewHolder(PicReaderActivity activity) {
        // bindViews registers this field as the click listener, so it is assigned before initView.
        this.activity = activity;
        initView(activity);
    }

    @Override
    protected void bindViews() {


        iv_back = findViewById(R.id.iv_back);


        vp_pic = findViewById(R.id.vp_pic);

        iv_back.setOnClickListener(activity);
    }
}
