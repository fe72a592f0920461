/*
 * Turns scanned QR text into a WifiQrInfo by classifying it with ZXing's ResultParser. A Wi-Fi
 * result gives the SSID and password. Any other content keeps the raw text and records whether
 * ZXing classed it as plain text. A separate check decides whether a password is in a valid WPA
 * key or passphrase form.
 */
package com.teltario.aihome.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;

public final class WifiQrParser {

    /**
     * Returns true if the password is 64 hex digits or 8..63 printable ASCII characters.
     */
    public static boolean isValidWpaPassword(String password) {
        if (password == null) return false;
        int len = password.length();
        // A 64-character value passes only if every character is hex. A 64-character value with
        // any non-hex character fails both tests, because the passphrase branch stops at 63.
        if (len == 64 && password.matches("[0-9A-Fa-f]{64}")) return true;
        // [ -~] is the range from space to tilde, which is printable ASCII. A 10-letter word
        // passes; a 7-letter word, or one that contains a tab, fails.
        return len >= 8 && len <= 63 && password.matches("^[ -~]*$");
    }

    /**
     * Parse WiFi QR. Strips surrounding quotes from the password.
     */
    public static WifiQrInfo parseWifiQr(String qrData) {
        if (qrData == null || qrData.isEmpty()) {
            // Empty input is reported as neither Wi-Fi nor plain text, with an empty password.
            return new WifiQrInfo(null, "", false, false);
        }
        // The string is wrapped in a ZXing Result with no raw bytes or result points, only so that
        // ResultParser can classify its content.
        Result zxingResult = new Result(qrData, null, null, BarcodeFormat.QR_CODE);
        ParsedResult result = ResultParser.parseResult(zxingResult);

        if (result instanceof WifiParsedResult) {
            WifiParsedResult wifiResult = (WifiParsedResult) result;
            String ssid = wifiResult.getSsid();
            String password = stripQuotes(wifiResult.getPassword());
            return new WifiQrInfo(ssid, password, true, false);
        } else {
            // For content that is not Wi-Fi, the raw QR text is carried in the password field.
            return new WifiQrInfo(null, qrData, false, result.getType() == ParsedResultType.TEXT);
        }
    }

    private static String stripQuotes(String s) {
        if (s == null) return "";
        // A matching quote pair is removed once, from both ends only. A value quoted on one side
        // only, or a single quote character, is returned unchanged; a bare pair of quotes becomes
        // an empty string.
        if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    public static final class WifiQrInfo {
        public final String ssid;
        public final String password;
        public final boolean isWifi;
        public final boolean isPlainText;

        public WifiQrInfo(String ssid, String password, boolean isWifi, boolean isPlainText) {
            this.ssid = ssid;
            // A null password is stored as an empty string, so readers never need a null check on
            // it.
            this.password = password != null ? password : "";
            this.isWifi = isWifi;
            this.isPlainText = isPlainText;
        }
    }
}
