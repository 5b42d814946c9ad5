/*
 * Mutable serializable holder for one user's profile and token. All fields are strings that
 * default to null; App.getUserToken turns a null token into "".
 */
package com.welledex.api;

import java.io.Serializable;

/**
 * 用户信息（登录、注册、AppInfo、MyUserInfo接口返回，也作为App.globalUserInfo保存在本地）
 */
public class UserInfoBean implements Serializable {
	private static final long serialVersionUID = -4215632781560985327L;
	/**
	 * Used as the user's identity in the other requests and beans that take a userId.
	 */
	private String userId;
	// 接口请求头appUserToken
	private String userToken;
	private String nickname;
	// 头像地址
	private String head;
	// 性别："1"男，"0"女
	private String sex;
	// 生日，例如"1990-3-5"
	private String birthday;
	// 个性签名
	private String sign;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
