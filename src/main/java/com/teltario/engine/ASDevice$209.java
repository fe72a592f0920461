/*
 * Runs the device's commit task for this commit while holding the device lock.
 */
package com.teltario.engine;

class ASDevice$209
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      ASDevice.runCommitTask209(this.device, this.commit);
      return;
    }
  }
}
