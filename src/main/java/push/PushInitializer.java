/*
 * Builds this app's fixed push settings, with the debug flag taken from the build configuration.
 * It passes them to PushConfig.init and then registers the activity launcher as the push listener.
 */
package push;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.browser.push.utils.ConfigUtil;

public class PushInitializer {

	public static void initialize(Context context) {
		Bundle bundle = new Bundle();
		bundle.putString("KEY_SIGN", "llq");
		bundle.putString("KEY_MARKET", "1");
		bundle.putInt("KEY_PORTAL_SCENE", 9001);
		bundle.putInt("KEY_PORTAL_SUBSCENE", 1);
		bundle.putBoolean("KEY_IS_DEBUG", ConfigUtil.DEBUG);
		bundle.putString("KEY_PORTAL_ACTIVITY_NAME", "com.qihoo.browser.launcher.LauncherActivity");
		bundle.putBoolean("KEY_IS_SUPPORT_STARTACTIVITY", true);
		bundle.putBoolean("KEY_IS_SUPPORT_CUSTOM_PREF", true);
		PushConfig.init(context, bundle);
		PushConfig.setListener(NewsActivityLauncher.getInstance());
	}

}
