/*
 * Acts on the push broadcasts: a client error triggers a reconnect, a push click opens the
 * message's target and records the click, and a delete forgets the notification id. A click with
 * pushRawData launches appUri or, failing that, hands the raw data to PushConfig.dispatchMessage.
 * A click without it tries appUri, then a URI the service handles, then the URL. Both paths
 * dismiss the floating notice for the message's type.
 */
package com.qihoo.browser.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.browser.push.utils.AppContextHolder;
import com.qihoo.browser.push.utils.LogUtils;
import com.qihoo.browser.push.utils.NotifyCountUtils;
import com.qihoo.browser.push.utils.StatisticsUtils;

import push.PushConfig;

class PushMessageReceiver
  extends BroadcastReceiver
{
    final PushServiceImpl service;

    PushMessageReceiver(PushServiceImpl paramPushServiceImpl)
    {
      this.service = paramPushServiceImpl;
    }
    
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      String action = paramIntent.getAction();
      if (TextUtils.isEmpty(action)) {
        return;
      }
      if (action.equals("com.light.news.client_error"))
      {
        service.reconnect();
      }
      else if (action.equals("com.light.news.push_receive"))
      {
        LogUtils.info(AppContextHolder.LOG_TAG, "com.qihoo.browser.push_second_receive");
        String appUri = paramIntent.getStringExtra("appUri");
        String rawData = paramIntent.getStringExtra("pushRawData");
        // The id is removed first on every click; a missing extra gives -1.
        PushDispatcher.removeNotificationId(paramIntent.getIntExtra("notification_id", -1));
        boolean fromNewServer = paramIntent.getBooleanExtra("msg_from_new_server", false);
        String tone = paramIntent.getStringExtra("push_tone");
        String pushChannel = paramIntent.getStringExtra("push_channel");
        String showType;
        // showType falls back to notification when absent; buildPushIntent always sets it to
        // notification.
        if (paramIntent.getStringExtra("showType") == null) {
          showType = "notification";
        } else {
          showType = paramIntent.getStringExtra("showType");
        }
        if (rawData != null)
        {
          // The wifi_change_dotting marker only reports an event: no page opens, no notice is
          // dismissed and no click is counted.
          if (rawData.equals("wifi_change_dotting"))
          {
            StatisticsUtils.reportEvent("Push_WiFiSuccess_Onclick");
          }
          else
          {
            Intent launchIntent = PushIntents.getLaunchIntent(this.service.context, appUri);
            if (launchIntent != null) {
              this.service.context.startActivity(launchIntent);
            } else {
              try
              {
                PushConfig.dispatchMessage(this.service.context, rawData);
              }
              catch (Exception e)
              {
                LogUtils.error("NewsPUSH jump", e.getMessage());
              }
            }
            String id = paramIntent.getStringExtra("id");
            // Clicks whose showType is unlock are not counted here.
            if ((id != null) && (!"unlock".equals(showType)))
            {
              StatisticsUtils.recordClick(id);
              StatisticsUtils.onEvent("Push_onClick_Browser_new", id, fromNewServer, showType, tone, pushChannel);
            }
            String bodyType = paramIntent.getStringExtra("body_type");
            PushSuspendView.getInstance(this.service.context).dismissById(PushDispatcher.getTypeFromCode(bodyType));
          }
        }
        else
        {
          String url = paramIntent.getStringExtra("url");
          String id = paramIntent.getStringExtra("id");
          paramIntent.getStringExtra("start_by_other_plugin");
          String uri = paramIntent.getStringExtra("uri");
          String bodyType = paramIntent.getStringExtra("body_type");
          Long receivedTime = paramIntent.getLongExtra("pushReceivedTime", 0L);
          String newsFlow = paramIntent.getStringExtra("news_flow");
          // On this path the click statistics are skipped whenever a push_showType extra is
          // present, whatever its value.
          if (!paramIntent.hasExtra("push_showType"))
          {
            StatisticsUtils.recordClick(id);
            StatisticsUtils.onEvent("Push_onClick_Browser_new", id, fromNewServer, showType, tone, pushChannel);
          }
          PushSuspendView.getInstance(this.service.context).dismissById(PushDispatcher.getTypeFromCode(bodyType));
          Intent launchIntent = PushIntents.getLaunchIntent(this.service.context, appUri);
          if (launchIntent != null)
          {
            this.service.context.startActivity(launchIntent);
          }
          else if ((!TextUtils.isEmpty(uri)) && (this.service.openUriIfHandled(uri, bodyType, this.service.context)))
          {
            LogUtils.debug(AppContextHolder.LOG_TAG, "uri: " + uri);
          }
          else if (!TextUtils.isEmpty(url))
          {
            this.service.openLauncherUrl(url, id, receivedTime, newsFlow);
            LogUtils.info(AppContextHolder.LOG_TAG, "Url: " + url);
          }
        }
        // The last click time is saved unless the sender sets record_click_time to false, since
        // the default is true.
        if (paramIntent.getBooleanExtra("record_click_time", true))
        {
          long l = System.currentTimeMillis();
          NotifyCountUtils.getInstance(this.service.context).setLastClickTime(l);
        }
      }
      else if ("com.light.news.push_delete".equals(action))
      {
        PushDispatcher.removeNotificationId(paramIntent.getIntExtra("notification_id", -1));
      }
    }
  
}
