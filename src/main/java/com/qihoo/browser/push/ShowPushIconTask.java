package com.qihoo.browser.push;

import android.content.Context;
import android.graphics.Bitmap;

final class ShowPushIconTask
  implements Runnable
{
  final Context context;
  final String iconUrl;
    final String imageUrl;
    final Bitmap icon;
    final int notificationId;
    final String title;
    final String time;
    final String rawData;
    final String id;
    final String appUri;
  final String tone;
  final boolean fromNewServer;
  final int type;
  final int displayStyle;
  final String channel;
  
  ShowPushIconTask(Context paramContext, int paramInt1, Bitmap paramBitmap, String paramString1, String paramString2, String paramString3,
                   String paramString4, String paramString5, int paramInt2, String paramString6, boolean paramBoolean, int paramInt3, String paramString7,
                   String paramString8, String paramString9)
  {
    this.context = paramContext;
    this.type = paramInt1;
    this.icon = paramBitmap;
    this.iconUrl = paramString1;
    this.imageUrl = paramString2;
    this.title = paramString3;
    this.time = paramString4;
      this.id = paramString5;
    this.notificationId = paramInt2;
    this.rawData = paramString6;
    this.fromNewServer = paramBoolean;
    this.displayStyle = paramInt3;
    this.appUri = paramString7;
    this.tone = paramString8;
    this.channel = paramString9;
  }
  
  @Override
  public void run()
  {
      PushSuspendView.getInstance(this.context).show(context, type, icon, iconUrl, imageUrl, title, time, id, notificationId,
              rawData, fromNewServer, displayStyle, appUri, tone, channel);
  }
}
