package com.qihoo.browser.pushmanager;

import android.content.Intent;
import android.os.IBinder;

/**
 * Stands in for the host browser's interface of a loaded push service (the host is not part of
 * this project): the calls its Service hands on.
 */
public interface PushServiceDelegate {
    void onCreate();

    int onStartCommand(Intent intent, int flags, int startId);

    IBinder onBind(Intent intent);

    void onDestroy();
}
