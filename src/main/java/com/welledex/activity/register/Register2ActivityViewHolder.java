/*
 * Looks up the password layout's views for Register2Activity. It routes clicks on the
 * show-password, back and next buttons to that activity's onClick, which tells them apart by view
 * id.
 */
package com.welledex.activity.register;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

public class Register2ActivityViewHolder extends BaseViewHolder {

    public static int getLayoutResID() {
        return R.layout.activity_register_2;
    }

    public ImageView iv_back;
    public EditText et_password;
    public ImageButton bt_show_pwd;
    public Button bt_next;


    Register2Activity activity;

    public Register2ActivityViewHolder(Register2Activity activity) {
        // bindViews passes this field as the click listener, so it is set before initView runs.
        this.activity = activity;
        initView(activity);
    }

    @Override
    protected void bindViews() {
        iv_back = findViewById(R.id.iv_back);
        et_password = findViewById(R.id.et_password);
        bt_show_pwd = findViewById(R.id.bt_show_pwd);
        bt_next = findViewById(R.id.bt_next);
        bt_show_pwd.setOnClickListener(activity);
        iv_back.setOnClickListener(activity);
        bt_next.setOnClickListener(activity);
    }
}
