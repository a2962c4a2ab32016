/*
 * Downloads the detail picture for one PushNotifyInfo, decodes it into that info's big image and
 * asks the delegate to redraw its item views. The result is cast to byte[], and a failed request
 * leaves everything unchanged.
 */
package com.qihoo.browser.push;

import com.qihoo.browser.push.utils.ImageDecoder;

import push.RequestCallback;

class PictureLoadCallback implements RequestCallback {
    final LockScreenActivityDelegate delegate;
    final PushNotifyInfo             info;

    PictureLoadCallback(LockScreenActivityDelegate ld, PushNotifyInfo pi) {
        delegate = ld;
        info = pi;
    }

    @Override
    public void onSuccess(Object o) {
        onBitmapLoaded((byte[]) o);
    }

    public void onBitmapLoaded(byte[] image) {
        info.bigImage = ImageDecoder.decode(image);
        delegate.refreshItemViews();
    }

    @Override
    public void onFailure(Throwable e, int errorCode, String errorMessage) {
    }
}
