/*
 * Runs the commit task with the stored code and message while holding the device lock, one holder
 * at a time.
 */
package com.teltario.engine;

class ASDevice$144
  implements Runnable
{
  ASCommit commit;
  int code;
  String message;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      ASDevice.runCommitTask144(this.device, this.commit, this.code, this.message);
      return;
    }
  }
}
