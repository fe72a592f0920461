/*
 * Hands the commit, length, JSON object and flag to the device's task; this runnable takes no
 * device lock itself.
 */
package com.teltario.engine;

import org.json.JSONObject;

class ASDevice$174
  implements Runnable
{
  ASCommit commit;
  int length;
  JSONObject json;
  boolean flag;
  ASDevice device;

  @Override
  public void run()
  {
    this.device.runCommitTask174(this.commit, this.length, this.json, this.flag);
  }
}
