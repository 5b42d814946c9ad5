/*
 * Posts inviteId to Api/Invite/CancelInvite. The field is sent only because it is a declared
 * String, which BaseRequest.request collects by reflection. The reply carries nothing beyond code
 * and message.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

/**
 * 取消邀请
 * 
 *
 */
public class CancelInviteApiRequest extends BaseRequest {
	private String inviteId;

	public String getInviteId() {
		return inviteId;
	}

	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}

	@Override
	protected String getApiRequestUrl() {
		return "Api/Invite/CancelInvite";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = 1703963305783754852L;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
