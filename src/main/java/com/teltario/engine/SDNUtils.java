/*
 * Parses router network-segment data that arrives either as delimited strings or as JSON, and
 * answers capacity and band questions about a device. String records are rows split on '<' and
 * columns split on '>', with column positions taken from a fixed column-order string. The limit
 * checks read the device's JSON lists and count entries, excluding three reserved segment names
 * that are also used as JSON keys. Band values are single-bit masks, so sets of bands combine with
 * OR and are compared with AND.
 */
package com.teltario.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** @noinspection IfCanBeSwitch*/
public class SDNUtils {
    public static String defaultSdnName = "DEFAULT";
    public static String mainFhSdnName = "MAINFH";
    public static String mainBhSdnName = "MAINBH";

    /**
     * Returns the apg_idx column of every row whose sdn_type equals type. For "1>guest>1>0>0>7<"
     * it yields ["7"] when type is "guest".
     */
    public static List getApgIdxByType(String apgList, String type) {
        String columnOrder = "sdn_idx>sdn_type>sdn_enable>vlan_idx>subnet_idx>apg_idx>vpnc_idx>vpns_idx>dns_filter_idx>urlf_idx>nwf_idx>cp_idx>gre_idx>firewall_idx>kill_switch>access_host_service>wan_unit>pppoe-relay>wan6_unit>createby>mtwan_idx>mswan_idx>prio";
        String indexCol = "apg_idx";
        String columnName = "sdn_type";

        String[] colNames = columnOrder.split(">");

        // 建立 HashMap
        Map<String, Integer> columnMap = new HashMap<>();
        for (int i = 0; i < colNames.length; i++) {
            columnMap.put(colNames[i], i);
        }

        // These resolve to column 1 for the type and column 5 for the index.
        int cIndex = columnMap.get(columnName);
        int aIndex = columnMap.get(indexCol);
        List result = new ArrayList<>();

        for (String col : apgList.split("<")) {
            if (col.isEmpty()) continue;
            String[] columns = col.split(">");
            // Rows with six or fewer columns are dropped; since the type column comes before the
            // index column, this check also covers the type read.
            if (columns.length <= aIndex) continue;

            if (columns[cIndex].equals(type)) {
                result.add(columns[aIndex]);
            }
        }

        return result;
    }

    /**
     * Reads a single record, not a '<' list, and returns its wifi_band column as an int, so
     * "mac>3>1" gives 3; it returns 0 when the column is missing or is not a number.
     */
    public static int getDutWifiBitwise(String dutList) {
        String columnOrder = "mac>wifi_band>lan_port_index";
        String columnName = "wifi_band";

        String[] colNames = columnOrder.split(">");

        // 建立 HashMap
        Map<String, Integer> columnMap = new HashMap<>();
        for (int i = 0; i < colNames.length; i++) {
            columnMap.put(colNames[i], i);
        }

        int cIndex = columnMap.get(columnName);
        int value = 0;

        String[] columns = dutList.split(">");
        if (columns.length > cIndex) {
            try {
                value = Integer.parseInt(columns[cIndex]);
            } catch (NumberFormatException e) {
                Log.d("AiHome", "SDNUtils: getDutListWiFiBitwise: ", e);
            }
        }

        return value;
    }

    /**
     * ORs the band bits of all MAINFH entries and the band bits of every listed device MAC, then
     * reports true when the first set covers every bit in the second. Bands 0x03 against MACs 0x02
     * gives true, and against 0x06 gives false. An empty device list gives 0, which is always
     * covered; empty or unparsable JSON gives false.
     */
    public static boolean isMainFHReachLimit(ASDevice device) {
        String jsonNode = device.sdnMainListJson;
        if (jsonNode.isEmpty()) {
            return false;
        }
        try {
            JSONObject root = new JSONObject(jsonNode);
            JSONArray mainFH = root.getJSONObject("get_sdn_main_list").getJSONArray("MAINFH");
            int totalBand = 0;
            for (int j = 0; j < mainFH.length(); j++) {
                JSONObject sdnObj = mainFH.getJSONObject(j);
                int band = sdnObj.optInt("band", 0);
                totalBand |= band;
            }

            int totalMac = 0;
            for (String mac : device.dutList) {
                totalMac |= device.getWifiBandBitwise(mac);
            }
            return (totalBand & totalMac) == totalMac;
        } catch (JSONException e) {
            Log.d("AiHome", "SDNUtils: isMainFHReachLimit: ", e);
            return false;
        }
    }

    // SDN Band(Bitwise)
    public static int getSdnMainNetworkBandBitwise(String dutList, String bandVal) {
        int value = 0;

        if (bandVal.equals("2g1")) {
            value = 0x01;
        } else if (bandVal.equals("5g1")) {
            if (dutList.contains("5g2")) {
                value = 0x04;
            } else {
                value = 0x02;
            }
        } else if (bandVal.equals("5g2")) {
            value = 0x08;
        } else if (bandVal.equals("6g1")) {
            if (dutList.contains("6g2")) {
                value = 0x20;
            } else {
                value = 0x10;
            }
        } else if (bandVal.equals("6g2")) {
            value = 0x40;
        } else {
            value = 0x00;
        }

        ASLog.d("AiHome", "SDNUtils : getSdnMainNetworkBandBitwise band = " + bandVal);
        ASLog.d("AiHome", "SDNUtils : getSdnMainNetworkBandBitwise bitwise = " + value);

        return value;
    }

    public static boolean isSDNReachLimit(ASDevice device) {
        int sdnIdx = device.maxSdnCount;
        // The usable limit is one below maxSdnCount, so a maximum of 6 reports the limit reached
        // once 5 non-reserved entries exist.
        int limit = sdnIdx - 1;
        int count = getSDNCount(device.sdnList);
        Log.d("AiHome", "SDNUtils: isSDNReachLimit - Current Count = " + count + ", Limit = " + limit);
        return count >= limit;
    }

    /**
     * Counts entries whose sdn_rl.sdn_name is not one of the three reserved names; an entry
     * without a name counts, because it reads as "", while an entry without sdn_rl is logged and
     * skipped.
     */
    public static int getSDNCount(JSONArray node) {
        int count = 0;
        for (int i = 0; i < node.length(); i++) {
            try {
                JSONObject obj = node.getJSONObject(i);
                String name = obj.getJSONObject("sdn_rl").optString("sdn_name", "");

                if (!name.equals(defaultSdnName) && !name.equals(mainFhSdnName) && !name.equals(mainBhSdnName)) {
                    count++;
                }
            } catch (JSONException e) {
                Log.d("AiHome", "SDNUtils: getSDNCount: ", e);
            }
        }
        Log.d("AiHome", "SDNUtils: getSDNCount: count = " + count);
        return count;
    }

    public static boolean isSDNMLOReachLimit(ASDevice device) {
        int count = getMLOCount(device.sdnList);
        int limit = 1;
        Log.d("AiHome", "SDNUtils: isSDNMLOReachLimit: Current Count = " + count + ", Limit = " + limit);
        // With the limit fixed at 1, a single enabled MLO entry is enough to report the limit
        // reached.
        return count >= limit;
    }

    /**
     * Counts entries that have sdn_enable set to "1" and apg_rl.mlo equal to "2"; an entry missing
     * either object is logged and skipped.
     */
    public static int getMLOCount(JSONArray node) {
        int count = 0;
        for (int i = 0; i < node.length(); i++) {
            try {
                JSONObject obj = node.getJSONObject(i);
                String enabled = obj.getJSONObject("sdn_rl").optString("sdn_enable", "0");
                String mloType = obj.getJSONObject("apg_rl").optString("mlo");
                if ("1".equals(enabled) && "2".equals(mloType)) {
                    count++;
                }
            } catch (JSONException e) {
                Log.d("AiHome", "SDNUtils: getMLOCount: ", e);
            }
        }
        Log.d("AiHome", "SDNUtils: getMLOCount: count = " + count);
        return count;
    }

    /**
     * Returns the psk column (index 3) of the first row with at least four columns, so
     * "3>psk2>aes>secret>0<" gives "secret"; it returns "" when no row qualifies.
     */
    public static String getSdnPsk(String apgList) {
        String columnOrder = "band_set>auth_mode>crypto>psk>radius_idx";
        String columnName = "psk";

        String[] colNames = columnOrder.split(">");

        Map<String, Integer> columnMap = new HashMap<>();
        for (int i = 0; i < colNames.length; i++) {
            columnMap.put(colNames[i], i);
        }

        int cIndex = columnMap.get(columnName);

        String[] rows = apgList.split("<");
        for (String col : rows) {
            if (col.isEmpty()) continue;

            String[] columns = col.split(">");
            if (columns.length <= cIndex) continue;

            return columns[cIndex];
        }
        return "";
    }
}
