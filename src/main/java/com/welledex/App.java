/*
 * Holds process-wide state and package lookups. Static fields carry the signed-in user and the
 * per-game question type lists, onCreate starts EaseHelper, and the static getters read version
 * and channel data from the PackageManager. Each getter turns a failed lookup into a usable
 * default ("" or DEFAULT_CHANNEL) instead of null, so callers can pass the result straight into a
 * request.
 */
package com.welledex;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welledex.api.QuestionTypeBean;
import com.welledex.api.UserInfoBean;

import java.util.List;

/**
 * 应用入口：保存全局的用户信息与各游戏的题目类型，启动时初始化环信
 */
public class App extends Application {
	/** 当前登录用户，从不为null；未登录时userId/userToken为空 */
	public static UserInfoBean globalUserInfo = new UserInfoBean();
	/** 各游戏的题目类型，由AppInfo接口返回 */
	public static List<QuestionTypeBean> globalYzddQuestionTypeList;
	public static List<QuestionTypeBean> globalZhscQuestionTypeList;
	public static List<QuestionTypeBean> globalWajdcQuestionTypeList;

	/** 清单中没有APP_CHANNEL时使用的渠道 */
	private static final String DEFAULT_CHANNEL = "official";

	@Override
	public void onCreate() {
		super.onCreate();
		// EaseHelper needs the application context before any chat callback or notification can
		// use it, so it is set up here once per process.
		EaseHelper.getInstance().init(this);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 版本名，取不到时为"" */
	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// A missing package and a null versionName both give "".
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** 版本号（字符串），取不到时为"" */
	public static String getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// versionCode is an int, so for example 12 becomes "12".
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	/** 渠道：清单meta-data APP_CHANNEL，没有则为默认渠道 */
	public static String getAppChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// Manifest meta-data that looks like a number is stored as a number, so String.valueOf
			// is used instead of a cast; a channel value of 1001 comes back as "1001".
			if (metaData != null && metaData.get("APP_CHANNEL") != null) {
				return String.valueOf(metaData.get("APP_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return DEFAULT_CHANNEL;
	}

	/** 当前用户的token，未登录时为"" */
	public static String getUserToken() {
		String token = globalUserInfo.getUserToken();
		return token == null ? "" : token;
	}
}
