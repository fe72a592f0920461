package com.teltario.aihome.device.led;

import com.teltario.engine.ASCommit;

import org.json.JSONObject;

public class HiveReDevice extends LedDevice {

    @Override
    public boolean applyLed(ASCommit commit, boolean on) {
        if (device.ledCtrlRestricted) {
            commit.result = -1009;
            return false;
        }

        // Switching off writes enabled 1, color "101" and behavior "300". Switching on clears
        // color and behavior.
        JSONObject request = LedUtil.buildUserDefinitionJson(on);
        commit.request = request;
        master.setLedUserDefinition(commit);
        // Returns true whatever setLedUserDefinition reports. Check commit.result for the outcome.
        return true;
    }

    @Override
    public boolean queryLed(ASCommit commit) {
        return master.getLedStatus(new ASCommit());
    }

    @Override
    public boolean isOn() {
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
