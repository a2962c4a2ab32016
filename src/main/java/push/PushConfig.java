/*
 * Process-wide static store of push settings, filled by init from a Bundle plus values taken from
 * the Context and read through static getters. Until init runs, the getters return zero, false or
 * null, except version. The class also handles incoming push JSON. processMessage reports arrival,
 * validates and records the message, and returns a code with its notify data. showMessage only
 * validates the message and opens it. setListener is separate from init and may be called in
 * either order.
 */
package push;

import android.content.Context;
import android.os.Bundle;

public class PushConfig {
	private static final String KEY_SIGN = "KEY_SIGN";
	private static final String KEY_MARKET = "KEY_MARKET";
	private static final String KEY_PORTAL_SCENE = "KEY_PORTAL_SCENE";
	private static final String KEY_PORTAL_SUBSCENE = "KEY_PORTAL_SUBSCENE";
	private static final String KEY_IS_DEBUG = "KEY_IS_DEBUG";
	private static final String KEY_PORTAL_ACTIVITY_NAME = "KEY_PORTAL_ACTIVITY_NAME";
	private static final String KEY_IS_SUPPORT_STARTACTIVITY = "KEY_IS_SUPPORT_STARTACTIVITY";
	/**
	 * Public, unlike the other keys, so code outside this class can use it.
	 */
	public static final String KEY_IS_SUPPORT_NATIVEWEB = "KEY_IS_SUPPORT_NATIVEWEB";
	/**
	 * The Context last passed to init, held statically until init is called again.
	 */
	private static Context appContext;
	private static boolean debug;
	private static String sign;
	private static String market;
	private static int portalScene;
	private static int portalSubscene;
	private static String portalActivityName;
	/**
	 * The only field with a preset value; no method here changes it.
	 */
	private static String version = "2";
	private static boolean supportStartActivity;
	private static boolean supportNativeWeb;
	private static String packageName;
	private static String channel;
	private static String deviceInfo;
	/**
	 * Set only through setListener; null until then.
	 */
	private static PushListener listener;

	public static void setListener(PushListener launcherListener) {
		listener = launcherListener;
	}

	/**
	 * bundle and context must be non-null. A key absent from the bundle keeps the earlier value,
	 * so a second call with a partial bundle overrides only the keys it carries. The last three
	 * fields are recomputed from the context on every call.
	 */
	public static void init(Context context, Bundle bundle) {
		appContext = context;
		if (bundle.containsKey(KEY_SIGN)) {
			sign = bundle.getString(KEY_SIGN);
		}

		if (bundle.containsKey(KEY_MARKET)) {
			market = bundle.getString(KEY_MARKET);
		}

		if (bundle.containsKey(KEY_PORTAL_SCENE)) {
			portalScene = bundle.getInt(KEY_PORTAL_SCENE);
		}

		if (bundle.containsKey(KEY_PORTAL_SUBSCENE)) {
			portalSubscene = bundle.getInt(KEY_PORTAL_SUBSCENE);
		}

		if (bundle.containsKey(KEY_PORTAL_ACTIVITY_NAME)) {
			portalActivityName = bundle.getString(KEY_PORTAL_ACTIVITY_NAME);
		}

		if (bundle.containsKey(KEY_IS_DEBUG)) {
			debug = bundle.getBoolean(KEY_IS_DEBUG);
		}
		if (bundle.containsKey(KEY_IS_SUPPORT_STARTACTIVITY)) {
			// The false default applies only when the key holds a value that is not a boolean.
			supportStartActivity = bundle.getBoolean(KEY_IS_SUPPORT_STARTACTIVITY, false);
		}
		if (bundle.containsKey(KEY_IS_SUPPORT_NATIVEWEB)) {
			supportNativeWeb = bundle.getBoolean(KEY_IS_SUPPORT_NATIVEWEB, false);
		}
		// These three do not depend on the bundle.
		packageName = context.getPackageName();
		channel = ChannelUtil.getChannel(context);
		deviceInfo = DeviceInfoUtil.getDeviceInfo(context);
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static String getSign() {
		return sign;
	}

	public static String getMarket() {
		return market;
	}

	public static int getPortalScene() {
		return portalScene;
	}

	public static int getPortalSubscene() {
		return portalSubscene;
	}

	public static String getPortalActivityName() {
		return portalActivityName;
	}

	public static String getVersion() {
		return version;
	}

	public static boolean isSupportStartActivity() {
		return supportStartActivity;
	}
	public static boolean isSupportNativeWeb() {
		return supportNativeWeb;
	}

	public static String getPackageName() {
		return packageName;
	}

	public static String getChannel() {
		return channel;
	}

	public static String getDeviceInfo() {
		return deviceInfo;
	}

	public static PushListener getListener() {
		return listener;
	}

	/**
	 * Arrival is reported only for a parsed message with both jump and notify data, and before
	 * validation. The record step runs only when the availability check returns 0. A null parse
	 * result still yields a RouteResult, with a null target.
	 */
	public static RouteResult processMessage(Context context,
			String jsonString) {
		PushMessage2 message = PushMessage2.parse(jsonString);
		if (message != null && message.jumpData != null && message.notifyData != null) {
			PushStatReporter.reportMessageEvent(context, "arrived", "0", message);
		}
		int check = PushValidator.checkPushAvailable(message);
		if (check == 0) {
			check = PushValidator.checkAndRecordPush(message);
		}
		return message != null ? new RouteResult(check, message.notifyData) : new RouteResult(check, null);
	}

	public static void dispatchMessage(Context context,
			String jsonString) {
		// Uses source 0.
		showMessage(context, jsonString, 0);
	}

	/**
	 * Opens the message only when the availability check returns 0. Unlike processMessage, it
	 * reports no event and does not call the recording check.
	 */
	public static void showMessage(Context context, String jsonString, int source) {
		PushMessage2 message = PushMessage2.parse(jsonString);
		if (PushValidator.checkPushAvailable(message) == 0) {
			NewsJumper.jumpFromPush(message, source);
		}
	}

	public static void reportOnline(Context context) {
		PushStatReporter.reportEvent(context, "online");
	}
}
