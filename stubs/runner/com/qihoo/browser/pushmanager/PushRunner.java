/*
 * Drives PushService under Robolectric the way a host would: it fakes a connected Wi-Fi network,
 * creates the service and hands it the text of the file named by push.message as the PUSH_EXTRA
 * extra. It then runs the main looper for push.seconds (3 by default) and prints the
 * notifications, broadcasts, started activities and PushStat log lines that result before
 * destroying the service.
 */
package com.qihoo.browser.pushmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.notification.StatusBarNotification;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start of the stand-in host, not a test: runs PushService under Robolectric on a Wi-Fi
 * device, hands it the push message of the file named by -Dpush.message, keeps it (and its local
 * server on 127.0.0.1:39537) running for -Dpush.seconds, then prints what came of it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRunner {

    @Test
    public void run() throws Exception {
        String message = new String(Files.readAllBytes(Paths.get(System.getProperty("push.message"))),
                StandardCharsets.UTF_8);
        long seconds = Long.parseLong(System.getProperty("push.seconds", "3"));
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));

        ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
        Intent start = new Intent(app, PushService.class);
        start.putExtra("startType", "runner");
        start.putExtra("PUSH_EXTRA", message);
        service.get().onStartCommand(start, 0, 1);
        System.out.println("Service started; local server on http://127.0.0.1:39537 for " + seconds + " s");
        for (long end = System.nanoTime() + seconds * 1_000_000_000L; System.nanoTime() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : shadowOf(nm).getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("Notification id=" + posted.getId() + " title="
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " text="
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            System.out.println("Broadcast " + broadcast.getAction() + " " + broadcast.getExtras());
        }
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("Activity " + started.getComponent() + " " + started.getExtras());
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushStat")) {
            System.out.println("Statistics: " + item.msg);
        }
        service.destroy();
    }
}
