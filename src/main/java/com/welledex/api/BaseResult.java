/*
 * Holds the code and message that every response body shares, plus shared constant results and
 * bare code strings to compare with getCode(). isSuccess() is true only when the code equals
 * SUCCESS's code, so a null code gives false. The copy constructor lets each request's Result
 * start from these two values.
 */
package com.welledex.api;

import java.io.Serializable;

public class BaseResult implements Serializable {
	private static final long serialVersionUID = 1137824368098584572L;
	// 请求成功
	public static final BaseResult SUCCESS = BaseResult.getInstance("SUCCESS", "成功");
	// 用户已存在
	public static final String USER_EXIST = "USER_EXIST";
	// 用户登录别人的账号
	public static final String ACCOUNT_LOGIN_OTHER = "ACCOUNT_LOGIN_OTHER";
	// 账号冻结
	public static final String ACCOUNT_FROZEN = "ACCOUNT_FROZEN";
	// 传参有误
	public static final BaseResult PARAM_ERROR = BaseResult.getInstance("PARAM_ERROR", "传参有误");
	// 服务器异常
	public static final BaseResult SERVER_ERROR = BaseResult.getInstance("SERVER_ERROR", "服务器异常");
	// 上传文件太大
	public static final BaseResult UPLOAD_FILE_LONG_ERROR = BaseResult.getInstance("UPLOAD_FILE_LONG_ERROR", "上传文件太大");
	// 业务失败
	public static final String FAIL = "FAIL";
	public String code;
	/** 信息 */
	public String message;

	private static BaseResult getInstance(String code, String message) {
		BaseResult result = new BaseResult();
		result.setCode(code);
		result.setMessage(message);
		return result;
	}

	public BaseResult() {

	}

	/**
	 * Copies only code and message; passing null throws NullPointerException.
	 */
	public BaseResult(BaseResult result) {
		this.code = result.getCode();
		this.message = result.getMessage();
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccess() {
		return SUCCESS.getCode().equals(getCode());
	}

}
