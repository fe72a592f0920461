/*
 * LED handler that talks to the master directly: applyLed maps the boolean to 1 or 0 for
 * setLedOnOff, and isOn reads generalLedOnOff, which is a different field from the ledOnOff read
 * by the satellite variants.
 */
package com.teltario.aihome.device.led;

import com.teltario.engine.ASCommit;

public class GeneralCAP extends LedDevice {

    @Override
    public boolean applyLed(ASCommit commit, boolean on) {
        return master.setLedOnOff(commit, on ? 1 : 0);
    }

    @Override
    public boolean queryLed(ASCommit commit) {
        return master.getLedOnOff(commit);
    }

    @Override
    public boolean isOn() {
        return master.generalLedOnOff == 1;
    }
}
