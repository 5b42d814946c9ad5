/*
 * Shows a short toast; it must be called on a thread with a Looper, normally the main thread.
 */
package com.welledex.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtil {

    public static void showToastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
