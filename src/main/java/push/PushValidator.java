/*
 * Decides whether a parsed push may be shown and whether its news id has been seen before.
 */
package push;

import android.text.TextUtils;

public class PushValidator
{
    // Returns 0 when the push can be shown, -3 when it needs a newer version, -1 when it is invalid.
    public static int checkPushAvailable(PushMessage2 newsPushData)
    {
        int retcode = -3;

        if ((newsPushData == null) || (newsPushData.jumpData == null) || (newsPushData.notifyData == null)) {
            return -1;
        }

        // A missing or non-numeric version makes the push invalid.
        try {
            int localProVer = Integer.valueOf(PushConfig.getVersion()).intValue();
            if (Integer.valueOf(newsPushData.protocolVersion).intValue() > localProVer) {
                return retcode;
            }

            // Pushes declaring an sdk version above 4 or an app version above 8 need a newer
            // version; for example, sdkv "5" returns -3.
            String sdkVer = "4";
            if (Integer.valueOf(newsPushData.sdkVersion).intValue() > Integer.valueOf(sdkVer).intValue()) {
                return retcode;
            }

            String appVer = "8";
            if (Integer.valueOf(newsPushData.appVersion).intValue() > Integer.valueOf(appVer).intValue()) {
                return retcode;
            }
        } catch (NumberFormatException e) {
            return -1;
        }

        retcode = -1;
        // Type "1" passes. Types "2" and "4" pass when the article's itemType is not -1, or, with
        // no article, when a channel is given; everything else stays -1.
        if (!TextUtils.isEmpty(newsPushData.jumpData.type)) {
            if (newsPushData.jumpData.type.equals("1")) {
                retcode = 0;
            } else if ((newsPushData.jumpData.type.equals("2")) || (newsPushData.jumpData.type.equals("4")))
                if (newsPushData.jumpData.article != null) {
                    if (newsPushData.jumpData.article.itemType != -1)
                        retcode = 0;
                }
                else if (!TextUtils.isEmpty(newsPushData.jumpData.channel))
                    retcode = 0;
        }

        return retcode;
    }

    /**
     * Returns -1 for an empty news id and -2 when PushDedupStore already contains it. Otherwise
     * the id is recorded as both key and value, and 0 is returned.
     */
    public static int checkAndRecordPush(PushMessage2 newsPushData)
    {
        int retcode = 0;

        if (TextUtils.isEmpty(newsPushData.newsId))
            retcode = -1;
        else if (PushDedupStore.contains(newsPushData.newsId))
            retcode = -2;
        else {
            PushDedupStore.record(newsPushData.newsId, newsPushData.newsId);
        }

        return retcode;
    }
}
