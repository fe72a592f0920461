/*
 * Action keys that identify a card's kind; the handler compares them with equals against
 * NotificationInfo.action to detect duplicates and to remove cards. The fields are static but not
 * final, so reassigning one changes every later lookup.
 */
package com.teltario.aihome.ncard;

/**
 * Notification's action strings used to identify the type of the notification.
 */
public class NotificationAction {
    public static String addNewHive = "add_new_hive";
    public static String familyMembers = "sopen_family_members";
    public static String aiProtectionIpsReport = "get_aiprotection_ips_report";
    public static String modifyWifiKey = "modify_wifi_key";
    public static String modifyAdminPassword = "modify_admin_password";
    public static String firmwareUpgrade = "fw_upgrade";
    public static String supportAmesh = "support_amesh";
    public static String hasUsbDevice = "has_usb_device";
    public static String httpsConnection = "https_connection";
    public static String remoteServerMessage = "remote_server_message";
    public static String cnAppUpdate = "cn_app_update";
    public static String registerProduct = "register_product";
    public static String portStatus = "port_status";
    /**
     * Shared by remote cases 2.4, 2.6 and 2.7.
     */
    public static String enableRemoteConnection = "enable_remote_connection";
    public static String remoteTunnelNotSupported = "remote_connection_tunnel_not_supported";
    public static String remoteRebindAccount = "remote_connection_need_to_rebind_account";
    public static String remoteLoginAccount = "remote_connection_need_to_login_account";
    /**
     * Used by both case 2.1 and case 2.13.
     */
    public static String remoteNeedBind = "remote_connection_need_to_bind";
    /**
     * Removed by removeRemoteConnectionCards, but never added by checkRemoteConnectionStatus.
     */
    public static String remoteBindAndRegenDdns = "remote_connection_bind_and_regen_ddns";
    public static String remoteDdnsRegenerate = "remote_ddns_regenerate";
    public static String remoteHttpsProtocol = "remote_https_protocol";
    /**
     * insertNotificationFirst keeps a card with this action at the head of the list.
     */
    public static String fixOomIssue = "fix_oom_issue";
    public static String signPrivacyPolicy = "sign_privacy_policy";
    public static String inAppUpdate = "in_app_update";
    public static String appReview = "app_review";
}
