/*
 * Looks up the photo screen's back button, grid and upload button from activity_photo, and sends
 * both button clicks to PhotoActivity.onClick.
 */
package com.welledex.activity.photo;

import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

public class PhotoActivityViewHolder extends BaseViewHolder {
    public ImageView iv_back;
    public GridView gv_photo;
    public Button bt_upload;

    /**
     * Assigned before initView, since bindViews passes it to setOnClickListener; the activity sets
     * grid item clicks itself.
     */
    PhotoActivity activity;

    public PhotoActivityViewHolder(PhotoActivity activity) {
        this.activity = activity;
        initView(activity);
    }

    public static int getLayoutResID() {
        return R.layout.activity_photo;
    }

    @Override
    protected void bindViews() {
        iv_back = findViewById(R.id.iv_back);
        gv_photo = findViewById(R.id.gv_photo);
        bt_upload = findViewById(R.id.bt_upload);

        iv_back.setOnClickListener(activity);
        bt_upload.setOnClickListener(activity);
    }
}
