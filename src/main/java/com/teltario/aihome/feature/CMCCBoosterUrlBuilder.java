/*
 * Builds a signed URL for a device. The sign parameter is the SHA-1 hex of the MAC, the MAC key
 * and the millisecond timestamp joined without separators, and the same timestamp text is also
 * sent in the query.
 */
package com.teltario.aihome.feature;

import android.content.Context;

import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;

public final class CMCCBoosterUrlBuilder {

    public static String buildBoosterUrl(Context context, ASDevice device) {
        return buildSignedUrl(
                context.getString(2132018254),
                device.macAddress,
                device.macKey,
                System.currentTimeMillis()
        );
    }

    static String buildSignedUrl(String baseUrl, String mac, String macKey, long timestamp) {
        String timestampText = String.valueOf(timestamp);
        // Example: mac "AA", key "k" and time 1000 hash the string "AAk1000".
        String sign = ASStringTool.sha1Hex(mac + macKey + timestampText);
        return baseUrl
                + "?appid=APP_ID_PLACEHOLDER"
                + "&mac="
                + mac
                + "&sign="
                + sign
                + "&timestamp="
                + timestampText;
    }
}
