/*
 * Holds a WAN type code together with the internet link state and its detail text.
 */
package com.valvibex.aiwizard.newble;

public class WANStatus {
    public int wanType;
    public String wanLinkInternet;
    public String wanLinkInternetDetail;
}
