/*
 * Holds canned JSON payloads for the stages of an opt process. loadTestData parses them, and
 * getStageData picks one from a stage counter. loadTestData must run before getStageData, which
 * otherwise returns null for every stage. Each payload carries opt_follow, opt_stage, opt_mac,
 * opt_model_name and an ads_pair array of per-device entries whose fields are all strings. The
 * static loaded flag belongs to the class rather than to any one instance.
 */
package com.teltario.aihome.device;

import com.teltario.engine.JSONUtils;

import org.json.JSONObject;

public class OptTestData {

    /**
     * Set to true before parsing begins, so it reads true even when a later parse fails.
     */
    public static boolean loaded = false;
    private int attempts = 0;

    private JSONObject stage3Data;
    private JSONObject stage4Data;
    private JSONObject stage5Data;
    private JSONObject stage8Data;
    private JSONObject stage8AltData;
    private JSONObject stage10Data;

    public OptTestData() {
    }

    /**
     * Maps the counter in buckets of five: below 5, negatives included, gives stage3Data; 5 to 9
     * gives stage4Data; 10 to 14 gives stage5Data; 15 to 19 gives stage8Data; 20 to 24 gives
     * stage8AltData; exactly 30 gives stage10Data. 25 to 29 and anything above 30 give null.
     * Example: 12 returns stage5Data, whose opt_stage is "5", so the argument is a counter and not
     * the opt_stage value itself.
     */
    public JSONObject getStageData(int stage) {
        JSONObject jsonObject = null;

        if (stage< 5)
            jsonObject = stage3Data;
        else if (stage<10)
            jsonObject = stage4Data;
        else if (stage<15)
            jsonObject = stage5Data;
        else if (stage<20)
            jsonObject = stage8Data;
        else if (stage<25)
            jsonObject = stage8AltData;
        else if (stage==30)
            jsonObject = stage10Data;
        return jsonObject;
    }

    /**
     * Parses the six literals in order. If any parse throws, the exception is caught and ignored,
     * leaving that field and every later one null.
     */
    public void loadTestData() {
        loaded = true;
        try {
            // opt_stage "3" with an empty opt_model_name and a single ads_pair entry with status
            // "2" and progress "99".
            stage3Data = JSONUtils.parseJson("{\n" +
                    "            \"opt_follow\":\"2\",\n" +
                    "                \"opt_stage\":\"3\",\n" +
                    "                \"opt_mac\":\"\",\n" +
                    "                \"opt_model_name\":\"\",\n" +
                    "                \"ads_pair\":[{\n" +
                    "            \"mac\":\"A0:36:BC:37:82:F0\",\n" +
                    "                \"model_name\":\"GT6\",\n" +
                    "                \"status\":\"2\",\n" +
                    "                \"progress\":\"99\"\n" +
                    "        }]}");
            // Same single entry as stage 3, but opt_model_name is filled and opt_stage is "4".
            stage4Data = JSONUtils.parseJson("{\n" +
                    "            \"opt_follow\":\"2\",\n" +
                    "                \"opt_stage\":\"4\",\n" +
                    "                \"opt_mac\":\"\",\n" +
                    "                \"opt_model_name\":\"GT6\",\n" +
                    "                \"ads_pair\":[{\n" +
                    "            \"mac\":\"A0:36:BC:37:82:F0\",\n" +
                    "                \"model_name\":\"GT6\",\n" +
                    "                \"status\":\"2\",\n" +
                    "                \"progress\":\"99\"\n" +
                    "        }]}");
            // Same shape as stage 4, with opt_stage "5".
            stage5Data = JSONUtils.parseJson("{\n" +
                    "            \"opt_follow\":\"2\",\n" +
                    "                \"opt_stage\":\"5\",\n" +
                    "                \"opt_mac\":\"\",\n" +
                    "                \"opt_model_name\":\"GT6\",\n" +
                    "                \"ads_pair\":[{\n" +
                    "            \"mac\":\"A0:36:BC:37:82:F0\",\n" +
                    "                \"model_name\":\"GT6\",\n" +
                    "                \"status\":\"2\",\n" +
                    "                \"progress\":\"99\"\n" +
                    "        }]}");
            // opt_stage "8" with three entries sharing mac and model, whose statuses are "1", "2"
            // and "0". Each entry also carries end_time, progress_time, progress_start_time and
            // now_uptime as strings.
            stage8Data = JSONUtils.parseJson("{\n" +
                    "\"opt_follow\":\"2\",\n" +
                    "\"opt_stage\":\"8\",\n" +
                    "\"opt_mac\":\"\",\n" +
                    "\"opt_model_name\":\"\",\n" +
                    "\"ads_pair\":[\n" +
                    "{\n" +
                    "\"mac\":\"A0:36:BC:37:82:F0\",\n" +
                    "\"model_name\":\"GT6\",\n" +
                    "\"status\":\"1\",\n" +
                    "\"progress\":\"99\",\n" +
                    "\"end_time\":\"1213571\",\n" +
                    "\"progress_time\":\"1213571\",\n" +
                    "\"progress_start_time\":\"1213239\",\n" +
                    "\"now_uptime\":\"1286288\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"mac\":\"A0:36:BC:37:82:F0\",\n" +
                    "\"model_name\":\"GT6\",\n" +
                    "\"status\":\"2\",\n" +
                    "\"progress\":\"99\",\n" +
                    "\"end_time\":\"1213571\",\n" +
                    "\"progress_time\":\"1213571\",\n" +
                    "\"progress_start_time\":\"1213239\",\n" +
                    "\"now_uptime\":\"1286288\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"mac\":\"A0:36:BC:37:82:F0\",\n" +
                    "\"model_name\":\"GT6\",\n" +
                    "\"status\":\"0\",\n" +
                    "\"progress\":\"99\",\n" +
                    "\"end_time\":\"1213571\",\n" +
                    "\"progress_time\":\"1213571\",\n" +
                    "\"progress_start_time\":\"1213239\",\n" +
                    "\"now_uptime\":\"1286288\"\n" +
                    "}\n" +
                    "]\n" +
                    "}");
            // Same as stage8Data except that the statuses are "1", "1", "2" and the last progress
            // is "60". Both payloads report opt_stage "8", so counters 15 to 19 and 20 to 24 give
            // two different ads_pair states for the same stage.
            stage8AltData = JSONUtils.parseJson("{\n" +
                    "\"opt_follow\":\"2\",\n" +
                    "\"opt_stage\":\"8\",\n" +
                    "\"opt_mac\":\"\",\n" +
                    "\"opt_model_name\":\"\",\n" +
                    "\"ads_pair\":[\n" +
                    "{\n" +
                    "\"mac\":\"A0:36:BC:37:82:F0\",\n" +
                    "\"model_name\":\"GT6\",\n" +
                    "\"status\":\"1\",\n" +
                    "\"progress\":\"99\",\n" +
                    "\"end_time\":\"1213571\",\n" +
                    "\"progress_time\":\"1213571\",\n" +
                    "\"progress_start_time\":\"1213239\",\n" +
                    "\"now_uptime\":\"1286288\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"mac\":\"A0:36:BC:37:82:F0\",\n" +
                    "\"model_name\":\"GT6\",\n" +
                    "\"status\":\"1\",\n" +
                    "\"progress\":\"99\",\n" +
                    "\"end_time\":\"1213571\",\n" +
                    "\"progress_time\":\"1213571\",\n" +
                    "\"progress_start_time\":\"1213239\",\n" +
                    "\"now_uptime\":\"1286288\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"mac\":\"A0:36:BC:37:82:F0\",\n" +
                    "\"model_name\":\"GT6\",\n" +
                    "\"status\":\"2\",\n" +
                    "\"progress\":\"60\",\n" +
                    "\"end_time\":\"1213571\",\n" +
                    "\"progress_time\":\"1213571\",\n" +
                    "\"progress_start_time\":\"1213239\",\n" +
                    "\"now_uptime\":\"1286288\"\n" +
                    "}\n" +
                    "]\n" +
                    "}");
            // opt_stage "10" with a single entry; returned only for a counter of exactly 30.
            stage10Data = JSONUtils.parseJson("{\n" +
                    "            \"opt_follow\":\"2\",\n" +
                    "                \"opt_stage\":\"10\",\n" +
                    "                \"opt_mac\":\"\",\n" +
                    "                \"opt_model_name\":\"GT6\",\n" +
                    "                \"ads_pair\":[{\n" +
                    "            \"mac\":\"A0:36:BC:37:82:F0\",\n" +
                    "                \"model_name\":\"GT6\",\n" +
                    "                \"status\":\"2\",\n" +
                    "                \"progress\":\"99\"\n" +
                    "        }]}");
        } catch (Exception e){}
    }

}
