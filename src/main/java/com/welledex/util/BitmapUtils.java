/*
 * Reads an image file's width and height from its header with inJustDecodeBounds, so no pixels are
 * decoded, and returns the smaller side.
 */
package com.welledex.util;

import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class BitmapUtils {

    /**
     * 图片宽高中较小的一个（像素），只读图片头不解码；读不出时为0
     */
    public static int getImageWidthHeightMin(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed read leaves a negative size, which max with 0 turns into 0; a 400x300 picture
        // gives 300.
        return Math.max(0, Math.min(options.outWidth, options.outHeight));
    }
}
