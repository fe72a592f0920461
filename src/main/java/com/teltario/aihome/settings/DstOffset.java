/*
 * Holds a start and end rule (month, week, day and time) as eight protected string fields for
 * package code or subclasses to fill. It turns raw values into display text through the context's
 * string resources, returning an empty string for null or unrecognised input.
 */
package com.teltario.aihome.settings;

import android.content.Context;

import com.teltario.aihome.DayAdapter;

public class DstOffset {
    protected String startMonth;
    protected String startWeek;
    protected String startDay;
    protected String startTime;

    protected String endMonth;
    protected String endWeek;
    protected String endDay;
    protected String endTime;
    private Context context;

    /**
     * Package-private; the context is kept for every later resource lookup.
     */
    DstOffset(Context context) {
        this.context = context;
    }

    public String getMonthName(String str) {
        if (str == null) {
            return "";
        }
        // Matches exact strings only, so "01" or " 1" falls through to the empty result; each of
        // "1" to "12" has its own string resource.
        switch (str) {
            case "1":
                return context.getString(2132019451);
            case "2":
                return context.getString(2132019450);
            case "3":
                return context.getString(2132019454);
            case "4":
                return context.getString(2132019447);
            case "5":
                return context.getString(2132019455);
            case "6":
                return context.getString(2132019453);
            case "7":
                return context.getString(2132019452);
            case "8":
                return context.getString(2132019448);
            case "9":
                return context.getString(2132019458);
            case "10":
                return context.getString(2132019457);
            case "11":
                return context.getString(2132019456);
            case "12":
                return context.getString(2132019449);
        }
        return "";
    }

    public String formatHour(String str) {
        if (str == null) {
            return "";
        }

        // Pads one-character input: "7" becomes "07:00" and "13" becomes "13:00"; an empty string
        // gives "0:00".
        if (str.length() < 2) {
            return "0" + str + ":00";
        }

        return str + ":00";
    }

    public String formatWeekDay(String week, String day) {
        if (week == null || day == null) {
            return "";
        }

        int intDay;

        // A non-numeric day logs the stack trace and yields an empty string instead of throwing.
        try {
            intDay = Integer.valueOf(day);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Fills the template by literal replacement of the %1$@ and %2$@ markers rather than
        // String.format: week goes in as given, and day is rendered by DayAdapter.getDayName.
        return context.getString(2132018446)
                .replace("%1$@", week)
                .replace("%2$@", DayAdapter.getDayName(context, intDay));
    }
}
