/*
 * Looks up the login screen's widgets and routes their clicks to the owning LoginActivity, which
 * tells them apart by view id in onClick. The constructor stores the activity before initView,
 * because bindViews uses it as the click listener.
 */
package com.welledex.activity.login;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

public class LoginActivityViewHolder extends BaseViewHolder{

    LoginActivity activity;

    public LoginActivityViewHolder(LoginActivity activity) {

        // The activity must be assigned first, because bindViews, reached through initView, passes
        // it to setOnClickListener.
        this.activity=activity;

        initView(activity);
    }

    @Override
    protected void bindViews() {
        
        et_phone = findViewById(R.id.et_phone);
        bt_clear = findViewById(R.id.bt_clear);//清空按钮
        et_password = findViewById(R.id.et_password);
        bt_show_pwd = findViewById(R.id.bt_show_pwd);//显示密码按钮
        bt_login = findViewById(R.id.bt_login);//登录按钮
        tv_register = findViewById(R.id.tv_register);//注册按钮
        tv_forget_pwd = findViewById(R.id.tv_forget_pwd);//忘记密码

        // All four listeners point at the same activity, whose onClick switches on the view id. No
        // listener is set here for tv_forget_pwd.
        bt_clear.setOnClickListener(activity);//设置清空按钮监听事件
        bt_show_pwd.setOnClickListener(activity);//设置显示密码按钮监听事件
        bt_login.setOnClickListener(activity);//设置登录按钮监听事件
        tv_register.setOnClickListener(activity);//注册按钮
        
    }

    public static int getLayoutResID() {

        // Static so that LoginActivity can call setContentView with it before this holder exists.
        return R.layout.activity_login;//返回对应的布局资源ID
    }


    public EditText et_phone;//输入框
    public ImageButton bt_clear;//清空输入框按钮
    public EditText et_password;//密码输入框
    public ImageButton bt_show_pwd;//显示密码按钮
    public Button bt_login;//登录按钮
    public TextView tv_register;//注册
    public TextView tv_forget_pwd;//忘记密码

}
