/*
 * Minimal screen that sets the demo layout and builds its view holder; it reacts to no clicks.
 */
package com.welledex.activity.demo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.welledex.activity.BaseActivity;

public class DemoActivity extends BaseActivity {

    DemoActivityViewHolder activityViewHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DemoActivityViewHolder.getLayoutResID());
        activityViewHolder = new DemoActivityViewHolder(this);

    }


    /**
     * Overrides the base click handler with no action; nothing on this screen registers a
     * listener.
     */
    @Override
    public void onClick(View view) {

    }
}
