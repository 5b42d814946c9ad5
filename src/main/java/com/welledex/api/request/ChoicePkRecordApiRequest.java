/*
 * Posts pkId to Api/Choice/ChoicePkRecord and receives pkResult, scoreResult and both win counts
 * as Strings. pkId reaches the form and the signature only because it is a declared String field.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

/**
 * 详情
 * 
 *
 */
public class ChoicePkRecordApiRequest extends BaseRequest {
	private String pkId;

	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	@Override
	protected String getApiRequestUrl() {
		return "Api/Choice/ChoicePkRecord";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = -5688008185620796088L;
		// pk结果
		public String pkResult;
		// 比赛分数及奖惩结果
		public String scoreResult;
		// 对方的胜利次数
		public String otherWinNum;
		public String myWinNum;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
