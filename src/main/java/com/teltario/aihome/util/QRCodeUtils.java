package com.teltario.aihome.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Makes the Wi-Fi QR codes that a phone camera joins a network with, and reads the network name
 * and default password from a scanned router label.
 */
public class QRCodeUtils {
    private static final int QR_SIZE = 512;

    /**
     * A "WIFI:" code for the network; an empty password gives an open network code. Null if the
     * text can't be encoded.
     */
    public static Bitmap generateWifiQRCode(String ssid, String password) {
        String type = (password == null || password.isEmpty()) ? "nopass" : "WPA";
        StringBuilder content = new StringBuilder("WIFI:T:").append(type)
                .append(";S:").append(escape(ssid)).append(';');
        if (!"nopass".equals(type)) {
            content.append("P:").append(escape(password)).append(';');
        }
        content.append(';');
        return encode(content.toString());
    }

    public static Bitmap generateQRCode(String ssid, String password) {
        return generateWifiQRCode(ssid, password);
    }

    private static Bitmap encode(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Backslash before the characters that the WIFI: format uses as syntax. */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replaceAll("([\\\\;,:\"])", "\\\\$1");
    }

    /** The SSID of a WIFI: label code, or "" for any other code. */
    public static String parseSsid(String text) {
        WifiQrParser.WifiQrInfo info = WifiQrParser.parseWifiQr(text);
        return info.isWifi && info.ssid != null ? info.ssid : "";
    }

    /**
     * Labels that are not WIFI: codes carry fields like "SSID:name" separated by ';', ',' or new
     * lines; "" when there is no such field.
     */
    public static String parseFallbackSsid(String text) {
        return findField(text, "SSID", "S");
    }

    /** The password of a WIFI: label code, else a PWD/PASSWORD field; "" when there is none. */
    public static String parseDefaultPassword(String text) {
        WifiQrParser.WifiQrInfo info = WifiQrParser.parseWifiQr(text);
        if (info.isWifi) {
            return info.password;
        }
        return findField(text, "PWD", "PASSWORD", "PSK", "P");
    }

    public static String getQrCodeDefaultPassword(String text) {
        return parseDefaultPassword(text);
    }

    private static String findField(String text, String... keys) {
        if (text == null) {
            return "";
        }
        for (String part : text.split("[;,\\r\\n]+")) {
            int sep = indexOfSeparator(part);
            if (sep <= 0) {
                continue;
            }
            String key = part.substring(0, sep).trim().toUpperCase(Locale.ROOT);
            for (String wanted : keys) {
                if (key.equals(wanted)) {
                    return part.substring(sep + 1).trim();
                }
            }
        }
        return "";
    }

    private static int indexOfSeparator(String part) {
        int colon = part.indexOf(':');
        int equals = part.indexOf('=');
        if (colon < 0) {
            return equals;
        }
        return equals < 0 ? colon : Math.min(colon, equals);
    }
}
