/*
 * Reads the wireless MAC filter state from a device.
 */
package com.teltario.aihome.util;

import com.teltario.engine.ASDevice;

public class MacFilterUtil {
    public static boolean isMacFilterDisabled(ASDevice device) {
        // One or more blocked entries make the filter count as active whatever its mode. With a
        // count of 0, only modes 0 and 2 count as disabled.
        if(device.macFilterBlockCount > 0) return false;
        int macFilterMode = device.macFilterMode;
        return macFilterMode == 0 || macFilterMode == 2;
    }

    /** The router's firmware has the wireless MAC filter. */
    public static boolean isMacFilterSupported(ASDevice device) {
        return device.macFilterSupported;
    }
}
