/*
 * Fetches Api/UserInfo/MyUserInfo with no request fields, so only app metadata and the user token
 * are sent. The Result carries a UserInfoBean.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;
import com.welledex.api.UserInfoBean;

public class MyUserInfoApiRequest extends BaseRequest {
	
	@Override
	protected String getApiRequestUrl() {
		return "Api/UserInfo/MyUserInfo";
	}
	
	public static class Result extends BaseResult {
		private static final long serialVersionUID = 824448073204056262L;
		public UserInfoBean userInfo;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
