/*
 * Holds one client entry as seven String fields bound to JSON keys, with plain getters and
 * setters. Nothing is parsed or validated, so enable and index stay text and absent keys read as
 * null.
 */
package com.teltario.aihome.model;

import com.google.gson.annotations.SerializedName;

public class VPNWiFiClientModel {

    @SerializedName("index")
    private String index;

    @SerializedName("name")
    private String name;

    @SerializedName("enable")
    private String enable;

    @SerializedName("aips")
    private String aips;

    @SerializedName("caips")
    private String caips;

    /**
     * The JSON key is addr while the Java field and accessors are named address. Gson uses the
     * SerializedName value in both directions, so serializing writes addr back out.
     */
    @SerializedName("addr")
    private String address;

    @SerializedName("extinfo")
    private String extinfo;

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getEnable() {
        return enable;
    }

    public String getAips() {
        return aips;
    }

    public String getCaips() {
        return caips;
    }

    public String getAddress() {
        return address;
    }

    public String getExtinfo() {
        return extinfo;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setAips(String aips) {
        this.aips = aips;
    }

    public void setCaips(String caips) {
        this.caips = caips;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setExtinfo(String extinfo) {
        this.extinfo = extinfo;
    }
}
