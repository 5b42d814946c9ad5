/*
 * Sends the new sex as the text "1" or "0". Result declares no fields of its own.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

/**
 * 修改性别
 */
public class UpdateSexApiRequest extends BaseRequest {
	// 性别：1男 0女
	private String sex;

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the UserInfo group.
		return "Api/UserInfo/UpdateSex";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = 1007746641140236331L;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
