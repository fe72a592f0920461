/*
 * Holds one scheduled interval: start and end values, an on/off flag, a check flag used in removal
 * mode, and the code it was parsed from. compareTo orders intervals by day mask first and then by
 * start and end, overlaps tests two intervals against each other, and the text methods format the
 * code and mask for display.
 */
package com.teltario.aihome.scheduleTime;

import android.content.Context;

import java.io.Serializable;

public class TimeInterval implements Comparable<TimeInterval>, Serializable {
    public int start;
    public int end;
    public boolean enabled;
    public String code;
    public boolean checked;
    public String dayMask; // two hex digits of day bits taken from the code, e.g. "7F"
    /**
     * Stays "W" unless the code-taking constructor sets it from the code's first character.
     */
    public String kind = "W";

    public TimeInterval(int start, int end) {
        this.start = start;
        this.end = end;
        this.enabled = false;
        this.code = "";
        this.checked = false;
        this.dayMask = "";
    }

    /**
     * code needs at least four characters: its first gives kind, and characters 2 and 3 give
     * dayMask.
     */
    public TimeInterval(int start, int end, boolean enabled, String code) {
        this.start = start;
        this.end = end;
        this.enabled = enabled;
        this.code = code;
        this.checked = false;
        this.dayMask = code.substring(2, 4);
        this.kind = code.substring(0, 1);
    }

    public TimeInterval(int start, int end, boolean enabled) {
        this.start = start;
        this.end = end;
        this.enabled = enabled;
        this.code = "";
        this.dayMask = "";
        this.checked = false;
    }

    @Override
    public int compareTo(TimeInterval another) {
        // Masks "7F", then "3E", then "41" sort ahead of all others, and ties fall back to start
        // and then end; for example, two "3E" intervals starting at 480 and 600 order 480 first.
        int sundayEveryday = dayMask.equals("7F") ? 1 : 0;
        int sundayEveryday2 = another.dayMask.equals("7F") ? 1 : 0;

        if (sundayEveryday - sundayEveryday2 != 0) {
            return sundayEveryday2 - sundayEveryday;
        }

        int weekdays = dayMask.equals("3E") ? 1 : 0;
        int weekdays2 = another.dayMask.equals("3E") ? 1 : 0;

        if (weekdays - weekdays2 != 0) {
            return weekdays2 - weekdays;
        }

        int weekends = dayMask.equals("41") ? 1 : 0;
        int weekends2 = another.dayMask.equals("41") ? 1 : 0;

        if (weekends - weekends2 != 0) {
            return weekends2 - weekends;
        }

        if (this.start - another.start != 0) {
            return this.start - another.start;
        }

        return this.end - another.end;
    }

    public String getDisplayText(Context context) {
        // Reads two-digit fields at code positions 4 to 12 as start hours, start minutes, end
        // hours and end minutes; an end of 00 : 00 is shown as 24 : 00.
        String date = getDayName(context) +
                " " + code.substring(4, 6) + " : " + code.substring(6, 8) + " - ";

        String endTime = code.substring(8, 10) + " : " + code.substring(10, 12);
        if(endTime.equals("00 : 00"))
            endTime = "24 : 00";
        date += endTime;
        return date;
    }

    public boolean overlaps(TimeInterval other) {
        // Treats intervals as half-open, so 60–120 and 120–180 touch but do not overlap.
        return (this.end > other.start && this.start < other.end);
    }

    public String getDayName(Context context) {
        return TimeIntervalUtil.formatDays(context, dayMask);
    }
}
