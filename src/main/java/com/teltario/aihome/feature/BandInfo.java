package com.teltario.aihome.feature;

import com.teltario.aihome.util.ChannelBandwidthUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One band's row on the channel and bandwidth page: what the router uses (bandwidth code, chanspec)
 * and what the page shows and edits (labels, the channels the band offers and each channel's
 * extensions), the switches the band shows (160 MHz, DFS, PSC, ACS channel 13) and the values the
 * router had when the list was built.
 */
public class BandInfo {
    public String unit;
    /** The band ("2g1", "5g1", "5g2", "6g1", "6g2"), the key the adapter reports. */
    public String bandType;
    public String bandCode;
    public String bandName;

    public String bandwidth = "0";
    public String bandwidthLabel;
    public String originalBandwidth = "0";
    public String chanspec = "0";
    public String originalChanspec = "0";
    /** "Auto" for an automatic channel (channelName is then " (n)", the channel in use), else null. */
    public String channelLabel;
    public String channelName;
    public String extensionLabel;

    public String[] supportedChannels = new String[0];
    public List<String> channels = new ArrayList<>();
    public Map<String, List<String>> channelToExtensions = new HashMap<>();

    public boolean isShow160MView;
    public boolean is160MEnabled;
    public boolean isShowDfsView;
    public boolean isDfsEnabled;
    public boolean isShowPsc6gView;
    public boolean isPsc6gEnabled;
    public boolean isShowAcsCh13;
    public boolean isAcsCh13Enabled;

    public BandInfo(String unit, String bandwidthLabel, String channelName, String channelLabel, String extensionLabel,
                    String bandType, boolean isShow160MView, boolean isShowDfsView, boolean is160MEnabled,
                    boolean isDfsEnabled, boolean isShowPsc6gView, boolean isPsc6gEnabled, boolean isShowAcsCh13,
                    boolean isAcsCh13Enabled) {
        this.unit = unit;
        this.bandwidthLabel = bandwidthLabel;
        this.channelName = channelName;
        this.channelLabel = channelLabel;
        this.extensionLabel = extensionLabel;
        this.bandType = bandType;
        this.bandCode = bandType;
        this.bandName = bandType;
        this.isShow160MView = isShow160MView;
        this.isShowDfsView = isShowDfsView;
        this.is160MEnabled = is160MEnabled;
        this.isDfsEnabled = isDfsEnabled;
        this.isShowPsc6gView = isShowPsc6gView;
        this.isPsc6gEnabled = isPsc6gEnabled;
        this.isShowAcsCh13 = isShowAcsCh13;
        this.isAcsCh13Enabled = isAcsCh13Enabled;
    }

    /** The chosen channel offers extension channels (lower/upper, or the 320 MHz halves) to pick from. */
    public boolean hasExtension() {
        List<String> extensions = channelToExtensions.get(ChannelBandwidthUtil.extractChannelNumber(chanspec));
        if (extensions == null) {
            return false;
        }
        for (String extension : extensions) {
            if (!"0".equals(extension)) {
                return true;
            }
        }
        return false;
    }
}
