/*
 * Groups one device's info record, Wi-Fi configuration and DUTInfo; the constructor stores all
 * three, and afterwards only the DUTInfo can be replaced.
 */
package com.teltario.engine;

import android.net.wifi.WifiConfiguration;

public class DeviceInfo {

    private AsusInfosv asusInfos;
    private WifiConfiguration wifiConfig;

    /**
     * Package-private; after this, getAsusInfos and getDutInfo return null until new values are
     * stored.
     */
    void clear() {
        this.asusInfos = null;
        this.wifiConfig = null;
        this.dutInfo = null;
    }

    public AsusInfosv getAsusInfos() {
        return this.asusInfos;
    }

    private DUTInfo dutInfo;

    public DUTInfo getDutInfo() {
        return dutInfo;
    }

    public DeviceInfo(AsusInfosv asusInfosv, WifiConfiguration wifiConfiguration, DUTInfo dutInfo) {
        clear();
        this.asusInfos = asusInfosv;
        this.wifiConfig = wifiConfiguration;
        this.dutInfo = dutInfo;
    }

    public void setDutInfo(DUTInfo dutInfo) {
        this.dutInfo = dutInfo;
    }
}
