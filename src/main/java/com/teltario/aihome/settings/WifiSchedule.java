package com.teltario.aihome.settings;

// The Wi-Fi schedule's blocks of one day as WifiScheduleChart draws them: minutes from midnight,
// and whether Wi-Fi is on in the block.
public class WifiSchedule {
    public static class TimeBlock {
        public int startMinute;
        public int endMinute;
        public boolean enabled;
    }
}
