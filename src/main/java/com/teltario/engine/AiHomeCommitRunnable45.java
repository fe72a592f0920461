/*
 * When run, passes its engine and commit fields to AiHomeEngine.processCommit.
 */
package com.teltario.engine;

class AiHomeCommitRunnable45 implements Runnable {
    ASCommit commit;
    AiHomeEngine engine;

    @Override
    public void run()
    {
        AiHomeEngine.processCommit(engine, commit);
    }
}
