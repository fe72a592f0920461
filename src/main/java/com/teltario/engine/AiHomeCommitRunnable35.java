/*
 * When run, passes its engine and commit fields to AiHomeEngine.performCommit.
 */
package com.teltario.engine;

class AiHomeCommitRunnable35 implements Runnable {
    ASCommit commit;
    AiHomeEngine engine;

    @Override
    public void run()
    {
        AiHomeEngine.performCommit(engine, commit);
    }
}
