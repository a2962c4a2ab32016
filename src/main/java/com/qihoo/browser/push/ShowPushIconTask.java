/*
 * Carries one push message's fields from PushIntents.showSuspendNotice to the main thread, where
 * run passes them unchanged to PushSuspendView.show. Every field is final and set once in the
 * constructor, so the task shows the values captured when it was built.
 */
package com.qihoo.browser.push;

import android.content.Context;
import android.graphics.Bitmap;

final class ShowPushIconTask
  implements Runnable
{
  final Context context;
  final String title;
    final String subTitle;
    final Bitmap icon;
    final int notificationId;
    final String url;
    final String time;
    final String rawData;
    final String id;
    final String appUri;
  final String tone;
  final boolean fromNewServer;
  final int type;
  final int showTimeMillis;
  final String channel;
  
  ShowPushIconTask(Context context, int type, Bitmap icon, String title, String subTitle, String url,
                   String time, String id, int notificationId, String rawData, boolean fromNewServer, int showTimeMillis, String appUri,
                   String tone, String channel)
  {
    this.context = context;
    this.type = type;
    this.icon = icon;
    this.title = title;
    this.subTitle = subTitle;
    this.url = url;
    // time is the HH:mm string already formatted by showSuspendNotice.
    this.time = time;
      this.id = id;
    this.notificationId = notificationId;
    this.rawData = rawData;
    this.fromNewServer = fromNewServer;
    this.showTimeMillis = showTimeMillis;
    this.appUri = appUri;
    this.tone = tone;
    this.channel = channel;
  }
  
  @Override
  public void run()
  {
      PushSuspendView.getInstance(this.context).show(context, type, icon, title, subTitle, url, time, id, notificationId,
              rawData, fromNewServer, showTimeMillis, appUri, tone, channel);
  }
}
