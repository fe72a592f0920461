/*
 * LED handler for a BLUECAVE master node: it queries LED state through the master's
 * getBlueCaveLedStatus and reports on whenever the master's blueCaveLedOnOff is nonzero.
 */
package com.teltario.aihome.device.led;

import com.teltario.engine.ASCommit;

public class BlueCaveCap extends LedDevice {

    @Override
    public boolean applyLed(ASCommit commit, boolean activate) {
        return true;
    }

    @Override
    public boolean queryLed(ASCommit commit) {
        return master.getBlueCaveLedStatus(commit);
    }

    @Override
    public boolean isOn() {
        // Any nonzero value counts as on, not only 1.
        return master.blueCaveLedOnOff != 0;
    }
}
