/*
 * Helpers for the per-band Wi-Fi schedule model: checking whether any band's time schedule is on,
 * switching all of them off, and converting the model from and to JSON with Gson. Five bands are
 * handled in the fixed order 2g1, 5g1, 5g2, 6g1, 6g2, and a band whose schedule object is null is
 * skipped. WiFi7Feature.applyScheduleSettings calls resetTimeSchedules and then toJson2 on one
 * model.
 */
package com.teltario.aihome.wizard;

import android.util.Log;

import com.teltario.aihome.model.WiFiScheduleModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class WiFiScheduler {
    /**
     * Returns true at the first present band whose wl_timesched equals "1". Only that exact string
     * counts, so any other value means off, and a model with no band schedules yields false. A
     * present schedule with a null wl_timesched throws NullPointerException, since equals is
     * called on it.
     */
    public static boolean isAnyScheduleEnabled(WiFiScheduleModel input) {
        WiFiScheduleModel.Schedule schedule2g1;
        boolean isEnable = false;
        if ((schedule2g1 = input.get_2g1()) != null) {
            isEnable = schedule2g1.getWl_timesched().equals("1");
            if (isEnable) return isEnable;
        }
        WiFiScheduleModel.Schedule schedule5g1;
        if ((schedule5g1 = input.get_5g1()) != null) {
            isEnable = schedule5g1.getWl_timesched().equals("1");
            if (isEnable) return isEnable;
        }
        WiFiScheduleModel.Schedule schedule5g2;
        if ((schedule5g2 = input.get_5g2()) != null) {
            isEnable = schedule5g2.getWl_timesched().equals("1");
            if (isEnable) return isEnable;
        }
        WiFiScheduleModel.Schedule schedule6g1;
        if ((schedule6g1 = input.get_6g1()) != null) {
            isEnable = schedule6g1.getWl_timesched().equals("1");
            if (isEnable) return isEnable;
        }
        WiFiScheduleModel.Schedule schedule6g2;
        if ((schedule6g2 = input.get_6g2()) != null) {
            isEnable = schedule6g2.getWl_timesched().equals("1");
            if (isEnable) return isEnable;
        }
        return isEnable;
    }

    /**
     * Changes the model in place and returns nothing; bands without a schedule object stay null
     * rather than being created.
     */
    public static void resetTimeSchedules(WiFiScheduleModel input) {
        WiFiScheduleModel.Schedule schedule2g1;
        if ((schedule2g1 = input.get_2g1()) != null) {
            schedule2g1.setWl_timesched("0");
        }
        WiFiScheduleModel.Schedule schedule5g1;
        if ((schedule5g1 = input.get_5g1()) != null) {
            schedule5g1.setWl_timesched("0");
        }
        WiFiScheduleModel.Schedule schedule5g2;
        if ((schedule5g2 = input.get_5g2()) != null) {
            schedule5g2.setWl_timesched("0");
        }
        WiFiScheduleModel.Schedule schedule6g1;
        if ((schedule6g1 = input.get_6g1()) != null) {
            schedule6g1.setWl_timesched("0");
        }
        WiFiScheduleModel.Schedule schedule6g2;
        if ((schedule6g2 = input.get_6g2()) != null) {
            schedule6g2.setWl_timesched("0");
        }
    }

    /**
     * Returns null when the text is not valid JSON for the model. The error is only logged at
     * debug level, so callers must check for null.
     */
    public static WiFiScheduleModel parseData(String data) {
        WiFiScheduleModel wiFiScheduleModel = null;
        Gson gson = new Gson();

        try {
            wiFiScheduleModel = gson.fromJson(data, WiFiScheduleModel.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
            Log.d("AiHome", "WiFiScheduler: parserData: ", jsonSyntaxException);
        }

        return wiFiScheduleModel;
    }

    public static String toJson2(WiFiScheduleModel wiFiScheduleModel) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(wiFiScheduleModel);
        return json;
    }

}
