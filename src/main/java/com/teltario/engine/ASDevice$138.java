/*
 * Runs the name task under the device lock and finishes the commit with 1 when it returns true, -1
 * when false.
 */
package com.teltario.engine;

class ASDevice$138
  implements Runnable
{
  ASCommit commit;
  String name;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      this.commit.start();
      boolean bool = ASDevice.runNameTask138(this.device, this.name);
      int i = -1;
      if (bool) i = 1;
      this.commit.finish(2, i);
      return;
    }
  }
}
