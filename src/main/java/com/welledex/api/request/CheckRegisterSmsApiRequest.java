/*
 * Sends a phone number and an SMS code to the register check endpoint. Result declares no fields
 * of its own, so the outcome comes only from the base result.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

/**
 * 校验注册短信验证码
 */
public class CheckRegisterSmsApiRequest extends BaseRequest {
	// 验证码
	private String checkCode;
	// 手机号
	private String phoneNum;

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	@Override
	protected String getApiRequestUrl() {
		// The path has no leading slash.
		return "Api/Register/CheckRegisterSms";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = -14835225203146756L;

		/**
		 * The Result is built by passing an existing BaseResult to the superclass constructor.
		 */
		public Result(BaseResult result) {
			super(result);
		}
	}
}
