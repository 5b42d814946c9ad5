/*
 * Posts inviteId to Api/Invite/AcceptInvite. BaseRequest.request reads this private String field
 * by reflection, so no parameter code is needed here. The reply adds an AcceptInviteExtra to the
 * code and message.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;
import com.welledex.bean.AcceptInviteExtra;

public class AcceptInviteApiRequest extends BaseRequest {
	private String inviteId;

	public String getInviteId() {
		return inviteId;
	}

	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}

	@Override
	protected String getApiRequestUrl() {
		return "Api/Invite/AcceptInvite";
	}
	
	public static class Result extends BaseResult {
		private static final long serialVersionUID = 2142700555071829901L;
		public AcceptInviteExtra acceptInviteExtra;
		
		public Result(BaseResult result) {
			super(result);
		}
	}
}
