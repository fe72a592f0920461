/*
 * Describes IPTV settings data: a list of ISP profiles, a list of name/value options, and the port
 * assignments. All fields are public so that a JSON mapper or a caller can fill them directly.
 */
package com.valvibex.aiwizard.newble;

import java.util.List;

public class IPTVData {
    public List<Profile> isp_profiles;
    public List<Option> stb_x_options;
    public PortDefinitions port_definitions;

    /**
     * One ISP preset. Every field starts as an empty string rather than null, so a profile missing
     * keys can still be read without null checks.
     */
    static public class Profile {
        public String profile_name = "";
        public String iptv_port = "";
        public String voip_port = "";
        public String bridge_port = "";
        public String iptv_config = "";
        public String voip_config = "";
        public String switch_wantag = "";
        public String switch_stb_x = "";
        public String mr_enable_x = "";
        public String emf_enable = "";
        public String switch_wan0tagid = "";
        public String switch_wan0prio = "";
        public String switch_wan1tagid = "";
        public String switch_wan1prio = "";
        public String switch_wan2tagid = "";
        public String switch_wan2prio = "";
        public String wan_vpndhcp = "";
        public String quagga_enable = "";
        public String mr_altnet_x = "";
        public String ttl_inc_enable = "";
    }

    /**
     * A single selectable name/value pair. Both fields stay null until they are set.
     */
    static public class Option {
        public String name;
        public String value;
    }

    /**
     * The names of the ports assigned to IPTV, VoIP and MSTB. These fields have no defaults.
     */
    static public class PortDefinitions {
        public String IPTV_PORT;
        public String VOIP_PORT;
        public String MSTB_PORT;
    }
}
