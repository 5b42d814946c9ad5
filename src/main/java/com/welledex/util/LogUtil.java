/*
 * Writes to the Android log under one tag; String.valueOf lets a null message be logged as "null"
 * instead of failing inside Log.
 */
package com.welledex.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {
    private static final String TAG = "feiqu";

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** 异常及其堆栈 */
    public static void ex(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
