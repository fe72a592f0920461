package com.valvibex.DUTUtil;

/**
 * One access point's Wi-Fi settings as the native calls take them: auth and encrypt are the
 * router's codes (encrypt 1 WEP, 2 or 3 WPA; auth 2 or 4 a WPA pre-shared key), use_wepkey_index
 * counts from 1 into wepkeys.
 */
public class AP_INFO {
	public String ssid = "";
	public String wpakey = "";
	public int auth;
	public int encrypt;
	public int use_wepkey_index = 1;
	public String[] wepkeys = { "", "", "", "" };
}
