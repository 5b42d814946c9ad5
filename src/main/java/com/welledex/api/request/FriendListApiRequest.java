/*
 * Fetches Api/Friend/FriendList with no request fields, sending only the app metadata. The Result
 * holds a list of Friend entries. Each is a Serializable holder of head, nickname, sex and userId
 * Strings.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

import java.io.Serializable;
import java.util.List;

public class FriendListApiRequest extends BaseRequest {
	
	@Override
	protected String getApiRequestUrl() {
		return "Api/Friend/FriendList";
	}
	
	public static class Result extends BaseResult {
		private static final long serialVersionUID = 9027715993662373466L;
		public List<Friend> list;

		public Result(BaseResult result) {
			super(result);
		}
	}

	public static class Friend implements Serializable {
		// head: 头像
		// nickname: 昵称
		// userId: 好友userId
		// sex: 性别
		private static final long serialVersionUID = 5640575436562852244L;
		public String head;
		public String nickname;
		public String sex;
		public String userId;
	}
}
