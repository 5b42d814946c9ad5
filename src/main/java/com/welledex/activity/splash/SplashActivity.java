/*
 * Launch screen that restores the user saved in preferences, waits two seconds, then fetches app
 * info from the server. A successful reply fills the global question-type lists. With no user in
 * the reply the login screen opens; otherwise the user is saved again, copied into
 * App.globalUserInfo and logged into the chat client, which leads to the main screen on success. A
 * weakly referenced Handler carries the delayed start.
 */
package com.welledex.activity.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.welledex.App;
import com.welledex.EaseHelper;
import com.welledex.activity.BaseActivity;
import com.welledex.activity.login.LoginActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.UserInfoBean;
import com.welledex.api.request.AppInfoApiRequest;
import com.welledex.feiqu.R;
import com.welledex.util.BeanUtil;
import com.welledex.util.CommonUtil;
import com.welledex.util.JsonUtil;
import com.welledex.util.LogUtil;
import com.welledex.util.ToastUtil;
import com.welledex.view.MyProgressDialog;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {
	static final int MSG_REQUEST_APP_INFO = 1000;
	SplashActivityViewHolder activityViewHolder;
	MyHandler myHandler;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		this.myHandler = new MyHandler(this);

		activityViewHolder = new SplashActivityViewHolder(this);

		// 恢复本地保存的用户信息
		String userInfoJson = CommonUtil.spGetString(this, "userInfo");
		// An empty or missing preference skips the restore and leaves App.globalUserInfo as it
		// was.
		if (!TextUtils.isEmpty(userInfoJson)) {
			UserInfoBean userInfoBean = JsonUtil.fromJson(userInfoJson, UserInfoBean.class);
			BeanUtil.copyProperties(userInfoBean, App.globalUserInfo);
		}

		// Sent as a what-coded message so onDestroy can cancel it with removeMessages.
		myHandler.sendEmptyMessageDelayed(MSG_REQUEST_APP_INFO, 2000);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash screen within the 2 s drops the pending app info request.
		myHandler.removeMessages(MSG_REQUEST_APP_INFO);
		super.onDestroy();
	}

	void requestAppInfo() {
		new AppInfoApiRequest().request(new ApiResponse<AppInfoApiRequest.Result>(getApplicationContext()) {
			@Override
			protected void onRequestStart() {
				MyProgressDialog.showDialog(SplashActivity.this);
			}

			@Override
			protected void onNetAndServerSuccess() {
				MyProgressDialog.closeDialog();
			}

			@Override
			protected void onNetOrServerFailure() {
				MyProgressDialog.closeDialog();
			}

			@Override
			public void handleResult(AppInfoApiRequest.Result result) {
				// Only a successful result updates the globals and navigates; a failed one shows
				// the server message and the splash screen stays open.
				if (result.isSuccess()) {
					App.globalWajdcQuestionTypeList = result.wajdcQuestionTypeList;
					App.globalYzddQuestionTypeList = result.yzddQuestionTypeList;
					App.globalZhscQuestionTypeList = result.zhscQuestionTypeList;

					// 未登陆
					if (result.userInfo == null) {
						LoginActivity.open(SplashActivity.this);
						SplashActivity.this.finish();
						return;
					}
					// 已登陆
					else {
						// The server's user info replaces both the saved preference and the
						// globals, so the id used for the chat login below comes from this reply.
						String userInfoJson = JsonUtil.toJson(result.userInfo);
						CommonUtil.spPutString(getApplicationContext(), "userInfo", userInfoJson);
						BeanUtil.copyProperties(result.userInfo, App.globalUserInfo);

						// This dialog stays up until one of the login callbacks in loginEasemob
						// closes it.
						MyProgressDialog.showDialog(SplashActivity.this, "正在登录…");
						loginEasemob(true);
					}
				} else {
					ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
				}
			}
		});
	}

	/**
	 * With logoutFirst true, any current chat session is signed out, and the method calls itself
	 * with false whether that succeeds or fails; with false it logs in with the global user id.
	 */
	void loginEasemob(boolean logoutFirst) {
		if (logoutFirst) {
			EaseHelper.getInstance().logout(false, new EMCallBack() {

				@Override
				public void onSuccess() {
					loginEasemob(false);
				}
				@Override
				public void onError(int code, String message) {
					loginEasemob(false);
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		} else {
			EMClient.getInstance().login(App.globalUserInfo.getUserId(), "EASEMOB_PASSWORD_PLACEHOLDER", new EMCallBack() {
				@Override
				public void onSuccess() {
					// The chat callbacks may arrive off the main thread, so dialog, toast and
					// navigation work is posted with runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							MyProgressDialog.closeDialog();
							ToastUtil.showToastShort(getApplicationContext(), "登录成功");
							MainActivity.open(SplashActivity.this);
							SplashActivity.this.finish();
						}
					});
				}

				@Override
				public void onError(int code, final String error) {
					// On failure nothing navigates; the splash screen stays open and the error
					// text is only logged.
					runOnUiThread(new Runnable() {
						public void run() {
							MyProgressDialog.closeDialog();
							ToastUtil.showToastShort(getApplicationContext(), "登录失败");
							LogUtil.e(error);
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {

				}
			});
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Holds the activity weakly so a pending delayed message does not keep it alive; once the
	 * reference is cleared the message does nothing.
	 */
	static class MyHandler extends Handler {
		WeakReference<SplashActivity> weakReference;

		public MyHandler(SplashActivity activity) {
			this.weakReference = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SplashActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case MSG_REQUEST_APP_INFO:
					activity.requestAppInfo();
					break;
			}
		}
	}

}
