/*
 * Records and looks up push message ids in the push_history table through the ContentResolver.
 * insertMessage adds a row with a messageId column, queryByMessageId returns matching rows newest
 * first, and exists counts those rows to tell whether an id was seen before.
 */
package com.qihoo.browser.push;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class PushHistoryStore {
    private Context context;

    public PushHistoryStore(Context context) {
        this.context = context;
    }

    public boolean exists(String messageId) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = queryByMessageId(messageId);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // A query that throws or returns no cursor counts as zero rows, so exists then reports
        // false.
        return count > 0;
    }

    /**
     * The caller owns the returned cursor and must close it, and ContentResolver.query may return
     * null.
     */
    public Cursor queryByMessageId(String messageId) {
        ContentResolver cr = context.getContentResolver();
        return cr.query(PushHistoryContract.HISTORY_URI, null, "messageId= ?", new String[]{messageId}, "_id desc");
    }

    /**
     * Returns the new row's URI, or null if the insert threw.
     */
    public Uri insertMessage(String messageId) {
        Uri result;
        try {
            ContentValues values = new ContentValues();
            values.put("messageId", messageId);
            result = context.getContentResolver().insert(PushHistoryContract.HISTORY_URI, values);
        } catch (Throwable e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
