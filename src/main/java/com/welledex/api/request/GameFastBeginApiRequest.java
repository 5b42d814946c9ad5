/*
 * Requests quick matching for the game type held in gameType. Result declares no fields of its
 * own, so no match data is read through this class.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

/**
 * 快速开始（匹配对手）
 */
public class GameFastBeginApiRequest extends BaseRequest {
	// 游戏类型
	private String gameType;

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the Invite group.
		return "Api/Invite/GameFastBegin";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = -1258217391571564921L;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
