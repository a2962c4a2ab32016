/*
 * Runnable that the scheduler's executor runs on each tick; it has PushDottingScheduler send the
 * online report using its service's context.
 */
package com.qihoo.browser.push;

import com.qihoo.browser.push.utils.LogUtils;

class DottingTask
        implements Runnable {
    final PushDottingScheduler scheduler;

    DottingTask(PushDottingScheduler paramPushDottingScheduler) {
        this.scheduler = paramPushDottingScheduler;
    }

    @Override
    public void run() {
        LogUtils.debug(PushDottingScheduler.TAG, "------------------EchoServer run----------------------");
        this.scheduler.reportDotting(this.scheduler.service.getContext());
    }
}
