/*
 * Formats minutes from midnight as zero-padded "HH:MM", e.g. 510 becomes "08:30".
 */
package com.teltario.aihome.settings;

public class WirelessScheduleTimeCalculator {


    public static String formatMinutes(int minutesFromMidnight) {
        return String.format("%02d", minutesFromMidnight / 60) + ":" + String.format("%02d", minutesFromMidnight % 60);
    }
}
