package push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {
	/**
	 * The DC_CHANNEL meta-data of the manifest, or null when it can't be read.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("DC_CHANNEL");
		} catch (Exception e) {
			return null;
		}
	}
}
