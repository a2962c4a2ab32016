package push;

import org.json.JSONObject;

/**
 * The scene a jump comes from, handed to the opened page as JSON.
 */
public class SceneData {
	public int scene;
	public int subscene;

	public String toJsonString() {
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "scene", scene);
		JsonUtil.put(json, "subscene", subscene);
		return json.toString();
	}
}
