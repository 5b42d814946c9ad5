/*
 * Uploads one picture file, tagged with its purpose in type, for example user_photo. Result
 * declares no fields of its own.
 */
package com.welledex.api.request;

import com.welledex.api.BaseRequest;
import com.welledex.api.BaseResult;

import java.io.File;

/**
 * 上传照片
 */
public class UploadPicApiRequest extends BaseRequest {
	// 图片，以文件上传
	private File picFile;
	// 用途，例如user_photo（我的照片）
	private String type;

	public File getPicFile() {
		return picFile;
	}

	public void setPicFile(File picFile) {
		this.picFile = picFile;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	protected String getApiRequestUrl() {
		// Endpoint in the UserInfo group.
		return "Api/UserInfo/UploadPic";
	}

	public static class Result extends BaseResult {
		private static final long serialVersionUID = 4004363645136295816L;

		public Result(BaseResult result) {
			super(result);
		}
	}
}
