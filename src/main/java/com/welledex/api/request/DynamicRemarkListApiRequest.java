/*
 * Declares dynamicId and pageIndex as String fields, which BaseRequest.request posts and signs
 * under those names. The Result holds a list of DataMap rows. pageIndex stays a String because
 * request() sends only String and File fields and would drop an int.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;
import com.welledex.util.DataMap;

import java.util.List;

/**
 * 评论列表
 * 
 *
 */
public class DynamicRemarkListApiRequest extends BaseRequest {
	private String dynamicId;
	private String pageIndex;

	public String getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(String dynamicId) {
		this.dynamicId = dynamicId;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	@Override
	protected String getApiRequestUrl() {
		return null;
	}

	public static class Result extends BaseResult {
		public Result(BaseResult result) {
			super(result);
		}

		private static final long serialVersionUID = -239760860654529465L;

		public List<DataMap> list;
	}
}
