package com.valvibex.aiwizardlibrary;

import android.net.wifi.WifiConfiguration;

/**
 * The device the wizard is connected to: what discovery found, the phone's Wi-Fi configuration
 * for it, and the kind of device it is.
 */
public class DeviceInfo {

    private AsusInfosv asusInfosv;
    private WifiConfiguration wifiConfig;
    private DUTInfo dutInfo;

    public DeviceInfo(AsusInfosv asusInfosv, WifiConfiguration wifiConfig, DUTInfo dutInfo) {
        this.asusInfosv = asusInfosv;
        this.wifiConfig = wifiConfig;
        this.dutInfo = dutInfo;
    }

    public AsusInfosv getAsusInfosv() {
        return asusInfosv;
    }

    public DUTInfo getDUTInfo() {
        return dutInfo;
    }

    public void setDUTInfo(DUTInfo dutInfo) {
        this.dutInfo = dutInfo;
    }
}
