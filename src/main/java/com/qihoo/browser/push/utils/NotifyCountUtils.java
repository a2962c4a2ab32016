/*
 * Keeps push settings and counters in the SharedPreferences file "push_notify_count", behind one
 * shared instance. getInstance(context) must run first: it builds the instance from the
 * application context. getInstance() only returns what was built, and is null before that. All
 * writes go through apply, so they are asynchronous. Typed getters fix each setting's key and
 * default.
 */
package com.qihoo.browser.push.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The push settings and counters, in one SharedPreferences store. getInstance(context) sets it up
 * for the context's application; getInstance() returns it.
 */
public class NotifyCountUtils {
    /**
     * Guarded by the class lock in both getInstance methods.
     */
    private static NotifyCountUtils instance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private NotifyCountUtils(Context appContext) {
        this.appContext = appContext;
        this.preferences = appContext.getSharedPreferences("push_notify_count", Context.MODE_PRIVATE);
    }

    public static synchronized NotifyCountUtils getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by reference, so only a different application Context object replaces the
        // instance.
        if (instance == null || instance.appContext != appContext) {
            instance = new NotifyCountUtils(appContext);
        }
        return instance;
    }

    public static synchronized NotifyCountUtils getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Stores every boolean, long and string of the bundle under its own key.
     */
    public void applyBundle(Bundle bundle) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : bundle.keySet()) {
            // Values of other types, such as Integer or null, are skipped, and a key stored
            // earlier keeps its old value.
            Object value = bundle.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            }
        }
        // One apply for the whole bundle, so all its values become visible together.
        editor.apply();
    }

    public long getLastClickedTime() {
        return getLong("last_push_click_time", 0L);
    }

    public void setLastClickTime(long time) {
        putLong("last_push_click_time", time);
    }

    public long getLastUnshownTime() {
        return getLong("last_unshown_time", 0L);
    }

    public int getInfoFromPcCount() {
        return preferences.getInt("info_from_pc_count", 0);
    }

    public void setInfoFromPcCount(int count) {
        preferences.edit().putInt("info_from_pc_count", count).apply();
    }

    public void setNotifyCount(int count) {
        preferences.edit().putInt("notify_count", count).apply();
    }

    public boolean isFrequencyLimitEnabled() {
        return getBoolean("frequency_limit_enabled", false);
    }

    /**
     * The days after installation in which pushes are held back; 0 for none.
     */
    public int getFrequencyLimitDays() {
        // Read with getInt, so the key must not be written by putLong or applyBundle: a Long
        // stored there makes getInt throw ClassCastException.
        return preferences.getInt("frequency_limit_days", 0);
    }

    public boolean isPushDisabled() {
        // Push is on by default: a missing key or true means not disabled.
        return !getBoolean("is_open_push", true);
    }
}
