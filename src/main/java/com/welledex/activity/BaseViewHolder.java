/*
 * Each init method sets rootView first and then calls bindViews, so subclass lookups search the
 * tree that was just chosen.
 */
package com.welledex.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 界面元素的持有者。子类在bindViews里用findViewById取控件并注册监听；
 * 控件从页面（initView(Activity)）、Fragment的根View（initView(Fragment)）
 * 或新加载的布局（createView）中查找。
 */
public abstract class BaseViewHolder {
    /** 查找控件的根View */
    private View rootView;

    /** 取控件、设置监听 */
    protected abstract void bindViews();

    /** 在setContentView之后调用 */
    public void initView(Activity activity) {
        // The decor view contains the content set by setContentView, so lookups see the whole
        // window.
        rootView = activity.getWindow().getDecorView();
        bindViews();
    }

    /** 在onCreateView返回布局之后调用 */
    public void initView(Fragment fragment) {
        rootView = fragment.getView();
        bindViews();
    }

    /** 加载布局并绑定控件，返回加载的View（列表条目、对话框） */
    public View createView(Context context, int layoutResID) {
        // Inflated with no parent, so the layout is not attached anywhere and its root layout
        // params are ignored.
        rootView = LayoutInflater.from(context).inflate(layoutResID, null);
        bindViews();
        return rootView;
    }

    public <T extends View> T findViewById(int id) {
        // Works only after one of the init methods has run, because rootView is null before that.
        return rootView.findViewById(id);
    }
}
