/*
 * When run, passes its engine and commit fields to AiHomeEngine.handleCommit.
 */
package com.teltario.engine;

class AiHomeCommitRunnable39 implements Runnable {
    ASCommit commit;
    AiHomeEngine engine;

    @Override
    public void run()
    {
        AiHomeEngine.handleCommit(engine, commit);
    }
}
