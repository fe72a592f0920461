/*
 * Runs the device's get-wireless-config routine for this commit under the device lock, serialized
 * with other holders.
 */
package com.teltario.engine;

class ASDeviceGetWirelessConfigTask
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      ASDevice.runGetWirelessConfig(this.device, this.commit);
      return;
    }
  }
}
