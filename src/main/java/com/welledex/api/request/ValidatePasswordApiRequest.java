/*
 * Sends a candidate password with its phone number during registration, for the server to check.
 * Result declares no fields of its own.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

/**
 * 注册时校验密码
 */
public class ValidatePasswordApiRequest extends BaseRequest {
	// 密码
	private String password;
	// 手机号
	private String phoneNum;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the Register group.
		return "Api/Register/ValidatePassword";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = -1566250834013785022L;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
