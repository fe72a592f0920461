package com.teltario.engine;

/**
 * One Wi-Fi band of a router as RT_getWirelessConfig reports it (the wl&lt;unit&gt;_* keys): the unit,
 * its key prefix bandName ("wl0", "wl1" …), and the band's radio, SSID and security.
 */
public class ASRouterWireless {
    public String unit = "";
    public String bandName = "";
    public String radio = "";
    public boolean radioEnabled = false;
    public String ssid = "";
    public String closed = "";
    public String authMode = "";
    public String crypto = "";
    public String wpaPsk = "";
}
