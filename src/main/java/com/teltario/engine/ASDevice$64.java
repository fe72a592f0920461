/*
 * Runs the device's commit task for this commit under the device lock.
 */
package com.teltario.engine;

class ASDevice$64
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      ASDevice.runCommitTask64(this.device, this.commit);
      return;
    }
  }
}
