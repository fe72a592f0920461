package com.teltario.aihome.family;

import android.util.Log;

import com.teltario.engine.ASClient;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Reads and writes the settings JSON: "ark_iam_ct_list" plus four app lists. Each list is
 * '<'-separated entries of the form "flag>key>value".
 */
public class ContentArkRawDataManager {
    public static class Request {
        String key;
        String value;
        int type;
        boolean deleted;

        /**
         * When deleted is set, the entry with this key is dropped. Otherwise value replaces that
         * entry's value, or becomes a new entry if no entry has the key.
         */
        public Request(String key, String value, int type, boolean deleted) {
            this.key = key;
            this.value = value;
            this.type = type;
            this.deleted = deleted;
        }
    }

    public static int STATE_ON = 1;
    public static int STATE_PARTIAL = 2;

    /**
     * Cap on app entries written. packSettingsJson spreads them over four lists of 16 and drops
     * any beyond 64.
     */
    public static int MAX_LIST_LENGTH = 64;

    /**
     * Accepts flag "0" or "1", a key of hex digits, ':' and '.', and any value, such as
     * "1>AA:BB:CC:DD:EE:FF>2,3>9". The key must also be a MAC or resolve as an IP address,
     * otherwise this returns null.
     */
    private Matcher parseEntry(String entry) {
        Pattern pattern = Pattern.compile("^([01])>([a-fA-F0-9:.]+)>(.*)$");
        Matcher matcher = pattern.matcher(entry);

        if (matcher.matches()) {
            String key = matcher.group(2);

            Pattern macPattern = Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$");
            Matcher macMatcher = macPattern.matcher(key);
            if (macMatcher.matches()) {
                return matcher;
            }

            try {
                InetAddress address = InetAddress.getByName(key);
                if (address instanceof Inet6Address || address instanceof Inet4Address) {
                    return matcher;
                }
            } catch (Exception e) {
                // A lookup failure is only logged, and the entry is rejected.
                Log.i("AiHome", "ContentArkRawDataManager - getMatcher: " + e);
            }
        }
        return null;
    }

    private void applyClientEntries(String raw) {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        // Keys are matched to client uuids ignoring case. The flag sets blocked and the value
        // becomes modelName.
        String[] entries = raw.split("<");
        for (String entry : entries) {
            Matcher matcher = parseEntry(entry);
            if (matcher != null) {
                String blockStatus = matcher.group(1);
                String key = matcher.group(2);
                String value = matcher.group(3);

                for (int j = 0; j < device.clientList.size(); j++) {
                    ASClient client = device.clientList.get(j);
                    if (client.uuid.equalsIgnoreCase(key)) {
                        client.blocked = blockStatus.equals("1");
                        client.modelName = value;
                    }
                }
            }
        }
    }

    /**
     * Copies parsed entries into outputList with pending requests applied. Entries that fail
     * parseEntry or have an empty value are dropped.
     */
    private void appendFilteredEntries(List<String> outputList, String raw, List<Request> requests) {
        if (outputList == null) {
            return;
        }

        String[] entries = raw.split("<");
        for (String entry : entries) {
            Matcher matcher = parseEntry(entry);
            if (matcher != null) {
                String key = matcher.group(2);
                String value = matcher.group(3);

                if (value.isEmpty()) {
                    continue;
                }

                boolean deleted = false;

                Iterator<Request> iterator = requests.iterator();
                while (iterator.hasNext()) {
                    Request request = iterator.next();

                    if (!request.key.equalsIgnoreCase(key)) {
                        continue;
                    }

                    if (request.deleted) {
                        deleted = true;
                    } else {
                        entry = entry.replace(value, request.value);
                    }
                    // A matched request is removed so that callers can append the leftovers as new
                    // entries. Only the first request with a given key is consumed.
                    iterator.remove();
                    break;
                }

                if (!deleted) {
                    outputList.add(entry);
                }
            }
        }
    }

    /**
     * appRequests is consumed: matched requests are removed from it.
     */
    public List<String> buildAppListEntries(List<Request> appRequests) {
        List<String> dest = new ArrayList<>();
        String list1 = "", list2 = "", list3 = "", list4 = "";

        try {
            String current = AiHomeEngine.getInstance().currentDevice.arkContentJson;

            // Any read or parse failure returns an empty list, so no existing entries are kept.
            JSONObject jsonObject = new JSONObject(current);
            list1 = jsonObject.optString("ark_iam_app_list1", "");
            list2 = jsonObject.optString("ark_iam_app_list2", "");
            list3 = jsonObject.optString("ark_iam_app_list3", "");
            list4 = jsonObject.optString("ark_iam_app_list4", "");

        } catch (Exception e) {
            Log.e("AiHome", ContentArkViewModel.class.getSimpleName(), e);
            return dest;
        }

        // The four lists are read in order, so entries keep their original order in dest.
        appendFilteredEntries(dest, list1, appRequests);
        appendFilteredEntries(dest, list2, appRequests);
        appendFilteredEntries(dest, list3, appRequests);
        appendFilteredEntries(dest, list4, appRequests);

        if (!appRequests.isEmpty()) {
            for (Request request : appRequests) {
                if (request.deleted) {
                    continue;
                }

                if (request.value.isEmpty()) {
                    continue;
                }

                // New entries always start with flag "1".
                String entry = "1>" + request.key + ">" + request.value;
                dest.add(entry);
            }
        }
        return dest;
    }

    /**
     * Same rules as buildAppListEntries, except that a parse failure continues with an empty list,
     * so only new requests are returned.
     */
    public List<String> buildCategoryEntries(List<Request> categoryRequests) {
        List<String> dest = new ArrayList<>();
        String categoryList = "";

        try {
            categoryList = new JSONObject(AiHomeEngine.getInstance().currentDevice.arkContentJson).optString("ark_iam_ct_list", "");
        } catch (Exception e) {
            Log.e("AiHome", ContentArkViewModel.class.getSimpleName(), e);
        }

        String[] entries = categoryList.split("<");
        for (String entry : entries) {
            Matcher matcher = parseEntry(entry);
            if (matcher != null) {
                String key = matcher.group(2);
                String value = matcher.group(3);

                if (value.isEmpty()) {
                    continue;
                }

                boolean deleted = false;

                Iterator<Request> iterator = categoryRequests.iterator();
                while (iterator.hasNext()) {
                    Request request = iterator.next();

                    if (!request.key.equalsIgnoreCase(key)) {
                        continue;
                    }

                    if (request.deleted) {
                        deleted = true;
                    } else {
                        entry = entry.replace(value, request.value);
                    }
                    iterator.remove();
                    break;
                }

                if (!deleted) {
                    dest.add(entry);
                }
            }
        }

        if (!categoryRequests.isEmpty()) {
            for (Request request : categoryRequests) {
                if (request.deleted) {
                    continue;
                }

                if (request.value.isEmpty()) {
                    continue;
                }

                String entry = "1>" + request.key + ">" + request.value;
                dest.add(entry);
            }
        }
        return dest;
    }

    /**
     * Category requests are applied first. Both request lists are consumed.
     */
    public String buildSettingsJson(List<Request> categoryRequests, List<Request> appRequests) {
        List<String> categories = buildCategoryEntries(categoryRequests);
        List<String> apps = buildAppListEntries(appRequests);
        return packSettingsJson(categories, apps);
    }

    public String packSettingsJson(List<String> categoryEntries, List<String> appEntries) {
        String categoryList = "";
        String appList1 = "";
        String appList2 = "";
        String appList3 = "";
        String appList4 = "";

        if (appEntries != null) {
            // 64 / 4 = 16 per list. For example, 40 entries fill lists 1 and 2, put 8 in list 3,
            // and leave list 4 as "".
            int listLength = ContentArkRawDataManager.MAX_LIST_LENGTH / 4;

            // AppList 1
            appList1 = String.join("<", appEntries.subList(0, Math.min(listLength, appEntries.size())));

            // AppList 2
            if (appEntries.size() > listLength) {
                appList2 = String.join("<", appEntries.subList(listLength, Math.min(listLength * 2, appEntries.size())));
            }

            // AppList 3
            if (appEntries.size() > listLength * 2) {
                appList3 = String.join("<", appEntries.subList(listLength * 2, Math.min(listLength * 3, appEntries.size())));
            }

            // AppList 4
            if (appEntries.size() > listLength * 3) {
                appList4 = String.join("<", appEntries.subList(listLength * 3, Math.min(listLength * 4, appEntries.size())));
            }
        }

        if (categoryEntries != null) {
            categoryList = String.join("<", categoryEntries);
        }

        // Lists that received no entries are still written, as "".
        JSONObject result = new JSONObject();

        try {
            result.put("ark_iam_ct_list", categoryList);

            result.put("ark_iam_app_list1", appList1);
            result.put("ark_iam_app_list2", appList2);
            result.put("ark_iam_app_list3", appList3);
            result.put("ark_iam_app_list4", appList4);
        } catch (Exception e) {
            // Do nothing
        }
        return result.toString();
    }

    /**
     * Every client's fields are reset first, so clients missing from raw end up offline and
     * unblocked with empty values.
     */
    public void updateClientArkContent(String raw) {
        Log.d(FamilyContentBlockArkFragment.TAG, "updateClientArkContent input = " + raw);

        ASDevice device = AiHomeEngine.getInstance().currentDevice;

        for (int i = 0; i < device.clientList.size(); i++) {
            ASClient client = device.clientList.get(i);
            client.firmwareVersion = "";
            client.modelName = "";
            client.online = false;
            client.blocked = false;
        }

        try {
            JSONObject jsonObject = new JSONObject(raw);
            String categoryList = jsonObject.optString("ark_iam_ct_list", "");
            String applist1 = jsonObject.optString("ark_iam_app_list1", "");
            String applist2 = jsonObject.optString("ark_iam_app_list2", "");
            String applist3 = jsonObject.optString("ark_iam_app_list3", "");
            String applist4 = jsonObject.optString("ark_iam_app_list4", "");

            // Category entries: the flag sets online, and the value becomes firmwareVersion. The
            // value may itself contain '>', as in "2,3>9".
            String[] entries = categoryList.split("<");
            for (String entry : entries) {
                Matcher matcher = parseEntry(entry);
                if (matcher != null) {
                    String onlineStatus = matcher.group(1);
                    String key = matcher.group(2);
                    String value = matcher.group(3);

                    for (int j = 0; j < device.clientList.size(); j++) {
                        ASClient client = device.clientList.get(j);
                        if (client.uuid.equalsIgnoreCase(key)) {
                            client.online = onlineStatus.equals("1");
                            client.firmwareVersion = value;
                        }
                    }
                }
            }

            // Applied after the category list. A parse error leaves all later clients at the reset
            // values.
            applyClientEntries(applist1);
            applyClientEntries(applist2);
            applyClientEntries(applist3);
            applyClientEntries(applist4);
        } catch (Exception e) {
            // Do nothing
        }
    }
}
