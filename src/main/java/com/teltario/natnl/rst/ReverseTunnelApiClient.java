/*
 * Sends the reverse tunnel connect request as a JSON POST to the service area host and turns every
 * outcome into a ReverseTunnelResult instead of throwing. connect validates the request first,
 * then loops over executeRequest. It retries network failures and HTTP 500/502/503/504 after a
 * fixed pause. executeRequest builds the URL, headers and body and treats any status other than
 * 200 as an HTTP failure. parseResponse then maps the JSON reply to success, API_STATUS,
 * EMPTY_PATH or JSON. Every call blocks the calling thread, including the sleeps between retries.
 */
package com.teltario.natnl.rst;

import android.util.Log;

import com.teltario.natnl.NatnlConfig;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class ReverseTunnelApiClient {

    private static final String TAG = "ReverseTunnelApiClient";
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Fixed pause between attempts, with no growth from one retry to the next.
     */
    private static final long RETRY_DELAY_MS = 500;

    private final OkHttpClient httpClient;
    /**
     * Retries after the first attempt, so total attempts are maxRetries + 1; the default of 1
     * gives at most two attempts.
     */
    private final int maxRetries;

    public ReverseTunnelApiClient() {
        // Defaults are 20 s connect and read timeouts and one retry.
        this(20000, 20000, 1);
    }

    /**
     * Negative timeouts clamp to 0, which OkHttp treats as no timeout. Redirects are disabled, so
     * a 3xx reply reaches executeRequest and becomes a non-200 HTTP failure rather than being
     * followed.
     */
    public ReverseTunnelApiClient(int connectTimeoutMs, int readTimeoutMs, int maxRetries) {
        this(new OkHttpClient.Builder()
                .connectTimeout(Math.max(0, connectTimeoutMs), TimeUnit.MILLISECONDS)
                .readTimeout(Math.max(0, readTimeoutMs), TimeUnit.MILLISECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .build(), maxRetries);
    }

    public ReverseTunnelApiClient(OkHttpClient httpClient, int maxRetries) {
        // A null client falls back to a plain OkHttpClient, which uses OkHttp's defaults,
        // including following redirects. A negative maxRetries clamps to 0, meaning a single
        // attempt.
        this.httpClient = httpClient == null ? new OkHttpClient() : httpClient;
        this.maxRetries = Math.max(0, maxRetries);
    }

    public ReverseTunnelResult connect(ReverseTunnelRequest request) {
        if (request == null) {
            return ReverseTunnelResult.failure(ReverseTunnelResult.ErrorType.VALIDATION, -1, -1,
                    "request is null", "");
        }

        // Validation failures return before any network call; the messages are joined with ", "
        // into the result message.
        List validationErrors = request.validate();
        if (!validationErrors.isEmpty()) {
            return ReverseTunnelResult.failure(ReverseTunnelResult.ErrorType.VALIDATION, -1, -1,
                    joinMessages(validationErrors), "");
        }

        ReverseTunnelResult result = null;
        // Trace with maxRetries = 1: attempt 0 gets HTTP 503, which is retryable and not the last
        // attempt, so the client sleeps; attempt 1 is then returned whatever its outcome, because
        // retryCount equals maxRetries.
        for (int retryCount = 0; retryCount <= maxRetries; retryCount++) {
            result = executeRequest(request);
            if (result.isSuccess() || !isRetryable(result) || retryCount == maxRetries) {
                return result;
            }
            sleepBeforeRetry(retryCount + 1, result);
        }

        return result == null
                ? ReverseTunnelResult.failure(ReverseTunnelResult.ErrorType.NETWORK, -1, -1,
                "request was not executed", "")
                : result;
    }

    /**
     * Expects a bare host; ReverseTunnelRequest has already stripped the scheme, trailing slashes
     * and this same endpoint path, so the endpoint is not doubled.
     */
    private static String buildUrl(String serviceAreaHost) {
        return NatnlConfig.httpsPrefix + serviceAreaHost + "/aae/requestReverseTunnelConnect";
    }

    private ReverseTunnelResult executeRequest(ReverseTunnelRequest request) {
        try {
            // Any exception thrown here or below is caught at the end of the method and reported
            // as NETWORK. This includes a JSONException from toJson or a malformed URL. NETWORK is
            // a retryable type.
            String requestBody = request.toJson().toString();
            Request httpRequest = new Request.Builder()
                    .url(buildUrl(request.getServiceAreaHost()))
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cookie", DmApiHeaders.buildCookie(request))
                    .post(RequestBody.create(requestBody, JSON_MEDIA_TYPE))
                    .build();

            // try-with-resources closes the response and its body on every path, including the
            // early return on a bad status.
            try (Response response = httpClient.newCall(httpRequest).execute()) {
                int httpStatusCode = response.code();
                // The body is read before the status check so that HTTP failures still carry the
                // server's reply for diagnosis.
                String responseBody = readBody(response);
                if (httpStatusCode != 200) {
                    return ReverseTunnelResult.failure(ReverseTunnelResult.ErrorType.HTTP,
                            httpStatusCode, -1, "HTTP request failed", responseBody);
                }
                // Only an exact 200 reaches JSON parsing; 201 or 204, for example, come back as
                // HTTP failures.
                return parseResponse(httpStatusCode, responseBody);
            }
        } catch (Exception e) {
            Log.d(TAG, "requestReverseTunnelConnect exception", e);
            // The exception message may be null; ReverseTunnelResult stores it as "".
            return ReverseTunnelResult.failure(ReverseTunnelResult.ErrorType.NETWORK, -1, -1,
                    e.getMessage(), "");
        }
    }

    private ReverseTunnelResult parseResponse(int httpStatusCode, String responseBody) {
        try {
            // An empty or non-object body makes the JSONObject constructor throw, which yields a
            // JSON error that connect does not retry.
            ReverseTunnelResponse response = ReverseTunnelResponse.fromJson(new JSONObject(responseBody));
            if (!response.isSuccess()) {
                return ReverseTunnelResult.apiFailure(ReverseTunnelResult.ErrorType.API_STATUS, response,
                        httpStatusCode, "API returned non-success status: " + response.getStatus(), responseBody);
            }
            // The path is already trimmed by ReverseTunnelResponse, so a whitespace-only path also
            // counts as empty here.
            if (response.getPath().isEmpty()) {
                return ReverseTunnelResult.apiFailure(ReverseTunnelResult.ErrorType.EMPTY_PATH, response,
                        httpStatusCode, "API succeeded but path is empty", responseBody);
            }
            return ReverseTunnelResult.success(response, httpStatusCode, responseBody);
        } catch (Exception e) {
            Log.d(TAG, "parse requestReverseTunnelConnect response exception", e);
            return ReverseTunnelResult.failure(ReverseTunnelResult.ErrorType.JSON, httpStatusCode, -1,
                    e.getMessage(), responseBody);
        }
    }

    /**
     * VALIDATION, JSON, API_STATUS and EMPTY_PATH stop the loop at once. Among HTTP failures only
     * 500, 502, 503 and 504 are retried, so a 404 or 501 is returned straight away.
     */
    private static boolean isRetryable(ReverseTunnelResult result) {
        if (result == null) {
            return true;
        }
        if (result.getErrorType() == ReverseTunnelResult.ErrorType.NETWORK) {
            return true;
        }
        if (result.getErrorType() != ReverseTunnelResult.ErrorType.HTTP) {
            return false;
        }

        int statusCode = result.getHttpStatusCode();
        return statusCode == 500 || statusCode == 502 || statusCode == 503 || statusCode == 504;
    }

    /**
     * On interrupt the flag is restored and the method returns at once. Later sleeps then throw
     * immediately too, so any remaining attempts run without a pause.
     */
    private static void sleepBeforeRetry(int nextRetryCount, ReverseTunnelResult previousResult) {
        try {
            Log.d(TAG, "retry requestReverseTunnelConnect retryCount=" + nextRetryCount
                    + ", errorType=" + previousResult.getErrorType()
                    + ", httpStatusCode=" + previousResult.getHttpStatusCode());
            Thread.sleep(RETRY_DELAY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String readBody(Response response) throws IOException {
        ResponseBody body = response.body();
        // A missing body is reported as "" rather than null.
        return body == null ? "" : body.string();
    }

    /**
     * The unchecked cast matches validate, which only ever adds String messages.
     */
    private static String joinMessages(List messages) {
        StringBuilder sb = new StringBuilder();
        for (String message : (List<String>) messages) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(message);
        }
        return sb.toString();
    }
}
