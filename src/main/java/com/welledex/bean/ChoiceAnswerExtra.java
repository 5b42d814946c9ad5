/*
 * Outcome of one answer. Comparing pkStatus with ChoicePk_PkStatusCode names tells whether
 * questionBean holds the next question; a value of "end" means it does not.
 */
package com.welledex.bean;

import java.io.Serializable;

/**
 * 答题结果（ChoiceAnswer接口返回，cmd_choice_answer消息的key_data），从接收方的角度：my是自己，other是对手。
 */
public class ChoiceAnswerExtra implements Serializable {
	private static final long serialVersionUID = -2402117936575497221L;
	// 对战状态，DbConstant.ChoicePk_PkStatusCode的name()：start还有下一题，end结束
	public String pkStatus;
	// 答题者选的选项："a"-"d"，超时为"Z"
	public String userAnswer;
	// 答题者这题得的分
	public String scoreAddShow;
	// 下一题（pkStatus为start时）
	public QuestionBean questionBean;
	public PkUserBean my;
	public PkUserBean other;

	/**
	 * The only getter; the other fields are read directly.
	 */
	public String getPkStatus() {
		return pkStatus;
	}
}
