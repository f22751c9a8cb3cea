/*
 * Decodes image bytes and scales them, with filtering, to a set size.
 */
package com.quaranor.laiqiang.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * 将二进制图片解码成指定大小的Bitmap
     */
    public static Bitmap getBitmapForBytes(byte[] bytes, int height, int width) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The method takes height before width, but createScaledBitmap takes width first.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
