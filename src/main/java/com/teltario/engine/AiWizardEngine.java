package com.teltario.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.valvibex.DUTUtil.APP_GET_INFO;
import com.valvibex.DUTUtil.AP_INFO;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUTUtilDouble;
import com.valvibex.DUTUtil.DUTUtilInteger;
import com.valvibex.DUTUtil.DUTUtilLong;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;
import com.valvibex.DUTUtil.PAP_INFO;
import com.valvibex.DUTUtil.SCANRESULT_INFO;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiWizardEngine
{

    public static class Global
    {

        public static DUTInfo defaultRouterInfo = new DUTInfo(
                "ASUS",
                "ASUS",
                1,
                "192.168.1.1",
                80,
                "admin",
                "admin",
                "NONE",
                "",
                "",
                30000,
                15,
                5,
                "SetupRouter"
        );

        public static DUTInfo rpac51Info = new DUTInfo(
                "RP-AC51",
                "ASUS_RPAC51",
                3,
                "192.168.1.1",
                80,
                "admin",
                "admin",
                "NONE",
                "",
                "",
                30000,
                15,
                5,
                "SetupRepeater"
        );

        public static DUTInfo rpac52Info = new DUTInfo(
                "RP-AC52",
                "ASUS_RPAC52",
                3,
                "192.168.1.1",
                80,
                "admin",
                "admin",
                "NONE",
                "",
                "",
                30000,
                15,
                5,
                "SetupRepeater"
        );

        public static DUTInfo rpac53Info = new DUTInfo(
                "RP-AC53",
                "ASUS_RPAC53",
                3,
                "192.168.1.1",
                80,
                "admin",
                "admin",
                "NONE",
                "",
                "",
                30000,
                15,
                5,
                "SetupRepeater"
        );

        public static DUTInfo rpac56Info = new DUTInfo(
                "RP-AC56",
                "ASUS_RPAC56",
                3,
                "192.168.1.1",
                80,
                "admin",
                "admin",
                "NONE",
                "",
                "",
                30000,
                15,
                5,
                "SetupRepeater"
        );

        public static DUTInfo rpac58Info = new DUTInfo(
                "RP-AC58",
                "ASUS_RPAC58",
                3,
                "192.168.1.1",
                80,
                "admin",
                "admin",
                "NONE",
                "",
                "",
                30000,
                15,
                5,
                "SetupRepeater"
        );

        public static DUTInfo rpac66Info = new DUTInfo(
                "RP-AC66",
                "ASUS_RPAC66",
                3,
                "192.168.1.1",
                80,
                "admin",
                "admin",
                "NONE",
                "",
                "",
                30000,
                15,
                5,
                "SetupRepeater"
        );

        public static DUTInfo rpac68uInfo = new DUTInfo(
                "RP-AC68U",
                "ASUS_RPAC68U",
                3,
                "192.168.1.1",
                80,
                "admin",
                "admin",
                "NONE",
                "",
                "",
                30000,
                15,
                5,
                "SetupRepeater"
        );

        public static DUTInfo rpac87Info = new DUTInfo(
                "RP-AC87",
                "ASUS_RPAC87",
                3,
                "192.168.1.1",
                80,
                "admin",
                "admin",
                "NONE",
                "",
                "",
                30000,
                15,
                5,
                "SetupRepeater"
        );

        public static DUTInfo rpn12Info = new DUTInfo(
                "RP-N12",
                "ASUS_RPN12",
                1,
                "192.168.1.1",
                80,
                "admin",
                "admin",
                "NONE",
                "",
                "",
                30000,
                15,
                5,
                "SetupRepeater"
        );

        public static DUTInfo rpn14Info = new DUTInfo(
                "RP-N14",
                "ASUS_RPN14",
                1,
                "192.168.1.1",
                80,
                "admin",
                "admin",
                "NONE",
                "",
                "",
                30000,
                15,
                5,
                "SetupRepeater"
        );

        public static DUTInfo rpn53Info = new DUTInfo(
                "RP-N53",
                "ASUS_RPN53",
                3,
                "192.168.1.1",
                80,
                "admin",
                "admin",
                "NONE",
                "",
                "",
                30000,
                15,
                5,
                "SetupRepeater"
        );

        public static DUTInfo rpn54Info = new DUTInfo(
                "RP-N54",
                "ASUS_RPN54",
                3,
                "192.168.1.1",
                80,
                "admin",
                "admin",
                "NONE",
                "",
                "",
                30000,
                15,
                5,
                "SetupRepeater"
        );

        public static DUTInfo wmpn12Info = new DUTInfo(
                "WMP-N12",
                "ASUS WMP-N12",
                1,
                "192.168.1.1",
                80,
                "admin",
                "admin",
                "NONE",
                "",
                "",
                5000,
                15,
                5,
                "SetupClientMode"
        );

        public static DUTInfo[] allDutInfos = {defaultRouterInfo};

    }

    private static AiWizardEngine instance = new AiWizardEngine();

    public static DeviceInfo deviceInfo = null;
    public static DUTUtil connectedDutUtil = null;
    public static PAP_INFO connectedPapInfo = null;
    public static String connectedMac = "";
    public static String lastConnectedSsid = "";
    public static String lastConnectedBssid = "";
    public static long lastConnectedTime = 0L;

    public int routerEnableE;
    public int routerAmasDisable;

    public boolean vlanTagSupported;
    public boolean vlanTagUnused;
    public ASWanTagProfile vlanTagProfile;

    public boolean detectionEnabled = false;

    public String logTag = "AiWizard";

    public String engineVersion = "20170207 1.0.0.110";

    public String backupFilePrefix = "";

    public String lastError = "";

    public String adminUser = "";

    public String adminPassword = "";

    public String routerHost = "";

    public int routerPort = 0;

    public int routerFlags = 0;

    public boolean connectStarted = false;

    public String papConfigFile = "";

    public ArrayList wirelessListA = new ArrayList<>();

    public ArrayList tempList = new ArrayList<>();

    public ArrayList repeaterWirelessList = new ArrayList<>();

    public int savedNetworkId = -1;

    public Context context = null;

    public AiWizardScanResult selectedScanResult = null;

    public DUTInfo selectedDutInfo = null;

    public ArrayList savedSsidList = new ArrayList<>();

    public ArrayList discoveredDevices = new ArrayList<>();

    public int connectionState = 0;
    public long connectionTimestamp = 0L;
    public WifiConfiguration currentWifiConfig = null;
    public String gatewayIp = "";

    public int loginState = 0;
    public long loginTimestamp = 0L;

    public String routerModel = "";
    public String firmwareVersion = "";
    public String macAddress = "";
    public String routerIp = "";
    public String routerSsid = "";
    public String isNotDefault = "";
    public String aiHomeApiLevel = "";
    public String deviceInfoText = "";

    public boolean amasEnabled = false;
    public boolean amasBundleEnabled = false;
    public String amasBundleNumber = "";
    public String amasBundleKey = "";
    public boolean hideWireless5G2 = false;

    public String routerDescription = "";
    public JSONObject routerJson = null;

    public boolean httpsSupport = false;
    public boolean repeaterSupport = false;
    public boolean amasSupport = false;
    public boolean amasBundleSupport = false;
    public boolean utf8SsidSupport = false;
    public boolean smartConnectSupport = false;
    public boolean separateSsidSupport = false;
    public boolean elevenAxSupport = false;
    public boolean heFeaturesHidden = false;
    public boolean elinkSupport = false;

    public String setupMode = "";
    public String operationMode = "";
    /** A note to the mode chosen on the Replace page (operationMode); each choice clears it. */
    public String replaceModeNote = "";
    /** What the setup chose for the router (operationMode, ...), as the setup pages read it. */
    public JSONObject setupInfo = new JSONObject();

    public int wanType = 0;
    public int wanStatus = 0;
    public String wanTypeName = "";
    public String wanStatusName = "";
    public boolean wanDetectFlag = false;

    public String selectedWanType = "";
    public boolean wanUnusedFlag = false;
    public int wanUnusedInt = 0;

    public String wanIp = "";
    public String wanNetmask = "";
    public String wanGateway = "";

    public String dhcpHostName = "";
    public String dhcpClassId = "";

    public String pppoeUser = "";
    public String pppoePassword = "";

    public String staticIp = "";
    public String staticNetmask = "";
    public String staticGateway = "";
    public String staticDns1 = "";
    public String staticDns2 = "";

    public String pptpServer = "";
    public String pptpUser = "";
    public String pptpPassword = "";
    public String pptpHostOption = "";
    public String pptpOptionA = "";
    public String pptpOptionB = "";
    public int pptpConnectionMode = 1;
    public int pptpEncryption = 1;
    public String pptpExtraA = "";
    public String pptpExtraB = "";
    // the PPTP page's DNS rows, which the router's PPTP call doesn't take
    public String qisPptpPrimaryDns = "";
    public String qisPptpSecondaryDns = "";

    public String l2tpServer = "";
    public String l2tpUser = "";
    public String l2tpPassword = "";
    public String l2tpHostOption = "";
    public String l2tpOptionA = "";
    public String l2tpOptionB = "";
    public int l2tpConnectionMode = 1;
    public int l2tpEncryption = 1;
    public String l2tpExtraA = "";
    public String l2tpExtraB = "";

    public ArrayList scannedApList = new ArrayList<>();

    public String papSsid = "";
    public String papPassword = "";
    public String papBssid = "";
    public String linkInternetStatus = "";
    public String territoryCode = "";

    public String wirelessConfigJson = "";
    public ArrayList wirelessSettings = new ArrayList<>();
    public int wirelessBandCount = 0;

    public String highEfficiencyJson = "";
    public boolean highEfficiencyEnabled = false;

    public String adminLoginName = "admin";
    public String adminLoginPassword = "";
    public String loginNewPassword = "";

    public int ipConflictState = 0;
    public long ipConflictTimestamp = 0L;

    public int applyStatus = 0;
    public int applyResult = 0;
    public long applyTimestamp = 0L;

    public WifiConfiguration wifiConfig2g = null;
    public WifiConfiguration wifiConfig5g = null;
    public WifiConfiguration wifiConfigGuest = null;

    public int routerRestartState = 0;
    public long routerRestartTimestamp = 0L;

    public boolean qisUnusedFlag = false;

    public DUTUtil dutUtil = null;

    public Bitmap routerImage = null;

    public String ssidPattern = "(ASUS(|_5G|_5G-1|_5G-2)|ASUS_[0-9A-F][0-9A-F](|_2G|_5G|_5G-1|_5G-2))";

    public DUTInfo matchedDutInfo = null;

    public String parentSsid2g = "";
    public String parentBssid2g = "";
    public String parentWpaKey2g = "";

    public String parentSsid5g = "";
    public String parentBssid5g = "";
    public String parentWpaKey5g = "";

    public String preferredBssid = "";

    public ArrayList unconfiguredDevices = new ArrayList<>();

    Comparator ssidComparator = new Comparator<AiWizardScanResult>()
    {

        @Override
        public int compare(AiWizardScanResult object1, AiWizardScanResult object2)
        {
            return object1.model.compareToIgnoreCase(object2.model);
        }
    };

    Comparator signalComparator = new Comparator<AiWizardScanResult>()
    {

        @Override
        public int compare(AiWizardScanResult object1, AiWizardScanResult object2)
        {
            if (object1.rssi > object2.rssi) {

                return -1;
            }

            if (object1.rssi < object2.rssi) {

                return 1;
            }

            return 0;
        }
    };

    public AiWizardScanResult previousScanResult = null;
    public WifiConfiguration previousWifiConfig = null;
    public DUTInfo matchedDutInfo2 = null;

    public int connectStatus = 0;

    public ArrayList scanResultList = new ArrayList<>();
    public SCANRESULT_INFO selectedApInfo = null;
    public int apListStatus = 0;

    Comparator apSignalComparator = new Comparator<SCANRESULT_INFO>()
    {

        @Override
        public int compare(SCANRESULT_INFO object1, SCANRESULT_INFO object2)
        {
            if (object1.singal > object2.singal) {

                return -1;
            }

            if (object1.singal < object2.singal) {

                return 1;
            }

            return 0;
        }
    };

    public int wizardStep = 0;
    public ArrayList deviceList = new ArrayList<>();

    private LinkedHashMap vlanProfiles = new LinkedHashMap<>();

    public boolean vlanTagSwitch = false;
    public String vlanTagConfigJson = "";
    public boolean movistarEnabled = false;
    public String movistarWanJson = "";
    public String movistarBridgeJson = "";

    private AiWizardEngine()
    {
    }

    private boolean getVlanTagConfig()
    {
        AiWizardLog.debug("AiWizard", "qisGetVLANTagConfig");

        try {

            StringBuilder retJsonBuffer = new StringBuilder();

            int errorInt = dutUtil.RT_getLANIPTVConfig(retJsonBuffer);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                String errorString = DUTUtil.strError(errorInt);

                AiWizardLog.debug("AiWizard", "RT_getLANIPTVConfig = " + errorInt);
                AiWizardLog.debug("AiWizard", "RT_getLANIPTVConfig = " + errorString);

                return false;
            }

            AiWizardLog.debug("AiWizard", retJsonBuffer.toString());

            vlanTagConfigJson = retJsonBuffer.toString();

            AiWizardLog.debug("AiWizard", "RT_getLANIPTVConfig OK");

            return true;
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "RT_getLANIPTVConfig exception");

            ex.printStackTrace();

            return false;
        }
    }

    private String getVlanTagMovistarConfig(int connectionType)
    {
        AiWizardLog.debug("AiWizard", "qisGetVLANTagMovistarConfig");

        String result = null;

        try {

            StringBuilder retJsonBuffer = new StringBuilder();
            DUTUtilInteger wanTypeValue = new DUTUtilInteger(0);

            int errorInt = dutUtil.RT_getLANIPTVMovistarConfig(connectionType, wanTypeValue, retJsonBuffer);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                String errorString = DUTUtil.strError(errorInt);

                AiWizardLog.debug("AiWizard", "RT_getLANIPTVMovistarConfig = " + errorInt);
                AiWizardLog.debug("AiWizard", "RT_getLANIPTVMovistarConfig = " + errorString);
            }

            AiWizardLog.debug("AiWizard", "Connection type : " + connectionType);
            AiWizardLog.debug("AiWizard", "wanType : " + wanTypeValue.getIntvalue());
            AiWizardLog.debug("AiWizard", retJsonBuffer.toString());

            result = retJsonBuffer.toString();

            AiWizardLog.debug("AiWizard", "RT_getLANIPTVMovistarConfig OK");

            return result;
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "RT_getLANIPTVMovistarConfig exception");

            ex.printStackTrace();

            return result;
        }
    }

    private boolean getVlanTagProfile()
    {
        AiWizardLog.debug("AiWizard", "qisGetVLANTagProfile");

        try {

            StringBuilder retJsonBuffer = new StringBuilder();

            int errorInt = dutUtil.RT_getLANIPTVProfile(retJsonBuffer);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                String errorString = DUTUtil.strError(errorInt);

                AiWizardLog.debug("AiWizard", "RT_getLANIPTVProfile = " + errorInt);
                AiWizardLog.debug("AiWizard", "RT_getLANIPTVProfile = " + errorString);

                return false;
            }

            AiWizardLog.debug("AiWizard", retJsonBuffer.toString());

            JSONObject json = new JSONObject(retJsonBuffer.toString());
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {

                String key = keys.next();

                if (key.equalsIgnoreCase("stb_x_options") || key.equalsIgnoreCase("none")) {

                    continue;
                }

                JSONObject profileJson = json.getJSONObject(key);

                String switchStbX = profileJson.has("switch_stb_x") ? profileJson.getString("switch_stb_x") : "-1";

                ASWanTagProfile profile = new ASWanTagProfile();

                profile.profileKey = key;
                profile.switchStbX = switchStbX;

                String profileName = profileJson.has("profile_name") ? profileJson.getString("profile_name") : "";

                profile.profileName = profileName;

                if (profileName.equalsIgnoreCase("") || profile.profileName.equalsIgnoreCase("none")) {

                    continue;
                }

                profile.switchWantag = profileJson.has("switch_wantag") ? profileJson.getString("switch_wantag") : "";
                profile.iptvPort = profileJson.has("iptv_port") ? profileJson.getString("iptv_port") : "";
                profile.voipPort = profileJson.has("voip_port") ? profileJson.getString("voip_port") : "";
                profile.bridgePort = profileJson.has("bridge_port") ? profileJson.getString("bridge_port") : "";

                vlanProfiles.put(profile.profileName, profile);
            }

            AiWizardLog.debug("AiWizard", "RT_getLANIPTVProfile OK");

            return true;
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "RT_getLANIPTVProfile exception");

            ex.printStackTrace();

            return false;
        }
    }

    private boolean setVlanTagMovistarConfig(int connectionType)
    {
        AiWizardLog.debug("AiWizard", "qisSetVLANTagMovistarConfig");

        try {

            JSONObject json;
            int movistarWanType;

            if (connectionType == 0) {

                json = new JSONObject(movistarWanJson);

                json.put("wan_ipaddr_x", vlanTagProfile.wanIpAddr);
                json.put("wan_netmask_x", vlanTagProfile.wanNetmask);
                json.put("wan_gateway_x", vlanTagProfile.wanGateway);
                json.put("wan_dns1_x", vlanTagProfile.wanDns1);
                json.put("wan_dns2_x", vlanTagProfile.wanDns2);
                json.put("wan_auth_x", "802.1x MD5");
                json.put("wan_dnsenable_x", "0");

                movistarWanType = 1;
            }
            else {

                json = new JSONObject(movistarBridgeJson);

                json.put("wan_auth_x", "802.1x MD5");
                json.put("wan_dnsenable_x", vlanTagProfile.iptvDnsEnable);

                if (vlanTagProfile.iptvDnsEnable.equals("0")) {

                    json.put("wan_dns1_x", vlanTagProfile.iptvDns1);
                    json.put("wan_dns2_x", vlanTagProfile.iptvDns2);
                }

                movistarWanType = 2;
            }

            AiWizardLog.debug("AiWizard", "RT_setLANIPTVMovistarConfig : " + json.toString());

            int errorInt = dutUtil.RT_setLANIPTVMovistarConfig(connectionType, movistarWanType, json.toString());

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                String errorString = DUTUtil.strError(errorInt);

                AiWizardLog.debug("AiWizard", "RT_setLANIPTVMovistarConfig = " + errorInt);
                AiWizardLog.debug("AiWizard", "RT_setLANIPTVMovistarConfig = " + errorString);

                return false;
            }

            AiWizardLog.debug("AiWizard", "RT_setLANIPTVMovistarConfig OK");

            return true;
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "RT_setLANIPTVMovistarConfig exception");

            ex.printStackTrace();

            return false;
        }
    }

    static boolean callWizard1ConnectToDut(AiWizardEngine engine)
    {
        return engine.wizard1ConnectToDut();
    }

    static boolean callGetApList(AiWizardEngine engine)
    {
        return engine.getApList();
    }

    public static AiWizardEngine getInstance()
    {
        return instance;
    }

    private boolean wizard1ConnectToDut()
    {
        connectStatus = 0;

        if (!connectToDevice()) {

            AiWizardLog.debug("AiWizard", "wizard1ConnectToDUT unable to connect to device");

            connectStatus = -1;

            return false;
        }

        previousScanResult = selectedScanResult;
        previousWifiConfig = currentWifiConfig;

        DUTInfo dutInfo = null;

        for (DUTInfo tempDutInfo : Global.allDutInfos) {

            boolean matched = tempDutInfo.setupType.equalsIgnoreCase("SetupRouter")
                    ? selectedScanResult.model.equalsIgnoreCase(tempDutInfo.ssidPrefix)
                    : selectedScanResult.model.contains(tempDutInfo.ssidPrefix);

            if (matched) {

                dutInfo = tempDutInfo;

                break;
            }
        }

        matchedDutInfo2 = dutInfo;

        if (dutInfo == null) {

            AiWizardLog.debug("AiWizard", "wizard1ConnectToDUT dutInfo = null");

            connectStatus = -1;

            return false;
        }

        // scan network
        ArrayList asusInfosvs = new ArrayList<>();

        NetworkScanHelper networkScanHelper = new NetworkScanHelper(context);
        networkScanHelper.scanDevices(asusInfosvs);

        if (asusInfosvs.size() == 0) {

            networkScanHelper.scanDevices(asusInfosvs);
        }

        if (asusInfosvs.size() == 0) {

            AiWizardLog.debug("AiWizard", "wizard1ConnectToDUT asusInfosvs = 0");

            connectStatus = -1;

            return false;
        }

        // the last device whose MAC prefix matches the BSSID wins
        AsusInfosv foundAsusInfosv = null;

        for (int i = 0; i < asusInfosvs.size(); i++) {

            String devicesMac = ((AsusInfosv) asusInfosvs.get(i)).fields[6].toString();

            AiWizardLog.debug("AiWizard", "macAddress = " + devicesMac);

            if (devicesMac == null || devicesMac.length() != 17) {

                AiWizardLog.debug("AiWizard", "macAddress error");

                continue;
            }

            String targetMac = previousWifiConfig.BSSID;

            AiWizardLog.debug("AiWizard", "bssid = " + targetMac);

            String devicesMacPrefix = devicesMac.substring(0, devicesMac.length() - 3).toUpperCase();
            String targetMacPrefix = targetMac.substring(0, targetMac.length() - 3).toUpperCase();

            if (!devicesMacPrefix.equalsIgnoreCase(targetMacPrefix)) {

                AiWizardLog.debug("AiWizard", "bssid does not match");
            }
            else {

                foundAsusInfosv = (AsusInfosv) asusInfosvs.get(i);
            }
        }

        if (foundAsusInfosv == null) {

            connectStatus = -1;

            return false;
        }

        deviceInfo = new DeviceInfo(foundAsusInfosv, previousWifiConfig, matchedDutInfo2);

        connectedMac = foundAsusInfosv.fields[6].toString();

        connectStatus = 1;

        return true;
    }

    public static String getSecurityType(ScanResult scanResult)
    {

        String securityType = "NONE";

        if (scanResult.capabilities.contains("WEP")) {

            securityType = "WEP";
        }
        else if (scanResult.capabilities.contains("PSK")) {

            securityType = "PSK";
        }
        else if (scanResult.capabilities.contains("EAP")) {

            securityType = "EAP";
        }

        return securityType;
    }

    private boolean getApList()
    {
        apListStatus = 0;

        scanResultList.clear();

        selectedApInfo = null;

        ArrayList<SCANRESULT_INFO> apList = new ArrayList<>();

        try {

            DUTUtil apDutUtil = new DUTUtil();
            apDutUtil.init("");

            apDutUtil.hostAddress(DUTUtil.inetNtoA(deviceInfo.getAsusInfos().timestamp), matchedDutInfo2.port, 0);
            apDutUtil.authorization(matchedDutInfo2.username, matchedDutInfo2.password, "");

            connectedDutUtil = apDutUtil;

            apDutUtil.getAPList(apList);
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "getAPList exception");
        }

        for (int i = 0; i < apList.size(); i++) {

            SCANRESULT_INFO scanResultInfo = apList.get(i);

            if (scanResultInfo.ssid.trim().isEmpty()) {

                continue;
            }

            try {
                scanResultInfo.ssid = URLDecoder.decode(scanResultInfo.ssid, "utf-8");
            }
            catch (Exception ex) {
            }

            scanResultList.add(scanResultInfo);
        }

        Collections.sort(scanResultList, apSignalComparator);

        if (preferredBssid.length() > 0) {

            for (int i = 0; i < scanResultList.size(); i++) {

                SCANRESULT_INFO scanResult = (SCANRESULT_INFO) scanResultList.get(i);

                if (scanResult.bssid.trim().toUpperCase().equals(preferredBssid)) {

                    selectedApInfo = (SCANRESULT_INFO) scanResultList.get(i);

                    break;
                }
            }
        }

        // move the preferred AP to the top
        if (selectedApInfo != null) {

            scanResultList.remove(selectedApInfo);
            scanResultList.add(0, selectedApInfo);
        }

        apListStatus = 1;

        return true;
    }

    public boolean getWanIpConfig()
    {
        AiWizardLog.debug("AiWizard", "qisGetWanIPConfig");

        DUTUtilLong ipAddress = new DUTUtilLong(0L);
        DUTUtilLong gateway = new DUTUtilLong(0L);
        DUTUtilLong value2 = new DUTUtilLong(0L);
        DUTUtilLong value3 = new DUTUtilLong(0L);
        DUTUtilLong value4 = new DUTUtilLong(0L);

        int errorInt = dutUtil.RT_getDetectWanIPConfig(ipAddress, gateway, value2, value3, value4);

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "RT_getDetectWanIPConfig = " + errorInt);
            AiWizardLog.debug("AiWizard", "RT_getDetectWanIPConfig errorMessage = " + DUTUtil.strError(errorInt));

            return false;
        }

        wanIp = DUTUtil.inetNtoA(ipAddress.getLongvalue());
        wanNetmask = "255.255.255.0";
        wanGateway = DUTUtil.inetNtoA(gateway.getLongvalue());

        return true;
    }

    public boolean getWanLinkInternetStatus()
    {
        AiWizardLog.debug("AiWizard", "qisGetWanLinkInternetStatus");

        StringBuilder retJsonBuffer = new StringBuilder();

        int errorInt = dutUtil.RT_linkInternetStatus(retJsonBuffer);

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "dutUtil.RT_linkInternetStatus = " + errorInt);
            AiWizardLog.debug("AiWizard", "errorMessage = " + DUTUtil.strError(errorInt));

            return false;
        }

        try {

            JSONObject json = JSONUtils.parseJson(retJsonBuffer.toString());

            linkInternetStatus = json.has("link_internet") ? json.getString("link_internet") : "";

            AiWizardLog.debug("AiWizard", "qisWanLinkInternetStatus = " + linkInternetStatus);

            return true;
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "qisGetWanLinkInternetStatus exception");

            ex.printStackTrace();

            return false;
        }
    }

    public boolean getWanType(boolean detectWanType)
    {
        AiWizardLog.debug("AiWizard", "qisGetWanType");

        if (routerModel.contains("DSL-")) {

            wanType = 6;
            wanTypeName = "Unknown";

            AiWizardLog.debug("AiWizard", "qisAutoDetectWanType DSL model = " + wanTypeName);

            return true;
        }

        if (detectWanType) {

            int errorInt = dutUtil.RT_startWanDetect();

            wanTypeName = "";
            wanType = 0;

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                String errorString = DUTUtil.strError(errorInt);

                AiWizardLog.debug("AiWizard", "RT_startWanDetect = " + errorInt);
                AiWizardLog.debug("AiWizard", "RT_startWanDetect = " + errorString);

                return false;
            }

            AiWizardLog.debug("AiWizard", "RT_startWanDetect = " + errorInt);
        }

        DUTUtilInteger detectedWanType = new DUTUtilInteger(0);
        DUTUtilInteger detectedWanStatus = new DUTUtilInteger(0);
        DUTUtilInteger ipv6WanType = new DUTUtilInteger(0);

        int maxLoopCount = detectWanType ? 20 : 5;
        int loopCount = 0;
        int errorCount = 0;

        // poll until the router reports a known wan type
        do {

            if (loopCount == 10 && detectWanType) {

                int errorInt = dutUtil.RT_startWanDetect();

                if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                    String errorString = DUTUtil.strError(errorInt);

                    AiWizardLog.debug("AiWizard", "RT_startWanDetect = " + errorInt);
                    AiWizardLog.debug("AiWizard", "RT_startWanDetect = " + errorString);
                }
            }

            try {

                Thread.sleep(2000L);
            }
            catch (Exception ex) {
            }

            StringBuilder retJsonBuffer = new StringBuilder();

            int errorInt = dutUtil.RT_getDetectWan(detectedWanType, detectedWanStatus, ipv6WanType, retJsonBuffer);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                String errorString = DUTUtil.strError(errorInt);

                AiWizardLog.debug("AiWizard", "RT_getDetectWanType = " + errorInt);
                AiWizardLog.debug("AiWizard", "RT_getDetectWanType = " + errorString);

                if (++errorCount >= 3) {

                    return false;
                }
            }

            AiWizardLog.debug("AiWizard", "RT_getDetectWanType = " + errorInt);
            AiWizardLog.debug("AiWizard", "wanType = " + detectedWanType.getIntvalue());
            AiWizardLog.debug("AiWizard", "wanStatus = " + detectedWanStatus.getIntvalue());
            AiWizardLog.debug("AiWizard", "ipv6WANType = " + ipv6WanType.getIntvalue());
            AiWizardLog.debug("AiWizard", "wanType retJsonBuffer = " + retJsonBuffer.toString());

            if (++loopCount > maxLoopCount) {

                AiWizardLog.debug("AiWizard", "qisGetWanType false loopCount = " + loopCount);

                break;
            }
        }
        while (detectedWanType.getIntvalue() == 0 || detectedWanType.getIntvalue() == 6);

        wanType = detectedWanType.getIntvalue();

        switch (detectedWanType.getIntvalue()) {
            case 1:
                wanTypeName = "IP Conflict";
                break;
            case 2:
                wanTypeName = "Ethernet No Plug";
                break;
            case 3:
                wanTypeName = "DHCP";
                break;
            case 4:
                wanTypeName = "PPPoE";
                break;
            case 5:
                wanTypeName = "PPPoE + DHCP";
                break;
            case 6:
                wanTypeName = "Unknown";
                break;
            default:
                wanTypeName = "DHCP";
                break;
        }

        wanStatus = detectedWanStatus.getIntvalue();

        switch (detectedWanStatus.getIntvalue()) {
            case 1:
                wanStatusName = "IP Conflict";
                break;
            case 2:
                wanStatusName = "Ethernet No Plug";
                break;
            case 3:
                wanStatusName = "PPPoE Auth Fail";
                break;
            case 4:
                wanStatusName = "Connected";
                break;
            case 5:
                wanStatusName = "Disconnected";
                break;
            default:
                wanStatusName = "Unknown";
                break;
        }

        AiWizardLog.debug("AiWizard", "qisAutoDetectWanType = " + wanTypeName);

        return true;
    }

    public boolean getWifiSettings()
    {
        AiWizardLog.debug("AiWizard", "qisGetWifiSettings");

        if (aiHomeApiLevel.length() > 0) {

            Integer.parseInt(aiHomeApiLevel);
        }

        JSONObject json;
        long currentTimeMillis;
        ArrayList<String> units;

        try {

            StringBuilder retJsonBuffer = new StringBuilder();

            int errorInt = dutUtil.RT_getWirelessConfig(retJsonBuffer);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                AiWizardLog.debug("AiWizard", "RT_getWirelessConfig = " + errorInt);
                AiWizardLog.debug("AiWizard", "RT_getWirelessConfig errorMessage = " + DUTUtil.strError(errorInt));

                return false;
            }

            AiWizardLog.debug("AiWizard", "qisGetWifiSettings");

            wirelessConfigJson = retJsonBuffer.toString();
            wirelessSettings.clear();
            wirelessBandCount = 0;

            json = JSONUtils.parseJson(wirelessConfigJson);

            units = new ArrayList<>();
            units.add("0");
            units.add("1");
            units.add("2");

            currentTimeMillis = System.currentTimeMillis();
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "qisGetWifiSettings exception");

            return false;
        }

        try {

            for (int i = 0; i < units.size(); i++) {

                String unit = units.get(i);

                // "1.1" style units carry the band in the integer part and the sub unit in the fraction
                int unitValue = (int) (Float.valueOf(unit) * 10.0F);
                int band = unitValue / 10;
                int subUnit = unitValue % 10;

                if (!json.has("wl" + unit + "_radio")) {

                    continue;
                }

                String radio = json.has("wl" + unit + "_radio") ? json.getString("wl" + unit + "_radio") : "";
                String ssid = json.has("wl" + unit + "_ssid") ? json.getString("wl" + unit + "_ssid") : "";
                String closed = json.has("wl" + unit + "_closed") ? json.getString("wl" + unit + "_closed") : "";
                String nmodeX = json.has("wl" + unit + "_nmode_x") ? json.getString("wl" + unit + "_nmode_x") : "";
                String bandwidth = json.has("wl" + unit + "_bw") ? json.getString("wl" + unit + "_bw") : "";
                String authMode = json.has("wl" + unit + "_auth_mode_x") ? json.getString("wl" + unit + "_auth_mode_x") : "";
                String crypto = json.has("wl" + unit + "_crypto") ? json.getString("wl" + unit + "_crypto") : "";
                String wpaPsk = json.has("wl" + unit + "_wpa_psk") ? json.getString("wl" + unit + "_wpa_psk") : "";

                if (radio.length() == 0) {

                    return true;
                }

                String decodedSsid = ASStringTool.decodeHtmlEntities(ssid);
                String decodedWpaPsk = ASStringTool.decodeHtmlEntities(wpaPsk);

                AiWizardWireless wirelessSetting = new AiWizardWireless();

                wirelessSetting.radio = radio;
                wirelessSetting.ssid = decodedSsid;
                wirelessSetting.closed = closed;
                wirelessSetting.nmodeX = nmodeX;
                wirelessSetting.bandwidth = bandwidth;
                wirelessSetting.authMode = authMode;
                wirelessSetting.crypto = crypto;
                wirelessSetting.wpaPsk = decodedWpaPsk;
                wirelessSetting.updateTime = currentTimeMillis;
                wirelessSetting.bandName = band == 0 ? "2.4GHz" : "5GHz";
                wirelessSetting.bandIndex = unit;
                wirelessSetting.radioEnabled = radio.equalsIgnoreCase("1");
                wirelessSetting.subUnit = subUnit != 0;
                wirelessSetting.unit = unit;

                wirelessSettings.add(wirelessSetting);

                AiWizardLog.debug("AiWizard", "wireless = " + wirelessSetting.toString());

                if (wirelessBandCount > band) {

                    band = wirelessBandCount;
                }

                wirelessBandCount = band;
            }

            return true;
        }
        catch (Exception ex) {
        }

        AiWizardLog.debug("AiWizard", "qisGetWifiSettings exception");

        return false;
    }

    public boolean getELinkInfo()
    {
        AiWizardLog.debug("AiWizard", "qisGeteLinkInfo");

        DUTUtilInteger enable = new DUTUtilInteger(0);
        DUTUtilInteger amasDisable = new DUTUtilInteger(0);

        int errorInt = dutUtil.RT_getELinkModeStatus(enable, amasDisable);

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            String errorString = DUTUtil.strError(errorInt);

            AiWizardLog.debug("AiWizard", "RT_getELinkModeStatus = " + errorInt);
            AiWizardLog.debug("AiWizard", "RT_getELinkModeStatus = " + errorString);

            return false;
        }

        AiWizardLog.debug("AiWizard", "RT_getELinkModeStatus enable= " + enable.getIntvalue());
        AiWizardLog.debug("AiWizard", "RT_getELinkModeStatus amasDisable= " + amasDisable.getIntvalue());

        routerEnableE = enable.getIntvalue();
        routerAmasDisable = amasDisable.getIntvalue();

        return true;
    }

    public boolean init(Context context, AiWizardScanResult selectedScanResult)
    {

        if (context == null) {

            return false;
        }

        if (selectedScanResult == null) {

            return false;
        }

        this.context = context;

        this.selectedScanResult = selectedScanResult;

        selectedDutInfo = selectedScanResult.dutInfo;

        return true;
    }

    public boolean repeaterSetup()
    {
        AiWizardLog.debug("AiWizard", "qisRepeaterSetup");

        if (!connectToDevice()) {

            AiWizardLog.debug("AiWizard", "qisRepeaterSetup unable to connect to device");

            loginState = -1;
            loginTimestamp = System.currentTimeMillis();

            return false;
        }

        dutUtil = new DUTUtil();
        dutUtil.init("");

        String host = gatewayIp;

        AiWizardLog.debug("AiWizard", "hostAddress " + host + " 80 0");

        int errorInt = dutUtil.hostAddress(host, 80, 0);

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "hostAddress = " + errorInt);
            AiWizardLog.debug("AiWizard", "hostAddress errorMessage = " + DUTUtil.strError(errorInt));

            loginState = -1;
            loginTimestamp = System.currentTimeMillis();

            return false;
        }

        errorInt = dutUtil.authorization("admin", "admin", "");

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "authorization = " + errorInt);
            AiWizardLog.debug("AiWizard", "authorization errorMessage = " + DUTUtil.strError(errorInt));

            loginState = -1;
            loginTimestamp = System.currentTimeMillis();

            return false;
        }

        if (loginState == 0) {

            loginState = 1;
            loginTimestamp = System.currentTimeMillis();
        }

        if (dutUtil == null) {

            return false;
        }

        if (matchedDutInfo == null) {

            AiWizardLog.debug("AiWizard", "Need repeater information.");

            applyStatus = -1;
            applyResult = -1;
            applyTimestamp = System.currentTimeMillis();

            return false;
        }

        if (parentSsid2g.length() == 0 && parentBssid5g.length() == 0) {

            AiWizardLog.debug("AiWizard", "Need parent SSID information.");

            applyStatus = -1;
            applyResult = -1;
            applyTimestamp = System.currentTimeMillis();

            return false;
        }

        PAP_INFO pap2g = null;

        if (parentSsid2g.length() > 0) {

            pap2g = new PAP_INFO();

            pap2g.ssid = parentSsid2g;
            pap2g.bssid = parentBssid2g;
            pap2g.auth = 4;
            pap2g.encrypt = 3;
            pap2g.wpakey = parentWpaKey2g;
        }

        PAP_INFO pap5g = null;

        if (parentSsid5g.length() > 0) {

            pap5g = new PAP_INFO();

            pap5g.ssid = parentSsid5g;
            pap5g.bssid = parentBssid5g;
            pap5g.auth = 4;
            pap5g.encrypt = 3;
            pap5g.wpakey = parentWpaKey5g;
        }

        AP_INFO ap2g;
        AP_INFO ap5g;

        if (matchedDutInfo.setupType.contains("SetupRepeater")) {

            // each repeater band takes the other band's parent settings when its own are missing
            ap2g = new AP_INFO();

            ap2g.auth = pap2g != null ? pap2g.auth : pap5g.auth;
            ap2g.ssid = pap2g != null ? pap2g.ssid + "_RPT" : pap5g.ssid + "_RPT2G";
            ap2g.use_wepkey_index = pap2g != null ? pap2g.use_wepkey_index : pap5g.use_wepkey_index;
            ap2g.wepkeys = pap2g != null ? pap2g.wepkeys : pap5g.wepkeys;
            ap2g.encrypt = pap2g != null ? pap2g.encrypt : pap5g.encrypt;
            ap2g.wpakey = pap2g != null ? pap2g.wpakey : pap5g.wpakey;

            AiWizardWireless wirelessSetting = new AiWizardWireless();

            wirelessSetting.ssid = ap2g.ssid;
            wirelessSetting.wpaPsk = ap2g.wpakey;
            wirelessSetting.unit = "0";

            wirelessSettings.add(wirelessSetting);

            ap5g = new AP_INFO();

            ap5g.auth = pap5g != null ? pap5g.auth : pap2g.auth;
            ap5g.ssid = pap5g != null ? pap5g.ssid + "_RPT" : pap2g.ssid + "_RPT5G";
            ap5g.use_wepkey_index = pap5g != null ? pap5g.use_wepkey_index : pap2g.use_wepkey_index;
            ap5g.wepkeys = pap5g != null ? pap5g.wepkeys : pap2g.wepkeys;
            ap5g.encrypt = pap5g != null ? pap5g.encrypt : pap2g.encrypt;
            ap5g.wpakey = pap5g != null ? pap5g.wpakey : pap2g.wpakey;

            AiWizardWireless wirelessSetting5g = new AiWizardWireless();

            wirelessSetting5g.ssid = ap5g.ssid;
            wirelessSetting5g.wpaPsk = ap5g.wpakey;
            wirelessSetting5g.unit = "1";

            wirelessSettings.add(wirelessSetting5g);

            wirelessBandCount = 1;
        }
        else {

            matchedDutInfo.setupType.contains("SetupClientMode");

            ap2g = null;
            ap5g = null;
        }

        if (matchedDutInfo.setupType.contains("SetupRepeater")) {

            errorInt = dutUtil.setupRepeater(pap2g, pap5g, ap2g, ap5g, adminLoginName, adminLoginPassword);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                AiWizardLog.debug("AiWizard", "setupRepeater = " + errorInt);
                AiWizardLog.debug("AiWizard", "setupRepeater errorMessage = " + DUTUtil.strError(errorInt));

                applyStatus = -1;
                applyResult = -1;
                applyTimestamp = System.currentTimeMillis();

                return false;
            }
        }
        else {

            if (!matchedDutInfo.setupType.contains("SetupClientMode")) {

                AiWizardLog.debug("AiWizard", "Unknown setup mode");

                applyStatus = -1;
                applyResult = -1;
                applyTimestamp = System.currentTimeMillis();

                return false;
            }

            errorInt = dutUtil.setupClientMode(pap2g, pap5g, adminLoginName, adminLoginPassword);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                AiWizardLog.debug("AiWizard", "setupClientMode = " + errorInt);
                AiWizardLog.debug("AiWizard", "setupClientMode errorMessage = " + DUTUtil.strError(errorInt));

                applyStatus = -1;
                applyResult = -1;
                applyTimestamp = System.currentTimeMillis();

                return false;
            }
        }

        if (context != null) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {

                connectivityManager.bindProcessToNetwork(null);

                AiWizardLog.debug("AiWizard", "bindProcessToNetwork null");
            }
        }

        if (applyStatus == 0) {

            applyStatus = 1;
            applyResult = 1;
            applyTimestamp = System.currentTimeMillis();
        }

        addNetworkToWifiManager();

        if (routerRestartState == 0) {

            routerRestartState = 1;
            routerRestartTimestamp = System.currentTimeMillis();
        }

        AiWizardLog.debug("AiWizard", "qisRepeaterSetup OK");

        return true;
    }

    public boolean reset()
    {

        context = null;
        selectedScanResult = null;
        selectedDutInfo = null;
        savedSsidList = new ArrayList<>();
        discoveredDevices = new ArrayList<>();

        connectionState = 0;
        connectionTimestamp = 0L;
        currentWifiConfig = null;
        gatewayIp = "";

        loginState = 0;
        loginTimestamp = 0L;

        routerModel = "";
        firmwareVersion = "";
        macAddress = "";
        routerIp = "";
        routerSsid = "";
        isNotDefault = "";
        aiHomeApiLevel = "";
        deviceInfoText = "";

        amasEnabled = false;
        amasBundleEnabled = false;
        amasBundleNumber = "";
        amasBundleKey = "";
        hideWireless5G2 = false;

        httpsSupport = false;
        repeaterSupport = false;
        amasSupport = false;
        amasBundleSupport = false;
        utf8SsidSupport = false;
        smartConnectSupport = false;
        separateSsidSupport = false;
        elevenAxSupport = false;
        heFeaturesHidden = false;
        elinkSupport = false;

        setupMode = "";
        operationMode = "";

        wanType = 0;
        wanStatus = 0;
        wanTypeName = "";
        wanStatusName = "";
        wanDetectFlag = false;

        selectedWanType = "";
        wanUnusedFlag = false;
        wanUnusedInt = 0;

        wanIp = "";
        wanNetmask = "";
        wanGateway = "";

        dhcpHostName = "";
        dhcpClassId = "";

        pppoeUser = "";
        pppoePassword = "";

        staticIp = "";
        staticNetmask = "";
        staticGateway = "";
        staticDns1 = "";
        staticDns2 = "";

        pptpServer = "";
        pptpUser = "";
        pptpPassword = "";
        pptpHostOption = "";
        pptpOptionA = "";
        pptpOptionB = "";
        pptpConnectionMode = 1;
        pptpEncryption = 1;
        pptpExtraA = "";
        pptpExtraB = "";
        qisPptpPrimaryDns = "";
        qisPptpSecondaryDns = "";

        l2tpServer = "";
        l2tpUser = "";
        l2tpPassword = "";
        l2tpHostOption = "";
        l2tpOptionA = "";
        l2tpOptionB = "";
        l2tpConnectionMode = 1;
        l2tpEncryption = 1;
        l2tpExtraA = "";
        l2tpExtraB = "";

        scannedApList = new ArrayList<>();

        papSsid = "";
        papPassword = "";
        papBssid = "";
        linkInternetStatus = "";
        territoryCode = "";

        wirelessConfigJson = "";
        wirelessSettings = new ArrayList<>();
        wirelessBandCount = 0;

        highEfficiencyJson = "";
        highEfficiencyEnabled = false;

        adminLoginName = "admin";
        adminLoginPassword = "";
        loginNewPassword = "";

        ipConflictState = 0;
        ipConflictTimestamp = 0L;

        applyStatus = 0;
        applyResult = 0;
        applyTimestamp = 0L;

        wifiConfig2g = null;
        wifiConfig5g = null;
        wifiConfigGuest = null;

        routerRestartState = 0;
        routerRestartTimestamp = 0L;

        qisUnusedFlag = false;

        dutUtil = null;

        routerImage = null;
        routerJson = new JSONObject();

        vlanTagUnused = false;
        vlanTagSupported = false;
        vlanTagProfile = null;
        vlanProfiles.clear();
        vlanTagSwitch = false;

        return true;
    }

    public boolean enableXSetting()
    {
        AiWizardLog.debug("AiWizard", "qisRouterEnableXSetting");

        int errorInt = dutUtil.RT_enableXSetting();

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "RT_enableXSetting errorMessage = " + DUTUtil.strError(errorInt));

            return false;
        }

        AiWizardLog.debug("AiWizard", "qisRouterEnableXSetting OK");

        return true;
    }

    public boolean restartService()
    {
        AiWizardLog.debug("AiWizard", "qisRouterRestartService");

        int errorInt = dutUtil.RT_restartService();

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            String errorString = DUTUtil.strError(errorInt);

            AiWizardLog.debug("AiWizard", "RT_restartService = " + errorInt);
            AiWizardLog.debug("AiWizard", "RT_restartService errorMessage = " + errorString);

            return false;
        }

        AiWizardLog.debug("AiWizard", "qisRouterRestartService OK");

        return true;
    }

    public boolean searchNetworkDevices()
    {

        AiWizardLog.debug("AiWizard", "qisSearchNetworkDevices");

        discoveredDevices.clear();

        if (context == null) {

            return false;
        }

        ArrayList dutInfos = new ArrayList<>();

        int errorInt = DUTUtil.deviceDiscover(1000, dutInfos);

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "deviceDiscovers errorMessage = " + DUTUtil.strError(errorInt));

            return false;
        }

        AiWizardLog.debug("AiWizard", "dutInfos " + dutInfos.size());

        for (int i = 0; i < dutInfos.size(); i++) {

            DUT_PKT_GET_INFO dutInfo = (DUT_PKT_GET_INFO) dutInfos.get(i);

            AiWizardLog.debug("AiWizard", "i=" + i);

            String ProductID = dutInfo.ProductID;
            if (ProductID == null) ProductID = "";

            String DeviceOption = String.valueOf(dutInfo.WebdavInfo.isNotDefault);
            String AiHomeAPILevel = String.valueOf(dutInfo.SWCtrlInfo.AiHOMEAPILevel);

            AiWizardLog.debug("AiHome", "dutInfo.ProductID " + ProductID);

            discoveredDevices.add(dutInfo);
        }

        return true;
    }

    public boolean setBlueCaveWifiSettings()
    {
        AiWizardLog.debug("AiWizard", "qisSetBlueCaveWifiSettings");

        boolean readyToSetBlueCave = false;

        // wait until the wave driver is ready
        for (int i = 0; i < 10; i++) {

            try {

                StringBuilder retJsonBuffer = new StringBuilder();

                int errorInt = dutUtil.BlueCave_getWaveReady(retJsonBuffer);

                if (errorInt != DUTUtil.DUT_RESULT_SUCCESS && errorInt != -56) {

                    String errorString = DUTUtil.strError(errorInt);

                    AiWizardLog.debug("AiWizard", "BlueCave_getWaveReady = " + errorInt);
                    AiWizardLog.debug("AiWizard", "BlueCave_getWaveReady = " + errorString);
                }
                else {

                    AiWizardLog.debug("AiWizard", "BlueCave_getWaveReady = " + retJsonBuffer.toString());

                    JSONObject json = JSONUtils.parseJson(retJsonBuffer.toString());

                    String waveAction = json.has("wave_action") ? json.getString("wave_action") : "";
                    String waveReady = json.has("wave_ready") ? json.getString("wave_ready") : "";

                    if (waveAction.equalsIgnoreCase("0") && waveReady.equalsIgnoreCase("1")) {

                        readyToSetBlueCave = true;

                        break;
                    }

                    Thread.sleep(3000L);
                }
            }
            catch (Exception ex) {

                AiWizardLog.debug("AiWizard", "getBlueCaveWaveStatus exception");
            }
        }

        AiWizardLog.debug("AiWizard", "readyToSetBlueCave = " + readyToSetBlueCave);

        try {

            JSONObject json = JSONUtils.parseJson(wirelessConfigJson);

            for (int i = 0; i < wirelessSettings.size(); i++) {

                AiWizardWireless wirelessSetting = (AiWizardWireless) wirelessSettings.get(i);
                String unit = wirelessSetting.unit;

                if (json.has("wl" + unit + "_radio")) {

                    json.put("wl" + unit + "_radio", wirelessSetting.radio);
                    json.put("wl" + unit + "_ssid", wirelessSetting.ssid);
                    json.put("wl" + unit + "_auth_mode_x", "psk2");
                    json.put("wl" + unit + "_crypto", "aes");
                    json.put("wl" + unit + "_wpa_psk", wirelessSetting.wpaPsk);
                }
            }

            wirelessConfigJson = json.toString();

            int errorInt = dutUtil.BlueCave_setWirelessConfig(wirelessConfigJson);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                String errorString = DUTUtil.strError(errorInt);

                AiWizardLog.debug("AiWizard", "BlueCave_setWirelessConfig = " + errorInt);
                AiWizardLog.debug("AiWizard", "BlueCave_setWirelessConfig = " + errorString);

                return false;
            }

            AiWizardLog.debug("AiWizard", "qisSetBlueCaveWifiSettings OK");

            return true;
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "qisSetBlueCaveWifiSettings exception");

            return false;
        }
    }

    public boolean setHighEfficiencyFrame()
    {
        AiWizardLog.debug("AiWizard", "qisSetHighEfficiencyFrame");

        if ((aiHomeApiLevel.length() > 0 ? Integer.parseInt(aiHomeApiLevel) : -1) < 17) {

            AiWizardLog.debug("AiWizard", "qisSetHighEfficiencyFrame api level skip");

            return true;
        }

        if (!elevenAxSupport) {

            AiWizardLog.debug("AiWizard", "qisSetHighEfficiencyFrame rc not support");

            return true;
        }

        try {

            if (highEfficiencyJson.length() == 0) {

                AiWizardLog.debug("AiWizard", "qisSetHighEfficiencyFrame json empty");

                return false;
            }

            JSONObject json = JSONUtils.parseJson(highEfficiencyJson);

            for (int i = 0; i < wirelessSettings.size(); i++) {

                if (json.has("wl" + i + "_11ax")) {

                    if (highEfficiencyEnabled) {

                        json.put("wl" + i + "_11ax", "1");
                    }
                    else {

                        json.put("wl" + i + "_11ax", "0");
                    }
                }
            }

            highEfficiencyJson = json.toString();

            AiWizardLog.debug("AiWizard", "qisHighEfficiencyFrameJsonString = " + highEfficiencyJson);

            int errorInt = dutUtil.RT_setHighEfficiencyFrame(highEfficiencyJson);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                String errorString = DUTUtil.strError(errorInt);

                AiWizardLog.debug("AiWizard", "RT_setHighEfficiencyFrame = " + errorInt);
                AiWizardLog.debug("AiWizard", "RT_setHighEfficiencyFrame = " + errorString);

                return false;
            }

            AiWizardLog.debug("AiWizard", "RT_setHighEfficiencyFrame = " + errorInt);
            AiWizardLog.debug("AiWizard", "qisSetHighEfficiencyFrame OK");

            return true;
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "qisSetHighEfficiencyFrame exception");

            return false;
        }
    }

    public boolean setLanguage()
    {
        AiWizardLog.debug("AiWizard", "qisSetLanguage");

        try {

            int apiLevel = -1;

            if (aiHomeApiLevel.length() > 0) {

                apiLevel = Integer.parseInt(aiHomeApiLevel);
            }

            if (apiLevel < 17) {

                AiWizardLog.debug("AiWizard", "qisSetLanguage return api level " + apiLevel);

                return true;
            }

            if (!territoryCode.contains("EE") && !territoryCode.contains("EU")) {

                AiWizardLog.debug("AiWizard", "qisSetLanguage return territory code " + territoryCode);

                return true;
            }

            String language = Locale.getDefault().getLanguage();

            if (language == null) {

                language = "";
            }

            boolean isRussia = language.equalsIgnoreCase("ru");

            AiWizardLog.debug("AiWizard", "qisSetLanguage language=" + language);
            AiWizardLog.debug("AiWizard", "qisSetLanguage timeZoneName=");
            AiWizardLog.debug("AiWizard", "qisSetLanguage isRussia=" + isRussia);

            if (!isRussia) {

                return true;
            }

            int errorInt = dutUtil.RT_setChangeLocationCode("RU");

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                AiWizardLog.debug("AiWizard", "RT_setChangeLocationCode errorMessage = " + DUTUtil.strError(errorInt));

                return false;
            }

            AiWizardLog.debug("AiWizard", "qisSetLanguage OK");

            return true;
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "qisSetLanguage exception");

            return false;
        }
    }

    public boolean setLoginAccount()
    {
        AiWizardLog.debug("AiWizard", "qisSetLoginAccount");

        int errorInt = dutUtil.RT_changeLoginAccount(adminLoginName, adminLoginPassword);

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "RT_changeLoginAccount errorMessage = " + DUTUtil.strError(errorInt));

            return false;
        }

        AiWizardLog.debug("AiWizard", "qisSetLoginAccount OK");

        return true;
    }

    public boolean setRepeaterPapAndWifiSettings()
    {
        AiWizardLog.debug("AiWizard", "qisSetRepeaterPapAndWifiSettings");

        if (papSsid.length() == 0 && papPassword.length() == 0) {

            AiWizardLog.debug("AiWizard", "Need parent SSID information.");

            return false;
        }

        if ((aiHomeApiLevel.length() > 0 ? Integer.parseInt(aiHomeApiLevel) : -1) > 0) {

            try {

                for (int i = 0; i < wirelessSettings.size(); i++) {

                    AiWizardWireless wirelessSetup = (AiWizardWireless) wirelessSettings.get(i);

                    JSONObject json = JSONUtils.newJsonObject();

                    json.put("wlc_band", String.valueOf(i));
                    json.put("wlc_ssid", papSsid);
                    json.put("wlc_auth_mode", "psk2");
                    json.put("wlc_crypto", "aes");
                    json.put("wlc_wpa_psk", papPassword);
                    json.put("wlc_key", "1");

                    json.put("wl_band", String.valueOf(i));
                    json.put("wl_ssid", wirelessSetup.ssid);
                    json.put("wl_auth_mode_x", "psk2");
                    json.put("wl_crypto", "aes");
                    json.put("wl_wpa_psk", wirelessSetup.wpaPsk);
                    json.put("wl_key", "1");

                    int errorInt = dutUtil.RT_setRepeaterConfig(json.toString());

                    if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                        AiWizardLog.debug("AiWizard", "RT_setupRepeater errorMessage = " + DUTUtil.strError(errorInt));
                    }
                }

                if (!setLoginAccount()) {

                    return false;
                }

                int errorInt = dutUtil.RT_restartService();

                if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                    AiWizardLog.debug("AiWizard", "RT_restartService errorMessage = " + DUTUtil.strError(errorInt));

                    return false;
                }

                AiWizardLog.debug("AiWizard", "RT_restartService");
            }
            catch (Exception ex) {

                AiWizardLog.debug("AiWizard", "qisSetRepeaterPapAndWifiSettings exception");

                return false;
            }
        }
        else {

            PAP_INFO pap2g = null;

            if (papSsid.length() > 0) {

                pap2g = new PAP_INFO();

                pap2g.ssid = papSsid;
                pap2g.bssid = "";
                pap2g.auth = 4;
                pap2g.encrypt = 3;
                pap2g.wpakey = papPassword;
            }

            PAP_INFO pap5g = null;

            if (papSsid.length() > 0) {

                pap5g = new PAP_INFO();

                pap5g.ssid = papSsid;
                pap5g.bssid = "";
                pap5g.auth = 4;
                pap5g.encrypt = 3;
                pap5g.wpakey = papPassword;
            }

            AP_INFO ap2g;
            AP_INFO ap5g = null;

            if (selectedDutInfo.setupType.contains("SetupRepeater")) {

                AiWizardWireless wirelessSetting = (AiWizardWireless) wirelessSettings.get(0);

                ap2g = new AP_INFO();

                ap2g.auth = pap2g != null ? pap2g.auth : pap5g.auth;
                ap2g.ssid = wirelessSetting.ssid;
                ap2g.use_wepkey_index = pap2g != null ? pap2g.use_wepkey_index : pap5g.use_wepkey_index;
                ap2g.wepkeys = pap2g != null ? pap2g.wepkeys : pap5g.wepkeys;
                ap2g.encrypt = pap2g != null ? pap2g.encrypt : pap5g.encrypt;
                ap2g.wpakey = wirelessSetting.wpaPsk;

                if (selectedDutInfo.hasDualBand()) {

                    AiWizardWireless wirelessSetting5g = (AiWizardWireless) wirelessSettings.get(1);

                    ap5g = new AP_INFO();

                    ap5g.auth = pap5g != null ? pap5g.auth : pap2g.auth;
                    ap5g.ssid = wirelessSetting5g.ssid;
                    ap5g.use_wepkey_index = pap5g != null ? pap5g.use_wepkey_index : pap2g.use_wepkey_index;
                    ap5g.wepkeys = pap5g != null ? pap5g.wepkeys : pap2g.wepkeys;
                    ap5g.encrypt = pap5g != null ? pap5g.encrypt : pap2g.encrypt;
                    ap5g.wpakey = wirelessSetting5g.wpaPsk;
                }
            }
            else {

                selectedDutInfo.setupType.contains("SetupClientMode");

                ap2g = null;
                ap5g = null;
            }

            if (selectedDutInfo.setupType.contains("SetupRepeater")) {

                int errorInt = dutUtil.setupRepeater(pap2g, pap5g, ap2g, ap5g, adminLoginName, adminLoginPassword);

                if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                    AiWizardLog.debug("AiWizard", "setupRepeater = " + errorInt);
                    AiWizardLog.debug("AiWizard", "setupRepeater errorMessage = " + DUTUtil.strError(errorInt));

                    return false;
                }
            }
            else {

                if (!selectedDutInfo.setupType.contains("SetupClientMode")) {

                    AiWizardLog.debug("AiWizard", "Unknown setup mode");

                    return false;
                }

                int errorInt = dutUtil.setupClientMode(pap2g, pap5g, adminLoginName, adminLoginPassword);

                if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                    AiWizardLog.debug("AiWizard", "setupClientMode = " + errorInt);
                    AiWizardLog.debug("AiWizard", "setupClientMode errorMessage = " + DUTUtil.strError(errorInt));

                    return false;
                }
            }
        }

        return true;
    }

    public boolean setVlanTagProfile(boolean fullConfig)
    {
        AiWizardLog.debug("AiWizard", "qisSetVLANTagProfile");

        boolean result = false;

        try {

            JSONObject json;

            if (fullConfig) {

                json = new JSONObject(vlanTagConfigJson);

                json.put("switch_wantag", vlanTagProfile.switchWantag);
                json.put("switch_stb_x", vlanTagProfile.switchStbX);
                json.put("switch_wan0tagid", vlanTagProfile.switchWan0TagId);
                json.put("switch_wan0prio", vlanTagProfile.switchWan0Prio);
                json.put("switch_wan1tagid", vlanTagProfile.switchWan1TagId);
                json.put("switch_wan1prio", vlanTagProfile.switchWan1Prio);
                json.put("switch_wan2tagid", vlanTagProfile.switchWan2TagId);
                json.put("switch_wan2prio", vlanTagProfile.switchWan2Prio);
            }
            else {

                json = new JSONObject();

                json.put("switch_wantag", vlanTagProfile.switchWantag);
            }

            Log.d("k99", "Setup VLAN tage json string : " + json.toString());

            int errorInt = dutUtil.RT_setLANIPTVConfig(json.toString());

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                AiWizardLog.debug("AiWizard", "qisSetVLANTagProfile errorMessage = " + DUTUtil.strError(errorInt));
            }
            else {

                result = true;
            }
        }
        catch (JSONException ex) {

            ex.printStackTrace();

            AiWizardLog.debug("AiWizard", "qisSetVLANTagProfile JSON exception");
        }

        if (result) {

            AiWizardLog.debug("AiWizard", "qisSetVLANTagProfile OK");
        }

        return result;
    }

    public boolean setWanType()
    {
        AiWizardLog.debug("AiWizard", "qisSetWanType");

        if (selectedWanType.equalsIgnoreCase("DHCP")) {

            int errorInt = dutUtil.RT_setWanDHCP(0, dhcpHostName, dhcpClassId);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                AiWizardLog.debug("AiWizard", "RT_setWanDHCP errorMessage = " + DUTUtil.strError(errorInt));

                return false;
            }
        }
        else if (selectedWanType.equalsIgnoreCase("PPPoE")) {

            int errorInt = dutUtil.RT_setWanPPPoE(0, pppoeUser, pppoePassword);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                AiWizardLog.debug("AiWizard", "RT_setWanPPPoE errorMessage = " + DUTUtil.strError(errorInt));

                return false;
            }
        }
        else if (selectedWanType.equalsIgnoreCase("Static IP")) {

            int errorInt = dutUtil.RT_setWanStaticIP(0, staticIp, staticNetmask, staticGateway, staticDns1, staticDns2);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                AiWizardLog.debug("AiWizard", "RT_setWanStaticIP errorMessage = " + DUTUtil.strError(errorInt));

                return false;
            }
        }
        else if (selectedWanType.equalsIgnoreCase("PPTP")) {

            int errorInt = dutUtil.RT_setWanPPTPL2TP(0, pptpServer, pptpConnectionMode, pptpUser, pptpPassword,
                    pptpHostOption, pptpEncryption, pptpOptionA, pptpOptionB, pptpExtraA, pptpExtraB);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                AiWizardLog.debug("AiWizard", "RT_setWanPPTPL2TP errorMessage = " + DUTUtil.strError(errorInt));

                return false;
            }
        }
        else if (selectedWanType.equalsIgnoreCase("L2TP")) {

            // the L2TP page keeps the address, mask and gateway in l2tpUser, l2tpPassword, l2tpHostOption, the user name and password in l2tpExtraA, l2tpExtraB
            int errorInt = dutUtil.RT_setWanPPTPL2TP(0, l2tpServer, l2tpConnectionMode, l2tpExtraA, l2tpExtraB,
                    "", l2tpEncryption, "", l2tpUser, l2tpPassword, l2tpHostOption);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                AiWizardLog.debug("AiWizard", "RT_setWanPPTPL2TP errorMessage = " + DUTUtil.strError(errorInt));

                return false;
            }
        }
        else if (selectedWanType.equalsIgnoreCase("Cable Modem")) {

            int errorInt = dutUtil.RT_setWanDHCP(0, dhcpHostName, dhcpClassId);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                AiWizardLog.debug("AiWizard", "RT_setWanDHCP errorMessage = " + DUTUtil.strError(errorInt));

                return false;
            }
        }

        // router wan type codes: 0 PPPoE, 1 Static IP, 2 DHCP, 3 PPTP, 4 L2TP
        int wanTypeCode = 2;

        if (!selectedWanType.equalsIgnoreCase("DHCP")) {

            if (selectedWanType.equalsIgnoreCase("PPPoE")) {

                wanTypeCode = 0;
            }
            else if (selectedWanType.equalsIgnoreCase("Static IP")) {

                wanTypeCode = 1;
            }
            else if (selectedWanType.equalsIgnoreCase("PPTP")) {

                wanTypeCode = 3;
            }
            else if (selectedWanType.equalsIgnoreCase("L2TP")) {

                wanTypeCode = 4;
            }
            else {

                selectedWanType.equalsIgnoreCase("Cable Modem");
            }
        }

        int errorInt = dutUtil.RT_setWanType(0, wanTypeCode);

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "RT_setWanType errorMessage = " + DUTUtil.strError(errorInt));

            return false;
        }

        AiWizardLog.debug("AiWizard", "qisSetWanType OK");

        return true;
    }

    public boolean setWifiSettings()
    {
        AiWizardLog.debug("AiWizard", "qisSetWifiSettings");

        try {

            JSONObject json = JSONUtils.parseJson(wirelessConfigJson);

            for (int i = 0; i < wirelessSettings.size(); i++) {

                AiWizardWireless wirelessSetting = (AiWizardWireless) wirelessSettings.get(i);
                String unit = wirelessSetting.unit;

                if (json.has("wl" + unit + "_radio")) {

                    json.put("wl" + unit + "_radio", wirelessSetting.radio);
                    json.put("wl" + unit + "_ssid", wirelessSetting.ssid);
                    json.put("wl" + unit + "_auth_mode_x", "psk2");
                    json.put("wl" + unit + "_crypto", "aes");
                    json.put("wl" + unit + "_wpa_psk", wirelessSetting.wpaPsk);
                }
            }

            wirelessConfigJson = json.toString();

            int errorInt = dutUtil.RT_setWirelessConfig(wirelessConfigJson);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                AiWizardLog.debug("AiWizard", "RT_setWirelessConfig errorMessage = " + DUTUtil.strError(errorInt));

                return false;
            }

            AiWizardLog.debug("AiWizard", "qisSetWifiSettings OK");

            return true;
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "qisSetWifiSettings exception");

            return false;
        }
    }

    public boolean disableELink()
    {
        AiWizardLog.debug("AiWizard", "qisSeteLinkInfo");

        int errorInt = dutUtil.RT_setELinkModeDisable();

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            String errorString = DUTUtil.strError(errorInt);

            AiWizardLog.debug("AiWizard", "RT_setELinkModeDisable = " + errorInt);
            AiWizardLog.debug("AiWizard", "RT_setELinkModeDisable = " + errorString);

            return false;
        }

        AiWizardLog.debug("AiWizard", "qisSeteLinkInfo OK");

        return true;
    }

    public boolean signIn()
    {

        AiWizardLog.debug("AiWizard", "qisSignIn");

        loginState = 0;
        loginTimestamp = 0L;

        if (dutUtil == null) {

            return false;
        }

        if (gatewayIp.length() == 0) {

            return false;
        }

        if (!getRouterInfo(gatewayIp, 80, 0)) {

            loginState = -1;
            loginTimestamp = System.currentTimeMillis();

            return false;
        }

        String host = routerIp;

        AiWizardLog.debug("AiWizard", "hostAddress " + host + " 80 0");

        int errorInt = dutUtil.hostAddress(host, 80, 0);

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "hostAddress = " + errorInt);
            AiWizardLog.debug("AiWizard", "hostAddress errorMessage = " + DUTUtil.strError(errorInt));

            loginState = -1;
            loginTimestamp = System.currentTimeMillis();

            return false;
        }

        errorInt = dutUtil.authorization("admin", "admin", "");

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "authorization = " + errorInt);
            AiWizardLog.debug("AiWizard", "authorization errorMessage = " + DUTUtil.strError(errorInt));

            loginState = -1;
            loginTimestamp = System.currentTimeMillis();

            return false;
        }

        if (!getFirmwareInfo()) {

            loginState = -1;
            loginTimestamp = System.currentTimeMillis();

            return false;
        }

        getAiHomeApiLevel();

        if (selectedDutInfo.setupType.contains("SetupRepeater") || selectedDutInfo.setupType.contains("SetupClientMode")) {

            // add empty wireless settings
            AiWizardWireless wirelessSetting = new AiWizardWireless();

            wirelessSetting.bandName = "2.4GHz";
            wirelessSetting.ssid = "";
            wirelessSetting.wpaPsk = "";
            wirelessSetting.unit = "0";

            wirelessSettings.add(wirelessSetting);

            if (selectedDutInfo.hasDualBand()) {

                AiWizardWireless wirelessSetting5g = new AiWizardWireless();

                wirelessSetting5g.bandName = "5GHz";
                wirelessSetting5g.ssid = "";
                wirelessSetting5g.wpaPsk = "";
                wirelessSetting5g.unit = "1";

                wirelessSettings.add(wirelessSetting5g);

                wirelessBandCount = 1;
            }

            getApListAll();

            if (loginState == 0) {

                loginState = 1;
                loginTimestamp = System.currentTimeMillis();
            }

            return true;
        }

        if (!getRcSupport()) {

            loginState = -1;
            loginTimestamp = System.currentTimeMillis();

            return false;
        }

        if (amasBundleEnabled) {

            getBundleInfo();
        }

        if (elinkSupport) {

            getELinkInfo();
        }

        if (!getRouterImage(host, 80, 0)) {

            loginState = -1;
            loginTimestamp = System.currentTimeMillis();

            return false;
        }

        if (!getWanType(true)) {

            loginState = -1;
            loginTimestamp = System.currentTimeMillis();

            return false;
        }

        if (!getWanIpConfig()) {

            loginState = -1;
            loginTimestamp = System.currentTimeMillis();

            return false;
        }

        getWanLinkInternetStatus();

        getTerritoryCode();

        if (!getWifiSettings()) {

            loginState = -1;
            loginTimestamp = System.currentTimeMillis();

            return false;
        }

        if (elevenAxSupport) {

            getHighEfficiencyFrame();
        }

        int apiLevel = aiHomeApiLevel.length() > 0 ? Integer.parseInt(aiHomeApiLevel) : -1;

        vlanTagSupported = apiLevel >= 2 && !territoryCode.contains("US") && !territoryCode.contains("U2")
                && !territoryCode.contains("CA") && !territoryCode.contains("CN") && !territoryCode.contains("CT")
                && !territoryCode.contains("GD") && !territoryCode.contains("TW");

        AiWizardLog.debug("AiWizard", "VLANTag support : " + vlanTagSupported);

        if (vlanTagSupported) {

            getVlanTagProfile();
            getVlanTagConfig();

            movistarWanJson = getVlanTagMovistarConfig(0);
            movistarBridgeJson = getVlanTagMovistarConfig(1);
        }

        if (loginState == 0) {

            loginState = 1;
            loginTimestamp = System.currentTimeMillis();
        }

        return true;
    }

    public boolean signInInBackground()
    {

        dutUtil = new DUTUtil();
        dutUtil.init("");
        dutUtil.connectTimeout(30);

        Thread thread = new Thread()
        {

            @Override
            public void run()
            {

                super.run();

                synchronized (AiWizardEngine.this.dutUtil) {

                    AiWizardEngine.this.signIn();

                    LogUtils.saveLogcat("AiHome:D AiHomeEngine:D ASDevice:D AiWizard:D AppGlobalNatnlInstance:D AAEWebAPI:D NatnlHelper:D",
                            AiHomeEngine.getInstance().filesDirPath, "app_connection_log.txt", true);
                }
            }
        };

        thread.start();

        return true;
    }

    public boolean waitRouterRestart()
    {

        AiWizardLog.debug("AiWizard", "qisWaitRouterRestart");

        routerRestartState = 0;
        routerRestartTimestamp = 0L;

        if (context == null) {

            return false;
        }

        int apiLevel = -1;

        if (aiHomeApiLevel.length() > 0) {

            apiLevel = Integer.parseInt(aiHomeApiLevel);
        }

        if (setupMode.equalsIgnoreCase("Replace") && apiLevel >= 8) {

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (wifiManager == null) {

                AiWizardLog.debug("AiWizard", "wifiManager Fail");

                routerRestartState = -1;
                routerRestartTimestamp = System.currentTimeMillis();

                return false;
            }

            AiWizardLog.debug("AiWizard", "wifiManager OK");

            try {

                Thread.sleep(4000L);
            }
            catch (InterruptedException ex) {

                ex.printStackTrace();
            }

            wifiManager.enableNetwork(savedNetworkId, true);

            if (routerRestartState == 0) {

                routerRestartState = 1;
                routerRestartTimestamp = System.currentTimeMillis();
            }

            return true;
        }

        if (setupMode.equalsIgnoreCase("Extend") && apiLevel >= 8) {

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (wifiManager == null) {

                AiWizardLog.debug("AiWizard", "wifiManager Fail");

                routerRestartState = -1;
                routerRestartTimestamp = System.currentTimeMillis();

                return false;
            }

            AiWizardLog.debug("AiWizard", "wifiManager OK");

            try {

                Thread.sleep(4000L);
            }
            catch (InterruptedException ex) {

                ex.printStackTrace();
            }

            wifiManager.enableNetwork(savedNetworkId, true);

            if (routerRestartState == 0) {

                routerRestartState = 1;
                routerRestartTimestamp = System.currentTimeMillis();
            }

            return true;
        }

        if (!addNetworkToWifiManager()) {

            // give the router time to restart
            try {

                Thread.sleep(60000L);
            }
            catch (InterruptedException ex) {

                ex.printStackTrace();
            }

            if (routerRestartState == 0) {

                routerRestartState = -1;
                routerRestartTimestamp = System.currentTimeMillis();
            }

            return true;
        }

        if (!selectedDutInfo.setupType.contains("SetupRepeater") && !selectedDutInfo.setupType.contains("SetupClientMode")) {

            int loopCount = 0;
            boolean wifiConnected = false;

            do {

                if (routerRestartState != 0) {

                    return false;
                }

                try {

                    Thread.sleep(4000L);
                }
                catch (InterruptedException ex) {

                    ex.printStackTrace();
                }

                if (++loopCount > 30) {

                    AiWizardLog.debug("AiWizard", "qisWaitRouterRestart false loopCount = " + loopCount);

                    if (routerRestartState == 0) {

                        routerRestartState = -1;
                        routerRestartTimestamp = System.currentTimeMillis();
                    }

                    return false;
                }

                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityManager == null) {

                    continue;
                }

                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo == null) {

                    continue;
                }

                boolean isConnected = networkInfo.isConnected();
                boolean isWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

                if (isConnected && isWifi) {

                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                    if (wifiManager == null) {

                        continue;
                    }

                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                    if (wifiInfo != null) {

                        AiWizardLog.debug("AiWizard", wifiInfo.toString());

                        String connectedSsid = (wifiInfo.getSSID() != null ? wifiInfo.getSSID() : "").replace("\"", "");

                        for (int i = 0; i < wirelessSettings.size(); i++) {

                            if (connectedSsid.equalsIgnoreCase(((AiWizardWireless) wirelessSettings.get(i)).ssid)) {

                                wifiConnected = true;

                                break;
                            }
                        }
                    }
                }

                if (!wifiConnected) {

                    WifiConfiguration enableWifiConfig = null;

                    if (!routerModel.contains("BLUE_CAVE") && !routerModel.contains("BLUECAVE")) {

                        if (wifiConfig2g != null && wifiConfig2g.networkId != -1) {

                            enableWifiConfig = wifiConfig2g;
                        }

                        if (enableWifiConfig == null) {

                            if (wifiConfig5g != null && wifiConfig5g.networkId != -1) {

                                enableWifiConfig = wifiConfig5g;
                            }
                        }

                        if (enableWifiConfig == null) {

                            if (wifiConfigGuest != null && wifiConfigGuest.networkId != -1) {

                                enableWifiConfig = wifiConfigGuest;
                            }
                        }
                    }
                    else {

                        AiWizardLog.debug("AiWizard", "qisWaitRouterRestart connect 5G first");

                        if (wifiConfig5g != null && wifiConfig5g.networkId != -1) {

                            enableWifiConfig = wifiConfig5g;
                        }

                        if (enableWifiConfig == null) {

                            if (wifiConfig2g != null && wifiConfig2g.networkId != -1) {

                                enableWifiConfig = wifiConfig2g;
                            }
                        }

                        if (enableWifiConfig == null) {

                            if (wifiConfigGuest != null && wifiConfigGuest.networkId != -1) {

                                enableWifiConfig = wifiConfigGuest;
                            }
                        }
                    }

                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                    if (wifiManager != null && enableWifiConfig != null && enableWifiConfig.networkId != -1) {

                        if (wifiManager.enableNetwork(enableWifiConfig.networkId, true)) {

                            AiWizardLog.debug("AiWizard", "qisWaitRouterRestart enableNetwork true " + enableWifiConfig.networkId);
                        }
                        else {

                            AiWizardLog.debug("AiWizard", "qisWaitRouterRestart enableNetwork false " + enableWifiConfig.networkId);
                        }
                    }
                }
            }
            while (!wifiConnected);

            if (savedSsidList.size() > 0) {

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null) {

                    List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();

                    if (wifiConfigs != null) {

                        for (WifiConfiguration wifiConfig : wifiConfigs) {

                            savedSsidList.contains(wifiConfig.SSID);
                        }

                        wifiManager.saveConfiguration();
                    }
                }
            }

            if (routerRestartState == 0) {

                routerRestartState = 1;
                routerRestartTimestamp = System.currentTimeMillis();
            }

            return true;
        }

        // repeater and client mode devices do not answer after the restart
        try {

            Thread.sleep(4000L);
        }
        catch (InterruptedException ex) {

            ex.printStackTrace();
        }

        if (routerRestartState == 0) {

            routerRestartState = 1;
            routerRestartTimestamp = System.currentTimeMillis();
        }

        return true;
    }

    public boolean waitRouterRestartInBackground()
    {

        Thread thread = new Thread()
        {

            @Override
            public void run()
            {

                super.run();

                AiWizardEngine.this.waitRouterRestart();
            }
        };

        thread.start();

        return true;
    }

    public boolean isRouterSsid(String ssid)
    {
        Matcher matcher = Pattern.compile(ssidPattern).matcher(ssid);
        Matcher rtMatcher = Pattern.compile("^RT-").matcher(ssid);

        return matcher.matches() || rtMatcher.find();
    }

    public LinkedHashMap getVlanProfiles()
    {
        return vlanProfiles;
    }

    public void refreshWanInfoAsync(final boolean detectWanType)
    {

        if (dutUtil == null) {

            return;
        }

        Thread thread = new Thread()
        {

            @Override
            public void run()
            {

                super.run();

                synchronized (AiWizardEngine.this.dutUtil) {

                    AiWizardEngine.this.getWanType(detectWanType);

                    AiWizardEngine.this.getWanIpConfig();

                    AiWizardEngine.this.getWanLinkInternetStatus();
                }
            }
        };

        thread.start();
    }

    public boolean addNetworkToWifiManager()
    {
        AiWizardLog.debug("AiWizard", "qisAddNetworkToWifiManager");

        if (context == null) {

            return false;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {

            return false;
        }

        wifiManager.disconnect();

        List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();

        if (wifiConfigs == null) {

            return false;
        }

        // remove the device network and remember the networks that were enabled
        for (WifiConfiguration wifiConfig : wifiConfigs) {

            if (wifiConfig.SSID == null) {

                continue;
            }

            if (wifiConfig.SSID.equalsIgnoreCase("\"" + selectedScanResult.model + "\"")) {

                wifiManager.removeNetwork(wifiConfig.networkId);

                continue;
            }

            if (wifiConfig.status == WifiConfiguration.Status.ENABLED) {

                savedSsidList.add(wifiConfig.SSID);
            }
        }

        wifiManager.saveConfiguration();

        boolean addKeepAlive = false;

        if (selectedDutInfo.setupType.contains("SetupRepeater") || selectedDutInfo.setupType.contains("SetupClientMode")) {

            WifiConfiguration papWifiConfig = null;

            for (WifiConfiguration wifiConfig : wifiConfigs) {

                if (wifiConfig.SSID != null && wifiConfig.SSID.equalsIgnoreCase("\"" + papSsid + "\"")) {

                    papWifiConfig = wifiConfig;

                    break;
                }
            }

            if (papWifiConfig != null && papWifiConfig.networkId != -1) {

                if (wifiManager.enableNetwork(papWifiConfig.networkId, true)) {

                    AiWizardLog.debug("AiWizard", "wifiManager.enableNetwork() = true");
                }
                else {

                    AiWizardLog.debug("AiWizard", "wifiManager.enableNetwork() = false");
                }
            }

            addKeepAlive = true;
        }

        for (int i = 0; i < wirelessSettings.size(); i++) {

            AiWizardWireless wirelessSetting = (AiWizardWireless) wirelessSettings.get(i);

            if (wirelessSetting.ssid.length() == 0 || wirelessSetting.wpaPsk.length() == 0) {

                continue;
            }

            if (hideWireless5G2 && wirelessSetting.unit.equals("2")) {

                continue;
            }

            WifiConfiguration newWifiConfig = new WifiConfiguration();

            newWifiConfig.SSID = "\"" + wirelessSetting.ssid + "\"";
            newWifiConfig.preSharedKey = "\"" + wirelessSetting.wpaPsk + "\"";

            newWifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

            newWifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            newWifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

            newWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

            newWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            newWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

            newWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            newWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            newWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            newWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

            newWifiConfig.status = WifiConfiguration.Status.DISABLED;

            newWifiConfig.networkId = wifiManager.addNetwork(newWifiConfig);

            AiWizardLog.debug("AiWizard", "addNetwork " + newWifiConfig.SSID + " = " + newWifiConfig.networkId);

            if (wirelessSetting.unit.equals("0")) {

                wifiConfig2g = newWifiConfig;
            }
            else if (wirelessSetting.unit.equals("1")) {

                wifiConfig5g = newWifiConfig;
            }
            else if (wirelessSetting.unit.equals("2")) {

                wifiConfigGuest = newWifiConfig;
            }

            if ((routerModel.contains("BLUE_CAVE") || routerModel.contains("BLUECAVE")) && i == 0) {

                AiWizardLog.debug("AiWizard", "qisAddNetworkToWifiManager connect 5G first and skip 2G");

                continue;
            }

            if (!addKeepAlive && newWifiConfig.networkId != -1) {

                if (wifiManager.enableNetwork(newWifiConfig.networkId, true)) {

                    AiWizardLog.debug("AiWizard", "wifiManager.enableNetwork() = true");

                    addKeepAlive = true;

                    continue;
                }

                AiWizardLog.debug("AiWizard", "wifiManager.enableNetwork() = false");

                savedSsidList.add(newWifiConfig.SSID);

                addKeepAlive = false;

                continue;
            }

            savedSsidList.add(newWifiConfig.SSID);
        }

        return addKeepAlive;
    }

    public boolean wizard1RefreshUnconfiguredDevices(Context context)
    {

        if (context == null) {

            return false;
        }

        unconfiguredDevices.clear();

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {

            return false;
        }

        List<ScanResult> scanResults;

        try {

            scanResults = wifiManager.getScanResults();
        }
        catch (Exception ex) {

            return false;
        }

        if (scanResults == null) {

            return false;
        }

        AiWizardLog.debug("wizard1RefreshUnconfiguredDevices", "scanResults " + scanResults.size());

        for (ScanResult scanResult : scanResults) {

            if (scanResult.SSID == null || scanResult.BSSID == null) {

                continue;
            }

            if (scanResult.SSID.length() == 0 || scanResult.BSSID.length() < 2) {

                continue;
            }

            for (DUTInfo dutInfo : Global.allDutInfos) {

                if (dutInfo.setupType.equalsIgnoreCase("SetupRouter")) {

                    if (!isRouterSsid(scanResult.SSID)) {

                        continue;
                    }
                }
                else {

                    if (scanResult.SSID.indexOf(dutInfo.ssidPrefix) != 0) {

                        continue;
                    }
                }

                AiWizardScanResult foundScanResult = null;

                for (int i = 0; i < unconfiguredDevices.size(); i++) {

                    AiWizardScanResult unconfiguredDevice = (AiWizardScanResult) unconfiguredDevices.get(i);

                    if (scanResult.SSID.equals(unconfiguredDevice.model)
                            && ASStringTool.isMacFuzzyMatchSameSsid(scanResult.BSSID, unconfiguredDevice.ip, unconfiguredDevice.model)) {

                        foundScanResult = unconfiguredDevice;

                        break;
                    }
                }

                AiWizardLog.debug("AiWizard", "scanResult level = " + scanResult.level);

                if (foundScanResult == null) {

                    AiWizardLog.debug("wizard1RefreshUnconfiguredDevices", "Found " + scanResult.SSID + " " + scanResult.BSSID);

                    AiWizardScanResult newAiWizardScanResult = new AiWizardScanResult();

                    newAiWizardScanResult.model = newAiWizardScanResult.name = scanResult.SSID;
                    newAiWizardScanResult.ip = scanResult.BSSID.toUpperCase();
                    newAiWizardScanResult.mac = scanResult.BSSID.toUpperCase();
                    newAiWizardScanResult.scanList.add(scanResult.BSSID.toUpperCase());
                    newAiWizardScanResult.rssi = scanResult.level;
                    newAiWizardScanResult.channel = scanResult.frequency;
                    newAiWizardScanResult.securityType = 5;
                    newAiWizardScanResult.scanResult = scanResult;
                    newAiWizardScanResult.dutInfo = dutInfo;

                    unconfiguredDevices.add(newAiWizardScanResult);
                }
                else {

                    AiWizardLog.debug("wizard1RefreshUnconfiguredDevices", "Found " + scanResult.SSID + " " + scanResult.BSSID + " Merge");

                    if (scanResult.level > foundScanResult.rssi) {

                        AiWizardLog.debug("AiWizard", "scanResult same ssid with update");

                        foundScanResult.ip = scanResult.BSSID.toUpperCase();
                        foundScanResult.mac = scanResult.BSSID.toUpperCase();
                        foundScanResult.scanList.add(scanResult.BSSID.toUpperCase());
                        foundScanResult.rssi = scanResult.level;
                        foundScanResult.channel = scanResult.frequency;
                        foundScanResult.securityType = 5;
                        foundScanResult.scanResult = scanResult;
                        foundScanResult.dutInfo = dutInfo;
                    }
                    else {

                        AiWizardLog.debug("AiWizard", "scanResult same ssid without update");

                        foundScanResult.scanList.add(scanResult.BSSID.toUpperCase());
                    }
                }

                break;
            }
        }

        Collections.sort(unconfiguredDevices, signalComparator);

        AiWizardLog.debug("wizard1RefreshUnconfiguredDevices", "unconfiguredDevices " + unconfiguredDevices.size());

        return true;
    }

    public boolean applySetting()
    {

        AiWizardLog.debug("AiWizard", "qisApplySetting");

        applyStatus = 0;
        applyResult = 0;
        applyTimestamp = 0L;

        if (dutUtil == null) {

            return false;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {

            AiWizardLog.debug("AiWizard", "wifiManager Fail");

            applyStatus = -1;
            applyResult = -1;
            applyTimestamp = System.currentTimeMillis();

            return false;
        }

        AiWizardLog.debug("AiWizard", "wifiManager OK");

        int apiLevel = -1;

        if (aiHomeApiLevel.length() > 0) {

            apiLevel = Integer.parseInt(aiHomeApiLevel);
        }

        if (setupMode.equalsIgnoreCase("Replace") && apiLevel >= 8) {

            AiWizardLog.debug("AiWizard", "qisApplySetting for migrate kit");

            AiWizardLog.debug("AiWizard", setupMode);
            AiWizardLog.debug("AiWizard", operationMode);
            AiWizardLog.debug("AiWizard", "papConfigFileName = " + papConfigFile);

            String cacheDirectoryPath = context.getCacheDir().getPath();

            // session to the parent router that is being replaced
            DUTUtil papDutUtil = new DUTUtil();
            papDutUtil.init("");

            if (papConfigFile.length() == 0) {

                if (!checkPapWifiConnected()) {

                    AiWizardLog.debug("AiWizard", "qisCheckPapWifiConnected Fail");

                    applyStatus = -1;
                    applyResult = -1;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                AiWizardLog.debug("AiWizard", "qisCheckPapWifiConnected OK");

                int errorInt = papDutUtil.hostAddress(routerHost, routerPort, routerFlags);

                if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                    String errorString = DUTUtil.strError(errorInt);

                    AiWizardLog.debug("AiWizard", "hostAddress = " + errorInt);
                    AiWizardLog.debug("AiWizard", "hostAddress errorMessage = " + errorString);

                    applyStatus = -1;
                    applyResult = -1;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                AiWizardLog.debug("AiWizard", "hostAddress OK");

                errorInt = papDutUtil.authorization(adminUser, adminPassword, "");

                if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                    String errorString = DUTUtil.strError(errorInt);

                    AiWizardLog.debug("AiWizard", "authorization = " + errorInt);
                    AiWizardLog.debug("AiWizard", "authorization errorMessage = " + errorString);

                    applyStatus = -1;
                    applyResult = -1;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                AiWizardLog.debug("AiWizard", "authorization OK");

                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date(System.currentTimeMillis());

                String outputFile = cacheDirectoryPath + "/" + backupFilePrefix + "_" + dateFormat.format(date) + ".CFG";

                errorInt = papDutUtil.RT_config_Download(outputFile, 1, 0, null);

                if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                    String errorString = DUTUtil.strError(errorInt);

                    AiWizardLog.debug("AiWizard", "RT_config_Download = " + errorInt);
                    AiWizardLog.debug("AiWizard", "RT_config_Download = " + errorString);

                    applyStatus = -1;
                    applyResult = -1;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                AiWizardLog.debug("AiWizard", "RT_config_Download OK");

                try {

                    Thread.sleep(5000L);
                }
                catch (InterruptedException ex) {

                    ex.printStackTrace();
                }

                papConfigFile = outputFile;
            }

            if (!checkDeviceWifiConnected()) {

                AiWizardLog.debug("AiWizard", "qisCheckDeviceWifiConnected Fail");

                applyStatus = -1;
                applyResult = -1;
                applyTimestamp = System.currentTimeMillis();

                return false;
            }

            AiWizardLog.debug("AiWizard", "qisCheckDeviceWifiConnected OK");

            try {

                int errorInt = dutUtil.RT_config_Upload(papConfigFile, null);

                if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                    String errorString = DUTUtil.strError(errorInt);

                    AiWizardLog.debug("AiWizard", "RT_config_Upload = " + errorInt);
                    AiWizardLog.debug("AiWizard", "RT_config_Upload = " + errorString);

                    applyStatus = -1;
                    applyResult = -1;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                AiWizardLog.debug("AiWizard", "qisApplySetting RT_config_Upload OK");

                try {

                    Thread.sleep(5000L);
                }
                catch (InterruptedException ex) {

                    ex.printStackTrace();
                }

                // remove the downloaded backup
                if (papConfigFile.contains(cacheDirectoryPath)) {

                    try {

                        new File(papConfigFile).delete();

                        AiWizardLog.debug("AiWizard", "qisApplySetting remove file OK");
                    }
                    catch (Exception ex) {

                        AiWizardLog.debug("AiWizard", "qisApplySetting remove file Fail");
                    }
                }
            }
            catch (Exception ex) {

                AiWizardLog.debug("AiWizard", "qisApplySetting for migrate kit exception");

                applyStatus = -1;
                applyResult = -1;
                applyTimestamp = System.currentTimeMillis();

                return false;
            }

            if (operationMode.equalsIgnoreCase("Repeater Mode")) {

                if (!checkPapWifiConnected()) {

                    AiWizardLog.debug("AiWizard", "qisCheckPapWifiConnected Fail");

                    applyStatus = -1;
                    applyResult = -1;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                AiWizardLog.debug("AiWizard", "qisCheckPapWifiConnected OK");

                JSONObject json = JSONUtils.newJsonObject();

                try {

                    json.put("lan_proto", "dhcp");
                    json.put("lan_dnsenable_x", "1");
                }
                catch (Exception ex) {
                }

                int errorInt = papDutUtil.RT_setOperationMode(1, json.toString());

                if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                    String errorString = DUTUtil.strError(errorInt);

                    AiWizardLog.debug("AiWizard", "RT_setOperationMode = " + errorInt);
                    AiWizardLog.debug("AiWizard", "RT_setOperationMode = " + errorString);

                    applyStatus = -1;
                    applyResult = -1;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                AiWizardLog.debug("AiWizard", "RT_setOperationMode OK");

                try {

                    for (int i = 0; i < repeaterWirelessList.size(); i++) {

                        AiWizardWireless wirelessSetup = (AiWizardWireless) repeaterWirelessList.get(i);

                        JSONObject repeaterJson = JSONUtils.newJsonObject();

                        // client settings go with the first band only
                        if (i == 0) {

                            repeaterJson.put("wlc_band", wirelessSetup.unit);
                            repeaterJson.put("wlc_ssid", wirelessSetup.ssid);
                            repeaterJson.put("wlc_auth_mode", "psk2");
                            repeaterJson.put("wlc_crypto", "aes");
                            repeaterJson.put("wlc_wpa_psk", wirelessSetup.wpaPsk);
                            repeaterJson.put("wlc_key", "1");

                            repeaterJson.put("lan_proto", "dhcp");
                            repeaterJson.put("lan_dnsenable_x", "1");
                        }

                        repeaterJson.put("wl_band", wirelessSetup.unit);
                        repeaterJson.put("wl_ssid", wirelessSetup.ssid);
                        repeaterJson.put("wl_auth_mode_x", "psk2");
                        repeaterJson.put("wl_crypto", "aes");
                        repeaterJson.put("wl_wpa_psk", wirelessSetup.wpaPsk);
                        repeaterJson.put("wl_key", "1");

                        String repeaterJsonString = repeaterJson.toString();

                        AiWizardLog.debug("AiWizard", "repeaterJsonString band = " + wirelessSetup.unit);

                        int setErrorInt = papDutUtil.RT_setRepeaterConfig(repeaterJsonString);

                        if (setErrorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                            String errorString = DUTUtil.strError(setErrorInt);

                            AiWizardLog.debug("AiWizard", "RT_setupRepeater = " + setErrorInt);
                            AiWizardLog.debug("AiWizard", "RT_setupRepeater = " + errorString);

                            applyStatus = -1;
                            applyResult = -1;
                            applyTimestamp = System.currentTimeMillis();

                            return false;
                        }

                        AiWizardLog.debug("AiWizard", "RT_setupRepeater OK");
                    }
                }
                catch (Exception ex) {

                    AiWizardLog.debug("AiWizard", "RT_setupRepeater exception");

                    applyStatus = -1;
                    applyResult = -1;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                errorInt = papDutUtil.RT_restartService();

                if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                    String errorString = DUTUtil.strError(errorInt);

                    AiWizardLog.debug("AiWizard", "RT_restartService = " + errorInt);
                    AiWizardLog.debug("AiWizard", "RT_restartService = " + errorString);

                    applyStatus = -1;
                    applyResult = -1;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                AiWizardLog.debug("AiWizard", "RT_restartService OK");
            }
            else if (operationMode.equalsIgnoreCase("AP Mode")) {

                if (!checkPapWifiConnected()) {

                    AiWizardLog.debug("AiWizard", "qisCheckPapWifiConnected Fail");

                    applyStatus = -1;
                    applyResult = -1;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                AiWizardLog.debug("AiWizard", "qisCheckPapWifiConnected OK");

                try {

                    JSONObject json = JSONUtils.newJsonObject();

                    json.put("lan_proto", "dhcp");
                    json.put("lan_dnsenable_x", "1");

                    int errorInt = papDutUtil.RT_setNVRAM(json.toString(), "apply", "");

                    if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                        String errorString = DUTUtil.strError(errorInt);

                        AiWizardLog.debug("AiWizard", "RT_setNVRAM = " + errorInt);
                        AiWizardLog.debug("AiWizard", "RT_setNVRAM = " + errorString);

                        applyStatus = -1;
                        applyResult = -1;
                        applyTimestamp = System.currentTimeMillis();

                        return false;
                    }

                    AiWizardLog.debug("AiWizard", "RT_setNVRAM OK");
                }
                catch (Exception ex) {

                    AiWizardLog.debug("AiWizard", "RT_setNVRAM Exception");

                    applyStatus = -1;
                    applyResult = -1;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                JSONObject json = JSONUtils.newJsonObject();

                try {

                    json.put("lan_proto", "dhcp");
                    json.put("lan_dnsenable_x", "1");
                }
                catch (Exception ex) {
                }

                int errorInt = papDutUtil.RT_setOperationMode(2, json.toString());

                if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                    String errorString = DUTUtil.strError(errorInt);

                    AiWizardLog.debug("AiWizard", "RT_setOperationMode = " + errorInt);
                    AiWizardLog.debug("AiWizard", "RT_setOperationMode = " + errorString);

                    applyStatus = -1;
                    applyResult = -1;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                AiWizardLog.debug("AiWizard", "RT_setOperationMode OK");

                errorInt = papDutUtil.RT_restartService();

                if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                    String errorString = DUTUtil.strError(errorInt);

                    AiWizardLog.debug("AiWizard", "RT_restartService = " + errorInt);
                    AiWizardLog.debug("AiWizard", "RT_restartService = " + errorString);

                    applyStatus = -1;
                    applyResult = -1;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                AiWizardLog.debug("AiWizard", "RT_restartService OK");
            }

            if (context != null) {

                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityManager != null) {

                    connectivityManager.bindProcessToNetwork(null);

                    AiWizardLog.debug("AiWizard", "bindProcessToNetwork null");
                }
            }

            try {

                Thread.sleep(5000L);
            }
            catch (InterruptedException ex) {

                ex.printStackTrace();
            }

            if (currentWifiConfig != null && currentWifiConfig.networkId != WifiConfiguration.INVALID_NETWORK_ID) {

                wifiManager.removeNetwork(currentWifiConfig.networkId);
            }

            if (applyStatus == 0) {

                applyStatus = 1;
                applyResult = 1;
                applyTimestamp = System.currentTimeMillis();
            }

            return true;
        }

        if (setupMode.equalsIgnoreCase("Extend") && apiLevel >= 8) {

            AiWizardLog.debug("AiWizard", "qisApplySetting for migrate kit");

            AiWizardLog.debug("AiWizard", setupMode);
            AiWizardLog.debug("AiWizard", operationMode);
            AiWizardLog.debug("AiWizard", "qisPapSSID = " + papSsid);

            try {

                if (operationMode.equalsIgnoreCase("Repeater Mode")) {

                    JSONObject json = JSONUtils.newJsonObject();

                    json.put("lan_proto", "dhcp");
                    json.put("lan_dnsenable_x", "1");

                    int errorInt = dutUtil.RT_setOperationMode(1, json.toString());

                    if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                        String errorString = DUTUtil.strError(errorInt);

                        AiWizardLog.debug("AiWizard", "RT_setOperationMode = " + errorInt);
                        AiWizardLog.debug("AiWizard", "RT_setOperationMode = " + errorString);

                        applyStatus = -1;
                        applyResult = -1;
                        applyTimestamp = System.currentTimeMillis();

                        return false;
                    }

                    AiWizardLog.debug("AiWizard", "RT_setOperationMode OK " + 1);

                    for (int i = 0; i < wirelessSettings.size(); i++) {

                        AiWizardWireless wirelessSetup = (AiWizardWireless) wirelessSettings.get(i);

                        JSONObject repeaterJson = JSONUtils.newJsonObject();

                        // client settings go with the first band only
                        if (i == 0) {

                            repeaterJson.put("wlc_band", String.valueOf(i));
                            repeaterJson.put("wlc_ssid", papSsid);
                            repeaterJson.put("wlc_auth_mode", "psk2");
                            repeaterJson.put("wlc_crypto", "aes");
                            repeaterJson.put("wlc_wpa_psk", papPassword);
                            repeaterJson.put("wlc_key", "1");

                            repeaterJson.put("lan_proto", "dhcp");
                            repeaterJson.put("lan_dnsenable_x", "1");
                        }

                        repeaterJson.put("wl_band", String.valueOf(i));
                        repeaterJson.put("wl_ssid", wirelessSetup.ssid);
                        repeaterJson.put("wl_auth_mode_x", "psk2");
                        repeaterJson.put("wl_crypto", "aes");
                        repeaterJson.put("wl_wpa_psk", wirelessSetup.wpaPsk);
                        repeaterJson.put("wl_key", "1");

                        int setErrorInt = dutUtil.RT_setRepeaterConfig(repeaterJson.toString());

                        if (setErrorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                            AiWizardLog.debug("AiWizard", "RT_setupRepeater errorMessage = " + DUTUtil.strError(setErrorInt));
                        }
                    }

                    if (!setLoginAccount()) {

                        applyStatus = -1;
                        applyResult = -1;
                        applyTimestamp = System.currentTimeMillis();

                        return false;
                    }

                    enableXSetting();

                    errorInt = dutUtil.RT_restartService();

                    if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                        AiWizardLog.debug("AiWizard", "RT_restartService errorMessage = " + DUTUtil.strError(errorInt));

                        applyStatus = -1;
                        applyResult = -1;
                        applyTimestamp = System.currentTimeMillis();

                        return false;
                    }

                    AiWizardLog.debug("AiWizard", "RT_restartService");
                }
                else if (operationMode.equalsIgnoreCase("AP Mode")) {

                    if (!setLoginAccount()) {

                        applyStatus = -1;
                        applyResult = -1;
                        applyTimestamp = System.currentTimeMillis();

                        return false;
                    }

                    if (!setWifiSettings()) {

                        applyStatus = -1;
                        applyResult = -1;
                        applyTimestamp = System.currentTimeMillis();

                        return false;
                    }

                    enableXSetting();

                    try {

                        JSONObject json = JSONUtils.newJsonObject();

                        json.put("lan_proto", "dhcp");
                        json.put("lan_dnsenable_x", "1");

                        int errorInt = dutUtil.RT_setNVRAM(json.toString(), "apply", "");

                        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                            String errorString = DUTUtil.strError(errorInt);

                            AiWizardLog.debug("AiWizard", "RT_setNVRAM = " + errorInt);
                            AiWizardLog.debug("AiWizard", "RT_setNVRAM = " + errorString);

                            applyStatus = -1;
                            applyResult = -1;
                            applyTimestamp = System.currentTimeMillis();

                            return false;
                        }

                        AiWizardLog.debug("AiWizard", "RT_setNVRAM OK");
                    }
                    catch (Exception ex) {

                        AiWizardLog.debug("AiWizard", "RT_setNVRAM Exception");

                        applyStatus = -1;
                        applyResult = -1;
                        applyTimestamp = System.currentTimeMillis();

                        return false;
                    }

                    JSONObject json = JSONUtils.newJsonObject();

                    json.put("lan_proto", "dhcp");
                    json.put("lan_dnsenable_x", "1");

                    int errorInt = dutUtil.RT_setOperationMode(2, json.toString());

                    if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                        String errorString = DUTUtil.strError(errorInt);

                        AiWizardLog.debug("AiWizard", "RT_setOperationMode = " + errorInt);
                        AiWizardLog.debug("AiWizard", "RT_setOperationMode = " + errorString);

                        applyStatus = -1;
                        applyResult = -1;
                        applyTimestamp = System.currentTimeMillis();

                        return false;
                    }

                    AiWizardLog.debug("AiWizard", "RT_setOperationMode OK " + 2);

                    errorInt = dutUtil.RT_restartService();

                    if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                        AiWizardLog.debug("AiWizard", "RT_restartService errorMessage = " + DUTUtil.strError(errorInt));

                        applyStatus = -1;
                        applyResult = -1;
                        applyTimestamp = System.currentTimeMillis();

                        return false;
                    }

                    AiWizardLog.debug("AiWizard", "RT_restartService");
                }
            }
            catch (Exception ex) {

                AiWizardLog.debug("AiWizard", "qisApplySetting for migrate kit exception");

                applyStatus = -1;
                applyResult = -1;
                applyTimestamp = System.currentTimeMillis();

                return false;
            }

            if (context != null) {

                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityManager != null) {

                    connectivityManager.bindProcessToNetwork(null);

                    AiWizardLog.debug("AiWizard", "bindProcessToNetwork null");
                }
            }

            try {

                Thread.sleep(4000L);
            }
            catch (InterruptedException ex) {

                ex.printStackTrace();
            }

            if (currentWifiConfig != null && currentWifiConfig.networkId != WifiConfiguration.INVALID_NETWORK_ID) {

                wifiManager.removeNetwork(currentWifiConfig.networkId);
            }

            if (applyStatus == 0) {

                applyStatus = 1;
                applyResult = 1;
                applyTimestamp = System.currentTimeMillis();
            }

            return true;
        }

        if (!selectedDutInfo.setupType.contains("SetupRepeater") && !selectedDutInfo.setupType.contains("SetupClientMode")) {

            setLanguage();

            if (elinkSupport && routerEnableE == 1 && routerAmasDisable == 0) {

                disableELink();
            }

            // each step is retried once after the device Wi-Fi is back
            if (!setWanType()) {

                if (!checkDeviceWifiConnected()) {

                    applyStatus = -1;
                    applyResult = -21;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                if (!setWanType()) {

                    applyStatus = -1;
                    applyResult = -22;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }
            }

            if (!setLoginAccount()) {

                if (!checkDeviceWifiConnected()) {

                    applyStatus = -1;
                    applyResult = -31;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                if (!setLoginAccount()) {

                    applyStatus = -1;
                    applyResult = -32;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }
            }

            boolean blueCaveRouter = routerModel.contains("BLUE_CAVE") || routerModel.contains("BLUECAVE");

            if (!blueCaveRouter && !setWifiSettings()) {

                if (!checkDeviceWifiConnected()) {

                    applyStatus = -1;
                    applyResult = -41;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                if (!setWifiSettings()) {

                    applyStatus = -1;
                    applyResult = -42;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }
            }

            if (elevenAxSupport && !heFeaturesHidden && highEfficiencyEnabled && !setHighEfficiencyFrame()) {

                if (!checkDeviceWifiConnected()) {

                    applyStatus = -1;
                    applyResult = -43;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                setHighEfficiencyFrame();
            }

            if (!enableXSetting()) {

                if (!checkDeviceWifiConnected()) {

                    applyStatus = -1;
                    applyResult = -51;
                    applyTimestamp = System.currentTimeMillis();

                    return false;
                }

                enableXSetting();
            }

            if (vlanTagSupported && vlanTagProfile != null) {

                setVlanTagProfile(vlanTagSwitch);

                if (movistarEnabled) {

                    setVlanTagMovistarConfig(0);
                    setVlanTagMovistarConfig(1);
                }
            }

            if (blueCaveRouter) {

                setBlueCaveWifiSettings();
            }
            else if (!restartService()) {

                AiWizardLog.debug("AiWizard", "qisRouterRestartService false after applying!");
            }

            if (context != null) {

                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityManager != null) {

                    connectivityManager.bindProcessToNetwork(null);

                    AiWizardLog.debug("AiWizard", "bindProcessToNetwork null");
                }
            }

            if (currentWifiConfig != null && currentWifiConfig.networkId != WifiConfiguration.INVALID_NETWORK_ID) {

                wifiManager.removeNetwork(currentWifiConfig.networkId);
            }

            if (applyStatus == 0) {

                applyStatus = 1;
                applyResult = 1;
                applyTimestamp = System.currentTimeMillis();
            }

            return true;
        }

        if (!setRepeaterPapAndWifiSettings()) {

            if (!checkDeviceWifiConnected()) {

                applyStatus = -1;
                applyResult = -1;
                applyTimestamp = System.currentTimeMillis();

                return false;
            }

            if (!setRepeaterPapAndWifiSettings()) {

                applyStatus = -1;
                applyResult = -1;
                applyTimestamp = System.currentTimeMillis();

                return false;
            }
        }

        if (context != null) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {

                connectivityManager.bindProcessToNetwork(null);

                AiWizardLog.debug("AiWizard", "bindProcessToNetwork null");
            }
        }

        try {

            Thread.sleep(4000L);
        }
        catch (InterruptedException ex) {

            ex.printStackTrace();
        }

        if (currentWifiConfig != null && currentWifiConfig.networkId != WifiConfiguration.INVALID_NETWORK_ID) {

            wifiManager.removeNetwork(currentWifiConfig.networkId);
        }

        if (applyStatus == 0) {

            applyStatus = 1;
            applyResult = 1;
            applyTimestamp = System.currentTimeMillis();
        }

        return true;
    }

    public boolean applySettingAsync()
    {

        Thread thread = new Thread()
        {

            @Override
            public void run()
            {

                super.run();

                synchronized (AiWizardEngine.this.dutUtil) {

                    AiWizardEngine.this.applySetting();

                    Context context = AiWizardEngine.this.context;

                    if (context != null) {

                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                        if (connectivityManager != null) {

                            connectivityManager.bindProcessToNetwork(null);

                            AiWizardLog.debug("AiWizard", "bindProcessToNetwork null");
                        }
                    }

                    LogUtils.saveLogcat("AiHome:D AiHomeEngine:D ASDevice:D AiWizard:D AppGlobalNatnlInstance:D AAEWebAPI:D NatnlHelper:D",
                            AiHomeEngine.getInstance().filesDirPath, "app_connection_log.txt", true);
                }
            }
        };

        thread.start();

        return true;
    }

    public boolean checkDeviceWifiConnected()
    {

        if (context == null) {

            return false;
        }

        int loopCount = 0;
        boolean wifiConnected = false;

        do {

            if (applyStatus != 0) {

                return false;
            }

            try {

                Thread.sleep(4000L);
            }
            catch (InterruptedException ex) {

                ex.printStackTrace();
            }

            if (++loopCount > 15) {

                AiWizardLog.debug("AiWizard", "qisCheckDeviceWifiConnected false loopCount = " + loopCount);

                return false;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {

                continue;
            }

            Network[] networks = connectivityManager.getAllNetworks();

            if (networks == null) {

                continue;
            }

            // bind the process to the first Wi-Fi network
            boolean isConnected = false;
            boolean isWiFi = false;

            for (Network network : networks) {

                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

                if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {

                    continue;
                }

                isConnected = networkInfo.isConnected();
                isWiFi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

                AiWizardLog.debug("AiWizard", networkInfo.toString());

                AiWizardLog.debug("AiWizard", "isConnected = " + isConnected + ", isWiFi = " + isWiFi);

                connectivityManager.bindProcessToNetwork(network);
                AiWizardLog.debug("AiWizard", "bindProcessToNetwork");

                break;
            }

            if (isConnected && isWiFi) {

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                if (wifiManager == null) {

                    continue;
                }

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                if (wifiInfo != null) {

                    AiWizardLog.debug("AiWizard", wifiInfo.toString());

                    String connectedWifiSsid = (wifiInfo.getSSID() != null ? wifiInfo.getSSID() : "");
                    String connectedWifiBssid = (wifiInfo.getBSSID() != null ? wifiInfo.getBSSID() : "");

                    connectedWifiSsid = connectedWifiSsid.replace("\"", "");
                    AiWizardLog.debug("AiWizard", connectedWifiSsid + " " + connectedWifiBssid);

                    if (selectedScanResult.model.equals(connectedWifiSsid)
                            && ASStringTool.isMacFuzzyMatchSameSsid(selectedScanResult.ip, connectedWifiBssid, connectedWifiSsid)) {

                        wifiConnected = true;
                    }
                }
            }

            if (!wifiConnected) {

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null && currentWifiConfig != null && currentWifiConfig.networkId != -1) {

                    wifiManager.disconnect();

                    try {

                        Thread.sleep(2000L);
                    }
                    catch (Exception ex) {
                    }

                    AiWizardLog.debug("AiWizard", "qisCheckDeviceWifiConnected disconnect network");

                    if (wifiManager.enableNetwork(currentWifiConfig.networkId, true)) {

                        AiWizardLog.debug("AiWizard", "qisCheckDeviceWifiConnected enableNetwork true " + currentWifiConfig.networkId);
                    }
                    else {

                        AiWizardLog.debug("AiWizard", "qisCheckDeviceWifiConnected enableNetwork false " + currentWifiConfig.networkId);
                    }
                }
            }
        }
        while (!wifiConnected);

        return true;
    }

    public boolean checkPapWifiConnected()
    {

        if (context == null) {

            return false;
        }

        int loopCount = 0;
        boolean wifiConnected = false;

        do {

            if (applyStatus != 0) {

                return false;
            }

            try {

                Thread.sleep(4000L);
            }
            catch (InterruptedException ex) {

                ex.printStackTrace();
            }

            if (++loopCount > 15) {

                AiWizardLog.debug("AiWizard", "qisCheckPapWifiConnected false loopCount = " + loopCount);

                return false;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {

                continue;
            }

            Network[] networks = connectivityManager.getAllNetworks();

            if (networks == null) {

                continue;
            }

            // bind the process to the first Wi-Fi network
            boolean isConnected = false;
            boolean isWiFi = false;

            for (Network network : networks) {

                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

                if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {

                    continue;
                }

                isConnected = networkInfo.isConnected();
                isWiFi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

                AiWizardLog.debug("AiWizard", networkInfo.toString());

                AiWizardLog.debug("AiWizard", "isConnected = " + isConnected + ", isWiFi = " + isWiFi);

                connectivityManager.bindProcessToNetwork(network);
                AiWizardLog.debug("AiWizard", "bindProcessToNetwork");

                break;
            }

            if (isConnected && isWiFi) {

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                if (wifiManager == null) {

                    continue;
                }

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                if (wifiInfo != null) {

                    AiWizardLog.debug("AiWizard", wifiInfo.toString());

                    String connectedWifiSsid = (wifiInfo.getSSID() != null ? wifiInfo.getSSID() : "");
                    String connectedWifiBssid = (wifiInfo.getBSSID() != null ? wifiInfo.getBSSID() : "");

                    AiWizardLog.debug("AiWizard", connectedWifiSsid.replace("\"", "") + " " + connectedWifiBssid);

                    if (wifiInfo.getNetworkId() == savedNetworkId) {

                        wifiConnected = true;
                    }
                }
            }

            if (!wifiConnected) {

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null && savedNetworkId != -1) {

                    if (wifiManager.enableNetwork(savedNetworkId, true)) {

                        AiWizardLog.debug("AiWizard", "qisCheckPapWifiConnected enableNetwork true " + savedNetworkId);
                    }
                    else {

                        AiWizardLog.debug("AiWizard", "qisCheckPapWifiConnected enableNetwork false " + savedNetworkId);
                    }
                }
            }
        }
        while (!wifiConnected);

        return true;
    }

    public boolean connectToDevice()
    {

        AiWizardLog.debug("AiWizard", "qisConnectToDevice");

        connectionState = 0;
        connectionTimestamp = 0L;

        if (context == null) {

            return false;
        }

        if (selectedScanResult == null) {

            return false;
        }

        getPapSsid();

        connectToDeviceWifi();

        int loopCount = 0;
        boolean wifiConnected = false;

        do {

            if (connectionState != 0) {

                return false;
            }

            try {

                Thread.sleep(4000L);
            }
            catch (InterruptedException ex) {

                ex.printStackTrace();
            }

            if (++loopCount > 30) {

                AiWizardLog.debug("AiWizard", "qisConnectToDevice false loopCount = " + loopCount);

                return false;
            }

            if (context == null) {

                AiWizardLog.debug("AiWizard", "qisConnectToDevice qisContext null");

                return false;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {

                continue;
            }

            Network[] networks = connectivityManager.getAllNetworks();

            if (networks == null) {

                continue;
            }

            // bind the process to the first Wi-Fi network
            boolean isConnected = false;
            boolean isWiFi = false;

            for (Network network : networks) {

                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

                if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {

                    continue;
                }

                isConnected = networkInfo.isConnected();
                isWiFi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

                AiWizardLog.debug("AiWizard", networkInfo.toString());

                AiWizardLog.debug("AiWizard", "isConnected = " + isConnected + ", isWiFi = " + isWiFi);

                connectivityManager.bindProcessToNetwork(network);
                AiWizardLog.debug("AiWizard", "bindProcessToNetwork");

                break;
            }

            if (isConnected && isWiFi) {

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                if (wifiManager == null) {

                    continue;
                }

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                if (wifiInfo != null) {

                    AiWizardLog.debug("AiWizard", wifiInfo.toString());

                    String connectedWifiSsid = (wifiInfo.getSSID() != null ? wifiInfo.getSSID() : "");
                    String connectedWifiBssid = (wifiInfo.getBSSID() != null ? wifiInfo.getBSSID() : "");

                    connectedWifiSsid = connectedWifiSsid.replace("\"", "");
                    AiWizardLog.debug("AiWizard", connectedWifiSsid + " " + connectedWifiBssid);

                    if (selectedScanResult.model.equals(connectedWifiSsid)
                            && ASStringTool.isMacFuzzyMatchSameSsid(selectedScanResult.ip, connectedWifiBssid, connectedWifiSsid)) {

                        wifiConnected = true;
                    }
                }
            }

            if (!wifiConnected) {

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null && currentWifiConfig != null && currentWifiConfig.networkId != -1) {

                    wifiManager.disconnect();

                    try {

                        Thread.sleep(2000L);
                    }
                    catch (Exception ex) {
                    }

                    AiWizardLog.debug("AiWizard", "qisConnectToDevice disconnect network");

                    if (wifiManager.enableNetwork(currentWifiConfig.networkId, true)) {

                        AiWizardLog.debug("AiWizard", "qisConnectToDevice enableNetwork true " + currentWifiConfig.networkId);
                    }
                    else {

                        AiWizardLog.debug("AiWizard", "qisConnectToDevice enableNetwork false " + currentWifiConfig.networkId);
                    }
                }
            }
        }
        while (!wifiConnected);

        getCurrentGateway();

        if (connectionState == 0) {

            connectionState = 1;
            connectionTimestamp = System.currentTimeMillis();
        }

        return true;
    }

    public boolean connectToDeviceAsync()
    {

        Thread thread = new Thread()
        {

            @Override
            public void run()
            {

                super.run();

                AiWizardEngine.this.connectToDevice();
            }
        };

        thread.start();

        return true;
    }

    public boolean connectToDeviceWifi()
    {

        AiWizardLog.debug("AiWizard", "qisConnectToDeviceWifi");

        if (context == null) {

            return false;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {

            return false;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        boolean wifiConnected = false;
        int connectedNetworkId = WifiConfiguration.INVALID_NETWORK_ID;

        if (wifiInfo != null) {

            String connectedWifiSsid = (wifiInfo.getSSID() != null ? wifiInfo.getSSID() : "");
            String connectedWifiBssid = (wifiInfo.getBSSID() != null ? wifiInfo.getBSSID() : "");
            connectedNetworkId = wifiInfo.getNetworkId();

            connectedWifiSsid = connectedWifiSsid.replace("\"", "");

            AiWizardLog.debug("AiWizard", "currentSSID = " + connectedWifiSsid);
            AiWizardLog.debug("AiWizard", "currentBSSID = " + connectedWifiBssid);
            AiWizardLog.debug("AiWizard", "currentNetworkId = " + connectedNetworkId);

            wifiConnected = selectedScanResult.model.equals(connectedWifiSsid)
                    && ASStringTool.isMacFuzzyMatchSameSsid(selectedScanResult.ip, connectedWifiBssid, connectedWifiSsid);
        }

        if (wifiConnected) {

            List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();

            if (wifiConfigs != null) {

                for (WifiConfiguration wifiConfig : wifiConfigs) {

                    if (wifiConfig.SSID == null || wifiConfig.networkId != connectedNetworkId) {

                        continue;
                    }

                    currentWifiConfig = wifiConfig;

                    break;
                }
            }

            if (currentWifiConfig != null) {

                if (ipConflictState == 1) {

                    wifiManager.disconnect();
                    ipConflictState = 2;
                }

                return true;
            }
        }

        wifiManager.disconnect();

        List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();

        if (wifiConfigs == null) {

            return false;
        }

        // remove the device network and remember the networks that were enabled
        for (WifiConfiguration wifiConfig : wifiConfigs) {

            if (wifiConfig.SSID == null) {

                continue;
            }

            if (wifiConfig.SSID.equalsIgnoreCase("\"" + selectedScanResult.model + "\"")) {

                wifiManager.removeNetwork(wifiConfig.networkId);

                continue;
            }

            if (wifiConfig.status == WifiConfiguration.Status.ENABLED) {

                savedSsidList.add(wifiConfig.SSID);
            }
        }

        wifiManager.saveConfiguration();

        WifiConfiguration newWifiConfig = new WifiConfiguration();

        newWifiConfig.SSID = "\"" + selectedScanResult.model + "\"";

        newWifiConfig.allowedAuthAlgorithms.clear();
        newWifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

        newWifiConfig.allowedKeyManagement.clear();
        newWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        newWifiConfig.status = WifiConfiguration.Status.ENABLED;

        newWifiConfig.networkId = wifiManager.addNetwork(newWifiConfig);

        AiWizardLog.debug("AiWizard", "addNetwork " + newWifiConfig.SSID + " = " + newWifiConfig.networkId);

        // the network may already be owned by another app; reuse the existing entry
        if (newWifiConfig.networkId == WifiConfiguration.INVALID_NETWORK_ID) {

            List<WifiConfiguration> existingWifiConfigs = wifiManager.getConfiguredNetworks();

            if (existingWifiConfigs != null) {

                for (WifiConfiguration wifiConfig : existingWifiConfigs) {

                    if (wifiConfig.SSID == null || !wifiConfig.SSID.equalsIgnoreCase("\"" + selectedScanResult.model + "\"")) {

                        continue;
                    }

                    AiWizardLog.debug("AiWizard", "addNetwork " + wifiConfig.SSID + " = " + wifiConfig.networkId);

                    newWifiConfig = wifiConfig;

                    break;
                }
            }
        }

        currentWifiConfig = newWifiConfig;

        if (newWifiConfig.networkId != WifiConfiguration.INVALID_NETWORK_ID) {

            if (wifiManager.enableNetwork(newWifiConfig.networkId, true)) {

                AiWizardLog.debug("AiWizard", "wifiManager.enableNetwork() = true");
            }
            else {

                AiWizardLog.debug("AiWizard", "wifiManager.enableNetwork() = false");
            }
        }

        return true;
    }

    public boolean fixIpConflict()
    {
        AiWizardLog.debug("AiWizard", "qisFixIPConflict");

        ipConflictState = 0;
        ipConflictTimestamp = 0L;

        DUTUtil dutUtil = this.dutUtil;

        if (dutUtil == null) {

            return false;
        }

        int errorInt = dutUtil.RT_fixLanIPconfict();

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "RT_fixLanIPconfict errorMessage = " + DUTUtil.strError(errorInt));

            ipConflictState = -1;
            ipConflictTimestamp = System.currentTimeMillis();

            return false;
        }

        if (ipConflictState == 0) {

            ipConflictState = 1;
            ipConflictTimestamp = System.currentTimeMillis();
        }

        return true;
    }

    public boolean fixIpConflictAsync()
    {
        Thread thread = new Thread()
        {

            @Override
            public void run()
            {

                super.run();

                synchronized (AiWizardEngine.this.dutUtil) {

                    AiWizardEngine.this.fixIpConflict();
                }
            }
        };

        thread.start();

        return true;
    }

    public boolean getApListAll()
    {
        AiWizardLog.debug("AiWizard", "qisGetAPList");

        int apiLevel = aiHomeApiLevel.length() > 0 ? Integer.parseInt(aiHomeApiLevel) : -1;

        if (apiLevel > 0) {

            if (dutUtil.RT_startAPList() != DUTUtil.DUT_RESULT_SUCCESS) {

                AiWizardLog.debug("AiWizard", "RT_startAPList exception");

                return false;
            }

            // wait for the router to finish the site survey
            try {

                Thread.sleep(20000L);
            }
            catch (InterruptedException ex) {

                ex.printStackTrace();
            }

            StringBuilder retJsonBuffer = new StringBuilder();

            int errorInt = dutUtil.RT_getAPList(retJsonBuffer);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                String errorString = DUTUtil.strError(errorInt);

                AiWizardLog.debug("AiWizard", "RT_getAPList = " + errorInt);
                AiWizardLog.debug("AiWizard", "RT_getAPList errorMessage = " + errorString);

                return false;
            }

            try {

                JSONArray apArray = JSONUtils.parseJson(retJsonBuffer.toString()).getJSONArray("get_ap_info");

                if (apArray != null) {

                    for (int i = 0; i < apArray.length(); i++) {

                        JSONObject apJson = apArray.getJSONObject(i);

                        String ssid = apJson.has("SSID") ? apJson.getString("SSID") : "";
                        String bssid = apJson.has("MACAddress") ? apJson.getString("MACAddress") : "";
                        String rssi = apJson.has("RSSI") ? apJson.getString("RSSI") : "0";

                        if (ssid.trim().isEmpty()) {

                            continue;
                        }

                        try {

                            ssid = URLDecoder.decode(ssid, "utf-8");
                        }
                        catch (Exception ex) {
                        }

                        AiWizardScanResult scanResult = new AiWizardScanResult();

                        scanResult.model = ssid;
                        scanResult.ip = bssid;
                        scanResult.rssi = Integer.parseInt(rssi);
                        scanResult.scanResultInfo = null;

                        scannedApList.add(scanResult);
                    }
                }
            }
            catch (Exception ex) {

                AiWizardLog.debug("AiWizard", "RT_getAPList json exception");
            }
        }
        else {

            ArrayList<SCANRESULT_INFO> apList = new ArrayList<>();

            try {

                int errorInt = dutUtil.getAPList(apList);

                if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                    String errorString = DUTUtil.strError(errorInt);

                    AiWizardLog.debug("AiWizard", "getAPList = " + errorInt);
                    AiWizardLog.debug("AiWizard", "getAPList errorMessage = " + errorString);

                    return false;
                }
            }
            catch (Exception ex) {

                AiWizardLog.debug("AiWizard", "qisGetAPList exception");

                return false;
            }

            for (int i = 0; i < apList.size(); i++) {

                SCANRESULT_INFO scanResultInfo = apList.get(i);

                if (scanResultInfo.ssid.trim().isEmpty()) {

                    continue;
                }

                try {

                    scanResultInfo.ssid = URLDecoder.decode(scanResultInfo.ssid, "utf-8");
                }
                catch (Exception ex) {
                }

                AiWizardScanResult scanResult = new AiWizardScanResult();

                scanResult.model = scanResultInfo.ssid;
                scanResult.ip = scanResultInfo.bssid;
                scanResult.rssi = scanResultInfo.singal;
                scanResult.scanResultInfo = scanResultInfo;

                scannedApList.add(scanResult);
            }
        }

        Collections.sort(scannedApList, signalComparator);
        Collections.sort(scannedApList, ssidComparator);

        for (int i = 0; i < scannedApList.size(); i++) {

            AiWizardScanResult scanResult = (AiWizardScanResult) scannedApList.get(i);
        }

        return true;
    }

    public boolean getAiHomeApiLevel()
    {

        AiWizardLog.debug("AiWizard", "qisGetAiHomeAPILevel");

        try {

            DUTUtilInteger aiHOMEAPILevel = new DUTUtilInteger(0);

            int errorInt = dutUtil.RT_getAiHomeAPILevelExt(aiHOMEAPILevel);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                String errorString = DUTUtil.strError(errorInt);

                AiWizardLog.debug("AiWizard", "RT_getAiHomeAPILevelExt = " + errorInt);
                AiWizardLog.debug("AiWizard", "RT_getAiHomeAPILevelExt = " + errorString);

                return false;
            }

            aiHomeApiLevel = String.valueOf(aiHOMEAPILevel.getIntvalue());

            AiWizardLog.debug("AiWizard", "AiHOMEAPILevel = " + aiHomeApiLevel);

            return true;
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "qisGetAiHomeAPILevel exception");

            return false;
        }
    }

    public boolean getBundleInfo()
    {
        AiWizardLog.debug("AiWizard", "qisGetBundleInfo");

        try {

            StringBuilder retJsonBuffer = new StringBuilder();

            int errorInt = dutUtil.RT_getNVRAM("amas_bdl;amas_bdlkey", retJsonBuffer);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                String errorString = DUTUtil.strError(errorInt);

                AiWizardLog.debug("AiWizard", "qisGetAmasBundleInfo = " + errorInt);
                AiWizardLog.debug("AiWizard", "qisGetAmasBundleInfo = " + errorString);

                return false;
            }

            JSONObject json = JSONUtils.parseJson(retJsonBuffer.toString());

            if (json.has("amas_bdl")) {

                amasBundleNumber = json.getString("amas_bdl");
            }

            if (json.has("amas_bdlkey")) {

                amasBundleKey = json.getString("amas_bdlkey");
            }
        }
        catch (JSONException ex) {

            AiWizardLog.debug("AiWizard", "qisGetAmasBundleInfo exception");

            ex.printStackTrace();

            return false;
        }

        int bundleNumber;

        try {

            bundleNumber = amasBundleNumber.length() > 0 ? Integer.parseInt(amasBundleNumber) : 0;
        }
        catch (Exception ex) {

            bundleNumber = 0;
        }

        hideWireless5G2 = bundleNumber >= 2 && amasBundleKey.length() > 0;

        AiWizardLog.debug("AiWizard", "qisRouterAmasBundleNumber = " + amasBundleNumber);
        AiWizardLog.debug("AiWizard", "qisHideWireless5G2ForAmasBundle = " + hideWireless5G2);

        return true;
    }

    public boolean getCurrentGateway()
    {
        AiWizardLog.debug("AiWizard", "qisGetCurrentGateway");

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {

            return false;
        }

        AiWizardLog.debug("AiWizard", wifiManager.getConnectionInfo().toString());

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        AiWizardLog.debug("AiWizard", dhcpInfo.toString());

        // the gateway address is stored with the first octet in the lowest byte
        int gateway = dhcpInfo.gateway;

        String gatewayAddress = String.format("%d.%d.%d.%d",
                gateway & 0xff,
                gateway >> 8 & 0xff,
                gateway >> 16 & 0xff,
                gateway >> 24 & 0xff);

        AiWizardLog.debug("AiWizard", "gateway " + gatewayAddress);

        gatewayIp = gatewayAddress;

        return true;
    }

    public boolean getFirmwareInfo()
    {
        AiWizardLog.debug("AiWizard", "qisGetFirmwareInfo");

        if (selectedDutInfo.setupType.contains("SetupRepeater") || selectedDutInfo.setupType.contains("SetupClientMode")) {

            return true;
        }

        StringBuilder retJsonBuffer = new StringBuilder();

        int errorInt = dutUtil.RT_firmwareInfo(retJsonBuffer);

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "RT_firmwareInfo = " + errorInt);
            AiWizardLog.debug("AiWizard", "RT_firmwareInfo errorMessage = " + DUTUtil.strError(errorInt));

            return false;
        }

        AiWizardLog.debug("AiWizard", "qisDutUtil.RT_firmwareInfo = " + retJsonBuffer.toString());

        deviceInfoText = "\n" + retJsonBuffer.toString();

        try {

            JSONObject json = JSONUtils.parseJson(retJsonBuffer.toString());

            String firmver = json.has("firmver") ? json.getString("firmver") : "";
            String buildno = json.has("buildno") ? json.getString("buildno") : "";
            String extendno = json.has("extendno") ? json.getString("extendno") : "";

            AiWizardLog.debug("AiWizard", "firmver = " + firmver);
            AiWizardLog.debug("AiWizard", "buildno = " + buildno);
            AiWizardLog.debug("AiWizard", "extendno = " + extendno);

            if (firmver.length() > 0 && buildno.length() > 0 && extendno.length() > 0) {

                firmwareVersion = firmver + "." + buildno + "_" + extendno;
            }
        }
        catch (JSONException ex) {

            ex.printStackTrace();
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "routerGetRouterFirmwareInfo exception");
        }

        StringBuilder extNumberBuffer = new StringBuilder();

        errorInt = dutUtil.RT_firmwareExtNumber(extNumberBuffer);

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "RT_firmwareExtNumber = " + errorInt);
            AiWizardLog.debug("AiWizard", "RT_firmwareExtNumber errorMessage = " + DUTUtil.strError(errorInt));

            return false;
        }

        AiWizardLog.debug("AiWizard", "RT_firmwareExtNumber = " + extNumberBuffer.toString());

        deviceInfoText = "\n" + extNumberBuffer.toString();

        return true;
    }

    public boolean getHighEfficiencyFrame()
    {
        AiWizardLog.debug("AiWizard", "qisGetHighEfficiencyFrame");

        if ((aiHomeApiLevel.length() > 0 ? Integer.parseInt(aiHomeApiLevel) : -1) < 17) {

            AiWizardLog.debug("AiWizard", "qisGetHighEfficiencyFrame api level skip");

            return true;
        }

        if (!elevenAxSupport) {

            AiWizardLog.debug("AiWizard", "qisGetHighEfficiencyFrame rc not support");

            return true;
        }

        try {

            StringBuilder retJsonBuffer = new StringBuilder();

            int errorInt = dutUtil.RT_getHighEfficiencyFrame(retJsonBuffer);

            if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

                String errorString = DUTUtil.strError(errorInt);

                AiWizardLog.debug("AiWizard", "RT_getHighEfficiencyFrame = " + errorInt);
                AiWizardLog.debug("AiWizard", "RT_getHighEfficiencyFrame = " + errorString);

                return false;
            }

            highEfficiencyJson = retJsonBuffer.toString();

            AiWizardLog.debug("AiWizard", highEfficiencyJson);
            AiWizardLog.debug("AiWizard", "qisGetHighEfficiencyFrame OK");

            return true;
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "qisGetHighEfficiencyFrame exception");

            ex.printStackTrace();

            return false;
        }
    }

    public boolean getPapSsid()
    {
        AiWizardLog.debug("AiWizard", "qisGetPapSSID");

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {

            return false;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        AiWizardLog.debug("AiWizard", wifiInfo.toString());

        String ssid = wifiInfo.getSSID() != null ? wifiInfo.getSSID() : "";

        if (ssid.equalsIgnoreCase("0x") || ssid.equalsIgnoreCase("<unknown ssid>")) {

            papSsid = "";

            return true;
        }

        String unquotedSsid = ssid.replace("\"", "");

        if (!ASStringTool.isSsidValid(unquotedSsid, utf8SsidSupport)) {

            papSsid = "";

            return true;
        }

        papSsid = unquotedSsid;

        return true;
    }

    public boolean getRcSupport()
    {
        AiWizardLog.debug("AiWizard", "qisGetRCSupport");

        StringBuilder retJsonBuffer = new StringBuilder();

        int errorInt = dutUtil.RT_getRCSupport(retJsonBuffer);

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            String errorString = DUTUtil.strError(errorInt);

            AiWizardLog.debug("AiWizard", "RT_getRCSupport = " + errorInt);
            AiWizardLog.debug("AiWizard", "RT_getRCSupport = " + errorString);

            return false;
        }

        try {

            JSONObject json = JSONUtils.parseJson(retJsonBuffer.toString());

            if (json.has("HTTPS_support")) {

                httpsSupport = json.getInt("HTTPS_support") > 0;
            }

            if (json.has("repeater_support")) {

                repeaterSupport = json.getInt("repeater_support") > 0;
            }

            if (json.has("amas_support")) {

                amasSupport = json.getInt("amas_support") > 0;
            }

            if (json.has("amas_bdl_support")) {

                amasBundleSupport = json.getInt("amas_bdl_support") > 0;
            }

            if (json.has("utf8_ssid_support")) {

                utf8SsidSupport = json.getInt("utf8_ssid_support") > 0;
            }

            if (json.has("smart_connect_support")) {

                smartConnectSupport = json.getInt("smart_connect_support") > 0;
            }

            if (json.has("separate_ssid_support")) {

                separateSsidSupport = json.getInt("separate_ssid_support") > 0;
            }

            if (json.has("11AX_support")) {

                elevenAxSupport = json.getInt("11AX_support") > 0;
            }

            if (json.has("qis_hide_he_features_support")) {

                heFeaturesHidden = json.getInt("qis_hide_he_features_support") > 0;
            }

            if (json.has("elink_support")) {

                elinkSupport = json.getInt("elink_support") > 0;
            }

            AiWizardLog.debug("AiWizard", "HTTPS_support = " + httpsSupport);
            AiWizardLog.debug("AiWizard", "repeater_support = " + repeaterSupport);
            AiWizardLog.debug("AiWizard", "amas_support = " + amasSupport);
            AiWizardLog.debug("AiWizard", "amas_bdl_support = " + amasBundleSupport);
            AiWizardLog.debug("AiWizard", "utf8_ssid_support = " + utf8SsidSupport);
            AiWizardLog.debug("AiWizard", "smart_connect_support = " + smartConnectSupport);
            AiWizardLog.debug("AiWizard", "separate_ssid_support = " + separateSsidSupport);
            AiWizardLog.debug("AiWizard", "11AX_support = " + elevenAxSupport);
            AiWizardLog.debug("AiWizard", "qis_hide_he_features_support = " + heFeaturesHidden);
            AiWizardLog.debug("AiWizard", "elink_support = " + elinkSupport);

            if (amasSupport) {

                amasEnabled = true;
            }

            if (amasBundleSupport) {

                amasBundleEnabled = true;
            }

            return true;
        }
        catch (JSONException ex) {

            AiWizardLog.debug("AiWizard", "getRCSupport exception");

            ex.printStackTrace();

            return false;
        }
    }

    public boolean getRouterImage(String host, int port, int tcpipFlag)
    {
        AiWizardLog.debug("AiWizard", "qisGetRouterImage");

        DUTUtilDouble imageVersion = new DUTUtilDouble(0.0);
        StringBuilder retJsonBuffer = new StringBuilder();

        int errorInt = DUTUtil.RT_getImagePath(host, port, tcpipFlag, 15, "", imageVersion, retJsonBuffer);

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "RT_getImagePath = " + errorInt);
            AiWizardLog.debug("AiWizard", "RT_getImagePath errorMessage = " + DUTUtil.strError(errorInt));

            return false;
        }

        routerImage = null;

        String imageUrl;

        try {

            JSONObject json = JSONUtils.parseJson(retJsonBuffer.toString());

            imageUrl = "";

            String modelProduct = json.has("IMAGE_MODEL_PRODUCT") ? json.getString("IMAGE_MODEL_PRODUCT") : "";
            String wanUnplug = json.has("IMAGE_WANUNPLUG") ? json.getString("IMAGE_WANUNPLUG") : "";
            String routerMode = json.has("IMAGE_ROUTER_MODE") ? json.getString("IMAGE_ROUTER_MODE") : "";
            String repeaterMode = json.has("IMAGE_REPEATER_MODE") ? json.getString("IMAGE_REPEATER_MODE") : "";
            String apMode = json.has("IMAGE_AP_MODE") ? json.getString("IMAGE_AP_MODE") : "";
            String mediaBridgeMode = json.has("IMAGE_MEDIA_BRIDGE_MODE") ? json.getString("IMAGE_MEDIA_BRIDGE_MODE") : "";

            AiWizardLog.debug("AiWizard", "IMAGE_MODEL_PRODUCT " + modelProduct);
            AiWizardLog.debug("AiWizard", "IMAGE_WANUNPLUG " + wanUnplug);
            AiWizardLog.debug("AiWizard", "IMAGE_ROUTER_MODE " + routerMode);
            AiWizardLog.debug("AiWizard", "IMAGE_REPEATER_MODE " + repeaterMode);
            AiWizardLog.debug("AiWizard", "IMAGE_AP_MODE " + apMode);
            AiWizardLog.debug("AiWizard", "IMAGE_MEDIA_BRIDGE_MODE " + mediaBridgeMode);

            // older firmware reports no images for these models
            if ((aiHomeApiLevel.length() > 0 ? Integer.parseInt(aiHomeApiLevel) : -1) < 13) {

                ArrayList<String> models = new ArrayList<>();

                models.add("RT-AC66U_B1");
                models.add("RT-AC1750_B1");
                models.add("RT-N66U_C1");
                models.add("RT-AC1900U");

                if (models.contains(routerModel)) {

                    modelProduct = "/images/RT-AC66U_V2/Model_product.png";

                    AiWizardLog.debug("AiWizard", "IMAGE_MODEL_PRODUCT " + "/images/RT-AC66U_V2/Model_product.png");
                    AiWizardLog.debug("AiWizard", "IMAGE_WANUNPLUG " + "/images/RT-AC66U_V2/WANunplug.png");
                    AiWizardLog.debug("AiWizard", "IMAGE_ROUTER_MODE " + "/images/RT-AC66U_V2/rt.jpg");
                    AiWizardLog.debug("AiWizard", "IMAGE_REPEATER_MODE " + "/images/RT-AC66U_V2/re.jpg");
                    AiWizardLog.debug("AiWizard", "IMAGE_AP_MODE " + "/images/RT-AC66U_V2/ap.jpg");
                    AiWizardLog.debug("AiWizard", "IMAGE_MEDIA_BRIDGE_MODE " + "/images/RT-AC66U_V2/mb.jpg");
                }
            }

            if (modelProduct.length() > 0) {

                imageUrl = "http://" + host + modelProduct;
            }
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "qisGetRouterImage exception");

            return false;
        }

        if (imageUrl.length() > 0) {

            try {

                routerImage = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
            }
            catch (Exception ex) {

                AiWizardLog.debug("AiWizard", "qisGetRouterImage download exception " + imageUrl);
                AiWizardLog.debug("AiWizard", "qisGetRouterImage download exception " + ex.getMessage());
            }
        }

        return true;
    }

    public boolean getRouterInfo(String targetIp, int port, int tcpipFlag)
    {
        AiWizardLog.debug("AiWizard", "qisGetRouterInfo");

        DUT_PKT_GET_INFO dutInfo = null;

        // discover the router on the network
        for (int i = 0; i < 5; i++) {

            searchNetworkDevices();

            for (int k = 0; k < discoveredDevices.size(); k++) {

                DUT_PKT_GET_INFO info = (DUT_PKT_GET_INFO) discoveredDevices.get(k);

                if (DUTUtil.inetNtoA(info.IPAddress).equalsIgnoreCase(targetIp)) {

                    AiWizardLog.debug("AiWizard", "qisGetRouterInfo 1");

                    dutInfo = info;

                    break;
                }
            }

            if (dutInfo != null) {

                break;
            }
        }

        // ask the router directly
        if (dutInfo == null) {

            APP_GET_INFO appGetInfo = new APP_GET_INFO();

            if (DUTUtil.RT_getInfo(targetIp, port, tcpipFlag, 5, "", "", appGetInfo) == 0
                    && DUTUtil.inetNtoA(appGetInfo.DutPktGetInfo.IPAddress).equalsIgnoreCase(targetIp)) {

                dutInfo = appGetInfo.DutPktGetInfo;

                AiWizardLog.debug("AiWizard", "qisGetRouterInfo 2");
            }
        }

        if (dutInfo == null) {

            return false;
        }

        String productId = dutInfo.ProductID;
        if (productId == null) productId = "";

        String ssid = dutInfo.SSID;
        if (ssid == null) ssid = "";

        String firmware = dutInfo.FirmwareVersion;
        if (firmware == null) firmware = "";

        String mac = dutInfo.MacAddress;
        if (mac == null) mac = "";

        String netMask = dutInfo.NetMask;
        if (netMask == null) netMask = "";

        String printerInfo = dutInfo.PrinterInfo;
        if (printerInfo == null) printerInfo = "";

        String ip = DUTUtil.inetNtoA(dutInfo.IPAddress);

        short extendCap = dutInfo.ExtendCap;

        boolean extendCapAmasEnabled = (extendCap & 8) == 8;
        boolean extendCapMasterEnabled = (extendCap & 0x80) == 0x80;
        boolean extendCapAmasBundleEnabled = (extendCap & 0x100) == 0x100;
        boolean extendCapWEBDAVEnabled = (extendCap & 1) == 1;

        AiWizardLog.debug("AiWizard", "dutInfo.ExtendCap = " + (int) dutInfo.ExtendCap);
        AiWizardLog.debug("AiWizard", "DUT_PKT_GET_INFO.EXTEND_CAP_WEBDAV = 1");
        AiWizardLog.debug("AiWizard", "extendCapWEBDAVEnabled = " + extendCapWEBDAVEnabled);

        String notDefault = String.valueOf(dutInfo.WebdavInfo.isNotDefault);
        String EnableWebDav = "";

        if (extendCapWEBDAVEnabled) {

            EnableWebDav = String.valueOf(dutInfo.WebdavInfo.EnableWebDav);
        }

        boolean extendCapSWCTRLEnabled = (dutInfo.ExtendCap & 0x40) == 0x40;

        AiWizardLog.debug("AiWizard", "dutInfo.ExtendCap = " + (int) dutInfo.ExtendCap);
        AiWizardLog.debug("AiWizard", "DUT_PKT_GET_INFO.EXTEND_CAP_SWCTRL = 64");
        AiWizardLog.debug("AiWizard", "extendCapSWCTRLEnabled = " + extendCapSWCTRLEnabled);

        String AiHOMEAPILevel = extendCapSWCTRLEnabled ? String.valueOf(dutInfo.SWCtrlInfo.AiHOMEAPILevel) : "";

        AiWizardLog.debug("AiWizard", "AiHOMEAPILevel = " + AiHOMEAPILevel);

        if (AiHOMEAPILevel.length() == 0) {

            DUTUtilInteger aiHOMEAPILevel = new DUTUtilInteger(0);

            if (DUTUtil.RT_getAiHomeAPILevel(targetIp, port, tcpipFlag, 5, "", aiHOMEAPILevel) == 0) {

                AiHOMEAPILevel = String.valueOf(aiHOMEAPILevel.getIntvalue());
            }

            AiWizardLog.debug("AiWizard", "AiHOMEAPILevel = " + AiHOMEAPILevel);
        }

        AiWizardLog.debug("AiWizard", "dutInfo.ProductID " + productId);
        AiWizardLog.debug("AiWizard", "dutInfo.SSID " + ssid);
        AiWizardLog.debug("AiWizard", "dutInfo.FirmwareVersion " + firmware);
        AiWizardLog.debug("AiWizard", "dutInfo.MacAddress " + mac);
        AiWizardLog.debug("AiWizard", "dutInfo.NetMask " + netMask);
        AiWizardLog.debug("AiWizard", "dutInfo.PrinterInfo " + printerInfo);
        AiWizardLog.debug("AiWizard", "dutInfo.IPAddress " + ip);
        AiWizardLog.debug("AiWizard", "isNotDefault " + notDefault);
        AiWizardLog.debug("AiWizard", "EnableWebDav " + EnableWebDav);
        AiWizardLog.debug("AiWizard", "extendCapAmasEnabled " + extendCapAmasEnabled);
        AiWizardLog.debug("AiWizard", "extendCapMasterEnabled " + extendCapMasterEnabled);
        AiWizardLog.debug("AiWizard", "extendCapAmasBundleEnabled " + extendCapAmasBundleEnabled);

        routerModel = dutInfo.ProductID;
        firmwareVersion = dutInfo.FirmwareVersion;
        macAddress = dutInfo.MacAddress;
        routerIp = ip;
        routerSsid = dutInfo.SSID;
        isNotDefault = notDefault;
        aiHomeApiLevel = AiHOMEAPILevel;

        deviceInfoText = String.format(
                "%s, %s, %s, %s, %s",
                productId,
                ssid,
                firmware,
                mac,
                ip
        );

        amasEnabled = extendCapAmasEnabled;
        amasBundleEnabled = extendCapAmasBundleEnabled;

        return true;
    }

    public boolean getTerritoryCode()
    {
        AiWizardLog.debug("AiWizard", "qisGetTerritoryCode");

        if ((aiHomeApiLevel.length() > 0 ? Integer.parseInt(aiHomeApiLevel) : -1) < 2) {

            AiWizardLog.debug("AiWizard", "qisGetTerritoryCode api level skip");

            return true;
        }

        StringBuilder retJsonBuffer = new StringBuilder();

        int errorInt = dutUtil.RT_getTerritoryCode(retJsonBuffer);

        if (errorInt != DUTUtil.DUT_RESULT_SUCCESS) {

            AiWizardLog.debug("AiWizard", "dutUtil.RT_getTerritoryCode = " + errorInt);
            AiWizardLog.debug("AiWizard", "errorMessage = " + DUTUtil.strError(errorInt));

            return false;
        }

        try {

            JSONObject json = JSONUtils.parseJson(retJsonBuffer.toString());

            territoryCode = json.has("territory_code") ? json.getString("territory_code") : "";

            AiWizardLog.debug("AiWizard", "qisTerritoryCode = " + territoryCode);

            return true;
        }
        catch (Exception ex) {

            AiWizardLog.debug("AiWizard", "qisGetTerritoryCode exception");

            ex.printStackTrace();

            return false;
        }
    }

}
