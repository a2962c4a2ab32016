package com.qihoo.browser.push.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class ImageDecoder {
    /**
     * The decoded image, or null for no bytes or bytes that are not an image.
     */
    public static Bitmap decode(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Scales an image made for the default density (160 dpi) to the screen's densityDpi.
     */
    public static Bitmap scale(Bitmap bitmap, int densityDpi) {
        if (bitmap == null || densityDpi <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth() * densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        int height = bitmap.getHeight() * densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), width, height);
    }

    /**
     * The bitmap of size width x height scaled to newWidth x newHeight.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, int newWidth, int newHeight) {
        if (width == newWidth && height == newHeight) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, newWidth), Math.max(1, newHeight), true);
    }
}
