/*
 * Settings screen with a back control and a logout button. Logout first signs out of the chat
 * client through EaseHelper. It then clears the saved "userInfo" preference and the in-memory user
 * id and token. Finally it opens the login screen and closes both this screen and the main screen.
 */
package com.welledex.activity.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.welledex.App;
import com.welledex.EaseHelper;
import com.welledex.activity.BaseActivity;
import com.welledex.activity.login.LoginActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.feiqu.R;
import com.welledex.util.CommonUtil;
import com.hyphenate.EMCallBack;

public class SetActivity extends BaseActivity {
	SetActivityViewHolder activityViewHolder;

	/**
	 * Starts the settings screen from the given activity without any extras.
	 */
	public static void open(Activity activity) {
		Intent intent = new Intent(activity, SetActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		activityViewHolder = new SetActivityViewHolder(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_exit:
				// The same local cleanup runs on success and on error, so a failed chat sign-out
				// still leaves the app logged out locally.
				EaseHelper.getInstance().logout(false, new EMCallBack() {

					@Override
					public void onSuccess() {
						// Deleting the saved JSON means SplashActivity finds nothing to restore
						// into App.globalUserInfo on the next launch.
						CommonUtil.spDelete(getApplicationContext(), "userInfo");
						App.globalUserInfo.setUserId(null);
						App.globalUserInfo.setUserToken(null);
						LoginActivity.open(SetActivity.this);
						finish();
						MainActivity.close();
					}
					@Override
					public void onError(int code, String message) {
						CommonUtil.spDelete(getApplicationContext(), "userInfo");
						App.globalUserInfo.setUserId(null);
						App.globalUserInfo.setUserToken(null);
						LoginActivity.open(SetActivity.this);
						finish();
						MainActivity.close();
					}

					@Override
					public void onProgress(int progress, String status) {

					}
				});
				break;
		}
	}
}
