package com.teltario.aihome.util;

import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

/**
 * Which features a router offers, read from what it reported: its feature list (nvram rc_support,
 * read by ASDevice.loadConfig) and the LED schedule kinds (nvram led_sched_support).
 */
public class FeatureSupportUtils {

    /** The router reports its feature list, so the app's feature pages apply to it. */
    public static boolean isDeviceSupported(ASDevice device) {
        return device != null && !device.rcSupport.isEmpty();
    }

    /** The router runs the on-router AI assistant. */
    public static boolean hasI3Capability(ASDevice device) {
        return device != null && device.hasRcSupport("i3");
    }

    public static boolean isGameModeSupported(ASDevice device) {
        return device != null && device.hasRcSupport("gameMode");
    }

    /** The gaming features (game mode, its feedback topic) of a gaming router. */
    public static boolean isExtendedFeatureEnabled(ASDevice device) {
        return isGameModeSupported(device);
    }

    public static boolean isAsusAccountIntegrationSupported(ASDevice device) {
        return device != null && device.hasRcSupport("account_binding");
    }

    /** The LED-off schedule. */
    public static boolean hasLedSchedule(ASDevice device) {
        return device != null && device.ledOffSchedSupport > 0;
    }

    /** The night-mode LED schedule. */
    public static boolean hasSecondaryLedSchedule(ASDevice device) {
        return device != null && device.ledNightSchedSupport > 0;
    }

    /** The current router's scheduled reboot: 0 none, 1 weekly, 2 weekly and monthly. */
    public static int getScheduleRebootSupport() {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        if (device == null) return 0;
        if (device.hasRcSupport("reboot_schedule_v2")) return 2;
        return device.hasRcSupport("reboot_schedule") ? 1 : 0;
    }

    public static int getSupportLevel() {
        return getScheduleRebootSupport();
    }
}
