/*
 * Fetches Api/AppInfo/AppInfo with no fields of its own, so only the app metadata is posted and
 * signed. The Result carries a UserInfoBean and four lists of QuestionTypeBean alongside the code
 * and message.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;
import com.welledex.api.QuestionTypeBean;
import com.welledex.api.UserInfoBean;

import java.util.List;

/**
 * app信息
 *
 */
public class AppInfoApiRequest extends BaseRequest {

	@Override
	protected String getApiRequestUrl() {
		return "Api/AppInfo/AppInfo";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = 5134121840995525450L;
		public UserInfoBean userInfo;
		// 各游戏弹出的问题类型枚举值
		public List<QuestionTypeBean> wajdcQuestionTypeList;
		public List<QuestionTypeBean> yzddQuestionTypeList;
		public List<QuestionTypeBean> zhscQuestionTypeList;
		public List<QuestionTypeBean> cjlxQuestionTypeList;

		public Result(BaseResult result) {
			super(result);
		}
	}

}
