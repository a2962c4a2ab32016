/*
 * Turns a PushMessage into a system notification in one of several looks: basic, PC-info counter,
 * icon, banner, large banner, icon with big image, hot-search list and news. Each show method
 * fills a NotificationCompat.Builder, wraps the caller's intent in a broadcast PendingIntent,
 * applies sound through PushIntents and posts under the message's notification id. Most methods
 * also switch on heads-up per PushDispatcher and log a display event. Styles built on custom
 * layouts look up their layout and view ids by name. If any of those ids is missing, they fall
 * back to the basic style. The NotificationManager comes from the service's context when the
 * object is built.
 */
package com.qihoo.browser.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.light.news.news_push.R;
import com.qihoo.browser.push.utils.ConfigUtil;
import com.qihoo.browser.push.utils.DeviceUtils;
import com.qihoo.browser.push.utils.ImageDecoder;
import com.qihoo.browser.push.utils.LogUtils;
import com.qihoo.browser.push.utils.NotifyCountUtils;
import com.qihoo.browser.push.utils.ResourceUtils;
import com.qihoo.browser.push.utils.StatisticsUtils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationDisplayer {
    private final String             tag                       = "Push";
    /**
     * Stays null if the context was null at lookup time; the show methods call it without a null
     * check, while cancelNotification checks first.
     */
    private NotificationManager      notificationManager       = null;
    private Context                  context                   = null;
    private final PushServiceImpl    service;



    /**
     * The context must be taken before ensureNotificationManager runs, because the lookup needs
     * it.
     */
    public NotificationDisplayer(PushServiceImpl pushService) {
        context = pushService.getContext();
        service = pushService;
        ensureNotificationManager();
    }


    /**
     * Does nothing once a manager is held or when there is no context, so it is safe to call again
     * to retry a failed lookup.
     */
    public void ensureNotificationManager() {
        if (notificationManager == null && context != null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }


    /**
     * The small icon is iconRes when iconRes is positive. On API 16 and up, a missing largeIcon is
     * decoded from iconRes, or else from the bundled app_icon. Any Exception or Error is logged
     * and swallowed, so a failure posts nothing and logs no event.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showBasicStyleNotification(int iconRes, Intent intent,
                                           PushMessage message, Bitmap largeIcon) {
        LogUtils.info(tag, "showBasicStyleNotification");
        try {
            LogUtils.info(tag, "showBasicStyleNotification");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(message.getTitle());
            builder.setContentText(message.getContent());
            // Priority 128 is passed as it stands. It is replaced by PRIORITY_DEFAULT below when
            // heads-up is on above API 23.
            builder.setPriority(128);
            builder.setAutoCancel(true);
            // The request code is the current time cast to int, so calls made in different
            // milliseconds get separate PendingIntents. Without this, FLAG_UPDATE_CURRENT would
            // rewrite an older notification's extras.
            builder.setContentIntent(PendingIntent.getBroadcast(context,
                    (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setWhen(System.currentTimeMillis());
            if (iconRes > 0) {
                builder.setSmallIcon(iconRes);
            }
            PushIntents.applySound(builder);
            if (Build.VERSION.SDK_INT >= 16) {
                // Example: largeIcon null with iconRes 0 gives the app_icon bitmap; largeIcon null
                // with iconRes 5 decodes resource 5; a non-null largeIcon is kept as it is.
                if (largeIcon == null && iconRes > 0) {
                    largeIcon = BitmapFactory.decodeResource(context.getApplicationContext()
                            .getResources(), iconRes);
                } else if (largeIcon == null) {
                    largeIcon = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.app_icon);
                }

                builder.setLargeIcon(largeIcon);
                // When the drawable app_icon_5_0_push exists, it replaces the small icon set
                // above. A result of 0 is treated as not found, and the earlier icon stays.
                int iconid = ResourceUtils.getResourceId("drawable", "app_icon_5_0_push");
                if (iconid > 0) {
                    builder.setSmallIcon(iconid);
                }
            }
            // With heads-up on, API 24 and up drop the priority to PRIORITY_DEFAULT. Older
            // releases keep 128 and instead put an int extra "headsup" = 0 into the builder's
            // extras.
            if (PushDispatcher.getInstance().isHeadsUpEnabled(context)) {
                if (Build.VERSION.SDK_INT > 23) {
                    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                } else {
                    builder.getExtras().putInt("headsup", 0);
                }
            }
            // Posting again under the same notification id replaces the earlier notification with
            // that id.
            notificationManager.notify(message.getNotificationId(), builder.build());
            StatisticsUtils.onEvent("Push_show_Browser_new",
                    message.getId(),
                    message.isFromNewServer(), "notification",
                    message.getPushTone(), message.getPushChannel());


        } catch (Error | Exception error) {
            LogUtils.error(tag, "showBasicStyleNotification have error " + error.getMessage());
        }
    }


    /**
     * Shows a counter notification for messages sent from a PC. A stored count decides whether the
     * digits in the title are rewritten to the new total. Only Error is caught here, so an
     * Exception reaches the caller and skips the refresh broadcast at the end. Unlike the other
     * styles, this one logs no display event.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showInfoFromPCStyleNotification(int iconRes, Intent intent,
                                                PushMessage message, boolean lightsEnabled) {
        LogUtils.info(tag, "showInfoFromPCStyleNotification");
        try {
            String title = message.getTitle();
            String content = message.getContent();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setPriority(128);
            builder.setAutoCancel(true);
            builder.setContentIntent(PendingIntent.getBroadcast(context,
                    (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT));

            builder.setContentText(content);
            builder.setWhen(System.currentTimeMillis());
            if (iconRes > 0) {
                builder.setSmallIcon(iconRes);
            }

            PushIntents.applySound(builder);
            if (Build.VERSION.SDK_INT >= 16) {
                Bitmap largeIcon = null;
                if (iconRes > 0) {
                    largeIcon = BitmapFactory.decodeResource(context.getApplicationContext()
                            .getResources(), iconRes);
                } else {
                    largeIcon = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.app_icon);
                }
                builder.setLargeIcon(largeIcon);
                int iconid = ResourceUtils.getResourceId("drawable", "app_icon_5_0_push");
                if (iconid > 0) {
                    builder.setSmallIcon(iconid);
                }
            }

            // The count lives in NotifyCountUtils and survives between calls. A value of 0 means
            // this is the first PC message, so the title is left untouched.
            int iNum = NotifyCountUtils.getInstance().getInfoFromPcCount();
            LogUtils.debug(tag, "new infofrompc num : " + iNum);
            if (iNum != 0) {
                // The previous PC notification is cancelled before the same id is posted again
                // with the new total.
                notificationManager.cancel(message.getNotificationId());
                LogUtils.debug(tag, "old title : " + title);
                // 把标题里的数字替换为新的消息数
                Pattern p = Pattern.compile("\\d{1}");
                Matcher mar = p.matcher(title);
                String nummatch = "";
                int lastend = 0;
                // The matcher walks the original title, while the edits go into the rebuilt
                // string. indexOf therefore finds each matched digit again in the new text.
                while (mar.find()) {
                    nummatch = mar.group();
                    int index = title.indexOf(nummatch, lastend);
                    // lastend moves past the number just inserted, so the next indexOf does not
                    // land on digits this loop wrote.
                    lastend = index + Integer.toString(iNum + 1).length();
                    title = title.substring(0, index) + Integer.toString(iNum + 1)
                            + title.substring(index + nummatch.length());
                }
                LogUtils.debug(tag, "new title : " + title);
                NotifyCountUtils.getInstance().setInfoFromPcCount(iNum + 1);
            } else {
                // The first message sets the count to 1 and keeps its title as sent.
                NotifyCountUtils.getInstance().setInfoFromPcCount(1);
            }
            builder.setContentTitle(title);
            // getNotification is the older name for build.
            notificationManager.notify(message.getNotificationId(), builder.getNotification());
        } catch (Error err) {
            LogUtils.error(tag, "showInfoFromPCStyleNotification have error: " + err.getMessage());
        }

        // The refresh broadcast is sent after posting, and also when an Error was caught above.
        Intent onregreshintent = new Intent("refresh_frompcnews");
        context.sendBroadcast(onregreshintent);
    }

    /**
     * Uses a custom RemoteViews layout chosen by ROM type: icon bitmap, title, content and a clock
     * time. If any layout or view id is missing, it falls back to the basic style, with the bitmap
     * as its large icon. Only Exception is caught.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showIconStyleNotification(PushMessage message, Intent intent, Bitmap bitmap,
                                          int iconRes) {
        LogUtils.info(tag, "showIconStyleNotification");
        try {
            // Hour and minute are each read from a fresh Calendar for the time label below.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            int layoutId = 0;
            // Huawei on KitKat or later gets its own layout. Meizu and non-material ROMs share the
            // without_material layout, and every other device uses push_icon_style.
            if (DeviceUtils.isHuawei() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                layoutId = ResourceUtils.getResourceId("layout", "push_icon_style_huawei");
            } else if (DeviceUtils.isMeizu() || DeviceUtils.isNonMaterialRom()) {
                layoutId = ResourceUtils.getResourceId("layout", "push_icon_style_without_material");
            } else {
                layoutId = ResourceUtils.getResourceId("layout", "push_icon_style");
            }
            int custom_icon = ResourceUtils.getResourceId("id", "custom_icon");
            int title = ResourceUtils.getResourceId("id", "title");
            int content = ResourceUtils.getResourceId("id", "content");
            int time = ResourceUtils.getResourceId("id", "time");
            // An id of 0 is treated as a missing resource. The fallback passes app_icon's id as
            // iconRes, so the basic style can also decode it as the large icon.
            if (layoutId == 0 || custom_icon == 0 || title == 0 || content == 0 || time == 0) {
                showBasicStyleNotification(ResourceUtils.getResourceId("drawable", "app_icon"), intent,
                         message, bitmap);
                return;
            }
            RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
            rv.setImageViewBitmap(custom_icon, bitmap);
            rv.setTextViewText(title, message.getTitle());
            rv.setTextViewText(content, message.getContent());
            // Both parts are padded to two digits. Example: 9:05 shows "09 : 05" and 14:30 shows
            // "14 : 30".
            rv.setTextViewText(time, (hour > 9 ? Integer.toString(hour) : "0"
                    + Integer.toString(hour))
                    + " : "
                    + (minute > 9 ? Integer.toString(minute) : "0" + Integer.toString(minute)));

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(message.getTitle())
                    .setContentText(message.getContent())
                    .setLargeIcon(bitmap)
                    .setContent(rv)
                    .setSmallIcon(iconRes)
                    .setAutoCancel(true)
                    .setPriority(128)
                    .setContentIntent(PendingIntent.getBroadcast(context,
                            (int) System.currentTimeMillis(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT)).setWhen(System.currentTimeMillis());
            PushIntents.applySound(builder);
            if (PushDispatcher.getInstance().isHeadsUpEnabled(context)) {
                if (Build.VERSION.SDK_INT > 23) {
                    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                } else {
                    builder.getExtras().putInt("headsup", 0);
                }
            }

            notificationManager.notify(message.getNotificationId(), builder.build());
            StatisticsUtils.onEvent("Push_show_Browser_new",
                    message.getId(),
                    message.isFromNewServer(), "notification",
                    message.getPushTone(), message.getPushChannel());
        } catch (Exception error) {
            LogUtils.error(tag, "showIconStyleNotification have error: " + error.getMessage());
        }

    }

    /**
     * Shows a full-width banner bitmap in a custom layout. If the layout or banner id is missing,
     * it falls back to the basic style with no large icon. There is no try/catch here, so errors
     * reach the caller.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showBannerStyleNotification(PushMessage message, Intent intent, Bitmap bitmap,
                                            int iconRes) {
        LogUtils.info(tag, "showBannerStyleNotification");
        int layoutId = ResourceUtils.getResourceId("layout", "push_banner_layout");
        int banner = ResourceUtils.getResourceId("id", "push_banner");
        if (layoutId == 0 || banner == 0) {
            showBasicStyleNotification(ResourceUtils.getResourceId("drawable", "app_icon"), intent,
                    message, null);
            return;
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
        // The banner bitmap is shown at the size it was given.
        rv.setImageViewBitmap(banner, bitmap);
        NotificationCompat.Builder notibuild = new NotificationCompat.Builder(context);
        notibuild.setContentTitle(message.getTitle()).setContentText(message.getContent());
        notibuild.setAutoCancel(true);
        notibuild.setSmallIcon(iconRes);
        notibuild.setContent(rv);
        notibuild.setPriority(128);
        notibuild.setContentIntent(PendingIntent.getBroadcast(context,
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        PushIntents.applySound(notibuild);
        if (PushDispatcher.getInstance().isHeadsUpEnabled(context)) {
            if (Build.VERSION.SDK_INT > 23) {
                notibuild.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            } else {
                notibuild.getExtras().putInt("headsup", 0);
            }
        }

        notificationManager.notify(message.getNotificationId(), notibuild.getNotification());
        StatisticsUtils.onEvent("Push_show_Browser_new",
                message.getId(), message.isFromNewServer(),
                "notification",
                message.getPushTone(), message.getPushChannel());
    }

    /**
     * Puts the banner into the expanded view, while the collapsed view stays standard. Nothing is
     * posted below API 16, and no event is logged there.
     */
    public void showLargeBannerStyleNotification(PushMessage message, Intent intent,
                                                 Bitmap bitmap, int iconRes) {
        LogUtils.info(tag, "showLargeBannerStyleNotification");
        int layoutId = ResourceUtils.getResourceId("layout", "push_banner_layout_large");
        int banner = ResourceUtils.getResourceId("id", "push_banner");
        if (layoutId == 0 || banner == 0) {
            showBasicStyleNotification(ResourceUtils.getResourceId("drawable", "app_icon"), intent,
                    message, null);
            return;
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
        rv.setImageViewBitmap(banner, bitmap);
        NotificationCompat.Builder notibuild = new NotificationCompat.Builder(context);
        // Priority, heads-up and sound are applied before the content, but the build happens only
        // inside the API 16 branch.
        notibuild.setPriority(128);
        if (PushDispatcher.getInstance().isHeadsUpEnabled(context)) {
            if (Build.VERSION.SDK_INT > 23) {
                notibuild.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            } else {
                notibuild.getExtras().putInt("headsup", 0);
            }
        }

        PushIntents.applySound(notibuild);
        if (Build.VERSION.SDK_INT >= 16) {
            notibuild.setContentTitle(message.getTitle())
                    .setContentText(message.getContent())
                    .setSmallIcon(iconRes)
                    .setContentIntent(PendingIntent.getBroadcast(context,
                            (int) System.currentTimeMillis(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true);
            Notification notification = notibuild.build();
            // bigContentView is set on the built Notification, after build, so it sets the
            // expanded view directly rather than through the builder.
            notification.bigContentView = rv;
            notificationManager.notify(message.getNotificationId(), notification);
            StatisticsUtils.onEvent("Push_show_Browser_new",
                    message.getId(),
                    message.isFromNewServer(), "notification",
                    message.getPushTone(),
                    message.getPushChannel());

        }
    }

    /**
     * largeIcon is a resource id, and bitmap is the big image. On Meizu with API 16 or later, a
     * custom expanded layout shows the image scaled to screen width. Everywhere else,
     * BigPictureStyle is used. If any Meizu layout id is missing, it falls back to the basic
     * style.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showIconBigImgStyleNotification(PushMessage message, Intent intent,
                                                Bitmap bitmap,
                                                int largeIcon, int iconRes) {
        LogUtils.info(tag, "showIconBigImgStyleNotification");
        String title = message.getTitle();
        String content = message.getContent();
        int layoutId = 0;
        int big_icon = 0;
        int title_id = 0;
        int content_id = 0;
        int pictrue = 0;

        // Meizu
        if (DeviceUtils.isMeizu() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layoutId = ResourceUtils.getResourceId("layout", "custom_meizu_notification_layout");
            big_icon = ResourceUtils.getResourceId("id", "big_icon");
            title_id = ResourceUtils.getResourceId("id", "title");
            content_id = ResourceUtils.getResourceId("id", "content");
            pictrue = ResourceUtils.getResourceId("id", "pictrue");
            if (layoutId == 0 || big_icon == 0 || title_id == 0 || content_id == 0
                    || pictrue == 0) {
                showBasicStyleNotification(ResourceUtils.getResourceId("drawable", "app_icon"), intent,
                        message, null);
                return;
            }
            PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                    (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context).setContentTitle(title)
                            .setContentText(content)
                            .setPriority(128)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent);
            if (iconRes > 0) {
                mBuilder.setSmallIcon(iconRes);
            }
            // A positive largeIcon is decoded from the app's resources; otherwise app_icon is
            // used. The same bitmap also fills the big_icon view below.
            Bitmap largeBitmap = null;
            if (largeIcon > 0) {
                largeBitmap = BitmapFactory.decodeResource(context.getApplicationContext()
                        .getResources(),
                        largeIcon);
            } else {
                largeBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.app_icon);
            }
            mBuilder.setLargeIcon(largeBitmap);

            PushIntents.applySound(mBuilder);
            if (PushDispatcher.getInstance().isHeadsUpEnabled(context)) {
                if (Build.VERSION.SDK_INT > 23) {
                    mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                } else {
                    mBuilder.getExtras().putInt("headsup", 0);
                }
            }

            RemoteViews expandedView = new RemoteViews(context.getPackageName(), layoutId);
            expandedView.setImageViewBitmap(big_icon, largeBitmap);
            expandedView.setTextViewText(title_id, title);
            expandedView.setTextViewText(content_id, content);
            Notification notification = mBuilder.build();

            // meizu 的详情图片按屏幕宽度缩放
            Bitmap scaleBitmap =
                    ImageDecoder.scaleBitmap(bitmap, bitmap.getWidth(), bitmap
                            .getHeight(), ConfigUtil.widthPixels,
                            bitmap.getHeight()
                                    * ConfigUtil.widthPixels / bitmap.getWidth());
            LogUtils.debug(tag,
                    "meizu old w=" + bitmap.getWidth() + " h=" + bitmap.getHeight() + "   new w="
                            + scaleBitmap.getWidth() + "  h="
                            + scaleBitmap.getHeight());

            expandedView.setImageViewBitmap(pictrue, scaleBitmap);
            notification.bigContentView = expandedView;
            notificationManager.notify(message.getNotificationId(), notification);

            StatisticsUtils.onEvent("Push_show_Browser_new",
                    message.getId(),
                    message.isFromNewServer(), "notification",
                    message.getPushTone(), message.getPushChannel());

            // Returns so the generic BigPictureStyle path below is not posted as well.
            return;
        }

        PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The expanded view shows the bitmap with the content as summary text. The collapsed view
        // shows the plain title and content.
        NotificationCompat.BigPictureStyle notibigstyple =
                new NotificationCompat.BigPictureStyle();
        notibigstyple.setBigContentTitle(title).setSummaryText(content).bigPicture(bitmap);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title).setContentText(content)
                .setStyle(notibigstyple)
                .setPriority(128)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        if (iconRes > 0) {
            mBuilder.setSmallIcon(iconRes);
        }
        Bitmap largePic = null;
        if (largeIcon > 0) {
            largePic = BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
                    largeIcon);
        } else {
            largePic = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.app_icon);
        }
        mBuilder.setLargeIcon(largePic);


        PushIntents.applySound(mBuilder);
        if (PushDispatcher.getInstance().isHeadsUpEnabled(context)) {
            if (Build.VERSION.SDK_INT > 23) {
                mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            } else {
                mBuilder.getExtras().putInt("headsup", 0);
            }
        }
        Notification notification = mBuilder.build();
        notificationManager.notify(message.getNotificationId(), notification);

        StatisticsUtils.onEvent("Push_show_Browser_new",
                message.getId(), message.isFromNewServer(),
                "notification",
                message.getPushTone(), message.getPushChannel());
    }

    /**
     * Lists four hot-search titles in a custom layout. It reads only HotTitleAddresses[0..3][0],
     * so the array needs at least four rows, each with at least one entry. It skips heads-up
     * handling, and it falls back to the basic style if any id is missing.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showHotSearchStyleNotification(PushMessage message, Intent intent,
                                               String[][] HotTitleAddresses, int iconRes) {
        LogUtils.info(tag, "showHotSearchStyleNotification");

        int layoutId = ResourceUtils.getResourceId("layout", "push_hotsearch_layout");
        int iconIteom = ResourceUtils.getResourceId("id", "hotsearch_icon");
        int drawable = ResourceUtils.getResourceId("drawable", "push_hotsearch");
        int item1Id = ResourceUtils.getResourceId("id", "item1");
        int item2Id = ResourceUtils.getResourceId("id", "item2");
        int item3Id = ResourceUtils.getResourceId("id", "item3");
        int item4Id = ResourceUtils.getResourceId("id", "item4");
        int time = ResourceUtils.getResourceId("id", "time");
        if (layoutId == 0 || iconIteom == 0 || drawable == 0 || time == 0
                || item1Id == 0 || item2Id == 0
                || item3Id == 0
                || item4Id == 0) {
            showBasicStyleNotification(ResourceUtils.getResourceId("drawable", "app_icon"), intent,
                    message, null);
            return;
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
        rv.setImageViewResource(iconIteom, drawable);
        rv.setTextViewText(item1Id, HotTitleAddresses[0][0]);
        rv.setTextViewText(item2Id, HotTitleAddresses[1][0]);
        rv.setTextViewText(item3Id, HotTitleAddresses[2][0]);
        rv.setTextViewText(item4Id, HotTitleAddresses[3][0]);
        // Only the minute is zero-padded. Example: 9:05 shows "9 : 05", unlike the icon style's
        // "09 : 05".
        rv.setTextViewText(
                time,
                ""
                        + Integer.toString(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
                        + " : "
                        + (Calendar.getInstance().get(Calendar.MINUTE) > 9 ? Integer
                        .toString(Calendar.getInstance().get(Calendar.MINUTE)) : "0"
                        + Integer.toString(Calendar.getInstance().get(
                        Calendar.MINUTE))));
        NotificationCompat.Builder notibuild = new NotificationCompat.Builder(context);
        notibuild.setContentTitle(message.getTitle()).setContentText(message.getContent());
        notibuild.setAutoCancel(true);
        notibuild.setSmallIcon(iconRes);
        notibuild.setContent(rv);
        notibuild.setPriority(128);
        notibuild.setContentIntent(PendingIntent.getBroadcast(context,
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        PushIntents.applySound(notibuild);
        notificationManager.notify(message.getNotificationId(), notibuild.build());
        StatisticsUtils.onEvent("Push_show_Browser_new",
                message.getId(),
                message.isFromNewServer(), "notification",
                message.getPushTone(),
                message.getPushChannel());

    }

    /**
     * Shows a news item. BigTextStyle is used when there is no large picture; otherwise
     * BigPictureStyle shows largePicture, with smallPicture as the icon. Sound follows the
     * message's quiet-hours flag. Both Error and Exception are logged and swallowed.
     */
    public void showNewsStyleNotification(Intent intent, PushMessage message,
                                          Bitmap smallPicture, Bitmap largePicture) {
        try {
            String title = message.getTitle();
            String content = message.getContent();

            // The id is written into the caller's intent before it is wrapped, so the receiver of
            // a tap can tell which notification fired.
            intent.putExtra("notification_id", message.getNotificationId());

            LogUtils.info(tag, "showNewsStyleNotification");
            NotificationCompat.Builder built = new NotificationCompat.Builder(context);
            built.setLargeIcon(smallPicture)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setPriority(128)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(context,
                            (int) System.currentTimeMillis(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT))
                    .setDeleteIntent(PendingIntent.getBroadcast(context,
                            (int) System.currentTimeMillis() + 1,
                            PushIntents.buildDismissIntent(message.getNotificationId()),
                            PendingIntent.FLAG_UPDATE_CURRENT))
                    .setWhen(System.currentTimeMillis());
            if (largePicture == null) {
                NotificationCompat.BigTextStyle bigTextStyle =
                        new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(content);
                bigTextStyle.setBigContentTitle(title);
                built.setStyle(bigTextStyle);
            } else {
                NotificationCompat.BigPictureStyle bigPictureStyle =
                        new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(content);
                bigPictureStyle.bigPicture(largePicture);
                // When expanded, bigLargeIcon shows smallPicture in place of the large icon; the
                // collapsed view already uses it as the large icon.
                bigPictureStyle.bigLargeIcon(smallPicture);
                built.setStyle(bigPictureStyle);
            }

            int iconid = ResourceUtils.getResourceId("drawable", "app_icon_5_0_push");
            if (iconid > 0) {
                built.setSmallIcon(iconid);
            }


            // Unlike the other styles, sound here depends on whether the message falls in quiet
            // hours.
            PushIntents.applySoundOption(built, message.isInQuietHours());
            /*
              heads-up switch control
             */
            if (PushDispatcher.getInstance().isHeadsUpEnabled(context)) {
                if (Build.VERSION.SDK_INT > 23) {
                    built.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                } else {
                    built.getExtras().putInt("headsup", 0);
                }
            }
            notificationManager.notify(message.getNotificationId(), built.build());
            StatisticsUtils.onEvent("Push_show_Browser_new",
                    message.getId(),
                    message.isFromNewServer(), "notification",
                    message.getPushTone(),
                    message.getPushChannel());
        } catch (Error err) {
            LogUtils.error(tag, "showNewsStyleNotification have error " + err.getMessage());
        } catch (Exception exc) {
            LogUtils.error(tag, "showNewsStyleNotification have error " + exc.getMessage());
        }
    }


    /**
     * Removes the notification with this id. It does nothing if no manager was ever obtained.
     */
    public void cancelNotification(int pushId) {
        if (notificationManager != null) {
            notificationManager.cancel(pushId);
        }
    }

}
