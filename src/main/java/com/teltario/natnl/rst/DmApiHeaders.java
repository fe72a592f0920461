/*
 * Builds the Cookie header value for the reverse tunnel connect call from two config constants and
 * the request's version and identity fields, as key=value pairs joined by "; ". A pair whose value
 * is null or blank is left out entirely.
 */
package com.teltario.natnl.rst;

import com.teltario.natnl.NatnlConfig;

final class DmApiHeaders {

    private static void appendHeader(StringBuilder sb, String key, String value) {
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        // The separator goes in only when a pair already exists, so the result never starts with
        // "; " even if the leading config values are blank.
        if (sb.length() > 0) {
            sb.append("; ");
        }
        sb.append(key).append("=").append(value.trim());
    }

    static String buildCookie(ReverseTunnelRequest request) {
        StringBuilder sb = new StringBuilder();
        appendHeader(sb, "ONE_VER", NatnlConfig.protocolVersion);
        appendHeader(sb, "path", NatnlConfig.pathSeparator);
        appendHeader(sb, "sid", request.getCookieSid());
        // String.valueOf of an int is never blank, so dmapilevel and apilevel are always sent,
        // even when zero.
        appendHeader(sb, "dmapilevel", String.valueOf(request.getDmApiLevel()));
        appendHeader(sb, "apilevel", String.valueOf(request.getApiLevel()));
        appendHeader(sb, "fwver", request.getFirmwareVersion());
        appendHeader(sb, "appver", request.getAppVersion());
        appendHeader(sb, "endpointver", request.getEndpointVersion());
        appendHeader(sb, "modelname", request.getModelName());
        return sb.toString();
    }
}
