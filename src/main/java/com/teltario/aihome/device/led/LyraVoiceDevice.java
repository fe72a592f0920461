/*
 * Handler for voice-capable devices with two LED channels: voiceMode selects type 2 instead of
 * type 1 for both the command and the isOn read. applyLed sends the type, on/off as 1 or 0, and a
 * level of 3 to the master's setVoiceLed.
 */
package com.teltario.aihome.device.led;

import com.teltario.engine.ASCommit;

import org.json.JSONObject;

public class LyraVoiceDevice extends LedDevice {

    /**
     * Defaults to false, so instances address type 1 until setVoiceMode is called;
     * LedDeviceFactory never calls it.
     */
    private boolean voiceMode = false;

    @Override
    public boolean applyLed(ASCommit commit, boolean on) {
        JSONObject request = new JSONObject();
        try {
            request.put("type", voiceMode ? 2 : 1);
            request.put("onOff", on ? 1 : 0);
            request.put("level", 3);
        } catch (Exception e) {
            // no-op
        }
        commit.request = request;
        return master.setVoiceLed(commit);
    }

    @Override
    public boolean queryLed(ASCommit commit) {
        return master.getVoiceLed(commit);
    }

    @Override
    public boolean isOn() {
        // Must stay in step with the type chosen in applyLed, since both branch on the same flag.
        if (voiceMode) {
            return master.ledType2OnOff == 1;
        }
        return master.ledType1OnOff == 1;
    }

    public void setVoiceMode(boolean voiceMode) {
        this.voiceMode = voiceMode;
    }
}
