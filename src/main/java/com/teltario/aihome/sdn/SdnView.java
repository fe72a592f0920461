package com.teltario.aihome.sdn;

import com.teltario.engine.ASDevice;
import com.teltario.engine.ASRouterWireless;

import java.util.ArrayList;

/**
 * What the screens ask about a router's self-defined networks (SDN). A router manages its
 * networks as SDNs when it says so at discovery (the app block's Mtlancfg) or in its rc_support
 * ("mtlancfg"). Its main network's Wi-Fi (the main fronthaul) is read with the wireless config.
 */
public class SdnView {

    public static boolean isSdnSupported(ASDevice device) {
        if (device == null) {
            return false;
        }
        boolean fromDiscovery = device.appGetInfo != null && device.appGetInfo.DutPktGetInfo.ToAppInfo.Mtlancfg == 1;
        return fromDiscovery || (" " + device.rcSupport + " ").contains(" mtlancfg ");
    }

    /**
     * The main network's Wi-Fi of the router: the bands of the last wireless config that carry an
     * SSID (empty until the config is read, and on a router not yet converted to SDNs).
     */
    public static ArrayList<ASRouterWireless> getDeviceList(ASDevice device) {
        ArrayList<ASRouterWireless> list = new ArrayList<>();
        if (device == null) {
            return list;
        }
        synchronized (device.lock) {
            for (ASRouterWireless wireless : device.wirelessList) {
                if (!wireless.ssid.isEmpty()) {
                    list.add(wireless);
                }
            }
        }
        return list;
    }
}
