/*
 * Gives callers one entry point for the two reverse tunnel steps. connect assembles a
 * ReverseTunnelRequest from plain strings and sends it through ReverseTunnelApiClient. checkStatus
 * hands a path straight to ReverseTunnelStatusClient.waitForPath. The repository holds no state of
 * its own beyond the two clients.
 */
package com.teltario.natnl.rst;

public final class ReverseTunnelRepository {

    private final ReverseTunnelApiClient apiClient;
    private final ReverseTunnelStatusClient statusClient;

    public ReverseTunnelRepository() {
        this(new ReverseTunnelApiClient(), new ReverseTunnelStatusClient());
    }

    public ReverseTunnelRepository(ReverseTunnelApiClient apiClient, ReverseTunnelStatusClient statusClient) {
        // Null clients fall back to default-constructed ones, so both fields are never null.
        this.apiClient = apiClient == null ? new ReverseTunnelApiClient() : apiClient;
        this.statusClient = statusClient == null ? new ReverseTunnelStatusClient() : statusClient;
    }

    public ReverseTunnelResult connect(String serviceAreaHost, String cusid, String deviceid,
                                       String deviceTicket, String connectToDeviceid,
                                       String cookieSid, String appVersion) {
        ReverseTunnelRequest request = new ReverseTunnelRequest.Builder(
                serviceAreaHost, cusid, deviceid, deviceTicket, connectToDeviceid)
                .setCookieSid(cookieSid)
                .setAppVersion(appVersion)
                .build();
        return apiClient.connect(request);
    }

    public ReverseTunnelStatusResult checkStatus(String path, int maxWaitDurationMs,
                                                 int intervalMs, int initialDelayMs) {
        // The wait, interval and delay values pass through unchanged; waitForPath clamps a
        // non-positive wait or interval to 1 ms and skips a non-positive delay.
        return statusClient.waitForPath(path, maxWaitDurationMs, intervalMs, initialDelayMs);
    }
}
