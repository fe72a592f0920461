/*
 * Parses, checks and edits energy-saving schedule strings. Rules are joined by '<', and each rule
 * reads "E", an enabled digit, a two-digit hex day mask (bit 0 = Sunday), start and end HHMM, then
 * "I" and a hex index. findActiveRule reads the clock fields straight from the raw rule.
 * describeRule and findConflictingRule instead cut out the body between the two-character prefix
 * and the "I" and parse it into a TimeSchedule. createRule, nextAvailableIndex and
 * toggleRuleEnabled build or rewrite rules while keeping indices distinct, and getLanPortList
 * separately filters LAN port keys out of a JSON object.
 */
package com.teltario.aihome.util;

import android.content.Context;
import android.util.Log;

import com.teltario.aihome.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class EnergySavingTimeScheduleUtils {

    /**
     * Out-parameter filled by findActiveRule. endHour and endMinute stay -1, and matchedRule stays
     * null, unless a rule is found active.
     */
    public static class ScheduleResult {
        public boolean active;
        public int endHour = -1;
        public int endMinute = -1;
        public String matchedRule;
    }

    /**
     * Holds a parsed 10-character rule body; the fields are kept as parsed, with no range checks.
     */
    private static class TimeSchedule {
        final int daysMask;
        final int startHour;
        final int startMinute;
        final int endHour;
        final int endMinute;

        TimeSchedule(int daysMask, int startHour, int startMinute, int endHour, int endMinute) {
            this.daysMask = daysMask;
            this.startHour = startHour;
            this.startMinute = startMinute;
            this.endHour = endHour;
            this.endMinute = endMinute;
        }

        /**
         * Lists the days whose mask bits are set, with bit 0 as Sunday, joined by commas with no
         * spaces. A null context uses fixed English abbreviations instead of string resources; for
         * example, mask 0x41 (bits 0 and 6) gives "Sun,Sat". Bits above 6 are ignored, and mask 0
         * gives an empty string.
         */
        private String formatDays(Context context, int mask) {
            if (context == null) {
                String[] shortDays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 7; i++) {
                    if ((mask & (1 << i)) != 0) {
                        if (sb.length() > 0) sb.append(",");
                        sb.append(shortDays[i]);
                    }
                }
                return sb.toString();
            }

            int[] dayNames = {
                R.string.energy_saving_sunday_full,
                R.string.energy_saving_monday_full,
                R.string.energy_saving_tuesday_full,
                R.string.energy_saving_wednesday_full,
                R.string.energy_saving_thursday_full,
                R.string.energy_saving_friday_full,
                R.string.energy_saving_saturday_full
            };
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if ((mask & (1 << i)) != 0) {
                    if (sb.length() > 0) sb.append(",");
                    sb.append(context.getString(dayNames[i]));
                }
            }
            return sb.toString();
        }

        /**
         * With a null context, mask 0x3E from 22:00 to 06:30 formats as "Mon,Tue,Wed,Thu,Fri
         * 22:00-06:30".
         */
        public String format(Context context) {
            return String.format("%s %02d:%02d-%02d:%02d",
                    formatDays(context, daysMask), startHour, startMinute, endHour, endMinute);
        }

        @Override
        public String toString() {
            // Passes a null context, so it uses the fixed abbreviations and works without a
            // Context.
            return format(null);
        }
    }


    /**
     * Returns true at the first enabled rule whose day bit includes day (0 = Sunday) and whose
     * window contains hour:minute, filling result when it is non-null; later rules are not
     * examined. Rules shorter than 13 characters, or with '0' as the second character (disabled),
     * are skipped. A non-numeric field throws NumberFormatException, which is not caught here.
     */
    public static boolean findActiveRule(String scheduleData, int day, int hour, int minute, ScheduleResult result) {
        if (scheduleData == null || scheduleData.isEmpty()) return false;

        String[] rules = scheduleData.split("<");
        for (String rule : rules) {
            if (rule.length() < 13 || rule.charAt(1) == '0') continue;

            int daysMask = Integer.parseInt(rule.substring(2, 4), 16);
            if ((daysMask & (1 << day)) == 0) continue;

            int startH = Integer.parseInt(rule.substring(4, 6));
            int startM = Integer.parseInt(rule.substring(6, 8));
            int endH = Integer.parseInt(rule.substring(8, 10));
            int endM = Integer.parseInt(rule.substring(10, 12));

            int startTime = startH * 60 + startM;
            int endTime = endH * 60 + endM;
            int nowTime = hour * 60 + minute;

            // Windows are half-open: the start minute counts and the end minute does not. An end
            // at or before the start wraps past midnight, so 22:00-06:00 (1320, 360) is active at
            // 23:30 (1410 >= 1320) and at 05:00 (300 < 360), but not at 12:00. Equal start and end
            // take the wrap branch and are therefore active all day.
            boolean active = endTime > startTime
                    ? nowTime >= startTime && nowTime < endTime
                    : nowTime >= startTime || nowTime < endTime;

            if (active) {
                if (result != null) {
                    result.active = true;
                    result.endHour = endH;
                    result.endMinute = endM;
                    result.matchedRule = rule;
                }
                return true;
            }
        }

        // Only active is reset here, so a result object reused from an earlier call keeps its old
        // endHour, endMinute and matchedRule.
        if (result != null) result.active = false;
        return false;
    }

    /**
     * Each call gets a new ScheduleResult, so when nothing matches the caller sees active false,
     * -1 times and a null rule.
     */
    public static ScheduleResult evaluateAt(String scheduleData, int dayOfWeek, int hour, int minute) {
        ScheduleResult result = new ScheduleResult();
        findActiveRule(scheduleData, dayOfWeek, hour, minute, result);
        return result;
    }

    public static ScheduleResult evaluateNow(String scheduleData) {
        Calendar cal = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one lines it up with mask
        // bit 0 = Sunday. The time fields come from the default time zone.
        return evaluateAt(scheduleData, cal.get(Calendar.DAY_OF_WEEK) - 1, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    /**
     * A full rule such as "E13E22000630I2" has the body "3E22000630". That body is formatted with
     * localized day names, quoted, and put in place of "%@" in the active template. A rule with no
     * "I" after position 2, or a body that cannot be parsed, gives the inactive text instead.
     * context must be non-null.
     */
    public static String describeRule(Context context, String rule) {
        String body = getRuleBody(rule);
        if (body != null) {
            TimeSchedule schedule = parseScheduleWithoutContext(body);
            if (schedule != null) {
                String timeRange = schedule.format(context);
                String template = context.getString(R.string.energy_saving_rule_active);
                return template.replace("%@", "\"" + timeRange + "\"");
            }
        }
        return context.getString(R.string.energy_saving_rule_inactive);
    }

    // === Schedule Management ===
    public static int countRules(String scheduleData) {
        // Counts the '<'-separated pieces, so an empty string counts as one rule and a null
        // argument throws.
        return scheduleData.split("<").length;
    }

    /**
     * Returns the first stored enabled rule whose parsed body overlaps newRule on a shared day, or
     * null when none does or the input is missing. newRule is a bare 10-character body, not a full
     * rule. excludeRule must equal a stored rule exactly to be skipped.
     */
    public static String findConflictingRule(String scheduleData, String newRule, String excludeRule) {
        Log.i("k99", "Checking time conflict. Schedule data: " + scheduleData + ", new rule data: " + newRule + ", exclude rule: " + excludeRule);
        if (scheduleData == null || scheduleData.isEmpty() || newRule == null || newRule.length() < 10) {
            Log.i("k99", "No existing schedule or invalid new rule data, no conflict.");
            return null;
        }

        TimeSchedule newSchedule = parseScheduleWithoutContext(newRule);
        Log.i("k99", "Checking time conflict for new rule: " + newRule + ", parsed as: " +
              (newSchedule != null ? newSchedule.toString() : "invalid"));
        if (newSchedule == null) return null;

        String[] rules = scheduleData.split("<");
        Log.i("k99", "Checking " + rules.length + " existing rules");

        for (String rule : rules) {
            Log.i("k99", "Examining existing rule: " + rule);
            if (rule.equals(excludeRule)) {
                Log.i("k99", "Skipping excluded rule");
                continue;
            }
            // Rules without an index, or too short to hold prefix, body and index, are ignored.
            // The startsWith check below also means E0 (disabled) rules never count as a conflict.
            if (!rule.contains("I") || rule.length() < 13) continue;
            
            try {
                if (rule.startsWith("E1")) {
                    String body = getRuleBody(rule);
                    Log.i("k99", "Comparing with existing rule: " + rule + ", content: " + body);
                    if (body != null) {
                        TimeSchedule ruleSchedule = parseScheduleWithoutContext(body);
                        Log.i("k99", "Parsed existing rule as: " +
                              (ruleSchedule != null ? ruleSchedule.toString() : "invalid"));
                        if (ruleSchedule != null && overlaps(newSchedule, ruleSchedule)) {
                            Log.i("k99", "Conflict detected with rule: " + rule);
                            return rule;
                        }
                    }
                }
            } catch (Exception e) {
                // A malformed rule is logged and skipped, so the scan continues with the remaining
                // rules.
                Log.w("k99", "Error parsing rule: " + rule + ", error: " + e.getMessage());
            }
        }
        Log.i("k99", "All rules checked, no conflicts found");
        return null;
    }

    /**
     * Prefixes E1 or E0 and appends "I" plus the lowest free index in upper-case hex. With indices
     * 1, 2 and 4 in use and body "3E22000630", an enabled rule becomes "E13E22000630I3".
     * ruleContent is not validated, and the new rule is only returned, not added to the schedule.
     */
    public static String createRule(String existingScheduleData, String ruleContent, boolean isEnabled) {
        int index = nextAvailableIndex(existingScheduleData);
        String rule = (isEnabled ? "E1" : "E0") + ruleContent + String.format("I%X", index);
        Log.d("k99", "Created new rule: " + rule + " (using index " + index + ")");
        return rule;
    }

    /**
     * Returns the text between the two-character prefix and the first "I", or null when "I" is
     * missing or sits at position 2 or earlier. rule must be non-null.
     */
    public static String getRuleBody(String rule) {
        int idx = rule.indexOf('I');
        return idx > 2 ? rule.substring(2, idx) : null;
    }

    /**
     * Reads everything after the first "I" as hexadecimal, so a tail of "A" gives 10. A null rule,
     * a rule without "I", or a tail that is empty or not hex gives -1.
     */
    public static int parseRuleIndex(String rule) {
        if (rule == null || !rule.contains("I")) {
            Log.w("k99", "Invalid rule format: " + rule);
            return -1;
        }
        try {
            String indexStr = rule.substring(rule.indexOf('I') + 1);
            int index = Integer.parseInt(indexStr, 16);
            Log.v("k99", "Extracted index from rule '" + rule + "': " + index);
            return index;
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            Log.w("k99", "Failed to extract index from rule: " + rule + ", error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Collects every hex index that parses after an "I". Duplicates collapse in the set, and rules
     * without "I" or with a bad index are skipped.
     */
    public static Set<Integer> getUsedIndices(String scheduleData) {
        Set<Integer> usedIndices = new HashSet<>();
        if (scheduleData != null && !scheduleData.isEmpty()) {
            String[] rules = scheduleData.split("<");
            for (String rule : rules) {
                if (rule.contains("I")) {
                    try {
                        int index = Integer.parseInt(rule.substring(rule.indexOf('I') + 1), 16);
                        usedIndices.add(index);
                        Log.v("k99", "Parsed index from rule '" + rule + "': " + index);
                    } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                        Log.w("k99", "Invalid index format in rule: " + rule + ", error: " + e.getMessage());
                    }
                }
            }
        }
        return usedIndices;
    }

    /**
     * Returns the smallest positive index not in use. Checking 1 to size+1 always finds a gap,
     * because size values cannot fill size+1 slots; for example, used {1, 2, 5} checks 1, 2 and 3
     * and returns 3. A null or empty schedule gives 1.
     */
    public static int nextAvailableIndex(String scheduleData) {
        if (scheduleData == null || scheduleData.isEmpty()) {
            Log.d("k99", "Schedule data is empty, returning index 1");
            return 1;
        }
        Set<Integer> used = getUsedIndices(scheduleData);
        Log.d("k99", "Used indices: " + used);

        for (int i = 1; i <= used.size() + 1; i++) {
            if (!used.contains(i)) {
                Log.d("k99", "Available index found: " + i);
                return i;
            }
        }
        Log.w("k99", "No available index found, returning 1");
        return 1;
    }

    /**
     * Rebuilds the schedule with each rule equal to targetRule switched to E1 or E0, keeping all
     * other rules in their order. When nothing matches, or the input is null or empty, the
     * original string is returned unchanged. Matching is exact, so targetRule must still carry its
     * current enabled flag.
     */
    public static String toggleRuleEnabled(String scheduleData, String targetRule, boolean isEnabled) {
        Log.i("k99", "=== TOGGLE RULE ENABLED START ===");
        Log.i("k99", "Schedule data: " + scheduleData);
        Log.i("k99", "Target rule: " + targetRule);
        Log.i("k99", "New enabled state: " + isEnabled);
        
        if (scheduleData == null || scheduleData.isEmpty() || targetRule == null) {
            Log.w("k99", "Invalid input data");
            return scheduleData;
        }
        
        String[] rules = scheduleData.split("<");
        StringBuilder updatedSchedule = new StringBuilder();
        boolean ruleFound = false;
        
        for (int i = 0; i < rules.length; i++) {
            String rule = rules[i];
            Log.i("k99", "[" + (i + 1) + "/" + rules.length + "] Processing rule: " + rule);
            
            if (rule.equals(targetRule)) {
                ruleFound = true;
                String updatedRule = withEnabledState(rule, isEnabled);
                Log.i("k99", "Rule updated: " + rule + " -> " + updatedRule);
                // A separator is added only after something has been written, so the rebuilt
                // string never starts with '<'.
                if (updatedSchedule.length() > 0) updatedSchedule.append("<");
                updatedSchedule.append(updatedRule);
            } else {
                if (updatedSchedule.length() > 0) updatedSchedule.append("<");
                updatedSchedule.append(rule);
            }
        }
        
        if (!ruleFound) {
            Log.w("k99", "arget rule not found in schedule data");
            return scheduleData;
        }
        
        String result = updatedSchedule.toString();
        Log.i("k99", "Schedule updated successfully: " + result);
        Log.i("k99", "=== TOGGLE RULE ENABLED END ===");
        return result;
    }

    /**
     * Returns the top-level keys that start with "L", minus ports whose cap has either excluded
     * bit, sorted as strings and joined with single spaces. For example,
     * {"L2":{"cap":1},"L1":{},"W0":{}} gives "L1 L2". Because sorting is by string, "L10" comes
     * before "L2".
     */
    public static String getLanPortList(String jsonData) {
        List<String> lanPorts = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(jsonData);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.startsWith("L")) {
                    try {
                        JSONObject lanObj = json.getJSONObject(key);
                        if (lanObj.has("cap")) {
                            int cap = lanObj.getInt("cap");
                            // 排除具有 WANLAN (bit 9, 0x200) 或 WANAUTO (bit 12, 0x1000) 的 port
                            boolean isWanlan = (cap & 0x200) != 0;
                            boolean isWanauto = (cap & 0x1000) != 0;
                            
                            if (isWanlan || isWanauto) {
                                String capabilities = "";
                                if (isWanlan) capabilities += "WANLAN ";
                                if (isWanauto) capabilities += "WANAUTO ";
                                Log.i("AiHome", "EnergySavingTimeScheduleUtils: Excluding port " + key + 
                                      " due to cap: " + cap + " (binary: " + Integer.toBinaryString(cap) + 
                                      "), has capabilities: " + capabilities.trim());
                                continue; // 跳過這個 port
                            }
                        }
                    } catch (Exception e) {
                        // Parser exception - include by default
                        Log.d("AiHome", "EnergySavingTimeScheduleUtils: Parser exception. Port " + key + ", including by default");
                    }
                    // Also reached for ports with no cap and after a failure in the inner try, so
                    // only the two cap bits can exclude a port.
                    lanPorts.add(key);
                }
            }
            
            // Sort ports lexicographically
            lanPorts.sort(String::compareTo);
            
        } catch (Exception e) {
            // Invalid JSON leaves lanPorts empty, so the method then returns an empty string.
            Log.e("AiHome", "EnergySavingTimeScheduleUtils: Error parsing JSON: " + e.getMessage());
        }

        if (lanPorts.isEmpty()) {
            Log.w("AiHome", "EnergySavingTimeScheduleUtils: No LAN ports found in JSON");
            return "";
        }

        return String.join(" ", lanPorts);
    }

    /**
     * The first two characters are read as a hex day mask and the next eight as four decimal
     * two-digit fields; any further characters are ignored. For example, "3E22000630" becomes mask
     * 0x3E from 22:00 to 06:30. Input that is null, shorter than 10 characters, or non-numeric
     * gives null.
     */
    private static TimeSchedule parseSchedule(Context context, String s) {
        if (s == null || s.length() < 10) return null;
        try {
            int daysMask = Integer.parseInt(s.substring(0, 2), 16);
            int startH = Integer.parseInt(s.substring(2, 4));
            int startM = Integer.parseInt(s.substring(4, 6));
            int endH = Integer.parseInt(s.substring(6, 8));
            int endM = Integer.parseInt(s.substring(8, 10));
            return new TimeSchedule(daysMask, startH, startM, endH, endM);
        } catch (NumberFormatException ignored) {
            Log.w("k99", "Failed to parse rule data: " + s);
            return null;
        }
    }
    
    private static TimeSchedule parseScheduleWithoutContext(String s) {
        return parseSchedule(null, s);
    }

    /**
     * Two schedules overlap only if they share a day bit and their minute ranges intersect. An end
     * before its start is moved forward a day, so 22:00-02:00 becomes 1320-1560 and overlaps
     * 23:00-23:30 (1380-1410).
     */
    private static boolean overlaps(TimeSchedule a, TimeSchedule b) {
        if ((a.daysMask & b.daysMask) == 0) return false;

        int aStart = a.startHour * 60 + a.startMinute;
        int aEnd = a.endHour * 60 + a.endMinute;
        int bStart = b.startHour * 60 + b.startMinute;
        int bEnd = b.endHour * 60 + b.endMinute;

        if (aEnd < aStart) aEnd += 1440;
        if (bEnd < bStart) bEnd += 1440;

        // Both comparisons are strict, so touching ranges such as 08:00-09:00 and 09:00-10:00 do
        // not overlap.
        return aEnd > bStart && bEnd > aStart;
    }

    /**
     * Changes only the second character of a rule that starts with E0 or E1. Any other prefix, a
     * null rule, or a string shorter than 3 is returned unchanged.
     */
    private static String withEnabledState(String rule, boolean enabled) {
        if (rule == null || rule.length() < 3) {
            Log.w("k99", "Invalid rule format: " + rule);
            return rule;
        }
        
        String eValue;
        if (rule.startsWith("E0") || rule.startsWith("E1")) {
            eValue = enabled ? "E1" : "E0";
        } else {
            Log.w("k99", "Rule doesn't start with E0 or E1: " + rule);
            return rule;
        }
        
        String newRule = eValue + rule.substring(2);
        Log.v("k99", "Rule state changed: " + rule + " -> " + newRule);
        return newRule;
    }
}
