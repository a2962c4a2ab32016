/*
 * Handles the result of the second of two image requests for one message, storing its bitmap in
 * slot 1 of arrays shared with FirstImageCallback. It clears flag 1 when its request ends,
 * successful or not, and calls showWithImages only if flag 0 has already been cleared by the first
 * callback, so whichever finishes last shows the notification.
 */
package com.qihoo.browser.push;

import android.graphics.Bitmap;

import com.qihoo.browser.push.utils.ImageDecoder;

class SecondImageCallback
implements push.RequestCallback {
    final PushDispatcher handler;
    final Bitmap[] bitmaps;
    final boolean[] loaded;
    final PushMessage message;
    final PushServiceImpl service;

    SecondImageCallback(PushDispatcher pushDispatcher, Bitmap[] bitmaps, boolean[] loaded, PushMessage pushMessage, PushServiceImpl pushServiceImpl) {
        this.handler = pushDispatcher;
        this.bitmaps = bitmaps;
        this.loaded = loaded;
        this.message = pushMessage;
        this.service = pushServiceImpl;
    }

    @Override
    public void onSuccess(Object object) {
        this.onImageBytes((byte[])object);
    }

    public void onImageBytes(byte[] bytes) {
        this.bitmaps[1] = ImageDecoder.decode(bytes);
        // Cleared on both success and failure, so a failed download here still lets the first
        // callback show the message.
        this.loaded[1] = false;
        // Show once the other image request has finished too
        if (!this.loaded[0]) {
            this.handler.showWithImages(this.message, this.service, this.bitmaps[0], this.bitmaps[1]);
        }
    }

    @Override
    public void onFailure(Throwable throwable, int code, String errorMessage) {
        // bitmaps[1] is not set on this path, so showWithImages gets whatever slot 1 already
        // holds.
        this.loaded[1] = false;
        if (!this.loaded[0]) {
            this.handler.showWithImages(this.message, this.service, this.bitmaps[0], this.bitmaps[1]);
        }
    }
}
