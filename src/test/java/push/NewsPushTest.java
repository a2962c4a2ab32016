/*
 * Tests how a news push message is parsed, validated and turned into an activity start. Messages
 * are built as JSON with base64-encoded jump items. check runs only the validator. processMessage
 * adds the route step, which logs arrival and rejects repeats. dispatchMessage goes on to start
 * the page. configure runs before each test and can be called again mid-test, so the launch-mode
 * and native-web flags apply to the messages dispatched after it.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NewsPushTest {
    /**
     * Class names the tests expect either as the started component or in the S1 extra, depending
     * on the launch mode.
     */
    static final String WEB_PAGE = "com.qihoo360.newssdk.page.NewsWebViewPage";
    static final String NATIVE_WEB_PAGE = "com.qihoo360.newssdk.page.NewsNativeWebPage";
    static final String LAUNCHER = "com.qihoo.browser.launcher.LauncherActivity";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        configure(true, false);
    }

    /**
     * The configuration of PushInitializer, with the launch mode and native web chosen.
     */
    void configure(boolean listenerMode, boolean nativeWeb) {
        // PushInitializer runs first, then PushConfig.init with the two flags. With listenerMode
        // true, starts go through LAUNCHER; with false, the page is started itself.
        PushInitializer.initialize(app);
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_IS_SUPPORT_STARTACTIVITY", listenerMode);
        bundle.putBoolean("KEY_IS_SUPPORT_NATIVEWEB", nativeWeb);
        PushConfig.init(app, bundle);
    }

    static String base64(String text) {
        // NO_WRAP keeps the encoded item on one line, with no line breaks inside the JSON string.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    static JSONObject jump(String type, String item) throws Exception {
        return new JSONObject().put("type", type).put("item", base64(item));
    }

    static JSONObject article(String url) throws Exception {
        // An article in the form jump types 2 and 4 take: f names the kind and u the page URL, and
        // the whole object goes base64-encoded into item.
        return new JSONObject().put("f", "Article").put("u", url);
    }

    static JSONObject news(String newsId, JSONObject jumpData) throws Exception {
        // With protocolv 2, sv 8 and sdkv 4 the message passes the check. push_id, task_id and the
        // notify_data title all derive from newsId, so each test's messages stay distinct.
        return new JSONObject().put("protocolv", "2").put("sv", "8").put("sdkv", "4").put("push_id", "p-" + newsId)
                .put("task_id", "t-" + newsId).put("news_id", newsId).put("jump_data", jumpData)
                .put("notify_data", new JSONObject().put("main_title", "News " + newsId).put("sub_title", "Sub"));
    }

    static int check(JSONObject message) {
        return PushValidator.checkPushAvailable(PushMessage2.parse(message.toString()));
    }

    @Test
    public void routeAnswersTheCheckWithTheNotifyData() throws Exception {
        String message = news("route-1", jump("1", "https://news.example.com/1")).toString();
        RouteResult first = PushConfig.processMessage(app, message);
        assertEquals(0, first.code);
        assertEquals("News route-1", first.target.mainTitle);
        boolean arrived = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushStat")) {
            // Arrival is logged under the PushStat tag, with the event and news_id in the message
            // text.
            arrived |= item.msg.contains("event=arrived") && item.msg.contains("news_id=route-1");
        }
        assertTrue(arrived);

        // The same message routed a second time is refused with -2.
        assertEquals(-2, PushConfig.processMessage(app, message).code);
    }

    @Test
    public void versionsAndTypesDecideWhetherAPushCanBeShown() throws Exception {
        // Raising any one of the three versions above the value news() uses makes the push
        // unsupported, giving -3. An empty or missing field, or an unknown jump type, makes it
        // invalid, giving -1.
        assertEquals(-3, check(news("v", jump("1", "u")).put("protocolv", "3")));
        assertEquals(-3, check(news("v", jump("1", "u")).put("sdkv", "5")));
        assertEquals(-3, check(news("v", jump("1", "u")).put("sv", "9")));
        assertEquals(-1, check(news("v", jump("1", "u")).put("protocolv", "")));
        JSONObject withoutNotify = news("v", jump("1", "u"));
        withoutNotify.remove("notify_data");
        assertEquals(-1, check(withoutNotify));
        // Type 2 needs an article with a non-empty u, so an empty URL fails with -1.
        assertEquals(0, check(news("v", jump("2", article("https://news.example.com/a").toString()))));
        assertEquals(-1, check(news("v", jump("2", article("").toString()))));
        assertEquals(-1, check(news("v", jump("9", "u"))));
    }

    Intent jumpWith(JSONObject jumpData) throws Exception {
        PushConfig.dispatchMessage(app, news("jump", jumpData).toString());
        // Returns the next activity the dispatch started, or null when it started none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void jumpOpensTheUrlThroughTheLauncher() throws Exception {
        Intent started = jumpWith(jump("1", "https://news.example.com/1"));
        assertEquals(LAUNCHER, started.getComponent().getClassName());
        assertEquals(WEB_PAGE, started.getStringExtra("S1"));
        assertEquals("https://news.example.com/1", started.getStringExtra("extra_key_initial_url"));
        // The launcher gets the page's URL and extra_key_refer_subscene 7 beside S1.
        assertEquals(7, started.getIntExtra("extra_key_refer_subscene", 0));

        // With listener mode off, the web page is started directly, with the URL on its own
        // intent.
        configure(false, false);
        Intent direct = jumpWith(jump("1", "https://news.example.com/1"));
        assertEquals(WEB_PAGE, direct.getComponent().getClassName());
        assertEquals("https://news.example.com/1", direct.getStringExtra("extra_key_initial_url"));
    }

    @Test
    public void relateStyleChoosesTheNativePageOnlyWithNativeWeb() throws Exception {
        configure(true, true);
        // With native web on, relatestyle=2 in the URL picks the native page and relatestyle=3
        // picks the plain one.
        assertEquals(NATIVE_WEB_PAGE, jumpWith(jump("1", "https://n.example.com/?relatestyle=2&x=1")).getStringExtra("S1"));
        assertEquals(WEB_PAGE, jumpWith(jump("1", "https://n.example.com/?relatestyle=3")).getStringExtra("S1"));
        // For type 2 the native page gets the whole article JSON as extra_key_initial_template,
        // with its u unchanged.
        Intent detail = jumpWith(jump("2", article("https://n.example.com/?relatestyle=1").toString()));
        assertEquals(NATIVE_WEB_PAGE, detail.getStringExtra("S1"));
        assertEquals("https://n.example.com/?relatestyle=1",
                new JSONObject(detail.getStringExtra("extra_key_initial_template")).getString("u"));

        // With native web off, the same relatestyle=2 URL opens the plain web page.
        configure(true, false);
        assertEquals(WEB_PAGE, jumpWith(jump("1", "https://n.example.com/?relatestyle=2")).getStringExtra("S1"));
    }

    @Test
    public void portalGetsTheTemplateListAndTheChannelWhenSet() throws Exception {
        Intent portal = jumpWith(jump("4", article("https://news.example.com/p").toString()));
        // A type 4 jump sends the launcher itself as S1, with the article as the first entry in a
        // JSON array of template strings.
        assertEquals(LAUNCHER, portal.getStringExtra("S1"));
        JSONArray templates = new JSONArray(portal.getStringExtra("extra_key_initial_template_list"));
        assertEquals("https://news.example.com/p", new JSONObject(templates.getString(0)).getString("u"));
        // No channel field in the jump data means no extra_key_channel extra at all.
        assertFalse(portal.hasExtra("extra_key_channel"));

        Intent channel = jumpWith(jump("4", article("https://news.example.com/p").toString()).put("channel", "sports"));
        assertEquals("sports", channel.getStringExtra("extra_key_channel"));
        // The channel jump started just the one activity read above.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A system notification's click jumps without the check: with neither article nor channel
        // the portal opens with no templates.
        NewsJumper.jumpFromPush(PushMessage2.parse(news("bare", new JSONObject().put("type", "4")).toString()), 0);
        assertEquals("[]", shadowOf(app).getNextStartedActivity().getStringExtra("extra_key_initial_template_list"));
    }
}
