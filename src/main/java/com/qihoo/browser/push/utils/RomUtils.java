package com.qihoo.browser.push.utils;

public class RomUtils {
    public static boolean isMiuiV6() {
        return "V6".equals(DeviceUtils.getSystemProperty("ro.miui.ui.version.name"));
    }
}
