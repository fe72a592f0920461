package com.teltario.network;

import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

/**
 * This class is the information of one scanned wireless router (one BSSID).
 * All the scanning information are saved in the class.
 */
public class WifiScanInfo {

    public ScanResult scanResult;           // The latest scan result of the BSSID
    public String vendor = "NODATA";        // The vendor, "NODATA" until it is fetched
    public boolean inRange = true;          // Whether the latest scan saw the BSSID
    public boolean connected = false;       // Whether the device is connected to it
    public boolean is24GHz = false;         // Whether it is on a 2.4GHz channel
    public boolean secured = false;         // Whether it uses WPA
    public boolean flagged = false;         // Whether it is marked in the list
    public boolean highlighted = false;     // Whether its row is highlighted
    public int signalLevel = 0;             // The signal level, 0 to 99
    public int signalQuality = 0;           // The signal quality, 0 to 99
    public int color = Color.argb(255, 0, 0, 255); // The line color in the analyzer

    public WifiScanInfo(ScanResult sr) {
        this.scanResult = sr;
        if (sr != null) {
            signalQuality = WifiManager.calculateSignalLevel(sr.level, 100);
        }
    }
}
