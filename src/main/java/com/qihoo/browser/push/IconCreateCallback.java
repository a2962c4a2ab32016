/*
 * Handles the result of a request for shortcut icon bytes: on success the bytes go, wrapped in a
 * one-element array, to a ShortcutCreateTask built with this callback, which holds the context,
 * tag, source and dispatcher it was given. A request failure does nothing, and reportIconResult
 * maps a boolean outcome to one of two statistics events.
 */
package com.qihoo.browser.push;

import android.content.Context;

import com.qihoo.browser.push.utils.StatisticsUtils;

import push.RequestCallback;

class IconCreateCallback implements RequestCallback<byte[]>{
    Context context;
    String tag;
    String source;
    final PushDispatcher pushManager;

    @Override
    public void onFailure(Throwable e, int code, String message){}

    public IconCreateCallback(PushDispatcher pushManager, Context context, String tag, String source) {
        this.pushManager = pushManager;
        this.context = context;
        this.tag = tag;
        this.source = source;
    }

    @Override
    public void onSuccess(byte[] data) {
        try {
            ShortcutCreateTask task = new ShortcutCreateTask(this);
            task.executeTask(new Object[]{ data });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void reportIconResult(boolean success) {
        if (success) {
            StatisticsUtils.reportEvent("Push_Create_Icon_SUCCESS");
        } else {
            StatisticsUtils.reportEvent("Push_Create_Icon_FAIL");
        }
    }
}
