/*
 * Builds a launcher shortcut request from a name, an intent and a bitmap icon, choosing the path
 * by SDK level. On 8.0 and later the duplicate flag is unused and the name doubles as the shortcut
 * id.
 */
package com.qihoo.browser.push.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

public class ShortcutHelper {
    /**
     * Asks the launcher for a home-screen shortcut: a pinned shortcut from Android 8.0, the
     * install-shortcut broadcast below it. Returns whether it was requested.
     */
    public static boolean installShortcut(Context context, String name, Intent intent, Bitmap icon,
                                          boolean duplicate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            // Without pin support the result is false, with no fallback to the broadcast.
            if (manager == null || !manager.isRequestPinShortcutSupported()) {
                return false;
            }
            // ShortcutInfo.Builder.build rejects an intent without an action, so VIEW is set; this
            // changes the caller's intent object.
            if (intent.getAction() == null) {
                intent.setAction(Intent.ACTION_VIEW);
            }
            ShortcutInfo shortcut = new ShortcutInfo.Builder(context, name).setShortLabel(name)
                    .setIcon(Icon.createWithBitmap(icon)).setIntent(intent).build();
            return manager.requestPinShortcut(shortcut, null);
        }
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        install.putExtra("duplicate", duplicate);
        context.sendBroadcast(install);
        // True means only that the broadcast was sent; nothing confirms that a launcher acted on
        // it.
        return true;
    }
}
