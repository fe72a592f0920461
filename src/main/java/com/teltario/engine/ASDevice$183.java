/*
 * Runs the device's commit task with the flag, taking no device lock here.
 */
package com.teltario.engine;

class ASDevice$183
  implements Runnable
{
  ASCommit commit;
  int flag;
  ASDevice device;

  @Override
  public void run()
  {
    this.device.runCommitTask183(this.commit, this.flag);
  }
}
