/*
 * Runs the device's sign-in routine for this commit while holding the device lock, serialized with
 * others.
 */
package com.teltario.engine;

class ASDeviceSignInTask
  implements Runnable
{
  ASCommit commit;
  ASDevice device;

  @Override
  public void run()
  {
    synchronized (this.device.lock)
    {
      ASDevice.runSignIn(this.device, this.commit);
      return;
    }
  }
}
