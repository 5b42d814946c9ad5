/*
 * One question with four choices. Parity of questionNo decides who answers, so questionNo "3" goes
 * to the inviter. rightChoice is lower case, for example "b".
 */
package com.welledex.bean;

import java.io.Serializable;

/**
 * 对战中的一道题
 */
public class QuestionBean implements Serializable {
	private static final long serialVersionUID = -3378069421364281092L;
	// 本局的答题id，答题接口用
	public String answerId;
	// 题号，从"1"开始；奇数题由邀请者答，偶数题由被邀请者答
	public String questionNo;
	public String title;
	public String choiceA;
	public String choiceB;
	public String choiceC;
	public String choiceD;
	// 正确选项："a"-"d"
	public String rightChoice;

	/**
	 * answerId and rightChoice are the only fields with getters.
	 */
	public String getAnswerId() {
		return answerId;
	}

	public String getRightChoice() {
		return rightChoice;
	}
}
