/*
 * Holds a parsed JSON reply with two sections. node_info is a map from a string key to a NodeInfo.
 * port_info is a two-level map whose outer key selects an inner map from a string key to a
 * PortInfo. Every leaf value is kept as a raw String, so callers must convert numbers or flags
 * themselves. There are no setters: Gson fills the fields through the SerializedName keys, so the
 * JSON key, not the Java field name, must match the reply. A section or value missing from the
 * JSON reads back as null, except where two PortInfo getters substitute an empty string.
 */
package com.teltario.aihome.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class EthernetPortStatusModel {

    @SerializedName("node_info")
    private Map<String, NodeInfo> nodeInfo;

    /**
     * Reading a port takes two lookups, for example getPortInfo().get(outerKey).get(innerKey).
     * Either get returns null when its key is absent, so both levels need a check.
     */
    @SerializedName("port_info")
    private Map<String, Map<String, PortInfo>> portInfo;

    public Map<String, NodeInfo> getNodeInfo() {
        return nodeInfo;
    }

    public Map<String, Map<String, PortInfo>> getPortInfo() {
        return portInfo;
    }


    /**
     * One port's record, with all twenty fields stored as the strings sent.
     */
    public static class PortInfo {
        @SerializedName("cap")
        private String cap;

        @SerializedName("max_rate")
        private String maxRate;

        @SerializedName("phy_port_id")
        private String phyPortId;

        @SerializedName("ifname")
        private String ifname;

        @SerializedName("is_on")
        private String isOn;

        @SerializedName("link_rate")
        private String linkRate;

        @SerializedName("flag")
        private String flag;

        @SerializedName("linkrecover")
        private String linkrecover;

        @SerializedName("seq_no")
        private String seqNo;

        @SerializedName("timeout")
        private String timeout;

        @SerializedName("orange")
        private String orange;

        @SerializedName("green")
        private String green;

        @SerializedName("blue")
        private String blue;

        @SerializedName("brown")
        private String brown;

        @SerializedName("orange_len")
        private String orangeLen;

        @SerializedName("blue_len")
        private String blueLen;

        @SerializedName("green_len")
        private String greenLen;

        @SerializedName("brown_len")
        private String brownLen;

        @SerializedName("ui_display")
        private String uiDisplay;

        @SerializedName("ext_port_id")
        private String extPortId;

        public String getCap() {
            return cap;
        }

        public String getMaxRate() {
            return maxRate;
        }

        public String getPhyPortId() {
            return phyPortId;
        }

        /**
         * Returns an empty string instead of null when ifname was absent, so callers can compare
         * or concatenate without a null check. getUiDisplay does the same, but the other getters
         * here do not.
         */
        public String getIfname() {
            if (ifname != null) {
                return ifname;
            } else {
                return "";
            }
        }
        public String getIsOn() {
            return isOn;
        }

        public String getLinkRate() {
            return linkRate;
        }

        public String getFlag() {
            return flag;
        }

        public String getLinkrecover() {
            return linkrecover;
        }

        public String getSeqNo() {
            return seqNo;
        }

        public String getTimeout() {
            return timeout;
        }

        public String getOrange() {
            return orange;
        }
        public String getGreen() {
            return green;
        }
        public String getBlue() {
            return blue;
        }
        public String getBrown() {
            return brown;
        }
        public String getOrangeLen() {
            return orangeLen;
        }
        public String getBlueLen() {
            return blueLen;
        }

        public String getGreenLen() {
            return greenLen;
        }
        public String getBrownLen() {
            return brownLen;
        }

        public String getUiDisplay() {
            if (uiDisplay != null) {
                return uiDisplay;
            } else {
                return "";
            }
        }

        public String getExtPortId() {
            return extPortId;
        }
    }

    /**
     * Carries the single string field of each node_info entry.
     */
    public static class NodeInfo {

        @SerializedName("cd_good_to_go")
        private String cdGoodToGo;

        public String getCdGoodToGo() {
            return cdGoodToGo;
        }
    }

}
