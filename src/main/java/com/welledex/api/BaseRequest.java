/*
 * Sends one API call per subclass instance. request() reads the subclass's own String fields by
 * reflection into both the form and a sorted map, and its File fields into the form only, which
 * switches it to multipart. getHttpClient adds app and device metadata to that map and copies it
 * into headers. It then adds an appSign header that createSign computes over the whole map. The
 * call is posted to BASE_API_URL plus the subclass path, and the ApiResponse gets onRequestStart
 * first.
 */
package com.welledex.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.welledex.App;
import com.welledex.Constant;
import com.welledex.util.CommonUtil;
import com.welledex.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class BaseRequest {

	protected abstract String getApiRequestUrl();

	public void request(ApiResponse<?> apiResponse) {
		RequestParams requestParams = new RequestParams();
		// 参与签名的参数
		SortedMap<String, Object> apiParameters = new TreeMap<String, Object>();
		// 通过反射获取子类对象的所有字段
		Field[] fields = getClass().getDeclaredFields();
		// 过虑掉所有空类
		if (fields == null || fields.length == 0) {
			// 例如获取版本信息之类无需传递任何参数
		} else {
			// getDeclaredFields lists only the concrete subclass's own fields, so inherited fields
			// are never sent. Any field type other than String or File is skipped without notice.
			try {
				// 循环添加子类所有的字段
				for (Field field : fields) {
					field.setAccessible(true);
					String name = field.getName();
					// TODO 注意serialVersionUID和InstantRun的$change字段，这两个字段非api请求参数
					if ("serialVersionUID".equals(name) || "$change".equals(name)) {
						continue;
					}
					// 判断字段类型
					if (field.getType() == String.class) {
						// A null value still enters the map, but createSign skips null and empty
						// values, so an unset field is left out of appSign.
						apiParameters.put(field.getName(), field.get(this));
						requestParams.put(field.getName(), (String) field.get(this));
					} else if (field.getType() == File.class) {
						// 先设置构造带有文件的请求
						requestParams.setForceMultipartEntityContentType(true);
						try {
							// 设置文件上传
							requestParams.put(field.getName(), (File) field.get(this));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
				// Returns before onRequestStart and the post, so the ApiResponse gets no callback
				// at all.
				return;
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
				return;
			}
		}
		// Logged before getHttpClient adds the metadata, so the debug line shows only the
		// subclass's String fields.
		showLog(apiParameters);
		// 请求开始
		apiResponse.onRequestStart();
		// 发送网络请求
		getHttpClient(apiResponse.getContext().getApplicationContext(), apiParameters).post(getFullUrl(),
				requestParams, apiResponse);
	}

	private String getFullUrl() {
		return Constant.BASE_API_URL + getApiRequestUrl();
	}

	private AsyncHttpClient getHttpClient(Context context, SortedMap<String, Object> apiParameters) {
		// Changes the caller's map so the signature covers these eight entries. A subclass field
		// with one of these names would be overwritten here.
		apiParameters.put("appVersionName", App.getAppVersionName(context));
		apiParameters.put("appVersionCode", App.getAppVersionCode(context));
		apiParameters.put("appType", "android");
		apiParameters.put("appDeviceId", CommonUtil.getDeviceId(context));
		apiParameters.put("appChannel", App.getAppChannel(context));
		apiParameters.put("appDeviceModel", Build.BRAND + "," + Build.MODEL);
		apiParameters.put("appDeviceSystem", Build.VERSION.RELEASE);
		apiParameters.put("appUserToken", App.getUserToken());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(15 * 1000);
		// Values are cast back to String, so each metadata value put above must be a String or
		// null.
		client.addHeader("appUserToken", (String) apiParameters.get("appUserToken"));
		client.addHeader("appVersionName", (String) apiParameters.get("appVersionName"));
		client.addHeader("appVersionCode", (String) apiParameters.get("appVersionCode"));
		client.addHeader("appType", "android");
		client.addHeader("appDeviceId", (String) apiParameters.get("appDeviceId"));
		client.addHeader("appChannel", (String) apiParameters.get("appChannel"));
		client.addHeader("appDeviceModel", (String) apiParameters.get("appDeviceModel"));
		client.addHeader("appDeviceSystem", (String) apiParameters.get("appDeviceSystem"));
		client.addHeader("appSign", createSign(apiParameters, "SIGN_KEY_PLACEHOLDER"));
		return client;
	}

	/**
	 * 生成签名
	 * 
	 * @param parameters
	 *            请求参数
	 * @param signKey
	 *            签名密钥
	 * @return 签名
	 */
	private String createSign(SortedMap<String, Object> parameters, String signKey) {
		StringBuffer sb = new StringBuffer();
		Set<Entry<String, Object>> es = parameters.entrySet(); // 所有参与传参的参数按照accsii排序（升序）
		Iterator<Entry<String, Object>> it = es.iterator();
		// TreeMap iterates in String.compareTo order, so every app* key comes before field names
		// like gameType or inviteId, whatever order the fields are declared in.
		while (it.hasNext()) {
			Entry<String, Object> entry = it.next();
			String k = entry.getKey();
			String v = (String) entry.getValue();
			// Null and empty values and any appSign key are skipped, and key= is always appended
			// last. For example, {a=1, b=""} gives "a=1&key=K", which is then MD5-hashed and
			// upper-cased.
			if (null != v && !"".equals(v) && !"appSign".equals(k)) {
				sb.append(k + "=" + v + "&");
			}
		}
		sb.append("key=" + signKey);
		// 签名算法：upperCase(MD5(sb))
		return CommonUtil.md5(sb.toString()).toUpperCase();
	}

	/** 显示调试信息 */
	private void showLog(Map<String, Object> params) {
		if (Constant.IS_TEST) {
			String requestStr = genRequestStr(params);
			if (TextUtils.isEmpty(requestStr)) {
				LogUtil.w(getFullUrl());
			} else {
				LogUtil.w(getFullUrl() + "?" + requestStr);
			}
		}
	}

	/**
	 * 拼接get样式的请求参数
	 * 
	 * @param params
	 * @return
	 */
	private String genRequestStr(Map<String, Object> params) {
		// Joins entries as k1=v1&k2=v2 in map order, and null prints as "null". An empty map
		// yields "", so showLog logs the bare URL.
		String requestStr = "";
		if (params != null) {
			for (Entry<String, Object> entry : params.entrySet()) {
				requestStr += entry.getKey() + "=" + entry.getValue() + "&";
			}
			if (!TextUtils.isEmpty(requestStr)) {
				requestStr = requestStr.substring(0, requestStr.length() - 1);
			}
		}
		return requestStr;
	}
}
