/*
 * Holds the wireless schedule as seven static per-day lists of TimeInterval, shared with the
 * screens that show and edit it. loadSchedules parses the current device's wirelessScheduleJson
 * into those lists and into the enable flag. buildScheduleJson turns the lists back into a request
 * body keyed by each device MAC. resetIntervals swaps in fresh empty lists. One of the first two
 * loaders must run before buildScheduleJson, because it reads dayIntervals with no null check;
 * otherwise the exception is caught and an empty object is returned.
 */
package com.teltario.aihome.settings;

import com.teltario.aihome.scheduleTime.TimeInterval;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WirelessScheduleData {
    /**
     * Indexed 0 to 6 to match the keys w_0 to w_6; each list holds TimeInterval objects whose
     * start and end are minutes from midnight.
     */
    protected static LinkedList[] dayIntervals;
    /**
     * Updated only when the JSON carries wl_timesched, so a reply without that key keeps the
     * previous value.
     */
    static boolean scheduleEnabled;


    public static void loadSchedules() {

        // The clearing loop below writes into this array, so the array has to exist before that
        // loop runs.
        if (dayIntervals == null) {
            dayIntervals = new LinkedList[7];
            for (int index = 0; index < 7; index++) {
                dayIntervals[index] = new LinkedList<Object>();
            }
        }
        ASDevice device;
        device = AiHomeEngine.getInstance().currentDevice;
        JSONObject object = device.wirelessScheduleJson;

        // Any exception, such as a missing field or a non-numeric hour, is printed and ends
        // parsing, leaving the lists as far as they had been filled.
        try {
            String schedValue;
            if (object.has("wl_timesched")) {
                schedValue = object.getString("wl_timesched");
            } else {
                schedValue = null;
            }
            if (schedValue != null) {
                // Only the string "1" enables the schedule; every other value disables it.
                scheduleEnabled = String.valueOf(1).equals(schedValue);
            }

            // Each day gets a new list rather than a cleared one, so repeated loads do not pile up
            // intervals, but any list reference taken earlier no longer sees updates.
            for (int index = 0; index < 7; index++) {
                dayIntervals[index] = null;
                dayIntervals[index] = new LinkedList<Object>();
            }
            for (int index = 0; index < 7; index++) {
                JSONArray jsonArray;
                String tag = "w_" + index;
                if (object.has(tag)) {
                    jsonArray = object.getJSONArray(tag);
                } else {
                    jsonArray = null;
                }
                if (jsonArray != null && jsonArray.length() != 0) {
                    JSONObject jsonObject;
                    for (int index2 = 0; index2 < jsonArray.length(); index2++) {
                        // Each element is re-parsed from its string form, and empty objects add no
                        // interval.
                        jsonObject = new JSONObject(jsonArray.get(index2).toString());
                        if (jsonObject.length() != 0) {
                            boolean schedStat = jsonObject.getString("enable").equals(String.valueOf(1));
                            // Times become minutes from midnight, e.g. start_hour "8" and
                            // start_min "30" give 8*60+30 = 510.
                            int startTime = Integer.parseInt(jsonObject.getString("start_hour")) * 60
                                    + Integer.parseInt(jsonObject.getString("start_min"));
                            int endTime = Integer.parseInt(jsonObject.getString("end_hour")) * 60
                                    + Integer.parseInt(jsonObject.getString("end_min"));
                            dayIntervals[index].add(new TimeInterval(startTime, endTime, schedStat));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces {mac: {wl_timesched, w_0..w_6}} for every MAC in device.macList, with all MACs
     * sharing one schedule object; an empty macList yields an empty object. When onlyChecked is
     * false, every interval is written.
     */
    public static JSONObject buildScheduleJson(boolean scheduled, boolean onlyChecked) {
        ASDevice device;
        device = AiHomeEngine.getInstance().currentDevice;
        JSONObject devices = new JSONObject();
        JSONObject schedule = new JSONObject();
        try {
            schedule.put("wl_timesched", scheduled ? "1" : "0");
            for (int day = 0; day < 7; day++) {
                String key = "w_" + day;

                JSONArray array = new JSONArray();
                for (Object interval : dayIntervals[day]) {
                    if (onlyChecked) {
                        // checked intervals are left out
                        if (!((TimeInterval) interval).checked) {
                            JSONObject record = new JSONObject();
                            record.put("enable", ((TimeInterval) interval).enabled ? "1" : "0");
                            // Minutes are split back into hour and minute, e.g. 510 gives 8 and
                            // 30.
                            record.put("start_hour", ((TimeInterval) interval).start / 60);
                            record.put("start_min", ((TimeInterval) interval).start % 60);
                            record.put("end_hour", ((TimeInterval) interval).end / 60);
                            record.put("end_min", ((TimeInterval) interval).end % 60);
                            array.put(record);
                        }
                    } else {
                        JSONObject record = new JSONObject();
                        record.put("enable", ((TimeInterval) interval).enabled ? "1" : "0");
                        record.put("start_hour", ((TimeInterval) interval).start / 60);
                        record.put("start_min", ((TimeInterval) interval).start % 60);
                        record.put("end_hour", ((TimeInterval) interval).end / 60);
                        record.put("end_min", ((TimeInterval) interval).end % 60);
                        array.put(record);
                    }
                }
                schedule.put(key, array);
            }
            for (Object mac : device.macList) {
                String macString = (String) mac;
                devices.put(macString, schedule);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devices;
    }

    /**
     * Drops the current lists and gives each day a new empty one; the fragment calls this before
     * building its cards so that each card has a non-null list to bind.
     */
    public static void resetIntervals() {
        dayIntervals = new LinkedList[7];

        for (int index = 0; index < 7; index++) {
            dayIntervals[index] = new LinkedList<Object>();
        }
    }
}
