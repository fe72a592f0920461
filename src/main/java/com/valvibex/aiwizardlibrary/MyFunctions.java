package com.valvibex.aiwizardlibrary;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valvibex.DUTUtil.AP_INFO;

/**
 * The wizard's Wi-Fi helpers: a phone Wi-Fi configuration for an AP the device is set to, and a
 * wait for the phone to join a network.
 */
public class MyFunctions {

    public static WifiConfiguration createWifiConfig(AP_INFO ap, WifiConfiguration wifiConfig) {
        return com.teltario.engine.MyFunctions.applyApInfo(ap, wifiConfig);
    }

    /**
     * Checks once a second, up to count times, whether the phone's Wi-Fi is connected to
     * wifiConfig's network (by network id or SSID) and has an address.
     */
    public static boolean waitWifiConfig(Context context, int count, WifiConfiguration wifiConfig) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        for (int i = 0; i < count; i++) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getIpAddress() != 0
                    && (wifiInfo.getNetworkId() == wifiConfig.networkId
                        || wifiConfig.SSID.equals(wifiInfo.getSSID()))) {
                return true;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
