/*
 * Posts requestType and gameType to Api/Hall/GameHall and receives a list of users plus a score
 * String. Both request fields are Strings read by BaseRequest.request via reflection, and a field
 * left null stays out of the signature.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 查询游戏大厅列表
 * 
 *
 */
public class GameHallApiRequest extends BaseRequest {
	// 查询类型
	private String requestType;
	// 游戏类型
	private String gameType;

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	@Override
	protected String getApiRequestUrl() {
		return "Api/Hall/GameHall";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = 6967973001934890372L;
		/**
		 * Entries use the Serializable User class declared below, with head, nickname, sex and
		 * userId as Strings.
		 */
		public List<User> list;
		//积分
		public String score;

		public Result(BaseResult result) {
			super(result);
		}
	}

	public static class User implements Serializable {
		// head: 头像
		// nickname: 昵称
		// userId: 用户userId
		// sex: 性别
		private static final long serialVersionUID = 1624487269621651282L;
		public String head;
		public String nickname;
		public String sex;
		public String userId;
	}
}
