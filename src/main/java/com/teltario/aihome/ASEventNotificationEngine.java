/*
 * Singleton that owns one Android HandlerThread worker and queues push-service tag deletions and
 * tag settings onto it, tracking each job's ASCommit in pendingCommits by action. powerOn stores
 * the context and starts the worker once; powerOff clears the context and stops it. The async
 * methods return a commit at once and post work that calls PushManager with the stored context;
 * without a worker handler they return null. setTags waits, by reposting itself every second,
 * until any pending delete commit reaches state 2 or more, so a set issued after a delete runs
 * after it.
 */
package com.teltario.aihome;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASLog;
import com.baidu.android.pushservice.PushManager;

import java.util.EnumMap;
import java.util.List;

public class ASEventNotificationEngine {

    /**
     * Created eagerly; recreateInstance replaces it, and callers that kept the old object keep the
     * old object's worker and state.
     */
    private static ASEventNotificationEngine instance = new ASEventNotificationEngine();

    public enum Action { SleepWorker, BaiduDelTag, BaiduSetTag };

    public Context context = null;
    public boolean initialized = false;

    public boolean workerRunning = false;
    public HandlerThread workerThread = null;
    public Handler workerHandler = null;

    /**
     * Holds at most one commit per Action, so a newer request of the same action overwrites the
     * older entry and setTags only ever checks the latest delete.
     */
    public EnumMap<Action, ASCommit> pendingCommits = new EnumMap<>(Action.class);

    public static ASEventNotificationEngine getInstance() { return instance; }
    public static ASEventNotificationEngine recreateInstance() {
        instance = new ASEventNotificationEngine();
        return instance;
    }

    private ASEventNotificationEngine() {

    }

    static boolean runBaiduDelTag(ASEventNotificationEngine engine, ASCommit commit, List tags) {
        return engine.delTags(commit, tags);
    }

    static boolean runBaiduSetTag(ASEventNotificationEngine engine, ASCommit commit, List tags) {
        return engine.setTags(commit, tags);
    }

    static void runSleep(ASEventNotificationEngine engine, long millis) {
        engine.sleepWorker(millis);
    }

    /**
     * On a repeat call only the context is swapped; the worker is neither restarted nor checked.
     */
    public boolean powerOn(Context context) {
        if (initialized) {
            if (this.context != context) {
                this.context = context;
            }
            return true;
        }
        this.context = context;
        startWorker();
        initialized = true;
        return true;
    }

    /**
     * The context is cleared in both branches, but only an initialized engine stops its worker.
     */
    public boolean powerOff() {
        if (!initialized) {
            this.context = null;
            return true;
        }

        this.context = null;

        stopWorker();

        initialized = false;

        return true;
    }

    /**
     * Guarded by workerRunning so a second call keeps the existing thread. The handler is bound to
     * the new thread's looper, so everything posted to workerHandler runs there one at a time in
     * posting order.
     */
    public boolean startWorker() {
        if (this.workerRunning)
            return true;

        String threadName = "EventNotificationEngine";
        this.workerThread = new HandlerThread(threadName);
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper()) {
            @Override
            public void handleMessage (Message msg) {
                super.handleMessage(msg);
                // Message 1001 is sent once at startup and only logs the worker thread's id, name
                // and priority.
                if (msg.what == 1001) {
                    int threadID = workerThread.getThreadId();
                    String threadName = workerThread.getName();
                    int priority = workerThread.getPriority();
                    ASLog.info("EventNotificationEngine", "worker threadID " + threadID);
                    ASLog.info("EventNotificationEngine", "worker threadName " + threadName);
                    ASLog.info("EventNotificationEngine", "worker priority " + priority);
                    ASLog.info("EventNotificationEngine", "worker handleMessage " + msg.what);
                }
            }
        };

        this.workerHandler.sendEmptyMessage(1001);
        this.workerRunning = true;

        return true;
    }

    public boolean stopWorker() {
        if (!this.workerRunning)
            return true;

        if (this.workerHandler != null) {
            // Clearing the queue drops tag jobs not yet run and any pending setTags retries; their
            // commits get no finish call here.
            this.workerHandler.removeCallbacksAndMessages(null);
            this.workerHandler = null;
        }
        if (this.workerThread != null) {
            // quit stops the looper without running remaining messages, and interrupt also wakes a
            // thread blocked in sleepWorker.
            this.workerThread.quit();
            this.workerThread.interrupt();
            this.workerThread = null;
        }
        this.workerRunning = false;
        return true;
    }

    /**
     * An interrupt, such as from stopWorker, ends the sleep early and returns without rethrowing.
     */
    private void sleepWorker(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            return ;
        }
    }

    /**
     * The commit is put in pendingCommits before the job is posted, so a setTags that runs after
     * it on the worker already finds it there.
     */
    public ASCommit delTagsAsync(final List tags) {
        ASEventNotificationEngine engine = this;
        if (this.workerHandler == null)
            return null;

        final ASCommit commit = new ASCommit();
        this.pendingCommits.put(Action.BaiduDelTag, commit);

        commit.appendLog("EventNotificationEngine", "");
        commit.appendLog("baiduDelTagInThread", "");

        this.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                runBaiduDelTag(engine, commit, tags);
            }
        });

        return commit;
    }

    public ASCommit setTagsAsync(final List tags) {
        final ASEventNotificationEngine engine = this;
        if (this.workerHandler == null)
            return null;

        final ASCommit commit = new ASCommit();
        this.pendingCommits.put(Action.BaiduSetTag, commit);

        commit.appendLog("EventNotificationEngine", "");
        commit.appendLog("baiduDelTagInThread", "");

        this.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                runBaiduSetTag(engine, commit, tags);
            }
        });

        return commit;
    }

    /**
     * Runs on the worker thread. With an empty list the commit is still started but PushManager is
     * not called; the method returns true and does not finish the commit itself.
     */
    private boolean delTags(ASCommit commit, List tags) {
        ASLog.info("EventNotificationEngine", "baiduDelTag");
        pendingCommits.put(Action.BaiduDelTag, commit);
        commit.appendLog("baiduDelTag", "");
        commit.start();
        if (tags.size() > 0) {
            ASLog.info("EventNotificationEngine", "baiduDelTag " + "PushManager.delTags");
            PushManager.delTags(context, tags);
        }
        return true;
    }

    private boolean setTags(ASCommit commit, List tags) {
        ASLog.info("EventNotificationEngine", "baiduSetTag");
        pendingCommits.put(Action.BaiduSetTag, commit);
        commit.appendLog("baiduSetTag", "");
        commit.start();

        // A pending delete-tag commit must finish first: retry later, or give up after the timeout
        ASCommit delTagCommit = (ASCommit) pendingCommits.get(Action.BaiduDelTag);
        // A state below 2 counts as unfinished. Example: a delete commit started at t=0 and still
        // unfinished makes a set arriving at t=5 s repost itself every 1000 ms; the first retry
        // after t=130 s finishes both commits and drops the set.
        if (delTagCommit != null && delTagCommit.state < 2) {
            long time = System.currentTimeMillis();
            if (time - delTagCommit.startedAt > 130000) {
                ASLog.info("EventNotificationEngine", "baiduDelTag commit timeout - ignore baiduSetTag request");
                delTagCommit.finish(2, -1007);
                commit.finish(2, -1);
                return false;
            }
            final ASEventNotificationEngine engine = this;
            // The retry re-enters setTags, which re-registers and restarts this same commit before
            // checking the delete again.
            workerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runBaiduSetTag(engine, commit, tags);
                }
            }, 1000);
            return false;
        }
        // Reached when no delete is registered or it has finished; removing the entry lets later
        // sets skip the wait, and the set commit is left running.
        pendingCommits.remove(Action.BaiduDelTag);

        if (tags.size() > 0) {
            ASLog.info("EventNotificationEngine", "baiduDelTag " + "PushManager.setTags");
            PushManager.setTags(context, tags);
        }
        return true;
    }
}
