package com.teltario.aihome.util;

import com.teltario.aihome.feature.BandInfo;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ChannelBandwidthFilter - Utility class for filtering and managing PSC (Preferred Scanning Channel) channels
 * <p>
 * This class provides filtering functionality for PSC channels in 6GHz band,
 * including territory-based restrictions and product-specific limitations.
 * <p>
 * Key Features:
 * - PSC channel validation and filtering
 * - Territory-based channel restrictions
 * - Restricted product management
 * - Removal of 6GHz bands for specific regions
 * - 160MHz bandwidth filtering for specific regions and products
 * - Auto channel (0) handling
 */
public class ChannelBandwidthFilter {
    private static final String TAG = "ChannelBandwidthFilter";

    // PSC (Preferred Scanning Channel) channel numbers:
    //   6GHz band PSC channels: 5, 21, 37, 53, 69, 85, 101, 117, 133, 149, 165, 181, 197, 213
    private static final Set<Integer> pscChannels = new HashSet<>(Arrays.asList(5, 21, 37, 53, 69, 85, 101, 117, 133, 149, 165, 181, 197, 213));

    // Restricted regions: only channels up to 85 are allowed
    private static final Set<String> restrictedRegionCodes = new HashSet<>(Arrays.asList("EU", "AA", "AU", "JP", "TW", "XX"));

    // Secondary restricted regions: only channels up to 213 are allowed
    private static final Set<String> secondaryRestrictedRegionCodes = new HashSet<>(Arrays.asList("US", "CA", "KR"));

    // Restricted products: only channels 37-213 are allowed
    private static final Set<String> restrictedProductModels = new HashSet<>(Arrays.asList("GT-AXE11000", "RT-AXE95Q", "ET12", "ET8_V2", "ET8PRO"));
    // Hide 160MHz for specific products
    public static boolean shouldHide160MhzForProduct(String territoryGroup, String productId) {
        // Hide 160MHz if territory is ID and model is GT-BE98
        if (territoryGroup != null && !territoryGroup.isEmpty() && productId != null && !productId.isEmpty()) {
            // Only the part before the first slash is compared, so "ID/x" counts as ID, and
            // product ids match by substring. Both checks, the ET8_V2 one included, run only when
            // territory and product id are non-empty, so ET8_V2 with no territory keeps 160MHz.
            String territory = extractRegionCode(territoryGroup);
            if ("ID".equals(territory) && productId.contains("GT-BE98")) {
                ASLog.info(TAG, "should160MBeHiddenForProduct: GT-BE98 in ID region detected, hiding 160MHz");
                return true;
            }
            // Hide 160MHz if product is ET8_V2
            if (productId.contains("ET8_V2")) {
                ASLog.info(TAG, "should160MBeHiddenForProduct: ET8_V2 detected, hiding 160MHz");
                return true;
            }
        }
        return false;
    }

    // Extract region code from territory code
    // E.g. "GR/C" -> "GR", "US/B" -> "US", etc.
    private static String extractRegionCode(String territoryCode) {
        if (territoryCode == null || territoryCode.isEmpty()) {
            return "";
        }
        int slashIndex = territoryCode.indexOf('/');
        // A slash at index 0 is not treated as a separator, so "/C" comes back whole and matches
        // no region set. Input without a slash is returned unchanged.
        return slashIndex > 0 ? territoryCode.substring(0, slashIndex) : territoryCode;
    }

    // Remove 6GHz bands from the band list for CN and UA regions
    public static List<BandInfo> filter6GhzBandsByRegion(List<BandInfo> bandList, String territoryCode) {
        if (territoryCode == null || territoryCode.isEmpty()) {
            ASLog.debug(TAG, "filter6GhzBandsByRegion: territoryCode not available");
            // Returns the caller's own list, not a copy. The same holds for every region other
            // than CN and UA.
            return bandList;
        }

        String region = extractRegionCode(territoryCode);
        if (!"CN".equals(region) && !"UA".equals(region)) {
            return bandList;
        }

        // Only CN and UA get a fresh list, and bandList must then be non-null. Kept bands stay in
        // input order.
        List<BandInfo> filteredBandList = new ArrayList<>();
        int removedCount = 0;
        for (BandInfo info : bandList) {
            // Both 6GHz band codes are dropped and every other band passes through.
            if (!ASDevice.BAND_CODE_6G.equals(info.bandCode) && !ASDevice.BAND_CODE_6G_2.equals(info.bandCode)) {
                filteredBandList.add(info);
                continue;
            }
            ASLog.info(TAG, "filter6GhzBandsByRegion: Removing " + info.bandCode + " (" + info.bandName + ") for region " + territoryCode);
            removedCount++;
        }
        ASLog.info(TAG, "filter6GhzBandsByRegion: Removed " + removedCount + " 6GHz band(s)");
        return filteredBandList;
    }

    // Filter PSC channels based on restrictions
    // Only applies to 6GHz bands
    public static String[] filterPscChannels(String[] chanspecListArray, String bandCode,
                                           String territoryCode, String productId, String managementHash) {
        // Step 1: Check if bandCode is a 6GHz band
        if (!isSixGhzBand(bandCode)) {
            // Not a 6GHz band, return original chanspec array unchanged
            return chanspecListArray;
        }

        // If chanspecListArray is null or empty, return as-is
        if (chanspecListArray == null || chanspecListArray.length == 0) {
            ASLog.debug(TAG, "Empty chanspec list");
            // A null array comes back as null. Non-6GHz and null band codes also get the same
            // array back, not a copy.
            return chanspecListArray;
        }

        // Step 2: This is 6GHz band, apply PSC filtering
        ASLog.debug(TAG, "Starting PSC filtering - Original channels: " + chanspecListArray.length);
        ASLog.debug(TAG, "Territory: " + territoryCode + ", ProductID: " + productId + ", HwId: " + managementHash);
        ASLog.debug(TAG, "Is Restricted Region: " + isRestrictedRegion(territoryCode));
        ASLog.debug(TAG, "Is Restricted Model: " + isRestrictedModel(productId, managementHash));

        // Filter out restricted channels from chanspec strings
        List<String> filteredChanspecList = new ArrayList<>();
        // The output keeps input order.
        for (String chanspec : chanspecListArray) {
            // Step 3: Check if it's Auto mode (0) - always keep it
            if ("0".equals(chanspec)) {
                // Auto mode (0) should always be kept
                filteredChanspecList.add(chanspec);
                // Auto must be tested before parsing, since "0" would otherwise parse to channel
                // 0, which is not PSC, and be dropped.
                ASLog.debug(TAG, "Keeping Auto (0) channel");
                continue;
            }

            // Step 4: Extract channel number from chanspec (remove bandwidth suffix like "/20")
            String channelNumber = ChannelBandwidthUtil.extractChannelNumber(chanspec);

            // Step 5: Parse channel number
            try {
                // A chanspec whose number does not parse is kept unfiltered: "6g" yields "" and is
                // kept, while "" yields "0" and is dropped as non-PSC. "6g37/160" and "37/160"
                // both parse to 37.
                int channel = Integer.parseInt(channelNumber);

                // Step 6: Basic PSC channel check
                // Only keep PSC channels: 5, 21, 37, 53, 69, 85, 101, 117, 133, 149, 165, 181, 197, 213
                if (!isPscChannel(channel)) {
                    // Skip non-PSC channels
                    continue;
                }

                // Step 7: Check region and model restrictions
                boolean isRestrictedRegion = isChannelAllowedForRegion(channel, territoryCode);
                // Despite their names, both flags are true when the channel is allowed. For
                // example, EU with GT-AXE11000 keeps 37, 53, 69 and 85, EU with any other model
                // keeps 5 through 85, and US keeps all 14 PSC channels.
                boolean isRestrictedModel = isChannelAllowedForModel(channel, productId, managementHash);

                // Step 8: Add to filtered list ONLY if all checks pass
                if (isRestrictedRegion && isRestrictedModel) {
                    filteredChanspecList.add(chanspec);
                }
                // Note: Channels that fail checks are excluded and not added to results
            } catch (NumberFormatException e) {
                // Invalid channel number - preserve original (graceful degradation)
                filteredChanspecList.add(chanspec);
            }
        }

        ASLog.debug(TAG, "Final channels: " + filteredChanspecList);
        // Always a new array, even when nothing was removed.
        return filteredChanspecList.toArray(new String[0]);
    }

    // Map ZenWiFi_ET8 model name
    // Returns model_name when productID contains ZenWiFi_ET8, otherwise productID
    public static String mapZenWiFiEt8Model(String productID, String model_name) {
        if (productID != null && productID.contains("ZenWiFi_ET8")) {
            // A null productID returns null; otherwise model_name is returned as given, even when
            // null.
            return model_name;
        }

        // Other model names are not processed, return original
        return productID;
    }

    // Check if product is a restricted model
    public static boolean isRestrictedModel(String productId, String managementHash) {
        if (productId == null || productId.isEmpty()) {
            return false;
        }

        // Special handling for ET12: only "A" type is restricted
        if (productId.contains("ET12")) {
            // Any id containing ET12 is decided by the hash alone, ahead of the other models. Only
            // an exact "A" restricts it, and a null hash does not.
            return "A".equals(managementHash);
        }
        // Other products: direct match against the restricted models
        for (String restrictedModel : restrictedProductModels) {
            // Matching is by substring, so any id containing a listed model counts. Set order does
            // not matter because any hit returns true.
            if (!"ET12".equals(restrictedModel) && productId.contains(restrictedModel)) {
                return true;
            }
        }
        return false;
    }

    // Helper method: Check if the channel is allowed for the specific product
    // Simple range check: 37-213 for restricted products, all channels for non-restricted
    public static boolean isChannelAllowedForModel(int channel, String productId, String managementHash) {
        boolean isRestricted = isRestrictedModel(productId, managementHash);

        // The 37-213 range drops PSC channels 5 and 21 and keeps the other twelve.
        if (isRestricted) {
            // Restricted models: simple range check 37-213
            return channel >= 37 && channel <= 213;
        }

        // Non-restricted models: all channels allowed
        return true;
    }

    // Helper method: Check if the channel is allowed for the specific territory
    // Implements behavior for both restricted and secondary restricted regions
    public static boolean isChannelAllowedForRegion(int channel, String territoryCode) {
        boolean isRestricted = isRestrictedRegion(territoryCode);
        boolean isSecondaryRestricted = isSecondaryRestrictedRegion(territoryCode);

        // The two region sets share no code, so checking the restricted set first changes nothing.
        // A null or empty territory matches neither and allows every channel. Every PSC channel is
        // at most 213, so the secondary branch drops none of them.
        if (isRestricted) {
            // Restricted regions: channels up to 85
            return channel <= 85;
        } else if (isSecondaryRestricted) {
            // Secondary restricted regions: channels up to 213
            return channel <= 213;
        } else {
            // Other regions: all channels allowed
            return true;
        }
    }

    public static boolean isPscChannel(int channel) {
        // PSC channels are 5 + 16k for k = 0..13, so the last is 5 + 16 × 13 = 213.
        return pscChannels.contains(channel);
    }

    // Check if territory is a restricted region (only channels up to 85 allowed)
    public static boolean isRestrictedRegion(String territoryCode) {
        String region = extractRegionCode(territoryCode);
        return restrictedRegionCodes.contains(region);
    }

    public static boolean isSecondaryRestrictedRegion(String territoryCode) {
        String region = extractRegionCode(territoryCode);
        return secondaryRestrictedRegionCodes.contains(region);
    }

    // Check if band code is a 6GHz band
    public static boolean isSixGhzBand(String bandCode) {
        if (bandCode == null) {
            return false;
        }
        return ASDevice.BAND_CODE_6G.equals(bandCode) || ASDevice.BAND_CODE_6G_2.equals(bandCode);
    }

    // Check if 160MHz bandwidth should be filtered out
    // Conditions:
    // 1. Channel must be "5"
    // 2. Band must be ASDevice.BAND_CODE_5G or ASDevice.BAND_CODE_5G_2
    // 3. If 160M switch is not ON, return true (filter out)
    // 4. If region/product restriction applies, return true (filter out)
    public static boolean shouldFilter160MHz(String channel, String edBandCode, boolean is160MSwitchOn,
                                           String territoryCode, String productId) {
        // Check if this is channel "5" (null-safe)
        if (!"5".equals(channel)) {
            // "5" is the code toBandwidthCode gives for "chan_160m". Any other value is never
            // filtered here.
            return false;
        }

        // Check if band is ASDevice.BAND_CODE_5G or ASDevice.BAND_CODE_5G_2
        if (!ASDevice.BAND_CODE_5G.equals(edBandCode) && !ASDevice.BAND_CODE_5G_2.equals(edBandCode)) {
            // Only the two 5G band codes can be filtered; 6GHz bands never are.
            return false;
        }

        // Check 160M switch status
        if (!is160MSwitchOn) {
            ASLog.debug(TAG, "shouldFilter160MHz: 160M switch is OFF, filtering");
            // With the switch off, 160MHz is filtered in every region, before the product rule is
            // consulted.
            return true;
        }

        // Check region/product restriction
        if (shouldHide160MhzForProduct(territoryCode, productId)) {
            // territoryCode is passed as the territory group, and only its part before the slash
            // is compared.
            ASLog.debug(TAG, "shouldFilter160MHz: Region/Product restriction applies, filtering");
            return true;
        }

        return false;
    }
}
