/*
 * Enums whose name() strings are exchanged with the server, so renaming a constant changes the
 * value sent or matched.
 */
package com.welledex;

/**
 * 与服务器约定的枚举值，按name()比较和传递
 */
public class DbConstant {
	/** 游戏类型 */
	public enum Common_GameTypeCode {
		yzdd, zhsc, wajdc, cjlx
	}

	/** 好友邀请状态 */
	public enum Invite_InviteStatusCode {
		wait, accept
	}

	/** 对战状态 */
	public enum ChoicePk_PkStatusCode {
		start, end
	}

	/** 对战结果 */
	public enum ChoicePk_Result {
		win, lose, draw
	}
}
