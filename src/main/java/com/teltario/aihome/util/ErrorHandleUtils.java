/*
 * Flags two specific firmware builds by substring match, and flags a model name (either spelling,
 * any case) that runs one of them.
 */
package com.teltario.aihome.util;

public class ErrorHandleUtils {
    public static boolean isBuggyFirmwareVersion(String firmwareVersion) {
        return firmwareVersion.contains("3.0.0.6.102_55875") || firmwareVersion.contains("3.0.0.6.102_56084");
    }

    public static boolean isBt8WithBuggyFirmware(String modelName, String firmwareVersion) {
        // The model is checked first, so a null firmwareVersion throws only when the model name
        // matches.
        return ("ZenWiFi_BT8".equalsIgnoreCase(modelName) || "ZenWiFi BT8".equalsIgnoreCase(modelName)) && isBuggyFirmwareVersion(firmwareVersion);
    }
}
