/*
 * Every field, including score and level, is a string, so numeric use needs parsing.
 */
package com.welledex.bean;

import java.io.Serializable;

/**
 * 对战/邀请中一方用户的信息
 */
public class PkUserBean implements Serializable {
	private static final long serialVersionUID = 5373418229786730151L;
	public String nickname;
	// 头像地址
	public String head;
	// 积分
	public String score;
	// 等级
	public String level;
}
