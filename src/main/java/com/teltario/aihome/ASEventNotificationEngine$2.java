/*
 * Runs a sleep on whichever thread executes it, registering its commit in the engine's
 * pendingCommits under SleepWorker, then logging, starting and finishing that commit around the
 * sleep.
 */
package com.teltario.aihome;

import com.teltario.engine.ASCommit;

class ASEventNotificationEngine$2 implements Runnable {
    ASEventNotificationEngine engine;
    long sleepMillis;
    ASCommit commit;

    @Override
    public void run() {
        this.engine.pendingCommits.put(ASEventNotificationEngine.Action.SleepWorker, this.commit);
        this.commit.appendLog("sleepWorker", "");
        this.commit.start();
        ASEventNotificationEngine.runSleep(this.engine, this.sleepMillis);
        this.commit.finish(2, 1);
    }
}
