/*
 * Settles the banner after a swipe or drag animation: an end alpha of 0 dismisses it, 1 posts the
 * 2000 ms auto-hide again, and values in between do nothing.
 */
package com.qihoo.browser.push;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SwipeAnimatorListener extends AnimatorListenerAdapter {

    final PushSuspendView view;
    final float endAlpha;

    SwipeAnimatorListener(PushSuspendView view, float endAlpha) {
        this.view = view;
        this.endAlpha = endAlpha;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (endAlpha == 0) {
            view.dismiss();
        } else if (endAlpha == 1) {
            view.handler.sendEmptyMessageDelayed(0, 2000);
        }
    }
}
