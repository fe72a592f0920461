package com.teltario.engine;

/**
 * Passes its engine and commit fields to AiHomeEngine.runSimpleDeviceDiscover when it runs.
 */
class AiHomeSimpleDeviceDiscoverRunnable implements Runnable {
    ASCommit commit;
    AiHomeEngine engine;
    
    @Override
    public void run()
    {
        AiHomeEngine.runSimpleDeviceDiscover(engine, commit);
    }
}
