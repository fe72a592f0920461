/*
 * Holds shared constants: the preferences file name and two lookup tables filled once in a static
 * block. One table maps a Wi-Fi centre frequency in MHz to a band and channel label; the other
 * maps a port number to a service name and description. Both tables use string keys, so a numeric
 * frequency or port has to be turned into a string before lookup.
 */
package com.teltario.network;

import java.util.HashMap;
import java.util.Map;

public class AppConstant
{
	public class FViewMode
	{
	}

	public class FChartView
	{
	}

	public class SharedPref
	{
	}

	/**
	 * Keys are frequencies in MHz, as strings. 2.4 GHz channels lie 5 MHz apart, from 2412 (Ch01)
	 * to 2472 (Ch13), with Ch14 alone at 2484. A 5 GHz channel number equals (frequency - 5000) /
	 * 5, so 5180 gives 36. A frequency that is not listed returns null.
	 */
	public static final Map wifiChannelFrequencies;
	/**
	 * Each value holds a short name and a description separated by the first comma, so "80" gives
	 * "http,World Wide Web HTTP". For port 515 the part before the comma is a long name.
	 */
	public static final Map portServices;
	/**
	 * Name of the SharedPreferences file from which the activity reads its filter settings.
	 */
	public static String preferencesName = "asus_networktool_preferences";

	static
	{
	    // map and wifiChannelFrequencies refer to the same HashMap, so entries put through either
	    // name end up in one table.
	    final Map map = new HashMap();
        wifiChannelFrequencies = map;
        map.put("2412", "2.4GHz Ch01");
        wifiChannelFrequencies.put("2417", "2.4GHz Ch02");
        wifiChannelFrequencies.put("2422", "2.4GHz Ch03");
        wifiChannelFrequencies.put("2427", "2.4GHz Ch04");
        wifiChannelFrequencies.put("2432", "2.4GHz Ch05");
        wifiChannelFrequencies.put("2437", "2.4GHz Ch06");
        wifiChannelFrequencies.put("2442", "2.4GHz Ch07");
        wifiChannelFrequencies.put("2447", "2.4GHz Ch08");
        wifiChannelFrequencies.put("2452", "2.4GHz Ch09");
        wifiChannelFrequencies.put("2457", "2.4GHz Ch10");
        wifiChannelFrequencies.put("2462", "2.4GHz Ch11");
        wifiChannelFrequencies.put("2467", "2.4GHz Ch12");
        wifiChannelFrequencies.put("2472", "2.4GHz Ch13");
        wifiChannelFrequencies.put("2484", "2.4GHz Ch14");
        wifiChannelFrequencies.put("5180", "5GHz Ch36");
        wifiChannelFrequencies.put("5200", "5GHz Ch40");
        wifiChannelFrequencies.put("5220", "5GHz Ch44");
        wifiChannelFrequencies.put("5240", "5GHz Ch48");
        wifiChannelFrequencies.put("5260", "5GHz Ch52");
        wifiChannelFrequencies.put("5280", "5GHz Ch56");
        wifiChannelFrequencies.put("5300", "5GHz Ch60");
        wifiChannelFrequencies.put("5320", "5GHz Ch64");
        wifiChannelFrequencies.put("5500", "5GHz Ch100");
        wifiChannelFrequencies.put("5520", "5GHz Ch104");
        wifiChannelFrequencies.put("5540", "5GHz Ch108");
        wifiChannelFrequencies.put("5560", "5GHz Ch112");
        wifiChannelFrequencies.put("5580", "5GHz Ch116");
        wifiChannelFrequencies.put("5600", "5GHz Ch120");
        wifiChannelFrequencies.put("5620", "5GHz Ch124");
        wifiChannelFrequencies.put("5640", "5GHz Ch128");
        wifiChannelFrequencies.put("5660", "5GHz Ch132");
        wifiChannelFrequencies.put("5680", "5GHz Ch136");
        wifiChannelFrequencies.put("5700", "5GHz Ch140");
        wifiChannelFrequencies.put("5745", "5GHz Ch149");
        wifiChannelFrequencies.put("5765", "5GHz Ch153");
        wifiChannelFrequencies.put("5785", "5GHz Ch157");
        wifiChannelFrequencies.put("5805", "5GHz Ch161");
        wifiChannelFrequencies.put("5825", "5GHz Ch165");
		portServices = new HashMap();
		portServices.put("21", "ftp,File Transfer Protocol");
		portServices.put("22", "ssh,SSH Secure Shell");
		portServices.put("23", "telnet,Telnet Protocol");
		portServices.put("53", "domain,Domain Name Server");
		portServices.put("80", "http,World Wide Web HTTP");
		portServices.put("139", "netbios,NETBIOS Session Service");
		portServices.put("443", "https,Secure World Wide Web HTTP(SSL)");
		portServices.put("445", "microsoft-ds,SMB directly over IP");
		portServices.put("515", "Line Printer Daemon,print service");
		portServices.put("548", "afp,AFP over TCP");
		portServices.put("9100", "jetdirect,HP JetDirect card");
	}
}
