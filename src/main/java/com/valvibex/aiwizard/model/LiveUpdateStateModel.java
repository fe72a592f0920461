/*
 * Holds a live update state reply as ten String fields that Gson fills from the JSON keys named in
 * each @SerializedName. There are no setters, so values arrive only through deserialization. Every
 * getter returns the raw field, which stays null when its key is absent from the JSON.
 */
package com.valvibex.aiwizard.model;

import com.google.gson.annotations.SerializedName;

public class LiveUpdateStateModel {
    /**
     * SG_mode and webs_SG_mode are separate keys feeding sgMode and websSGMode; renaming either
     * annotation silently leaves its field null.
     */
    @SerializedName("SG_mode")
    private String sgMode;

    @SerializedName("webs_chg_sku")
    private String websChgSku;

    @SerializedName("webs_SG_mode")
    private String websSGMode;

    @SerializedName("webs_state_error")
    private String websStateError;

    @SerializedName("webs_state_error_msg")
    private String websStateErrorMsg;

    @SerializedName("webs_state_flag")
    private String websStateFlag;

    @SerializedName("webs_state_info")
    private String websStateInfo;

    @SerializedName("webs_state_level")
    private String websStateLevel;

    @SerializedName("webs_state_update")
    private String websStateUpdate;

    @SerializedName("webs_state_upgrade")
    private String websStateUpgrade;

    public String getSgMode() {
        return sgMode;
    }

    public String getWebsChgSku() {
        return websChgSku;
    }

    public String getWebsSGMode() {
        return websSGMode;
    }

    public String getWebsStateError() {
        return websStateError;
    }

    public String getWebsStateErrorMsg() {
        return websStateErrorMsg;
    }

    public String getWebsStateFlag() {
        return websStateFlag;
    }

    public String getWebsStateInfo() {
        return websStateInfo;
    }

    public String getWebsStateLevel() {
        return websStateLevel;
    }

    public String getWebsStateUpdate() {
        return websStateUpdate;
    }

    public String getWebsStateUpgrade() {
        return websStateUpgrade;
    }
}
