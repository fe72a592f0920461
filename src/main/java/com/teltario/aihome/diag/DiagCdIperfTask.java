package com.teltario.aihome.diag;

import android.os.Handler;
import android.os.Looper;

import com.teltario.aihome.model.DiagnosticNodeInfo;
import com.teltario.aihome.model.IperfTestResult;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * iperf via CDIPERF API.
 * <p>
 * Baseline snapshot model: before starting the test, fetches the latest result row
 * as a baseline. After the test duration, polls the latest row and compares it to the
 * baseline. If latest == baseline, no new test has appeared yet → schedule another
 * poll. Polling is capped by POLL_COUNT.
 * </p>
 *
 * <p>Failure detection:</p>
 * <ul>
 *   <li>Commit not done in 30s → API_FAILED</li>
 *   <li>POLL_COUNT polls without new record → RESULT_NOT_FOUND</li>
 * </ul>
 */
public class DiagCdIperfTask extends DiagTask {

    /**
     * The budget is checked before each query, so at most ten poll queries run; the next scheduled
     * poll then fails with RESULT_NOT_FOUND.
     */
    private static final int POLL_COUNT = 10;

    private enum Phase { IDLE, FETCH_BASELINE, SET_CDIPERF, POLL }

    /**
     * Bound to the main looper, so every posted runnable here runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Phase             phase         = Phase.IDLE;
    private ASCommit          pendingCommit = null;
    // Latest result row observed before the test was started (null if no prior record).
    private JSONArray baselineRows = null;
    private int               pollsLeft     = 0;
    private int               retryCount    = 0;

    /**
     * Resets the poll budget and retry counter each time, then waits one second before the first
     * query.
     */
    private final Runnable startPollingTask = new Runnable() {
        @Override
        public void run() {
            if (getState() != State.RUNNING) return;
            pollsLeft  = POLL_COUNT;
            retryCount = 0;
            schedulePoll();
        }
    };

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (getState() != State.RUNNING) return;
            if (pollsLeft <= 0) { fail(ErrorType.RESULT_NOT_FOUND); return; }
            pollsLeft--;
            phase         = Phase.POLL;
            pendingCommit = device.queryDiagDb(buildFilterRequest());
            if (pendingCommit == null) { fail(ErrorType.API_FAILED); }
        }
    };

    /**
     * Posted for 30 s only after the baseline and set commits, and removed as soon as any commit
     * is handled.
     */
    private final Runnable commitWatchdog = new Runnable() {
        @Override
        public void run() {
            if (getState() != State.RUNNING) return;
            android.util.Log.d("CDIPERF_DEBUG", "commitWatchdog fired: phase=" + phase + " — commit never reached DONE");
            fail(ErrorType.API_FAILED);
        }
    };

    public DiagCdIperfTask(DiagCdIperfConfig config) {
        super(config);
    }

    private DiagCdIperfConfig getIperfConfig() {
        return (DiagCdIperfConfig) config;
    }

    @Override
    protected void execute() {
        // The device and both nodes must all support CDIPERF before anything is queried.
        if (device == null
                || !device.supportsCdiperf
                || !isNodeCdiperfCapable(getIperfConfig().srcNode)
                || !isNodeCdiperfCapable(getIperfConfig().dstNode)) {
            fail(ErrorType.NOT_SUPPORTED);
            return;
        }
        // The baseline is read before the test starts so that a row already in the database is not
        // taken as this test's result.
        phase         = Phase.FETCH_BASELINE;
        pendingCommit = device.queryDiagDb(buildFilterRequest());
        if (pendingCommit == null) { fail(ErrorType.API_FAILED); return; }
        handler.postDelayed(commitWatchdog, 30_000);
    }

    @Override
    protected void onCancelled() {
        phase         = Phase.IDLE;
        pendingCommit = null;
        handler.removeCallbacks(startPollingTask);
        handler.removeCallbacks(pollTask);
        handler.removeCallbacks(commitWatchdog);
    }

    // ---------------------------------------------------------------- //
    //  Filter request (tests between the configured pair)               //
    // ---------------------------------------------------------------- //

    private JSONObject buildFilterRequest() {
        String clientMac = getIperfConfig().srcNode.getMac();
        String serverMac = getIperfConfig().dstNode.getMac();
        JSONObject req = new JSONObject();
        try {
            req.put("db_id", "18");
            req.put("duration", "30");
            // Limits the rows to tests run between this client and server MAC pair.
            req.put("filter",
                    "node_mac>txt>" + clientMac + ">0;" +
                            "server_mac>txt>" + serverMac + ">0;");
        } catch (JSONException ignored) {}
        return req;
    }

    // ---------------------------------------------------------------- //
    //  Commit completion                                                 //
    // ---------------------------------------------------------------- //

    @Override
    public boolean isCancellable() {
        if (getState() != State.RUNNING) return false;
        ASCommit c = pendingCommit;
        // Returns false, handling nothing, until the pending commit reaches state 2.
        if (c == null || c.state != 2) return false;
        // 1. Detach from state machine
        c.state = 3;
        // Cleared before dispatch because the phase handler may store the next commit here.
        pendingCommit = null;
        // 2. Handle the finished commit for the current phase
        handler.removeCallbacks(commitWatchdog);
        // The watchdog is removed before dispatch, since the next phase posts its own and a later
        // removal would cancel that one.
        switch (phase) {
            case FETCH_BASELINE: onBaselineFetched(c);  break;
            case SET_CDIPERF:    onSetCdiperfResult(c); break;
            case POLL:           onPollResult(c);       break;
        }
        return true;
    }

    // ---------------------------------------------------------------- //
    //  Phase handlers                                                    //
    // ---------------------------------------------------------------- //

    private void onBaselineFetched(ASCommit c) {
        if (c.result != 1) { fail(errorTypeFromCode(c.result)); return; }
        // A missing or short row leaves the baseline null, so any row found later counts as new.
        baselineRows = extractResultRow(device.diagDbResult);
        submitCdiperf();
    }

    /**
     * Example: a 10 s test gives a wait of (10 + 8) * 1000 = 18000 ms, and the first poll query
     * follows one second later.
     */
    private void onSetCdiperfResult(ASCommit c) {
        if (c.result != 1) { fail(errorTypeFromCode(c.result)); return; }
        // Wait test duration + margin before first check
        handler.postDelayed(startPollingTask, (getIperfConfig().durationSeconds + 8) * 1000L);
    }

    private void onPollResult(ASCommit c) {
        // Three failed queries in a row end the task; a successful query resets the count. Failed
        // queries still use up the poll budget.
        if (c.result != 1) {
            retryCount++;
            if (retryCount >= 3) { fail(errorTypeFromCode(c.result)); return; }
            schedulePoll();
            return;
        }
        retryCount = 0;
        JSONArray latestRows = extractResultRow(device.diagDbResult);
        // A null latest row compares as unchanged, so polling goes on.
        if (isSameResultRows(baselineRows, latestRows)) {
            // No new test yet
            android.util.Log.d("CDIPERF_DEBUG",
                    "poll: no new record yet, latest == baseline. baseline=" + baselineRows + ", latest=" + latestRows);
            schedulePoll();
            return;
        }
        // Only a non-null row of 25 or more entries reaches this point, so the result is not null.
        result = parseResult(latestRows, getIperfConfig().protocol, getIperfConfig().direction);
        complete();
    }

    // ---------------------------------------------------------------- //
    //  Commit submission                                                 //
    // ---------------------------------------------------------------- //

    private void submitCdiperf() {
        JSONObject service = new JSONObject();
        try {
            service.put("caller",    "iperf");
            service.put("type",      "test");
            service.put("serverMac", getIperfConfig().dstNode.getMac());
            service.put("nodeMac",   getIperfConfig().srcNode.getMac());
            if (getIperfConfig().protocol == IperfTestResult.Protocol.UDP) {
                service.put("udp_mode",  1);
                service.put("bandwidth", 0);
            }
            // A duration of zero or less is left out of the request, yet polling still starts
            // (duration + 8) s later, e.g. 8 s for zero.
            if (getIperfConfig().durationSeconds > 0) {
                service.put("duration", getIperfConfig().durationSeconds);
            }
        } catch (JSONException ignored) {}
        phase         = Phase.SET_CDIPERF;
        pendingCommit = device.setCdiperf(service);
        if (pendingCommit == null) { fail(ErrorType.API_FAILED); return; }
        handler.postDelayed(commitWatchdog, 30_000);
    }

    private void schedulePoll() {
        handler.postDelayed(pollTask, 1_000);
    }

    // ---------------------------------------------------------------- //
    //  Parsing helpers                                                   //
    // ---------------------------------------------------------------- //

    /**
     * Returns the last element of {@code contents} that is an array with
     * {@code length >= 25}. Non-array elements are skipped. None found → null.
     */
    private static JSONArray extractResultRow(JSONObject qi) {
        if (qi == null) return null;
        JSONArray contents = qi.optJSONArray("contents");
        if (contents == null) return null;
        JSONArray lastMatch = null;
        for (int i = 0; i < contents.length(); i++) {
            JSONArray candidate = contents.optJSONArray(i);
            // Rows shorter than 25 entries cannot be parsed by parseResult, so they are skipped;
            // the last row that qualifies is treated as the latest.
            if (candidate == null || candidate.length() < 25) continue;
            lastMatch = candidate;
        }
        return lastMatch;
    }

    // ---------------------------------------------------------------- //
    //  Static helpers                                                    //
    // ---------------------------------------------------------------- //

    /**
     * Parses a result row. Returns null if the row is missing or has fewer than 25 entries.
     * The average speed is the mean of the 10 speeds at idx 5,7,9,…,23, rounded to one decimal.
     */
    public static IperfTestResult parseResult(JSONArray row,
                                       IperfTestResult.Protocol protocol,
                                       IperfTestResult.Direction direction) {
        if (row == null || row.length() < 25) return null;
        double sumMbps = 0;
        // Example: ten speeds that sum to 1234.56 give a mean of 123.456, which is stored as
        // 123.5.
        for (int i = 5; i <= 23; i += 2) sumMbps += row.optDouble(i, 0);
        double avgMbps = Math.round((sumMbps / 10) * 10) / 10.0;

        String clientMac = row.optString(2, "");
        String serverMac = row.optString(4, "");

        // New format: length >= 29, field[25] flags UDP (1=UDP, otherwise TCP)
        boolean hasFlags = row.length() >= 29;
        // For rows of 29 or more entries, the row's own flag overrides the protocol passed in.
        if (hasFlags) {
            int udpFlag = row.optInt(25, 0);
            protocol = (udpFlag == 1) ? IperfTestResult.Protocol.UDP : IperfTestResult.Protocol.TCP;
        }
        IperfTestResult.Builder b = new IperfTestResult.Builder()
                .protocol(protocol)
                .direction(direction)
                .clientMac(clientMac)
                .serverMac(serverMac);

        if (hasFlags) {
            // New schema: fields 27/28 hold TCP speed and retries, or UDP jitter and loss
            if (protocol == IperfTestResult.Protocol.TCP) {
                // The TCP average is taken from field 27 alone and replaces the ten-sample mean.
                avgMbps = Math.round(row.optDouble(27, 0) * 10) / 10.0;
                // The cast truncates, so 2.9 retries are stored as 2.
                b.retryCount((int) row.optDouble(28, 0));
            } else {
                b.jitterMs(row.optDouble(27, 0)).lossPercent(row.optDouble(28, 0));
            }
        } else {
            // Old schema: TCP retries at even positions 6,8,...,24 → sum
            if (protocol == IperfTestResult.Protocol.TCP) {
                // Ten retry counts are summed, e.g. 0, 1, 0, 2 and six zeros give 3.
                int retrySum = 0;
                for (int i = 6; i <= 24; i += 2) {
                    retrySum += row.optInt(i, 0);
                }
                b.retryCount(retrySum);
            }
        }
        b.avgSpeed(avgMbps);
        return b.build();
    }

    private boolean isNodeCdiperfCapable(DiagnosticNodeInfo info) {
        if (info == null) return false;
        // The CAP node uses the device-wide flag. Any other node must be found by MAC, or it
        // counts as unsupported.
        if (info.isCAP()) return device.supportsCdiperf;
        ASDevice re = device.getDeviceByMac(info.getMac());
        return re != null && re.cdiperfCapable;
    }

    /**
     * True if both rows are the same instance or equal element by element.
     * A null baseline differs from any non-null row; a null latest row counts
     * as unchanged.
     */
    public static boolean isSameResultRows(JSONArray a, JSONArray b) {
        if (a == b) return true;
        if (a == null) return false;
        if (b == null) return true;
        if (a.length() != b.length()) return false;
        for (int i = 0; i < a.length(); i++) {
            if (!Objects.equals(a.opt(i), b.opt(i))) return false;
        }
        return true;
    }
}
