package com.qihoo.browser.pushmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.qihoo.browser.push.LockScreenActivityDelegate;

/**
 * Stands in for the host browser's lock-screen activity (the host is not part of this project):
 * it hands its calls to LockScreenActivityDelegate.
 */
public class LockScreenTipsActivity extends Activity {
    private ActivityDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new LockScreenActivityDelegate(this);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        delegate.onNewIntent(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return delegate.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        delegate.finish();
        super.finish();
    }
}
