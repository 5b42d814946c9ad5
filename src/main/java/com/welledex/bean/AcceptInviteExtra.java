/*
 * Serializable payload with public fields and no methods. The same class is filled from an API
 * result and from a message, so its field names must stay in step with both.
 */
package com.welledex.bean;

import java.io.Serializable;

/**
 * 开始对战（AcceptInvite接口返回，cmd_accept_invite消息的key_data），从接收方的角度：my是自己，other是对手。
 */
public class AcceptInviteExtra implements Serializable {
	private static final long serialVersionUID = 8125527347703528390L;
	// 对战id
	public String pkId;
	// "1"大厅邀请（含快速匹配），"0"聊天邀请
	public String isHallInvite;
	// "1"自己是邀请者（先答奇数题），"0"不是
	public String isInviteUser;
	// 第一题
	public QuestionBean questionBean;
	/**
	 * Which user my and other stand for depends on who receives the payload.
	 */
	public PkUserBean my;
	public PkUserBean other;
}
