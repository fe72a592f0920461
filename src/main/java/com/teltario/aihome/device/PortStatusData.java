/*
 * Turns the per-port JSON in a device's portStatusInfo into Port records for a port-status view.
 * refresh() resets the counters and lists, then reads W0–W7 and L0–L15 by fixed index, and C1, U1
 * and onward until the first missing key. It hands each object to parsePort, which sorts it into
 * dualWanPorts or ports, derives its status and labels, and records the cable rates of slow links.
 * getPorts, getDualWanPorts, displayName, buildSummary and hasDegradedLink read the lists,
 * counters, cableRates and poeEnabled afterwards, so refresh must run before them. Static helpers
 * decide from device flags whether a model, or a pair of devices, supports the view.
 */
package com.teltario.aihome.device;

import android.content.Context;

import com.teltario.aihome.R;
import com.teltario.engine.ASDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PortStatusData {

    /**
     * Value holder for one parsed port, written by parsePort; devices is set to an empty list
     * there and not filled in this class.
     */
    public class Port {
        public String key = "";
        public String capability = "";
        public boolean isWan = false;
        public String typeLabel = "";
        public String uiDisplay = "";
        public List devices = new ArrayList();

        // 0 = off, 1 = linked, 2 = linked below 1G, 3 = USB port with attached devices
        public int status = 0;
        /**
         * Negotiated rate in the units of max_rate, clamped by parsePort to at most max_rate;
         * speedLabel names only 1000, 2500 and 10000.
         */
        public int linkRate = 0;

        /**
         * Parsed poe_info flags; they stay 0 when the port has no poe_info or a value fails to
         * parse.
         */
        public int poeEnable = 0;
        public int poeLink = 0;
    }

    private Context context;
    private ASDevice device;
    private int wanCount;
    private int lanCount;
    private int usbCount;

    /**
     * Every parsed port lands in exactly one list: dualWanPorts if it has either dual-WAN
     * capability, otherwise ports.
     */
    private List dualWanPorts;
    private List ports;
    /**
     * Distinct max_rate values of LAN or WAN ports that are on but linked below 1000, in discovery
     * order; buildSummary turns each into a cable hint.
     */
    private List cableRates;
    /**
     * Becomes true once any parsed port reports poe_enable or poe_link equal to 1.
     */
    public boolean poeEnabled = false;

    public PortStatusData(Context context, ASDevice device) {
        this.context = context;
        this.dualWanPorts = new ArrayList();
        this.ports = new ArrayList();
        this.cableRates = new ArrayList();
        this.device = device;
    }

    /**
     * Reads one port object and always appends a Port. Required fields are read in order, so a
     * missing or malformed one is logged and leaves it and every later field at its default of
     * false, "" or 0; the port is then still added, for example as off with an empty type label.
     */
    private void parsePort(JSONObject io, String key) {
        boolean isOn = false;
        String cap = "";
        int maxRate = 0;
        int linkRate = 0;
        String uiDisplay = "";
        JSONObject poeInfo = null;

        try {
            isOn = io.getString("is_on").equals("1");
            cap = io.getString("cap");
            maxRate = Integer.parseInt(io.getString("max_rate"));
            linkRate = Integer.parseInt(io.getString("link_rate"));
            uiDisplay = io.optString("ui_display", "");
            poeInfo = io.optJSONObject("poe_info");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A reported rate above the port maximum is shown as the maximum, e.g. link 2500 on a
        // max-1000 port becomes 1000.
        if (linkRate > maxRate) {
            linkRate = maxRate;
        }

        Port port = new Port();
        port.key = key;
        port.capability = cap;
        port.linkRate = linkRate;
        port.devices = new ArrayList();

        if (hasCapability(cap, "PHY_PORT_CAP_DUALWAN_PRIMARY_WAN") ||
            hasCapability(cap, "PHY_PORT_CAP_DUALWAN_SECONDARY_WAN")) {
            // Dual-WAN ports go only to dualWanPorts, so getPorts does not return them.
            dualWanPorts.add(port);
        } else {
            ports.add(port);
        }

        // isWan does not depend on the list choice; a WAN-capable port without a dual-WAN bit
        // stays in ports.
        port.isWan = hasCapability(cap, "PHY_PORT_CAP_WAN") ||
                     hasCapability(cap, "PHY_PORT_CAP_WANAUTO");

        if (isOn) {
            port.status = 1;
            // Status 2 marks a non-USB port running below 1G, e.g. link 100 with max 1000; a link
            // of 0 or a max of 0 keeps status 1.
            if (!key.startsWith("U") && linkRate < 1000 && linkRate > 0 && maxRate > 0) {
                port.status = 2;
            }
        } else {
            port.status = 0;
            // An off USB port still gets status 3 when its devices string is non-empty.
            if (key.startsWith("U")) {
                try {
                    if (io.has("devices") && io.getString("devices").length() > 0) {
                        port.status = 3;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        port.typeLabel = capabilityLabel(maxRate, cap, key);
        port.uiDisplay = uiDisplay;

        // A non-numeric PoE value is logged and leaves the PoE fields that were not yet parsed at
        // 0.
        if (poeInfo != null) {
            try {
                port.poeEnable = Integer.parseInt(poeInfo.optString("poe_enable", "0"));
                port.poeLink = Integer.parseInt(poeInfo.optString("poe_link", "0"));
                if (port.poeEnable == 1 || port.poeLink == 1) {
                    poeEnabled = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The stored value is the port's max rate, not its slow link rate, so a 2500 port linked
        // at 100 records 2500, once per distinct rate.
        try {
            if (isOn && port.status == 2 &&
                (key.startsWith("L") || key.startsWith("W")) &&
                !cableRates.contains(maxRate)) {
                cableRates.add(maxRate);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The gaming capability takes precedence; USB ports are split at a max rate of 5000; other
     * ports get a label only for exactly 2500 or 10000, so a 1000 port gets "".
     */
    private String capabilityLabel(int maxRate, String cap, String key) {
        if (hasCapability(cap, "PHY_PORT_CAP_GAME")) {
            return context.getString(R.string.netopo_port_gaming);
        } else if (key.startsWith("U")) {
            return maxRate >= 5000 ? "USB 3.0" : "USB 2.0";
        } else if (maxRate == 2500) {
            return "2.5G";
        } else if (maxRate == 10000) {
            return "10G";
        } else {
            return "";
        }
    }

    /**
     * Only exact rates map to a label; any other value, e.g. 100 or 5000, yields an empty string.
     */
    private String speedLabel(int linkRate) {
        if (linkRate == 1000) {
            return "1GE";
        } else if (linkRate == 2500) {
            return "2.5GE";
        } else if (linkRate == 10000) {
            return "10GE";
        } else {
            return "";
        }
    }

    /**
     * Returns the cable category in [0] and a length in [1]: below 2500 gives Cat 5e and 50M, and
     * every higher rate gives Cat 6 and 30M. buildSummary uses only [0].
     */
    private String[] cableSpecs(int linkRate) {
        String[] result = new String[2];
        if (linkRate < 2500) {
            result[0] = "Cat 5e";
            result[1] = "50M";
        } else if (linkRate < 10000) {
            result[0] = "Cat 6";
            result[1] = "30M";
        } else {
            result[0] = "Cat 6";
            result[1] = "30M";
        }
        return result;
    }

    /**
     * Returns the live list, which the next refresh clears and refills.
     */
    public List getPorts() {
        return ports;
    }

    /**
     * Builds a UI name from the key prefix and the counts from the last refresh. WAN indexes are
     * zero-based, so W0 becomes WAN1; LAN keys keep their digits, so L3 becomes LAN3. When only
     * one port of a kind was counted, the number is dropped. C keys use the lanCount check and the
     * portal title string.
     */
    public String displayName(String key) {
        if (key.startsWith("W")) {
            if (wanCount == 1) {
                return "WAN";
            }
            try {
                return "WAN" + (Integer.parseInt(key.substring(1)) + 1);
            } catch (Exception ex) {
                // A suffix that is not a number, e.g. in WX, falls back to a letter swap, giving
                // WANX.
                return key.replace("W", "WAN");
            }
        } else if (key.startsWith("L")) {
            if (lanCount == 1) {
                return "LAN";
            }
            return key.replace("L", "LAN");
        } else if (key.startsWith("C")) {
            if (lanCount == 1) {
                return context.getString(R.string.more_portal_title);
            }
            return key.replace("C", context.getString(R.string.more_portal_title));
        } else if (key.startsWith("U")) {
            if (usbCount == 1) {
                return "USB";
            }
            return key.replace("U", "USB");
        }
        return key;
    }

    /**
     * Rebuilds all state from device.portStatusInfo and returns true if any WAN, LAN or USB count
     * is non-zero. A W or L value that is not a JSON object is logged, skipped and not counted.
     */
    public boolean refresh() {
        wanCount = 0;
        lanCount = 0;
        usbCount = 0;

        dualWanPorts.clear();
        ports.clear();
        cableRates.clear();

        // W and L keys are probed one by one, so gaps such as W0 and W2 with no W1 are still read.
        for (int i = 0; i < 8; i++) {
            if (device.portStatusInfo.has("W" + i)) {
                try {
                    parsePort(device.portStatusInfo.getJSONObject("W" + i), "W" + i);
                    wanCount++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        for (int i = 0; i < 16; i++) {
            if (device.portStatusInfo.has("L" + i)) {
                try {
                    parsePort(device.portStatusInfo.getJSONObject("L" + i), "L" + i);
                    lanCount++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // C and U keys start at 1 and stop at the first missing index, so C1, C2 and C4 read only
        // C1 and C2.
        int i = 1;
        while (device.portStatusInfo.has("C" + i)) {
            try {
                parsePort(device.portStatusInfo.getJSONObject("C" + i), "C" + i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            i++;
        }
        usbCount = i - 1;

        i = 1;
        while (device.portStatusInfo.has("U" + i)) {
            try {
                parsePort(device.portStatusInfo.getJSONObject("U" + i), "U" + i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            i++;
        }
        // Counts consecutive U keys, e.g. U1 and U2 give 2.
        usbCount = i - 1;

        // Keep the primary WAN ahead of the secondary one
        if (dualWanPorts.size() == 2) {
            // The swap happens only when exactly two dual-WAN ports exist and they were parsed
            // secondary first; any other case keeps parse order.
            Port p0 = (Port) dualWanPorts.get(0);
            Port p1 = (Port) dualWanPorts.get(1);
            if (hasCapability(p0.capability, "PHY_PORT_CAP_DUALWAN_SECONDARY_WAN") &&
                hasCapability(p1.capability, "PHY_PORT_CAP_DUALWAN_PRIMARY_WAN")) {
                dualWanPorts.set(0, p1);
                dualWanPorts.set(1, p0);
            }
        }

        return wanCount != 0 || lanCount != 0 || usbCount != 0;
    }

    /**
     * Starts from the generic connect-cable text and, if slow rates were recorded, replaces its %@
     * with the resource cable_type_variable_N, where N is the number of rates. Rate i fills
     * %(2i+1)$@ with the cable category and %(2i+2)$@ with the speed label, for at most three
     * rates; e.g. a single 2500 rate puts Cat 6 into %1$@ and 2.5GE into %2$@.
     */
    public String buildSummary() {
        String summary = context.getString(R.string.netopo_action_connect_cable_detail);
        if (cableRates.isEmpty()) {
            return summary;
        }

        int count = cableRates.size();
        int resId = context.getResources().getIdentifier("cable_type_variable_" + count, "string",
                context.getPackageName());
        String template = context.getString(resId);

        for (int i = 0; i < cableRates.size() && i < 3; i++) {
            String t1 = "%" + (i * 2 + 1) + "$@";
            String t2 = "%" + (i * 2 + 2) + "$@";
            template = template.replace(t1, cableSpecs(((Integer) cableRates.get(i)).intValue())[0])
                              .replace(t2, speedLabel(((Integer) cableRates.get(i)).intValue()));
        }

        return summary.replace("%@", template);
    }

    /**
     * Live list; after refresh the primary WAN comes first when both dual-WAN roles are present.
     */
    public List getDualWanPorts() {
        return dualWanPorts;
    }

    // The capability is either a numeric bit mask or the capability name itself
    public boolean hasCapability(String capStr, String capability) {
        // A numeric string is tested against the bit for the named capability, e.g. 4097 matches
        // both WAN and WANAUTO, and an unlisted name gives false. A value outside int range fails
        // to parse and is compared as a name, which must equal the capability ignoring case.
        if (capStr == null) {
            return false;
        }

        int capInt = 0;
        boolean isInt = false;
        try {
            capInt = Integer.parseInt(capStr);
            isInt = true;
        } catch (Exception ex) {
        }

        if (isInt) {
            if (capability.equals("PHY_PORT_CAP_WAN")) {
                return (capInt & 1) == 1;
            } else if (capability.equals("PHY_PORT_CAP_LAN")) {
                return (capInt & 2) == 2;
            } else if (capability.equals("PHY_PORT_CAP_GAME")) {
                return (capInt & 4) == 4;
            } else if (capability.equals("PHY_PORT_CAP_PLC")) {
                return (capInt & 8) == 8;
            } else if (capability.equals("PHY_PORT_CAP_USB")) {
                return (capInt & 128) == 128;
            } else if (capability.equals("PHY_PORT_CAP_WANLAN")) {
                return (capInt & 512) == 512;
            } else if (capability.equals("PHY_PORT_CAP_MOCA")) {
                return (capInt & 1024) == 1024;
            } else if (capability.equals("PHY_PORT_CAP_POE")) {
                return (capInt & 2048) == 2048;
            } else if (capability.equals("PHY_PORT_CAP_WANAUTO")) {
                return (capInt & 4096) == 4096;
            } else if (capability.equals("PHY_PORT_CAP_DUALWAN_SECONDARY_WAN")) {
                return (capInt & 536870912) == 536870912;
            } else if (capability.equals("PHY_PORT_CAP_DUALWAN_PRIMARY_WAN")) {
                return (capInt & 1073741824) == 1073741824;
            }
        } else {
            return capStr.equalsIgnoreCase(capability);
        }
        return false;
    }

    /**
     * True if any port in either list has status 2, meaning a non-USB port linked below 1000, as
     * of the last refresh.
     */
    public boolean hasDegradedLink() {
        for (Iterator it = dualWanPorts.iterator(); it.hasNext();) {
            Port port = (Port) it.next();
            if (port.status == 2) {
                return true;
            }
        }
        for (Iterator it = ports.iterator(); it.hasNext();) {
            Port port = (Port) it.next();
            if (port.status == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Upper-cases modelName before the exact list match, so lower-case model names also match.
     */
    public static boolean isSupportedModel(ASDevice device) {
        List models = Arrays.asList(new String[] {
                "RT-AX88U_PRO", "GT-AX6000", "GT-AX11000_PRO", "GT-AXE16000",
                "ET12", "XT12", "RT-AX86U_PRO", "ZENWIFI_PRO_ET12", "ZENWIFI_PRO_XT12" });
        return models.contains(device.modelName.toUpperCase());
    }

    /**
     * Needs isMeshPeer first. The same object qualifies only with portStatusLevel above 1; a
     * distinct pair needs uplink support on sub and downlink support on parent.
     */
    public static boolean isLinkedDevice(ASDevice sub, ASDevice parent) {
        if (!isMeshPeer(sub, parent)) {
            return false;
        }
        if (sub == parent) {
            return sub.portStatusLevel > 1;
        }
        return sub.uplinkPortStatusSupported && parent.downlinkPortStatusSupported;
    }

    /**
     * Null on either side gives false, and both must support port status. The same object
     * qualifies in operation mode 0 or 2 with a level above 0; a different sub needs a level above
     * 0 and remote support on the parent.
     */
    public static boolean isMeshPeer(ASDevice sub, ASDevice parent) {
        if (sub == null) return false;
        if (parent == null) return false;

        if (sub.portStatusSupported && parent.portStatusSupported) {
            if (sub == parent) {
                return (parent.operationMode == 0 || parent.operationMode == 2) && sub.portStatusLevel > 0;
            } else if (sub.portStatusLevel > 0 && parent.remotePortStatusSupported) {
                return true;
            }
        }
        return false;
    }
}
