/*
 * Runs the device's commit task with the enabled flag while holding the device lock, one holder at
 * a time.
 */
package com.teltario.engine;

class ASDevice$251
  implements Runnable
{
  ASCommit commit;
  boolean enabled;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      ASDevice.runCommitTask251(this.device, this.commit, this.enabled);
      return;
    }
  }
}
