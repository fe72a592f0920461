/*
 * Picks and formats RSSI readings by radio band for topology display. A radio list becomes a
 * band-digit key such as "255", and fixed tables map that key, or an integer code, to RSSI keys in
 * priority order, so lookups return the first reading present. Summaries sort readings into a
 * fixed band order through a comparator on the band-index table, then label each one.
 */
package com.teltario.engine;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TopologyUtil {
    // ---- band → index mapping ----
    private static final Map<String, Integer> bandRssiIndex = new HashMap<>();

    static {
        bandRssiIndex.put("rssi2g", 1);
        bandRssiIndex.put("rssi5g", 2);
        bandRssiIndex.put("rssi5gl", 3);
        bandRssiIndex.put("rssi5gh", 4);
        bandRssiIndex.put("rssi6g", 5);
        bandRssiIndex.put("rssi6gl", 6);
        bandRssiIndex.put("rssi6gh", 7);
    }

    /**
     * Known keys sort by index and come before unknown keys, and unknown keys sort alphabetically.
     * It returns 0 only for equal strings, so a TreeMap never merges different keys.
     */
    static Comparator<String> rssiKeyComparator() {
        return (k1, k2) -> {
            Integer v1 = bandRssiIndex.get(k1);
            Integer v2 = bandRssiIndex.get(k2);

            // 都有定義 → 依定義排序
            if (v1 != null && v2 != null) {
                return v1.compareTo(v2);
            }

            // 有定義的優先
            if (v1 != null) return -1;
            if (v2 != null) return 1;

            // 都沒定義 → 用字串排序穩定
            return k1.compareTo(k2);
        };
    }

    /**
     * Keyed by the output of getBandDigits, each list giving RSSI keys in the order they are
     * tried. Radios 2g1, 5g1 and 6g1 give "256", which tries rssi5g, then rssi6g, then rssi2g.
     */
    private static final Map<String, List<String>> bandComboRssiKeys = new HashMap<>();
    /**
     * Priority lists keyed by an integer code rather than a digit string.
     */
    private static final Map<Integer, List<String>> rssiKeysByCode = new HashMap<>();
    private static final Map<Integer, List<String>> rssiKeysByPrimaryCode = new HashMap<>();

    static {
        bandComboRssiKeys.put("2556", Arrays.asList("rssi5gh", "rssi6g", "rssi2g"));
        bandComboRssiKeys.put("2566", Arrays.asList("rssi5g", "rssi6gl", "rssi6gh"));

        bandComboRssiKeys.put("256", Arrays.asList("rssi5g", "rssi6g", "rssi2g"));

        bandComboRssiKeys.put("255", Arrays.asList("rssi5gh", "rssi5gl", "rssi2g"));

        bandComboRssiKeys.put("25", Arrays.asList("rssi5g", "rssi2g"));
    }

    static {
        rssiKeysByCode.put(98, Arrays.asList("rssi6gl", "rssi5g", "rssi6gh"));

        rssiKeysByCode.put(35, Arrays.asList("rssi5g", "rssi6gl", "rssi2g"));
    }

    static {
        rssiKeysByPrimaryCode.put(28, Arrays.asList("rssi6g", "rssi5gh", "rssi5gl"));
        rssiKeysByPrimaryCode.put(25, Arrays.asList("rssi5gh", "rssi6g", "rssi2g"));
    }

    /**
     * 依照 bandCombo 條件邏輯取得 RSSI
     */
    public static String getRssiByComboKey(String key, Map<String, String> rssiMap) {
        List<String> candidates = bandComboRssiKeys.get(key);
        if (candidates == null) return "";

        for (String channel : candidates) {
            String value = rssiMap.get(channel);
            // Only a missing key is skipped, so an empty string value is still returned; "" also
            // comes back for an unknown key or when no candidate is present.
            if (value == null) continue;

            return value;
        }

        return "";
    }

    /**
     * 根據 code 取得對應的 rssi 值
     */
    public static String getRssiForSecondaryCode(int code, Map<String, String> parsedRssi) {
        // Works like the combo lookup: the first present candidate wins, and "" is returned for an
        // unknown code.
        List<String> channels = rssiKeysByCode.get(code);
        if (channels == null) return "";

        for (String channel : channels) {
            String value = parsedRssi.get(channel);
            if (value == null) continue;

            return value;
        }

        return "";
    }

    /**
     * 根據 code 取得對應的 rssi 值
     */
    public static String getRssiForPrimaryCode(int code, Map<String, String> parsedRssi) {
        // Same first-present rule, over the primary-code table.
        List<String> channels = rssiKeysByPrimaryCode.get(code);
        if (channels == null) return "";

        for (String channel : channels) {
            String value = parsedRssi.get(channel);
            if (value == null) continue;
            return value;
        }

        return "";
    }

    /**
     * 將訊號 item 依照頻帶順序傳入陣列，形成字串輸出。
     * @param rssiMap RSSI 的 Map
     */
    public static String formatRssiSummary(Map<String, String> rssiMap) {
        // 排序rssiMap
        rssiMap = sortByRssiKey(rssiMap);
        // The sorted copy replaces the parameter, so the caller's map is left untouched.
        StringBuilder msg = new StringBuilder();

        for (Map.Entry<String, String> entry : rssiMap.entrySet()) {
            if (entry.getKey().equals("rssi2g")) {
                msg.append("2G: ").append(entry.getValue().isEmpty() ? "--" : entry.getValue()).append(" | ");
            } else if (entry.getKey().contains("rssi5g")) {
                String label = entry.getKey().equals("rssi5gl") ? "5G-1" : entry.getKey().equals("rssi5gh") ? "5G-2" : "5G";
                msg.append(label).append(": ").append(entry.getValue().isEmpty() ? "--" : entry.getValue()).append(" | ");
            } else if (entry.getKey().contains("rssi6g")) {
                String label = entry.getKey().equals("rssi6gl") ? "6G-1" : entry.getKey().equals("rssi6gh") ? "6G-2" : "6G";
                msg.append(label).append(": ").append(entry.getValue().isEmpty() ? "--" : entry.getValue()).append(" | ");
            }
        }

        // Removes only the final '|' and keeps the spaces around it, so {rssi2g:-50, rssi5g:""}
        // gives "2G: -50 | 5G: --  (dBm)", and an empty map gives "(dBm)".
        int lastIndex = msg.lastIndexOf("|");
        if (lastIndex != -1) {
            msg.deleteCharAt(lastIndex);
        }

        msg.append("(dBm)");
        return msg.toString();
    }

    /**
     * 根據傳入 radioList 字串列表，判斷是否支援特定頻段，並依序產生頻段數字字串。
     *
     * <p>會依據傳入的頻段字串（例如 "2g1"、"5g2"、"6g1"、"6g2"），
     * 若包含該頻段就會對應添加相對應的數字（"2"、"5"、"6"），最後回傳拼接的字串。
     *
     * @param radioList 頻段清單
     * @return 生成的頻段數字字串
     *
     */
    public static String getBandDigits(List<String> radioList) {
        // Digits always follow band order, not list order, so ["5g2","2g1","5g1"] gives "255", and
        // an empty list gives "".
        StringBuilder digits = new StringBuilder();

        if (radioList.contains("2g1")) {
            digits.append("2");
        }
        if (radioList.contains("5g1")) {
            digits.append("5");
        }
        if (radioList.contains("5g2")) {
            digits.append("5");
        }
        if (radioList.contains("6g1")) {
            digits.append("6");
        }
        if (radioList.contains("6g2")) {
            digits.append("6");
        }

        return digits.toString();
    }

    /**
     * sort Map by Key 的函式
     *
     * @param inputMap 輸入的 Map
     * @return 排序後的 Map
     */
    public static Map<String, String> sortByRssiKey(Map<String, String> inputMap) {
        // Builds a new map, and the input is not modified.
        Map<String, String> sorted = new TreeMap<>(rssiKeyComparator()); // 使用 bandRssiIndex 排序
        sorted.putAll(inputMap);
        return sorted;
    }
}
