/*
 * Holds the display fields of a push notification, read from its JSON object by fromJson.
 */
package push;

import org.json.JSONObject;

public class NotifyData
{
    public String style;
    public String iconUrl;
    public String mainTitle;
    public String subTitle;
    public String ticker;

    /**
     * Returns null for a null object; missing keys become empty strings through optString.
     */
    public static NotifyData fromJson(JSONObject jobj)
    {
        NotifyData data = null;

        if (jobj != null) {
            data = new NotifyData();
            data.style = jobj.optString("style");
            data.iconUrl = jobj.optString("icon_url");
            data.mainTitle = jobj.optString("main_title");
            data.subTitle = jobj.optString("sub_title");
            data.ticker = jobj.optString("ticker");
        }

        return data;
    }
}
