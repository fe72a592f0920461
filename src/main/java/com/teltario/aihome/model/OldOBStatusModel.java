/*
 * Parses the single onboarding status object found under get_onboardingstatus into Status, keeping
 * every value as a raw String for callers to interpret.
 */
package com.teltario.aihome.model;

import com.google.gson.annotations.SerializedName;

public class OldOBStatusModel {

    @SerializedName("get_onboardingstatus")
    private Status get_onboardingstatus;

    public Status getGet_onboardingstatus() {
        return get_onboardingstatus;
    }


    /**
     * A key missing from the reply leaves its field null, except cfg_newre, which starts as an
     * empty string. The outer getter likewise returns null when the whole status object is absent.
     */
    public static class Status {

        @SerializedName("cfg_obstart")
        public String cfg_obstart;

        @SerializedName("cfg_obfailresult")
        public String cfg_obfailresult;

        @SerializedName("cfg_obreboottime")
        public String cfg_obreboottime;

        @SerializedName("cfg_obresult")
        public String cfg_obresult;

        @SerializedName("cfg_obtimeout")
        public String cfg_obtimeout;

        @SerializedName("cfg_obcurrent")
        public String cfg_obcurrent;

        @SerializedName("cfg_obrssi")
        public String cfg_obrssi;

        @SerializedName("cfg_obstatus")
        public String cfg_obstatus;

        @SerializedName("cfg_wifi_quality")
        public String cfg_wifi_quality;

        @SerializedName("cfg_obstage")
        public String cfg_obstage;

        @SerializedName("cfg_obmodel")
        public String cfg_obmodel;

        @SerializedName("cfg_obcount")
        public String cfg_obcount;

        @SerializedName("cfg_recount")
        public String cfg_recount;

        @SerializedName("cfg_ready")
        public String cfg_ready;

        @SerializedName("cfg_ui_obmodel")
        public String cfg_ui_obmodel;

        @SerializedName("cfg_re_maxnum")
        public String cfg_re_maxnum;
        @SerializedName("cfg_newre")
        public String cfg_newre = "";


    }

}
