package com.teltario.aihome;

import android.content.Context;
import android.util.Log;

import com.teltario.aihome.sdn.SdnView;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the band rows and groups for the wireless settings screen from AiHomeEngine's current
 * device. Masks passed to buildUiSettings, isMaskSelected and computeMaskForMode hold one bit per
 * wirelessList index; masks from bandToMask hold one bit per band type.
 */
public class ASRouterWlSettingV2 {
    static final String SECURITY_TYPE_OPEN = "open";
    static final String SECURITY_TYPE_OPEN_OWE = "openowe";
    static final String SECURITY_TYPE_OWE = "owe";
    private ASDevice device;
    private Context context;
    private int wirelessMask;
    private List wirelessUiSettings = new ArrayList();
    private boolean legacyWifiMode = false;
    public boolean smartConnectApplied = false;
    private boolean allBandsForced;
    private int currentMode;

    public ASRouterWlSettingV2(Context context) {
        this.context = context;
        AiHomeEngine aiHomeEngine = AiHomeEngine.getInstance();
        device = aiHomeEngine.currentDevice;
        // featureVersion must be empty or a decimal integer. Empty gives -1, which counts as below
        // 18 for legacyWifiMode.
        int weChatClient = device.featureVersion.length() > 0
                ? Integer.parseInt(aiHomeEngine.currentDevice.featureVersion)
                : -1;
        legacyWifiMode = device.isLegacyWifi && weChatClient < 18;
        allBandsForced = device.forceAllBands > 0;
    }

    // copies the fields used by the settings UI
    private ASRouterWireless copyWireless(ASRouterWireless src) {
        // Callers change displayTag and currentBandMode on the returned object, so the entries in
        // device.wirelessList stay unchanged.
        ASRouterWireless ret = new ASRouterWireless();
        ret.unit = src.unit;
        ret.bandName = src.bandName;
        ret.ssid = src.ssid;
        ret.radioEnabled = src.radioEnabled;
        ret.displayTag = src.displayTag;
        ret.authMode = src.authMode;
        ret.crypto = src.crypto;
        ret.wpaPsk = src.wpaPsk;
        ret.closed = src.closed;
        ret.bandType = src.bandType;
        ret.extraInfo = src.extraInfo;
        return ret;
    }

    /**
     * idxList holds wirelessList indices. Indices at or past the list size are skipped.
     */
    private String getSelectedNames(List idxList) {
        List names = new ArrayList();
        for (
                Iterator i = idxList.iterator();
                i.hasNext(); ) {
            int idx = (Integer) i.next();
            if (idx < device.wirelessList.size()) {
                names.add(((ASRouterWireless) device.wirelessList.get(idx)).bandName);
            }
        }
        return joinNames(names);
    }

    /**
     * With two or more names, the resource "wifi_<count>_variable" is used as a template. For
     * example, three names load "wifi_3_variable", and "%1$@", "%2$@" and "%3$@" are replaced by
     * the band labels in order. One name returns its label alone; no names return "".
     */
    private String joinNames(List names) {
        int size = names.size();
        String val = "";

        if (size > 1) {
            int identifier = context.getResources()
                    .getIdentifier(
                            "wifi_" + size + "_variable",
                            "string", context.getPackageName());
            val = context.getString(identifier);
        }
        try {
            for (
                    int idx = 0; idx < names.size(); ++idx) {
                String band = "";
                String name = (String) names.get(idx);
                // A name not matched below contributes an empty label.
                if (name.equals(ASDevice.BAND_NAME_24G)) {
                    band = context.getString(R.string.rt_info_2g1_);
                } else if (name.equals(ASDevice.BAND_NAME_24G_1)) {
                    band = context.getString(R.string.rt_info_2g2_);
                } else if (name.equals(ASDevice.BAND_NAME_24G_2)) {
                    band = context.getString(R.string.rt_info_2g3_);
                } else if (name.equals(ASDevice.BAND_NAME_5G)) {
                    band = context.getString(R.string.rt_info_5g1_);
                } else if (name.equals(ASDevice.BAND_NAME_5G_1)) {
                    band = context.getString(R.string.rt_info_5g2_);
                } else if (name.equals(ASDevice.BAND_NAME_5G_2)) {
                    band = context.getString(R.string.rt_info_5g3_);
                } else if (name.equals(ASDevice.BAND_NAME_6G)) {
                    band = context.getString(R.string.rt_info_6g_);
                }
                if (size > 1) {
                    val = val.replace(
                            "%" + (idx + 1) + "$@", band);
                } else {
                    val = band;
                }
            }
        } catch (Exception e) {
        }
        return val;
    }

    /**
     * Returns one bit per band type: 0x01, 0x02, 0x04, 0x08, 0x10. An unknown type gives 0, and 0
     * passes every "(mask & bit) == bit" test in this class, so such bands always count as
     * selected there.
     */
    public static int bandToMask(String band) {
        if (band.equals(ASDevice.BAND_TYPE_24G)) {
            return 0x01;
        } else if (band.equals(ASDevice.BAND_TYPE_24G_2)) {
            return 0x02;
        } else if (band.equals(ASDevice.BAND_TYPE_5G)) {
            return 0x04;
        } else if (band.equals(ASDevice.BAND_TYPE_5G_2)) {
            return 0x08;
        } else if (band.equals(ASDevice.BAND_TYPE_6G)) {
            return 0x10;
        }
        return 0;
    }

    /**
     * Keyed on band types, unlike getBandSlotIconRes, which is keyed on band names. Both fall back
     * to the plain slot icon.
     */
    public static int getBandIconRes(String band, boolean checked) {
        if (band.equals(ASDevice.BAND_TYPE_24G)) {
            return checked
                    ? R.drawable.icon_smartconnect_boxslot_24_l
                    : R.drawable.icon_smartconnect_boxslot_24_off_l;
        } else if (band.equals(ASDevice.BAND_TYPE_24G_2)) {
            // The icon for the second 2.4 GHz type depends on how many 2.4 GHz bands the device
            // reports.
            if (AiHomeEngine.getInstance().currentDevice.band24gCount >= 2) {
                return checked
                        ? R.drawable.icon_smartconnect_boxslot_24_m
                        : R.drawable.icon_smartconnect_boxslot_24_m_off_l;
            } else {
                return checked
                        ? R.drawable.icon_smartconnect_boxslot_24_1_l
                        : R.drawable.icon_smartconnect_boxslot_24_1_off_l;
            }
        } else if (band.equals(ASDevice.BAND_TYPE_5G)) {
            return checked
                    ? R.drawable.icon_smartconnect_boxslot_5_l
                    : R.drawable.icon_smartconnect_boxslot_5_off_l;
        } else if (band.equals(ASDevice.BAND_TYPE_5G_2)) {
            if (AiHomeEngine.getInstance().currentDevice.band5gCount >= 2) {
                return checked
                        ? R.drawable.icon_smartconnect_boxslot_5_h
                        : R.drawable.icon_smartconnect_boxslot_5_h_off_l;
            } else {
                return checked
                        ? R.drawable.icon_smartconnect_boxslot_5_1_l
                        : R.drawable.icon_smartconnect_boxslot_5_1_off_l;
            }
        } else if (band.equals(ASDevice.BAND_TYPE_6G)) {
            return checked
                    ? R.drawable.icon_smartconnect_boxslot_6_l
                    : R.drawable.icon_smartconnect_boxslot_6_off_l;
        }
        return R.drawable.icon_smartconnect_boxslot_l;
    }

    public static int getBandSlotIconRes(String band, boolean checked) {
        if (band.equals(ASDevice.BAND_NAME_24G)) {
            return checked
                    ? R.drawable.icon_smartconnect_boxslot_24_l
                    : R.drawable.icon_smartconnect_boxslot_24_off_l;
        } else if (band.equals(ASDevice.BAND_NAME_24G_1)) {
            return checked
                    ? R.drawable.icon_smartconnect_boxslot_24_1_l
                    : R.drawable.icon_smartconnect_boxslot_24_1_off_l;
        } else if (band.equals(ASDevice.BAND_NAME_24G_2)) {
            return checked
                    ? R.drawable.icon_smartconnect_boxslot_24_m
                    : R.drawable.icon_smartconnect_boxslot_24_m_off_l;
        } else if (band.equals(ASDevice.BAND_NAME_5G)) {
            return checked
                    ? R.drawable.icon_smartconnect_boxslot_5_l
                    : R.drawable.icon_smartconnect_boxslot_5_off_l;
        } else if (band.equals(ASDevice.BAND_NAME_5G_1)) {
            return checked
                    ? R.drawable.icon_smartconnect_boxslot_5_1_l
                    : R.drawable.icon_smartconnect_boxslot_5_1_off_l;
        } else if (band.equals(ASDevice.BAND_NAME_5G_2)) {
            return checked
                    ? R.drawable.icon_smartconnect_boxslot_5_h
                    : R.drawable.icon_smartconnect_boxslot_5_h_off_l;
        } else if (band.equals(ASDevice.BAND_NAME_6G)) {
            return checked
                    ? R.drawable.icon_smartconnect_boxslot_6_l
                    : R.drawable.icon_smartconnect_boxslot_6_off_l;
        }
        return R.drawable.icon_smartconnect_boxslot_l;
    }

    /**
     * Unknown band names return an empty label.
     */
    public static String getBandLabel(Context context, String band) {
        if (band.equals(ASDevice.BAND_NAME_24G)) {
            return context.getString(R.string.rt_wl_band_2g);
        } else if (band.equals(ASDevice.BAND_NAME_24G_1)) {
            return context.getString(R.string.rt_wl_band_2g_1);
        } else if (band.equals(ASDevice.BAND_NAME_24G_2)) {
            return context.getString(R.string.rt_wl_band_2g_2);
        } else if (band.equals(ASDevice.BAND_NAME_5G)) {
            return context.getString(R.string.rt_wl_band_5g);
        } else if (band.equals(ASDevice.BAND_NAME_5G_1)) {
            return context.getString(R.string.rt_wl_band_5g_1);
        } else if (band.equals(ASDevice.BAND_NAME_5G_2)) {
            return context.getString(R.string.rt_wl_band_5g_2);
        } else if (band.equals(ASDevice.BAND_NAME_6G)) {
            return context.getString(R.string.rt_wl_band_6g);
        }
        return "";
    }

    /**
     * auth must be non-null. "owe" is not in this set; isWpa3OrOweAuth adds it.
     */
    public static boolean isWpa3Auth(String auth) {
        return auth.equals("sae")
                || auth.equals("psk2sae")
                || auth.equals("wpa3")
                || auth.equals("suite-b")
                || auth.equals("wpa2wpa3");
    }

    public static boolean isWpa3OrOweAuth(String auth) {
        return auth.equals("sae")
                || auth.equals("psk2sae")
                || auth.equals("owe")
                || auth.equals("wpa3")
                || auth.equals("suite-b")
                || auth.equals("wpa2wpa3");
    }

    /**
     * Returns -1 when currentBandType is absent from bandTypeList.
     */
    public int getActiveIndex() {
        return device.bandTypeList.indexOf(device.currentBandType);
    }

    /**
     * Returns a wirelessList index mask. Also records currentMode, which buildUiSettings reads
     * afterwards.
     */
    public int computeMaskForMode(int wirelessMode) {
        currentMode = wirelessMode;

        // All bands are selected, e.g. three entries give 0b111.
        if (legacyWifiMode) {
            int mask = 0;
            for (int i = 0; i < device.wirelessList.size(); i++) {
                mask |= (1 << i);
            }
            return mask;
        } else if (wirelessMode == 1) {
            // Only when the current band is enabled and mloFlags is 0 are just indices 0 and 1
            // selected.
            if (device.currentBandEnabled.equals("1") && device.mloFlags == 0) {
                return 0b0011;
            } else {
                int mask = 0;
                for (int i = 0; i < device.wirelessList.size(); i++) {
                    mask |= (1 << i);
                }
                return mask;
            }
        } else if (wirelessMode == 2) {
            return 0b0110;
        } else if (wirelessMode == 3) {
            // Indices 0 to 2 when there are at least two 2.4 GHz bands, otherwise indices 0 and 1.
            return device.band24gCount >= 2 ? 0b0111 : 0b0011;
        }
        // Any other mode selects nothing.
        return 0;
    }

    /**
     * mask holds band-type bits from bandToMask, not index bits.
     */
    public String getNamesForMask(int mask) {
        List names = new ArrayList();
        for (
                ASRouterWireless ws : (List<ASRouterWireless>) device.wirelessList) {
            int bandBit = bandToMask(ws.bandType);
            if ((mask & bandBit) == bandBit) {
                names.add(ws.bandName);
            }
        }
        return joinNames(names);
    }

    /**
     * Converts band-type bits to bandTypeList index bits. For example, if bandTypeList is [2.4G,
     * 5G, 6G] and bandMask is 0x04|0x10, the result is 0b110. buildUiSettings reads the result as
     * wirelessList indices, so both lists must share the same order.
     */
    public int getIndexMaskForBands(int bandMask) {
        int indexMask = 0;
        for (int i = 0; i < device.bandTypeList.size(); ++i) {
            int bit = bandToMask((String) device.bandTypeList.get(i));
            if ((bandMask & bit) == bit) {
                indexMask |= (1 << i);
            }
        }
        return indexMask;
    }

    /**
     * A set of wireless entries shown together under one label.
     */
    public static class WirelessGroupSetting {
        protected String label;
        public List items;
        protected boolean isHighlighted = false;
        protected int state = 0;

        WirelessGroupSetting(List items) {
            this.items = items;
        }

        public String getLabel() {
            return this.label;
        }

        public List getItems() {
            return this.items;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * Groups selected bands under the header's label. Each unselected band, and the current band
     * when smart connect applies, gets a group of its own.
     */
    public List buildGroupSettings() {
        List groups = new ArrayList();
        WirelessGroupSetting active = null;
        int selectedCount = 0;
        String groupLabel = "";
        int smartConnect = 0;
        try {
            // A missing or non-numeric value is treated as 0.
            smartConnect = Integer.parseInt(device.smartConnectValue);
        } catch (Exception e) {
        }
        // buildUiSettings must run before the loop below. It sets wirelessMask, which
        // isSmartConnectApplicable reads, and it puts the header row first so groupLabel is set
        // before any selected row. The V2 path does not refresh currentMode.
        if (device.supportsSmartConnectV2) {
            buildUiSettings(smartConnect != 0 ? getIndexMaskForBands(device.smartConnectBandMask) : 0);
        } else {
            buildUiSettings(computeMaskForMode(smartConnect));
        }


        for (Iterator iter = wirelessUiSettings.iterator(); iter.hasNext(); ) {
            WirelessUISetting wl = (WirelessUISetting) iter.next();
            if (wl.isGroupHeader) {
                List indices = new ArrayList();
                Iterator wlIter = wl.bandIndices.iterator();
                while (wlIter.hasNext()) {
                    int i = ((Integer) wlIter.next()).intValue();
                    // The active band is left out of the label when it is split into its own
                    // group, unless currentBandMode is "2".
                    if (i != getActiveIndex()
                            || !isSmartConnectApplicable(smartConnect)
                            || device.currentBandMode.equals("2")) {
                        indices.add(i);
                    }
                }
                groupLabel = getSelectedNames(indices);
            } else if (wl.isSelected) {
                ++selectedCount;
                // The first selected row opens the shared group; later rows join it.
                if (selectedCount != 1) {
                    if (wl.isCurrentBand
                            && isSmartConnectApplicable(smartConnect)
                            && !device.currentBandMode.equals("2")) {
                        // the current band gets a group of its own
                        List items = new ArrayList();
                        items.add(wl.wireless);
                        WirelessGroupSetting s = new WirelessGroupSetting(items);
                        groups.add(s);
                        s.setLabel(wl.wireless.bandName);
                        wl.wireless.displayTag = context.getString(R.string.asus_app_default);
                    } else {
                        active.getItems().add(wl.wireless);
                    }
                } else {
                    List items = new ArrayList();
                    items.add(wl.wireless);
                    active = new WirelessGroupSetting(items);
                    active.setLabel(groupLabel);
                    groups.add(active);
                }
            } else {
                List items = new ArrayList();
                items.add(wl.wireless);
                WirelessGroupSetting s = new WirelessGroupSetting(items);
                groups.add(s);
                s.setLabel(wl.wireless.bandName);
                if (wl.isDefaultMarked) {
                    wl.wireless.displayTag = context.getString(R.string.asus_app_default);
                }
            }
        }
        return groups;
    }

    /**
     * mask is the full selection for the header row, or the single index bit for a band row.
     */
    public static class WirelessUISetting {
        public int mask;
        public ASRouterWireless wireless;
        public boolean isGroupHeader = false;
        public boolean isSelected = false;
        public boolean isCurrentBand = false;
        public boolean isDefaultMarked = false;
        public boolean isDisabled = false;
        public boolean hasNoticeFlag = false;
        public boolean isRestricted = false;
        public boolean isSmartConnectSlot = false;
        public boolean hasExtraInfo = false;
        public boolean showSpecialBadge = false;
        public String label;
        public List bandIndices;

        public void setLabel(String label) {
            this.label = label;
        }

        WirelessUISetting(int mask, ASRouterWireless wireless) {
            this.mask = mask;
            this.wireless = wireless;
        }
    }

    /**
     * mode is a wirelessList index mask. The result is the same list object on every call, cleared
     * and refilled.
     */
    public List buildUiSettings(int mode) {
        // Without either smart connect flavour nothing is grouped. Legacy or forced-all-bands then
        // overrides this to select every index.
        if (!device.supportsSmartConnect && !device.supportsSmartConnectV2) {
            mode = 0;
        }
        if (legacyWifiMode) {
            mode = 0;
            for (int i = 0; i < device.wirelessList.size(); i++) {
                mode |= (1 << i);
            }
        }
        if (allBandsForced) {
            mode = 0;
            for (int i = 0; i < device.wirelessList.size(); i++) {
                mode |= (1 << i);
            }
        }

        // isMaskSelected reads this until the next call.
        wirelessMask = mode;
        wirelessUiSettings.clear();

        if (wirelessMask != 0) {
            List indices = new ArrayList();

            for (int i = 0; i < device.wirelessList.size(); ++i) {
                int bit = 1 << i;
                if ((mode & bit) == bit) {
                    indices.add(new Integer(i));
                }
            }
            // This happens when every set bit lies past the end of wirelessList, e.g. mask 0b1000
            // with three entries. The list is then returned empty, without band rows.
            if (indices.size() == 0) {
                Log.d("AiHome", "Exception: WirelessFragment getWirelessList(), idxList is empty");
                return wirelessUiSettings;
            }

            int headerIdx = (Integer) indices.get(0);
            // The header copies the first selected band, or the second when the first is the
            // current band type.
            if (((ASRouterWireless) device.wirelessList.get(headerIdx)).bandType.equals(device.currentBandType) && indices.size() > 1) {
                headerIdx = (Integer) indices.get(1);
            }

            ASRouterWireless data = copyWireless((ASRouterWireless) device.wirelessList.get(headerIdx));
            WirelessUISetting variable = new WirelessUISetting(mode, data);
            if (device.supportsSmartConnectV2) {
                variable.setLabel(context.getString(R.string.advanced_wireless_smart_connect_tab));
            } else {
                variable.setLabel(getSelectedNames(indices));
            }
            variable.isGroupHeader = true;
            variable.bandIndices = indices;
            wirelessUiSettings.add(variable);
            variable.isDisabled = true;
            variable.isRestricted = true;
            if (isEncryptedAuth(data.authMode)) {
                variable.hasNoticeFlag = true;
            }

        }

        // One row per wirelessList entry, selected or not.
        for (int i = 0; i < device.wirelessList.size(); ++i) {
            int bit = 1 << i;
            ASRouterWireless data = copyWireless((ASRouterWireless) device.wirelessList.get(i));
            WirelessUISetting variable = new WirelessUISetting(bit, data);
            variable.setLabel(getBandLabel(context, data.bandName));
            wirelessUiSettings.add(variable);

            if ((mode & bit) == bit) {
                variable.isSelected = true;
            } else {
                variable.isDisabled = true;
            }

            if (data.bandType.equals(device.currentBandType) && device.currentBandEnabled.equals("1")) {
                variable.isCurrentBand = true;
                // Without MLO flags, the default marker depends on currentMode == 1. With them, it
                // depends on the row being selected.
                if (device.mloFlags == 0) {
                    if (currentMode == 1) {
                        variable.isDefaultMarked = true;
                        variable.label =
                                variable.label + " " + context.getString(R.string.asus_app_default);
                    }
                } else {
                    if (variable.isSelected) {
                        variable.label =
                                variable.label + " " + context.getString(R.string.asus_app_default);
                    }
                }
            }
            if (isEncryptedAuth(data.authMode)) {
                variable.hasNoticeFlag = true;
            }
            if (!variable.isSelected) {
                variable.isRestricted = true;
            } else {
                // Selected bands with the fixed prefix stay editable only when they are the
                // current band.
                if (data.bandType.startsWith(ASDevice.FIXED_BAND_PREFIX)) {
                    if (!variable.isCurrentBand) {
                        variable.isRestricted = true;
                    }
                }
            }

            if (device.supportsSmartConnectV2) {
                if (variable.isSelected && variable.isCurrentBand && device.mloFlags > 0) {
                    data.currentBandMode = device.currentBandMode;
                    variable.isSmartConnectSlot = true;
                    // Set here but never cleared in this class, so it stays true across later
                    // rebuilds.
                    smartConnectApplied = true;
                }
            } else if (device.supportsSmartConnect) {
                    if (currentMode == 1) {
                        if (variable.isSelected && variable.isCurrentBand && device.mloFlags > 0) {
                            data.currentBandMode = device.currentBandMode;
                            variable.isSmartConnectSlot = true;
                            smartConnectApplied = true;
                        }
                    }
            }

            // extraInfo must be non-null.
            if (!data.extraInfo.isEmpty() && device.extraInfoMode != 1) {
                variable.hasExtraInfo = true;
            }
            if ((device.highlightSecond24g || device.highlightSecond24gAlt) && data.bandType.equals(ASDevice.BAND_TYPE_24G_2)) {
                variable.showSpecialBadge = true;
            } else if (device.highlight5g && data.bandType.equals(ASDevice.BAND_TYPE_5G)) {
                variable.showSpecialBadge = true;
            }
        }
        return wirelessUiSettings;
    }

    /**
     * Stops at the first entry whose "sdn_rl" name matches. Entries without "sdn_rl" are skipped,
     * and a JSON error on one entry is logged and scanning continues.
     */
    public boolean hasLegacySDNNetwork() {
        boolean hasLegacy = false;
        JSONObject rl = null;
        if (device.sdnList != null && device.sdnList.length() > 0) {
            for (int i = 0; i < device.sdnList.length(); i++) {
                try {
                    rl = device.sdnList.getJSONObject(i).optJSONObject("sdn_rl");
                    if (rl != null) {
                        if (rl.optString("sdn_name", "").equals(SdnView.legacy)) {
                            hasLegacy = true;
                            Log.i("AiHome", "hasLegacySDNNetwork: Has legacy SDN network");
                            return hasLegacy;
                        }
                    }
                } catch (JSONException e) {
                    Log.i("AiHome", "hasLegacySDNNetwork: JSONException", e);
                }
            }
        }
        Log.i("AiHome", "hasLegacySDNNetwork: No legacy SDN network");
        return hasLegacy;
    }

    public boolean isSmartConnectApplicable(int mode) {
        // If getActiveIndex returns -1, Java shifts by 31, so bit is 0x80000000 and matches only
        // if wirelessMask has bit 31.
        int bit = 1 << getActiveIndex();
        if (device.supportsSmartConnectV2) {
            // V2 ignores mode; the older flavour also needs mode 1.
            return isMaskSelected(bit) && device.currentBandEnabled.equals("1") && device.mloFlags > 0;
        } else {
            return device.supportsSmartConnect
                    && mode == 1
                    && isMaskSelected(bit)
                    && device.currentBandEnabled.equals("1")
                    && device.mloFlags > 0;
        }
    }

    /**
     * A zero mask always counts as selected.
     */
    public boolean isMaskSelected(int mask) {
        return (wirelessMask & mask) == mask;
    }

    /**
     * data holds WirelessUISetting rows. Only "0" counts as off, and an empty list returns true.
     */
    public boolean isAllBandRadioEnabled(List data) {
        for (
                Iterator i = data.iterator(); i.hasNext(); ) {
            ASRouterWireless ws = ((WirelessUISetting) i.next()).wireless;
            if (ws.radio.equals("0")) {
                Log.i("AiHome", "isAllBandRadioEnabled: Not all band enabled.");
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any row uses "wpa2" or "wpawpa2".
     */
    public boolean isEnterpriseAuthUnsupported(List data) {
        for (
                Iterator i = data.iterator(); i.hasNext(); ) {
            ASRouterWireless ws = ((WirelessUISetting) i.next()).wireless;
            if (ws.authMode.equals("wpa2") || ws.authMode.equals("wpawpa2")) {
                Log.i("AiHome", "isAuthModeEnterpriseNotSupport: Not all band WPA3 Enterprise.");
                return true;
            }
        }
        return false;
    }

    /**
     * Every row must be WPA3 or OWE; an empty list returns true.
     */
    public boolean isWifi7AuthMatched(List data) {
        for (
                Iterator i = data.iterator(); i.hasNext(); ) {
            ASRouterWireless ws = ((WirelessUISetting) i.next()).wireless;
            if (isWpa3OrOweAuth(ws.authMode)) {
                // bypass
            } else {
                Log.i("AiHome", "isAuthenticationMatchForWiFi7Mode: Not all band WPA3 or Enhanced Open.");
                return false;
            }
        }
        return true;
    }

    /**
     * Case-insensitive. Any mode other than the three open and OWE types counts as encrypted.
     */
    public boolean isEncryptedAuth(String v) {
        return !v.equalsIgnoreCase(SECURITY_TYPE_OPEN)
                && !v.equalsIgnoreCase(SECURITY_TYPE_OPEN_OWE)
                && !v.equalsIgnoreCase(SECURITY_TYPE_OWE);
    }

    /**
     * Tests the 0x2 bit only, e.g. mloFlags 3 gives true and 1 gives false.
     */
    public boolean isMloEnabled() {
        return (device.mloFlags & 2) == 2;
    }

    /**
     * selectedMask holds band-type bits. smartConnect must be exactly 1. Under V2 every band's
     * type bit must be selected, and every row must pass isWpa3Auth, which excludes "owe".
     */
    public boolean isMloConditionMet(int smartConnect, int selectedMask, List wireless) {
        if (!device.supportsSmartConnectV2 && !device.supportsSmartConnect) {
            Log.i("AiHome", "isMLOConditionMet: smart connect not support");
            return false;
        } else if (smartConnect != 1) {
            Log.i("AiHome", "isMLOConditionMet: Not all band smart connect 1");
            return false;
        } else {
            if (device.supportsSmartConnectV2) {
                Iterator i = device.wirelessList.iterator();
                while (i.hasNext()) {
                    ASRouterWireless ws = (ASRouterWireless) i.next();
                    int bit = bandToMask(ws.bandType);
                    if ((selectedMask & bit) == bit) {
                    } else {
                        Log.i("AiHome", "isMLOConditionMet: Not all band smart connect 2");
                        return false;
                    }
                }
            }
            Iterator i = wireless.iterator();
            while (i.hasNext()) {
                ASRouterWireless ws = ((WirelessUISetting) i.next()).wireless;
                if (!isWpa3Auth(ws.authMode)) {
                    Log.i("AiHome", "isMLOConditionMet: Not all band WPA3");
                    return false;
                }
            }
            Log.i("AiHome", "isMLOConditionMet: All wireless condition are met!");
            return true;
        }
    }

}
