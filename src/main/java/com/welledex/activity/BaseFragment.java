/*
 * Base fragment that acts as its own click listener. getApplicationContext returns null until the
 * first onAttach and keeps the saved context after detach.
 */
package com.welledex.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 所有Fragment的基类。Fragment自己作为点击监听，由ViewHolder注册到各个控件。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /** attach时记下，detach后的网络回调也能用 */
    private Context applicationContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context outlives the activity, so keeping it does not hold a destroyed
        // page.
        applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
