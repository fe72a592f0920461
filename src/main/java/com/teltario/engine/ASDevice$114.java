/*
 * Runs the device's commit task for this commit under the device lock.
 */
package com.teltario.engine;

class ASDevice$114
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      ASDevice.runCommitTask114(this.device, this.commit);
      return;
    }
  }
}
