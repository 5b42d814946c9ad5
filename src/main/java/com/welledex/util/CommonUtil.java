/*
 * Shared helpers: string storage in one private SharedPreferences file, an install-wide device id,
 * MD5 hex digests, date parsing and a confirm/cancel dialog. getDeviceId joins the others: it
 * reads the stored id through spGetString, and only when none is saved does it hash ANDROID_ID (or
 * a random UUID) with md5 and store the result with spPutString.
 */
package com.welledex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 通用工具：本地存储、设备id、md5、日期、对话框
 */
public class CommonUtil {
    /** SharedPreferences文件名 */
    private static final String SP_NAME = "feiqu";
    /**
     * Kept in the same preferences file as other values, so spDelete on this key makes the next
     * getDeviceId call build a new id.
     */
    private static final String SP_KEY_DEVICE_ID = "deviceId";

    private static SharedPreferences getSp(Context context) {
        // The application context is used so every caller, whichever activity or service it is,
        // gets the same preferences file.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** 读取字符串，没有时为"" */
    public static String spGetString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static void spPutString(Context context, String key, String value) {
        // commit writes to disk before it returns, blocking the calling thread while it does so.
        getSp(context).edit().putString(key, value).commit();
    }

    public static void spDelete(Context context, String key) {
        getSp(context).edit().remove(key).commit();
    }

    /**
     * 设备id：ANDROID_ID（没有时为随机UUID）的md5，第一次生成后保存，以后不变
     */
    public static String getDeviceId(Context context) {
        String deviceId = spGetString(context, SP_KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // When ANDROID_ID is empty, a random UUID is hashed instead; because the result is
            // saved on the next line, the random choice is made only once while the saved value
            // lasts.
            deviceId = md5(TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId);
            spPutString(context, SP_KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /** UTF-8字节的md5，32位小写十六进制 */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as ff, and %02x pads
                // small values, so 10 becomes 0a; the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    /** 按pattern解析日期，例如("1990-3-5", "yyyy-MM-dd")；解析不了时为null */
    public static Date str2Date(String str, String pattern) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            // A new SimpleDateFormat is made on each call, so no instance is shared between
            // threads; parsing is lenient by default, so "1990-13-5" rolls over into the next year
            // instead of failing.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 确定/取消对话框，确定时调用onConfirm，取消只关闭对话框
     */
    public static void showNormalDialog(Context context, String title, String message, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", onConfirm)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
