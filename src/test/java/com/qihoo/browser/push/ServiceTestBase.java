package com.qihoo.browser.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.browser.pushmanager.PushService;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import push.TestSupport;

/**
 * Runs the host stand-in's PushService on a Wi-Fi device, with a local image server, and hands it
 * messages as the host does.
 */
public abstract class ServiceTestBase {
    Application app;
    NotificationManager notificationManager;
    ServiceController<PushService> service;
    HttpServer images;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The program keeps these in static fields across services; each test starts clean.
        PushDispatcher.recordStore = null;
        TestSupport.setField(PushSuspendView.class, "instance", null);
        allowNextDispatch();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        images = TestSupport.startImageServer();
        service = Robolectric.buildService(PushService.class).create();
    }

    @After
    public void stopService() {
        service.destroy();
        images.stop(0);
    }

    PushServiceImpl impl() throws Exception {
        java.lang.reflect.Field field = PushService.class.getDeclaredField("delegate");
        field.setAccessible(true);
        return (PushServiceImpl) field.get(service.get());
    }

    /**
     * Forgets the last dispatch, so the next message is not held back by the 5-second limit.
     */
    static void allowNextDispatch() throws Exception {
        TestSupport.setField(PushDispatcher.getInstance(), "lastDispatchTime", 0L);
    }

    /**
     * Hands the message to the service as the host does, and waits until the push thread has
     * handled it.
     */
    void push(JSONObject message) throws Exception {
        Intent start = new Intent(app, PushService.class);
        start.putExtra("startType", "test");
        start.putExtra("PUSH_EXTRA", message.toString());
        service.withIntent(start).startCommand(0, 1);
        drainPushThread();
    }

    static void drainPushThread() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        ThreadDispatcher.postToBackground(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    /**
     * A message in the browser's own format.
     */
    static JSONObject browserMessage(String id, String bodyType) throws Exception {
        return new JSONObject().put("product", "wirelessbrowser").put("id", id).put("title", "Title " + id)
                .put("content", "Content " + id).put("url", "https://news.example.com/" + id).put("class_id", "1")
                .put("body_type", bodyType).put("show_style", "0");
    }

    Notification posted(int id) {
        return shadowOf(notificationManager).getNotification(id);
    }

    static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
