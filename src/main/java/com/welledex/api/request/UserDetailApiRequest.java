/*
 * Fetches another user's profile by userId. Result flattens the profile into public string fields
 * plus photoList.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

import java.util.List;

/**
 * 用户详情
 */
public class UserDetailApiRequest extends BaseRequest {
	// 要查看的用户
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the UserInfo group.
		return "Api/UserInfo/UserDetail";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = 2113358876603232568L;
		// 头像地址
		public String head;
		// 显示的昵称（有备注名时为备注名）
		public String nickname;
		// 用户自己的昵称
		public String realNickname;
		// 性别：1男 0女
		public String sex;
		// 年龄
		public String age;
		// 星座
		public String constellation;
		// 距离
		public String distance;
		// 最后登录时间
		public String lastLoginTime;
		// 城市
		public String cityName;
		// 职业
		public String job;
		// 签名
		public String sign;
		// 注册日期
		public String registerDate;
		// 是否好友：1是 0否
		public String isFriend;
		// 照片地址
		public List<String> photoList;

		/**
		 * The constructor sets none of the profile fields, so they stay null until assigned.
		 */
		public Result(BaseResult result) {
			super(result);
		}
	}
}
