package com.teltario.engine;

/**
 * One wireless interface of a router as the engine reads it from the router's wl* settings and
 * the screens change it before it is sent back: which band it is (unit/subunit, the setting prefix
 * such as "wl0" or "wl0.1", the band type such as "2g1" and its alias, the names shown for it), its
 * network (SSID, key, authentication, encryption, management frame protection, hidden or not, radio
 * on or off) and its channel settings. Strings start as "" so callers can read them without null
 * checks.
 */
public class ASRouterWireless {
    public String unit = "";
    public String subunit = "";
    public String prefix = "";
    public String bandType = "";
    public String bandAlias = "";
    public String bandName = "";
    public String displayName = "";
    public String displayTag = "";
    public String extraInfo = "";
    public String currentBandMode = "";

    public String ssid = "";
    public String wpaPsk = "";
    public String authMode = "";
    public String crypto = "";
    public String mfp = "";
    // "1" when the SSID is hidden.
    public String closed = "";
    // "1" when the radio is on; radioEnabled is the same as a boolean.
    public String radio = "";
    public boolean radioEnabled = false;

    public String chanspec = "";
    public String channel = "";
    public String bandwidth = "";
    public String bw160 = "";
    public String acsCh13 = "";
    public String psc6g = "";
    public String[] supportedChannels = new String[0];
    public String[] supportedBwKeys = new String[0];

    @Override
    public String toString() {
        return "unit=" + unit + ", subunit=" + subunit + ", bandType=" + bandType + ", bandName=" + bandName
                + ", ssid=" + ssid + ", authMode=" + authMode + ", closed=" + closed + ", radio=" + radio;
    }
}
