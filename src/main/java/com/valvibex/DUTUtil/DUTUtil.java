package com.valvibex.DUTUtil;

import java.util.ArrayList;

/**
 * This class holds only int constants. Result codes use 0 for success and negatives for failure,
 * and the other groups are separate value sets that can overlap each other.
 */
public class DUTUtil {
    // return code ( default = 0, failed = -1 )
    public static final int     DUT_RESULT_SUCCESS                              = 0;
    /**
     * The general result codes run without a gap from 0 down to -78. Every failure is negative, so
     * each value has to stay unique across the whole class for callers that compare by value.
     */
    public static final int     DUT_RESULT_FAILED                               = -1;
    /**
     * The failure codes from -2 to -39 each name one cause, as opposed to the generic -1.
     */
    public static final int     DUT_RESULT_INVALID_HANDLE                       = -2;
    public static final int     DUT_RESULT_INVALID_VALUE                        = -3;
    public static final int     DUT_RESULT_UNABLE_PARSE_CONTENT                 = -4;
    /**
     * This is -5, while DUT_RESULT_CURLE_FAILED_INIT is -68. The two names differ by one letter
     * and the values differ, so a check against one never matches the other.
     */
    public static final int     DUT_RESULT_CURL_FAILED_INIT                     = -5;
    public static final int     DUT_RESULT_URL_MALFORMAT                        = -6;
    public static final int     DUT_RESULT_COULDNT_RESOLVE_PROXY                = -7;
    public static final int     DUT_RESULT_COULDNT_RESOLVE_HOST                 = -8;
    public static final int     DUT_RESULT_COULDNT_CONNECT                      = -9;
    public static final int     DUT_RESULT_REMOTE_ACCESS_DENIED                 = -10;
    public static final int     DUT_RESULT_HTTP_RETURNED_ERROR                  = -11;
    public static final int     DUT_RESULT_CURLE_OUT_OF_MEMORY                  = -12;
    public static final int     DUT_RESULT_OPERATION_TIMEDOUT                   = -13;
    public static final int     DUT_RESULT_HTTP_POST_ERROR                      = -14;
    public static final int     DUT_RESULT_SSL_CONNECT_ERROR                    = -15;
    public static final int     DUT_RESULT_LOGIN_DENIED                         = -16;
    public static final int     DUT_RESULT_CURL_GOT_NOTHING                     = -17;
    public static final int     DUT_RESULT_LOGIN_DUT_FAIL                       = -18;
    public static final int     DUT_RESULT_LOGIN_DUT_EXECPTION                  = -19;
    public static final int     DUT_RESULT_SOCKET_CREATE_ERROR                  = -20;
    public static final int     DUT_RESULT_SOCKET_BIND_ERROR                    = -21;
    public static final int     DUT_RESULT_SOCKET_SETOPT_ERROR                  = -22;
    public static final int     DUT_RESULT_SOCKET_SENDTO_ERROR                  = -23;
    public static final int     DUT_RESULT_INFOSV_INIT_FAILED                   = -24;
    public static final int     DUT_RESULT_NOT_LOGGED                           = -25;
    public static final int     DUT_RESULT_ASUSTOKEN_AUTH_FAILED                = -26;
    public static final int     DUT_RESULT_JSON_UNABLE_TO_PARSE                 = -27;
    public static final int     DUT_RESULT_FILE_OPEN_FAILED                     = -28;
    public static final int     DUT_RESULT_FILE_OPERATE_FAILED                  = -29;
    public static final int     DUT_RESULT_FILE_TRANSFER_ABORTED                = -30;
    /**
     * This is -31, while DUT_RESULT_APIMETHOD_NOT_SUPPORT is -49. They are distinct values, and a
     * caller has to test each one it expects.
     */
    public static final int     DUT_RESULT_NOT_SUPPORT_APIMETHOD                = -31;
    public static final int     DUT_RESULT_NOT_FOUND_DATA                       = -32;
    public static final int     DUT_RESULT_MEM_ALLOCATE_FAILED                  = -33;
    public static final int     DUT_RESULT_SETUP_PARENT_AP_FAILED               = -34;
    public static final int     DUT_RESULT_JSON_C_ALLOCATE_FAILED               = -35;
    public static final int     DUT_RESULT_CURLE_ESCAPE_FAILED                  = -36;
    public static final int     DUT_RESULT_INDEX_OUT_OF_RANGE                   = -37;
    public static final int     DUT_RESULT_LIST_IS_EMPTY                        = -38;
    public static final int     DUT_RESULT_LIST_IS_FULL                         = -39;

    // login auth error codes
    public static final int     DUT_RESULT_LOGIN_AUTH_NOTOKEN                   = -40;
    /**
     * The auth failures -40 to -48 are only part of the login-related codes. -16, -18, -19, -70,
     * -72, -75 and -77 also report login outcomes.
     */
    public static final int     DUT_RESULT_LOGIN_AUTH_AUTHFAIL                  = -41;
    public static final int     DUT_RESULT_LOGIN_AUTH_ACCOUNTFAIL               = -42;
    public static final int     DUT_RESULT_LOGIN_AUTH_NOREFERER                 = -43;
    public static final int     DUT_RESULT_LOGIN_AUTH_WEB_NOREFERER             = -44;
    public static final int     DUT_RESULT_LOGIN_AUTH_REFERERFAIL               = -45;
    public static final int     DUT_RESULT_LOGIN_AUTH_LOGINLOCK                 = -46;
    public static final int     DUT_RESULT_LOGIN_AUTH_ISLOGOUT                  = -47;
    public static final int     DUT_RESULT_LOGIN_AUTH_NOLOGIN                   = -48;

    /**
     * From here the general codes continue at -49, following the auth block that ends at -48.
     */
    public static final int     DUT_RESULT_APIMETHOD_NOT_SUPPORT                = -49;
    public static final int     DUT_RESULT_REGION_CODE_NOT_SUPPORT              = -50;
    public static final int     DUT_RESULT_BUFFER_TOO_SMALL                     = -51;
    public static final int     DUT_RESULT_NO_DATA                              = -52;
    public static final int     DUT_RESULT_NO_WAN_INTERFACE                     = -53;
    public static final int     DUT_RESULT_NO_WIRELESS_INTERFACE                = -54;
    public static final int     DUT_RESULT_TIMEZONE_OFFSET_OUT_OF_RANGE         = -55;
    public static final int     DUT_RESULT_PROCESS_BUSY_NOT_READY               = -56;
    public static final int     DUT_RESULT_MODEL_NAME_NOT_MATCH                 = -57;
    public static final int     DUT_RESULT_SET_AVS_AUTH_CODE_FAIL               = -58;
    public static final int     DUT_RESULT_API_DEPRECATED                       = -59;
    public static final int     DUT_RESULT_UNSUPPORT_AMAS_RE_MODE_SETUP         = -60;

    //Curl error Handle
    public static final int     DUT_RESULT_CURLE_SSL_CACERT_BADFILE             = -61;
    /**
     * Curl-related codes are spread across the range: -5 to -17, -36, -61, -62, -68 and -78.
     */
    public static final int     DUT_RESULT_CURLE_SSL_CACERT                     = -62;
    public static final int     DUT_RESULT_RC_SUPPORT_UNSUPPORT                 = -63;
    public static final int     DUT_RESULT_AVSLWA_API_ERROR                     = -64;
    public static final int     DUT_RESULT_OPERATION_MODE_UNSUPPORT             = -65;

    public static final int     DUT_RESULT_FILE_READ_WRITE_ERROR                = -66;
    public static final int     DUT_RESULT_REDIRECT_IPADDR_ERROR                = -67;
    public static final int     DUT_RESULT_CURLE_FAILED_INIT                    = -68;
    public static final int     DUT_RESULT_REMOTE_CTRL_DISABLE                  = -69;
    public static final int     DUT_RESULT_LOGIN_AUTH_WRONGCAPTCHA              = -70;
    public static final int     DUT_RESULT_GETINFO_CERT_KEY_ERROR               = -71;
    public static final int     DUT_RESULT_LOGIN_ERROR_FORCELOCK                = -72;
    public static final int     DUT_RESULT_FILE_SIZE_TOO_SMALL_ERROR            = -73;
    public static final int     DUT_RESULT_DUT_RESPONSE_INVALID_VALUE_ERROR     = -74;
    public static final int     DUT_RESULT_LOGIN_AUTHV2_CNONCE_AUTHFAIL         = -75;

    // NOT Asus Router Error
    public static final int     DUT_RESULT_NOT_ASUS_ROUTER_RESPONSE_ERROR       = -76;
    /**
     * -76 and -77 are listed with the router-response errors. They still sit in the general run,
     * directly after -75.
     */
    public static final int     DUT_RESULT_LOGIN_AUTH_UNEXPECTED                = -77;
    public static final int     DUT_RESULT_CURL_UNSUPPORTED_PROTOCOL            = -78;

    //App operation failed
    public static final int     DUT_RESULT_APP_OPERATION_TIMEOUT_BUT_SOCKET_SUCCESS = -901;

    // FRS return status
    public static final int     DUT_RESULT_FRS_STATUS_MODEL_NAME_NO_FIELD           = -302;
    /**
     * The FRS statuses are listed out of numeric order, -302 before -301 and -399 before -303.
     * Known statuses cover -301 to -327, and -399 is the catch-all.
     */
    public static final int     DUT_RESULT_FRS_STATUS_MODEL_NAME_WRONG              = -301;
    public static final int     DUT_RESULT_FRS_STATUS_UNKNOWN                       = -399;
    public static final int     DUT_RESULT_FRS_STATUS_USEREMAIL_LEN_OVER_RANGE      = -303;
    public static final int     DUT_RESULT_FRS_STATUS_USEREMAIL_ILLEGAL_CAHR        = -304;
    public static final int     DUT_RESULT_FRS_STATUS_USEREMAIL_WRONG_FORMAT        = -305;
    public static final int     DUT_RESULT_FRS_STATUS_USEREMAIL_NO_FIELD            = -306;
    public static final int     DUT_RESULT_FRS_STATUS_SESSION_WRONG_FORMAT          = -307;
    public static final int     DUT_RESULT_FRS_STATUS_SESSION_DUPLICATED_IN_PROGRESS= -308;
    public static final int     DUT_RESULT_FRS_STATUS_SERVER_INTERNAL1_ERROR        = -309;
    public static final int     DUT_RESULT_FRS_STATUS_SESSION_NO_FIELD              = -310;
    public static final int     DUT_RESULT_FRS_STATUS_USERNAME_WRONG                = -311;
    public static final int     DUT_RESULT_FRS_STATUS_USERNAME_NO_FIELD             = -312;
    public static final int     DUT_RESULT_FRS_STATUS_PASSWD_WRONG                  = -313;

    /**
     * The FRS statuses continue in order from -314 to -323.
     */
    public static final int     DUT_RESULT_FRS_STATUS_PASSWD_NO_FIELD               = -314;
    public static final int     DUT_RESULT_FRS_STATUS_DEBUG_EMAIL_WRONG_FORMAT      = -315;
    public static final int     DUT_RESULT_FRS_STATUS_DEBUG_EMAIL_LEN_OVER_RANGE    = -316;
    public static final int     DUT_RESULT_FRS_STATUS_DEBUG_EMAIL_ILLEGAL_CAHR      = -317;
    public static final int     DUT_RESULT_FRS_STATUS_LOG_FROM_WRONG                = -318;
    public static final int     DUT_RESULT_FRS_STATUS_LOG_FROM_NO_FIELD             = -319;
    public static final int     DUT_RESULT_FRS_STATUS_IDENT_WRONG                   = -320;
    public static final int     DUT_RESULT_FRS_STATUS_IDENT_NO_FIELD                = -321;
    public static final int     DUT_RESULT_FRS_STATUS_FWVER_WRONG_FORMAT            = -322;
    public static final int     DUT_RESULT_FRS_STATUS_FWVER_NO_FIELD                = -323;

    /**
     * -326 and -327 are a second and third server-internal status, separate from -309.
     */
    public static final int     DUT_RESULT_FRS_STATUS_ALGOVERSION_WRONG_FORMAT      = -324;
    public static final int     DUT_RESULT_FRS_STATUS_ALGOVERSION_NO_FIELD          = -325;
    public static final int     DUT_RESULT_FRS_STATUS_SERVER_INTERNAL2_ERROR        = -326;
    public static final int     DUT_RESULT_FRS_STATUS_SERVER_INTERNAL3_ERROR        = -327;

    // hooked status
    public static final int     DUT_RESULT_HOOK_STATUS_OVER_MAX_LIMIT                   = -201;
    /**
     * The hook statuses are listed in order from -202 to -210, then jump to -212.
     */
    public static final int     DUT_RESULT_HOOK_STATUS_AUTH_FAIL_SETUP                  = -202;
    public static final int     DUT_RESULT_HOOK_STATUS_AUTH_FAIL_AND_LOGOUT             = -203;
    public static final int     DUT_RESULT_HOOK_STATUS_SEND_FEEDBACK_SVR_FAIL           = -204;
    public static final int     DUT_RESULT_HOOK_STATUS_FB_TRANSID_VALIDATE_FAIL         = -205;
    public static final int     DUT_RESULT_HOOK_STATUS_FB_EMAIL_VALIDATE_FAIL           = -206;
    public static final int     DUT_RESULT_HOOK_STATUS_PM_ATTACH_FILE_VALIDATE_FAIL     = -207;
    public static final int     DUT_RESULT_HOOK_STATUS_FB_SERVICENO_VALIDDATE_ISALPHA_FAIL = -208;
    public static final int     DUT_RESULT_HOOK_STATUS_FB_SERVICENO_VALIDDATE_ISDIGIT_FAIL = -209;
    public static final int     DUT_RESULT_HOOK_STATUS_SHMGET_FAIL                      = -210;
    public static final int     DUT_RESULT_HOOK_STATUS_INVALID_SUPPORT                  = -212;
    public static final int     DUT_RESULT_HOOK_STATUS_INVALID_FILE                     = -213;
    public static final int     DUT_RESULT_HOOK_STATUS_INVALID_TS                       = -214;
    public static final int     DUT_RESULT_HOOK_STATUS_INVALID_IPADDR                   = -215;
    public static final int     DUT_RESULT_HOOK_STATUS_INVALID_INPUT                    = -216;
    public static final int     DUT_RESULT_HOOK_STATUS_INVALID_EMAIL                    = -217;
    public static final int     DUT_RESULT_HOOK_STATUS_INVALID_NAME                     = -218;
    public static final int     DUT_RESULT_HOOK_STATUS_INVALID_ENABLE_OPT               = -219;
    public static final int     DUT_RESULT_HOOK_STATUS_INVALID_MAC                      = -220;
    public static final int     DUT_RESULT_HOOK_STATUS_INVALID_ACTION                   = -221;
    /**
     * This is -211, which fills the gap between -210 and -212 although it is listed last. With it,
     * the hook statuses cover -201 to -221, and -299 is the catch-all.
     */
    public static final int     DUT_RESULT_HOOK_STATUS_DM_SERV_FAIL                     = -211;

    public static final int     DUT_RESULT_HOOK_STATUS_UNKNOWN                          = -299;


    // DUT SET STATUS HTTP S2S Link LINK Check
    public static final int     DUT_SET_STATUS_HTTP_S2S_LINK_OK                         = 6000;
    /**
     * The link-check statuses are positive and OK is 6000, not 0, so a test against
     * DUT_RESULT_SUCCESS or for a negative value does not tell success from failure here; 6001 to
     * 6004 are the failures.
     */
    public static final int     DUT_SET_STATUS_HTTP_S2S_LINK_NO_PEER                    = 6001;
    public static final int     DUT_SET_STATUS_HTTP_S2S_LINK_INVALID_INPUT              = 6002;
    public static final int     DUT_SET_STATUS_HTTP_S2S_LINK_TIMEOUT                    = 6003;
    public static final int     DUT_SET_STATUS_HTTP_S2S_LINK_NO_LINK                    = 6004;

    // Apps management by
    public static final int     APP_MANAGEMENT_BY_NONE                  = 0;
    /**
     * 0 is NONE, so an unassigned int field reads as no management.
     */
    public static final int     APP_MANAGEMENT_BY_ROUTER                = 1;
    public static final int     APP_MANAGEMENT_BY_EXPERT_WIFI           = 2;

    // Connect Architecture Mode
    public static final int     CONNECT_ARCHITECTURE_MODE_FRONTHAUL     = 0;
    /**
     * Only 0 and 1 are defined for the architecture mode.
     */
    public static final int     CONNECT_ARCHITECTURE_MODE_BACKHAUL      = 1;

    //signs the special behavoir on AURA RGB
    public static final int     AURA_LED_STATE_EVENT     = 0;
    public static final int     AURA_LED_STATE_STATIC    = 1;
    public static final int     AURA_LED_STATE_BREATH    = 2;
    public static final int     AURA_LED_STATE_FLASH     = 3;
    public static final int     AURA_LED_STATE_COLOR_CYCLE = 4;
    public static final int     AURA_LED_STATE_RAINBOW   = 5;
    public static final int     AURA_LED_STATE_STROBING  = 6;
    /**
     * The AURA states are not contiguous or in numeric order: WAVE is 11 and is listed before
     * COMET at 8, and 7, 9 and 10 are not defined. The values cannot be used as an array index or
     * a loop bound.
     */
    public static final int     AURA_LED_STATE_WAVE      = 11;
    public static final int     AURA_LED_STATE_COMET     = 8;
    public static final int     AURA_LED_STATE_GLOWING_YOYO = 12;
    public static final int     AURA_LED_STATE_STARRY_NIGHT = 13;

    //REPEATER INDEX of triband, quad band
    public static final int     AMAS_RE_BINDING_BAND_INDEX_DUAL_BAND    = 3;
    /**
     * Each value equals (1 << band count) - 1, for example dual 3 = 0b11, tri 7 = 0b111 and quad
     * 15 = 0b1111, matching one bit per band.
     */
    public static final int     AMAS_RE_BINDING_BAND_INDEX_TRI_BAND     = 7;
    public static final int     AMAS_RE_BINDING_BAND_INDEX_QUAD_BAND    = 15;

    /**
     * The values run contiguously from 0 to 16, and an unassigned int field reads as EMPTY.
     */
    public static final int     CO_BRAND_VERSION_EMPTY          = 0;
    public static final int     CO_BRAND_VERSION_GUNDAM         = 1;
    public static final int     CO_BRAND_VERSION_DEMON_SLAYER   = 2;
    public static final int     CO_BRAND_VERSION_EVA            = 3;
    public static final int     CO_BRAND_VERSION_BLACK          = 4;
    public static final int     CO_BRAND_VERSION_WHITE          = 5;
    public static final int     CO_BRAND_VERSION_WOOD           = 6;
    public static final int     CO_BRAND_VERSION_PINK           = 7;
    public static final int     CO_BRAND_VERSION_TUF_GAMING     = 8;
    public static final int     CO_BRAND_VERSION_TUF_CHOSEN_MIKU    = 9;
    public static final int     CO_BRAND_VERSION_TUF_MIKU           = 10;
    public static final int     CO_BRAND_VERSION_RT_CHOSEN        = 11;
    public static final int     CO_BRAND_VERSION_RT_CHOSEN_MIKU   = 12;
    public static final int     CO_BRAND_VERSION_RT_MIKU          = 13;
    public static final int     CO_BRAND_VERSION_GT_CHOSEN          = 14;
    public static final int     CO_BRAND_VERSION_GT_CHOSEN_MIKU     = 15;
    public static final int     CO_BRAND_VERSION_GT_MIKU            = 16;

    /**
     * An int field that is never assigned starts at 0 in Java, which reads here as BUSY_DISCONNECT
     * and not as ready.
     */
    public static final int     AVS_SERVICE_STATE_BUSY_DISCONNECT   = 0;
    public static final int     AVS_SERVICE_STATE_READY_TO_WORK     = 1;

    /**
     * The playback buttons run from 0 to 3.
     */
    public static final int     AVS_SPOTIFY_PLAY_BACK_BUTTON_PLAY       = 0;
    public static final int     AVS_SPOTIFY_PLAY_BACK_BUTTON_PAUSE      = 1;
    public static final int     AVS_SPOTIFY_PLAY_BACK_BUTTON_NEXT       = 2;
    public static final int     AVS_SPOTIFY_PLAY_BACK_BUTTON_PREVIOUS   = 3;

    /**
     * The voice tips run from 0 to 2.
     */
    public static final int     AVS_VOICE_TIPS_APP_CONNECT      = 0;
    public static final int     AVS_VOICE_TIPS_APPLY_SETTINGS   = 1;
    public static final int     AVS_VOICE_TIPS_WAN_CONNECT      = 2;

    /**
     * The wake voice types are START at 0 and END at 1.
     */
    public static final int     AVS_WAKE_VOICE_TYPE_START               = 0;
    public static final int     AVS_WAKE_VOICE_TYPE_END                 = 1;

    /**
     * The situation modes are DEFAULT at 0 and WIDE_SURROUND at 1.
     */
    public static final int     AVS_DTS_SITUATION_MODE_DEFAULT          = 0;
    public static final int     AVS_DTS_SITUATION_MODE_WIDE_SURROUND    = 1;

    /**
     * The language values are INIT at 0 and CHANGE at 1.
     */
    public static final int     AVS_LANGUAGE_INIT                       = 0;
    public static final int     AVS_LANGUAGE_CHANGE                     = 1;

    //diagnosis database name enum
    public static final int     DIAG_DB_NAME_SYS_SETTING        = 0;
    /**
     * The database ids run contiguously from 0 to 21, which makes 22 names in all.
     */
    public static final int     DIAG_DB_NAME_SYS_DETECT         = 1;
    public static final int     DIAG_DB_NAME_WIFI_SETTING       = 2;
    public static final int     DIAG_DB_NAME_WIFI_DETECT        = 3;
    public static final int     DIAG_DB_NAME_STAINFO            = 4;
    public static final int     DIAG_DB_NAME_STAINFO_STABLE     = 5;
    public static final int     DIAG_DB_NAME_NET_DETECT         = 6;
    public static final int     DIAG_DB_NAME_ETH_DETECT         = 7;
    public static final int     DIAG_DB_NAME_WIFI_DFS           = 8;
    public static final int     DIAG_DB_NAME_WIFI_CBP           = 9;
    public static final int     DIAG_DB_NAME_ACSD_EVENT         = 10;
    public static final int     DIAG_DB_NAME_AIRIQ_EVENT        = 11;
    public static final int     DIAG_DB_NAME_SITE_SURVEY        = 12;
    public static final int     DIAG_DB_NAME_CHANNEL_CHANGE     = 13;
    public static final int     DIAG_DB_NAME_PORT_STATUS_CHANGE = 14;
    public static final int     DIAG_DB_NAME_USB_CHANGE         = 15;
    public static final int     DIAG_DB_NAME_PORT_STATUS_POE_CHANGE = 16;
    public static final int     DIAG_DB_NAME_DNS_PING           = 17;
    public static final int     DIAG_DB_NAME_IPERF_CLIENT       = 18;
    public static final int     DIAG_DB_NAME_PING_TEST          = 19;
    public static final int     DIAG_DB_NAME_RE_DETECT          = 20;
    public static final int     DIAG_DB_NAME_CLIENT_COUNT       = 21;

    //aimesh RE led
    public static final int     AIMESH_RE_LED_CTRL_BLUECAVE = 1;
    /**
     * These are single-bit flags (1, 2, 4, 8, 16, 32) and can be combined with |, for example
     * ON_OFF | BRIGHTNESS = 12. Test them with &, not ==, once more than one is set.
     */
    public static final int     AIMESH_RE_LED_CTRL_LYRA     = 1<<1;
    public static final int     AIMESH_RE_LED_CTRL_ON_OFF   = 1<<2;
    public static final int     AIMESH_RE_LED_CTRL_BRIGHTNESS   = 1<<3;
    public static final int     AIMESH_RE_LED_CTRL_AURA         = 1<<4;
    public static final int     AIMESH_RE_LED_CTRL_NIGHT_MODE   = 1<<5;

    //avs ctrl
    public static final int     AVS_CTRL_TYPE_BINDING       = 0;
    /**
     * The control types run from 0 to 2, and the actions below reuse 0 and 1.
     */
    public static final int     AVS_CTRL_TYPE_NORMAL        = 1;
    public static final int     AVS_CTRL_TYPE_NIGHT_MODE    = 2;
    /**
     * The actions reuse 0 and 1, which the control types above also use, so a bare int does not
     * show which set it belongs to.
     */
    public static final int     AVS_CTRL_ACT_OFF            = 0;
    public static final int     AVS_CTRL_ACT_ON             = 1;

    //ARK migration status
    public static final int     ARK_MIG_STAT_INIT               = 0;
    /**
     * INIT is 0, the value an unassigned int field holds. UNKNOWN, at 3, is the highest value in
     * the set.
     */
    public static final int     ARK_MIG_STAT_DONE_NO_CHANGE     = 1;
    public static final int     ARK_MIG_STAT_DONE_CHANGED       = 2;
    public static final int     ARK_MIG_STAT_UNKNOWN            = 3;

    //HIVE LED behavior
    public static final int     HIVE_LED_BEHAVIOR_DEFAULT           = 0;
    /**
     * The behaviours start at 300, away from the colour values at 100 to 110, so the two sets
     * never share a value except the default 0.
     */
    public static final int     HIVE_LED_BEHAVIOR_FIXED             = 300;
    public static final int     HIVE_LED_BEHAVIOR_BLINK             = 301;
    public static final int     HIVE_LED_BEHAVIOR_3_ON_1_OFF        = 302;
    public static final int     HIVE_LED_BEHAVIOR_BREATHE           = 303;

    //HIVE LED color offset
    public static final int     HIVE_LED_COLOR_DEFAULT              = 0;
    /**
     * BREATHE appears as both a colour (100) and a behaviour (303), and the two have different
     * values.
     */
    public static final int     HIVE_LED_COLOR_BREATHE              = 100;
    public static final int     HIVE_LED_COLOR_ALL_OFF              = 101;
    /**
     * 102 and 103 are not defined in this colour set.
     */
    public static final int     HIVE_LED_COLOR_LIGHT_CYAN           = 104;
    public static final int     HIVE_LED_COLOR_ORANGE               = 105;
    public static final int     HIVE_LED_COLOR_PURPLE               = 106;
    public static final int     HIVE_LED_COLOR_NIAGARA_BLUE         = 107;
    public static final int     HIVE_LED_COLOR_PALE_DOGWOOD         = 108;
    public static final int     HIVE_LED_COLOR_GREENERY             = 109;
    public static final int     HIVE_LED_COLOR_PRIMROSE_YELLOW      = 110;

    //HIVE FW Upgrade status
    public static final int     HIVE_FWUPGRADE_NONE                     = 0;
    /**
     * The upgrade statuses run contiguously from 0 (NONE) to 8 (DO_UPGRADE).
     */
    public static final int     HIVE_FWUPGRADE_START_UPGRADE            = 1;
    public static final int     HIVE_FWUPGRADE_FAIL_TO_RETRIEVE         = 2;
    public static final int     HIVE_FWUPGRADE_FAIL_TO_DOWNLOAD         = 3;
    public static final int     HIVE_FWUPGRADE_IS_WRONG                 = 4;
    public static final int     HIVE_FWUPGRADE_DOWNLOADING              = 5;
    public static final int     HIVE_FWUPGRADE_DOWNLOAD_SUCCESSFUL      = 6;
    public static final int     HIVE_FWUPGRADE_NO_NEED_UPGRADE          = 7;
    public static final int     HIVE_FWUPGRADE_DO_UPGRADE               = 8;

    //AES encryption key selection
    public static final int     AES_ENCRYPTION_KEY_TMICRO_STAGING               = 0;
    /**
     * Only 0 and 1 are defined for this selection.
     */
    public static final int     AES_ENCRYPTION_KEY_TMICRO_PRODUCTION            = 1;

    //For Auto Energy Saving Schedule Type
    public static final int     ENERGY_SAVING_SCHED_TYPE_MAIN_FEATURE           = 0;
    /**
     * 2 is UNKNOWN, outside the two real schedule types, 0 and 1.
     */
    public static final int     ENERGY_SAVING_SCHED_TYPE_ENERGY_SAVING          = 1;
    public static final int     ENERGY_SAVING_SCHED_TYPE_UNKNOWN                = 2;

    /**
     * Public and private constant definitions covering hive LED, switch mode, WAN status,
     * HTTP tracking, image types, IPTV, link state, live update, Lyra AiMesh, name lengths,
     * mobile broadband and SIM states, MPPE, notifications, OAuth, operation types, PAP,
     * port forwarding, protocol types, QoE and QoS, reboot schedules, remote connect,
     * set actions, smart connect, service start commands, time units, VPN, WAN detection
     * and WAN interface types.
     */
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

    /**
     * Java front end for the native library "DUTUtil-JNI". Static methods need no device handle.
     * Instance methods pass hDUT as the first argument to the native calls. Each constant group below
     * has its own numbering and its own "unknown" value.
     */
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

    /**
     * This class bridges to a native library. Every method is static native with package-private
     * access, so only classes in com.valvibex.DUTUtil can call them. The library must already be loaded
     * before the first call, or the JVM throws UnsatisfiedLinkError, and nothing in this class loads
     * it. Each method binds to an exported C symbol by the JNI short-name rule, where every underscore
     * in the Java name becomes "_1". For example, DUT_RT_getModelname must be exported as
     * Java_com_valvibex_DUTUtil_DUTUtil_DUT_1RT_1getModelname. Renaming a method or moving the class
     * breaks that binding at call time, not at compile time.
     */
	//Method : getAiBoardDockerContainer
	static native String DUT_RT_getAiBoardDockerContainer(long pThis);

	//Method : getAiBoardSlmAnswer
	static native String DUT_RT_getAiBoardSlmAnswer(long pThis, String question);

	//Method : DUT_RT_getAiHomeAPILevelExt
	static native int DUT_RT_getAiHomeAPILevelExt(long pThis);

	//Method : getAiProtectionFilter
	static native String DUT_RT_getAiProtectionFilter(long pThis);

	//Method : getAiProtectionEventNoticeState
	static native String DUT_RT_getAiProtectionEventNoticeState(long pThis);

	//Method : getAiProtectionIPSReport
	static native String DUT_RT_getAiProtectionIPSReport(long pThis);

	//Method : getAllAPILevel
	static native String DUT_RT_getAllAPILevel(long pThis);

	//Method : getAllClientList
	static native String DUT_RT_getAllClientList(long pThis);

	//Method : getAllConfigTimestamp
	static native String DUT_RT_getAllConfigTimestamp(long pThis);

	//Method : getAllLEDSchedEffectStatus
	static native String DUT_RT_getAllLEDSchedEffectStatus(long pThis);

	//Method : DUT_RT_getAppManageState
	static native String DUT_RT_getAppManageState(long pThis);

	//Method : getArkContentFilter
	static native String DUT_RT_getArkContentFilter(long pThis);

	//Method : getArkContentFilterAppList
	static native String DUT_RT_getArkContentFilterAppList(long pThis);

	//Method : getArkFeatureNotice
	static native String DUT_RT_getArkFeatureNotice(long pThis);

	//Method : getArkHWAccelStatus
	static native int DUT_RT_getArkHWAccelStatus(long pThis);

	//Method : getArkMigrationDone
	static native int DUT_RT_getArkMigrationDone(long pThis);

	//Method : getAutoChannelSelDFS
	static native int DUT_RT_getAutoChannelSelDFS(long pThis, int band);

	//Method : getAutoFWUpdatePauseTimes
	static native int DUT_RT_getAutoFWUpdatePauseTimes(long pThis);

	//Method : getBandwidthMonitor
	static native String DUT_RT_getBandwidthMonitor(long pThis);

	//Method : getBandwidthMonitorMode
	static native int DUT_RT_getBandwidthMonitorMode(long pThis);

	//Method : getBlockAllDeviceState
	static native int DUT_RT_getBlockAllDeviceState(long pThis);

	//Method : getCFGSyncPauseTimes
	static native int DUT_RT_getCFGSyncPauseTimes(long pThis);

	//Method : getCNBoostModeEnable
	static native int DUT_RT_getCNBoostModeEnable(long pThis);

	//Method : getChannelBandwidthInfo
	static native String DUT_RT_getChannelBandwidthInfo(long pThis);

	//Method : getChannelSpecList
	static native String DUT_RT_getChannelSpecList(long pThis, int band);

	//Method : DUT_RT_getConnDiagRemoteLog
	static native int DUT_RT_getConnDiagRemoteLog(long pThis);

	//Method : getDDNSMacAddr
	static native String DUT_RT_getDDNSMacAddr(long pThis);

	//Method : getDNSBandwidthMonitor
	static native String DUT_RT_getDNSBandwidthMonitor(long pThis);

	//Method : getDNSTrafficStatistic
	static native String DUT_RT_getDNSTrafficStatistic(long pThis, String mac, int type, int option);

	//Method : getDNSoverTLSConfig
	static native String DUT_RT_getDNSoverTLSConfig(long pThis);

	//Method : getDefaultNVRAM
	static native String DUT_RT_getDefaultNVRAM(long pThis, String name);

	//Method : getDetectWanIPConfig
	static native int DUT_RT_getDetectWanIPConfig(long pThis);

	//Method : getDiagContentData
	static native String DUT_RT_getDiagContentData(long pThis, String type);

	//Method : getDiagEthTraffic
	static native String DUT_RT_getDiagEthTraffic(long pThis, String ip, int time);

	//Method : getDiagWiFiTraffic
	static native String DUT_RT_getDiagWiFiTraffic(long pThis, String ip, String band);

	//Method : DUT_RT_getDualWanConfig
	static native String DUT_RT_getDualWanConfig(long pThis);

	//Method : getELinkModeStatus
	static native int DUT_RT_getELinkModeStatus(long pThis);

	//Method : getEnableBandwidth160M
	static native String DUT_RT_getEnableBandwidth160M(long pThis);

	//Method : getEncryptWifiResult
	static native String DUT_RT_getEncryptWifiResult(long pThis);

	//Method : getEnergySavingConfig
	static native int DUT_RT_getEnergySavingConfig(long pThis);

	//Method : getEnergySavingSchedule
	static native String DUT_RT_getEnergySavingSchedule(long pThis, int type);

	//Method : getEnergySavingStatus
	static native String DUT_RT_getEnergySavingStatus(long pThis);

	//Method : getEthernetPoeConfig
	static native String DUT_RT_getEthernetPoeConfig(long pThis, String port);

	//Method : getFWAutoUpdateState
	static native int DUT_RT_getFWAutoUpdateState(long pThis);

	//Method : getFeatureDefine
	static native String DUT_RT_getFeatureDefine(long pThis);

	//Method : getFeedbackLog_Download
	static native int DUT_RT_getFeedbackLog_Download(long pObject, String Data, String FileName);

	//Method : getGearUPBoosterState
	static native int DUT_RT_getGearUPBoosterState(long pThis);

	//Method : getGroupTimeQuotaProfileList
	static native String DUT_RT_getGroupTimeQuotaProfileList(long pThis);

	//Method : getGroupTimeQuotaTodayList
	static native String DUT_RT_getGroupTimeQuotaTodayList(long pThis);

	//Method : getGroupTimeQuotaUsedFlowInDay
	static native String DUT_RT_getGroupTimeQuotaUsedFlowInDay(long pThis, String name);

	//Method : getGroupTimeQuotaUsedStateInDay
	static native String DUT_RT_getGroupTimeQuotaUsedStateInDay(long pThis, String name);

	//Method : getGroupTimeQuotaUsedTimeInWeek
	static native String DUT_RT_getGroupTimeQuotaUsedTimeInWeek(long pThis, String name);

	//Method : getGuestWireless
	static native String DUT_RT_getGuestWireless(long pThis, int band, int index);

	//Method : getHttpProtocol
	static native String DUT_RT_getHttpProtocol(long pThis);

	//Method : getHttpWANAccess
	static native String DUT_RT_getHttpWANAccess(long pThis);

	//Method : getIPV6Config
	static native String DUT_RT_getIPV6Config(long pThis);

	//Method : getIPV6LogInfo
	static native String DUT_RT_getIPV6LogInfo(long pThis);

	//Method : getIPV6PlusPortDetect
	static native String DUT_RT_getIPV6PlusPortDetect(long pThis);

	//Method : getIperf3ConfigStatus
	static native String DUT_RT_getIperf3ConfigStatus(long pThis);

	//Method : getLANConfig
	static native String DUT_RT_getLANConfig(long pThis);

	//Method : getLANIPTVConfig
	static native String DUT_RT_getLANIPTVConfig(long pThis);

	//Method : getLANIPTVProfile
	static native String DUT_RT_getLANIPTVProfile(long pThis);

	//Method : getLANIPTVMovistarConfig
	static native String DUT_RT_getLANIPTVMovistarConfig(long pThis, int id);

	//Method : getLEDGScheme
	static native String DUT_RT_getLEDGScheme(long pThis);

	//Method : getLEDNightModeSchedule
	static native String DUT_RT_getLEDNightModeSchedule(long pThis);

	//Method : getLEDNextSchedule
	static native String DUT_RT_getLEDNextSchedule(long pThis);

	//Method : getLEDSchedule
	static native String DUT_RT_getLEDSchedule(long pThis);

	//Method : getLabelMacAddr
	static native String DUT_RT_getLabelMacAddr(long pThis);

	//Method : getLanHwaddr
	static native String DUT_RT_getLanHwaddr(long pThis);

	//Method : getMacFilter
	static native String DUT_RT_getMacFilter(long pThis);

	//Method : getMacFilterList
	static native String DUT_RT_getMacFilterList(long pThis);

	//Method : getMacFilterMode
	static native String DUT_RT_getMacFilterMode(long pThis);

	//Method : getManuallyAssignIP
	static native String DUT_RT_getManuallyAssignIP(long pThis);

	//Method : getMediaBridgeModeConfig
	static native String DUT_RT_getMediaBridgeModeConfig(long pThis);

	//Method : getMobileBroadbandConfig
	static native String DUT_RT_getMobileBroadbandConfig(long pThis);

	/**
	 * Short JNI names do not encode parameter types, so changing a parameter list here still links
	 * while the native function keeps reading the old argument layout. Any change has to be made
	 * on both sides together. Declaring a second native method with this same name makes the short
	 * name ambiguous, and the native side would then need the long, signature-suffixed symbol.
	 */
	static native String DUT_RT_getModelname(long pThis);

	//Method : getMultiWanConfig
	static native String DUT_RT_getMultiWanConfig(long pThis, int unit);

	//Method : getNVRAM
	static native String DUT_RT_getNVRAM(long pThis, String nv);

	//Method : getNetworkToolStatLogFile
	static native int DUT_RT_getNetworkToolStatLogFile(long pObject, String Data, String FileName);

	//Method : getNoticeConfig
	static native String DUT_RT_getNoticeConfig(long pThis);

	//Method : getNotification
	static native String DUT_RT_getNotification(long pThis, int lastest, int count);

	//Method : getNotificationByEventID
	static native String DUT_RT_getNotificationByEventID(long pThis, String eventID, int lastest, int count, int eventTimeSpan);

	/**
	 * The String comes straight from native code with no Java step in between, so a NULL returned
	 * there arrives here as null. Callers have to handle that, as for every String-returning
	 * method in this class.
	 */
	static native String DUT_RT_getOAuthBindingStatus(long pThis);

	//Method : getParentalControlReward
	static native String DUT_RT_getParentalControlReward(long pThis);

	//Method : getQOSGeForceNowState
	static native String DUT_RT_getQOSGeForceNowState(long pThis);

	//Method : getQOSGeForceNowUpnpState
	static native int DUT_RT_getQOSGeForceNowUpnpState(long pThis);

	//Method : getQOSMobileDevModeClientList
	static native String DUT_RT_getQOSMobileDevModeClientList(long pThis);

	//Method : getQoEAdaptive
	static native String DUT_RT_getQoEAdaptive(long pThis);

	//Method : getQoEBandwidthLimiter
	static native String DUT_RT_getQoEBandwidthLimiter(long pThis);

	//Method : getQoSAdaptive
	static native String DUT_RT_getQoSAdaptive(long pThis);

	//Method : getQoSBandwidthLimiter
	static native String DUT_RT_getQoSBandwidthLimiter(long pThis);

	//Method : getQoSROGFirstRuleList
	static native String DUT_RT_getQoSROGFirstRuleList(long pThis);

	//Method : getQoSTraditionalBandwidth
	static native int DUT_RT_getQoSTraditionalBandwidth(long pThis);

	//Method : getQoS
	static native int DUT_RT_getQoS(long pThis);

	//Method : getQoSTraditional
	static native String DUT_RT_getQoSTraditional(long pThis);

	//Method : getRWDMappingTable
	static native String DUT_RT_getRWDMappingTable(long pThis);

	//Method : getRCSupport
	static native String DUT_RT_getRCSupport(long pThis);

	//Method : getRebootSchedule
	static native String DUT_RT_getRebootSchedule(long pThis);

	//Method : getRemoteConnectionState
	static native String DUT_RT_getRemoteConnectionState(long pThis);

	//Method : getRepeaterConfig
	static native String DUT_RT_getRepeaterConfig(long pThis);

	//Method : getRoamingAssist
	static native String DUT_RT_getRoamingAssist(long pThis);

	static native String DUT_RT_getSDNAllRuleList(long pThis);

	//Method : getSecurityAutoUpdateState
	static native int DUT_RT_getSecurityAutoUpdateState(long pThis);

	//Method : getSecurityLog
	static native String DUT_RT_getSecurityLog(long pThis);

	//Method : getServicePreSetQoS
	static native String DUT_RT_getServicePreSetQoS(long pThis, String token);

	//Method : getTerritoryCode
	static native String DUT_RT_getTerritoryCode(long pThis);

	//Method : get_ASUS_EULA
	static native String DUT_RT_get_ASUS_EULA(long pThis);

	//Method : getTimeZone
	static native String DUT_RT_getTimeZone(long pThis, String weekDay);

	//Method : getTimeZoneInfo
	static native String DUT_RT_getTimeZoneInfo(long pThis);

	//Method : getTrafficStatistic
	static native String DUT_RT_getTrafficStatistic(long pThis, String data, int time, int option);

	//Method : getVPNServ_DecodeIGShareLink
	static native String DUT_RT_getVPNServ_DecodeIGShareLink(String token);

	//Method : getVPNServ_IGGuestConfig
	static native String DUT_RT_getVPNServ_IGGuestConfig(long pThis);

	//Method : getVPNServ_IGShareLink
	static native String DUT_RT_getVPNServ_IGShareLink(long pThis);

	//Method : getVPNServ_IKEV2CertFile
	static native int DUT_RT_getVPNServ_IKEV2CertFile(long pThis, int type, String local, String filename);

	static native String DUT_RT_getVPNServ_IPSECCertInfo(long pThis);

	//Method : getVPNServ_IPSECClientList
	static native String DUT_RT_getVPNServ_IPSECClientList(long pThis);

	//Method : getVPNServ_IPSECConnState
	static native String DUT_RT_getVPNServ_IPSECConnState(long pThis);

	//Method : getVPNServ_IPSECProfile
	static native String DUT_RT_getVPNServ_IPSECProfile(long pThis);

	//Method : getVPNServ_ReNewIKEV2CertFile
	static native int DUT_RT_getVPNServ_ReNewIKEV2CertFile(long pThis, int type, String local, String filename);

	//Method : getVPNServ_SiteToSiteSharelink
	static native String DUT_RT_getVPNServ_SiteToSiteSharelink(long pThis, int profile);

	//Method : getVPNServ_WGSClientList
	static native String DUT_RT_getVPNServ_WGSClientList(long pThis, int type);

	//Method : getVPNServ_WGSConfig
	static native String DUT_RT_getVPNServ_WGSConfig(long pThis);

	//Method : getVPNServ_WGSShareLinkStatus
	static native String DUT_RT_getVPNServ_WGSShareLinkStatus(String user, int protocol, int port_range, int dduration, String auth_url, String linkaccount);

	//Method : getWISPModeConfig
	static native String DUT_RT_getWISPModeConfig(long pThis);

	//Method : getWISPPreAuthPAP
	static native String DUT_RT_getWISPPreAuthPAP(long pThis, int security);

	//Method : getWISPWLCProfileList
	static native String DUT_RT_getWISPWLCProfileList(long pThis);

	//Method : getWakeOnLanList
	static native String DUT_RT_getWakeOnLanList(long pThis);

	/**
	 * unit is passed straight through with no Java range check, so which values are valid is
	 * decided only by the native side.
	 */
	static native String DUT_RT_getWanConfig(long pThis, int unit);

	//Method : getWanIPV6Network
	static native String DUT_RT_getWanIPV6Network(long pThis);

	//Method : getWanUSBTetheringEnable
	static native String DUT_RT_getWanUSBTetheringEnable(long pThis);

	//Method : getWanUpDown
	static native int DUT_RT_getWanUpDown(long pThis, int wan_index);

	//Method : getWebLoginQRCode
	static native String DUT_RT_getWebLoginQRCode(long pThis, String url);

	//Method : getWebViewLoginTokenInfo
	static native String DUT_RT_getWebViewLoginTokenInfo(long pThis, String url);

	//Method : getWifi7AdvancedSettings
	static native String DUT_RT_getWifi7AdvancedSettings(long pThis);

	static native int DUT_RT_getWifi7MLOState(long pThis);

	static native String DUT_RT_getWifi7SDNMainFHBH(long pThis);

	//Method : getWifiProbeStatus
	static native String DUT_RT_getWifiProbeStatus(long pThis);

	//Method : getWireless11bMode
	static native int DUT_RT_getWireless11bMode(long pThis);

	//Method : getWirelessBandList
	static native String DUT_RT_getWirelessBandList(long pThis);

	//Method : getWirelessBandType
	static native String DUT_RT_getWirelessBandType(long pThis);

	//Method : getWirelessBandwidth
	static native String DUT_RT_getWirelessBandwidth(long pThis);

	//Method : getWirelessConfig
	static native String DUT_RT_getWirelessConfig(long pThis);

	//Method : getWirelessCtrlChannel
	static native String DUT_RT_getWirelessCtrlChannel(long pThis);

	//Method : getWirelessDFS
	static native int DUT_RT_getWirelessDFS(long pThis);

	//Method : getWirelessOffSchedule
	static native String DUT_RT_getWirelessOffSchedule(long pThis, int band);

	//Method : getWirelessOutdoorMode
	static native int DUT_RT_getWirelessOutdoorMode(long pThis);

	//Method : getWirelessTxPower
	static native String DUT_RT_getWirelessTxPower(long pThis);

	//Method : getWirelessWPS
	static native String DUT_RT_getWirelessWPS(long pThis);

	//Method : getWirelessWPSStatus
	static native int DUT_RT_getWirelessWPSStatus(long pThis);

	//Method : getXSetting
	static native String DUT_RT_getXSetting(long pThis);

	/**
	 * The spelling "clean" here and "clear" in clearClientListIcon are part of the exported
	 * symbols. A method keeps working only while its name matches the native side letter for
	 * letter, so keep each name as written.
	 */
	static native int DUT_RT_cleanAllOffLineClientList(long pThis);

	static native int DUT_RT_cleanOAuthBinding(long pThis);

	//Method : clearClientListIcon
	static native int DUT_RT_clearClientListIcon(long pThis, String mac);

	//Method : clearVPNClientList
	static native int DUT_RT_clearVPNClientList(long pThis, int option);

	//Method : cleanSingleOffLineClientList
	static native int DUT_RT_cleanSingleOffLineClientList(long pThis, String arg);

	/**
	 * data1 and data2 are plain ints and FileName is a String, all handed over unchecked; this
	 * class does no null or empty test on any argument.
	 */
	static native int DUT_RT_config_Download(long pThis, String tag, int data1, int data2, String FileName);

	//Method : config_Upload
	static native int DUT_RT_config_Upload(long pThis, String arg1, String arg2);

	static native int DUT_RT_downloadAllClientIconFile(long pThis, String data, String FileName);

	//Method : enableAiCloud
	static native int DUT_RT_enableAiCloud(long pThis, int mode, int enable, String userToken, int email_id);

	static native int DUT_RT_enableClientList(long pThis, int mode);

	static native int DUT_RT_enableDownloadMaster(long pThis, int enable);

	/**
	 * Unlike DUT_RT_enableDownloadMaster above, this takes only the handle and no enable flag.
	 */
	static native int DUT_RT_enableXSetting(long pThis);

	//Method : factoryDefault
	static native int DUT_RT_factoryDefault(long pThis);

	//Method : fixLanIPconfict
	static native int DUT_RT_fixLanIPconfict(long pThis);

	static native String DUT_RT_getAFCChallenge(long pThis, String url);

	//Method : getAFCChannelInfo
	static native String DUT_RT_getAFCChannelInfo(long pThis);

	//Method : getAFCConfig
	static native String DUT_RT_getAFCConfig(long pThis);

	//Method : getAPList
	static native String DUT_RT_getAPList(long pThis);

	//Method : getChannelSpec
	static native String DUT_RT_getChannelSpec(long pThis, int band);

	// Fills the given buffer with the client's icon data
	static native int DUT_RT_getClientListIcon(long pThis, String mac, byte[] buffer);

	//Method : getClientListIconMD5
	static native String DUT_RT_getClientListIconMD5(long pThis, String mac);

	//Method : getClientListName
	static native String DUT_RT_getClientListName(long pThis);

	//Method : getClientListONOFF
	static native int DUT_RT_getClientListONOFF(long pThis);

	static native String DUT_RT_getCountryCode(long pThis);

	//Method : getDDNSConfig
	static native String DUT_RT_getDDNSConfig(long pThis);

	//Method : getDNSDPIAnalysisState
	static native int DUT_RT_getDNSDPIAnalysisState(long pThis);

	//Method : getDNSFilterModeList
	static native String DUT_RT_getDNSFilterModeList(long pThis);

	//Method : getDNSFilterConfig
	static native String DUT_RT_getDNSFilterConfig(long pThis);

	//Method : getDNSConfig
	static native String DUT_RT_getDNSConfig(long pThis);

	//Method : getDetectWan
	static native String DUT_RT_getDetectWan(long pThis);

	//Method : getDetectWanV6PlusType
	static native String DUT_RT_getDetectWanV6PlusType(long pThis);

	//Method : getDeviceName
	static native String DUT_RT_getDeviceName(long pThis);

	//Method : getEnergySavingHistory
	static native String DUT_RT_getEnergySavingHistory(long pThis, int startTime, int endTime);

	//Method : getEnergySavingSchedType
	static native int DUT_RT_getEnergySavingSchedType(long pThis);

	//Method : getFWCheckInfoFromFRS
	static native String DUT_RT_getFWCheckInfoFromFRS(String url);

	//Method : getFTPAnonymousLogin
	static native int DUT_RT_getFTPAnonymousLogin(long pThis);

	//Method : getFTPService
	static native String DUT_RT_getFTPService(long pThis);

	//Method : getGearUPBoosterMD5Token
	static native String DUT_RT_getGearUPBoosterMD5Token(long pThis, String arg1);

	//Method : getHighEfficiencyFrame
	static native String DUT_RT_getHighEfficiencyFrame(long pThis);

	//Method : getIFTTTPinCode
	static native String DUT_RT_getIFTTTPinCode(long pThis);

	//Method : getAuthV2Nonce
	static native String DUT_RT_getAuthV2Nonce(String username, int hashType, int rnumber, int version, String url);

	/**
	 * Like DUT_RT_getAuthV2Nonce above and the captcha GIF call below, this takes no pThis. It can
	 * be called without a handle, and everything it works on comes from its arguments.
	 */
	static native String DUT_RT_getLoginCaptchaInfo(String username, int floor, int rnumber, int version);

	//Method : getLoginCaptchaGIF
	static native int DUT_RT_getLoginCaptchaGIF(String username, int floor, int rnumber, int version, String url);

	/**
	 * This login call, unlike the ones just above, needs a pThis handle.
	 */
	static native String DUT_RT_getLoginTokenInfo(long pThis);

	//Method : getOpenNATList
	static native String DUT_RT_getOpenNATList(long pThis);

	//Method : getOperationMode
	static native String DUT_RT_getOperationMode(long pThis);

	//Method : getPPTPServer
	static native String DUT_RT_getPPTPServer(long pThis);

	//Method : getParentalControl
	static native String DUT_RT_getParentalControl(long pThis);

	//Method : getPortForward
	static native String DUT_RT_getPortForward(long pThis);

	//Method : getProvisionPincode
	static native String DUT_RT_getProvisionPincode(long pThis, int commend, int FlashDelay);

	//Method : addSmartSync
	static native int DUT_RT_addSmartSync(long pObject, byte Device, String path, String psw, byte option, String account);

	//Method : delSmartSync
	static native int DUT_RT_delSmartSync(long pObject);

	//Method : getSmartSync
	static native int DUT_RT_getSmartSync(long pObject, Object asusData);

	//Method : getSambaAccountList
	static native String DUT_RT_getSambaAccountList(long pThis);

	//Method : getSambaService
	static native String DUT_RT_getSambaService(long pThis);

	//Method : getSerialNumber
	static native String DUT_RT_getSerialNumber(long pThis);

	//Method : getSmartConnect
	static native int DUT_RT_getSmartConnect(long pThis);

	//Method : getSystemStatus
	static native String DUT_RT_getSystemStatus(long pThis);

	/**
	 * This call takes no handle. in_size is a separate int that Java does not tie to in.length(),
	 * so the caller alone keeps the two consistent.
	 */
	static native String DUT_RT_getTMicroAESEncryptData(String in, int in_size);

	//Method : getTelnet
	static native String DUT_RT_getTelnet(long pThis);

	//Method : getTrafficAnalyze
	static native String DUT_RT_getTrafficAnalyze(long pThis);

	//Method : getUpTime
	static native String DUT_RT_getUpTime(long pThis);

	//Method : getVPNClientList
	static native String DUT_RT_getVPNClientList(long pThis, int unit);

	//Method: activateVPNClient
	static native int DUT_RT_activateVPNClient(long pThis, int unit, int option);

	//Method: addVPNClient
	static native int DUT_RT_addVPNClient(long pThis, String enableKey);

	//Method: delVPNClient
	static native int DUT_RT_delVPNClient(long pThis, int unit, int option);

	//Method: deactivateVPNClient
	static native int DUT_RT_deactivateVPNClient(long pThis);

	//Method : getVPNIGConfig
	static native String DUT_RT_getVPNIGConfig(long pThis);

	//Method : getVPNIGPreShareKey
	static native String DUT_RT_getVPNIGPreShareKey(long pThis);

	//Method : getWirelessGuardMode
	static native int DUT_RT_getWirelessGuardMode(long pThis);

	//Method : getWirelessLinkRate
	static native String DUT_RT_getWirelessLinkRate(long pThis);

	//Method : getWirelessLog
	static native String DUT_RT_getWirelessLog(long pThis);

	static native int DUT_RT_checkAsusModel(long pThis);

	//Method : checkAsusModel2Json
	static native String DUT_RT_checkAsusModel2Json(long pThis);

	static native String DUT_RT_bwdpi_ClientList(long pThis);

	static native String DUT_RT_bwdpi_Status(long pThis);

	static native String DUT_RT_clientList(long pThis);

	//Method : changeLoginAccount
	static native int DUT_RT_changeLoginAccount(long pThis, String account, String psw);

	static native String DUT_RT_dhcpLeaseList(long pThis);

	static native int DUT_RT_getACSDPauseTimes(long pThis);

	//Method : DUT_RT_delNotification
	static native int DUT_RT_delNotification(long pThis, String target, String start_time);

	//Method: firmwareInfo
	static native String DUT_RT_firmwareInfo(long pThis);

	static native String DUT_RT_firmwareExtNumber(long pThis);

	//Method: firmwareUpgrade
	static native int DUT_RT_firmwareUpgrade(long pThis, String arg, int type, String url);

	/**
	 * This call takes only the handle, so pThis is the only thing that selects which transfer is
	 * affected.
	 */
	static native int DUT_RT_abortFileTransfer(long pThis);

	static native String DUT_RT_PLC_getPhyRate(long pThis);

	/**
	 * From here the prefixes change from DUT_RT_ to DUT_AVSLWA_, DUT_AURA_, DUT_BlueCave_ and
	 * DUT_Hive_. The prefix is part of each exported symbol, so a group's functions must be
	 * present in the loaded library before any of its methods is called.
	 */
	static native int DUT_AVSLWA_setPlayVoiceTips(long pThis, int voice_tts, String ssid);

	static native int DUT_AURA_setLEDEnable(long pThis, int enable);

	static native String DUT_AURA_getLEDSchedule(long pThis);

	static native String DUT_AURA_getLEDNightModeSchedule(long pThis);

	static native String DUT_AURA_getLEDRGBState(long pThis);

	static native int DUT_AURA_setLEDSchedule(long pThis, int set, String schedule);

	static native int DUT_AURA_setLEDNightModeSchedule(long pThis, int enable, String schedule);

	static native int DUT_AURA_setLEDRGBState(long pThis, String option);

	static native int DUT_AMAZON_setWSSEnable(long pThis, int wss);

	//Method : DUT_RT_getWifi7EnableState
	static native String DUT_RT_getWifi7EnableState(long pThis);

	static native String DUT_BlueCave_getLEDBrightnessCtrl(long pThis);

	static native String DUT_BlueCave_getWaveReady(long pThis);

	static native int DUT_BlueCave_setWirelessConfig(long pThis, String json_obj);

	static native int DUT_BlueCave_setLEDBrightnessCtrl(long pThis, String arg0);

	static native int DUT_Hive_firmwareCheck(long pThis);

	static native String DUT_Hive_firmwareCheckStatus(long pThis);

	static native int DUT_Hive_firmwareUpgrade(long pThis);

	static native String DUT_Hive_firmwareUpgradeStatus(long pThis);

	static native int DUT_Hive_getAiMeshModeType(long pThis);

	static native String DUT_Hive_getAllClientList(long pThis);

	static native String DUT_Hive_getAth1Chan(long pThis);

	static native String DUT_Hive_getCapBackhaulBlock(long pThis);

	static native String DUT_Hive_getClientList(long pThis);

	static native String DUT_Hive_getDeviceAlias(long pThis);

	static native String DUT_Hive_getEthBackhaul(long pThis);

	static native String DUT_Hive_getGroupId(long pThis);

	static native String DUT_Hive_getLedSchedule(long pThis);

	static native String DUT_Hive_getLedUserDefinition(long pThis);

	static native String DUT_Hive_getNetworkTopology(long pThis);

	static native String DUT_Hive_getUserPlace(long pThis);

	static native String DUT_Hive_getWanPort(long pThis);

	static native String DUT_Hive_getWanStatus(long pThis);

	static native String DUT_Hive_getWirelessClientFromNode(long pThis);

	static native int DUT_Hive_guiAccessMechanism(long pThis, int mode);

	static native int DUT_Hive_removeSlave(long pThis, String mac);

	static native int DUT_Hive_setAth1Chan(long pThis, String channel);

	static native int DUT_Hive_setCapBackhaulBlock(long pThis, String data);

	static native int DUT_Hive_setDeviceAlias(long pThis, String alias);

	static native int DUT_Hive_setGroupId(long pThis, String groupId);

	static native int DUT_Hive_setLedSchedule(long pThis, int enable, String schedule);

	static native int DUT_Hive_setLedUserDefinition(long pThis, int option, String data);

	static native int DUT_Hive_setUserPlace(long pThis, String place);

	static native int DUT_Hive_setWanPort(long pThis, String port);

	/**
	 * The Config methods mix return types. Most return an int, but
	 * DUT_RT_Config_setConfigTransferUploadFile returns a String, so its result cannot be tested
	 * the same way as its neighbours.
	 */
	static native int DUT_RT_Config_setConfigTransferStartUpload(long pThis);

	static native int DUT_RT_Config_setConfigTransferIgnoreList(long pThis, String arg1);

	static native String DUT_RT_Config_setConfigTransferUploadFile(long pThis, String data, String fileName);

	static native int DUT_RT_Config_downloadAllFile(long pThis, String data, String fileName);

	static native int DUT_RT_Config_downloadIpsecCertFile(long pThis, String data, String fileName);

	static native int DUT_RT_Config_downloadOvpnCertFile(long pThis, String data, String fileName);

	static native int DUT_RT_Config_uploadIpsecCertFile(long pThis, String data, String fileName);

	static native int DUT_RT_Config_uploadOvpnCertFile(long pThis, String data, String fileName);

	/**
	 * This call takes no handle and works only on the data and key it is given.
	 */
	static native String DUT_RT_Config_getDecodeData(String data, String key);

	/**
	 * Java Strings are immutable, so data cannot be changed through this parameter; the int result
	 * is the only thing this call hands back.
	 */
	static native int DUT_RT_Config_modifyData(String data, String key, String value);

	static native int DUT_AVSLWA_setLEDStatus(long pThis, int red, int green, int blue);

	static native int DUT_AVSLWA_setAuthCode(long pThis, String code);

	static native int DUT_AVSLWA_setSpotifyPlayback(long pThis, int command);

	static native String DUT_AVSLWA_getSpotifyState(long pThis);

	/**
	 * Unlike the other set methods in this group, this returns a String, so callers read a text
	 * reply rather than an int code.
	 */
	static native String DUT_AVSLWA_setAVSLanguage(long pThis, int id, String language);

	static native String DUT_AVSLWA_getAVSLanguageList(long pThis);

	static native String DUT_AVSLWA_getDTSMode(long pThis);

	static native int DUT_AVSLWA_setDTSMode(long pThis, int mode);

	static native int DUT_AVSLWA_setSpotifyDisplayName(long pThis, String name);

	static native String DUT_AVSLWA_getWakeVoiceState(long pThis);

	static native int DUT_AVSLWA_setWakeVoiceState(long pThis, int enable, int en_uids);

	static native String DUT_AVSLWA_getUserCode(long pThis);

	static native int DUT_AVSLWA_getLEDStatus(long pThis);

	static native int DUT_AVSLWA_getAVSServiceReady(long pThis);

	static native int DUT_AVSLWA_setInitReStart(long pThis);

	static native String DUT_AVSLWA_getMetadata(long pThis);

	static native int DUT_AVSLWA_getDeviceRegisterStatus(long pThis);

	static native int DUT_AVSLWA_setAccountDeRegister(long pThis);

    /**
     * Static Java front end for native bindings. Results come back either as a native return value or
     * through the jniCallback methods below, which write static fields that the wrappers read once the
     * native call returns.
     */
	/**
	 * Native bindings. Every call in this group takes the caller's model_id as its first argument
	 * and returns either a status int or a String from the native side.
	 */
	static native String DUT_RT_get_ASUS_NEW_EULA(long model_id);
	static native String DUT_RT_get_ASUS_PP(long model_id);
	static native String DUT_RT_get_TM_EULA(long model_id);
	static native String DUT_RT_linkInternetStatus(long model_id);
	static native String DUT_RT_liveUpdate_CheckResult(long model_id);
	static native int DUT_RT_liveUpdate_CheckSecurity(long model_id);
	static native int DUT_RT_liveUpdate_CheckUpdate(long model_id);
	static native int DUT_RT_liveUpdate_DoUpgrade(long model_id);
	static native String DUT_RT_liveUpdate_GetReleaseNote(long model_id);
	static native int DUT_RT_liveUpdate_SetFWPath(long model_id, int jSourceType);
	static native String DUT_RT_queryRestartServices(long model_id);
	static native int DUT_RT_restartService(long model_id);
	static native String DUT_RT_securityAssessment(long model_id);
	static native int DUT_RT_sendFeedbackMailToFRS(String mail_list);
	static native int DUT_RT_setACSDPauseTimes(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setAFCEnable(long model_id, int jConfig_int);
	static native String DUT_RT_setAFCLocation(long model_id, String pdata);
	static native int DUT_RT_setAiProtectionFilter(long model_id, int jEnable, String jSym);
	static native int DUT_RT_setAiProtectionInfectedEventNoticeState(long model_id, String jIP);
	static native int DUT_RT_setAppManageState(long model_id, int jConfig_int);
	static native int DUT_RT_setArkContentFilter(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setArkMigrationDone(long model_id);
	static native int DUT_RT_setAuthChangeLoginAccount(long model_id, String jConfig_username, String jConfig_oldpass, String jConfig_newpass, String jConfig_username_extra, int jConfig_flag);
	static native int DUT_RT_setAutoChannelSelDFS(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setAutoFWUpdatePauseTimes(long model_id, int jConfig_int);
	static native int DUT_RT_setAutoWanDetectState(long model_id, int jConfig_int);
	static native int DUT_RT_setBandwidthMonitorMode(long model_id, int jConfig_int);
	static native int DUT_RT_setBlockAllDeviceState(long model_id, int jConfig_int);
	static native int DUT_RT_setCFGSyncPauseTimes(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setCNBoostModeEnable(long model_id, int jConfig_int);
	static native int DUT_RT_setChangeLocationCode(long model_id, String jConfig);
	static native int DUT_RT_setChannelSpec(long model_id, String jConfig);
	static native int DUT_RT_setClearAllSDNRuleList(long model_id, String jConfig);
	static native int DUT_RT_setClientListFamilyGroup(long model_id, int jMode, String jMacList);
	static native int DUT_RT_setClientListIcon(long model_id, String jMac, int jIconType, int jBase64orEnc, byte[] pIcon_data);
	static native int DUT_RT_setClientListName(long model_id, String jMacName);
	static native int DUT_RT_setConnDiagRemoteLog(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setDDNSConfig(long model_id, String jConfig);
	static native int DUT_RT_setDDNSDeRegister(long model_id);
	static native int DUT_RT_setDDNSService(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setDNSConfig(long model_id, String jConfig);
	static native int DUT_RT_setDNSDPIAnalysisState(long model_id, int jConfig_int);
	static native int DUT_RT_setDNSFilterConfig(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_setDNSoverTLSConfig(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setDelClientData(long model_id, String jConfig);
	static native int DUT_RT_setDelProvisionPincode(long model_id);
	static native int DUT_RT_setDiagnosticLog(long model_id, String jConfig);
	static native int DUT_RT_setDiagnosticLogOnce(long model_id, String jConfig);
	static native int DUT_RT_setDualWanConfig(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setELinkModeDisable(long model_id);
	static native int DUT_RT_setEnableBandwidth160M(long model_id, String jConfig);
	static native int DUT_RT_setEnableExistWiFiNotice(long model_id, int jConfig_int);
	static native int DUT_RT_setEnableNewWiFiNotice(long model_id, int jConfig_int);
	static native int DUT_RT_setEnergySavingConfig(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setEnergySavingSchedType(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setEnergySavingSchedule(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setEthernetPoeConfig(long model_id, String jConfig);
	static native int DUT_RT_setFTPAnonymousLogin(long model_id, int jConfig_int);
	static native int DUT_RT_setFTPService(long model_id, String jConfig);
	static native int DUT_RT_setFWAutoUpdateState(long model_id, int jConfig_int);
	static native int DUT_RT_setFeedbackMail(long model_id, String jConfig);
	static native int DUT_RT_setGearUPBoosterState(long model_id, int jConfig_int);
	static native int DUT_RT_setGroupTimeQuotaProfileList(long model_id, String jConfig);
	static native int DUT_RT_setGuestWireless(long model_id, int index, int is5G, String nvramlist);
	static native int DUT_RT_setGuestWirelessExt(long model_id, int index, int is5G, String nvramlist);
	static native int DUT_RT_setHighEfficiencyFrame(long model_id, String jConfig);
	static native int DUT_RT_setHttpProtocol(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setHttpWANAccess(long model_id, String jConfig);
	static native int DUT_RT_setIPV6Config(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_setIPV6Type(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setIperf3ClientConfig(long model_id, String jConfig);
	static native int DUT_RT_setIperf3ServerConfig(long model_id, String jConfig);
	static native int DUT_RT_setLANConfig(long model_id, String jConfig);
	static native int DUT_RT_setLANIPTVConfig(long model_id, String jConfig);
	static native int DUT_RT_setLANIPTVMovistarConfig(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_setLEDNightModeSchedule(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setLEDSchedule(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setMacFilter(long model_id, String jConfig);
	static native int DUT_RT_setMacFilterList(long model_id, String jConfig);
	static native int DUT_RT_setMacFilterMode(long model_id, String jConfig);
	static native int DUT_RT_setManuallyAssignIP(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setMediaBridgeModeConfig(long model_id, String jConfig);
	static native int DUT_RT_setMobileModemReboot(long model_id);
	static native int DUT_RT_setMobileModemReset(long model_id);
	static native int DUT_RT_setMobileRoamingISP(long model_id);
	static native int DUT_RT_setMobileSIMPinCode(long model_id, String jConfig);
	static native int DUT_RT_setMobileSIMVerify(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setNVRAM(long model_id, String name, String value, String window_name);
	static native int DUT_RT_setNotificationStatus(long model_id, String jConfig_conf_s1, String jConfig_conf_s2, int jConfig_int);
	static native int DUT_RT_setOAuthBindingData(long model_id, String jData);
	static native int DUT_RT_setOpenNATList(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setOperationMode(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setPPTPServer(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_setParamsDebugTest(long model_id, String jConfig);
	static native int DUT_RT_setParentalControl(long model_id, String jConfig);
	static native int DUT_RT_setParentalControlReward(long model_id, String jConfig);
	static native int DUT_RT_setPortForward(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setPrimaryWanPortType(long model_id, String jConfig);
	static native int DUT_RT_setQOSGeForceNowState(long model_id, String jConfig);
	static native int DUT_RT_setQOSGeForceNowUpnpState(long model_id, int jConfig_int);
	static native int DUT_RT_setQOSMobileDevModeClientList(long model_id, String jConfig);
	static native int DUT_RT_setQOSMobileGameModeClientList(long model_id, String jConfig);
	static native int DUT_RT_setQRCodeAuthForWebLogin(long model_id, String jConfig);
	static native int DUT_RT_setQoEAdaptive(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_setQoEBandwidthLimiter(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setQoS(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setQoSAdaptive(long model_id, int jConfig_int, long jConfig_c_int_1, long jConfig_c_int_2, String jConfig_conf_s);
	static native int DUT_RT_setQoSBandwidthLimiter(long model_id, String jConfig);
	static native int DUT_RT_setQoSServiceROGFirst(long model_id, String jConfig_conf_s, int jConfig_int);
	static native int DUT_RT_setQoSTraditional(long model_id, String jConfig);
	static native int DUT_RT_setQoSTraditionalBandwidth(long model_id, long jConfig_c_int_1, long jConfig_c_int_2);
	static native int DUT_RT_setRebootSchedule(long model_id, int rec_index, int week_day_bits, String time_value_str);
	static native int DUT_RT_setRepeaterConfig(long model_id, String jNetworkId);
	static native int DUT_RT_setRestartServices(long model_id, String window_name);
	static native int DUT_RT_setRoamingAssist(long model_id, String jConfig);
	static native int DUT_RT_setSDNAllRuleList(long model_id, String jConfig);
	static native int DUT_RT_setSDNIOTLegacy(long model_id, String jConfig);
	static native int DUT_RT_setSambaService(long model_id, String jConfig);
	static native int DUT_RT_setSecurity(long model_id, String inputObj);
	static native int DUT_RT_setSecurityAutoUpdateState(long model_id, int jConfig_int);
	static native int DUT_RT_setServiceNoticeState(long model_id, String jConfig_conf_s, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setSmartConnect(long model_id, int jConfig_int);
	static native int DUT_RT_setTelnet(long model_id, String jConfig);
	static native int DUT_RT_setTimeZoneInfo(long model_id, String jCmd);
	static native int DUT_RT_setTrafficAnalyze(long model_id, String jConfig);
	static native int DUT_RT_setVPNIGConfig(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setVPNServ_DelWGSClientList(long model_id, int jConfig_int1, int jConfig_int2);
	static native String DUT_RT_setVPNServ_EnableIGGuest(String jConfig);
	static native int DUT_RT_setVPNServ_IGGuestConfig(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setVPNServ_IPSECClientList(long model_id, String jConfig);
	static native int DUT_RT_setVPNServ_SiteToSiteSharelinkEnable(long model_id, String jConfig);
	static native int DUT_RT_setVPNServ_WGSClientListName(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_setVPNServ_WGSConfig(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setWANRealIPReDetect(long model_id);
	static native int DUT_RT_setWISPModeConfig(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_setWISPPreAuthPAP(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setWISPWLCProfileList(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setWakeOnLanList(long model_id, String jConfig);
	static native int DUT_RT_setWanDHCP(long model_id, int jWanUnit, String jUsername, String jHostname);
	static native int DUT_RT_setWanDSLite(long model_id, int jInet6Mode, int jWanUnit,
										  String jnvramList);
	static native int DUT_RT_setWanMACAddress(long model_id, int enable_flag, String mac_range);
	static native int DUT_RT_setWanPPPoE(long model_id, int jWanUnit, String jUsername, String jPassword);
	static native int DUT_RT_setWanPPTPL2TP(long model_id, int jWanUnit, String jServerIp, int jmMPPEenabled,
											String jUsername, String jPassword, String jHostname,
											int jServiceDisabled, String jMac, String jIp,
											String jNetmask, String jGateway);
	static native int DUT_RT_setWanStaticIP(long model_id, int jWanUnit, String jIp, String jMask,
											String jGateway, String jDNS1, String jDNS2);
	static native int DUT_RT_setWanType(long model_id, int jOldType, int jNewType);
	static native int DUT_RT_setWanUSBTetheringEnable(long model_id, int jConfig_int);
	static native int DUT_RT_setWanUpDown(long model_id, int jWanUnit, int jUpDown);
	static native int DUT_RT_setWebdavService(long model_id, int jConfig_int1, int jConfig_int2, int jConfig_int3);
	static native int DUT_RT_setWifi7AdvancedSettings(long model_id, String jConfig);
	static native int DUT_RT_setWifi7EnableState(long model_id, String jConfig);
	static native int DUT_RT_setWifi7MLOState(long model_id, int jConfig_int);
	static native int DUT_RT_setWifi7SDNLegacy(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setWifi7SDNMLOEnable(long model_id, String jConfig);
	static native int DUT_RT_setWifi7SDNMainFHBH(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setWireless11bMode(long model_id, int jConfig_int);
	static native int DUT_RT_setWirelessBandwidth(long model_id, String jConfig);
	static native int DUT_RT_setWirelessConfig(long model_id, String inputObj);
	static native int DUT_RT_setWirelessDFS(long model_id, int jConfig_int);
	static native int DUT_RT_setWirelessGuardMode(long model_id, int jConfig_int);
	static native int DUT_RT_setWirelessOffSchedule(long model_id, String jConfig);
	static native int DUT_RT_setWirelessOutdoorMode(long model_id, int jConfig_int);
	static native int DUT_RT_setWirelessTxPower(long model_id, String jConfig);
	static native int DUT_RT_setWirelessWPS(long model_id, String jConfig);
	static native int DUT_RT_set_ASUS_EULA(long model_id, String jConfig_conf_s);
	static native int DUT_RT_set_ASUS_NEW_EULA(long model_id, String jCmd);
	static native int DUT_RT_set_ASUS_PP(long model_id, String jCmd);
	static native int DUT_RT_set_TM_EULA(long model_id, String jCmd);
	static native int DUT_RT_startAPList(long model_id);
	static native int DUT_RT_startSingleService(long model_id, String jConfig);
	static native int DUT_RT_startWanDetect(long model_id);
	static native int DUT_RT_startWanDetectV6Plus(long model_id);
	static native int DUT_RT_startWirelessWPS(long model_id, String wpspin);
	static native int DUT_RT_syslog_Download(long model_id, String window_name, String fw_ql_ver);
	static native int DUT_RT_systemReboot(long model_id);
	static native String DUT_RT_totalWanIf(long model_id);
	static native String DUT_RT_totalWirelessIf(long model_id);
	static native int DUT_RT_updateClientList(long model_id);
	static native int DUT_RT_updateNetworkMap(long model_id);
	static native int DUT_RT_updateVPNClient(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_updateWANMap(long model_id);
	static native int DUT_RT_uploadAllClientIconFile(long model_id, String jConfig_conf_s1, String jConfig_conf_s2);
	static native int DUT_RT_uploadOpenVPNProfile(long model_id, String jConfig, int jConfig_attr);
	static native int DUT_RT_usbEject(long model_id, String jConfig);
	static native String DUT_RT_usbInfo(long model_id);
	static native String DUT_RT_usbIsExist(long model_id);
	static native int DUT_RT_wol(long model_id, String mac_addr_str);

	static native int DUT_changeLoginAccount(long model_id, String jUsername, String jPassword);
	static native int DUT_checkPAPAuth(long model_id, int usessl, int port, Object rAPList);
	static native int DUT_checkPAPAuthResult(long model_id);
	static native int DUT_detectPAPConnected(long model_id);
	static native int DUT_getAPList(long model_id, Object rAPList);
	static native int DUT_getRadioOnOff(long model_id, int jBand);
	static native int DUT_linkQuality(long model_id);
	static native int DUT_setRadioOnOff(long model_id, int jBand, int jOnOff);
	static native int DUT_setupClientMode(long model_id, Object wireless_info, Object security_info, String jNetworkId, String jSSID);
	static native int DUT_setupRepeater(long model_id, Object repeat_configs, Object wireless_info, Object security, Object lan_info, String jNetworkId, String jSite);

	//////////////////////
	// native to java
	//////////////////////
	/**
	 * Called from native code while a wrapper's native call is running. The wrapper reads
	 * glbRetValue after that call returns, so a wrapper sees only what is written in this window.
	 */
	static public void jniCallbackINTData(int halt)
	{
		glbRetValue = halt;
	}

	/**
	 * Called from native code to return several ints at once. glbRetIntValueArray must already be
	 * allocated by the calling wrapper, or the length read below throws NullPointerException.
	 */
	static public void jniCallbackINTDataArray(int[] valArray)
	{
		int loopMax;
		// Copies no more than the shorter of the two arrays. With the two-slot array and a
		// callback of {3, 7, 9}, slots become {3, 7} and 9 is dropped. With a callback of {3},
		// slot 1 keeps its default 0.
		if (valArray.length > glbRetIntValueArray.length)
			loopMax = glbRetIntValueArray.length;
		else
			loopMax = valArray.length;
		
		for (int i=0; i < loopMax; i++) 
			glbRetIntValueArray[i] = valArray[i];
	}
	//////////////////////////////////////////////////////////////////
	// utils /////////////////////////////////////////////////////////
	static public int RT_Config_getDecodeData(String jCGIexec, String jConfig, StringBuilder readback)
	{
		// Resets the shared result to -1 first. If the native side never calls back, this wrapper
		// returns -1 rather than a value left over from an earlier call.
		glbRetValue = -1;
		// The returned String is appended, not assigned, so any text already in readback stays in
		// front of it. A null return appends the four characters "null".
		readback.append(DUT_RT_Config_getDecodeData(jCGIexec, jConfig));
		// The status comes from the callback, not from the native return value. The native return
		// value is the readback text.
		return glbRetValue;
	}

	/**
	 * Direct pass-through. This wrapper neither resets nor reads glbRetValue.
	 */
	static public int RT_Config_modifyData(String jCGIexec, String jCGIparam, String jConfig)
	{
		return DUT_RT_Config_modifyData(jCGIexec, jCGIparam, jConfig);
	}
	//////////////////////////////////////////////////////////////////

	static public int RT_getAiHomeAPILevel(String host, int port, int server_type, int active_request, String ssl_hs_type, DUTUtilInteger retValue)
	{
		// Uses 0, not -1, as the default. A caller's retValue gets 0 when the native side does not
		// call back.
		glbRetValue = 0;
		// Two results come back: ret is the native return value, and glbRetValue carries a second
		// int set by callback during the call.
		int ret = DUTUtil_RT_getAiHomeAPILevel(host, port, server_type, active_request, ssl_hs_type);
		// retValue is optional. Passing null discards the callback value but still returns ret.
		if (retValue != null)
			retValue.setIntvalue(glbRetValue);
		return ret;
	}

	static public int RT_getAuthV2Nonce(String host, int port, int server_type, int active_request, String ssl_hs_type, StringBuilder readback)
	{
		// Default is 0 here, so a missing callback reads as 0, unlike the -1 wrappers.
		glbRetValue = 0;
		readback.append(DUT_RT_getAuthV2Nonce(host, port, server_type, active_request, ssl_hs_type));
		return glbRetValue;
	}

	static public int RT_getFWCheckInfoFromFRS(String fwauth_info, StringBuilder readback)
	{
		glbRetValue = -1;
		readback.append(DUT_RT_getFWCheckInfoFromFRS(fwauth_info));
		return glbRetValue;
	}

	static public int RT_getHttpdAiHomeVer(String host, int port, int server_type, int active_request, String ssl_hs_type, DUTUtilInteger retValue)
	{
		glbRetValue = 0;
		int ret = DUTUtil_RT_getHttpdAiHomeVer(host, port, server_type, active_request, ssl_hs_type);
		if (retValue != null)
			retValue.setIntvalue(glbRetValue);
		return ret;
	}

	static public int RT_getImagePath(String host, int port, int server_type, int active_request, String ssl_hs_type, DUTUtilDouble dblValue,
			StringBuilder readback)
	{
		// native side fills both slots through jniCallbackINTDataArray
		glbRetIntValueArray = new int[]{-1, 0};
		// This wrapper reads only the array afterwards. The reset only clears glbRetValue for
		// later readers.
		glbRetValue = -1;
		readback.append(DUTUtil_RT_getImagePath(host, port, server_type, active_request, ssl_hs_type));
		// The status is taken from the array callback, not from glbRetValue or a native int
		// return.
		int ret = glbRetIntValueArray[0];
		if (dblValue != null)
			dblValue.setDblvalue(glbRetIntValueArray[1]);
		return ret;
	}

	static public int RT_getInfo(String host, int port, int server_type, int active_request, String ssl_hs_type, String mac, APP_GET_INFO info)
	{
		return DUTUtil_RT_getInfo(host, port, server_type, active_request, ssl_hs_type, mac, info);
	}

	static public int RT_getLoginCaptchaGIF(String host, int port, int server_type, int active_request, String ssl_hs_type)
	{
		return DUT_RT_getLoginCaptchaGIF(host, port, server_type, active_request, ssl_hs_type);
	}

	static public int RT_getLoginCaptchaInfo(String host, int port, int server_type, int active_request, StringBuilder readback)
	{
		glbRetValue = -1;
		readback.append(DUT_RT_getLoginCaptchaInfo(host, port, server_type, active_request));
		return glbRetValue;
	}

	static public int RT_getTMicroAESEncryptData(String mac, int ptrn_chksum, StringBuilder readback)
	{
		glbRetValue = -1;
		readback.append(DUT_RT_getTMicroAESEncryptData(mac, ptrn_chksum));
		return glbRetValue;
	}

	static public int RT_getVPNServ_DecodeIGShareLink(String iglink_urlenc, StringBuilder readback)
	{
		glbRetValue = -1;
		readback.append(DUT_RT_getVPNServ_DecodeIGShareLink(iglink_urlenc));
		return glbRetValue;
	}

	static public int RT_getVPNServ_WGSShareLinkStatus(String host, int port, int server_type, int active_request, String ssl_hs_type, String mac,
			DUTUtilInteger retValue, StringBuilder readback)
	{
		// native side fills both slots through jniCallbackINTDataArray
		glbRetIntValueArray = new int[]{-1, 0};
		// Only the array is reset here; glbRetValue is neither reset nor read. The readback text
		// is appended as in the other wrappers.
		readback.append(DUT_RT_getVPNServ_WGSShareLinkStatus(host, port, server_type, active_request, ssl_hs_type, mac));
		int ret = glbRetIntValueArray[0];
		// retValue is optional. With null, slot 1 is dropped and only the status in slot 0 is
		// returned.
		if (retValue != null)
			retValue.setIntvalue(glbRetIntValueArray[1]);
		return ret;
	}

	static public int RT_sendFeedbackMailToFRS(String mail_list)
	{
		return DUT_RT_sendFeedbackMailToFRS(mail_list);
	}

	static public int RT_setVPNServ_EnableIGGuest(String jConfig, StringBuilder readback)
	{
		// Same -1 default as the other readback wrappers. The status comes from the callback and
		// the text from the native return.
		glbRetValue = -1;
		readback.append(DUT_RT_setVPNServ_EnableIGGuest(jConfig));
		return glbRetValue;
	}

	static public void debug(boolean enabled)
	{
		// The native side takes an int flag: 1 when enabled, 0 otherwise.
		DUTUtil_debug(enabled ? 1 : 0);
	}

	static public int deviceDiscoverBySubnet(int timeout_ms, int bUpnp, String subnet, ArrayList<DUT_PKT_GET_INFO> pktlist)
	{
		return DUTUtil_deviceDiscoverBySubnet(timeout_ms, bUpnp, subnet, pktlist);
	}

	static public String getTestReqMsg()
	{
		return DUTUtil_getTestReqMsg();
	}

	static public long inetAtoN(String p_ipStr)
	{
		return DUTUtil_inetAtoN(p_ipStr);
	}

	static public int inetIsPrivateIPAddr(String p_ipStr)
	{
		return DUTUtil_inetIsPrivateIPAddr(p_ipStr);
	}

	static public String inetNtoA(long p_ip_value)
	{
		return DUTUtil_inetNtoA(p_ip_value);
	}

	static public int infosvDiscover(int timeout_ms, StringBuilder readback)
	{
		// Default 0. A discovery call that never reports a status through the callback returns 0,
		// with whatever text the native call gave appended to readback.
		glbRetValue = 0;
		readback.append(DUTUtil_infosvDiscover(timeout_ms));
		return glbRetValue;
	}

	static public int infosvDiscoverBySubnet(int discoverMode, int timeout_ms, String subnet, StringBuilder readback)
	{
		// Same 0 default as infosvDiscover. discoverMode and subnet are passed through unchanged.
		glbRetValue = 0;
		readback.append(DUTUtil_infosvDiscoverBySubnet(discoverMode, timeout_ms, subnet));
		return glbRetValue;
	}

	static public int infosvDiscovers(int timeout_ms, int max_sz, StringBuilder readback)
	{
		// Same 0 default. max_sz is passed through to the native side unchecked.
		glbRetValue = 0;
		readback.append(DUTUtil_infosvDiscovers(timeout_ms, max_sz));
		return glbRetValue;
	}

	static public int isJsonValid(String p_Json)
	{
		return DUTUtil_isJsonValid(p_Json);
	}

    // Called from native code; copies as many values as fit into the current result buffer.
    public static void jniCallbackLONGDataArray(long[] values) {

        // Copies min(values.length, buffer length) entries. For example, 5 values into a 3-slot
        // buffer copy 3 and drop the last 2. 2 values into 3 slots fill the first 2 and leave the
        // third as it was.
        int count = values.length > glbRetLongValueArray.length ? glbRetLongValueArray.length : values.length;
        int i;
        for (i = 0; i < count; ++i) {
            glbRetLongValueArray[i] = values[i];
        }

    }

    public static String libVersionText() {
        return DUTUtil_libVersionText();
    }

    /**
     * Native code is told the callback by method name, not by object, and a null listener passes a
     * null name. The listener field is assigned before the native call, so it is already in place
     * if native code logs during that call.
     */
    public static int setLogCallbackFunction(OnLogCallbackFunctionListener listener) {
        String callbackName;
        mOnLogCallbackFunctionListener = listener;
        if (listener == null) {
            callbackName = null;
        } else {
            callbackName = "onLogCallbackFunction";
        }

        return DUTUtil_setLogCallbackFunction(callbackName);
    }

    public static int setMessageLogPath(String path) {
        return DUTUtil_setMessageLogPath(path);
    }

    public static int setUserAgent(String userAgent) {
        return DUTUtil_setUserAgent(userAgent);
    }

    public static int setUserAgentLabel(String label) {
        return DUTUtil_setUserAgentLabel(label);
    }

    public static String strError(int errorCode) {
        return DUTUtil_strError(errorCode);
    }

    /**
     * The native side takes an int flag, so true maps to 1 and false to 0.
     */
    public static void testDebug(boolean enabled) {
        int flag;
        if (enabled) {
            flag = 1;
        } else {
            flag = 0;
        }

        DUTUtil_testDebug(flag);
    }

    /**
     * Same by-name callback scheme as setLogCallbackFunction: a null listener sends a null name.
     * The listener is static and shared by all instances.
     */
    public int AMAS_Config_downloadCtrlCFGFile(String filePath, OnConfigDownloadProgressListener listener) {
        String callbackName;
        mOnConfigDownloadProgressListener = listener;
        if (listener == null) {
            callbackName = null;
        } else {
            callbackName = "OnConfigDownloadProgress";
        }

        return DUT_AMAS_Config_downloadCtrlCFGFile(this.hDUT, filePath, callbackName);
    }

    public int AMAS_Config_uploadCtrlCFGFile(String filePath, OnConfigUploadProgressListener listener) {
        String callbackName;
        mOnConfigUploadProgressListener = listener;
        if (listener == null) {
            callbackName = null;
        } else {
            callbackName = "onConfigUploadProgress";
        }

        return DUT_AMAS_Config_uploadCtrlCFGFile(this.hDUT, filePath, callbackName);
    }

    /**
     * Int getter pattern. The native return value is the status code, and the value itself arrives
     * in glbRetValue during the call. If native code does not set it, outValue gets 0, and a null
     * outValue simply discards the value.
     */
    public int AMAS_getCDIperfTestStatus(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AMAS_getCDIperfTestStatus(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    public int AMAS_getCapLEDOnOff(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AMAS_getCapLEDOnOff(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    /**
     * String getter pattern. The native string is appended to outResult, which is not cleared
     * first and must not be null. The status code is whatever native code stored in glbRetValue,
     * or -1 if it stored nothing.
     */
    public int AMAS_getDiagRESTATraffic(String reMac, String staMac, StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getDiagRESTATraffic(this.hDUT, reMac, staMac));
        return glbRetValue;
    }

    public int AMAS_getEthernetBackhaulConfig(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getEthernetBackhaulConfig(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getEthernetPortStatus(String reMac, StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getEthernetPortStatus(this.hDUT, reMac));
        return glbRetValue;
    }

    /**
     * Unlike most int getters, outValue is used without a null check here, so it must not be null.
     */
    public int AMAS_getMLOBackhaulState(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AMAS_getMLOBackhaulState(this.hDUT);
        outValue.setIntvalue(glbRetValue);
        return ret;
    }

    public int AMAS_getNewOnboardingList(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getNewOnboardingList(this.hDUT));
        return glbRetValue;
    }

    /**
     * outValue must not be null here either; it is used without a check.
     */
    public int AMAS_getNewOnboardingNotify(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AMAS_getNewOnboardingNotify(this.hDUT);
        outValue.setIntvalue(glbRetValue);
        return ret;
    }

    public int AMAS_getOnboardingInfo(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getOnboardingInfo(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getOnboardingList(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getOnboardingList(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getOnboardingStatus(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getOnboardingStatus(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getOptimizeState(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getOptimizeState(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getREBindingClientList(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getREBindingClientList(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getREPreferableAP(String reMac, StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getREPreferableAP(this.hDUT, reMac));
        return glbRetValue;
    }

    public int AMAS_getReModeConfig(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getReModeConfig(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getReleaseNote(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getReleaseNote(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getSysLEDNightModeState(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AMAS_getSysLEDNightModeState(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    public int AMAS_getSysLEDOnOffState(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AMAS_getSysLEDOnOffState(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    /**
     * Setters and actions pass the native status code straight back; no result slot is involved.
     */
    public int AMAS_onboardingForNewRE(String reMac) {
        return DUT_AMAS_onboardingForNewRE(this.hDUT, reMac);
    }

    public int AMAS_setCDIperfTest(String config) {
        return DUT_AMAS_setCDIperfTest(this.hDUT, config);
    }

    public int AMAS_setCapLEDOnOff(int state) {
        return DUT_AMAS_setCapLEDOnOff(this.hDUT, state);
    }

    public int AMAS_setEthernetBackhaulConfig(String config) {
        return DUT_AMAS_setEthernetBackhaulConfig(this.hDUT, config);
    }

    public int AMAS_setEthernetPortDiag(String reMac, String port) {
        return DUT_AMAS_setEthernetPortDiag(this.hDUT, reMac, port);
    }

    public int AMAS_setGrabReleaseNote(String model, String version) {
        return DUT_AMAS_setGrabReleaseNote(this.hDUT, model, version);
    }

    public int AMAS_setMLOBackhaulState(int state) {
        return DUT_AMAS_setMLOBackhaulState(this.hDUT, state);
    }

    public int AMAS_setNewOnboardingForNewRE(String reMac) {
        return DUT_AMAS_setNewOnboardingForNewRE(this.hDUT, reMac);
    }

    public int AMAS_setNewOnboardingNotify(int state) {
        return DUT_AMAS_setNewOnboardingNotify(this.hDUT, state);
    }

    public int AMAS_setOnboardingRESelected(int mode, String reMac, int option) {
        return DUT_AMAS_setOnboardingRESelected(this.hDUT, mode, reMac, option);
    }

    public int AMAS_setREBindingClientList(String clientList) {
        return DUT_AMAS_setREBindingClientList(this.hDUT, clientList);
    }

    public int AMAS_setREForceRoamingClient(String reMac, String clientMac, int band, String target) {
        return DUT_AMAS_setREForceRoamingClient(this.hDUT, reMac, clientMac, band, target);
    }

    public int AMAS_setREFuncConfig(String reMac, String config) {
        return DUT_AMAS_setREFuncConfig(this.hDUT, reMac, config);
    }

    public int AMAS_setRELEDConfig(String reMac, int state, String config) {
        return DUT_AMAS_setRELEDConfig(this.hDUT, reMac, state, config);
    }

    public int AMAS_setREPreferableAP(String reMac, String apList) {
        return DUT_AMAS_setREPreferableAP(this.hDUT, reMac, apList);
    }

    public int AMAS_setREReboot(String reMac) {
        return DUT_AMAS_setREReboot(this.hDUT, reMac);
    }

    public int AMAS_setREReconnect(String reMac) {
        return DUT_AMAS_setREReconnect(this.hDUT, reMac);
    }

    public int AMAS_setReModeConfig(String config) {
        return DUT_AMAS_setReModeConfig(this.hDUT, config);
    }

    public int AMAS_setSysLEDNightModeState(int state) {
        return DUT_AMAS_setSysLEDNightModeState(this.hDUT, state);
    }

    public int AMAS_setSysLEDOnOffState(int state) {
        return DUT_AMAS_setSysLEDOnOffState(this.hDUT, state);
    }

    public int AMAS_slaveResetToDefault(String reMac) {
        return DUT_AMAS_slaveResetToDefault(this.hDUT, reMac);
    }

    public int AMAS_triggerOnboarding() {
        return DUT_AMAS_triggerOnboarding(this.hDUT);
    }

    public int AMAZON_getAlexaSkillUserID(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAZON_getAlexaSkillUserID(this.hDUT));
        return glbRetValue;
    }

    public int AMAZON_getWSSEnable(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AMAZON_getWSSEnable(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    public int AMAZON_setAlexaSkillUserID(String userId) {
        return DUT_AMAZON_setAlexaSkillUserID(this.hDUT, userId);
    }

    public int AMAZON_setWSSEnable(int enable) {
        return DUT_AMAZON_setWSSEnable(this.hDUT, enable);
    }

    /**
     * The lock on DUTUtil.class keeps another multi-value getter from replacing
     * glbRetIntValueArray between the native call and the reads below. Slot 0 carries the status
     * code (default -1) and slot 1 the int output (default 0).
     */
    public int AURA_getLEDNightModeSchedule(DUTUtilInteger outValue, StringBuilder outResult) {
        int ret;
        Class lock = DUTUtil.class;
        synchronized (lock) {
            // A fresh array per call, so values left by an earlier call never show up in this
            // result.
            glbRetIntValueArray = new int[]{-1, 0};
            outResult.append(DUT_AURA_getLEDNightModeSchedule(this.hDUT));
            // Read once into a local so both indices come from the same array.
            int[] values = glbRetIntValueArray;
            ret = values[0];
            if (outValue != null) {
                outValue.setIntvalue(values[1]);
            }

            return ret;
        }
    }

    public int AURA_getLEDRGBState(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AURA_getLEDRGBState(this.hDUT));
        return glbRetValue;
    }

    /**
     * Same two-slot scheme and lock as AURA_getLEDNightModeSchedule: slot 0 is the status code
     * (default -1), slot 1 the int output (default 0).
     */
    public int AURA_getLEDSchedule(DUTUtilInteger outValue, StringBuilder outResult) {
        int ret;
        Class lock = DUTUtil.class;
        synchronized (lock) {
            glbRetIntValueArray = new int[]{-1, 0};
            outResult.append(DUT_AURA_getLEDSchedule(this.hDUT));
            int[] values = glbRetIntValueArray;
            ret = values[0];
            if (outValue != null) {
                outValue.setIntvalue(values[1]);
            }

            return ret;
        }
    }

    public int AURA_setLEDEnable(int enable) {
        return DUT_AURA_setLEDEnable(this.hDUT, enable);
    }

    public int AURA_setLEDNightModeSchedule(int enable, String schedule) {
        return DUT_AURA_setLEDNightModeSchedule(this.hDUT, enable, schedule);
    }

    public int AURA_setLEDRGBState(String state) {
        return DUT_AURA_setLEDRGBState(this.hDUT, state);
    }

    public int AURA_setLEDSchedule(int enable, String schedule) {
        return DUT_AURA_setLEDSchedule(this.hDUT, enable, schedule);
    }

    public int AVSLWA_getAVSLanguageList(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AVSLWA_getAVSLanguageList(this.hDUT));
        return glbRetValue;
    }

    public int AVSLWA_getAVSServiceReady(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AVSLWA_getAVSServiceReady(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    public int AVSLWA_getDTSMode(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AVSLWA_getDTSMode(this.hDUT));
        return glbRetValue;
    }

    public int AVSLWA_getDeviceRegisterStatus(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AVSLWA_getDeviceRegisterStatus(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    /**
     * Three int outputs, all defaulting to 0. Here the status code is the native return value, not
     * a slot of the array. Each null out-parameter is skipped, and the lock keeps the array from
     * being swapped before all three are read.
     */
    public int AVSLWA_getLEDStatus(DUTUtilInteger outFirst, DUTUtilInteger outSecond, DUTUtilInteger outThird) {
        int ret;
        Class lock = DUTUtil.class;
        synchronized (lock) {
            glbRetIntValueArray = new int[]{0, 0, 0};
            ret = DUT_AVSLWA_getLEDStatus(this.hDUT);
            if (outFirst != null) {
                outFirst.setIntvalue(glbRetIntValueArray[0]);
            }

            if (outSecond != null) {
                outSecond.setIntvalue(glbRetIntValueArray[1]);
            }

            if (outThird != null) {
                outThird.setIntvalue(glbRetIntValueArray[2]);
            }

            return ret;
        }
    }

    public int AVSLWA_getMetadata(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AVSLWA_getMetadata(this.hDUT));
        return glbRetValue;
    }

    public int AVSLWA_getSpotifyState(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AVSLWA_getSpotifyState(this.hDUT));
        return glbRetValue;
    }

    public int AVSLWA_getUserCode(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AVSLWA_getUserCode(this.hDUT));
        return glbRetValue;
    }

    public int AVSLWA_getWakeVoiceState(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AVSLWA_getWakeVoiceState(this.hDUT));
        return glbRetValue;
    }

    /**
     * A setter that also returns text. The native reply is appended to outResult, and the status
     * code comes back through glbRetValue (default -1), as with the string getters.
     */
    public int AVSLWA_setAVSLanguage(int index, String language, StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AVSLWA_setAVSLanguage(this.hDUT, index, language));
        return glbRetValue;
    }

    public int AVSLWA_setAccountDeRegister() {
        return DUT_AVSLWA_setAccountDeRegister(this.hDUT);
    }

    public int AVSLWA_setAuthCode(String authCode) {
        return DUT_AVSLWA_setAuthCode(this.hDUT, authCode);
    }

    public int AVSLWA_setDTSMode(int mode) {
        return DUT_AVSLWA_setDTSMode(this.hDUT, mode);
    }

    public int AVSLWA_setInitReStart() {
        return DUT_AVSLWA_setInitReStart(this.hDUT);
    }

    public int AVSLWA_setLEDStatus(int first, int second, int third) {
        return DUT_AVSLWA_setLEDStatus(this.hDUT, first, second, third);
    }

    public int AVSLWA_setPlayVoiceTips(int type, String tips) {
        return DUT_AVSLWA_setPlayVoiceTips(this.hDUT, type, tips);
    }

    public int AVSLWA_setSpotifyDisplayName(String displayName) {
        return DUT_AVSLWA_setSpotifyDisplayName(this.hDUT, displayName);
    }

    public int AVSLWA_setSpotifyPlayback(int action) {
        return DUT_AVSLWA_setSpotifyPlayback(this.hDUT, action);
    }

    public int AVSLWA_setWakeVoiceState(int state, int level) {
        return DUT_AVSLWA_setWakeVoiceState(this.hDUT, state, level);
    }

    public int BlueCave_getLEDBrightnessCtrl(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_BlueCave_getLEDBrightnessCtrl(this.hDUT));
        return glbRetValue;
    }

    public int BlueCave_getWaveReady(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_BlueCave_getWaveReady(this.hDUT));
        return glbRetValue;
    }

    public int BlueCave_setLEDBrightnessCtrl(String config) {
        return DUT_BlueCave_setLEDBrightnessCtrl(this.hDUT, config);
    }

    public int BlueCave_setWirelessConfig(String config) {
        return DUT_BlueCave_setWirelessConfig(this.hDUT, config);
    }

    public int Hive_firmwareCheck() {
        return DUT_Hive_firmwareCheck(this.hDUT);
    }

    public int Hive_firmwareCheckStatus(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_firmwareCheckStatus(this.hDUT));
        return glbRetValue;
    }

    public int Hive_firmwareUpgrade() {
        return DUT_Hive_firmwareUpgrade(this.hDUT);
    }

    public int Hive_firmwareUpgradeStatus(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_firmwareUpgradeStatus(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getAiMeshModeType(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_Hive_getAiMeshModeType(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    public int Hive_getAllClientList(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getAllClientList(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getAth1Chan(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getAth1Chan(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getCapBackhaulBlock(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getCapBackhaulBlock(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getClientList(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getClientList(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getDeviceAlias(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getDeviceAlias(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getEthBackhaul(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getEthBackhaul(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getGroupId(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getGroupId(this.hDUT));
        return glbRetValue;
    }

    /**
     * Same two-slot scheme and lock as AURA_getLEDNightModeSchedule.
     */
    public int Hive_getLedSchedule(DUTUtilInteger outValue, StringBuilder outResult) {
        int ret;
        Class lock = DUTUtil.class;
        synchronized (lock) {
            glbRetIntValueArray = new int[]{-1, 0};
            outResult.append(DUT_Hive_getLedSchedule(this.hDUT));
            int[] values = glbRetIntValueArray;
            ret = values[0];
            if (outValue != null) {
                outValue.setIntvalue(values[1]);
            }

            return ret;
        }
    }

    /**
     * Same two-slot scheme and lock as AURA_getLEDNightModeSchedule.
     */
    public int Hive_getLedUserDefinition(DUTUtilInteger outValue, StringBuilder outResult) {
        int ret;
        Class lock = DUTUtil.class;
        synchronized (lock) {
            glbRetIntValueArray = new int[]{-1, 0};
            outResult.append(DUT_Hive_getLedUserDefinition(this.hDUT));
            int[] values = glbRetIntValueArray;
            ret = values[0];
            if (outValue != null) {
                outValue.setIntvalue(values[1]);
            }

            return ret;
        }
    }

    public int Hive_getNetworkTopology(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getNetworkTopology(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getUserPlace(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getUserPlace(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getWanPort(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getWanPort(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getWanStatus(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getWanStatus(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getWirelessClientFromNode(StringBuilder status)
    {
        // Preset to -1 so the result reads as -1 whenever the native call leaves glbRetValue
        // unset. The native string is appended to status without clearing it first, and
        // StringBuilder.append writes "null" for a null string. status must not be null.
        glbRetValue=-1;
        status.append(DUT_Hive_getWirelessClientFromNode(hDUT));
        return glbRetValue;
    }
    
    public int Hive_guiAccessMechanism(int nChoice)
    {
        return DUT_Hive_guiAccessMechanism(hDUT, nChoice);
    }

    public int Hive_removeSlave(String MacId)
    {
        return DUT_Hive_removeSlave(hDUT, MacId);
    }

    public int Hive_setAth1Chan(String ath1channelValue)
    {
        return DUT_Hive_setAth1Chan(hDUT, ath1channelValue);
    }

    public int Hive_setCapBackhaulBlock(String backhaulType)
    {
        return DUT_Hive_setCapBackhaulBlock(hDUT, backhaulType);
    }

    public int Hive_setDeviceAlias(String deviceAlias)
    {
        return DUT_Hive_setDeviceAlias(hDUT, deviceAlias);
    }

    public int Hive_setGroupId(String GroupId)
    {
        return DUT_Hive_setGroupId(hDUT, GroupId);
    }

    public int Hive_setLedSchedule(int SlaveIndex, String LedValue)
    {
        return DUT_Hive_setLedSchedule(hDUT, SlaveIndex, LedValue);
    }

    public int Hive_setLedUserDefinition(int SlaveIndex, String LedValue)
    {
        return DUT_Hive_setLedUserDefinition(hDUT, SlaveIndex, LedValue);
    }

    public int Hive_setUserPlace(String userPlaceValue)
    {
        return DUT_Hive_setUserPlace(hDUT, userPlaceValue);
    }

    public int Hive_setWanPort(String wanPortVaule)
    {
        return DUT_Hive_setWanPort(hDUT, wanPortVaule);
    }

    public int RT_Config_downloadAllFile(String savePath, OnConfigDownloadProgressListener onConfigDownloadProgressListener)
    {
        mOnConfigDownloadProgressListener = onConfigDownloadProgressListener;
        // The callback name is null exactly when the listener is null. The listener is stored
        // first so it is already in place when the native transfer starts.
        return DUT_RT_Config_downloadAllFile(hDUT, savePath, (onConfigDownloadProgressListener==null)?null:"OnConfigDownloadProgress");
    }

    public int RT_Config_downloadIpsecCertFile(String filePath, OnConfigDownloadProgressListener onConfigDownloadProgressListener)
    {
        mOnConfigDownloadProgressListener = onConfigDownloadProgressListener;
        return DUT_RT_Config_downloadIpsecCertFile(hDUT, filePath, (onConfigDownloadProgressListener==null)?null:"OnConfigDownloadProgress");
    }

    public int RT_Config_downloadOvpnCertFile(String filePath, OnConfigDownloadProgressListener onConfigDownloadProgressListener)
    {
        mOnConfigDownloadProgressListener = onConfigDownloadProgressListener;
        return DUT_RT_Config_downloadOvpnCertFile(hDUT, filePath, (onConfigDownloadProgressListener==null)?null:"OnConfigDownloadProgress");
    }

    public int RT_Config_setConfigTransferIgnoreList(String IgnoreListValue)
    {
        return DUT_RT_Config_setConfigTransferIgnoreList(hDUT, IgnoreListValue);
    }

    public int RT_Config_setConfigTransferStartUpload()
    {
        return DUT_RT_Config_setConfigTransferStartUpload(hDUT);
    }

    public int RT_Config_setConfigTransferUploadFile(String value, OnConfigUploadProgressListener onConfigUploadProgressListener, StringBuilder status)
    {
        glbRetValue=-1;
        mOnConfigUploadProgressListener = onConfigUploadProgressListener;
        // Uses the same static upload listener slot as RT_config_Upload. Here glbRetValue, preset
        // to -1, is the result, while the native return value is appended to status.
        status.append(DUT_RT_Config_setConfigTransferUploadFile(hDUT, value, (onConfigUploadProgressListener==null)?null:"onConfigUploadProgress"));
        return glbRetValue;
    }

    public int RT_Config_uploadIpsecCertFile(String filePath, OnConfigUploadProgressListener onConfigUploadProgressListener)
    {
        mOnConfigUploadProgressListener = onConfigUploadProgressListener;
        return DUT_RT_Config_uploadIpsecCertFile(hDUT, filePath, (onConfigUploadProgressListener==null)?null:"onConfigUploadProgress");
    }

    public int RT_Config_uploadOvpnCertFile(String filePath, OnConfigUploadProgressListener onConfigUploadProgressListener)
    {
        mOnConfigUploadProgressListener = onConfigUploadProgressListener;
        return DUT_RT_Config_uploadOvpnCertFile(hDUT, filePath, (onConfigUploadProgressListener==null)?null:"onConfigUploadProgress");
    }

    public int RT_PLC_getPhyRate(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_PLC_getPhyRate(hDUT));
        return glbRetValue;
    }

    public int RT_abortFileTransfer()
    {
        return DUT_RT_abortFileTransfer(hDUT);
    }

    public int RT_activateVPNClient(int unit, int mode)
    {
        return DUT_RT_activateVPNClient(hDUT, unit, mode);
    }

    public int RT_addSmartSync(byte service, String tag, String dstPath, byte limit_enable, String limit)
    {
        return DUT_RT_addSmartSync(hDUT, service, tag, dstPath, limit_enable, limit);
    }

    public int RT_addVPNClient(String configData)
    {
        return DUT_RT_addVPNClient(hDUT, configData);
    }

    public int RT_bwdpi_ClientList(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_bwdpi_ClientList(hDUT));
        return glbRetValue;
    }

    public int RT_bwdpi_Status(DUTUtilInteger explainNeeded, StringBuilder status)
    {
        // The class lock stops another locked call from replacing the static glbRetIntValueArray
        // between the native call and the reads below. Every DUTUtil instance shares that array.
        synchronized(DUTUtil.class)
        {
            // Reset on every call so that a value left by an earlier call is never read back. If
            // the native side sets nothing, the method returns -1 and the flag is 0.
            glbRetIntValueArray=new int[]{-1,0};
            status.append(DUT_RT_bwdpi_Status(hDUT));
            int retVal = glbRetIntValueArray[0];
            if(explainNeeded!=null)
                explainNeeded.setIntvalue(glbRetIntValueArray[1]);
            return retVal;
        }
    }

    public int RT_changeLoginAccount(String account, String password)
    {
        return DUT_RT_changeLoginAccount(hDUT, account, password);
    }

    public int RT_checkAsusModel(DUTUtilInteger wifiSignal)
    {
        // The out value defaults to 0 when the native call does not set glbRetValue. Here the
        // native return value is the result. wifiSignal is not null-checked, so it must not be
        // null.
        glbRetValue=0;
        int retval=DUT_RT_checkAsusModel(hDUT);
        wifiSignal.setIntvalue(glbRetValue);
        return retval;
    }
    
    public int RT_checkAsusModel2Json(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_checkAsusModel2Json(hDUT));
        return glbRetValue;
    }

    public int RT_cleanAllOffLineClientList()
    {
        return DUT_RT_cleanAllOffLineClientList(hDUT);
    }

    public int RT_cleanOAuthBinding()
    {
        return DUT_RT_cleanOAuthBinding(hDUT);
    }

    public int RT_cleanSingleOffLineClientList(String string)
    {
        return DUT_RT_cleanSingleOffLineClientList(hDUT, string);
    }

    public int RT_clearClientListIcon(String mac)
    {
        return DUT_RT_clearClientListIcon(hDUT, mac);
    }

    public int RT_clearVPNClientList(int unit)
    {
        return DUT_RT_clearVPNClientList(hDUT, unit);
    }

    public int RT_clientList(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_clientList(hDUT));
        return glbRetValue;
    }

    public int RT_config_Download(String savePath, int type, int model, OnConfigDownloadProgressListener onConfigDownloadProgressListener)
    {
        mOnConfigDownloadProgressListener = onConfigDownloadProgressListener;
        return DUT_RT_config_Download(hDUT, savePath, type, model, (onConfigDownloadProgressListener==null)?null:"onConfigDownloadProgress");
    }

    public int RT_config_Upload(String value, OnConfigUploadProgressListener onConfigUploadProgressListener)
    {
        mOnConfigUploadProgressListener = onConfigUploadProgressListener;
        return DUT_RT_config_Upload(hDUT, value, (onConfigUploadProgressListener==null)?null:"onConfigUploadProgress");
    }

    public int RT_deactivateVPNClient()
    {
        return DUT_RT_deactivateVPNClient(hDUT);
    }

    public int RT_delNotification(String eventName, String delType)
    {
        return DUT_RT_delNotification(hDUT, eventName, delType);
    }

    public int RT_delSmartSync()
    {
        return DUT_RT_delSmartSync(hDUT);
    }

    public int RT_delVPNClient(int unit, int service_type)
    {
        return DUT_RT_delVPNClient(hDUT, unit, service_type);
    }

    public int RT_dhcpLeaseList(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_dhcpLeaseList(hDUT));
        return glbRetValue;
    }

    public int RT_downloadAllClientIconFile(String sourcePath, OnConfigDownloadProgressListener onConfigDownloadProgressListener)
    {
        mOnConfigDownloadProgressListener = onConfigDownloadProgressListener;
        return DUT_RT_downloadAllClientIconFile(hDUT, sourcePath, (onConfigDownloadProgressListener==null)?null:"OnConfigDownloadProgress");
    }

    public int RT_enableAiCloud(int cver, int action, String token, int bw)
    {
        return DUT_RT_enableAiCloud(hDUT, cver, action, token, bw);
    }

    public int RT_enableClientList(int isEnable)
    {
        return DUT_RT_enableClientList(hDUT, isEnable);
    }

    public int RT_enableDownloadMaster(int enable)
    {
        return DUT_RT_enableDownloadMaster(hDUT, enable);
    }

    public int RT_enableXSetting()
    {
        return DUT_RT_enableXSetting(hDUT);
    }

    public int RT_factoryDefault()
    {
        return DUT_RT_factoryDefault(hDUT);
    }

    public int RT_firmwareExtNumber(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_firmwareExtNumber(hDUT));
        return glbRetValue;
    }

    public int RT_firmwareInfo(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_firmwareInfo(hDUT));
        return glbRetValue;
    }

    public int RT_firmwareUpgrade(String value, int intVal, OnFirmwareUploadProgressListener onFirmwareUploadProgressListener)
    {
        mOnFirmwareUploadProgressListener = onFirmwareUploadProgressListener;
        return DUT_RT_firmwareUpgrade(hDUT, value, intVal, (onFirmwareUploadProgressListener==null)?null:"onFirmwareUploadProgress");
    }
    
    public int RT_fixLanIPconfict()
    {
        return DUT_RT_fixLanIPconfict(hDUT);
    }

    public int RT_getACSDPauseTimes(DUTUtilInteger notification)
    {
        // The out value defaults to 0. notification may be null, in which case only the return
        // value is used.
        glbRetValue=0;
        int retval=DUT_RT_getACSDPauseTimes(hDUT);
        if(notification!=null)
            notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getAFCChallenge(String SN, StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAFCChallenge(hDUT, SN));
        return glbRetValue;
    }

    public int RT_getAFCChannelInfo(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAFCChannelInfo(hDUT));
        return glbRetValue;
    }

    /**
     * Same result layout as RT_bwdpi_Status: index 0 is returned and index 1 goes to notification
     * when one is given.
     */
    public int RT_getAFCConfig(DUTUtilInteger notification, StringBuilder status)
    {
        glbRetIntValueArray=new int[]{-1,0};
        status.append(DUT_RT_getAFCConfig(hDUT));
        int retval = glbRetIntValueArray[0];
        if(notification!=null)
            notification.setIntvalue(glbRetIntValueArray[1]);
        return retval;
    }

    public int RT_getAPList(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAPList(hDUT));
        return glbRetValue;
    }

    public int RT_getAiBoardDockerContainer(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAiBoardDockerContainer(hDUT));
        return glbRetValue;
    }

    public int RT_getAiBoardSlmAnswer(String dirFile, StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAiBoardSlmAnswer(hDUT, dirFile));
        return glbRetValue;
    }

    public int RT_getAiHomeAPILevelExt(DUTUtilInteger aiMeshScanState)
    {
        glbRetValue=0;
        int retval=DUT_RT_getAiHomeAPILevelExt(hDUT);
        if(aiMeshScanState!=null)
            aiMeshScanState.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getAiProtectionEventNoticeState(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAiProtectionEventNoticeState(hDUT));
        return glbRetValue;
    }

    public int RT_getAiProtectionFilter(DUTUtilInteger explainNeeded, StringBuilder status)
    {
        synchronized(DUTUtil.class)
        {
            glbRetIntValueArray=new int[]{-1,0};
            status.append(DUT_RT_getAiProtectionFilter(hDUT));
            int retVal = glbRetIntValueArray[0];
            if(explainNeeded!=null)
                explainNeeded.setIntvalue(glbRetIntValueArray[1]);
            return retVal;
        }
    }

    public int RT_getAiProtectionIPSReport(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAiProtectionIPSReport(hDUT));
        return glbRetValue;
    }

    public int RT_getAllAPILevel(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAllAPILevel(hDUT));
        return glbRetValue;
    }

    public int RT_getAllClientList(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAllClientList(hDUT));
        return glbRetValue;
    }

    public int RT_getAllConfigTimestamp(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAllConfigTimestamp(hDUT));
        return glbRetValue;
    }

    public int RT_getAllLEDSchedEffectStatus(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAllLEDSchedEffectStatus(hDUT));
        return glbRetValue;
    }

    public int RT_getAppManageState(DUTUtilInteger explainNeeded, StringBuilder status)
    {
        glbRetIntValueArray=new int[]{-1,0};
        status.append(DUT_RT_getAppManageState(hDUT));
        int retVal = glbRetIntValueArray[0];
        if(explainNeeded!=null)
            explainNeeded.setIntvalue(glbRetIntValueArray[1]);
        return retVal;
    }

    public int RT_getArkContentFilter(DUTUtilInteger explainNeeded, StringBuilder status)
    {
        synchronized(DUTUtil.class)
        {
            glbRetIntValueArray=new int[]{-1,0};
            status.append(DUT_RT_getArkContentFilter(hDUT));
            // Both slots are copied while the class lock is held, so they come from the same
            // native call.
            int intvalueNeeded=glbRetIntValueArray[1];
            int retVal=glbRetIntValueArray[0];
            if(explainNeeded!=null)
                explainNeeded.setIntvalue(intvalueNeeded);
            return retVal;
        }
    }

    public int RT_getArkContentFilterAppList(StringBuilder status)
    {
        synchronized(DUTUtil.class)
        {
            // glbRetValue is read inside the class lock so that another locked call cannot
            // overwrite it first.
            glbRetValue=-1;
            status.append(DUT_RT_getArkContentFilterAppList(hDUT));
            return glbRetValue;
        }
    }

    public int RT_getArkFeatureNotice(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getArkFeatureNotice(hDUT));
        return glbRetValue;
    }

    public int RT_getArkHWAccelStatus(DUTUtilInteger flag_push, DUTUtilInteger notice_of_migrated)
    {
        // Both out values default to 0. The native return value is the result, and the array
        // carries only the two flags: index 0 goes to flag_push and index 1 to notice_of_migrated.
        glbRetIntValueArray=new int[]{0,0};
        int retval=DUT_RT_getArkHWAccelStatus(hDUT);
        if(flag_push!=null)
            flag_push.setIntvalue(glbRetIntValueArray[0]);
        if(notice_of_migrated!=null)
            notice_of_migrated.setIntvalue(glbRetIntValueArray[1]);
        return retval;
    }

    public int RT_getArkMigrationDone(DUTUtilInteger notification)
    {
        glbRetValue=0;
        int retval=DUT_RT_getArkMigrationDone(hDUT);
        if(notification!=null)
            notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getAutoChannelSelDFS(int unit, DUTUtilInteger notification)
    {
        glbRetValue=0;
        int retval=DUT_RT_getAutoChannelSelDFS(hDUT, unit);
        // notification is not null-checked here, so it must not be null.
        notification.setIntvalue(glbRetValue);
        return retval;
    }
    
    public int RT_getAutoFWUpdatePauseTimes(DUTUtilInteger notification)
    {
        glbRetValue=0;
        int retval=DUT_RT_getAutoFWUpdatePauseTimes(hDUT);
        notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getBandwidthMonitor(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getBandwidthMonitor(hDUT));
        return glbRetValue;
    }

    public int RT_getBandwidthMonitorMode(DUTUtilInteger notification)
    {
        glbRetValue=0;
        int retval=DUT_RT_getBandwidthMonitorMode(hDUT);
        notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getBlockAllDeviceState(DUTUtilInteger notification)
    {
        glbRetValue=0;
        int retval=DUT_RT_getBlockAllDeviceState(hDUT);
        notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getCFGSyncPauseTimes(DUTUtilInteger notification)
    {
        glbRetValue=0;
        int retval=DUT_RT_getCFGSyncPauseTimes(hDUT);
        if(notification!=null)
            notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getCNBoostModeEnable(DUTUtilInteger notification)
    {
        glbRetValue=0;
        int retval=DUT_RT_getCNBoostModeEnable(hDUT);
        notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getChannelBandwidthInfo(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getChannelBandwidthInfo(hDUT));
        return glbRetValue;
    }

    public int RT_getChannelSpec(int unit, StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getChannelSpec(hDUT, unit));
        return glbRetValue;
    }

    public int RT_getChannelSpecList(int unit, StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getChannelSpecList(hDUT, unit));
        return glbRetValue;
    }

    public int RT_getClientListIcon(String mac, DUTUtilInteger internetState, byte[] iconData, DUTUtilLong start, DUTUtilLong iconSize)
    {
        // Holds the class lock because three shared static slots are read after the native call.
        synchronized(DUTUtil.class)
        {
            glbRetValue=0;
            // Reset on every call so that start and size default to 0 when the native side leaves
            // them unset.
            glbRetLongValueArray=new long[]{0, 0};
            // iconData is passed to the native call as the buffer. start and iconSize then receive
            // glbRetLongValueArray[0] and [1], and internetState receives glbRetValue.
            int retval=DUT_RT_getClientListIcon(hDUT, mac, iconData);
            if(internetState!=null)
                internetState.setIntvalue(glbRetValue);
            if(start!=null)
                start.setLongvalue(glbRetLongValueArray[0]);
            if(iconSize!=null)
                iconSize.setLongvalue(glbRetLongValueArray[1]);
            return retval;
        }
    }

    public int RT_getClientListIconMD5(String mac, StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getClientListIconMD5(hDUT, mac));
        return glbRetValue;
    }

    public int RT_getClientListName(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getClientListName(hDUT));
        return glbRetValue;
    }

    public int RT_getClientListONOFF(DUTUtilInteger notification)
    {
        glbRetValue =0;
        int retval=DUT_RT_getClientListONOFF(hDUT);
        notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getConnDiagRemoteLog(DUTUtilInteger explainNeeded, DUTUtilInteger plcExist)
    {
        synchronized(DUTUtil.class)
        {
            // Same layout as in RT_getArkHWAccelStatus: index 0 goes to explainNeeded and index 1
            // to plcExist, each only when non-null.
            glbRetIntValueArray=new int[]{0,0};
            int retval=DUT_RT_getConnDiagRemoteLog(hDUT);
            if(explainNeeded!=null)
                explainNeeded.setIntvalue(glbRetIntValueArray[0]);
            if(plcExist!=null)
                plcExist.setIntvalue(glbRetIntValueArray[1]);
            return retval;
        }
    }

    public int RT_getCountryCode(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getCountryCode(hDUT));
        return glbRetValue;
    }

    public int RT_getDDNSConfig(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getDDNSConfig(hDUT));
        return glbRetValue;
    }

    public int RT_getDDNSMacAddr(StringBuilder strBuilder) {
        // If the native call leaves the status untouched, the caller gets this -1.
        glbRetValue = -1;
        // The result is appended, so existing contents of strBuilder are kept. A null strBuilder
        // throws only after the native call has already run, because Java evaluates the argument
        // before checking the receiver.
        strBuilder.append(DUT_RT_getDDNSMacAddr(this.hDUT));
        return glbRetValue;
    }

    public int RT_getDNSBandwidthMonitor(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDNSBandwidthMonitor(this.hDUT));
        return glbRetValue;
    }

    public int RT_getDNSConfig(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDNSConfig(this.hDUT));
        return glbRetValue;
    }

    /**
     * The return value is the native call's own result. The state arrives through glbRetValue,
     * which starts at 0, so the state is 0 if the call does not set it.
     */
    public int RT_getDNSDPIAnalysisState(DUTUtilInteger state) {
        glbRetValue = 0;
        int ret = DUT_RT_getDNSDPIAnalysisState(this.hDUT);
        // state must not be null. Unlike the array-based getters, there is no null check here.
        state.setIntvalue(glbRetValue);
        return ret;
    }

    public int RT_getDNSFilterConfig(DUTUtilInteger enableFilterMode, DUTUtilInteger enableDevice, StringBuilder strBuilder) {
        int ret;
        // The class lock covers the preset, the call and the read-back as one unit. This keeps
        // another instance from swapping in its own array in between, since the array is static.
        synchronized (DUTUtil.class) {
            // Slot 0 is the status and defaults to -1. Slots 1 and 2 feed enableFilterMode and
            // enableDevice and default to 0. A null output holder is skipped, but its slot is
            // still filled.
            glbRetIntValueArray = new int[]{-1, 0, 0};
            strBuilder.append(DUT_RT_getDNSFilterConfig(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (enableFilterMode != null) {
                enableFilterMode.setIntvalue(glbRetIntValueArray[1]);
            }
            if (enableDevice != null) {
                enableDevice.setIntvalue(glbRetIntValueArray[2]);
            }
        }
        return ret;
    }

    public int RT_getDNSFilterModeList(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDNSFilterModeList(this.hDUT));
        return glbRetValue;
    }

    public int RT_getDNSTrafficStatistic(String macAddr, int type, int qSecs, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDNSTrafficStatistic(this.hDUT, macAddr, type, qSecs));
        return glbRetValue;
    }

    public int RT_getDNSoverTLSConfig(DUTUtilInteger enable, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{-1, 0};
            strBuilder.append(DUT_RT_getDNSoverTLSConfig(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (enable != null) {
                enable.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getDefaultNVRAM(String Name, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDefaultNVRAM(this.hDUT, Name));
        return glbRetValue;
    }

    public int RT_getDetectWan(DUTUtilInteger dhcp, DUTUtilInteger pppoe, DUTUtilInteger staticIp, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            // staticIp defaults to 1, not 0, if the call does not write slot 3.
            glbRetIntValueArray = new int[]{-1, 0, 0, 1};
            strBuilder.append(DUT_RT_getDetectWan(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (dhcp != null) {
                dhcp.setIntvalue(glbRetIntValueArray[1]);
            }
            if (pppoe != null) {
                pppoe.setIntvalue(glbRetIntValueArray[2]);
            }
            if (staticIp != null) {
                staticIp.setIntvalue(glbRetIntValueArray[3]);
            }
        }
        return ret;
    }

    public int RT_getDetectWanIPConfig(DUTUtilLong ip, DUTUtilLong mask, DUTUtilLong gateway, DUTUtilLong dns1, DUTUtilLong dns2) {
        int ret;
        synchronized (DUTUtil.class) {
            // All five outputs default to 0. The status is the call's return value, so no slot is
            // reserved for it.
            glbRetLongValueArray = new long[]{0, 0, 0, 0, 0};
            ret = DUT_RT_getDetectWanIPConfig(this.hDUT);
            if (ip != null) {
                ip.setLongvalue(glbRetLongValueArray[0]);
            }
            if (mask != null) {
                mask.setLongvalue(glbRetLongValueArray[1]);
            }
            if (gateway != null) {
                gateway.setLongvalue(glbRetLongValueArray[2]);
            }
            if (dns1 != null) {
                dns1.setLongvalue(glbRetLongValueArray[3]);
            }
            if (dns2 != null) {
                dns2.setLongvalue(glbRetLongValueArray[4]);
            }
        }
        return ret;
    }

    public int RT_getDetectWanV6PlusType(DUTUtilInteger natType, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{-1, 0};
            strBuilder.append(DUT_RT_getDetectWanV6PlusType(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (natType != null) {
                natType.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getDeviceName(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDeviceName(this.hDUT));
        return glbRetValue;
    }

    public int RT_getDiagContentData(String filename, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDiagContentData(this.hDUT, filename));
        return glbRetValue;
    }

    public int RT_getDiagEthTraffic(String mac, int qSecs, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDiagEthTraffic(this.hDUT, mac, qSecs));
        return glbRetValue;
    }

    public int RT_getDiagWiFiTraffic(String mac, String macFilterMode, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDiagWiFiTraffic(this.hDUT, mac, macFilterMode));
        return glbRetValue;
    }

    public int RT_getDualWanConfig(DUTUtilInteger enable, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{-1, 0};
            strBuilder.append(DUT_RT_getDualWanConfig(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (enable != null) {
                enable.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getELinkModeStatus(DUTUtilInteger linkRate, DUTUtilInteger duplex) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{0, 0};
            // There is no status slot here: the return value is the status. linkRate and duplex
            // default to 0.
            ret = DUT_RT_getELinkModeStatus(this.hDUT);
            if (linkRate != null) {
                linkRate.setIntvalue(glbRetIntValueArray[0]);
            }
            if (duplex != null) {
                duplex.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getEnableBandwidth160M(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getEnableBandwidth160M(this.hDUT));
        return glbRetValue;
    }

    public int RT_getEncryptWifiResult(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getEncryptWifiResult(this.hDUT));
        return glbRetValue;
    }

    public int RT_getEnergySavingConfig(DUTUtilInteger enable, DUTUtilInteger time) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{0, 0};
            // Same layout: the return value is the status, while enable and time come from slots 0
            // and 1.
            ret = DUT_RT_getEnergySavingConfig(this.hDUT);
            if (enable != null) {
                enable.setIntvalue(glbRetIntValueArray[0]);
            }
            if (time != null) {
                time.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getEnergySavingHistory(int count, int offset, StringBuilder strBuilder) {
        // The lock keeps the shared glbRetValue preset and its read-back together when another
        // thread is making a locked call.
        synchronized (DUTUtil.class) {
            glbRetValue = -1;
            strBuilder.append(DUT_RT_getEnergySavingHistory(this.hDUT, count, offset));
            return glbRetValue;
        }
    }

    public int RT_getEnergySavingSchedType(DUTUtilInteger expert, DUTUtilInteger enable) {
        // Slot 0 goes to expert and slot 1 to enable. The status is the call's return value.
        glbRetIntValueArray = new int[]{0, 0};
        int ret = DUT_RT_getEnergySavingSchedType(this.hDUT);
        if (expert != null) {
            expert.setIntvalue(glbRetIntValueArray[0]);
        }
        if (enable != null) {
            enable.setIntvalue(glbRetIntValueArray[1]);
        }
        return ret;
    }

    public int RT_getEnergySavingSchedule(int hour, StringBuilder strBuilder) {
        synchronized (DUTUtil.class) {
            glbRetValue = -1;
            strBuilder.append(DUT_RT_getEnergySavingSchedule(this.hDUT, hour));
            return glbRetValue;
        }
    }

    public int RT_getEnergySavingStatus(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getEnergySavingStatus(this.hDUT));
        return glbRetValue;
    }

    public int RT_getEthernetPoeConfig(String mac, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getEthernetPoeConfig(this.hDUT, mac));
        return glbRetValue;
    }

    /**
     * enable must not be null. The result comes from glbRetValue, preset to 0, while the return
     * value is the call's own result.
     */
    public int RT_getFTPAnonymousLogin(DUTUtilInteger enable) {
        glbRetValue = 0;
        int ret = DUT_RT_getFTPAnonymousLogin(this.hDUT);
        enable.setIntvalue(glbRetValue);
        return ret;
    }

    public int RT_getFTPService(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getFTPService(this.hDUT));
        return glbRetValue;
    }

    /**
     * Same pattern: enable must not be null and defaults to 0.
     */
    public int RT_getFWAutoUpdateState(DUTUtilInteger enable) {
        glbRetValue = 0;
        int ret = DUT_RT_getFWAutoUpdateState(this.hDUT);
        enable.setIntvalue(glbRetValue);
        return ret;
    }

    public int RT_getFeatureDefine(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getFeatureDefine(this.hDUT));
        return glbRetValue;
    }

    public int RT_getFeedbackLog_Download(String filename, OnFeedbackLogDownloadProgressListener onProgress) {
        // Store the listener before the call, because native code may report progress while the
        // call is still running.
        mOnFeedbackLogDownloadProgressListener = onProgress;
        // Native code looks up the callback by this method name, so renaming the interface method
        // breaks progress reporting. Passing null tells the native side there is no listener.
        return DUT_RT_getFeedbackLog_Download(this.hDUT, filename, mOnFeedbackLogDownloadProgressListener == null ? null : "onFeedbackLogDownloadProgress");
    }

    public int RT_getGearUPBoosterMD5Token(String str1, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getGearUPBoosterMD5Token(this.hDUT, str1));
        return glbRetValue;
    }

    /**
     * Same pattern: enable must not be null and defaults to 0.
     */
    public int RT_getGearUPBoosterState(DUTUtilInteger enable) {
        glbRetValue = 0;
        int ret = DUT_RT_getGearUPBoosterState(this.hDUT);
        enable.setIntvalue(glbRetValue);
        return ret;
    }

    public int RT_getGroupTimeQuotaProfileList(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getGroupTimeQuotaProfileList(this.hDUT));
        return glbRetValue;
    }

    public int RT_getGroupTimeQuotaTodayList(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getGroupTimeQuotaTodayList(this.hDUT));
        return glbRetValue;
    }

    public int RT_getGroupTimeQuotaUsedFlowInDay(String name, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getGroupTimeQuotaUsedFlowInDay(this.hDUT, name));
        return glbRetValue;
    }

    public int RT_getGroupTimeQuotaUsedStateInDay(String macAddr, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getGroupTimeQuotaUsedStateInDay(this.hDUT, macAddr));
        return glbRetValue;
    }

    public int RT_getGroupTimeQuotaUsedTimeInWeek(String name, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getGroupTimeQuotaUsedTimeInWeek(this.hDUT, name));
        return glbRetValue;
    }

    public int RT_getGuestWireless(int guest_id, int unit, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getGuestWireless(this.hDUT, guest_id, unit));
        return glbRetValue;
    }

    public int RT_getHighEfficiencyFrame(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getHighEfficiencyFrame(this.hDUT));
        return glbRetValue;
    }

    public int RT_getHttpProtocol(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getHttpProtocol(this.hDUT));
        return glbRetValue;
    }

    public int RT_getHttpWANAccess(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getHttpWANAccess(this.hDUT));
        return glbRetValue;
    }

    public int RT_getIFTTTPinCode(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getIFTTTPinCode(this.hDUT));
        return glbRetValue;
    }

    public int RT_getIPV6Config(DUTUtilInteger wanType, DUTUtilInteger natType, StringBuilder strBuilder) {
        // Slot 0 is the status (default -1). Slots 1 and 2 feed wanType and natType and default to
        // 0.
        glbRetIntValueArray = new int[]{-1, 0, 0};
        strBuilder.append(DUT_RT_getIPV6Config(this.hDUT));
        int ret = glbRetIntValueArray[0];
        if (wanType != null) {
            wanType.setIntvalue(glbRetIntValueArray[1]);
        }
        if (natType != null) {
            natType.setIntvalue(glbRetIntValueArray[2]);
        }
        return ret;
    }

    public int RT_getIPV6LogInfo(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getIPV6LogInfo(this.hDUT));
        return glbRetValue;
    }

    public int RT_getIPV6PlusPortDetect(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getIPV6PlusPortDetect(this.hDUT));
        return glbRetValue;
    }

    public int RT_getIperf3ConfigStatus(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getIperf3ConfigStatus(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLANConfig(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getLANConfig(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLANIPTVConfig(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getLANIPTVConfig(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLANIPTVMovistarConfig(int unit, DUTUtilInteger enableIgmpSnooping, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            // enableIgmpSnooping defaults to 11 if the call does not write slot 1.
            glbRetIntValueArray = new int[]{-1, 11};
            strBuilder.append(DUT_RT_getLANIPTVMovistarConfig(this.hDUT, unit));
            ret = glbRetIntValueArray[0];
            if (enableIgmpSnooping != null) {
               enableIgmpSnooping.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getLANIPTVProfile(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getLANIPTVProfile(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLEDGScheme(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getLEDGScheme(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLEDNextSchedule(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getLEDNextSchedule(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLEDNightModeSchedule(DUTUtilInteger interval, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{-1, 0};
            strBuilder.append(DUT_RT_getLEDNightModeSchedule(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (interval != null) {
                interval.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getLEDSchedule(DUTUtilInteger enable, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{-1, 0};
            strBuilder.append(DUT_RT_getLEDSchedule(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (enable != null) {
                enable.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getLabelMacAddr(StringBuilder strBuilder) {
        // The preset here is 0 rather than -1, so a call that leaves the status untouched returns
        // 0.
        glbRetValue = 0;
        strBuilder.append(DUT_RT_getLabelMacAddr(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLanHwaddr(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getLanHwaddr(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLoginTokenInfo(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getLoginTokenInfo(this.hDUT));
        return glbRetValue;
    }

    public int RT_getMacFilter(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getMacFilter(this.hDUT));
        return glbRetValue;
    }

    public int RT_getMacFilterList(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getMacFilterList(this.hDUT));
        return glbRetValue;
    }

    public int RT_getMacFilterMode(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getMacFilterMode(this.hDUT));
        return glbRetValue;
    }

    public int RT_getManuallyAssignIP(DUTUtilInteger subNet, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{-1, 0};
            strBuilder.append(DUT_RT_getManuallyAssignIP(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (subNet != null) {
                subNet.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getMediaBridgeModeConfig(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getMediaBridgeModeConfig(this.hDUT));
        return glbRetValue;
    }

    public int RT_getMobileBroadbandConfig(DUTUtilInteger enableX_DNSServerSelection, DUTUtilInteger enableXT_AUTHSP, DUTUtilInteger enableXT_USBNetReset, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            // Slot 0 is the status. Slots 1 to 3 map in order to the three enable holders, each
            // defaulting to 0.
            glbRetIntValueArray = new int[]{-1, 0, 0, 0};
            strBuilder.append(DUT_RT_getMobileBroadbandConfig(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (enableX_DNSServerSelection != null) {
                enableX_DNSServerSelection.setIntvalue(glbRetIntValueArray[1]);
            }
            if (enableXT_AUTHSP != null) {
                enableXT_AUTHSP.setIntvalue(glbRetIntValueArray[2]);
            }
            if (enableXT_USBNetReset != null) {
                enableXT_USBNetReset.setIntvalue(glbRetIntValueArray[3]);
            }
        }
        return ret;
    }

    public int RT_getModelname(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getModelname(this.hDUT));
        return glbRetValue;
    }

    public int RT_getMultiWanConfig(int unit, DUTUtilInteger enableInternet, StringBuilder strBuilder) {
        // Slot 0 is the status (default -1), and slot 1 feeds enableInternet (default 0).
        glbRetIntValueArray = new int[]{-1, 0};
        strBuilder.append(DUT_RT_getMultiWanConfig(this.hDUT, unit));
        int ret = glbRetIntValueArray[0];
        if (enableInternet != null) {
            enableInternet.setIntvalue(glbRetIntValueArray[1]);
        }
        return ret;
    }

    public int RT_getNVRAM(String Name, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getNVRAM(this.hDUT, Name));
        return glbRetValue;
    }

	public int RT_getNetworkToolStatLogFile(String filename, OnFeedbackLogDownloadProgressListener mListener) {
		// Stored in a static field, so it is shared by all instances and replaced by each later
		// call; a null listener clears it.
		mOnFeedbackLogDownloadProgressListener = mListener;
		// With no listener, the native call gets null in place of the callback method name.
		return DUT_RT_getNetworkToolStatLogFile(hDUT, filename, (mListener == null) ? null : "onFeedbackLogDownloadProgress");
	}
	
	/**
	 * glbRetValue is preset to -1, so the caller gets -1 when the native call writes no status.
	 * The result is appended, so earlier content of jsonObj is kept; a null result appends the
	 * text "null".
	 */
	public int RT_getNoticeConfig(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getNoticeConfig(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	/**
	 * The index range is passed through unchanged; no range check is done here.
	 */
	public int RT_getNotification(int start_idx, int end_idx, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getNotification(hDUT, start_idx, end_idx);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getNotificationByEventID(String eventID, int start_idx, int end_idx, int animation, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getNotificationByEventID(hDUT, eventID, start_idx, end_idx, animation);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	// Index 0 of glbRetIntValueArray holds the return code, the rest hold extra results
	public int RT_getOAuthBindingStatus(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue) {
		// The lock covers the array allocation, the native call and the reads after it. The array
		// is static, and a concurrent call replacing it in between would hand back another call's
		// results.
		synchronized(DUTUtil.class) {
			// Slot 0 defaults to -1 so an unwritten return code reads as failure; each extra slot
			// defaults to 0. Two slots give the return code plus one extra result.
			glbRetIntValueArray = new int[] {-1, 0};
			String str = DUT_RT_getOAuthBindingStatus(hDUT);
			DUT_oOutDataValue.append(str);
			// A null holder only skips the extra result; the return code is still returned.
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			return glbRetIntValueArray[0];
		}
	}
	
	public int RT_getOpenNATList(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0};
			String str = DUT_RT_getOpenNATList(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			return glbRetIntValueArray[0];
		}
	}
	
	public int RT_getOperationMode(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0};
			String str = DUT_RT_getOperationMode(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			return glbRetIntValueArray[0];
		}
	}

	public int RT_getPPTPServer(DUTUtilInteger DUT_iInputResultValue, DUTUtilInteger DUT_iInputResultValue2, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			// Three slots give the return code plus two extras, which map to the two holders in
			// order.
			glbRetIntValueArray = new int[] {-1, 0, 0};
			String str = DUT_RT_getPPTPServer(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			if (DUT_iInputResultValue2 != null) DUT_iInputResultValue2.setIntvalue(glbRetIntValueArray[2]);
			return glbRetIntValueArray[0];
		}
	}

	public int RT_getParentalControl(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getParentalControl(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getParentalControlReward(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getParentalControlReward(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getPortForward(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0};
			String str = DUT_RT_getPortForward(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			return glbRetIntValueArray[0];
		}
	}

	public int RT_getProvisionPincode(int is5Ghz, int isGuestNetwork, StringBuilder DUT_oOutDataValue){
		glbRetValue = -1;
		String jsonObj = DUT_RT_getProvisionPincode(hDUT, is5Ghz, isGuestNetwork);
		DUT_oOutDataValue.append(jsonObj);
		return glbRetValue;
	}

	public int RT_getQOSGeForceNowState(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getQOSGeForceNowState(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	/**
	 * Here glbRetValue is preset to 0 and carries the output state, not the return code; the
	 * status is the native return value. The holder is written unconditionally, so it must not be
	 * null.
	 */
	public int RT_getQOSGeForceNowUpnpState(DUTUtilInteger DUT_iOutPutStateForceNowUpnp){
		glbRetValue=0;
		int bReturnStatus=DUT_RT_getQOSGeForceNowUpnpState(hDUT);
		DUT_iOutPutStateForceNowUpnp.setIntvalue(glbRetValue);

		return bReturnStatus;
	}

	public int RT_getQOSMobileDevModeClientList(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getQOSMobileDevModeClientList(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getQoEAdaptive(DUTUtilInteger DUT_iInputResultValue, DUTUtilInteger DUT_iInputResultValue2, StringBuilder DUT_oOutDataValue){
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0, 0};
			String str = DUT_RT_getQoEAdaptive(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			if (DUT_iInputResultValue2 != null) DUT_iInputResultValue2.setIntvalue(glbRetIntValueArray[2]);
			return glbRetIntValueArray[0];
		}
	}

	public int RT_getQoEBandwidthLimiter(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue){
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0};
			String str = DUT_RT_getQoEBandwidthLimiter(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			return glbRetIntValueArray[0];
		}
	}

	/**
	 * Both slots hold output values. The return code comes from the native return value, so
	 * neither slot defaults to -1.
	 */
	public int RT_getQoS(DUTUtilInteger DUT_iQosType1, DUTUtilInteger DUT_iQosType2) {
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {0, 0};
			int retValue = DUT_RT_getQoS(hDUT);
			if(DUT_iQosType1!=null)DUT_iQosType1.setIntvalue(glbRetIntValueArray[0]);
			if(DUT_iQosType2!=null)DUT_iQosType2.setIntvalue(glbRetIntValueArray[1]);
			return retValue;
		}
	}
	
	/**
	 * Two arrays are in use. Long slot 0 is upload bandwidth and long slot 1 is download
	 * bandwidth. Int slot 0 is the return code and int slot 1 is the max-upload value. Both arrays
	 * are allocated under the same lock before the native call.
	 */
	public int RT_getQoSAdaptive(DUTUtilInteger DUT_iMaxUpload, DUTUtilLong DUT_iMaxUploadBandWidth, DUTUtilLong DUT_iMaxDownloadBandWidth, StringBuilder jsonObj) {
		synchronized(DUTUtil.class) {
			glbRetLongValueArray = new long[] {0, 0};
			glbRetIntValueArray = new int[] {-1, 0};
			String str = DUT_RT_getQoSAdaptive(hDUT);
			jsonObj.append(str);
			if(DUT_iMaxUploadBandWidth!=null)DUT_iMaxUploadBandWidth.setLongvalue(glbRetLongValueArray[0]);
			if(DUT_iMaxDownloadBandWidth!=null)DUT_iMaxDownloadBandWidth.setLongvalue(glbRetLongValueArray[1]);
			if(DUT_iMaxUpload!=null)DUT_iMaxUpload.setIntvalue(glbRetIntValueArray[1]);
			return glbRetIntValueArray[0];
		}
	}
	
	public int RT_getQoSBandwidthLimiter(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getQoSBandwidthLimiter(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getQoSROGFirstRuleList(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getQoSROGFirstRuleList(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getQoSTraditional(StringBuilder jsonObj){
		glbRetValue=-1;
		String str = DUT_RT_getQoSTraditional(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	/**
	 * Only the long array is used: slot 0 is the traditional QoS bandwidth and slot 1 is the max
	 * bandwidth. The return code is the native return value.
	 */
	public int RT_getQoSTraditionalBandwidth(DUTUtilLong DUT_iLongTraditionalQoSBandwidthValue, DUTUtilLong DUT_iLongMaxBandwidthValue) {
		synchronized(DUTUtil.class) {
			glbRetLongValueArray = new long[] {0, 0};
			int retValue = DUT_RT_getQoSTraditionalBandwidth(hDUT);
			if(DUT_iLongTraditionalQoSBandwidthValue!=null)DUT_iLongTraditionalQoSBandwidthValue.setLongvalue(glbRetLongValueArray[0]);
			if(DUT_iLongMaxBandwidthValue!=null)DUT_iLongMaxBandwidthValue.setLongvalue(glbRetLongValueArray[1]);
			return retValue;
		}
	}
	
	public int RT_getRCSupport(StringBuilder jsonObj){
		glbRetValue=-1;
		String str = DUT_RT_getRCSupport(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getRWDMappingTable(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getRWDMappingTable(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getRebootSchedule(DUTUtilInteger DUT_iInputResultValue, DUTUtilInteger DUT_iInputResultValue2, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0, 0};
			String str = DUT_RT_getRebootSchedule(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			if (DUT_iInputResultValue2 != null) DUT_iInputResultValue2.setIntvalue(glbRetIntValueArray[2]);
			return glbRetIntValueArray[0];
		}
	}

	public int RT_getRemoteConnectionState(DUTUtilInteger DUT_iInputResultValue, DUTUtilInteger DUT_iInputResultValue2,
			DUTUtilInteger DUT_iInputResultValue3, DUTUtilInteger DUT_iInputResultValue4,DUTUtilInteger DUT_iInputResultValue5, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			// Six slots give the return code at 0 plus five extras, which map to holders 1 to 5 in
			// order.
			glbRetIntValueArray = new int[] {-1, 0, 0, 0, 0, 0};
			String str = DUT_RT_getRemoteConnectionState(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			if (DUT_iInputResultValue2 != null) DUT_iInputResultValue2.setIntvalue(glbRetIntValueArray[2]);
			if (DUT_iInputResultValue3 != null) DUT_iInputResultValue3.setIntvalue(glbRetIntValueArray[3]);
			if (DUT_iInputResultValue4 != null) DUT_iInputResultValue4.setIntvalue(glbRetIntValueArray[4]);
			if (DUT_iInputResultValue5 != null) DUT_iInputResultValue5.setIntvalue(glbRetIntValueArray[5]);
			return glbRetIntValueArray[0];
		}
	}

	public int RT_getRepeaterConfig(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getRepeaterConfig(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getRoamingAssist(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getRoamingAssist(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getSDNAllRuleList(StringBuilder jsonObj) {
		glbRetValue = -1;		
		String str = DUT_RT_getSDNAllRuleList(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getSambaAccountList(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getSambaAccountList(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getSambaService(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getSambaService(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	/**
	 * The state comes back through glbRetValue, preset to 0, and the status is the native return
	 * value. The holder is written unconditionally, so it must not be null.
	 */
	public int RT_getSecurityAutoUpdateState(DUTUtilInteger DUT_iOutPutStateForceNowUpnp){
		glbRetValue=0;
		int bReturnStatus=DUT_RT_getSecurityAutoUpdateState(hDUT);
		DUT_iOutPutStateForceNowUpnp.setIntvalue(glbRetValue);

		return bReturnStatus;
	}

	public int RT_getSecurityLog(StringBuilder jsonObj){
		glbRetValue=-1;
		String str = DUT_RT_getSecurityLog(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getSerialNumber(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getSerialNumber(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getServicePreSetQoS(String service, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getServicePreSetQoS(hDUT, service);
		jsonObj.append(str);
		return glbRetValue;
	}

	/**
	 * The smart-connect value comes back through glbRetValue, preset to 0, and the status is the
	 * native return value. The holder must not be null.
	 */
	public int RT_getSmartConnect(DUTUtilInteger DUT_SmartConnect)
	{
		glbRetValue=0;
		int bReturnStatus=DUT_RT_getSmartConnect(hDUT);
		DUT_SmartConnect.setIntvalue(glbRetValue);
		return bReturnStatus;
	}

	/**
	 * The return code comes straight from the native call; no static status field is involved.
	 */
	public int RT_getSmartSync(SMARTSYNC_INFO smartsync_info) {
		int retValue = DUT_RT_getSmartSync(hDUT, smartsync_info);
		return retValue;
	}
	
	public int RT_getSystemStatus(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getSystemStatus(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getTelnet(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getTelnet(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getTerritoryCode(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getTerritoryCode(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getTimeZone(String timezone, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getTimeZone(hDUT, timezone);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getTimeZoneInfo(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getTimeZoneInfo(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getTrafficAnalyze(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getTrafficAnalyze(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	/**
	 * The statistic type and index range are forwarded unchanged.
	 */
	public int RT_getTrafficStatistic(String TrafficStatisticType, int start_idx, int end_idx, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getTrafficStatistic(hDUT, TrafficStatisticType, start_idx, end_idx);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getUpTime(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getUpTime(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNClientList(int vpn_serve_type, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNClientList(hDUT, vpn_serve_type);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNIGConfig(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0};
			String str = DUT_RT_getVPNIGConfig(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			return glbRetIntValueArray[0];
		}
	}

	public int RT_getVPNIGPreShareKey(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNIGPreShareKey(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNServ_IGGuestConfig(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_IGGuestConfig(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNServ_IGShareLink(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_IGShareLink(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	/**
	 * zip_type and filepath are forwarded unchanged. The listener goes into the shared static
	 * field, replacing any earlier one.
	 */
	public int RT_getVPNServ_IKEV2CertFile(int zip_type,String filepath, OnConfigDownloadProgressListener mListener){
		mOnConfigDownloadProgressListener = mListener;
		return DUT_RT_getVPNServ_IKEV2CertFile(hDUT, zip_type,filepath,(mListener == null) ? null : "onConfigDownloadProgress");
	}

	public int RT_getVPNServ_IPSECCertInfo(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_IPSECCertInfo(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getVPNServ_IPSECClientList(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_IPSECClientList(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNServ_IPSECConnState(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_IPSECConnState(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNServ_IPSECProfile(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_IPSECProfile(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	/**
	 * Shares the static config-download listener field with the other certificate download call,
	 * so the latest listener replaces the earlier one.
	 */
	public int RT_getVPNServ_ReNewIKEV2CertFile(int zip_type,String filepath, OnConfigDownloadProgressListener mListener){
		mOnConfigDownloadProgressListener = mListener;
		return DUT_RT_getVPNServ_ReNewIKEV2CertFile(hDUT, zip_type,filepath,(mListener == null) ? null : "onConfigDownloadProgress");
	}
	
	public int RT_getVPNServ_SiteToSiteSharelink(int vpn_serve_type, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_SiteToSiteSharelink(hDUT, vpn_serve_type);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNServ_WGSClientList(int vpn_serve_type, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_WGSClientList(hDUT, vpn_serve_type);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNServ_WGSConfig(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue) {
		// Same two-slot layout as the other calls: return code at 0, one extra result at 1.
		glbRetIntValueArray = new int[] {-1, 0};
		String str = DUT_RT_getVPNServ_WGSConfig(hDUT);
        DUT_oOutDataValue.append(str);
        if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
        return glbRetIntValueArray[0];
	}
	
	public int RT_getWISPModeConfig(DUTUtilInteger DUT_iInputResultValue, DUTUtilInteger DUT_iInputResultValue2, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0, 0};
			String str = DUT_RT_getWISPModeConfig(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			if (DUT_iInputResultValue2 != null) DUT_iInputResultValue2.setIntvalue(glbRetIntValueArray[2]);
			return glbRetIntValueArray[0];
		}
	}
	
	public int RT_getWISPPreAuthPAP(int nWanUnit, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getWISPPreAuthPAP(hDUT, nWanUnit);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getWISPWLCProfileList(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue) {
		glbRetValue = -1;
		// Both static statuses are preset, but the value returned is slot 0 of the array, not
		// glbRetValue.
		glbRetIntValueArray = new int[] {-1, 0};
		String str = DUT_RT_getWISPWLCProfileList(hDUT);
		DUT_oOutDataValue.append(str);
		if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
		return glbRetIntValueArray[0];
	}

	public int RT_getWakeOnLanList(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getWakeOnLanList(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getWanConfig(int nWanUnit, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getWanConfig(hDUT, nWanUnit);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getWanIPV6Network(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getWanIPV6Network(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
    /**
     * Appends the call's text to errMsg and copies slot 1 into powerState when one is given.
     * Returns slot 0, which is still -1 if the call didn't set it.
     */
    public int RT_getWanUSBTetheringEnable(DUTUtilInteger powerState, StringBuilder errMsg) {
        // The lock covers the array reset, the call and both reads. That way no other method
        // locking on DUTUtil.class can replace the array between the call and the reads.
        synchronized (DUTUtil.class)  {
            // A fresh array on every call: {-1, 0} reads as a failure status and a zero state
            // unless the call fills it.
            glbRetIntValueArray = new int[] {-1, 0};

            String results = DUT_RT_getWanUSBTetheringEnable(hDUT);

            // The text is appended, not assigned, so anything already in errMsg stays in front. A
            // null result is appended as the four characters "null", and a null errMsg throws
            // NullPointerException.
            errMsg.append(results);

            if (powerState != null)
                powerState.setIntvalue(glbRetIntValueArray[1]);

            return glbRetIntValueArray[0];
        }
    }

    /**
     * wanUpDown must not be null, because it is always written. It gets glbRetValue, which is -1
     * if the call leaves it unchanged. The returned int is the call's own result, not glbRetValue.
     */
    public int RT_getWanUpDown(int wanIndex, DUTUtilInteger wanUpDown) {
        glbRetValue = -1;
        int ret = DUT_RT_getWanUpDown(hDUT, wanIndex);
        wanUpDown.setIntvalue(glbRetValue);
        return ret;
    }

    /**
     * Returns glbRetValue as the status, -1 unless the call sets it. The call's text is appended
     * to retMsg.
     */
    public int RT_getWebLoginQRCode(String encryptStr, StringBuilder retMsg) {
        glbRetValue = -1;
        String results = DUT_RT_getWebLoginQRCode(hDUT, encryptStr);
        retMsg.append(results);
        return glbRetValue;
    }

    public int RT_getWebViewLoginTokenInfo(String encryptStr, StringBuilder retMsg) {
        glbRetValue = -1;
        String results = DUT_RT_getWebViewLoginTokenInfo(hDUT, encryptStr);
        retMsg.append(results);
        return glbRetValue;
    }

    /**
     * Same pattern as RT_getWebLoginQRCode: a -1 default status, with the text appended to
     * settings.
     */
    public int RT_getWifi7AdvancedSettings(StringBuilder settings) {
        glbRetValue = -1;

        String results = DUT_RT_getWifi7AdvancedSettings(hDUT);

        settings.append(results);
        return glbRetValue;
    }

    public int RT_getWifi7EnableState(StringBuilder WiFi7Enable) {
        glbRetValue = -1;

        String results = DUT_RT_getWifi7EnableState(hDUT);

        WiFi7Enable.append(results);
        return glbRetValue;
    }

    /**
     * Here the roles swap: glbRetValue is the out value, with a default of 0, and the call's own
     * result is returned. WiFi7MLOState must not be null.
     */
    public int RT_getWifi7MLOState(DUTUtilInteger WiFi7MLOState) {
        glbRetValue = 0;

        int ret = DUT_RT_getWifi7MLOState(hDUT);

        WiFi7MLOState.setIntvalue(glbRetValue);
        return ret;
    }

    public int RT_getWifi7SDNMainFHBH(StringBuilder status) {
        glbRetValue = -1;

        String results = DUT_RT_getWifi7SDNMainFHBH(hDUT);

        status.append(results);
        return glbRetValue;
    }

    public int RT_getWifiProbeStatus(StringBuilder retMsg) {
        glbRetValue = -1;
        String results = DUT_RT_getWifiProbeStatus(hDUT);
        retMsg.append(results);
        return glbRetValue;
    }

    /**
     * State defaults to 0 if the call leaves glbRetValue unchanged. state must not be null.
     */
    public int RT_getWireless11bMode(DUTUtilInteger state) {
        glbRetValue = 0;

        int ret = DUT_RT_getWireless11bMode(hDUT);

        state.setIntvalue(glbRetValue);
        return ret;
    }

    /**
     * Same locked two-slot pattern as RT_getWanUSBTetheringEnable. Slot 1 goes to bandListNum when
     * one is given, and slot 0 is returned, -1 by default.
     */
    public int RT_getWirelessBandList(StringBuilder results, DUTUtilInteger bandListNum) {
        synchronized (DUTUtil.class)  {
            glbRetIntValueArray = new int[] {-1, 0};

            String retResults = DUT_RT_getWirelessBandList(hDUT);

            results.append(retResults);

            if (bandListNum != null)
                bandListNum.setIntvalue(glbRetIntValueArray[1]);

            return glbRetIntValueArray[0];
        }
    }

    /**
     * Same locked two-slot pattern. bandNum is optional.
     */
    public int RT_getWirelessBandType(StringBuilder bandInfo, DUTUtilInteger bandNum) {
        synchronized (DUTUtil.class)  {
            glbRetIntValueArray = new int[] {-1, 0};

            String results = DUT_RT_getWirelessBandType(hDUT);

            bandInfo.append(results);

            if (bandNum != null)
                bandNum.setIntvalue(glbRetIntValueArray[1]);

            return glbRetIntValueArray[0];
        }
    }

    public int RT_getWirelessBandwidth(StringBuilder wirelessBandWidth) {
        glbRetValue = -1;
        String results = DUT_RT_getWirelessBandwidth(hDUT);
        wirelessBandWidth.append(results);
        return glbRetValue;
    }

    public int RT_getWirelessConfig(StringBuilder config) {
        glbRetValue = -1;

        String results = DUT_RT_getWirelessConfig(hDUT);

        config.append(results);
        return glbRetValue;
    }

    public int RT_getWirelessCtrlChannel(StringBuilder channel) {
        glbRetValue = -1;
        String results = DUT_RT_getWirelessCtrlChannel(hDUT);
        channel.append(results);
        return glbRetValue;
    }

    /**
     * lowChannels must not be null. It receives 0 if the call leaves glbRetValue unchanged.
     */
    public int RT_getWirelessDFS(DUTUtilInteger lowChannels) {
        glbRetValue = 0;

        int ret = DUT_RT_getWirelessDFS(hDUT);

        lowChannels.setIntvalue(glbRetValue);
        return ret;
    }

    public int RT_getWirelessGuardMode(DUTUtilInteger wirelessGuardMode) {
        glbRetValue = 0;

        int ret = DUT_RT_getWirelessGuardMode(hDUT);

        wirelessGuardMode.setIntvalue(glbRetValue);
        return ret;
    }

    public int RT_getWirelessLinkRate(StringBuilder linkRate) {
        glbRetValue = -1;
        String results = DUT_RT_getWirelessLinkRate(hDUT);
        linkRate.append(results);
        return glbRetValue;
    }

    public int RT_getWirelessLog(StringBuilder log) {
        glbRetValue = -1;
        String results = DUT_RT_getWirelessLog(hDUT);
        log.append(results);
        return glbRetValue;
    }

    /**
     * index is passed to the call as is, with no range check here.
     */
    public int RT_getWirelessOffSchedule(int index, StringBuilder rule) {
        glbRetValue = -1;
        String results = DUT_RT_getWirelessOffSchedule(hDUT, index);
        rule.append(results);
        return glbRetValue;
    }

    /**
     * Both outputs are optional and default to 0. Slot 0 goes to ChannelAutoSelDFSMode and slot 1
     * to WirelessPTCRCode. The status is the call's own result.
     */
    public int RT_getWirelessOutdoorMode(DUTUtilInteger ChannelAutoSelDFSMode, DUTUtilInteger WirelessPTCRCode) {
            glbRetIntValueArray = new int[] {0, 0};

            int ret = DUT_RT_getWirelessOutdoorMode(hDUT);

            if (ChannelAutoSelDFSMode != null)
                ChannelAutoSelDFSMode.setIntvalue(glbRetIntValueArray[0]);

            if (WirelessPTCRCode != null)
                WirelessPTCRCode.setIntvalue(glbRetIntValueArray[1]);

            return ret;
    }

    public int RT_getWirelessTxPower(StringBuilder TxPower) {
        glbRetValue = -1;

        String results = DUT_RT_getWirelessTxPower(hDUT);

        TxPower.append(results);
        return glbRetValue;
    }

    public int RT_getWirelessWPS(StringBuilder info) {

        glbRetValue = -1;
        String results = DUT_RT_getWirelessWPS(hDUT);
        info.append(results);
        return glbRetValue;
    }

    public int RT_getWirelessWPSStatus(DUTUtilInteger statusValue) {
        // The default here is 7 rather than 0, so 7 is what statusValue receives if the call
        // leaves glbRetValue unchanged.
        glbRetValue = 7;

        int ret = DUT_RT_getWirelessWPSStatus(hDUT);

        // statusValue is optional; when null, only the call's result is returned.
        if (statusValue != null)
            statusValue.setIntvalue(glbRetValue);

        return ret;
    }

    public int RT_getXSetting(StringBuilder auto_yml) {
        glbRetValue = -1;

        String results = DUT_RT_getXSetting(hDUT);

        auto_yml.append(results);
        return glbRetValue;
    }

    public int RT_get_ASUS_EULA(StringBuilder eula) {
        glbRetValue = -1;

        String results = DUT_RT_get_ASUS_EULA(hDUT);

        eula.append(results);
        return glbRetValue;
    }

    public int RT_get_ASUS_NEW_EULA(StringBuilder eula) {
        glbRetValue = -1;

        String results = DUT_RT_get_ASUS_NEW_EULA(hDUT);

        eula.append(results);
        return glbRetValue;
    }

    public int RT_get_ASUS_PP(StringBuilder privacyPolicy) {
        glbRetValue = -1;

        String results = DUT_RT_get_ASUS_PP(hDUT);

        privacyPolicy.append(results);
        return glbRetValue;
    }

    public int RT_get_TM_EULA(StringBuilder eula) {
        glbRetValue = -1;

        String results = DUT_RT_get_TM_EULA(hDUT);

        eula.append(results);
        return glbRetValue;
    }

    /**
     * The call's text goes into results, and the status is glbRetValue, -1 by default.
     */
    public int RT_linkInternetStatus(StringBuilder results) {
        glbRetValue = -1;
        String ret = DUT_RT_linkInternetStatus(hDUT);
        results.append(ret);
        return glbRetValue;
    }

    public int RT_liveUpdate_CheckResult(StringBuilder results) {
        glbRetValue = -1;

        String ret = DUT_RT_liveUpdate_CheckResult(hDUT);

        results.append(ret);
        return glbRetValue;
    }

    /**
     * lockRet must not be null. It receives 0 if the call leaves glbRetValue unchanged.
     */
    public int RT_liveUpdate_CheckSecurity(DUTUtilInteger lockRet) {
        glbRetValue = 0;
        int ret = DUT_RT_liveUpdate_CheckSecurity(hDUT);
        lockRet.setIntvalue(glbRetValue);
        return ret;
    }

    /**
     * No out values: the call's result is returned directly.
     */
    public int RT_liveUpdate_CheckUpdate() {
        return DUT_RT_liveUpdate_CheckUpdate(hDUT);
    }

    public int RT_liveUpdate_DoUpgrade() {
        return DUT_RT_liveUpdate_DoUpgrade(hDUT);
    }

    public int RT_liveUpdate_GetReleaseNote(StringBuilder releaseNote) {
        glbRetValue = -1;
        String results = DUT_RT_liveUpdate_GetReleaseNote(hDUT);
        releaseNote.append(results);
        return glbRetValue;
    }

    /**
     * fileSize is an int, so it only spans up to Integer.MAX_VALUE (2,147,483,647).
     */
    public int RT_liveUpdate_SetFWPath(int fileSize) {
        return DUT_RT_liveUpdate_SetFWPath(hDUT, fileSize);
    }

    public int RT_queryRestartServices(StringBuilder services) {
        glbRetValue = -1;
        String ret = DUT_RT_queryRestartServices(hDUT);
        services.append(ret);
        return glbRetValue;
    }

    public int RT_restartService() {
        return DUT_RT_restartService(hDUT);
    }

    public int RT_securityAssessment(StringBuilder assessment) {
        glbRetValue = -1;

        String results = DUT_RT_securityAssessment(hDUT);

        assessment.append(results);
        return glbRetValue;
    }

    public int RT_setACSDPauseTimes(int disable, int wifiInterface) {
        return DUT_RT_setACSDPauseTimes(hDUT, disable, wifiInterface);
    }

    public int RT_setAFCEnable(int enable) {
        glbRetValue = 0;
        return DUT_RT_setAFCEnable(hDUT, enable);
    }

    public int RT_setAFCLocation(String AFCDeviceLocation, StringBuilder errMsg) {
        glbRetValue = -1;

        String results = DUT_RT_setAFCLocation(hDUT, AFCDeviceLocation);

        errMsg.append(results);
        return glbRetValue;
    }

    public int RT_setAiProtectionFilter(int index, String enable) {
        return DUT_RT_setAiProtectionFilter(hDUT, index, enable);
    }

    public int RT_setAiProtectionInfectedEventNoticeState(String Enable) {
        return DUT_RT_setAiProtectionInfectedEventNoticeState(hDUT, Enable);
    }

    public int RT_setAppManageState(int state) {
        return DUT_RT_setAppManageState(hDUT, state);
    }

    public int RT_setArkContentFilter(int index, String category) {
        return DUT_RT_setArkContentFilter(hDUT, index, category);
    }

    /**
     * result is optional and receives 0 unless the call sets glbRetValue. The return is the call's
     * own result.
     */
    public int RT_setArkMigrationDone(DUTUtilInteger result) {
        glbRetValue = 0;

        int ret = DUT_RT_setArkMigrationDone(hDUT);

        if (result != null)
            result.setIntvalue(glbRetValue);

        return ret;
    }

    public int RT_setAuthChangeLoginAccount(String userID, String oldPwd, String newPWd, String retypedPwd, int gotoURLEnable) {
        return DUT_RT_setAuthChangeLoginAccount(hDUT, userID,oldPwd,newPWd,retypedPwd,gotoURLEnable);
    }

    public int RT_setAutoChannelSelDFS(int index, int closeEvent) {
        return DUT_RT_setAutoChannelSelDFS(hDUT, index, closeEvent);
    }

    public int RT_setAutoFWUpdatePauseTimes(int time) {
        return DUT_RT_setAutoFWUpdatePauseTimes(hDUT, time);
    }

    public int RT_setAutoWanDetectState(int menu) {
        glbRetValue = 0;
        return DUT_RT_setAutoWanDetectState(hDUT, menu);
    }

    public int RT_setBandwidthMonitorMode(int mode) {
        return DUT_RT_setBandwidthMonitorMode(hDUT, mode);
    }

    public int RT_setBlockAllDeviceState(int enable) {
        return DUT_RT_setBlockAllDeviceState(hDUT, enable);
    }

    public int RT_setCFGSyncPauseTimes(int time, int wifiIdx) {
        return DUT_RT_setCFGSyncPauseTimes(hDUT, time, wifiIdx);
    }

    public int RT_setCNBoostModeEnable(int enable) {
        return DUT_RT_setCNBoostModeEnable(hDUT, enable);
    }

    public int RT_setChangeLocationCode(String region) {
        return DUT_RT_setChangeLocationCode(hDUT, region);
    }

    public int RT_setChannelSpec(String channel) {
        return DUT_RT_setChannelSpec(hDUT, channel);
    }

    public int RT_setClearAllSDNRuleList(String valueStr) {
        return DUT_RT_setClearAllSDNRuleList(hDUT, valueStr);
    }

    public int RT_setClientListFamilyGroup(int FamilyGrp, String mac) {
        return DUT_RT_setClientListFamilyGroup(hDUT, FamilyGrp, mac);
    }

    /**
     * The lock covers resetting the long array, the call and the read. iconIndex is optional and
     * gets 0 if the call leaves slot 0 unchanged. The int returned is the call's own result.
     */
    public  int RT_setClientListIcon(String mac_addr, int width, int height, byte[] icon_data, DUTUtilLong iconIndex) {
        synchronized (DUTUtil.class) {
            glbRetValue = 0;
            // A new one-slot array each call, so a value from an earlier icon can't be read back.
            glbRetLongValueArray = new long[] {0};

            int ret =  DUT_RT_setClientListIcon(hDUT, mac_addr, width, height, icon_data);

            if (iconIndex != null)
                iconIndex.setLongvalue(glbRetLongValueArray[0]);

            return ret;
        }
    }

    public int RT_setClientListName(String listName) {
        return DUT_RT_setClientListName(hDUT, listName);
    }

    public int RT_setConnDiagRemoteLog(int enable, int port) {
        return DUT_RT_setConnDiagRemoteLog(hDUT, enable, port);
    }

    public int RT_setDDNSConfig(String ddnsService) {
        return DUT_RT_setDDNSConfig(hDUT, ddnsService);
    }

    public int RT_setDDNSDeRegister() {
        return DUT_RT_setDDNSDeRegister(hDUT);
    }

    /**
     * The boolean is sent as an int: true becomes 1 and false becomes 0.
     */
    public int RT_setDDNSService(boolean commit, String servicename) {
        int intCommit = commit? 1 : 0;
        return DUT_RT_setDDNSService(hDUT, intCommit, servicename);
    }

    public int RT_setDNSConfig(String dnstries) {
        return DUT_RT_setDNSConfig(hDUT, dnstries);
    }

    public int RT_setDNSDPIAnalysisState(int enable) {
        glbRetValue = 0;
        return DUT_RT_setDNSDPIAnalysisState(hDUT, enable);
    }

    public int RT_setDNSFilterConfig(int wan_index, int dnsfliter_enable, String dnsCfg) {
        return DUT_RT_setDNSFilterConfig(hDUT, wan_index, dnsfliter_enable, dnsCfg);
    }

    public int RT_setDNSoverTLSConfig(int wan_index, String dot_config) {
        return DUT_RT_setDNSoverTLSConfig(hDUT, wan_index, dot_config);
    }

    public int RT_setDelClientData(String mac) {
        return DUT_RT_setDelClientData(hDUT, mac);
    }

    public int RT_setDelProvisionPincode() {
        return DUT_RT_setDelProvisionPincode(hDUT);
    }

    public int RT_setDiagnosticLog(String json) {
        return DUT_RT_setDiagnosticLog(hDUT, json);
    }

    public int RT_setDiagnosticLogOnce(String json) {
        return DUT_RT_setDiagnosticLogOnce(hDUT, json);
    }

    public int RT_setDualWanConfig(int autoFailover, String weight) {
        return DUT_RT_setDualWanConfig(hDUT, autoFailover, weight);
    }

    public int RT_setELinkModeDisable() {
        return DUT_RT_setELinkModeDisable(hDUT);
    }

    public int RT_setEnableBandwidth160M(String band) {
        return DUT_RT_setEnableBandwidth160M(hDUT, band);
    }

    public int RT_setEnableExistWiFiNotice(int enable) {
        return DUT_RT_setEnableExistWiFiNotice(hDUT, enable);
    }

    public int RT_setEnableNewWiFiNotice(int enable) {
        return DUT_RT_setEnableNewWiFiNotice(hDUT, enable);
    }

    public int RT_setEnergySavingConfig(int schedule, int autobrightness) {
        return DUT_RT_setEnergySavingConfig(hDUT, schedule, autobrightness);
    }

    public int RT_setEnergySavingSchedType(int wpsLedState, int wpsOnOff) {
        glbRetValue = 0;
        return DUT_RT_setEnergySavingSchedType(hDUT, wpsLedState, wpsOnOff);
    }

    public int RT_setEnergySavingSchedule(int allDay, String schedInfo) {
        return DUT_RT_setEnergySavingSchedule(hDUT, allDay, schedInfo);
    }

    public int RT_setEthernetPoeConfig(String data) {
        return DUT_RT_setEthernetPoeConfig(hDUT, data);
    }

    public int RT_setFTPAnonymousLogin(int anonymouslogin) {
        return DUT_RT_setFTPAnonymousLogin(hDUT, anonymouslogin);
    }

    public int RT_setFTPService(String service) {
        return DUT_RT_setFTPService(hDUT, service);
    }

    public int RT_setFWAutoUpdateState(int state) {
        glbRetValue = 0;
        return DUT_RT_setFWAutoUpdateState(hDUT, state);
    }

    public int RT_setFeedbackMail(String json) {
        return DUT_RT_setFeedbackMail(hDUT, json);
    }

    public int RT_setGearUPBoosterState(int state) {
        glbRetValue = 0;
        return DUT_RT_setGearUPBoosterState(hDUT, state);
    }

    public int RT_setGroupTimeQuotaProfileList(String valueStr) {
        return DUT_RT_setGroupTimeQuotaProfileList(hDUT, valueStr);
    }

    public int RT_setGuestWireless(int wFlag, int bIndex, String gInfo) {
        return DUT_RT_setGuestWireless(hDUT, wFlag, bIndex, gInfo);
    }

    public int RT_setGuestWirelessExt(int wFlag, int bIndex, String gInfo) {
        return DUT_RT_setGuestWirelessExt(hDUT, wFlag, bIndex, gInfo);
    }

    public int RT_setHighEfficiencyFrame(String valueStr) {
        return DUT_RT_setHighEfficiencyFrame(hDUT, valueStr);
    }

    public int RT_setHttpProtocol(int rPort, String rHttps) {
        return DUT_RT_setHttpProtocol(hDUT, rPort, rHttps);
    }

    public int RT_setHttpWANAccess(String HTTP_infoString) {
        return DUT_RT_setHttpWANAccess(hDUT, HTTP_infoString);
    }

    public int RT_setIPV6Config(int ipv6Service, int dhcpEnable, String dnsFrom) {
        return  DUT_RT_setIPV6Config(hDUT, ipv6Service, dhcpEnable, dnsFrom);
    }

    public int RT_setIPV6Type(int ipv6_Type, int lanIPv4_State) {
        return DUT_RT_setIPV6Type(hDUT, ipv6_Type, lanIPv4_State);
    }

    public int RT_setIperf3ClientConfig(String clientCfg) {
        return DUT_RT_setIperf3ClientConfig(hDUT, clientCfg);
    }

    public int RT_setIperf3ServerConfig(String serverCfg) {
        return DUT_RT_setIperf3ServerConfig(hDUT, serverCfg);
    }

    public int RT_setLANConfig(String config) {
        return DUT_RT_setLANConfig(hDUT, config);
    }

    public int RT_setLANIPTVConfig(String iptvCfg) {
        return DUT_RT_setLANIPTVConfig(hDUT, iptvCfg);
    }

    public int RT_setLANIPTVMovistarConfig(int stb_port, int system_mode, String vlanCfg) {
        return DUT_RT_setLANIPTVMovistarConfig(hDUT, stb_port, system_mode , vlanCfg);
    }

    public int RT_setLEDNightModeSchedule(int allDay, String nmSchedInfo) {
        return DUT_RT_setLEDNightModeSchedule(hDUT, allDay, nmSchedInfo);
    }

    public int RT_setLEDSchedule(int wpsLedState, String ledSchedInfo) {
        return DUT_RT_setLEDSchedule(hDUT, wpsLedState, ledSchedInfo);
    }

    public int RT_setMacFilter(String macFilter) {
        return DUT_RT_setMacFilter(hDUT, macFilter);
    }

    public int RT_setMacFilterList(String macList) {
        return DUT_RT_setMacFilterList(hDUT, macList);
    }

    public int RT_setMacFilterMode(String mode) {
        return DUT_RT_setMacFilterMode(hDUT, mode);
    }

    public int RT_setManuallyAssignIP(int enabled, String mac) {
        return DUT_RT_setManuallyAssignIP(hDUT, enabled, mac);
    }

    public int RT_setMediaBridgeModeConfig(String data) {
        return DUT_RT_setMediaBridgeModeConfig(hDUT, data);
    }

    public int RT_setMobileModemReboot() {
        return DUT_RT_setMobileModemReboot(hDUT);
    }

    public int RT_setMobileModemReset() {
        return DUT_RT_setMobileModemReset(hDUT);
    }

    public int RT_setMobileRoamingISP() {
        return DUT_RT_setMobileRoamingISP(hDUT);
    }

    public int RT_setMobileSIMPinCode(String simpin) {
        return DUT_RT_setMobileSIMPinCode(hDUT, simpin);
    }

    public int RT_setMobileSIMVerify(int modem_id, String pinCode) {
        return DUT_RT_setMobileSIMVerify(hDUT, modem_id, pinCode);
    }

    public int RT_setNVRAM(String parameter, String value, String commit) {
        return DUT_RT_setNVRAM(hDUT, parameter, value, commit);
    }

    public int RT_setNotificationStatus(String type, String flag, int value) {
        return DUT_RT_setNotificationStatus(hDUT, type, flag, value);
    }

    public int RT_setOAuthBindingData(String data) {
        return DUT_RT_setOAuthBindingData(hDUT, data);
    }

    public int RT_setOpenNATList(int nADDR, String nPort) {
        return DUT_RT_setOpenNATList(hDUT, nADDR, nPort);
    }

    public int RT_setOperationMode(int operationmode, String wan_proto) {
        return DUT_RT_setOperationMode(hDUT, operationmode, wan_proto);
    }

    public int RT_setPPTPServer(int enable, int trafficProtect, String pptpCfg) {
        return  DUT_RT_setPPTPServer(hDUT, enable, trafficProtect, pptpCfg);
    }

    public int RT_setParamsDebugTest(String valueStr) {
        return DUT_RT_setParamsDebugTest(hDUT, valueStr);
    }

    public int RT_setParentalControl(String valueStr) {
        return DUT_RT_setParentalControl(hDUT, valueStr);
    }

    public int RT_setParentalControlReward(String valueStr) {
        return DUT_RT_setParentalControlReward(hDUT, valueStr);
    }

    public int RT_setPortForward(int trafficType, String pfCfg) {
        return DUT_RT_setPortForward(hDUT, trafficType, pfCfg);
    }

    public int RT_setPrimaryWanPortType(String primary) {
        return DUT_RT_setPrimaryWanPortType(hDUT, primary);
    }

    public  int RT_setQOSGeForceNowState(String clientlist) {
        return DUT_RT_setQOSGeForceNowState(hDUT, clientlist);
    }

    public int RT_setQOSGeForceNowUpnpState(int state) {
        return DUT_RT_setQOSGeForceNowUpnpState(hDUT, state);
    }

    public int RT_setQOSMobileDevModeClientList(String clientlist) {
        return DUT_RT_setQOSMobileDevModeClientList(hDUT, clientlist);
    }

    public interface OnInfosvDiscoverListener {
        void onInfosvDiscover(DUT_PKT_GET_INFO packetInfo, Object object);
    }
    public int RT_setQOSMobileGameModeClientList(String clientListSetting) {
        return DUT_RT_setQOSMobileGameModeClientList(hDUT, clientListSetting);
    }

    public int RT_setQRCodeAuthForWebLogin(String qrCodeAuthForWebLoginSetting) {
        return DUT_RT_setQRCodeAuthForWebLogin(hDUT, qrCodeAuthForWebLoginSetting);
    }

    public int RT_setQoEAdaptive(int qoeAdaptiveEnable, int qoeTraditionalEnable, String qoeAdaptiveSetting) {
        return DUT_RT_setQoEAdaptive(hDUT, qoeAdaptiveEnable, qoeTraditionalEnable, qoeAdaptiveSetting);
    }

    public int RT_setQoEBandwidthLimiter(int qoeEnable, String qoeBandwidthLimiterSetting) {
        return DUT_RT_setQoEBandwidthLimiter(hDUT, qoeEnable, qoeBandwidthLimiterSetting);
    }

    public int RT_setQoS(int qosType, int qosValue) {
        return DUT_RT_setQoS(hDUT, qosType, qosValue);
    }

    public int RT_setQoSAdaptive(int qosAdaptiveEnable, long qosBandwidthUp, long qosBandwidthDown, String qosAdaptiveSetting) {
        return DUT_RT_setQoSAdaptive(hDUT, qosAdaptiveEnable, qosBandwidthUp, qosBandwidthDown, qosAdaptiveSetting);
    }

    public int RT_setQoSBandwidthLimiter(String setting) {
        return DUT_RT_setQoSBandwidthLimiter(hDUT, setting);
    }

    public int RT_setQoSServiceROGFirst(String data, int enbale) {
        return DUT_RT_setQoSServiceROGFirst(hDUT, data, enbale);
    }

    public int RT_setQoSTraditional(String setting) {
        return DUT_RT_setQoSTraditional(hDUT, setting);
    }

    public int RT_setQoSTraditionalBandwidth(long qosBandwidthUp, long qosBandwidthDown) {
        return DUT_RT_setQoSTraditionalBandwidth(hDUT, qosBandwidthUp, qosBandwidthDown);
    }

    public int RT_setRebootSchedule(int enable, int scheduleEnable, String scheduleTime) {
        return DUT_RT_setRebootSchedule(hDUT, enable, scheduleEnable, scheduleTime);
    }

    public int RT_setRepeaterConfig(String setting) {
        return DUT_RT_setRepeaterConfig(hDUT, setting);
    }

    public int RT_setRestartServices(String setting) {
        return DUT_RT_setRestartServices(hDUT, setting);
    }

    public int RT_setRoamingAssist(String setting) {
        return DUT_RT_setRoamingAssist(hDUT, setting);
    }

    public int RT_setSDNAllRuleList(String setting) {
        return DUT_RT_setSDNAllRuleList(hDUT, setting);
    }

    public int RT_setSDNIOTLegacy(String iotEnable) {
        return DUT_RT_setSDNIOTLegacy(hDUT, iotEnable);
    }

    public int RT_setSambaService(String setting) {
        return DUT_RT_setSambaService(hDUT, setting);
    }

    public int RT_setSecurity(String setting) {
        return DUT_RT_setSecurity(hDUT, setting);
    }

    public int RT_setSecurityAutoUpdateState(int enable) {
        glbRetValue = 0;
        return DUT_RT_setSecurityAutoUpdateState(hDUT, enable);
    }

    public int RT_setServiceNoticeState(String infoSvPort, int infoSvEnable, int asusCloudEnable) {
        return DUT_RT_setServiceNoticeState(hDUT, infoSvPort, infoSvEnable, asusCloudEnable);
    }

    public int RT_setSmartConnect(int enable) {
        return DUT_RT_setSmartConnect(hDUT, enable);
    }

    public int RT_setTelnet(String setting) {
        return DUT_RT_setTelnet(hDUT, setting);
    }

    public int RT_setTimeZoneInfo(String setting) {
        return DUT_RT_setTimeZoneInfo(hDUT, setting);
    }

    public int RT_setTrafficAnalyze(String setting) {
        return DUT_RT_setTrafficAnalyze(hDUT, setting);
    }

    public int RT_setVPNIGConfig(int networkId, String vgsConfig) {
        return DUT_RT_setVPNIGConfig(hDUT, networkId, vgsConfig);
    }

    public int RT_setVPNServ_DelWGSClientList(int serviceId, int clientId) {
        return DUT_RT_setVPNServ_DelWGSClientList(hDUT, serviceId, clientId);
    }

    public int RT_setVPNServ_IGGuestConfig(int clientId, String setting) {
        return DUT_RT_setVPNServ_IGGuestConfig(hDUT, clientId, setting);
    }

    public int RT_setVPNServ_IPSECClientList(String setting) {
        return DUT_RT_setVPNServ_IPSECClientList(hDUT, setting);
    }

    public int RT_setVPNServ_SiteToSiteSharelinkEnable(String setting) {
        return DUT_RT_setVPNServ_SiteToSiteSharelinkEnable(hDUT, setting);
    }

    public int RT_setVPNServ_WGSClientListName(int networkId, int clientId, String setting) {
        return DUT_RT_setVPNServ_WGSClientListName(hDUT, networkId, clientId, setting);
    }

    public int RT_setVPNServ_WGSConfig(int profileId, String configText) {
        return DUT_RT_setVPNServ_WGSConfig(hDUT, profileId, configText);
    }

    public int RT_setWANRealIPReDetect() {
        return DUT_RT_setWANRealIPReDetect(hDUT);
    }

    public int RT_setWISPModeConfig(int uOpmode, int uFhbh, String ssid) {
        return DUT_RT_setWISPModeConfig(hDUT, uOpmode, uFhbh, ssid);
    }

    public int RT_setWISPPreAuthPAP(int radiosetting, String son) {
        return DUT_RT_setWISPPreAuthPAP(hDUT, radiosetting, son);
    }

    public int RT_setWISPWLCProfileList(int fhbh, String acceptlist) {
        return DUT_RT_setWISPWLCProfileList(hDUT, fhbh, acceptlist);
    }

    public int RT_setWakeOnLanList(String setting) {
        return DUT_RT_setWakeOnLanList(hDUT, setting);
    }

    public int RT_setWanDHCP(int networkId, String vendorClassId, String vendorSpecificInfo) {
        return DUT_RT_setWanDHCP(hDUT, networkId, vendorClassId, vendorSpecificInfo);
    }

    public int RT_setWanDSLite(int enable, int virtualServerEnable, String setting) {
        return DUT_RT_setWanDSLite(hDUT, enable, virtualServerEnable, setting);
    }

    public int RT_setWanMACAddress(int networkId, String hwaddr) {
        return DUT_RT_setWanMACAddress(hDUT, networkId, hwaddr);
    }

    public int RT_setWanPPPoE(int networkId, String username, String password) {
        return DUT_RT_setWanPPPoE(hDUT, networkId, username, password);
    }

    public int RT_setWanPPTPL2TP(int networkId, String wanIpAddress, int wanPppoeMPPE128Enable, String wanPppoeUsername, String wanPppoePassword, String wanPppoeServerName, int wanPppoeRequestIPEnable, String wanHostName, String wanPppoeLoginInterval, String wanHeartBeatServer, String wanPppoeOptions) {
        return DUT_RT_setWanPPTPL2TP(hDUT, networkId, wanIpAddress, wanPppoeMPPE128Enable, wanPppoeUsername, wanPppoePassword, wanPppoeServerName, wanPppoeRequestIPEnable, wanHostName, wanPppoeLoginInterval, wanHeartBeatServer, wanPppoeOptions);
    }

    public int RT_setWanStaticIP(int networkId, String wanIpAddress, String wanIpNetmask, String wanIpGateway,String dns1,String dns2) {
        return DUT_RT_setWanStaticIP(hDUT, networkId, wanIpAddress, wanIpNetmask, wanIpGateway, dns1, dns2);
    }

    public int RT_setWanType(int networkId, int wanType) {
        return DUT_RT_setWanType(hDUT, networkId, wanType);
    }

    public int RT_setWanUSBTetheringEnable(int inWanUsbtethering) {
        return DUT_RT_setWanUSBTetheringEnable(hDUT, inWanUsbtethering);
    }

    public int RT_setWanUpDown(int networkId, int enable) {
        return DUT_RT_setWanUpDown(hDUT, networkId, enable);
    }

    public int RT_setWebdavService(int enable, int httpsEnable, int aiProtectionEnable) {
        return DUT_RT_setWebdavService(hDUT, enable, httpsEnable, aiProtectionEnable);
    }

    public int RT_setWifi7AdvancedSettings(String value) {
        return DUT_RT_setWifi7AdvancedSettings(hDUT, value);
    }

    public int RT_setWifi7EnableState(String wifi7AdvancedSettings) {
        return DUT_RT_setWifi7EnableState(hDUT, wifi7AdvancedSettings);
    }

    public int RT_setWifi7MLOState(int wifi7MloState) {
        glbRetValue = 0;
        return DUT_RT_setWifi7MLOState(hDUT, wifi7MloState);
    }

    public int RT_setWifi7SDNLegacy(int wifi7SDNLegacy, String wifi7SDNLegacyEnable) {
        return DUT_RT_setWifi7SDNLegacy(hDUT, wifi7SDNLegacy, wifi7SDNLegacyEnable);
    }

    public int RT_setWifi7SDNMLOEnable(String setting) {
        return DUT_RT_setWifi7SDNMLOEnable(hDUT, setting);
    }

    public int RT_setWifi7SDNMainFHBH(int sdnIdx, String data) {
        return DUT_RT_setWifi7SDNMainFHBH(hDUT, sdnIdx, data);
    }

    public int RT_setWireless11bMode(int wireless11bModeEnable) {
        return DUT_RT_setWireless11bMode(hDUT, wireless11bModeEnable);
    }

    public int RT_setWirelessBandwidth(String setting) {
        return DUT_RT_setWirelessBandwidth(hDUT, setting);
    }

    public int RT_setWirelessConfig(String setting) {
        return DUT_RT_setWirelessConfig(hDUT, setting);
    }

    public int RT_setWirelessDFS(int setting) {
        return DUT_RT_setWirelessDFS(hDUT, setting);
    }

    public int RT_setWirelessGuardMode(int enable) {
        return DUT_RT_setWirelessGuardMode(hDUT, enable);
    }

    public int RT_setWirelessOffSchedule(String scheduleSetting) {
        return DUT_RT_setWirelessOffSchedule(hDUT, scheduleSetting);
    }

    public int RT_setWirelessOutdoorMode(int wirless_outdoor_mode) {
        return DUT_RT_setWirelessOutdoorMode(hDUT, wirless_outdoor_mode);
    }

    public int RT_setWirelessTxPower(String setting) {
        return DUT_RT_setWirelessTxPower(hDUT, setting);
    }

    public int RT_setWirelessWPS(String setting) {
        return DUT_RT_setWirelessWPS(hDUT, setting);
    }

    public int RT_set_ASUS_EULA(String setting) {
        return DUT_RT_set_ASUS_EULA(hDUT, setting);
    }

    public int RT_set_ASUS_NEW_EULA(String setting) {
        return DUT_RT_set_ASUS_NEW_EULA(hDUT, setting);
    }

    public int RT_set_ASUS_PP(String setting) {
        return DUT_RT_set_ASUS_PP(hDUT, setting);
    }

    public int RT_set_TM_EULA(String tmEULASetting) {
        return DUT_RT_set_TM_EULA(hDUT, tmEULASetting);
    }

    public int RT_startAPList() {
        return DUT_RT_startAPList(hDUT);
    }

    public int RT_startSingleService(String setting) {
        return DUT_RT_startSingleService(hDUT, setting);
    }

    public int RT_startWanDetect() {
        return DUT_RT_startWanDetect(hDUT);
    }

    public int RT_startWanDetectV6Plus() {
        return DUT_RT_startWanDetectV6Plus(hDUT);
    }

    public int RT_startWirelessWPS(String setting) {
        return DUT_RT_startWirelessWPS(hDUT, setting);
    }

    public int RT_syslog_Download(String path, OnSyslogDownloadProgressListener _mOnSyslogDownloadProgressListener) {
        mOnSyslogDownloadProgressListener = _mOnSyslogDownloadProgressListener;
        return DUT_RT_syslog_Download(hDUT, path, (mOnSyslogDownloadProgressListener == null ? null : "onSyslogDownloadProgress"));
    }

    public int RT_systemReboot() {
        return DUT_RT_systemReboot(hDUT);
    }

    public int RT_totalWanIf(StringBuilder ifNumber, DUTUtilInteger nTotalWanIf) {
        int nRet;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[] { -1, 0 };

            ifNumber.append(DUT_RT_totalWanIf(hDUT));

            nRet = glbRetIntValueArray[0];
            if (nTotalWanIf != null) {
                nTotalWanIf.setIntvalue(glbRetIntValueArray[1]);
            }
        }

        return nRet;
    }

    public int RT_totalWirelessIf(StringBuilder ifNumber, DUTUtilInteger nTotalWirelessIf) {
        int nRet;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[] { -1, 0 };

            ifNumber.append(DUT_RT_totalWirelessIf(hDUT));

            nRet = glbRetIntValueArray[0];
            if (nTotalWirelessIf != null) {
                nTotalWirelessIf.setIntvalue(glbRetIntValueArray[1]);
            }
        }

        return nRet;
    }

    public int RT_updateClientList() {
        return DUT_RT_updateClientList(hDUT);
    }

    public int RT_updateNetworkMap() {
        return DUT_RT_updateNetworkMap(hDUT);
    }

    public int RT_updateVPNClient(int serviceId, int clientId, String profileText) {
        return DUT_RT_updateVPNClient(hDUT, serviceId, clientId, profileText);
    }

    public int RT_updateWANMap() {
        return DUT_RT_updateWANMap(hDUT);
    }

    public int RT_uploadAllClientIconFile(String path, OnConfigUploadProgressListener _mOnConfigUploadProgressListener) {
        mOnConfigUploadProgressListener = _mOnConfigUploadProgressListener;
        return DUT_RT_uploadAllClientIconFile(hDUT, path, (mOnConfigUploadProgressListener == null ? null : "onConfigUploadProgress"));
    }

    public int RT_uploadOpenVPNProfile(int serviceId, String profileText) {
        return DUT_RT_uploadOpenVPNProfile(hDUT, profileText, serviceId);
    }

    public int RT_usbEject(String usbPort) {
        return DUT_RT_usbEject(hDUT, usbPort);
    }

    public int RT_usbInfo(StringBuilder value) {
        glbRetValue = 0;
        value.append(DUT_RT_usbInfo(hDUT));
        return glbRetValue;
    }

    public int RT_usbIsExist(StringBuilder outUsbExist) {
        glbRetValue = -1;
        outUsbExist.append(DUT_RT_usbIsExist(hDUT));
        return glbRetValue;
    }

    public int RT_wol(String macAddress) {
        return DUT_RT_wol(hDUT, macAddress);
    }

    public int authorizationV2(String x_name, String x_pwd, String x_host, String x_port) {
        glbRetValue = 0;
        return DUTUtil_authorizationV2(hDUT, x_name, x_pwd, x_host, x_port);
    }

    public int authorizationWithAccessToken(String accessToken) {
        glbRetValue = 0;
        return DUTUtil_authorizationWithAccessToken(hDUT, accessToken);
    }

    public int authorizationWithRefreshToken(String refreshToken) {
        glbRetValue = 0;
        return DUTUtil_authorizationWithRefreshToken(hDUT, refreshToken);
    }

    public int changeLoginAccount(String newAccount, String newPass) {
        return DUT_changeLoginAccount(hDUT, newAccount, newPass);
    }

    public int checkPAPAuth(int wanConfigType, int radiosetting, PAP_INFO papInfo) {
        return DUT_checkPAPAuth(hDUT, wanConfigType, radiosetting, papInfo);
    }

    public int checkPAPAuthResult(DUTUtilInteger nResult) {
        glbRetValue = -1;
        int nRet = DUT_checkPAPAuthResult(hDUT);
        nResult.setIntvalue(glbRetValue);
        return nRet;
    }

    public int connectTimeout(int time64) {
        return DUTUtil_connectTimeout(hDUT, time64);
    }

    public int connectionType(String type) {
        return DUTUtil_connectionType(hDUT, type);
    }

    public int detectPAPConnected(DUTUtilInteger nActiveStatus, DUTUtilInteger nLinkStatus) {
        int nRet;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[] { 0, 0 };

            nRet = DUT_detectPAPConnected(hDUT);

            if (nActiveStatus != null) {
                nActiveStatus.setIntvalue(glbRetIntValueArray[0]);
            }
            if (nLinkStatus != null) {
                nLinkStatus.setIntvalue(glbRetIntValueArray[1]);
            }
        }

        return nRet;
    }

    @Override
    protected void finalize() {
        DUTUtil_freeHandle(hDUT);
    }

    public int getAPList(ArrayList<SCANRESULT_INFO> apList) {
        return DUT_getAPList(hDUT, apList);
    }

    public int getHeaderInfo(StringBuilder value) {
        glbRetValue = -1;
        value.append(DUTUtil_getHeaderInfo(hDUT));
        return glbRetValue;
    }

    public int getLastError(DUTUtilInteger nStatusCode, DUTUtilInteger nFailCounts, DUTUtilInteger nPAPActionCount) {
        int nRet;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[] { -1, 0, 200 };

            nRet = DUTUtil_getLastError(hDUT);

            if (nStatusCode != null) {
                nStatusCode.setIntvalue(glbRetIntValueArray[0]);
            }
            if (nFailCounts != null) {
                nFailCounts.setIntvalue(glbRetIntValueArray[1]);
            }
            if (nPAPActionCount != null) {
                nPAPActionCount.setIntvalue(glbRetIntValueArray[2]);
            }

        }
        return nRet;
    }

    public int getRadioOnOff(int radiosetting, DUTUtilInteger nOnOff) {
        glbRetValue = 0;
        int nRet = DUT_getRadioOnOff(hDUT, radiosetting);
        if (nOnOff != null) {
            nOnOff.setIntvalue(glbRetValue);
        }
        return nRet;
    }

    public Object getSetUserData() {
        return userData;
    }

    public int hostAddress(String uaid, int platType, int intfType) {
        return DUTUtil_hostAddress(hDUT, uaid, platType, intfType);
    }

    public int httpTrack(boolean bEnable) {
        return DUTUtil_httpTrack(hDUT, (bEnable ? 1 : 0), "onHTTPTracking");
    }

    public int init(String cginame) {
        hDUT = DUTUtil_init(cginame);
        if (hDUT == 0) {
            return -2;
        }
        return 0;
    }

    public int linkQuality(DUTUtilInteger nPAPActive, DUTUtilInteger nLinkState) {
        int nRet;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[] { 0, 0 };

            nRet = DUT_linkQuality(hDUT);

            if (nPAPActive != null) {
                nPAPActive.setIntvalue(glbRetIntValueArray[0]);
            }
            if (nLinkState != null) {
                nLinkState.setIntvalue(glbRetIntValueArray[1]);
            }

        }
        return nRet;
    }

    public int loginHeaderInfo(StringBuilder value) {
        glbRetValue = 0;
        value.append(DUTUtil_loginHeaderInfo(hDUT));
        return glbRetValue;
    }

    public void onConfigDownloadPorgress(double total, double current) {
        if (mOnConfigDownloadProgressListener != null) {
            mOnConfigDownloadProgressListener.onConfigDownloadPorgress(total, current, userData);
        }
    }

    public void onConfigUploadProgress(double total, double current) {
        if (mOnConfigUploadProgressListener != null) {
            mOnConfigUploadProgressListener.onConfigUploadProgress(total, current, userData);
        }
    }

    public void onFeedbackLogDownloadProgress(double total, double current) {
        if (mOnFeedbackLogDownloadProgressListener != null) {
            mOnFeedbackLogDownloadProgressListener.onFeedbackLogDownloadProgress(total, current, userData);
        }
    }

    public void onFirmwareUploadProgress(double total, double current) {
        if (mOnFirmwareUploadProgressListener != null) {
            mOnFirmwareUploadProgressListener.onFirmwareUploadProgress(total, current, userData);
        }
    }

    public void onHTTPTracking(String element, String function) {
        if (mOnHTTPTrackListener != null) {
            mOnHTTPTrackListener.onHTTPTracking(element, function, userData);
        }
    }

    public void onLogCallbackFunction(String message) {
        if (mOnLogCallbackFunctionListener != null) {
            mOnLogCallbackFunctionListener.onLogCallbackFunction(message);
        }
    }

    public void onSyslogDownloadProgress(double total, double current) {
        if (mOnSyslogDownloadProgressListener != null) {
            mOnSyslogDownloadProgressListener.onSyslogDownloadProgress(total, current, userData);
        }
    }

    public int setCAInfoPath(String szPath) {
        return DUTUtil_setCAInfoPath(hDUT, szPath);
    }

    public void setOnHTTPTrackListener(OnHTTPTrackListener _mOnHTTPTrackListener) {
        mOnHTTPTrackListener = _mOnHTTPTrackListener;
    }

    public int setRadioOnOff(int radiosetting, int onoff) {
        return DUT_setRadioOnOff(hDUT, radiosetting, onoff);
    }

    public void setUserData(Object obj) {
        userData = obj;
    }
}
