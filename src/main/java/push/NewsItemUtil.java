package push;

import android.text.TextUtils;

import org.json.JSONObject;

public class NewsItemUtil {
	public static final int TYPE_ARTICLE = 1;

	/**
	 * An item with a url ("u") is an article, shown by NewsWebViewPage; any other item can't be
	 * shown and gets -1. The channel doesn't change the type.
	 */
	public static int getItemType(JSONObject json, String channel) {
		return json != null && !TextUtils.isEmpty(json.optString("u")) ? TYPE_ARTICLE : -1;
	}

	/**
	 * The type followed by the item's own id ("uniq_id"), or by its url when it has none.
	 */
	public static String getUniqueId(JSONObject json, int itemType) {
		String id = json.optString("uniq_id");
		return itemType + "_" + (TextUtils.isEmpty(id) ? json.optString("u") : id);
	}
}
