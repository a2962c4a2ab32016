package com.qihoo.browser.push.utils;

import android.content.res.Resources;

/**
 * Values the host hands in (DEBUG, apkPath, verifyId, channel), the version the service reads, and
 * the screen's density and width.
 */
public class ConfigUtil {
    public static boolean DEBUG = false;
    public static String apkPath;
    public static String verifyId;
    public static String channel;
    public static int versionCode;
    public static String versionName;
    public static int densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
    public static int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
}
