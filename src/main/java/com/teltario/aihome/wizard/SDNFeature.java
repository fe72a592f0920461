package com.teltario.aihome.wizard;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;

import org.json.JSONArray;
import org.json.JSONObject;

/** The SDN (extra networks) steps that the Wi-Fi pages take. */
public class SDNFeature {
    /**
     * Turns off every SDN network that runs over MLO (its apg_rl "mlo" is "1") and sends the list
     * to the router; null when none of them was on.
     */
    public static ASCommit disableMLOSDNProfiles(ASDevice device, JSONArray profiles) {
        if (device == null || profiles == null) {
            return null;
        }
        boolean changed = false;
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject profile = profiles.optJSONObject(i);
            JSONObject rule = profile != null ? profile.optJSONObject("sdn_rl") : null;
            JSONObject apg = profile != null ? profile.optJSONObject("apg_rl") : null;
            if (rule != null && apg != null && "1".equals(apg.optString("mlo")) && rule.optInt("sdn_enable", 0) == 1) {
                try {
                    rule.put("sdn_enable", "0");
                    changed = true;
                } catch (org.json.JSONException e) {
                    return null;
                }
            }
        }
        return changed ? device.setSdnRules(profiles) : null;
    }
}
