package com.teltario.aihome.iperf3;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Manager for iPerf3 network testing operations.
 * Handles both client and server modes.
 */
public class IperfManager {
    private static final String TAG = "IperfManager";
    /**
     * This is fixed once, at class load. initialize refuses to create a handle without the
     * library, and every other call is gated on testHandle being non-zero.
     */
    private static final boolean nativeLoaded;

    static {
        boolean loaded = true;
        try {
            System.loadLibrary("iperf3-jni");
        } catch (UnsatisfiedLinkError e) {
            // If the native library can't be loaded, keep the app alive.
            // Callers will observe no-op/default values.
            Log.e(TAG, "loadLibrary iperf3-jni failed; native calls will noop", e);
            loaded = false;
        }
        nativeLoaded = loaded;
    }

    // ==================== Public Result Classes ====================

    /**
     * Test result container for iPerf3 operations.
     */
    public static class TestResult {
        public boolean success;
        public String message;
        public String json;

        @Override
        public String toString() {
            // Only whether json is present is printed, not its contents.
            return "TestResult{" + "success=" + success + ", message='" + message + "', hasJson=" + (json != null) + "}";
        }
    }

    // ==================== Thread State ====================

    private volatile long testHandle = 0L;  // Native test handle
    private final Object lock = new Object();
    /**
     * A single thread runs queued client tests one at a time. It also runs shutdown's destroyTest
     * after any tests queued earlier.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    // ==================== Native Methods ====================

    private native long nativeCreateTest();

    private native void nativeDestroyTest(long testHandle);

    private native void nativeSetDefaults(long testHandle);

    private native void nativeSetClientMode(long testHandle, String serverAddress, int port);

    private native void nativeSetServerMode(long testHandle, int port);

    private native void nativeSetDuration(long testHandle, int durationSeconds);

    private native void nativeSetNumStreams(long testHandle, int numStreams);

    private native void nativeSetProtocol(long testHandle, int protocol);

    private native void nativeSetReverse(long testHandle, boolean reverse);

    private native void nativeSetJsonOutput(long testHandle, boolean jsonOutput);

    private native void nativeSetTempTemplate(long testHandle, String template);

    private native int nativeRunClient(long testHandle);

    private native void nativeRunClientWithCallback(long testHandle, IperfCallback callback);

    private native int nativeRunServer(long testHandle);

    private native int nativeGetErrno(long testHandle);

    private native int nativeGetTestState(long testHandle);

    private native boolean nativeHasClientConnected(long testHandle);

    private native int nativeGetIntervalCount(long testHandle);

    private native double nativeGetTotalBandwidthMbps(long testHandle);

    private native int nativeGetIErrno(long testHandle);

    private native void nativeCancelTest(long testHandle);

    // ==================== Callback Interface ====================

    /**
     * Callback interface for iPerf3 client runs.
     * Used with runClientAsync() and runClientWithCallback().
     */
    public interface IperfCallback {

        void onError(String error);
    }

    // ==================== Lifecycle Methods ====================

    /**
     * Initialize a new iPerf3 test instance.
     * Must be called before any configuration methods.
     *
     * @return true if initialization successful
     */
    public boolean initialize() {
        // If native lib couldn't be loaded, fail fast to avoid calling unsatisfied native symbols.
        if (!nativeLoaded) {
            Log.e(TAG, "initialize: native lib not loaded");
            return false;
        }

        synchronized (lock) {
            // The lock is reentrant, so destroyTest can take it again here. Re-initializing always
            // frees the previous native test first.
            if (testHandle != 0) {
                Log.w(TAG, "Test already initialized, cleaning up first");
                destroyTest();
            }
            testHandle = nativeCreateTest();
            // On failure the handle stays 0, so later calls take their "not initialized" paths.
            if (testHandle == 0) {
                Log.e(TAG, "Failed to create native test");
                return false;
            }
            nativeSetDefaults(testHandle);
        }
        Log.d(TAG, "Initialized iPerf test");
        return true;
    }

    /**
     * Cleanup and release all native resources.
     * Should be called when iPerf test is no longer needed.
     */
    public void destroyTest() {
        synchronized (lock) {
            // A second call finds the handle already 0 and does nothing.
            if (testHandle != 0) {
                nativeDestroyTest(testHandle);
                testHandle = 0;
                Log.d(TAG, "Cleaned up iPerf test");
            }
        }
    }

    /**
     * Shutdown the ExecutorService and cleanup all resources.
     * Use this when the IperfManager instance is no longer needed.
     */
    public void shutdown() {
        // Neither branch waits for queued tests to finish. execute can still be rejected if the
        // executor is shut down between the check and the call.
        if (executor != null && !executor.isShutdown()) {
            try {
                // Submit destroyTest to executor to ensure it runs after all commands
                executor.execute(this::destroyTest);
            } catch (RejectedExecutionException e) {
                // Executor already shut down, just destroy directly
                destroyTest();
            }
            executor.shutdown();
            Log.d(TAG, "Shut down executor service");
        } else {
            destroyTest();
        }
    }

    // ==================== Configuration Methods ====================

    /**
     * Configure iPerf3 as a client with JSON output enabled.
     *
     * @param serverAddress   server IP address or hostname
     * @param port            server port (e.g., 5201)
     * @param durationSeconds test duration in seconds
     * @param numStreams      number of parallel streams
     * @param reverse         true to enable reverse mode (server sends, client receives)
     */
    public void setClientMode(String serverAddress, int port, int durationSeconds, int numStreams, boolean reverse) {
        // This reads the handle without the lock. Call it only between initialize and destroyTest,
        // with no other thread destroying the test.
        if (testHandle == 0) {
            Log.e(TAG, "Test not initialized");
            return;
        }
        nativeSetClientMode(testHandle, serverAddress, port);
        nativeSetDuration(testHandle, durationSeconds);
        nativeSetNumStreams(testHandle, numStreams);
        nativeSetReverse(testHandle, reverse);
        // Client mode always turns JSON output on. runClientWithCallback turns it off again.
        nativeSetJsonOutput(testHandle, true);
        Log.d(TAG, String.format("Configured client: %s:%d, duration=%ds, streams=%d, reverse=%s",
                serverAddress, port, durationSeconds, numStreams, reverse));
    }

    /**
     * Set iPerf3 to server mode with JSON output enabled.
     *
     * @param port listening port (e.g., 5201)
     */
    public void setServerMode(int port) {
        if (testHandle == 0) {
            Log.e(TAG, "Test not initialized");
            return;
        }
        nativeSetServerMode(testHandle, port);
        nativeSetJsonOutput(testHandle, true);
        Log.d(TAG, String.format("Configured server: port=%d", port));
    }

    /**
     * Set protocol type.
     *
     * @param protocol 1 for TCP, otherwise UDP
     */
    public void setProtocol(int protocol) {
        if (testHandle == 0) {
            Log.e(TAG, "Test not initialized");
            return;
        }
        nativeSetProtocol(testHandle, protocol);
        // Only the log treats 1 as TCP and anything else as UDP. The value goes to native
        // unchanged.
        Log.d(TAG, "Set protocol: " + (protocol == 1 ? "TCP" : "UDP"));
    }

    /**
     * Set the temporary file template used by the native test.
     *
     * @param template temporary path template
     */
    public void setTempTemplate(String template) {
        if (testHandle == 0) {
            Log.e(TAG, "Test not initialized");
            return;
        }
        nativeSetTempTemplate(testHandle, template);
        Log.d(TAG, "Set temp template: " + template);
    }

    // ==================== Execution Methods ====================

    /**
     * Run iPerf3 client test in blocking mode.
     * This method blocks until the test completes.
     *
     * @return native result code, or -1 if not initialized or the native symbol is missing
     */
    public int runClientBlocking() {
        if (testHandle == 0) {
            Log.e(TAG, "runClientBlocking: not initialized");
            return -1;
        }

        // The lock is not held here, so cancelTest and the status getters can run while this call
        // blocks.
        try {
            return nativeRunClient(testHandle);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "runClientBlocking: native symbol missing", e);
            return -1;
        }

    }

    /**
     * Run iPerf3 server in blocking mode.
     * This method blocks until the server stops.
     *
     * @return native result code, or -1 if not initialized or the native symbol is missing
     */
    public int runServerBlocking() {
        // Call native without holding the lock.
        if (testHandle == 0) {
            Log.e(TAG, "runServerBlocking: not initialized");
            return -1;
        }

        try {

            return nativeRunServer(testHandle);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "runServerBlocking: native symbol missing", e);
            return -1;
        }
    }

    /**
     * Run client test with real-time callback on the executor thread.
     *
     * @param callback listener for errors
     */
    public void runClientAsync(IperfCallback callback) {
        // The test is queued behind earlier tasks. After shutdown the executor rejects it, and
        // RejectedExecutionException reaches the caller.
        executor.execute(() -> runClientSafely(callback));
    }

    // Runs the client test and reports any Throwable to the callback.
    private void runClientSafely(IperfCallback callback) {
        try {
            runClientWithCallback(callback);
        } catch (Throwable e) {
            Log.e(TAG, "Throwable during client test", e);
            callback.onError("Exception: " + e.getMessage());
        }
    }

    /**
     * Run client test with real-time callback.
     * This runs synchronously on the calling thread.
     *
     * @param callback listener for errors
     */
    public void runClientWithCallback(IperfCallback callback) {
        if (testHandle == 0) {
            // An uninitialized test is reported through the callback, not as a return value.
            callback.onError("Test not initialized");
            return;
        }

        // Disable JSON output for callback mode
        nativeSetJsonOutput(testHandle, false);

        // JSON output stays off after this run. Only setClientMode or setServerMode turns it back
        // on.
        Log.d(TAG, "Running client with real-time callback");

        // Run synchronously on calling thread
        nativeRunClientWithCallback(testHandle, callback);
    }


    // ==================== Status Query Methods ====================

    /**
     * Get the last native error code.
     *
     * @return native errno value
     */
    public int getNativeErrno() {
        synchronized (lock) {
            // Returning 0 here cannot be told apart from an errno of 0.
            if (testHandle == 0) return 0;
            try {
                return nativeGetErrno(testHandle);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "getNativeErrno: native symbol missing", e);
                return 0;
            }
        }
    }

    /**
     * Get the current test state.
     *
     * @return test state, or -1 if not available
     */
    public int getTestState() {
        synchronized (lock) {
            // -1 covers both "no test" and "missing symbol".
            if (testHandle == 0) return -1;
            try {
                return nativeGetTestState(testHandle);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "getTestState: native symbol missing", e);
                return -1;
            }
        }
    }

    /**
     * Check if a client has connected (server mode).
     *
     * @return true if a client is connected
     */
    public boolean hasClientConnected() {
        synchronized (lock) {
            if (testHandle == 0) return false;
            try {
                return nativeHasClientConnected(testHandle);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "hasClientConnected: native symbol missing", e);
                return false;
            }
        }
    }

    /**
     * Get interval count from current test.
     *
     * @return count of intervals recorded, or 0 if not available
     */
    public int getIntervalCount() {
        synchronized (lock) {
            if (testHandle == 0) return 0;
            try {
                return nativeGetIntervalCount(testHandle);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "getIntervalCount: native symbol missing", e);
                return 0;
            }
        }
    }

    /**
     * Get total bandwidth in Mbps.
     *
     * @return bandwidth in Mbps, or 0.0 if not available
     */
    public double getTotalBandwidthMbps() {
        synchronized (lock) {
            if (testHandle == 0) return 0.0;
            try {
                return nativeGetTotalBandwidthMbps(testHandle);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "getTotalBandwidthMbps: native symbol missing", e);
                return 0.0;
            }
        }
    }

    /**
     * Get the internal errno stored in the test instance.
     *
     * @return internal errno value
     */
    public int getInternalErrno() {
        synchronized (lock) {
            if (testHandle == 0) return 0;
            try {
                return nativeGetIErrno(testHandle);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "getIErrno: native symbol missing", e);
                return 0;
            }
        }
    }

    /**
     * Cancel a running test.
     */
    public void cancelTest() {
        // This holds the lock so destroyTest cannot free the handle mid-call. With no test it does
        // nothing.
        synchronized (lock) {
            if (testHandle == 0) return;
            try {
                nativeCancelTest(testHandle);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "cancel: native symbol missing", e);
            }
        }

    }

}
