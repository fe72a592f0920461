package com.valvibex.DUTUtil;

/**
 * One access point from the router's site survey (getAPList): name, BSSID and signal.
 */
public class SCANRESULT_INFO {
	public String ssid = "";
	public String bssid = "";
	public int singal;
}
