/*
 * Base for a diagnostic task driven through a one-way state machine. start() moves NOT_STARTED to
 * RUNNING and calls the subclass's execute(), which later reports through complete() or fail().
 * cancel() moves a RUNNING task to CANCELLED and then calls onCancelled(). The optional listener
 * hears each transition as an old and a new state, followed by the result on completion or the
 * error type on failure. Once COMPLETED, FAILED or CANCELLED is reached, the guards turn every
 * later start, cancel, complete or fail into a no-op, so only the first outcome is reported.
 */
package com.teltario.aihome.diag;

import com.teltario.aihome.model.IperfTestResult;
import com.teltario.engine.ASDevice;

import java.util.concurrent.atomic.AtomicLong;

public abstract class DiagTask {
    public enum State {
        NOT_STARTED,
        RUNNING,
        COMPLETED,
        CANCELLED,
        FAILED
    }

    public enum ErrorType {
        INVALID_CONFIG,
        NOT_SUPPORTED,
        API_FAILED,
        RESULT_NOT_FOUND,
        NETWORK_DISCONNECTED
    }

    // Maps an engine error code to an ErrorType
    protected static ErrorType errorTypeFromCode(int code) {
        // Two codes map to NETWORK_DISCONNECTED; any other value, including zero or positives,
        // falls to API_FAILED, e.g. -1007 gives NETWORK_DISCONNECTED while -1002 gives API_FAILED.
        switch (code) {
            case -1007:
                return ErrorType.NETWORK_DISCONNECTED;
            case -1001:
                return ErrorType.NETWORK_DISCONNECTED;
            default:
                return ErrorType.API_FAILED;
        }
    }

    protected final DiagConfig config;
    protected IperfTestResult result;
    protected ErrorType errorType;
    protected String name;
    protected ASDevice device;
    protected long timeout;
    protected Listener listener;
    /**
     * Volatile so a transition written on one thread is visible to getState() on another.
     */
    protected volatile State state = State.NOT_STARTED;
    /**
     * Built during construction, e.g. a subclass named PingTask created at time T as the process's
     * third task gets PINGTASK_T_2; the counter is shared by all subclasses, keeping ids distinct
     * even within one millisecond.
     */
    protected final String id = generateId();

    private static final AtomicLong idCounter = new AtomicLong();

    protected DiagTask(DiagConfig config) {
        this.config = config;
    }

    private static boolean isTerminal(State s) {
        return s == State.COMPLETED || s == State.FAILED || s == State.CANCELLED;
    }

    protected String generateId() {
        return getClass().getSimpleName().toUpperCase() + "_" + System.currentTimeMillis() + "_" + idCounter.getAndIncrement();
    }

    /**
     * Reports the result field as it stands, so subclasses assign result before calling; the state
     * already reads COMPLETED when the listener runs.
     */
    protected final void complete() {
        if (!isTerminal(state)) {
            State old = state;
            state = State.COMPLETED;
            if (listener != null) {
                listener.onStateChanged(this, old, state);
                listener.onResult(this, result);
            }
        }
    }

    protected abstract void execute();

    protected void onCancelled() {
    }

    protected final void fail(ErrorType errorType) {
        if (!isTerminal(state)) {
            // Stored before the state changes, so getErrorType() is already set when listeners
            // observe FAILED.
            this.errorType = errorType;
            State old = state;
            state = State.FAILED;
            if (listener != null) {
                listener.onStateChanged(this, old, state);
                listener.onError(this, errorType);
            }
        }
    }

    public DiagConfig getConfig() {
        return config;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /**
     * cancel() does not consult this flag; it only tells callers whether cancelling is supported.
     */
    public boolean isCancellable() {
        return false;
    }

    public String getName() {
        return name;
    }

    public void setDevice(ASDevice device) {
        this.device = device;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public IperfTestResult getResult() {
        return result;
    }

    public State getState() {
        return state;
    }

    public String getId() {
        return id;
    }

    /**
     * Only the first call on a fresh task has any effect; execute() runs on the caller's thread
     * after the listener hears RUNNING, so a synchronous execute() may finish before start()
     * returns.
     */
    public final void start() {
        if (state != State.NOT_STARTED) return;
        State old = state;
        state = State.RUNNING;
        if (listener != null) listener.onStateChanged(this, old, state);
        execute();
    }

    /**
     * Ignored unless RUNNING; because CANCELLED is terminal, any later complete() or fail() from
     * the still-running work is dropped. onCancelled() runs after the listener is told.
     */
    public final void cancel() {
        if (state != State.RUNNING) return;
        State old = state;
        state = State.CANCELLED;
        if (listener != null) listener.onStateChanged(this, old, state);
        onCancelled();
    }

    /**
     * Callbacks run on whichever thread made the transition; onResult and onError each follow the
     * onStateChanged of the same transition.
     */
    public interface Listener {
        void onStateChanged(DiagTask task, State oldState, State newState);

        void onResult(DiagTask task, IperfTestResult result);

        void onError(DiagTask task, ErrorType errorType);
    }
}
