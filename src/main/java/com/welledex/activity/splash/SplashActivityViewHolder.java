/*
 * Binds no views for the splash layout; it only keeps the owning SplashActivity and runs the base
 * class's initView on it.
 */
package com.welledex.activity.splash;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

public class SplashActivityViewHolder extends BaseViewHolder {

	public static int getLayoutResID() {
		return R.layout.activity_splash;
	}

	SplashActivity activity;

	public SplashActivityViewHolder(SplashActivity activity) {
		this.activity = activity;
		initView(activity);
	}

	@Override
	protected void bindViews() {
	}
}
