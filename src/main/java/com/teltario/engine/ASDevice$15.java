package com.teltario.engine;

class ASDevice$15
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      // Holds device.lock for the whole task, serializing it with other locked tasks.
      ASDevice.runCommitTask15(this.device, this.commit);
      return;
    }
  }
}
