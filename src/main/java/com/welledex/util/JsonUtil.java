/*
 * Wraps one shared Gson instance: fromJson turns any parse failure into a logged null, and toJson
 * serializes with Gson's default settings.
 */
package com.welledex.util;

import com.google.gson.Gson;

/**
 * Json转换（Gson，字段名即json的键）
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    /** 解析json，空串或不能解析时为null */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // A null or empty string makes Gson return null without throwing; malformed text
            // throws, and the exception is caught below.
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.ex(e);
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
