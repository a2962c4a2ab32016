package com.qihoo.browser.push.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

public class DeviceUtils {
    static final String MIUI_VERSION_PROPERTY = "ro.miui.ui.version.name";

    /**
     * The system property key (android.os.SystemProperties), or null when it can't be read.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty(MIUI_VERSION_PROPERTY));
    }

    /**
     * The MIUI version number, 9 for "V9"; -1 when not MIUI or unreadable.
     */
    public static int getMiuiVersion() {
        String name = getSystemProperty(MIUI_VERSION_PROPERTY);
        try {
            return Integer.parseInt(name.substring(1));
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * ROMs below Android 5.0 have no material notifications.
     */
    public static boolean isNonMaterialRom() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Whether the device is in use: the screen is on and the keyguard is not locked.
     */
    public static boolean isInForeground(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return power.isInteractive() && !keyguard.isKeyguardLocked();
    }

    /**
     * Whether the plug-in APK is part of the system image.
     */
    public static boolean isOsBrowser() {
        return ConfigUtil.apkPath != null && ConfigUtil.apkPath.startsWith("/system/");
    }

    /**
     * The hourly keep-alive alarm is used below Android 8.0 only: from 8.0 on its implicit
     * broadcast no longer reaches receivers declared in a manifest.
     */
    public static boolean shouldUseAlarm() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }
}
