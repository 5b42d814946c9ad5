/*
 * Holds direct references to the widgets of the user-detail screen, looked up by ID in bindViews,
 * so the activity can fill them without repeated lookups. The owning UserDetailActivity is kept
 * and registered as the click listener for the back, more and operate controls. The head image and
 * the text fields get no listener. getLayoutResID exposes the layout these IDs belong to.
 */
package com.welledex.activity.userdetail;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;
import com.youth.banner.Banner;

public class UserDetailActivityViewHolder extends BaseViewHolder {
    public Banner banner;
    public ImageView iv_back;
    public ImageView iv_more;
    public ImageView iv_head;
    public TextView tv_nickname;
    public TextView tv_sex_age;
    public TextView tv_other_info;
    public TextView tv_account_no;
    public TextView tv_yzdd;
    public TextView tv_zhsc;
    public TextView tv_wajdc;
    public TextView tv_cjlx;
    public TextView tv_city;
    public TextView tv_job;
    public TextView tv_sign;
    public TextView tv_register_date;
    public Button bt_operate;

    /**
     * Serves as the View.OnClickListener for the three clickable controls, so UserDetailActivity
     * must implement that interface.
     */
    UserDetailActivity activity;

    public UserDetailActivityViewHolder(UserDetailActivity activity) {
        // Assigned before initView so the field is already set for bindViews, which passes it to
        // setOnClickListener.
        this.activity = activity;
        initView(activity);
    }

    @Override
    protected void bindViews() {
        banner=findViewById(R.id.banner);
        iv_back=findViewById(R.id.iv_back);
        iv_more=findViewById(R.id.iv_more);
        tv_nickname=findViewById(R.id.tv_nickname);
        tv_sex_age=findViewById(R.id.tv_sex_age);
        tv_other_info=findViewById(R.id.tv_other_info);
        tv_account_no=findViewById(R.id.tv_account_no);
        tv_yzdd=findViewById(R.id.tv_yzdd);
        tv_zhsc=findViewById(R.id.tv_zhsc);
        tv_wajdc=findViewById(R.id.tv_wajdc);
        tv_cjlx=findViewById(R.id.tv_cjlx);
        tv_city=findViewById(R.id.tv_city);
        tv_job=findViewById(R.id.tv_job);
        tv_sign=findViewById(R.id.tv_sign);
        tv_register_date=findViewById(R.id.tv_register_date);
        bt_operate=findViewById(R.id.bt_operate);
        iv_head=findViewById(R.id.iv_head);
        iv_back.setOnClickListener(activity);
        iv_more.setOnClickListener(activity);
        bt_operate.setOnClickListener(activity);
    }

    /**
     * Static so the layout ID can be read before any holder exists.
     */
    public static int getLayoutResID(){
        return R.layout.activity_user_detail;
    }

}
