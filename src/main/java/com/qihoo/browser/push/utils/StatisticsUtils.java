package com.qihoo.browser.push.utils;

import android.content.Context;

import java.util.Map;

/**
 * The statistics service is not part of this project: every event is written to the log with its
 * name and values.
 */
public class StatisticsUtils {
    static final String TAG = "PushStat";

    public static void init(Context context) {
        LogUtils.info(TAG, "init " + context.getPackageName());
    }

    /**
     * A push event: the message id, whether it came from the new server, how it was shown, its
     * tone and its push channel.
     */
    public static void onEvent(String event, String id, boolean fromNewServer, String showType, String tone,
                               String channel) {
        LogUtils.info(TAG, event + " id=" + id + " new_server=" + fromNewServer + " show_type=" + showType
                + " tone=" + tone + " channel=" + channel);
    }

    public static void onEvent(String event, Map values) {
        LogUtils.info(TAG, event + " " + values);
    }

    public static void onEvent(String event, String value) {
        LogUtils.info(TAG, event + " " + value);
    }

    public static void reportEvent(String event) {
        LogUtils.info(TAG, event);
    }

    public static void reportError(String error, Map values) {
        LogUtils.error(TAG, error + " " + values);
    }

    public static void reportArrival(String event, String id, String channel, boolean fromNewServer, String extra) {
        LogUtils.info(TAG, event + " id=" + id + " channel=" + channel + " new_server=" + fromNewServer
                + " extra=" + extra);
    }

    public static void reportReceived(String id) {
        LogUtils.info(TAG, "received " + id);
    }

    public static void recordShow(String id) {
        LogUtils.info(TAG, "shown " + id);
    }

    public static void recordClick(String id) {
        LogUtils.info(TAG, "clicked " + id);
    }
}
