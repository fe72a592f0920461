/*
 * Runs the device's commit task directly, without taking the device lock here.
 */
package com.teltario.engine;

class ASDevice$182
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    this.device.runCommitTask182(this.commit);
  }
}
