package com.teltario.aihome.util;

import com.teltario.aihome.R;
import com.teltario.engine.ASDevice;

/**
 * Signal strength in dBm (a phone's scan level, a BLE RSSI, a client's or node's RSSI) as a level,
 * an icon, a text and a colour. Levels: levelLow 0, levelMedium 1, levelHigh 2.
 */
public class RSSIUtils {
    public static final int levelLow = 0;
    public static final int levelMedium = 1;
    public static final int levelHigh = 2;

    /** From this RSSI up the signal is high. */
    public static final int RSSI_HIGH = -67;
    /** From this RSSI up the signal is medium; below it, low. */
    public static final int RSSI_MEDIUM = -80;

    private static final int COLOR_GOOD = 2131100718;
    private static final int COLOR_WEAK = 2131100719;
    private static final int TEXT_WEAK = 2132021088;

    public static int getLevelIndex(int rssi) {
        if (rssi >= RSSI_HIGH) {
            return levelHigh;
        }
        if (rssi >= RSSI_MEDIUM) {
            return levelMedium;
        }
        return levelLow;
    }

    /** Four bars from -55 dBm, three from -67, two from -80, else one. */
    public static int getBarIcon(int rssi) {
        if (rssi >= -55) {
            return R.drawable.asus_signal_four_bars;
        }
        if (rssi >= RSSI_HIGH) {
            return R.drawable.asus_signal_three_bars;
        }
        if (rssi >= RSSI_MEDIUM) {
            return R.drawable.asus_signal_two_bars;
        }
        return R.drawable.asus_signal_one_bar;
    }

    public static int getIcon(int rssi) {
        return getBarIcon(rssi);
    }

    /** The string resource naming the level: very good, good, or weak. */
    public static int getSignalLevelText(int rssi) {
        switch (getLevelIndex(rssi)) {
            case levelHigh:
                return R.string.hh_ol_sysStatus_sig_strength_vgood;
            case levelMedium:
                return R.string.hh_ol_sysStatus_sig_strength_good;
            default:
                return TEXT_WEAK;
        }
    }

    public static int getText(int rssi) {
        return getSignalLevelText(rssi);
    }

    /** The colour resource: the warning colour for a low signal, else the good one. */
    public static int getColor(int rssi) {
        return getLevelIndex(rssi) == levelLow ? COLOR_WEAK : COLOR_GOOD;
    }

    /**
     * A wired backhaul's rate class as the router reports it: "G" (gigabit) is high, "M"
     * (megabit) is low, anything else medium.
     */
    public static int parseBand(String rate) {
        if ("G".equals(rate)) {
            return levelHigh;
        }
        if ("M".equals(rate)) {
            return levelLow;
        }
        return levelMedium;
    }

    public static int getBandColor(String rate) {
        return parseBand(rate) == levelLow ? COLOR_WEAK : COLOR_GOOD;
    }

    /**
     * The text for a node's backhaul signal, from the level the router reports for it ("G" good,
     * "M" weak).
     */
    public static int getDeviceSignalTextId(ASDevice device) {
        return parseBand(device.ethernetRate) == levelLow ? TEXT_WEAK : R.string.hh_ol_sysStatus_sig_strength_good;
    }

    public static int getSignalTextRes(ASDevice node) {
        return getDeviceSignalTextId(node);
    }
}
