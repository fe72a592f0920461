package com.teltario.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.teltario.network.utils.Command;
import com.teltario.network.utils.NetUtility;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton. init(Context) must run before the filter methods, which dereference
 * filterList. Until then, scanWifi returns early and getScanInfo returns null; isNetworkConnected
 * and isWifiOn report false.
 */
public class AppGlobalWifiManager
{
	private Context context = null;
	private WifiManager wifiManager = null;
	private Map scanInfoMap = null;
	private ArrayList scanResultBssids = null;
	private String connectedBssid = "";
	private String interfaceName = "";
	private String localIp = "";
	private int prefixLength = 24;
	private int connectedFrequency = 0;
	public String gatewayAddress = "0.0.0.0";
	private String netmaskAddress = "255.255.255.255";
	private ArrayList filterList = null;
	private static AppGlobalWifiManager instance = new AppGlobalWifiManager();

	private AppGlobalWifiManager()
	{
	}

	public static AppGlobalWifiManager getInstance()
	{
		return instance;
	}

	private String findIpv4Address(NetworkInterface network)
	{
		if (network != null)
		{
			Enumeration enumeration = network.getInetAddresses();

			while (enumeration.hasMoreElements())
			{
				InetAddress ia = (InetAddress) enumeration.nextElement();

				if (!ia.isLoopbackAddress() && !(ia instanceof Inet6Address))
					return ia.getHostAddress();
			}
		}

		return "0.0.0.0";
	}

	/**
	 * Matching is exact and case-sensitive, and a name already present is not added twice.
	 */
	public void addFilter(String name)
	{
		for (int i = 0; i < filterList.size(); i++)
		{
			if (((String) filterList.get(i)).equals(name))
				return;
		}

		filterList.add(name);
	}

	public void clearFilters()
	{
		filterList.clear();
	}

	public int getPrefixLength()
	{
		return prefixLength;
	}

	public String getConnectedBssid()
	{
		return connectedBssid;
	}

	public int getConnectedFrequency()
	{
		return connectedFrequency;
	}

	public String getLocalIp()
	{
		return localIp;
	}

	/**
	 * Interfaces are tried in the order the system lists them. The first one with an IPv4 address
	 * sets interfaceName and localIp.
	 */
	public void refreshNetworkInfo()
	{
		try
		{
			Enumeration enumeration = NetworkInterface.getNetworkInterfaces();

			while (enumeration.hasMoreElements())
			{
				NetworkInterface ni = (NetworkInterface) enumeration.nextElement();
				String name = ni.getName();
				String ip = findIpv4Address(ni);

				if (ip != "0.0.0.0")
				{
					interfaceName = name;
					localIp = ip;
					return;
				}
			}
		}
		catch (SocketException sockex)
		{
		}

		if (netmaskAddress != "255.255.255.255")
		{
			prefixLength = NetUtility.netmaskToPrefixLength(netmaskAddress);
		}
		else
		{
			// A value that fails to parse leaves prefixLength unchanged, at 24 unless set earlier.
			try
			{
				// Fall back to parsing the prefix length from "ip" or "ifconfig" output
				String subnet = Command.runAndMatch("/system/xbin/ip", String.format("-f inet addr show %s", interfaceName), String.format("\\s*inet [0-9\\.]+\\/([0-9]+) brd [0-9\\.]+ scope global %s$", interfaceName));

				if (subnet != null)
				{
					prefixLength = Integer.parseInt(subnet);
				}
				else
				{
					String p2p = Command.runAndMatch("/system/xbin/ip", String.format("-f inet addr show %s", interfaceName), String.format("\\s*inet [0-9\\.]+ peer [0-9\\.]+\\/([0-9]+) scope global %s$", interfaceName));

					if (p2p != null)
						prefixLength = Integer.parseInt(p2p);
					else
					{
						subnet = Command.runAndMatch("/system/bin/ifconfig", " " + interfaceName, String.format("^%s: ip [0-9\\.]+ mask ([0-9\\.]+) flags.*", interfaceName));

						if (subnet != null)
							prefixLength = NetUtility.netmaskToPrefixLength(subnet);
					}
				}
			}
			catch (NumberFormatException ex)
			{
			}
		}
	}

	/**
	 * Returns the live list, so changes made by callers affect isFiltered.
	 */
	public ArrayList getFilters()
	{
		return filterList;
	}

	public ArrayList getScanResultBssids()
	{
		return scanResultBssids;
	}

	/**
	 * Returns null before init or for a BSSID never seen. Entries that left range remain here with
	 * inRange false.
	 */
	public WifiScanInfo getScanInfo(String bssid)
	{
		if (scanInfoMap != null)
		{
			if (scanInfoMap.containsKey(bssid))
				return (WifiScanInfo) scanInfoMap.get(bssid);
		}

		return null;
	}

	public WifiManager getWifiManager()
	{
		return wifiManager;
	}

	/**
	 * Calling init again replaces the map and both lists, dropping earlier scan data and filters.
	 * The DHCP netmask is read before refreshNetworkInfo, which uses it.
	 */
	public void init(Context c)
	{
		context = c;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		scanInfoMap = new HashMap();
		scanResultBssids = new ArrayList();
		filterList = new ArrayList();
		gatewayAddress = NetUtility.intToIpAddress(wifiManager.getDhcpInfo().gateway);
		netmaskAddress = NetUtility.intToIpAddress(wifiManager.getDhcpInfo().netmask);
		refreshNetworkInfo();
	}

	public boolean isFiltered(String name)
	{
		for (int i = 0; i < filterList.size(); i++)
		{
			if (((String) filterList.get(i)).equals(name))
				return true;
		}

		return false;
	}

	/**
	 * True for any active network, wifi or not, and false before init.
	 */
	public boolean isNetworkConnected()
	{
		if (context == null)
			return false;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getActiveNetworkInfo() != null)
			return true;

		return false;
	}

	public boolean isWifiOn()
	{
		if (wifiManager == null)
			return false;

		return wifiManager.isWifiEnabled();
	}

	public void scanWifi()
	{
		if (context == null)
			return;

		if (wifiManager == null)
			return;

		if (!wifiManager.isWifiEnabled())
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle("Alert");
			alert.setMessage("Please enable your wi-fi first!");
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			alert.show();
			// With wifi off, the known networks are discarded and no scan is requested.
			scanInfoMap.clear();
			return;
		}

		// Every known entry is first marked out of range and disconnected. The loop below restores
		// these only for BSSIDs in the current results, so stale entries stay in the map but read
		// as gone.
		for (Iterator iterator = scanInfoMap.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iterator.next();
			WifiScanInfo info = (WifiScanInfo) entry.getValue();

			if (info == null)
				continue;

			info.inRange = false;
			info.connected = false;
		}

		// connectedBssid keeps its last value while the connection reports no BSSID.
		if (wifiManager.getConnectionInfo().getBSSID() != null)
			connectedBssid = wifiManager.getConnectionInfo().getBSSID().replace("\"", "");

		scanResultBssids.clear();
		// startScan is asynchronous, so getScanResults returns the latest results the system
		// holds, which may predate this request.
		wifiManager.startScan();

		List scanResults = null;

		try
		{
			// A failure here leaves scanResults null and the BSSID list empty.
			scanResults = wifiManager.getScanResults();
		}
		catch (Exception ex)
		{
		}

		if (scanResults != null)
		{
			// Strongest signal first: level is in dBm, so -45 sorts before -70, and
			// scanResultBssids keeps this order.
			Collections.sort(scanResults, new Comparator<ScanResult>()
			{
				public int compare(ScanResult a, ScanResult b)
				{
					if (a.level > b.level)
						return -1;
					else if (a.level == b.level)
						return 0;

					return 1;
				}
			});
			for (Iterator iterator1 = scanResults.iterator(); iterator1.hasNext();)
			{
                ScanResult sr = (ScanResult) iterator1.next();
                String bssid = sr.BSSID;
                String capabilities = sr.capabilities;
                String freq = String.valueOf(sr.frequency);

                // BSSID is the map key, so entries without one are skipped.
                if (bssid.equals(""))
                    continue;

                boolean connected = !(bssid.equals(connectedBssid)) ? false : true;
                String ch = (!AppConstant.wifiChannelFrequencies.containsKey(freq)) ? "" : AppConstant.wifiChannelFrequencies.get(freq).toString();
                boolean is24ghz = ch.startsWith("2.4G");

                // The test ignores case, so "[WPA2-PSK-CCMP][ESS]" counts as secured.
                boolean secured = (capabilities.toLowerCase().indexOf("wpa") == -1) ? false : true;

                if (bssid.equals(connectedBssid))
                    connectedFrequency = sr.frequency;

                // An existing entry keeps its object and color, and only its scan data and flags
                // change. calculateSignalLevel with 100 levels maps the RSSI to 0 to 99.
                if (scanInfoMap.containsKey(bssid))
                {
                    ((WifiScanInfo) scanInfoMap.get(bssid)).scanResult = sr;
                    ((WifiScanInfo) scanInfoMap.get(bssid)).inRange = true;
                    ((WifiScanInfo) scanInfoMap.get(bssid)).connected = connected;
                    ((WifiScanInfo) scanInfoMap.get(bssid)).is24GHz = is24ghz;
                    ((WifiScanInfo) scanInfoMap.get(bssid)).secured = secured;
                    ((WifiScanInfo) scanInfoMap.get(bssid)).signalLevel = WifiManager.calculateSignalLevel(sr.level, 100);
                }
                else
                {
                    WifiScanInfo info = new WifiScanInfo(sr);
                    info.connected = connected;
                    info.is24GHz = is24ghz;
                    info.secured = secured;
                    info.signalLevel = WifiManager.calculateSignalLevel(sr.level, 100);

                    // Red is set only when an entry is first created while connected. A later
                    // connection to an existing entry does not add it.
                    if (bssid.equals(connectedBssid))
                        info.color = Color.argb(255, 255, 0, 0);

                    scanInfoMap.put(bssid, info);
                }

                scanResultBssids.add(bssid);
            }
		}
	}
}
