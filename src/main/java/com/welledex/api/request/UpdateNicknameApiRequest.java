/*
 * Sends a new nickname. Result declares no fields of its own.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

/**
 * 修改昵称
 */
public class UpdateNicknameApiRequest extends BaseRequest {
	// 昵称
	private String nickname;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the UserInfo group, next to the other profile updates.
		return "Api/UserInfo/UpdateNickname";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = -1384343049094571664L;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
