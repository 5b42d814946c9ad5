/*
 * Describes a message list reply: a Result holding a list of DataMap rows. The result field is
 * neither String nor File, so request() does not send it. It starts as a copy of SUCCESS, so
 * isSuccess() is true until the field is changed.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;
import com.welledex.util.DataMap;

import java.util.List;

/**
 * 消息列表
 * 
 *
 */
public class DynamicMessageRemindListApiRequest extends BaseRequest {

	public Result result = new Result(BaseResult.SUCCESS);

	@Override
	protected String getApiRequestUrl() {
		return null;
	}

	public static class Result extends BaseResult {
		public Result(BaseResult result) {
			super(result);
		}

		private static final long serialVersionUID = 3432837709650048331L;

		public List<DataMap> list;
	}
}
