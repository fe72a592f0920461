package com.teltario.aihome.settings;

import android.content.Context;

import com.teltario.aihome.R;

/**
 * Names of the days of a weekly schedule, by the index the schedules use: 0 is Sunday, 1 to 5 the
 * weekdays, 6 Saturday.
 */
public class DayNameGetter {
    private static final int[] FULL_NAMES = {R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};
    private static final int[] SHORT_NAMES = {R.string.sun, R.string.mon, R.string.tue,
            R.string.wed, R.string.thu, R.string.fri, R.string.sat};

    /** The day's full name, e.g. "Monday" for 1. */
    public static String getDayName(Context context, int day) {
        return context.getString(FULL_NAMES[day]);
    }

    /** The day's short label for a day card, e.g. "Mon" for 1. */
    public static String getDayLabel(Context context, int day) {
        return context.getString(SHORT_NAMES[day]);
    }

    /** What a screen reader says for the day's card: its full name. */
    public static String getDayDescription(Context context, int day) {
        return getDayName(context, day);
    }
}
