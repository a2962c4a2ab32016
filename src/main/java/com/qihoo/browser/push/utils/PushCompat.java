package com.qihoo.browser.push.utils;

import android.os.Build;

public class PushCompat {
    /**
     * Intents are kept to this package from Android 4.0, where Intent.setPackage limits resolution.
     */
    public static boolean shouldSetPackage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
