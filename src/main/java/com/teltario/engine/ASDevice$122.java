/*
 * Refreshes the device's feedback fields under the device lock. Info and extra are replaced only
 * by non-null fetches, while detail is always overwritten. Data collection runs on a fresh
 * ASCommit rather than this one, and this commit always finishes with 1.
 */
package com.teltario.engine;

class ASDevice$122
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      this.commit.appendLog("getInfoForFeedbackInThread", "");
      this.commit.start();
      String str1 = ASDevice.fetchFeedbackInfo(this.device);
      if (str1 != null) this.device.feedbackInfo = str1;
      this.device.feedbackDetail = ASDevice.fetchFeedbackDetail(this.device);
      ASDevice.collectFeedbackData(this.device, new ASCommit());
      String str2 = ASDevice.fetchFeedbackExtra(this.device);
      if (str2 != null) this.device.feedbackExtra = str2;
      this.commit.finish(2, 1);
      return;
    }
  }
}
