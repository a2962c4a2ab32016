/*
 * Hands runnables either to the main thread or to one shared background thread, creating each
 * Handler lazily on first use.
 */
package com.qihoo.browser.push;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadDispatcher {
    private static final Object mainHandlerLock = new Object();
    private static Handler mainHandler = null;
    private static final Object spareHandlerLock = new Object();
    private static Handler spareHandler = null;

    private static final Object backgroundHandlerLock = new Object();
    private static Handler backgroundHandler = null;

    private static Handler getMainHandler() {
        // Each handler has its own lock, so concurrent first calls create only one handler.
        synchronized (mainHandlerLock) {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
            return mainHandler;
        }
    }

    public static void postToMain(Runnable paramRunnable)
    {
        getMainHandler().post(paramRunnable);
    }

    private static Handler getBackgroundHandler() {
        synchronized (backgroundHandlerLock) {
            if (backgroundHandler == null) {
                // One started HandlerThread serves every background post, so the posts run one at
                // a time in the order they were made.
                HandlerThread handlerThread = new HandlerThread("push-receiver-thread");
                handlerThread.start();
                backgroundHandler = new Handler(handlerThread.getLooper());
            }
            return backgroundHandler;
        }
    }

    public static void postToBackground(Runnable paramRunnable)
    {
            getBackgroundHandler().post(paramRunnable);
    }
}
