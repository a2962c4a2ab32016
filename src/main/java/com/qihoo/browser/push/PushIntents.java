/*
 * Builds the intents and notices that a push message turns into: the internal click broadcast,
 * launch intents for a message's app URI, the dismiss broadcast, the lock screen and floating
 * notices, and broadcasts carrying crash-update and andfix fields. It also picks a notification
 * sound from external storage and decides, by channel and install age, whether this install may
 * receive pushes. Every method is static. Shared state lives in NotifyCountUtils, which holds the
 * sound setting, the sound-off flag and the last floating-notice time. The click intent built here
 * carries the extras that PushMessageReceiver reads back.
 */
package com.qihoo.browser.push;

import android.app.Notification;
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

  public static Intent buildPushIntent(PushServiceImpl service, PushMessage message)
  {
      // The action matches what PushMessageReceiver handles, and setPackage keeps delivery inside
      // this app's package.
      Intent intent = new Intent("com.light.news.push_receive");
      intent.setPackage(service.getContext().getPackageName());
      intent.putExtra("id", message.getId());
      intent.putExtra("pushRawData", message.getRawData());
      intent.putExtra("pushReceivedTime", Calendar.getInstance().getTimeInMillis());
      intent.putExtra("uri", message.getUri());
      intent.putExtra("start_by_other_plugin", message.getUrlPlugin());
      intent.putExtra("body_type", message.getBodyType());
      intent.putExtra("msg_from_new_server", message.isFromNewServer());
      intent.putExtra("push_tone", message.getPushTone());
      intent.putExtra("push_channel", message.getPushChannel());
      intent.putExtra("notification_id", message.getNotificationId());
      intent.putExtra("showType", "notification");
      intent.putExtra("appUri", message.getAppUri());
      // The news-flow path is skipped for body type 9. It needs local JSON whose news_flow_source
      // is non-empty and not the literal text null; such a source yields a news_flow extra holding
      // id, title, url, the source and, when present, the image URL.
      if ((message.getLocalJson() != null) && (!message.getBodyType().equals("9")))
      {
          JSONObject localJson = message.getLocalJson();
          String newsFlowSource = localJson.optString("news_flow_source");
          String newsFlowImageUrl = localJson.optString("news_flow_img_url");
          if ((!TextUtils.isEmpty(newsFlowSource)) && (!"null".equalsIgnoreCase(newsFlowSource)))
          {
              JSONObject newsFlow = new JSONObject();
              try
              {
                  newsFlow.put("id", message.getId());
                  newsFlow.put("title", message.getTitle());
                  newsFlow.put("url", message.getUrl());
                  newsFlow.put("news_flow_source", newsFlowSource);
                  if (!TextUtils.isEmpty(newsFlowImageUrl)) {
                    newsFlow.put("news_flow_img_url", newsFlowImageUrl);
                  }
                  intent.putExtra("news_flow", String.valueOf(newsFlow));
                  // In the news-flow case the url extra is the new-tab page instead of the message
                  // URL, and the early return keeps the final line from overwriting it.
                  intent.putExtra("url", "chrome-native://newtab/");
                  return intent;
              }
              catch (JSONException e)
              {
                  // On a JSON failure, control falls through to the plain message URL at the end.
                  e.printStackTrace();
              }
          }
      }
      return intent.putExtra("url", message.getUrl());
  }
  
  public static Intent getLaunchIntent(Context context, String uri)
  {
      return buildLaunchIntent(context, uri, true);
  }
  
  /**
   * Returns null when the URI is empty, fails to parse, or resolves to no activity. Targets inside
   * this package are returned directly even when viaLockScreenTips is true; the wrapper carries
   * the original intent as a URI string in launcher_other_app_key.
   */
  public static Intent buildLaunchIntent(Context context, String uri, boolean viaLockScreenTips)
  {
      Intent intent = parseIntentUri(uri);
      if (intent != null)
      {
          ComponentName componentName = resolveComponent(context, intent);
          if (componentName != null)
          {
              // NEW_TASK lets the intent be started from a context that is not an activity.
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              if ((!viaLockScreenTips) || (context.getPackageName().equals(componentName.getPackageName()))) {
                  return intent;
              }
              // another app's activity is launched through the lock screen tips activity
              Intent tipsIntent = new Intent();
              tipsIntent.setClassName(context.getPackageName(), "com.qihoo.browser.pushmanager.LockScreenTipsActivity");
              tipsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              tipsIntent.putExtra("launcher_other_app_key", intent.toURI());
              return tipsIntent;
          }
      }
      return null;
  }
  
    
    public static ComponentName resolveComponent(Context context, Intent intent)
    {
        // MATCH_DEFAULT_ONLY limits matching to activities that accept CATEGORY_DEFAULT. The
        // result names the resolved app's package and activity class.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            return new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
        }
        return null;
    }
  
  public static Intent parseIntentUri(String uri)
  {
    Intent intent = null;
    try
    {
      if (!TextUtils.isEmpty(uri)) {
          // An empty or null uri gives null, and any parse exception is swallowed and also gives
          // null.
          intent = Intent.parseUri(uri, 0);
      }
      return intent;
    }
    catch (Exception e) {}
    return null;
  }
  
  public static Intent buildDismissIntent(int notificationId)
  {
      Intent intent = new Intent("com.light.news.push_delete");
      // PushMessageReceiver reads this extra on the push_delete action to forget that
      // notification.
      intent.putExtra("notification_id", notificationId);
      return intent;
  }
  
  public static File getSoundFile()
  {
      File soundFile = null;
      // Returns null when this folder is missing or holds no matching file.
      File soundDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/lightnews/notification");
      if (soundDir.exists())
      {
          // The wanted name is sound plus the soundName field of the stored base setting JSON, so
          // soundName 2 selects a file named exactly sound2, and a setting without soundName
          // selects just sound. An empty setting or a parse error leaves the name null, so any
          // file starting with sound matches.
          String setting = NotifyCountUtils.getInstance().getString("push_base_setting_json", "");
          String soundName;
          if (!TextUtils.isEmpty(setting)) {
              try
              {
                  soundName = "sound" + new JSONObject(setting).optString("soundName");
              }
              catch (Exception e)
              {
                  e.printStackTrace();
                  soundName = null;
              }
          } else {
              soundName = null;
          }
          File[] files = soundDir.listFiles(new SoundFileFilter(soundName));
          if ((files != null) && (files.length > 0)) {
              // When several files match, the first one returned by listFiles is used, and
              // listFiles gives no ordering guarantee.
              soundFile = files[0];
          }
      }
      return soundFile;
  }
  
  public static String applySound(android.support.v4.app.NotificationCompat.Builder builder)
  {
      return applySoundOption(builder, false);
  }
  
  /**
   * Returns a tone label: "null" when quiet or when PUSH_MSG_CLOSE_SOUND is set; the file name
   * minus its first sound (sound2 gives 2) for a custom file; or "default" when no file is found.
   * A null builder only computes the label.
   */
  public static String applySoundOption(android.support.v4.app.NotificationCompat.Builder builder, boolean quiet)
  {
      String tone = "null";
      if ((!quiet) && (!NotifyCountUtils.getInstance().getBoolean("PUSH_MSG_CLOSE_SOUND", false)))
      {
          File soundFile = getSoundFile();
          if (soundFile != null)
          {
              if (builder != null)
              {
                  builder.setSound(Uri.parse(soundFile.toString()));
                  // all defaults except the sound
                  builder.setDefaults(Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND);
              }
              tone = soundFile.getName().replaceFirst("sound", "");
          }
          else
          {
              if (builder != null) {
                  builder.setDefaults(Notification.DEFAULT_ALL);
              }
              tone = "default";
          }
      }
      else if (builder != null)
      {
          // Clearing the sound keeps the quiet case silent even if the builder already had a sound
          // set.
          builder.setSound(null);
      }
      return tone;
  }
  
    public static void showLockScreenTips(Context context, String iconUrl, String imageUrl, PushMessage message)
    {
        // registerReceiver with a null receiver only returns the current sticky broadcast for the
        // filter, so an existing sticky push_lock_screen_activity_dismiss broadcast suppresses the
        // tips.
        if (context.registerReceiver(null, new IntentFilter("push_lock_screen_activity_dismiss")) != null) {
            return;
        }
        String title = message.getTitle();
        String content = message.getContent();
        String url = message.getUrl();
        String id = message.getId();
        String rawData = message.getRawData();
        boolean fromNewServer = message.isFromNewServer();
        try {
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), "com.qihoo.browser.pushmanager.LockScreenTipsActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", message.getMessageType());
            intent.putExtra("iconUrl", iconUrl);
            intent.putExtra("imageUrl", imageUrl);
            intent.putExtra("title", title);
            intent.putExtra("subTitle", content);
            intent.putExtra("url", url);
            intent.putExtra("msg_from_new_server", fromNewServer);
            intent.putExtra("push_tone", message.getPushTone());
            intent.putExtra("push_channel", message.getPushChannel());
            intent.putExtra("pushId", id);
            intent.putExtra("appUri", message.getAppUri());
            intent.putExtra("notification_id", message.getNotificationId());
            intent.putExtra("pushRawData", rawData);
            // Any failure to start the activity is printed and otherwise ignored.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
  
  public static void showSuspendNotice(Context context, Bitmap bitmap, PushMessage message)
  {
      String title = message.getTitle();
      String content = message.getContent();
      String url = message.getUrl();
      String id = message.getId();
      String rawData = message.getRawData();
      boolean fromNewServer = message.isFromNewServer();
      int showTimeMillis = message.getShowTimeMillis();
      String appUri = message.getAppUri();
      String tone = message.getPushTone();
      int notificationId = message.getNotificationId();
      int type = message.getMessageType();
      String pushChannel = message.getPushChannel();
      Bitmap icon;
      // Falls back to the app icon when no bitmap is passed; if that also fails to decode, nothing
      // is shown.
      if (bitmap == null) {
          icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
      } else {
          icon = bitmap;
      }
      if (icon != null)
      {
          long lastShowTime = NotifyCountUtils.getInstance().getLong("suspend_last_show_time", 0L);
          // shown at most once every five minutes
          if (Math.abs(System.currentTimeMillis() - lastShowTime) >= 300000L)
          {
              // Because of Math.abs, a saved time five minutes or more in the future also allows
              // showing. The time is saved before posting, so the window starts even if the later
              // show does not happen.
              NotifyCountUtils.getInstance().putLong("suspend_last_show_time", System.currentTimeMillis());
              int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
              int minute = Calendar.getInstance().get(Calendar.MINUTE);
              // Zero-pads to HH:mm, so hour 9 and minute 5 give 09:05.
              String time = (hour > 9 ? "" : "0") + Integer.toString(hour) + ":" + (minute > 9 ? "" : "0") + Integer.toString(minute);
              // The show task runs later on the main thread through ThreadDispatcher.
              ThreadDispatcher.postToMain(new ShowPushIconTask(context, type, icon, title, content, url, time, id, notificationId, rawData, fromNewServer, showTimeMillis, appUri, tone, pushChannel));
          }
          
      }
  }
  
  /**
   * Requires the DC_CHANNEL meta-data to equal the single value checked below, and the install
   * date to be unknown or under seven whole days old.
   */
  public static boolean isEligibleForPush(Context context)
  {
      Context packageContext;
      try
      {
          packageContext = context.createPackageContext(context.getPackageName(), 0);
          if (packageContext == null) {
              return false;
          }
          // getApplicationInfo throws NameNotFoundException for an unknown package, which is
          // handled below by returning false.
          String channel = packageContext.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("DC_CHANNEL");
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
      // The long division truncates, so 6.9 days after install counts as 6 and is eligible, while
      // 7.2 days counts as 7 and is not. A null install date counts as eligible.
      Date installDate = PackageInstallDates.getInstallDate(packageContext.getPackageManager(), context.getPackageName());
      // eligible within the first seven days after installation
      if ((installDate == null) || ((now.getTime() - installDate.getTime()) / 86400000L < 7.0D)) {
          return true;
      }
      return false;
  }

  public static void sendUpdateBroadcast(PushServiceImpl service, PushMessage message)
  {
    // getString throws when a key is missing or null, so both fields must parse; if only the title
    // parses, content stays null and no broadcast is sent.
    JSONObject crashUpdate = message.getCrashUpdate();
    if (crashUpdate != null)
    {
      String title = null;
      String content = null;
      try
      {
        title = crashUpdate.getString("crash_update_title");
        content = crashUpdate.getString("crash_update_content");
      }
      catch (JSONException e)
      {
        LogUtils.error(TAG, "sendUpdateIntent " + e.getMessage());
      }
      if ((title != null) && (content != null))
      {
        Intent intent = new Intent("com.light.news.push_receive_update");
        intent.putExtra("id", message.getId());
        intent.putExtra("pushReceivedTime", Calendar.getInstance().getTimeInMillis());
        intent.putExtra("body_type", message.getBodyType());
        intent.putExtra("crash_update_title", title);
        intent.putExtra("crash_update_content", content);
        service.getContext().sendBroadcast(intent);
      }
    }
  }
  
  public static void sendAndFixBroadcast(PushServiceImpl service, PushMessage message)
  {
      // All four andfix fields must be non-empty. A JSONException stops at the failing key,
      // leaving it and the later fields null, which blocks the broadcast.
      JSONObject andfix = message.getAndfix();
      if (andfix != null)
      {
          String url = null;
          String md5 = null;
          String startVersion = null;
          String endVersion = null;
          try
          {
              url = andfix.getString("andfix_url");
              md5 = andfix.getString("andfix_md5");
              startVersion = andfix.getString("andfix_start_version");
              endVersion = andfix.getString("andfix_end_version");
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
              intent.putExtra("body_type", message.getBodyType());
              intent.putExtra("andfix_url", url);
              intent.putExtra("andfix_md5", md5);
              intent.putExtra("andfix_start_version", startVersion);
              intent.putExtra("andfix_end_version", endVersion);
              service.getContext().sendBroadcast(intent);
          }
      }
  }
}
