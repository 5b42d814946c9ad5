/*
 * Posts phone to Api/Friend/SearchUserByPhone and receives a list of Item entries. Each Item is a
 * Serializable holder of head, sex, nickname and userId. The phone value goes into the form and
 * into appSign because it is a declared String field; null leaves it out of the signature.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 通过电话号码寻找好友
 * 
 *
 */
public class SearchUserByPhoneApiRequest extends BaseRequest {
	private String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	protected String getApiRequestUrl() {
		return "Api/Friend/SearchUserByPhone";
	}

	public static class Result extends BaseResult {
		public Result(BaseResult result) {
			super(result);
		}

		private static final long serialVersionUID = 2957998149749652187L;
		public List<Item> list;
	}

	public static class Item implements Serializable {
		public String head;
		public String sex;
		public String nickname;
		public String userId;
		private static final long serialVersionUID = 5640575436562852244L;
	}
}
