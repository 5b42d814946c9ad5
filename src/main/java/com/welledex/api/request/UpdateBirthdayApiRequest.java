/*
 * Changes the birthday together with the age and constellation derived from it. The three values
 * are sent as given, and nothing here checks that they agree. Result declares no fields of its
 * own.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

/**
 * 修改生日
 */
public class UpdateBirthdayApiRequest extends BaseRequest {
	// 生日，例如1990-3-5
	private String birthday;
	// 年龄
	private String age;
	// 星座
	private String constellation;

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

	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the UserInfo group.
		return "Api/UserInfo/UpdateBirthday";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = -1579026731397453427L;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
