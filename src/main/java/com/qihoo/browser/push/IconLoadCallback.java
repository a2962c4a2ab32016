/*
 * Downloads an icon for one PushNotifyInfo, decodes it into that info's large icon and asks the
 * delegate to redraw its item views. A failed request leaves the info and views unchanged.
 */
package com.qihoo.browser.push;

import com.qihoo.browser.push.utils.ImageDecoder;

import push.RequestCallback;

class IconLoadCallback implements RequestCallback {

    final LockScreenActivityDelegate delegate;
    final PushNotifyInfo             info;

    IconLoadCallback(LockScreenActivityDelegate activityDelegate, PushNotifyInfo notifyInfo) {
        delegate = activityDelegate;
        info = notifyInfo;
    }

    @Override
    public void onSuccess(Object o) {
        // The result is cast straight to byte[], so the request must deliver raw image bytes.
        onBitmapLoaded((byte[]) o);
    }

    public void onBitmapLoaded(byte[] image) {
        info.largeIcon = ImageDecoder.decode(image);
        delegate.refreshItemViews();
    }

    @Override
    public void onFailure(Throwable e, int errorCode, String errorMessage) {
    }

}
