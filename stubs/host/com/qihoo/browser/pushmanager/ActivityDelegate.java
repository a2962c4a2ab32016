package com.qihoo.browser.pushmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Stands in for the host browser's interface of a plug-in activity (the host is not part of this
 * project): the calls its activity hands on.
 */
public interface ActivityDelegate {
    void onCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    boolean onTouchEvent(MotionEvent event);

    void finish();
}
