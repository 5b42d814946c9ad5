package com.welledex;

/**
 * 全局常量
 */
public class Constant {
	/** 测试环境：打开请求日志和登录页的测试账号 */
	public static final boolean IS_TEST = false;
	/** 接口根地址（本机的游戏服务器，端口取系统属性gameserver.port），可改 */
	public static String BASE_API_URL = "http://127.0.0.1:" + System.getProperty("gameserver.port", "8931") + "/";
}
