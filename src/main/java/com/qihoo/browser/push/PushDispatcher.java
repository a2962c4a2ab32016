/*
 * Turns raw push payloads into typed PushMessage objects and decides whether each one is shown,
 * and in which notification layout. parseMessages reads each payload through
 * PushConfig.processMessage's route result or as plain JSON, assigns a numeric type with
 * resolveMessageType, drops messages that shouldIgnore rejects, and sorts the rest.
 * onMessagesArrived hands a batch to ArrivalTask on a background thread. dispatchMessages shows
 * some types at once and throttles the others to one every five seconds. showMessage deduplicates
 * by id through the shared PushHistoryStore, then routes to dispatchByStyle, the broadcast and
 * shortcut handlers, or applyBrowserSettings. Static state shared across calls includes the lazily
 * built history store, a rotating list of up to three news notification ids persisted in
 * NotifyCountUtils, and a seed for per-message notification ids.
 */
package com.qihoo.browser.push;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.qihoo.browser.push.utils.ConfigUtil;
import com.qihoo.browser.push.utils.DeviceUtils;
import com.qihoo.browser.push.utils.LogUtils;
import com.qihoo.browser.push.utils.NotifyCountUtils;
import com.qihoo.browser.push.utils.PackageInstallDates;
import com.qihoo.browser.push.utils.ResourceUtils;
import com.qihoo.browser.push.utils.StatisticsUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import push.HttpClientManager;
import push.NetworkUtils;
import push.RawPayload;
import push.PushConfig;
import push.RouteResult;

/**
 * Instance state is limited to the dispatch throttle timestamp. Everything else (history store,
 * tracked notification ids, id seed) is static, so it is shared by every caller in the process.
 */
public class PushDispatcher {

    /**
     * 当前消息
     */
    public static PushMessage currentMessage = null;
    
    /**
     * 已展示的消息ID列表
     */
    private static List notificationIds = new ArrayList();
    /**
     * 消息ID种子
     */
    private static int idSeed = (int)System.currentTimeMillis();
    /**
     * 消息历史表
     */
    public static volatile PushHistoryStore recordStore = null;
    
    /**
     * Lazy-holder singleton: INSTANCE is created when getInstance first touches this class, and
     * the JVM's class-initialisation locking makes that creation happen exactly once, even across
     * threads.
     */
    private static class SingletonHolder {
        private final static PushDispatcher INSTANCE = new PushDispatcher();
    }

    public static PushDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PushDispatcher() {
    }

    /**
     * Time in milliseconds of the last throttled display in dispatchMessages. It starts at 0, so
     * the first throttled message after process start always passes the five-second check.
     */
    private long lastDispatchTime;

    /**
     * Entry point for a batch from a push channel. A null service or an empty channel name drops
     * the batch silently; otherwise the work is queued on a background thread so the caller
     * returns immediately.
     */
    void onMessagesArrived(final PushServiceImpl pushService, final String pushChannel, final List messages) {
        if (pushService == null || TextUtils.isEmpty(pushChannel)) {
            return;
        }
        if (messages == null || messages.size() < 0) {
            return;
        }
        LogUtils.info("Push", "messageArrived original msg:" + messages.size());
        // ArrivalTask receives this dispatcher, the service, the channel and the raw list; all
        // further processing of the batch happens off the calling thread.
        ThreadDispatcher.postToBackground(new ArrivalTask(this, pushService, pushChannel, messages));
    }

    /**
     * Splits a batch of already typed PushMessage objects. Null entries are skipped. Types 30019,
     * 30015 and 30020 are shown one by one, with no throttle. Every other type competes for a
     * single slot: only the first of them is shown, and only if five seconds have passed since the
     * last such display.
     */
    void dispatchMessages(List messages, PushServiceImpl pushService) {
        if (messages == null) {
            return;
        }

        List messageFiltered = new ArrayList();
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i) == null) {
                continue;
            }
            int type = ((PushMessage)messages.get(i)).getMessageType();
            LogUtils.info("Push", "handle msg index:" + i + " id:" + ((PushMessage)messages.get(i)).getId() + " type:" + type);
            // These three types bypass the throttle below, so several of them in one batch are all
            // handed to showMessage.
            if (type == 30019 || type == 30015 || type ==30020) {
                showMessage(pushService, (PushMessage)messages.get(i));
            } else {
                messageFiltered.add(messages.get(i));
            }
        }

        if (messageFiltered.isEmpty()) {
            return;
        }

        LogUtils.info("Push", "dispatchMsg " + ((PushMessage)messageFiltered.get(0)).getPushChannel() + " " + ((PushMessage)messageFiltered.get(0)).getTitle());
        long now = System.currentTimeMillis();
        // Example: last dispatch at 10,000 ms and now 14,000 ms gives a gap of 4,000, so the
        // message is dropped; at 15,001 ms the gap is 5,001 and it is shown. The timestamp only
        // moves forward when a message passes.
        if (now - lastDispatchTime > 5000) {
            lastDispatchTime = now;
            // Only index 0 of the filtered list is shown; the remaining filtered messages in the
            // batch are neither shown nor queued.
            showMessage(pushService, (PushMessage)messageFiltered.get(0));
        } else {
            LogUtils.warn("Push", "dispatchMsg discard frequent push message from multi push channel");
        }
    }

    /**
     * Derives the numeric type from product, class id and body type. Null input or any product
     * other than "wirelessbrowser" gives 10000. Class ids outside "1" to "4" and the current
     * version code give 40000 when the class id is "40000", and 20000 otherwise. Accepted class
     * ids map the body type to a 300xx code.
     */
    private int resolveMessageType(PushMessage message) {
        int type = 10000;
        if (message == null) {
            return type;
        }
        String msgProduct = message.getProduct();
        String msgClassid = message.getClassId();
        String msgType = message.getType();
        String msgBodyType = message.getBodyType();
        LogUtils.info("Push", "msgProduct: " + msgProduct + " msgClassid: " + msgClassid + " msgType: "
                + msgType + " msgBodyType: " + msgBodyType + " msgShowStyle: " + message.getShowStyle());
        // The null test is redundant with TextUtils.isEmpty, which already returns true for null;
        // only an exact "wirelessbrowser" product continues.
        if (msgProduct == null || TextUtils.isEmpty(msgProduct) || !msgProduct.equals("wirelessbrowser")) {
            return type;
        } else if (msgClassid == null || TextUtils.isEmpty(msgClassid)
                || !(msgClassid.equals("1") || msgClassid.equals("2") || msgClassid.equals("3")
                || msgClassid.equals("4")||msgClassid.equals(String.valueOf(ConfigUtil.versionCode)))) {
            // A message built by parseNewsSdkMessage always lands here, because it carries class
            // id "40000" and product "wirelessbrowser".
            if (msgClassid != null && msgClassid.equals("40000")) {//newssdk
                type = 40000;
            } else {
                type = 20000;
            }
            return type;
        } else {
            // Example: product "wirelessbrowser", class_id "2", body_type "17" gives 30017. Body
            // types with no branch, such as "10", "12", "16" or "18", fall through to 30000.
            if (msgBodyType != null && msgBodyType.equals("0")) {
                type = 30001;
            } else if (msgBodyType != null && msgBodyType.equals("1")) {
                type = 30002;
            } else if (msgBodyType != null && msgBodyType.equals("2")) {
                type = 30003;
            } else if (msgBodyType != null && msgBodyType.equals("3")) {
                type = 30004;
            } else if (msgBodyType != null && msgBodyType.equals("17")) {
                type = 30017;
            } else if (msgBodyType != null && msgBodyType.equals("4")) {
                type = 30005;
            } else if (msgBodyType != null && msgBodyType.equals("5")) {
                type = 30006;
            } else if (msgBodyType != null && msgBodyType.equals("6")) {
                type = 30007;
            } else if (msgBodyType != null && msgBodyType.equals("7")) {
                type = 30008;
            } else if (msgBodyType != null && msgBodyType.equals("8")) {
                type = 30009;
            } else if (msgBodyType != null && msgBodyType.equals("9")) {
                type = 30010;
            } else if (msgBodyType != null && msgBodyType.equals("11")) {
                type = 30011;
            } else if (msgBodyType != null && msgBodyType.equals("13")) {
                type = 30013;
            } else if (msgBodyType != null && msgBodyType.equals("14")) {
                type = 30014;
            } else if (msgBodyType != null && msgBodyType.equals("15")) {
                type = 30015;
            } else if (msgBodyType != null && msgBodyType.equals("19")) {
                type = 30019;
            } else if (msgBodyType != null && msgBodyType.equals("20")) {
                type = 30020;
            } else {
                type = 30000;
            }
            return type;
        }
    }

    /**
     * Parses each RawPayload in order and returns the kept messages sorted by PushMessage's
     * natural ordering. It returns null rather than an empty list when nothing survives. A failure
     * on one payload skips only that payload. rawMessages itself must not be null, because it is
     * iterated directly.
     */
    public List parseMessages(Context context, String pushChannel, List rawMessages) {
        PushMessage message;
        List messages = new ArrayList();
        Iterator msgIt = rawMessages.iterator();
        while (msgIt.hasNext()) {
            RawPayload rawMessage = (RawPayload)msgIt.next();
            String json = rawMessage.getDataAsString();

            try {
                LogUtils.info("Push", "received body: " + json);
                //check for news sdk push message
                RouteResult result = null;
                // Any throwable from the route check is swallowed, leaving result null, so the
                // payload falls back to the plain JSON parser below.
                try {
                    result = PushConfig.processMessage(context, json);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // A route result with code 0 marks the payload as news-SDK content; anything else,
                // including a null result, is treated as a JSON object with the flat field layout
                // read by parseJsonMessage.
                if (result != null && result.code == 0) {
                    message = parseNewsSdkMessage(result, rawMessage);
                } else {
                    message = parseJsonMessage(json);
                }
                // The type must be set before shouldIgnore and getNotifyIdForType run, because
                // both switch on it.
                message.setMessageType(resolveMessageType(message));
                message.setPushChannel(pushChannel);
                //push receive time report
                StatisticsUtils.reportArrival("Push_Arrive_Browser_new", message.getId(), message.getPushChannel(), message.isFromNewServer(),null);
                StatisticsUtils.reportReceived(message.getId());
                // Only kept messages get a sound option, worked out from their quiet-hours state,
                // and a notification id chosen by type; for type 30020 that id also advances the
                // shared seed.
                if (!shouldIgnore(context,message)) {
                    message.setPushTone(PushIntents.applySoundOption(null, message.isInQuietHours()));
                    message.setNotificationId(getNotifyIdForType(message.getMessageType()));
                    messages.add(message);
                }
            } catch (Throwable e) {
                // Catching Throwable here confines a bad payload, such as invalid JSON or a
                // mistyped field, to this iteration; the loop continues with the next payload.
                e.printStackTrace();
            }
        }
        // Callers must check for null: an all-ignored or all-failed batch produces null, not an
        // empty list.
        if (messages.size() == 0) {
            messages = null;
        } else {
            // Sorting decides which message dispatchMessages treats as first when it receives this
            // list.
            Collections.sort(messages);
        }

        return messages;
    }

    /**
     * Builds a message from a news-SDK route result. Title, subtitle and icon come from
     * result.target; the id, quiet hours, optional flags and the big image come from the raw JSON.
     * The message is marked as coming from the new server, with show style "newssdk", which
     * dispatchByStyle maps to the two-image layout.
     */
    private PushMessage parseNewsSdkMessage(RouteResult result, RawPayload rawMessage) {
        PushMessage message = null;
        if (result != null) {
            message = new PushMessage();
            // Class id "40000" together with the product set at the end makes resolveMessageType
            // return 40000 for every message built here.
            message.setClassId("40000");
            message.setRawData(rawMessage.getDataAsString());
            message.setId(getPushId(rawMessage));
            message.setIconUrl(result.target.iconUrl);
            message.setTitle(result.target.mainTitle);
            message.setContent(result.target.subTitle);
            message.setShowStyle("newssdk");
            message.setFromNewServer(true);
            // Optional fields are read in order; a non-integer "avoid_360UI" or "avoid_clicked"
            // makes getInt throw and skips every field after it, leaving those at their defaults.
            try {
                JSONObject dataJson = new JSONObject(rawMessage.getDataAsString());
                JSONObject data = dataJson.optJSONObject("notify_data");
                if (data != null) {
                    message.setQuietHours(data.optString("mute_time_quantum"));
                }
                if (dataJson.has("avoid_360UI")) {
                    message.setAvoid360UI(dataJson.getInt("avoid_360UI"));
                }
                if (dataJson.has("avoid_clicked")) {
                    message.setAvoidClicked(dataJson.getInt("avoid_clicked"));
                }
                if (dataJson.has("show_time")) {
                    message.setShowTime(dataJson.optInt("show_time"));
                }
            } catch (Throwable t) {
                //do nothing
            }
            // The payload is parsed a second time so that a failure above does not block the
            // image. A missing "notify_data" object makes data null, and the resulting exception
            // sets the image URL to "".
            try {
                JSONObject dataJson = new JSONObject(rawMessage.getDataAsString());
                JSONObject data = dataJson.optJSONObject("notify_data");
                String icon = data.optString("big_image");
                message.setImgUrl(icon);
            } catch (Throwable t) {
                message.setImgUrl("");
            }
            message.setProduct("wirelessbrowser");
        }
        return message;
    }

    /**
     * Returns "push_id" from the payload JSON, falling back to "id" when that is absent or empty.
     * Unparseable JSON or a null payload yields "".
     */
    public static String getPushId(RawPayload message) {
        String result = "";
        if (message != null) {
            try {
                JSONObject dataJson = new JSONObject(message.getDataAsString());
                result = dataJson.optString("push_id");
                if (TextUtils.isEmpty(result)) {
                    result = dataJson.optString("id");
                }
            } catch (Throwable t) {
            }
        }
        return result;
    }

    /**
     * Maps the flat payload JSON onto a PushMessage, copying only keys that are present. The
     * JSONObject constructor never returns null, so invalid JSON surfaces as a JSONException to
     * parseMessages, which then drops the payload.
     */
    private PushMessage parseJsonMessage(String json) throws JSONException {
        PushMessage message = null;
        LogUtils.info("Push", "received json: " + json);
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject != null) {
            message = new PushMessage();
            message.setFromNewServer(false);
            if (jsonObject.has("product")) {
                message.setProduct(jsonObject.getString("product"));
            }
            if (jsonObject.has("id")) {
                message.setId(jsonObject.getString("id"));
            }
            if (jsonObject.has("title")) {
                message.setTitle(jsonObject.getString("title"));
            }
            if (jsonObject.has("content")) {
                message.setContent(jsonObject.getString("content"));
            }
            if (jsonObject.has("url")) {
                message.setUrl(jsonObject.getString("url"));
            }
            if (jsonObject.has("uri")) {
                message.setUri(jsonObject.getString("uri"));
            }
            if (jsonObject.has("icon_url")) {
                message.setIconUrl(jsonObject.getString("icon_url"));
            }
            if (jsonObject.has("from_source")) {
                message.setFromSource(jsonObject.getString("from_source"));
            }
            if (jsonObject.has("class_id")) {
                message.setClassId(jsonObject.getString("class_id"));
            }
            if (jsonObject.has("type")) {
                message.setType(jsonObject.getString("type"));
            }
            if (jsonObject.has("body_type")) {
                message.setBodyType(jsonObject.getString("body_type"));
            }
            if (jsonObject.has("timestamp")) {
                // The timestamp must be numeric; getLong throws on a non-numeric string, which
                // discards the whole message.
                message.setReceiveTime(jsonObject.getLong("timestamp"));
            }
            if (jsonObject.has("small_icon")) {
                message.setSmallIcon(jsonObject.getString("small_icon"));
            }
            if (jsonObject.has("show_style")) {
                message.setShowStyle(jsonObject.getString("show_style"));
            }
            if (jsonObject.has("icon_cache")) {
                message.setIconCache(jsonObject.getString("icon_cache"));
            }
            if (jsonObject.has("left_text")) {
                message.setLeftText(jsonObject.getString("left_text"));
            }
            if (jsonObject.has("left_url")) {
                message.setLeftUrl(jsonObject.getString("left_url"));
            }
            if (jsonObject.has("left_pro")) {
                message.setLeftPro(jsonObject.getString("left_pro"));
            }
            if (jsonObject.has("left_icon")) {
                message.setLeftIcon(jsonObject.getString("left_icon"));
            }
            if (jsonObject.has("right_text")) {
                message.setRightText(jsonObject.getString("right_text"));
            }
            if (jsonObject.has("right_url")) {
                message.setRightUrl(jsonObject.getString("right_url"));
            }
            if (jsonObject.has("right_pro")) {
                message.setRightPro(jsonObject.getString("right_pro"));
            }
            if (jsonObject.has("right_icon")) {
                message.setRightIcon(jsonObject.getString("right_icon"));
            }
            if (jsonObject.has("img_url")) {
                message.setImgUrl(jsonObject.getString("img_url"));
            }
            if (jsonObject.has("img_href")) {
                message.setImgHref(jsonObject.getString("img_href"));
            }
            if (jsonObject.has("hot_search")) {
                message.setHotSearch(jsonObject.getJSONArray("hot_search"));
            }
            if (jsonObject.has("url_plugin")) {
                message.setUrlPlugin(jsonObject.getString("url_plugin"));
            }
            // These three values are read as strings and reparsed into JSONObject; if the text is
            // not a JSON object, the exception discards the message.
            if(jsonObject.has("crash_update")){
                message.setCrashUpdate(new JSONObject(jsonObject.getString("crash_update")));
            }
            if(jsonObject.has("andfix")){
                message.setAndfix(new JSONObject(jsonObject.getString("andfix")));
            }
            if(jsonObject.has("shortcut")){
                message.setShortcut(new JSONObject(jsonObject.getString("shortcut")));
            }
            if(jsonObject.has("browser_setting")){
                message.setBrowserSettings(jsonObject.getJSONArray("browser_setting"));
            }
            // getInt here throws on non-integer values, unlike the optInt used for show_time in
            // parseNewsSdkMessage, so a bad flag rejects the whole message.
            if (jsonObject.has("avoid_360UI")) {
                message.setAvoid360UI(jsonObject.getInt("avoid_360UI"));
            }
            if (jsonObject.has("avoid_clicked")) {
                message.setAvoidClicked(jsonObject.getInt("avoid_clicked"));
            }
            if (jsonObject.has("show_time")) {
                message.setShowTime(jsonObject.getInt("show_time"));
            }
            if(jsonObject.has("appUri")){
                message.setAppUri(jsonObject.getString("appUri"));
            }
        }
        return message;
    }

    /**
     * 是否忽略该消息（不加入待展示列表）
     */
    private boolean shouldIgnore(Context context,PushMessage message) {
        // Starts from "ignore" so the listed always-ignored types need no assignment. Suppressible
        // types defer to isSuppressed, 30020 needs a resolvable launch intent, and any other type
        // (for example 30010, 30013, 30014, 30015 or 30019) is kept.
        boolean ignore = true;
        int messageType = message.getMessageType();
        switch (messageType) {

            // Unrecognised products (10000), other class ids (20000), unmapped body types (30000)
            // and these three body-type codes are never queued for display.
            case 10000:
            case 20000:
            case 30000:
            case 30002:
            case 30006:
            case 30008:
                LogUtils.info("Push", "show push message type: " + messageType + "ignored");
                break;
            case 30001:
            case 30003:
            case 30004:
            case 30005:
            case 30007:
            case 30009:
            case 30011:
            case 30017:
            case 40000:
                // These are the types dispatchByStyle or the news flow may show, so they are
                // subject to the per-device and per-day suppression rules.
                ignore = isSuppressed(message);
                break;
            case 30020:
                Intent target = null;
                // A 30020 message is kept only when PushIntents can build a launch intent from its
                // app URI; a null intent leaves ignore true.
                target = PushIntents.getLaunchIntent(context, message.getAppUri());
                if (target != null) {
                    ignore = false;
                }
                break;
            // Anything not listed, including special types handled by showSpecialMessage and the
            // settings type 30019, is kept.
            default:
                ignore = false;
                break;
        }
        return ignore;
    }

    /**
     * Returns true when the message should not be shown on this device or today, and records a
     * "push_unshown" event with the reason and channel. Any exception during the check leaves the
     * result false, so the message is kept.
     */
    private boolean isSuppressed(PushMessage message) {
        boolean toBeSuppressed = false;
        try {
            String curVersion = DeviceUtils.getSystemProperty("ro.build.uiversion");
            // The avoid-UI flag wins over avoid_clicked: when it is 1 and the ro.build.uiversion
            // system property contains the marker string, the clicked rule is not checked.
            if (message.getAvoid360UI() == 1 && !TextUtils.isEmpty(curVersion) && curVersion.contains("360UI")) {
                toBeSuppressed = true;
                Map value = new HashMap();
                value.put("reason", "avoid_360UI");
                value.put("pchl", message.getPushChannel());
                StatisticsUtils.onEvent("push_unshown", value);
            } else if (message.getAvoidClicked() == 1) {
                // With avoid_clicked set to 1, the message is suppressed if a push was already
                // left unshown today or one was clicked today, according to the stored timestamps.
                if (DateUtils.isToday(NotifyCountUtils.getInstance().getLastUnshownTime()) ||
                        DateUtils.isToday(NotifyCountUtils.getInstance().getLastClickedTime())) {
                    toBeSuppressed = true;
                    Map value = new HashMap();
                    value.put("reason", "avoid_clicked");
                    value.put("pchl", message.getPushChannel());
                    StatisticsUtils.onEvent("push_unshown", value);
                }
            }
        } catch (Throwable t) {
            //nothing
        }
        return toBeSuppressed;
    }

    /**
     * Shows a message at most once per id. The history store is checked before display and the id
     * is recorded only after the display call returns; if display throws, the id stays unrecorded.
     * Types not listed in the switch do nothing.
     */
    private void showMessage(PushServiceImpl pushService, PushMessage message) {
        if (message == null) {
            return;
        }
        int type = message.getMessageType();
        LogUtils.info("Push", "show push message type: " + type);

        switch (type) {
            case 30001:
            case 30003:
            case 30004:
            case 30005:
            case 30007:
            case 30009:
            case 30010:
            case 30011:
            case 30017:
            case 30020:
            case 40000:
                // The check-then-insert pair is not atomic, so two threads showing the same id at
                // the same moment could both pass exists().
                if (!PushDispatcher.getRecordStore(pushService.getContext()).exists(message.getId())) {
                    dispatchByStyle(message,pushService);
                    PushDispatcher.getRecordStore(pushService.getContext()).insertMessage(message.getId());
                }
                break;
            case 30013:
            case 30014:
            case 30015:
                if (!PushDispatcher.getRecordStore(pushService.getContext()).exists(message.getId())) {
                    showSpecialMessage(pushService,message,type);
                    PushDispatcher.getRecordStore(pushService.getContext()).insertMessage(message.getId());
                }
                break;
            case 30019:
                if (!PushDispatcher.getRecordStore(pushService.getContext()).exists(message.getId())) {
                    applyBrowserSettings(message,pushService);
                    PushDispatcher.getRecordStore(pushService.getContext()).insertMessage(message.getId());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles types that do not post a normal notification: 30013 and 30014 send broadcasts
     * through PushIntents, and 30015 places a home-screen shortcut. Other values do nothing.
     */
    private void showSpecialMessage(PushServiceImpl pushService, PushMessage message, int type) {
        if (message == null) {
            return;
        }
        switch (type) {
            case 30013:
                PushIntents.sendUpdateBroadcast(pushService, message);
                break;
            case 30014:
                PushIntents.sendAndFixBroadcast(pushService, message);
                break;
            case 30015:
                showShortcutIcon(pushService, message);
                break;
        }
    }

    /**
     * Reads icon_name, shortcut_icon_url and intent from the message's shortcut JSON. A missing
     * key throws and is caught, ending the method quietly; empty values or a null context also
     * return early.
     */
    private void showShortcutIcon(PushServiceImpl pushService, PushMessage message){
        try{
            JSONObject rawJSON = message.getShortcut();
            String name = rawJSON.getString("icon_name");
            String iconUrl = rawJSON.getString("shortcut_icon_url");
            String intent = rawJSON.getString("intent");
            if (pushService.getContext() == null || TextUtils.isEmpty(name) ||
                    TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(intent)) {
                return;
            }
            // The icon is fetched asynchronously; IconCreateCallback receives the context, the
            // name and the intent string. The URL is trimmed first, so surrounding whitespace in
            // the payload does not break the request.
            HttpClientManager.getInstance().sendRequest(iconUrl.trim(), new IconCreateCallback(this, pushService.getContext(), name, intent));
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 判断当前是否在免打扰时段
     */
    public static boolean isInNoDisturbPeriod(PushServiceImpl pushService) {
        // Returns true when the user-enabled quiet window covers the current time. Times are
        // stored as "HH:mm", with defaults of 01:00 to 07:00. The switch defaults to off, so with
        // no setting the method returns false. Example with the defaults: at 03:00, begin is today
        // 01:00 and end is today 07:00, so the result is true.
        try {
            boolean noDisturbSwitch = NotifyCountUtils.getInstance().getBoolean("PUSH_MSG_NO_DISTURB", false);
            if (!noDisturbSwitch) {
                LogUtils.debug("dzy", "no disturb switcher false");
                return false;
            }
            String noDisturbStartTime = NotifyCountUtils.getInstance().getString("NO_DISTURB_START_TIME", "01:00");
            String noDisturbEndTime = NotifyCountUtils.getInstance().getString("NO_DISTURB_END_TIME", "07:00");
            LogUtils.debug("dzy", "noDisturbStartTime " + noDisturbStartTime + "  noDisturbEndTime " + noDisturbEndTime);
            if (!TextUtils.isEmpty(noDisturbEndTime) && !TextUtils.isEmpty(noDisturbStartTime)) {
                String[] site = noDisturbStartTime.split(":");
                String[] endSite = noDisturbEndTime.split(":");
                int hour = Integer.valueOf(site[0]);
                int endTime = Integer.valueOf(endSite[0]);
                int minute = Integer.valueOf(site[1]);
                int endMinute = Integer.valueOf(endSite[1]);
                boolean addOneDayForEndTime = false;
                // A start later than the end means the window crosses midnight, so the end is
                // placed on the next calendar day. For example, start 23:00 and end 02:00.
                if (hour > endTime || (hour == endTime && minute > endMinute)) {//e.g. start at 23:00 end at 02:00
                    addOneDayForEndTime = true;
                }
                long currentTime = System.currentTimeMillis();
                Date dateNow = new Date(currentTime);
                SimpleDateFormat simpCurrentDay = new SimpleDateFormat("yyyy-MM-dd");
                String todayString = simpCurrentDay.format(dateNow);
                LogUtils.debug("dzy", "todayString " + todayString + "  addOneDayForEndTime=" + addOneDayForEndTime);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // begin is always today's date with the start time, parsed in the default time
                // zone, matching how the current time is formatted below.
                Date begin = sdf.parse(todayString + " " + noDisturbStartTime);
                Date end;
                if (addOneDayForEndTime) {
                    // One day in milliseconds is added to now only to obtain tomorrow's date
                    // string; the clock time then comes from the stored end value.
                    long endTimeMillis = currentTime + DateUtils.DAY_IN_MILLIS;
                    Date nextDay = new Date(endTimeMillis);
                    String tomorrowString = simpCurrentDay.format(nextDay);
                    LogUtils.debug("dzy", "tomorrowString " + tomorrowString);
                    end = sdf.parse(tomorrowString + " " + noDisturbEndTime);
                } else {
                    end = sdf.parse(todayString + " " + noDisturbEndTime);
                }

                String currentHourAndMinuteTimeString = sdf.format(dateNow);
                String[] arr = currentHourAndMinuteTimeString.split(" ");
                String todayTime = arr[1];
                String[] arrTime = todayTime.split(":");
                int todayHour = Integer.valueOf(arrTime[0]);
                int todayMinute = Integer.valueOf(arrTime[1]);
                boolean currentAndOneDay = false;
                // Trace for 23:00 to 02:00 at 01:30: addOneDay is true and 01:30 is before 02:00,
                // so now is shifted by a day to tomorrow 01:30, which falls between today 23:00
                // and tomorrow 02:00. At 23:30 no shift is needed, and at 12:00 neither form falls
                // in range.
                if (addOneDayForEndTime && (todayHour < endTime || (todayHour == endTime && todayMinute < endMinute))) {
                    currentAndOneDay = true;
                }
                LogUtils.debug("dzy", "todayHour = " + todayHour + " todayMinute = " + todayMinute + "  currentAndOneDay = " + currentAndOneDay);
                long current;
                if (currentAndOneDay) {
                    current = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
                } else {
                    current = System.currentTimeMillis();
                }
                LogUtils.debug("dzy", "current = " + current + "  begin.time = " + begin.getTime() + "  end.time = " + end.getTime());
                // Both ends are inclusive, so a message arriving exactly at the start or the end
                // time is treated as quiet.
                if (current >= begin.getTime() && current <= end.getTime()) {
                    return true;
                }
            }

        } catch (Throwable t) {
            // A malformed stored time, such as a missing colon or non-numeric parts, throws and
            // ends here, so the method falls through to false and the message is allowed.
            t.printStackTrace();
        }

        return false;
    }

    /**
     * 是否频次受限
     */
    private boolean isFrequencyLimited(PushServiceImpl pushService) {
        // Limits pushes during the first N days after install, where N comes from
        // NotifyCountUtils. A value of 0 or less disables the limit. A null service also returns
        // false.
        boolean isFrequencyLimited = false;
        if(pushService!=null){
            int limitFrequency = NotifyCountUtils.getInstance().getFrequencyLimitDays();
            if (limitFrequency > 0) {
                long installTime = PackageInstallDates.getInstallTime(pushService.getContext());
                long currentTime = System.currentTimeMillis();
                // Days are converted to milliseconds in long arithmetic. Example: 3 days gives 3 ×
                // 86,400,000 = 259,200,000 ms, so an install two days old is still limited.
                if (currentTime - installTime < limitFrequency * 60L * 60 * 24 * 1000) {
                    isFrequencyLimited = true;
                }
            }
        }
        return isFrequencyLimited;
    }

    /**
     * Applies the display gates in this order: install-age limit, per-category switches, global
     * push switch, quiet window. Any gate that fails ends the method with nothing shown. It then
     * picks a layout strategy from the show style, network and SDK level, and calls the matching
     * show method.
     */
    private void dispatchByStyle(PushMessage message, PushServiceImpl pushService) {
        int messageType = message.getMessageType();
        // The install-age limit applies only when it has been enabled in NotifyCountUtils; both
        // checks must be true to block.
        if (NotifyCountUtils.getInstance().isFrequencyLimitEnabled() && isFrequencyLimited(pushService)) {
            return;
        }
        
        boolean switcherReader = NotifyCountUtils.getInstance().getBoolean("PUSH_MSG_SWITCHER_READER",true);
        if (messageType == 30003 && !switcherReader) {
            return;
        }
        
        boolean switcherVideo = NotifyCountUtils.getInstance().getBoolean("PUSH_MSG_SWITCHER_VIDEO",true);
        if (messageType == 30004 && !switcherVideo) {
            return;
        }
        
        boolean switcherHongBao = NotifyCountUtils.getInstance().getBoolean("PUSH_MSG_SWITCHER_HONGBAO",true);
        if (messageType == 30017 && !switcherHongBao) {
            return;
        }
        
        boolean notDisturb = NotifyCountUtils.getInstance().getBoolean("is_open_push", true);
        // Types 30003, 30004 and 30017 are governed only by their own switches above, so turning
        // off "is_open_push" does not block them.
        if (messageType != 30003 && messageType != 30004 && messageType != 30017 && !notDisturb) {
            return;
        }
        
        // The quiet window is checked last, after every switch, and blocks all types alike.
        boolean isInNoDisturb = isInNoDisturbPeriod(pushService);
        if (isInNoDisturb) {
            return;
        }

        int strategy = 0;
        String style = message.getShowStyle();

        // A null show style skips all of this and leaves strategy 0, the basic layout; the network
        // name is only looked up when a style is present.
        if(style != null){
            String network = NetworkUtils.getNetworkName(pushService.getContext());
            
            // "newssdk" always gets the two-image layout, whatever the network or SDK level.
            if (style.equals("newssdk")) {//TO NEWSSDK CONTROL
                strategy = 9;
            } else if (style.equals("newssdk")){
                strategy = 9;
            } else {
                // Rich layouts need one of these network names; any other name, or null, falls
                // back to the basic layout.
                if (network != null && (network.equals("WIFI") || network.equals("HSDPA") || network.equals("HSUPA")
                        || network.equals("EVDO_0") || network.equals("EVDO_A") || network.equals("EVDO_B") || network.equals("HSPAP"))) {
                    // Styles "0", "2", "3" and "6", and any style with no branch below, leave
                    // strategy 0. Example: style "4" on "WIFI" with SDK 19 gives strategy 4, the
                    // big-image layout.
                    if (Build.VERSION.SDK_INT >= 14 && !style.equals("0") && !style.equals("2") && !style.equals("3") && !style.equals("6")) {
                        if (style.equals("1")) {
                            strategy = 1;
                        }else if(style.equals("4")){
                            strategy = 4;
                        }else if(style.equals("5")){
                            strategy = 5;
                        }else if(style.equals("7")){
                            // Styles "7" and "8" need SDK 16 or newer; on SDK 14 or 15 they drop
                            // to the basic layout.
                            if(Build.VERSION.SDK_INT<16){
                                strategy = 0;
                            }else{
                                strategy = 7;
                            }
                        }else if(style.equals("8")){
                            if(Build.VERSION.SDK_INT<16){
                                strategy = 0;
                            }else{
                                strategy = 8;
                            }
                        }
                    } else {
                        strategy = 0;
                    }
                } else {
                    strategy = 0;
                }
            }
        }

        // Maps the strategy to a layout; each image-based layout falls back to showBasicStyle when
        // its image URL is null.
        switch (strategy) {

            case 0:
            case 2:
            case 3:
            case 6:
                showBasicStyle(message, pushService);
                break;
            case 1:
                showIconStyle(message, pushService);
                break;
            case 4:
                showBigImageStyle(message, pushService);
                break;
            case 5:
                showHotSearchStyle(message, pushService);
                break;
            case 7:
                showBannerStyle(message, pushService);
                break;
            case 8:
                showLargeBannerStyle(message, pushService);
                break;
            case 9:
                showTwoImageStyle(message, pushService);
                break;
        }
    }

    /**
     * Shows the plain notification. Body type "9" sends a broadcast and uses the PC-style
     * notification, with sound when small_icon is "1". Other messages may first show a lock-screen
     * tip or a floating notice, then post the basic notification unless permission state 3 is
     * reported. Only Error is caught here; runtime exceptions reach the caller.
     */
    void showBasicStyle(PushMessage message, PushServiceImpl pushService) {
        if (message == null) {
            return;
        }
        try {
            LogUtils.info("Push", "showBasicStyleMsg");
            // The small_icon field is reused as the sound flag for the body-type-9 path: only the
            // exact value "1" turns sound on.
            String sound = message.getSmallIcon();

            NotificationDisplayer displayer = new NotificationDisplayer(pushService);
            
            LogUtils.debug("Push", "body type : " + message.getBodyType()); 
            // For body type "9", two intents are built: one is broadcast at once with
            // record_click_time false, and a fresh one is attached to the notification.
            if(message.getBodyType() != null && message.getBodyType().equals("9")){
                Intent newsIntent = PushIntents.buildPushIntent(pushService, message);
                newsIntent.putExtra("record_click_time", false);
                newsIntent.putExtra("push_showType", "unkown");
                pushService.getContext().sendBroadcast(newsIntent);
                
                boolean playSound = false;
                if (sound != null && sound.equals("1")) {
                    playSound = true;
                }
                  displayer.showInfoFromPCStyleNotification(getTypeIconRes(message.getMessageType()),
                    PushIntents.buildPushIntent(pushService, message), message, playSound);
            }else{
                Bitmap bitmap = BitmapFactory.decodeResource(pushService.getContext().getApplicationContext().getResources(),
                        getTypeIconRes(message.getMessageType()));
                // When the app is not in the foreground the lock-screen tip is shown; the floating
                // notice is only tried otherwise, and never both.
                if (isNotInForeground(pushService.getContext())) {
                    PushIntents.showLockScreenTips(pushService.getContext(), null, null, message);
                } else if (canUseCustomView(pushService.getContext())) {
                    PushIntents.showSuspendNotice(pushService.getContext(), bitmap, message);
                }
                // 3: notifications fully denied
                int permiss = NotificationPermissionChecker.getNotifyPermissionState(pushService.getContext());
                if (permiss != 3) {
                    StatisticsUtils.recordShow(message.getId());
                    displayer.showBasicStyleNotification(getTypeIconRes(message.getMessageType()),
                        PushIntents.buildPushIntent(pushService, message), message, null);
                }
            }
        } catch (Error e) {
            // Catching Error covers failures such as running out of memory while decoding the
            // bitmap; the notification is then skipped and only logged.
            LogUtils.debug("Push", "have error: " + e);
        }
    }

    /**
     * Shows the news layout with up to two downloaded images: the icon URL fills slot 0 and the
     * image URL fills slot 1. When neither URL is present, it shows at once with both bitmaps
     * null; otherwise the callbacks receive the shared arrays.
     */
    private void showTwoImageStyle(PushMessage message, PushServiceImpl pushService) {
        if (message == null || pushService == null) {
            return;
        }

        final String firstImageUrl = message.getIconUrl();
        final String secondImageUrl = message.getImgUrl();

        // These arrays are shared by reference with FirstImageCallback and SecondImageCallback; a
        // true queueState entry means a request was sent for that slot.
        final Bitmap[] bitmaps = new Bitmap[]{null, null};
        final boolean[] queueState = new boolean[]{true, true};

        if (TextUtils.isEmpty(firstImageUrl)) {
            queueState[0] = false;
        }

        if (TextUtils.isEmpty(secondImageUrl)) {
            queueState[1] = false;
        }

        if (queueState[0]) {
            HttpClientManager.getInstance().sendRequest(firstImageUrl, new FirstImageCallback(this, bitmaps, queueState,
                        message, pushService));
        }

        if (queueState[1]) {
            HttpClientManager.getInstance().sendRequest(secondImageUrl, new SecondImageCallback(this, bitmaps, queueState,
                        message, pushService));
        }

        // With no request sent, no callback will ever run, so display happens here directly.
        if (!queueState[0] && !queueState[1]) {
            showWithImages(message, pushService, bitmaps[0], bitmaps[1]);
        }

    }

    /**
     * Final step for the news layout. A null main image is replaced by the type icon. A fresh id
     * from the rotating tracked list replaces the id chosen at parse time. No permission-state
     * check is made before posting, unlike showBasicStyle.
     */
    void showWithImages(PushMessage message, PushServiceImpl pushService, Bitmap imageBitmap, Bitmap smallBitmap) {
        Bitmap bitmap = imageBitmap;

        NotificationDisplayer displayer = new NotificationDisplayer(pushService);

        // The type icon is decoded from resources, so the lock-screen and floating paths always
        // get a bitmap.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(pushService.getContext().getApplicationContext().getResources(),
                    getTypeIconRes(message.getMessageType()));
        }

        // addNotificationId may cancel the oldest tracked news notification when this makes four.
        message.setNotificationId(addNotificationId(pushService.getContext()));
        if (isNotInForeground(pushService.getContext())) {
            PushIntents.showLockScreenTips(pushService.getContext(), message.getIconUrl(), message.getImgUrl(), message);
        } else if (canUseCustomView(pushService.getContext())) {
            PushIntents.showSuspendNotice(pushService.getContext(), bitmap, message);
        }                    

        StatisticsUtils.recordShow(message.getId());
        displayer.showNewsStyleNotification(PushIntents.buildPushIntent(pushService, message),
                message, bitmap, smallBitmap);
    }

    /**
     * Icon layout from the message's icon URL. A null URL falls back to the basic style here; an
     * empty URL falls back inside loadImageAndShow.
     */
    private void showIconStyle(PushMessage message, PushServiceImpl pushService) {
        String imgUrl = message.getIconUrl();

        LogUtils.info("Push", "get icon url:" + imgUrl);
        // The layout code passed on, 1, is the same value as the strategy, so ImageStyleCallback
        // can tell which layout to build.
        if (imgUrl != null) {
            loadImageAndShow(pushService, imgUrl, message, 1);
        } else {
            LogUtils.info("Push", "show icon style covert to basic style");
            showBasicStyle(message, pushService);
        }
    }

    /**
     * Banner layout from the image URL, with code 7; the null and empty fallbacks match
     * showIconStyle.
     */
    private void showBannerStyle(PushMessage message, PushServiceImpl pushService) {
        String imgUrl = message.getImgUrl();

        LogUtils.info("Push", "get banner img url:" + imgUrl);
        if (imgUrl != null) {
            loadImageAndShow(pushService, imgUrl, message, 7);
        } else {
            LogUtils.info("Push", "show banner style covert to basic style");
            showBasicStyle(message, pushService);
        }
    }

    /**
     * Large-banner layout from the image URL, with code 8; same fallbacks as showBannerStyle.
     */
    private void showLargeBannerStyle(PushMessage message, PushServiceImpl pushService) {
        String imgUrl = message.getImgUrl();

        LogUtils.info("Push", "get large banner img url:" + imgUrl);
        if (imgUrl != null) {
            loadImageAndShow(pushService, imgUrl, message, 8);
        } else {
            LogUtils.info("Push", "show large banner style covert to basic style");
            showBasicStyle(message, pushService);
        }
    }

    /**
     * Builds rows of text, URL and icon from the hot_search array. An empty array, or any entry
     * missing a key, falls back to the basic style. Otherwise it posts the hot-search notification
     * unless permission state 3 is reported.
     */
    private void showHotSearchStyle(PushMessage message, PushServiceImpl pushService) {
        JSONArray jsonArray = message.getHotSearch();
        // One row per array entry; for example, two entries give a 2×3 array.
        String[][] links = new String[jsonArray.length()][3];

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                links[i][0] = jsonArray.getJSONObject(i).getString("text");
                links[i][1] = jsonArray.getJSONObject(i).getString("url");
                links[i][2] = jsonArray.getJSONObject(i).getString("icon");
            }
        } catch (Exception e) {
            LogUtils.info("Push", "get JSON exception");
            // A single bad entry discards every row, so partial lists are never shown.
            links = new String[0][3];
        }

        if (links.length > 0) {
            // 3: notifications fully denied
            int permiss = NotificationPermissionChecker.getNotifyPermissionState(pushService.getContext());
            if (permiss != 3) {
                StatisticsUtils.recordShow(message.getId());
                NotificationDisplayer displayer = new NotificationDisplayer(pushService);
                displayer.showHotSearchStyleNotification(message, PushIntents.buildPushIntent(pushService, message), links, getSmallIconRes(message.getMessageType()));
            }
        } else {
            LogUtils.info("Push", "show hot search style covert to basic style");
            showBasicStyle(message, pushService);
        }
    }

    /**
     * Converts setting_key and value pairs into boolean entries of a Bundle and applies them once
     * through NotifyCountUtils. Value "1" means true, any other non-empty value means false, an
     * empty value is skipped, and unknown keys are ignored. A later entry with the same key
     * overwrites an earlier one.
     */
    private void applyBrowserSettings(PushMessage message, PushServiceImpl pushService){
        JSONArray jsonArray = message.getBrowserSettings();
        Bundle bundle = new Bundle();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String settingKey = jsonArray.getJSONObject(i).getString("setting_key");
                // An entry missing "setting_key" or "value" makes getString throw, which aborts
                // the loop before applyBundle, so none of the settings in the array are applied.
                if(TextUtils.isEmpty(settingKey)){
                    continue;
                }
                if("charging_protect_setting".equals(settingKey)){
                    String value = jsonArray.getJSONObject(i).getString("value");
                    if(TextUtils.isEmpty(value)){
                        continue;
                    }
                    // Example: {"setting_key":"is_open_push","value":"0"} stores false under
                    // "is_open_push", the switch that dispatchByStyle reads to block general
                    // pushes.
                    if("1".equals(value)){
                        bundle.putBoolean("charging_screen_user_enable",true);
                    }else{
                        bundle.putBoolean("charging_screen_user_enable",false);
                    }
                }else if("news_dialog_switcher".equals(settingKey)){
                    String value = jsonArray.getJSONObject(i).getString("value");
                    if(TextUtils.isEmpty(value)){
                        continue;
                    }
                    if("1".equals(value)){
                        bundle.putBoolean("NEWS_DIALOG_SWITCHER",true);
                    }else{
                        bundle.putBoolean("NEWS_DIALOG_SWITCHER",false);
                    }
                }else if("is_open_push".equals(settingKey)){
                    String value = jsonArray.getJSONObject(i).getString("value");
                    if(TextUtils.isEmpty(value)){
                        continue;
                    }
                    if("1".equals(value)){
                        bundle.putBoolean("is_open_push",true);
                    }else{
                        bundle.putBoolean("is_open_push",false);
                    }
                }else if("push_msg_switcher_hongbao".equals(settingKey)){
                    String value = jsonArray.getJSONObject(i).getString("value");
                    if(TextUtils.isEmpty(value)){
                        continue;
                    }
                    if("1".equals(value)){
                        bundle.putBoolean("PUSH_MSG_SWITCHER_HONGBAO",true);
                    }else{
                        bundle.putBoolean("PUSH_MSG_SWITCHER_HONGBAO",false);
                    }
                }else if("push_msg_switcher_reader".equals(settingKey)){
                    String value = jsonArray.getJSONObject(i).getString("value");
                    if(TextUtils.isEmpty(value)){
                        continue;
                    }
                    if("1".equals(value)){
                        bundle.putBoolean("PUSH_MSG_SWITCHER_READER",true);
                    }else{
                        bundle.putBoolean("PUSH_MSG_SWITCHER_READER",false);
                    }
                }else if("push_msg_switcher_video".equals(settingKey)){
                    String value = jsonArray.getJSONObject(i).getString("value");
                    if(TextUtils.isEmpty(value)){
                        continue;
                    }
                    if("1".equals(value)){
                        bundle.putBoolean("PUSH_MSG_SWITCHER_VIDEO",true);
                    }else{
                        bundle.putBoolean("PUSH_MSG_SWITCHER_VIDEO",false);
                    }
                }else if("pref_quick_open".equals(settingKey)){
                    String value = jsonArray.getJSONObject(i).getString("value");
                    if(TextUtils.isEmpty(value)){
                        continue;
                    }
                    if("1".equals(value)){
                        bundle.putBoolean("PREF_QUICK_OPEN",true);
                    }else{
                        bundle.putBoolean("PREF_QUICK_OPEN",false);
                    }
                }else if("pref_extend_quick_search".equals(settingKey)){
                    String value = jsonArray.getJSONObject(i).getString("value");
                    if(TextUtils.isEmpty(value)){
                        continue;
                    }
                    if("1".equals(value)){
                        bundle.putBoolean("PREF_EXTEND_QUICK_SEARCH",true);
                    }else{
                        bundle.putBoolean("PREF_EXTEND_QUICK_SEARCH",false);
                    }
                }else if("pref_extend_wifi_hint".equals(settingKey)){
                    String value = jsonArray.getJSONObject(i).getString("value");
                    if(TextUtils.isEmpty(value)){
                        continue;
                    }
                    if("1".equals(value)){
                        bundle.putBoolean("PREF_EXTEND_WIFI_HINT",true);
                    }else{
                        bundle.putBoolean("PREF_EXTEND_WIFI_HINT",false);
                    }
                }
            }
            // Settings are applied together only after the whole array parses, so a malformed
            // entry never leaves half of them applied.
            NotifyCountUtils.getInstance().applyBundle(bundle);
        } catch (Exception e) {
            LogUtils.info("Push", "get BrowserSetting JSON exception");
        }
    }
    
    /**
     * Big-image layout from the image URL, with code 4; same fallbacks as the banner styles.
     */
    private void showBigImageStyle(PushMessage message, PushServiceImpl pushService) {
        String imgUrl = message.getImgUrl();

        LogUtils.info("Push", "get big img url:" + imgUrl);
        if (imgUrl != null) {
            loadImageAndShow(pushService, imgUrl, message, 4);
        } else {
            LogUtils.info("Push", "show big img style covert to basic style");
            showBasicStyle(message, pushService);
        }
    }

    /**
     * Starts an asynchronous image download; ImageStyleCallback gets the layout code, the message
     * and a displayer built here. An empty URL shows the basic style instead, with no request.
     */
    private void loadImageAndShow(PushServiceImpl pushService, String imgUrl, PushMessage message, int type) {
        if (TextUtils.isEmpty(imgUrl)) {
            showBasicStyle(message, pushService);
            return;
        }
        NotificationDisplayer displayer = new NotificationDisplayer(pushService);
        HttpClientManager.getInstance().sendRequest(imgUrl, new ImageStyleCallback(this, type, pushService, imgUrl,
                    message, displayer));
    }

    /**
     * Fixed notification id per type, so a new message of a type replaces the previous one of that
     * type. Unlisted types share 4656 with 30001. Type 30020 instead gets a fresh value from the
     * shared seed each time, so those notifications stack.
     */
    public static int getNotifyIdForType(int msgType) {
        switch (msgType) {
            case 30001:
            default:
                return 4656;
            case 30003:
                return 4659;
            case 30004:
                return 4658;
            case 30002:
                return 4657;
            case 30006:
                return 4661;
            case 30005:
                return 4660;
            case 30007:
                return 4662;
            case 30008:
                return 4663;
            case 30009:
                return 4664;
            case 30010:
                return 4665;
            case 30011:
                return 4672;
            case 30017 :
                return 4673;
            case 30020 :
                // each default-browser message gets its own notification id
                idSeed = idSeed + 1;
                return idSeed;
        }
    }


    /**
     * 添加消息ID
     */
    public static int addNotificationId(Context ctx) {
        // Allocates a news notification id from the current time truncated to int and records it
        // at the front of the tracked list. When the list then holds more than three ids, the
        // oldest is removed and its notification cancelled. The list is persisted after every
        // call.
        int id = (int)System.currentTimeMillis();
        if (notificationIds.contains(id)) {
            // Only one bump is made: if both id and id+1 are already tracked, the returned id
            // duplicates an existing one.
            id++;
        }

        notificationIds.add(0, id);
        if (notificationIds.size() > 3) {
            // After the insert at index 0, index 3 holds the oldest of four ids, so removing it
            // keeps the three newest.
            int id2 = ((Integer)notificationIds.remove(3)).intValue();

            NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                nm.cancel(id2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Ids are joined newest first with "|"; for example, 103, 102 and 101 are stored as
        // "103|102|101".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < notificationIds.size(); i++) {
            buffer.append(notificationIds.get(i));
            if (i < notificationIds.size() - 1) {
                buffer.append("|");
            }
        }
        NotifyCountUtils.getInstance().putString("news_notification_ids", buffer.toString());

        return id;
    }

    /**
     * Integer.valueOf forces removal by value; passing a bare int would call List.remove(int
     * index) and remove by position instead.
     */
    public static void removeNotificationId(int id) {
        notificationIds.remove(Integer.valueOf(id));
    }

    /**
     * Restores the tracked ids from the string written by addNotificationId. An empty stored value
     * leaves the in-memory list untouched. Non-numeric items are skipped one by one, so "7|x|9"
     * restores 7 and 9.
     */
    public static void loadNotificationIds(PushServiceImpl pushService) {
        String ids = NotifyCountUtils.getInstance().getString("news_notification_ids", "");
        if (!TextUtils.isEmpty(ids)) {
            notificationIds.clear();
            // "|" is a regex alternation character, so it is escaped to split on the literal pipe.
            String[] idItems = ids.split("\\|");
            for (int i = 0; i < idItems.length; i++) {
                if (!TextUtils.isEmpty(idItems[i])) {
                    try {
                        int id = Integer.valueOf(idItems[i]).intValue();
                        notificationIds.add(Integer.valueOf(id));
                    }catch (Exception e){
                    }
                }
            }
        }
    }

    /**
     * 消息历史表
     */
    public static PushHistoryStore getRecordStore(Context ctx) {
        // Double-checked locking on a volatile field builds one store per process. The Context
        // from the first call is the one used; later contexts are ignored.
        if (recordStore == null) {
            synchronized (PushHistoryStore.class) {
                if (recordStore == null) {
                    recordStore = new PushHistoryStore(ctx);
                }
            }
        }
        return recordStore;
    }

    /**
     * The type argument is not used: every type gets the same small drawable, looked up by name.
     */
    public int getSmallIconRes(int messageType) {
        String iconName = "push_notification_small_icon";             
        return ResourceUtils.getResourceId("drawable", iconName);
    }

    /**
     * Chooses a drawable name by message type, defaulting to "app_icon", and resolves it to a
     * resource id at runtime.
     */
    public static int getTypeIconRes(int messageType) {
        LogUtils.info("Push", "getNotificationIcon type : " + messageType);
        String iconName = "app_icon";

        switch (messageType) {
            case 30008:
            default:
                iconName = "app_icon";
                break;
            case 30003:
                iconName = "push_novel";
                break;
            case 30004:
                iconName = "push_video";
                break;
            case 30002:
                iconName = "push_info";
                break;
            case 30006:
                iconName = "app_icon";
                break;
            case 30005:
                iconName = "push_soft_info";
                break;
            case 30007:
                iconName = "push_hotsearch";
                break;
            case 30009:
                iconName = "push_football";
                break;
            case 30010:
                iconName = "app_icon";
                break;
            case 30011:
                iconName = "push_free";
                break;
            case 30017 :
                iconName = "push_hongbao";
                break;
            case 40000:
                iconName = "app_icon";
        }
        return ResourceUtils.getResourceId("drawable", iconName);
    }

    /**
     * 取消所有通知
     */
    public void cancelAllNotifications(PushServiceImpl pushService) {
        // Cancels every fixed per-type id from getNotifyIdForType, then every id in the tracked
        // news list; the tracked list itself is left unchanged.
        NotificationDisplayer displayer = new NotificationDisplayer(pushService);
        displayer.cancelNotification(4656);
        displayer.cancelNotification(4657);
        displayer.cancelNotification(4659);
        displayer.cancelNotification(4662);
        displayer.cancelNotification(4660);
        displayer.cancelNotification(4663);
        displayer.cancelNotification(4658);
        displayer.cancelNotification(4661);
        displayer.cancelNotification(4664);
        displayer.cancelNotification(4665);
        displayer.cancelNotification(4672);
        displayer.cancelNotification(4673);
        for (int i = 0; i < notificationIds.size(); i++) {
            displayer.cancelNotification(((Integer)notificationIds.get(i)).intValue());
        }
    }

    /**
     * 根据消息类型码来获取消息类型
     */
    public static int getTypeFromCode(String code) {
        // Maps a body-type code to a message type the same way as resolveMessageType, except that
        // "15", "17" and "19" are not mapped here and give 30000. Null also gives 30000.
        if (code != null && code.equals("0")) {
            return 30001;
        } else if (code != null && code.equals("1")) {
            return 30002;
        } else if (code != null && code.equals("2")) {
            return 30003;
        } else if (code != null && code.equals("3")) {
            return 30004;
        } else if (code != null && code.equals("4")) {
            return 30005;
        } else if (code != null && code.equals("5")) {
            return 30006;
        } else if (code != null && code.equals("6")) {
            return 30007;
        } else if (code != null && code.equals("7")) {
            return 30008;
        } else if (code != null && code.equals("8")) {
            return 30009;
        } else if (code != null && code.equals("9")) {
            return 30010;
        } else if (code != null && code.equals("11")) {
            return 30011;
        } else if (code != null && code.equals("13")) {
            return 30013;
        } else if (code != null && code.equals("14")) {
            return 30014;
        } else if (code != null && code.equals("20")) {
            return 30020;
        } else {
            return 30000;
        }
    }

    //Local notification detection helper function
    public boolean isNotInForeground(Context context) {
        // Uses DeviceUtils' foreground test, which is separate from isAppForeground below; the two
        // may disagree.
        return !DeviceUtils.isInForeground(context);
    }

    /**
     * Reads the heads-up preference, which defaults to true; a null context skips the lookup and
     * also returns true.
     */
    public boolean isHeadsUpEnabled(Context context) {
        if (context != null) {
            return NotifyCountUtils.getInstance().getBoolean("show_headsup_notificaiton", true);
        }

        return true;
    }


    public boolean canUseCustomView(Context context) {
        // A floating notice needs all of these: heads-up enabled, portrait orientation, the app
        // not in the foreground, and either KitKat or newer, or a device where
        // DeviceUtils.isMiui() is false and "support_notification_view" is on. On top of that,
        // isMiui() must be false or getMiuiVersion() must be below 9.
        return isHeadsUpEnabled(context) && !isLandscape(context) && !isAppForeground(context) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || !DeviceUtils.isMiui() && NotifyCountUtils.getInstance().getBoolean("support_notification_view", true)) && (!DeviceUtils.isMiui() || DeviceUtils.getMiuiVersion() < 9);
    }

    /**
     * Landscape means the default display is wider than it is tall; a square display counts as
     * portrait.
     */
    private static boolean isLandscape(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels > dm.heightPixels;
    }

    /**
     * Detects whether this app's own process or task is in front. Before API 21 it checks the top
     * activity of the first running task; from API 21 on it scans running processes. Any exception
     * results in false.
     */
    public static boolean isAppForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT < 21) {
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                if (taskList == null) {
                    return false;
                }

                // An empty task list makes get(0) throw; the outer catch turns that into false.
                ComponentName componentInfo = taskList.get(0).topActivity;

                String name = componentInfo.getPackageName();
                if (name != null && name.equalsIgnoreCase(context.getPackageName())) {
                    return true;
                }
            } else {

                String processName = null;
                try {
                    // processState is read by reflection; if the field cannot be found, the inner
                    // catch leaves processName null and the method returns false.
                    Field field = ActivityManager.RunningAppProcessInfo.class
                            .getDeclaredField("processState");
                    List l = am.getRunningAppProcesses();
                    Iterator i = l.iterator();
                    while (i.hasNext()) {
                        ActivityManager.RunningAppProcessInfo p = (ActivityManager.RunningAppProcessInfo) (i.next());
                        // A process matches when its importance is 100 or lower (ActivityManager's
                        // foreground value), its reason code is unknown, its name equals this
                        // package name and its processState equals 2.
                        if (p.importance <= 100
                                && p.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN
                                && p.processName != null
                                && p.processName.equalsIgnoreCase(context.getPackageName())
                                && field.getInt(p) == 2) {
                            processName = p.processName;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (processName != null && processName.equalsIgnoreCase(context.getPackageName())) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
