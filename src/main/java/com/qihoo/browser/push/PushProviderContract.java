/*
 * Holds the base content URI of the push provider, which other push URIs extend.
 */
package com.qihoo.browser.push;

import android.net.Uri;

public class PushProviderContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.light.news.db.push.provider");
}
