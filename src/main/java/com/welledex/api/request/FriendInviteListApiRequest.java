/*
 * Fetches Api/Friend/FriendInviteList with no fields of its own, so only app metadata is posted
 * and signed. The Result holds a list of FriendInvite entries. Each entry is a Serializable holder
 * of public String fields, including the friendInviteId and inviteStatus of one invite.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

import java.io.Serializable;
import java.util.List;

public class FriendInviteListApiRequest extends BaseRequest {
	
	@Override
	protected String getApiRequestUrl() {
		return "Api/Friend/FriendInviteList";
	}
	
	public static class Result extends BaseResult {
		private static final long serialVersionUID = -5088103484331450668L;
		public List<FriendInvite> list;

		public Result(BaseResult result) {
			super(result);
		}
	}

	public static class FriendInvite implements Serializable {
		// head: 头像
		// nickname: 昵称
		// sex: 性别
		// friendInviteId: 寻找好友的邀请id,data参数要用
		// inviteStatus:'APPLYING：申请中ACCEPTED:已同意REFUSED:已拒绝'
		private static final long serialVersionUID = 5640575436562852244L;
		public String head;
		public String nickname;
		public String sex;
		public String friendInviteId;
		public String inviteStatus;
	}
}
