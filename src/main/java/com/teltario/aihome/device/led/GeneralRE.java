/*
 * Satellite LED handler with the same flow as the central one: a JSON body describing the master
 * (MAC, on/off as 1 or 0, ledSupport as led_type) goes on the commit and is sent through the bound
 * node's setReLed.
 */
package com.teltario.aihome.device.led;

import com.teltario.engine.ASCommit;

import org.json.JSONObject;

public class GeneralRE extends LedDevice {

    @Override
    public boolean applyLed(ASCommit commit, boolean on) {
        JSONObject request = LedUtil.buildLedJson(master, on);
        commit.request = request;
        return device.setReLed(commit);
    }

    @Override
    public boolean queryLed(ASCommit commit) {
        return device.getLedStatus(commit);
    }

    @Override
    public boolean isOn() {
        // Only exactly 1 counts as on; any other value reads as off.
        return master.ledOnOff == 1;
    }
}
