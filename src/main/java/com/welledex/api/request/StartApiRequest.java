/*
 * Reports the device location when the app starts and receives the remark names the user has set
 * for others. All four location fields are strings, and longitude is empty when there is no
 * location fix. Each CommentNickname maps one userId to the name to show instead of that user's
 * own nickname.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 启动上报位置
 */
public class StartApiRequest extends BaseRequest {
	// 经度，没有定位时为空
	private String longitude;
	// 纬度
	private String latitude;
	// 区域编码
	private String adcode;
	// 地址
	private String address;

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the AppInfo group.
		return "Api/AppInfo/Start";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = -3906376681522644727L;
		// 我给别人设置的备注名
		public List<CommentNickname> commentNicknameList;

		public Result(BaseResult result) {
			super(result);
		}
	}

	/**
	 * 备注名：userId的用户显示为nickname
	 */
	public static class CommentNickname implements Serializable {
		/**
		 * Public fields with no accessors; serializable like the Result that holds them.
		 */
		private static final long serialVersionUID = 3765121867424328820L;
		public String userId;
		public String nickname;
	}
}
