package com.teltario.engine;

class ASDevice$50
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      // Holds device.lock while the task runs, serializing it with other tasks.
      ASDevice.runCommitTask50(this.device, this.commit);
      return;
    }
  }
}
