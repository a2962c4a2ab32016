/*
 * Handles message 0, which the push view posts with a delay to auto-hide, by starting its
 * slide-out animation.
 */
package com.qihoo.browser.push;

import android.os.Handler;
import android.os.Message;

class HideHandler extends Handler {

    final PushSuspendView view;

    HideHandler(PushSuspendView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                view.animateOut();
                break;
        }
    }

}
