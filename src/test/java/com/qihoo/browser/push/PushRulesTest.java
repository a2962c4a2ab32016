/*
 * Robolectric tests of the rules applied before a push is shown: how parsed messages are
 * classified, dropped and sorted, and when the no-disturb period and a message's quiet hours
 * apply. They also cover the five-second gap between dispatches and the cap of three stored news
 * notification ids. Messages are built as JSON and handed straight to PushDispatcher's parse and
 * dispatch methods.
 */
package com.qihoo.browser.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.browser.push.utils.NotifyCountUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import push.RawPayload;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest extends ServiceTestBase {

    /**
     * Wraps each message's JSON bytes in a RawPayload with 0L as its first argument and parses the
     * list with the string "test".
     */
    List parse(JSONObject... messages) {
        List raw = new ArrayList();
        for (JSONObject message : messages) {
            raw.add(new RawPayload(0L, message.toString().getBytes()));
        }
        return PushDispatcher.getInstance().parseMessages(app, "test", raw);
    }

    int typeOf(JSONObject message) {
        List parsed = parse(message);
        // A null list stands for a dropped message and maps to -1; otherwise the first message's
        // type is read.
        return parsed == null ? -1 : ((PushMessage) parsed.get(0)).getMessageType();
    }

    @Test
    public void messagesAreClassifiedAndTheUnshownKindsDropped() throws Exception {
        assertEquals(30001, typeOf(browserMessage("t0", "0")));
        assertEquals(30013, typeOf(browserMessage("t13", "13")));
        // Another product (10000), another class (20000), an unknown body type (30000) and the
        // kinds such as 30002 are not shown.
        assertEquals(-1, typeOf(browserMessage("p", "0").put("product", "other")));
        assertEquals(-1, typeOf(browserMessage("c", "0").put("class_id", "7")));
        assertEquals(-1, typeOf(browserMessage("u", "99")));
        assertEquals(-1, typeOf(browserMessage("t1", "1")));
        // A default-browser message (20) is kept only when its appUri resolves.
        String own = "intent:#Intent;component=com.light.news.news_push/com.qihoo.browser.pushmanager.LockScreenTipsActivity;end";
        assertEquals(30020, typeOf(browserMessage("d1", "20").put("appUri", own)));
        assertEquals(-1, typeOf(browserMessage("d2", "20")
                .put("appUri", "intent:#Intent;component=com.other.app/.Missing;end")));
        // Newest first.
        List sorted = parse(browserMessage("old", "0").put("timestamp", 1000L),
                browserMessage("new", "0").put("timestamp", 2000L));
        assertEquals("new", ((PushMessage) sorted.get(0)).getId());
        // The gap is 30 days, 2,592,000,000 ms, larger than Integer.MAX_VALUE, and the newer
        // message is still expected first.
        sorted = parse(browserMessage("old", "0").put("timestamp", 1000L),
                browserMessage("month", "0").put("timestamp", 1000L + 30L * 24 * 60 * 60 * 1000));
        assertEquals("month", ((PushMessage) sorted.get(0)).getId());
    }

    static String hhmm(int minutes) {
        return PushServiceTest.hhmm(minutes);
    }

    /**
     * Current local time in minutes since midnight; 14:05 gives 845.
     */
    static int nowInMinutes() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    @Test
    public void noDisturbPeriodMayRunOverMidnight() throws Exception {
        NotifyCountUtils settings = NotifyCountUtils.getInstance();
        PushServiceImpl impl = impl();
        // The period is off until PUSH_MSG_NO_DISTURB is set.
        assertFalse(PushDispatcher.isInNoDisturbPeriod(impl));
        settings.putBoolean("PUSH_MSG_NO_DISTURB", true);
        int now = nowInMinutes();
        // From an hour ahead round to half an hour ahead: over midnight, and now is inside.
        settings.putString("NO_DISTURB_START_TIME", hhmm(now + 60));
        // At 10:00, for instance, the period runs from 11:00 to 10:30 and so covers 10:00.
        settings.putString("NO_DISTURB_END_TIME", hhmm(now + 30));
        assertTrue(PushDispatcher.isInNoDisturbPeriod(impl));
        settings.putString("NO_DISTURB_START_TIME", hhmm(now + 30));
        settings.putString("NO_DISTURB_END_TIME", hhmm(now + 60));
        // Swapped to 10:30 to 11:00, the period lies ahead and now is outside it.
        assertFalse(PushDispatcher.isInNoDisturbPeriod(impl));
    }

    @Test
    public void quietHoursAreReadFromTheirRange() {
        PushMessage message = new PushMessage();
        int now = nowInMinutes();
        // Equal start and end count as inside; an hour of 25, a single time and non-digit hours
        // count as outside.
        String[][] cases = {
                {hhmm(now - 30) + "-" + hhmm(now + 30), "true"},
                {hhmm(now + 30) + "-" + hhmm(now + 90), "false"},
                {"08:00-08:00", "true"},
                {"25:00-01:00", "false"},
                {"08:00", "false"},
                {"ab:00-01:00", "false"},
        };
        for (String[] c : cases) {
            message.setQuietHours(c[0]);
            // The range string doubles as the assertion message, so a failing case names itself.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), message.isInQuietHours());
        }
    }

    /**
     * A message already in dispatch form: type 30001, notification id 4656, show style 0.
     */
    PushMessage basic(String id) {
        PushMessage message = new PushMessage();
        message.setId(id);
        message.setTitle("Title " + id);
        message.setMessageType(30001);
        message.setNotificationId(4656);
        message.setShowStyle("0");
        return message;
    }

    @Test
    public void messagesWithinFiveSecondsOfTheLastAreDiscarded() throws Exception {
        PushServiceImpl impl = impl();
        PushDispatcher.getInstance().dispatchMessages(Arrays.asList(basic("first")), impl);
        assertEquals("Title first", title(posted(4656)));
        // Dispatched right after the first, so it is discarded and the posted title stays "Title
        // first".
        PushDispatcher.getInstance().dispatchMessages(Arrays.asList(basic("second")), impl);
        assertEquals("Title first", title(posted(4656)));
    }

    @Test
    public void onlyTheThreeNewestNewsNotificationsAreKept() throws Exception {
        int[] ids = new int[4];
        for (int i = 0; i < 4; i++) {
            ids[i] = PushDispatcher.addNotificationId(app);
            // Posts a placeholder under each id so the test can see which one gets cancelled.
            notificationManager.notify(ids[i], new android.app.Notification());
            // Pauses between adds so no two calls fall in the same milliseconds.
            Thread.sleep(3);
        }
        // After the fourth id, the oldest notification is cancelled and the list keeps three ids,
        // newest first, joined by |.
        assertNull(posted(ids[0]));
        assertNotNull(posted(ids[1]));
        assertEquals(ids[3] + "|" + ids[2] + "|" + ids[1],
                NotifyCountUtils.getInstance().getString("news_notification_ids", ""));
    }
}
