package com.teltario.aihome.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class ConnectivityUtils {
    public static boolean isConnectedToSsid(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            Log.d("k99","Connect info : " + wifiInfo.getSSID());
            // WifiInfo.getSSID returns a UTF-8 name wrapped in double quotes, so ssid is quoted
            // before the exact, case-sensitive comparison.
            return wifiInfo.getSSID().equals(String.format("\"%s\"", ssid));
        }
        return false;
    }

    public static boolean isOnWifiTransport(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No default network gives null, which counts as not on Wi-Fi.
        Network network = manager.getActiveNetwork();
        if (network != null) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
        return false;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager counts as disabled.
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

}
