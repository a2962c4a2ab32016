package push;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * Puts a string, number, JSONObject or JSONArray without a checked exception; a value that
	 * can't be put is left out.
	 */
	public static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException ignored) {
		}
	}
}
