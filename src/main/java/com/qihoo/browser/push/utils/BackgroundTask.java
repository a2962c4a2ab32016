/*
 * Runs a subclass's doInBackground on a shared cached thread pool, then posts its result to the
 * main looper, where onPostExecute receives it. executeTask is the entry point; each call is one
 * independent run, and several can overlap.
 */
package com.qihoo.browser.push.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, then hands its result to onPostExecute on it.
 */
public abstract class BackgroundTask {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract Object doInBackground(Object[] params);

    protected void onPostExecute(Object result) {
    }

    public final void executeTask(final Object... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here ends the pool thread's run, so onPostExecute is never
                // called for it.
                final Object result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
