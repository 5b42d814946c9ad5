/*
 * Turns the async client's text responses into typed results and shows a toast for each kind of
 * failure. A failed request calls onNetOrServerFailure, then one toast hook chosen by status code
 * and exception. A received body is decoded and parsed into the class given as T, then passed to
 * handleResult. If parsing yields null, it goes to the parse-error path instead. Subclasses
 * override the empty hooks for UI work.
 */
package com.welledex.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welledex.Constant;
import com.welledex.util.JsonUtil;
import com.welledex.util.LogUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.ParameterizedType;
import java.net.SocketTimeoutException;

import org.apache.http.Header;

/**
 * api请求回调，包含了常用的错误提示处理。<br/>
 * 所有api的所有操作<br/>
 * 都需要统一的toast处理各种错误提示你只需要实现
 * {@link #handleResult(BaseResult)}方法处理业务逻辑即可。
 * 
 * @param <T>
 *            返回的对象
 */
public abstract class ApiResponse<T extends BaseResult> extends TextHttpResponseHandler {
	
	/** 上下文 */
	private Context context;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public ApiResponse(Context context) {
		this.context = context;
	}

	/**
	 * 网络请求超时
	 */
	protected void onNetTimeout() {
		Toast.makeText(context.getApplicationContext(), "网络请求超时", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 网络未连接
	 */
	protected void onNetNotConnect() {
		Toast.makeText(context.getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 服务器异常
	 */
	protected void onServerError() {
		Toast.makeText(context.getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Json解析异常，一般是服务器异常的一种，或者是接口响应有变，客户端解析对象不匹配
	 */
	protected void onJsonParseError() {
		Toast.makeText(context.getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 请求失败,这里有几种情况：<br/>
	 * <li>网络超时{@link #onNetTimeout()}
	 * <li>网络未连接{@link #onNetNotConnect()}
	 * <li>服务器异常{@link #onServerError()}
	 * 
	 * <br/>
	 * 以及
	 * 
	 * <li>{@link #onNetOrServerFailure()}
	 */
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// 进入请求失败回调
		onNetOrServerFailure();
		// Status 0 carries no HTTP response. A SocketTimeoutException picks the timeout toast, and
		// any other or null throwable picks the no-connection toast. Any received status, e.g. 404
		// or 500, gives the server-error toast.
		if (statusCode == 0) {
			// 错误码等于0，可能是服务器端未连接，请求服务器超时，或者网络未连接
			if (throwable instanceof SocketTimeoutException) {
				// 网络请求超时
				onNetTimeout();
			} else {
				// 网络未连接
				onNetNotConnect();
			}
		} else {
			onServerError();
		}
		if (Constant.IS_TEST) {
			LogUtil.e("statusCode=" + statusCode);
			if (!TextUtils.isEmpty(responseString)) {
				LogUtil.e(responseString);
			}
			if (throwable != null) {
				LogUtil.ex(throwable);
			}
		}
	}

	/**
	 * 成功处理json为bean
	 */
	@SuppressWarnings("unchecked")
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		// 解析josn
		Class<?> type = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		// T's class is read from the generic superclass, so the handler must extend ApiResponse
		// directly with a class argument, e.g. new
		// ApiResponse<MyUserInfoApiRequest.Result>(ctx){...}. A generic or indirect subclass makes
		// that lookup throw.
		T t = (T) JsonUtil.fromJson(responseString, type);
		// 判断json解析是否成功
		if (t == null) {
			// 进入业务失败回调
			onNetOrServerFailure();
			// json解析异常
			onJsonParseError();
		} else {
			// 进入业务成功回调
			onNetAndServerSuccess();
			// 处理业务
			handleResult(t);
			// Runs after handleResult(T) with the raw body, and only when parsing succeeded. A
			// parsed body whose code is not SUCCESS still reaches both handlers, and isSuccess()
			// tells the two cases apart.
			handleResult(responseString);
		}
	}

	/**
	 * 成功
	 */
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String responseString;
		responseString = getResponseString(responseBody, getCharset());
		// 显示网络请求的结果（字符串）
		if (Constant.IS_TEST && !TextUtils.isEmpty(responseString)) {
			LogUtil.w(responseString);
		}
		onSuccess(statusCode, headers, responseString);
	}

	/**
	 * 请求成功
	 * 
	 * @param t
	 */
	public abstract void handleResult(T t);

	protected void handleResult(String responseString) {

	}

	/**
	 * 请求开始，一般可以设置进度条之类的界面显示
	 */
	protected void onRequestStart() {

	}

	/**
	 * 网络和服务器都成功，响应解析成功
	 */
	protected void onNetAndServerSuccess() {

	}

	/**
	 * 网络或者业务失败
	 */
	protected void onNetOrServerFailure() {

	}

	public Context getContext() {
		return context;
	}

}
