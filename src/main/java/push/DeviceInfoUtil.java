package push;

import android.content.Context;
import android.os.Build;

public class DeviceInfoUtil {
	/**
	 * The device model and its Android version, such as "Pixel 7|14".
	 */
	public static String getDeviceInfo(Context context) {
		return Build.MODEL + "|" + Build.VERSION.RELEASE;
	}
}
