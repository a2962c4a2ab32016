/*
 * Robolectric tests of the push service end to end: start-up and tear-down, reconnects on
 * connectivity change and client errors, and how browser and news pushes become notifications in
 * each show style. They also cover tone muting in quiet hours, the counted PC message, special
 * kinds that broadcast or change settings, and the switches and no-disturb period that hold pushes
 * back. Helpers read the PushStat log, the shadow notification manager and the recorded
 * broadcasts. allowNextDispatch clears the gap between pushes.
 */
package com.qihoo.browser.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.service.notification.StatusBarNotification;
import android.util.Base64;

import com.light.news.news_push.R;
import com.qihoo.browser.push.utils.NotifyCountUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import push.NetworkMonitor;
import push.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest extends ServiceTestBase {

    /**
     * True when any log line under the tag contains the text.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * HTTP status of a GET to url, disconnecting in every case; a refused connection surfaces as
     * an IOException.
     */
    static int httpStatus(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void lifecycleStartsAndStopsEveryPart() throws Exception {
        // The service's local HTTP server is expected to answer with 200 once started.
        assertEquals(200, httpStatus("http://127.0.0.1:39537/getClientInfo"));
        boolean monitored = false;
        // Looks for a NetworkMonitor among the receivers the shadow application has registered.
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            monitored |= wrapper.broadcastReceiver instanceof NetworkMonitor;
        }
        assertTrue(monitored);
        // Waits for pushLastDottingTime to be stored, then expects the online event in the log.
        TestSupport.waitFor(() -> NotifyCountUtils.getInstance().getLong("pushLastDottingTime", -1L) > 0);
        assertTrue(logged("PushStat", "event=online"));

        Intent keepAlive = new Intent(app, com.qihoo.browser.pushmanager.PushService.class);
        keepAlive.putExtra("startType", "KeepAlive_Alarm");
        // A KeepAlive_Alarm start command is expected to log its start type.
        service.withIntent(keepAlive).startCommand(0, 1);
        assertTrue(logged("PushStat", "KeepAlive_Alarm"));

        push(browserMessage("life", "0"));
        assertNotNull(posted(4656));
        // Destroying the service removes every notification and stops the local server, so the
        // next request must fail.
        service.destroy();
        assertEquals(0, shadowOf(notificationManager).size());
        try {
            httpStatus("http://127.0.0.1:39537/getClientInfo");
            throw new AssertionError("the local server still answers");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void connectivityChangeAndClientErrorReconnect() throws Exception {
        PushServiceImpl impl = impl();
        // A connectivity broadcast triggers one reconnect at once.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, impl.reconnectIndex);

        app.sendBroadcast(new Intent("com.light.news.client_error"));
        ShadowLooper.idleMainLooper();
        // A client error does not reconnect at once; after 61 s of looper time the index reaches
        // 2, so the retry comes later within that time.
        assertEquals(1, impl.reconnectIndex);
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, impl.reconnectIndex);
    }

    @Test
    public void browserPushIsShownOnceAsTheBasicNotification() throws Exception {
        push(browserMessage("b1", "0"));

        Notification notification = posted(4656);
        assertNotNull(notification);
        assertEquals("Title b1", title(notification));
        assertEquals("Content b1", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The tap is a push_receive broadcast carrying the message url, the same broadcast
        // ClickAndScreensTest sends by hand.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.light.news.push_receive", click.getAction());
        assertEquals("https://news.example.com/b1", click.getStringExtra("url"));

        notificationManager.cancelAll();
        // Lifts the gap between dispatches so the repeat is not refused for timing; it is then
        // refused as the same id.
        allowNextDispatch();
        push(browserMessage("b1", "0"));
        assertNull(posted(4656));
    }

    /**
     * Pushes a browser message in the given show style, with the image url under key when key is
     * set, then waits for notification 4656 and returns it.
     */
    Notification styled(String id, String style, String key, String imagePath) throws Exception {
        notificationManager.cancelAll();
        allowNextDispatch();
        JSONObject message = browserMessage(id, "0").put("show_style", style);
        if (key != null) {
            message.put(key, TestSupport.url(images, imagePath));
        }
        // Style 5 needs a hot_search list, so four rows with empty icons are added.
        if ("5".equals(style)) {
            JSONArray rows = new JSONArray();
            for (int i = 1; i <= 4; i++) {
                rows.put(new JSONObject().put("text", "hot " + i).put("url", "https://s.example.com/" + i).put("icon", ""));
            }
            message.put("hot_search", rows);
        }
        push(message);
        TestSupport.waitFor(() -> posted(4656) != null);
        return posted(4656);
    }

    @Test
    public void eachStyleOnWifiPostsItsOwnLayoutWithTheFetchedImage() throws Exception {
        assertEquals(R.layout.push_icon_style, styled("s1", "1", "icon_url", "/icon.png").contentView.getLayoutId());
        Notification bigImage = styled("s4", "4", "img_url", "/icon.png");
        assertEquals("android.app.Notification$BigPictureStyle", bigImage.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(R.layout.push_hotsearch_layout, styled("s5", "5", null, null).contentView.getLayoutId());
        assertEquals(R.layout.push_banner_layout, styled("s7", "7", "img_url", "/icon.png").contentView.getLayoutId());
        assertEquals(R.layout.push_banner_layout_large,
                styled("s8", "8", "img_url", "/icon.png").bigContentView.getLayoutId());

        // When the image can't be fetched, the styled layout is dropped and a basic notification
        // with the same title is posted.
        Notification fallback = styled("s7-missing", "7", "img_url", "/missing.png");
        assertNull(fallback.contentView);
        assertEquals("Title s7-missing", title(fallback));
    }

    /**
     * Builds a news-SDK message whose item is the Base64 of its url; for id "n1" the push_id is
     * p-n1 and the task_id is t-n1, and the given notify_data gains both titles.
     */
    static JSONObject newsMessage(String id, JSONObject notifyData) throws Exception {
        // NO_WRAP keeps the Base64 on one line, with no trailing newline.
        String item = Base64.encodeToString(("https://news.example.com/" + id).getBytes("UTF-8"), Base64.NO_WRAP);
        return new JSONObject().put("protocolv", "2").put("sv", "8").put("sdkv", "4").put("push_id", "p-" + id)
                .put("task_id", "t-" + id).put("news_id", id)
                .put("jump_data", new JSONObject().put("type", "1").put("item", item))
                .put("notify_data", notifyData.put("main_title", "News " + id).put("sub_title", "Sub " + id));
    }

    /**
     * Finds an active notification by its title; null if none matches.
     */
    StatusBarNotification postedWithTitle(String title) {
        for (StatusBarNotification posted : shadowOf(notificationManager).getActiveNotifications()) {
            if (title.equals(title(posted.getNotification()))) {
                return posted;
            }
        }
        return null;
    }

    @Test
    public void newsSdkPushShowsTheTwoImageNotification() throws Exception {
        push(newsMessage("n1", new JSONObject().put("icon_url", TestSupport.url(images, "/icon.png"))
                .put("big_image", TestSupport.url(images, "/icon.png"))));
        TestSupport.waitFor(() -> postedWithTitle("News n1") != null);

        Notification notification = postedWithTitle("News n1").getNotification();
        assertEquals("android.app.Notification$BigPictureStyle", notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(notification.getLargeIcon());
        assertEquals(R.drawable.app_icon_5_0_push, notification.getSmallIcon().getResId());
        // Outside quiet hours the click intent carries push_tone "default".
        assertEquals("default", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("push_tone"));
    }

    @Test
    public void quietHoursMuteTheTone() throws Exception {
        java.util.Calendar now = java.util.Calendar.getInstance();
        int minutes = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
        // Quiet hours from an hour before now to an hour after, in HH:mm-HH:mm form.
        push(newsMessage("quiet", new JSONObject().put("mute_time_quantum", hhmm(minutes - 60) + "-" + hhmm(minutes + 60))));
        TestSupport.waitFor(() -> postedWithTitle("News quiet") != null);

        Notification notification = postedWithTitle("News quiet").getNotification();
        // Inside quiet hours the tone extra is the string "null".
        assertEquals("null", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("push_tone"));
    }

    static String hhmm(int minutes) {
        // Wraps into one day first, so -30 becomes 1410 (23:30) and 1470 becomes 30 (00:30); this
        // holds for any value above -1440.
        minutes = (minutes + 1440) % 1440;
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * True when any broadcast the shadow application recorded has the action.
     */
    boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void infoFromPcCountsInItsTitle() throws Exception {
        push(browserMessage("pc1", "9").put("title", "1 new message from PC"));
        // Body type 9 is posted under id 4665, and the second such push raises the count in the
        // title from 1 to 2.
        assertEquals("1 new message from PC", title(posted(4665)));
        allowNextDispatch();
        push(browserMessage("pc2", "9").put("title", "1 new message from PC"));
        assertEquals("2 new message from PC", title(posted(4665)));
        assertTrue(sent("refresh_frompcnews"));
    }

    @Test
    public void specialMessagesBroadcastCreateTheShortcutAndApplySettings() throws Exception {
        push(browserMessage("u13", "13").put("crash_update",
                new JSONObject().put("crash_update_title", "Update").put("crash_update_content", "Fixed").toString()));
        // Type 13 with crash_update data turns into a broadcast.
        assertTrue(sent("com.light.news.push_receive_update"));

        allowNextDispatch();
        push(browserMessage("f14", "14").put("andfix", new JSONObject().put("andfix_url", "https://p.example.com/f")
                .put("andfix_md5", "abc").put("andfix_start_version", "1").put("andfix_end_version", "2").toString()));
        assertTrue(sent("com.light.news.andfix"));

        push(browserMessage("s15", "15").put("shortcut", new JSONObject().put("icon_name", "Daily news")
                .put("shortcut_icon_url", TestSupport.url(images, "/icon.png"))
                .put("intent", "https://news.example.com/daily").toString()));
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Type 15 pins a shortcut once its icon is fetched, so the test waits for it.
        TestSupport.waitFor(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        assertEquals("Daily news", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());

        push(browserMessage("s19", "19").put("browser_setting",
                new JSONArray().put(new JSONObject().put("setting_key", "is_open_push").put("value", "0"))));
        // Type 19 applies is_open_push 0, which turns pushes off, so a later normal push posts
        // nothing.
        assertTrue(NotifyCountUtils.getInstance().isPushDisabled());
        allowNextDispatch();
        push(browserMessage("after19", "0"));
        assertNull(posted(4656));
    }

    @Test
    public void switchedOffKindsAndTheNoDisturbPeriodAreHeldBack() throws Exception {
        NotifyCountUtils settings = NotifyCountUtils.getInstance();
        // With these three switches off, body types 2, 3 and 17 post nothing under 4659, 4658 and
        // 4673, while a type 0 push still shows.
        settings.putBoolean("PUSH_MSG_SWITCHER_READER", false);
        settings.putBoolean("PUSH_MSG_SWITCHER_VIDEO", false);
        settings.putBoolean("PUSH_MSG_SWITCHER_HONGBAO", false);
        String[][] kinds = {{"2", "4659"}, {"3", "4658"}, {"17", "4673"}};
        for (String[] kind : kinds) {
            allowNextDispatch();
            push(browserMessage("kind" + kind[0], kind[0]));
            assertNull(posted(Integer.parseInt(kind[1])));
        }
        allowNextDispatch();
        push(browserMessage("shown", "0"));
        assertNotNull(posted(4656));

        notificationManager.cancelAll();
        java.util.Calendar now = java.util.Calendar.getInstance();
        int minutes = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
        settings.putBoolean("PUSH_MSG_NO_DISTURB", true);
        // No-disturb runs from half an hour before now to half an hour after, so the push falls
        // inside and is held back.
        settings.putString("NO_DISTURB_START_TIME", hhmm(minutes - 30));
        settings.putString("NO_DISTURB_END_TIME", hhmm(minutes + 30));
        allowNextDispatch();
        push(browserMessage("disturb", "0"));
        assertNull(posted(4656));
    }
}
