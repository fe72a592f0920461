/*
 * Describes the outcome of one connect call: success flag, error type, HTTP status, API status,
 * message, raw body and, when parsed, the response. success takes the API status from the
 * response. failure carries no response, and callers pass -1 for unknown codes. apiFailure keeps
 * the parsed response so getPath still works. Message and body are never null.
 */
package com.teltario.natnl.rst;

public final class ReverseTunnelResult {

    /**
     * NONE marks success. VALIDATION means no request was sent. NETWORK means an exception
     * occurred. HTTP means a status other than 200. JSON means an unparsable body. API_STATUS
     * means a non-zero status field. EMPTY_PATH means status 0 with no path.
     */
    public enum ErrorType {
        NONE,
        VALIDATION,
        HTTP,
        NETWORK,
        JSON,
        API_STATUS,
        EMPTY_PATH
    }

    private final boolean success;
    private final ErrorType errorType;
    private final int httpStatusCode;
    private final int apiStatus;
    private final String message;
    private final String body;
    private final ReverseTunnelResponse response;

    private ReverseTunnelResult(boolean success, ReverseTunnelResponse response, ErrorType errorType,
                                int httpStatusCode, int apiStatus, String message, String body) {
        this.success = success;
        this.response = response;
        this.errorType = errorType;
        this.httpStatusCode = httpStatusCode;
        this.apiStatus = apiStatus;
        this.message = nullToEmpty(message);
        this.body = nullToEmpty(body);
    }

    /**
     * The response must be non-null, because its status is read without a check.
     */
    public static ReverseTunnelResult success(ReverseTunnelResponse response, int httpStatusCode,
                                              String body) {
        return new ReverseTunnelResult(
                true,
                response,
                ErrorType.NONE,
                httpStatusCode,
                response.getStatus(),
                "",
                body);
    }

    public static ReverseTunnelResult failure(ErrorType errorType, int httpStatusCode,
                                              int apiStatus, String message, String body) {
        return new ReverseTunnelResult(false, null, errorType, httpStatusCode, apiStatus, message, body);
    }

    /**
     * A null response is tolerated here and gives an API status of -1.
     */
    public static ReverseTunnelResult apiFailure(ErrorType errorType, ReverseTunnelResponse response,
                                                 int httpStatusCode, String message, String body) {
        return new ReverseTunnelResult(
                false,
                response,
                errorType,
                httpStatusCode,
                response == null ? -1 : response.getStatus(),
                message,
                body);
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

    public int getApiStatus() {
        return apiStatus;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns "" for results built by failure, since they hold no parsed response.
     */
    public String getPath() {
        return response == null ? "" : response.getPath();
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
