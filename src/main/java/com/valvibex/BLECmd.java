/*
 * Wraps a native library that packs JSON commands into byte packets and unpacks received bytes
 * back into JSON, identified by one-byte command codes for two device models. Each instance holds
 * a native handle from init(), and every instance call passes that handle to a static native
 * method. Results come back two ways: an int status code from each call, and callbacks on
 * onDataPackComplete or onDataUnpackComplete, which forward to listeners stored in static fields.
 * Callers must call init() and register listeners before packing or unpacking. The handle is
 * released in finalize().
 */
package com.valvibex;

public class BLECmd {
	/**
	 * Receives a packed packet along with one extra byte, the result code, the command, and the
	 * userData of the BLECmd instance whose callback ran.
	 */
	public interface OnDataPackCompleteListener {
		public void onDataPackComplete(byte[] data, byte extra, int result, int command, Object userData);
	}

	/**
	 * Receives the unpacked JSON text with the same extra byte, result code, command and userData
	 * that the pack listener gets.
	 */
	public interface OnDataUnpackCompleteListener {
		public void onDataUnpackComplete(String json, byte extra, int result, int command, Object userData);
	}

	static {
		// The library name is read from the array, so changing the name of the native library
		// means editing this literal.
		String[] ss = {"BLECmd"};
		try {
			System.loadLibrary(ss[0]);
		} catch (UnsatisfiedLinkError e) {
			// Rethrowing makes class initialisation fail, so no BLECmd can be created when the
			// native library is missing.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The natives are package-private and static; callers outside com.valvibex go through the
	 * lower-case public wrappers. Their int results are BLECMD_RESULT_* codes: 0 for success,
	 * negative for errors.
	 */
	static native long Init(int model);

	/**
	 * Releases the native handle; within this class it is called only from finalize.
	 */
	static native int FreeHandle(long handle);

	/**
	 * The event name matches the name of the public instance method that receives pack results,
	 * and a null name clears the event.
	 */
	static native int SetDataPackCompleteEvent(long handle, String eventName);

	/**
	 * The command byte and type pass through unchanged; the packed bytes arrive later through
	 * onDataPackComplete rather than in the return value.
	 */
	static native int DataPack(long handle, byte command, String jsonString, int type);

	/**
	 * Same contract as SetDataPackCompleteEvent, but it names the method that receives unpack
	 * results.
	 */
	static native int SetDataUnpackCompleteEvent(long handle, String eventName);

	/**
	 * Takes the raw bytes received from the device; the decoded JSON is delivered through
	 * onDataUnpackComplete.
	 */
	static native int DataUnpack(long handle, byte[] data);

	/**
	 * Takes its value holder as a plain Object; the public wrapper passes an Integer through and
	 * returns the native status code.
	 */
	static native int GetModel(long handle, Object model);

	/**
	 * Same holder pattern as GetModel, for the last error recorded on the handle.
	 */
	static native int LastError(long handle, Object error);

	// Static Function
	static native void Debug(int enable);

	/**
	 * These helpers take no handle, so they can be called before or without init.
	 */
	static native String LibVersionText();

	/**
	 * Turns any BLECMD_RESULT_* code into text, which is useful for logging the negative codes
	 * below.
	 */
	static native String StrError(int errorCode);

	static native int SetMessageLogPath(String path);

	/**
	 * Takes a key and an int item and returns a string; the public wrapper names that int path but
	 * passes it through unchanged.
	 */
	static native String Get_SWMode_Table(String _key, int item);

	/**
	 * Looks up a string by keyword alone.
	 */
	static native String Get_IPTV_WanTag_Table(String keyword);

	/**
	 * Both listener fields are static, so registering on any instance replaces the listener for
	 * every instance, while the userData passed along still comes from the instance whose callback
	 * method runs.
	 */
	static OnDataPackCompleteListener mOnDataPackCompleteListener = null;
	static OnDataUnpackCompleteListener mOnDataUnpackCompleteListener = null;

	/**
	 * Model values passed to init; 0 is the invalid model.
	 */
	public static final int BLECMD_MODEL_NONE = 0; // Invalid Model
	public static final int BLECMD_MODEL_HIVE = 1; // ASUS HiVE Application
	public static final int BLECMD_MODEL_AICAM = 2; // AiCAM Application
	// Common Parameter
	public static final int BLECMD_RESULT_SUCCESS = 0; // OK
	/**
	 * Status codes shared by every call below: 0 means success and each failure has its own
	 * negative value, running from -1 to -29.
	 */
	public static final int BLECMD_RESULT_FAILED = -1; // General Error (Invalid Command not included)
	public static final int BLECMD_RESULT_INVALID_ARGV = -2; // Invalid argument or parameter
	public static final int BLECMD_RESULT_INVALID_HANDLE = -3; // Invalid handle
	public static final int BLECMD_RESULT_UNABLE_PARSE_CONTENT = -4; // Unable to parse content
	public static final int BLECMD_RESULT_INVALID_COMMAND = -5; // Invalid command
	public static final int BLECMD_RESULT_MEMALLOC_FAILED = -6; // Memory failed
	public static final int BLECMD_RESULT_CHECKSUM_INVALID = -7; // Invalid checksum
	public static final int BLECMD_RESULT_KEY_INVALID = -8; // Invalid key

	// Information Error
	public static final int BLECMD_RESULT_DATA_INVALID = -9; // Invalid data
	/**
	 * The crypto, key, JSON and size failures continue the negative sequence without gaps, so a
	 * new code would be -30.
	 */
	public static final int BLECMD_RESULT_RSA_ENCRYPT_FAILED = -10;
	public static final int BLECMD_RESULT_RSA_DECRYPT_FAILED = -11;
	public static final int BLECMD_RESULT_AES_ENCRYPT_FAILED = -12;
	public static final int BLECMD_RESULT_AES_DECRYPT_FAILED = -13;
	public static final int BLECMD_RESULT_GEN_KEY_FAILED = -14;
	public static final int BLECMD_RESULT_JSON_UNABLE_TO_PARSE = -15;
	public static final int BLECMD_RESULT_JSON_ALLOCATE_FAILED = -16;
	public static final int BLECMD_RESULT_PUBLIC_KEY_EMPTY = -17;
	public static final int BLECMD_RESULT_SESSION_KEY_EMPTY = -18;
	public static final int BLECMD_RESULT_RESPONSE_INVALID = -19;
	public static final int BLECMD_RESULT_RESPONSE_KEY_INVALID = -20;
	public static final int BLECMD_RESULT_RESPONSE_CHECKSUM_INVALID = -21;
	public static final int BLECMD_RESULT_RECEIVE_TIMEOUT = -22;
	public static final int BLECMD_RESULT_INVALID_MODEL = -23;
	public static final int BLECMD_RESULT_SIZE_TOO_SHORT = -24;
	public static final int BLECMD_RESULT_SIZE_TOO_LONG = -25;
	public static final int BLECMD_RESULT_INVALID_ARGV_LENGTH_64 = -26;
	public static final int BLECMD_RESULT_INVALID_ARGV_LENGTH_32 = -27;
	public static final int BLECMD_RESULT_FILE_READ_WRITE_ERROR = -28;
	public static final int BLECMD_RESULT_BUFFER_TOO_SMALL = -29;

	// AiCAM Command
	public static final byte AICAM_COMMAND_RESET = 0x00;
	/**
	 * Command bytes for the AICAM model run from 0x00 to 0x0f. 0x09 has no name, so the value
	 * after 0x08 is 0x0a.
	 */
	public static final byte AICAM_COMMAND_SET_PAP_SSID = 0x01;
	public static final byte AICAM_COMMAND_SET_PAP_PASSWORD = 0x02;
	public static final byte AICAM_COMMAND_SET_PAP_SECURITYMODE = 0x03;
	public static final byte AICAM_COMMAND_SET_PAP_APPLY = 0x04; // Only 0x01
	public static final byte AICAM_COMMAND_SITESURVEY = 0x05; // Only 0x00
	public static final byte AICAM_COMMAND_BEEP = 0x06; // Only 0x01
	public static final byte AICAM_COMMAND_ENCRYPT_KEY_INIT = 0x07; // Only 0x00, Client Random
	public static final byte AICAM_COMMAND_ENCRYPT_KEY_FINAL = 0x08; // Server Random
	public static final byte AICAM_COMMAND_SET_AAEWS_DEVICENAME = 0x0a;
	public static final byte AICAM_COMMAND_SET_AAEWS_ACCOUNT = 0x0b;
	public static final byte AICAM_COMMAND_SET_AAEWS_TOKEN = 0x0c;
	public static final byte AICAM_COMMAND_SET_AAEWS_TIMEZONE = 0x0d;
	public static final byte AICAM_COMMAND_SET_AAEWS_APPLY = 0x0e; // Only 0x01
	public static final byte AICAM_COMMAND_GET_WIFI_STATUS = 0x0f;

	// AiCAM Config
	public final static int MAX_WIFI_NAME_LENGTH = 64;
	/**
	 * These limits are plain ints, and nothing in this class checks string lengths against them,
	 * so callers must apply them before building JSON.
	 */
	public final static int MAX_WIFI_PASSWORD_LENGTH = 64;
	public final static int MAX_USER_LOCATION_LENGTH = 32;
	public final static int MAX_USER_PLACE_LENGTH = 32;
	public final static int MAX_GROUP_ID_LENGTH = 32;
	public final static int MAX_ADMIN_NAME_LENGTH = 32;
	public final static int MAX_ADMIN_PASSWORD_LENGTH = 32;
	public final static int MAX_PPPOE_NAME_LENGTH = 64;
	public final static int MAX_PPPOE_PASSWORD_LENGTH = 64;
	public final static int MAX_PAP_SSID_LENGTH = 32;
	public final static int MAX_PAP_PASSWORD_LENGTH = 64;
	public final static int MAX_AAEWS_ACCOUNT_LENGTH = 32;
	public final static int MAX_AAEWS_DEVICE_NAME_LENGTH = 32;
	public final static int MAX_AAEWS_TOKEN_DATA_LENGTH = 32;
	public final static int MAX_AAEWS_TIMEZONE_DATA_LENGTH = 32;

	// PAP Security Mode
	public final static int PAP_SECURITY_MODE_OPEN = 0;
	/**
	 * Security mode values are numbered 0 to 6 in the order listed.
	 */
	public final static int PAP_SECURITY_MODE_PSKTKIP = 1;
	public final static int PAP_SECURITY_MODE_PSKAES = 2;
	public final static int PAP_SECURITY_MODE_PSKPSK2AES = 3;
	public final static int PAP_SECURITY_MODE_PSKPSK2TKIPAES = 4;
	public final static int PAP_SECURITY_MODE_PSK2AES = 5;
	public final static int PAP_SECURITY_MODE_WEP = 6;

	// Encrypt Mode
	public final static int ENCRYPT_MODE_DEFAULT = 0;
	/**
	 * Encrypt mode values 0 to 2, with 0 as the default.
	 */
	public final static int ENCRYPT_MODE_DISABLE = 1;
	public final static int ENCRYPT_MODE_ENABLED = 2;

	//AIMESH Mode
	public final static int AIMESH_MODE_LYRA_DEFULT = 0;
	/**
	 * AiMesh mode ints: 0 for the default and 1 for AiMesh.
	 */
	public final static int AIMESH_MODE_AIMESH = 1;

	//WIFI status
	public final static int WIFI_STATUS_CONNECTED = 0;
	/**
	 * Wi-Fi status ints 0 to 2, where 0 means connected.
	 */
	public final static int WIFI_STATUS_PASSWOR = 1;
	public final static int WIFI_STATUS_UNKNOWN_ERROR = 2;

	// HiVE Command
	// Encrypt Key
	public final static byte HIVE_COMMAND_ENCRYPT_KEY_INIT = 0x00; // Only RequestData, Client Random
	/**
	 * The HIVE command set begins at 0x00, so its codes overlap the AICAM codes by value; the
	 * model chosen in init decides which table applies.
	 */
	public final static byte HIVE_COMMAND_ENCRYPT_KEY_FINAL = 0x01; // ResponseData, Server Random
	public final static byte HIVE_COMMAND_APPLY = 0x02; // RequestData Only
	public final static byte HIVE_COMMAND_RESET = 0x03; // RequestData Only

	// Get Wan/WiFi Status
	public final static byte HIVE_COMMAND_GET_WAN_STATUS = 0x04; // ResponseData Only
	/**
	 * Status queries that use 0x04 and 0x05.
	 */
	public final static byte HIVE_COMMAND_GET_WIFI_STATUS = 0x05; // ResponseData Only

	// WAN Configuration
	public final static byte HIVE_COMMAND_SET_WAN_TYPE = 0x06;
	/**
	 * WAN settings take consecutive codes from 0x06 through 0x0e.
	 */
	public final static byte HIVE_COMMAND_SET_WAN_PPPOE_NAME = 0x07;
	public final static byte HIVE_COMMAND_SET_WAN_PPPOE_PWD = 0x08;
	public final static byte HIVE_COMMAND_SET_WAN_IPADDR = 0x09;
	public final static byte HIVE_COMMAND_SET_WAN_SUBNET_MASK = 0x0a;
	public final static byte HIVE_COMMAND_SET_WAN_GATEWAY = 0x0b;
	public final static byte HIVE_COMMAND_SET_WAN_DNS1 = 0x0c;
	public final static byte HIVE_COMMAND_SET_WAN_DNS2 = 0x0d;
	public final static byte HIVE_COMMAND_SET_WAN_PORT = 0x0e;

	// WiFi Configuration
	public final static byte HIVE_COMMAND_SET_WIFI_NAME = 0x0f;
	/**
	 * Wi-Fi name and password take 0x0f and 0x10.
	 */
	public final static byte HIVE_COMMAND_SET_WIFI_PWD = 0x10;

	/**
	 * The group id uses 0x11, and admin name and password follow at 0x12 and 0x13.
	 */
	public final static byte HIVE_COMMAND_SET_GROUP_ID = 0x11;

	public final static byte HIVE_COMMAND_SET_ADMIN_NAME = 0x12;
	public final static byte HIVE_COMMAND_SET_ADMIN_PWD = 0x13;

	// User Location
	public final static byte HIVE_COMMAND_SET_USER_LOCATION = 0x14;
	/**
	 * Location and place take 0x14 and 0x15.
	 */
	public final static byte HIVE_COMMAND_SET_USER_PLACE = 0x15;

	// System Mode Switch
	public final static byte HIVE_COMMAND_SET_SW_MODE = 0x16; // 0x01:Router 0x02:Repeater 0x03:AP 0x04:MediaBridge

	//Prevent configuration revert
	public final static byte HIVE_COMMAND_SET_WAN_DNS_ENABLE = 0x17;

	//Get Rep into settings(SSID, Pro Mode...)
	public final static byte HIVE_COMMAND_GET_REP_SCAN_LIST = 0x22;
	/**
	 * The GET_REP and REP_GET names, and the SET_REP and REP_SET names, are aliases for the same
	 * bytes 0x22 and 0x21, so either spelling sends the same command.
	 */
	public final static byte HIVE_COMMAND_SET_REP_SCAN_AP = 0x21;
	public final static byte HIVE_COMMAND_REP_GET_SCAN_LIST = 0x22;
	public final static byte HIVE_COMMAND_REP_SET_SCAN_AP = 0x21;

	/**
	 * Guest index ints 1 to 4; these are values, not command bytes.
	 */
	public final static int REP_GUEST_INDEX_1 = 0x01;
	public final static int REP_GUEST_INDEX_2 = 0x02;
	public final static int REP_GUEST_INDEX_3 = 0x03;
	public final static int REP_GUEST_INDEX_4 = 0x04;

	/**
	 * Repeater uplink settings take 0x23 through 0x28.
	 */
	public final static byte HIVE_COMMAND_SET_REP_WLCX_PSTA = 0x23;
	public final static byte HIVE_COMMAND_SET_REP_WLCX_BAND = 0x24;
	public final static byte HIVE_COMMAND_SET_REP_WLCX_SSID = 0x25;
	public final static byte HIVE_COMMAND_SET_REP_WLCX_AUTH_MODE = 0x26;
	public final static byte HIVE_COMMAND_SET_REP_WLCX_CRYPTO = 0x27;
	public final static byte HIVE_COMMAND_SET_REP_WLCX_WPA_PSK = 0x28;

	/**
	 * Repeater local settings take 0x29 through 0x2c, which sit just before the LAN protocol codes
	 * at 0x2d.
	 */
	public final static byte HIVE_COMMAND_SET_REP_WLX_SSID = 0x29;
	public final static byte HIVE_COMMAND_SET_REP_WLX_AUTH_MODE = 0x2a;
	public final static byte HIVE_COMMAND_SET_REP_WLX_CRYPTO = 0x2b;
	public final static byte HIVE_COMMAND_SET_REP_WLX_WPA_PSK = 0x2c;

	//REP_PSTA static int define
	public final static int REP_PSTA_DEFAULT = 0x00;
	/**
	 * PSTA values: 0 is the default and 1 is media bridge.
	 */
	public final static int REP_PSTA_MEDIA_BRIDGE = 0x01;

	//REP_BAND static int define
	public final static int REP_BAND_2G = 0x00;
	/**
	 * Band values 0 to 2.
	 */
	public final static int REP_BAND_5G = 0x01;  //5G, 5G-1, 5G Low
	public final static int REP_BAND_5G_2 = 0x02;

    //REP_AUTH_MODE static int define
	public final static int REP_AUTH_MODE_OPEN = 0x00;
	/**
	 * Auth mode values 0 to 4.
	 */
	public final static int REP_AUTH_MODE_PSK2 = 0x01;
	public final static int REP_AUTH_MODE_PSKPSK2 = 0x02;
	public final static int REP_AUTH_MODE_SAE = 0x03;
	public final static int REP_AUTH_MODE_PSK2SAE = 0x04;

	//REP_CRYPTO static int define
	public final static int REP_CRYPTO_NONE = 0x00;
	/**
	 * Crypto values 0 to 2.
	 */
	public final static int REP_CRYPTO_AES = 0x01 ;
	public final static int REP_CRYPTO_TKIP_AES = 0x02;

	// WAN Connection State
	public final static byte HIVE_COMMAND_GET_WAN_CONN_STATE = (byte) 0x1d;
	/**
	 * WAN connection states run from 0 to 9, and 255 stands for unknown. These are ints, so 255
	 * stays positive here even though it would not fit a signed byte.
	 */
	public final static int WAN_STATUS_ALL_DISCONN = 0;
	public final static int WAN_STATUS_ALL_UNKNOWN = 1;
	public final static int WAN_STATUS_PORT0_DHCP = 2;
	public final static int WAN_STATUS_PORT0_PPPOE = 3;
	public final static int WAN_STATUS_PORT0_UNKNOWN = 4;
	public final static int WAN_STATUS_PORT1_DHCP = 5;
	public final static int WAN_STATUS_PORT1_PPPOE = 6;
	public final static int WAN_STATUS_PORT1_UNKNOWN = 7;
	public final static int WAN_STATUS_PORT0_DHCP_PPPOE = 8;
	public final static int WAN_STATUS_PORT1_DHCP_PPPOE = 9;
	public final static int WAN_STATUS_UNKNOWN = 255;

	// Check EULA Pp State
	public final static byte HIVE_COMMAND_GET_EULA_PP_STATE = (byte) 0x48;
	// Set Check EULA Pp 3.0
	public final static byte HIVE_COMMAND_SET_NEW_ASUS_EULA = (byte) 0x47;

	//Get ath1 channel
	public final static byte HIVE_COMMAND_GET_ATH1_CHAN = (byte) 0x19;
	/**
	 * The get and set pair for the ath1 channel uses 0x19 and 0x1a; device info takes 0x18, nvram
	 * 0x1b and RC service 0x1c.
	 */
	public final static byte HIVE_COMMAND_SET_ATH1_CHAN = (byte) 0x1a;

	//Get device info
	public final static byte HIVE_COMMAND_GET_DEVICE_INFO = (byte) 0x18;

	//Get nvram value through webs_SetJsonNvram
	public final static byte HIVE_COMMAND_GET_NVRAM_VALUE = (byte) 0x1b;

	//Set RC Service
	public final static byte HIVE_COMMAND_SET_RC_SERVICE = (byte) 0x1c;

	// NTP
	public final static byte HIVE_COMMAND_SET_TIMEZONE = 0x1e;
	/**
	 * The timezone codes 0x1e to 0x20 fill the gap between the WAN connection state code 0x1d and
	 * the repeater code 0x21.
	 */
	public final static byte HIVE_COMMAND_SET_TIMEZONE_DST = 0x1f;
	public final static byte HIVE_COMMAND_SET_TIMEZONE_DSTOFF = 0x20;

	// WAN Type
	public final static int WAN_TYPE_DHCP = 0;
	/**
	 * WAN type values 0 to 3.
	 */
	public final static int WAN_TYPE_STATIC = 1;
	public final static int WAN_TYPE_PPPOE = 2;
	public final static int WAN_TYPE_IPV6PLUS = 3;

	// RC to ask DUT to trigger FRS live update and get notify when new firmware is available.
	public final static byte HIVE_COMMAND_SET_TRIG_FRS_LIVE_UPDATE = 0x3b;
	/**
	 * Live update and IPTV profile codes continue at 0x3c and 0x3d, and remote connection state
	 * follows at 0x3e.
	 */
	public final static byte HIVE_COMMAND_GET_FRS_LIVE_UPDATE_INFO = 0x3c; // new notification
	public final static byte HIVE_COMMAND_GET_IPTV_PROFILE = 0x3d;

	// remote connecte
	public final static byte HIVE_COMMAND_GET_REMOTE_CONN_STATE = 0x3e;

	// Get  UI Support Info
	public final static byte HIVE_COMMAND_GET_UI_SUPPORT = 0x3a;

	//Set ASUS EULA
	public final static byte HIVE_COMMAND_SET_ASUS_EULA = (byte) 0x3f;
	/**
	 * Policy and account codes run from 0x3f to 0x42; app and HTTP access codes follow at 0x43 and
	 * 0x44, and DDNS at 0x45.
	 */
	public final static byte HIVE_COMMAND_SET_ASUS_PRIVATE_POLICY = 0x40;
	public final static byte HIVE_COMMAND_SET_ACCOUNT_BINDING = 0x41;
	public final static byte HIVE_COMMAND_SET_LOGIN_ACCOUNT_CHANGE = 0x42;
	// APP service
	public final static byte HIVE_COMMAND_SET_APP_MNT = 0x43; //close or open the APP
	public final static byte HIVE_COMMAND_SET_HTTP_WAN_ACCESS = 0x44; //Turn on or off the HTTP access permission from WAN

	public final static byte HIVE_COMMAND_SET_DDNS_CONFIG = 0x45;
	/**
	 * These ints are the values for HIVE_COMMAND_SET_SW_MODE; 0 has no name here.
	 */
	public final static int SW_MODE_ROUTER = 1;
	public final static int SW_MODE_REPEATER = 2;
	public final static int SW_MODE_AP = 3;
	public final static int SW_MODE_MEDIA_BRIDGE = 4;
	
	/**
	 * 0x46 sits directly before the EULA set code 0x47 and the EULA state code 0x48.
	 */
	public final static byte HIVE_COMMAND_SET_HTTPD_PROTOCOL = 0x46;

	// Firmware Auto Upgrade
	public final static byte HIVE_COMMAND_SET_FIRMWARE_AUTO_UPDATE = 74;
	/**
	 * These are written in decimal. 74 to 78 equal 0x4a to 0x4e, so 0x49 has no name, and 0x50 and
	 * 0x51 follow.
	 */
	public final static byte HIVE_COMMAND_GET_FIRMWARE_AUTO_UPDATE = 75;
	public final static byte HIVE_COMMAND_SET_SECURITY_AUTO_UPDATE = 76;
	public final static byte HIVE_COMMAND_GET_SECURITY_AUTO_UPDATE = 77;
	public final static byte HIVE_COMMAND_SET_FEEDBACK_EMAIL = 78;

	// RC_SUPPORT support
	public final static byte HIVE_COMMAND_GET_RC_SUPPORT = (byte) 0x50; // 80

	//Set APP 3.0 IPTV to rc
	public final static byte HIVE_COMMAND_SET_LAN_IPTV_CONFIG = (byte) 0x51; // 81

	// Switch
	public final static byte HIVE_COMMAND_SET_JSON_NVRAM = (byte) 0x39;
	/**
	 * The switch commands are declared out of order but cover 0x35 to 0x39, while the AiMesh mode
	 * code takes 0x34.
	 */
	public final static byte HIVE_COMMAND_SET_SWITCH_WANXTAGID = (byte) 0x37;
	public final static byte HIVE_COMMAND_SET_SWITCH_WANTAG = (byte) 0x36;
	public final static byte HIVE_COMMAND_SET_SWITCH_STB_X = (byte) 0x35;

	public final static byte HIVE_COMMAND_SET_SWITCH_WANXPRIO = (byte) 0x38;
	/**
	 * WAN index values 0 to 2.
	 */
	public final static int SWITCH_WAN_INDEX_0 = 0;
	public final static int SWITCH_WAN_INDEX_1 = 1;
	public final static int SWITCH_WAN_INDEX_2 = 2; // Reserved.

	// Stop Default switchport
	public final static byte HIVE_COMMAND_SET_AIMESH_MODE = (byte) 0x34;

	// Switch function
	public final static int SWITCH_WAN_TAG_NONE = 0;
	/**
	 * WAN tag values run from 0 (none) to 10 (manual).
	 */
	public final static int SWITCH_WAN_TAG_UNIFI_HOME = 1;
	public final static int SWITCH_WAN_TAG_UNIFI_BIZ = 2;
	public final static int SWITCH_WAN_TAG_SINGTEL_MIO = 3;
	public final static int SWITCH_WAN_TAG_SINGTEL_OTHERS = 4;
	public final static int SWITCH_WAN_TAG_M1_FIBER = 5;
	public final static int SWITCH_WAN_TAG_MAXIS_FIBER = 6;
	public final static int SWITCH_WAN_TAG_MAXIS_FIBER_SP = 7;
	public final static int SWITCH_WAN_TAG_HINET = 8;
	public final static int SWITCH_WAN_TAG_STUFF_FIBRE = 9;
	public final static int SWITCH_WAN_TAG_MANUAL = 10;

	/**
	 * LAN port values 0 to 8 start with LAN1 at 1, while HIVE_LAN_PORT_1 below is 0, so the two
	 * sets must not be mixed.
	 */
	public final static int SWITCH_LAN_PORT_NONE = 0;
	public final static int SWITCH_LAN_PORT_LAN1 = 1;
	public final static int SWITCH_LAN_PORT_LAN2 = 2;
	public final static int SWITCH_LAN_PORT_LAN3 = 3;
	public final static int SWITCH_LAN_PORT_LAN4 = 4;
	public final static int SWITCH_LAN_PORT_LAN1_LAN2 = 5;
	public final static int SWITCH_LAN_PORT_LAN3_LAN4 = 6;
	public final static int SWITCH_LAN_PORT_NOT_USE = 7;
	public final static int SWITCH_LAN_PORT_MOVISTAR = 8;

	public final static int HIVE_LAN_PORT_1 = 0;
	public final static int HIVE_LAN_PORT_2 = 1;

	/**
	 * LAN settings take consecutive codes from 0x2d through 0x33.
	 */
	public final static byte HIVE_COMMAND_SET_LAN_PROTO = (byte) 0x2d;
	public final static byte HIVE_COMMAND_SET_LAN_IPADDR = (byte) 0x2e;
	public final static byte HIVE_COMMAND_SET_LAN_NETMASK = (byte) 0x2f;
	public final static byte HIVE_COMMAND_SET_LAN_GATEWAY = (byte) 0x30;
	public final static byte HIVE_COMMAND_SET_LAN_DNSENABLE_X = (byte) 0x31;
	public final static byte HIVE_COMMAND_SET_LAN_DNS1_X = (byte) 0x32;
	public final static byte HIVE_COMMAND_SET_LAN_DNS2_X = (byte) 0x33;

	// LAN DHCP Function Switch
	public final static int LAN_DHCP = 0;
	/**
	 * LAN protocol values: 0 for DHCP and 1 for static.
	 */
	public final static int LAN_STATIC = 1;
	/**
	 * DNS enable flag values: 0 for off and 1 for on.
	 */
	public final static int LAN_DNSEnable_X_DISABLE = 0;
	public final static int LAN_DNSEnable_X_ENABLE = 1;

	// For test information format only
	public final static int MAX_VERSION_TEXT_LENGTH = 512;

	/**
	 * The native side takes an int flag, so true becomes 1 and false becomes 0.
	 */
	public static void debug(boolean enable) {
		Debug((enable == true ? 1 : 0));
	}

	/**
	 * These static wrappers only make the package-private natives callable from outside the
	 * package.
	 */
	public static String libVersionText() {
		return LibVersionText();
	}

	public static String strError(int errorCode) {
		return StrError(errorCode);
	}

	public static int setMessageLogPath(String path) {
		return SetMessageLogPath(path);
	}

	public static String get_SWMode_Table(String key, int path) {
		return Get_SWMode_Table(key, path);
	}

	public static String get_IPTV_WanTag_Table(String key) {
		return Get_IPTV_WanTag_Table(key);
	}

	/**
	 * Holds 0 until init succeeds, and every instance method below passes this value to native
	 * code, so init must come first.
	 */
	private long hBLE = 0;
	/**
	 * Passed unchanged into each listener call so that callers can tell instances apart.
	 */
	private Object userData;

	private int model;

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	/**
	 * userData starts as null, so listeners receive null until setUserData is called.
	 */
	public BLECmd() {
		userData = null;
		model = BLECMD_MODEL_NONE;
	}

	/**
	 * Init returns 0 when no handle can be created, and that case is reported as
	 * BLECMD_RESULT_INVALID_HANDLE instead of a native error code.
	 */
	public int init(int model) {
		if ((hBLE = Init(model)) == 0) {
			return BLECMD_RESULT_INVALID_HANDLE;
		}

		return BLECMD_RESULT_SUCCESS;
	}

	@Override
	protected void finalize() {
		// Runs only when the garbage collector finalizes the object, so when the native handle is
		// released depends on the collector.
		FreeHandle(hBLE);
	}

	/**
	 * The result is the native status code; the model travels through the holder argument.
	 */
	public int getModel(Integer model) {
		return GetModel(hBLE, model);
	}

	/**
	 * Works like getModel, for the last error on this handle.
	 */
	public int lastError(Integer error) {
		return LastError(hBLE, error);
	}

	/**
	 * The native event is set first; the Java listener changes only after the native call
	 * succeeds.
	 */
	public void setOnDataPackCompleteListener(OnDataPackCompleteListener onDataPackCompleteListener) {
		int result;

		// Passing null as the event name clears the native event when the listener is removed.
		if (onDataPackCompleteListener == null) {
			result = SetDataPackCompleteEvent(hBLE, null);
		} else {
			result = SetDataPackCompleteEvent(hBLE, "onDataPackComplete");
		}

		// On failure the earlier listener stays in place, which keeps the Java side consistent
		// with the native registration.
		if (result == BLECMD_RESULT_SUCCESS) {
			mOnDataPackCompleteListener = onDataPackCompleteListener;
		}
	}

	/**
	 * Called with the arguments in the order (result, command, data, extra), which are reordered
	 * to (data, extra, result, command, userData) for the listener.
	 */
	public void onDataPackComplete(int result, int command, byte[] data, byte extra) {
		// Reading the static field into a local once means a listener cleared after the null check
		// cannot cause a NullPointerException.
		OnDataPackCompleteListener listener = mOnDataPackCompleteListener;
		if (listener != null) {
			listener.onDataPackComplete(data, extra, result, command, userData);
		}
	}

	// Datas: result, command, data size
	// Extra: Device Type, Message Size
	public int dataPack(byte command, String jsonString, int type) {
		// The return value only reports whether packing started or failed; the packed bytes come
		// through onDataPackComplete.
		return DataPack(hBLE, command, jsonString, type);
	}

	// Data: Result, Command, extra[0], extra[1], Message
	public void setOnDataUnpackCompleteListener(OnDataUnpackCompleteListener onDataUnpackCompleteListener) {
		int result;

		// Works like the pack listener: null clears the native event, and otherwise it names
		// onDataUnpackComplete.
		if (onDataUnpackCompleteListener == null) {
			result = SetDataUnpackCompleteEvent(hBLE, null);
		} else {
			result = SetDataUnpackCompleteEvent(hBLE, "onDataUnpackComplete");
		}

		// 0 is BLECMD_RESULT_SUCCESS, so this follows the same rule as the pack setter: update
		// only after the native call succeeds.
		if (result == 0) {
			mOnDataUnpackCompleteListener = onDataUnpackCompleteListener;
		}
	}

	/**
	 * The decoded JSON is moved to the first listener argument, and userData is added last.
	 */
	public void onDataUnpackComplete(int result, int command, String jsonString, byte extra) {
		// Uses the same one-time local read as onDataPackComplete.
		OnDataUnpackCompleteListener listener = mOnDataUnpackCompleteListener;
		if (listener != null) {
			listener.onDataUnpackComplete(jsonString, extra, result, command, userData);
		}
	}

	// SUCCESS: Continue Process.
	// BLECMD_RESULT_RESPONSE_CHECKSUM_INVALID: Try again.
	// BLECMD_RESULT_RESPONSE_INVALID: Stop to this transaction.
	public int dataUnpack(byte[] data) {
		// The bytes are handed to native code as they are; the decoded JSON is delivered through
		// onDataUnpackComplete.
		return DataUnpack(hBLE, data);
	}
}
