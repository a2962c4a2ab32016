/*
 * On message 1001 the handler increments the service's reconnectIndex, then restarts the service;
 * it ignores every other message.
 */
package com.qihoo.browser.push;

import android.os.Handler;
import android.os.Message;

class PushServiceHandler
  extends Handler
{
  final PushServiceImpl service;

  PushServiceHandler(PushServiceImpl paramPushServiceImpl)
  {
    this.service = paramPushServiceImpl;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    if (paramMessage.what == 1001)
    {
      service.reconnectIndex += 1;
      service.restartService();
    }
  }
}
