/*
 * Decodes a push envelope according to its type field. Type 1 keeps the Base64-decoded item as
 * text in content. Types 2 and 4 decode the item and parse it as an article; type 4 passes the
 * envelope's channel and then overrides pabstract and marks jumpType "4". Any other or empty type
 * leaves only type set, and the result is null only for null input.
 */
package push;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

public class PushMessageParser {

    public PushMessage article;
    public String content;
    public String type;
    public String channel;

    public static PushMessageParser parse(JSONObject json) {
        PushMessageParser obj = null;
        if (json != null) {
            obj = new PushMessageParser();
            obj.type = json.optString("type");

            if (!TextUtils.isEmpty(obj.type)) {
                if (obj.type.equals("1")) {
                    // Decoded bytes become text using the platform default charset, and invalid
                    // Base64 throws out of parse because nothing here catches it.
                    obj.content = new String(Base64.decode(json.optString("item"), Base64.NO_WRAP));
                } else if (obj.type.equals("2")) {
                    obj.article = PushMessage.parse(new String(
                                    Base64.decode(json.optString("item"), Base64.NO_WRAP)),
                            null);
                } else if(obj.type.equals("4")){
                    obj.channel = json.optString("channel");
                    obj.article = PushMessage.parse(new String(
                                    Base64.decode(json.optString("item"), Base64.NO_WRAP)),obj.channel);
                    // article is null when the decoded item is not valid JSON. Otherwise the
                    // envelope's pabstract replaces the one read from the item.
                    if(obj.article != null){
                        obj.article.pAbstract = json.optString("pabstract");
                        obj.article.jumpType = "4";
                    }
                }
            }
        }
        return obj;
    }
}
