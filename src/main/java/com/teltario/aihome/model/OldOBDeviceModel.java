/*
 * Parses an onboarding list reply shaped as a two-level map: an outer key leads to an inner map
 * from a key to Router, and each Router is exposed through OBDevice. Unlike the newer list model,
 * the getter returns the map untouched. Map keys are therefore not copied into macAddress, which
 * keeps its empty-string start value unless a caller assigns it. Routers are compared by
 * macAddress and read their co-brand and Wi-Fi generation from misc_info.
 */
package com.teltario.aihome.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.Objects;

public class OldOBDeviceModel {


    @SerializedName("get_onboardinglist")
    private Map<String, Map<String, Router>> get_onboardinglist;

    public Map<String, Map<String, Router>> getGet_onboardinglist() {
        return get_onboardinglist;
    }


    public static class MiscInfo {
        @SerializedName("1")
        public String _1 = "";
        @SerializedName("2")
        public String _2 = "";
        @SerializedName("3")
        public String _3 = "";
    }

    public static class Router implements OBDevice {

        @SerializedName("type")
        public int type;
        @SerializedName("rssi")
        public int rssi;
        @SerializedName("source")
        public int source;
        @SerializedName("model_name")
        public String model_name = "";
        /**
         * Has no SerializedName key and starts empty. Because equals and hashCode depend on it,
         * routers that are never given a MAC address all compare equal.
         */
        public String macAddress = "";
        public String papMacAddress = "";
        @SerializedName("ui_model_name")
        public String ui_model_name = "";
        @SerializedName("tcode")
        public String tcode = "";
        @SerializedName("misc_info")
        public MiscInfo misc_info;

        private boolean isRecommended;

        private int wifiGenInt = 0;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Router router = (Router) o;
            return Objects.equals(macAddress, router.macAddress);
        }

        /**
         * Returns misc_info key "1", or an empty string when misc_info is absent. getWiFiGen reads
         * key "3" the same way and also guards against a null value.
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
            return Objects.hash(macAddress);
        }

        @Override
        public boolean isRecommended() {
            return isRecommended;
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
}
