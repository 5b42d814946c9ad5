/*
 * Sends one answer for the current question, identified by answerId. The outcome arrives in
 * Result.answerExtra, which has the same ChoiceAnswerExtra shape that the cmd_choice_answer
 * message carries.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;
import com.welledex.bean.ChoiceAnswerExtra;

/**
 * 答题
 */
public class ChoiceAnswerApiRequest extends BaseRequest {
	// 当前题的答题id
	private String answerId;
	// 选项：a-d，超时为Z
	private String choice;

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public String getChoice() {
		return choice;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the Choice group.
		return "Api/Choice/ChoiceAnswer";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = 3211136266926752231L;
		// 答题结果
		public ChoiceAnswerExtra answerExtra;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
