/*
 * Parses an onboarding list reply in which a JSON object maps each key to a Router record, and
 * exposes each record through the OBDevice interface. The map key is not a Router field in the
 * JSON. Instead, the getter copies each key into its Router's macAddress on every call, so a
 * Router read before that call has a null MAC address. Routers are compared by conn_mac, while
 * misc_info supplies the co-brand and Wi-Fi generation strings.
 */
package com.teltario.aihome.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.Objects;

public class NewOBDeviceModel {


    @SerializedName("get_newob_onboardinglist")
    private Map<String, Router> get_newob_onboardinglist;


    /**
     * Writes each map key into the matching Router's macAddress on every call, so routers reached
     * through this getter report their key from getMacAddress. A map passed to the setter is not
     * stamped until this getter runs.
     */
    public Map<String, Router> getGet_newob_onboardinglist() {

        if (this.get_newob_onboardinglist != null) {
            for (Map.Entry<String, Router> entry : get_newob_onboardinglist.entrySet()) {
                entry.getValue().setMacAddress(entry.getKey());
            }
        }

        return get_newob_onboardinglist;
    }

    public void setGet_newob_onboardinglist(Map<String, Router> get_newob_onboardinglist) {
        this.get_newob_onboardinglist = get_newob_onboardinglist;
    }


    public static class Router implements OBDevice {

        @SerializedName("conn_timeout")
        public String conn_timeout;

        @SerializedName("reboot_time")
        public String reboot_time;

        @SerializedName("alive_timeout")
        public String alive_timeout;

        @SerializedName("remove_timeout")
        public String remove_timeout;

        @SerializedName("conn_mac")
        public String conn_mac = "";
        @SerializedName("ui_model_name")
        public String ui_model_name = "";
        @SerializedName("cfg_obcurrent")
        public String cfg_obcurrent = "";
        @SerializedName("misc_info")
        public MiscInfo misc_info;
        @SerializedName("model_name")
        public String model_name = "";
        @SerializedName("tcode")
        public String tcode = "";
        @SerializedName("status")
        public String status;
        @SerializedName("ob_path")
        public String ob_path;
        @SerializedName("ip")
        public String ip;
        @SerializedName("sw_mode")
        public String sw_mode;
        @SerializedName("cfg_obstart")
        public String cfg_obstart;
        @SerializedName("cfg_obtraffictimeout")
        public String cfg_obtraffictimeout;
        @SerializedName("traffic_timeout")
        public String traffic_timeout;
        @SerializedName("cfg_obconntimeout")
        public String cfg_obconntimeout;
        @SerializedName("cfg_obreboottime")
        public String cfg_obreboottime;
        @SerializedName("cfg_obresult")
        public String cfg_obresult;
        @SerializedName("cfg_obtimeout")
        public String cfg_obtimeout;
        @SerializedName("capability")
        public String capability;
        /**
         * Has no SerializedName key; the enclosing model's getter fills it from the map key.
         */
        private String macAddress;

        private boolean isRecommended;

        /**
         * Starts at 0 and is set by callers through setWifiGenInt rather than from a
         * SerializedName key.
         */
        private int wifiGenInt = 0;


        /**
         * Two routers are equal when their conn_mac strings match, whatever their map keys. For
         * example, two entries under different keys that both have an empty conn_mac compare
         * equal, so a HashSet keeps only one of them. hashCode uses the same field to stay
         * consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Router router = (Router) o;
            return Objects.equals(conn_mac, router.conn_mac);
        }

        /**
         * Returns the value under misc_info key "1", or an empty string when misc_info is absent.
         * If that value is itself null, it is returned as null.
         */
        @Override
        public String getCoBrand() {
            if (this.misc_info == null) {
                return "";

            }
            return this.misc_info._1;
        }

        @Override
        public String getMacAddress() {
            return macAddress;
        }

        @Override
        public String getModelName() {
            return model_name;
        }

        @Override
        public String getTCode() {
            return tcode;
        }

        @Override
        public String getUIModelName() {
            return ui_model_name;
        }

        /**
         * Returns the value under misc_info key "3", falling back to an empty string when
         * misc_info or that value is null.
         */
        @Override
        public String getWiFiGen() {

            String retStr = "";

            if ((misc_info != null) && (misc_info._3 != null)) {

                retStr = misc_info._3;
            }

            return retStr;
        }

        @Override
        public int getWifiGenInt() {
            return wifiGenInt;
        }

        @Override
        public int hashCode() {
            return Objects.hash(conn_mac);
        }

        @Override
        public boolean isRecommended() {
            return isRecommended;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        @Override
        public void setRecommended(boolean recommended) {
            isRecommended = recommended;
        }

        @Override
        public void setWifiGenInt(int value) {
            this.wifiGenInt = value;
        }

    }


    public static class MiscInfo {

        @SerializedName("1")
        public String _1 = "";
        @SerializedName("2")
        public String _2 = "";
        @SerializedName("3")
        public String _3 = "";
    }
}
