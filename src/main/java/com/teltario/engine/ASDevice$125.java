/*
 * Runs the toggle task with the enabled flag under the device lock and passes its integer result
 * straight to the commit.
 */
package com.teltario.engine;

class ASDevice$125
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
      this.commit.start();
      int i = ASDevice.runToggleTask125(this.device, this.enabled);
      this.commit.finish(2, i);
      return;
    }
  }
}
