/*
 * Runs single device-configuration steps for a Wi-Fi 7 setup flow, each on a background task
 * through CompletableFuture.supplyAsync. The steps are: turning off the per-band time schedules,
 * creating a legacy IoT network, giving every band one SSID and password with SAE authentication,
 * setting the 11be flag per band, and enabling MLO. Each method builds a JSON request from the
 * device's band list, its cached wireless configuration or the given strings, and hands it to an
 * ASDevice call. The returned future always completes with true. A rejected request or a JSON
 * error only writes a log line, so callers cannot tell success from the result.
 */
package com.teltario.aihome.wizard;

import android.util.Log;

import com.teltario.aihome.ASRouterWlSettingV2;
import com.teltario.aihome.model.WiFiScheduleModel;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;

import java.util.Iterator;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class WiFi7Feature {

    /**
     * Mutates the passed model: every present band schedule gets wl_timesched "0" before
     * serialization. The request therefore switches all band schedules off, and the caller's model
     * shows that afterwards.
     */
    static public CompletableFuture<Boolean> applyScheduleSettings(ASDevice device, WiFiScheduleModel model) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                WiFiScheduler.resetTimeSchedules(model);

                // Only @Expose fields of the model reach the JSON text, which is parsed again into
                // a JSONObject because that is the type assigned to ASCommit.request.
                String schedule = WiFiScheduler.toJson2(model);
                JSONObject jsonObject = new JSONObject(schedule);

                ASCommit commit = new ASCommit();
                commit.request = jsonObject;

                if (!device.setWiFiSchedule(commit)) {
                    Log.i("AiHome", "MLOWiFiSetupFragment: setNVRAM 11be failed");
                }

            } catch (JSONException e) {
                Log.e("AiHome", "MLOWiFiSetupFragment: setNVRAM 11b JSONException", e);
            }

            return true;
        });
    }


    /**
     * Sends the name and password as one JSON string under the keys sdn_name and sdn_pwd. A null
     * name or password drops its key, since JSONObject.put with a null value removes the mapping.
     */
    static public CompletableFuture<Boolean> setupLegacyIotNetwork(ASDevice device, String sdnName, String sdnPwd) {
        return CompletableFuture.supplyAsync(() -> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sdn_name", sdnName);
                jsonObject.put("sdn_pwd", sdnPwd);

                if (!device.setLegacyIotNetwork(new ASCommit(), jsonObject.toString())) {
                    Log.i("AiHome", "MLOWiFiSetupFragment: Set up legacy IoT network failed");
                }
            } catch (JSONException e) {
                Log.e("AiHome", "MLOWiFiSetupFragment: Set up legacy IoT network JSONException", e);
            }

            return true;
        });
    }

    /**
     * Starts from the device's cached wireless configuration, so settings not touched here are
     * sent back unchanged. It turns smart connect on and gives each band in wlUnits the same SSID,
     * password, SAE authentication and aes+gcmp256 encryption.
     */
    static public CompletableFuture<Boolean> setupMainNetwork(ASDevice device, String name, String pwd) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                JSONObject config = null;
                // wirelessConfig must hold valid JSON text; a parse error lands in the catch and
                // nothing is sent.
                config = new JSONObject(device.wirelessConfig);
                config.put("smart_connect_x", "1");
                int selif = 0;

                Iterator it = device.wlUnits.iterator();
                while (it.hasNext()) {
                    String band = (String) it.next();
                    // selif collects the bitmask of every configured band. For example, if two
                    // bands mapped to 1 and 2, selif would become 3 and be stored as the string
                    // "3".
                    selif |= ASRouterWlSettingV2.bandToMask(band);
                    config.put(band + "_ssid", name);
                    config.put(band + "_auth_mode_x","sae");
                    config.put(band + "_crypto","aes+gcmp256");
                    config.put(band + "_wpa_psk", pwd);
                }
                config.put("smart_connect_selif_x", "" + selif);

                ASCommit commit = new ASCommit();
                commit.request = config;

                if (!device.setWirelessConfig(commit)) {
                    Log.i("AiHome", "MLOWiFiSetupFragment: Set up main network failed");
                }

            } catch (JSONException e) {
                Log.e("AiHome", "MLOWiFiSetupFragment: Set up main network JSONException", e);
            }

            return true;
        });
    }

    /**
     * Sets <band>_11be to "1" for each band in wlUnits and passes restart_wireless as the action
     * that goes with the NVRAM write.
     */
    static public CompletableFuture<Boolean> set11beNvram(ASDevice device) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                JSONObject config = new JSONObject();
                for (String band : device.wlUnits) {
                    config.put(band + "_11be", "1");
                }
                if (!device.setNvram(new ASCommit(), config.toString(), "restart_wireless")) {
                    Log.i("AiHome", "MLOWiFiSetupFragment: setNVRAM 11be failed");
                }

            } catch (JSONException e) {
                Log.e("AiHome", "MLOWiFiSetupFragment: setNVRAM 11b JSONException", e);
            }

            return true;
        });
    }

    /**
     * Enables MLO, then reads the MLO state back; the read runs even when enabling failed.
     */
    static public CompletableFuture<Boolean> setWiFi7Mlo(ASDevice device) {
        return CompletableFuture.supplyAsync(() -> {
            if (!device.setWiFi7MLOFeature(new ASCommit(), true)) {
                Log.i("AiHome", "MLOWiFiSetupFragment: setWiFi7MLOFeature failed");
            }

            if (!device.getWiFi7MLOState(new ASCommit())) {
                Log.i("AiHome", "MLOWiFiSetupFragment: getWiFi7MLOState failed");
            }

            return true;
        });
    }

}
