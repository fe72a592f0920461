/*
 * LED handler for a BLUECAVE satellite: status is queried from the bound node, while the on/off
 * state comes from the master's blueCaveLedOnOff field.
 */
package com.teltario.aihome.device.led;

import com.teltario.engine.ASCommit;

public class BlueCaveRe extends LedDevice {

    @Override
    public boolean applyLed(ASCommit commit, boolean activate) {
        return false;
    }

    @Override
    public boolean queryLed(ASCommit commit) {
        return device.getLedStatus(commit);
    }

    @Override
    public boolean isOn() {
        return master.blueCaveLedOnOff != 0;
    }
}
