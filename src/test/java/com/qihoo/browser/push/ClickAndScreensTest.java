/*
 * Robolectric tests of what happens after a push is shown: taps on notifications and click
 * broadcasts and the target each one picks, and the delete broadcast. They also cover the floating
 * banner's timeout, taps, rate limit and swipe thresholds, and the lock-screen activity's list,
 * close gestures and hand-off to other apps. Each test drives the app through broadcasts, pending
 * intents, touch events or activity controllers. It then checks the next started activity, the
 * PushStat log lines or the stored settings through the test shadows.
 */
package com.qihoo.browser.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.light.news.news_push.R;
import com.qihoo.browser.push.utils.NotifyCountUtils;
import com.qihoo.browser.pushmanager.LockScreenTipsActivity;
import com.qihoo.browser.pushmanager.PushService;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import push.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ClickAndScreensTest extends ServiceTestBase {
    /**
     * Activity class the tests expect a url open to start, with the url in the flag_push_url
     * extra.
     */
    static final String LAUNCHER = "com.qihoo.browser.launcher.LauncherActivity";
    /**
     * Intent URI naming a component in another package; installOtherApp makes it resolvable.
     */
    static final String OTHER_APP = "intent:#Intent;component=com.other.app/.Main;end";

    /**
     * Pops the oldest activity start recorded by the shadow application, so each call consumes one
     * start.
     */
    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Registers a resolve entry for the parsed OTHER_APP intent with the shadow package manager,
     * so a lookup of that intent finds the other app.
     */
    void installOtherApp() {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = "com.other.app";
        activity.name = "com.other.app.Main";
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = "com.other.app";
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = activity;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(PushIntents.parseIntentUri(OTHER_APP), info);
    }

    @Test
    public void tapOnTheNotificationOpensItsUrlAndDismissesTheBanner() throws Exception {
        // This push also brings up the banner, so the tap is expected to dismiss it as well.
        push(browserMessage("c1", "0"));
        ShadowLooper.idleMainLooper();
        assertTrue(PushSuspendView.isShowing);

        // Sends the notification's own pending intent, as a tap would; 4656 is the id the basic
        // notification is posted under.
        posted(4656).contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent started = nextStarted();
        assertEquals(LAUNCHER, started.getComponent().getClassName());
        assertEquals("https://news.example.com/c1", started.getStringExtra("flag_push_url"));
        assertTrue(NotifyCountUtils.getInstance().getLastClickedTime() > 0);
        assertFalse(PushSuspendView.isShowing);
    }

    /**
     * Adds the given extras to a click broadcast with body type 0 and a fallback url, then runs
     * the main looper so the receiver handles it before the started activity is read.
     */
    void click(Intent extras) {
        Intent click = new Intent("com.light.news.push_receive").putExtras(extras);
        click.putExtra("id", "click").putExtra("body_type", "0").putExtra("url", "https://news.example.com/url");
        app.sendBroadcast(click);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void clickPrefersTheAppUriThenTheNewsJumpThenTheUriThenTheUrl() throws Exception {
        installOtherApp();
        // An appUri for another package is expected to go through the lock-screen tips activity,
        // with the target URI in launcher_other_app_key.
        click(new Intent().putExtra("appUri", OTHER_APP));
        Intent viaTips = nextStarted();
        assertEquals("com.qihoo.browser.pushmanager.LockScreenTipsActivity", viaTips.getComponent().getClassName());
        assertEquals("com.other.app", Intent.parseUri(viaTips.getStringExtra("launcher_other_app_key"), 0)
                .getComponent().getPackageName());

        String own = "intent:#Intent;component=" + app.getPackageName() + "/" + LockScreenTipsActivity.class.getName() + ";end";
        // An appUri inside this package is started without that hand-off.
        click(new Intent().putExtra("appUri", own));
        assertFalse(nextStarted().hasExtra("launcher_other_app_key"));

        JSONObject news = PushServiceTest.newsMessage("click-news", new JSONObject());
        // With pushRawData holding a news message, the news page class arrives in the S1 extra.
        click(new Intent().putExtra("pushRawData", news.toString()));
        assertEquals("com.qihoo360.newssdk.page.NewsWebViewPage", nextStarted().getStringExtra("S1"));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example.com/uri"));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.other.app";
        viewer.activityInfo.name = "com.other.app.Viewer";
        // Registers a viewer, so the plain uri resolves and is opened with ACTION_VIEW.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, viewer);
        click(new Intent().putExtra("uri", "https://news.example.com/uri"));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        // A uri that nothing resolves falls back to the url extra.
        click(new Intent().putExtra("uri", "unhandled://x"));
        assertEquals("https://news.example.com/url", nextStarted().getStringExtra("flag_push_url"));

        // A click sent without a body type.
        app.sendBroadcast(new Intent("com.light.news.push_receive").putExtra("uri", "unhandled://x")
                .putExtra("url", "https://news.example.com/untyped"));
        ShadowLooper.idleMainLooper();
        // Even without body_type, the url extra is still opened.
        assertEquals("https://news.example.com/untyped", nextStarted().getStringExtra("flag_push_url"));
    }

    @Test
    public void deleteForgetsTheNotificationId() throws Exception {
        // Stores a fresh notification id, which the delete broadcast must remove from
        // news_notification_ids.
        int id = PushDispatcher.addNotificationId(app);
        app.sendBroadcast(new Intent("com.light.news.push_delete").putExtra("notification_id", id));
        ShadowLooper.idleMainLooper();
        // Waits a little before adding another id, so the next addNotificationId call does not
        // fall in the same milliseconds as the first.
        Thread.sleep(2);
        PushDispatcher.addNotificationId(app);
        assertFalse(NotifyCountUtils.getInstance().getString("news_notification_ids", "").contains(String.valueOf(id)));
    }

    /**
     * Banner message with type 30001 and notification id 4656, the values the basic browser push
     * has in these tests.
     */
    PushMessage bannerMessage() {
        PushMessage message = new PushMessage();
        message.setTitle("Banner title");
        message.setContent("Banner text");
        message.setUrl("https://news.example.com/banner");
        message.setId("banner-1");
        message.setMessageType(30001);
        message.setNotificationId(4656);
        return message;
    }

    PushSuspendView showBanner() {
        // Clears the last show time so the banner's five-minute limit lets it show.
        NotifyCountUtils.getInstance().putLong("suspend_last_show_time", 0L);
        PushIntents.showSuspendNotice(app, null, bannerMessage());
        ShadowLooper.idleMainLooper();
        PushSuspendView banner = PushSuspendView.getInstance(app);
        // Measures and lays out the banner at 400 x 90 by hand; the swipe thresholds below are
        // fractions of these sizes.
        banner.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 400, 90);
        return banner;
    }

    @Test
    public void bannerShowsHidesOpensAndCloses() throws Exception {
        PushSuspendView banner = showBanner();
        assertTrue(PushSuspendView.isShowing);
        assertEquals("Banner title", ((TextView) banner.findViewById(R.id.title)).getText().toString());
        assertEquals("Banner text", ((TextView) banner.findViewById(R.id.sub_title)).getText().toString());
        // After nine seconds of main-looper time with no interaction, the banner is expected to
        // have hidden itself.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(PushSuspendView.isShowing);

        // A tap on the banner body opens its url and hides it, while the close icon only hides it.
        showBanner().findViewById(R.id.root_view).performClick();
        assertFalse(PushSuspendView.isShowing);
        assertEquals("https://news.example.com/banner", nextStarted().getStringExtra("flag_push_url"));

        showBanner().findViewById(R.id.close_icon).performClick();
        assertFalse(PushSuspendView.isShowing);
    }

    @Test
    public void bannerShowsAtMostOnceInFiveMinutes() {
        // This first show stores the show time, so a second show right away is refused.
        showBanner().findViewById(R.id.close_icon).performClick();
        PushIntents.showSuspendNotice(app, null, bannerMessage());
        ShadowLooper.idleMainLooper();
        assertFalse(PushSuspendView.isShowing);
        // Backdates the last show to 300001 ms ago, 1 ms past five minutes, which lets the next
        // show through.
        NotifyCountUtils.getInstance().putLong("suspend_last_show_time", System.currentTimeMillis() - 300001L);
        PushIntents.showSuspendNotice(app, null, bannerMessage());
        ShadowLooper.idleMainLooper();
        assertTrue(PushSuspendView.isShowing);
    }

    /**
     * Drags the banner by (dx, dy) and holds it there for a second before lifting, so the swipe
     * ends without fling speed. The drag counts from the second move: 40 px in.
     */
    static void swipe(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float[][] steps = {{0, 0}, {20, 20}, {40, 40}, {60, 60}, {dx, dy}, {dx, dy}};
        for (int i = 0; i < steps.length; i++) {
            // Only the swiped axis moves; the other stays at the banner centre, (200, 45).
            float x = 200 + (dx == 0 ? 0 : steps[i][0]);
            // Vertical steps move 20, 40 and 60 px in the direction of dy: for dy = -80,
            // signum(80) is 1 and y goes 25, 5, -15.
            float y = 45 - (dy == 0 ? 0 : Math.signum(-dy) * steps[i][1]);
            // The last two moves sit at the full offset; in a horizontal swipe dy is 0, so y stays
            // 45.
            if (i == steps.length - 2 || i == steps.length - 1) {
                y = 45 + dy;
            }
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Moves come 200 ms apart and the last is held 1000 ms longer at the same spot, so the
            // final move is at 2000 ms and release at 2200 ms with no speed left.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200L * i + (i == steps.length - 1 ? 1000 : 0), action, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, 200 + dx, 45 + dy, 0));
        // Runs a second of main-looper time for whatever the release starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void swipesPastHalfTheWidthOrTwoThirdsOfTheHeightRemoveTheBanner() {
        // The banner is 400 x 90: half its width is 200 px, two thirds of its height 60 px.
        swipe(showBanner(), 150, 0);
        // Counted from 40 px in, 150 is a 110 px drag, under 200, so the banner stays; 300 is a
        // 260 px drag and removes it.
        assertTrue(PushSuspendView.isShowing);
        swipe(PushSuspendView.getInstance(app), 300, 0);
        assertFalse(PushSuspendView.isShowing);
        swipe(showBanner(), 0, -80);
        // Counted the same way, -80 is a 40 px drag, under 60, so the banner stays; -130 is 90 px
        // and removes it.
        assertTrue(PushSuspendView.isShowing);
        swipe(PushSuspendView.getInstance(app), 0, -130);
        assertFalse(PushSuspendView.isShowing);
    }

    /**
     * Builds the lock-screen activity with the given intent and runs setup, taking it through to
     * resumed and visible.
     */
    ActivityController<LockScreenTipsActivity> lockScreen(Intent intent) {
        return Robolectric.buildActivity(LockScreenTipsActivity.class, intent).setup();
    }

    /**
     * Extras for one lock-screen item: title, a subtitle derived from it, icon url, target url and
     * type 30001.
     */
    static Intent tips(String title, String iconUrl) {
        return new Intent().putExtra("title", title).putExtra("subTitle", "sub " + title).putExtra("iconUrl", iconUrl)
                .putExtra("url", "https://news.example.com/" + title).putExtra("type", 30001);
    }

    /**
     * Reads the title text of the list row at index.
     */
    static String itemTitle(ViewGroup list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void lockedScreenListsThePushAndOpensTheTappedOne() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // With the keyguard locked, a push is expected to start the lock-screen activity.
        shadowOf(keyguard).setKeyguardLocked(true);
        push(browserMessage("lock", "0"));
        Intent shown = nextStarted();
        assertEquals(LockScreenTipsActivity.class.getName(), shown.getComponent().getClassName());

        Activity activity = lockScreen(shown).get();
        ViewGroup list = activity.findViewById(R.id.content_layout);
        assertEquals("Title lock", itemTitle(list, 0));
        // Tapping the row finishes the activity, opens the item's url and stores the click time.
        list.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("https://news.example.com/lock", shadowOf(activity).getNextStartedActivity().getStringExtra("flag_push_url"));
        assertTrue(NotifyCountUtils.getInstance().getLong("last_push_click_time", 0L) > 0);
    }

    @Test
    public void lockScreenKeepsThreeNewestAndMakesTheFirstLoadedIconLarge() throws Exception {
        // Four items arrive one by one; only "two" has an icon served by the images server, and
        // the others have empty icon urls.
        ActivityController<LockScreenTipsActivity> controller = lockScreen(tips("one", ""));
        controller.newIntent(tips("two", TestSupport.url(images, "/icon.png")));
        controller.newIntent(tips("three", ""));
        controller.newIntent(tips("four", ""));
        ViewGroup list = controller.get().findViewById(R.id.content_layout);
        // Waits until row 2, which holds "two", shows a large image, since the load does not
        // finish at once.
        TestSupport.waitFor(() -> list.getChildAt(2).findViewById(R.id.large_image) != null);
        // Rows are newest first and capped at three, so "one" is gone.
        assertEquals(3, list.getChildCount());
        assertEquals("four", itemTitle(list, 0));
        assertEquals("three", itemTitle(list, 1));
        assertEquals("two", itemTitle(list, 2));
        // The newest row has no large image; only the row whose icon loaded shows one.
        assertNull(list.getChildAt(0).findViewById(R.id.large_image));
    }

    @Test
    public void lockScreenFinishesOnCloseFlingAndDismissBroadcast() {
        Activity closed = lockScreen(tips("a", "")).get();
        closed.findViewById(R.id.close_img).performClick();
        assertTrue(closed.isFinishing());

        Activity flung = lockScreen(tips("b", "")).get();
        long t = SystemClock.uptimeMillis();
        // A 300 px rightward gesture over 20 ms counts as a fling that closes the activity.
        flung.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        flung.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        flung.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 400, 100, 0));
        assertTrue(flung.isFinishing());

        Activity dismissed = lockScreen(tips("c", "")).get();
        // The dismiss broadcast closes an open lock-screen activity.
        app.sendBroadcast(new Intent("push_lock_screen_activity_dismiss"));
        ShadowLooper.idleMainLooper();
        assertTrue(dismissed.isFinishing());
    }

    @Test
    public void launchOutsideThePackageGoesThroughTheLockScreenActivity() throws Exception {
        installOtherApp();
        // A launch intent for another package is wrapped in the lock-screen tips activity.
        Intent viaTips = PushIntents.getLaunchIntent(app, OTHER_APP);
        assertEquals(LockScreenTipsActivity.class.getName(), viaTips.getComponent().getClassName());

        Activity activity = lockScreen(viaTips).get();
        // Started with such an intent, the activity starts the other app and finishes at once.
        assertTrue(activity.isFinishing());
        assertEquals("com.other.app", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        ActivityController<LockScreenTipsActivity> shown = lockScreen(tips("a", ""));
        // The hand-off also works when the activity is already showing and gets the intent as a
        // new intent.
        shown.newIntent(viaTips);
        assertEquals("com.other.app", shadowOf(shown.get()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void oemClickRunsTheNewsJumpAndReportsItOncePerPush() throws Exception {
        JSONObject news = PushServiceTest.newsMessage("oem", new JSONObject());
        // The same OEM click arrives twice; each one opens the news url, but only one report is
        // expected.
        for (int i = 0; i < 2; i++) {
            Intent start = new Intent(app, PushService.class).putExtra("startType", "oem")
                    .putExtra("PUSH_EXTRA", news.toString()).putExtra("FROM_OEM_NOTIFICATION", true);
            service.withIntent(start).startCommand(0, 1);
            assertEquals("https://news.example.com/oem", nextStarted().getStringExtra("extra_key_initial_url"));
        }
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushStat")) {
            // Counts PushStat log lines for the click of push p-oem, the push_id newsMessage
            // builds from the id "oem".
            reports += item.msg.startsWith("Push_onClick_Browser_new id=p-oem") ? 1 : 0;
        }
        assertEquals(1, reports);
    }
}
