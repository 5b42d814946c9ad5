/*
 * Invitation payload. Unlike the pk extras, my and other keep fixed roles, so an invitee finds its
 * own data in other.
 */
package com.welledex.bean;

import java.io.Serializable;

/**
 * 游戏邀请（GameInvite接口返回，cmd_invite消息的key_data）。my总是邀请者，other总是被邀请者。
 */
public class InviteExtra implements Serializable {
	private static final long serialVersionUID = -6923401541127085426L;
	public String inviteId;
	// 游戏类型，DbConstant.Common_GameTypeCode的name()
	public String gameType;
	// "1"大厅邀请，"0"聊天邀请
	public String isHallInvite;
	public String questionTypeCode;
	public String questionTypeName;
	// 邀请者
	public PkUserBean my;
	// 被邀请者
	public PkUserBean other;

	/**
	 * The only getter; the other fields are read directly.
	 */
	public String getGameType() {
		return gameType;
	}
}
