/*
 * Runs the device's commit-settings routine for this commit while holding the device lock,
 * serialized with other holders.
 */
package com.teltario.engine;

class ASDeviceCommitSettingsTask
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      ASDevice.runCommitSettings(this.device, this.commit);
      return;
    }
  }
}
