/*
 * When run, passes its engine and commit fields to AiHomeEngine.submitCommit.
 */
package com.teltario.engine;

class AiHomeCommitRunnable37 implements Runnable {
    ASCommit commit;
    AiHomeEngine engine;

    @Override
    public void run()
    {
        AiHomeEngine.submitCommit(engine, commit);
    }
}
