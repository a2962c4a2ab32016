/*
 * Holds the push_history table URI, built under the push provider's base URI.
 */
package com.qihoo.browser.push;

import android.net.Uri;

public final class PushHistoryContract {
    public static final Uri HISTORY_URI = Uri.withAppendedPath(PushProviderContract.CONTENT_URI, "push_history");
}
