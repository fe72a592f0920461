package com.teltario.aihome.device;

import android.util.Log;

import com.teltario.engine.ASLog;
import com.teltario.engine.ASStringTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits bandwidth rule strings. Entries are joined by "<" and each holds
 * enable>key>download>upload>order, keyed by a colon MAC or an IP address.
 */
public class BandwidthLimiterData {

    private static class RuleItem {
        String download;
        String enabled;
        String key;
        int order;
        String upload;

        /**
         * Needs at least five '>' fields, and keys that are neither form yield null. The stored
         * order is ignored and replaced by i, so "1>aa:bb:cc:dd:ee:01>100>50>7" with i=0 gives key
         * "AA:BB:CC:DD:EE:01" and order 0.
         */
        static RuleItem parse(String str, int i) {
            String[] split = str.split(">");
            if (split.length < 5) {
                return null;
            }
            String trim = split[1].trim().toUpperCase();
            if (!ASStringTool.isMacAddressColonOnly(trim) && !ASStringTool.isValidIpAddress(trim)) {
                return null;
            }
            RuleItem ruleItem = new RuleItem();
            ruleItem.enabled = split[0];
            ruleItem.key = trim;
            ruleItem.download = split[2];
            ruleItem.upload = split[3];
            ruleItem.order = i;
            return ruleItem;
        }

        /**
         * Only the exact string "1" counts as enabled.
         */
        boolean isEnabled() {
            return this.enabled.equals("1");
        }

        String serialize() {
            return this.enabled + ">" + this.key + ">" + this.download + ">" + this.upload + ">" + this.order;
        }
    }

    /**
     * Invalid entries are skipped. With z true a later entry replaces an earlier one for the same
     * key; with z false an existing key is kept.
     */
    private void putRules(String str, Map<String, RuleItem> map, boolean z) {
        if (str == null || str.isEmpty()) {
            return;
        }
        for (String str2 : str.split("<")) {
            RuleItem parse = RuleItem.parse(str2, 0);
            if (parse != null) {
                if (z) {
                    map.put(parse.key, parse);
                } else {
                    map.putIfAbsent(parse.key, parse);
                }
            }
        }
    }

    /**
     * Applies per-key JSON changes to the rule string. Only MAC or IP keys count, and if none are
     * present str comes back unchanged. Otherwise str must be non-null.
     */
    public String applyRuleChanges(String str, JSONObject jSONObject) throws JSONException {
        boolean z;
        String str2;
        Log.d("BandwidthLimiterData", "BandwidthLimiterData new Rule: " + jSONObject.toString());
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        Iterator<String> keys = jSONObject.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            if (ASStringTool.isMacAddressColonOnly(next) || ASStringTool.isValidIpAddress(next)) {
                JSONObject jSONObject2 = jSONObject.getJSONObject(next);
                arrayList.add(next);
                arrayList2.add(jSONObject2);
            }
        }
        if (arrayList.size() == 0) {
            return str;
        }
        String[] split = str.split("<");
        HashMap hashMap = new HashMap();
        int i = 0;
        String str3 = "";
        // Existing entries keep their position, only the first of duplicate keys is used, and
        // order is renumbered from 0.
        for (int i2 = 0; i2 < split.length; i2++) {
            String str4 = split[i2];
            if (str4.length() != 0) {
                String[] split2 = str4.split(">");
                String str5 = split2.length > 0 ? split2[0] : "";
                String upperCase = split2.length > 1 ? split2[1].trim().toUpperCase() : "";
                String str6 = split2.length > 2 ? split2[2] : "";
                String str7 = split2.length > 3 ? split2[3] : "";
                String str8 = split2.length > 4 ? split2[4] : "";
                if (ASStringTool.isMacAddressColonOnly(upperCase) || ASStringTool.isValidIpAddress(upperCase)) {
                    if (!hashMap.containsKey(upperCase)) {
                        hashMap.put(upperCase, "1");
                        int i3 = 0;
                        while (true) {
                            if (i3 >= arrayList.size()) {
                                z = false;
                                break;
                            } else if (upperCase.equalsIgnoreCase((String) arrayList.get(i3))) {
                                JSONObject jSONObject3 = (JSONObject) arrayList2.get(i3);
                                String string = jSONObject3.has("enable") ? jSONObject3.getString("enable") : "";
                                str6 = jSONObject3.has("download") ? jSONObject3.getString("download") : "";
                                str7 = jSONObject3.has("upload") ? jSONObject3.getString("upload") : "";
                                String string2 = jSONObject3.has("command") ? jSONObject3.getString("command") : "";
                                arrayList.remove(i3);
                                arrayList2.remove(i3);
                                z = string2.equalsIgnoreCase("delete");
                                str5 = string;
                                break;
                            } else {
                                i3++;
                            }
                        }
                        // Entries marked delete or with enable "0" are dropped. An unmatched entry
                        // keeps its own enable value, so one already "0" is dropped too.
                        if (!z && !str5.equals("0")) {
                            String str9 = str5 + ">" + upperCase + ">" + str6 + ">" + str7 + ">" + String.valueOf(i);
                            ASLog.d("BandwidthLimiterData", "item = " + str9);
                            if (str3.length() != 0) {
                                str9 = str3 + "<" + str9;
                            }
                            i++;
                            str3 = str9;
                        }
                    }
                }
            }
        }
        for (int i4 = 0; i4 < arrayList.size(); i4++) {
            String str12 = (String) arrayList.get(i4);
            JSONObject jSONObject4 = (JSONObject) arrayList2.get(i4);
            String string3 = jSONObject4.has("enable") ? jSONObject4.getString("enable") : "";
            String string4 = jSONObject4.has("download") ? jSONObject4.getString("download") : "";
            String string5 = jSONObject4.has("upload") ? jSONObject4.getString("upload") : "";
            if (!(jSONObject4.has("command") ? jSONObject4.getString("command") : "").equalsIgnoreCase("delete") && !string3.equals("0")) {
                String str13 = string3 + ">" + str12 + ">" + string4 + ">" + string5 + ">" + String.valueOf(i);
                ASLog.d("BandwidthLimiterData", "item = " + str13);
                if (str3.length() != 0) {
                    str2 = str3 + "<" + str13;
                } else {
                    str2 = str13;
                }
                i++;
                str3 = str2;
            }
        }
        ASLog.d("BandwidthLimiterData", "rule = " + str3);
        if (str3.length() == 0) {
            return "";
        }
        return str3;
    }

    public String mergeRules(String str, String str2) {
        LinkedHashMap<String, RuleItem> linkedHashMap = new LinkedHashMap<>();
        putRules(str, linkedHashMap, true);
        putRules(str2, linkedHashMap, false);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (RuleItem ruleItem : linkedHashMap.values()) {
            if (ruleItem.isEnabled()) {
                int i2 = i + 1;
                ruleItem.order = i;
                if (sb.length() > 0) {
                    sb.append("<");
                }
                sb.append(ruleItem.serialize());
                i = i2;
            }
        }
        return sb.toString();
    }
}
