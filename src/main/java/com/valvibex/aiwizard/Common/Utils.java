/*
 * Static helpers for the setup wizard: choosing product icon drawables from a model name, band and
 * sub-code, classifying regions from a country code plus device settings, deriving LAN addresses
 * and passwords, judging signal quality, resolving theme resources and parsing SDN JSON into an
 * SDNQISData holder. getBundlePackedDrawableId is the icon entry point and dispatches to one of
 * two lookup methods, each returning 0 when no model matches. Region checks match by substring,
 * and several fall back to the default time zone or locale. No method keeps state; the support
 * checks read model arrays in ASProductDatabase.
 */
package com.valvibex.aiwizard.Common;

import com.valvibex.aiwizard.R;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASStringTool;
import com.teltario.natnl.NatnlConfig;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class Utils {
    /**
     * Provider identifiers from NatnlConfig in display order; the CN list (see isCN) is a separate
     * ordering, and each list holds providers the other lacks.
     */
    public static final String[] SOCIAL_MEDIA_GLOBAL_ARRAY_LIST = {
            NatnlConfig.providerGoogle,
            NatnlConfig.providerAsus,
            NatnlConfig.providerFacebook,
            NatnlConfig.providerTencentWeChat
    };

    public static final String[] SOCIAL_MEDIA_CN_ARRAY_LIST = {
            NatnlConfig.providerTencentWeChat,
            NatnlConfig.providerTencentQq,
            NatnlConfig.providerWeibo,
            NatnlConfig.providerGoogle,
            NatnlConfig.providerAsusCn,
            NatnlConfig.providerFacebook
    };

    /**
     * WAN status codes; the unknown value 0xFF lies outside the 0x0–0x9 range used by the others.
     */
    public static final int BLE_WAN_STATUS_UNKNOWN = 0xFF;
    public static final int BLE_WAN_STATUS_ALL_UNKNOWN = 1;
    public static final int BLE_WAN_STATUS_ALL_DISCONNECT = 0;
    public static final int BLE_WAN_STATUS_PORT0_DHCP = 0x2;
    public static final int BLE_WAN_STATUS_PORT0_PPPOE = 0x3;
    public static final int BLE_WAN_STATUS_PORT0_UNKNOWN = 0x4;
    public static final int BLE_WAN_STATUS_PORT1_DHCP = 0x5;
    public static final int BLE_WAN_STATUS_PORT1_PPPOE = 0x6;
    public static final int BLE_WAN_STATUS_PORT1_UNKNOWN = 0x7;
    public static final int BLE_WAN_STATUS_PORT0_DHCP_PPPOE = 0x8;
    public static final int BLE_WAN_STATUS_PORT1_DHCP_PPPOE = 0x9;

    /**
     * Model names containing "ZenWiFi" use the per-series table; all others go to the bundle
     * table, and both return 0 for unknown models.
     */
    public static int getBundlePackedDrawableId(String modelName, int band, String subCode){
        return isZenWiFi(modelName)
                ? getZenWiFiProductDrawableId(modelName, band, subCode)
                : getOtherBundlePackedDrawableId(modelName, band, subCode);
    }

    /**
     * Reads the theme declared for the activity through PackageManager; -1 means the lookup threw.
     */
    public static int getCurrentThemeID(FragmentActivity mActivity){
        int themeID = -1;
        try {
            ActivityInfo info = mActivity.getPackageManager().getActivityInfo(mActivity.getComponentName(), PackageManager.GET_META_DATA);
            themeID = info.theme;
            Log.d("AiWizard", "themeResId : " + themeID);
        } catch (Exception e) {
            Log.d("AiWizard", "Could not get themeResId for activity", e);
        }
        return themeID;
    }

    public static String[] getLanDHCPStartEndIP(String gatewayIP){
        String[] gatewayIPArray = gatewayIP.split("\\.");
        return new String[]{
                String.join(".", gatewayIPArray[0], gatewayIPArray[1], gatewayIPArray[2], "2"),
                String.join(".", gatewayIPArray[0], gatewayIPArray[1], gatewayIPArray[2], "254")
        };
    }

    /**
     * The 8-character prefix leaves 32 − 8 = 24 characters to request from the generator, so the
     * total is 32 when it returns the requested length.
     */
    public static String getLocal32CharacterPassword(boolean withEscapeCharacter) {
        String prefix = "router1#";
        return prefix + ASStringTool.generatePassword(32 - prefix.length(), true, true, true, withEscapeCharacter);
    }

    public static String getNewLanIPWhileConflictWithGateWay(String gatewayIP){
        String[] gatewayIPArray = gatewayIP.split("\\.");
        gatewayIPArray[2] = String.valueOf(
                Integer.parseInt(gatewayIPArray[2]) + 1);
        gatewayIPArray[3] = "1";
        return String.join(".", gatewayIPArray);
    }

    /**
     * Returns 0 when the model matches neither case; these are exact case-insensitive name
     * matches, not substring tests as in the series table.
     */
    public static int getOtherBundlePackedDrawableId(String modelName, int band, String subCode) {
        int productIconDrawableId = 0;
        if (modelName.equalsIgnoreCase("GT6")) {
            // Sub-code "4" picks the plain images and "5" the black ones, with band 1 giving the
            // first image and any other band the second; other or empty sub-codes fall through to
            // the default pair. subCode must not be null.
            if (!subCode.isEmpty()) {
                if (subCode.equals("4")) {
                    productIconDrawableId =
                            band == 1
                                    ? R.drawable.ic_gt6_bundle_master
                                    : R.drawable.ic_gt6_bundle_slave;
                } else if (subCode.equals("5")) {
                    productIconDrawableId =
                            band == 1
                                    ? R.drawable.ic_gt6_bundle_master_black
                                    : R.drawable.ic_gt6_bundle_slave_black;
                }
            }
            // Zero here means no sub-code variant matched, so the default pair is used.
            if (productIconDrawableId != 0) {
                return productIconDrawableId;
            }
            return band == 1 ?
                    R.drawable.ic_gt6_bundle_master : R.drawable.ic_gt6_bundle_slave;
        }
        if (modelName.equalsIgnoreCase("ExpertWiFi_BM68") || modelName.equalsIgnoreCase("ExpertWiFi_EBM68")) {
            return band == 1 ?
                    R.drawable.ic_expertwifi_eb68_master : R.drawable.ic_expertwifi_eb68_slave;
        }
        return productIconDrawableId;
    }

    /**
     * Resolves attribute res within style theme; 0 when the attribute is absent (the default given
     * to getResourceId), -1 when the lookup throws.
     */
    public static int getThemeResID(FragmentActivity mActivity, int theme, int res) {
        int themeResID = -1;
        try {
            TypedArray arr = mActivity.obtainStyledAttributes(theme, new int[]{res});
            themeResID = arr.getResourceId(0, 0);
            arr.recycle();
        } catch (Exception e) {
            Log.d("AiWizard", "Could not get getThemeIconResID for activity", e);
        }
        return themeResID;
    }

    /**
     * Checks run in order and the first contained substring wins, so a longer name must be tested
     * before a shorter one it contains, e.g. "BT8P" before "BT8", or a BT8P name would get the BT8
     * icons. Three-image series map band 1, band 2 and any other band; two-image series map band 1
     * and any other band. Returns 0 when nothing matches.
     */
    public static int getZenWiFiProductDrawableId(String modelName, int band, String subCode) {
        if (modelName.contains("BN12")) {
            return band == 1
                    ? R.drawable.prelink_product_icon_bn12_01
                    : band == 2
                    ? R.drawable.prelink_product_icon_bn12_02
                    : R.drawable.prelink_product_icon_bn12_03;
        }
        if (modelName.contains("XD4") || modelName.contains("XD5")){
            return band == 1
                    ? R.drawable.prelink_product_icon_xd5_01
                    : band == 2
                    ? R.drawable.prelink_product_icon_xd5_02
                    : R.drawable.prelink_product_icon_xd5_03;
        }
        if (modelName.contains("CD6")) {
            return band == 1
                    ? R.drawable.prelink_product_icon_cd6_01
                    : band == 2
                    ? R.drawable.prelink_product_icon_cd6_02
                    : R.drawable.prelink_product_icon_cd6_03;
        }
        if (modelName.contains("XT8")) {
            return band == 1
                    ? R.drawable.prelink_product_icon_xt8_01
                    : R.drawable.prelink_product_icon_xt8_02;
        }
        if (modelName.contains("CT8")) {
            return band == 1
                    ? R.drawable.prelink_product_icon_ct8_01
                    : R.drawable.prelink_product_icon_ct8_02;
        }
        if (modelName.contains("XP4")) {
            return band == 1
                    ? R.drawable.prelink_product_icon_xp4_01
                    : band == 2
                    ? R.drawable.prelink_product_icon_xp4_02
                    : R.drawable.prelink_product_icon_xp4_03;
        }
        if (modelName.contains("ET8")) {
            return band == 1
                    ? R.drawable.prelink_product_icon_et8_01
                    : R.drawable.prelink_product_icon_et8_02;
        }
        // Reuses the ET8 images.
        if (modelName.contains("ET9") || modelName.contains("AXE7800")) {
            return band == 1
                    ? R.drawable.prelink_product_icon_et8_01
                    : R.drawable.prelink_product_icon_et8_02;
        }
        if (modelName.contains("XD6")) {
            return band == 1
                    ? R.drawable.prelink_product_icon_xd6_01
                    : R.drawable.prelink_product_icon_xd6_02;
        }
        if (modelName.contains("ET12")) {
            return band == 1
                    ? R.drawable.prelink_product_icon_et12_01
                    : R.drawable.prelink_product_icon_et12_02;
        }
        if (modelName.contains("XT12")) {
            return band == 1
                    ? R.drawable.prelink_product_icon_xt12_01
                    : R.drawable.prelink_product_icon_et12_02;
        }
        // Same sub-code pattern as the bundle table: "4" and "5" pick variant images, and anything
        // else falls back to the default pair.
        if (modelName.contains("XT9")) {
            int productIconDrawableId = 0;
            if (!subCode.isEmpty()){
                if (subCode.equals("4")) {
                    productIconDrawableId =
                            band == 1
                                    ? R.drawable.prelink_product_icon_xt9_04_01
                                    : R.drawable.prelink_product_icon_xt9_04_02;
                } else if (subCode.equals("5")) {
                    productIconDrawableId =
                            band == 1
                                    ? R.drawable.prelink_product_icon_xt9_05_01
                                    : R.drawable.prelink_product_icon_xt9_05_02;
                }
            }
            if (productIconDrawableId != 0){
                return productIconDrawableId;
            }
            return band == 1
                    ? R.drawable.prelink_product_icon_xt9_01
                    : R.drawable.prelink_product_icon_xt9_02;
        }
        if (modelName.contains("XC5")) {
            return band == 1
                    ? R.drawable.prelink_product_icon_xc5_01
                    : R.drawable.prelink_product_icon_xc5_02;
        }
        // One image for every band.
        if (modelName.contains("BQ16")
                || modelName.contains("BQ16_Pro")
                || modelName.contains("BE30000")) {
            return R.drawable.prelink_product_icon_bq16;
        }
        if (modelName.contains("BT6")) {
            return band == 1
                    ? R.drawable.prelink_product_icon_bt6_01
                    : band == 2
                    ? R.drawable.prelink_product_icon_bt6_02
                    : R.drawable.prelink_product_icon_bt6_03;
        }
        if (modelName.contains("BT8P")) {
            return band == 1
                    ? R.drawable.prelink_product_icon_bt8p_01
                    : band == 2
                    ? R.drawable.prelink_product_icon_bt8p_02
                    : R.drawable.prelink_product_icon_bt8p_03;
        }
        if (modelName.contains("BT8")
                || modelName.contains("BE14000")) {
            return band == 1
                    ? R.drawable.prelink_product_icon_bt8_01
                    : band == 2
                    ? R.drawable.prelink_product_icon_bt8_02
                    : R.drawable.prelink_product_icon_bt8_03;
        }
        if (modelName.contains("BT10")) {
            return R.drawable.prelink_product_icon_bt10;
        }
        // Names containing "Outdoor" return a fixed resource value whatever the band or sub-code;
        // otherwise sub-code "4" picks black images, "19" the l3 set, and "5" or any other
        // sub-code the orange images.
        if (modelName.contains("BD4") || modelName.contains("BD5") || modelName.contains("BE5000")) {
            if (modelName.contains("Outdoor"))
                return 2131233535;
            if (subCode.equals("4")) {
                return band == 1
                        ? R.drawable.prelink_product_icon_bd4_03_black
                        : band == 2
                        ? R.drawable.prelink_product_icon_bd4_03_1_black
                        : R.drawable.prelink_product_icon_bd4_03_2_black;
            } else if (subCode.equals("5")) {
                return band == 1
                        ? R.drawable.prelink_product_icon_bd4_03_orange
                        : band == 2
                        ? R.drawable.prelink_product_icon_bd4_03_1_orange
                        : R.drawable.prelink_product_icon_bd4_03_2_orange;
            } else if ("19".equals(subCode)) {
                return band == 1
                        ? R.drawable.prelink_product_icon_bd4_l3_01
                        : band == 2
                        ? R.drawable.prelink_product_icon_bd4_l3_02
                        : R.drawable.prelink_product_icon_bd4_l3_03;
            } else {
                return band == 1
                        ? R.drawable.prelink_product_icon_bd4_03_orange
                        : band == 2
                        ? R.drawable.prelink_product_icon_bd4_03_1_orange
                        : R.drawable.prelink_product_icon_bd4_03_2_orange;
            }
        }
        return 0;
    }

    /**
     * Exact, case-sensitive membership in an ASProductDatabase array, unlike the substring tests
     * used for icons; the other support checks below work the same way.
     */
    public static boolean isBundlePackedProduct(String modelName){
        return Arrays.asList(ASProductDatabase.bm68Models).contains(modelName);
    }

    /**
     * Substring match, so a code containing any of the four pairs anywhere counts.
     */
    public static boolean isCN(String countryCode){
        return countryCode.contains("CN")
                || countryCode.contains("CT")
                || countryCode.contains("GD")
                || countryCode.contains("TC");
    }

    /**
     * Offline devices always fail. Type "0" passes and "1" fails without reading RSSI, while "2",
     * "3" and "4" read that band's RSSI string. Passing needs at least -80, e.g. "-72" passes and
     * "-85" fails.
     */
    public static boolean isGoodSignalQuality(ASDevice device){
        if (!device.isOnline) return false;
        switch (device.connectionType){
            case "0":
                return true;
            case "1":
                return false;
        }
        // Stays 0 for other types or an unparsable value, and 0 clears the -80 threshold, so such
        // devices count as good.
        int rssi = 0;
        try {
            switch (device.connectionType){
                case "2":
                    rssi = Integer.parseInt(device.rssi2g);
                    break;
                case "3":
                    rssi = Integer.parseInt(device.band2Rssi);
                    break;
                case "4":
                    rssi = Integer.parseInt(device.band3Rssi);
                    break;
            }
        } catch (NumberFormatException nfe) {
            Log.d("ASDevice", "RSSI exception!");
        }
        Log.d("ASDevice", "rssi : " + rssi);
        return rssi >= -80;
    }

    /**
     * An empty or non-numeric level stays -1 and fails both thresholds. needFrontAndBack raises
     * the minimum from 2 to 8, and then any listed country substring forces false, e.g. ("EU",
     * "9", true) gives true but ("US", "9", true) gives false.
     */
    public static boolean isIPTVSetupNeeded(String countryCode, String apiLevel, boolean needFrontAndBack) {
        int intApiLevel = -1;
        if (apiLevel.length() > 0) {
            try {
                intApiLevel = Integer.parseInt(apiLevel);
            } catch (Exception e) {
                Log.d("AiHome", "API level exception :" + apiLevel);
            }
        }
        boolean isUsed = needFrontAndBack ? intApiLevel >= 8 : intApiLevel >= 2;
        isUsed = countryCode.contains("US") ? false : isUsed;
        isUsed = countryCode.contains("U2") ? false : isUsed;
        isUsed = countryCode.contains("CA") ? false : isUsed;
        isUsed = countryCode.contains("CN") ? false : isUsed;
        isUsed = countryCode.contains("CT") ? false : isUsed;
        isUsed = countryCode.contains("GD") ? false : isUsed;
        isUsed = countryCode.contains("TW") ? false : isUsed;
        return isUsed;
    }

    /**
     * Checks the country code, then the default time zone, then the device language, each only if
     * the earlier ones failed; the logged values stay empty for skipped checks.
     */
    public static boolean isJapan(String countryCode){
        boolean result = countryCode.contains("JP");
        String timeZoneText = "";
        if (!result) {
            timeZoneText = TimeZone.getDefault().getID();
            if (timeZoneText == null) timeZoneText = "";
            if (timeZoneText.equalsIgnoreCase("Asia/Tokyo")
             || timeZoneText.equalsIgnoreCase("Japan"  )){
                result = true;
            }
        }
        String languageText = "";
        if (!result){
            languageText = Locale.getDefault().getLanguage();
            if (languageText == null) languageText = "";
            if (languageText.equalsIgnoreCase("ja")) {
                result = true;
            }
        }
        Log.d("AiHomeEngine", "check timezone = " + timeZoneText);
        Log.d("AiHomeEngine", "check language = " + languageText);
        return result;
    }

    public static boolean isOCNVirtualConnectSupport(String modelName){
        return Arrays.asList(ASProductDatabase.highEndAxModels).contains(modelName);
    }

    public static boolean isOutdoorWallMountedSupport(String modelName){
        return Arrays.asList(ASProductDatabase.outdoorModels).contains(modelName);
    }

    /**
     * A code without "RU" counts only when it contains "EE" or "EU" and the device language is
     * "ru".
     */
    public static boolean isRU(String countryCode){
        boolean result =  countryCode.contains("RU");
        if (!result) {
            if (countryCode.contains("EE") || countryCode.contains("EU")) {
                String languageCode =
                        Locale.getDefault().getLanguage();
                if (languageCode == null) languageCode = "";
                if (languageCode.equalsIgnoreCase("ru")) result = true;
                Log.i("AiWizard", "check languageCode = " + languageCode);
            }
        }
        return result;
    }



    /**
     * Falls back in order from the country code to a "zh" language with locale country "TW", then
     * to the Asia/Taipei time zone.
     */
    public static boolean isTW(String countryCode){
        boolean result =  countryCode.contains("TW");
        if (!result) {
            String languageCode =
                    Locale.getDefault().getLanguage();
            String countryCodeFromLocale =
                    Locale.getDefault().getCountry();
            if (languageCode.contains("zh") && countryCodeFromLocale.contains("TW")) result = true;
            Log.d("AiHomeEngine", "check languageCode = " + languageCode);
            Log.d("AiHomeEngine", "check countryCode = " + countryCodeFromLocale);
        }
        if (!result) {
            String timeZoneText = TimeZone.getDefault().getID();
            if (timeZoneText == null) timeZoneText = "";
            if (timeZoneText.equalsIgnoreCase("Asia/Taipei")) {
                result = true;
            }
            Log.d("AiHomeEngine", "check timeZone = " + timeZoneText);
        }
        return result;
    }

    public static boolean isV6PlusSupport(String modelName){
        return Arrays.asList(ASProductDatabase.axModels).contains(modelName);
    }

    public static boolean isWallMountedSupport(String modelName){
        return Arrays.asList(ASProductDatabase.xd4Models).contains(modelName);
    }

    /**
     * Case-sensitive substring test anywhere in the name.
     */
    public static boolean isZenWiFi(String modelName){
        return modelName.contains("ZenWiFi");
    }

    /**
     * sdn_rl is read as '<'-separated records of '>'-separated fields, and the type is field 1 of
     * the second record: "<a>b<c>d>e" splits into "a>b" and "c>d>e", giving "d". The key is field
     * 3 of the first apg1_security record with four or more fields and a non-empty fourth, e.g.
     * "<x>y>z>k1" gives "k1"; a value containing "open" leaves it empty. Any exception is logged
     * and the values found so far are returned, so invalid JSON yields three empty strings.
     */
    public static SDNQISData parseSDNData(String sdnData){
        String sdnType, ssid, networkKey;
        sdnType = ssid = networkKey = "";
        try {
            JSONObject jsonObject = new JSONObject(sdnData);
            String type_rl = jsonObject.optString("sdn_rl", "");
            if (!type_rl.isEmpty()){
                if (type_rl.startsWith("<"))
                    type_rl = type_rl.substring(1);
                String[] types = type_rl.split("<");
                Log.d("k99", " types : " + Arrays.toString(types));
                if (types.length >= 2) {
                    String[] type_part = types[1].split(">");
                    if (type_part.length >= 2) {
                        sdnType = type_part[1];
                        Log.d("k99", " sdnType : " + sdnType);
                    }
                }
            }
            // Read whether or not sdn_rl was present or well formed.
            ssid = jsonObject.optString("apg1_ssid", "");
            String security = jsonObject.optString("apg1_security");
            if (!security.contains("open")){
                if (security.startsWith("<")) security = security.substring(1);
                String[] fields = security.split("<");
                if (fields.length >= 1) {
                    for (String field : fields) {
                        String[] field_part = field.split(">");
                        if (field_part.length >= 4
                         && !field_part[3].isEmpty()){
                            networkKey = field_part[3];
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("AiWizard", "parseSDNData exception", e);
        }
        return new SDNQISData(sdnType, ssid, networkKey);
    }

    /**
     * Holder for the parsed type, SSID and key; parseSDNData always passes strings, using empty
     * ones for missing parts.
     */
    public static class SDNQISData{
        public String type, ssid, key;
        public SDNQISData(String type, String ssid, String key) {
            this.type = type;
            this.ssid = ssid;
            this.key = key;
        }
    }
}
