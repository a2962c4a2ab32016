package com.qihoo.browser.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.light.news.news_push.R;
import com.qihoo.browser.push.utils.LogUtils;
import com.qihoo.browser.push.utils.NotifyCountUtils;
import com.qihoo.browser.push.utils.PackageInstallDates;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushIntents
{
  private static final String TAG = PushIntents.class.getSimpleName();

  public static Intent buildPushIntent(PushServiceImpl paramPushServiceImpl, PushMessage paramPushMessage)
  {
      Intent localIntent = new Intent("com.light.news.push_receive");
      localIntent.setPackage(paramPushServiceImpl.getContext().getPackageName());
      localIntent.putExtra("id", paramPushMessage.getId());
      localIntent.putExtra("pushRawData", paramPushMessage.getRawData());
      localIntent.putExtra("pushReceivedTime", Calendar.getInstance().getTimeInMillis());
      localIntent.putExtra("uri", paramPushMessage.getUri());
      localIntent.putExtra("start_by_other_plugin", paramPushMessage.getUrlPlugin());
      localIntent.putExtra("body_type", paramPushMessage.getBodyType());
      localIntent.putExtra("msg_from_new_server", paramPushMessage.isFromNewServer());
      localIntent.putExtra("push_tone", paramPushMessage.getPushTone());
      localIntent.putExtra("push_channel", paramPushMessage.getPushChannel());
      localIntent.putExtra("notification_id", paramPushMessage.getNotificationId());
      localIntent.putExtra("showType", "notification");
      localIntent.putExtra("appUri", paramPushMessage.getAppUri());
      if ((paramPushMessage.getLocalJson() != null) && (!paramPushMessage.getBodyType().equals("9")))
      {
          JSONObject localJson = paramPushMessage.getLocalJson();
          String str1 = localJson.optString("news_flow_source");
          String str2 = localJson.optString("news_flow_img_url");
          if ((!TextUtils.isEmpty(str1)) && (!"null".equalsIgnoreCase(str1)))
          {
              JSONObject localJSONObject = new JSONObject();
              try
              {
                  localJSONObject.put("id", paramPushMessage.getId());
                  localJSONObject.put("title", paramPushMessage.getTitle());
                  localJSONObject.put("url", paramPushMessage.getUrl());
                  localJSONObject.put("news_flow_source", str1);
                  if (!TextUtils.isEmpty(str2)) {
                    localJSONObject.put("news_flow_img_url", str2);
                  }
                  localIntent.putExtra("news_flow", String.valueOf(localJSONObject));
                  localIntent.putExtra("url", "chrome-native://newtab/");
                  return localIntent;
              }
              catch (JSONException e)
              {
                  e.printStackTrace();
              }
          }
      }
      return localIntent.putExtra("url", paramPushMessage.getUrl());
  }
  
  public static Intent getLaunchIntent(Context paramContext, String paramString)
  {
      return buildLaunchIntent(paramContext, paramString, true);
  }
  
  public static Intent buildLaunchIntent(Context context, String paramString, boolean paramBoolean)
  {
      Intent localIntent = parseIntentUri(paramString);
      if (localIntent != null)
      {
          ComponentName componentName = resolveComponent(context, localIntent);
          if (componentName != null)
          {
              // Intent.FLAG_ACTIVITY_NEW_TASK
              localIntent.addFlags(268435456);
              if ((!paramBoolean) || (context.getPackageName().equals(componentName.getPackageName()))) {
                  return localIntent;
              }
              // another app's activity is launched through the lock screen tips activity
              Intent tipsIntent = new Intent();
              tipsIntent.setClassName(context.getPackageName(), "com.qihoo.browser.pushmanager.LockScreenTipsActivity");
              tipsIntent.addFlags(268435456);
              tipsIntent.putExtra("launcher_other_app_key", localIntent.toURI());
              return tipsIntent;
          }
      }
      return null;
  }
  
    
    public static ComponentName resolveComponent(Context paramContext, Intent paramIntent)
    {
        // PackageManager.MATCH_DEFAULT_ONLY
        ResolveInfo resolveInfo = paramContext.getPackageManager().resolveActivity(paramIntent, 65536);
        if (resolveInfo != null) {
            return new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
        }
        return null;
    }
  
  public static Intent parseIntentUri(String paramString)
  {
    Intent intent = null;
    try
    {
      if (!TextUtils.isEmpty(paramString)) {
          intent = Intent.parseUri(paramString, 0);
      }
      return intent;
    }
    catch (Exception e) {}
    return null;
  }
  
  public static Intent buildDismissIntent(int paramInt)
  {
      Intent localIntent = new Intent("com.light.news.push_delete");
      localIntent.putExtra("notification_id", paramInt);
      return localIntent;
  }
  
  public static File getSoundFile()
  {
      File soundFile = null;
      File soundDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/lightnews/notification");
      if (soundDir.exists())
      {
          String setting = NotifyCountUtils.getInstance().getString("push_base_setting_json", "");
          String soundName;
          if (!TextUtils.isEmpty(setting)) {
              try
              {
                  soundName = "sound" + new JSONObject(setting).optString("soundName");
              }
              catch (Exception localException)
              {
                  localException.printStackTrace();
                  soundName = null;
              }
          } else {
              soundName = null;
          }
          File[] files = soundDir.listFiles(new SoundFileFilter(soundName));
          if ((files != null) && (files.length > 0)) {
              soundFile = files[0];
          }
      }
      return soundFile;
  }
  
  public static String applySound(android.support.v4.app.NotificationCompat.Builder paramBuilder)
  {
      return applySoundOption(paramBuilder, false);
  }
  
  public static String applySoundOption(android.support.v4.app.NotificationCompat.Builder paramBuilder, boolean paramBoolean)
  {
      String str = "null";
      if ((!paramBoolean) && (!NotifyCountUtils.getInstance().getBoolean("PUSH_MSG_CLOSE_SOUND", false)))
      {
          File localFile = getSoundFile();
          if (localFile != null)
          {
              if (paramBuilder != null)
              {
                  paramBuilder.setSound(Uri.parse(localFile.toString()));
                  // all defaults except the sound
                  paramBuilder.setDefaults(-2);
              }
              str = localFile.getName().replaceFirst("sound", "");
          }
          else
          {
              if (paramBuilder != null) {
                  paramBuilder.setDefaults(-1);
              }
              str = "default";
          }
      }
      else if (paramBuilder != null)
      {
          paramBuilder.setSound(null);
      }
      return str;
  }
  
    public static void showLockScreenTips(Context context, String paramString1, String paramString2, PushMessage paramPushMessage)
    {
        if (context.registerReceiver(null, new IntentFilter("push_lock_screen_activity_dismiss")) != null) {
            return;
        }
        String str1 = paramPushMessage.getTitle();
        String str2 = paramPushMessage.getContent();
        String str3 = paramPushMessage.getUrl();
        String str4 = paramPushMessage.getId();
        String str5 = paramPushMessage.getRawData();
        boolean bool = paramPushMessage.isFromNewServer();
        try {
            Intent intent = new Intent();
            Object localObject = context.getPackageName();
            intent.setClassName((String)localObject, "com.qihoo.browser.pushmanager.LockScreenTipsActivity");
            intent.addFlags(268435456);
            intent.putExtra("type", paramPushMessage.getMessageType());
            intent.putExtra("iconUrl", paramString1);
            intent.putExtra("imageUrl", paramString2);
            intent.putExtra("title", str1);
            intent.putExtra("subTitle", str2);
            intent.putExtra("url", str3);
            intent.putExtra("msg_from_new_server", bool);
            intent.putExtra("push_tone", paramPushMessage.getPushTone());
            intent.putExtra("push_channel", paramPushMessage.getPushChannel());
            intent.putExtra("pushId", str4);
            intent.putExtra("appUri", paramPushMessage.getAppUri());
            intent.putExtra("notification_id", paramPushMessage.getNotificationId());
            intent.putExtra("pushRawData", str5);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
  
  public static void showSuspendNotice(Context paramContext, Bitmap paramBitmap, PushMessage paramPushMessage)
  {
      String str1 = paramPushMessage.getTitle();
      String str2 = paramPushMessage.getContent();
      String str3 = paramPushMessage.getUrl();
      String str4 = paramPushMessage.getId();
      String str5 = paramPushMessage.getRawData();
      boolean bool = paramPushMessage.isFromNewServer();
      int i = paramPushMessage.getShowTimeMillis();
      String str6 = paramPushMessage.getAppUri();
      String str7 = paramPushMessage.getPushTone();
      int j = paramPushMessage.getNotificationId();
      int k = paramPushMessage.getMessageType();
      String str8 = paramPushMessage.getPushChannel();
      Bitmap icon;
      if (paramBitmap == null) {
          icon = BitmapFactory.decodeResource(paramContext.getResources(), R.drawable.app_icon);
      } else {
          icon = paramBitmap;
      }
      if (icon != null)
      {
          long l1 = NotifyCountUtils.getInstance().getLong("suspend_last_show_time", 0L);
          // shown at most once every five minutes
          if (Math.abs(System.currentTimeMillis() - l1) >= 300000L)
          {
              NotifyCountUtils.getInstance().putLong("suspend_last_show_time", System.currentTimeMillis());
              int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
              int minute = Calendar.getInstance().get(Calendar.MINUTE);
              String time = (hour > 9 ? "" : "0") + Integer.toString(hour) + ":" + (minute > 9 ? "" : "0") + Integer.toString(minute);
              ThreadDispatcher.postToMain(new ShowPushIconTask(paramContext, k, icon, str1, str2, str3, time, str4, j, str5, bool, i, str6, str7, str8));
          }
          
      }
  }
  
  public static boolean isEligibleForPush(Context paramContext)
  {
      Context localContext;
      try
      {
          localContext = paramContext.createPackageContext(paramContext.getPackageName(), 0);
          if (localContext == null) {
              return false;
          }
          String channel = localContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), 128).metaData.getString("DC_CHANNEL");
          if (channel == null) {
              return false;
          }
          if (!channel.equals("nh00006")) {
              return false;
          }
      }
      catch (PackageManager.NameNotFoundException e)
      {
          e.printStackTrace();
          return false;
      }
      Date now = new Date();
      Date installDate = PackageInstallDates.getInstallDate(localContext.getPackageManager(), paramContext.getPackageName());
      // eligible within the first seven days after installation
      if ((installDate == null) || ((now.getTime() - installDate.getTime()) / 86400000L < 7.0D)) {
          return true;
      }
      return false;
  }

  public static void sendUpdateBroadcast(PushServiceImpl paramPushServiceImpl, PushMessage paramPushMessage)
  {
    JSONObject localJSONObject = paramPushMessage.getCrashUpdate();
    if (localJSONObject != null)
    {
      String str1 = null;
      String str2 = null;
      try
      {
        str1 = localJSONObject.getString("crash_update_title");
        str2 = localJSONObject.getString("crash_update_content");
      }
      catch (JSONException e)
      {
        LogUtils.error(TAG, "sendUpdateIntent " + e.getMessage());
      }
      if ((str1 != null) && (str2 != null))
      {
        Intent intent = new Intent("com.light.news.push_receive_update");
        intent.putExtra("id", paramPushMessage.getId());
        intent.putExtra("pushReceivedTime", Calendar.getInstance().getTimeInMillis());
        intent.putExtra("body_type", paramPushMessage.getBodyType());
        intent.putExtra("crash_update_title", str1);
        intent.putExtra("crash_update_content", str2);
        paramPushServiceImpl.getContext().sendBroadcast(intent);
      }
    }
  }
  
  public static void sendAndFixBroadcast(PushServiceImpl paramPushServiceImpl, PushMessage paramPushMessage)
  {
      JSONObject localJSONObject = paramPushMessage.getAndfix();
      if (localJSONObject != null)
      {
          String url = null;
          String md5 = null;
          String startVersion = null;
          String endVersion = null;
          try
          {
              url = localJSONObject.getString("andfix_url");
              md5 = localJSONObject.getString("andfix_md5");
              startVersion = localJSONObject.getString("andfix_start_version");
              endVersion = localJSONObject.getString("andfix_end_version");
          }
          catch (JSONException e)
          {
              LogUtils.error(TAG, "sendAndFixIntent " + e.getMessage());
          }
          if ((!TextUtils.isEmpty(url))
                  && (!TextUtils.isEmpty(md5))
                  && (!TextUtils.isEmpty(startVersion))
                  && (!TextUtils.isEmpty(endVersion)))
          {
              Intent intent = new Intent("com.light.news.andfix");
              intent.putExtra("body_type", paramPushMessage.getBodyType());
              intent.putExtra("andfix_url", url);
              intent.putExtra("andfix_md5", md5);
              intent.putExtra("andfix_start_version", startVersion);
              intent.putExtra("andfix_end_version", endVersion);
              paramPushServiceImpl.getContext().sendBroadcast(intent);
          }
      }
  }
}
