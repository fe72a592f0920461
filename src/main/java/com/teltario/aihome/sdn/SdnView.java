package com.teltario.aihome.sdn;

import com.teltario.aihome.R;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.SDNUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What the screens ask about a router's self-defined networks (SDN). A router manages its
 * networks as SDNs when it says so at discovery (the app block's Mtlancfg) or in its rc_support
 * ("mtlancfg"). Its main network's Wi-Fi (the main fronthaul) is read with the wireless config.
 */
public class SdnView {
    // The networks' names as the router keeps them in sdn_rl ("sdn_name"): the default one, the main
    // network's fronthaul and backhaul, and one the router keeps out of the lists.
    public static final String defaultSdnName = SDNUtils.defaultSdnName;
    public static final String defaultScenario = SDNUtils.defaultSdnName;
    public static final String mainSdnName = SDNUtils.mainFhSdnName;
    public static final String mainFh = SDNUtils.mainFhSdnName;
    public static final String mainBh = SDNUtils.mainBhSdnName;
    public static final String hiddenSdnName = SDNUtils.mainBhSdnName;
    // The kinds a new network is made from (the add page's rows and the business entries).
    public static final String guest = "Guest";
    public static final String portal = "Portal";
    public static final String employee = "Employee";
    public static final String iot = "IoT";
    public static final String vpn = "VPN";
    public static final String sched = "Sched";
    public static final String kids = "Kids";
    public static final String mlo = "MLO";
    public static final String gaming = "Gaming";
    public static final String customized = "Customized";
    public static final String legacy = "Legacy";
    public static final String scenarioTag = "Scenario";
    // The networks' names in the list, each with its label and icon.
    public static final String AI_ROUTER = "AiRouter";
    public static final String SDN_MAIN = mainSdnName;
    public static final String G_BASIC = "GUEST_BASIC";
    public static final String G_AC5G = "GUEST_AC5G";
    public static final String SDN_GUEST_BASIC = guest;
    public static final String SDN_SMART_HOME = "SmartHome";
    public static final String SDN_LAN = "LAN";
    public static final String SDN_IOT = iot;
    public static final String SDN_PERSONAL = "Personal";
    public static final String SDN_GAME = "Game";
    public static final String SDN_GAMING = gaming;
    public static final String SDN_QTN = "QTN";
    public static final String SDN_MLO_BACKHAUL_FORCE_WIFI6 = "MLO_BH_WIFI6";
    public static final String SDN_GAMING_MLO = "GamingMLO";

    /** A router with SDNs and the VPN networks (rc_support vpn_fusion) offers every kind of network. */
    public static boolean isVpnSupported(ASDevice device) {
        return isSdnSupported(device) && device.hasRcSupport("vpn_fusion");
    }

    /** Without the VPN networks, an SDN router offers the guest kinds only. */
    public static boolean isGuestNetworkOnly(ASDevice device) {
        return !isVpnSupported(device);
    }

    public static boolean isGamingSupported(ASDevice device) {
        return isSdnSupported(device) && device.hasRcSupport("gameMode");
    }

    /** The router's networks are SDNs and it holds some (sdn_rl read). */
    public static boolean isSdnManaged(ASDevice device) {
        return isSdnSupported(device) && device.sdnList.length() > 0;
    }

    /** A kids' network is on among the router's networks. */
    public static boolean isFamilySdnEnabled(ASDevice device) {
        if (!isSdnSupported(device)) {
            return false;
        }
        for (int i = 0; i < device.sdnList.length(); i++) {
            JSONObject rule = device.sdnList.optJSONObject(i) != null ? device.sdnList.optJSONObject(i).optJSONObject("sdn_rl") : null;
            if (rule != null && kids.equalsIgnoreCase(rule.optString("sdn_name")) && "1".equals(rule.optString("sdn_enable"))) {
                return true;
            }
        }
        return false;
    }

    /** The default network can be kept in another operation mode (rc_support mtlancfg_default). */
    public static boolean isDefaultSupported(ASDevice device) {
        return isSdnSupported(device) && device.hasRcSupport("mtlancfg_default");
    }

    public static boolean isMloSupported(ASDevice device) {
        return device != null && device.mloSupport != 0;
    }

    /** MLO as the nodes' backhaul (rc_support mlo_bh). */
    public static boolean isMloBhSupported(ASDevice device) {
        return isMloSupported(device) && device.hasRcSupport("mlo_bh");
    }

    public static boolean hasMloBackhaul(ASDevice device) {
        return isMloBhSupported(device) && device.backhaulBand == 4;
    }

    public static boolean isWifi7Supported(ASDevice device) {
        return device != null && device.wifi7Support != 0;
    }

    public static boolean isWifi6Supported(ASDevice device) {
        return device != null && device.hasRcSupport("11AX");
    }

    /** A Wi-Fi 5 router (no 11AX, no Wi-Fi 7). */
    public static boolean isWifi5Supported(ASDevice device) {
        return device != null && !isWifi6Supported(device) && !isWifi7Supported(device);
    }

    /** The page's title: the networks of a router with every kind, else its guest networks. */
    public static int getTitleResId(ASDevice device) {
        return isVpnSupported(device) ? R.string.sdn_add_title : R.string.guestNetwork;
    }

    public static int getSdnTitleResId(ASDevice device) {
        return getTitleResId(device);
    }

    /** The list's section over the networks the user made. */
    public static int getSectionTitle(ASDevice device) {
        return getTitleResId(device);
    }

    /** The home card's line: the SSIDs of the main network's Wi-Fi. */
    public static String getSdnSsidSummary(ASDevice device) {
        StringBuilder summary = new StringBuilder();
        for (ASRouterWireless wireless : getDeviceList(device)) {
            if (summary.indexOf(wireless.ssid) < 0) {
                summary.append(summary.length() > 0 ? ", " : "").append(wireless.ssid);
            }
        }
        return summary.toString();
    }

    /**
     * The firmware makes its networks as SDNs from 3.0.0.6.102 on. The callers pass its version
     * ("3.0.0.6.102_34567") with the model name or product id, or with its build number.
     */
    public static boolean isFirmwareSupported(String first, String second) {
        int[] least = {3, 0, 0, 6, 102};
        for (String text : new String[]{first, second}) {
            if (text == null || !text.matches("\\d+\\.\\d+\\.\\d+\\.\\d+\\.\\d+.*")) {
                continue;
            }
            String[] parts = text.split("[._]");
            for (int i = 0; i < least.length; i++) {
                int part = Integer.parseInt(parts[i]);
                if (part != least[i]) {
                    return part > least[i];
                }
            }
            return true;
        }
        return false;
    }

    /** The MLO network of a custom firmware's model (product ids with "_CF"). */
    public static boolean isCustomFirmwareSupported(String modelName, String productId) {
        return (productId != null && productId.contains("_CF")) || (modelName != null && modelName.contains("_CF"));
    }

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
