/*
 * Keeps a lookup table from feature keys to the path, theme flag and wizard steps that the device
 * reports for each feature. getInstance creates the single instance lazily and loads it from the
 * engine's current device at that moment, so later device changes appear only if load is called
 * again. The public string constants are the feature keys and the field names that callers and
 * load use for lookups.
 */
package com.teltario.aihome;

import com.teltario.engine.AiHomeEngine;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RwdMappingTableGetter {
    /**
     * Raw HashMap from a feature key string to an RWD entry; only load fills it.
     */
    private HashMap rwdMap = new HashMap();

    class RWD {
        String path;
        boolean whiteTheme;
        JSONArray wizard;
    }

    private static RwdMappingTableGetter instance = null;

    /**
     * synchronized so two first callers cannot both create and load an instance.
     */
    static public synchronized RwdMappingTableGetter getInstance() {
        if (instance == null) {
            instance = new RwdMappingTableGetter();
            instance.load(AiHomeEngine.getInstance().currentDevice.rwdMappingTable);
        }

        return instance;
    }

    static public String speedTest = "SpeedTest";
    static public String vpnFusion = "VPN_Fusion";
    static public String vpnServer = "VPN_Server";
    static public String sdn = "SDN";
    static public String dashboard = "Dashboard";
    static public String multiFuncBtn = "MultiFuncBtn";
    static public String tencent = "Tencent";

    static public String auraRgb = "AuraRGB";
    static public String auraRgbPreview = "AuraRGB_preview";

    static public String aiProtectionMals = "AiProtection_MALS";
    static public String aiProtectionVp = "AiProtection_VP";
    static public String aiProtectionCc = "AiProtection_CC";

    static public String aiProtectionArkMals = "AiProtection_ARK_MALS";
    static public String aiProtectionArkAdblock = "AiProtection_ARK_ADBLOCK";
    static public String aiProtectionArkTracker = "AiProtection_ARK_TRACKER";
    static public String aiProtectionArkIds = "AiProtection_ARK_IDS";

    static public String aiProtectionDpiMals = "AiProtection_DPI_MALS";
    static public String aiProtectionDpiVp = "AiProtection_DPI_VP";
    static public String aiProtectionDpiCc = "AiProtection_DPI_CC";

    static public String pathKey = "path";
    static public String whiteThemeKey = "white_theme";
    static public String wizardKey = "wizard";

    /**
     * Returns an empty string for a key absent from the table, which callers cannot tell apart
     * from an entry whose path was empty; hasRwd distinguishes the two.
     */
    public String getPath(String key) {
        RWD rwd = (RWD) rwdMap.get(key);
        if (rwd == null) {
            return "";
        }
        return rwd.path;
    }

    /**
     * Unlike getPath, this returns null for an absent key, and also null when the entry had no
     * wizard array.
     */
    public JSONArray getWizard(String key) {
        RWD rwd = (RWD) rwdMap.get(key);
        if (rwd == null) {
            return null;
        }
        return rwd.wizard;
    }

    public boolean hasRwd(String key) {
        return ((RWD) rwdMap.get(key) != null);
    }

    /**
     * Clears the table first, so a null argument or one without get_rwd_mapping_table leaves it
     * empty rather than holding stale entries. Non-object values are skipped. white_theme counts
     * as true only for the string "1", and a missing field defaults to "0". Example:
     * {"get_rwd_mapping_table":{"SDN":{"path":"x","white_theme":"1"}}} yields one entry with path
     * x, whiteTheme true and wizard null.
     */
    public void load(JSONObject data) {
        rwdMap.clear();

        if (data != null && data.has("get_rwd_mapping_table")) {
            try {
                JSONObject rwdMapData = data.getJSONObject("get_rwd_mapping_table");
                Iterator<String> rwdKeys = rwdMapData.keys();
                while (rwdKeys.hasNext()) {
                    String rwdKey = rwdKeys.next();
                    if (rwdMapData.get(rwdKey) instanceof JSONObject) {
                        JSONObject rwdObj = (JSONObject) rwdMapData.get(rwdKey);
                        RWD rwd = new RWD();
                        rwd.path = rwdObj.optString(pathKey, "");
                        rwd.whiteTheme = rwdObj.optString(whiteThemeKey, "0").equals("1");
                        rwd.wizard = rwdObj.optJSONArray(wizardKey);
                        rwdMap.put(rwdKey, rwd);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
