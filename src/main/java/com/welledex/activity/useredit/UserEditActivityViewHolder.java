/*
 * Finds the edit-profile widgets in the activity window and registers the activity as the click
 * listener for the back button and the four rows. The constructor binds everything in one step, so
 * the holder has to be created after the activity has called setContentView with getLayoutResID.
 */
package com.welledex.activity.useredit;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

/**
 * Binds the edit-profile views. The rows and the back button route their clicks to
 * UserEditActivity.onClick, which switches on the view id.
 */
public class UserEditActivityViewHolder extends BaseViewHolder {
    public ImageView iv_back;
    public ImageView iv_head;
    public TextView tv_nickname;
    public TextView tv_sex;
    public TextView tv_birthday;
    public LinearLayout ll_head;
    public LinearLayout ll_nickname;
    public LinearLayout ll_sex;
    public LinearLayout ll_birthday;

    UserEditActivity activity;

    public UserEditActivityViewHolder(UserEditActivity activity) {
        // Assigned before initView because bindViews registers it as the click listener.
        this.activity = activity;
        initView(activity);
    }

    /**
     * Static, so the activity can set its content view before it constructs the holder.
     */
    public static int getLayoutResID() {
        return R.layout.activity_user_edit;
    }

    @Override
    protected void bindViews() {
        // The text views only display values; the iv_back and ll_ views are the ones that receive
        // clicks.
        iv_back = findViewById(R.id.iv_back);
        iv_head = findViewById(R.id.iv_head);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_sex = findViewById(R.id.tv_sex);
        tv_birthday = findViewById(R.id.tv_birthday);
        ll_head = findViewById(R.id.ll_head);
        ll_nickname = findViewById(R.id.ll_nickname);
        ll_sex = findViewById(R.id.ll_sex);
        ll_birthday = findViewById(R.id.ll_birthday);

        // A view that gets no listener here produces no onClick call from this holder.
        iv_back.setOnClickListener(activity);
        ll_head.setOnClickListener(activity);
        ll_nickname.setOnClickListener(activity);
        ll_sex.setOnClickListener(activity);
        ll_birthday.setOnClickListener(activity);
    }
}
