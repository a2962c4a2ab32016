/*
 * Holds the root, icon, title, content and picture views of one notification item.
 */
package com.qihoo.browser.push;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class NotificationViewHolder {
    View  root;
    ImageView icon;
    TextView  titleView;
    TextView  contentView;
    ImageView picture;
}
