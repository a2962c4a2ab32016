/*
 * Thin wrappers over android.util.Log at debug, info, warn and error levels; log is an alias for
 * info.
 */
package com.qihoo.browser.push.utils;

import android.util.Log;

public class LogUtils {
    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into "null", since android.util.Log throws on a null
        // message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logException(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
