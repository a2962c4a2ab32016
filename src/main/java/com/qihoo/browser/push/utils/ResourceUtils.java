package com.qihoo.browser.push.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class ResourceUtils {
    /**
     * The id of resource name of the given type ("drawable", "layout", "id") in this package's R,
     * or 0 when there is none.
     */
    public static int getResourceId(String type, String name) {
        try {
            return Class.forName("com.light.news.news_push.R$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The height of the status bar, so a window placed below it is not covered.
     */
    public static int getTopOffset(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isTranslucentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void setTranslucent(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
