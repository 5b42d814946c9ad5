/*
 * Requests a registration SMS code for phoneNum. Result declares no fields of its own.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

/**
 * 获取注册短信验证码
 */
public class GetRegisterSmsApiRequest extends BaseRequest {
	// 手机号
	private String phoneNum;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the same Register group as the SMS check and the password validation.
		return "Api/Register/GetRegisterSms";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = -302281399675801132L;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
