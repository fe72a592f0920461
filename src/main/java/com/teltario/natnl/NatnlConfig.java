package com.teltario.natnl;

/**
 * Settings of the cloud calls and of the tunnel library. The host fields are the setting that
 * points every account-server call at this machine: loopback, at the port of the account server
 * stand-in (stubs/host), which re-points them when it listens on another port. AppGlobalNatnlInstance
 * moves hostSpWebAlt and serviceArea between the global and the CN pair, and the login reply
 * replaces webStorageHost and nameServerHost.
 */
public class NatnlConfig {
    public static final String httpsPrefix = "https://";

    // Account server hosts ("host:port", no scheme).
    public static String hostSpWeb = "127.0.0.1:8443";
    public static String hostSpWebCn = "localhost:8443";
    public static String hostSpWebAlt = hostSpWeb;
    public static String hostSgWeb001 = "127.0.0.1:8443";
    public static String hostSgWeb086 = "127.0.0.1:8443";
    public static String hostAuth = "127.0.0.1:8443";
    public static String hostAuthCn = "127.0.0.1:8443";
    public static String hostDevWeb = "127.0.0.1:8443";
    public static String productId = "127.0.0.1:8443";
    public static String webStorageHost = "127.0.0.1:8443";
    public static String nameServerHost = "127.0.0.1:8443";
    // Empty until the getservicearea reply (or changeServerByOAuthType) sets it.
    public static String serviceArea = "";

    // Cookie fields of every account-server request.
    public static final String protocolVersion = "1_0";
    public static final String pathSeparator = "/";
    public static final String platformId = "android";
    // The dmapilevel cookie segment, also the attempt count of exchangeDmTicket.
    public static final int retryLimit = 2;

    // Product codes (the sid cookie segment).
    public static final String productCodeDefault = "1001";
    public static final String productCodeAsus = "1002";
    public static final String productCodeSubA = "1003";
    public static final String productCodeSubD = "1004";
    public static final String productCodeWeb = "1005";
    public static final String productCodeWebB1 = "1011";
    public static final String productCodeWebB2 = "1012";
    public static final String productCodeWebB3 = "1013";
    public static final String productCodeWebB4 = "1014";
    public static final String productCodeWebB5 = "1015";
    public static final String productCodeWebB6 = "1016";
    public static final String productCodeWebB7 = "1017";
    public static final String productCodeWebC4 = "1024";
    public static final String productCodeWebC5 = "1025";
    public static final String productCodeWebC6 = "1026";

    // Sign-in providers; callers test any provider containing "ASUS" as the vendor's own account.
    public static final String providerAsus = "ASUS";
    public static final String providerAsusCn = "ASUS_CN";
    public static final String providerVendor = providerAsus;
    public static final String providerVendorCn = providerAsusCn;
    public static final String providerGoogle = "GOOGLE";
    public static final String providerFacebook = "FACEBOOK";
    public static final String providerApple = "APPLE";
    public static final String providerTencentQq = "QQ";
    public static final String providerTencentWeChat = "WECHAT";
    public static final String providerWeibo = "WEIBO";

    public static final String AUTH_TYPE_ASUS = providerAsus;
    public static final String AUTH_TYPE_ASUS_GLOBAL = providerAsus;
    public static final String AUTH_TYPE_ASUS_EXTENDED = providerAsusCn;
    public static final String AUTH_TYPE_GOOGLE = providerGoogle;
    public static final String AUTH_TYPE_FACEBOOK = providerFacebook;
    public static final String AUTH_TYPE_QQ = providerTencentQq;
    public static final String AUTH_TYPE_WECHAT = providerTencentWeChat;
    public static final String AUTH_TYPE_WEIBO = providerWeibo;
    public static final String AUTH_TYPE_YAHOO = "YAHOO";

    public static final String LOGIN_TYPE_ASUS = providerAsus;
    public static final String LOGIN_TYPE_ASUS_CN = providerAsusCn;
    public static final String LOGIN_TYPE_GOOGLE = providerGoogle;

    public static final String ACCOUNT_TYPE_CN = providerAsusCn;
    public static final String ACCOUNT_TYPE_QQ = providerTencentQq;
    public static final String ACCOUNT_TYPE_WECHAT = providerTencentWeChat;
    public static final String ACCOUNT_TYPE_WEIBO = providerWeibo;
    public static final String ACCOUNT_TYPE_OTHER_2 = providerWeibo;
    public static final String ACCOUNT_TYPE_OTHER_3 = providerFacebook;

    // Account binding failures, as the reason number of each binding error text.
    public static final String ERROR_BIND_USER_LIMIT = "8";
    public static final String ERROR_BIND_ACCOUNT_FAIL = "9";
    public static final String ERROR_BIND_LANGUAGE = "10";
    public static final String ERROR_BIND_WECHAT = "11";
    public static final String ERROR_BIND_CLOUD_ACCOUNT = "12";

    // aae_enable bits of a device description that allow a tunnel.
    public static final int maxConnections = 1;

    // Tunnel library settings (NatnlHelper.buildConfig and makeCall).
    public static final int retryBackoff = 1;
    public static final int logLevel = 0;
    public static final int minPort = 0;
    public static final String serverAddress = "";
    public static final int maxPort = 1;
    public static final int heartbeatInterval = 4;
    public static final int enableRelay = 1;
    public static final int relayPriority = 1;
    public static final int connectTimeout = 1;
    public static final int readTimeout = 0;
    public static final int threadCount = 1;
    public static final int[] stunPorts = {0};
    public static final int[] stunPortsAlt = {0};
    public static final int[] turnPorts = {0};
    public static final int[] turnPortsAlt = {0};
    public static final int bufferSize = 1;
}
