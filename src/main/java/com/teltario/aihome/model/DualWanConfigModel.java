/*
 * Holds dual-WAN settings read from JSON by Gson, which fills each field from the key named in its
 * @SerializedName annotation. Top-level values are public strings and lists that callers read
 * directly. Per-port Ethernet WAN entries sit in a map of EthernetWan objects, each of which may
 * carry ExtraSettings. The ExtraSettings getters turn null into "", so their callers need no null
 * check, but top-level fields and getExtraSettings can still return null.
 */
package com.teltario.aihome.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Gson model. A key missing from the JSON leaves its field null, except autowanEnable and
 * EthernetWan's wanName and wansLanport, which keep their "" defaults.
 */
public class DualWanConfigModel {

    @SerializedName("autowan_enable")
    public String autowanEnable = "";

    @SerializedName("wans_cap")
    public String wansCap;

    @SerializedName("wans_cap_list")
    public List<String> wansCapList;

    @SerializedName("wan_ifname_x")
    public String wanIfnameX;

    @SerializedName("wan0_interface_type")
    public String wan0InterfaceType;

    @SerializedName("wan1_interface_type")
    public String wan1InterfaceType;

    @SerializedName("wans_mode")
    public String wansMode;

    @SerializedName("wans_extwan")
    public String wansExtwan;

    @SerializedName("wans_lanport")
    public String wansLanport;

    @SerializedName("wans_lb_ratio")
    public String wansLbRatio;

    @SerializedName("wans_dualwan_list")
    public List<String> wansDualwanList;

    @SerializedName("wans_dualwan")
    public String wansDualwan;

    @SerializedName("wan0_desc")
    public String wan0Desc;

    @SerializedName("wan1_desc")
    public String wan1Desc;

    @SerializedName("wan0_dnsenable_x")
    public String wan0DnsenableX;

    @SerializedName("wan0_dns1_x")
    public String wan0Dns1X;

    @SerializedName("wan0_dns2_x")
    public String wan0Dns2X;

    @SerializedName("wan1_dnsenable_x")
    public String wan1DnsenableX;

    @SerializedName("wan1_dns1_x")
    public String wan1Dns1X;

    @SerializedName("wan1_dns2_x")
    public String wan1Dns2X;

    @SerializedName("wan0_primary")
    public String wan0Primary;

    @SerializedName("wan1_primary")
    public String wan1Primary;

    /**
     * Map keys are the member names of the JSON object under ethernet_wan_list.
     */
    @SerializedName("ethernet_wan_list")
    public Map<String, EthernetWan> ethernetWanMap;

    /**
     * Static, so an entry has no link to an enclosing DualWanConfigModel.
     */
    public static class EthernetWan {

        @SerializedName("wan_name")
        String wanName="";

        @SerializedName("wans_lanport")
        String wansLanport="";

        /**
         * Returns null when the entry's JSON has no extra_settings key, unlike the two string
         * getters below.
         */
        public ExtraSettings getExtraSettings() {
            return extraSettings;
        }

        public String getWanName() {
            return wanName;
        }

        public String getWansLanport() {
            return wansLanport;
        }

        @SerializedName("extra_settings")
        ExtraSettings extraSettings;

    }

    /**
     * Uses three of the top-level JSON key names, read here at entry level.
     */
    public class ExtraSettings {
        @SerializedName("wans_extwan")
        String wansExtwan;

        @SerializedName("wan_ifname_x")
        String wanIfnameX;

        @SerializedName("autowan_enable")
        String autowanEnable;

        public String getAutowanEnable() {
            // A missing key gives "", so a call such as getAutowanEnable().equals("1") cannot
            // throw a NullPointerException.
            return autowanEnable != null ? autowanEnable : "";
        }
        public String getWanIfnameX() {
            return wanIfnameX != null ? wanIfnameX : "";
        }
        public String getWansExtwan() {
            return wansExtwan != null ? wansExtwan : "";
        }
    }
}
