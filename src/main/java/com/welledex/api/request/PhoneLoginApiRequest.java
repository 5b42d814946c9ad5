/*
 * Logs in with a phone number and password. On success, Result.userInfo carries the user,
 * including the userToken that later requests send.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;
import com.welledex.api.UserInfoBean;

/**
 * 手机号登录
 */
public class PhoneLoginApiRequest extends BaseRequest {
	// 手机号
	private String phoneNum;
	// 密码
	private String password;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the Login group.
		return "Api/Login/PhoneLogin";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = -2023398932276197593L;
		// 登录用户的信息（含userToken）
		public UserInfoBean userInfo;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
