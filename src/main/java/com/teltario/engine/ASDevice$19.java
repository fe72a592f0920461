package com.teltario.engine;

class ASDevice$19
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      // Holds device.lock while the task runs, one locked task at a time.
      ASDevice.runCommitTask19(this.device, this.commit);
      return;
    }
  }
}
