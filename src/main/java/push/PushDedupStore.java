package push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The news ids already seen, kept in the app's SharedPreferences across restarts.
 */
public class PushDedupStore {
	private static SharedPreferences preferences() {
		return PushConfig.getAppContext().getSharedPreferences("news_push_dedup", Context.MODE_PRIVATE);
	}

	public static boolean contains(String id) {
		return preferences().contains(id);
	}

	public static void record(String key, String value) {
		preferences().edit().putString(key, value).apply();
	}
}
