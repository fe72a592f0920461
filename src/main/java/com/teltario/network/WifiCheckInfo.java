package com.teltario.network;

/**
 * This class is the list item of ssid to select.
 * All the scanning information are saved in the class.
 */
class WifiCheckInfo {

    String ssid;        // The ssid of wireless router
    boolean selected;   // Whether the checkbox is selected

    public WifiCheckInfo(String str) {
        this.ssid = str;
        // Every new entry starts checked, so each SSID counts as selected until it is cleared.
        selected = true;
    }
}
