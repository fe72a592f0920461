/*
 * Night-mode switch for a single node, sent as an LED command. applyLed builds a JSON body with
 * the master's MAC, led_type 32 and night_mode 1 or 0, stores it on the commit, and sends it
 * through the bound node's setReLed. isOn reads the master's nightModeOn.
 */
package com.teltario.aihome.device.led;

import android.util.Log;

import com.teltario.engine.ASCommit;

import org.json.JSONException;
import org.json.JSONObject;

public class NightModeCtrl extends LedDevice {

    @Override
    public boolean applyLed(ASCommit commit, boolean activate) {
        JSONObject request = new JSONObject();
        try {
            request.put("re_mac", master.macAddress);
            request.put("led_type", 32);
            request.put("night_mode", activate ? 1 : 0);

            // commit.request is set only after all three puts succeed; on a JSONException the
            // commit is left unchanged and false is returned without sending.
            commit.request = request;
            return device.setReLed(commit);
        } catch (JSONException e) {
            Log.e("ASDevice", "NightModeCtrl - setLedState - JSONException: " + e);
        }
        return false;
    }

    @Override
    public boolean queryLed(ASCommit commit) {
        return device.getLedStatus(commit);
    }

    @Override
    public boolean isOn() {
        return master.nightModeOn == 1;
    }
}
