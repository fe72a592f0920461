/*
 * Classifies Wi-Fi scan results and QR code text against the vendor's default SSID naming
 * patterns, groups matching access points into one entry per router, and configures or requests a
 * connection to the chosen network. A single shared instance holds the state of one setup session:
 * the filtered scan list, the map from unique key to grouped scan results, the current setup
 * profile and the target device. Callers feed scan results through groupScanResultMap, then read
 * the sorted groups from getDisplayItemList. finish clears that state, but the instance itself
 * stays alive. The static pattern checks hold no state and may be called from anywhere.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkSpecifier;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.util.Log;

import androidx.annotation.NonNull;

import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.ASStringTool;
import com.teltario.natnl.NatnlConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WiFiRouterUtils {

    /**
     * Created lazily by getInstance and never reset, so finish only empties the instance's fields.
     */
    private static WiFiRouterUtils mInstance;

    /**
     * Returned by getGatewayIPAddress only when no WifiManager is available.
     */
    private static final String ASUS_DEFAULT_GATEWAY_IP_ADDRESS = "192.168.1.1.";

    /**
     * Set by createNewQISProfile or setCurrentQISProfile; finish recycles its bitmap before
     * dropping it.
     */
    private ASDeviceQISProfile mCurrentQISProfile;

    /**
     * Maps a key from getUniqueKey to every scan result sharing that key. Only groupScanResultMap
     * adds entries, and each value is a LinkedList created there with at least one element.
     * Entries build up across calls until clearScanResulGroupMap or finish.
     */
    private HashMap<String, List<ScanResult>> mScanResultGroupMap;

    /**
     * Reused by every getASUSWiFiResult call and returned to the caller as is, so a list held from
     * an earlier call is cleared by the next one.
     */
    private LinkedList<ScanResult> mWiFiScanResultList;

    /**
     * Filled lazily with a default device by getTargetRouterDevice when nothing has been set.
     */
    private ASDevice mCurrentTargetDevice;

    /**
     * One row per scan-result group. key is the group key, displayInfo holds the group's BSSIDs in
     * upper case, one per line, and targetScanResult is the group's strongest entry. It is an
     * inner class, so only an instance of the enclosing class can create it.
     */
    public class DisplayItem {
        public String key;
        public String displayInfo;
        public ScanResult targetScanResult;
    }

    /**
     * Orders by signal level, strongest first: levels -40 and -70 give -70 - (-40) = -30, so the
     * -40 result sorts ahead.
     */
    private Comparator<ScanResult> wifiRSSIComparator = new Comparator<ScanResult>() {
        @Override
        public int compare(ScanResult a, ScanResult b) {
            return b.level - a.level;
        }
    };

    /**
     * Applies the same strongest-first order to display items, using each item's representative
     * scan result.
     */
    private Comparator<DisplayItem> displayItemComparator = new Comparator<DisplayItem>() {
        @Override
        public int compare(DisplayItem a, DisplayItem b) {
            return b.targetScanResult.level - a.targetScanResult.level;
        }
    };

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private WiFiRouterUtils() {

        mWiFiScanResultList = new LinkedList<>();
        mScanResultGroupMap = new HashMap<>();
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating one.
     */
    public static WiFiRouterUtils getInstance() {
        if (mInstance == null) {
            synchronized (WiFiRouterUtils.class) {
                if (mInstance == null) {
                    mInstance = new WiFiRouterUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Supported QR code format
     * ASUS_00_BM68 - get from qrcode (ASUS)_([0-9A-F][0-9A-F])_([A-Za-z0-9_\-]*)
     * RT-N16_00 - get from qrcode (^RT-[A-Za-z0-9]*_[0-9A-F][0-9A-F](|_2G|_5G|_5G-1|_5G-2)$)
     * ASUS - get from qrcode (ASUS)  // ASUS or ASUS_5G, ASUS_5G-1, ASUS_5G-2
     * ASUS_00- get from qrcode (ASUS_[0-9A-F][0-9A-F]) // ASUS_E2, ASUS_00_2G
     * <p>
     * QR code may not contain SSID
     */
    public static String getSSIDFromQRCodeString(String qrCodeString) {
        // Each pattern below is applied in turn, and the first one found wins, so more specific
        // patterns must come before general ones. find() is unanchored, apart from the RT patterns
        // that use ^ and $, so an SSID can be taken from inside a longer QR payload.
        Log.d("AiWizard", "WiFiRouterUtils - getSSIDFromQRCodeString()");
        Log.d("AiWizard", "qrCodeString : " + qrCodeString);
        //ASUS__HWID_HEX:ASUS_00_BM68_@@QRScanControlListener

        // ASUS_00_BM68
        final String MAC_WITH_MODEL_SSID_PATTERN_2 = "(ASUS)_([0-9A-F][0-9A-F])_([A-Za-z0-9_\\-]*)";

        final String ASUS_RT_GAMING_SSID_PATTERN = "(ASUS_[0-9A-F][0-9A-F]_5G_Gaming)";

        final String MAC_WITH_BAND_SSID_PATTERN = "(ASUS_[0-9A-F][0-9A-F](_2G|_5G|_5G-1|_5G-2))";

        final String LYRA_SSID_PATTERN = "(ASUS_[0-9A-F][0-9A-F](_AMAPS))";

        final String MAC_ONLY_SSID_PATTERN = "(ASUS_[0-9A-F][0-9A-F])";

        final String ASUS_WITH_BAND_SSID_PATTERN = "(ASUS(_5G|_5G-1|_5G-2))";

        final String ASUS_SSID_PATTERN = "(ASUS)";

        // RT-N16_00
        final String ASUS_RT_V1_PLUS_SSID_PATTERN = "(^RT-[A-Za-z0-9]*_[0-9A-F][0-9A-F](|_2G|_5G|_5G-1|_5G-2)$)";
        final String ASUS_RT_V2_SSID_PATTERN = "(^RT-[A-Za-z0-9]*(|_2G|_5G|_5G-1|_5G-2)$)";

        // Stays empty and is returned as "" when no pattern matches, for QR codes that carry no
        // SSID.
        String ssid = "";

        // ASUS_00_BM68
        Matcher matcher = Pattern.compile(MAC_WITH_MODEL_SSID_PATTERN_2).matcher(qrCodeString);
        // Any SSID of the form ASUS_ plus two upper-case hex digits plus a suffix is taken here.
        // For example, "ASUS_5F_XT8" returns whole, before the band, mesh and bare patterns are
        // tried.
        if (matcher.find()) {
            ssid = matcher.group();
            Log.d("AiWizard", "MAC_WITH_MODEL_SSID_PATTERN2 ssid : " + ssid);
            return ssid;
        }

        // ASUS_00_5G_Gaming
        matcher = Pattern.compile(ASUS_RT_GAMING_SSID_PATTERN).matcher(qrCodeString);
        if (matcher.find()) {
            ssid = matcher.group();
            Log.d("AiWizard", "ASUS_RT_GAMING_SSID_PATTERN ssid : " + ssid);
            return ssid;
        }

        //ASUS_00_2G
        matcher = Pattern.compile(MAC_WITH_BAND_SSID_PATTERN).matcher(qrCodeString);
        if (matcher.find()) {
            ssid = matcher.group();
            Log.d("AiWizard", "MAC_WITH_BAND_SSID_PATTERN ssid : " + ssid);
            return ssid;
        }

        //Lyra ASUS_00_AMAPS
        matcher = Pattern.compile(LYRA_SSID_PATTERN).matcher(qrCodeString);
        if (matcher.find()) {
            ssid = matcher.group();
            Log.d("AiWizard", "LYRA_SSID_PATTERN ssid : " + ssid);
            return ssid;
        }

        //ASUS_00
        matcher = Pattern.compile(MAC_ONLY_SSID_PATTERN).matcher(qrCodeString);
        if (matcher.find()) {
            ssid = matcher.group();
            Log.d("AiWizard", "MAC_ONLY_SSID_PATTERN ssid : " + ssid);
            return ssid;
        }

        //ASUS_5G
        matcher = Pattern.compile(ASUS_WITH_BAND_SSID_PATTERN).matcher(qrCodeString);
        if (matcher.find()) {
            ssid = matcher.group();
            Log.d("AiWizard", "ASUS_WITH_BAND_SSID_PATTERN ssid : " + ssid);
            return ssid;
        }

        //ASUS
        matcher = Pattern.compile(ASUS_SSID_PATTERN).matcher(qrCodeString);
        // This bare pattern matches any text containing "ASUS", so it comes after every more
        // specific ASUS_ form.
        if (matcher.find()) {
            ssid = matcher.group();
            Log.d("AiWizard", "ASUS_SSID_PATTERN ssid : " + ssid);
            return ssid;
        }

        //RT-N16_00
        matcher = Pattern.compile(ASUS_RT_V1_PLUS_SSID_PATTERN).matcher(qrCodeString);
        if (matcher.find()) {
            ssid = matcher.group();
            Log.d("AiWizard", "ASUS_RT_V1_PLUS_SSID_PATTERN ssid : " + ssid);
            return ssid;
        }

        //RT-N16
        matcher = Pattern.compile(ASUS_RT_V2_SSID_PATTERN).matcher(qrCodeString);
        if (matcher.find()) {
            ssid = matcher.group();
            Log.d("AiWizard", "ASUS_RT_V2_SSID_PATTERN ssid : " + ssid);
            return ssid;
        }

        return ssid;
    }

    /**
     * Get social network logo icon.
     * Please follow "NatnlConfig.java" in Engine lib for all service providers string
     */
    public static int getSocialNetworkIcon(String provider) {
        // The first check uses contains and the others use equals against the NatnlConfig provider
        // constants. 0 is returned for an unknown provider and is not a valid resource id.
        // provider must not be null.
        if (provider.contains("ASUS")) {
            return R.drawable.ic_header_asus_l;
        } else if (provider.equals(NatnlConfig.providerGoogle)) {
            return R.drawable.ic_google_plus2;
        } else if (provider.equals(NatnlConfig.providerFacebook)) {
            return R.drawable.ic_facebook;
        } else if (provider.equals(NatnlConfig.providerTencentWeChat)) {
            return R.drawable.ic_wechat;
        } else if (provider.equals(NatnlConfig.providerTencentQq)) {
            return R.drawable.ic_qq;
        } else if (provider.equals(NatnlConfig.providerWeibo)) {
            return R.drawable.ic_weibo;
        }
        return 0;
    }

    /**
     * Builds a group key from the BSSID, replacing its last octet with the two hex digits embedded
     * in the SSID. For example, "04:d4:c4:12:34:56" with "ASUS_5F" gives "04:d4:c4:12:34:5F". This
     * lets several radios of one router collapse into one key when their BSSIDs share the first 15
     * characters. It returns "" when the BSSID is not a MAC address or the SSID is empty, so all
     * such results share one group.
     */
    public static String getUniqueKey(@NonNull String bssidString, @NonNull String SSIDString) {
        String key = "";
        Log.i("AiWizard", "getUniqueKey bssid: " + bssidString + " / SSID : " + SSIDString);
        if (ASStringTool.isMacAddress(bssidString) && !SSIDString.isEmpty()) {
            key = bssidString;
            // ASUS_00_BM68
            final String ASUS_WITH_BAND_SSID_PATTERN = "(ASUS)_([0-9A-F][0-9A-F])_([A-Za-z0-9_\\-]*)";
            final String pattern = "ASUS_[0-9A-F][0-9A-F]";
            Matcher matcher = Pattern.compile(pattern).matcher(SSIDString);
            // Must match the whole SSID, such as "ASUS_5F". After stripping the prefix, exactly
            // two characters remain, and substring(0, 15) keeps "xx:xx:xx:xx:xx:" from a
            // 17-character MAC.
            if (matcher.matches()) {
                String mac = SSIDString.replaceAll("ASUS_", "");
                mac = mac.replaceAll("ASUS", "");
                String MACAddr = "";
                if (mac.length() == 2) {
                    MACAddr = bssidString.substring(0, 15);
                    MACAddr = MACAddr + mac;
                    key = MACAddr;
                }
            }

            // This second check also covers SSIDs with a suffix. For "ASUS_5F_5G", group(2) is
            // "5F", so the key again ends in ":5F". When both checks match, this one sets the
            // final key.
            matcher = Pattern.compile(ASUS_WITH_BAND_SSID_PATTERN).matcher(SSIDString);
            if (matcher.find()) {
                String mac = matcher.group(2); // get MAC value
                String MACAddr = bssidString.substring(0, 15);
                MACAddr = MACAddr + mac;
                key = MACAddr;
            }
        }

        Log.i("AiWizard", "getUniqueKey key" + key);

        return key;
    }

    /**
     * A null device counts as having no 6 GHz band. Otherwise either of the two 6 GHz flags is
     * enough.
     */
    public static boolean has6gBand(ASDevice ASUSDevice) {
        if (ASUSDevice == null) {
            return false;
        }
        return ASUSDevice.support6GBand || ASUSDevice.support6G2Band;
    }

    /**
     * The whole SSID must match, so "ASUS_5F_EBM68" is true but "ASUS_5F_EBM68_5G" is false.
     */
    public static boolean isASUSBusinessSSID(String ssid) {
        final String ASUS_BUSINESS_SSID_PATTERN = "(ASUS)_([0-9A-F][0-9A-F])(_BM68|_EBM68|_EBR63|_EBA63|_EBG19P|_EBG15|_EBA76|_EBA73_Wall)";

        Matcher businessMatcher = Pattern.compile(ASUS_BUSINESS_SSID_PATTERN).matcher(ssid);
        return businessMatcher.matches();
    }

    /**
     * include MAC, BAND, 5G, 5G-1, 5G-2 and others
     */
    public static boolean isASUSDefaultSSID(String ssid) {

        // IoT SSIDs are rejected first, case-insensitively, even if they would match a default
        // pattern below.
        if (isIoTSSID(ssid)) {
            return false;
        }

        final String ASUS_DEFAULT_SSID_PATTERN = "(ASUS(|_5G|_5G-1|_5G-2)|ASUS_[0-9A-F][0-9A-F](|_2G|_5G|_5G-1|_5G-2))";
        Matcher asusMatcher = Pattern.compile(ASUS_DEFAULT_SSID_PATTERN).matcher(ssid);

        final String ASUS_RT_V2_SSID_PATTERN = "(^RT-[A-Za-z0-9]*(|_2G|_5G|_5G-1|_5G-2)$)";
        Matcher rtv2Matcher = Pattern.compile(ASUS_RT_V2_SSID_PATTERN).matcher(ssid);

        final String ASUS_RT_V1_PLUS_SSID_PATTERN = "(^RT-[A-Za-z0-9]*_[0-9A-F][0-9A-F](|_2G|_5G|_5G-1|_5G-2)$)";
        Matcher rtPlusMatcher = Pattern.compile(ASUS_RT_V1_PLUS_SSID_PATTERN).matcher(ssid);

        final String MAC_WITH_MODEL_SSID_PATTERN_2 = "(ASUS)_([0-9A-F][0-9A-F])_([A-Za-z0-9_\\-]*)";
        Matcher macModelMatcher2 = Pattern.compile(MAC_WITH_MODEL_SSID_PATTERN_2).matcher(ssid);

        final String LYRA_SSID_PATTERN = "(ASUS_[0-9A-F][0-9A-F](_AMAPS))";
        Matcher LyraMatcher = Pattern.compile(LYRA_SSID_PATTERN).matcher(ssid);

        final String ASUS_RT_GAMING_SSID_PATTERN = "(ASUS_[0-9A-F][0-9A-F]_5G_Gaming)";
        Matcher asusGaming = Pattern.compile(ASUS_RT_GAMING_SSID_PATTERN).matcher(ssid);

        // Any one pattern is enough. The RT patterns carry their own ^ and $, so find() there
        // behaves like a whole-string match. For example, "RT-AX88U_5G" passes through the RT v2
        // pattern.
        return asusMatcher.matches() || rtv2Matcher.find() || rtPlusMatcher.find() ||
                macModelMatcher2.matches() || LyraMatcher.matches() || asusGaming.matches();
    }

    /**
     * True only when the whole SSID is ASUS_, two hex digits and _AMAPS, such as "ASUS_5F_AMAPS".
     */
    public static boolean isASUSLyraSSID(String ssid) {
        final String LYRA_SSID_PATTERN = "(ASUS_[0-9A-F][0-9A-F](_AMAPS))";
        Matcher LyraMatcher = Pattern.compile(LYRA_SSID_PATTERN).matcher(ssid);
        if (LyraMatcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * 1. Not include BM68 pattern.
     */
    public static boolean isASUSZenWiFiSSIDWithoutBLE(String ssid) {

        final String MAC_WITH_MODEL_SSID_PATTERN_2 = "(ASUS)_([0-9A-F][0-9A-F])_([A-Za-z0-9_\\-]*)";
        Matcher macModelMatcher2 = Pattern.compile(MAC_WITH_MODEL_SSID_PATTERN_2).matcher(ssid);

        final String ASUS_BUSINESS_SSID_PATTERN = "(ASUS)_([0-9A-F][0-9A-F])(_BM68|_EBM68|_EBR63|_EBA63|_EBG19P|_EBG15|_EBA76|_EBA73_Wall)";
        final String ASUS_RT_GAMING_SSID_PATTERN = "(ASUS_[0-9A-F][0-9A-F]_5G_Gaming)";
        final String LYRA_SSID_PATTERN = "(ASUS_[0-9A-F][0-9A-F](_AMAPS))";
        final String ASUS_RT_V2_SSID_PATTERN = "(^RT-[A-Za-z0-9]*(|_2G|_5G|_5G-1|_5G-2)$)";
        final String ASUS_RT_V1_PLUS_SSID_PATTERN = "(^RT-[A-Za-z0-9]*_[0-9A-F][0-9A-F](|_2G|_5G|_5G-1|_5G-2)$)";
        final String GUEST_SSID_PATTERN = ".*Guest.*";
        final String IOT_SSID_PATTERN = "(?i).*iot.*";

        // A model-suffixed SSID is rejected if its whole string matches any pattern in this list.
        // For example, "ASUS_5F_BM68" hits the business pattern and "ASUS_5F_Guest" hits the guest
        // pattern, while "ASUS_5F_XT8" passes to the final check.
        List<String> excludeSSIDPatternList = Arrays.asList(ASUS_BUSINESS_SSID_PATTERN, ASUS_RT_GAMING_SSID_PATTERN, ASUS_RT_V2_SSID_PATTERN,
                ASUS_RT_V1_PLUS_SSID_PATTERN, GUEST_SSID_PATTERN, IOT_SSID_PATTERN, LYRA_SSID_PATTERN);

        for (String excludeSSIDPattern : excludeSSIDPatternList) {
            Matcher excludeSSIDMatcher = Pattern.compile(excludeSSIDPattern).matcher(ssid);
            if (excludeSSIDMatcher.matches()) {
                return false;
            }
        }
        return macModelMatcher2.matches();
    }

    /**
     * Returns false for a null context or a missing ConnectivityManager rather than failing.
     */
    public static boolean isCurrentNetworkUsingVPN(Context context) {

        if (context == null) {
            Log.d("AiWizard", "WiFiRouterUtils - isCurrentNetworkUsingVPN -  Context is null");
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            Log.d("AiWizard", "WiFiRouterUtils - isCurrentNetworkUsingVPN -  connectivityManager is null");
            return false;
        }

        boolean isVPN = false;
        // Checks every network the system reports. One network with a VPN transport is enough to
        // return true, and the loop keeps going only to log the rest.
        for (Network network : connectivityManager.getAllNetworks()) {
             NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
             if (networkCapabilities != null) {
                 // Result should be like this:
                 // [ Transports: WIFI Capabilities: NOT_METERED&INTERNET&NOT_RESTRICTED&TRUSTED&NOT_VPN LinkUpBandwidth>=43200Kbps LinkDnBandwidth>=433000Kbps Specifier: <ASUS_5F>&<null>]
                 // [ Transports: VPN Capabilities: MMS&SUPL&DUN&FOTA&IMS&CBS&XCAP&EIMS&MCX&VSIM&BIP&INTERNET&NOT_RESTRICTED&NOT_VPN&VALIDATED Communal Owner: u0 LinkUpBandwidth>=0Kbps LinkDnBandwidth>=0Kbps UnderlyingNetworks: Null]

                 Log.d("AiWizard", "WiFiRouterUtils - This network's capability : " + networkCapabilities.toString());
                 Log.i("AiWizard","WiFiRouterUtils - NOT_VPN capability is: " + networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN));
                 boolean hasVPNTransport = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);

                 Log.d("AiWizard", "WiFiRouterUtils - hasTransport VPN: " + hasVPNTransport);

                 if (hasVPNTransport) {
                     isVPN = true;
                 }
            }
        }

        return isVPN;
    }

    /**
     * Case-sensitive substring test, so "MyGuestNet" matches but "myguest" does not.
     */
    public static boolean isGuestSSID(String ssid) {
        final String GUEST_SSID_PATTERN = ".*Guest.*";

        Matcher guestSSIDPattern = Pattern.compile(GUEST_SSID_PATTERN).matcher(ssid);
        return guestSSIDPattern.matches();
    }

    /**
     * Case-insensitive substring test, so "ASUS_IoT" and "HOME_IOT" both match.
     */
    public static boolean isIoTSSID(String ssid) {
        final String IOT_SSID_PATTERN = "(?i).*iot.*";

        Matcher IoTSSIDPattern = Pattern.compile(IOT_SSID_PATTERN).matcher(ssid);
        return IoTSSIDPattern.matches();
    }

    /**
     * Takes a ScanResult capabilities string. "[WPA2-PSK-CCMP][ESS]" contains PSK and is not open,
     * while "[ESS]" has none of the four markers and counts as open.
     */
    public static boolean isOpenNetwork(String networkCapabilities) {
        return !(networkCapabilities.contains("WEP") || networkCapabilities.contains("PSK") ||
                networkCapabilities.contains("SAE") || networkCapabilities.contains("EAP"));
    }

    /**
     * Returns the network id from WifiManager.addNetwork, which is -1 on failure, or -1 when no
     * WifiManager is available.
     */
    @TargetApi(28)
    public int addNewConfig(Context context, WifiConfiguration oldConfig) {
        WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wManager != null) {
            return wManager.addNetwork(oldConfig);
        }
        return -1;
    }

    /**
     * Drops all groups so the next groupScanResultMap call starts from an empty map.
     */
    public void clearScanResulGroupMap() {
        mScanResultGroupMap.clear();
    }

    /**
     * The new profile becomes the current one, replacing any previous reference.
     */
    public ASDeviceQISProfile createNewQISProfile() {
        Log.d("AiWizard", "WiFiRouterUtils - createNewQISProfile");
        ASDeviceQISProfile deviceQISProfile = new ASDeviceQISProfile();
        setCurrentQISProfile(deviceQISProfile);
        return deviceQISProfile;
    }

    /**
     * Ends a session by emptying both scan collections, recycling the profile bitmap and dropping
     * the target device. Later getters then return null or a fresh default device.
     */
    public void finish() {
        Log.d("AiWizard", "WiFiRouterUtils - finish()");

        mWiFiScanResultList.clear();
        mScanResultGroupMap.clear();
        if (mCurrentQISProfile != null) {
            mCurrentQISProfile.recycleBitmap();
            mCurrentQISProfile = null;
        }
        mCurrentTargetDevice = null;
    }

    /**
     * Keeps only results whose SSID fits a default pattern and whose capabilities show no WEP,
     * PSK, SAE or EAP, in input order. The returned list is the shared field itself.
     */
    public List<ScanResult> getASUSWiFiResult(List<ScanResult> scanResultList) {
        mWiFiScanResultList.clear();
        Log.d("k99", "Scan result size : " + scanResultList.size());
        for (ScanResult scanResult : scanResultList) {

            if (!isASUSDefaultSSID(scanResult.SSID)) {
                continue;
            }

            if (!isOpenNetwork(scanResult.capabilities)) {
                continue;
            }

            mWiFiScanResultList.offer(scanResult);
        }
        return mWiFiScanResultList;
    }

    public ASDeviceQISProfile getCurrentQISProfile() {
        return mCurrentQISProfile;
    }

    /**
     * Builds one display item per group. The keys are copied into an array first so each group can
     * be looked up by index. Every group holds at least one result, and groupScanResultMap sorts a
     * group once it has two, so get(0) is the strongest entry.
     */
    public LinkedList<DisplayItem> getDisplayItemList() {
        LinkedList<DisplayItem> displayItemList = new LinkedList<>();
        int groupNumber = mScanResultGroupMap.size();
        String[] groupKeyArray = new String[groupNumber];
        int index = 0;
        for (String key : mScanResultGroupMap.keySet()) {
            groupKeyArray[index] = key;
            index++;
        }

        for (int i = 0; i < groupNumber; i++) {

            DisplayItem displayItem;
            StringBuilder stringBuilder = new StringBuilder();
            List<ScanResult> scanResultList = mScanResultGroupMap.get(groupKeyArray[i]);

            ScanResult targetScanResult;
            if (scanResultList.size() > 1) {
                targetScanResult = scanResultList.get(0);
                for (ScanResult BLEScanResult : scanResultList) {
                    stringBuilder.append(BLEScanResult.BSSID);
                    stringBuilder.append("\n");
                }
                // Removes the trailing newline, so "AA\nBB\n" becomes "AA\nBB".
                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("\n"));
            } else {
                targetScanResult = scanResultList.get(0);
                stringBuilder.append(targetScanResult.BSSID);
            }

            displayItem = new DisplayItem();
            displayItem.key = groupKeyArray[i];
            displayItem.displayInfo = stringBuilder.toString().toUpperCase();
            displayItem.targetScanResult = targetScanResult;

            displayItemList.offer(displayItem);
        }
        // Sort for dBm
        Collections.sort(displayItemList, displayItemComparator);
        return displayItemList;
    }

    public String getGatewayIPAddress(Context context) {
        WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wManager != null) {
            Log.d("k8", "getGatewayIPAddress wManager not null");
            DhcpInfo dhcpInfo = wManager.getDhcpInfo();
            String gatewayIP = String.format("%d.%d.%d.%d",
                    (dhcpInfo.gateway & 0xff),
                    (dhcpInfo.gateway >> 8 & 0xff),
                    (dhcpInfo.gateway >> 16 & 0xff),
                    (dhcpInfo.gateway >> 24 & 0xff));
            Log.d("k8", "getGatewayIPAddress gatewayIP : " + gatewayIP);
            return gatewayIP;
        }

        Log.d("k8", "getGatewayIPAddress deafult ASUS IP");
        return ASUS_DEFAULT_GATEWAY_IP_ADDRESS;
    }

    /**
     * When no device has been set, creates and stores a default ASDevice, so repeated calls return
     * the same object until setTargetRouterDevice or finish.
     */
    public ASDevice getTargetRouterDevice() {

        if (mCurrentTargetDevice == null) {
            // Default Device
            Log.d("AiWizard", "WiFiRouterUtils: getTargetRouterDevice null - Create a new ASDevice(Default)");
            mCurrentTargetDevice = new ASDevice();
        }
        return mCurrentTargetDevice;
    }

    /**
     * uniqueKey is MAC address and same band
     */
    public void groupScanResultMap(List<ScanResult> scanResultList, String deviceType) {

        // deviceType chooses the filter: "BUSINESS" uses isASUSBusinessSSID, "ZENWIFI" uses
        // isASUSZenWiFiSSIDWithoutBLE, and any other value uses default SSIDs without the _AMAPS
        // form. The comparison calls equals on deviceType, so it must not be null. Results are
        // added to any existing groups, and passing the same scan result twice adds it twice.
        for (ScanResult scanResult : scanResultList) {
            if (deviceType.equals("BUSINESS")) {
                if (!isASUSBusinessSSID(scanResult.SSID)) {
                    continue;
                }
            } else if (deviceType.equals("ZENWIFI")) {
                if (!isASUSZenWiFiSSIDWithoutBLE(scanResult.SSID)) {
                    continue;
                }
            } else {
                if (!isASUSDefaultSSID(scanResult.SSID) || isASUSLyraSSID(scanResult.SSID)) {
                    continue;
                }
                Log.d("k8","scan result : " + scanResult.toString());
            }
            // uniqueKey is MAC address and same band
            String uniqueKey = getUniqueKey(scanResult.BSSID, scanResult.SSID);

            // The first result for a key starts a new single-element LinkedList, which is why the
            // later cast to LinkedList holds for every value in the map.
            if (!mScanResultGroupMap.containsKey(uniqueKey)) { // New

                LinkedList<ScanResult> singleGroupBLEDeviceList = new LinkedList<>();
                singleGroupBLEDeviceList.offer(scanResult);

                mScanResultGroupMap.put(uniqueKey, singleGroupBLEDeviceList);
                Log.i("AiHome", "New groupBLEDevices key " + uniqueKey);

            } else { // Old

                List<ScanResult> singleGroupBLEDeviceList = mScanResultGroupMap
                        .get(uniqueKey);

                ((LinkedList<ScanResult>) singleGroupBLEDeviceList)
                        .offer(scanResult);
                // Sorting after each append keeps the strongest result at index 0, which
                // getDisplayItemList depends on.
                Collections.sort(singleGroupBLEDeviceList,
                        wifiRSSIComparator);
                Log.i("AiHome", "Old groupBLEDevices key " + uniqueKey + " " + singleGroupBLEDeviceList.size());
            }
        }
    }

    /**
     * Removes by oldConfig.networkId and returns WifiManager's result, or false when no
     * WifiManager is available.
     */
    @TargetApi(28)
    public boolean removeExistConfig(Context context, WifiConfiguration oldConfig) {
        WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wManager != null) {
            return wManager.removeNetwork(oldConfig.networkId);
        }
        return false;
    }

    public void setCurrentQISProfile(ASDeviceQISProfile deviceQISProfile) {
        mCurrentQISProfile = deviceQISProfile;
    }

    /**
     * device must not be null, because its name and MAC are read for logging right after it is
     * stored.
     */
    public void setTargetRouterDevice(ASDevice device) {
        Log.d("AiWizard", "WiFiRouterUtils - setTargetRouterDevice");
        mCurrentTargetDevice = device;
        Log.d("AiWizard", "mTargetDevice : " + mCurrentTargetDevice.deviceName);
        Log.d("AiWizard", "mTargetDevice MAC : " + mCurrentTargetDevice.macAddress);
    }

    /**
     * Wraps the SSID and key in double quotes, the form WifiConfiguration expects for plain-text
     * values. For example, MyNet becomes "MyNet". The context argument is not read.
     */
    @TargetApi(28)
    public WifiConfiguration generateWiFiConfig(Context context, String targetSSID, String targetKey) {

        Log.d("k8","Generate new WiFiConfig with PSK");
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = String.format("\"%s\"", targetSSID);
        config.preSharedKey = String.format("\"%s\"", targetKey);
        return config;
    }

    /**
     * Builds a quoted-SSID configuration with key management NONE, for an open network.
     */
    @TargetApi(28)
    public WifiConfiguration generateWiFiConfig(String targetSSID) {

        Log.d("k8","Generate new WiFiConfig");
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + targetSSID + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        return config;
    }

    /**
     * Returns the first saved configuration whose quoted SSID equals the target and whose BSSID
     * equals targetBSSID, ignoring case. Returns null when no WifiManager, no saved list or no
     * match is found.
     */
    @TargetApi(28)
    public WifiConfiguration idConfigExist(Context context, String targetSSID, String targetBSSID) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration wConfig : configs) {

                    if (wConfig.SSID != null &&
                            wConfig.SSID.equals("\""+targetSSID + "\"") &&
                            wConfig.BSSID != null &&
                            wConfig.BSSID.equalsIgnoreCase(targetBSSID)) {
                        Log.d("k8","Config exist with BSSID!");
                        return wConfig;
                    }
                }
            } else {
                Log.d("k8","configs null ?!");
            }
        }
        return null;
    }

    /**
     * Same as the BSSID overload, but the SSID alone decides, so the first saved entry with that
     * SSID is returned even if it belongs to another access point.
     */
    @TargetApi(28)
    public WifiConfiguration idConfigExist(Context context, String targetSSID) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();

            if (configs != null) {

                for (WifiConfiguration wConfig : configs) {

                    if (wConfig.SSID != null &&
                            wConfig.SSID.equals("\""+targetSSID + "\"")) {
                        Log.d("k8","Config exist with only SSID!");
                        return wConfig;
                    }
                }
            } else {
                Log.d("k8","configs null ?!");
            }
        }
        return null;
    }

    /**
     * Disables every saved network first, then enables networkID with attemptConnect true, so the
     * system tries only the target. Returns enableNetwork's result, or false when no WifiManager
     * is available.
     */
    @TargetApi(28)
    public boolean tryToConnectToASUSRouter(Context context, int networkID) {
        Log.d("AiWizard","WiFiRouterUtils - tryToConnectToASUSRouter - with networkID");
        // get wifi manager
        WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wManager != null) {

            List<WifiConfiguration> configs = wManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration existingConfig : configs) {
                    wManager.disableNetwork(existingConfig.networkId);
                }
            }
            return wManager.enableNetwork(networkID,true);
        }
        return false;
    }

    /**
     * Builds a WifiNetworkSpecifier for a network request and does not start any connection
     * itself. With isEnhancedOpen, the BSSID is ignored. Otherwise a non-empty bssid pins the
     * access point, and MacAddress.fromString throws IllegalArgumentException on a malformed
     * value. A non-empty passphrase sets WPA2. bssid and passphrase must not be null.
     */
    @TargetApi(29)
    public NetworkSpecifier tryToConnectToASUSRouter(String ssid,String bssid, String passphrase, boolean isEnhancedOpen) {

        Log.d("AiWizard","WiFiRouterUtils - tryToConnectToASUSRouterWithKey by new API");
        Log.d("AiWizard","WiFiRouterUtils - tryToConnectToASUSRouterWithKey - ssid : " + ssid);
        // The passphrase itself is never written to the log
        Log.d("AiWizard","WiFiRouterUtils - tryToConnectToASUSRouterWithKey - key : " + (passphrase.isEmpty() ? "" : "********"));
        Log.d("AiWizard","WiFiRouterUtils - tryToConnectToASUSRouterWithKey - isEnhancedOpen : " + isEnhancedOpen);

        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder().setSsid(ssid);

        if (isEnhancedOpen) {
            builder = builder.setIsEnhancedOpen(true);
        }else {
            if (!bssid.isEmpty()) {
                Log.d("AiWizard", "WiFiRouterUtils - tryToConnectToASUSRouterWithKey - bssid : " + bssid);
                builder = builder.setBssid(MacAddress.fromString(bssid));
            }
        }

        if (!passphrase.isEmpty()) {
            builder = builder.setWpa2Passphrase(passphrase);
        }
        return builder.build();
    }
}
