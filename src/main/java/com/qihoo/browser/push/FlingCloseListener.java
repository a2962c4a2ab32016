/*
 * Finishes the delegate's activity on any fling gesture, whatever its direction or speed. It
 * returns true to report the fling as handled.
 */
package com.qihoo.browser.push;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingCloseListener extends GestureDetector.SimpleOnGestureListener {

    final LockScreenActivityDelegate delegate;

    FlingCloseListener(LockScreenActivityDelegate activityDelegate) {
        delegate = activityDelegate;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        delegate.activity.finish();
        return true;
    }
}
