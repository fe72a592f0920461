/*
 * Holds the immutable inputs for one connect call, created only through Builder. The constructor
 * trims every string to a non-null value and reduces the service area host to a bare host. toJson
 * supplies the four identifiers for the POST body, while the getters feed the Cookie header built
 * by DmApiHeaders. build does not check anything, so validate must be consulted before sending, as
 * ReverseTunnelApiClient.connect does.
 */
package com.teltario.natnl.rst;

import com.teltario.natnl.NatnlConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReverseTunnelRequest {

    /**
     * Bare host with no scheme, trailing slash or endpoint path; ReverseTunnelApiClient adds those
     * back when building the URL.
     */
    private final String serviceAreaHost;
    private final String cusid;
    private final String deviceid;
    private final String deviceTicket;
    private final String connectToDeviceid;
    private final String cookieSid;
    private final int dmApiLevel;
    private final int apiLevel;
    private final String firmwareVersion;
    private final String appVersion;
    private final String endpointVersion;
    private final String modelName;

    /**
     * After this constructor every string field is non-null, so callers and validate never see
     * null.
     */
    private ReverseTunnelRequest(Builder builder) {
        this.serviceAreaHost = normalizeServiceAreaHost(builder.serviceAreaHost);
        this.cusid = trimOrEmpty(builder.cusid);
        this.deviceid = trimOrEmpty(builder.deviceid);
        this.deviceTicket = trimOrEmpty(builder.deviceTicket);
        this.connectToDeviceid = trimOrEmpty(builder.connectToDeviceid);
        this.cookieSid = trimOrEmpty(builder.cookieSid);
        this.dmApiLevel = builder.dmApiLevel;
        this.apiLevel = builder.apiLevel;
        this.firmwareVersion = trimOrEmpty(builder.firmwareVersion);
        this.appVersion = trimOrEmpty(builder.appVersion);
        this.endpointVersion = trimOrEmpty(builder.endpointVersion);
        this.modelName = trimOrEmpty(builder.modelName);
    }

    public String getServiceAreaHost() {
        return serviceAreaHost;
    }

    public String getCookieSid() {
        return cookieSid;
    }

    public int getDmApiLevel() {
        return dmApiLevel;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getEndpointVersion() {
        return endpointVersion;
    }

    public String getModelName() {
        return modelName;
    }

    /**
     * Only these four fields form the body; the rest travel in the Cookie header. The JSON key
     * "deviceticket" is lower-case, unlike the field name.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("cusid", cusid);
        body.put("deviceid", deviceid);
        body.put("deviceticket", deviceTicket);
        body.put("connectToDeviceid", connectToDeviceid);
        return body;
    }

    /**
     * Returns messages in a fixed order, and an empty list means valid. Example: cusid "  " and
     * apiLevel 0 give ["cusid is empty", "apiLevel must be greater than 0"]. firmwareVersion and
     * endpointVersion are not checked. The list cannot be modified.
     */
    public List validate() {
        ArrayList errors = new ArrayList();
        addIfBlank(errors, "serviceAreaHost", serviceAreaHost);
        addIfBlank(errors, "cusid", cusid);
        addIfBlank(errors, "deviceid", deviceid);
        addIfBlank(errors, "deviceticket", deviceTicket);
        addIfBlank(errors, "connectToDeviceid", connectToDeviceid);
        addIfBlank(errors, "cookieSid", cookieSid);
        addIfNotPositive(errors, "dmApiLevel", dmApiLevel);
        addIfNotPositive(errors, "apiLevel", apiLevel);
        addIfBlank(errors, "appVersion", appVersion);
        addIfBlank(errors, "modelName", modelName);
        return Collections.unmodifiableList(errors);
    }

    // Strips the scheme, trailing slashes and the endpoint path so only the host part remains.
    private static String normalizeServiceAreaHost(String serviceAreaHost) {
        String normalized = trimOrEmpty(serviceAreaHost);
        // Only one scheme prefix is removed, and the match is case-sensitive.
        if (normalized.startsWith("https://")) {
            normalized = normalized.substring("https://".length());
        } else if (normalized.startsWith("http://")) {
            normalized = normalized.substring("http://".length());
        }
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        if (normalized.endsWith("/aae/requestReverseTunnelConnect")) {
            normalized = normalized.substring(0,
                    normalized.length() - "/aae/requestReverseTunnelConnect".length());
        }
        return normalized;
    }

    private static void addIfBlank(List errors, String name, String value) {
        // Catches whitespace-only values as well as empty ones.
        if (value == null || value.trim().isEmpty()) {
            errors.add(name + " is empty");
        }
    }

    private static void addIfNotPositive(List errors, String name, int value) {
        if (value <= 0) {
            errors.add(name + " must be greater than 0");
        }
    }

    private static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    public static final class Builder {
        private final String serviceAreaHost;
        private final String cusid;
        private final String deviceid;
        private final String deviceTicket;
        private final String connectToDeviceid;

        /**
         * Field initializers run in order, so apiLevel copies the NatnlConfig.retryLimit value
         * just assigned to dmApiLevel. Only cookieSid and appVersion have setters, so the other
         * defaults always reach the request unchanged.
         */
        private String cookieSid = NatnlConfig.productCodeWeb;
        private int dmApiLevel = NatnlConfig.retryLimit;
        private int apiLevel = dmApiLevel;
        private String firmwareVersion = "1.0";
        private String appVersion = "1.0.0";
        private String endpointVersion = "1.0";
        private String modelName = "android";

        /**
         * Required values are stored raw; trimming and host normalization happen in the
         * ReverseTunnelRequest constructor.
         */
        public Builder(String serviceAreaHost, String cusid, String deviceid,
                       String deviceTicket, String connectToDeviceid) {
            this.serviceAreaHost = serviceAreaHost;
            this.cusid = cusid;
            this.deviceid = deviceid;
            this.deviceTicket = deviceTicket;
            this.connectToDeviceid = connectToDeviceid;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setCookieSid(String cookieSid) {
            this.cookieSid = cookieSid;
            return this;
        }

        public ReverseTunnelRequest build() {
            return new ReverseTunnelRequest(this);
        }
    }
}
