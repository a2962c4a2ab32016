package com.qihoo.browser.pushmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.browser.push.PushServiceImpl;
import com.qihoo.browser.push.utils.ConfigUtil;
import com.qihoo.browser.push.utils.DeviceIdUtils;

import push.ChannelUtil;

/**
 * Stands in for the host browser's push Service (the host is not part of this project): it hands
 * in the values a host sets and drives PushServiceImpl through its lifecycle.
 */
public class PushService extends Service {
    private PushServiceDelegate delegate;

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigUtil.apkPath = getPackageCodePath();
        ConfigUtil.verifyId = DeviceIdUtils.getDeviceId(this);
        ConfigUtil.channel = ChannelUtil.getChannel(this);
        delegate = new PushServiceImpl(this);
        delegate.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return delegate.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return delegate.onBind(intent);
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }
}
