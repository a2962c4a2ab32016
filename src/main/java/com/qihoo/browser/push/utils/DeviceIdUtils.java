/*
 * Reads Settings.Secure.ANDROID_ID through the context's content resolver and returns it as is.
 */
package com.qihoo.browser.push.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtils {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
