/*
 * Parsed form of a push message. parse turns a JSON string into an object, and fromJson copies its
 * top-level strings and hands the jump_data and notify_data objects to their own parsers.
 */
package push;

import org.json.JSONObject;

public class PushMessage2
{
    public String protocolVersion;
    public String appVersion;
    public String sdkVersion;
    public String pushId;
    public String taskId;
    public String newsId;
    public PushMessageParser jumpData;
    public NotifyData notifyData;

    /**
     * Any parsing failure, including a string that is not a JSON object, is swallowed and yields
     * null.
     */
    public static PushMessage2 parse(String jsonString)
    {
        PushMessage2 newsPushData = null;

        try {
            JSONObject jobj = new JSONObject(jsonString);
            newsPushData = fromJson(jobj);
        }
        catch (Exception ignored)
        {
        }

        return newsPushData;
    }

    public static PushMessage2 fromJson(JSONObject jobj) {
        PushMessage2 newsPushData = null;

        if (jobj != null) {
            newsPushData = new PushMessage2();
            newsPushData.protocolVersion = jobj.optString("protocolv");
            newsPushData.appVersion = jobj.optString("sv");
            newsPushData.sdkVersion = jobj.optString("sdkv");
            newsPushData.pushId = jobj.optString("push_id");
            newsPushData.taskId = jobj.optString("task_id");
            newsPushData.newsId = jobj.optString("news_id");
            newsPushData.jumpData = PushMessageParser.parse(jobj.optJSONObject("jump_data"));

            // A missing or non-object notify_data yields null here, which PushValidator treats as
            // invalid.
            newsPushData.notifyData = NotifyData.fromJson(jobj.optJSONObject("notify_data"));
        }

        return newsPushData;
    }
}
