package com.welledex.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * 所有页面的基类。页面自己作为点击监听，由ViewHolder注册到各个控件，子类在onClick里按id分发。
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
}
