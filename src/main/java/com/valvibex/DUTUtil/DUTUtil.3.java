package com.valvibex.DUTUtil;

import java.util.ArrayList;

/**
 * Java front end for the native library "DUTUtil-JNI". Static methods need no device handle.
 * Instance methods pass hDUT as the first argument to the native calls. Each constant group below
 * has its own numbering and its own "unknown" value.
 */
public class DUTUtil {
	public static final int WAN_PRIMARY_WAN0 = 0;
	public static final int WAN_PRIMARY_WAN1 = 1;
	/**
	 * In this group and in WLAN_AUTH "unknown" is -1. In other groups it is the value after the
	 * last real entry (WAN type 11, WLAN mode 8, encryption 5, WPS 7). Test against each group's
	 * own constant instead of assuming one sentinel.
	 */
	public static final int WAN_PRIMARY_UNKNOWN = -1;

	public static final int WAN_TYPE_PPPOE = 0;
	public static final int WAN_TYPE_STATIC = 1;
	public static final int WAN_TYPE_DHCP = 2;
	public static final int WAN_TYPE_PPTP = 3;
	public static final int WAN_TYPE_L2TP = 4;
	public static final int WAN_TYPE_IPV6PLUS = 5;
	public static final int WAN_TYPE_OCNVC = 6;
	public static final int WAN_TYPE_V6PLUS_DSLITE_XPASS = 7;
	public static final int WAN_TYPE_V6PLUS_DSLITE_TRANSIX = 8;
	public static final int WAN_TYPE_V6PLUS_V6OPTION = 9;
	public static final int WAN_TYPE_V6PLUS_HGW_V6OPTION = 10;
	public static final int WAN_TYPE_UNKNOWN = 11;

    public static final int WAN_IPV6_TYPE_UNKNOWN = 0;
    public static final int WAN_IPV6_TYPE_DISABLED = 1;
    public static final int WAN_IPV6_TYPE_NATIVE_DHCP6 = 2;
    public static final int WAN_IPV6_TYPE_STATIC = 3;
    public static final int WAN_IPV6_TYPE_PASS_THROUGH = 4;
    public static final int WAN_IPV6_TYPE_FLETS = 5;
    public static final int WAN_IPV6_TYPE_TUNNEL_6TO4 = 6;
    public static final int WAN_IPV6_TYPE_TUNNEL_6IN4 = 7;
    public static final int WAN_IPV6_TYPE_TUNNEL_6RD = 8;

    public static final int WAN_IPV6_AUTODET_STATE_INACTIVE = 0;
    public static final int WAN_IPV6_AUTODET_STATE_INITIALIZING = 1;
    public static final int WAN_IPV6_AUTODET_STATE_SLAAC = 2;
    public static final int WAN_IPV6_AUTODET_STATE_RA = 3;
    public static final int WAN_IPV6_AUTODET_STATE_BOUND = 4;
    public static final int WAN_IPV6_AUTODET_STATE_NATIVE = 5;
    public static final int WAN_IPV6_AUTODET_STATE_PT = 6;

	/**
	 * Codes 6 to 8 have no name here, so these values cannot serve as dense array indices.
	 */
	public static final int WAN_INTERFACE_TYPE_NONE = 0;
	public static final int WAN_INTERFACE_TYPE_WAN = 1;
	public static final int WAN_INTERFACE_TYPE_WAN2 = 2;
	public static final int WAN_INTERFACE_TYPE_USB = 3;
	public static final int WAN_INTERFACE_TYPE_LAN = 4;
	public static final int WAN_INTERFACE_TYPE_DSL = 5;
	public static final int WAN_INTERFACE_TYPE_SFPPLUS = 9;
	public static final int WAN_INTERFACE_TYPE_MOBILE_BROADBAND = 10;

	public static final int WLAN_MODE_11A = 0;
	public static final int WLAN_MODE_11AN = 1;
	public static final int WLAN_MODE_11AC = 2;
	public static final int WLAN_MODE_11B = 3;
	public static final int WLAN_MODE_11BG = 4;
	public static final int WLAN_MODE_11BGN = 5;
	public static final int WLAN_MODE_11G = 6;
	public static final int WLAN_MODE_11N = 7;
	public static final int WLAN_MODE_UNKNOWN = 8;

	public static final int WLAN_AUTH_OPEN = 0;
	public static final int WLAN_AUTH_SHARED = 1;
	public static final int WLAN_AUTH_WPAPSK = 2;
	public static final int WLAN_AUTH_WPA_ENTERPRISE = 3;
	public static final int WLAN_AUTH_WPA2PSK = 4;
	public static final int WLAN_AUTH_WPA2_ENTERPRISE = 5;
	public static final int WLAN_AUTH_WPAWPA2PSK = 6;
	public static final int WLAN_AUTH_WPAWPA2_ENTERPRISE = 7;
	public static final int WLAN_AUTH_WPA3PSK = 8;
	public static final int WLAN_AUTH_WPA2WPA3PSK = 9;
	public static final int WLAN_AUTH_UNKNOWN = -1;

	public static final int WLAN_ENCRYPT_NONE = 0;
	public static final int WLAN_ENCRYPT_WEP = 1;
	public static final int WLAN_ENCRYPT_TKIP = 2;
	public static final int WLAN_ENCRYPT_AES = 3;
	public static final int WLAN_ENCRYPT_TKIP_AES = 4;
	public static final int WLAN_ENCRYPT_UNKNOWN = 5;

	public static final int WPS_STATUS_NOT_ENABLED = 0;
	public static final int WPS_STATUS_PROCESS = 1;
	public static final int WPS_STATUS_SUCCESS = 2;
	public static final int WPS_STATUS_ERROR = 3;
	public static final int WPS_STATUS_TIMEOUT = 4;
	public static final int WPS_STATUS_PBCOVERLAP = 5;
	public static final int WPS_STATUS_IDLE = 6;
	public static final int WPS_STATUS_UNKNOWN = 7;

	public static final int WLAN_BAND_2GHZ = 0;
	public static final int WLAN_BAND_5GHZ = 1;
	public static final int WLAN_BAND_5GHZ_2 = 2;
	public static final int WLAN_BAND_6GHZ = 3;
	public static final int WLAN_BAND_6GHZ_2 = 4;
	/**
	 * ALL and EMPTY sit at 8 and 9, and 5 to 7 are unnamed. A loop from WLAN_BAND_2GHZ to
	 * WLAN_BAND_6GHZ_2 covers only the single bands.
	 */
	public static final int WLAN_BAND_ALL = 8;
	public static final int WLAN_BAND_EMPTY = 9;
	public static final int WLAN_BAND_UNKNOWN = 10;

	/**
	 * Each value is a sum of one bit per band: 2G=1, 5G=2, 5G1=4, 5G2=8, 6G=16, 6G1=32, 6G2=64.
	 * For example, 2G_5G_6G is 1+2+16=19 and 2G_5G1_5G2_6G1 is 1+4+8+32=45. A plain 5G (2) and
	 * split 5G1/5G2 (4/8) are separate bits.
	 */
	public static final int WIFI_BAND_BITWISE_VALUE_EMPTY = 0;
	public static final int WIFI_BAND_BITWISE_VALUE_2G_5G_6G = 19;
	public static final int WIFI_BAND_BITWISE_VALUE_2G_5G_6G1 = 35;
	public static final int WIFI_BAND_BITWISE_VALUE_5G_6G1_6G2 = 98;
	public static final int WIFI_BAND_BITWISE_VALUE_2G_5G_6G1_6G2 = 99;
	public static final int WIFI_BAND_BITWISE_VALUE_2G_5G1_5G2_6G1_6G2 = 109;
	public static final int WIFI_BAND_BITWISE_VALUE_2G_5G1_5G2_6G1 = 45;

	/**
	 * Six bytes, the length of a MAC-format BSSID.
	 */
	public static final int WLAN_MAX_BSSID_BYTES = 6;
	public static final int WLAN_MAX_SSID_LENGTH = 64;
	/**
	 * 64 matches a WPA key given as raw hex. Passphrases run 8 to 63 characters.
	 */
	public static final int WLAN_MAX_WPAKEY_LENGTH = 64;
	/**
	 * 26 hex digits is a 128-bit WEP key (104 key bits). A 64-bit key takes 10.
	 */
	public static final int WLAN_MAX_WEPKEY_LENGTH = 26;
	/**
	 * WEP keeps four key slots.
	 */
	public static final int WLAN_MAX_WEPKEY_INDEX = 4;

	public static final int WLAN_WEP_TYPE_NONE = 0;
	public static final int WLAN_WEP_TYPE_64BIT = 1;
	public static final int WLAN_WEP_TYPE_128BIT = 2;

	public static final int WLAN_IF_STATE_DISCONNECTED = 0;
	public static final int WLAN_IF_STATE_CONNECTED = 1;

	public static final int WLAN_11B_MODE_DISABLE = 0;
	public static final int WLAN_11B_MODE_LONG = 1;
	public static final int WLAN_11B_MODE_SHORT = 2;

	public static final int WEBDAV_PROTOCOLS_HTTP = 0;
	public static final int WEBDAV_PROTOCOLS_HTTPS = 1;
	public static final int WEBDAV_PROTOCOLS_BOTH = 2;

	public static final int WLC_STOPPED_REASON_NONE = 0;
	public static final int WLC_STOPPED_REASON_NO_SIGNAL = 1;
	public static final int WLC_STOPPED_REASON_AUTH_FAIL = 2;
	public static final int WLC_STOPPED_REASON_MANUAL = 3;

	public static final int WLC_CONN_STATE_INITIALIZING = 0;
	public static final int WLC_CONN_STATE_CONNECTING = 1;
	public static final int WLC_CONN_STATE_CONNECTED = 2;
	public static final int WLC_CONN_STATE_STOPPED = 3;

	public static final String WISP_PRE_AUTH_PAP_RESULT_CONNECTING = "";
	/**
	 * Results are matched as exact strings. "completed" is lowercase, while the failure codes are
	 * uppercase.
	 */
	public static final String WISP_PRE_AUTH_PAP_RESULT_COMPLETE = "completed";
	public static final String WISP_PRE_AUTH_PAP_RESULT_WRONG_KEY = "WRONG_KEY";
	public static final String WISP_PRE_AUTH_PAP_RESULT_CONN_FAILED = "CONN_FAILED";
	public static final String WISP_PRE_AUTH_PAP_RESULT_NO_PSK_AVAILABLE = "NO_PSK_AVAILABLE";
	public static final String WISP_PRE_AUTH_PAP_RESULT_AUTH_FAILED = "AUTH_FAILED";

    /**
     * These strings give the width in MHz as text. They do not line up with the WL_BW_SEL indices:
     * "80" corresponds to selector 3, and 80+80 (selector 4) has no string form.
     */
    public static final String WL_BANDWIDTH_AUTO = "auto";
    public static final String WL_BANDWIDTH_20M  = "20";
    public static final String WL_BANDWIDTH_40M  = "40";
    public static final String WL_BANDWIDTH_80M  = "80";
    public static final String WL_BANDWIDTH_160M = "160";
    public static final String WL_BANDWIDTH_320M = "320";

    public static final int WL_BW_SEL_AUTO      = 0;
    public static final int WL_BW_SEL_20M       = 1;
    public static final int WL_BW_SEL_40M       = 2;
    public static final int WL_BW_SEL_80M       = 3;
    public static final int WL_BW_SEL_80M_80M   = 4;
    public static final int WL_BW_SEL_160M      = 5;
    public static final int WL_BW_SEL_320M      = 6;

    public static final int WL_CHANNEL_EXTEND_AUTO      = 0;
    public static final int WL_CHANNEL_EXTEND_ABOVE     = 1;
    public static final int WL_CHANNEL_EXTEND_BELOW     = 2;
    public static final int WL_CHANNEL_EXTEND_BW320_1   = 3;
    public static final int WL_CHANNEL_EXTEND_BW320_2   = 4;

	/**
	 * Stays 0 until set. Every instance method passes it unchanged to the native call.
	 */
	private long hDUT = 0;
	private Object userData = null;

	/**
	 * Static, so one slot is shared by every instance and thread. After a call, it holds whatever
	 * the most recent writer left.
	 */
	static private int glbRetValue = -1;
	static private int[] glbRetIntValueArray;
	static private long[] glbRetLongValueArray;

	/**
	 * Row i holds the key Integer.toString(i), so a row's position equals its numeric code. Keep
	 * rows in this order if they are looked up by index.
	 */
	private static final String [][] HTTPTRACK_INFO_MAP =
    {
        { Integer.toString(0), "com.valvibex.DUTUtil.HTTPTRACK_INFO_TEXT" },
        { Integer.toString(1), "com.valvibex.DUTUtil.HTTPTRACK_INFO_HEADER_IN" },
        { Integer.toString(2), "com.valvibex.DUTUtil.HTTPTRACK_INFO_HEADER_OUT" },
        { Integer.toString(3), "com.valvibex.DUTUtil.HTTPTRACK_INFO_DATA_IN" },
        { Integer.toString(4), "com.valvibex.DUTUtil.HTTPTRACK_INFO_DATA_OUT" },
        { Integer.toString(5), "com.valvibex.DUTUtil.HTTPTRACK_INFO_SSL_DATA_IN" },
        { Integer.toString(6), "com.valvibex.DUTUtil.HTTPTRACK_INFO_SSL_DATA_OUT" },
        { Integer.toString(7), "com.valvibex.DUTUtil.HTTPTRACK_INFO_END" },
    } ;

	public interface OnHTTPTrackListener
	{
		public void onHTTPTracking(String type, String info, Object object);
	}

	public interface OnConfigUploadProgressListener
	{
		public void onConfigUploadProgress(double ul_now, double ul_total, Object object);
	}

	public interface OnConfigDownloadProgressListener
	{
		/**
		 * Implementers must match this method name exactly as spelled.
		 */
		public void onConfigDownloadPorgress(double ul_now, double ul_total, Object object);
	}

	public interface OnFirmwareUploadProgressListener
	{
		public void onFirmwareUploadProgress(double ul_now, double ul_total, Object object);
	}

	public interface OnSyslogDownloadProgressListener
	{
		public void onSyslogDownloadProgress(double ul_now, double ul_total, Object object);
	}

	public interface OnFeedbackLogDownloadProgressListener
	{
		public void onFeedbackLogDownloadProgress(double ul_now, double ul_total, Object object);
	}

	public interface OnLogCallbackFunctionListener
	{
		public void onLogCallbackFunction(String message);
	}

	/**
	 * Static, so there is one listener of each kind per process, shared by all instances.
	 * Assigning a new one replaces the previous one.
	 */
	static OnHTTPTrackListener mOnHTTPTrackListener	 										= null;
	static OnConfigUploadProgressListener mOnConfigUploadProgressListener 					= null;
	static OnConfigDownloadProgressListener mOnConfigDownloadProgressListener 				= null;
	static OnFirmwareUploadProgressListener mOnFirmwareUploadProgressListener 				= null;
	static OnSyslogDownloadProgressListener mOnSyslogDownloadProgressListener 				= null;
	static OnFeedbackLogDownloadProgressListener mOnFeedbackLogDownloadProgressListener 	= null;
	static OnLogCallbackFunctionListener mOnLogCallbackFunctionListener 					= null;

	/**
	 * Runs once when the class is initialized, before any native method can be bound.
	 */
	static
	{
		String [] libraryNames =
		{
			"DUTUtil-JNI",
		};

		try
		{
			System.loadLibrary(libraryNames[0]);
		}
		catch (UnsatisfiedLinkError e)
		{
			// A RuntimeException thrown here surfaces as ExceptionInInitializerError. Later uses
			// of the class then fail with NoClassDefFoundError, not a retry of the load.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The overloads differ only in arity, and each one calls a different native entry point:
	 * (flag, list), (flag, int, list) and so on. Passing an extra int switches both the meaning
	 * and the native call.
	 */
	public static int deviceDiscover(int flag, ArrayList<DUT_PKT_GET_INFO> devList)
	{
	    return DUTUtil_deviceDiscover(flag, devList);
	}

	public static int deviceDiscovers(int flag, int timeout, ArrayList<DUT_PKT_GET_INFO> devList)
	{
	    return DUTUtil_deviceDiscovers(flag, timeout, devList);
	}

	public int authorization(String username, String password, String postdata_escape_string)
	{
	    return DUTUtil_authorization(hDUT, username, password, postdata_escape_string);
	}

	public int setupClientMode(PAP_INFO pap_1, PAP_INFO pap_2)
	{
	    // Null signal-level policies mark "none given" for both PAPs.
	    return DUT_setupClientMode(hDUT, pap_1, pap_2, null, null);
	}

	public int setupRepeater(PAP_INFO pap_1, PAP_INFO pap_2, AP_INFO ap_5g_1, AP_INFO ap_5g_2)
	{
	    // Same as the four-argument form with both signal-level policies passed as null.
	    return DUT_setupRepeater(hDUT, pap_1, pap_2, ap_5g_1, ap_5g_2, null, null);
	}

	/**
	 * The int here is an inactivity timeout, unlike deviceDiscovers(flag, timeout, list), where it
	 * is an overall timeout.
	 */
	public static int deviceDiscover(int flag, int phone_NoActivity_Timeout, ArrayList<DUT_PKT_GET_INFO> devList)
	{
    	return DUTUtil_deviceDiscoverExt(flag, phone_NoActivity_Timeout, devList);
	}

	public static int deviceDiscovers(int flag, int time_to_wait, int idle_time_internval, ArrayList<DUT_PKT_GET_INFO> devList)
	{
    	return DUTUtil_deviceDiscoversExt(flag, time_to_wait, idle_time_internval, devList);
	}

	public int authorization(String username, String password, DUTUtilInteger retcode, String postdata_escape_string)
	{
		// Reset before the call. If the native call does not change it, retcode receives 0 and not
		// a value left over from an earlier call.
		glbRetValue = 0;
		int retValue = DUTUtil_authorizationExt(hDUT, username, password, postdata_escape_string);

		// retcode is optional. The int return value does not depend on it.
		if (retcode != null)
		{
			retcode.setIntvalue(glbRetValue);
		}

		return retValue;
	}

	public int setupClientMode(PAP_INFO pap_1, PAP_INFO pap_2, String pap_1_signal_level_policy, String pap_2_signal_level_policy)
	{
	    return DUT_setupClientMode(hDUT, pap_1, pap_2, pap_1_signal_level_policy, pap_2_signal_level_policy);
	}

	public int setupRepeater(PAP_INFO pap_1, PAP_INFO pap_2, AP_INFO ap_5g_1, AP_INFO ap_5g_2, String pri_re_signal_level_policy, String alt_re_signal_level_policy)
	{
	    return DUT_setupRepeater(hDUT, pap_1, pap_2, ap_5g_1, ap_5g_2, pri_re_signal_level_policy, alt_re_signal_level_policy);
	}

	/**
	 * Returns the status code from glbRetValue, while the token text goes into devList. devList
	 * must not be null.
	 */
	public static int ACCOUNTBIND_getNewLoginToken(String urlstr, int port, int timeout, int flag, String client_id, String client_secret, StringBuilder devList)
	{
		// Reset to -1 so that a call which never updates the field reports failure. If the native
		// call returns null, StringBuilder.append adds the text "null".
		glbRetValue = -1;
		devList.append(DUT_ACCOUNTBIND_getNewLoginToken(urlstr, port, timeout, flag, client_id, client_secret));

		return glbRetValue;
	}

	public static int ACCOUNTBIND_getRefreshToken(String urlstr, int port, int timeout, int flag, String client_id, String client_secret, StringBuilder devList)
	{
		glbRetValue = -1;
		devList.append(DUT_ACCOUNTBIND_getRefreshToken(urlstr, port, timeout, flag, client_id, client_secret));

		return glbRetValue;
	}

	/**
	 * The list parameters are typed Object on the native side, so generic element types are not
	 * checked at this boundary.
	 */
	static native int DUTUtil_deviceDiscover(int flag, Object obj);
	static native int DUTUtil_deviceDiscovers(int flag, int timeout, Object obj);
	static native int DUTUtil_deviceDiscoverExt(int flag, int phone_NoActivity_Timeout, Object devList);
	static native int DUTUtil_deviceDiscoversExt(int flag, int time_to_wait, int idle_time_internval, Object devList);
	static native int DUTUtil_deviceDiscoverBySubnet(int flag, int timeout, String urlstr, Object obj);

	static native int DUTUtil_setLogCallbackFunction(String urlstr);
	static native void DUTUtil_debug(int flag);

	static native int DUTUtil_connectionType(long dut_handle, String connection_type);
	static native int DUTUtil_hostAddress(long dut_handle, String address, int port, int timeout);
	static native int DUTUtil_setCAInfoPath(long dut_handle, String path);

	static native long DUTUtil_init(String host_id);
	static native int DUTUtil_freeHandle(long dut_handle);

	static native int DUTUtil_authorizationExt(long dut_handle, String username, String password, String post_string);
	static native int DUTUtil_authorization(long dut_handle, String username, String password, String post_string);
	static native int DUTUtil_authorizationV2(long dut_handle, String username, String password, String post_string, String postdata_escape_array);
	static native int DUTUtil_authorizationWithAccessToken(long dut_handle, String token);
	static native int DUTUtil_authorizationWithRefreshToken(long dut_handle, String token);
	static native String DUTUtil_getHeaderInfo(long dut_handle);
	static native String DUTUtil_loginHeaderInfo(long dut_handle);

	static native String DUTUtil_libVersionText();
	static native int DUTUtil_connectTimeout(long dut_handle, int timeout);
	static native int DUTUtil_inetIsPrivateIPAddr(String address);
	static native long DUTUtil_inetAtoN(String address);
	static native String DUTUtil_inetNtoA(long ip_addr);
	static native int DUTUtil_httpTrack(long dut_handle, int flag, String path);
	static native int DUTUtil_getLastError(long dut_handle);
	static native int DUTUtil_setUserAgentLabel(String label);
	static native int DUTUtil_setUserAgent(String user_agent_string);
	static native int DUTUtil_isJsonValid(String source);
	static native String DUTUtil_getTestReqMsg();
	static native int DUTUtil_RT_getInfo(String url, int port, int timeout, int flag, String username, String password, Object obj);
	static native String DUTUtil_RT_getImagePath(String url, int port, int timeout, int flag, String username);
	static native int DUTUtil_RT_getHttpdAiHomeVer(String url, int port, int timeout, int flag, String username);
	static native String DUTUtil_strError(int errCode);

	static native void DUTUtil_testDebug(int flag);
	static native int DUTUtil_setMessageLogPath(String path);

	static native int DUTUtil_RT_getAiHomeAPILevel(String url, int port, int timeout, int flag , String username);
	static native String DUTUtil_infosvDiscovers(int flag, int timeout);
	static native String DUTUtil_infosvDiscover(int flag);
	static native String DUTUtil_infosvDiscoverBySubnet(int flag, int timeout, String subnet);

	static native String DUT_ACCOUNTBIND_getNewLoginToken(String urlstr, int port, int timeout, int flag, String client_id, String client_secret);
	static native String DUT_ACCOUNTBIND_getRefreshToken(String urlstr, int port, int timeout, int flag, String client_id, String client_secret);

	// Amazon Alexa
	static native String DUT_AMAZON_getAlexaSkillUserID(long dut_handle);
	static native int DUT_AMAZON_setAlexaSkillUserID(long dut_handle, String user_id);
	static native int DUT_AMAZON_getWSSEnable(long dut_handle);

	// AiMesh
	static native int DUT_AMAS_onboardingForNewRE(long dut_handle, String mac_array_string);
	static native int DUT_AMAS_getNewOnboardingNotify(long dut_handle);
	static native int DUT_AMAS_setNewOnboardingNotify(long dut_handle, int value);
	static native int DUT_AMAS_setNewOnboardingForNewRE(long dut_handle, String mac_array_string);
	static native String DUT_AMAS_getNewOnboardingList(long dut_handle);
	static native int DUT_AMAS_triggerOnboarding(long dut_handle);
	static native String DUT_AMAS_getOnboardingInfo(long dut_handle);
	static native String DUT_AMAS_getOnboardingStatus(long dut_handle);
	static native String DUT_AMAS_getOnboardingList(long dut_handle);
	static native int DUT_AMAS_setOnboardingRESelected(long dut_handle, int index, String led_state_array_string, int led_state);
	static native String DUT_AMAS_getOptimizeState(long dut_handle);

	static native String DUT_AMAS_getReleaseNote(long dut_handle);
	static native int DUT_AMAS_setGrabReleaseNote(long dut_handle, String filename, String timestamp);

	static native int DUT_AMAS_setRELEDConfig(long dut_handle, String mac_address, int enable, String priority_array_string);
	static native int DUT_AMAS_setREFuncConfig(long dut_handle, String mac_address, String func_array_string);

	static native int DUT_AMAS_setSysLEDOnOffState(long dut_handle, int enable);
	static native int DUT_AMAS_setSysLEDNightModeState(long dut_handle, int enable);
	static native int DUT_AMAS_getSysLEDOnOffState(long dut_handle);
	static native int DUT_AMAS_getSysLEDNightModeState(long dut_handle);

	static native int DUT_AMAS_setREReconnect(long dut_handle, String mac_address);
	static native int DUT_AMAS_setREReboot(long dut_handle, String mac_address);

	static native int DUT_AMAS_Config_downloadCtrlCFGFile(long dut_handle, String mac_address,  String filename);
	static native int DUT_AMAS_Config_uploadCtrlCFGFile(long dut_handle, String mac_address,  String filename);

	static native String DUT_AMAS_getEthernetPortStatus(long dut_handle, String ifname_array_string);
	static native int DUT_AMAS_setEthernetPortDiag(long dut_handle, String type, String sub_type);
	static native String DUT_AMAS_getDiagRESTATraffic(long dut_handle, String mac_address,  String sub_type);

	static native String DUT_AMAS_getEthernetBackhaulConfig(long dut_handle);
	static native int DUT_AMAS_setEthernetBackhaulConfig(long dut_handle, String mac_array_string);

	static native int DUT_AMAS_getMLOBackhaulState(long dut_handle);
	static native int DUT_AMAS_setMLOBackhaulState(long dut_handle, int state);

	static native String DUT_AMAS_getREPreferableAP(long dut_handle, String band_array_string);
	static native int DUT_AMAS_setREPreferableAP(long dut_handle, String band_array_string, String mac_array_string);

	static native String DUT_AMAS_getREBindingClientList(long dut_handle);
	static native int DUT_AMAS_setREBindingClientList(long dut_handle, String client_list_array_string);
	static native int DUT_AMAS_setREForceRoamingClient(long dut_handle, String bandwidth_array_string, String client_list_array_string, int btmr, String fhmode);

	static native String DUT_AMAS_getReModeConfig(long dut_handle);
	static native int DUT_AMAS_setReModeConfig(long dut_handle, String config_array_string);

	static native int DUT_AMAS_slaveResetToDefault(long dut_handle, String mac_array_string);

	static native int DUT_AMAS_getCDIperfTestStatus(long dut_handle);
	static native int DUT_AMAS_setCDIperfTest(long dut_handle, String client_list_array_string);

	static native int DUT_AMAS_getCapLEDOnOff(long dut_handle);
    static native int DUT_AMAS_setCapLEDOnOff(long dut_handle, int state);
}
