/*
 * Holds the fields of one push message, filled in through setters by the parsing code, and adds a
 * few values with behaviour of their own. compareTo sorts messages newest first by receive time.
 * isInQuietHours checks the current device time against an "HH:MM-HH:MM" window, and
 * getShowTimeMillis turns the display duration in seconds into a clamped value in milliseconds.
 * ImageStyleCallback reads the message type, id and show style to choose icons, record shows and
 * pick a layout.
 */
package com.qihoo.browser.push;

import android.text.TextUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessage
implements Comparable {
    /**
     * Stays 0 until setReceiveTime is called, so an unset message sorts after any message with a
     * positive receive time.
     */
    private long receiveTime = 0L;
    private int notificationId;
    /**
     * Starts as an empty string rather than null, unlike the other string fields.
     */
    private String appUri = "";
    private String pushTone = null;
    private String fromSource = null;
    private String uri = null;
    private String urlPlugin = null;
    private boolean fromNewServer = false;
    private String pushChannel;
    private int avoid360UI = 0;
    private JSONObject shortcut;
    private int avoidClicked = 0;
    private String product = null;
    /**
     * ImageStyleCallback passes this to StatisticsUtils.recordShow when it shows the message.
     */
    private String id = null;
    private String title = null;
    private String content = null;
    private String url = null;
    private String iconUrl = null;
    private String classId = null;
    /**
     * The textual type, kept apart from the integer messageType that ImageStyleCallback uses for
     * icon lookups.
     */
    private String type = null;
    private String smallIcon = null;
    private String bodyType = null;
    /**
     * ImageStyleCallback compares this with "newssdk" to choose the basic-style layout for style 1
     * images.
     */
    private String showStyle = null;
    private String iconCache = null;
    private String leftText = null;
    private String leftUrl = null;
    private String fallbackText = null;
    private String leftPro = null;
    /**
     * Defaults to 0; ImageStyleCallback uses it to pick the large and small icon resources.
     */
    private int messageType;
    private String leftIcon = null;
    private String rightText = null;
    private String rightUrl = null;
    private String extraText = null;
    private String rightPro = null;
    private String rightIcon = null;
    private String imgUrl = null;
    private String imgHref = null;
    /**
     * Parsed again on every isInQuietHours call; null or empty means there is no quiet window.
     */
    private String quietHours = null;
    private JSONArray hotSearch = null;
    private JSONArray browserSettings = null;
    /**
     * Seconds. getShowTimeMillis clamps it to 3..20, so this default gives 8000 ms.
     */
    private int showTime = 8;
    private JSONObject crashUpdate = null;
    private String pendingUrl = null;
    private String pendingKey = null;
    private JSONObject andfix = null;
    private JSONObject localJson = null;
    private String rawData;

    @Override
    public int compareTo(Object object) {
        // Throws ClassCastException for an argument that is not a PushMessage, and
        // NullPointerException for null, because other.getReceiveTime() is then dereferenced.
        PushMessage other = (PushMessage)object;
        // Delegates to compareByReceiveTime, so sorting a list puts the most recently received
        // message first; equal times compare as 0.
        return this.compareByReceiveTime(other);
    }

    public int getAvoid360UI() {
        return this.avoid360UI;
    }

    public int getAvoidClicked() {
        return this.avoidClicked;
    }

    public boolean isFromNewServer() {
        return this.fromNewServer;
    }

    public void setFromNewServer(boolean fromNewServer) {
        this.fromNewServer = fromNewServer;
    }

    public void setAvoid360UI(int avoid360UI) {
        this.avoid360UI = avoid360UI;
    }

    public JSONObject getShortcut() {
        return this.shortcut;
    }

    public void setAvoidClicked(int avoidClicked) {
        this.avoidClicked = avoidClicked;
    }

    public void setShortcut(JSONObject shortcut) {
        this.shortcut = shortcut;
    }

    public String getProduct() {
        return this.product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public String getClassId() {
        return this.classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBodyType() {
        return this.bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    /**
     * The value compareTo orders by; messages sort in descending order of it.
     */
    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public long getReceiveTime() {
        return this.receiveTime;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public String getSmallIcon() {
        return this.smallIcon;
    }

    public void setShowStyle(String showStyle) {
        this.showStyle = showStyle;
    }

    public String getShowStyle() {
        return this.showStyle;
    }

    public void setIconCache(String iconCache) {
        this.iconCache = iconCache;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public void setLeftUrl(String leftUrl) {
        this.leftUrl = leftUrl;
    }

    public void setLeftPro(String leftPro) {
        this.leftPro = leftPro;
    }

    public void setLeftIcon(String leftIcon) {
        this.leftIcon = leftIcon;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public void setRightUrl(String rightUrl) {
        this.rightUrl = rightUrl;
    }

    public void setRightPro(String rightPro) {
        this.rightPro = rightPro;
    }

    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public void setImgHref(String imgHref) {
        this.imgHref = imgHref;
    }

    public void setHotSearch(JSONArray hotSearch) {
        this.hotSearch = hotSearch;
    }

    public JSONArray getHotSearch() {
        return this.hotSearch;
    }

    public void setBrowserSettings(JSONArray browserSettings) {
        this.browserSettings = browserSettings;
    }

    public JSONArray getBrowserSettings() {
        return this.browserSettings;
    }

    public void setCrashUpdate(JSONObject crashUpdate) {
        this.crashUpdate = crashUpdate;
    }

    public JSONObject getCrashUpdate() {
        return this.crashUpdate;
    }

    /**
     * No range check happens here; getShowTimeMillis applies the 3 to 20 second clamp when the
     * value is read.
     */
    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setQuietHours(String quietHours) {
        this.quietHours = quietHours;
    }

    public void setPushTone(String pushTone) {
        this.pushTone = pushTone;
    }

    public void setAppUri(String appUri) {
        this.appUri = appUri;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationId() {
        return this.notificationId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return this.messageType;
    }

    /**
     * Returns false when the window is null, empty, not exactly two colon-separated times joined
     * by one hyphen, out of range, or unparseable.
     */
    public boolean isInQuietHours() {
        if (!TextUtils.isEmpty(this.quietHours)) {
            int start;
            int end;
            // A window such as "22:00-06:00-08:00" splits into three parts and is rejected.
            String[] range = this.quietHours.split("\\-");
            if (range.length != 2) return false;
            String[] startParts = range[0].split(":");
            // Splits on ':' only, so a time with seconds such as "22:00:00" gives three parts and
            // fails the length check.
            String[] endParts = range[1].split(":");
            if (startParts.length != 2 || endParts.length != 2) return false;
            try {
                // Integer.valueOf parses "08" as 8 but throws NumberFormatException for text like
                // "8a" or " 8", which the catch below turns into false.
                start = Integer.valueOf(startParts[0]);
                int value = Integer.valueOf(startParts[1]);
                // Hours must be 0..23 and minutes 0..59, so "24:00" is rejected.
                if (start < 0 || start > 23 || value < 0 || value > 59) return false;
                // Converted to minutes since midnight; for example 08:30 becomes 510.
                start = 60 * start + value;
                value = Integer.valueOf(endParts[0]);
                end = Integer.valueOf(endParts[1]);
                if (value < 0 || value > 23 || end < 0 || end > 59) return false;
                end = 60 * value + end;
                // Equal start and end, such as "09:00-09:00", is treated as a window that covers
                // the whole day.
                if (start == end) return true;
                // Shift both times so the range starts at 0, which handles ranges crossing midnight
                value = 1440 - start;
                // For example, with
                // "22:00-06:00": start 1320, end 360, shift 120. At 23:00, (1380+120)%1440 = 60
                // and 60 <= 480, so the result is true. At 12:00, 840 > 480, so it is false.
                int now = 60 * Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + Calendar.getInstance().get(Calendar.MINUTE) + value;
                // Both ends are inclusive: after the shift the start is 0, so for "22:00-06:00"
                // both 22:00 (1440 % 1440 = 0) and 06:00 (480 <= 480) return true. For a same-day
                // window "09:00-17:00" the shift is 900, so 08:59 gives 1439, which is above 480,
                // and the result is false.
                return now % 1440 <= (end + value) % 1440;
            }
            catch (Exception e) {
                // Catches the NumberFormatException from parsing and treats the message as outside
                // quiet hours.
                return false;
            }
        }
        return false;
    }

    /**
     * Examples: showTime 1 gives 3000, 30 gives 20000, and the default 8 gives 8000.
     */
    public int getShowTimeMillis() {
        // Zero and negative values also clamp up to 3000 ms.
        return 1000 * Math.min(20, Math.max(3, this.showTime));
    }

    public String getAppUri() {
        return this.appUri;
    }

    public String getPushTone() {
        return this.pushTone;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Compares other with this, so the result is positive when other was received later.
     */
    public int compareByReceiveTime(PushMessage other) {
        // Long.compare avoids the overflow that subtracting two long times could cause; with this
        // at 100 and other at 200 it returns 1.
        return Long.compare(other.getReceiveTime(), this.receiveTime);
    }

    public String getUrlPlugin() {
        return this.urlPlugin;
    }

    public void setUrlPlugin(String urlPlugin) {
        this.urlPlugin = urlPlugin;
    }

    public void setAndfix(JSONObject andfix) {
        this.andfix = andfix;
    }

    public JSONObject getAndfix() {
        return this.andfix;
    }

    public JSONObject getLocalJson() {
        return this.localJson;
    }

    public String getRawData() {
        return this.rawData;
    }

    /**
     * Stored as given; nothing in this class reads or parses it.
     */
    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setPushChannel(String pushChannel) {
        this.pushChannel = pushChannel;
    }

    public String getPushChannel() {
        return this.pushChannel;
    }
}
