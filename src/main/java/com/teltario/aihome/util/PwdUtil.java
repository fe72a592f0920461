package com.teltario.aihome.util;

import android.content.Context;

import com.teltario.aihome.R;
import com.teltario.engine.ASStringTool;

/**
 * Messages for Wi-Fi names and keys typed by the user, from ASStringTool's checks. Every method
 * returns "" when the input is acceptable. Messages may hold a "[Name]" placeholder, which the
 * callers fill in or remove.
 */
public class PwdUtil {

    /**
     * The message for an SSID; unicode allows any UTF-8 name up to 32 bytes, else printable ASCII.
     */
    public static String getPasswordHint(Context context, String ssid, boolean unicode) {
        int result = ASStringTool.checkSsidResult(ssid, unicode);
        if (result == ASStringTool.SSID_VALID) {
            return "";
        }
        if (result == ASStringTool.ERROR_EMPTY) {
            return context.getString(R.string.wiznavi_ssid_empty);
        }
        return context.getString(R.string.WiFi_SSID_INVALID).replace("[Name] ", "").replace("[Name]", "");
    }

    public static String getSsidError(Context context, String ssid, boolean unicode) {
        return getPasswordHint(context, ssid, unicode);
    }

    /**
     * The message for a WPA key under the rules of the region (territory code); needAngleBracketsCheck
     * also refuses '<' and '>'.
     */
    public static String getPasswordStrengthMessage(Context context, String key, String region, boolean needAngleBracketsCheck) {
        String regionCode = region == null ? "" : region;
        if (ASStringTool.getWifiKeyError(key, regionCode, needAngleBracketsCheck) == ASStringTool.PASSWORD_VALID) {
            return "";
        }
        if (regionCode.contains("KR")) {
            return context.getString(R.string.error_wl_wpa_key_invalid_ascii_kr);
        }
        return context.getString(R.string.error_wl_wpa_key_invalid_ascii);
    }

    public static String getPasswordError(Context context, String key, String region, boolean needAngleBracketsCheck) {
        return getPasswordStrengthMessage(context, key, region, needAngleBracketsCheck);
    }
}
