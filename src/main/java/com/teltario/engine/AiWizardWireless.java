package com.teltario.engine;

/**
 * One wireless band of the router being set up, as the wizard reads it (wl<unit>_* settings) and
 * writes it back: unit is the band's interface number ("0" 2.4 GHz, "1" 5 GHz, "2" the second
 * 5 GHz). Strings start as "" so callers can read them without null checks.
 */
public class AiWizardWireless {
    public String unit = "";
    public String bandIndex = "";
    public String bandName = "";
    public boolean subUnit = false;
    public String radio = "";
    public boolean radioEnabled = false;
    public String ssid = "";
    public String closed = "";
    public String nmodeX = "";
    public String bandwidth = "";
    public String authMode = "";
    public String crypto = "";
    public String wpaPsk = "";
    public long updateTime = 0;

    @Override
    public String toString() {
        // The key is left out so that logging a band never shows it.
        return String.format("unit=%s, bandName=%s, radio=%s, ssid=%s, closed=%s, nmodeX=%s, bandwidth=%s, authMode=%s, crypto=%s",
                unit, bandName, radio, ssid, closed, nmodeX, bandwidth, authMode, crypto);
    }
}
