package com.valvibex.DUTUtil;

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

}
