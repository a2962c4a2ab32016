/*
 * Routes each intent delivered to the push service through three separate checks in order: a
 * keep-alive start report, a browser command, and a push payload. A payload marked as coming from
 * an OEM notification is parsed and opened directly, then reported as arrived, shown and clicked.
 * Any other payload is wrapped as a single RawPayload and handed to the shared PushDispatcher as
 * if it came from the server. The static lastPushId suppresses a repeated report of the same id.
 */
package com.qihoo.browser.push;

import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.browser.push.utils.IntentUtils;
import com.qihoo.browser.push.utils.LogUtils;
import com.qihoo.browser.push.utils.StatisticsUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import push.NewsJumper;
import push.PushMessage2;
import push.RawPayload;

public class PushIntentHandler {
    private final PushServiceImpl service;
    /**
     * Last id reported by reportPushStats; static, so it is shared by every handler in the
     * process.
     */
    private static String lastPushId = null;

    public PushIntentHandler(PushServiceImpl service) {
        this.service = service;
    }

    public void handleIntent(Intent intent) {
        if(intent != null) {
            LogUtils.debug("PushBrowserService", "handleIntent " + intent);
            this.handleKeepAlive(intent);
            this.handleBrowserCommand(intent);
            this.handlePushExtra(intent);
        }

    }

    /**
     * Uses startType, or KeepAlive_Native when it is empty and BeActivatedFrom equals native, and
     * reports it only when it starts with KeepAlive_ and the service's started flag is set.
     * Returns whether it reported.
     */
    private boolean handleKeepAlive(Intent intent) {
        try {
            String startType = intent.getStringExtra("startType");
            if(TextUtils.isEmpty(startType)) {
                String beActivatedFrom = IntentUtils.getStringExtra(intent, "BeActivatedFrom");
                if("native".equalsIgnoreCase(beActivatedFrom)) {
                    startType = "KeepAlive_Native";
                } else {
                    startType = "";
                }
            }

            if(!TextUtils.isEmpty(startType) && startType.startsWith("KeepAlive_") && service.getStarted()) {
                LogUtils.info("PushBrowserService", "唤起方式: " + startType);
                StatisticsUtils.reportEvent(startType);
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Maps the cmd_browser_update_apk extra, case-insensitively, to service calls: the
     * in-foreground command sets the flag and restarts the service, out-of-foreground clears it,
     * and the tik-tok command calls restartTask(true); other values are ignored.
     */
    private void handleBrowserCommand(Intent intent) {
        if(intent != null) {
            String extra = null;

            try {
                extra = intent.getStringExtra("cmd_browser_update_apk");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if(extra != null) {
                LogUtils.debug("PushBrowserService", "extra=" + extra);
                if(extra.equalsIgnoreCase("CMD_BROWSER_IN_FOREGROUND")) {
                    this.service.setInForeground(true);
                    this.service.restartService();
                } else if(extra.equalsIgnoreCase("CMD_BROWSER_OUT_FOREGROUND")) {
                    this.service.setInForeground(false);
                } else if(extra.equalsIgnoreCase("CMD_BROWSER_PUSH_TIK_TOK")) {
                    this.service.restartTask(true);
                }
            }
        }

    }

    private void handlePushExtra(Intent intent) {
        if(intent != null) {
            try {
                String startType = intent.getStringExtra("startType");
                String pushData = intent.getStringExtra("PUSH_EXTRA");
                boolean fromSystem = intent.getBooleanExtra("FROM_OEM_NOTIFICATION", false);
                // Both startType and PUSH_EXTRA must be non-empty; startType acts as the channel
                // for stats or the source passed to the dispatcher.
                if(!TextUtils.isEmpty(startType) && !TextUtils.isEmpty(pushData)) {
                    if(fromSystem) {
                        this.handleOemNotification(pushData);
                        this.reportPushStats(startType, pushData);
                    } else {
                        // UTF-8 bytes with id 0 in a one-element list, the batch form
                        // onMessagesArrived takes.
                        RawPayload payload = new RawPayload(0L, pushData.getBytes("utf-8"));
                        ArrayList payloads = new ArrayList(1);
                        payloads.add(payload);
                        PushDispatcher.getInstance().onMessagesArrived(this.service, startType, payloads);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

    private void handleOemNotification(String pushData) {
        try {
            PushMessage2 message = PushMessage2.parse(pushData);
            NewsJumper.jumpFromPush(message,0);
        } catch (Throwable ignored) {
        }

    }

    /**
     * Returns the push_id string field of the JSON payload, or an empty string when the input is
     * null, not JSON or has no such field.
     */
    private static String parsePushId(String pushData) {
        String id = "";
        if(pushData != null) {
            try {
                JSONObject json = new JSONObject(pushData);
                id = json.getString("push_id");
            } catch (Throwable ignored) {
            }
        }

        return id;
    }

    /**
     * Reports only with a non-empty channel and id, and only when the id differs from the last one
     * reported: A, A gives one report, but A, B, A gives three since only the last id is kept.
     */
    private void reportPushStats(String channel, String pushData) {
        String id = parsePushId(pushData);
        if(!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(id) && !id.equals(lastPushId)) {
            lastPushId = id;
            StatisticsUtils.reportArrival("Push_Arrive_Browser_new", id, channel, true, (String)null);
            StatisticsUtils.onEvent("Push_show_Browser_new", id, true, "notification", "", channel);
            StatisticsUtils.onEvent("Push_onClick_Browser_new", id, true, "notification", "", channel);
        }

    }
}
