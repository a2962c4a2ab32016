/*
 * Helpers over the connectivity service: getActiveNetwork yields the active network only while it
 * is connected, and isConnected and getNetworkName build on that, the latter naming Wi-Fi or the
 * mobile subtype.
 */
package push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

	static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service, a missing network and a network that isn't connected all end as null.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	public static boolean isConnected(Context context) {
		return getActiveNetwork(context) != null;
	}

	/**
	 * "WIFI" on Wi-Fi, the name of the mobile network type (such as "HSDPA", "EVDO_A" or "HSPAP")
	 * on a mobile network, null when offline.
	 */
	public static String getNetworkName(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		// Any network that is not Wi-Fi reaches this switch; a subtype not listed falls back to
		// the name the platform reports for it.
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return "HSDPA";
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return "HSUPA";
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return "EVDO_0";
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return "EVDO_A";
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return "EVDO_B";
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "HSPAP";
			default:
				return info.getSubtypeName();
		}
	}
}
