/*
 * Once started, passes its engine and commit fields to AiHomeEngine.runDeviceDiscover on the new
 * thread.
 */
package com.teltario.engine;

class AiHomeDeviceDiscoverThread extends Thread {
    ASCommit commit;
    AiHomeEngine engine;
    
    @Override
    public void run() 
    {
        super.run();
        
        AiHomeEngine.runDeviceDiscover(engine, commit);
    }
}
