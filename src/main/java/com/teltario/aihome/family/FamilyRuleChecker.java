/*
 * Checks proposed parental-control changes against the current device's rule limits before they
 * are saved; when a limit would be exceeded, it shows an alert dialog and returns false. The
 * constructor reads the current device from AiHomeEngine and sets the static limits from its
 * parentalControlVersion. Because the limits are static, all instances share them, and they
 * reflect the most recently constructed checker. Counts come from the device's cached data: wrs
 * rules from the JSON array wrs_rule in wrsRuleData, and multi-filter MACs and daytime entries
 * from delimited strings in parentalControlData. Parse failures are swallowed and usually leave a
 * count of zero, so the check then rests on the new items alone.
 */
package com.teltario.aihome.family;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.teltario.aihome.R;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.JSONUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyRuleChecker {
    private Context context;
    private ASDevice device;
    /**
     * Static, so assigning it in one constructor changes it for every checker; 16 applies until a
     * constructor runs and for devices below parentalControlVersion 1.
     */
    private static int maxWrsRuleCount = 16;
    private static int maxMultiFilterMacCount = 16;
    private static int maxMacFilterDaytimeCount = 64;
    /**
     * Fixed from ASDevice.MAX_ARK_RULES when the class loads, and used only for the dialog text in
     * checkArkRules.
     */
    private static int maxArkRuleCount = ASDevice.MAX_ARK_RULES;

    public FamilyRuleChecker(Context context) {
        this.context = context;
        device = AiHomeEngine.getInstance().currentDevice;

        // Version 1 or higher takes the limits the device reports; older devices get 16 for all
        // three.
        if (device.parentalControlVersion >= 1) {
            maxMacFilterDaytimeCount = device.maxScheduleRuleCount;
            maxWrsRuleCount = device.maxWrsRuleCount;
            maxMultiFilterMacCount = device.maxMultiFilterMacCount;
        } else {
            maxMacFilterDaytimeCount = 16;
            maxWrsRuleCount = 16;
            maxMultiFilterMacCount = 16;
        }
    }

    // return to check if the client list size is valid
    public boolean checkClientLists(List fstList, List sndList) {
        // Each list may hold up to MAX_LIST_LENGTH entries. A list exactly at the limit passes and
        // one more fails. The first list is checked first, so at most one dialog appears.
        if (fstList.size() > ContentArkRawDataManager.MAX_LIST_LENGTH) {
            showRuleLimitDialog();
            return false;
        }

        if (sndList.size() > ContentArkRawDataManager.MAX_LIST_LENGTH) {
            showRuleLimitDialog();
            return false;
        }

        return true;
    }

    private void showRuleLimitDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.ER_speedtest_failed);
        // The "%1$@" and "%2$@" placeholders are filled by plain text replacement with the rule
        // name and ContentArkRawDataManager.MAX_LIST_LENGTH; every caller gets this same length in
        // the text, including the wrs rule checks.
        String errorMessage = context.getString(R.string.MSG_exceed_limit)
                .replace("%1$@", context.getString(R.string.FILTER_rule_2))
                .replace("%2$@", Integer.toString(ContentArkRawDataManager.MAX_LIST_LENGTH));
        errorMessage += context.getString(R.string.MSG_reset_try_again);
        dialog.setMessage(errorMessage);
        dialog.setPositiveButton(R.string.Btn_ok, null);
        dialog.show();
    }

    public boolean checkNewDeviceLimit(int newDeviceSize)
    {
        // Uses a fixed limit of 16 clients whatever the device version. With 14 existing clients,
        // adding 2 gives 16 and passes, while adding 3 gives 17 and fails.
        if (device.parentalControlClients.size() + newDeviceSize > 16) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.ER_speedtest_failed);
            String errorMessage = context.getString(R.string.MSG_pc_exceed_limit);
            errorMessage = errorMessage.replace("%@", Integer.toString(16));
            errorMessage += context.getString(R.string.MSG_reset_try_again);
            dialog.setMessage(errorMessage);
            dialog.setPositiveButton(R.string.Btn_ok, null);
            dialog.show();

            return false;
        }
        return true;
    }

    public boolean checkWrsRuleLimit(int incremental)
    {
        int ruleNumber = 0;
        try {
            // If wrsRuleData cannot be parsed or lacks wrs_rule, ruleNumber stays 0 and only the
            // increment is compared with the limit.
            JSONObject json = JSONUtils.parseJson(device.wrsRuleData);
            JSONArray wrsRuleArray = json.getJSONArray("wrs_rule");
            ruleNumber = wrsRuleArray.length();
        } catch (Exception e) {
            e.toString();
        }

        // For example, 15 existing rules plus 2 new ones against a limit of 16 gives 17, so the
        // dialog shows and false is returned.
        if (ruleNumber + incremental > maxWrsRuleCount) {
            showRuleLimitDialog();
            return false;
        }
        return true;
    }

    public boolean checkWrsRuleClients(List clients) {
        // Unlike checkWrsRuleLimit, this counts the rules after merging, so a client that already
        // owns a rule is not counted twice.
        int combinedCount = countCombinedRules(clients);
        if (combinedCount > maxWrsRuleCount) {
            showRuleLimitDialog();
            return false;
        }
        return true;
    }

    private int countCombinedRules(List clients) {
        int combinedCount = 0;
        int ruleCount = 0;
        try {
            JSONObject json = JSONUtils.parseJson(device.wrsRuleData);
            JSONArray wrsRuleArray = json.getJSONArray("wrs_rule");
            ruleCount = wrsRuleArray.length();
            // For each existing rule, checks whether its MAC matches any given client's uuid, both
            // trimmed and compared ignoring case; break keeps one rule from being counted more
            // than once.
            for (int i = 0; i < wrsRuleArray.length(); i++) {
                JSONObject obj = wrsRuleArray.getJSONObject(i);
                String deviceMac = obj.getString("mac").trim();
                for (int j = 0; j < clients.size(); j++) {
                    ASClient client = (ASClient)clients.get(j);
                    if (deviceMac.equalsIgnoreCase(client.uuid.trim())) {
                        combinedCount++;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.toString();
        }

        // Existing rules plus clients minus matched rules: 10 rules and 4 clients, of which 3
        // match, gives 10 + 4 − 3 = 11. If parsing fails before the array is read, the result is
        // just clients.size().
        combinedCount = ruleCount + clients.size() - combinedCount;
        return combinedCount;
    }

    private int countMultiFilterMacs() {
        int multiFilterMacCount = 0;

        try {
            JSONObject json = JSONUtils.parseJson(device.parentalControlData);
            String MULTIFILTER_MAC = json.has("MULTIFILTER_MAC") ? json.getString("MULTIFILTER_MAC") : "";

            if (MULTIFILTER_MAC.length() == 0)
                return 0;

            // Entries are separated by '>', so "a>b>c" counts 3. String.split drops trailing empty
            // parts, so "a>b>" counts 2; a missing or empty value counts 0.
            String[] multiFilterMacArray = MULTIFILTER_MAC.split(">"); // expected format: "mac1>mac2>mac3>mac4>mac5"
            if (multiFilterMacArray != null) {
                multiFilterMacCount = multiFilterMacArray.length;
            }
        } catch (Exception e) {
            e.toString();
        }

        return multiFilterMacCount;
    }

    // Check if the MULTIFILTER_MAC contains given filter MAC
    public boolean isMultiFilterMac(String macString) {
        String MULTIFILTER_MAC = "";
        try {
            JSONObject json = JSONUtils.parseJson(device.parentalControlData);
            MULTIFILTER_MAC = json.has("MULTIFILTER_MAC") ? json.getString("MULTIFILTER_MAC") : "";

            if (MULTIFILTER_MAC.length() == 0)
                return false;

            // Each '>'-separated entry is compared with macString exactly, ignoring case but
            // without trimming; any parse error gives false.
            String[] multiFilterMacArray = MULTIFILTER_MAC.split(">"); // expected format: "mac1>mac2>mac3>mac4>mac5"
            for (int i = 0; i < multiFilterMacArray.length; i++) {
                if (multiFilterMacArray[i].equalsIgnoreCase(macString))
                    return true;
            }
        } catch (Exception e) {
            e.toString();
        }

        return false;
    }

    private int countMacFilterDaytimes() {
        int daytimeCount = 0;

        try {
            JSONObject json = JSONUtils.parseJson(device.parentalControlData);
            String MULTIFILTER_MACFILTER_DAYTIME = "";
            // Only devices at parentalControlVersion 1 or higher are counted, using the V2 key;
            // older devices always count 0 here.
            if (device.parentalControlVersion >= 1) {
                MULTIFILTER_MACFILTER_DAYTIME = json.has("MULTIFILTER_MACFILTER_DAYTIME_V2") ? json.getString("MULTIFILTER_MACFILTER_DAYTIME_V2") : "";
            }

            if (MULTIFILTER_MACFILTER_DAYTIME.length() == 0)
                return 0;

            // Every part between '<' and '>' separators is counted
            String[] multiFilterDaytimeArray = MULTIFILTER_MACFILTER_DAYTIME.split("<|>");
            if (multiFilterDaytimeArray != null) {
                // For example, "p<q>r<s" splits into 4 parts, so it counts 4.
                daytimeCount = multiFilterDaytimeArray.length;
            }
        } catch (Exception e) {
            e.toString();
        }

        return daytimeCount;
    }

    // Return to check if the day time interval string is within limit
    public boolean checkMacFilterDaytimeLimit(int incremental) {
        // The limit is the device's maxScheduleRuleCount on version 1 or later and 16 otherwise;
        // that limit is quoted in the message and also logged.
        if (countMacFilterDaytimes() + incremental > maxMacFilterDaytimeCount) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.ER_speedtest_failed);
            String errorMessage = context.getString(R.string.MSG_pc_exceed_limit);

            errorMessage = errorMessage.replace("%@", Integer.toString(maxMacFilterDaytimeCount));
            errorMessage += context.getString(R.string.MSG_reset_try_again);
            dialog.setMessage(errorMessage);
            dialog.setPositiveButton(R.string.Btn_ok, null);
            dialog.show();

            Log.d("AiHome", "over rule number:" + maxMacFilterDaytimeCount);

            return false;
        }
        return true;
    }

    // Checks that adding the given number of MACs stays within the multi-filter limit
    public boolean checkMultiFilterMacLimit(int incremental)
    {
        // With "a>b>c" stored and a limit of 16, adding 13 gives 16 and passes, while adding 14
        // fails.
        if (countMultiFilterMacs() + incremental > maxMultiFilterMacCount) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.ER_speedtest_failed);
            String errorMessage = context.getString(R.string.MSG_pc_exceed_limit);

            errorMessage = errorMessage.replace("%@", Integer.toString(maxMultiFilterMacCount));
            errorMessage += context.getString(R.string.MSG_reset_try_again);
            dialog.setMessage(errorMessage);
            dialog.setPositiveButton(R.string.Btn_ok, null);
            dialog.show();

            return false;
        }
        return true;
    }

    public int countTimeIntervals(String timeIntervalData) {
        if (timeIntervalData == null) {
            return 0;
        } else if (timeIntervalData.isEmpty()) {
            return 0;
        } else {
            // Intervals are separated by '<', so "x<y<z" counts 3; null and empty both count 0,
            // and a trailing separator is dropped by split, so "x<" counts 1.
            String[] temp = timeIntervalData.split("<");
            int count = temp.length;
            return count;
        }
    }

    // Checks that the ark rules stay within the limit
    public boolean checkArkRules(JSONObject arkDataJson) {
        try {
            // collectArkRules builds the rule list from arkDataJson; its size may not exceed
            // ASDevice.MAX_ARK_RULES, so a list exactly at the limit passes.
            if (device.collectArkRules(arkDataJson).size() > ASDevice.MAX_ARK_RULES) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(R.string.ER_speedtest_failed);
                String errorMessage = context.getString(R.string.MSG_exceed_limit)
                        .replace("%1$@", context.getString(R.string.MULTIFILTER_MULTIFILTER))
                        .replace("%2$@", Integer.toString(maxArkRuleCount));
                errorMessage += context.getString(R.string.MSG_reset_try_again);
                dialog.setMessage(errorMessage);
                dialog.setPositiveButton(R.string.Btn_ok, null);
                dialog.show();

                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            // Any exception while collecting the rules ends in returning false without showing a
            // dialog.
            e.printStackTrace();
        }

        return false;
    }
}
