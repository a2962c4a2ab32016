/*
 * Removes the push view whether its hide animation ends or is cancelled, so an interrupted
 * slide-out still takes the banner off the window.
 */
package com.qihoo.browser.push;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class HideAnimatorListener extends AnimatorListenerAdapter {

    final PushSuspendView pushView;

    HideAnimatorListener(PushSuspendView view) {
        this.pushView = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        pushView.dismiss();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        pushView.dismiss();
    }

}
