/*
 * Wraps Android Wi-Fi and connectivity services for finding, joining and checking networks, plus
 * static helpers for guest network records, version strings, random names and keys, and duration
 * text. The instance methods run on one lazily made singleton whose WifiManager and
 * ConnectivityManager come from a non-null Context given to getInstance; each returns -1, false or
 * -100 when those managers are missing. ensureNetwork yields the saved network id that
 * connectToNetwork, isConnectedTo(int) and checkConnection take.
 */
package com.teltario.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NetworkUtils {

    /**
     * Holds one guest network's settings mostly as text; startTime is in milliseconds, since
     * formatRemainingTime compares it with System.currentTimeMillis.
     */
    public static class GuestNetwork {
        public String index;
        public String expire;
        public String durationSeconds;
        public String ssid;
        public String key;
        public String password;
        public String authMode;
        public String gateway;
        public String subnetMask;
        public String dns;
        public boolean isEnabled;
        public long startTime;
        public String syncToNode;

        /**
         * Shows only index, enabled flag, SSID, expiry and auth mode, leaving out key and
         * password, e.g. "Guest network
         * info:[index=1,isEnabled=true,ssid=g,expire=0,auth_mode_x=psk]"; syncToNode is added only
         * when non-null.
         */
        protected StringBuilder buildInfo() {
            StringBuilder sb = new StringBuilder("Guest network info:");
            sb.append('[');
            sb.append("index=").append(index);
            sb.append(",isEnabled=").append(isEnabled);
            sb.append(",ssid=").append(ssid);
            sb.append(",expire=").append(expire);
            sb.append(",auth_mode_x=").append(authMode);
            if (syncToNode != null) {
                sb.append(", syncToNode=").append(syncToNode);
            }
            sb.append(']');
            return sb;
        }

        @Override
        public String toString() {
            return buildInfo().toString();
        }
    }

    /**
     * Returns the first entry, in the map's iteration order, whose index starts with the given
     * text and whose isEnabled is false, or null; prefix "1" finds a disabled "1.2" but skips an
     * enabled "1.1".
     */
    public static GuestNetwork findGuestNetworkByPrefix(String index) {
        Map<String, GuestNetwork> guestNetworkMap = AiHomeEngine.getInstance().currentDevice.getGuestNetworkMap();
        for (Map.Entry<String, GuestNetwork> entry: guestNetworkMap.entrySet()) {
            if (entry.getValue().index.startsWith(index)) {
                if (entry.getValue().isEnabled == false)
                    return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Returns -1 when the context, WifiManager or connection info is missing; otherwise the id
     * Android reports, which is also -1 when no network is connected.
     */
    public static int getWifiNetworkId(Context context) {
        if (context == null)
            return -1;
        WifiManager wMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wMgr == null)
            return -1;
        WifiInfo wInfo = wMgr.getConnectionInfo();
        if (wInfo == null)
            return -1;
        return wInfo.getNetworkId();
    }

    /**
     * Removes every double quote, so a reported SSID of "Home" with its quotes becomes Home; a
     * missing context, manager or info gives an empty string.
     */
    public static String getCurrentSsid(Context context) {
        if (context == null)
            return "";
        WifiManager wMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wMgr == null)
            return "";
        WifiInfo wInfo = wMgr.getConnectionInfo();
        if (wInfo == null)
            return "";
        return wInfo.getSSID().replace("\"", "");
    }

    /**
     * Splits on dots, so "3.0.1" gives 0 here and "3" from parseFirstPart; input needs at least
     * one dot and a numeric second part, or it throws.
     */
    public static int parseSecondPart(String version) {
        return Integer.parseInt(version.split("\\.")[1]);
    }

    public static String parseFirstPart(String version) {
        return version.split("\\.")[0];
    }

    private Context context;

    /** A random Wi-Fi key: 12 letters and digits. */
    public static String generatePassword() {
        // Omits I, O, i, l, o, 0 and 1; each of the 12 characters is drawn by SecureRandom from
        // the 55 that remain.
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            key.append(chars.charAt(random.nextInt(chars.length())));
        }
        return key.toString();
    }

    /**
     * Joins two words drawn independently from the 24 entries, so a word can repeat, as in
     * "kisskiss"; there are 24 × 24 = 576 ordered pairs.
     */
    public static String generateRandomName()
    {
        ArrayList names = new ArrayList<String>();
        names.add("apple");
        names.add("awesome");
        names.add("best");
        names.add("beta");
        names.add("choice");
        names.add("cute");
        names.add("dragon");
        names.add("delta");
        names.add("elephant");
        names.add("energy");
        names.add("forget");
        names.add("flower");
        names.add("gloria");
        names.add("guitar");
        names.add("hello");
        names.add("hunter");
        names.add("important");
        names.add("internet");
        names.add("jack");
        names.add("rose");
        names.add("kiss");
        names.add("king");
        names.add("wilson");
        names.add("jerry");

        Random rand = new Random();
        int index1 = rand.nextInt(names.size());
        int index2 = rand.nextInt(names.size());
        return (String)names.get(index1)+(String)names.get(index2);
    }

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    private static NetworkUtils instance;

    /**
     * A null context leaves both managers null, so instance methods return their fallbacks until
     * getInstance receives a context.
     */
    private NetworkUtils(Context context) {
        this.context = context;
        if (this.context != null) {
            wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * Creates the instance once under the class lock; later contexts are ignored unless the stored
     * context or either manager is null, in which case a non-null context replaces all three.
     */
    public static NetworkUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkUtils.class) {
                if (instance == null)
                    instance = new NetworkUtils(context);
            }
        }
        if (context != null && (instance.context == null || instance.wifiManager == null ||
                instance.connectivityManager == null) ) {
            instance.context = context;
            instance.wifiManager = (WifiManager) instance.context.getSystemService(Context.WIFI_SERVICE);
            instance.connectivityManager = (ConnectivityManager) instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return instance;
    }

    /**
     * Get a WiFI network id.
     *
     * @param ssid The WiFi SSID.
     * @param key  The WiFi password.
     * @return The WiFi network id.
     */
    public int ensureNetwork(String ssid, String key)
    {
        if (this.wifiManager == null)
            return -1;

        WifiConfiguration wifiConfig = null;
        List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
        if (wifiConfigList != null) {
            // Find the stored configuration of this network
            for (WifiConfiguration temp : wifiConfigList) {
                // Compares with the stored quoted form ignoring case, so Home matches "\"HOME\"";
                // entries without an SSID are skipped.
                if (temp.SSID == null || !temp.SSID.equalsIgnoreCase("\"" + ssid + "\""))
                {
                    continue;
                }
                wifiConfig = temp;
                Log.d("k99", "Wifi config exist!");
                Log.d("k99", "Wifi wifiConfig SSID : " + wifiConfig.SSID);
                Log.d("k99", "Wifi wifiConfig BSSID : " + wifiConfig.BSSID);
                Log.d("k99", "Wifi wifiConfig network ID : " + wifiConfig.networkId);
                break;
            }
        }
        this.wifiManager.saveConfiguration();
        if ((wifiConfig == null) && (key.length() == 0))
        {
            wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = String.format("\"%s\"", ssid);
            wifiConfig.allowedAuthAlgorithms.clear();
            wifiConfig.allowedAuthAlgorithms.set(0);
            wifiConfig.allowedKeyManagement.clear();
            wifiConfig.allowedKeyManagement.set(0);
            wifiConfig.status = 2;
            wifiConfig.networkId = wifiManager.addNetwork(wifiConfig);
            Log.i("k99", "key length is zero");
            Log.i("k99", "addNetwork " + ssid + " = " + wifiConfig.networkId);
            return wifiConfig.networkId;
        }
        else if (wifiConfig == null)
        {
            Log.d("k99", "Wifi Config is null");
            wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = String.format("\"%s\"", ssid);
            wifiConfig.preSharedKey = String.format("\"%s\"", key);
            wifiConfig.allowedAuthAlgorithms.set(0);
            wifiConfig.allowedProtocols.set(1);
            wifiConfig.allowedProtocols.set(0);
            wifiConfig.allowedKeyManagement.set(1);
            wifiConfig.allowedPairwiseCiphers.set(2);
            wifiConfig.allowedPairwiseCiphers.set(1);
            wifiConfig.allowedGroupCiphers.set(0);
            wifiConfig.allowedGroupCiphers.set(1);
            wifiConfig.allowedGroupCiphers.set(3);
            wifiConfig.allowedGroupCiphers.set(2);
            wifiConfig.networkId = wifiManager.addNetwork(wifiConfig);
        }

        Log.d("k99", "SSID : " + wifiConfig.SSID);
        Log.d("k99", "Wifi satus : " + wifiManager.getWifiState());
        int networkId = wifiConfig.networkId;
        Log.d("k99", "networkId : " + networkId);
        return networkId;
    }

    public int getCurrentNetworkId() {
        if (wifiManager == null)
            return -1;
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null)
            return -1;
        return info.getNetworkId();
    }

    /**
     * Returns -100 without a WifiManager, otherwise the current connection's signal strength in
     * dBm.
     */
    public int getRssi() {
        if (wifiManager == null)
            return -100;
        WifiInfo info = wifiManager.getConnectionInfo();
        return info.getRssi();
    }

    /**
     * Unlike ensureNetwork's lookup, the match is exact and case-sensitive: Home matches only
     * "\"Home\"".
     */
    public boolean isConnectedTo(String ssid) {
        if (wifiManager == null)
            return false;
        WifiInfo info = wifiManager.getConnectionInfo();
        Log.d("k99", "Connect info : " + info.getSSID());
        String quotedSSID = String.format("\"%s\"", ssid);
        if (info.getSSID().equals(quotedSSID)) {
            return true;
        }
        return false;
    }

    /**
     * An id of -1 never counts as connected, even when no network is active and the current id is
     * also -1.
     */
    public boolean isConnectedTo(int networkId) {
        return networkId != -1 && getCurrentNetworkId() == networkId;
    }

    /**
     * Keeps the phone on the given saved network: when it has drifted to another one, that network
     * is enabled again. Returns whether the phone was on it.
     */
    public boolean checkConnection(int networkId) {
        if (isConnectedTo(networkId)) {
            return true;
        }
        if (wifiManager != null && networkId != -1) {
            // Passing true asks Android to connect to this network; success shows only on a later
            // call.
            wifiManager.enableNetwork(networkId, true);
        }
        return false;
    }

    /**
     * True when Android reports any active network, Wi-Fi or not.
     */
    public boolean hasActiveNetwork() {
        if (connectivityManager == null)
            return false;
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Returns the connected state of the first Wi-Fi network in getAllNetworks; later Wi-Fi
     * entries are not checked.
     */
    public boolean isWifiNetworkConnected() {
        if (connectivityManager == null)
            return false;

        Network[] allNetworks = connectivityManager.getAllNetworks();
        if (allNetworks == null)
            return false;

        for (Network network : allNetworks) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                return networkInfo.isConnected();
            }
        }
        return false;

    }

    /**
     * Needs both the SSID match and a supplicant state that maps to CONNECTED or OBTAINING_IPADDR,
     * so a link still getting its address already counts.
     */
    public boolean isFullyConnectedTo(String ssid) {
        if (wifiManager == null)
            return false;

        if (isConnectedTo(ssid)) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(info.getSupplicantState());
                if ((detailedState == NetworkInfo.DetailedState.CONNECTED) ||
                        (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isWifiEnabled() {
        if (wifiManager == null)
            return false;
        return wifiManager.isWifiEnabled();
    }

    public boolean setWifiEnabled(boolean enabled) {
        if (wifiManager == null)
            return false;
        return wifiManager.setWifiEnabled(enabled);
    }

    /**
     * Returns true only when the phone is already on networkId and CONNECTED or OBTAINING_IPADDR.
     * On another network it disables every saved network, enables networkId with a connect request
     * and returns false, so callers must ask again to see the switch; the same id in any other
     * state returns false with no action.
     */
    public boolean connectToNetwork(int networkId)
    {
        Log.d("k99", "Try to connect to networkID " + networkId);
        Log.d("k99", "wifiManager not null? " + (wifiManager != null));
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                Log.d("k99", "Current wifiInfo networkid " + info.getNetworkId());
                Log.d("k99", "Current SSID " + info.getSSID());
                if (info.getNetworkId() == networkId) {
                    NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(info.getSupplicantState());
                    if ((detailedState == NetworkInfo.DetailedState.CONNECTED) ||
                            (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                        Log.d("k99", "WiFi is back!");
                        return true;
                    }
                } else {
                    // Disabling every saved network leaves networkId as the only candidate;
                    // enableSavedNetworks can turn the others back on.
                    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                    if (list != null) {
                        for (WifiConfiguration i : list) {
                            wifiManager.disableNetwork(i.networkId);
                        }
                    }
                    boolean result = wifiManager.enableNetwork(networkId, true);
                    if (result == true) {
                        Log.d("AiHome", "wifiConnect enableNetwork success! " + networkId);
                    } else {
                        Log.d("AiHome", "wifiConnect enableNetwork failed! " + networkId);
                    }
                }
            }
        }
        return false;
    }

    /** Enables every saved network again (without connecting), after a step disabled the others. */
    public static void enableSavedNetworks(WifiManager wifiManager) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                wifiManager.enableNetwork(config.networkId, false);
            }
        }
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds, leaving out zero days, hours and
     * minutes but always showing seconds: 90061000 gives "1d 1h 1m 1s" and 3005000 gives "50m 5s".
     */
    public static String formatDuration(long milliseconds) {
        long days = milliseconds / (24 * 60 * 60 * 1000);
        milliseconds %= (24 * 60 * 60 * 1000);

        long hours = milliseconds / (60 * 60 * 1000);
        milliseconds %= (60 * 60 * 1000);

        long minutes = milliseconds / (60 * 1000);
        milliseconds %= (60 * 1000);

        long seconds = milliseconds / 1000;

        String result = "";
        if (days > 0) {
            result += days + "d ";
        }
        if (hours > 0) {
            result += hours + "h ";
        }
        if (minutes > 0) {
            result += minutes + "m ";
        }
        result += seconds + "s";
        return result;
    }

    /**
     * Long.decode accepts "3600" and "0xE10" alike, and unparsable text counts as 0. The end is
     * startTime plus that many milliseconds; what remains is shown as hours:minutes, floored to
     * whole minutes and never negative, so 5400 s left gives "01:30".
     */
    public static String formatRemainingTime(GuestNetwork guestNetwork) {
        long duration = 0;
        try {
            duration = Long.decode(guestNetwork.durationSeconds);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        long endTime = guestNetwork.startTime + duration * 1000;

        long difference = endTime - System.currentTimeMillis();

        if(difference > 0)
        {
            duration = difference;
        }
        else
        {
            duration = 0;
        }
        long minutes = duration / 1000 / 60;
        return String.format("%02d:%02d", minutes / 60, minutes % 60 );

    }

    /**
     * Same split as formatDuration without seconds: under a minute gives an empty string, and
     * 90061000 gives "1d 1h 1m " with a trailing space.
     */
    public static String formatDurationShort(long milliseconds) {
        long days = milliseconds / (24 * 60 * 60 * 1000);
        milliseconds %= (24 * 60 * 60 * 1000);

        long hours = milliseconds / (60 * 60 * 1000);
        milliseconds %= (60 * 60 * 1000);

        long minutes = milliseconds / (60 * 1000);

        String result = "";
        if (days > 0) {
            result += days + "d ";
        }
        if (hours > 0) {
            result += hours + "h ";
        }
        if (minutes > 0) {
            result += minutes + "m ";
        }
        return result;
    }

    /**
     * True only when expire is exactly "0"; "00" or " 0" count as limited.
     */
    public static boolean isUnlimited(NetworkUtils.GuestNetwork guestNetwork)
    {
        return guestNetwork.expire.equals("0") == true;
    }

    // Reads the current device's flag at the given index; out-of-range indexes count as unset
    public static boolean isDeviceFlagSet(int flag) {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        if (flag >= device.deviceFlags.size()) {
            return false;
        }
        return device.deviceFlags.get(flag);
    }

}
