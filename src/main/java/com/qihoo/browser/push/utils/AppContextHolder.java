/*
 * Two public constant strings for log tags; the class has no behaviour.
 */
package com.qihoo.browser.push.utils;

public class AppContextHolder {
    public static final String TAG = "PushService";
    public static final String LOG_TAG = "PushReceiver";
}
