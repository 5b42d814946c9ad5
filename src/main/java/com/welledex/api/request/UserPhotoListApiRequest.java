/*
 * Sends no parameters of its own. It returns photo addresses in Result.list, which stays null
 * until it is assigned.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

import java.util.List;

/**
 * 我的照片列表
 */
public class UserPhotoListApiRequest extends BaseRequest {
	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the UserInfo group.
		return "Api/UserInfo/UserPhotoList";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = -2658348960001927730L;
		// 照片地址
		public List<String> list;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
