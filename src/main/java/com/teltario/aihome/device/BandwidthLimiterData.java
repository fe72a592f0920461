/*
 * Edits and merges bandwidth-limit rule strings, whose entries are joined by '<' and whose fields
 * are joined by '>' as enabled, key, download, upload and order. applyRuleChanges rewrites an
 * existing string from a JSON object keyed by MAC or IP address, while mergeRules combines two
 * strings through putRules and the nested RuleItem parser. Both drop disabled entries and renumber
 * order from 0 in output sequence. The class holds no state between calls.
 */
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

public class BandwidthLimiterData {

    /**
     * Parsed form of one entry; order is reassigned before serialize writes it back out.
     */
    private static class RuleItem {
        String download;
        String enabled;
        String key;
        int order;
        String upload;

        /**
         * Needs at least five '>' fields, and keys that are neither form yield null. The stored
         * order is ignored and replaced by order, so "1>aa:bb:cc:dd:ee:01>100>50>7" with order 0
         * gives key "AA:BB:CC:DD:EE:01" and order 0.
         */
        static RuleItem parse(String entry, int order) {
            String[] fields = entry.split(">");
            if (fields.length < 5) {
                return null;
            }
            String key = fields[1].trim().toUpperCase();
            if (!ASStringTool.isMacAddressColonOnly(key) && !ASStringTool.isValidIpAddress(key)) {
                return null;
            }
            RuleItem ruleItem = new RuleItem();
            ruleItem.enabled = fields[0];
            ruleItem.key = key;
            ruleItem.download = fields[2];
            ruleItem.upload = fields[3];
            ruleItem.order = order;
            return ruleItem;
        }

        /**
         * Only the exact string "1" counts as enabled; any other value, including empty, makes
         * mergeRules drop the entry.
         */
        boolean isEnabled() {
            return this.enabled.equals("1");
        }

        String serialize() {
            return this.enabled + ">" + this.key + ">" + this.download + ">" + this.upload + ">" + this.order;
        }
    }

    /**
     * Invalid entries are skipped. With replace true a later entry replaces an earlier one for the
     * same key; with replace false an existing key is kept.
     */
    private void putRules(String rules, Map<String, RuleItem> map, boolean replace) {
        if (rules == null || rules.isEmpty()) {
            return;
        }
        for (String entry : rules.split("<")) {
            // Order 0 is a placeholder here, because mergeRules overwrites it when writing.
            RuleItem item = RuleItem.parse(entry, 0);
            if (item != null) {
                if (replace) {
                    map.put(item.key, item);
                } else {
                    map.putIfAbsent(item.key, item);
                }
            }
        }
    }

    /**
     * Applies per-key JSON changes to the rule string. Only MAC or IP keys count, and if none are
     * present rules comes back unchanged. Otherwise rules must be non-null.
     */
    public String applyRuleChanges(String rules, JSONObject changes) throws JSONException {
        boolean delete;
        String joined;
        Log.d("BandwidthLimiterData", "BandwidthLimiterData new Rule: " + changes.toString());
        // Parallel lists: index j in changedKeys matches index j in changedRules, and the two are
        // shortened together when a key is used.
        ArrayList changedKeys = new ArrayList();
        ArrayList changedRules = new ArrayList();
        Iterator<String> keys = changes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (ASStringTool.isMacAddressColonOnly(key) || ASStringTool.isValidIpAddress(key)) {
                JSONObject change = changes.getJSONObject(key);
                changedKeys.add(key);
                changedRules.add(change);
            }
        }
        if (changedKeys.size() == 0) {
            return rules;
        }
        // Each stored key is written at most once, because seenKeys drops any later entry with the
        // same key even if its other fields differ.
        String[] entries = rules.split("<");
        HashMap seenKeys = new HashMap();
        int order = 0;
        String result = "";
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            // Empty pieces, such as those from a leading '<' or from "<<", are skipped. Missing
            // fields default to empty strings, so an entry too short to hold a key is then dropped
            // by the key test.
            if (entry.length() != 0) {
                String[] fields = entry.split(">");
                String enabled = fields.length > 0 ? fields[0] : "";
                String key = fields.length > 1 ? fields[1].trim().toUpperCase() : "";
                String download = fields.length > 2 ? fields[2] : "";
                String upload = fields.length > 3 ? fields[3] : "";
                String storedOrder = fields.length > 4 ? fields[4] : "";
                if (ASStringTool.isMacAddressColonOnly(key) || ASStringTool.isValidIpAddress(key)) {
                    if (!seenKeys.containsKey(key)) {
                        seenKeys.put(key, "1");
                        int j = 0;
                        while (true) {
                            if (j >= changedKeys.size()) {
                                delete = false;
                                break;
                            } else if (key.equalsIgnoreCase((String) changedKeys.get(j))) {
                                // A matching change replaces enabled, download and upload
                                // entirely, and any field absent from the JSON becomes empty
                                // rather than keeping its stored value. For example, a change
                                // holding only download "200", applied to an enabled entry with
                                // download 100 and upload 50, produces enabled empty, download 200
                                // and upload empty; it is still kept because empty is not "0".
                                JSONObject change = (JSONObject) changedRules.get(j);
                                String enable = change.has("enable") ? change.getString("enable") : "";
                                download = change.has("download") ? change.getString("download") : "";
                                upload = change.has("upload") ? change.getString("upload") : "";
                                String command = change.has("command") ? change.getString("command") : "";
                                // Removing the used change means it is applied once and is not
                                // appended again as a new rule after the loop.
                                changedKeys.remove(j);
                                changedRules.remove(j);
                                delete = command.equalsIgnoreCase("delete");
                                enabled = enable;
                                break;
                            } else {
                                j++;
                            }
                        }
                        // An entry is kept unless it is deleted or explicitly set to "0". order
                        // counts only kept entries, so the numbering closes up over removed ones.
                        if (!delete && !enabled.equals("0")) {
                            String item = enabled + ">" + key + ">" + download + ">" + upload + ">" + String.valueOf(order);
                            ASLog.d("BandwidthLimiterData", "item = " + item);
                            if (result.length() != 0) {
                                item = result + "<" + item;
                            }
                            order++;
                            result = item;
                        }
                    }
                }
            }
        }
        // Changes for keys not found in rules are appended as new entries in the JSON object's key
        // order, continuing the order count. A delete, or an enable of "0", for an unknown key
        // adds nothing.
        for (int j = 0; j < changedKeys.size(); j++) {
            String key = (String) changedKeys.get(j);
            JSONObject change = (JSONObject) changedRules.get(j);
            String enabled = change.has("enable") ? change.getString("enable") : "";
            String download = change.has("download") ? change.getString("download") : "";
            String upload = change.has("upload") ? change.getString("upload") : "";
            if (!(change.has("command") ? change.getString("command") : "").equalsIgnoreCase("delete") && !enabled.equals("0")) {
                String item = enabled + ">" + key + ">" + download + ">" + upload + ">" + String.valueOf(order);
                ASLog.d("BandwidthLimiterData", "item = " + item);
                if (result.length() != 0) {
                    joined = result + "<" + item;
                } else {
                    joined = item;
                }
                order++;
                result = joined;
            }
        }
        ASLog.d("BandwidthLimiterData", "rule = " + result);
        if (result.length() == 0) {
            return "";
        }
        return result;
    }

    public String mergeRules(String rules, String fallbackRules) {
        // The LinkedHashMap's insertion order fixes the output order: keys from rules come first,
        // then keys found only in fallbackRules.
        LinkedHashMap<String, RuleItem> byKey = new LinkedHashMap<>();
        // rules goes first with replace true, so its last entry for each key wins, and
        // fallbackRules can only add keys that rules lacks. For example, if rules has key X stored
        // with order 3 and fallbackRules has X and Y, the output holds X taken from rules at order
        // 0, then Y at order 1.
        putRules(rules, byKey, true);
        putRules(fallbackRules, byKey, false);
        StringBuilder sb = new StringBuilder();
        int order = 0;
        for (RuleItem ruleItem : byKey.values()) {
            // Disabled entries are dropped without using up an order number, so output order runs
            // 0, 1, 2 with no gaps.
            if (ruleItem.isEnabled()) {
                int nextOrder = order + 1;
                ruleItem.order = order;
                if (sb.length() > 0) {
                    sb.append("<");
                }
                sb.append(ruleItem.serialize());
                order = nextOrder;
            }
        }
        return sb.toString();
    }
}
