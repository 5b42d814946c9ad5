/*
 * Collects every registration field and sends them to the register endpoint; the avatar goes as a
 * File, not as text. Result.userInfo returns the new user with its token. Birthday, age and
 * constellation travel as separate strings, and nothing here checks that they agree.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;
import com.welledex.api.UserInfoBean;

import java.io.File;

/**
 * 注册
 */
public class RegisterApiRequest extends BaseRequest {
	// 手机号
	private String phoneNum;
	// 密码
	private String password;
	// 昵称
	private String nickname;
	// 性别：1男 0女
	private String sex;
	// 生日，例如1990-3-5
	private String birthday;
	// 年龄
	private String age;
	// 星座
	private String constellation;
	// 头像图片，以文件上传
	private File headFile;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public File getHeadFile() {
		return headFile;
	}

	public void setHeadFile(File headFile) {
		this.headFile = headFile;
	}

	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the Register group.
		return "Api/Register/Register";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = -3039275255894507899L;
		// 注册后的用户信息（含userToken）
		public UserInfoBean userInfo;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
