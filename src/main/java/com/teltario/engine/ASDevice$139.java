/*
 * Runs the name task under the device lock and passes its integer result unchanged to the commit's
 * finish.
 */
package com.teltario.engine;

class ASDevice$139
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
      int i = ASDevice.runNameTask139(this.device, this.name);
      this.commit.finish(2, i);
      return;
    }
  }
}
