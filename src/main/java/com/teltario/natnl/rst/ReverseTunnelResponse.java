/*
 * Maps the connect API's JSON reply to a status code, timestamp, server name and path. Missing
 * keys give status -1 and empty strings, and all strings are trimmed. Only status 0 counts as
 * success. ReverseTunnelApiClient additionally requires a non-empty path.
 */
package com.teltario.natnl.rst;

import org.json.JSONObject;

public final class ReverseTunnelResponse {

    private final int status;
    private final String timestamp;
    private final String rstServer;
    private final String path;

    private ReverseTunnelResponse(int status, String timestamp, String rstServer, String path) {
        this.status = status;
        this.timestamp = trimOrEmpty(timestamp);
        this.rstServer = trimOrEmpty(rstServer);
        this.path = trimOrEmpty(path);
    }

    /**
     * optInt and optString never throw for a missing key, so only constructing the JSONObject
     * itself can fail in the caller.
     */
    public static ReverseTunnelResponse fromJson(JSONObject json) {
        return new ReverseTunnelResponse(
                json.optInt("status", -1),
                json.optString("timestamp", ""),
                json.optString("rst_server", ""),
                json.optString("path", ""));
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == 0;
    }

    public String getPath() {
        return path;
    }

    private static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }
}
