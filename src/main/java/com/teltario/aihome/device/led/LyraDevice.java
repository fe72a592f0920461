/*
 * Handler for devices whose LED is controlled through a user-defined profile on the master.
 * applyLed sends the profile from LedUtil.buildUserDefinitionJson, queryLed reads the profile
 * back, and isOn decides from the stored enabled, color and behavior fields. Every call goes to
 * the master, so the bound device field is not used.
 */
package com.teltario.aihome.device.led;

import android.util.Log;

import com.teltario.engine.ASCommit;

import org.json.JSONObject;

public class LyraDevice extends LedDevice {

    @Override
    public boolean applyLed(ASCommit commit, boolean on) {
        JSONObject request = LedUtil.buildUserDefinitionJson(on);
        commit.request = request;
        return master.setLedUserDefinition(commit);
    }

    @Override
    public boolean queryLed(ASCommit commit) {
        return master.getLedUserDefinition(commit);
    }

    /**
     * The LED counts as off only when the stored profile matches the off profile. hardwareType 3
     * is checked first and needs only enabled 1, even on a HIVE. Other HIVE devices also need
     * color 101 and behavior 300, and the rest need enabled 1 with color 101. For example, a HIVE
     * with enabled 1, color 101 and behavior 200 reads as on.
     */
    @Override
    public boolean isOn() {
        Log.d("LED_LOG", "mThisDevice.ledUserDefinitionEnabled:" + master.ledUserDefinitionEnabled);
        Log.d("LED_LOG", "mThisDevice.ledUserDefinitionColor:" + master.ledUserDefinitionColor);
        if (master.hardwareType == 3) {
            return master.ledUserDefinitionEnabled != 1;
        }
        if (master.type.equalsIgnoreCase("HIVE")) {
            return master.ledUserDefinitionEnabled != 1 ||
                    !master.ledUserDefinitionColor.equalsIgnoreCase("101") ||
                    !master.ledUserDefinitionBehavior.equals("300");
        }
        return master.ledUserDefinitionEnabled != 1
                || !master.ledUserDefinitionColor.equalsIgnoreCase("101");
    }
}
