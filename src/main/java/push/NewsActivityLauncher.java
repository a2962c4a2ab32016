/*
 * Starts a launcher screen of the host app for a push target. The wanted class name and the extras
 * travel inside an explicit intent rather than starting that class directly.
 */
package push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.browser.push.utils.PushCompat;
import com.qihoo.browser.push.utils.LogUtils;

public class NewsActivityLauncher implements PushListener {

    private static String TAG = "StartPushActivityDelegate";

    /**
     * Returns the single shared instance kept in Defaults.
     */
    public static NewsActivityLauncher getInstance() {
        return Defaults.shared;
    }

    NewsActivityLauncher() {
    }

    @Override
    public boolean launch(Context context, String packageName, String activityClassName, Bundle extras) {

        // With a null class name or null extras nothing is started, yet true is still returned.
        if (activityClassName != null && extras != null) {
            Intent intent = new Intent("com.qihoo.browser.action.JUMP_NEWS");
            if (PushCompat.shouldSetPackage()) {
                intent.setPackage(context.getPackageName());
            }
            intent.setComponent(new ComponentName(context, "com.qihoo.browser.launcher.LauncherActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.android.browser.application_id", context.getPackageName());
            // The target class name travels in the "S1" extra.
            intent.putExtra("S1", activityClassName);
            intent.putExtras(extras);
            // Start failures are logged by their message and not rethrown.
            try {
                context.startActivity(intent);
            } catch (Throwable error) {
                LogUtils.error(TAG, error.getMessage());
            }
        }

        return true;
    }
}
