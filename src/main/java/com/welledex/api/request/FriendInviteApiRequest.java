/*
 * Sends a friend invitation to the user in otherUserId. It has the same shape as
 * DeleteFriendApiRequest but a different endpoint, and its Result adds no fields.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

/**
 * 添加好友（发出好友邀请）
 */
public class FriendInviteApiRequest extends BaseRequest {
	// 对方的userId
	private String otherUserId;

	public String getOtherUserId() {
		return otherUserId;
	}

	public void setOtherUserId(String otherUserId) {
		this.otherUserId = otherUserId;
	}

	@Override
	protected String getApiRequestUrl() {
		return "Api/Friend/FriendInvite";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = 290746658895259188L;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
