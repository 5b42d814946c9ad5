/*
 * Posts userId and commentNickname to Api/UserInfo/SetCommentNickname, and the reply holds only
 * code and message. Both fields are signed after the app* keys, commentNickname before userId. An
 * empty or null nickname is left out of appSign.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

/**
 * 给用户设置备注
 * 
 *
 */
public class SetCommentNicknameApiRequest extends BaseRequest {
	private String userId;
	private String commentNickname;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCommentNickname() {
		return commentNickname;
	}

	public void setCommentNickname(String commentNickname) {
		this.commentNickname = commentNickname;
	}

	@Override
	protected String getApiRequestUrl() {
		return "Api/UserInfo/SetCommentNickname";
	}

	public static class Result extends BaseResult {
		public Result(BaseResult result) {
			super(result);
		}
		private static final long serialVersionUID = 6438613910165564136L;
	}
}
