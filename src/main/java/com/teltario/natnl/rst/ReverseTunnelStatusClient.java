/*
 * Polls a reverse tunnel path with GET until the reply carries a non-empty readiness header, and
 * classifies every other outcome. waitForPath normalizes the path and applies an optional initial
 * delay. pollUntilReady then calls checkPathOnce until success, a non-HTTP error, the deadline or
 * an interrupt. checkPathOnce reports a redirect whose Location has an error code other than 503
 * as PATH_INVALID. Everything else counts as HTTP "not ready", the only case polled again. All
 * waiting blocks the calling thread.
 */
package com.teltario.natnl.rst;

import android.util.Log;

import com.teltario.natnl.NatnlConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class ReverseTunnelStatusClient {

    private static final String TAG = "ReverseTunnelStatusClient";
    /**
     * Caps how much body is kept per attempt, so a result body holds at most 1024 bytes.
     */
    private static final int MAX_BODY_PEEK_BYTES = 1024;
    private static final String REDIRECT_ERROR_PARAM = "error_code=";
    private static final String REDIRECT_ERROR_503_FRAGMENT = "error_code=503";

    private final OkHttpClient httpClient;
    private final int maxWaitMs;
    private final int pollIntervalMs;

    public ReverseTunnelStatusClient() {
        // Defaults are 5 s connect and read timeouts, a 30 s wait and a 1 s poll interval.
        this(5000, 5000, 30000, 1000);
    }

    public ReverseTunnelStatusClient(int connectTimeoutMs, int readTimeoutMs,
                                     int maxWaitMs, int pollIntervalMs) {
        // The call timeout is the larger of the two timeouts; with 5000 and 5000 a whole attempt
        // is capped at 5 s. Redirects stay off so that checkPathOnce sees the 3xx reply and its
        // Location header.
        this(new OkHttpClient.Builder()
                .connectTimeout(Math.max(0, connectTimeoutMs), TimeUnit.MILLISECONDS)
                .readTimeout(Math.max(0, readTimeoutMs), TimeUnit.MILLISECONDS)
                .callTimeout(Math.max(0, Math.max(connectTimeoutMs, readTimeoutMs)),
                        TimeUnit.MILLISECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .build(), maxWaitMs, pollIntervalMs);
    }

    public ReverseTunnelStatusClient(OkHttpClient httpClient, int maxWaitMs, int pollIntervalMs) {
        // A null client falls back to a plain OkHttpClient, which uses OkHttp's defaults,
        // including following redirects.
        this.httpClient = httpClient == null ? new OkHttpClient() : httpClient;
        this.maxWaitMs = Math.max(1, maxWaitMs);
        this.pollIntervalMs = Math.max(1, pollIntervalMs);
    }

    public ReverseTunnelStatusResult waitForPath(String path, int maxWaitMs, int pollIntervalMs,
                                                 int initialDelayMs) {
        String normalizedPath = normalizePath(path);
        // A null or blank path fails with VALIDATION before any request or delay.
        if (normalizedPath.isEmpty()) {
            return ReverseTunnelStatusResult.failure(
                    ReverseTunnelStatusResult.ErrorType.VALIDATION, -1, 0, 0, "path is empty", "", "");
        }

        // A zero or negative delay is skipped. An interrupt during the delay returns INTERRUPTED
        // with zero attempts.
        if (initialDelayMs > 0) {
            boolean completed = sleepQuietly(initialDelayMs);
            if (!completed) {
                return ReverseTunnelStatusResult.failure(
                        ReverseTunnelStatusResult.ErrorType.INTERRUPTED, -1, 0, 0,
                        "interrupted during initial warm-up delay before polling RST path",
                        "", normalizedPath);
            }
        }

        return pollUntilReady(normalizedPath, maxWaitMs, pollIntervalMs);
    }

    private static String normalizePath(String path) {
        if (path == null) {
            return "";
        }

        String normalizedPath = path.trim();
        if (normalizedPath.isEmpty()) {
            return "";
        }

        if (!normalizedPath.startsWith("http://") && !normalizedPath.startsWith("https://")) {
            normalizedPath = NatnlConfig.httpsPrefix + normalizedPath;
        }

        if (!normalizedPath.endsWith("/")) {
            normalizedPath += "/";
        }
        return normalizedPath;
    }

    private ReverseTunnelStatusResult pollUntilReady(String path, int maxWaitMs, int pollIntervalMs) {
        if (path.isEmpty()) {
            return ReverseTunnelStatusResult.failure(
                    ReverseTunnelStatusResult.ErrorType.VALIDATION, -1, 0, 0, "path is empty", "", "");
        }

        long startedAt = System.currentTimeMillis();
        // A non-positive maxWaitMs becomes 1 ms, which in practice still allows one attempt.
        // lastResult stays null only if the loop never runs, and the TIMEOUT result below handles
        // that case.
        long deadline = startedAt + Math.max(1, maxWaitMs);
        int attempts = 0;
        int safePollIntervalMs = Math.max(1, pollIntervalMs);
        ReverseTunnelStatusResult lastResult = null;

        while (System.currentTimeMillis() <= deadline) {
            attempts++;
            lastResult = checkPathOnce(path, attempts, startedAt);
            if (lastResult.isSuccess()) {
                return lastResult;
            }

            // Only HTTP "not ready" results keep polling; PATH_INVALID and NETWORK end the wait
            // immediately.
            if (lastResult.getErrorType() != ReverseTunnelStatusResult.ErrorType.HTTP) {
                return lastResult;
            }

            // The sleep is clipped to the time left. With a 1000 ms interval and 300 ms remaining,
            // the thread sleeps 300 ms and then retries once more if the inclusive deadline check
            // still passes.
            long remainingMs = deadline - System.currentTimeMillis();
            if (remainingMs <= 0) {
                break;
            }

            boolean completed = sleepQuietly(Math.min(safePollIntervalMs, remainingMs));
            if (!completed) {
                return ReverseTunnelStatusResult.failure(
                        ReverseTunnelStatusResult.ErrorType.INTERRUPTED,
                        lastResult.getHttpStatusCode(), attempts, elapsedSince(startedAt),
                        "interrupted while waiting for RST path to become ready",
                        lastResult.getBody(), path);
            }
        }

        // TIMEOUT carries the status code and body of the last attempt so callers can see where
        // polling stopped.
        return ReverseTunnelStatusResult.failure(
                ReverseTunnelStatusResult.ErrorType.TIMEOUT,
                lastResult == null ? -1 : lastResult.getHttpStatusCode(),
                attempts, elapsedSince(startedAt),
                "timed out waiting for RST path to become ready",
                lastResult == null ? "" : lastResult.getBody(), path);
    }

    private ReverseTunnelStatusResult checkPathOnce(String path, int attempt, long startedAt) {
        Request request = new Request.Builder()
                .url(path)
                .addHeader("Accept", "*/*")
                .get()
                .build();

        try (Response response = httpClient.newCall(request).execute()) {
            int httpStatusCode = response.code();
            // A missing Location header reads as "", which isInvalidRedirect treats as not
            // invalid.
            String location = response.header("Location", "");
            // peekBody copies up to the cap without consuming the stream; the try-with-resources
            // block still closes the response.
            String body = peekBodyString(response);
            // The path is ready once the response carries the x-asus-referer header.
            String xAsusReferer = response.header("x-asus-referer", "");
            if (xAsusReferer != null && !xAsusReferer.isEmpty()) {
                return ReverseTunnelStatusResult.success(httpStatusCode, attempt,
                        elapsedSince(startedAt), body, path);
            }

            // Checked only after the readiness header, so a ready reply wins even if it also
            // carries an error redirect.
            if (isInvalidRedirect(location)) {
                return ReverseTunnelStatusResult.failure(
                        ReverseTunnelStatusResult.ErrorType.PATH_INVALID,
                        httpStatusCode, attempt, elapsedSince(startedAt),
                        "RST path is not valid (edge redirected to " + location + ")",
                        body, path);
            }

            // Every other reply counts as not ready and is polled again. This includes a 200
            // without the header and a redirect carrying error_code=503.
            return ReverseTunnelStatusResult.failure(
                    ReverseTunnelStatusResult.ErrorType.HTTP,
                    httpStatusCode, attempt, elapsedSince(startedAt),
                    "RST path is not ready yet (no x-asus-referer, request stopped at edge)",
                    body, path);
        } catch (Exception e) {
            // Any exception, including a timeout or an invalid URL, ends polling at once, because
            // NETWORK is not retried.
            Log.d(TAG, "check RST path exception", e);
            return ReverseTunnelStatusResult.failure(
                    ReverseTunnelStatusResult.ErrorType.NETWORK,
                    -1, attempt, elapsedSince(startedAt), e.getMessage(), "", path);
        }
    }

    private static String peekBodyString(Response response) throws IOException {
        return response.peekBody(MAX_BODY_PEEK_BYTES).string();
    }

    // A redirect with an error code other than 503 means the path is invalid; 503 means not ready yet.
    private static boolean isInvalidRedirect(String location) {
        if (location == null) {
            return false;
        }

        // Example: a Location ending in "?error_code=404" is invalid, one with "error_code=503" is
        // not, and one with no error_code at all is not.
        int errorIndex = location.indexOf(REDIRECT_ERROR_PARAM);
        if (errorIndex < 0) {
            return false;
        }

        return !location.contains(REDIRECT_ERROR_503_FRAGMENT);
    }

    /**
     * Returns false after restoring the interrupt flag, so callers can stop. The delay is at least
     * 1 ms.
     */
    private static boolean sleepQuietly(long delayMs) {
        try {
            Thread.sleep(Math.max(1, delayMs));
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Clamped at 0 so a wall-clock step backwards cannot produce a negative elapsed time.
     */
    private static long elapsedSince(long startedAt) {
        return Math.max(0, System.currentTimeMillis() - startedAt);
    }
}
