package com.teltario.aihome.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.teltario.aihome.R;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

/**
 * Names of connection and WAN types for display, and the phone's own address on the router's
 * network.
 */
public class NetUtil {

    /**
     * A node's uplink: 1 to 3 wireless on the 2.4 GHz, 5 GHz or 6 GHz band, 4 MLO, else wired.
     */
    public static String getConnectionTypeName(Context context, int connectionType) {
        switch (connectionType) {
            case 1:
                return context.getString(2132020737) + "(" + context.getString(2132021109) + ")";
            case 2:
                return context.getString(2132020737) + "(" + context.getString(2132021117) + ")";
            case 3:
                return context.getString(2132020737) + "(" + context.getString(2132021126) + ")";
            case 4:
                return "MLO";
            default:
                return context.getString(2132019972);
        }
    }

    /**
     * A WAN protocol as the router names it ("dhcp", "pppoe", "static", "pptp", "l2tp", "v6plus",
     * "dslite"); an unknown one is shown upper-cased.
     */
    public static String getConnectionTypeName(Context context, String wanProto) {
        String proto = wanProto == null ? "" : wanProto.toLowerCase(Locale.ROOT);
        switch (proto) {
            case "dhcp":
            case "automatic":
                return context.getString(R.string.wan_type_dhcp);
            case "pppoe":
                return context.getString(R.string.wan_type_pppoe);
            case "static":
                return context.getString(R.string.wan_type_static_ip);
            case "v6plus":
                return context.getString(R.string.v6plus);
            case "dslite":
                return context.getString(R.string.dslite);
            default:
                return proto.toUpperCase(Locale.ROOT);
        }
    }

    public static String getWanTypeName(Context context, String wanProto) {
        return getConnectionTypeName(context, wanProto);
    }

    public static String getWanTypeDisplayName(Context context, String wanProto) {
        return getConnectionTypeName(context, wanProto);
    }

    /** The router's bands as the router lists them ("2G,5G,6G") shown as "2.4 GHz / 5 GHz / 6 GHz". */
    public static String getBandLabel(Context context, String wirelessBand) {
        StringBuilder label = new StringBuilder();
        for (String band : wirelessBand.split("[,;\\s]+")) {
            String name;
            switch (band.toUpperCase(Locale.ROOT)) {
                case "2G":
                case "2.4G":
                    name = "2.4 GHz";
                    break;
                case "5G":
                case "5G-1":
                case "5G-2":
                    name = "5 GHz";
                    break;
                case "6G":
                case "6G-1":
                case "6G-2":
                    name = "6 GHz";
                    break;
                default:
                    continue;
            }
            if (label.indexOf(name) < 0) {
                if (label.length() > 0) {
                    label.append(" / ");
                }
                label.append(name);
            }
        }
        return label.toString();
    }

    /** The phone's IPv4 address on Wi-Fi, or "" when it has none. */
    public static String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return "";
        }
        return String.format(Locale.ROOT, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    /** The first IPv4 address of any interface that is up and not loopback, or "". */
    public static String getSecondaryIp(Context context) {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!network.isUp() || network.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            return "";
        }
        return "";
    }

    /** The MAC address of the current router's client with this IP, or "". */
    public static String getClientName(String ip) {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        if (ip == null || ip.isEmpty() || device == null) {
            return "";
        }
        for (ASClient client : device.clientList) {
            if (ip.equals(client.ip)) {
                return client.mac;
            }
        }
        return "";
    }

    /** This phone's MAC address as the router's client list has it, found by its Wi-Fi IP. */
    public static String getClientNameByWifi(Context context) {
        return getClientName(getWifiIp(context));
    }
}
