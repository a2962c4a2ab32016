/*
 * Lazily creates a singleton that keeps the push service and its context in static fields and
 * builds a push id from the device id. The first getInstance call fixes the service, the context
 * and pushId; arguments passed to later calls are ignored.
 */
package com.qihoo.browser.push;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.browser.push.utils.ConfigUtil;
import com.qihoo.browser.push.utils.DeviceIdUtils;
import com.qihoo.browser.push.utils.DeviceUtils;
import com.qihoo.browser.push.utils.LogUtils;

import push.ResourceReleaser;

public class PushServiceHelper {
    private static PushServiceHelper instance   = null;
    private static PushServiceImpl   service;
    private final String             tag        = "Push";
    private static Context           context;
    private ResourceReleaser connection =   null;

    private PushServiceHelper() {
    }

    public static PushServiceHelper getInstance(PushServiceImpl pushService) {
        if (instance == null) {
            instance = new PushServiceHelper();
            service = pushService;
            context = service.getContext();
            // The push id is computed here because getPushId may need the context stored on the
            // previous line.
            getPushId();
        }
        return instance;
    }

    private static String pushId = null;

    public static String getPushId() {
        if (pushId == null) {
            String deviceId;
            deviceId = ConfigUtil.verifyId;
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceIdUtils.getDeviceId(context);
            }
            if (DeviceUtils.isOsBrowser()) {
                pushId = deviceId + "@osbrowser";
            } else {
                pushId = deviceId + "@wirelessbrowser";
            }
        }
        return pushId;
    }

    /**
     * Synchronized with the null reset, so concurrent calls release a connection only once, and
     * repeat calls do nothing.
     */
    public synchronized void stopConnection() {
        if (connection != null) {
            connection.release();
            connection = null;
            LogUtils.info(tag, "reStartService--->stopMsg");
        }
    }
}
