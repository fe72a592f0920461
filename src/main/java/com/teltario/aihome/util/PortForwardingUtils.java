package com.teltario.aihome.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a port forwarding rule's external port field ("80", "8000:8010", "21,80:90") against
 * the port lists the router reports: the ports a v6plus line may use, and the ports the router
 * keeps for itself. Those lists are numbers and ranges ("1024-1039" or "1024:1039") separated by
 * commas, spaces or new lines.
 */
public class PortForwardingUtils {

    /**
     * True when some port of the rule lies outside every range the v6plus line allows. An empty
     * port info allows nothing to be judged, so it gives false.
     */
    public static boolean isOutOfV6PlusPortRange(String portRange, String v6PlusPortInfo) {
        List<int[]> allowed = parseRanges(v6PlusPortInfo);
        if (allowed.isEmpty()) {
            return false;
        }
        for (int[] rule : parseRanges(portRange)) {
            for (int port = rule[0]; port <= rule[1]; port++) {
                if (!contains(allowed, port)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any port of the rule is one the router keeps for itself.
     */
    public static boolean isPortRangeReserved(String portRange, String reservedPorts) {
        List<int[]> reserved = parseRanges(reservedPorts);
        for (int[] rule : parseRanges(portRange)) {
            for (int[] r : reserved) {
                if (rule[0] <= r[1] && r[0] <= rule[1]) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(List<int[]> ranges, int port) {
        for (int[] r : ranges) {
            if (port >= r[0] && port <= r[1]) {
                return true;
            }
        }
        return false;
    }

    /** Entries that are not numbers are skipped. */
    static List<int[]> parseRanges(String text) {
        List<int[]> ranges = new ArrayList<>();
        if (text == null) {
            return ranges;
        }
        for (String entry : text.split("[,;\\s]+")) {
            String[] ends = entry.trim().split("[:\\-~]");
            try {
                if (ends.length == 1 && !ends[0].isEmpty()) {
                    int port = Integer.parseInt(ends[0]);
                    ranges.add(new int[]{port, port});
                } else if (ends.length == 2) {
                    int first = Integer.parseInt(ends[0].trim());
                    int last = Integer.parseInt(ends[1].trim());
                    ranges.add(new int[]{Math.min(first, last), Math.max(first, last)});
                }
            } catch (NumberFormatException e) {
                // not a port entry
            }
        }
        return ranges;
    }
}
