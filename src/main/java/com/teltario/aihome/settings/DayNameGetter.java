package com.teltario.aihome.settings;

import android.content.Context;

import com.teltario.aihome.DayAdapter;

// Day names for the schedule pages, day 0 (Sunday) to 6: the full name (DayAdapter's) and the short
// label of DayAdapter's day buttons. Any other day gives an empty string.
public class DayNameGetter {
    private static final int[] DAY_LABELS = new int[] {2132020605, 2132020603, 2132020607, 2132020608, 2132020606, 2132020602, 2132020604};

    public static String getDayName(Context context, int day) {
        return DayAdapter.getDayName(context, day);
    }

    public static String getDayDescription(Context context, int day) {
        return DayAdapter.getDayName(context, day);
    }

    public static String getDayLabel(Context context, int day) {
        return (day >= 0 && day < DAY_LABELS.length) ? context.getString(DAY_LABELS[day]) : "";
    }
}
