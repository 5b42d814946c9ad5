/*
 * Uploads a new avatar image from headFile. Result declares no fields of its own, so the new
 * avatar address is not read through this class.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

import java.io.File;

/**
 * 修改头像
 */
public class UpdateHeadApiRequest extends BaseRequest {
	// 头像图片，以文件上传
	private File headFile;

	public File getHeadFile() {
		return headFile;
	}

	public void setHeadFile(File headFile) {
		this.headFile = headFile;
	}

	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the UserInfo group.
		return "Api/UserInfo/UpdateHead";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = 2679723796063225776L;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
