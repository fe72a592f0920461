/*
 * Turns the device's raw SDN rule array into rows for a list view. getSdnRuleList walks
 * device.sdnList and skips entries that lack an sdn_rl or apg_rl object or carry a hidden name. It
 * decodes each remaining entry into an SdnItem, then arranges the two groups, with optional header
 * rows, according to its flags. getSdnRules is the plain call with every flag off. SdnItem is the
 * shared row type for both real rules and headers, told apart by viewType.
 */
package com.teltario.aihome.sdn;

import android.content.Context;
import android.util.Log;

import com.teltario.engine.ASDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sdn {
    /**
     * With every flag false no header rows are added, and rows with the default name come before
     * all others; only the hidden name is filtered out.
     */
    public List getSdnRules(Context mContext, ASDevice device) {
        return getSdnRuleList(mContext, device, false, false, false, false);
    }

    /**
     * Builds display rows from device.sdnList. Rules named defaultSdnName form the first
     * group and all others the second, each kept in array order. Returns an empty list when the
     * array is null.
     */
    public List getSdnRuleList(Context mContext, ASDevice device, boolean showOthers, boolean showDefault, boolean tabMode, boolean showDisabled) {
        List sdnRuleList = new ArrayList();

        List sdnEnabledRuleList = new ArrayList();
        List sdnOthersRuleList = new ArrayList();

        // Any exception thrown while decoding lands in the catch below: a wrong JSON type, a
        // non-numeric bitmask field or a too-short expiretime field. Rules decoded before it are
        // kept and the rest of the array is dropped.
        try {
            if (device.sdnList == null) {
                return sdnOthersRuleList;
            };
            JSONArray sdnRules = new JSONArray();
            for (int i = 0; i < device.sdnList.length(); i++) {
                sdnRules.put(device.sdnList.get(i));
            };

            for (int i = 0; i < sdnRules.length(); i++) {
                SdnItem sdnRule = new SdnItem();

                JSONObject sdnRuleObject = sdnRules.getJSONObject(i);
                // Each element must contain both an sdn_rl object (identity and enable flag) and
                // an apg_rl object (Wi-Fi settings); an element missing either is skipped rather
                // than failing the whole list.
                JSONObject sdn_rl = sdnRuleObject.optJSONObject("sdn_rl");
                if (sdn_rl == null) {
                    Log.d("AiHome", "Exception: unexpected SDN data (sdn_rl)");
                    continue;
                };

                String idx = sdn_rl.optString("idx", "");
                String name = sdn_rl.optString("sdn_name", "");
                // Only the integer 1 counts as enabled; a missing key or any other value gives
                // false.
                boolean enable = sdn_rl.optInt("sdn_enable", 0) == 1;

                JSONObject apgObject = sdnRuleObject.optJSONObject("apg_rl");
                if (apgObject == null) {
                    Log.d("AiHome", "Exception: unexpected SDN data (apg_rl)");
                    continue;
                };

                // The hidden name is dropped in every mode, while the main name is dropped only
                // when showOthers is set; names are compared without regard to case.
                if ((showOthers && name.equalsIgnoreCase(SdnView.mainSdnName)) || name.equalsIgnoreCase(SdnView.hiddenSdnName)) {
                    continue;
                };

                boolean isDefault = false;
                if (name.equalsIgnoreCase(SdnView.defaultSdnName)) {
                    isDefault = true;
                };

                String ssidName = apgObject.optString("ssid", "");
                // A main-network entry with no SSID gets a localized placeholder from resources
                // instead of an empty string.
                if (ssidName.isEmpty() && name.equalsIgnoreCase(SdnView.mainSdnName)) {
                    ssidName = mContext.getString(2132019338);
                };

                /* notice to get client number from sdnRuleObject. */
                int clientNum = sdnRuleObject.optInt("client_num", 0);

                String dutList = apgObject.optString("dut_list", "");
                boolean isEmpty_dutList = dutList.isEmpty();
                int wifiBitwise = 0;

                // dut_list is a series of '<'-separated entries with '>'-separated fields. For
                // example "<aa>3>bb<cc>5>dd" loses its leading '<' and splits into "aa>3>bb" and
                // "cc>5>dd". The first of these splits into "aa", "3", "bb", so wifiBitwise
                // becomes 3. An empty list, or a first entry with a single field, leaves it 0.
                if (!isEmpty_dutList) {
                    // Without stripping the leading '<', the split would put an empty string first
                    // and the bitmask would stay 0.
                    if (dutList.startsWith("<")) {
                        dutList = dutList.substring(1);
                    };

                    String[] listData = dutList.split("<");
                    Log.d("k99", " listData : " + Arrays.toString(listData));

                    if (listData.length >= 1) {
                        // The second field of the first entry holds the Wi-Fi bitmask.
                        String[] descs = listData[0].split(">");

                        if (descs.length >= 2) {
                            String bitString = descs[1];
                            Log.d("k99", " bitString : " + bitString);

                            wifiBitwise = Integer.parseInt(bitString);
                        };
                    };
                };
                Log.d("k99", " wifiBitwise : " + wifiBitwise);

                // timesched defaults to "0" when absent, unlike the other string fields, which
                // default to empty.
                String timesched = apgObject.optString("timesched", "0");

                String expiretime = "";
                String endTimestamp = "";

                expiretime = apgObject.optString("expiretime", "");
                if (!expiretime.isEmpty()) {
                    // expiretime must hold exactly two comma-separated fields; any other count
                    // leaves endTimestamp empty. For a second field "AB1234Z", substring(2,
                    // length-1) drops two leading characters and one trailing one, giving "1234".
                    // A second field shorter than three characters throws, which ends decoding
                    // through the outer catch.
                    String[] times = expiretime.split(",");
                    Log.d("k99", " times : " + Arrays.toString(times));

                    if (times.length == 2) {
                        // The end timestamp is taken from the second field, trimmed at both ends.
                        endTimestamp = times[1].substring(2, times[1].length()-1);
                        Log.d("k99", " endTimestamp : " + endTimestamp);
                    };
                };

                String sched = apgObject.optString("sched", "");

                String security = "";
                String security_temp = apgObject.optString("security", "");
                boolean isEmpty = security_temp.isEmpty();

                if (!isEmpty) {
                    if (security_temp.startsWith("<")) {
                        security_temp = security_temp.substring(1);
                    };

                    // Take the security of the first entry whose band bits match the Wi-Fi bitmask.
                    String[] listData = security_temp.split("<");
                    // Entries need exactly five fields: the first is a band bitmask, the fourth
                    // the security value. With wifiBitwise 3 (binary 011), an entry starting with
                    // 4 gives 4 & 3 = 0 and is passed over, while one starting with 2 gives 2 and
                    // its fourth field is taken. If wifiBitwise is 0 nothing matches and security
                    // stays empty.
                    for (int j = 0; j < listData.length; j ++) {
                        String[] descs = listData[j].split(">");

                        if (descs.length == 5) {
                            int bit = Integer.parseInt(descs[0]);
                            int andResult = bit & wifiBitwise;

                            Log.d("k99", " andResult: " + andResult);
                            if (andResult != 0) {
                                Log.d("k99", " Bit match");
                                security = descs[3];
                                break;
                            };
                        };
                    };
                };

                String mlo = apgObject.optString("mlo", "");
                String apg_disabled = apgObject.optString("disabled", "");
                // When apg_rl has no disabled value, non-default rules fall back to the separate
                // NVRAM JSON string, using a key built from apg_idx. apg_idx "3" gives
                // "apg3_disabled", and a missing apg_idx gives "apg-1_disabled". The inner catch
                // keeps a malformed NVRAM string from discarding the rule, and apg_disabled then
                // stays empty.
                if (apg_disabled.isEmpty() && !isDefault && !device.sdnNvramJson.isEmpty()) {
                    String key = "apg"+apgObject.optString("apg_idx", "-1")+"_disabled";
                    try {
                        JSONObject nvramObject = new JSONObject(device.sdnNvramJson);
                        apg_disabled = nvramObject.optString(key, "");
                        Log.d("AiHome", "Get apg_disabled from JSON string : " + apg_disabled);
                    } catch (Exception e) {
                        Log.d("AiHome", "Get apg_disabled from NVRAM map exception.", e);
                    };
                };
                // Only logs; the value is stored unchanged below whatever it is.
                if (!apg_disabled.isEmpty() && "1".equals(apg_disabled)) {
                    Log.d("AiHome", "SDN old to new case - SDN name : " + name + " | apg_disabled : " + apg_disabled);
                };

                sdnRule.idx = idx;
                sdnRule.ssid = ssidName;
                sdnRule.sdnName = name;
                sdnRule.enable = enable;
                sdnRule.clientNum = clientNum;
                sdnRule.wifiBitwise = wifiBitwise;
                sdnRule.timeSched = timesched;
                sdnRule.endTimestamp = endTimestamp;
                sdnRule.sched = sched;
                sdnRule.security = security;
                sdnRule.mlo = mlo;
                sdnRule.apgDisabled = apg_disabled;
                sdnRule.status11be = apgObject.optString("11be", "");
                sdnRule.wifi7OnOff = sdnRuleObject.optString("wifi7_onoff", "");
                sdnRule.wifiMode = apgObject.optString("wifi_mode", "");
                sdnRule.iotMaxCmpt = apgObject.optString("iot_max_cmpt", "");
                // Default-named rules go to the first list despite its name; all remaining rules,
                // enabled or not, go to the second.
                if (isDefault) {
                    sdnEnabledRuleList.add(sdnRule);
                } else {
                    sdnOthersRuleList.add(sdnRule);
                };
            };
        } catch (Exception e) {
            Log.d("AiHome", "getSdnRuleList exception.", e);
        };

        // showDefault adds a header row before each group it shows, named after that group, even
        // when the group is empty. tabMode removes the default group with its header, and
        // showDisabled removes the other group with its header, so with both set the result is
        // empty.
        if (showDefault) {
            if (!tabMode) {
                SdnItem remoteItem = new SdnItem();
                remoteItem.viewType = 1;
                remoteItem.sdnName = SdnView.defaultSdnName;
                sdnRuleList.add(remoteItem);

                sdnRuleList.addAll(sdnEnabledRuleList);
            };
            if (!showDisabled) {
                SdnItem remoteItem = new SdnItem();
                remoteItem.viewType = 2;
                remoteItem.sdnName = SdnView.mainSdnName;
                sdnRuleList.add(remoteItem);

                sdnRuleList.addAll(sdnOthersRuleList);
            };
        } else {
            if (!tabMode) {
                sdnRuleList.addAll(sdnEnabledRuleList);
            };
            if (!showDisabled) {
                sdnRuleList.addAll(sdnOthersRuleList);
            }
        }

        return sdnRuleList;
    }

    /**
     * One display row. Real rules keep viewType 0 and have every field set by getSdnRuleList.
     * Header rows set only viewType (1 for the default group, 2 for the others) and sdnName,
     * leaving the rest null, false or 0.
     */
    public static class SdnItem {
        public int viewType = 0;
        public String idx;
        public String ssid;
        public String sdnName;
        public boolean enable;
        public int clientNum;
        public int wifiBitwise;         // bitwise of dut_list
        public String timeSched;
        public String endTimestamp;     // from expiretime
        public String sched;
        public String security;
        public String mlo;
        public String apgDisabled;  // for sdn old to new
        public String status11be;
        public String wifi7OnOff;
        public String wifiMode;
        public String iotMaxCmpt;
    }
}
