/*
 * Gson data holder for a Wi-Fi time schedule, with one Schedule under each of the JSON keys "2g1",
 * "5g1", "5g2", "6g1" and "6g2". Each Schedule holds seven lists, w_0 to w_6, of TimeSchedule
 * entries plus a raw wl_timesched string. The @Expose flags take effect only when Gson is built to
 * honour them: time_string and timestamp are then read from JSON but left out when writing, and
 * every other field goes both ways. All values stay strings, so callers parse hours, minutes and
 * the enable flag themselves.
 */
package com.teltario.aihome.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WiFiScheduleModel {
    @Expose(serialize = false, deserialize = true)
    @SerializedName("time_string")
    String time_string;

    @Expose(serialize = false, deserialize = true)
    @SerializedName("timestamp")
    String timestamp;

    /**
     * Each band key maps to its own Schedule; a key absent from the JSON leaves its field null, so
     * the matching getter returns null.
     */
    @Expose(serialize = true, deserialize = true)
    @SerializedName("2g1")
    Schedule _2g1;

    @Expose(serialize = true, deserialize = true)
    @SerializedName("5g1")
    Schedule _5g1;

    @Expose(serialize = true, deserialize = true)
    @SerializedName("5g2")
    Schedule _5g2;

    @Expose(serialize = true, deserialize = true)
    @SerializedName("6g1")
    Schedule _6g1;

    @Expose(serialize = true, deserialize = true)
    @SerializedName("6g2")
    Schedule _6g2;

    /**
     * Seven parallel lists keyed "w_0" to "w_6"; each list may hold several time windows and is
     * null when its key is missing from the JSON.
     */
    public class Schedule {
        @Expose(serialize = true, deserialize = true)
        @SerializedName("w_0")
        List<TimeSchedule> w_0;

        /**
         * Getters return the live lists, so changes a caller makes to them show up in this
         * Schedule.
         */
        public List<TimeSchedule> getW_0() {
            return w_0;
        }

        public List<TimeSchedule> getW_1() {
            return w_1;
        }

        public List<TimeSchedule> getW_2() {
            return w_2;
        }

        public List<TimeSchedule> getW_3() {
            return w_3;
        }

        public List<TimeSchedule> getW_4() {
            return w_4;
        }

        public List<TimeSchedule> getW_5() {
            return w_5;
        }

        public List<TimeSchedule> getW_6() {
            return w_6;
        }

        @Expose(serialize = true, deserialize = true)
        @SerializedName("w_1")
        List<TimeSchedule> w_1;

        @Expose(serialize = true, deserialize = true)
        @SerializedName("w_2")
        List<TimeSchedule> w_2;

        @Expose(serialize = true, deserialize = true)
        @SerializedName("w_3")
        List<TimeSchedule> w_3;

        @Expose(serialize = true, deserialize = true)
        @SerializedName("w_4")
        List<TimeSchedule> w_4;

        @Expose(serialize = true, deserialize = true)
        @SerializedName("w_5")
        List<TimeSchedule> w_5;

        @Expose(serialize = true, deserialize = true)
        @SerializedName("w_6")
        List<TimeSchedule> w_6;

        /**
         * The only Schedule field with a setter, so it is the one value a caller can replace
         * before serializing the model back out.
         */
        @Expose(serialize = true, deserialize = true)
        @SerializedName("wl_timesched")
        String wl_timesched;

        public String getWl_timesched() {
            return wl_timesched;
        }

        public void setWl_timesched(String wl_timesched) {
            this.wl_timesched = wl_timesched;
        }
    }

    /**
     * One time window; start and end hour and minute, and the enable flag, are kept exactly as the
     * JSON strings, with no parsing or range check here.
     */
    public class TimeSchedule {
        @Expose(serialize = true, deserialize = true)
        @SerializedName("enable")
        String enable;

        public String getEnable() {
            return enable;
        }

        public String getEnd_hour() {
            return end_hour;
        }

        public String getEnd_min() {
            return end_min;
        }

        public String getStart_hour() {
            return start_hour;
        }

        public String getStart_min() {
            return start_min;
        }

        @Expose(serialize = true, deserialize = true)
        @SerializedName("end_hour")
        String end_hour;

        @Expose(serialize = true, deserialize = true)
        @SerializedName("end_min")
        String end_min;

        @Expose(serialize = true, deserialize = true)
        @SerializedName("start_hour")
        String start_hour;

        @Expose(serialize = true, deserialize = true)
        @SerializedName("start_min")
        String start_min;
    }

    public String getTime_string() {
        return time_string;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Schedule get_2g1() {
        return _2g1;
    }

    public Schedule get_5g1() {
        return _5g1;
    }

    public Schedule get_5g2() {
        return _5g2;
    }

    public Schedule get_6g1() {
        return _6g1;
    }

    public Schedule get_6g2() {
        return _6g2;
    }
}
