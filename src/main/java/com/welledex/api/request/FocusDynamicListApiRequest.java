/*
 * Posts pageIndex and onlyQueryMessageCount to Api/Dynamic/FocusDynamicList. Both are Strings,
 * since BaseRequest.request sends only String and File fields, and an unset one stays null and is
 * left out of the signature. The Result returns messageCount, a list of DynamicBean items and the
 * user's own head value.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;
import com.welledex.api.DynamicBean;

import java.util.List;

/**
 * 关注列表
 * 
 *
 */
public class FocusDynamicListApiRequest extends BaseRequest {
	private String pageIndex;
	private String onlyQueryMessageCount;

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getOnlyQueryMessageCount() {
		return onlyQueryMessageCount;
	}

	public void setOnlyQueryMessageCount(String onlyQueryMessageCount) {
		this.onlyQueryMessageCount = onlyQueryMessageCount;
	}

	@Override
	protected String getApiRequestUrl() {
		return "Api/Dynamic/FocusDynamicList";
	}

	public static class Result extends BaseResult {
		public Result(BaseResult result) {
			super(result);
		}

		private static final long serialVersionUID = -976908566022817563L;

		public String messageCount;

		public List<DynamicBean> list;
		//用户自己的头像
		public String head;
	}
}
