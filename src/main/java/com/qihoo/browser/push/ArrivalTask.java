package com.qihoo.browser.push;

import java.util.List;

import com.qihoo.browser.push.utils.LogUtils;

/**
 * Runs off the caller's thread. It parses the raw messages of one push channel and dispatches the
 * usable ones, but only when isEligibleForPush returns false.
 */
class ArrivalTask
implements Runnable {
    final PushDispatcher handler;
    final PushServiceImpl service;
    final String pushChannel;
    final List messages;

    ArrivalTask(PushDispatcher pushDispatcher, PushServiceImpl pushServiceImpl, String pushChannel, List messages) {
        this.handler = pushDispatcher;
        this.service = pushServiceImpl;
        this.pushChannel = pushChannel;
        this.messages = messages;
    }

    @Override
    public void run() {
        List list = this.handler.parseMessages(this.service.getContext(), this.pushChannel, this.messages);
        // parseMessages may return null. That case is logged as 0 and still passed on to dispatch.
        LogUtils.log("Push", new StringBuilder().append("messageArrived usable msg:").append(list == null ? 0 : list.size()).toString());
        if (!PushIntents.isEligibleForPush(this.service.getContext())) {
            this.handler.dispatchMessages(list, this.service);
        }
    }
}
