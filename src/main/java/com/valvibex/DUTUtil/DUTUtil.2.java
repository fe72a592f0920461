package com.valvibex.DUTUtil;

/**
 * Public and private constant definitions covering hive LED, switch mode, WAN status,
 * HTTP tracking, image types, IPTV, link state, live update, Lyra AiMesh, name lengths,
 * mobile broadband and SIM states, MPPE, notifications, OAuth, operation types, PAP,
 * port forwarding, protocol types, QoE and QoS, reboot schedules, remote connect,
 * set actions, smart connect, service start commands, time units, VPN, WAN detection
 * and WAN interface types.
 */
public class DUTUtil {
    /**
     * ALL is one past the highest single type, 3, so a loop from 0 while below VPNC_TYPE_ALL
     * visits every individual client type.
     */
    public static final int VPNC_TYPE_ALL = 4;
    public static final int VPNC_TYPE_L2TP = 1;
    public static final int VPNC_TYPE_OPENVPN = 2;
    public static final int VPNC_TYPE_PPTP = 0;
    public static final int VPNC_TYPE_WIREGUARD = 3;

    public static final int VPN_IKEV2_CERT_FILE_TYPE_ANDROID = 0;
    public static final int VPN_IKEV2_CERT_FILE_TYPE_WINDOWS = 1;
    public static final int VPN_S2S_TYPE_WIREGUARD = 1;

    public static final int VPN_WGS_TYPE_WEB = 1;

    public static final int WANDET_STATUS_CONNECTED = 4;
    public static final int WANDET_STATUS_DETECTION = 0;
    public static final int WANDET_STATUS_DISCONNECTED = 5;
    public static final int WANDET_STATUS_ETHERNET_NOPLUG = 2;
    public static final int WANDET_STATUS_IPCONFLICT = 1;
    public static final int WANDET_STATUS_PPPOE_AUTH_FAIL = 3;
    /**
     * Types 0 to 2 carry the same numbers as the matching WANDET_STATUS codes, but they diverge
     * from 3 on. Status 3 is a PPPoE auth failure while type 3 is DHCP.
     */
    public static final int WANDET_TYPE_DETECTION = 0;
    public static final int WANDET_TYPE_DHCP = 3;
    public static final int WANDET_TYPE_ETHERNET_NOPLUG = 2;
    public static final int WANDET_TYPE_IPCONFLICT = 1;
    public static final int WANDET_TYPE_PPPOE = 4;
    public static final int WANDET_TYPE_PPPOE_DHCP = 5;
    public static final int WANDET_TYPE_UNKNOWN = 6;

    public static final int WAN_INTERFACE_TYPE_10GE1 = 7;
    public static final int WAN_INTERFACE_TYPE_10GE2 = 8;
    public static final int WAN_INTERFACE_TYPE_2P5G = 6;
    /**
     * Codes run 0 to 7 with no gaps, one per action string below.
     */
    private static final int HTTPTRACK_INFO_DATA_IN = 3;
    private static final int HTTPTRACK_INFO_DATA_OUT = 4;
    private static final int HTTPTRACK_INFO_END = 7;
    private static final int HTTPTRACK_INFO_HEADER_IN = 1;
    private static final int HTTPTRACK_INFO_HEADER_OUT = 2;
    private static final int HTTPTRACK_INFO_SSL_DATA_IN = 5;
    private static final int HTTPTRACK_INFO_SSL_DATA_OUT = 6;
    private static final int HTTPTRACK_INFO_TEXT = 0;
    public static final int HIVE_LED_COLOR_RED = 103;
    public static final int HIVE_LED_COLOR_WHITE = 102;
    public static final int HIVE_SW_MODE_AP = 3;
    public static final int HIVE_SW_MODE_REPEATER = 2;
    public static final int HIVE_SW_MODE_ROUTER = 1;
    public static final int HIVE_WAN_STATUS_ALL_DISCONN = 0;
    public static final int HIVE_WAN_STATUS_ALL_UNKNOWN = 1;
    public static final int HIVE_WAN_STATUS_PORT0_DHCP = 2;
    public static final int HIVE_WAN_STATUS_PORT0_PPPOE = 3;
    public static final int HIVE_WAN_STATUS_PORT0_UNKNOWN = 4;
    public static final int HIVE_WAN_STATUS_PORT1_DHCP = 5;
    public static final int HIVE_WAN_STATUS_PORT1_PPPOE = 6;
    public static final int HIVE_WAN_STATUS_PORT1_UNKNOWN = 7;
    /**
     * Lies outside the 0 to 7 run of port states, so a check over that range will not include it.
     */
    public static final int HIVE_WAN_STATUS_UNKNOWN = 255;
    /**
     * Each action string is the package name followed by the name of the matching private int
     * constant. Rename both together.
     */
    public static final String HTTPTRACK_INFO_DATA_IN_ACTION = "com.valvibex.DUTUtil.HTTPTRACK_INFO_DATA_IN";
    public static final String HTTPTRACK_INFO_DATA_OUT_ACTION = "com.valvibex.DUTUtil.HTTPTRACK_INFO_DATA_OUT";
    public static final String HTTPTRACK_INFO_END_ACTION = "com.valvibex.DUTUtil.HTTPTRACK_INFO_END";
    public static final String HTTPTRACK_INFO_HEADER_IN_ACTION = "com.valvibex.DUTUtil.HTTPTRACK_INFO_HEADER_IN";
    public static final String HTTPTRACK_INFO_HEADER_OUT_ACTION = "com.valvibex.DUTUtil.HTTPTRACK_INFO_HEADER_OUT";
    public static final String HTTPTRACK_INFO_SSL_DATA_IN_ACTION = "com.valvibex.DUTUtil.HTTPTRACK_INFO_SSL_DATA_IN";
    public static final String HTTPTRACK_INFO_SSL_DATA_OUT_ACTION = "com.valvibex.DUTUtil.HTTPTRACK_INFO_SSL_DATA_OUT";
    public static final String HTTPTRACK_INFO_TEXT_ACTION = "com.valvibex.DUTUtil.HTTPTRACK_INFO_TEXT";
    /**
     * An uninitialised int field is 0 in Java, which reads as JPG here, just as it reads as
     * router, TCP or PPTP in other groups. Groups such as QOE_ADAPTIVE_TYPE and MOBILE_SIM_STATUS
     * use 0 for unknown instead.
     */
    public static final int IMAGE_TYPE_BMP = 4;
    public static final int IMAGE_TYPE_GIF = 2;
    public static final int IMAGE_TYPE_ICO = 5;
    public static final int IMAGE_TYPE_JPEG = 1;
    public static final int IMAGE_TYPE_JPG = 0;
    public static final int IMAGE_TYPE_PNG = 3;
    /**
     * UNKNOWN is one past the last real type, so values 0 to 5 are the recognised formats. JPG and
     * JPEG are kept as separate codes.
     */
    public static final int IMAGE_TYPE_UNKNOWN = 6;
    public static final int IPTV_LAN_PORT_TYPE_IPTV = 0;
    public static final int IPTV_LAN_PORT_TYPE_VOIP = 1;
    public static final int LINK_INTERNET_STATE_FAIL = 1;
    /**
     * QUERY is 0, so a fresh int field reads as a check still pending.
     */
    public static final int LINK_INTERNET_STATE_QUERY = 0;
    public static final int LINK_INTERNET_STATE_SUCCESS = 2;
    public static final int LIVE_UPDATE_SECURITY_BUG_DISABLE = 0;
    public static final int LIVE_UPDATE_SECURITY_BUG_ENABLE = 1;
    public static final int LIVE_UPDATE_SECURITY_BUG_FIXED = 2;
    /**
     * Each beta path's value equals its beta number, for example BETA5 = 5. Official is 0 and the
     * plain SQ path is 1.
     */
    public static final int LIVE_UPDATE_SQ_FW_PATH_OFFICIAL = 0;
    public static final int LIVE_UPDATE_SQ_FW_PATH_SQ = 1;
    public static final int LIVE_UPDATE_SQ_FW_PATH_SQ_APPS_BETA2 = 2;
    public static final int LIVE_UPDATE_SQ_FW_PATH_SQ_APPS_BETA3 = 3;
    public static final int LIVE_UPDATE_SQ_FW_PATH_SQ_APPS_BETA4 = 4;
    public static final int LIVE_UPDATE_SQ_FW_PATH_SQ_APPS_BETA5 = 5;
    public static final int LIVE_UPDATE_SQ_FW_PATH_SQ_APPS_BETA6 = 6;
    public static final int LIVE_UPDATE_SQ_FW_PATH_SQ_APPS_BETA7 = 7;
    public static final int LIVE_UPDATE_SQ_FW_PATH_SQ_APPS_BETA8 = 8;
    public static final int LIVE_UPDATE_SQ_FW_PATH_SQ_APPS_BETA9 = 9;
    public static final int LYRA_AIMESH_MODE_TYPE_AIMESH = 1;
    public static final int LYRA_AIMESH_MODE_TYPE_WIFI_SON = 0;
    /**
     * DNS names and host names share the 132 limit, while model name, password and user id share
     * 64.
     */
    public static final int MAX_DNSNAME_LENGTH = 132;
    public static final int MAX_HOSTNAME_LENGTH = 132;
    public static final int MAX_MODELNAME_LENGTH = 64;
    public static final int MAX_PASSWD_LENGTH = 64;
    public static final int MAX_USERID_LENGTH = 64;
    public static final int MOBILE_BROADBAND_CONNECT_STATUS_CONNECTED = 1;
    public static final int MOBILE_BROADBAND_CONNECT_STATUS_CONNECTING = 0;
    public static final int MOBILE_SIM_STATUS_SIM_BLOCK = 9;
    public static final int MOBILE_SIM_STATUS_SIM_FAIL = 10;
    public static final int MOBILE_SIM_STATUS_SIM_MISS = 8;
    public static final int MOBILE_SIM_STATUS_SIM_NEED_PIN = 3;
    public static final int MOBILE_SIM_STATUS_SIM_NEED_PIN2 = 5;
    public static final int MOBILE_SIM_STATUS_SIM_NEED_PUK = 4;
    public static final int MOBILE_SIM_STATUS_SIM_NEED_PUK2 = 6;
    public static final int MOBILE_SIM_STATUS_SIM_READY = 1;
    public static final int MOBILE_SIM_STATUS_SIM_UNKNOWN = 0;
    public static final int MOBILE_SIM_STATUS_SIM_WAIT_SIM = 7;
    public static final int MOBILE_SIM_STATUS_SIM_WRONG_PIN = 2;
    /**
     * The value is not the key size: 128-bit is 3 and 40-bit is 2.
     */
    public static final int MPPE_TYPE_128 = 3;
    public static final int MPPE_TYPE_40 = 2;
    public static final int MPPE_TYPE_AUTO = 0;
    public static final int MPPE_TYPE_NONE = 1;
    /**
     * ADD shares the value 1 with NEW_OB_RULE_BLOCK, so an int alone does not say which rule field
     * it came from.
     */
    public static final int NEW_OB_RULE_ACTION_ADD = 1;
    public static final int NEW_OB_RULE_ACTION_DEL = 0;
    public static final int NEW_OB_RULE_BLOCK = 1;
    public static final int NEW_OB_RULE_DISMISS = 0;
    public static final int NEW_OB_STATUS_ACK = 3;
    public static final int NEW_OB_STATUS_ALLOW = 4;
    public static final int NEW_OB_STATUS_CONNECT = 1;
    public static final int NEW_OB_STATUS_GID_ACK = 8;
    public static final int NEW_OB_STATUS_GID_REQUEST = 6;
    public static final int NEW_OB_STATUS_GID_RESPONSE = 7;
    public static final int NEW_OB_STATUS_INIT = 0;
    public static final int NEW_OB_STATUS_JOIN = 9;
    public static final int NEW_OB_STATUS_RECONNECT = 5;
    public static final int NEW_OB_STATUS_REQUEST = 2;
    public static final int NOTIFICATION_STATUS_ALL_READ = 2;
    public static final int NOTIFICATION_STATUS_HAVE_READ = 1;
    public static final int NOTIFICATION_STATUS_UNREAD = 0;
    /**
     * These values are bit positions, not masks. Three and five are not powers of two, so OR-ing
     * the raw values mixes flags. Shift instead: email plus app is (1 << 1) | (1 << 2) = 6.
     */
    public static final int NOTIFICE_ACT_ALEXA_BIT = 4;
    public static final int NOTIFICE_ACT_APP_BIT = 2;
    public static final int NOTIFICE_ACT_EMAIL_BIT = 1;
    public static final int NOTIFICE_ACT_GENERAL_BIT = 5;
    public static final int NOTIFICE_ACT_IFTTT_BIT = 3;
    public static final int NOTIFICE_ACT_WEBUI_BIT = 0;
    /**
     * FAIL is 0, so a zero-initialised status reads as a failed binding rather than one still in
     * progress.
     */
    public static final int OAUTH_BINDING_STATUS_FAIL = 0;
    public static final int OAUTH_BINDING_STATUS_PROCESSING = 1;
    public static final int OAUTH_BINDING_STATUS_SUCCESS = 2;
    public static final int OPERATION_TYPE_AP = 2;
    public static final int OPERATION_TYPE_EXPRESS_WAY = 4;
    public static final int OPERATION_TYPE_HOTSPOT = 5;
    public static final int OPERATION_TYPE_MEDIA_BRIDGE = 3;
    public static final int OPERATION_TYPE_REPEATER = 1;
    public static final int OPERATION_TYPE_ROUTER = 0;
    public static final int OPERATION_TYPE_UNKNOWN = 6;
    /**
     * The success code 2 sits between the error codes 1 and 3, so a range or greater-than check
     * cannot separate success from failure.
     */
    public static final int PAP_AUTH_CORRECT = 2;
    public static final int PAP_AUTH_ERR_WEP = 1;
    public static final int PAP_AUTH_ERR_WPA = 3;
    public static final int PORT_FORWARD_PROTOCOL_BOTH = 2;
    public static final int PORT_FORWARD_PROTOCOL_OTHER = 3;
    public static final int PORT_FORWARD_PROTOCOL_TCP = 0;
    public static final int PORT_FORWARD_PROTOCOL_UDP = 1;
    public static final int PORT_FORWARD_PROTOCOL_UNKNOWN = 4;
    public static final int PROTOCOL_TYPE_HTTP = 0;
    public static final int PROTOCOL_TYPE_HTTPS = 1;
    public static final int QOE_ADAPTIVE_TYPE_AI = 2;
    /**
     * EMPTY starts at 1 because 0 is reserved for UNKNOWN.
     */
    public static final int QOE_ADAPTIVE_TYPE_EMPTY = 1;
    public static final int QOE_ADAPTIVE_TYPE_GAMING = 3;
    public static final int QOE_ADAPTIVE_TYPE_OFFICE = 6;
    public static final int QOE_ADAPTIVE_TYPE_STREAMING = 4;
    public static final int QOE_ADAPTIVE_TYPE_UNKNOWN = 0;
    public static final int QOE_ADAPTIVE_TYPE_WFH = 5;
    /**
     * Codes 0 to 4 line up with QOS_ADAPTIVE_TYPE, but 5 means file transfer here and
     * customization there.
     */
    public static final int QOS_ADAPTIVE_CUSTOMIZE_FILETRANSFER = 5;
    public static final int QOS_ADAPTIVE_CUSTOMIZE_GAME = 0;
    public static final int QOS_ADAPTIVE_CUSTOMIZE_MEDIASTREAMING = 1;
    public static final int QOS_ADAPTIVE_CUSTOMIZE_ONLINE_LEARNING = 3;
    public static final int QOS_ADAPTIVE_CUSTOMIZE_OTHERS = 6;
    public static final int QOS_ADAPTIVE_CUSTOMIZE_VIDEO_CONFERENCING = 2;
    public static final int QOS_ADAPTIVE_CUSTOMIZE_WEBSURF = 4;
    public static final int QOS_ADAPTIVE_TYPE_CUSTOMIZATION = 5;
    public static final int QOS_ADAPTIVE_TYPE_GAMEMODE = 0;
    public static final int QOS_ADAPTIVE_TYPE_MEDIASTREAMING = 1;
    public static final int QOS_ADAPTIVE_TYPE_ONLINE_LEARNING = 3;
    public static final int QOS_ADAPTIVE_TYPE_VIDEO_CONFERENCING = 2;
    public static final int QOS_ADAPTIVE_TYPE_WEBSURFING = 4;
    /**
     * UNKNOWN is 5, one past the last defined mode.
     */
    public static final int QOS_TYPE_ADAPTIVE = 1;
    public static final int QOS_TYPE_ADAPTIVE_QOE = 4;
    public static final int QOS_TYPE_BANDWIDTH_LIMITER = 2;
    public static final int QOS_TYPE_GEFORCE_NOW = 3;
    public static final int QOS_TYPE_TRADITIONAL = 0;
    public static final int QOS_TYPE_UNKNOWN = 5;
    public static final int REBOOT_SCHED_TYPE_MONTH = 1;
    public static final int REBOOT_SCHED_TYPE_WEEK = 0;
    public static final int REMOTE_CONNECT_IP_TYPE_PRIVATE = 2;
    public static final int REMOTE_CONNECT_IP_TYPE_PUBLIC = 3;
    public static final int REMOTE_CONNECT_IP_TYPE_QUERY = 1;
    public static final int REMOTE_CONNECT_IP_TYPE_UNKNOWN = 0;
    /**
     * Add and delete are numbered opposite to NEW_OB_RULE_ACTION, where ADD is 1 and DEL is 0.
     * Passing a value into the other family silently swaps the action.
     */
    public static final int SET_ACTION_MODE_ADD = 0;
    public static final int SET_ACTION_MODE_DEL = 1;
    public static final int SET_ACTION_MODE_UPDATE = 2;
    public static final int SET_FAMILY_ACTION_MODE_ADD = 0;
    public static final int SET_FAMILY_ACTION_MODE_DEL = 1;
    public static final int SET_FAMILY_ACTION_MODE_EDIT = 2;
    /**
     * 0 turns smart connect off, and 1 to 3 select which bands it spans.
     */
    public static final int SMART_CONNECT_ALL_BAND = 1;
    public static final int SMART_CONNECT_ALL_BAND_NO_2G = 2;
    public static final int SMART_CONNECT_ALL_BAND_NO_6G = 3;
    public static final int SMART_CONNECT_DISABLE = 0;
    public static final String START_SERVICE_AFC_INFO_JSON = "afc_info_json";
    public static final String START_SERVICE_BHBLOCK = "restart_bhblock";
    /**
     * Holds the same string as START_SERVICE_RESTART_CFGSYNC, so an equality check on the value
     * cannot tell the two constants apart.
     */
    public static final String START_SERVICE_CFGSYNC = "restart_cfgsync";
    public static final String START_SERVICE_CHECK_PAP_PW = "start_check_pap_pw";
    public static final String START_SERVICE_CHG_SWMODE = "restart_chg_swmode";
    public static final String START_SERVICE_CLEAN_DDNS = "clean_ddns";
    public static final String START_SERVICE_DDNS = "restart_ddns";
    /**
     * Several service names can ride in one string, separated by semicolons. This one names three
     * services. Splitting a value on ";" gives the individual names.
     */
    public static final String START_SERVICE_DNSQD_QOS_FIREWALL = "restart_dnsqd;restart_qos;restart_firewall";
    public static final String START_SERVICE_ECO_GUARD = "restart_eco_guard";
    public static final String START_SERVICE_ELINK_PROCESS = "restart_elink_process";
    public static final String START_SERVICE_FIREWALL = "restart_firewall";
    public static final String START_SERVICE_FTPD_FORCE = "restart_ftpd_force";
    public static final String START_SERVICE_FTPD_STOP = "stop_ftpd";
    public static final String START_SERVICE_IPSEC_START = "ipsec_start";
    public static final String START_SERVICE_LAN_IF = "restart_net_and_phy";
    public static final String START_SERVICE_NETWORKMAP = "restart_networkmap";
    public static final String START_SERVICE_NONE = "";
    public static final String START_SERVICE_QOS = "restart_qos";
    public static final String START_SERVICE_QOS_FIREWALL = "restart_qos;restart_firewall";
    public static final String START_SERVICE_REBOOT = "reboot";
    public static final String START_SERVICE_REBOOT_WIRELESS = "reboot;restart_wireless";
    public static final String START_SERVICE_RESTART_ALL = "restart_all";
    public static final String START_SERVICE_RESTART_ARK = "restart_ark";
    public static final String START_SERVICE_RESTART_AVS = "restart_avs";
    public static final String START_SERVICE_RESTART_BCM_AFC = "restart_bcm_afc";
    public static final String START_SERVICE_RESTART_CFGSYNC = "restart_cfgsync";
    public static final String START_SERVICE_RESTART_DDNS_LE = "restart_ddns_le";
    public static final String START_SERVICE_RESTART_DNSMASQ = "restart_dnsmasq";
    public static final String START_SERVICE_RESTART_DNSQD = "restart_dnsqd";
    public static final String START_SERVICE_RESTART_ES_CHECK = "start_es_check";
    public static final String START_SERVICE_RESTART_GU_SERVICE = "restart_gu_service";
    public static final String START_SERVICE_RESTART_HTTPD = "restart_httpd";
    public static final String START_SERVICE_RESTART_MASTIFF = "restart_mastiff";
    public static final String START_SERVICE_RESTART_MASTIFF_AWSIOT = "restart_mastiff;restart_awsiot";
    public static final String START_SERVICE_RESTART_NET = "restart_net";
    public static final String START_SERVICE_RESTART_NO_SERVICE = "no_service";
    public static final String START_SERVICE_RESTART_SDN = "restart_sdn";
    public static final  String START_SERVICE_RESTART_SENDMAIL = "restart_sendmail";
    public static final String START_SERVICE_RESTART_WAN = "restart_wan";
    public static final String START_SERVICE_RESTART_WAN_STUBBY = "restart_wan_if;restart_stubby";
    public static final String START_SERVICE_RESTART_WLCMON = "restart_wlcmon";
    public static final String START_SERVICE_RESTART_WPASUPP = "restart_wpasupp";
    public static final String START_SERVICE_SAMBA_FORCE = "restart_samba_force";
    public static final String START_SERVICE_SAMBA_STOP = "stop_samba";
    public static final String START_SERVICE_START_IPERF3_CLIENT = "start_iperf3_client";
    public static final String START_SERVICE_START_IPERF3_SERVER = "start_iperf3_server";
    public static final String START_SERVICE_STOPDBLOG = "stop_dblog";
    public static final String START_SERVICE_STOP_IPERF3_CLIENT = "stop_iperf3_client";
    public static final String START_SERVICE_STOP_IPERF3_SERVER = "stop_iperf3_server";
    public static final String START_SERVICE_SUBNET = "restart_subnet";
    public static final String START_SERVICE_TIME = "restart_time";
    public static final String START_SERVICE_TIME_RESTART_HTTPD = "restart_time;restart_httpd";
    public static final String START_SERVICE_TIME_UPNP = "restart_time;restart_upnp";
    public static final String START_SERVICE_UPDATE_STA_BIND = "update_sta_binding";
    public static final String START_SERVICE_UPNP = "restart_upnp";
    public static final String START_SERVICE_VPNC = "restart_vpncall";
    public static final String START_SERVICE_VPND = "restart_vpnd";
    /**
     * The WAN unit index follows the name after a single space. Only units 0 and 1 have constants
     * here.
     */
    public static final String START_SERVICE_WAN_IF_0 = "restart_wan_if 0";
    public static final String START_SERVICE_WAN_IF_1 = "restart_wan_if 1";
    public static final String START_SERVICE_WIRELESS = "restart_wireless";
    public static final String START_SERVICE_WIRELESS_FIREWALL = "restart_wireless;restart_firewall";
    public static final String START_SERVICE_WIRELESS_SDN = "restart_wireless;restart_sdn";
    public static final String START_SERVICE_WRS = "restart_wrs";
    public static final String START_SERVICE_WRS_FIREWALL = "restart_wrs;restart_firewall";
    /**
     * Codes rise with unit length, seconds 0 through days 3, so comparing codes orders units by
     * size.
     */
    public static final int TIME_UNIT_TYPE_DAY = 3;
    public static final int TIME_UNIT_TYPE_HOUR = 2;
    public static final int TIME_UNIT_TYPE_MIN = 1;
    public static final int TIME_UNIT_TYPE_SEC = 0;
    /**
     * IPsec is 0 and WireGuard is 1 in the site-to-site group, whose WireGuard constant is
     * declared separately above.
     */
    public static final int VPN_S2S_TYPE_IPSEC = 0;
    /**
     * Completes the VPN_WGS_TYPE group started by VPN_WGS_TYPE_WEB = 1.
     */
    public static final int VPN_WGS_TYPE_APP_IG_SITE2SITE = 2;
    /**
     * The numeric order differs from the declaration order, so iterate by value, not by position
     * in the file.
     */
    public static final int WAN46DET_V6PLUS_DETECT_STATE_DSLITE_TRANSIX = 7;
    public static final int WAN46DET_V6PLUS_DETECT_STATE_DSLITE_XPASS = 6;
    public static final int WAN46DET_V6PLUS_DETECT_STATE_HGW_V6OPTION = 9;
    public static final int WAN46DET_V6PLUS_DETECT_STATE_HGW_V6PLUS = 4;
    public static final int WAN46DET_V6PLUS_DETECT_STATE_INITIALIZING = 0;
    public static final int WAN46DET_V6PLUS_DETECT_STATE_NOLINK = 1;
    public static final int WAN46DET_V6PLUS_DETECT_STATE_OCNVC = 5;
    public static final int WAN46DET_V6PLUS_DETECT_STATE_UNKNOWN = 2;
    public static final int WAN46DET_V6PLUS_DETECT_STATE_V6OPTION = 8;
    public static final int WAN46DET_V6PLUS_DETECT_STATE_V6PLUS = 3;

}
