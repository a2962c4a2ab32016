/*
 * Sends a periodic online report for the push service on a single scheduled thread, every
 * 28,800,000 ms (eight hours). start() builds a fresh executor and schedules DottingTask. The
 * first run is delayed so that reports stay one interval apart across restarts, using the last
 * report time stored in NotifyCountUtils under pushLastDottingTime. reportDotting sends the report
 * and records the new time, and stop() shuts the executor down.
 */
package com.qihoo.browser.push;

import android.content.Context;

import com.qihoo.browser.push.utils.LogUtils;
import com.qihoo.browser.push.utils.NotifyCountUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import push.PushConfig;

public class PushDottingScheduler {
    static String TAG = "ScheduledExecutorHelper";
    long intervalMillis = 28800000L;
    ScheduledExecutorService executor;
    PushServiceImpl service;
    
    public PushDottingScheduler(PushServiceImpl paramPushServiceImpl)
    {
        this.service = paramPushServiceImpl;
    }
    
    public void start()
    {
        try
        {
            // Shutting down any earlier executor first keeps repeated start() calls from leaving
            // two schedules running side by side.
            if (this.executor != null)
            {
                this.executor.shutdown();
                this.executor = null;
            }
            this.executor = Executors.newScheduledThreadPool(1);
            long l = computeDelay();
            LogUtils.debug(TAG, "posttime =" + l);
            // With a fixed delay, each run starts one interval after the previous run finishes, so
            // a slow report pushes later ones back.
            this.executor.scheduleWithFixedDelay(new DottingTask(this), l, this.intervalMillis, TimeUnit.MILLISECONDS);
        }
        catch (Throwable localThrowable)
        {
            LogUtils.error(TAG, " executeFixedDelay :" + localThrowable.getMessage());
        }
    }
    
    void reportDotting(Context paramContext)
    {
        try
        {
            PushConfig.reportOnline(paramContext);
            // The time is saved only after reportOnline returns without throwing, so a failed
            // report does not count toward the next start's delay.
            saveLastDottingTime(System.currentTimeMillis());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void stop()
    {
        if (this.executor != null)
            this.executor.shutdown();
    }
    
    // Delay until the next report, counted from the last saved report time.
    private long computeDelay()
    {
        long l1 = System.currentTimeMillis();
        long l2 = loadLastDottingTime();
        LogUtils.debug(TAG, "getPostTime :curtime=" + l1 + "&savedtime=" + l2 + "&offtime=" + (l1 - l2) + "&getposttime=" + (this.intervalMillis - (l1 - l2)));
        // Example: with nothing saved, loadLastDottingTime gives -1, the elapsed time exceeds the
        // interval and the delay is 0. A report saved 3,600,000 ms ago gives 28,800,000 -
        // 3,600,000 = 25,200,000 ms. A saved time in the future also gives 0.
        if ((l2 < -1L) || (l1 - l2 <= 0L) || (l1 - l2 >= this.intervalMillis)) {
            return 0L;
        }
        return this.intervalMillis - (l1 - l2);
    }
    
    private long loadLastDottingTime()
    {
        if (NotifyCountUtils.getInstance() != null) {
            return NotifyCountUtils.getInstance().getLong("pushLastDottingTime", -1L);
        }
        return -1L;
    }
    
    private void saveLastDottingTime(long paramLong)
    {
        if (NotifyCountUtils.getInstance() != null) {
            NotifyCountUtils.getInstance().putLong("pushLastDottingTime", paramLong);
        }
    }
    
}
