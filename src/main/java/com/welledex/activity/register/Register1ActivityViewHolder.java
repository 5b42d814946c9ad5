/*
 * Looks up the views of the first registration layout for Register1Activity. It makes that
 * activity the click listener for the back button, the next button and the code button. The
 * activity then reads the phone and code fields and changes the code button's state during the
 * countdown.
 */
package com.welledex.activity.register;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

public class Register1ActivityViewHolder extends BaseViewHolder {

    public static int getLayoutResID() {
        return R.layout.activity_register_1;
    }

    public ImageView iv_back;
    public EditText et_phone;
    public EditText et_check_code;
    public TextView tv_check_code;
    public Button bt_next;

    Register1Activity activity;

    public Register1ActivityViewHolder(Register1Activity activity) {
        // Assigned first because bindViews uses it as the click listener.
        this.activity = activity;
        initView(activity);
    }

    @Override
    protected void bindViews() {
        iv_back = findViewById(R.id.iv_back);
        et_phone = findViewById(R.id.et_phone);
        et_check_code = findViewById(R.id.et_check_code);
        tv_check_code = findViewById(R.id.tv_check_code);
        bt_next = findViewById(R.id.bt_next);
        iv_back.setOnClickListener(activity);
        bt_next.setOnClickListener(activity);
        tv_check_code.setOnClickListener(activity);
    }
}
