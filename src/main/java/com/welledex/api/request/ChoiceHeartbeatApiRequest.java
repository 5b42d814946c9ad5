/*
 * Posts pkId to Api/Choice/ChoiceHeartbeat and reads back heartbeatStatus and startLeftTime as
 * Strings. The request field is collected by BaseRequest.request through reflection and included
 * in appSign.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

/**
 * 心跳
 * 
 *
 */
public class ChoiceHeartbeatApiRequest extends BaseRequest {
	private String pkId;

	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	@Override
	protected String getApiRequestUrl() {
		return "Api/Choice/ChoiceHeartbeat";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = -6128295312690935766L;
		//状态
		public String heartbeatStatus;
		public String startLeftTime;
		
		public Result(BaseResult result) {
			super(result);
		}
	}
}
