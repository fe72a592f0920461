package com.teltario.engine;

/**
 * One Wi-Fi access point seen by a scan: its SSID, BSSID and signal strength in dBm.
 */
public class ApInfo {
    public String ssid = "";
    public String bssid = "";
    public int signal = 0;
}
