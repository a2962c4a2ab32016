/*
 * Takes the downloaded image bytes for one push message and shows a notification in the layout
 * picked by the style code given at construction. For styles 1, 4, 7 and 8 it decodes the bitmap,
 * then shows either the lock-screen tip or the suspend notice depending on the foreground and
 * custom-view checks. It then records the show and posts the matching notification through
 * NotificationDisplayer, though for styles 4, 7 and 8 only when the permission check allows it.
 * Any other style posts nothing. A failed download, or an exception while decoding or displaying,
 * falls back to PushDispatcher.showBasicStyle.
 */
package com.qihoo.browser.push;

import android.graphics.Bitmap;
import android.os.Build;

import com.qihoo.browser.push.utils.ConfigUtil;
import com.qihoo.browser.push.utils.ImageDecoder;
import com.qihoo.browser.push.utils.LogUtils;
import com.qihoo.browser.push.utils.RomUtils;
import com.qihoo.browser.push.utils.StatisticsUtils;

class ImageStyleCallback
implements push.RequestCallback {
    final PushDispatcher handler;
    final int style;
    final PushServiceImpl service;
    /**
     * Passed unchanged to showLockScreenTips and not used anywhere else here.
     */
    final String tag;
    final PushMessage message;
    final NotificationDisplayer notifier;

    ImageStyleCallback(PushDispatcher pushDispatcher, int style, PushServiceImpl pushServiceImpl, String tag, PushMessage pushMessage, NotificationDisplayer notificationDisplayer) {
        this.handler = pushDispatcher;
        this.style = style;
        this.service = pushServiceImpl;
        this.tag = tag;
        this.message = pushMessage;
        this.notifier = notificationDisplayer;
    }

    @Override
    public void onSuccess(Object object) {
        this.handleImage((byte[])object);
    }

    public void handleImage(byte[] bytes) {
        // An exception from decoding or display falls back to the basic style, as onFailure does.
        try {
            // Only style codes 1, 4, 7 and 8 are handled; any other value reaches the default
            // branch, which leaves the message unshown without calling showBasicStyle.
            switch (this.style) {
                case 1: {
                    Bitmap bitmap = ImageDecoder.decode(bytes);
                    // The lock-screen tip takes precedence; the suspend notice is tried only when
                    // isNotInForeground is false and canUseCustomView is true, and neither one
                    // stops the system notification posted below.
                    if (this.handler.isNotInForeground(this.service.getContext())) {
                        PushIntents.showLockScreenTips(this.service.getContext(), this.tag, null, this.message);
                    } else if (this.handler.canUseCustomView(this.service.getContext())) {
                        PushIntents.showSuspendNotice(this.service.getContext(), bitmap, this.message);
                    }
                    // Unlike styles 4, 7 and 8, style 1 records the show without checking the
                    // notification permission state.
                    StatisticsUtils.recordShow(this.message.getId());
                    // The basic-style layout is used when the show style is "newssdk" or on MIUI
                    // V6 with API 23 or higher; in every other case the icon-style layout below is
                    // used.
                    if (this.message.getShowStyle() != null && this.message.getShowStyle().equals("newssdk")
                            || RomUtils.isMiuiV6() && Build.VERSION.SDK_INT >= 23) {
                        // The bitmap is scaled to ConfigUtil.densityDpi except on MIUI V6 with API
                        // 23 or higher, where it is passed on as decoded; for example, a newssdk
                        // message on another ROM gets the scaled copy.
                        Bitmap shownBitmap = !RomUtils.isMiuiV6() || Build.VERSION.SDK_INT < 23
                                ? ImageDecoder.scale(bitmap, ConfigUtil.densityDpi) : bitmap;
                        this.notifier.showBasicStyleNotification(PushDispatcher.getTypeIconRes(this.message.getMessageType()), PushIntents.buildPushIntent(this.service, this.message), this.message, shownBitmap);
                        break;
                    }
                    this.notifier.showIconStyleNotification(this.message, PushIntents.buildPushIntent(this.service, this.message), bitmap, this.handler.getSmallIconRes(this.message.getMessageType()));
                    break;
                }
                case 4: {
                    Bitmap bitmap = ImageDecoder.decode(bytes);
                    if (this.handler.isNotInForeground(this.service.getContext())) {
                        PushIntents.showLockScreenTips(this.service.getContext(), this.tag, null, this.message);
                    } else if (this.handler.canUseCustomView(this.service.getContext())) {
                        PushIntents.showSuspendNotice(this.service.getContext(), bitmap, this.message);
                    }
                    // A permission state of 3 skips both the show record and the notification,
                    // even though the lock-screen tip or suspend notice above has already been
                    // shown.
                    if (NotificationPermissionChecker.getNotifyPermissionState(this.service.getContext()) != 3) {
                        StatisticsUtils.recordShow(this.message.getId());
                        this.notifier.showIconBigImgStyleNotification(this.message, PushIntents.buildPushIntent(this.service, this.message), bitmap, PushDispatcher.getTypeIconRes(this.message.getMessageType()), this.handler.getSmallIconRes(this.message.getMessageType()));
                    }
                    break;
                }
                case 7: {
                    Bitmap bitmap = ImageDecoder.decode(bytes);
                    if (this.handler.isNotInForeground(this.service.getContext())) {
                        PushIntents.showLockScreenTips(this.service.getContext(), this.tag, null, this.message);
                    } else if (this.handler.canUseCustomView(this.service.getContext())) {
                        PushIntents.showSuspendNotice(this.service.getContext(), bitmap, this.message);
                    }
                    // Same permission gate as style 4: state 3 suppresses the banner and its show
                    // record.
                    if (NotificationPermissionChecker.getNotifyPermissionState(this.service.getContext()) != 3) {
                        StatisticsUtils.recordShow(this.message.getId());
                        this.notifier.showBannerStyleNotification(this.message, PushIntents.buildPushIntent(this.service, this.message), bitmap, this.handler.getSmallIconRes(this.message.getMessageType()));
                    }
                    break;
                }
                case 8: {
                    Bitmap bitmap = ImageDecoder.decode(bytes);
                    if (this.handler.isNotInForeground(this.service.getContext())) {
                        PushIntents.showLockScreenTips(this.service.getContext(), this.tag, null, this.message);
                    } else if (this.handler.canUseCustomView(this.service.getContext())) {
                        PushIntents.showSuspendNotice(this.service.getContext(), bitmap, this.message);
                    }
                    if (NotificationPermissionChecker.getNotifyPermissionState(this.service.getContext()) != 3) {
                        StatisticsUtils.recordShow(this.message.getId());
                        this.notifier.showLargeBannerStyleNotification(this.message, PushIntents.buildPushIntent(this.service, this.message), bitmap, this.handler.getSmallIconRes(this.message.getMessageType()));
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            this.handler.showBasicStyle(this.message, this.service);
        }
    }

    @Override
    public void onFailure(Throwable throwable, int code, String errorMessage) {
        // The value logged as "type" is getMessageType(), the same value used to pick the icon
        // resources above.
        LogUtils.log("Push", new StringBuilder().append("pull image failure, covert to basic style , type = ").append(this.message.getMessageType()).append(", ").append(errorMessage).toString());
        // A failed download never reaches the switch, so the style code is ignored and the basic
        // style is shown whatever layout was asked for.
        this.handler.showBasicStyle(this.message, this.service);
    }
}
