package com.valvibex.DUTUtil;

/**
 * The parent access point that a repeater or client-mode router joins: its Wi-Fi settings and BSSID.
 */
public class PAP_INFO extends AP_INFO {
	public String bssid = "";
}
