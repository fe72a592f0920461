/*
 * Fetches a notification for the stored index and type under the device lock. If the device
 * reports no notification support, the commit finishes with -1004. Otherwise `-1 + flag * 2` turns
 * flag 0 into -1 and flag 1 into 1, so a non-null text finishes with 1 as the message, and null
 * finishes with -1.
 */
package com.teltario.engine;

class ASDevice$123
  implements Runnable
{
  ASCommit commit;
  int notifyIndex;
  int notifyType;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      this.commit.appendLog("getNotificationInThread", "");
      this.commit.start();
      if (this.device.notificationSupported)
      {
        String str = ASDevice.fetchNotification(this.device, this.notifyIndex, this.notifyType);
        int flag = 0;
        if (str != null)
        {
          flag = 1;
          this.commit.message = str;
        }
        this.commit.finish(2, -1 + flag * 2);
      }
      else
      {
        this.commit.finish(2, -1004);
      }
    }
  }
}
