/*
 * Estimates a Wi-Fi generation from a model name through ordered lookups: exact names first, then
 * ZenWiFi model prefixes, an ExpertWiFi check, and finally generation keywords that follow a
 * separator. getWifiGeneration returns the first hit, and 5 when the name is empty or nothing
 * matches. The three tables are insertion-ordered maps filled once in the static block, so the
 * order of the put calls decides which entry wins.
 */
package com.teltario.aihome.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WiFiGenMap {

  private final static Map exactNameGenMap;
  private final static Map prefixGenMap;
  private final static Map keywordGenMap;

  static {
    exactNameGenMap = new LinkedHashMap();
    prefixGenMap = new LinkedHashMap();
    keywordGenMap = new LinkedHashMap();

    exactNameGenMap.put("GT6", 6);
    exactNameGenMap.put("GS7", 7);
    exactNameGenMap.put("GS7_Pro", 7);
    exactNameGenMap.put("GS7_Pro_Max", 7);
    exactNameGenMap.put("GS7_Air", 7);
    exactNameGenMap.put("TUF_3600", 7);
    exactNameGenMap.put("TUF_3600_V2", 7);
    exactNameGenMap.put("TUF_6500", 7);
    exactNameGenMap.put("TUF-3600", 7);
    exactNameGenMap.put("TUF-6500", 7);

    prefixGenMap.put("BQ", 7);
    prefixGenMap.put("BD", 7);
    prefixGenMap.put("BT", 7);
    prefixGenMap.put("ET", 6);
    prefixGenMap.put("XT", 6);
    prefixGenMap.put("XD", 6);
    prefixGenMap.put("XP", 6);
    prefixGenMap.put("XC", 6);
    prefixGenMap.put("CT", 5);
    prefixGenMap.put("CD", 5);

    keywordGenMap.put("BN", 8);
    keywordGenMap.put("BE", 7);
    keywordGenMap.put("AXE", 6);
    keywordGenMap.put("AX", 6);
    keywordGenMap.put("AC", 5);
    keywordGenMap.put("AD", 5);
    keywordGenMap.put("N", 4);
  }

  /**
   * Searches the upper-cased name for the three tag forms in order and returns the uppercase text
   * after the first one found, with one leading PRO_ or PRO word dropped. For example,
   * "ZenWiFi_Pro_ET12" gives "ET12", and a name without a tag gives null.
   */
  private static String extractZenWifiModel(String name) {
    String upper = name.toUpperCase();

    String[] prefixes = {"ZENWIFI_", "ZENWIFI ", "ZENWIFI-"};
    for (int i = 0; i < prefixes.length; i++) {
      String tag = prefixes[i];
      int idx = upper.indexOf(tag);
      if (idx < 0) continue;

      String rest = name.substring(idx + tag.length()).trim();
      String restUpper = rest.toUpperCase();

      if (restUpper.startsWith("PRO_") || restUpper.startsWith("PRO ")) {
        rest = rest.substring(4).trim();
      }
      return rest.toUpperCase();
    }
    return null;
  }

  public static int getWifiGeneration(String name) {
    // The name must not be null; an empty name returns 5 without consulting any table.
    if (name.isEmpty()) {
      return 5;
    }

    // Exact names match case-insensitively, so "gs7_pro" returns 7.
    for (Iterator iterator = exactNameGenMap.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry entry = (Map.Entry) iterator.next();
      if (name.equalsIgnoreCase((String) entry.getKey())) {
        return (Integer)entry.getValue();
      }
    }

    String suffix = extractZenWifiModel(name);
    if (suffix != null) {
      // Prefixes are tested against the model text after the tag, so "ZenWiFi BQ16" gives 7. A
      // ZenWiFi name with no listed prefix falls through to the later checks.
      for (Iterator iterator = prefixGenMap.entrySet().iterator(); iterator.hasNext(); ) {
        Map.Entry entry = (Map.Entry) iterator.next();
        if (suffix.startsWith((String) entry.getKey())) {
          return (Integer)entry.getValue();
        }
      }
    }

    if (isExpertWifi(name)) {
       return 6;
    }

    String upper = name.toUpperCase();
    // The keyword must follow a hyphen, underscore or space, and the first entry in map order
    // wins. So "RT-AX88U" gives 6 and "RT-N66U" gives 4, and "N" is tried only after every longer
    // keyword has failed.
    for (Iterator iterator = keywordGenMap.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry entry = (Map.Entry) iterator.next();
      String kw = (String) entry.getKey();
      if (upper.contains("-" + kw) || upper.contains("_" + kw) || upper.contains(" " + kw)) {
        return (Integer)entry.getValue();
      }
    }

    return 5;
  }

  private static boolean isExpertWifi(String name) {
    String upper = name.toUpperCase();
    return upper.contains("EXPERTWIFI");
  }
}
