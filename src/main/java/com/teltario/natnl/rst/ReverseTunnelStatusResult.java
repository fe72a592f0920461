/*
 * Describes the outcome of path polling: success flag, error type, last HTTP status (-1 when
 * none), attempt count, elapsed milliseconds, message, peeked body and the polled URL. The
 * constructor normalizes its inputs: a null error type becomes NONE, negative counts become 0, and
 * null strings become "". success and failure are the only ways to build one.
 */
package com.teltario.natnl.rst;

public final class ReverseTunnelStatusResult {

    /**
     * VALIDATION means nothing was sent. HTTP means not ready yet, the only polled case.
     * PATH_INVALID means an error redirect. NETWORK means an exception occurred. TIMEOUT means the
     * deadline passed. INTERRUPTED means the thread was interrupted while sleeping.
     */
    public enum ErrorType {
        NONE,
        VALIDATION,
        HTTP,
        PATH_INVALID,
        NETWORK,
        TIMEOUT,
        INTERRUPTED
    }

    private final boolean success;
    private final ErrorType errorType;
    private final int httpStatusCode;
    private final int attempts;
    private final long elapsedMs;
    private final String message;
    private final String body;
    private final String url;

    private ReverseTunnelStatusResult(boolean success, ErrorType errorType, int httpStatusCode,
                                      int attempts, long elapsedMs, String message,
                                      String body, String url) {
        this.success = success;
        // failure with a null type therefore reports NONE while isSuccess stays false.
        this.errorType = errorType == null ? ErrorType.NONE : errorType;
        this.httpStatusCode = httpStatusCode;
        this.attempts = Math.max(0, attempts);
        this.elapsedMs = Math.max(0, elapsedMs);
        this.message = nullToEmpty(message);
        this.body = nullToEmpty(body);
        this.url = nullToEmpty(url);
    }

    public static ReverseTunnelStatusResult success(int httpStatusCode, int attempts,
                                                    long elapsedMs, String body, String url) {
        return new ReverseTunnelStatusResult(true, ErrorType.NONE, httpStatusCode,
                attempts, elapsedMs, "", body, url);
    }

    public static ReverseTunnelStatusResult failure(ErrorType errorType, int httpStatusCode,
                                                    int attempts, long elapsedMs, String message,
                                                    String body, String url) {
        return new ReverseTunnelStatusResult(false, errorType, httpStatusCode,
                attempts, elapsedMs, message, body, url);
    }

    public boolean isSuccess() {
        return success;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Holds at most the 1024 bytes peeked by ReverseTunnelStatusClient, and "" for network,
     * validation and initial-delay failures.
     */
    public String getBody() {
        return body;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
