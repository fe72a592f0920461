package com.teltario.engine;

/**
 * Passes its engine and commit fields to AiHomeEngine.invokeCommitStep when it runs.
 */
class AiHomeCommitRunnable20 implements Runnable {
    ASCommit commit;
    AiHomeEngine engine;
    
    @Override
    public void run()
    {
        AiHomeEngine.invokeCommitStep(engine, commit);
    }
}
