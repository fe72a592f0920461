/*
 * Carries router settings that Gson reads from JSON through the @SerializedName keys, plus a file
 * path and a map of Wi-Fi entries that have no annotation. Getters for the twenty annotated fields
 * never return null: each maps null to an empty string, except getDdnsReplaceStatus, which maps it
 * to "0". Setters store values as given, so a null set here reads back as the default.
 * getModelName and getMacAddress build on those getters to choose between two sources.
 */
package com.valvibex.aiwizard.model;

import androidx.core.util.Pair;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class RouterConfigModel {
    /**
     * Several Java names differ from their JSON keys (territory_code feeds tCode, the wan0_ keys
     * feed wanPppoe* and wanProto), so matching goes through the annotation, not the field name.
     */
    @SerializedName("CoBrand")               private String coBrand               ;
    @SerializedName("ddns_enable_x")         private String ddnsEnableX           ;
    @SerializedName("ddns_hostname_old")     private String ddnsHostnameOld       ;
    @SerializedName("ddns_hostname_x")       private String ddnsHostnameX         ;
    @SerializedName("ddns_replace_status")   private String ddnsReplaceStatus     ;
    @SerializedName("ddns_server_x_old")     private String ddnsServerXOld        ;
    @SerializedName("http_passwd")           private String httpPasswd            ;
    @SerializedName("http_username")         private String httpUsername          ;
    @SerializedName("label_mac")             private String labelMac              ;
    @SerializedName("lan_hwaddr")            private String lanHwAddr             ;
    @SerializedName("oauth_dm_cusid")        private String oauthDmCusId          ;
    @SerializedName("odmpid")                private String odmPid                ;
    @SerializedName("productid")             private String productId             ;
    @SerializedName("smart_connect_selif_x") private String smartConnectSelifX   ;
    @SerializedName("smart_connect_x")       private String smartConnectX         ;
    @SerializedName("territory_code")        private String tCode                 ;
    @SerializedName("wan0_pppoe_passwd")     private String wanPppoePasswd        ;
    @SerializedName("wan0_pppoe_username")   private String wanPppoeUsername      ;
    @SerializedName("wan0_proto")            private String wanProto              ;
    /**
     * wlnband_list is kept as one String, with no parsing in this class.
     */
    @SerializedName("wlnband_list")          private String wlnBandList           ;

    private String filePath;

    /**
     * Starts as an empty HashMap, so getWiFiConfigs returns a usable map until setWiFiConfigs
     * replaces the reference with whatever is passed, null included; Gson would read it under the
     * key wifiConfigs.
     */
    private Map<String, Pair<String, String>> wifiConfigs = new HashMap<>();

    public String getCoBrand() {
        if(coBrand == null) {
            return "";
        }
        else
            return coBrand;
    }

    public String getDdnsEnableX() {
        if(ddnsEnableX == null) {
            return "";
        }
        else
            return ddnsEnableX;
    }

    public String getDdnsHostnameOld() {
        if(ddnsHostnameOld == null) {
            return "";
        }
        else
            return ddnsHostnameOld;
    }

    public String getDdnsHostnameX() {
        if(ddnsHostnameX == null) {
            return "";
        }
        else
            return ddnsHostnameX;
    }

    public String getDdnsReplaceStatus() {
        // The only getter whose null default is "0" rather than an empty string, so a caller
        // testing for an empty value will not see one here for a missing key.
        if(ddnsReplaceStatus == null) return "0";
        return ddnsReplaceStatus;
    }

    public String getDdnsServerXOld() {
        if(ddnsServerXOld == null) {
            return "";
        }
        else
            return ddnsServerXOld;
    }

    public String getHttpPasswd() {
        if(httpPasswd == null) {
            return "";
        }
        else
            return httpPasswd;
    }

    public String getHttpUsername() {
        if(httpUsername == null) {
            return "";
        }
        else
            return httpUsername;
    }

    public String getLabelMac() {
        if(labelMac == null) {
            return "";
        }
        else
            return labelMac;
    }

    public String getLanHwAddr() {
        if(lanHwAddr == null) {
            return "";
        }
        else
            return lanHwAddr;
    }

    public String getOauthDmCusId() {
        if(oauthDmCusId == null) {
            return "";
        }
        else
            return oauthDmCusId;
    }

    public String getOdmPid() {
        if(odmPid == null) {
            return "";
        }
        else
            return odmPid;
    }

    public String getProductId() {
        if(productId == null) {
            return "";
        }
        else
            return productId;
    }

    public String getSmartConnectSelifX() {
        if(smartConnectSelifX == null) {
            return "";
        }
        else
            return smartConnectSelifX;
    }

    public String getSmartConnectX() {
        if(smartConnectX == null) {
            return "";
        }
        else
            return smartConnectX;
    }

    public String gettCode() {
        if(tCode == null) {
            return "";
        }
        else
            return tCode;
    }

    public String getWanPppoePasswd() {
        if(wanPppoePasswd == null) {
            return "";
        }
        else
            return wanPppoePasswd;
    }

    public String getWanPppoeUsername() {
        if(wanPppoeUsername == null) {
            return "";
        }
        else
            return wanPppoeUsername;
    }

    public String getWanProto() {
        if(wanProto == null) {
            return "";
        }
        else
            return wanProto;
    }

    /**
     * Returns the held map itself, not a copy, so changes made by a caller show up in this model.
     */
    public Map<String, Pair<String, String>> getWiFiConfigs() {
        return wifiConfigs;
    }

    public String getWlnBandList() {
        if(wlnBandList == null) {
            return "";
        }
        else
            return wlnBandList;
    }

    /**
     * No null guard: returns null until setFilePath is called or Gson fills the field.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Setters assign the argument unchanged; null is accepted, and the matching getter then
     * reports its default again.
     */
    public void setCoBrand(String coBrand) {
        this.coBrand = coBrand;
    }

    public void setOauthDmCusId(String oauthDmCusId) {
        this.oauthDmCusId = oauthDmCusId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setHttpUsername(String httpUsername) {
        this.httpUsername = httpUsername;
    }

    public void setHttpPasswd(String httpPasswd) {
        this.httpPasswd = httpPasswd;
    }

    public void setDdnsEnableX(String ddnsEnableX) {
        this.ddnsEnableX = ddnsEnableX;
    }

    public void setDdnsHostnameOld(String ddnsHostnameOld) {
        this.ddnsHostnameOld = ddnsHostnameOld;
    }

    public void setDdnsHostnameX(String ddnsHostnameX) {
        this.ddnsHostnameX = ddnsHostnameX;
    }

    public void setDdnsServerXOld(String ddnsServerXOld) {
        this.ddnsServerXOld = ddnsServerXOld;
    }

    public void setSmartConnectSelifX(String smartConnectSelifX) {
        this.smartConnectSelifX = smartConnectSelifX;
    }

    public void setSmartConnectX(String smartConnectX) {
        this.smartConnectX = smartConnectX;
    }

    public void setWiFiConfigs(Map<String, Pair<String, String>> wifiConfigs) {
        this.wifiConfigs = wifiConfigs;
    }

    public void setLabelMac(String labelMac) {
        this.labelMac = labelMac;
    }

    public void setLanHwAddr(String lanHwAddr) {
        this.lanHwAddr = lanHwAddr;
    }

    public void setWanPppoePasswd(String wanPppoePasswd) {
        this.wanPppoePasswd = wanPppoePasswd;
    }

    public void setWanPppoeUsername(String wanPppoeUsername) {
        this.wanPppoeUsername = wanPppoeUsername;
    }

    public void setDdnsReplaceStatus(String ddnsReplaceStatus) {
        this.ddnsReplaceStatus = ddnsReplaceStatus;
    }

    public void setWanProto(String wanProto) {
        this.wanProto = wanProto;
    }

    public void setOdmPid(String odmPid) {
        this.odmPid = odmPid;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void settCode(String tCode) {
        this.tCode = tCode;
    }

    public void setWlnBandList(String wlnBandList) {
        this.wlnBandList = wlnBandList;
    }

    public String getModelName() {
        // Prefers odmPid and falls back to productId; because the getters map null to an empty
        // string, odmPid null with productId "X" gives "X", and both missing gives an empty
        // string, never null.
        if(getOdmPid().isEmpty())
            return getProductId();
        else
            return getOdmPid();
    }

    public String getMacAddress() {
        // Same fallback as getModelName: labelMac wins when non-empty, otherwise lanHwAddr; with
        // labelMac "" and lanHwAddr null the result is an empty string.
        if(getLabelMac().isEmpty()) {
            return getLanHwAddr();
        } else {
            return getLabelMac();
        }
    }
}
