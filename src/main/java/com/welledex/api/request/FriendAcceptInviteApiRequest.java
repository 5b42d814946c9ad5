/*
 * Posts friendInviteId to Api/Friend/FriendAcceptInvite, collected by reflection under the same
 * name as the id field in FriendInviteListApiRequest.FriendInvite. The reply carries only code and
 * message.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

public class FriendAcceptInviteApiRequest extends BaseRequest {
	private String friendInviteId;
	
	public String getFriendInviteId() {
		return friendInviteId;
	}
	
	public void setFriendInviteId(String friendInviteId) {
		this.friendInviteId = friendInviteId;
	}

	@Override
	protected String getApiRequestUrl() {
		return "Api/Friend/FriendAcceptInvite";
	}
	
	public static class Result extends BaseResult {
		private static final long serialVersionUID = 6732446711067188761L;

		public Result(BaseResult result) {
			super(result);
		}
	}

}
