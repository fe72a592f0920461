/*
 * Passes the commit and name to the device's task without taking the device lock here.
 */
package com.teltario.engine;

class ASDevice$54
  implements Runnable
{
  ASCommit commit;
  String name;
  ASDevice device;

  @Override
  public void run()
  {
    this.device.runCommitTask54(this.commit, this.name);
  }
}
