/*
 * Serializable pair of a code and a name for one question type, kept in the App lists for each
 * game.
 */
package com.welledex.api;

import java.io.Serializable;

/**
 * 题目类型（邀请时选择，AppInfo接口按游戏返回）
 */
public class QuestionTypeBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after fields are added.
	 */
	private static final long serialVersionUID = 2930488190470153384L;
	private String questionTypeCode;
	private String questionTypeName;

	public String getQuestionTypeCode() {
		return questionTypeCode;
	}

	public void setQuestionTypeCode(String questionTypeCode) {
		this.questionTypeCode = questionTypeCode;
	}

	public String getQuestionTypeName() {
		return questionTypeName;
	}

	public void setQuestionTypeName(String questionTypeName) {
		this.questionTypeName = questionTypeName;
	}
}
