/*
 * Group night-mode switch: applyLed forwards to the bound node's setSystemNightMode, and isOn is
 * true when the node or any linked node in its nodeList has night mode on.
 */
package com.teltario.aihome.device.led;

import com.teltario.engine.ASCommit;

public class SystemNightModeCtrl extends LedDevice {

    @Override
    public boolean applyLed(ASCommit commit, boolean on) {
        return device.setSystemNightMode(commit, on);
    }

    @Override
    public boolean queryLed(ASCommit commit) {
        return device.getLedStatus(commit);
    }

    @Override
    public boolean isOn() {
        return LedUtil.anyActiveInGroup(device);
    }
}
