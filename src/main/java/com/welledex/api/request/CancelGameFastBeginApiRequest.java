/*
 * Posts to Api/Invite/CancelGameFastBegin with no fields, so only app metadata is sent. The reply
 * holds just code and message.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

public class CancelGameFastBeginApiRequest extends BaseRequest {

	@Override
	protected String getApiRequestUrl() {
		return "Api/Invite/CancelGameFastBegin";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = 3109460781093525607L;
		public Result(BaseResult result) {
			super(result);
		}
	}
}
