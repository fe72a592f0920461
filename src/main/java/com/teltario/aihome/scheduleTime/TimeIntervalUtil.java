/*
 * Encodes, decodes and formats 12-character schedule codes: character 1 is the enable flag,
 * characters 2–3 are two hex digits of weekday bits, and characters 4–11 are the start and end as
 * HHMM; several codes are joined with '<'. parseSchedule turns one code into per-day TimeInterval
 * lists, splitting overnight ranges at midnight, and parseSchedulesByDay merges a joined string
 * the same way. buildLedScheduleMap reads the current device's other LED schedule strings and uses
 * findOverlappingIntervals to collect enabled entries that clash with a new code. buildSummaryText
 * then renders that map and the new code as text. The remaining helpers toggle enable flags, join
 * or filter code strings and build day labels.
 */
package com.teltario.aihome.scheduleTime;

import static com.teltario.aihome.device.LedScheduleAddFragment.LedMode.LED_AURA_NIGHT_SCHED;
import static com.teltario.aihome.device.LedScheduleAddFragment.LedMode.LED_AURA_SCHED;
import static com.teltario.aihome.device.LedScheduleAddFragment.LedMode.LED_NIGHT_SCHED;
import static com.teltario.aihome.device.LedScheduleAddFragment.LedMode.LED_SCHED;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.util.Log;

import com.teltario.aihome.R;
import com.teltario.aihome.device.LedScheduleAddFragment;
import com.teltario.aihome.settings.DayNameGetter;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeIntervalUtil {
    /**
     * Puts a BulletSpan with a gap width of 20 over just the text appended here; with
     * SPAN_EXCLUSIVE_EXCLUSIVE, text appended afterwards is not pulled into the bullet.
     */
    private static void appendBulletLine(SpannableStringBuilder sb, String text) {
        int start = sb.length();
        sb.append(text);
        int end = sb.length();

        sb.setSpan(
                new BulletSpan(20),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    /**
     * Keeps only entries whose checked flag is false and joins their codes with '<'; for example,
     * three entries with only the second checked give "codeA<codeC". An empty list or an
     * all-checked list gives "".
     */
    public static String toScheduleString(ArrayList<TimeInterval> list) {
        StringBuilder scheduleCodes = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {

            if (!list.get(i).checked) {
                // A separator goes in only once a code has been written, so the result never
                // starts with '<'.
                if (scheduleCodes.toString().length() != 0) {
                    scheduleCodes.append("<");
                }
                scheduleCodes.append(list.get(i).code);
            }

        }
        return scheduleCodes.toString();
    }

    /**
     * Sets character 1 to '0' in every segment equal to targetCode, so duplicates are all
     * disabled; other segments and their order are kept. A null argument returns scheduleCodes as
     * given.
     */
    public static String disableScheduleEntry(String scheduleCodes, String targetCode) {
        if (scheduleCodes == null || targetCode == null) {
            return scheduleCodes;
        }

        String[] codes = scheduleCodes.split("<");

        List<String> resultCodes = new ArrayList<>();

        for (String code : codes) {
            if (code.equals(targetCode)) {
                code = code.substring(0, 1) + "0" + code.substring(2);
            }
            resultCodes.add(code);
        }

        return String.join("<", resultCodes);
    }

    /**
     * Returns day index (0 = Sunday) to intervals in minutes; null or codes shorter than 12 give
     * an empty map, and non-digit fields throw NumberFormatException. Example "x13E22000600": days
     * Mon–Fri, start 1320, end 360; since start ≥ end each day gets [1320,1440] and the next day
     * [0,360], with Friday's tail landing on Saturday. Equal times such as 0800–0800 also take the
     * overnight path and cover 24 hours; an end of 0000 adds no tail.
     */
    public static Map parseSchedule(String timeCode) {
        Map<Integer, List<TimeInterval>> resultMap = new HashMap<>();
        if (timeCode == null || timeCode.length() < 12)
            return resultMap;
        String code = timeCode.substring(0, 1);
        // Only the digit 1 enables the entry; any other digit disables it.
        boolean enable = Integer.parseInt(timeCode.substring(1, 2)) == 1;
        // The first hex digit carries the Thursday–Saturday bits and the second the
        // Sunday–Wednesday bits, as decoded by decodeDayFlags.
        int dayHex1 = Integer.parseInt(timeCode.substring(2, 3), 16);
        int dayHex2 = Integer.parseInt(timeCode.substring(3, 4), 16);
        int startHour = Integer.parseInt(timeCode.substring(4, 6));
        int startMin  = Integer.parseInt(timeCode.substring(6, 8));
        int endHour   = Integer.parseInt(timeCode.substring(8, 10));
        int endMin    = Integer.parseInt(timeCode.substring(10, 12));
        int startTotal = startHour * 60 + startMin;
        int endTotal = endHour * 60 + endMin;
        // Day 欄位對應表（0=Sunday ~ 6=Saturday）
        boolean[] activeDays = decodeDayFlags(dayHex1, dayHex2);
        // 遍歷所有天並建構結果
        for (int i = 0; i < 7; i++) {
            if (activeDays[i]) {
                if (startTotal < endTotal) {
                    TimeInterval tmptime = new TimeInterval(startTotal, endTotal, enable, timeCode);
                    resultMap.computeIfAbsent(i, k -> new ArrayList<>()).add(tmptime);
                }
                else {
                    TimeInterval tmptime = new TimeInterval(startTotal, 24 * 60, enable, timeCode);
                    resultMap.computeIfAbsent(i, k -> new ArrayList<>()).add(tmptime);
                    if(endTotal != 0) {
                        TimeInterval time2 = new TimeInterval(0, endTotal, enable, timeCode);
                        if (i != 6) {
                            int nextDay = i + 1;
                            resultMap.computeIfAbsent(nextDay, k -> new ArrayList<>()).add(time2);
                        }
                        else{
                            // Saturday's after-midnight part wraps to Sunday, index 0.
                            resultMap.computeIfAbsent(0, k -> new ArrayList<>()).add(time2);
                        }
                    }

                }
            }
        }

        return resultMap;
    }

    /**
     * Appends one code with a '<' separator unless the existing string is empty. Either argument
     * being null yields "" rather than the other value.
     */
    public static String joinSchedules(String newScheduleCodes, String scheduleCode) {
        if (newScheduleCodes == null || scheduleCode == null) {
            return "";
        }
        if (!newScheduleCodes.isEmpty()) {
            newScheduleCodes += "<";
        }
        newScheduleCodes += scheduleCode;
        return newScheduleCodes;
    }

    /**
     * Adds the mode key only when there is at least one clash, so callers can treat a missing key
     * as "no conflict". A null map is passed back as null.
     */
    private static Map putModeSchedules(Map map, Map<Integer, List<TimeInterval>> schedules, String timeCode, LedScheduleAddFragment.LedMode mode) {
        if(map == null)
            return null;
        List<TimeInterval> overlaps = findOverlappingIntervals(schedules, timeCode);
        if (!overlaps.isEmpty()) {
            map.put(mode, overlaps);
        }
        return map;
    }

    /**
     * Mode 1 checks the new code against the night, aura and aura-night schedules; mode 2 against
     * the LED on/off, aura and aura-night schedules; any other mode returns an empty map. Each
     * check runs only when the device's matching support value is positive, and the mode's own
     * schedule is never compared with itself.
     */
    public static Map<LedScheduleAddFragment.LedMode, List<TimeInterval>> buildLedScheduleMap(int mode, String modeTimeCode) {
        Map<LedScheduleAddFragment.LedMode, List<TimeInterval>> result = new HashMap<>();

        // The device comes from the engine singleton; nothing here checks it for null before
        // reading its fields.
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        if (mode == 1) { // LED on/off schedule
            if (device.ledNightSchedSupport>0)
                result = putModeSchedules(result, parseSchedulesByDay(device.ledNightSchedTime), modeTimeCode, LED_NIGHT_SCHED);
            if (device.auraOffSchedSupport>0)
                result = putModeSchedules(result, parseSchedulesByDay(device.auraSchedTime), modeTimeCode, LED_AURA_SCHED);
            if (device.auraNightSchedSupport>0)
                result = putModeSchedules(result, parseSchedulesByDay(device.auraNightSchedTime), modeTimeCode, LED_AURA_NIGHT_SCHED);
        } else if (mode == 2) { // Night mode schedule
            if (device.ledOffSchedSupport>0)
                result = putModeSchedules(result, parseSchedulesByDay(device.ledSchedOffTime), modeTimeCode, LED_SCHED);
            if (device.auraOffSchedSupport>0)
                result = putModeSchedules(result, parseSchedulesByDay(device.auraSchedTime), modeTimeCode, LED_AURA_SCHED);
            if (device.auraNightSchedSupport>0)
                result = putModeSchedules(result, parseSchedulesByDay(device.auraNightSchedTime), modeTimeCode, LED_AURA_NIGHT_SCHED);
        }

        return result;
    }

    // 找出交集項目（entry 與所有 candidates 重疊者）
    public static List<TimeInterval> findOverlappingIntervals(
            Map<Integer, List<TimeInterval>> candidates, String code) {
        // Parses code into per-day pieces, including the midnight split, and compares each piece
        // with the candidate intervals of the same day. Only candidates with enabled set count;
        // the new code's own enable flag is ignored. A null candidates map returns null.
        if (candidates == null)
            return null;
        List<TimeInterval> overlaps = new ArrayList<>();
        Map<Integer, List<TimeInterval>> entryMap = TimeIntervalUtil.parseSchedule(code);
        for (Map.Entry<Integer, List<TimeInterval>> entry : entryMap.entrySet()) {
            int day = entry.getKey();
            List<TimeInterval> entryIntervals = entry.getValue();
            // A day missing from candidates contributes nothing.
            List<TimeInterval> candidateIntervals = candidates.getOrDefault(day, Collections.emptyList());

            for (TimeInterval entryTime : entryIntervals) {
                for (TimeInterval candidateTime : candidateIntervals) {
                    if (candidateTime.enabled && candidateTime.overlaps(entryTime)) {
                        addUniqueInterval(overlaps, candidateTime);
                    }
                }
            }
        }

        return overlaps;
    }

    /**
     * Treats two intervals as the same when their code strings match, so both halves of an
     * overnight candidate that clash on different days are reported once, as the first half found.
     */
    public static void addUniqueInterval(List<TimeInterval> targetList, TimeInterval intervalToAdd) {
        boolean exists = targetList.stream()
                .anyMatch(interval -> interval.code.equals(intervalToAdd.code));

        if (!exists) {
            targetList.add(intervalToAdd);
        }
    }

    /**
     * Returns seven flags indexed from Sunday (0) to Saturday (6). Example 0x3E: hexVal1 3 sets
     * Thursday and Friday, hexVal2 0xE sets Monday–Wednesday, giving Monday–Friday. Bit 0x08 of
     * hexVal1 is never read.
     */
    public static boolean[] decodeDayFlags(int hexVal1, int hexVal2) {
        return new boolean[]{
                (hexVal2 & 0x01) != 0,  // Sunday
                (hexVal2 & 0x02) != 0,  // Monday
                (hexVal2 & 0x04) != 0,  // Tuesday
                (hexVal2 & 0x08) != 0,  // Wednesday
                (hexVal1 & 0x01) != 0,  // Thursday
                (hexVal1 & 0x02) != 0,  // Friday
                (hexVal1 & 0x04) != 0   // Saturday
        };
    }

    /**
     * Keeps character 0 and characters 2–11 and rewrites only the flag; anything after index 12 is
     * dropped, and a code shorter than 12 throws StringIndexOutOfBoundsException.
     */
    public static String setEnabledFlag(String code, boolean status) {
        // 格式：charPart (1) + enablePart (1) + rest (10)
        return code.substring(0, 1)
                + (status ? "1" : "0")
                + code.substring(2, 12);
    }

    /**
     * Builds a header, then per conflicting mode a bullet line with its title substituted for "%@"
     * followed by one line per clashing interval, then a bullet naming the mode being applied and
     * finally the new code's day and time range.
     */
    public static String buildSummaryText(Context context, int mode,Map<LedScheduleAddFragment.LedMode, List<TimeInterval>> schedule, String timezone) {
        SpannableStringBuilder sb = new SpannableStringBuilder();

        sb.append(context.getString(R.string.led_already_has_schedule))
                .append("\n")
                .append("\n");
        for (Map.Entry<LedScheduleAddFragment.LedMode, List<TimeInterval>> entry : schedule.entrySet()) {

            LedScheduleAddFragment.LedMode ledMode = entry.getKey();
            List<TimeInterval> times = entry.getValue();
            String ledModeStr="";
            if(ledMode == LED_SCHED)
                ledModeStr = context.getString(R.string.schedule_led_onoff);
            else if(ledMode == LED_AURA_SCHED)
                ledModeStr = context.getString(R.string.led_aura_title);
            else if(ledMode == LED_NIGHT_SCHED)
                ledModeStr = context.getString(R.string.schedule_led_night_mode);
            else if(ledMode == LED_AURA_NIGHT_SCHED)
                ledModeStr = context.getString(R.string.led_aura_night_mode_title);
            appendBulletLine(sb,context.getString(R.string.led_mode_title).replace("%@", ledModeStr));
            for (TimeInterval t: times) {
                sb.append("\n").append(t.getDisplayText(context));
            }
            sb.append("\n");
        }
        {
            String modeStr = "";
            // Any mode other than 1 is labelled as the night-mode schedule.
            if(mode == 1)
                modeStr = context.getString(R.string.schedule_led_onoff);
            else
                modeStr = context.getString(R.string.schedule_led_night_mode);
            String modeTitle = context.getString(R.string.apply_schedule_title).replace("%@",modeStr);
            appendBulletLine(sb,modeTitle);
        }
        // A code ending in "00000000" runs from 00:00 to 00:00, which parseSchedule treats as the
        // whole day; its end is rewritten to 2400 so the summary reads "00:00 - 24:00".
        if (timezone.endsWith("00000000")) {
            String modifiedTimeZone = new String(timezone);
            modifiedTimeZone = modifiedTimeZone.substring(0, modifiedTimeZone.length()-4) + "2400";
            sb.append("\n").append(TimeIntervalUtil.formatTimeRange(context, modifiedTimeZone));
        } else {
            sb.append("\n").append(TimeIntervalUtil.formatTimeRange(context, timezone));
        }
        return sb.toString();
    }

    /**
     * Merges the weekdays of all enabled segments; segments not exactly 12 characters are logged
     * and skipped, and disabled ones add nothing. Returns "" for a null or empty input or when no
     * day is active.
     */
    public static String getDayLabel(Context context, String time) {
        if (time == null || time.length() == 0)
            return "";
        StringBuilder builder = new StringBuilder();
        boolean[] dayActive = new boolean[7];
        for (int i = 0; i < 7; i++) {
            dayActive[i] = false;
        }
        String[] timeS = time.split("<");
        for (int i = 0; i < timeS.length; i++) {
            if (timeS[i].length() != 12) {
                Log.d("AiHome","TimeIntervalUtil - getDayLabel Exception:" + time);
            } else {
                boolean enable = timeS[i].substring(1, 2).equals("1");
                if (enable) {
                    int dayHex1 = Integer.parseInt(timeS[i].substring(2, 3), 16);
                    int dayHex2 = Integer.parseInt(timeS[i].substring(3, 4), 16);

                    if ((dayHex1 & 0x01) != 0)
                        dayActive[4] = true;       // Thursday
                    if ((dayHex1 & 0x02) != 0)
                        dayActive[5] = true;       // Friday
                    if ((dayHex1 & 0x04) != 0)
                        dayActive[6] = true;       // Saturday
                    if ((dayHex2 & 0x01) != 0)
                        dayActive[0] = true;       // Sunday
                    if ((dayHex2 & 0x02) != 0)
                        dayActive[1] = true;       // Monday
                    if ((dayHex2 & 0x04) != 0)
                        dayActive[2] = true;       // Tuesday
                    if ((dayHex2 & 0x08) != 0)
                        dayActive[3] = true;       // Wednesday
                }

            }
        }
        // day counts active days; dayFlag0 survives only if all seven are active, dayFlag1 only if
        // Monday–Friday all are, and dayFlag2 only if Sunday and Saturday both are.
        int day = 0;
        boolean dayFlag0 = true;
        boolean dayFlag2 = true;
        boolean dayFlag1 = true;
        // 遍歷所有天並建構結果
        for (int i = 0; i < 7; i++) {
            if (!dayActive[i]) {
                if (i >= 1 && i <= 5) {
                    dayFlag0 = false;
                    dayFlag1 = false;
                } else {
                    dayFlag0 = false;
                    dayFlag2 = false;
                }
            } else {
                day++;
                String name = DayNameGetter.getDayName(context, i);
                if (builder.toString().length() == 0)
                    builder.append(name);
                else {
                    builder.append("/").append(name);
                }
            }
        }
        // The counts make the shortcuts exact: Monday–Friday alone gives the weekdays label, but
        // Sunday, Monday and Saturday keep dayFlag2 with day 3 and fall through to the joined
        // names.
        if (dayFlag0)
            return context.getString(R.string.every_day);
        if (dayFlag1 && day == 5)
            return context.getString(R.string.everyWeekdays);
        if (dayFlag2 && day == 2)
            return context.getString(R.string.everyWeekends);
        return builder.toString();
    }

    /**
     * Takes only the two-digit hex day field, not a full code, and returns seven Booleans indexed
     * from Sunday with the same bit layout as decodeDayFlags. Shorter or non-hex input throws.
     */
    public static List decodeDayList(String time) {
        List dayActive = new ArrayList();
        for (int i = 0; i < 7; i++) {
            dayActive.add(false);
        }
        int dayHex1 = Integer.parseInt(time.substring(0, 1), 16);
        int dayHex2 = Integer.parseInt(time.substring(1, 2), 16);
        if ((dayHex1 & 0x01) != 0)
            dayActive.set(4, true);        // Thursday
        if ((dayHex1 & 0x02) != 0)
            dayActive.set(5, true);        // Friday
        if ((dayHex1 & 0x04) != 0)
            dayActive.set(6, true);        // Saturday
        if ((dayHex2 & 0x01) != 0)
            dayActive.set(0, true);        // Sunday
        if ((dayHex2 & 0x02) != 0)
            dayActive.set(1, true);        // Monday
        if ((dayHex2 & 0x04) != 0)
            dayActive.set(2, true);        // Tuesday
        if ((dayHex2 & 0x08) != 0)
            dayActive.set(3, true);        // Wednesday

        return dayActive;
    }

    /**
     * Pre-fills all seven days with empty lists, so get(day) never returns null for 0–6, even for
     * null or empty input. Segments shorter than 12 characters add nothing, and overnight tails
     * are filed under the following day.
     */
    public static Map parseSchedulesByDay(String time) {
        Map<Integer, List<TimeInterval>> schedulesByDay = new HashMap<>();
        for (int i = 0; i < 7; i++) {
            schedulesByDay.put(i, new ArrayList<>());
        }

        if (time == null || time.length() == 0)
            return schedulesByDay;

        String[] timeS = time.split("<");
        for (int i = 0; i < timeS.length; i++) {
            Map<Integer, List<TimeInterval>> dailyMap = TimeIntervalUtil.parseSchedule(timeS[i]);

            for (Map.Entry<Integer, List<TimeInterval>> entry : dailyMap.entrySet()) {
                int day = entry.getKey();
                List<TimeInterval> intervals = entry.getValue();
                for (TimeInterval interval: intervals) {
                    schedulesByDay.get(day).add(interval);
                }
           }
        }
        return schedulesByDay;
    }

    /**
     * Shows the stored HH and MM digits as written, without conversion; for example "x13E22000600"
     * becomes the weekdays label followed by " 22:00 - 06:00". Input shorter than 12 gives "".
     */
    public static String formatTimeRange(Context context, String schedule) {
        if (schedule.length() < 12) return "";

        String dayCode = schedule.substring(2, 4);  // 星期欄 Hex
        String startH = schedule.substring(4, 6);
        String startM = schedule.substring(6, 8);
        String endH = schedule.substring(8, 10);
        String endM = schedule.substring(10, 12);

        String dayText = formatDays(context, dayCode);
        return dayText + " " + startH + ":" + startM + " - " + endH + ":" + endM;
    }

    /**
     * The shortcut labels match the exact strings "7F", "3E" and "41"; the comparison is
     * case-sensitive, so "3e" is spelled out day by day instead. Both digits are parsed before
     * those checks, so non-hex input throws even for a shortcut-length string.
     */
    public static String formatDays(Context context, String src) {
        if (src == null || src.length() < 2) return "";

        int day1 = Integer.parseInt(src.substring(0, 1), 16);
        int day2 = Integer.parseInt(src.substring(1, 2), 16);
        if (src.equals("7F")) {    // ALL DAY
            return context.getString(R.string.every_day);
        } else if (src.equals("3E")) {
            return context.getString(R.string.everyWeekdays);
        } else if (src.equals("41")) {
            return context.getString(R.string.everyWeekends);
        }

        StringBuilder builder = new StringBuilder();

        boolean[] dayActive = new boolean[]{
                (day2 & 0x01) != 0,     // Sunday
                (day2 & 0x02) != 0,     // Monday
                (day2 & 0x04) != 0,     // Tuesday
                (day2 & 0x08) != 0,     // Wednesday
                (day1 & 0x01) != 0,     // Thursday
                (day1 & 0x02) != 0,     // Friday
                (day1 & 0x04) != 0      // Saturday
        };

        // Day 欄位對應表（0=Sunday ~ 6=Saturday）
        for (int i = 0; i < 7; i++) {
            // Active days are listed in Sunday-first order and separated by '/'.
            if (dayActive[i]) {
                if (builder.length() != 0)
                    builder.append("/");
                String name = DayNameGetter.getDayName(context, i);
                builder.append(name);
            }
        }

        return builder.toString();
    }

    /**
     * The bit values repeat: days 0–3 set bits 0x01–0x08 for the low hex digit and days 4–6 set
     * 0x01–0x04 for the high digit, so the caller must pass the matching half. For example,
     * Thursday (4) on 0 gives 0x01 for the high digit. Any other day returns hex unchanged.
     */
    public static int setDayBit(int hex, int day) {
        if (day == 0) {                 // Sunday
            hex |= 0x01;
        } else if (day == 1) {          // Monday
            hex |= 0x02;
        } else if (day == 2) {          // Tuesday
            hex |= 0x04;
        } else if (day == 3) {          // Wednesday
            hex |= 0x08;
        } else if (day == 4) {          // Thursday
            hex |= 0x01;
        } else if (day == 5) {          // Friday
            hex |= 0x02;
        } else if (day == 6) {          // Saturday
            hex |= 0x04;
        }
        return hex;
    }

    /**
     * String.replaceFirst reads V as a regular expression and newV as a replacement in which '$'
     * and '\' are special. A null argument returns line unchanged.
     */
    public static String replaceFirstMatch(String line, String V, String newV) {
        if (line == null || V == null || newV == null)
            return line;

        return line.replaceFirst(V, newV);
    }

    /**
     * Rebuilds the whole '<'-joined string in list order, rewriting only the entry at position;
     * unlike toScheduleString, checked entries are kept. A position outside the list leaves every
     * code as it is.
     */
    public static String updateIntervalFlag(ArrayList<TimeInterval> list, int position, boolean isOn) {
        StringBuilder scheduleCodes = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (scheduleCodes.toString().length() != 0)
                scheduleCodes.append("<");

            if (i == position) {
                String newCode = TimeIntervalUtil.setEnabledFlag(list.get(position).code, isOn);
                scheduleCodes.append(newCode);
            } else{
                scheduleCodes.append(list.get(i).code);
            }
        }

        return scheduleCodes.toString();
    }

    /**
     * Appends to and returns the caller's list. Any segment that fails to parse, for example one
     * that is too short or has non-digit fields, is logged and skipped, so "" leaves the list
     * unchanged. Unlike parseSchedule, overnight ranges are not split, so end can be smaller than
     * start.
     */
    public static ArrayList<TimeInterval> parseAndSortIntervals(ArrayList<TimeInterval> list, String timeS) {
        String[] splitTime = timeS.split("<");

        for (int i = 0; i < splitTime.length; i++) {
            String time = splitTime[i];
            ASLog.d("AiHome", "TimeIntervalUtil - fetchScheduleTime time=" + time);
            try {
                boolean enable = Integer.parseInt(time.substring(1, 2)) == 1;
                int startH = Integer.parseInt(time.substring(4, 6));
                int startM = Integer.parseInt(time.substring(6, 8));
                int endH = Integer.parseInt(time.substring(8, 10));
                int endM = Integer.parseInt(time.substring(10, 12));
                int start = startH * 60 + startM;
                int end = endH * 60 + endM;
                list.add(new TimeInterval(start, end, enable, time));
            } catch (Exception e) {
                ASLog.d("AiHome", "fetchScheduleTime blockTime exception " + e.getMessage());
            }
        }
        // The order comes from TimeInterval's own Comparable implementation.
        Collections.sort(list);
        return list;
    }
}
