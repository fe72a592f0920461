package com.teltario.network.utils;

import java.util.Locale;

/**
 * Static helpers for addresses, netmasks and byte counts used by the network tools.
 */
public class NetUtility {

    /**
     * Formats a byte count with the largest binary unit that keeps the value at 1 or above.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        if (exp > 6) {
            exp = 6;
        }
        char unit = "KMGTPE".charAt(exp - 1);
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), unit);
    }

    /**
     * Formats a file size for chart labels; same units as formatBytes.
     */
    public static String formatFileSize(long size) {
        return formatBytes(size);
    }

    /**
     * Counts the leading one bits of a dotted netmask, e.g. "255.255.255.0" gives 24.
     */
    public static int netmaskToPrefixLength(String netmask) {
        long mask = ipToLong(netmask);
        int prefix = 0;
        for (int i = 31; i >= 0 && ((mask >> i) & 1) == 1; i--) {
            prefix++;
        }
        return prefix;
    }

    /**
     * Converts an address in the int form of DhcpInfo and WifiInfo (first octet in the low byte)
     * to dotted notation.
     */
    public static String intToIpAddress(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /**
     * Converts a dotted address to its value, first octet highest; 0 when it does not parse.
     */
    public static long ipToLong(String ipAddress) {
        if (ipAddress == null) {
            return 0;
        }
        String[] parts = ipAddress.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long result = 0;
        try {
            for (String part : parts) {
                result = (result << 8) | (Long.parseLong(part) & 0xff);
            }
        } catch (NumberFormatException ex) {
            return 0;
        }
        return result;
    }
}
