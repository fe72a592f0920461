/*
 * Runs a phone-side Wi-Fi setup wizard for routers, repeaters and client-mode devices through
 * WifiManager and the DUTUtil library. The qis path joins the device's open network, signs in at
 * the DHCP gateway, reads router, WAN and wireless settings into public fields, writes WAN, login
 * and Wi-Fi settings back, then joins the newly named networks. The wizard1/wizard3 path finds
 * devices in scan results, connects, lists nearby access points and sets the device up, sharing
 * state through the static devInfo and dutUtil. Long steps run on background threads and report
 * through state fields (0, 1, -1) and timestamps that the caller polls.
 */
package com.valvibex.aiwizardlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.util.Patterns;

import com.valvibex.DUTUtil.AP_INFO;
import com.valvibex.DUTUtil.APP_GET_INFO;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUTUtilInteger;
import com.valvibex.DUTUtil.DUTUtilLong;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;
import com.valvibex.DUTUtil.PAP_INFO;
import com.valvibex.DUTUtil.SCANRESULT_INFO;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AiWizardEngine {

    /**
     * The single shared engine, created eagerly when the class loads; every getInstance call
     * returns this object until resetInstance replaces it.
     */
    private static AiWizardEngine instance = new AiWizardEngine();

    public static AiWizardEngine getInstance() {
        return instance;
    }

    /**
     * Callers that still hold the old object keep using it. The new object starts from the
     * declared field defaults, but the public static fields (devInfo, dutUtil, papInfo, the dut
     * strings and dutSetupTime) belong to the class and keep their values.
     */
    public static AiWizardEngine resetInstance() {
        instance = new AiWizardEngine();
        return instance;
    }

    private AiWizardEngine() {
    }

    /**
     * Static state for the wizard1/wizard3 path: wizard1ConnectToDUT fills devInfo and dutUtil,
     * and wizard3SetupDevice reads both, so it must run after a successful connect.
     */
    public static DeviceInfo devInfo = null;
    public static DUTUtil dutUtil = null;
    public static PAP_INFO papInfo = null;
    /**
     * Set from discovery field info[6] when wizard1ConnectToDUT matches a device; dutUsername and
     * dutPassword are passed as credentials to the setup calls in wizard3SetupDevice and are never
     * set here.
     */
    public static String dutMacAddress = "";
    public static String dutUsername = "";
    public static String dutPassword = "";
    public static long dutSetupTime = 0;

    public String appVersion = "20160121 1.0.0.81";
    /**
     * Set only by qisInit; the connect, search, wait and add-network methods return false or
     * cannot proceed while these are null.
     */
    public Context qisContext = null;
    public ScanResult qisScanResult = null;
    /**
     * Quoted SSIDs, in the form WifiManager stores them, of networks that were enabled before the
     * wizard took over or that were added but not enabled. It grows on every connect and
     * add-network call, can hold duplicates, and only qisResetAllData replaces it.
     */
    public ArrayList<String> qisDisabledSSIDs = new ArrayList<String>();

    // Connect to device API
    public ArrayList<DUT_PKT_GET_INFO> qisNetworkDevices = new ArrayList<DUT_PKT_GET_INFO>();
    /**
     * qisConnectToDevice resets this to 0 on entry, and its wait loop returns as soon as the value
     * is nonzero, so another thread can stop the wait by writing -1.
     */
    public int qisConnectToDeviceState = 0; // 0:Progress, 1:OK, -1:Error
    public long qisConnectToDeviceTime = 0;
    /**
     * The open configuration added for the device network; its networkId is -1 when addNetwork
     * failed, and the reconnect step then only calls reconnect().
     */
    public WifiConfiguration qisCurrentWifiConfiguration = null;
    /**
     * Dotted-quad gateway read from DHCP after joining the device network; qisSignIn returns false
     * while this is empty.
     */
    public String qisCurrentGateway = "";

    // Read setting API
    public int qisReadSettingState = 0; // 0:Progress, 1:OK, -1:Error
    /**
     * Each state field's timestamp stays 0 until its state settles, then holds
     * System.currentTimeMillis() from that moment.
     */
    public long qisReadSettingTime = 0;
    /**
     * Filled from the router's ProductID by qisGetRouterInfo; qisGetWifiSettings builds the
     * default SSIDs from it, which is why qisSignIn reads router info first.
     */
    public String qisRouterName = "";
    public String qisRouterFirmwareVersion = "";
    public String qisRouterMacAddress = "";
    public String qisRouterInfoForDebug = "";
    /**
     * Text labels chosen by the switch statements in qisGetWanType and qisGetWanStatus, for
     * example "PPPoE" for type code 4 or "Connected" for status code 4.
     */
    public String qisAutoDetectWanType = "";
    public String qisAutoDetectWanStatus = "";

    // Configure API
    public boolean qisUserSetUpManually = false;
    /**
     * qisSetWanType compares this case-insensitively with "DHCP", "PPPoE", "Static IP", "PPTP",
     * "L2TP" and "Cable Modem"; any other value, including the empty default, sends type code 2
     * and skips the per-type parameter call.
     */
    public String qisUserChooseWanType = "";
    public boolean qisUserWantToSetUpStaticIP = false;
    /**
     * qisGetWanIPConfig fills the IP address, fixed mask and gateway; only the two DNS values are
     * sent back, by the DHCP and Cable Modem branches of qisSetWanType.
     */
    public String qisDhcpIpAddress = "";
    public String qisDhcpSubnetMask = "";
    public String qisDhcpGateway = "";
    public String qisDhcpDNS1 = "";
    public String qisDhcpDNS2 = "";
    public String qisPppoeAccount = "";
    public String qisPppoePassword = "";
    public String qisStaticIpAddress = "";
    public String qisStaticSubnetMask = "";
    public String qisStaticGateway = "";
    public String qisStaticDNS1 = "";
    public String qisStaticDNS2 = "";
    public String qisPptpVpnServer = "";
    public String qisPptpIpAddress = "";
    public String qisPptpSubnetMask = "";
    public String qisPptpGateway = "";
    public String qisPptpDNS1 = "";
    public String qisPptpDNS2 = "";
    /**
     * These enable flags default to 1 and are passed unchanged as the third and seventh arguments
     * of RT_setWanPPTPL2TP.
     */
    public int qisPptpEnableDHCP = 1;
    public int qisPptpEnableDNS = 1;
    public String qisPptpAccount = "";
    public String qisPptpPassword = "";
    public String qisL2tpVpnServer = "";
    public String qisL2tpIpAddress = "";
    public String qisL2tpSubnetMask = "";
    public String qisL2tpGateway = "";
    public String qisL2tpDNS1 = "";
    public String qisL2tpDNS2 = "";
    public int qisL2tpEnableDHCP = 1;
    public int qisL2tpEnableDNS = 1;
    public String qisL2tpAccount = "";
    public String qisL2tpPassword = "";
    /**
     * Raw wireless JSON from RT_getWirelessConfig; qisSetWifiSettings parses it, overwrites
     * per-band keys and sends it back, so a read must have filled it before apply, or parsing the
     * empty string throws and the apply step fails.
     */
    public String qisWirelessJsonString = "";
    /**
     * One entry per band, read from the router or built by qisRepeaterSetup; add-network and the
     * restart wait use each entry's wl_ssid and wl_wpa_psk.
     */
    public ArrayList<AiWizardWireless> qisWirelesses = new ArrayList<AiWizardWireless>();
    /**
     * Highest band index seen: 0 when only 2.4 GHz exists, 1 for one 5 GHz band, 2 when a second 5
     * GHz band exists.
     */
    public int qisWireless5GCount = 0;
    /**
     * Defaults to "admin" and is restored by qisResetAllData; qisSetLoginAccount and the repeater
     * and client setup calls send it with qisSecurityPassword.
     */
    public String qisSecurityUsername = "admin";
    public String qisSecurityPassword = "";
    public String qisSecurityConfirmPassword = "";

    // Fix IP Conflict API
    public int qisFixIPConflictState = 0; // 0:Progress, 1:OK, -1:Error
    public long qisFixIPConflictTime = 0;

    // Apply setting API
    public int qisApplySettingState = 0; // 0:Progress, 1:OK, -1:Error
    public long qisApplySettingTime = 0;
    /**
     * Filled by qisAddNetworkToWifiManager from each wireless entry's index; the restart wait
     * re-enables only configuration 0.
     */
    public WifiConfiguration qisWifiConfiguration0 = null;  // Router mode, 2.4GHz:0
    public WifiConfiguration qisWifiConfiguration1 = null;  // Router mode, 5GHz:1
    public WifiConfiguration qisWifiConfiguration2 = null;  // Router mode, 5GHz-2:2

    // Wait router restart API
    public int qisWaitRouterRestartState = 0; // 0:Progress, 1:OK, -1:Error
    public long qisWaitRouterRestartTime = 0;

    /**
     * Created by qisSignInInThread or qisRepeaterSetup; the sign-in, fix and apply threads lock on
     * this object, so their calls do not overlap while it stays the same object.
     */
    public DUTUtil qisDutUtil = null;
    /**
     * Stays null until qisGetRouterImage decodes a download, and is null again after a failed
     * download.
     */
    public Bitmap qisRouterBitmap = null;

    // Repeater
    public DUTInfo qisRepeaterInfo = null;
    /**
     * Parent network details for qisRepeaterSetup: the 0 fields build the 2.4 GHz parent record
     * and the 1 fields the 5 GHz one, and at least one SSID must be non-empty. qisRepeaterInfo
     * must also be set, because its setupMode selects repeater or client mode.
     */
    public String qisRepeaterParentSSID0 = "";
    public String qisRepeaterParentBSSID0 = "";
    public String qisRepeaterParentPassword0 = "";
    public String qisRepeaterParentSSID1 = "";
    public String qisRepeaterParentBSSID1 = "";
    public String qisRepeaterParentPassword1 = "";
    /**
     * Compared with each site-survey BSSID after trimming and upper-casing, so it must be stored
     * upper-case to match, for example "AA:BB:CC:DD:EE:FF".
     */
    public String preferredParentWifiBSSID = "";  // Wifi ScanResult BSSID

    // Connect Wifi
    public ArrayList<ScanResult> unconfiguredDevices = new ArrayList<ScanResult>();

    /**
     * Orders scan results strongest first: a result at level -40 sorts before one at -70, and
     * equal levels compare as 0, so the stable sort keeps them in scan order.
     */
    Comparator<ScanResult> scanResultComparator = new Comparator<ScanResult>() {
        @Override
        public int compare(ScanResult lhs, ScanResult rhs) {
            int result = 0;
            if (lhs.level > rhs.level) {
                result = -1;
            } else if (lhs.level < rhs.level) {
                result = 1;
            }
            return result;
        }
    };

    /**
     * Set together by wizard1ConnectToDeviceWifi; currentDUTInfo stays null when no device-list
     * entry matched the chosen SSID.
     */
    ScanResult  currentScanResult = null;
    WifiConfiguration currentWifiConfiguration = null;
    DUTInfo currentDUTInfo = null;

    // Connect to device
    public int wizard1ConnectToDUTState = 0; // 0:Progress, 1:OK, -1:Error

    // Refresh SiteSurvey results
    public ArrayList<SCANRESULT_INFO> siteSurveyResults = new ArrayList<SCANRESULT_INFO>();
    /**
     * Cleared at each site-survey refresh; when a match for preferredParentWifiBSSID is found it
     * is also the first element of siteSurveyResults.
     */
    public SCANRESULT_INFO preferredAP = null;
    public int wizard3RefreshSiteSurveyResultsState = 0; // 0:Progress, 1:OK, -1:Error

    /**
     * Sorts site-survey entries by SSID ignoring case, so "alpha" comes before "Beta"; equal names
     * keep their order because Collections.sort is stable.
     */
    Comparator<SCANRESULT_INFO> apInfoComparator = new Comparator<SCANRESULT_INFO>() {
        @Override
        public int compare(SCANRESULT_INFO lhs, SCANRESULT_INFO rhs) {
            return lhs.ssid.compareToIgnoreCase(rhs.ssid);
        }
    };

    // Set up Device
    public int wizard3SetupDeviceState = 0; // 0:Progress, 1:OK, -1:Error


    /**
     * Static table of setup targets; wizard1RefreshUnconfiguredDevices checks every entry against
     * each scan result, and wizard1ConnectToDeviceWifi takes the first matching entry, so the
     * array order decides which entry wins when two match.
     */
    public static class Global {
        public static int ID_ACTIVITY_WIZARD1 = 101;
        public static int ID_ACTIVITY_WIZARD2 = 102;
        public static int ID_ACTIVITY_WIZARD3 = 103;
        public static int ID_ACTIVITY_WIZARD4 = 104;

        public static String aiwizardPackageName = "com.valvibex.aiwizard";
        public static String aiwizardLearnMoreSite  = "http://faq.example/faq";

        /**
         * Entries whose setupMode is "SetupRouter" are matched by exact SSID (ignoring case); the
         * repeater and client-mode entries below are matched when the scan SSID contains their
         * ssid.
         */
        public static DUTInfo ASUS = new DUTInfo("ASUS", "ASUS", 1, "192.168.1.1", 80, "admin", "admin", "NONE", "", "", 30*1000, 15, 5, "SetupRouter");
        public static DUTInfo ASUS_5G = new DUTInfo("ASUS_5G", "ASUS_5G", 2, "192.168.1.1", 80, "admin", "admin", "NONE", "", "", 30*1000, 15, 5, "SetupRouter");

        public static DUTInfo ASUS_RP_AC52 = new DUTInfo("RP-AC52", "ASUS_RPAC52", 3, "192.168.1.1", 80, "admin", "admin", "NONE", "", "", 30*1000, 15, 5, "SetupRepeater");
        public static DUTInfo ASUS_RP_AC54 = new DUTInfo("RP-AC54", "ASUS_RPAC54", 3, "192.168.1.1", 80, "admin", "admin", "NONE", "", "", 30*1000, 15, 5, "SetupRepeater");
        public static DUTInfo ASUS_RP_AC56 = new DUTInfo("RP-AC56", "ASUS_RPAC56", 3, "192.168.1.1", 80, "admin", "admin", "NONE", "", "", 30*1000, 15, 5, "SetupRepeater");
        public static DUTInfo ASUS_RP_N12 = new DUTInfo("RP-N12", "ASUS_RPN12", 1, "192.168.1.1", 80, "admin", "admin", "NONE", "", "", 30*1000, 15, 5, "SetupRepeater");
        public static DUTInfo ASUS_RP_N14 = new DUTInfo("RP-N14", "ASUS RP-N14", 1, "192.168.1.1", 80, "admin", "admin", "NONE", "", "", 30*1000, 15, 5, "SetupRepeater");
        public static DUTInfo ASUS_RP_N53 = new DUTInfo("RP-N53", "ASUS_RPN53", 3, "192.168.1.1", 80, "admin", "admin", "NONE", "", "", 30*1000, 15, 5, "SetupRepeater");
        public static DUTInfo ASUS_RP_N54 = new DUTInfo("RP-N54", "ASUS_RPN54", 3, "192.168.1.1", 80, "admin", "admin", "NONE", "", "", 30*1000, 15, 5, "SetupRepeater");

        public static DUTInfo ASUS_WMP_N12 = new DUTInfo("WMP-N12", "ASUS WMP-N12", 1, "192.168.1.1", 80, "admin", "admin", "NONE", "", "", 0, 15, 5, "SetupClientMode");

        // Devices recognized by the wizard
        public static DUTInfo[] ASUS_DUT_LIST = {
                Global.ASUS,
                Global.ASUS_5G,
                Global.ASUS_RP_AC52,
                Global.ASUS_RP_AC54,
                Global.ASUS_RP_AC56,
                Global.ASUS_RP_N12,
                Global.ASUS_RP_N14,
                Global.ASUS_RP_N53,
                Global.ASUS_RP_N54,
                Global.ASUS_WMP_N12,
        };
    }

    /* Quick Internet Setup API section (QIS) */

    public boolean qisResetAllData() {
        // Restores every qis field of the router flow to its declared default, creating new lists
        // rather than clearing the old ones, so a list handed out earlier keeps its contents.
        // Repeater fields, preferredParentWifiBSSID, the wizard fields and the statics are left
        // untouched. Always returns true.
        qisContext = null;
        qisScanResult = null;
        qisDisabledSSIDs = new ArrayList<String>();

        // Connect to device API
        qisNetworkDevices = new ArrayList<DUT_PKT_GET_INFO>();
        qisConnectToDeviceState = 0; // 0:Progress, 1:OK, -1:Error
        qisConnectToDeviceTime = 0;
        qisCurrentWifiConfiguration = null;
        qisCurrentGateway = "";

        // Read setting API
        qisReadSettingState = 0; // 0:Progress, 1:OK, -1:Error
        qisReadSettingTime = 0;
        qisRouterName = "";
        qisRouterFirmwareVersion = "";
        qisRouterMacAddress = "";
        qisRouterInfoForDebug = "";
        qisAutoDetectWanType = "";
        qisAutoDetectWanStatus = "";

        // Configure API
        qisUserSetUpManually = false;
        qisUserChooseWanType = "";
        qisUserWantToSetUpStaticIP = false;
        qisDhcpIpAddress = "";
        qisDhcpSubnetMask = "";
        qisDhcpGateway = "";
        qisDhcpDNS1 = "";
        qisDhcpDNS2 = "";
        qisPppoeAccount = "";
        qisPppoePassword = "";
        qisStaticIpAddress = "";
        qisStaticSubnetMask = "";
        qisStaticGateway = "";
        qisStaticDNS1 = "";
        qisStaticDNS2 = "";
        qisPptpVpnServer = "";
        qisPptpIpAddress = "";
        qisPptpSubnetMask = "";
        qisPptpGateway = "";
        qisPptpDNS1 = "";
        qisPptpDNS2 = "";
        qisPptpEnableDHCP = 1;
        qisPptpEnableDNS = 1;
        qisPptpAccount = "";
        qisPptpPassword = "";
        qisL2tpVpnServer = "";
        qisL2tpIpAddress = "";
        qisL2tpSubnetMask = "";
        qisL2tpGateway = "";
        qisL2tpDNS1 = "";
        qisL2tpDNS2 = "";
        qisL2tpEnableDHCP = 1;
        qisL2tpEnableDNS = 1;
        qisL2tpAccount = "";
        qisL2tpPassword = "";
        qisWirelessJsonString = "";
        qisWirelesses = new ArrayList<AiWizardWireless>();
        qisWireless5GCount = 0;
        qisSecurityUsername = "admin";
        qisSecurityPassword = "";
        qisSecurityConfirmPassword = "";

        // Fix IP Conflict API
        qisFixIPConflictState = 0; // 0:Progress, 1:OK, -1:Error
        qisFixIPConflictTime = 0;

        // Apply setting API
        qisApplySettingState = 0; // 0:Progress, 1:OK, -1:Error
        qisApplySettingTime = 0;
        qisWifiConfiguration0 = null;  // Router mode, 2.4GHz:0
        qisWifiConfiguration1 = null;  // Router mode, 5GHz:1
        qisWifiConfiguration2 = null;  // Router mode, 5GHz-2:2

        // Wait router restart API
        qisWaitRouterRestartState = 0; // 0:Progress, 1:OK, -1:Error
        qisWaitRouterRestartTime = 0;

        qisDutUtil = null;
        qisRouterBitmap = null;

        return true;
    }

    public boolean qisInit(Context context, ScanResult scanResult) {
        // Rejects a null context or scan result without changing any field; it sets only these two
        // fields, so earlier results remain unless qisResetAllData ran first.
        if (context == null || scanResult == null) {
            return false;
        }

        qisContext = context;
        qisScanResult = scanResult;
        return true;
    }

    public boolean qisConnectToDeviceInThread() {
        // Returns true right after starting the thread, whatever the connect does; the caller
        // polls qisConnectToDeviceState. No lock is taken, since this step does not use
        // qisDutUtil.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                qisConnectToDevice();
            }
        };

        thread.start();
        return true;
    }

    public boolean qisConnectToDevice() {
        Log.i("AiWizard", "qisConnectToDevice");

        qisConnectToDeviceState = 0;
        qisConnectToDeviceTime = 0;

        // Both values are needed: the context for the system services and the scan result for the
        // SSID and BSSID to wait for.
        if (qisContext == null | qisScanResult == null) {
            return false;
        }

        qisConnectToDeviceWifi();

        boolean isDeviceWifiConnected = false;
        // Every 4 seconds the active network is checked; the loop ends only when it is a connected
        // Wi-Fi network whose SSID and BSSID equal the scan result's (ignoring case), or when the
        // state becomes nonzero. There is no attempt limit.
        do {
            if (qisConnectToDeviceState != 0) {
                return false;
            }

            try {
                Thread.sleep(4*1000); // Sleep 4 seconds
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) qisContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager == null) {
                continue;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); // Get current active network
            if(networkInfo == null) {
                continue;
            }
            boolean isNetworkInfoConnected = networkInfo.isConnected();
            boolean isNetworkInfoWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            if(isNetworkInfoConnected && isNetworkInfoWifi) {
                WifiManager wifiManager = (WifiManager) qisContext.getSystemService(Context.WIFI_SERVICE);
                if(wifiManager == null) {
                    continue;
                }
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if(connectionInfo != null) {
                    Log.i("AiWizard", connectionInfo.toString());
                    // Android reports the SSID in double quotes, so they are stripped before
                    // comparing with the unquoted scan-result SSID; a missing SSID or BSSID
                    // becomes "" and cannot match.
                    String sCurrentString = (connectionInfo.getSSID() != null ? connectionInfo.getSSID() : "");
                    String curBSSID = (connectionInfo.getBSSID() != null ? connectionInfo.getBSSID() : "");
                    sCurrentString = sCurrentString.replace("\"", "");
                    Log.i("AiWizard", sCurrentString+" "+curBSSID);
                    if(qisScanResult.SSID.equalsIgnoreCase(sCurrentString) && qisScanResult.BSSID.equalsIgnoreCase(curBSSID)) {
                        isDeviceWifiConnected = true;
                    }
                }
            }
            // On a miss the device configuration is enabled again with disableOthers set before
            // reconnect(), which keeps the phone from drifting back to one of its earlier
            // networks.
            if(!isDeviceWifiConnected) {
                Log.i("AiWizard", "wifiManager.reconnect()");
                WifiManager wifiManager = (WifiManager) qisContext.getSystemService(Context.WIFI_SERVICE);
                if(wifiManager != null) {
                    if(qisCurrentWifiConfiguration != null) {
                        if(qisCurrentWifiConfiguration.networkId != -1) {
                            wifiManager.enableNetwork(qisCurrentWifiConfiguration.networkId, true);
                        }
                    }
                    wifiManager.reconnect();
                }
            }
        } while (!isDeviceWifiConnected);

        // The gateway is read only after the device network is joined, so the DHCP data belongs to
        // the device and not the previous network.
        qisGetCurrentGateway();

        // A 0 is promoted to 1 only if no other thread has already written a value, so an error
        // written elsewhere is not overwritten.
        if (qisConnectToDeviceState == 0) {
            qisConnectToDeviceState = 1; // OK
            qisConnectToDeviceTime = System.currentTimeMillis();
        }

        return true;
    }

    public boolean qisConnectToDeviceWifi() {
        // Disconnects, deletes saved configurations for the device SSID, records the other enabled
        // networks, saves, then adds an open configuration pinned to the scanned BSSID and enables
        // it alone. It reads qisScanResult, so qisInit must have run. Returns true even when
        // addNetwork fails.
        Log.i("AiWizard", "qisConnectToDeviceWifi");

        if (qisContext == null) {
            return false;
        }

        WifiManager wifiManager = (WifiManager) qisContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }

        // Disconnect from current Wifi
        wifiManager.disconnect();

        // Remove device
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        for(WifiConfiguration tempConfiguration : configuredNetworks) {
            // Saved configurations keep text SSIDs in quotes, so a scan SSID of Foo is compared as
            // "Foo" with the quotes included.
            if (tempConfiguration.SSID.equalsIgnoreCase("\"" + qisScanResult.SSID + "\"")) {
                wifiManager.removeNetwork(tempConfiguration.networkId);
            } else {
                if (tempConfiguration.status == WifiConfiguration.Status.ENABLED) {
                    // Only enabled networks are remembered, so qisDisabledSSIDs lists what was
                    // active before enableNetwork below disables everything else.
                    qisDisabledSSIDs.add(tempConfiguration.SSID);
                }
            }
        }

        // Persists the removals before the new configuration is added.
        wifiManager.saveConfiguration();

        // Add device
        WifiConfiguration curConfig = null;
        boolean checkConfiguredNetworks = false;
        // The flag is fixed false, so a new open configuration is built on every call.
        if (!checkConfiguredNetworks) {
            curConfig = new WifiConfiguration();
            curConfig.SSID = "\"" + qisScanResult.SSID + "\"";
            // Pinning the BSSID ties the configuration to the scanned access point rather than any
            // network with the same name.
            curConfig.BSSID = qisScanResult.BSSID;

            //Default Open
            curConfig.allowedAuthAlgorithms.clear();
            curConfig.allowedAuthAlgorithms.set(0);	//WifiConfiguration.AuthAlgorithm.OPEN;
            curConfig.allowedKeyManagement.clear();
            curConfig.allowedKeyManagement.set(0);	//WifiConfiguration.KeyMgmt.NONE

            curConfig.status = WifiConfiguration.Status.ENABLED;
            curConfig.networkId = wifiManager.addNetwork(curConfig);
            Log.i("AiWizard", "addNetwork "+curConfig.SSID+" = "+curConfig.networkId);
        }
        qisCurrentWifiConfiguration = curConfig;

        // Enable device
        if(curConfig.networkId != -1) {
            // The true argument disables all other saved networks, so the phone can only associate
            // with the device.
            if(wifiManager.enableNetwork(curConfig.networkId, true)){
                Log.i("AiWizard", "wifiManager.enableNetwork() = true");
            } else {
                Log.i("AiWizard", "wifiManager.enableNetwork() = false");
            }
        }
        return true;
    }

    public boolean qisGetCurrentGateway() {
        Log.i("AiWizard", "qisGetCurrentGateway");

        // Reads the current DHCP lease of the Wi-Fi interface; qisContext must be set. The gateway
        // int holds the first octet in its lowest byte.
        WifiManager wifiManager = (WifiManager) qisContext.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null) {
            Log.i("AiWizard", wifiManager.getConnectionInfo().toString());

            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            Log.i("AiWizard", dhcpInfo.toString());

            int gateway = dhcpInfo.gateway;
            String gatewayIpAddress = String.format("%d.%d.%d.%d", (gateway & 0xff), (gateway >> 8 & 0xff), (gateway >> 16 & 0xff), (gateway >> 24 & 0xff));
            Log.i("AiWizard", "gateway " + gatewayIpAddress);
            qisCurrentGateway = gatewayIpAddress;
            return true;
        }
        return false;
    }

    public boolean qisSignInInThread() {
        // The DUTUtil is created on the caller's thread before the worker starts, so the lock
        // object exists when run() takes it; later fix and apply threads lock on the same object
        // and wait until sign-in ends.
        qisDutUtil = new DUTUtil();
        qisDutUtil.init("");

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                synchronized (qisDutUtil) {
                    qisSignIn();
                }
            }
        };

        thread.start();
        return true;
    }

    public boolean qisSignIn() {
        Log.i("AiWizard", "qisSignIn");

        // Runs host setup, login, router info, image, WAN type, WAN status, WAN IP and wireless
        // reads in that order; the first failure sets state -1 with its time and returns false.
        // The reset to 0 also keeps the WAN polling loops below running.
        qisReadSettingState = 0;
        qisReadSettingTime = 0;

        // Needs the DUTUtil from qisSignInInThread and the gateway from qisConnectToDevice.
        if (qisDutUtil == null | qisCurrentGateway.length() == 0) {
            return false;
        }

        int result;
        String errorMessage;
        
        String hostAddress = qisCurrentGateway;

        // Port 80 and protocol 0 are fixed, and the login uses the admin/admin pair below.
        int hostPort = 80;
        int hostProtocol = 0;

        String userid = "admin";
        String password = "admin";

        Log.i("AiWizard", "hostAddress " + hostAddress+" "+hostPort+" "+hostProtocol);
        result = qisDutUtil.hostAddress(hostAddress, hostPort, hostProtocol);
        if (result != 0) {
            Log.i("AiWizard", "hostAddress = " + result);
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "hostAddress errorMessage = " + errorMessage);
            qisReadSettingState = -1; // Error
            qisReadSettingTime = System.currentTimeMillis();
            return false;
        }

        result = qisDutUtil.authorization(userid, password, "");
        if (result != 0) {
            Log.i("AiWizard", "authorization = " + result);
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "authorization errorMessage = " + errorMessage);
            qisReadSettingState = -1; // Error
            qisReadSettingTime = System.currentTimeMillis();
            return false;
        }

        if (!qisGetRouterInfo(hostAddress, hostPort, hostProtocol)) {
            qisReadSettingState = -1; // Error
            qisReadSettingTime = System.currentTimeMillis();
            return false;
        }

        if (!qisGetRouterImage(hostAddress, hostPort, hostProtocol)) {
            qisReadSettingState = -1; // Error
            qisReadSettingTime = System.currentTimeMillis();
            return false;
        }

        // true starts WAN detection on the router; the status read right after passes false so it
        // polls the same detection without restarting it.
        if (!qisGetWanType(true)) {
            qisReadSettingState = -1; // Error
            qisReadSettingTime = System.currentTimeMillis();
            return false;
        }

        if (!qisGetWanStatus(false)) {
            qisReadSettingState = -1; // Error
            qisReadSettingTime = System.currentTimeMillis();
            return false;
        }

        if (!qisGetWanIPConfig()) {
            qisReadSettingState = -1; // Error
            qisReadSettingTime = System.currentTimeMillis();
            return false;
        }

        if (!qisGetWifiSettings()) {
            qisReadSettingState = -1; // Error
            qisReadSettingTime = System.currentTimeMillis();
            return false;
        }

        // Promoted to 1 only when no other thread changed the state during the reads.
        if (qisReadSettingState == 0) {
            qisReadSettingState = 1; // OK
            qisReadSettingTime = System.currentTimeMillis();
        }

        return true;
    }

    public boolean qisGetRouterInfo(String hostAddress, int hostPort, int hostProtocol) {
        // Tries a direct info query at the gateway; when that fails, it searches the LAN and looks
        // for a device with the same IP. It then stores name, firmware and MAC, and requires both
        // firmware queries to succeed before returning true.
        Log.i("AiWizard", "qisGetRouterInfo");

        int result;
        String errorMessage;

        APP_GET_INFO appGetInfo = new APP_GET_INFO();
        result = DUTUtil.RT_getInfo(hostAddress, hostPort, hostProtocol, 15, "", "", appGetInfo);
        DUT_PKT_GET_INFO dutInfo = appGetInfo.DutPktGetInfo;
        if (result != 0) {
            Log.i("AiWizard", "RT_getInfo = " + result);
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "RT_getInfo errorMessage = " + errorMessage);

            dutInfo = null;

            // Fall back to device discovery to find the router by its address
            for (int retry = 0; retry < 3; retry++) {
                // Up to three discovery rounds, each replacing qisNetworkDevices with a fresh
                // result; a device counts as the router when its dotted IP equals hostAddress, and
                // the method returns false after three misses.
                qisSearchNetworkDevices();

                for (int index = 0; index < qisNetworkDevices.size(); index++) {
                    DUT_PKT_GET_INFO tempDutInfo = qisNetworkDevices.get(index);
                    String IPAddress = DUTUtil.inetNtoA(tempDutInfo.IPAddress);
                    if (IPAddress.equalsIgnoreCase(hostAddress)) {
                        dutInfo = tempDutInfo;
                        break;
                    }
                }

                if (dutInfo != null) {
                    break;
                }
            }
        }

        if (dutInfo != null) {
            String ProductID = (dutInfo.ProductID != null ? dutInfo.ProductID : "");
            String SSID = (dutInfo.SSID != null ? dutInfo.SSID : "");
            String FirmwareVersion = (dutInfo.FirmwareVersion != null ? dutInfo.FirmwareVersion : "");
            String MacAddress = (dutInfo.MacAddress != null ? dutInfo.MacAddress : "");
            String NetMask = (dutInfo.NetMask != null ? dutInfo.NetMask : "");
            String PrinterInfo = (dutInfo.PrinterInfo != null ? dutInfo.PrinterInfo : "");
            String IPAddress = DUTUtil.inetNtoA(dutInfo.IPAddress);

            Log.i("AiWizard", "dutInfo.ProductID " + ProductID);
            Log.i("AiWizard", "dutInfo.SSID " + SSID);
            Log.i("AiWizard", "dutInfo.FirmwareVersion " + FirmwareVersion);
            Log.i("AiWizard", "dutInfo.MacAddress " + MacAddress);
            Log.i("AiWizard", "dutInfo.NetMask " + NetMask);
            Log.i("AiWizard", "dutInfo.PrinterInfo " + PrinterInfo);
            Log.i("AiWizard", "dutInfo.IPAddress " + IPAddress);

            // These copy the raw fields, so they are null when the device left them unset; the
            // null-safe copies above are used only for logging and the debug string.
            qisRouterName = dutInfo.ProductID;
            qisRouterFirmwareVersion = dutInfo.FirmwareVersion;
            qisRouterMacAddress = dutInfo.MacAddress;
            qisRouterInfoForDebug = String.format("%s, %s, %s, %s, %s", ProductID, SSID, FirmwareVersion, MacAddress, IPAddress);
        } else {
            return false;
        }

        final StringBuilder firmwareInfo = new StringBuilder();
        // The firmware JSON may refine the version. firmver "X", buildno "Y" and extendno "Z" give
        // "X.Y_Z". When any of the three is missing or empty, the discovery value stays. A JSON
        // error is logged and does not fail the method.
        result = qisDutUtil.RT_firmwareInfo(firmwareInfo);
        if (result != 0) {
            Log.i("AiWizard", "RT_firmwareInfo = " + result);
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "RT_firmwareInfo errorMessage = " + errorMessage);
            return false;
        } else {
            Log.i("AiWizard", "qisDutUtil.RT_firmwareInfo = " + firmwareInfo.toString());

            qisRouterInfoForDebug = "\n" + firmwareInfo.toString();

            try {
                JSONObject firmwareJsonObject = new JSONObject(firmwareInfo.toString());
                String firmver = "";
                if (firmwareJsonObject.has("firmver")) {
                    firmver = firmwareJsonObject.getString("firmver");
                }
                String buildno = "";
                if (firmwareJsonObject.has("buildno")) {
                    buildno = firmwareJsonObject.getString("buildno");
                }
                String extendno = "";
                if (firmwareJsonObject.has("extendno")) {
                    extendno = firmwareJsonObject.getString("extendno");
                }

                Log.i("AiWizard", "firmver = " + firmver);
                Log.i("AiWizard", "buildno = " + buildno);
                Log.i("AiWizard", "extendno = " + extendno);

                if (firmver.length() > 0 && buildno.length() > 0 && extendno.length() > 0) {
                    qisRouterFirmwareVersion = firmver + "." + buildno + "_" + extendno;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e2) {
                Log.i("AiWizard", "routerGetRouterFirmwareInfo exception");
            }
        }

        final StringBuilder firmwareExtNumber = new StringBuilder();
        // This query must also succeed, otherwise the whole read is treated as failed.
        result = qisDutUtil.RT_firmwareExtNumber(firmwareExtNumber);
        if (result != 0) {
            Log.i("AiWizard", "RT_firmwareExtNumber = " + result);
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "RT_firmwareExtNumber errorMessage = " + errorMessage);
            return false;
        } else {
            Log.i("AiWizard", "RT_firmwareExtNumber = " + firmwareExtNumber.toString());

            qisRouterInfoForDebug = "\n" + firmwareExtNumber.toString();
        }

        return true;
    }

    public boolean qisSearchNetworkDevices() {
        // The list is cleared first, so after a failed discovery it is empty rather than stale.
        // Discovery waits 2000 ms with 2 transmits, and each found device is appended in the order
        // DUTUtil returns them.
        Log.i("AiWizard", "qisSearchNetworkDevices");

        qisNetworkDevices.clear();

        if (qisContext == null) {
            return false;
        }

        int result;
        String errorMessage;

        int waitfor_msec = 2000; // 2 seconds
        int transmits = 2;

        ArrayList<DUT_PKT_GET_INFO> dutInfos = new ArrayList<DUT_PKT_GET_INFO>();
        result = DUTUtil.deviceDiscovers(waitfor_msec, transmits, dutInfos);
        if (result != 0) {
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "deviceDiscovers errorMessage = " + errorMessage);
            return false;
        } else {
            for (int index = 0; index < dutInfos.size(); index++) {
                DUT_PKT_GET_INFO dutInfo = dutInfos.get(index);

                Log.i("AiWizard", "i=" + index);

                String tag = "AiHome";

                String ProductID = (dutInfo.ProductID != null ? dutInfo.ProductID : "");
                String SSID = (dutInfo.SSID != null ? dutInfo.SSID : "");
                String FirmwareVersion = (dutInfo.FirmwareVersion != null ? dutInfo.FirmwareVersion : "");
                String MacAddress = (dutInfo.MacAddress != null ? dutInfo.MacAddress : "");
                String NetMask = (dutInfo.NetMask != null ? dutInfo.NetMask : "");
                String PrinterInfo = (dutInfo.PrinterInfo != null ? dutInfo.PrinterInfo : "");
                long IPAddress = dutInfo.IPAddress;
                String isNotDefault = String.valueOf(dutInfo.WebdavInfo.isNotDefault);
                String AiHOMEAPILevel = String.valueOf(dutInfo.SWCtrlInfo.AiHOMEAPILevel);

                Log.i(tag, "dutInfo.ProductID " + ProductID);

                qisNetworkDevices.add(dutInfo);
            }
        }

        return true;
    }

    public boolean qisGetRouterImage(String hostAddress, int hostPort, int hostProtocol) {
        Log.i("AiWizard", "qisGetRouterImage");

        int result;
        String errorMessage;

        final StringBuilder imagePathInfo = new StringBuilder();
        // The image-path query answers with JSON naming image paths for several modes; only
        // IMAGE_MODEL_PRODUCT is downloaded.
        result = DUTUtil.RT_getImagePath(hostAddress, hostPort, hostProtocol, 15, "", null, imagePathInfo);
        if (result != 0) {
            Log.i("AiWizard", "RT_getImagePath = " + result);
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "RT_getImagePath errorMessage = " + errorMessage);
            return false;
        } else {
            // Cleared first so an image from an earlier router does not survive a failed or
            // missing download.
            qisRouterBitmap = null;

            try {
                String IMAGE_MODEL_PRODUCT = "";
                String IMAGE_WANUNPLUG = "";
                String IMAGE_ROUTER_MODE = "";
                String IMAGE_REPEATER_MODE = "";
                String IMAGE_AP_MODE = "";
                String IMAGE_MEDIA_BRIDGE_MODE = "";

                JSONObject imagePathJsonObject = new JSONObject(imagePathInfo.toString());

                if (imagePathJsonObject.has("IMAGE_MODEL_PRODUCT")) {
                    IMAGE_MODEL_PRODUCT = imagePathJsonObject.getString("IMAGE_MODEL_PRODUCT");
                }
                if (imagePathJsonObject.has("IMAGE_WANUNPLUG")) {
                    IMAGE_WANUNPLUG = imagePathJsonObject.getString("IMAGE_WANUNPLUG");
                }
                if (imagePathJsonObject.has("IMAGE_ROUTER_MODE")) {
                    IMAGE_ROUTER_MODE = imagePathJsonObject.getString("IMAGE_ROUTER_MODE");
                }
                if (imagePathJsonObject.has("IMAGE_REPEATER_MODE")) {
                    IMAGE_REPEATER_MODE = imagePathJsonObject.getString("IMAGE_REPEATER_MODE");
                }
                if (imagePathJsonObject.has("IMAGE_AP_MODE")) {
                    IMAGE_AP_MODE = imagePathJsonObject.getString("IMAGE_AP_MODE");
                }
                if (imagePathJsonObject.has("IMAGE_MEDIA_BRIDGE_MODE")) {
                    IMAGE_MEDIA_BRIDGE_MODE = imagePathJsonObject.getString("IMAGE_MEDIA_BRIDGE_MODE");
                }

                Log.i("AiWizard", "IMAGE_MODEL_PRODUCT " + IMAGE_MODEL_PRODUCT);
                Log.i("AiWizard", "IMAGE_WANUNPLUG " + IMAGE_WANUNPLUG);
                Log.i("AiWizard", "IMAGE_ROUTER_MODE " + IMAGE_ROUTER_MODE);
                Log.i("AiWizard", "IMAGE_REPEATER_MODE " + IMAGE_REPEATER_MODE);
                Log.i("AiWizard", "IMAGE_AP_MODE " + IMAGE_AP_MODE);
                Log.i("AiWizard", "IMAGE_MEDIA_BRIDGE_MODE " + IMAGE_MEDIA_BRIDGE_MODE);

                String urlString = "";
                if (IMAGE_MODEL_PRODUCT.length() > 0) {
                    urlString = "http://" + hostAddress + IMAGE_MODEL_PRODUCT;

                    if (urlString.length() > 0) {
                        try {
                            URL anURL = new URL(urlString);
                            // A download or decode failure leaves the bitmap null and the method
                            // still returns true; only a failed query or bad JSON returns false.
                            qisRouterBitmap = BitmapFactory.decodeStream(anURL.openStream());
                        } catch (Exception e) {
                            Log.i("AiWizard", "qisGetRouterImage download exception");
                        }
                    }
                }
            } catch (Exception e) {
                Log.i("AiWizard", "qisGetRouterImage exception");
                return false;
            }
        }

        return true;
    }

    /**
     * With bCheckRouter true, detection is started first. The loop then polls once a second for as
     * long as qisReadSettingState is 0. It has no attempt limit of its own, so it also ends when
     * another thread changes that state, in which case false is returned.
     */
    public boolean qisGetWanType(final boolean bCheckRouter) {
        Log.i("AiWizard", "qisGetWanType");

        int result;
        String errorMessage;

        if (bCheckRouter) {
            result = qisDutUtil.RT_startWanDetect();
            if (result != 0) {
                Log.i("AiWizard", "RT_startWanDetect = " + result);
                errorMessage = DUTUtil.strError(result);
                Log.i("AiWizard", "RT_startWanDetect errorMessage = " + errorMessage);
                return false;
            }
        }

        Integer wanType = new Integer(0);

        while (qisReadSettingState == 0) {
            try {
                Thread.sleep(1*1000);
            } catch (Exception e) {
            }

            DUTUtilInteger detectedWanType = new DUTUtilInteger(0);
            result = qisDutUtil.RT_getDetectWan(detectedWanType, null, null, new StringBuilder());
            wanType = detectedWanType.getIntvalue();
            if (result != 0) {
                Log.i("AiWizard", "RT_getDetectWanType = " + result);
                errorMessage = DUTUtil.strError(result);
                Log.i("AiWizard", "RT_getDetectWanType errorMessage = " + errorMessage);
                break;
            } else if (wanType == 0 || wanType == 7) {
                continue;
            } else {
                Log.i("AiWizard", "wanType = " + wanType);

                switch (wanType) {
                    case 1:
                        qisAutoDetectWanType = "IP Conflict";
                        break;
                    case 2:
                        qisAutoDetectWanType = "Ethernet No Plug";
                        break;
                    case 3:
                        qisAutoDetectWanType = "DHCP";
                        break;
                    case 4:
                        qisAutoDetectWanType = "PPPoE";
                        break;
                    case 5:
                        qisAutoDetectWanType = "PPPoE + DHCP";
                        break;
                    case 6:
                        qisAutoDetectWanType = "PPTP";
                        break;
                    case 7:
                        qisAutoDetectWanType = "Need Reboot";
                        break;
                    case 8:
                        qisAutoDetectWanType = "Cable Modem";
                        break;
                    default:
                        qisAutoDetectWanType = "DHCP";
                        break;
                }

                Log.i("AiWizard", "qisAutoDetectWanType = " + qisAutoDetectWanType);
                return true;
            }
        }

        return false;
    }

    /**
     * Polls WAN status the same way as qisGetWanType, once a second while qisReadSettingState is
     * 0. Code 0 keeps polling, codes 1 to 5 get labels, and any other code becomes "Unknown".
     */
    public boolean qisGetWanStatus(final boolean bCheckRouter) {
        Log.i("AiWizard", "qisGetWanStatus");

        int result;
        String errorMessage;

        if (bCheckRouter) {
            result = qisDutUtil.RT_startWanDetect();
            if (result != 0) {
                Log.i("AiWizard", "RT_startWanDetect = " + result);
                errorMessage = DUTUtil.strError(result);
                Log.i("AiWizard", "RT_startWanDetect errorMessage = " + errorMessage);
                return false;
            }
        }

        Integer wanStatus = new Integer(0);

        while (qisReadSettingState == 0) {
            try {
                Thread.sleep(1*1000);
            } catch (Exception e) {
            }

            DUTUtilInteger detectedWanStatus = new DUTUtilInteger(0);
            result = qisDutUtil.RT_getDetectWan(null, detectedWanStatus, null, new StringBuilder());
            wanStatus = detectedWanStatus.getIntvalue();
            if (result != 0) {
                Log.i("AiWizard", "RT_getDetectWanStatus = " + result);
                errorMessage = DUTUtil.strError(result);
                Log.i("AiWizard", "RT_getDetectWanStatus errorMessage = " + errorMessage);
                break;
            } else if (wanStatus == 0) {
                continue;
            } else {
                Log.i("AiWizard", "wanStatus = " + wanStatus);

                switch (wanStatus) {
                    case 1:
                        qisAutoDetectWanStatus = "IP Conflict";
                        break;
                    case 2:
                        qisAutoDetectWanStatus = "Ethernet No Plug";
                        break;
                    case 3:
                        qisAutoDetectWanStatus = "PPPoE Auth Fail";
                        break;
                    case 4:
                        qisAutoDetectWanStatus = "Connected";
                        break;
                    case 5:
                        qisAutoDetectWanStatus = "Disconnected";
                        break;
                    default:
                        qisAutoDetectWanStatus = "Unknown";
                        break;
                }

                Log.i("AiWizard", "qisAutoDetectWanStatus = " + qisAutoDetectWanStatus);
                return true;
            }
        }

        return false;
    }

    public boolean qisGetWanIPConfig() {
        Log.i("AiWizard", "qisGetWanIPConfig");

        int result;
        String errorMessage;

        DUTUtilLong ip = new DUTUtilLong(0);
        DUTUtilLong gateway = new DUTUtilLong(0);
        DUTUtilLong dns = new DUTUtilLong(0);

        result = qisDutUtil.RT_getDetectWanIPConfig(ip, null, gateway, dns, null);
        if (result != 0) {
            Log.i("AiWizard", "RT_getDetectWanIPConfig = " + result);
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "RT_getDetectWanIPConfig errorMessage = " + errorMessage);
            return false;
        }

        // inetNtoA turns the numeric address into dotted text, the same form used for
        // qisCurrentGateway.
        qisDhcpIpAddress = DUTUtil.inetNtoA(ip.getLongvalue());
        qisDhcpSubnetMask = "255.255.255.0";
        qisDhcpGateway = DUTUtil.inetNtoA(gateway.getLongvalue());

        return true;
    }

    /**
     * Parses the router's wireless JSON into one AiWizardWireless per band that reports a radio
     * key. It then replaces each SSID with a default built from the router name. Any exception
     * returns false, possibly leaving qisWirelesses partly filled.
     */
    public boolean qisGetWifiSettings() {
        Log.i("AiWizard", "qisGetWifiSettings");

        try {
            int result;
            String errorMessage;

            final StringBuilder wirelessConfig = new StringBuilder();
            result = qisDutUtil.RT_getWirelessConfig(wirelessConfig);
            if (result != 0) {
                Log.i("AiWizard", "RT_getWirelessConfig = " + result);
                errorMessage = DUTUtil.strError(result);
                Log.i("AiWizard", "RT_getWirelessConfig errorMessage = " + errorMessage);
                return false;
            } else {
                Log.i("AiWizard", "qisGetWifiSettings");

                qisWirelessJsonString = wirelessConfig.toString();
                qisWirelesses.clear();
                qisWireless5GCount = 0;

                JSONObject wirelessJsonObject = new JSONObject(qisWirelessJsonString);

                ArrayList<String> indexArray = new ArrayList<String>();
                indexArray.add("0"); // 2.4GHz
                indexArray.add("1"); // 5GHz-1
                indexArray.add("2"); // 5GHz-2

                long timestamp = System.currentTimeMillis();

                // Keys are "wl" + index + suffix, so index "1" reads "wl1_radio", "wl1_ssid",
                // "wl1_wpa_psk" and so on.
                for (int index = 0; index < indexArray.size(); index++) {
                    String indexString = indexArray.get(index);
                    Float indexFloat = Float.valueOf(indexString);
                    // The index is scaled by ten and split into band and guest digit: "1" becomes
                    // 10, giving band 1 and guest digit 0. Since the list holds only "0", "1" and
                    // "2", every entry here is a main SSID.
                    int indexResult = (int)(indexFloat * 10);
                    int bandIndex = indexResult / 10; // 0:2.4GHz, 1:5GHz-1, 2:5GHz-2
                    int isGuestIndex  = indexResult % 10; // 0:Main SSID, otherwise Guest SSID

                    String wl_radio_key = "wl" + indexString + "_radio"; // 1:Enabled Wifi, 0:Disabled Wifi
                    if (wirelessJsonObject.has(wl_radio_key)) {
                        String wl_radio = "";
                        String wl_ssid = "";
                        String wl_closed = "";
                        String wl_nmode_x = "";
                        String wl_bw = "";
                        String wl_auth_mode_x = "";
                        String wl_crypto = "";
                        String wl_wpa_psk = ""; // Network Key

                        if (wirelessJsonObject.has("wl" + indexString + "_radio")) {
                            wl_radio = wirelessJsonObject.getString("wl" + indexString + "_radio");
                        }
                        if (wirelessJsonObject.has("wl" + indexString + "_ssid")) {
                            wl_ssid = wirelessJsonObject.getString("wl" + indexString + "_ssid");
                        }
                        if (wirelessJsonObject.has("wl" + indexString + "_closed")) {
                            wl_closed = wirelessJsonObject.getString("wl" + indexString + "_closed");
                        }
                        if (wirelessJsonObject.has("wl" + indexString + "_nmode_x")) {
                            wl_nmode_x = wirelessJsonObject.getString("wl" + indexString + "_nmode_x");
                        }
                        if (wirelessJsonObject.has("wl" + indexString + "_bw")) {
                            wl_bw = wirelessJsonObject.getString("wl" + indexString + "_bw");
                        }
                        if (wirelessJsonObject.has("wl" + indexString + "_auth_mode_x")) {
                            wl_auth_mode_x = wirelessJsonObject.getString("wl" + indexString + "_auth_mode_x");
                        }
                        if (wirelessJsonObject.has("wl" + indexString + "_crypto")) {
                            wl_crypto = wirelessJsonObject.getString("wl" + indexString + "_crypto");
                        }
                        if (wirelessJsonObject.has("wl" + indexString + "_wpa_psk")) {
                            wl_wpa_psk = wirelessJsonObject.getString("wl" + indexString + "_wpa_psk");
                        }

                        // A radio key with an empty value ends the whole band loop, so later
                        // indexes are not read at all.
                        if (wl_radio.length() == 0) {
                            break;
                        }

                        AiWizardWireless aiWizardWireless = new AiWizardWireless();
                        aiWizardWireless.wl_radio = wl_radio;
                        // SSID and key are decoded from the router's entity form, for example
                        // "a&#60b" becomes "a<b".
                        aiWizardWireless.wl_ssid = stringDecodeAsusRouterNvram(wl_ssid);
                        aiWizardWireless.wl_closed = wl_closed;
                        aiWizardWireless.wl_nmode_x = wl_nmode_x;
                        aiWizardWireless.wl_bw = wl_bw;
                        aiWizardWireless.wl_auth_mode_x = wl_auth_mode_x;
                        aiWizardWireless.wl_crypto = wl_crypto;
                        aiWizardWireless.wl_wpa_psk = stringDecodeAsusRouterNvram(wl_wpa_psk);
                        aiWizardWireless.timestamp = timestamp;
                        aiWizardWireless.name = (bandIndex == 0 ? "2.4GHz" : "5GHz");
                        aiWizardWireless.description = indexString;
                        aiWizardWireless.enabled = wl_radio.equalsIgnoreCase("1");
                        aiWizardWireless.isGuestWireless = (isGuestIndex != 0);
                        aiWizardWireless.index = indexString;
                        qisWirelesses.add(aiWizardWireless);

                        Log.i("AiWizard", "wireless = "+aiWizardWireless.toString());

                        // Keeps the largest band index: bands 0, 1 and 2 all present give 2.
                        qisWireless5GCount = (bandIndex > qisWireless5GCount ? bandIndex : qisWireless5GCount);
                    }
                }

                // Default SSIDs derived from the router name
                for (int index = 0; index < qisWirelesses.size(); index++) {
                    // Index 0 gets the fixed prefix, a dash and the router name. With two 5 GHz
                    // bands and router name RT1, index 1 is named "5GHz-1" with SSID ending
                    // "RT1_5G-1". With a single 5 GHz band the SSID ends "RT1_5G".
                    AiWizardWireless aiWizardWireless = qisWirelesses.get(index);
                    if (aiWizardWireless.index.equals("0")) {
                        aiWizardWireless.wl_ssid = "ASUS-" + qisRouterName;
                    } else {
                        if (qisWireless5GCount > 1) {
                            aiWizardWireless.name = aiWizardWireless.name + "-" + aiWizardWireless.index;
                            aiWizardWireless.wl_ssid = "ASUS-" + qisRouterName + "_5G-" + aiWizardWireless.index;
                        } else {
                            aiWizardWireless.wl_ssid = "ASUS-" + qisRouterName + "_5G";
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i("AiWizard", "qisGetWifiSettings exception");
            return false;
        }

        return true;
    }

    /**
     * Locks on qisDutUtil, so qisSignInInThread must have created it, and the fix waits for any
     * running sign-in or apply on the same object.
     */
    public boolean qisFixIPConflictInThread() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                synchronized(qisDutUtil) {
                    qisFixIPConflict();
                }
            }
        };

        thread.start();

        return true;
    }

    /**
     * Asks the router to resolve a LAN address conflict, reached when WAN detection reported "IP
     * Conflict"; state and time report the result.
     */
    public boolean qisFixIPConflict() {
        Log.i("AiWizard", "qisFixIPConflict");

        qisFixIPConflictState = 0;
        qisFixIPConflictTime = 0;

        if (qisDutUtil == null) {
            return false;
        }

        int result;
        String errorMessage;

        result = qisDutUtil.RT_fixLanIPconfict();
        if (result != 0) {
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "RT_fixLanIPconfict errorMessage = " + errorMessage);
            qisFixIPConflictState = -1; // Error
            qisFixIPConflictTime = System.currentTimeMillis();
            return false;
        }

        if (qisFixIPConflictState == 0) {
            qisFixIPConflictState = 1; // OK
            qisFixIPConflictTime = System.currentTimeMillis();
        }

        return true;
    }

    /**
     * Returns at once; the caller polls qisApplySettingState. Holding the qisDutUtil lock keeps
     * the apply from overlapping a sign-in or fix.
     */
    public boolean qisApplySettingInThread() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                synchronized(qisDutUtil) {
                    qisApplySetting();
                }
            }
        };

        thread.start();

        return true;
    }

    /**
     * Writes WAN type, login account and Wi-Fi settings in that order, stopping with state -1 at
     * the first failure, and requests the service restart only after all three writes succeed.
     */
    public boolean qisApplySetting() {
        Log.i("AiWizard", "qisApplySetting");

        qisApplySettingState = 0;
        qisApplySettingTime = 0;

        if (qisDutUtil == null) {
            return false;
        }

        if (!qisSetWanType()) {
            qisApplySettingState = -1; // Error
            qisApplySettingTime = System.currentTimeMillis();
            return false;
        }

        if (!qisSetLoginAccount()) {
            qisApplySettingState = -1; // Error
            qisApplySettingTime = System.currentTimeMillis();
            return false;
        }

        if (!qisSetWifiSettings()) {
            qisApplySettingState = -1; // Error
            qisApplySettingTime = System.currentTimeMillis();
            return false;
        }

        // The outcome of this call does not change the apply state.
        if (!qisRouterEnableXSetting()) {
        }

        if (!qisRouterRestartService()) {
            qisApplySettingState = -1; // Error
            qisApplySettingTime = System.currentTimeMillis();
            return false;
        }

        if (qisApplySettingState == 0) {
            qisApplySettingState = 1; // OK
            qisApplySettingTime = System.currentTimeMillis();
        }

        return true;
    }

    public boolean qisSetWanType() {
        Log.i("AiWizard", "qisSetWanType");

        int result;
        String errorMessage;

        // Maps the chosen label to the router's type code: PPPoE 0, Static IP 1, DHCP 2, PPTP 3,
        // L2TP 4; Cable Modem is sent as 2, the same as DHCP.
        int wanType = 2;

        if (qisUserChooseWanType.equalsIgnoreCase("DHCP")) {
            wanType = 2;
        } else if (qisUserChooseWanType.equalsIgnoreCase("PPPoE")) {
            wanType = 0;
        } else if (qisUserChooseWanType.equalsIgnoreCase("Static IP")) {
            wanType = 1;
        } else if (qisUserChooseWanType.equalsIgnoreCase("PPTP")) {
            wanType = 3;
        } else if (qisUserChooseWanType.equalsIgnoreCase("L2TP")) {
            wanType = 4;
        } else if (qisUserChooseWanType.equalsIgnoreCase("Cable Modem")) {
            wanType = 2; // DHCP
        }

        // The type is written first, and the per-type parameters are sent only after it succeeds.
        result = qisDutUtil.RT_setWanType(0, wanType);
        if (result != 0) {
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "RT_setWanType errorMessage = " + errorMessage);
            return false;
        }

        if (qisUserChooseWanType.equalsIgnoreCase("DHCP")) {
            result = qisDutUtil.RT_setWanDHCP(0, qisDhcpDNS1, qisDhcpDNS2);
            if (result != 0) {
                errorMessage = DUTUtil.strError(result);
                Log.i("AiWizard", "RT_setWanDHCP errorMessage = " + errorMessage);
                return false;
            }
        } else if (qisUserChooseWanType.equalsIgnoreCase("PPPoE")) {
            result = qisDutUtil.RT_setWanPPPoE(0, qisPppoeAccount, qisPppoePassword);
            if (result != 0) {
                errorMessage = DUTUtil.strError(result);
                Log.i("AiWizard", "RT_setWanPPPoE errorMessage = " + errorMessage);
                return false;
            }
        } else if (qisUserChooseWanType.equalsIgnoreCase("Static IP")) {
            result = qisDutUtil.RT_setWanStaticIP(0, qisStaticIpAddress, qisStaticSubnetMask, qisStaticGateway, qisStaticDNS1, qisStaticDNS2);
            if (result != 0) {
                errorMessage = DUTUtil.strError(result);
                Log.i("AiWizard", "RT_setWanStaticIP errorMessage = " + errorMessage);
                return false;
            }
        } else if (qisUserChooseWanType.equalsIgnoreCase("PPTP")) {
            // PPTP and L2TP share one call and differ only in which field group is passed.
            result = qisDutUtil.RT_setWanPPTPL2TP(0, qisPptpVpnServer, qisPptpEnableDHCP, qisPptpIpAddress, qisPptpSubnetMask, qisPptpGateway, qisPptpEnableDNS, qisPptpDNS1, qisPptpDNS2, qisPptpAccount, qisPptpPassword);
            if (result != 0) {
                errorMessage = DUTUtil.strError(result);
                Log.i("AiWizard", "RT_setWanPPTPL2TP errorMessage = " + errorMessage);
                return false;
            }
        } else if (qisUserChooseWanType.equalsIgnoreCase("L2TP")) {
            result = qisDutUtil.RT_setWanPPTPL2TP(0, qisL2tpVpnServer, qisL2tpEnableDHCP, qisL2tpIpAddress, qisL2tpSubnetMask, qisL2tpGateway, qisL2tpEnableDNS, qisL2tpDNS1, qisL2tpDNS2, qisL2tpAccount, qisL2tpPassword);
            if (result != 0) {
                errorMessage = DUTUtil.strError(result);
                Log.i("AiWizard", "RT_setWanPPTPL2TP errorMessage = " + errorMessage);
                return false;
            }
        } else if (qisUserChooseWanType.equalsIgnoreCase("Cable Modem")) {
            result = qisDutUtil.RT_setWanDHCP(0, qisDhcpDNS1, qisDhcpDNS2);
            if (result != 0) {
                errorMessage = DUTUtil.strError(result);
                Log.i("AiWizard", "RT_setWanDHCP errorMessage = " + errorMessage);
                return false;
            }
        }

        return true;
    }

    public boolean qisSetLoginAccount() {
        Log.i("AiWizard", "qisSetLoginAccount");

        int result;
        String errorMessage;

        // Replaces the router login with the username and password chosen in the wizard.
        result = qisDutUtil.RT_changeLoginAccount(qisSecurityUsername, qisSecurityPassword);
        if (result != 0) {
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "RT_changeLoginAccount errorMessage = " + errorMessage);
            return false;
        }

        return true;
    }

    public boolean qisSetWifiSettings() {
        Log.i("AiWizard", "qisSetWifiSettings");

        try {
            int result;
            String errorMessage;

            JSONObject wirelessJsonObject = new JSONObject(qisWirelessJsonString);

            for (int index = 0; index < qisWirelesses.size(); index++) {
                AiWizardWireless aiWizardWireless = qisWirelesses.get(index);
                String indexString = aiWizardWireless.index;

                String wl_radio_key = "wl" + indexString + "_radio"; // 1:Enabled Wifi, 0:Disabled Wifi

                // Only bands whose radio key the router reported are overwritten, and each gets
                // WPA2-PSK with AES; all other keys in the JSON go back unchanged.
                if (wirelessJsonObject.has(wl_radio_key)) {
                    wirelessJsonObject.put("wl" + indexString + "_radio", aiWizardWireless.wl_radio);
                    wirelessJsonObject.put("wl" + indexString + "_ssid", aiWizardWireless.wl_ssid);
                    wirelessJsonObject.put("wl" + indexString + "_auth_mode_x", "psk2"); // WPA2 = psk2
                    wirelessJsonObject.put("wl" + indexString + "_crypto", "aes"); // Algorithms: AES
                    wirelessJsonObject.put("wl" + indexString + "_wpa_psk", aiWizardWireless.wl_wpa_psk); // Network Key
                }
            }

            // The edited JSON is stored back before sending, so qisWirelessJsonString matches what
            // the router was sent.
            qisWirelessJsonString = wirelessJsonObject.toString();

            result = qisDutUtil.RT_setWirelessConfig(qisWirelessJsonString);
            if (result != 0) {
                errorMessage = DUTUtil.strError(result);
                Log.i("AiWizard", "RT_setWirelessConfig errorMessage = " + errorMessage);
                return false;
            }
        } catch (Exception e) {
            Log.i("AiWizard", "qisSetWifiSettings exception");
            return false;
        }

        return true;
    }

    public boolean qisRouterEnableXSetting() {
        Log.i("AiWizard", "qisRouterEnableXSetting");

        int result;
        String errorMessage;

        result = qisDutUtil.RT_enableXSetting();
        if (result != 0) {
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "RT_enableXSetting errorMessage = " + errorMessage);
            return false;
        }

        return true;
    }

    public boolean qisRouterRestartService() {
        Log.i("AiWizard", "qisRouterRestartService");

        int result;
        String errorMessage;

        result = qisDutUtil.RT_restartService();
        if (result != 0) {
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "RT_restartService errorMessage = " + errorMessage);
            return false;
        }

        return true;
    }

    /**
     * No lock is taken, since waiting for the restart uses only WifiManager and not qisDutUtil.
     */
    public boolean qisWaitRouterRestartInThread() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                qisWaitRouterRestart();
            }
        };

        thread.start();

        return true;
    }

    /**
     * Adds the new networks, then every 4 seconds checks whether the active Wi-Fi SSID, quotes
     * stripped, equals any configured wl_ssid ignoring case; the BSSID is not compared here. Each
     * miss re-enables configuration 0 and reconnects. The loop has no attempt limit and ends early
     * only when the state becomes nonzero.
     */
    public boolean qisWaitRouterRestart() {
        Log.i("AiWizard", "qisWaitRouterRestart");

        qisWaitRouterRestartState = 0;
        qisWaitRouterRestartTime = 0;

        if (qisContext == null) {
            return false;
        }

        qisAddNetworkToWifiManager();

        boolean isDeviceWifiConnected = false;
        do {
            if (qisWaitRouterRestartState != 0) {
                return false;
            }

            try {
                Thread.sleep(4*1000); // Sleep 4 seconds
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) qisContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager == null) {
                continue;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); // Get current active network
            if(networkInfo == null) {
                continue;
            }
            boolean isNetworkInfoConnected = networkInfo.isConnected();
            boolean isNetworkInfoWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            if(isNetworkInfoConnected && isNetworkInfoWifi) {
                WifiManager wifiManager = (WifiManager) qisContext.getSystemService(Context.WIFI_SERVICE);
                if(wifiManager == null) {
                    continue;
                }
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if(connectionInfo != null) {
                    Log.i("AiWizard", connectionInfo.toString());
                    String sCurrentString = (connectionInfo.getSSID() != null ? connectionInfo.getSSID() : "");
                    sCurrentString = sCurrentString.replace("\"", "");
                    for (int index = 0; index < qisWirelesses.size(); index++) {
                        AiWizardWireless aiWizardWireless = qisWirelesses.get(index);
                        if (sCurrentString.equalsIgnoreCase(aiWizardWireless.wl_ssid)) {
                            isDeviceWifiConnected = true;
                            break;
                        }
                    }
                }
            }
            if(!isDeviceWifiConnected) {
                Log.i("AiWizard", "wifiManager.reconnect()");
                WifiManager wifiManager = (WifiManager) qisContext.getSystemService(Context.WIFI_SERVICE);
                if(wifiManager != null) {
                    if(qisWifiConfiguration0 != null) {
                        if(qisWifiConfiguration0.networkId != -1) {
                            wifiManager.enableNetwork(qisWifiConfiguration0.networkId, true);
                        }
                    }
                    wifiManager.reconnect();
                }
            }
        } while (!isDeviceWifiConnected);

        if (qisDisabledSSIDs.size()>0) {
            WifiManager wifiManager = (WifiManager) qisContext.getSystemService(Context.WIFI_SERVICE);
            if(wifiManager != null) {
                List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                for (WifiConfiguration tempConfiguration : configuredNetworks) {
                    if (qisDisabledSSIDs.contains(tempConfiguration.SSID)) {
                    }
                }
                wifiManager.saveConfiguration();
            }
        }

        // Promoted to 1 only when no other thread changed the state during the wait.
        if (qisWaitRouterRestartState == 0) {
            qisWaitRouterRestartState = 1; // OK
            qisWaitRouterRestartTime = System.currentTimeMillis();
        }

        return true;
    }

    /**
     * Disconnects, removes the device's setup network by qisScanResult's SSID, records the other
     * enabled networks, then adds a WPA configuration for each wireless entry and enables at most
     * one of them. qisScanResult must be set.
     */
    public boolean qisAddNetworkToWifiManager() {
        Log.i("AiWizard", "qisAddNetworkToWifiManager");

        if (qisContext == null) {
            return false;
        }

        WifiManager wifiManager = (WifiManager) qisContext.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager == null) {
            return false;
        }

        // Disconnect from current Wifi
        wifiManager.disconnect();

        // Remove device
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        for(WifiConfiguration tempConfiguration : configuredNetworks) {
            if (tempConfiguration.SSID.equalsIgnoreCase("\"" + qisScanResult.SSID + "\"")) {
                wifiManager.removeNetwork(tempConfiguration.networkId);
            } else {
                if (tempConfiguration.status == WifiConfiguration.Status.ENABLED) {
                    qisDisabledSSIDs.add(tempConfiguration.SSID);
                }
            }
        }

        wifiManager.saveConfiguration();

        // Add device and try enable each
        boolean isEnabled = false;

        for (int index = 0; index < qisWirelesses.size(); index++) {
            AiWizardWireless aiWizardWireless = qisWirelesses.get(index);

            // Add network first
            WifiConfiguration curConfig = new WifiConfiguration();
            // Both the SSID and the passphrase are wrapped in quotes, as WifiConfiguration expects
            // for text values.
            curConfig.SSID = "\"" + aiWizardWireless.wl_ssid + "\"";
            curConfig.preSharedKey = "\"" + aiWizardWireless.wl_wpa_psk + "\"";
            curConfig.allowedAuthAlgorithms.set(0); //WifiConfiguration.AuthAlgorithm.OPEN
            curConfig.allowedProtocols.set(1); //Protocol.RSN
            curConfig.allowedProtocols.set(0); //Protocol.WPA
            curConfig.allowedKeyManagement.set(1); //WifiConfiguration.KeyMgmt.WPA_PSK
            curConfig.allowedPairwiseCiphers.set(2); //WifiConfiguration.PairwiseCipher.CCMP
            curConfig.allowedPairwiseCiphers.set(1); //WifiConfiguration.PairwiseCipher.TKIP
            curConfig.allowedGroupCiphers.set(0); //WifiConfiguration.GroupCipher.WEP40
            curConfig.allowedGroupCiphers.set(1); //WifiConfiguration.GroupCipher.WEP104
            curConfig.allowedGroupCiphers.set(3); //WifiConfiguration.GroupCipher.CCMP
            curConfig.allowedGroupCiphers.set(2); //WifiConfiguration.GroupCipher.TKIP
            // Each network is added disabled; the loop below decides which single one to enable.
            curConfig.status = WifiConfiguration.Status.DISABLED;
            curConfig.networkId = wifiManager.addNetwork(curConfig);
            Log.i("AiWizard", "addNetwork "+curConfig.SSID+" = "+curConfig.networkId);

            // The configuration is kept in the field matching the band index, so the restart wait
            // can re-enable the 2.4 GHz one.
            if (aiWizardWireless.index.equals("0")) {
                qisWifiConfiguration0 = curConfig;
            } else if (aiWizardWireless.index.equals("1")) {
                qisWifiConfiguration1 = curConfig;
            } else if (aiWizardWireless.index.equals("2")) {
                qisWifiConfiguration2 = curConfig;
            }

            // Enable network second
            if (isEnabled) {
                // With three entries where the first enable succeeds, the second and third are
                // only recorded in qisDisabledSSIDs; if the first fails, the next one is tried.
                qisDisabledSSIDs.add(curConfig.SSID);
                continue;
            }
            if(curConfig.networkId == -1) {
                qisDisabledSSIDs.add(curConfig.SSID);
                continue;
            }
            // Enabling with disableOthers true turns off every other network, which is why only
            // one network is enabled.
            if(wifiManager.enableNetwork(curConfig.networkId, true)){
                Log.i("AiWizard", "wifiManager.enableNetwork() = true");
                isEnabled = true;
            } else {
                Log.i("AiWizard", "wifiManager.enableNetwork() = false");
                isEnabled = false;
                qisDisabledSSIDs.add(curConfig.SSID);
            }
        }

        return true;
    }

    /**
     * Runs the whole repeater flow on one thread with no lock, because qisRepeaterSetup creates
     * its own qisDutUtil.
     */
    public boolean qisRepeaterSetupInThread() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                qisRepeaterSetup();
            }
        };

        thread.start();
        return true;
    }

    /**
     * Joins the device, signs in with the default login, builds parent and repeater records, calls
     * the repeater or client setup, then adds the resulting networks. Login failures set
     * qisReadSettingState, later failures qisApplySettingState, so a poller must watch both. On
     * success it marks the restart wait done without polling.
     */
    public boolean qisRepeaterSetup() {
        Log.i("AiWizard", "qisRepeaterSetup");

        // Blocks until the device network is joined and the gateway is read; its return value is
        // not checked.
        qisConnectToDevice();

        qisDutUtil = new DUTUtil();
        qisDutUtil.init("");

        int result;
        String errorMessage;

        String hostAddress = qisCurrentGateway;

        int hostPort = 80;
        int hostProtocol = 0;

        String userid = "admin";
        String password = "admin";

        Log.i("AiWizard", "hostAddress " + hostAddress+" "+hostPort+" "+hostProtocol);
        result = qisDutUtil.hostAddress(hostAddress, hostPort, hostProtocol);
        if (result != 0) {
            Log.i("AiWizard", "hostAddress = " + result);
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "hostAddress errorMessage = " + errorMessage);
            qisReadSettingState = -1; // Error
            qisReadSettingTime = System.currentTimeMillis();
            return false;
        }

        result = qisDutUtil.authorization(userid, password, "");
        if (result != 0) {
            Log.i("AiWizard", "authorization = " + result);
            errorMessage = DUTUtil.strError(result);
            Log.i("AiWizard", "authorization errorMessage = " + errorMessage);
            qisReadSettingState = -1; // Error
            qisReadSettingTime = System.currentTimeMillis();
            return false;
        }

        if (qisReadSettingState == 0) {
            qisReadSettingState = 1; // OK
            qisReadSettingTime = System.currentTimeMillis();
        }

        if (qisDutUtil == null) {
            return false;
        }

        if (qisRepeaterInfo == null) {
            Log.i("AiWizard", "Need repeater information.");
            qisApplySettingState = -1; // Error
            qisApplySettingTime = System.currentTimeMillis();
            return false;
        }

        // At least one parent SSID is required, because each repeater record copies its values
        // from whichever parent record exists.
        if (qisRepeaterParentSSID0.length() == 0 && qisRepeaterParentSSID1.length() == 0) {
            Log.i("AiWizard", "Need parent SSID information.");
            qisApplySettingState = -1; // Error
            qisApplySettingTime = System.currentTimeMillis();
            return false;
        }

        PAP_INFO papInfo0 = null; // Parent Wifi 2.4GHz
        PAP_INFO papInfo1 = null; // Parent Wifi 5GHz
        AP_INFO apInfo0 = null; // Repeater Wifi 2.4GHz
        AP_INFO apInfo1 = null; // Repeater Wifi 5GHz

        boolean ignoreRepeaterPapInfo0 = false; // Parent Wifi 2.4G
        boolean ignoreRepeaterPapInfo1 = false; // Parent Wifi 5G
        boolean ignoreRepeaterApInfo0 = false;  // Repeater Wifi 2.4G
        boolean ignoreRepeaterApInfo1 = false;  // Repeater Wifi 5G

        // The ignore flags are fixed false, so a parent record is built for each non-empty parent
        // SSID, with auth and encrypt both set to 3.
        if (!ignoreRepeaterPapInfo0 && qisRepeaterParentSSID0.length() > 0) {
            papInfo0 = new PAP_INFO();
            papInfo0.ssid = qisRepeaterParentSSID0;
            papInfo0.bssid = qisRepeaterParentBSSID0;
            papInfo0.auth = 3; //WPA2
            papInfo0.encrypt = 3; //AES
            papInfo0.wpakey = qisRepeaterParentPassword0;
        }
        if (!ignoreRepeaterPapInfo1 && qisRepeaterParentSSID1.length() > 0) {
            papInfo1 = new PAP_INFO();
            papInfo1.ssid = qisRepeaterParentSSID1;
            papInfo1.bssid = qisRepeaterParentBSSID1;
            papInfo1.auth = 3; //WPA2
            papInfo1.encrypt = 3; //AES
            papInfo1.wpakey = qisRepeaterParentPassword1;
        }
        // In repeater mode both repeater bands are built from the parents. With only parent 0
        // "Home", band 0 is "Home_RPT" and band 1 "Home_RPT5G". With parents "Home" and "Home5",
        // they are "Home_RPT" and "Home5_RPT".
        if (qisRepeaterInfo.setupMode.contains("SetupRepeater")) {
            if (!ignoreRepeaterApInfo0) {
                apInfo0 = new AP_INFO();
                apInfo0.auth = (papInfo0 != null ? papInfo0.auth : papInfo1.auth);
                apInfo0.ssid = (papInfo0 != null ? papInfo0.ssid + "_RPT" : papInfo1.ssid + "_RPT2G");
                apInfo0.use_wepkey_index = (papInfo0 != null ? papInfo0.use_wepkey_index : papInfo1.use_wepkey_index);
                apInfo0.wepkeys = (papInfo0 != null ? papInfo0.wepkeys : papInfo1.wepkeys);
                apInfo0.encrypt = (papInfo0 != null ? papInfo0.encrypt : papInfo1.encrypt);
                apInfo0.wpakey = (papInfo0 != null ? papInfo0.wpakey : papInfo1.wpakey);

                AiWizardWireless aiWizardWireless = new AiWizardWireless();
                aiWizardWireless.wl_ssid = apInfo0.ssid;
                aiWizardWireless.wl_wpa_psk = apInfo0.wpakey;
                aiWizardWireless.index = "0"; // 2.4GHz
                // Appended to qisWirelesses, keeping any entries already present, so
                // qisAddNetworkToWifiManager adds the repeater's networks at the end.
                qisWirelesses.add(aiWizardWireless);
            }
            if (!ignoreRepeaterApInfo1) {
                apInfo1 = new AP_INFO();
                apInfo1.auth = (papInfo1 != null ? papInfo1.auth : papInfo0.auth);
                apInfo1.ssid = (papInfo1 != null ? papInfo1.ssid + "_RPT" : papInfo0.ssid + "_RPT5G");
                apInfo1.use_wepkey_index = (papInfo1 != null ? papInfo1.use_wepkey_index : papInfo0.use_wepkey_index);
                apInfo1.wepkeys = (papInfo1 != null ? papInfo1.wepkeys : papInfo0.wepkeys);
                apInfo1.encrypt = (papInfo1 != null ? papInfo1.encrypt : papInfo0.encrypt);
                apInfo1.wpakey = (papInfo1 != null ? papInfo1.wpakey : papInfo0.wpakey);

                AiWizardWireless aiWizardWireless = new AiWizardWireless();
                aiWizardWireless.wl_ssid = apInfo1.ssid;
                aiWizardWireless.wl_wpa_psk = apInfo1.wpakey;
                aiWizardWireless.index = "1"; // 5GHz
                qisWirelesses.add(aiWizardWireless);

                // One 5 GHz band is recorded for the repeater.
                qisWireless5GCount = 1;
            }
        } else if (qisRepeaterInfo.setupMode.contains("SetupClientMode")) {
        }

        if (qisRepeaterInfo.setupMode.contains("SetupRepeater")) {
            // Both parent records are passed even when one is null, together with both repeater
            // records and the wizard login.
            result = qisDutUtil.setupRepeater(papInfo0, papInfo1, apInfo0, apInfo1, qisSecurityUsername, qisSecurityPassword);
            if (result != 0) {
                Log.i("AiWizard", "setupRepeater = " + result);
                errorMessage = DUTUtil.strError(result);
                Log.i("AiWizard", "setupRepeater errorMessage = " + errorMessage);
                qisApplySettingState = -1; // Error
                qisApplySettingTime = System.currentTimeMillis();
                return false;
            }
        } else if (qisRepeaterInfo.setupMode.contains("SetupClientMode")) {
            // Client mode passes only the parent records, so qisWirelesses gets no entries and the
            // add-network step below adds nothing.
            result = qisDutUtil.setupClientMode(papInfo0, papInfo1, qisSecurityUsername, qisSecurityPassword);
            if (result != 0) {
                Log.i("AiWizard", "setupClientMode = " + result);
                errorMessage = DUTUtil.strError(result);
                Log.i("AiWizard", "setupClientMode errorMessage = " + errorMessage);
                qisApplySettingState = -1; // Error
                qisApplySettingTime = System.currentTimeMillis();
                return false;
            }
        } else {
            Log.i("AiWizard", "Unknown setup mode");
            qisApplySettingState = -1; // Error
            qisApplySettingTime = System.currentTimeMillis();
            return false;
        }

        if (qisApplySettingState == 0) {
            qisApplySettingState = 1; // OK
            qisApplySettingTime = System.currentTimeMillis();
        }

        // Adds the new networks and enables one of them; the restart state is then set to 1
        // directly, without the connection check of qisWaitRouterRestart.
        qisAddNetworkToWifiManager();

        if (qisWaitRouterRestartState == 0) {
            qisWaitRouterRestartState = 1; // OK
            qisWaitRouterRestartTime = System.currentTimeMillis();
        }

        Log.i("AiWizard", "qisRepeaterSetup OK");

        return true;
    }

    /**
     * Checks WEP first, then PSK, then EAP: capabilities "[WPA2-PSK-CCMP][ESS]" give "PSK" and
     * "[ESS]" gives "NONE".
     */
    public String qisGetScanResultSecurity(ScanResult scanResult) {
        String security = "NONE";
        if (scanResult.capabilities.contains("WEP")) {
            security = "WEP";
        } else if (scanResult.capabilities.contains("PSK")) {
            security = "PSK";
        } else if (scanResult.capabilities.contains("EAP")) {
            security = "EAP";
        }
        return security;
    }

    /* Wizard API section */

    public int wizardGetUnconfiguredDeviceCount(Context context) {
        // Returns 0 for a null context; otherwise refreshes unconfiguredDevices and returns its
        // size.
        int result = 0;

        if (context == null) {
            return result;
        }

        wizard1RefreshUnconfiguredDevices(context);

        result = unconfiguredDevices.size();

        return result;
    }

    /**
     * Rebuilds unconfiguredDevices from the latest scan results: each result is kept once for
     * every device-list entry whose SSID rule and security class it matches. The list is then
     * sorted strongest signal first. A null scan list leaves it empty and returns true.
     */
    public boolean wizard1RefreshUnconfiguredDevices(Context context) {
        if (context == null) {
            return false;
        }

        unconfiguredDevices.clear();

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }

        List<ScanResult> scanResults = wifiManager.getScanResults();
        if(scanResults == null) {
            return true;
        }

        for (ScanResult tempScanResult : scanResults) {
            for (DUTInfo dutInfo : Global.ASUS_DUT_LIST) {
                // Router entries need the whole SSID to match ignoring case; other entries match
                // when the SSID contains the entry's ssid, and that check is case-sensitive.
                boolean checkSsid = (dutInfo.setupMode.equalsIgnoreCase("SetupRouter") ? tempScanResult.SSID.equalsIgnoreCase(dutInfo.ssid) : tempScanResult.SSID.contains(dutInfo.ssid));
                if (!checkSsid) {
                    continue;
                }
                String security = wizard1GetDeviceWifiSecurity(tempScanResult);
                if (!security.equalsIgnoreCase(dutInfo.security)) {
                    continue;
                }
                unconfiguredDevices.add(tempScanResult);
            }
        }

        // sort by signal strength
        Collections.sort(unconfiguredDevices, scanResultComparator);

        return true;
    }

    /**
     * Uses the same WEP, PSK, EAP precedence as qisGetScanResultSecurity.
     */
    private String wizard1GetDeviceWifiSecurity(ScanResult scanResult) {
        String security = "NONE";
        if (scanResult.capabilities.contains("WEP")) {
            security = "WEP";
        } else if (scanResult.capabilities.contains("PSK")) {
            security = "PSK";
        } else if (scanResult.capabilities.contains("EAP")) {
            security = "EAP";
        }
        return security;
    }

    /**
     * Picks the first matching device-list entry, deletes saved networks with the chosen SSID,
     * adds an open configuration pinned to the scanned BSSID and enables it alone. Unlike the qis
     * variant, it records no previously enabled networks.
     */
    public boolean wizard1ConnectToDeviceWifi(Context context, ScanResult selectedScanResult) {
        if (context == null) {
            return false;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }

        // The first entry in list order wins; when nothing matches, dutInfo stays null and is
        // stored that way.
        DUTInfo dutInfo = null;
        for (DUTInfo tempDUTInfo : Global.ASUS_DUT_LIST) {
            boolean checkSsid = (tempDUTInfo.setupMode.equalsIgnoreCase("SetupRouter") ? selectedScanResult.SSID.equalsIgnoreCase(tempDUTInfo.ssid) : selectedScanResult.SSID.contains(tempDUTInfo.ssid));
            if (!checkSsid) {
                continue;
            }
            dutInfo = tempDUTInfo;
            break;
        }

        WifiConfiguration curConfig = null;

        // Disconnect from current Wifi
        wifiManager.disconnect();

        // Remove selected scanResult from configured networks
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration tempConfiguration : configuredNetworks) {
            if (tempConfiguration.SSID.equalsIgnoreCase("\"" + selectedScanResult.SSID + "\"")) {
                wifiManager.removeNetwork(tempConfiguration.networkId);
            }
        }

        // Add network
        if (curConfig == null) {
            curConfig = new WifiConfiguration();
            curConfig.SSID = "\"" + selectedScanResult.SSID + "\"";
            curConfig.BSSID = selectedScanResult.BSSID;

            //Default Open
            curConfig.allowedAuthAlgorithms.clear();
            curConfig.allowedAuthAlgorithms.set(0);	//WifiConfiguration.AuthAlgorithm.OPEN;
            curConfig.allowedKeyManagement.clear();
            curConfig.allowedKeyManagement.set(0);	//WifiConfiguration.KeyMgmt.NONE

            curConfig.status = WifiConfiguration.Status.ENABLED;
            curConfig.networkId = wifiManager.addNetwork(curConfig);
        }

        // Enable device
        if(curConfig.networkId != -1) {
            if (wifiManager.enableNetwork(curConfig.networkId, true)) {
                Log.i("AiWizard", "wifiManager.enableNetwork() = true");
            } else {
                Log.i("AiWizard", "wifiManager.enableNetwork() = false");
            }
        }

        // Kept for the next step; the caller passes the configuration and device entry to
        // wizard1ConnectToDUT.
        currentScanResult = selectedScanResult;
        currentWifiConfiguration = curConfig;
        currentDUTInfo = dutInfo;

        return true;
    }

    /**
     * Returns at once; the worker waits for the given configuration, discovers devices on that
     * network, and picks the one whose MAC matches the configuration's BSSID. On a match it stores
     * devInfo, dutMacAddress and a DUTUtil session in the statics. The result is reported through
     * wizard1ConnectToDUTState.
     */
    public boolean wizard1ConnectToDUT(final Context context,
                                       final WifiConfiguration wifiConfig,
                                       final DUTInfo dutInfo) {
        // The state is reset before the thread starts, so a poller never reads a result left from
        // an earlier run.
        wizard1ConnectToDUTState = 0;

        Thread thread = new Thread() {
            @Override
            public void run() {
                final int WAITFOR_COUNT = 30;

                if(MyFunctions.waitWifiConfig(context, WAITFOR_COUNT, wifiConfig)){
                    //=====find the DUT (via FOUND Networks)
                    // -- Get discovered devices
                    ArrayList<AsusInfosv> asusInfosvs = new ArrayList<AsusInfosv>();
                    NetworkScanHelper networkScanHelper = new NetworkScanHelper(context);
                    networkScanHelper.getDiscoveryResult(asusInfosvs);

                    if(asusInfosvs.size()>0){	//found the DUT
                        for (int i = 0; i < asusInfosvs.size(); i++) {
                            String macAddress = asusInfosvs.get(i).info[6].toString();
                            Log.i("AiWizard", "macAddress = "+macAddress);
                            // Only MACs of exactly 17 characters, such as "AA:BB:CC:DD:EE:FF", are
                            // compared.
                            if(macAddress==null || macAddress.length()!=17)
                                continue;
                            String bssid = wifiConfig.BSSID;
                            Log.i("AiWizard", "bssid = "+bssid);

                            //BSSID vs MAC may differ only in the last octet
                            macAddress = macAddress.substring(0, macAddress.length()-3).toUpperCase();
                            // Dropping the last three characters compares the first five octets:
                            // MAC "aa:bb:cc:dd:ee:f1" and BSSID "AA:BB:CC:DD:EE:F4" both become
                            // "AA:BB:CC:DD:EE" and match.
                            bssid = bssid.substring(0, bssid.length()-3).toUpperCase();
                            if(macAddress.equalsIgnoreCase(bssid)){	//found the specific AP

                                // -- Store the connected DUT information
                                DeviceInfo theDeviceInfo = new DeviceInfo(asusInfosvs.get(i), wifiConfig, dutInfo);
                                devInfo = theDeviceInfo;

                                dutMacAddress = asusInfosvs.get(i).info[6].toString();

                                // -- Open communication just in order to store it for the future use
                                DUTUtil theDUTUtil = new DUTUtil();
                                theDUTUtil.init("");
                                // The session targets the discovered device IP with the entry's
                                // port and login, and is kept in the static dutUtil for the site
                                // survey and setup steps.
                                theDUTUtil.hostAddress(DUTUtil.inetNtoA(devInfo.getAsusInfosv().ipAddress), dutInfo.port, 0);
                                theDUTUtil.authorization(dutInfo.userid, dutInfo.password, "");

                                dutUtil = theDUTUtil;
                                wizard1ConnectToDUTState = 1;
                                return;
                            }
                        }
                    }
                }

                // Reached when the wait fails, discovery finds nothing, or no MAC prefix matches.
                wizard1ConnectToDUTState = -1; // error
            }
        };

        thread.start();
        return true;
    }

    /**
     * Clears the list on the caller's thread, then fills it on a worker. Callers should read
     * siteSurveyResults only after the state turns 1.
     */
    public boolean wizard3RefreshSiteSurveyResults() {
        wizard3RefreshSiteSurveyResultsState = 0;

        siteSurveyResults.clear();
        preferredAP = null;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // Without a session, the refresh reports success with an empty list.
                if (dutUtil == null) {
                    wizard3RefreshSiteSurveyResultsState = 1;
                    return;
                }

                ArrayList<SCANRESULT_INFO> aplistResult = new ArrayList<SCANRESULT_INFO>();
                dutUtil.getAPList(aplistResult);

                for (int i = 0; i < aplistResult.size(); i++) {
                    SCANRESULT_INFO aiWizardAPClass = aplistResult.get(i);
                    if(!aiWizardAPClass.ssid.trim().isEmpty()) {
                        try {
                            // SSIDs arrive URL-encoded, so "My%20Net" becomes "My Net"; if
                            // decoding throws, the raw text is kept. Entries whose SSID is blank
                            // after trimming are skipped.
                            aiWizardAPClass.ssid = URLDecoder.decode(aiWizardAPClass.ssid, "utf-8");
                        } catch (Exception e) {
                        }
                        siteSurveyResults.add(aiWizardAPClass);
                    }
                }

                Collections.sort(siteSurveyResults, apInfoComparator);

                // The preferred entry is found by upper-cased BSSID and moved to the front, so the
                // sorted order applies from the second element on.
                if (preferredParentWifiBSSID.length() > 0) {
                    for (int i = 0; i < siteSurveyResults.size(); i++) {
                        if (siteSurveyResults.get(i).bssid.trim().toUpperCase().equals(preferredParentWifiBSSID)) {
                            preferredAP = siteSurveyResults.get(i);
                            break;
                        }
                    }
                }

                if (preferredAP != null) {
                    siteSurveyResults.remove(preferredAP);
                    siteSurveyResults.add(0, preferredAP);
                }
                wizard3RefreshSiteSurveyResultsState = 1; // OK
            }
        };

        thread.start();
        return true;
    }

    /**
     * Returns at once. The worker sends the setup for the device's mode, sleeps through the
     * reboot, joins the parent or repeater network, and rediscovers the device by MAC. Repeater
     * mode also needs the device to report a parent connection. Requires devInfo and dutUtil from
     * wizard1ConnectToDUT.
     */
    public boolean wizard3SetupDevice(final Context context, final DUTConfiguration dutConfiguration) {
        wizard3SetupDeviceState = 0;

        Thread thread = new Thread() {
            @Override
            public void run() {
                WifiConfiguration wifiConfig = null;
                DeviceInfo theDeviceInfo = null;

                DUTInfo dutInfo = devInfo.getDUTInfo();

                //==== Set up the device
                int setupRet = -1;
                // The mode is chosen by substring, client mode checked first; any other mode fails
                // at once.
                if(dutInfo.setupMode.contains("SetupClientMode")){
                    String userID = dutUsername;
                    String password = dutPassword;

                    setupRet = dutUtil.setupClientMode(dutConfiguration.pap0, dutConfiguration.pap1, userID, password);
                    dutSetupTime = System.currentTimeMillis();
                }
                else if(dutInfo.setupMode.contains("SetupRepeater")){
                    String userID = dutUsername;
                    String password = dutPassword;
                    setupRet = dutUtil.setupRepeater(dutConfiguration.pap0, dutConfiguration.pap1, dutConfiguration.ap0, dutConfiguration.ap1, userID, password);
                    dutSetupTime = System.currentTimeMillis();
                } else {
                    wizard3SetupDeviceState = -1; // Error
                    return;
                }
                //====

                if(setupRet != 0){
                    wizard3SetupDeviceState = -1; // Error
                    return;
                }

                try {
                    // Thread.sleep takes milliseconds, so waitForReboot is the wait before the
                    // phone reconnects.
                    sleep(dutInfo.waitForReboot);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                if(context == null){
                    wizard3SetupDeviceState = -1; // Error
                    return;
                }
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                if(wifiManager == null) {
                    wizard3SetupDeviceState = -1; // Error
                    return;
                }
                //====Client mode: connect to the parent AP
                if(dutInfo.setupMode.contains("SetupClientMode")){
                    //===========select the wifiConfiguration
                    List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                    // Client mode reuses the last saved network whose SSID or BSSID equals the 2.4
                    // GHz parent's, and otherwise adds a new configuration built from that parent.
                    for (WifiConfiguration tempConfiguration : configuredNetworks) {
                        if(dutConfiguration.pap0.ssid.equals(tempConfiguration.SSID) || dutConfiguration.pap0.bssid.equals(tempConfiguration.BSSID))	//ssid for the 2.4GHz.
                            wifiConfig = tempConfiguration;
                    }
                    //========create the wifiConfiguration
                    if(wifiConfig == null){
                        wifiConfig = new WifiConfiguration();
                        wifiConfig = MyFunctions.createWifiConfig(dutConfiguration.pap0, wifiConfig); //wifiConfiguration for the PAP.
                        wifiConfig.networkId = wifiManager.addNetwork(wifiConfig);
                    }
                }
                //=============================
                //=====Repeater mode: connect to the repeater AP
                else if(dutInfo.setupMode.contains("SetupRepeater")){
                    // Repeater mode connects to the 2.4 GHz repeater network when that band is
                    // supported, otherwise to the 5 GHz one, and fails when neither is supported.
                    if(dutInfo.is2GHzBandSupported()){
                        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                        for (WifiConfiguration tempConfiguration : configuredNetworks) {
                            if(dutConfiguration.ap0.ssid.equals(tempConfiguration.SSID))	//ssid for the 2.4GHz.
                                wifiManager.removeNetwork(tempConfiguration.networkId);
                        }
                        //========
                        wifiConfig = new WifiConfiguration();
                        wifiConfig = MyFunctions.createWifiConfig(dutConfiguration.ap0, wifiConfig);
                        wifiConfig.networkId = wifiManager.addNetwork(wifiConfig);
                    }
                    //==================
                    else if(dutInfo.is5GHzBandSupported()) {
                        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                        for (WifiConfiguration tempConfiguration : configuredNetworks) {
                            if(dutConfiguration.ap0.ssid.equals(tempConfiguration.SSID))	//ssid for the 2.4GHz.
                                wifiManager.removeNetwork(tempConfiguration.networkId);
                        }
                        //=======
                        wifiConfig = new WifiConfiguration();
                        wifiConfig = MyFunctions.createWifiConfig(dutConfiguration.ap1, wifiConfig);
                        wifiConfig.networkId = wifiManager.addNetwork(wifiConfig);
                    } else {
                        wizard3SetupDeviceState = -1; // Error
                        return;
                    }
                } else {
                    wizard3SetupDeviceState = -1; // Error
                    return;
                }

                //============enable/connect with wifiConfig
                if(wifiConfig.networkId != -1){
                    // Enabling with disableOthers true leaves only this network active; a false
                    // result is only logged.
                    boolean wasEnabled = wifiManager.enableNetwork(wifiConfig.networkId, true);
                    if(wasEnabled==false)
                        Log.i("AiWizard", "wifi.enableNetwork() return false!");
                }
                //============
                int retryCount = 0;
                // Each of up to infosvDiscoverRetry attempts waits for the network and runs
                // discovery; a device whose MAC equals the one stored in devInfo replaces devInfo
                // and ends the retries.
                for(retryCount = 0; retryCount < dutInfo.infosvDiscoverRetry; retryCount++)
                {
                    if(MyFunctions.waitWifiConfig(context, dutInfo.wifiConnectRetry, wifiConfig)){
                        AsusInfosv prevAsusInfosv = devInfo.getAsusInfosv();
                        ArrayList<AsusInfosv> results = new ArrayList<AsusInfosv>();
                        NetworkScanHelper networkScanHelper = new NetworkScanHelper(context);
                        networkScanHelper.getDiscoveryResult(results);
                        if(results.size()>0){	//found the DUT
                            for (int i = 0; i < results.size(); i++) {
                                String macAddress = results.get(i).info[6].toString();
                                String prevMacAddress = prevAsusInfosv.info[6].toString();
                                if(prevMacAddress.equals(macAddress)){	//found the specific AP
                                    theDeviceInfo = new DeviceInfo(results.get(i),
                                            wifiConfig,
                                            dutInfo);
                                    devInfo = theDeviceInfo;

                                    devInfo.setDUTInfo(dutInfo);
                                    break;
                                }
                            }
                        }
                    }
                    if(theDeviceInfo != null){
                        break;
                    }
                }
                if(theDeviceInfo != null){
                    if(dutInfo.setupMode.contains("SetupClientMode")){
                        wizard3SetupDeviceState = 1; // OK
                        return;
                    } else if(dutInfo.setupMode.contains("SetupRepeater")){
                        // The session is pointed at the device's new address, and repeater setup
                        // counts as done only when the call succeeds and reports value 1.
                        dutUtil.hostAddress(DUTUtil.inetNtoA(devInfo.getAsusInfosv().ipAddress), dutInfo.port, 0);
                        //====check the repeater is connected to its parent AP
                        DUTUtilInteger res = new DUTUtilInteger(0);
                        int result = dutUtil.detectPAPConnected(res,null);
                        if(result == 0){
                            if(res.getIntvalue() == 1){
                                wizard3SetupDeviceState = 1; // OK
                                return;
                            }
                        }
                    }
                }
                // Reached when the device was not rediscovered or the parent connection check
                // failed.
                wizard3SetupDeviceState = -1; // Error

                return;
            }
        };

        thread.start();
        return true;
    }

    public boolean stringIsValidIpAddress(String ipAddress) {
        // Uses the platform IPv4 pattern with matches(), so the whole string must be an address
        // and text around it fails.
        Matcher matcher = Patterns.IP_ADDRESS.matcher(ipAddress);
        return matcher.matches();
    }

    public boolean stringIsValidEmailAddress(String emailAddress) {
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(emailAddress);
        return matcher.matches();
    }

    public boolean stringIsValidAscii(String input) {
        // Accepts any 7-bit character, control characters included, and also accepts the empty
        // string.
        Pattern pattern = Pattern.compile("^[\\x00-\\x7F]*$");
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    public boolean stringIsValidAsusRouterUsername(String input) {
        // First must be ASCII code 0~9 or A~Z or a~z, allowed to add - or _ after first word
        if (input.length() == 0) {
            // Allowed length is 1 to 20, but the pattern needs a letter or digit followed by at
            // least one letter, digit, dash or underscore, so "a" fails and "a_1" passes.
            return false;
        }
        if (input.length() > 20) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9][a-zA-Z0-9\\-\\_]+$");
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    public boolean stringIsValidAsusRouterPassword(String input) {
        // Accepts 1 to 16 printable ASCII characters without space: "pass!word" passes, "pass
        // word" fails.
        if (input.length() == 0) {
            return false;
        }
        if (input.length() > 16) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[!-~]*$");
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    public boolean stringIsValidAsusRouterWifiSSID(String input) {
        boolean isValidAscii = false;
        // Accepts 1 to 32 printable ASCII characters including space, but not spaces only: "My
        // Net" passes, "   " fails.
        if (input.length() == 0) {
            return isValidAscii;
        }
        if (input.length() > 32) {
            return isValidAscii;
        }

        // SSID must not consist of spaces only.
        Pattern spaceOnlyPattern = Pattern.compile("^[ ]*$");
        Matcher spaceOnlyMatcher = spaceOnlyPattern.matcher(input);
        if (spaceOnlyMatcher.matches()) {
            return isValidAscii;
        }

        Pattern pattern = Pattern.compile("^[ -~]*$");
        Matcher matcher = pattern.matcher(input);
        isValidAscii = matcher.matches();

        return isValidAscii;
    }

    public boolean stringIsValidAsusRouterWifiPskKey(String input) {
        // Key must be 8 ~ 64 characters
        if (input.length() < 8 || input.length() > 64) {
            // A 64-character key must be all hex; shorter keys of 8 to 63 printable ASCII
            // characters without space pass, so "12345678" passes and "1234 5678" fails.
            return false;
        }

        // A 64 character key must be a hex string
        if (input.length() == 64) {
            Pattern pattern = Pattern.compile("[a-fA-F0-9]+");
            Matcher matcher = pattern.matcher(input);
            return matcher.matches();
        }

        // Key must be pure ascii, no space character
        Pattern pattern = Pattern.compile("^[!-~]*$");
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    public String stringDecodeAsusRouterNvram(String input) {
        String output = input;

        // The "&#38" entity is decoded last so an ampersand it produces cannot start another
        // entity. For example, "&#38#34" becomes "&#34" and stays that way.
        output = output.replace("&#34", "\"");
        output = output.replace("&#60", "<");
        output = output.replace("&#62", ">");
        output = output.replace("&#38", "&");

        return output;
    }
}
