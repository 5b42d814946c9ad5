/*
 * Posts five String fields to Api/Invite/GameInvite: the game type, a hall-invite flag, the other
 * user's id, and a question type code and name. The reply carries an InviteExtra. Each field is
 * sent and signed only while it is a String, so isHallInvite stays a String rather than a boolean.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;
import com.welledex.bean.InviteExtra;

/**
 * 发出邀请
 * 
 *
 */
public class GameInviteApiRequest extends BaseRequest {
	// 游戏类型
	private String gameType;
	// 是否大厅邀请
	private String isHallInvite;
	// 对方的userId
	private String otherUserId;
	// 问题类型code
	private String questionTypeCode;
	// 问题类型名称
	private String questionTypeName;

	/**
	 * Declaration order does not matter for signing. createSign sorts keys, so these follow the
	 * app* keys as gameType, isHallInvite, otherUserId, questionTypeCode, questionTypeName.
	 */
	public String getOtherUserId() {
		return otherUserId;
	}

	public void setOtherUserId(String otherUserId) {
		this.otherUserId = otherUserId;
	}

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

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getIsHallInvite() {
		return isHallInvite;
	}

	public void setIsHallInvite(String isHallInvite) {
		this.isHallInvite = isHallInvite;
	}

	@Override
	protected String getApiRequestUrl() {
		return "Api/Invite/GameInvite";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = 710164523589719281L;
		// 邀请信息
		public InviteExtra inviteExtra;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
