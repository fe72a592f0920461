package com.teltario.aihome.util;

import android.content.Context;

import com.teltario.aihome.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for channel and bandwidth operations.
 * Provides methods for grouping channels, generating labels, and extracting channel information.
 *
 * <p>This utility is designed to work with chanspec strings and bandwidth codes.
 */
public class ChannelBandwidthUtil {
    /**
     * Groups chanspec array by base channel number to aggregate duplicates.
     *
     * <p>This is useful for grouping chanspec strings that have the same base channel
     * but different suffixes (e.g., "6l", "6u").
     *
     * @param chanspecArray Array of chanspec strings (e.g., ["0", "36l", "44u"])
     * @return Map of base channel number to list of sub-channel indices
     *         (e.g., {"36": ["1"], "44": ["2"]}).
     *         Returns empty map if input is null.
     */
    public static Map<String, List<String>> groupChannelsByBase(String[] chanspecArray) {
        // Returns a new mutable map, empty for a null array.
        Map<String, List<String>> channelGroups = new HashMap<>();

        if (chanspecArray == null) {
            return channelGroups;
        }

        // Array elements must be non-null. Auto ("0") is left out of the map entirely.
        for (String chanspec : chanspecArray) {
            // Skip Auto channel - it should not be grouped with numeric channels
            if (chanspec.equals("0")) {
                continue;
            }

            // For example, ["36l", "36u", "6g37/320-1"] gives {"36": ["1","2"], "37": ["3"]}. A
            // chanspec without a suffix adds "0".
            String baseChannelNum = extractChannelNumber(chanspec);
            String subChannelIndex = getSubChannelIndex(chanspec);

            // Initialize the list if it doesn't exist
            if (!channelGroups.containsKey(baseChannelNum)) {
                channelGroups.put(baseChannelNum, new ArrayList<>());
            }

            // Add the sub-channel index if not already present (avoid duplicates)
            if (!channelGroups.get(baseChannelNum).contains(subChannelIndex)) {
                // Each list keeps first-seen order and holds no repeats.
                channelGroups.get(baseChannelNum).add(subChannelIndex);
            }
        }

        return channelGroups;
    }

    /**
     * Converts bandwidth string to bandwidth code.
     *
     * @param bandwidth Bandwidth string (e.g., "auto", "chan_20m", "chan_40m", "chan_80m", "chan_160m", "chan_320m")
     * @return Bandwidth code (e.g., "0", "1", "2", "3", "5", "6").
     *         Returns "0" as default if input is null or unrecognized.
     */
    public static String toBandwidthCode(String bandwidth) {
        if (bandwidth == null) {
            // Unknown strings also fall back to "0". No input here yields "4", which
            // getBandwidthLabel shows as 80+80.
            return "0"; // Default to auto
        }
        switch (bandwidth) {
            case "auto":
                return "0";
            case "chan_20m":
                return "1";
            case "chan_40m":
                return "2";
            case "chan_80m":
                return "3";
            case "chan_160m":
                return "5";
            case "chan_320m":
                return "6";
            default:
                return "0";
        }
    }

    /**
     * Extracts channel number from chanspec string (remove 'l'/'u' suffix).
     * Handles chanspec strings, removing suffixes like "36l", "44u" for comparison.
     *
     * <p>Supports chanspec formats:
     * <ul>
     *   <li>"0" - Auto channel (returns "0")</li>
     *   <li>"6" - Simple channel (returns "6")</li>
     *   <li>"36l" - Channel with lower bandwidth (returns "36")</li>
     *   <li>"44u" - Channel with upper bandwidth (returns "44")</li>
     *   <li>"6g36/80" - 6GHz channel with bandwidth suffix (returns "36")</li>
     *   <li>"36/80" - Channel with bandwidth suffix (returns "36")</li>
     * </ul>
     *
     * @param chanspec Channel specification string (e.g., "36l", "44u", "6g36/80")
     * @return Channel number without suffix (e.g., "36", "44", "36").
     *         Returns "0" for null, empty, or Auto channel.
     */
    public static String extractChannelNumber(String chanspec) {
        if (chanspec == null || chanspec.isEmpty() || chanspec.equals("0")) {
            return "0";
        }

        // Handle 6GHz format: "6g36/80" -> "36"
        if (chanspec.startsWith("6g")) {
            // The 6g prefix must be stripped before the slash check, or "6g36/80" would yield
            // "6g36". A bare "6g" yields "", not "0".
            String channelPart = chanspec.substring(2);
            if (channelPart.contains("/")) {
                String[] parts = channelPart.split("/");
                // A leading slash, as in "6g/80", yields "0".
                return parts.length > 0 && !parts[0].isEmpty() ? parts[0] : "0";
            }
            return channelPart;
        }

        // Handle slash format: "36/80" -> "36"
        if (chanspec.contains("/")) {
            // Suffixes before a slash are not removed, so "36l/40" yields "36l". "/80" yields "0".
            String[] parts = chanspec.split("/");
            return parts.length > 0 && !parts[0].isEmpty() ? parts[0] : "0";
        }

        // Handle suffix format: "36l" -> "36"
        if (chanspec.endsWith("l") || chanspec.endsWith("u")) {
            // A lone "l" or "u" yields "".
            return chanspec.substring(0, chanspec.length() - 1);
        }

        return chanspec;
    }

    /**
     * Gets the auto channel label for UI display.
     *
     * @param context Context for resource access (used for string resources)
     * @param selectedChannel The currently selected channel number (e.g., "6", "44").
     *                        If null or empty, returns just the auto label.
     * @return Auto channel label.
     *         Examples:
     *         <ul>
     *           <li>"Auto (6 MHz)" - When channel "6" is selected</li>
     *           <li>"Auto (44 MHz)" - When channel "44" is selected</li>
     *           <li>"Auto" - When no channel is selected or channel is null/empty</li>
     *         </ul>
     */
    public static String getAutoChannelLabel(android.content.Context context, String selectedChannel) {
        if (selectedChannel == null || selectedChannel.isEmpty()) {
            return context.getString(R.string.auto);
        }

        // Format: "Auto (6 MHz)"
        return context.getString(R.string.auto) + " (" + selectedChannel + " MHz)";
    }

    /**
     * Gets the bandwidth label for UI display.
     *
     * <p>Label format:
     * <ul>
     *   <li>Numeric bandwidth codes: "20 MHz", "40 MHz", "80 MHz", "160 MHz", etc.</li>
     *   <li>Auto channel (code "0"): "Auto (6 MHz)" when channel is selected</li>
     *   <li>Auto channel (code "0"): "Auto" when no channel is selected</li>
     * </ul>
     *
     * @param context Context for resource access (used for string resources)
     * @param bandwidthCode Bandwidth code (e.g., "0", "1", "2", "3", "5", "6")
     * @param selectedChannel The currently selected channel number (for Auto label). Can be null.
     * @return Formatted bandwidth label for display
     */
    public static String getBandwidthLabel(android.content.Context context, String bandwidthCode, String selectedChannel) {
        // bandwidthCode must be non-null, because a switch on a null String throws
        // NullPointerException. Unknown codes show "N/A".
        switch (bandwidthCode) {
            case "0":
                return getAutoChannelLabel(context, selectedChannel);
            case "1":
                return "20 MHz";
            case "2":
                return "40 MHz";
            case "3":
                return "80 MHz";
            case "4":
                return "80+80 MHz";
            case "5":
                return "160 MHz";
            case "6":
                return "320 MHz";
            default:
                return "N/A";
        }
    }

    /**
     * Extracts sub-channel index from chanspec string.
     *
     * @param chanspec Channel specification string (e.g., "36l", "44u")
     * @return Sub-channel index ("1" for lower, "2" for upper, "3"/"4" for 320MHz halves, "0" for unknown or no suffix)
     */
    public static String getSubChannelIndex(String chanspec) {
        if (chanspec == null || chanspec.isEmpty() || chanspec.equals("0")) {
            return "0";
        }

        // The l/u suffix is checked first, so a chanspec ending in l or u never reports a 320MHz
        // half. For example, "6g37/320-2" gives "4".
        if (chanspec.endsWith("l")) {
            return "1"; // Lower bandwidth
        } else if (chanspec.endsWith("u")) {
            return "2"; // Upper bandwidth
        } else if (chanspec.contains("320-1")) {
            return "3"; // 320MHz first half
        } else if (chanspec.contains("320-2")) {
            return "4";
        }

        return "0";
    }

    /**
     * Gets unique channel list (deduplicated) from chanspec array.
     *
     * <p>This method extracts base channel numbers from chanspec strings and removes
     * duplicates, returning a list of unique channel numbers in the order they first
     * appear in the input array.
     *
     * <p>Examples:
     * <ul>
     *   <li>Input: ["0", "36l", "36u", "44l", "44u"]</li>
     *   <li>Output: ["0", "36", "44"]</li>
     * </ul>
     *
     * @param chanspecArray Array of chanspec strings (e.g., ["0", "36l", "36u", "44l", "44u"])
     * @return List of unique channel numbers (e.g., ["0", "36", "44"]).
     *         Preserves order of first occurrence.
     *         Returns empty list if input is null.
     */
    public static java.util.List<String> getUniqueChannelNumbers(String[] chanspecArray) {
        // LinkedHashSet keeps first-occurrence order. Unlike groupChannelsByBase, Auto "0" is
        // kept.
        java.util.Set<String> uniqueChannels = new java.util.LinkedHashSet<>();

        if (chanspecArray == null) {
            return new java.util.ArrayList<>();
        }

        // Array elements must be non-null.
        for (String chanspec : chanspecArray) {
            if(chanspec.equals("0")){
                uniqueChannels.add("0");
            }else{
                String channelNum = extractChannelNumber(chanspec);
                uniqueChannels.add(channelNum);
            }
        }

        return new java.util.ArrayList<>(uniqueChannels);
    }
}
