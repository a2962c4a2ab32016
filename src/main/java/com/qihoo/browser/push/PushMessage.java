package com.qihoo.browser.push;

import android.text.TextUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One parsed push message. Ordering uses compareByReceiveTime, so a message with a later
 * receiveTime compares as smaller and sorts ahead of older ones.
 */
public class PushMessage
implements Comparable {
    private long receiveTime = 0L;
    private int msgId;
    private String channel = "";
    private String summary = null;
    private String bannerUrl = null;
    private String notifyTag = null;
    private String notifyGroup = null;
    private boolean enabled = false;
    private String appName;
    private int priority = 0;
    private JSONObject rawJson;
    private int style = 0;
    private String url = null;
    private String imageUrl = null;
    private String iconUrl = null;
    private String bigImageUrl = null;
    private String largeIconUrl = null;
    private String msgKey = null;
    private String bodyText = null;
    private String linkUrl = null;
    private String sound = null;
    private String action = null;
    private String category = null;
    private String sender = null;
    private String channelId = null;
    private String groupKey = null;
    private String fallbackText = null;
    private String extraData = null;
    private int expire;
    private String cardStyle = null;
    private String cardTitle = null;
    private String cardText = null;
    private String extraText = null;
    private String cardImage = null;
    private String cardLink = null;
    private String cardIcon = null;
    private String cardButton = null;
    private String quietHours = null;
    private JSONArray actions = null;
    private JSONArray extras = null;
    /**
     * Seconds. getPollIntervalMillis clamps it to 3..20, so this default gives 8000 ms.
     */
    private int pollInterval = 8;
    private JSONObject rule = null;
    private String pendingUrl = null;
    private String pendingKey = null;
    private JSONObject metaJson = null;
    private JSONObject localJson = null;
    private String pushToken;

    @Override
    public int compareTo(Object object) {
        // A non-PushMessage argument throws ClassCastException here.
        PushMessage other = (PushMessage)object;
        return this.compareByReceiveTime(other);
    }

    public int getPriority() {
        return this.priority;
    }

    public int getStyle() {
        return this.style;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public JSONObject getRawJson() {
        return this.rawJson;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setRawJson(JSONObject rawJson) {
        this.rawJson = rawJson;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBigImageUrl() {
        return this.bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getLargeIconUrl() {
        return this.largeIconUrl;
    }

    public void setLargeIconUrl(String largeIconUrl) {
        this.largeIconUrl = largeIconUrl;
    }

    public String getMsgKey() {
        return this.msgKey;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getBodyText() {
        return this.bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public long getReceiveTime() {
        return this.receiveTime;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getSound() {
        return this.sound;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setCardStyle(String cardStyle) {
        this.cardStyle = cardStyle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public void setCardText(String cardText) {
        this.cardText = cardText;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }

    public void setCardLink(String cardLink) {
        this.cardLink = cardLink;
    }

    public void setCardIcon(String cardIcon) {
        this.cardIcon = cardIcon;
    }

    public String getCardIcon() {
        return this.cardIcon;
    }

    public void setCardButton(String cardButton) {
        this.cardButton = cardButton;
    }

    public void setActions(JSONArray actions) {
        this.actions = actions;
    }

    public JSONArray getActions() {
        return this.actions;
    }

    public void setExtras(JSONArray extras) {
        this.extras = extras;
    }

    public JSONArray getExtras() {
        return this.extras;
    }

    public void setRule(JSONObject rule) {
        this.rule = rule;
    }

    public JSONObject getRule() {
        return this.rule;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public void setQuietHours(String quietHours) {
        this.quietHours = quietHours;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getMsgId() {
        return this.msgId;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public int getExpire() {
        return this.expire;
    }

    /**
     * quietHours must look like "HH:MM-HH:MM", hours 0..23 and minutes 0..59. Empty, malformed,
     * out-of-range or non-numeric input returns false, not an exception.
     */
    public boolean isInQuietHours() {
        if (!TextUtils.isEmpty(this.quietHours)) {
            int start;
            int end;
            // Exactly one "-" is needed. A missing or extra separator gives a length other than 2
            // and returns false.
            String[] range = this.quietHours.split("\\-");
            if (range.length != 2) return false;
            String[] startParts = range[0].split(":");
            String[] endParts = range[1].split(":");
            if (startParts.length != 2 || endParts.length != 2) return false;
            try {
                start = Integer.valueOf(startParts[0]);
                int value = Integer.valueOf(startParts[1]);
                if (start < 0 || start > 23 || value < 0 || value > 59) return false;
                // Minutes since midnight, e.g. "22:30" gives 22*60+30 = 1350.
                start = 60 * start + value;
                value = Integer.valueOf(endParts[0]);
                end = Integer.valueOf(endParts[1]);
                if (value < 0 || value > 23 || end < 0 || end > 59) return false;
                end = 60 * value + end;
                // Equal start and end is read as a range covering the whole day.
                if (start == end) return true;
                // Shift both times so the range starts at 0, which handles ranges crossing midnight
                value = 1440 - start;
                // Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE. Example for
                // "22:00-06:00": start 1320, end 360, shift 120. At 23:00, (1380+120)%1440 = 60
                // and 60 <= 480, so the result is true. At 12:00, 840 > 480, so it is false.
                int now = 60 * Calendar.getInstance().get(11) + Calendar.getInstance().get(12) + value;
                return now % 1440 <= (end + value) % 1440;
            }
            catch (Exception e) {
                // Catches NumberFormatException from parts such as "ab" and reports the time as
                // not quiet.
                return false;
            }
        }
        return false;
    }

    /**
     * Examples: pollInterval 1 gives 3000, 30 gives 20000, and the default 8 gives 8000.
     */
    public int getPollIntervalMillis() {
        return 1000 * Math.min(20, Math.max(3, this.pollInterval));
    }

    public String getChannel() {
        return this.channel;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getNotifyTag() {
        return this.notifyTag;
    }

    public void setNotifyTag(String notifyTag) {
        this.notifyTag = notifyTag;
    }

    /**
     * Compares other with this, so the result is positive when other was received later.
     */
    public int compareByReceiveTime(PushMessage other) {
        return Long.compare(other.getReceiveTime(), this.receiveTime);
    }

    public String getNotifyGroup() {
        return this.notifyGroup;
    }

    public void setNotifyGroup(String notifyGroup) {
        this.notifyGroup = notifyGroup;
    }

    public void setMetaJson(JSONObject metaJson) {
        this.metaJson = metaJson;
    }

    public JSONObject getMetaJson() {
        return this.metaJson;
    }

    public JSONObject getLocalJson() {
        return this.localJson;
    }

    public String getPushToken() {
        return this.pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return this.appName;
    }
}
