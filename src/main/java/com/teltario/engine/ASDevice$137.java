/*
 * Runs the toggle task under the device lock and finishes the commit with 1 when it returns true,
 * -1 when false.
 */
package com.teltario.engine;

class ASDevice$137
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
      boolean bool = ASDevice.runToggleTask137(this.device, this.enabled);
      int i = -1;
      if (bool) i = 1;
      this.commit.finish(2, i);
      return;
    }
  }
}
