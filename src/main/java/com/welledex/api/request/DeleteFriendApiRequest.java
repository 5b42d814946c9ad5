/*
 * Removes the friend whose userId is held in otherUserId. Result declares no fields of its own.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

/**
 * 删除好友
 */
public class DeleteFriendApiRequest extends BaseRequest {
	// 好友的userId
	private String otherUserId;

	public String getOtherUserId() {
		return otherUserId;
	}

	public void setOtherUserId(String otherUserId) {
		this.otherUserId = otherUserId;
	}

	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the Friend group, the same group FriendInviteApiRequest uses.
		return "Api/Friend/DeleteFriend";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = 3506877817871630640L;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
