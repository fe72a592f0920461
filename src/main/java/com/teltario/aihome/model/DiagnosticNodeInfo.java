package com.teltario.aihome.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.teltario.engine.ASClient;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticNodeInfo implements Parcelable {
    private String connectionType;
    private transient List<DiagnosticNodeInfo> children;
    private transient String parentMac; //the key used to build tree structure
    private transient List<String> wiredMacList; // all wired MAC, used to detect wired child node
    private transient List<String> radioMacList; // all Radio MAC, used for PAP detect

    public static final Creator<DiagnosticNodeInfo> CREATOR = new Creator<DiagnosticNodeInfo>() {
        @Override
        public DiagnosticNodeInfo createFromParcel(Parcel in) {
            return new DiagnosticNodeInfo(in);
        }

        @Override
        public DiagnosticNodeInfo[] newArray(int size) {
            return new DiagnosticNodeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in DiagnosticNodeInfo(Parcel) exactly. Adding
        // a field means changing both.
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeString(modelName);
        dest.writeString(ip);
        dest.writeString(location);
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeByte((byte) (isCAP ? 1 : 0));
        // A null nodeType is written as ROUTER, so it never comes back as null after unparceling.
        dest.writeInt((nodeType != null ? nodeType : NodeType.ROUTER).getValue());
        dest.writeString(parentMac);
        dest.writeInt(level);
        dest.writeInt(rePath);
        dest.writeString(uplinkType);
        dest.writeString(connectionType);
        dest.writeInt(rssi);
        dest.writeByte((byte) (isCurrentConnected ? 1 : 0));
        dest.writeString(wifiInterface);
        dest.writeByte((byte) (cdIperfSupport ? 1 : 0));
        // Children are written recursively through CREATOR, so the whole subtree travels as
        // copies. The transient marker does not affect the Parcel.
        dest.writeTypedList(children);
        dest.writeStringList(wiredMacList);
        dest.writeStringList(radioMacList);
    }

    public enum NodeType {
        ROUTER(1),
        PHONE(2);

        private final int value;

        NodeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static NodeType fromValue(int value) {
            for (NodeType type : NodeType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            // Any value other than 1 or 2 maps to ROUTER instead of failing.
            return NodeType.ROUTER; // default value
        }
    }

    // private info
    private String mac;
    private String name;
    private String modelName;
    private String ip;
    private String location;
    private boolean isOnline;

    private boolean isCAP;
    private NodeType nodeType;

    private int level;

    private int rePath;
    private String uplinkType;
    private int rssi;
    private boolean isCurrentConnected;
    private String wifiInterface;
    private boolean cdIperfSupport;

    /**
     * The lists start empty because the parsers add to them without null checks.
     */
    public DiagnosticNodeInfo() {
        children = new ArrayList<DiagnosticNodeInfo>();
        wiredMacList = new ArrayList<String>();
        radioMacList = new ArrayList<String>();
    }

    protected DiagnosticNodeInfo(Parcel in) {
        mac = in.readString();
        name = in.readString();
        modelName = in.readString();
        ip = in.readString();
        location = in.readString();
        isOnline = in.readByte() != 0;
        isCAP = in.readByte() != 0;
        nodeType = NodeType.fromValue(in.readInt());
        parentMac = in.readString();
        level = in.readInt();
        rePath = in.readInt();
        uplinkType = in.readString();
        connectionType = in.readString();
        rssi = in.readInt();
        isCurrentConnected = in.readByte() != 0;
        wifiInterface = in.readString();
        cdIperfSupport = in.readByte() != 0;
        children = in.createTypedArrayList(CREATOR);
        // createTypedArrayList returns null if a null list was written. An empty list keeps
        // iteration over children free of null checks.
        if (children == null) {
            children = new ArrayList<>();
        }
        wiredMacList = in.createStringArrayList();
        if (wiredMacList == null) {
            wiredMacList = new ArrayList<>();
        }
        radioMacList = in.createStringArrayList();
        if (radioMacList == null) {
            radioMacList = new ArrayList<>();
        }
    }

    // ==================== Getters ====================
    public String getMac() {
        return mac;
    }
    public String getName() {
        return name;
    }
    public String getModelName() {
        return modelName;
    }
    public String getIp() {
        return ip;
    }
    public String getLocation() {
        return location;
    }
    public boolean isOnline() {
        return isOnline;
    }
    public NodeType getNodeType() {
        return nodeType;
    }
    public int getLevel() {
        return level;
    }
    public int getRePath() {
        return rePath;
    }
    public String getUplinkType() {
        return uplinkType;
    }
    public String getConnectionType() {
        return connectionType;
    }
    public int getRssi() {
        return rssi;
    }
    public boolean isCurrentConnected() {
        return isCurrentConnected;
    }
    public boolean isCdIperfSupport() {
        return cdIperfSupport;
    }

    public String getWifiInterface() {
        return wifiInterface;
    }
    public boolean isCAP() {
        return isCAP;
    }

    public List<DiagnosticNodeInfo> getChildren() { return children; }
    public String getParentMac() { return parentMac; }
    public List<String> getWiredMacList() {return wiredMacList; }

    /**
     * Returns null for the CAP or when parentMac matches nothing in nodes, either by main MAC or
     * by radio MAC.
     */
    public DiagnosticNodeInfo getParent(List<DiagnosticNodeInfo> nodes) {
        if (parentMac == null || parentMac.isEmpty()) return null;
        return findNodeByAnyMac(nodes, parentMac);
    }

    /**
     * nodes is ignored. The copy keeps callers from changing the tree.
     */
    public List<DiagnosticNodeInfo> getChildren(List<DiagnosticNodeInfo> nodes) {
       return new ArrayList<>(children);
    }

    /**
     * Walks parent links from this node, inclusive, stopping after the CAP. At most 10 nodes are
     * returned, even if the links never reach a CAP or loop back. Example: a level-2 node gives
     * [itself, its level-1 parent, CAP].
     */
    public List<DiagnosticNodeInfo> buildPathToCAP(List<DiagnosticNodeInfo> nodes) {
        List<DiagnosticNodeInfo> path = new ArrayList<>();
        DiagnosticNodeInfo current = this;
        int maxDepth = 10;
        int depth = 0;
        while (current != null && depth < maxDepth) {
            path.add(current);
            if (current.isCAP()) break;
            current = current.getParent(nodes);
            depth++;
        }
        return path;
    }

    public void setCdIperfSupport(boolean cdIperfSupport) {
        this.cdIperfSupport = cdIperfSupport;
    }

    /**
     * Parse clientlist JSON without a device topology (wired-MAC parent detection).
     */
    public static List<DiagnosticNodeInfo> parseFromTopologyJson(String topologyJson) {
        return parseFromTopologyJson(topologyJson, null);
    }

    /**
     * Parse clientlist JSON.
     * If currentDevice is non-null, uses its device topology to determine parentMac.
     * If currentDevice is null, falls back to wired-MAC detection.
     */
    public static List<DiagnosticNodeInfo> parseFromTopologyJson(String topologyJson, ASDevice currentDevice) {
        List<DiagnosticNodeInfo> nodeList = new ArrayList<>();
        // Null, empty or malformed JSON, or a missing get_cfg_clientlist array, yields an empty
        // list rather than an exception.
        if (topologyJson == null || topologyJson.isEmpty()) return nodeList;

        try {
            JSONObject rootObj = new JSONObject(topologyJson);
            JSONArray clientListArray = rootObj.optJSONArray("get_cfg_clientlist");
            if (clientListArray == null) return nodeList;

            for (int i = 0; i < clientListArray.length(); i++) {
                JSONObject obj = clientListArray.optJSONObject(i);
                if (obj != null) {
                    DiagnosticNodeInfo info = parseNodeFromJson(obj);
                    if (info != null) nodeList.add(info);
                }
            }

            // Exactly one strategy sets parents, and it must run before buildHierarchy, which
            // reads parentMac. calculateLevels runs last because it walks the children lists that
            // buildHierarchy fills.
            if (currentDevice != null) {
                resolveParentsFromTopology(nodeList, currentDevice);
            } else {
                detectWiredParents(nodeList);
            }

            buildHierarchy(nodeList);
            calculateLevels(nodeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nodeList;
    }

    /**
     * Parse a single node JSON object.
     */
    private static DiagnosticNodeInfo parseNodeFromJson(JSONObject obj) {
        try {
            DiagnosticNodeInfo info = new DiagnosticNodeInfo();

            // Missing fields become empty strings, never null, so the MAC comparisons below do not
            // need null checks.
            info.mac = obj.optString("mac", "");
            info.name = obj.optString("name", "");
            String uiModelName = obj.optString("ui_model_name", "");
            info.modelName = uiModelName.isEmpty() ? obj.optString("model_name", "") : uiModelName;
            info.ip = obj.optString("ip", "");
            info.isOnline = "1".equals(obj.optString("online", "0"));
            info.location = obj.optString("alias", "");

            // Parse cd_iperf_support from capability
            info.cdIperfSupport = parseCdIperfSupport(obj);

            // A level of -1 remains on any node that calculateLevels cannot reach from the CAP.
            info.level = -1;

            // re_path determines node type
            int rePath = obj.optInt("re_path", 0);
            info.rePath = rePath;
            info.uplinkType = getUplinkTypeFromRePath(rePath);

            // Initial parentMac from the first valid PAP field (2.4GHz, then 5GHz, then 6GHz)
            String pap2g = obj.optString("pap2g", "");
            String pap5g = obj.optString("pap5g", "");
            String pap6g = obj.optString("pap6g", "");
            // "02:00:00:00:00:00" counts as no MAC, the same as an empty string. It is checked in
            // 2.4GHz, 5GHz, 6GHz order, and the first real value wins.
            if (!pap2g.isEmpty() && !"02:00:00:00:00:00".equals(pap2g))          info.parentMac = pap2g;
            else if (!pap5g.isEmpty() && !"02:00:00:00:00:00".equals(pap5g)) info.parentMac = pap5g;
            else if (!pap6g.isEmpty() && !"02:00:00:00:00:00".equals(pap6g)) info.parentMac = pap6g;
            else info.parentMac = null;

            // A missing re_path defaults to 0, which also marks the node as CAP. When several
            // nodes qualify, calculateLevels uses only the first.
            info.isCAP = (rePath == 0);
            info.nodeType = NodeType.ROUTER;
            // The first non-zero reading wins, so a real reading of 0 on one band looks the same
            // as a missing one.
            info.rssi = obj.optInt("rssi2g", 0);
            if (info.rssi == 0) info.rssi = obj.optInt("rssi5g", 0);
            if (info.rssi == 0) info.rssi = obj.optInt("rssi6g", 0);

            JSONArray wiredMacArray = obj.optJSONArray("wired_mac");
            if (wiredMacArray != null) {
                for (int j = 0; j < wiredMacArray.length(); j++) {
                    String wm = wiredMacArray.optString(j);
                    if (wm != null && !wm.isEmpty()) info.wiredMacList.add(wm);
                }
            }
            // Radio MACs equal to the node's own MAC, or set to the "02:00:00:00:00:00"
            // placeholder, are left out. This lets findNodeByAnyMac match a pap value against any
            // radio.
            collectRadioMac(info, obj.optString("ap2g", ""));
            collectRadioMac(info, obj.optString("ap5g", ""));
            collectRadioMac(info, obj.optString("ap5g1", ""));
            collectRadioMac(info, obj.optString("ap6g", ""));
            collectRadioMac(info, obj.optString("apdwb", ""));
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private static void collectRadioMac(DiagnosticNodeInfo info, String mac) {
        if (mac != null && !mac.isEmpty() && !"02:00:00:00:00:00".equals(mac)) {
            if (info.mac == null || !info.mac.equalsIgnoreCase(mac)) {
                info.radioMacList.add(mac);
            }
        }
    }
    /**
     * Resolve parent MAC for each node using the device topology of currentDevice.
     * Nodes without a known parent are attached to the CAP.
     */
    private static void resolveParentsFromTopology(List<DiagnosticNodeInfo> nodeList, ASDevice currentDevice) {
        if (nodeList == null || nodeList.isEmpty() || currentDevice == null) return;
        // The device's own MAC decides the CAP here and overrides the re_path-based isCAP: all
        // other nodes are set to non-CAP. A node with no topology parent is attached to node_cap,
        // or to no parent if macAddress is null.
        String node_cap = currentDevice.macAddress;
        for (DiagnosticNodeInfo info : nodeList) {
            if (info.mac == null || info.mac.isEmpty()) continue;

            if (node_cap != null && info.mac.equalsIgnoreCase(node_cap)) {
                info.isCAP = true;
                info.parentMac = null; // CAP has no parent
                continue;
            }
            info.isCAP = false;
            ASDevice node = currentDevice.findNodeByMac(info.mac);
            String parent = null;
            if (node != null && node.parentDevice != null) {
                parent = node.parentDevice.macAddress;
            }
            if (parent != null && !parent.isEmpty()) {
                info.parentMac = parent;
            } else {
                info.parentMac = node_cap;
            }
        }
    }

    private static void detectWiredParents(List<DiagnosticNodeInfo> nodeList) {
        if (nodeList == null || nodeList.isEmpty()) return;
        for (DiagnosticNodeInfo wiredNode : nodeList) {
            // Only wired re_path values are handled here, the same ones getUplinkTypeFromRePath
            // reports as "Wired". Every other node keeps the parentMac taken from its pap fields.
            if (wiredNode.rePath != 1
                    && wiredNode.rePath != 16
                    && wiredNode.rePath != 32
                    && wiredNode.rePath != 64) continue;
            DiagnosticNodeInfo bestParent = null;
            // Among the nodes whose wired list holds this node's MAC, the one with the shortest
            // list becomes the parent. Ties go to the later node, because the test is <=. A list
            // longer than 99 entries is never chosen. Example: the CAP lists A, B and C (3
            // entries) and B lists only C (1 entry), so C gets parent B.
            int minListSize = 99;
            for (DiagnosticNodeInfo candidate : nodeList) {
                if (candidate.mac.equals(wiredNode.mac)) continue;
                boolean contains = false;
                for (String w : candidate.wiredMacList) {
                    if (w.equalsIgnoreCase(wiredNode.mac)) { contains = true; break; }
                }
                if (contains) {
                    int size = candidate.wiredMacList.size();
                    if (size <= minListSize) {
                        minListSize = size; bestParent = candidate;
                    }
                }
            }
            // If no candidate lists this node, its pap-derived parentMac is left unchanged.
            if (bestParent != null) wiredNode.parentMac = bestParent.mac;
        }
    }

    /**
     * Appends to children without clearing them, so it must run only once per list. A parentMac
     * that matches no node leaves that node out of the tree.
     */
    private static void buildHierarchy(List<DiagnosticNodeInfo> nodeList) {
        for (DiagnosticNodeInfo info : nodeList) {
            if (info.parentMac == null || info.parentMac.isEmpty()) continue;
            DiagnosticNodeInfo parent = findNodeByAnyMac(nodeList, info.parentMac);
            if (parent != null) parent.children.add(info);
        }
    }

    /**
     * Only the first CAP in list order becomes the root at level 0. Nodes not under it keep level
     * -1.
     */
    private static void calculateLevels(List<DiagnosticNodeInfo> nodeList) {
        if (nodeList == null || nodeList.isEmpty()) return;

        DiagnosticNodeInfo capNode = null;
        for (DiagnosticNodeInfo node : nodeList) {
            if (node.isCAP) {
                capNode = node;
                node.level = 0;
                Log.d("AiHome", "DiagnosticNodeInfo: Found CAP node: " + node.mac);
                break;
            }
        }

        if (capNode == null) {
            Log.w("AiHome", "DiagnosticNodeInfo: No CAP node found, cannot calculate levels");
            return;
        }

        calculateLevelsRecursive(capNode);
    }

    private static void calculateLevelsRecursive(DiagnosticNodeInfo parent) {
        for (DiagnosticNodeInfo child : parent.children) {
            child.level = parent.level + 1;
            Log.d("AiHome", "DiagnosticNodeInfo: Set level " + child.level + " for node: " + child.mac + " (parent: " + parent.mac + ")");
            calculateLevelsRecursive(child);
        }
    }


    public static DiagnosticNodeInfo createPhoneNode(String currentDeviceIP) {
        DiagnosticNodeInfo node = new DiagnosticNodeInfo();
        node.nodeType = NodeType.PHONE;
        node.mac = lookupPhoneMac(currentDeviceIP);
        node.ip = currentDeviceIP;
        node.isOnline = true;
        return node;
    }

    /**
     * Returns null only for an empty node list. Every other failure falls back to the CAP from
     * getCapNode, with its path flagged. connectionType is set only on a node matched through a
     * client.
     */
    public static DiagnosticNodeInfo findCurrentConnectedNode(List<ASClient> clientList,
                                                              List<DiagnosticNodeInfo> nodeList) {
        if (nodeList == null || nodeList.isEmpty()) return null;

        if (clientList == null || clientList.isEmpty()) {
            Log.d("AiHome", "DiagnosticNodeInfo: No client list data, returning CAP");
            DiagnosticNodeInfo capNode = getCapNode(nodeList);
            markPathToCAP(capNode, nodeList);
            return capNode;
        }

        AiHomeEngine engine = AiHomeEngine.getInstance();
        // engine.lastError supplies the address compared with each client's note. When it is
        // empty, no client is matched and the CAP path is marked instead.
        String networkIpAddress = engine != null ? engine.lastError : null;

        if (networkIpAddress == null || networkIpAddress.isEmpty()) {
            Log.d("AiHome", "DiagnosticNodeInfo: networkIpAddress is empty, returning CAP");
            DiagnosticNodeInfo capNode = getCapNode(nodeList);
            markPathToCAP(capNode, nodeList);
            return capNode;
        }

        for (ASClient client : clientList) {
            if (!client.online || client.ip == null
                    || !client.ip.equalsIgnoreCase(networkIpAddress)) continue;
            String connectedPapMac = client.apMac;
            String connectedApMac = getConnectionType(client);
            if (connectedPapMac != null && !connectedPapMac.isEmpty()
                    && !"02:00:00:00:00:00".equals(connectedPapMac)) {
                DiagnosticNodeInfo connectedNode = findNodeByApMac(nodeList, connectedPapMac, connectedApMac); // PAP MAC (radio MAC)
                if (connectedNode != null) {
                    connectedNode.connectionType = connectedApMac;
                    markPathToCAP(connectedNode, nodeList);
                    return connectedNode;
                }
                Log.d("AiHome", "DiagnosticNodeInfo: Could not find node matching PAP MAC");
            } else {
                Log.d("AiHome", "DiagnosticNodeInfo: No valid PAP MAC found");
            }
            // Only the first client whose note matches is examined. If its lookup fails, no later
            // client is tried and the method falls through to the CAP.
            break;
        }

        Log.d("AiHome", "DiagnosticNodeInfo: Current device not found in client list by IP, returning CAP");
        DiagnosticNodeInfo capNode = getCapNode(nodeList);
        markPathToCAP(capNode, nodeList);
        return capNode;
    }

    /**
     * A match on the main MAC is searched across all nodes before any radio MAC is tried,
     * comparing case-insensitively. So a main-MAC match on a later node beats a radio match on an
     * earlier one.
     */
    static DiagnosticNodeInfo findNodeByAnyMac(List<DiagnosticNodeInfo> nodeList, String mac) {
        if (nodeList == null || mac == null || mac.isEmpty()) return null;
        for (DiagnosticNodeInfo info : nodeList) {
            if (info.mac != null && info.mac.equalsIgnoreCase(mac)) return info;
        }
        for (DiagnosticNodeInfo info : nodeList) {
            if (info.radioMacList == null) continue;
            for (String pm : info.radioMacList) {
                if (pm != null && pm.equalsIgnoreCase(mac)) return info;
            }
        }
        return null;
    }

    private static DiagnosticNodeInfo findNodeByApMac(List<DiagnosticNodeInfo> nodeList, String papMac, String apMac) {
        DiagnosticNodeInfo node = findNodeByAnyMac(nodeList,papMac);
        if (node == null) Log.d("AiHome", "DiagnosticNodeInfo: Could not find node with PAP MAC: " + papMac);
        return node;
    }

    /**
     * Falls back to the first node when none is CAP, so a non-empty list always gives a non-null
     * result.
     */
    private static DiagnosticNodeInfo getCapNode(List<DiagnosticNodeInfo> nodeList) {
        if (nodeList == null || nodeList.isEmpty()) return null;
        for (DiagnosticNodeInfo node : nodeList) if (node.isCAP) return node;
        return nodeList.get(0);
    }

    /**
     * Uses the same 10-step bound as buildPathToCAP. Flags are only set here, never cleared.
     */
    private static void markPathToCAP(DiagnosticNodeInfo bottomNode, List<DiagnosticNodeInfo> nodeList) {
        if (bottomNode == null) return;
        DiagnosticNodeInfo current = bottomNode;
        int maxDepth = 10;
        int depth = 0;
        while (current != null && depth < maxDepth) {
            current.isCurrentConnected = true;
            if (current.isCAP()) break;
            current = current.getParent(nodeList);
            depth++;
        }
    }

    /**
     * client.band is read as a band code: 1 means 2.4GHz, 2 or 3 means 5GHz, 4 or 5 means 6GHz. An
     * inactive client, or any other code, reports "Wired".
     */
    private static String getConnectionType(ASClient client) {
        if (!client.online) return "Wired"; // Default to Wired if not active
        switch (client.band) {
            case 1: return "2.4GHz";
            case 2:
            case 3: return "5GHz";
            case 4:
            case 5: return "6GHz";
            default: return "Wired";
        }
    }


    /**
     * Returns "PHONE" when no IP is given. When no client matches, it returns the
     * "02:00:00:00:00:00" placeholder that other code here treats as no MAC.
     */
    private static String lookupPhoneMac(String currentDeviceIP) {
        if (currentDeviceIP == null || currentDeviceIP.isEmpty()) return "PHONE";
        AiHomeEngine engine = AiHomeEngine.getInstance();
        if (engine != null && engine.currentDevice != null && engine.currentDevice.clientList != null) {
            for (Object item : engine.currentDevice.clientList) {
                ASClient client = (ASClient) item;
                if (client.online && client.ip != null
                        && client.ip.equalsIgnoreCase(currentDeviceIP)
                        && client.uuid != null && !client.uuid.isEmpty()) {
                    return client.uuid;
                }
            }
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Only the listed codes are named; 6 and 10 are the listed combinations 2|4 and 2|8. Any other
     * value, such as 12, becomes "Unknown (12)".
     */
    private static String getUplinkTypeFromRePath(int rePath) {
        switch (rePath) {
            case 1:
            case 16:
            case 32:
            case 64:
                return "Wired";              // 有線

            case 2:
                return "2.4GHz";             // 2.4GHz

            case 4:
                return "5GHz";               // 5GHz

            case 6:
                return "2.4GHz & 5GHz";    // 2.4GHz & 5GHz

            case 8:
                return "5GHz High";          // 5GHz high

            case 10:
                return "2.4GHz & 5GHz High"; // 2.4GHz & 5GHz high

            case 128:
                return "6GHz-1";             //  6GHz-1

            case 256:
                return "6GHz-2";             //  6GHz-2

            case 512:
                return "MLO";                // MLO

            case -1:
                return "Detecting";          // Detecting

            case 0:
                return "Unknown";            // Unknown

            default:
                return "Unknown (" + rePath + ")";
        }
    }

    /**
     * capability may arrive as a nested object or as a JSON string. It is true only when entry
     * "45" has version >= 2, e.g. {"45":{"version":2}}. Missing or malformed data gives false.
     */
    private static boolean parseCdIperfSupport(JSONObject obj) {
        JSONObject capability = obj.optJSONObject("capability");
        if (capability == null) {
            String capStr = obj.optString("capability", "");
            if (capStr.isEmpty()) return false;
            try { capability = new JSONObject(capStr); } catch (JSONException e) { return false; }
        }
        JSONObject cdIperf = capability.optJSONObject("45");
        if (cdIperf == null) return false;
        return cdIperf.optInt("version", 0) >= 2;
    }


    /**
     * Reads camelCase keys, unlike the clientlist parser. parentMac, children and the MAC lists
     * stay empty, so the node is not part of a tree, and level defaults to 0. nodeType may be a
     * number or the string "PHONE".
     */
    public static DiagnosticNodeInfo fromDiagConfigJson(JSONObject obj) {
        if (obj == null) return null;
        DiagnosticNodeInfo info = new DiagnosticNodeInfo();
        info.mac = obj.optString("mac", "");
        info.name = obj.optString("name", "");
        info.modelName = obj.optString("modelName", "");
        info.ip = obj.optString("ip", "");
        info.location = obj.optString("location", "");
        info.isOnline = obj.optBoolean("isOnline", false);
        info.isCAP = obj.optBoolean("isCAP", false);
        info.level = obj.optInt("level", 0);
        info.cdIperfSupport = obj.optBoolean("cdIperfSupport", false);
        Object nodeTypeVal = obj.opt("nodeType");
        if (nodeTypeVal instanceof Number) {
            info.nodeType = NodeType.fromValue(((Number) nodeTypeVal).intValue());
        } else {
            info.nodeType = "PHONE".equals(obj.optString("nodeType")) ? NodeType.PHONE : NodeType.ROUTER;
        }
        return info;
    }

    @Override
    public String toString() {
        return "DiagnosticNodeInfo{" +
                "mac='" + getMac() + '\'' +
                ", modelName='" + getModelName() + '\'' +
                ", nodeType='" + getNodeType() + '\'' +
                ", level=" + getLevel() + '\'' +
                ", isOnline=" + isOnline() + '\'' +
                ", isCurrentConnected=" + isCurrentConnected() + '\'' +
                ", isCdIperfSupport=" + isCdIperfSupport() +
                '}';
    }
}
