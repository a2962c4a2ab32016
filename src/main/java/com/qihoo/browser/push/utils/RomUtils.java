/*
 * True only when the MIUI version property reads exactly "V6".
 */
package com.qihoo.browser.push.utils;

public class RomUtils {
    public static boolean isMiuiV6() {
        return "V6".equals(DeviceUtils.getSystemProperty(DeviceUtils.MIUI_VERSION_PROPERTY));
    }
}
