/*
 * Carries one access point between pages. Gson fills the six annotated fields from the router's
 * JSON, and the pages set the rest through the setters. As a Parcelable it can travel in a Bundle
 * or Intent, with writeToParcel and the Parcel constructor moving the same eight values in the
 * same order. The mac and rssi fields have getters but no setters.
 */
package com.teltario.aihome.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One access point of the router's site survey (RT_getAPList, read by Gson) or a known uplink,
 * handed between the AP list and the AP setup pages.
 */
public class APModel implements Parcelable {

    /**
     * Every text field starts as an empty string. An instance made with the no-arg constructor, as
     * Gson makes it, therefore keeps "" for any key missing from the JSON.
     */
    @SerializedName("ssid")
    private String ssid = "";

    @SerializedName("mac")
    private String mac = "";

    @SerializedName("band")
    private String band = "";

    @SerializedName("rssi")
    private String rssi = "";

    @SerializedName("encryption")
    private String encryption = "";

    @SerializedName("authentication")
    private String authentication = "";

    /**
     * The Wi-Fi key has no serialized name. It is set through setWpaPsk and is carried through the
     * parcel.
     */
    private String wpaPsk = "";

    /** The authentication is already the router's short key (a known AP), not the survey's text. */
    private boolean authInShortForm = false;

    public APModel() {
    }

    /**
     * Values are read in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or the values shift into the wrong fields.
     */
    protected APModel(Parcel in) {
        ssid = in.readString();
        mac = in.readString();
        band = in.readString();
        rssi = in.readString();
        encryption = in.readString();
        authentication = in.readString();
        wpaPsk = in.readString();
        // The boolean is carried as an int: 1 reads as true and any other value as false.
        authInShortForm = in.readInt() == 1;
    }

    public static final Creator<APModel> CREATOR = new Creator<APModel>() {
        @Override
        public APModel createFromParcel(Parcel in) {
            return new APModel(in);
        }

        @Override
        public APModel[] newArray(int size) {
            return new APModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(mac);
        dest.writeString(band);
        dest.writeString(rssi);
        dest.writeString(encryption);
        dest.writeString(authentication);
        dest.writeString(wpaPsk);
        dest.writeInt(authInShortForm ? 1 : 0);
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getMac() {
        return mac;
    }

    public String getBand() {
        return band;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public String getRssi() {
        return rssi;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getWpaPsk() {
        return wpaPsk;
    }

    public void setWpaPsk(String wpaPsk) {
        this.wpaPsk = wpaPsk;
    }

    public boolean isAuthInShortForm() {
        return authInShortForm;
    }

    public void setAuthInShortForm(boolean authInShortForm) {
        this.authInShortForm = authInShortForm;
    }
}
