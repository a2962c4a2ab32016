/*
 * Holds the mutable state of one push notification: its message, type and style, icon and detail
 * bitmaps with their source URLs, and a read flag that starts false.
 */
package com.qihoo.browser.push;

import android.graphics.Bitmap;

public class PushNotifyInfo {

    /*
     * 通知类型
     */
    int    notifyType;

    /*
     * 消息实体
     */
    PushMessage message;

    /*
     * 通知栏消息风格
     */
    int    style;

    /*
     * icon
     */
    Bitmap largeIcon;

    /*
     * 详情文件
     */
    Bitmap bigImage;

    /*
     * 图标地址
     */
    String iconUrl;

    /*
     * 详情图片地址
     */
    String imageUrl;

    /*
     * 是否已读
     */
    boolean read = false;

}
