package com.qihoo.browser.push.utils;

import android.content.Intent;

public class IntentUtils {
    /**
     * null when the intent's extras can't be read, such as extras of an unknown class.
     */
    public static String getStringExtra(Intent intent, String name) {
        try {
            return intent.getStringExtra(name);
        } catch (Exception e) {
            return null;
        }
    }
}
