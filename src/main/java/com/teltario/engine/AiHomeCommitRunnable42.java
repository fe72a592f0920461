/*
 * When run, passes its engine and commit fields to AiHomeEngine.applyCommit.
 */
package com.teltario.engine;

class AiHomeCommitRunnable42 implements Runnable {
    ASCommit commit;
    AiHomeEngine engine;

    @Override
    public void run()
    {
        AiHomeEngine.applyCommit(engine, commit);
    }
}
