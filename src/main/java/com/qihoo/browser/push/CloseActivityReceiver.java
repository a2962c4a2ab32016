/*
 * Finishes the delegate's activity when a broadcast arrives. If no activity is set, the broadcast
 * is ignored, so a late broadcast does not act on a cleared reference.
 */
package com.qihoo.browser.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CloseActivityReceiver extends BroadcastReceiver {

    final LockScreenActivityDelegate delegate;

    CloseActivityReceiver(LockScreenActivityDelegate activityDelegate) {
        delegate = activityDelegate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (delegate.activity != null) {
            delegate.activity.finish();
        }
    }

}
