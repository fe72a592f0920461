/*
 * Fetches a string under the device lock. A non-null string becomes the message and the commit
 * finishes with 1; null gives -1, since `-1 + i * 2` maps 0 to -1.
 */
package com.teltario.engine;

class ASDevice$140
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      this.commit.start();
      String str = ASDevice.fetchString140(this.device);
      int i = 0;
      if (str != null)
      {
        i = 1;
        this.commit.message = str;
      }
      this.commit.finish(2, -1 + i * 2);
      return;
    }
  }
}
