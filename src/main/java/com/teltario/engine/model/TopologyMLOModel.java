/*
 * Gson-mapped model of a client list, where each entry carries a MAC, a map of MLO status values
 * and a papmlo string. Only getters are given, so instances are meant to be filled by parsing, not
 * built by hand.
 */
package com.teltario.engine.model;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;

public class TopologyMLOModel {

    @SerializedName("get_cfg_clientlist")
    private List<TopologyRouter> topologyRouters;


    public List<TopologyRouter> getTopologyRouters() {
        return topologyRouters;
    }

    public class TopologyRouter{
        @SerializedName("mac")
        private String mac;
        @SerializedName("mlo_status")
        private LinkedHashMap<String, String> mloStatus;
        @SerializedName("papmlo")
        private String papmlo;

        public String getMac() {
            return mac;
        }

        public LinkedHashMap<String, String> getMloStatus() {
            return mloStatus;
        }

        public String getPapmlo() {
            return papmlo;
        }

    }
    
}
