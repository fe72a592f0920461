/*
 * Decides whether a device supports Smart Connect. With V2 support the mode must not be "0" and
 * the band mask must carry the low flag (8) or the high flag (16); without V2 support the mode
 * must be "1" or "2".
 */
package com.teltario.aihome.util;

import com.teltario.engine.ASDevice;

public class SmartConnectUtils {

    public static int bandFlagLow = 0b00001000;
    public static int bandFlagHigh = 0b00010000;

    public static boolean isSmartConnectSupported(ASDevice device) {
        boolean isSupported;
        if (device.smartConnectV2Support) {
            // A null mode passes the first test, since only the literal "0" is excluded; a mask of
            // 24 or 8 passes, a mask of 4 does not.
            if (!"0".equals(device.smartConnectMode) && ((device.smartConnectBandMask & bandFlagLow) != 0 || (device.smartConnectBandMask & bandFlagHigh) != 0))
                isSupported = true;
            else isSupported = false;
        } else {
            if ("1".equals(device.smartConnectMode) || "2".equals(device.smartConnectMode))
                isSupported = true;
            else isSupported = false;
        }

        return isSupported;
    }
}
