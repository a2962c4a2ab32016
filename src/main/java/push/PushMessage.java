/*
 * Data model for one pushed news item. fromJson reads short JSON keys into fields and then stamps
 * values that are not in the JSON. These are a fixed message type, parse-time timestamps, scene
 * values from PushConfig, and a channel with a fallback; the channel drives the item type and
 * unique id. toJson writes the same keys back, plus jumpType and the stamped fields under their
 * own names, none of which fromJson reads again.
 */
package push;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessage {
	public String title;
	public String fromIcon;
	public String url;
	public String rawUrl;
	public String text;
	public String reason;
	public String reason1;
	public String category;
	public String subDesc;
	public String author;
	public String publisher;
	public String media;
	public String imageUrl;
	public String jump;
	public String extra;
	public String zanNum;
	public String caiNum;
	public String commentNum;
	public String zcUrl;
	public String videoUrl;
	/**
	 * Private, yet read and written by fromJson and toJson like the public fields.
	 */
	private String exData;
	public String summary;
	public String style;
	public String gzh;
	/**
	 * Read from the uniq_id key, unlike uniqueId, which is computed.
	 */
	public String uniqId;
	public String pNum;
	public String pList;
	public String pAbstract;
	public String source;
	public String srcId;
	public String direct;
	public String ucheck;
	public String bimg;
	public String filter;
	public String sgif;
	/**
	 * Null when the key is absent or is not a JSON object.
	 */
	public JSONObject display;
	private String userInfo;
	public JSONArray attr;
	public String recKws;

	/**
	 * Always 3 after fromJson; written as "tt".
	 */
	public int messageType;
	public int index;
	public long requestTime;
	public long responseTime;
	/**
	 * Copied from PushConfig at parse time, so zero if init had not set a scene by then.
	 */
	public int scene;
	public int subscene;
	/**
	 * Never empty after fromJson, because of the fallback.
	 */
	public String channel;
	public int action;
	public int referScene;
	public int referSubscene;
	public String uniqueId;
	/**
	 * Not read from JSON; PushMessageParser sets it to "4" for type-4 envelopes.
	 */
	public String jumpType;
	/**
	 * Computed from the JSON and channel, and written under the key "type".
	 */
	public int itemType;
	

	/**
	 * Any exception while building or reading the JSON object, such as malformed text, is
	 * swallowed and gives null.
	 */
	public static PushMessage parse(String jsonString, String channel) {
		PushMessage message = null;
		try {
			message = fromJson(new JSONObject(jsonString), channel);
		} catch (Exception e) {
		}
		return message;
	}

	/**
	 * Returns null only for a null object; otherwise every field is assigned.
	 */
	public static PushMessage fromJson(JSONObject json, String channel) {
		PushMessage message = null;
		if (json == null) {
			message = null;
		} else {
			message = new PushMessage();
			// Absent keys give empty strings, not null. Only display and attr, read as an object
			// and an array, can end up null.
			message.title = json.optString("f");
			message.fromIcon = json.optString("fromicon");
			message.url = json.optString("u");
			message.rawUrl = json.optString("rawurl");
			message.text = json.optString("t");
			message.reason = json.optString("r");
			message.reason1 = json.optString("r1");
			message.category = json.optString("c");
			message.author = json.optString("a");
			message.publisher = json.optString("p");
			message.media = json.optString("m");
			message.imageUrl = json.optString("i");
			message.jump = json.optString("j");
			message.extra = json.optString("x");
			message.zanNum = json.optString("zan_num");
			message.caiNum = json.optString("cai_num");
			message.commentNum = json.optString("cmt_num");
			message.zcUrl = json.optString("zcurl");
			message.videoUrl = json.optString("videoUrl");
			message.exData = json.optString("exData");
			message.summary = json.optString("s");
			message.style = json.optString("style");
			message.gzh = json.optString("gzh");
			message.uniqId = json.optString("uniq_id");
			message.pNum = json.optString("pnum");
			message.pList = json.optString("plist");
			message.source = json.optString("source");
			message.srcId = json.optString("srcid");
			message.display = json.optJSONObject("display");
			message.userInfo = json.optString("userinfo");
			message.attr = json.optJSONArray("attr");
			message.subDesc = json.optString("subdesc");
			message.recKws = json.optString("rec_kws");
			message.direct = json.optString("direct");
			message.sgif = json.optString("sgif");
			message.ucheck = json.optString("ucheck");
			message.bimg = json.optString("bimg");
			message.filter = json.optString("filter");
			message.pAbstract = json.optString("pabstract");
			
			// Values from here on are not in the JSON; the two timestamps come from separate clock
			// reads.
			message.messageType = 3;
			message.index = 0;
			message.requestTime = System.currentTimeMillis();
			message.responseTime = System.currentTimeMillis();
			message.scene = PushConfig.getPortalScene();
			message.subscene = PushConfig.getPortalSubscene();
			message.referScene = 0;
			message.referSubscene = 7;
			message.action = 0;
			// A null or empty channel becomes "youlike". The channel feeds the item type, which
			// feeds the unique id, so these steps must stay in this order.
			if (TextUtils.isEmpty(channel)) {
				message.channel = "youlike";
			} else {
				message.channel = channel;
			}
			message.itemType = NewsItemUtil.getItemType(json, message.channel);
			message.uniqueId = NewsItemUtil.getUniqueId(json, message.itemType);
		}
		return message;
	}

	public String toJsonString() {
		JSONObject root = toJson();
		// toJson never returns null, so this always returns a string.
		return root != null ? root.toString() : null;
	}

	/**
	 * Key names mirror fromJson, while the stamped fields use their own names, for example
	 * messageType as "tt" and itemType as "type".
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "f", title);
		JsonUtil.put(json, "fromicon", fromIcon);
		JsonUtil.put(json, "u", url);
		JsonUtil.put(json, "rawurl", rawUrl);
		JsonUtil.put(json, "t", text);
		JsonUtil.put(json, "r", reason);
		JsonUtil.put(json, "r1", reason1);
		JsonUtil.put(json, "c", category);
		JsonUtil.put(json, "a", author);
		JsonUtil.put(json, "p", publisher);
		JsonUtil.put(json, "m", media);
		JsonUtil.put(json, "i", imageUrl);
		JsonUtil.put(json, "j", jump);
		JsonUtil.put(json, "x", extra);
		JsonUtil.put(json, "zan_num", zanNum);
		JsonUtil.put(json, "cai_num", caiNum);
		JsonUtil.put(json, "cmt_num", commentNum);
		JsonUtil.put(json, "zcurl", zcUrl);
		JsonUtil.put(json, "videoUrl", videoUrl);
		JsonUtil.put(json, "exData", exData);
		JsonUtil.put(json, "s", summary);
		JsonUtil.put(json, "style", style);
		JsonUtil.put(json, "gzh", gzh);
		JsonUtil.put(json, "uniq_id", uniqId);
		JsonUtil.put(json, "pnum", pNum);
		JsonUtil.put(json, "plist", pList);
		JsonUtil.put(json, "source", source);
		JsonUtil.put(json, "srcid", srcId);
		JsonUtil.put(json, "display", display);
		JsonUtil.put(json, "userinfo", userInfo);
		JsonUtil.put(json, "attr", attr);
		JsonUtil.put(json, "subdesc", subDesc);
		JsonUtil.put(json, "rec_kws", recKws);
		JsonUtil.put(json, "direct", direct);
		JsonUtil.put(json, "sgif", sgif);
		JsonUtil.put(json, "ucheck", ucheck);
		JsonUtil.put(json, "bimg", bimg);
		JsonUtil.put(json, "filter", filter);
		JsonUtil.put(json, "pabstract", pAbstract);
		JsonUtil.put(json, "jumpType", jumpType);
		
		JsonUtil.put(json, "tt", messageType);
		JsonUtil.put(json, "index", index);
		JsonUtil.put(json, "requestTs", requestTime);
		JsonUtil.put(json, "responseTs", responseTime);
		JsonUtil.put(json, "scene", scene);
		JsonUtil.put(json, "subscene", subscene);
		JsonUtil.put(json, "referScene", referScene);
		JsonUtil.put(json, "referSubscene", referSubscene);
		JsonUtil.put(json, "action", action);
		JsonUtil.put(json, "channel", channel);
		JsonUtil.put(json, "type", itemType);
		JsonUtil.put(json, "uniqueid", uniqueId);
		return json;
	}
}
