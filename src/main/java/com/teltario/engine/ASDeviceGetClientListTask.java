/*
 * Runs the device's client-list routine for this commit while holding the device lock, serialized
 * with other holders.
 */
package com.teltario.engine;

class ASDeviceGetClientListTask
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      ASDevice.runGetClientList(this.device, this.commit);
      return;
    }
  }
}
