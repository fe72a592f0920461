/*
 * Logs and starts the commit, then fetches the device's Wi-Fi probe status under the device lock.
 * A non-null status becomes the message and the commit finishes with 1; a null status finishes it
 * with -1 and leaves the message unset.
 */
package com.teltario.engine;

class ASDevice$121
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      this.commit.appendLog("getWifiProbeStatus", "");
      this.commit.start();
      String str = ASDevice.fetchWifiProbeStatus(this.device);
      int i = 0;
      if (str != null) i = 1;
      if (i != 0) this.commit.message = str;
      ASCommit current = this.commit;
      int j = 1;
      if (i == 0) j = -1;
      current.finish(2, j);
      return;
    }
  }
}
