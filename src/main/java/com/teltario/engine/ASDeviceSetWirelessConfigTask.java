/*
 * Runs the device's set-wireless-config routine for this commit under the device lock, serialized
 * with other holders.
 */
package com.teltario.engine;

class ASDeviceSetWirelessConfigTask
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      ASDevice.runSetWirelessConfig(this.device, this.commit);
      return;
    }
  }
}
