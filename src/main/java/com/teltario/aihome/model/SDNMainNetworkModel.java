/*
 * Parses the get_sdn_main_list reply into a MainList that holds two lists, one read from the
 * MAINBH key and one from MAINFH. MainBH and MainFH declare the same eighteen string fields with
 * the same JSON keys. They differ only in which list they come from, and they are not
 * interchangeable as Java types. Every value stays a raw String, and any absent key or list reads
 * back as null.
 */
package com.teltario.aihome.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SDNMainNetworkModel {

    @SerializedName("get_sdn_main_list")
    private MainList mainList;

    public MainList getMainList() {
        return mainList;
    }

    /**
     * Declared as an inner class rather than a static one, like MainBH and MainFH, so outside code
     * cannot create one without an SDNMainNetworkModel instance.
     */
    public class MainList {
        @SerializedName("MAINBH")
        private List<MainBH> mainBH;

        @SerializedName("MAINFH")
        private List<MainFH> mainFH;

        /**
         * Returns null rather than an empty list when MAINBH is absent, so callers that loop over
         * it need a null check first. getMainFH behaves the same way.
         */
        public List<MainBH> getMainBH() {
            return mainBH;
        }

        public List<MainFH> getMainFH() {
            return mainFH;
        }
    }

    public class MainBH {
        @SerializedName("sdn_idx")
        public String sdnIdx;

        @SerializedName("enable")
        public String enable;

        @SerializedName("ssid")
        public String ssid;

        @SerializedName("hide_ssid")
        public String hideSsid;

        @SerializedName("band")
        public String band;

        @SerializedName("bw_limit")
        public String bwLimit;

        @SerializedName("ap_isolate")
        public String apIsolate;

        @SerializedName("sched")
        public String sched;

        @SerializedName("timesched")
        public String timesched;

        /**
         * The Java name is camel case while the JSON key is all lower case. The field can be
         * renamed freely, but the SerializedName value must match the reply.
         */
        @SerializedName("expiretime")
        public String expireTime;

        @SerializedName("maclist")
        public String maclist;

        @SerializedName("macmode")
        public String macmode;

        @SerializedName("security")
        public String security;

        @SerializedName("psk")
        public String psk;

        @SerializedName("auth")
        public String auth;

        @SerializedName("mlo")
        public String mlo;

        @SerializedName("dut_list")
        public String dutList;

        @SerializedName("iot_max_cmpt")
        public String iotMaxCmpt;
    }

    public class MainFH {
        @SerializedName("sdn_idx")
        public String sdnIdx;

        @SerializedName("enable")
        public String enable;

        @SerializedName("ssid")
        public String ssid;

        @SerializedName("hide_ssid")
        public String hideSsid;

        @SerializedName("band")
        public String band;

        @SerializedName("bw_limit")
        public String bwLimit;

        @SerializedName("ap_isolate")
        public String apIsolate;

        @SerializedName("sched")
        public String sched;

        @SerializedName("timesched")
        public String timesched;

        @SerializedName("expiretime")
        public String expireTime;

        @SerializedName("maclist")
        public String maclist;

        @SerializedName("macmode")
        public String macmode;

        @SerializedName("security")
        public String security;

        @SerializedName("psk")
        public String psk;

        @SerializedName("auth")
        public String auth;

        @SerializedName("mlo")
        public String mlo;

        @SerializedName("dut_list")
        public String dutList;

        @SerializedName("iot_max_cmpt")
        public String iotMaxCmpt;
    }
}
