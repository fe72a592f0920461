package com.teltario.engine;

import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUTUtilInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One router and its session. It reaches the router only through com.valvibex.DUTUtil.DUTUtil, keeps
 * what it parses in the fields that its callers read, and sends each change through the setters.
 * Its task runnables are top-level classes, some named ASDevice$NN, so this class declares no anonymous
 * classes (their compiler names would clash): lambdas or named classes only.
 */
public class ASDevice {
    public final Object lock = new Object();

    // ---- members for: engine core: session, discovery, sign-in, clients, wireless ----

    public enum Action {
        DoHiveFirmwareUpgrade, GetAVSLanguageList, GetAVSServiceReady, GetAmazonAccountBindingData,
        GetAmazonAccountBindingStatus, GetArkContentFilter, GetBWDPIStatus, GetBandwidthLimiterSetting,
        GetCNBoostMode, GetChannelBandwidthInfo, GetChannelSpec, GetChannelSpecList,
        GetChannelSpecListByBandwidth, GetClientList, GetClientListContentBlockData, GetClientListCustomData,
        GetClientListNetworkMapData, GetClientListScheduleBlockData, GetDTSMode, GetGuestWirelessConfig,
        GetHiveFirmwareUpgradeStatus, GetHiveTopologyData, GetHttpWANAccess, GetMacFilter, GetManuallyAssignIP,
        GetNewOnboardingList, GetOpenNATRules, GetOperationMode, GetPortForwarding, GetPreSetQos, GetQoE, GetQoS,
        GetQoSAdaptiveSetting, GetQosGameMode, GetQosTraditional, GetRCSupport, GetRemoteConnection,
        GetRepeaterConfig, GetSdnRule, GetSecurityAssessment, GetSpotifyState, GetSystemStatus,
        GetTrafficAnalyzerData, GetTrafficAnalyzerStatus, GetUSBInfo, GetUptime, GetV6PlusPortInfo, GetWAN,
        GetWakeVoiceState, GetWanUpDown, GetWifi160M, GetWifiAutoSelectDFSChannel, GetWirelessBandwidth,
        GetWirelessConfig, SetAVSLanguage, SetAmazonAccountBindingData, SetBlueCaveLedSetting, SetDTSMode,
        SetNewOnboarding, SignIn
    }

    // identity and how it was found
    public String macAddress = "";
    public String modelName = "";
    public String productId = "";
    public String firmwareVersion = "";
    public String ipAddress = "";
    public int port = 80;
    public String protocol = "http";
    public String status = "";
    public String connectionType = "";
    public String remoteAddress = "";
    public String isNotDefault = "";

    // the session: the admin account and the state of the last sign-in
    public String username = "";
    private String password = "";
    public String connectionStatus = "";
    private DUTUtil dutUtil = null;

    public final ArrayList<ASClient> clientList = new ArrayList<>();
    public final ArrayList<ASRouterWireless> wirelessList = new ArrayList<>();
    /** The JSON text of the last RT_getWirelessConfig, the base that the Wi-Fi pages edit. */
    public String wirelessConfig = "";

    /** The latest commit of each request; commitMap and actionCommits are the one map. */
    public final Map<Action, ASCommit> actionCommits = new ConcurrentHashMap<>();
    public final Map<Action, ASCommit> commitMap = actionCommits;

    /** The device's requests run one after another on this thread. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ASDevice");
        thread.setDaemon(true);
        return thread;
    });

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password != null ? password : "";
    }

    /** Forgets the session and the requests' results. */
    public void resetStatus() {
        synchronized (lock) {
            dutUtil = null;
            connectionStatus = "";
            loginToken = "";
            status = "";
            actionCommits.clear();
        }
    }

    /** Forgets what was read from the router, keeping its MAC address. */
    public void resetInfo() {
        synchronized (lock) {
            modelName = "";
            productId = "";
            firmwareVersion = "";
            wirelessConfig = "";
            clientList.clear();
            wirelessList.clear();
        }
    }

    private ASCommit submit(Action action, ASCommit commit, Runnable task) {
        if (action != null) {
            actionCommits.put(action, commit);
        }
        worker.execute(task);
        return commit;
    }

    public ASCommit signIn() {
        ASDeviceSignInTask task = new ASDeviceSignInTask();
        task.device = this;
        task.commit = new ASCommit();
        return submit(Action.SignIn, task.commit, task);
    }

    /** The sign-in under the name the setup pages call it by. */
    public ASCommit doSignIn() {
        return signIn();
    }

    /**
     * Opens a session: init, hostAddress (the device's address and port; 1 for https) and
     * authorization with the admin account. The result is DUTUtil's code, and connectionStatus
     * says it in the words the sign-in pages check.
     */
    static void runSignIn(ASDevice device, ASCommit commit) {
        commit.start();
        commit.appendLog("signIn", device.ipAddress + ":" + device.port);
        DUTUtil session = new DUTUtil();
        int ret = session.init("");
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            ret = session.hostAddress(device.ipAddress, device.port, "https".equalsIgnoreCase(device.protocol) ? 1 : 0);
        }
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            ret = session.authorization(device.username, device.password, "");
        }
        device.dutUtil = ret == DUTUtil.DUT_RESULT_SUCCESS ? session : null;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            device.readSessionInfo();
        }
        device.connectionStatus = connectionStatusOf(ret);
        device.connectionState = ret == DUTUtil.DUT_RESULT_SUCCESS ? "Connected" : "";
        commit.code = ret;
        commit.message = ret == DUTUtil.DUT_RESULT_SUCCESS ? "" : DUTUtil.strError(ret);
        commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
    }

    static String connectionStatusOf(int code) {
        switch (code) {
            case DUTUtil.DUT_RESULT_SUCCESS:
                return "Connected";
            case DUTUtil.DUT_RESULT_LOGIN_DENIED:
            case DUTUtil.DUT_RESULT_LOGIN_AUTH_AUTHFAIL:
            case DUTUtil.DUT_RESULT_LOGIN_AUTH_ACCOUNTFAIL:
                return "Auth failed";
            case DUTUtil.DUT_RESULT_LOGIN_AUTH_LOGINLOCK:
                return "Login lock";
            case DUTUtil.DUT_RESULT_LOGIN_ERROR_FORCELOCK:
                return "Force lock";
            case DUTUtil.DUT_RESULT_LOGIN_AUTH_WRONGCAPTCHA:
                return "Need captcha";
            case DUTUtil.DUT_RESULT_COULDNT_RESOLVE_HOST:
            case DUTUtil.DUT_RESULT_COULDNT_CONNECT:
                return "Could not connect";
            case DUTUtil.DUT_RESULT_OPERATION_TIMEDOUT:
                return "Connection timeout";
            default:
                return "Failed";
        }
    }

    public ASCommit requestClientList() {
        ASDeviceGetClientListTask task = new ASDeviceGetClientListTask();
        task.device = this;
        task.commit = new ASCommit();
        return submit(Action.GetClientList, task.commit, task);
    }

    /**
     * RT_getAllClientList answers {"clients": [ {...}, ... ]}, each client keyed by ASClient's
     * field names; the list is replaced with what the router reports (a client listed before
     * stays the same object, see listedClient).
     */
    static void runGetClientList(ASDevice device, ASCommit commit) {
        commit.start();
        commit.appendLog("getClientList", "");
        StringBuilder json = new StringBuilder();
        int ret = device.dutUtil != null ? device.dutUtil.RT_getAllClientList(json) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            try {
                JSONArray clients = new JSONObject(json.toString()).getJSONArray("clients");
                ArrayList<ASClient> list = new ArrayList<>();
                for (int i = 0; i < clients.length(); i++) {
                    list.add(parseClient(clients.getJSONObject(i)));
                }
                device.fillFamilyFields(list);
                // each client's bandwidth limit (qos_bw_rulelist: enable>MAC or IP>download>upload>order), hasInternet while it has one
                for (String rule : device.nvram("qos_bw_rulelist").split("<")) {
                    String[] field = rule.split(">");
                    for (ASClient client : list) {
                        if (field.length > 3 && "1".equals(field[0]) && (field[1].equalsIgnoreCase(client.mac) || field[1].equals(client.ip))) {
                            client.trafficDownStr = field[2];
                            client.trafficUpStr = field[3];
                            client.signalLevel |= field[1].equalsIgnoreCase(client.mac) ? ASClient.TYPE_WIRED : ASClient.TYPE_WIRELESS;
                        }
                    }
                }
                for (ASClient client : list) {
                    client.hasInternet = client.signalLevel != 0;
                }
                list.replaceAll(device::listedClient);
                device.clientList.clear();
                device.clientList.addAll(list);
                // the names given in the app (custom_clientlist) over the router's own
                String names = device.nvram("custom_clientlist");
                device.applyClientNames(names.isEmpty() ? new JSONObject() : new JSONObject(names));
                // the node each client is bound to (sta_binding_list)
                device.readClientBindings();
                // in the order the client list's sort sheet chose
                Collections.sort(device.clientList, ClientComparator.getInstance().comparator);
            } catch (JSONException e) {
                ASLog.e("ASDevice", "client list", e);
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
        }
        commit.code = ret;
        commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
    }

    /**
     * The listed client of the same MAC, given every field of the one read: the pages keep the
     * client they opened with, and it follows the router.
     */
    private ASClient listedClient(ASClient read) {
        for (ASClient known : new ArrayList<>(clientList)) {
            if (known.mac.equalsIgnoreCase(read.mac)) {
                try {
                    for (java.lang.reflect.Field field : ASClient.class.getFields()) {
                        if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                            field.set(known, field.get(read));
                        }
                    }
                    return known;
                } catch (IllegalAccessException e) {
                    return read;
                }
            }
        }
        return read;
    }

    static ASClient parseClient(JSONObject json) {
        ASClient client = new ASClient();
        client.mac = json.optString("mac", client.mac);
        client.uuid = client.mac;
        client.ip = json.optString("ip", client.ip);
        client.deviceName = json.optString("deviceName", client.deviceName);
        client.hostname = json.optString("hostname", client.hostname);
        client.vendor = json.optString("vendor", client.vendor);
        client.online = json.optBoolean("online", client.online);
        client.band = json.optInt("band", client.band);
        client.apMac = json.optString("apMac", client.apMac);
        client.connectionMode = json.optString("connectionMode", client.connectionMode);
        client.isGuest = json.optBoolean("isGuest", client.isGuest);
        client.linkRate = json.optString("linkRate", client.linkRate);
        client.rssi = json.optInt("rssi", client.rssi);
        return client;
    }

    public ASCommit getWirelessConfig() {
        ASDeviceGetWirelessConfigTask task = new ASDeviceGetWirelessConfigTask();
        task.device = this;
        task.commit = new ASCommit();
        return submit(Action.GetWirelessConfig, task.commit, task);
    }

    static void runGetWirelessConfig(ASDevice device, ASCommit commit) {
        commit.start();
        commit.appendLog("getWirelessConfig", "");
        int ret = device.readWirelessConfig();
        commit.code = ret;
        commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
    }

    /** Reads the wl&lt;unit&gt;_* keys into wirelessConfig and one ASRouterWireless per unit. */
    private int readWirelessConfig() {
        StringBuilder json = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.RT_getWirelessConfig(json) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret != DUTUtil.DUT_RESULT_SUCCESS) {
            return ret;
        }
        try {
            JSONObject config = new JSONObject(json.toString());
            ArrayList<ASRouterWireless> list = new ArrayList<>();
            for (int unit = 0; config.has("wl" + unit + "_radio"); unit++) {
                String prefix = "wl" + unit;
                ASRouterWireless wireless = new ASRouterWireless();
                wireless.unit = String.valueOf(unit);
                wireless.prefix = prefix;
                wireless.radio = config.optString(prefix + "_radio");
                wireless.radioEnabled = "1".equals(wireless.radio);
                wireless.ssid = config.optString(prefix + "_ssid");
                wireless.closed = config.optString(prefix + "_closed");
                wireless.authMode = config.optString(prefix + "_auth_mode_x");
                wireless.crypto = config.optString(prefix + "_crypto");
                wireless.wpaPsk = config.optString(prefix + "_wpa_psk");
                list.add(wireless);
            }
            wirelessConfig = json.toString();
            wirelessList.clear();
            wirelessList.addAll(list);
            radioPrefixes.clear();
            for (ASRouterWireless wireless : list) {
                radioPrefixes.add(wireless.prefix);
            }
            nameBands();
            // the bands and their guest networks, as the share page lists them when it opens
            return readGuestNetworks();
        } catch (JSONException e) {
            ASLog.e("ASDevice", "wireless config", e);
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    /** The bands whose auth mode a change moves together (null: each band as its config names it). */
    public JSONObject wlanAuthGroup;

    public void setWlanAuthGroup(JSONObject group) {
        wlanAuthGroup = group;
    }

    public ASCommit setWirelessConfig(JSONObject config) {
        ASDeviceSetWirelessConfigTask task = new ASDeviceSetWirelessConfigTask();
        task.device = this;
        task.commit = new ASCommit();
        task.commit.request = config;
        return submit(null, task.commit, task);
    }

    static void runSetWirelessConfig(ASDevice device, ASCommit commit) {
        device.setWirelessConfig(commit);
    }

    /**
     * Sends commit.request (wl&lt;unit&gt;_* keys) through RT_setWirelessConfig and reads the config
     * back, so wirelessList follows the router.
     */
    public boolean setWirelessConfig(ASCommit commit) {
        synchronized (lock) {
            commit.start();
            commit.appendLog("setWirelessConfig", "");
            int ret = DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (dutUtil != null) {
                ret = dutUtil.RT_setWirelessConfig(commit.request != null ? commit.request.toString() : "{}");
            }
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = readWirelessConfig();
            }
            commit.code = ret;
            commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
            return ret == DUTUtil.DUT_RESULT_SUCCESS;
        }
    }

    public ASCommit applySettings() {
        return applySettings((JSONObject) null);
    }

    public ASCommit applySettings(JSONObject settings) {
        ASDeviceApplySettingsTask task = new ASDeviceApplySettingsTask();
        task.device = this;
        task.commit = new ASCommit();
        task.commit.request = settings;
        return submit(null, task.commit, task);
    }

    static void runApplySettings(ASDevice device, ASCommit commit) {
        device.applySettings(commit);
    }

    /**
     * Writes commit.request's name/value pairs (none for null) through RT_setNVRAM and has the
     * router apply them.
     */
    public boolean applySettings(ASCommit commit) {
        return sendSettings(commit, "apply");
    }

    public ASCommit commitSettings(JSONObject settings) {
        ASDeviceCommitSettingsTask task = new ASDeviceCommitSettingsTask();
        task.device = this;
        task.commit = new ASCommit();
        task.commit.request = settings;
        return submit(null, task.commit, task);
    }

    /** Writes the name/value pairs and has the router save them without restarting a service. */
    static void runCommitSettings(ASDevice device, ASCommit commit) {
        device.sendSettings(commit, "commit");
    }

    private boolean sendSettings(ASCommit commit, String action) {
        synchronized (lock) {
            commit.start();
            commit.appendLog(action + "Settings", "");
            return done(commit, setNvram(commit.request != null ? commit.request : new JSONObject(), action));
        }
    }

    // ---- end: engine core: session, discovery, sign-in, clients, wireless ----


    // ---- members for: shared UI pieces ----

    // AiProtection (wizard/AiProtectionFeature and the security sheets): what the router's two
    // engines offer (rc_support bwdpi, wrs_mals, wrs_vp, wrs_cc and their *_page web pages; nvram
    // ark_ver and rc_support ark_mals, ark_adblock, ark_tracker, ark_ids), each feature's switch
    // (nvram wrs_*_enable, ark_*_enable), the blocked counts (wrs_*_count), the signature
    // (bwdpi_sig_ver, bwdpi_sig_ts in epoch seconds) and whether the model blocks it
    // (nvram wrs_block, non-zero).
    public boolean bwdpiSupported = false;
    public boolean malsSupported = false;
    public boolean vpSupported = false;
    public boolean ccSupported = false;
    public boolean malsPageSupported = false;
    public boolean vpPageSupported = false;
    public boolean ccPageSupported = false;
    public boolean malsEnabled = false;
    public boolean vpEnabled = false;
    public boolean ccEnabled = false;
    public int malsBlockedCount = 0;
    public int vpBlockedCount = 0;
    public int ccBlockedCount = 0;
    public int arkVersion = 0;
    public int arkMalsSupport = 0;
    public int arkAdblockSupport = 0;
    public int arkTrackerSupport = 0;
    public int arkIdsSupport = 0;
    public boolean arkMalsEnabled = false;
    public boolean arkAdblockEnabled = false;
    public boolean arkTrackerEnabled = false;
    public boolean arkIdsEnabled = false;
    public int aiProtectionBlockFlag = 0;
    public String bwdpiSignatureVersion = "";
    public String bwdpiSignatureTimestamp = "";
    /** The AiProtection switches set (setBwdpiSettings) and not yet sent (commitBwdpiSettings). */
    private final JSONObject bwdpiSettings = new JSONObject();

    private void readBwdpi() {
        bwdpiSupported = hasRcSupport("bwdpi");
        malsSupported = hasRcSupport("wrs_mals");
        vpSupported = hasRcSupport("wrs_vp");
        ccSupported = hasRcSupport("wrs_cc");
        malsPageSupported = hasRcSupport("wrs_mals_page");
        vpPageSupported = hasRcSupport("wrs_vp_page");
        ccPageSupported = hasRcSupport("wrs_cc_page");
        aiProtectionEnabled = "1".equals(nvram("wrs_protect_enable"));
        malsEnabled = "1".equals(nvram("wrs_mals_enable"));
        vpEnabled = "1".equals(nvram("wrs_vp_enable"));
        ccEnabled = "1".equals(nvram("wrs_cc_enable"));
        arkVersion = intOf(nvram("ark_ver"));
        arkMalsSupport = hasRcSupport("ark_mals") ? 1 : 0;
        arkAdblockSupport = hasRcSupport("ark_adblock") ? 1 : 0;
        arkTrackerSupport = hasRcSupport("ark_tracker") ? 1 : 0;
        arkIdsSupport = hasRcSupport("ark_ids") ? 1 : 0;
        arkMalsEnabled = "1".equals(nvram("ark_mals_enable"));
        arkAdblockEnabled = "1".equals(nvram("ark_adblock_enable"));
        arkTrackerEnabled = "1".equals(nvram("ark_tracker_enable"));
        arkIdsEnabled = "1".equals(nvram("ark_ids_enable"));
        aiProtectionBlockFlag = intOf(nvram("wrs_block"));
        bwdpiSignatureVersion = nvram("bwdpi_sig_ver");
        bwdpiSignatureTimestamp = nvram("bwdpi_sig_ts");
    }

    /** Keeps the AiProtection switches ({"wrs_mals_enable": "1", ...}) for commitBwdpiSettings. */
    public void setBwdpiSettings(JSONObject settings) {
        synchronized (bwdpiSettings) {
            for (String key : namesOf(settings)) {
                try {
                    bwdpiSettings.put(key, settings.get(key));
                } catch (JSONException e) {
                    ASLog.e("ASDevice", "setBwdpiSettings", e);
                }
            }
        }
    }

    /** Sends the switches set before (and request's pairs), has the router apply them and reads them back. */
    public ASCommit commitBwdpiSettings(JSONObject request) {
        JSONObject pairs = new JSONObject();
        synchronized (bwdpiSettings) {
            for (String key : namesOf(bwdpiSettings)) {
                try {
                    pairs.put(key, bwdpiSettings.remove(key));
                } catch (JSONException e) {
                    ASLog.e("ASDevice", "commitBwdpiSettings", e);
                }
            }
        }
        if (request != null) {
            for (String key : namesOf(request)) {
                try {
                    pairs.put(key, request.get(key));
                } catch (JSONException e) {
                    ASLog.e("ASDevice", "commitBwdpiSettings", e);
                }
            }
        }
        return change("commitBwdpiSettings", pairs, "apply", this::readBwdpi);
    }

    /** Reads AiProtection's support, switches and signature (the commit is GetBWDPIStatus's). */
    public ASCommit requestBwdpiStatus(boolean force) {
        return query(Action.GetBWDPIStatus, "requestBwdpiStatus", () -> {
            readBwdpi();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** Reads the blocked counts of the malicious-site, infected-device and two-way protection. */
    public ASCommit requestProtectionData() {
        return query(null, "requestProtectionData", () -> {
            malsBlockedCount = intOf(nvram("wrs_mals_count"));
            vpBlockedCount = intOf(nvram("wrs_vp_count"));
            ccBlockedCount = intOf(nvram("wrs_cc_count"));
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    // The move to the new AiProtection engine (dialog/ArkMigrationNoticeDlg): what changes (nvram
    // ark_opensource_fw, ark_ce_func: "1"), how far the move is (ark_migration_state, 2 done) and
    // whether the app's notice of it is turned off (the app's own setting, kept on the router as
    // app_ark_notice_off).
    public boolean arkOpenSourceFirmware = false;
    public boolean arkCeFunction = false;
    public int arkMigrationState = 0;
    public boolean arkNoticeDisabled = false;

    private void readArkMigration() {
        arkOpenSourceFirmware = "1".equals(nvram("ark_opensource_fw"));
        arkCeFunction = "1".equals(nvram("ark_ce_func"));
        arkMigrationState = intOf(nvram("ark_migration_state"));
        arkNoticeDisabled = "1".equals(nvram("app_ark_notice_off"));
    }

    /** Saves the app's own settings for this router (arkNoticeDisabled) on it, on the calling thread. */
    public boolean commitAppSettings(ASCommit commit) {
        commit.start();
        return done(commit, setNvram(pairs("app_ark_notice_off", arkNoticeDisabled ? "1" : "0"), "commit"));
    }

    // The wireless access list (wizard/ACLFeature): its entries as the router counts them
    // (nvram acl_node_count, acl_client_count) against its limit (acl_max, 64 when not given),
    // and how the firmware splits it (rc_support acl_split, acl_node_only, acl_shared).
    public boolean aclSplitLimit = false;
    public boolean aclNodeLimitOnly = false;
    public boolean aclSharedLimit = false;
    public int aclNodeCount = 0;
    public int aclClientCount = 0;
    public int aclMaxCount = 64;

    private void readAcl() {
        aclSplitLimit = hasRcSupport("acl_split");
        aclNodeLimitOnly = hasRcSupport("acl_node_only");
        aclSharedLimit = hasRcSupport("acl_shared");
        aclNodeCount = intOf(nvram("acl_node_count"));
        aclClientCount = intOf(nvram("acl_client_count"));
        int max = intOf(nvram("acl_max"));
        aclMaxCount = max > 0 ? max : 64;
    }

    // 6 GHz AFC (util/AfcUtil): support (rc_support afc), on or off (nvram afc_enable "1"), linked
    // to the AFC server (afc_link_state, 0 not linked), the status code (afc_status, "" none),
    // the bandwidth chosen (afc_bw: "20" ... "320", "auto"), those offered and those the AFC
    // server recommends (afc_bw_list, afc_bw_recommend: space separated).
    public int afcSupport = 0;
    public String afcEnable = "";
    public int afcLinkState = 0;
    public String afcStatus = "";
    public String selectedChannelWidth = "";
    public final ArrayList<String> channelWidthOptions = new ArrayList<>();
    public final ArrayList<String> recommendedChannelWidths = new ArrayList<>();

    private void readAfc() {
        afcSupport = hasRcSupport("afc") ? 1 : 0;
        afcEnable = nvram("afc_enable");
        afcLinkState = intOf(nvram("afc_link_state"));
        afcStatus = nvram("afc_status");
        selectedChannelWidth = nvram("afc_bw");
        ArrayList<String> options = wordsOf(nvram("afc_bw_list"));
        ArrayList<String> recommended = wordsOf(nvram("afc_bw_recommend"));
        synchronized (lock) {
            channelWidthOptions.clear();
            channelWidthOptions.addAll(options);
            recommendedChannelWidths.clear();
            recommendedChannelWidths.addAll(recommended);
        }
    }

    private static ArrayList<String> wordsOf(String text) {
        ArrayList<String> words = new ArrayList<>();
        for (String word : text.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** One nvram value (JSON text, e.g. afc_info_json) into commit.message and, when an object, commit.response. */
    public ASCommit queryJson(String name) {
        return request(null, "queryJson", commit -> {
            commit.message = nvram(name);
            if (commit.message.trim().startsWith("{")) {
                commit.response = new JSONObject(commit.message);
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** Saves the AFC switch ({"enable"}: afc_enable), then reads the AFC state back; a location goes to sendAfcLocation. */
    public ASCommit commitJson(JSONObject json) {
        if (json.has("latitude")) {
            return sendAfcLocation(json);
        }
        return change("commitJson", pairs("afc_enable", json.optString("enable")), "commit", this::readAfc);
    }

    /** Saves the 6 GHz band's bandwidth ({"6g1": "160"}, afc_bw); the router takes it when restart_bcm_afc runs. */
    public ASCommit setWirelessBandwidth6G(JSONObject json) {
        return change("setWirelessBandwidth6G", pairs("afc_bw", json.optString("6g1")), "commit", this::readAfc);
    }

    /** Sends the phone's location for AFC (sendAfcLocation). */
    public ASCommit requestJson(JSONObject json) {
        return commitJson(json);
    }

    public ASCommit requestStatus() {
        return query(null, "requestStatus", () -> {
            readAfc();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** The AFC state with the 6 GHz bands' count (the second band's page). */
    public ASCommit requestSecondaryStatus() {
        return query(null, "requestSecondaryStatus", () -> {
            readAfc();
            band6gCount = intOf(nvram("band6g_count"));
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** Reads the bandwidths again (the commit is GetWirelessBandwidth's). */
    public ASCommit requestRefresh() {
        return query(Action.GetWirelessBandwidth, "requestRefresh", () -> {
            readAfc();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    // AiMesh optimization (wizard/AiMeshFeature, dialogBottomSheet/OptimizationStatusDialog): the
    // router's detection result (nvram amas_opt_result: 1 the nodes need a reconnect first, 2 ready
    // to optimize) and the run's stage (amas_opt_status, JSON {"opt_stage": 0 none ... 10 done,
    // "ads_pair": [{"mac", "model_name", "progress", "status"}]}).
    public int optStage = 0;
    public int optResultType = 0;

    /** Reads the optimization's status into commit.response and optStage, on the calling thread. */
    public boolean queryOptStatus(ASCommit commit) {
        commit.start();
        if (dutUtil == null) {
            return done(commit, DUTUtil.DUT_RESULT_NOT_LOGGED);
        }
        try {
            String text = nvram("amas_opt_status");
            commit.response = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            optStage = commit.response.optInt("opt_stage", 0);
            return done(commit, DUTUtil.DUT_RESULT_SUCCESS);
        } catch (JSONException e) {
            return done(commit, DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
        }
    }

    /** Has the router check whether its nodes can be optimized; optResultType follows. */
    public ASCommit startOptDetect() {
        return change("startOptDetect", pairs("amas_opt_detect", "1"), "apply",
                () -> optResultType = intOf(nvram("amas_opt_result")));
    }

    /** Starts the optimization of commit.request's {"device_list"} (empty: every node), on the calling thread. */
    public boolean startOptimization(ASCommit commit) {
        commit.start();
        String list = commit.request != null ? String.valueOf(commit.request.optJSONArray("device_list")) : "[]";
        return done(commit, setNvram(pairs("amas_opt_start", list), "apply"));
    }

    // Wi-Fi protected setup, UPnP, DMZ, access from the WAN and port features (the security
    // sheets): nvram wps_enable (wps_support "1" when the router offers it without WPA3 only),
    // wan<unit>_upnp_enable, dmz_ip (DMZ on while set), misc_http_x, misc_ping_x, autofw_enable_x
    // and vts_enable_x. Settings are kept (set*Settings) and sent by startCommit, which applies
    // them (the router restarts the service) when the restart flag is set.
    public String wpsSupportFlag = "";
    public boolean wpsEnabled = false;
    public boolean upnpEnabled = false;
    /** {"wan0_upnp_enable": ..., "wan1_upnp_enable": ...} as the router holds them. */
    public String upnpStatusJson = "{}";
    public boolean dmzEnabled = false;
    public boolean miscHttpEnabled = false;
    public boolean miscPingEnabled = false;
    public boolean autofwEnabled = false;
    public boolean vtsEnabled = false;
    private final JSONObject pendingSecuritySettings = new JSONObject();
    private boolean restartFlag = false;

    private void readSecurity() {
        wpsSupportFlag = nvram("wps_support");
        wpsEnabled = "1".equals(nvram("wps_enable"));
        JSONObject upnp = new JSONObject();
        try {
            upnp.put("wan0_upnp_enable", nvram("wan0_upnp_enable"));
            String wan1 = nvram("wan1_upnp_enable");
            if (!wan1.isEmpty()) {
                upnp.put("wan1_upnp_enable", wan1);
            }
        } catch (JSONException e) {
            ASLog.e("ASDevice", "upnp", e);
        }
        upnpStatusJson = upnp.toString();
        upnpEnabled = "1".equals(upnp.optString("wan0_upnp_enable"));
        dmzEnabled = !nvram("dmz_ip").isEmpty();
        miscHttpEnabled = "1".equals(nvram("misc_http_x"));
        miscPingEnabled = "1".equals(nvram("misc_ping_x"));
        autofwEnabled = "1".equals(nvram("autofw_enable_x"));
        vtsEnabled = "1".equals(nvram("vts_enable_x"));
        readPortForwardings();
    }

    private void keepSecuritySettings(JSONObject settings) {
        synchronized (pendingSecuritySettings) {
            for (String key : namesOf(settings)) {
                try {
                    pendingSecuritySettings.put(key, settings.get(key));
                } catch (JSONException e) {
                    ASLog.e("ASDevice", "settings", e);
                }
            }
        }
    }

    public void setUpnpSettings(JSONObject settings) {
        keepSecuritySettings(settings);
    }

    public void setWpsSettings(JSONObject settings) {
        keepSecuritySettings(settings);
    }

    /** Whether the next startCommit has the router apply (restart) what it sends. */
    public void setRestartFlag(boolean restart) {
        restartFlag = restart;
    }

    /** Sends the settings kept before (and request's pairs); the security state follows. */
    public ASCommit startCommit(JSONObject request) {
        JSONObject pairs = new JSONObject();
        try {
            synchronized (pendingSecuritySettings) {
                for (String key : namesOf(pendingSecuritySettings)) {
                    pairs.put(key, pendingSecuritySettings.remove(key));
                }
            }
            if (request != null) {
                for (String key : namesOf(request)) {
                    pairs.put(key, request.get(key));
                }
            }
        } catch (JSONException e) {
            ASLog.e("ASDevice", "startCommit", e);
        }
        return change("startCommit", pairs, restartFlag ? "apply" : "commit", this::readSecurity);
    }

    /** Reads the WPS (and the other security) state again. */
    public ASCommit updateWpsStatus() {
        return query(null, "updateWpsStatus", () -> {
            readSecurity();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** Writes the DMZ pairs ({"dmz_ip": ...}) and has the router apply them. */
    public ASCommit setDmzSettings(JSONObject settings) {
        return change("setDmzSettings", settings, "apply", this::readSecurity);
    }

    public void setDmzEnabled(boolean enabled) {
        dmzEnabled = enabled;
    }

    /** Saves the pairs of the WAN access and port features ({"misc_http_x": "1"}, ...). */
    public ASCommit setSecurityParams(JSONObject settings) {
        return change("setSecurityParams", settings, "commit", this::readSecurity);
    }

    /** Has the router restart its firewall, so that the saved security settings take effect. */
    public ASCommit restartSecurityService(boolean wait) {
        return change("restartSecurityService", pairs("rc_service", "restart_firewall"), "apply", this::readSecurity);
    }

    // Port forwarding (util/IGFeature, GameProfileUtils): on or off (nvram vts_enable_x) and the
    // rules (vts_rulelist: "<name>port>localIp>localPort>protocol>source" per rule).
    public boolean portForwardingEnabled = false;
    public final ArrayList<ASPortForwarding> portForwardings = new ArrayList<>();

    private void readPortForwardings() {
        portForwardingEnabled = "1".equals(nvram("vts_enable_x"));
        ArrayList<ASPortForwarding> list = new ArrayList<>();
        for (String entry : nvram("vts_rulelist").split("<")) {
            if (entry.isEmpty()) {
                continue;
            }
            String[] fields = entry.split(">", -1);
            ASPortForwarding rule = new ASPortForwarding();
            rule.serviceName = fields[0];
            rule.portRange = fields.length > 1 ? fields[1] : "";
            rule.localIp = fields.length > 2 ? fields[2] : "";
            rule.localPort = fields.length > 3 ? fields[3] : "";
            rule.protocol = fields.length > 4 ? fields[4] : "";
            // the setup page sends the protocol as its index into the names ("0"); open NAT names it ("BOTH")
            rule.protocolIndex = rule.protocol.matches("\\d+") ? rule.protocol : "";
            rule.sourceTarget = fields.length > 5 ? fields[5] : "";
            list.add(rule);
        }
        synchronized (lock) {
            portForwardings.clear();
            portForwardings.addAll(list);
        }
    }

    /**
     * {"profile": [{"index" (-1 adds the rule), "servicename", "portrange", "sourcetarget", "localip",
     * "localport", "protocol"}]}: sets those rules in the router's list and applies it.
     */
    public ASCommit updatePortForwarding(JSONObject request) {
        return setPortForwarding(request);
    }

    public ArrayList<ASPortForwarding> getPortForwardingList() {
        synchronized (lock) {
            return new ArrayList<>(portForwardings);
        }
    }

    // QoS quick settings (dialogBottomSheet/QuickSettingQoSQoEDialog): the China boost mode
    // (rc_support cn_boost, nvram cn_boost_enable 1 on), QoS offered (rc_support qos) and the QoS
    // engine's state (nvram qos_entity_status, 0 working).
    public boolean cnBoostSupported = false;
    public int cnBoostState = 0;
    public boolean qosSupported = false;
    public int entityStatus = 0;
    /** The QoE profile the router runs (nvram qoe_mode: 2 ... 5). */
    public int qoeMode = 0;

    private void readQosState() {
        cnBoostSupported = hasRcSupport("cn_boost");
        cnBoostState = intOf(nvram("cn_boost_enable"));
        qosSupported = hasRcSupport("qos");
        entityStatus = intOf(nvram("qos_entity_status"));
        qoeMode = intOf(nvram("qoe_mode"));
    }

    public ASCommit setCnBoost(boolean enabled) {
        return change("setCnBoost", pairs("cn_boost_enable", enabled ? "1" : "0"), "commit", this::readQosState);
    }

    /** Has the router restart QoS, so that the saved QoS settings take effect. */
    public ASCommit restartQosService(JSONObject request) {
        return change("restartQosService", pairs("rc_service", "restart_qos"), "apply", this::readQosState);
    }

    // The icons chosen for the router and its nodes (dialogBottomSheet/RouterIconDialog): nvram
    // custom_icon_list, {mac: {"name": product id of the icon}}.
    public String iconProductId = "";
    private final JSONObject pendingIcons = new JSONObject();

    private void readIcons() {
        JSONObject icons;
        try {
            String text = nvram("custom_icon_list");
            icons = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            icons = new JSONObject();
        }
        iconProductId = iconOf(icons, macAddress);
        synchronized (lock) {
            for (ASDevice node : nodeList) {
                node.iconProductId = iconOf(icons, node.macAddress);
            }
        }
    }

    private static String iconOf(JSONObject icons, String mac) {
        for (String key : namesOf(icons)) {
            JSONObject icon = icons.optJSONObject(key);
            if (key.equalsIgnoreCase(mac) && icon != null) {
                return icon.optString("name");
            }
        }
        return "";
    }

    /** Keeps {mac: {"name": product id}} for commitIconSettings. */
    public void setIconSettings(JSONObject icons) {
        synchronized (pendingIcons) {
            for (String key : namesOf(icons)) {
                try {
                    pendingIcons.put(key, icons.get(key));
                } catch (JSONException e) {
                    ASLog.e("ASDevice", "setIconSettings", e);
                }
            }
        }
    }

    /** Adds the icons kept before to the router's list; the devices' iconProductId follow. */
    public ASCommit commitIconSettings() {
        JSONObject changes = new JSONObject();
        synchronized (pendingIcons) {
            for (String key : namesOf(pendingIcons)) {
                try {
                    changes.put(key, pendingIcons.remove(key));
                } catch (JSONException e) {
                    ASLog.e("ASDevice", "commitIconSettings", e);
                }
            }
        }
        return request(null, "commitIconSettings", commit -> {
            String text = nvram("custom_icon_list");
            JSONObject icons = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            for (String key : namesOf(changes)) {
                icons.put(key, changes.get(key));
            }
            int ret = setNvram(pairs("custom_icon_list", icons.toString()), "commit");
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                readIcons();
            }
            return ret;
        });
    }

    // Client names (dialog/EditDeviceNameDialog): the names given in the app, kept on the router
    // as nvram custom_clientlist ({mac: {"name"}}); the firmware checks names as the Skylark
    // firmware does (rc_support skylark).
    public boolean isSkylarkFW = false;

    /** Adds {mac: {"name"}} to the router's names; the listed clients take them. */
    public ASCommit updateClientNames(JSONObject names) {
        return request(null, "updateClientNames", commit -> {
            String text = nvram("custom_clientlist");
            JSONObject all = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            for (String key : namesOf(names)) {
                all.put(key, names.get(key));
            }
            int ret = setNvram(pairs("custom_clientlist", all.toString()), "commit");
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                applyClientNames(all);
            }
            return ret;
        });
    }

    private void applyClientNames(JSONObject names) {
        for (ASClient client : new ArrayList<>(clientList)) {
            for (String key : namesOf(names)) {
                JSONObject entry = names.optJSONObject(key);
                if (entry != null && key.equalsIgnoreCase(client.mac) && !entry.optString("name").isEmpty()) {
                    client.deviceName = entry.optString("name");
                }
            }
        }
    }

    public ASCommit refreshClientList() {
        return requestClientList();
    }

    /** The names given in the app over the list the router reported. */
    public ASCommit refreshClientNames() {
        return request(null, "refreshClientNames", commit -> {
            String text = nvram("custom_clientlist");
            applyClientNames(text.isEmpty() ? new JSONObject() : new JSONObject(text));
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    public ASCommit refreshClientInfo() {
        return refreshClientNames();
    }

    // The beta firmware path and the remote diagnostics log (dialog/EditLiveUpdateFirmwarePathDialog):
    // nvram fw_beta_path (0 default, 1, 2) into betaFirmwarePathType with the last set's code
    // (pathStatus), and conn_diag_remote_log (1 on) with its interval.
    public int pathStatus = 0;
    public int remoteLogEnabled = 0;

    public ASCommit getLiveUpdatePath() {
        return query(null, "getLiveUpdatePath", () -> {
            betaFirmwarePathType = intOf(nvram("fw_beta_path"));
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** {"value": 0|1|2}: the firmware path that the next firmware check uses. */
    public ASCommit setLiveUpdatePath(JSONObject json) {
        return request(null, "setLiveUpdatePath", commit -> {
            int ret = setNvram(pairs("fw_beta_path", String.valueOf(json.optInt("value"))), "commit");
            pathStatus = ret;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                betaFirmwarePathType = json.optInt("value");
            }
            return ret;
        });
    }

    public ASCommit getRemoteLog() {
        return query(null, "getRemoteLog", () -> {
            remoteLogEnabled = intOf(nvram("conn_diag_remote_log"));
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** {"enable": 0|1, "interval_sec"}: the router sends its diagnostics log while on. */
    public ASCommit setRemoteLog(JSONObject json) {
        JSONObject values = pairs("conn_diag_remote_log", String.valueOf(json.optInt("enable")),
                "conn_diag_remote_log_interval", String.valueOf(json.optInt("interval_sec")));
        return change("setRemoteLog", values, "apply", () -> remoteLogEnabled = intOf(nvram("conn_diag_remote_log")));
    }

    // DDNS as the Instant Guard checks see it (util/InstantGuardDdnsChecker): the name and the
    // settings' JSON, taken from what readDdns read (updateDdnsInfo).
    public String routerDdnsHostname = "";
    public String routerDdnsJsonString = "";

    public void updateDdnsInfo() {
        routerDdnsHostname = ddnsHostName;
        try {
            routerDdnsJsonString = new JSONObject().put("ddns_enable_x", ddnsEnable).put("ddns_server_x", ddnsServer)
                    .put("ddns_hostname_x", ddnsHostName).put("asusddns_reg", ddnsRegistered).toString();
        } catch (JSONException e) {
            routerDdnsJsonString = "";
        }
    }

    // The WAN as Instant Guard checks it (util/IGFeature, util/ClientUtil): the internet link
    // (nvram link_internet, 2 connected), the WAN cable and primary WAN (wan0_plugin,
    // wans_primary), the public IP state (wan0_realip_state, 3 public), and the WANs' use
    // (wan0_enable, wan1_enable; wan<unit>_state_t 2 connected).
    public String routerWanLinkInternetStatus = "";
    public int remoteLinkInternet = 0;
    public String remoteWanPlugIn = "";
    public String remoteWanPrimary = "";
    public int ipState = 0;
    public boolean primaryEnabled = false;
    public boolean primaryActive = false;
    public boolean secondaryEnabled = false;
    public int secondaryActiveCount = 0;

    private void readWanState() {
        routerWanLinkInternetStatus = nvram("link_internet");
        remoteLinkInternet = intOf(routerWanLinkInternetStatus);
        remoteWanPlugIn = nvram("wan0_plugin");
        remoteWanPrimary = nvram("wans_primary");
        ipState = intOf(nvram("wan0_realip_state"));
        primaryEnabled = !"0".equals(nvram("wan0_enable"));
        primaryActive = "2".equals(nvram("wan0_state_t"));
        secondaryEnabled = "1".equals(nvram("wan1_enable"));
        secondaryActiveCount = "2".equals(nvram("wan1_state_t")) ? 1 : 0;
    }

    // The wireless MAC filter (util/MacFilterUtil): nvram wl0_macmode (0 disabled, 1 allow,
    // 2 deny) and its list (wl0_maclist_x, "<mac" per entry).
    public int macFilterMode = 0;
    public int macFilterBlockCount = 0;

    private void readMacFilter() {
        macFilterMode = intOf(nvram("wl0_macmode"));
        int count = 0;
        for (String entry : nvram("wl0_maclist_x").split("<")) {
            count += entry.isEmpty() ? 0 : 1;
        }
        macFilterBlockCount = count;
    }

    // The nodes' backhaul (dialogBottomSheet/GuideBackhaulPriorityDialog): the router routes
    // through more than one hop (rc_support extend_route) and each node's hop (its
    // cfg_clientlist entry's "level", 1 next to the router); a node that came back after a
    // reboot ("rebooted", for the firmware upgrade's result).
    public boolean extendRouteSupported = false;
    public int meshLevel = 1;
    public boolean rebooted = false;

    private void readNodeLevels() {
        extendRouteSupported = hasRcSupport("extend_route");
        JSONArray nodes = readNodeArray();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject json = nodes.optJSONObject(i);
            ASDevice node = json != null ? findNodeByMac(json.optString("mac")) : null;
            if (node != null) {
                node.meshLevel = json.optInt("level", 1);
                node.rebooted = json.optBoolean("rebooted", false);
            }
        }
    }

    // The app's update in China (wizard/CNUpdateFeature, dialog/AppUpdateDialog): the router's
    // live update server answers the newest app of a channel (nvram <channel>_app_ver_code,
    // _app_ver, _app_desc; the beta ones with _beta).
    public String cnAppVersionCode = "";
    public String appUpdateVersion = "";
    public String appUpdateDescription = "";

    public ASCommit checkAppUpdate(String channel, boolean release) {
        String prefix = channel + (release ? "" : "_beta");
        return query(null, "checkAppUpdate", () -> {
            cnAppVersionCode = nvram(prefix + "_app_ver_code");
            appUpdateVersion = nvram(prefix + "_app_ver");
            appUpdateDescription = nvram(prefix + "_app_desc");
            return cnAppVersionCode.isEmpty() ? DUTUtil.DUT_RESULT_NOT_FOUND_DATA : DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** Leaves the router's setup wizard: the router counts as set up (RT_enableXSetting). */
    public ASCommit skipSetup(JSONObject request) {
        return query(null, "skipSetup", () -> dutUtil.RT_enableXSetting());
    }

    /** Has the router restart its FTP server, so that the saved FTP settings take effect. */
    public ASCommit restartFtpService() {
        return change("restartFtpService", pairs("rc_service", "restart_ftpd"), "apply", null);
    }

    /** Has the router restart its Samba server, so that the saved sharing settings take effect. */
    public ASCommit restartSambaService() {
        return change("restartSambaService", pairs("rc_service", "restart_samba"), "apply", null);
    }

    /** Actions the router still has to run before a change takes effect ("reboot"), as a request learns of them. */
    public final java.util.Set<String> pendingActions = ConcurrentHashMap.newKeySet();

    // The clients with an internet-time rule (nvram MULTIFILTER_MAC, ">" separated) and their
    // count, against the router's limit of 16 (dialog/FamilyMembersDeviceEditDialog).
    public final ArrayList<String> timeRuleClients = new ArrayList<>();
    public int timeRuleCount = 0;

    private void readTimeRules() {
        ArrayList<String> macs = new ArrayList<>();
        for (String mac : nvram("MULTIFILTER_MAC").split(">")) {
            if (!mac.isEmpty()) {
                macs.add(mac);
            }
        }
        synchronized (lock) {
            timeRuleClients.clear();
            timeRuleClients.addAll(macs);
            timeRuleCount = macs.size();
        }
    }

    /** The Wi-Fi driver's status code (nvram wl_status_code), for the region feedback mail. */
    public String wifiStatusCode = "";
    /** Whether the person keeps remote management of this router on (the app's own choice, kept with the router list). */
    public boolean remoteManagementEnabled = true;

    // On a v6plus (MAP-E) WAN (nvram wan0_proto v6plus) only a share of the ports reaches the
    // router: the features that need others are named in the v6plus notice
    // (dialogBottomSheet/V6PlusAlertDialog): port forwarding rules, open NAT (game_vts_rulelist)
    // and web access from the WAN.
    public boolean v6plusPortForwardingAlert = false;
    public boolean v6plusOpenNatAlert = false;
    public boolean v6plusAccessConfigAlert = false;

    private void readV6plusAlerts() {
        boolean v6plus = "v6plus".equals(nvram("wan0_proto"));
        v6plusPortForwardingAlert = v6plus && portForwardingEnabled && !portForwardings.isEmpty();
        v6plusOpenNatAlert = v6plus && !nvram("game_vts_rulelist").isEmpty();
        v6plusAccessConfigAlert = v6plus && miscHttpEnabled;
    }

    /**
     * Reads what the shared pages show of the router (AiProtection, the AFC, the access list, the
     * security switches, port forwarding, QoS, icons, WAN, MAC filter, node hops), with its
     * configuration.
     */
    private void readSharedUiState() {
        readBwdpi();
        readArkMigration();
        readAcl();
        readAfc();
        readSecurity();
        readQosState();
        readIcons();
        readWanState();
        readMacFilter();
        readNodeLevels();
        readTimeRules();
        readV6plusAlerts();
        wifiStatusCode = nvram("wl_status_code");
        isSkylarkFW = hasRcSupport("skylark");
    }

    // ---- end: shared UI pieces ----


    // ---- members for: the start: MainActivity ----
    /** The app's own push settings for this router (NotificationFragment's B switches), kept by MainActivity. */
    public boolean pnsMasterEnabled;
    public boolean pnsOverallEnabled;
    public boolean pushTopicEnabled;
    public boolean accountBindingTopicEnabled;

    /** The prefixes of the wireless units' nvram keys (wl0_ssid …), as guest network indexes name them ("wl1.3"). */
    public static final String wl0 = "wl0";
    public static final String wl1 = "wl1";
    public static final String wl2 = "wl2";
    public static final String wl3 = "wl3";

    /** The router's feature list (nvram rc_support, names separated by spaces), read by loadConfig. */
    public String rcSupport = "";
    /** The territory code (nvram territory_code, e.g. "US/01") and the Wi-Fi country code (wl0_country_code). */
    public String region = "";
    public String ccCode = "";
    /** The customised firmware's code (nvram odmpid, "" for the standard one). */
    public String productCode = "";
    /** The app API levels the firmware serves (nvram rc_support's companions app_api_level, avs_api_level). */
    public int apiLevel = 0;
    public int avsApiLevel = 0;
    /** The router's quick-support id (nvram qs_id), for the drawer's support page. */
    public String supportId = "";
    /** The VPN client is set on the router's own page (vpnc.html): firmware with VPN Fusion. */
    public boolean vpnClientWebUi = false;
    /** The router's own host name for its web page (nvram lan_hostname). */
    public String hostname = "";
    public boolean expertWiFiSupported = false;
    /** The product level, 5 for the newest family. */
    public int level = 0;

    // The router in the cloud account: its id there and the account it is bound to (both set by
    // AiHomeEngine.updateAccountDevicesInThread from the account's cloud list).
    public String deviceId = "";
    public String ownerAccountId = "";
    /** Its place in engine.devices, for the drawer's account list. */
    public long sortIndex = 0;
    /** The model's icon, loaded once for the drawer. */
    public android.graphics.Bitmap iconBitmap;
    /** A notice card, a badge in the drawer, a newer firmware: set where the app learns of them. */
    public boolean hasNotice = false;
    public boolean hasBadge = false;
    public boolean hasFirmwareUpdate = false;
    /** The remote session's tokens (cleared so that the next sign-in starts anew). */
    public String accessToken = "";
    public String refreshToken = "";
    public String sessionTicket = "";
    /** The session's id and the sign-in retries, cleared when the app switches to this router. */
    public String sessionId = "";
    public int retryCount = 0;

    public boolean hasRcSupport(String feature) {
        for (String name : rcSupport.split(" ")) {
            if (name.equals(feature)) {
                return true;
            }
        }
        return false;
    }

    /** The product family that picks the app theme ("GT", "ZenWiFi", "Router" …). */
    public String getProductSeries() {
        return ASProductDatabase.getProductCategory(modelName);
    }

    /**
     * Loads the router's configuration on the device's worker: signs in first when no session is
     * open, then reads the feature list, codes and mode (the commit's end tells the screens).
     */
    public ASCommit loadConfig() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            if (dutUtil == null) {
                runSignIn(this, new ASCommit());
            }
            commit.start();
            commit.appendLog("loadConfig", macAddress);
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                readConfig();
            }
            done(commit, ret);
        });
    }

    private void readConfig() {
        rcSupport = nvram("rc_support").trim();
        region = nvram("territory_code");
        ccCode = nvram("wl0_country_code");
        productCode = nvram("odmpid");
        expertWiFiSupported = ASProductDatabase.isExpertWiFi(modelName);
        apiLevel = intOf(nvram("app_api_level"));
        featureVersion = nvram("app_api_level");
        avsApiLevel = intOf(nvram("avs_api_level"));
        supportId = nvram("qs_id");
        hostname = nvram("lan_hostname");
        operationMode = intOf(nvram("sw_mode")) - 1;
        readAiProtectionSupport();
        readAiProtection();
        vpnClientWebUi = hasRcSupport("vpn_fusion");
        wifi8Support = hasRcSupport("11BN") ? 1 : 0;
        wifi6Support = hasRcSupport("11AX");
        axSupport = ASProductDatabase.isWifi6Model(modelName);
        readFamily();
        readParentalControlClients();
        getRemoteConnection(new ASCommit());
        pnsSupport = hasRcSupport("pns") ? 1 : 0;
        authAccountSupported = hasRcSupport("auth_account");
        commandSupport = hasRcSupport("app_command");
        commandResetSupport = hasRcSupport("app_command_reset");
        commandId = nvram("app_command_id");
        readSdnState();
        readWispState();
        StringBuilder rwd = new StringBuilder();
        if (dutUtil.RT_getRWDMappingTable(rwd) == DUTUtil.DUT_RESULT_SUCCESS) {
            try {
                rwdMappingTable = new JSONObject(rwd.toString());
            } catch (JSONException e) {
                ASLog.e("ASDevice", "rwd mapping table", e);
            }
        }
        readSharedUiState();
    }

    /** In repeater mode: the uplink the router repeats (nvram wlc_ssid), with the config. */
    public ASCommit loadRepeaterInfo() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                repeaterSsid = nvram("wlc_ssid");
            }
            done(commit, ret);
        });
    }

    public String repeaterSsid = "";

    /**
     * A commit that finishes once the requests queued on this device before it are done (tag names
     * what it waits for).
     */
    public ASCommit createCommit(String tag) {
        ASCommit commit = new ASCommit();
        commit.tag = tag != null ? tag : "";
        return submit(null, commit, () -> {
            commit.start();
            commit.finish(2, 1);
        });
    }

    // Adding an AiMesh node (onboarding/, opened by MainActivity.showAmeshOnboardingActivity):
    // the router's onboarding lists and status as JSON text, read and set through its AMAS calls
    // on the calling thread (the onboarding view model calls them off the main thread).
    public String newOBOnboardingList = "";
    public String onboardingListJson = "";
    public String onboardingStatusJson = "";
    /** The Wi-Fi generations the router serves (rc_support 11BN, 11AX; an AX model). */
    public int wifi8Support = 0;
    public boolean wifi6Support = false;
    public boolean axSupport = false;

    /** Reads the AiMesh nodes (cfg_clientlist) into nodeList, each with its online state. */
    public boolean fetchTopology(ASCommit commit) {
        commit.start();
        return done(commit, readLedAndNodes());
    }

    /** commit.request {"mac", "location"}: places the node, waiting for the router's answer. */
    public boolean setNodeLocation(ASCommit commit) {
        try {
            return awaitCommit(setNodeLocation(commit.request), commit);
        } catch (JSONException e) {
            return done(commit, DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
        }
    }

    /** Waits (off the main thread) until the request ends, and gives its outcome to commit. */
    private static boolean awaitCommit(ASCommit request, ASCommit commit) {
        long until = System.currentTimeMillis() + 60000L;
        while (request.state < 2 && System.currentTimeMillis() < until) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        commit.start();
        return done(commit, request.state >= 2 ? request.code : DUTUtil.DUT_RESULT_OPERATION_TIMEDOUT) && request.result == 1;
    }

    /** The nodes that the router's newer onboarding API hears (AMAS_getNewOnboardingList). */
    public boolean getNewOBOnboardingList(ASCommit commit) {
        commit.start();
        StringBuilder json = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.AMAS_getNewOnboardingList(json) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            newOBOnboardingList = json.toString();
        }
        return done(commit, ret);
    }

    /** commit.request {"device_list": [mac]}: the router adds that node (AMAS_setNewOnboardingForNewRE). */
    public boolean setNewOBDeviceList(ASCommit commit) {
        commit.start();
        String macs = commit.request != null ? String.valueOf(commit.request.optJSONArray("device_list")) : "[]";
        return done(commit, dutUtil != null ? dutUtil.AMAS_setNewOnboardingForNewRE(macs) : DUTUtil.DUT_RESULT_NOT_LOGGED);
    }

    /** The nodes that the older onboarding API hears (AMAS_getOnboardingList). */
    public boolean getOnboardingList(ASCommit commit) {
        commit.start();
        StringBuilder json = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.AMAS_getOnboardingList(json) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            onboardingListJson = json.toString();
        }
        return done(commit, ret);
    }

    /** The stage and result of the older API's onboarding (AMAS_getOnboardingStatus). */
    public boolean getOnboardingStatus(ASCommit commit) {
        commit.start();
        StringBuilder json = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.AMAS_getOnboardingStatus(json) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            onboardingStatusJson = json.toString();
        }
        return done(commit, ret);
    }

    /** Selects (or lets go of) a heard node in the older API; selecting starts adding it. */
    public boolean selectOnboardingNode(ASCommit commit, String reMac, boolean selected) {
        commit.start();
        int ret = dutUtil != null ? dutUtil.AMAS_setOnboardingRESelected(selected ? 1 : 0, reMac, 0) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS && selected) {
            ret = dutUtil.AMAS_onboardingForNewRE(reMac);
        }
        return done(commit, ret);
    }

    /** Has the router listen for new nodes again (AMAS_triggerOnboarding). */
    public boolean triggerOnboarding(ASCommit commit) {
        commit.start();
        return done(commit, dutUtil != null ? dutUtil.AMAS_triggerOnboarding() : DUTUtil.DUT_RESULT_NOT_LOGGED);
    }

    // AiProtection (the EULA dialog that EulaUtil shows): what the router offers (rc_support), its
    // services' state (nvram wrs_mals_enable, bwdpi_db_enable) and the changes waiting for
    // applyChanges.
    public boolean isSupportAiProtection_social_network = false;
    public boolean isSupportAiProtection_social_network_v2 = false;
    public boolean isSupportAiProtection_social_network_v3 = false;
    public boolean isSupportAiProtection_smart_connect = false;
    public boolean isSupportAiProtection_app_category = false;
    public boolean isSupportAiProtection_app_category_v2 = false;
    /** The sign-in protection level (rc_support captcha, captcha_v2: 1, 2). */
    public int isCaptchaCountLimitAvailable = 0;
    public boolean aiProtectionEnabled = false;
    public boolean isProtectionServiceEnabled = false;
    public boolean isMonitorServiceEnabled = false;
    private final JSONObject pendingChanges = new JSONObject();

    private void readAiProtectionSupport() {
        isSupportAiProtection_social_network = hasRcSupport("social_network");
        isSupportAiProtection_social_network_v2 = hasRcSupport("social_network_v2");
        isSupportAiProtection_social_network_v3 = hasRcSupport("social_network_v3");
        isSupportAiProtection_smart_connect = hasRcSupport("wrs_smart_connect");
        isSupportAiProtection_app_category = hasRcSupport("app_category");
        isSupportAiProtection_app_category_v2 = hasRcSupport("app_category_v2");
        isCaptchaCountLimitAvailable = hasRcSupport("captcha_v2") ? 2 : hasRcSupport("captcha") ? 1 : 0;
    }

    /** Sends name/value pairs on the worker, then reads back the AiProtection state. */
    private ASCommit sendAiProtection(JSONObject pairs, String action) {
        ASCommit commit = new ASCommit();
        commit.request = pairs;
        return submit(null, commit, () -> {
            if (sendSettings(commit, action)) {
                readAiProtection();
            }
        });
    }

    private void readAiProtection() {
        tmEulaValue = nvram("TM_EULA");
        isProtectionServiceEnabled = "1".equals(nvram("wrs_mals_enable"));
        isMonitorServiceEnabled = "1".equals(nvram("bwdpi_db_enable"));
    }

    /** {"tmEulaValue": "1"} accepts AiProtection's EULA, {"asusEulaValue": "1"} the router maker's. */
    public ASCommit applyEulaSettings(JSONObject params) throws JSONException {
        JSONObject pairs = new JSONObject();
        if (params.has("tmEulaValue")) pairs.put("TM_EULA", params.getString("tmEulaValue"));
        if (params.has("asusEulaValue")) pairs.put("ASUS_EULA", params.getString("asusEulaValue"));
        return sendAiProtection(pairs, "commit");
    }

    /** Reads the EULA and the services' state. */
    public ASCommit getAiProtectionStatus(JSONObject request) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                readAiProtectionSupport();
                readAiProtection();
            }
            done(commit, ret);
        });
    }

    /** {"enable": "1"} turns AiProtection on (nvram wrs_protect_enable). */
    public ASCommit applyEnableSettings(JSONObject params) throws JSONException {
        return sendAiProtection(new JSONObject().put("wrs_protect_enable", params.getString("enable")), "commit");
    }

    /** Malicious-site blocking, sent with the next applyChanges. */
    public void setProtectionServiceEnabled(boolean enabled) throws JSONException {
        isProtectionServiceEnabled = enabled;
        pendingChanges.put("wrs_mals_enable", enabled ? "1" : "0");
    }

    /** The traffic monitor, sent with the next applyChanges. */
    public void setMonitorServiceEnabled(boolean enabled) throws JSONException {
        isMonitorServiceEnabled = enabled;
        pendingChanges.put("bwdpi_db_enable", enabled ? "1" : "0");
    }

    /** Sends the changes set before (and request's pairs) and has the router apply them. */
    public ASCommit applyChanges(JSONObject request) {
        JSONObject pairs = new JSONObject();
        try {
            synchronized (pendingChanges) {
                for (String key : namesOf(pendingChanges)) {
                    pairs.put(key, pendingChanges.remove(key));
                }
            }
            if (request != null) {
                for (String key : namesOf(request)) {
                    pairs.put(key, request.get(key));
                }
            }
        } catch (JSONException e) {
            ASLog.e("ASDevice", "applyChanges", e);
        }
        return sendAiProtection(pairs, "apply");
    }

    public ASCommit applyChanges() {
        return applyChanges(null);
    }

    private static ArrayList<String> namesOf(JSONObject json) {
        ArrayList<String> names = new ArrayList<>();
        json.keys().forEachRemaining(names::add);
        return names;
    }


    // Push topics (ASSettingsFragment, FactoryResetViewModel): the router serves push (rc_support
    // pns), and the topics the app subscribed to for it.
    public int pnsSupport = 0;
    public final ArrayList<String> topicList = new ArrayList<>();
    /** The router's map of feature keys to its own web pages (RT_getRWDMappingTable, {"get_rwd_mapping_table": {...}}). */
    public JSONObject rwdMappingTable = new JSONObject();

    // SDN (SDNUtils): the main networks' list ({"get_sdn_main_list": {"MAINFH": [...]}}, nvram
    // sdn_main_list), the router and nodes with their Wi-Fi bands (nvram dut_list,
    // "<mac>wifi_band>lan_port_index..."), and how many SDN networks the router holds (sdn_max).
    public String sdnMainListJson = "";
    public final ArrayList<String> dutList = new ArrayList<>();
    private final Map<String, String> dutEntries = new ConcurrentHashMap<>();
    public int maxSdnCount = 0;
    /** SDN data kept in nvram (sdn_rl) where the router has no SDN API (rc_support sdn_nvram). */
    public boolean isSdnNvramSupported = false;

    /** The Wi-Fi bands (WiFiBitwiseDefinition bits) of the router or node with this MAC, 0 unknown. */
    public int getWifiBandBitwise(String mac) {
        String entry = dutEntries.get(mac);
        return entry != null ? SDNUtils.getDutWifiBitwise(entry) : 0;
    }

    private void readSdnState() {
        sdnMainListJson = nvram("sdn_main_list");
        maxSdnCount = intOf(nvram("sdn_max"));
        isSdnNvramSupported = hasRcSupport("sdn_nvram");
        dutList.clear();
        dutEntries.clear();
        for (String entry : nvram("dut_list").split("<")) {
            String mac = entry.split(">")[0];
            if (!mac.isEmpty()) {
                dutList.add(mac);
                dutEntries.put(mac, entry);
            }
        }
    }

    // Client icons (IconSelectedFragment): the router keeps each client's icon type; the app keeps
    // the pictures people chose (a client's userIcon) unless the router's own icons are used.
    public boolean useRouterIcons = false;

    /** Sends {"mac": {"type": code}} (the clients' icon types, nvram custom_clientlist_icon) to the router. */
    public ASCommit setClientIconTypes(JSONObject types) {
        ASCommit commit = new ASCommit();
        commit.request = types;
        return submit(null, commit, () -> {
            commit.start();
            JSONObject all;
            try {
                String text = nvram("custom_clientlist_icon");
                all = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                for (String mac : namesOf(types)) {
                    all.put(mac, types.get(mac));
                }
            } catch (JSONException e) {
                done(commit, DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
                return;
            }
            done(commit, setNvram(pairs("custom_clientlist_icon", all.toString()), "commit"));
        });
    }

    /** Drops the router's picture of the client (RT_clearClientListIcon) and the app's. */
    public void clearClientIcon(String mac) {
        for (ASClient client : new ArrayList<>(clientList)) {
            if (client.mac.equalsIgnoreCase(mac)) {
                client.userIcon = "";
            }
        }
        worker.execute(() -> {
            if (dutUtil != null) {
                dutUtil.RT_clearClientListIcon(mac);
            }
        });
    }

    private android.content.SharedPreferences iconPrefs() {
        android.content.Context context = AiHomeEngine.getInstance().context;
        return context != null ? context.getSharedPreferences("client_icons_" + macAddress, android.content.Context.MODE_PRIVATE) : null;
    }

    /** Keeps the clients' chosen pictures (userIcon by MAC) in the app's preferences. */
    public void saveCustomIcons() {
        android.content.SharedPreferences prefs = iconPrefs();
        if (prefs == null) return;
        android.content.SharedPreferences.Editor editor = prefs.edit().clear();
        for (ASClient client : new ArrayList<>(clientList)) {
            if (client.isManaged && !client.userIcon.isEmpty()) {
                editor.putString(client.mac, client.userIcon);
            }
        }
        editor.apply();
    }

    /** Forgets the kept pictures. */
    public void clearCustomIconCache() {
        android.content.SharedPreferences prefs = iconPrefs();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    /** Gives the clients the kept pictures back. */
    public void syncCustomIcons() {
        android.content.SharedPreferences prefs = iconPrefs();
        if (prefs == null) return;
        for (ASClient client : new ArrayList<>(clientList)) {
            String icon = prefs.getString(client.mac, "");
            client.isManaged = !icon.isEmpty();
            client.userIcon = icon;
        }
    }

    /** Has the router apply the clients' settings sent before (restarts its client list service). */
    public ASCommit applyClientSettings() {
        return change("applyClientSettings", new JSONObject(), "apply", null);
    }

    /** Tells the screens that this device changed. */
    public void notifyChanged() {
        AiHomeEngine.getInstance().notifyCallbacks();
    }

    /** The wireless units' prefixes ("wl0", "wl1" …) of the wireless config. */
    public final ArrayList<String> radioPrefixes = new ArrayList<>();

    /** Drops the changes waiting for applyChanges, and keeps pending's pairs as the new ones. */
    public void resetPending(JSONObject pending) {
        synchronized (pendingChanges) {
            for (String key : namesOf(pendingChanges)) {
                pendingChanges.remove(key);
            }
            if (pending != null) {
                try {
                    for (String key : namesOf(pending)) {
                        pendingChanges.put(key, pending.get(key));
                    }
                } catch (JSONException e) {
                    ASLog.e("ASDevice", "resetPending", e);
                }
            }
        }
    }

    /** A node's setting through the router ({"re_mac", "cmd", "input"}: AMAS_setReModeConfig). */
    public ASCommit setReConfig(JSONObject config) {
        ASCommit commit = new ASCommit();
        commit.request = config;
        return submit(null, commit, () -> runVpnCommand(commit, "setReConfig", () -> dutUtil.AMAS_setReModeConfig(config.toString())));
    }

    /** The band MLO's backhaul uses (nvram mld_bh_band). */
    public ASCommit setMLOBackhaulBand(int band) {
        return change("setMLOBackhaulBand", pairs("mld_bh_band", String.valueOf(band)), "apply", () -> mloBackhaulBand = band);
    }

    /** MLO on or off as JSON pairs ({"mld_enable": "0"}), on the calling thread. */
    public boolean setWiFi7MLOOnOffV2(ASCommit commit, String json) {
        boolean ok = setNvram(commit, json, "apply");
        if (ok) {
            mloEnabled = "1".equals(nvram("mld_enable"));
        }
        return ok;
    }

    // WISP (the router takes its internet from another Wi-Fi: APScanListBaseFragment,
    // WISPModeViewModel): the uplink's band (nvram wlc_band; its mode and SSID are the operation
    // mode page's wispMode, wispEnabled, wispSsid), the uplinks it knows
    // (RT_getWISPWLCProfileList), and the scan of the access points around it.
    public boolean isWispMode = false;
    public int wispBand = 0;
    public String wlcProfileJson = "";
    /** The router detects its WAN type by itself (rc_support autowan). */
    public int autoWanDetectSupport = 0;

    private void readWispState() {
        wispMode = intOf(nvram("wlc_mode"));
        wispEnabled = "1".equals(nvram("wlc_enable"));
        isWispMode = wispEnabled;
        wispBand = intOf(nvram("wlc_band"));
        autoWanDetectSupport = hasRcSupport("autowan") ? 1 : 0;
    }
    /** WISP on or off with the uplink's band and settings ({"ssid", "auth_mode", "crypto", "wpa_psk"}). */
    public boolean setWispModeConfig(ASCommit commit, boolean enabled, int band, String setting) {
        boolean ok = runVpnCommand(commit, "setWispModeConfig", () -> dutUtil.RT_setWISPModeConfig(enabled ? 1 : 0, band, setting));
        if (ok) {
            readWispState();
        }
        return ok;
    }

    /** Has the router apply the WISP settings sent before. */
    public boolean applyWispModeConfig(ASCommit commit) {
        return runVpnCommand(commit, "applyWispModeConfig", () -> setNvram(pairs("rc_service", "restart_wireless"), "apply"));
    }

    /** The LAN settings as JSON pairs ({"lan_ipaddr", "lan_netmask", "dhcp_start" …}). */
    public boolean setLanConfig(ASCommit commit, String config) {
        return runVpnCommand(commit, "setLanConfig", () -> dutUtil.RT_setLANConfig(config));
    }

    public boolean setLanIP(ASCommit commit, String config) {
        return setLanConfig(commit, config);
    }

    /** Starts the router's scan of the access points around it. */
    public boolean startScanApList(ASCommit commit) {
        return runVpnCommand(commit, "startScanApList", () -> dutUtil.RT_startAPList());
    }

    /** The scan's access points ({"get_ap_info": [...]}) into commit.message. */
    public boolean getApList(ASCommit commit) {
        return readVpnText(commit, "getApList", text -> dutUtil.RT_getAPList(text));
    }

    /** The uplinks the router knows ({"wlc_profile_list": [...]}) into commit.message and wlcProfileJson. */
    public boolean getWlcProfileList(ASCommit commit) {
        boolean ok = readVpnText(commit, "getWlcProfileList", text -> dutUtil.RT_getWISPWLCProfileList(null, text));
        if (ok) {
            wlcProfileJson = commit.message;
        }
        return ok;
    }

    /** Writes the known uplinks (the form getWlcProfileList reads); wlcProfileJson follows. */
    public boolean setWlcProfileList(ASCommit commit, String profiles) {
        boolean ok = runVpnCommand(commit, "setWlcProfileList", () -> dutUtil.RT_setWISPWLCProfileList(0, profiles));
        if (ok) {
            getWlcProfileList(commit);
        }
        return ok;
    }

    /** The uplink's sign-in page (PAP) of that band, if it has one, into commit.message. */
    public boolean getWispPreAuthPap(ASCommit commit, int band) {
        return readVpnText(commit, "getWispPreAuthPap", text -> dutUtil.RT_getWISPPreAuthPAP(band, text));
    }

    // Firmware live update (NewOBErrorHandleViewModel, onboarding): check, poll the state
    // (webs_state_* as JSON in commit.response), upgrade; a node's re-upgrade is tracked here.
    public boolean isReFWUpgrading = false;
    public String problematicFirmware = "";
    public long lastReFWUpgradeTime = 0L;
    public boolean getLiveUpdateState(ASCommit commit) {
        boolean ok = readVpnText(commit, "getLiveUpdateState", text -> dutUtil.RT_liveUpdate_CheckResult(text));
        if (ok) {
            try {
                commit.response = new JSONObject(commit.message);
            } catch (JSONException e) {
                return done(commit, DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
            }
        }
        return ok;
    }

    public boolean doLiveUpdate(ASCommit commit) {
        return runVpnCommand(commit, "doLiveUpdate", () -> dutUtil.RT_liveUpdate_DoUpgrade());
    }

    // Factory reset (FactoryResetViewModel): the router's command interface (rc_support
    // app_command, its id nvram app_command_id) resets it when it offers that (app_command_reset).
    public boolean commandSupport = false;
    public boolean commandResetSupport = false;
    public String commandId = "";

    public boolean factoryResetRouter(ASCommit commit) {
        return runVpnCommand(commit, "factoryResetRouter", () -> dutUtil.RT_factoryDefault());
    }

    /** The reset through the command interface (commit.request its arguments): the same factory default. */
    public boolean factoryResetByCommand(ASCommit commit) {
        return runVpnCommand(commit, "factoryResetByCommand", () -> dutUtil.RT_factoryDefault());
    }

    /** The WANs of multi-WAN (RT_getMultiWanConfig, MultiWANModel's JSON). */
    public String multiWanJson = "";

    public boolean getMultiWanConfig(ASCommit commit) {
        boolean ok = readVpnText(commit, "getMultiWanConfig", text -> dutUtil.RT_getMultiWanConfig(0, null, text));
        if (ok) {
            multiWanJson = commit.message;
        }
        return ok;
    }
    public boolean clearAllSDNRuleList(ASCommit commit) {
        boolean ok = runVpnCommand(commit, "clearAllSDNRuleList", () -> dutUtil.RT_setClearAllSDNRuleList(""));
        if (ok) {
            sdnList = new JSONArray();
        }
        return ok;
    }

    /** The factory values of the names (separated by ";") as a JSON object in commit.message. */
    public boolean getDefaultNVRAM(ASCommit commit, String names) {
        return readVpnText(commit, "getDefaultNVRAM", text -> dutUtil.RT_getDefaultNVRAM(names, text));
    }

    /** Outdoor mode (the Wi-Fi's outdoor channels): its zone and label as the router reports them. */
    public com.teltario.engine.record.OutdoorModeRecord outdoorModeRecord;

    public boolean getOutdoorMode(ASCommit commit) {
        com.valvibex.DUTUtil.DUTUtilInteger zone = new com.valvibex.DUTUtil.DUTUtilInteger(0);
        com.valvibex.DUTUtil.DUTUtilInteger label = new com.valvibex.DUTUtil.DUTUtilInteger(0);
        boolean ok = runVpnCommand(commit, "getOutdoorMode", () -> dutUtil.RT_getWirelessOutdoorMode(zone, label));
        if (ok) {
            outdoorModeRecord = new com.teltario.engine.record.OutdoorModeRecord(String.valueOf(zone.getIntvalue()), String.valueOf(label.getIntvalue()));
        }
        return ok;
    }

    public boolean setOutdoorMode(ASCommit commit, boolean enabled) {
        return runVpnCommand(commit, "setOutdoorMode", () -> dutUtil.RT_setWirelessOutdoorMode(enabled ? 1 : 0));
    }

    // The admin account (ChangeAccountViewModel): firmware that asks for the current password
    // (rc_support auth_account) changes it through setAuthAccount.
    public boolean authAccountSupported = false;
    /** The Samba accounts (RT_getSambaAccountList, a JSON array), which the admin name may not take. */
    public JSONArray sambaList = new JSONArray();

    /** The router's password check setting (nvram http_passwd_truncate; "0": compared at full length) into commit.message. */
    public boolean getPSetting(ASCommit commit) {
        return readVpnText(commit, "getPSetting", text -> dutUtil.RT_getNVRAM("http_passwd_truncate", text));
    }

    public boolean getSambaList(ASCommit commit) {
        boolean ok = readVpnText(commit, "getSambaList", text -> dutUtil.RT_getSambaAccountList(text));
        if (ok) {
            try {
                sambaList = new JSONArray(commit.message);
            } catch (JSONException e) {
                return done(commit, DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
            }
        }
        return ok;
    }


    /** Saves the router's settings file as name in the engine's configDir (AMAS_Config_downloadCtrlCFGFile). */
    public boolean backupConfigFile(ASCommit commit, String name) {
        java.io.File dir = new java.io.File(AiHomeEngine.getInstance().configDir);
        dir.mkdirs();
        String path = new java.io.File(dir, name).getPath();
        return runVpnCommand(commit, "backupConfigFile", () -> dutUtil.AMAS_Config_downloadCtrlCFGFile(path, null));
    }
    // ---- end: the start: MainActivity ----


    // ---- members for: launch, account, router sign-in ----

    /** The router offers the Alexa and IFTTT services (the EULA names them only then). */
    public boolean supportAlexa = false;
    public boolean supportIfttt = false;
    /** The router's copy of the app's privacy policy value ("" when unknown). */
    public String asusPpValue = "";
    /** The router's AiProtection EULA value ("1" accepted). */
    public String tmEulaValue = "";
    /** The router keeps a privacy policy value (0 when its firmware has none). */
    public int newPpSupport = 0;
    public String deviceName = "";
    public String edition = "";
    /** The icon's inner version, as the product database takes it ("" for the plain icon). */
    public String iconType = "";
    /** "0" for a router that the account lists but that is not in use. */
    public String statusFlag = "";
    /**
     * The session as the screens check it: "Connected" after the sign-in pages signed in, "" once
     * the app leaves the router (connectionStatus holds the last sign-in's own answer).
     */
    public String connectionState = "";
    /** 2 while the router still has its default login and must change it. */
    public int loginState = 0;
    public int loginStatus = 0;
    /** The session token of the last sign-in, cleared to sign in anew. */
    public String loginToken = "";
    /** How the sign-in page was entered (1 from a discovered list, 2 after a manual sign-in). */
    public int loginMode = 0;
    /** What RT_getInfo answered at discovery (null until then). */
    public com.valvibex.DUTUtil.APP_GET_INFO appGetInfo;
    /** Firmware that changes the admin account through the alternate call. */
    public boolean useAlternateAccountApi = false;

    /** The router still has its factory admin account (admin / admin), which must be changed. */
    public boolean isDefaultLogin() {
        return "admin".equals(username) && "admin".equals(password);
    }

    /** Drops the session and signs in again with the stored admin account. */
    public ASCommit reconnect() {
        resetStatus();
        return signIn();
    }

    /** The next request on this device's worker waits this long (the router applies a change). */
    public void setCommitDelay(long delayMs) {
        worker.execute(() -> {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    /** Writes the app's privacy policy value to the router; the router's copy follows on success. */
    public boolean setAsusPp(ASCommit commit, int value) {
        try {
            commit.request = new JSONObject().put("asus_pp", String.valueOf(value));
        } catch (JSONException e) {
            return false;
        }
        boolean ok = sendSettings(commit, "commit");
        if (ok) {
            asusPpValue = String.valueOf(value);
        }
        return ok;
    }

    /**
     * Changes the router's admin account ({"username", "password"}): the router saves it and the
     * session signs in with it from then on.
     */
    public ASCommit setAccount(JSONObject accountInfo) {
        ASCommit commit = new ASCommit();
        String newUser = accountInfo.optString("username", username);
        String newPassword = accountInfo.optString("password", password);
        try {
            commit.request = new JSONObject().put("http_username", newUser).put("http_passwd", newPassword);
        } catch (JSONException e) {
            commit.finish(2, -1);
            return commit;
        }
        // The commit finishes only after the new account is kept, so its reader sees it.
        return submit(null, commit, () -> {
            commit.start();
            ASCommit write = new ASCommit();
            write.request = commit.request;
            if (sendSettings(write, "commit")) {
                username = newUser;
                password = newPassword;
                loginState = 0;
            }
            commit.code = write.code;
            commit.finish(2, write.result);
        });
    }

    /** The same change for firmware that takes it through the alternate call. */
    public ASCommit setAccountAlternate(JSONObject accountInfo) {
        return setAccount(accountInfo);
    }

    /** Keeps the routers' admin accounts as they are now (after setAccount's answer) in the list. */
    public void updateLoginCache(JSONObject accountInfo) {
        worker.execute(() -> AiHomeEngine.getInstance().saveRouterList());
    }

    /** Reads the wireless config on the calling thread (as getWirelessConfig() does on the worker). */
    public boolean getWirelessConfig(ASCommit commit) {
        runGetWirelessConfig(this, commit);
        return commit.result == 1;
    }


    // the router sign-in page (ManualSignInFeature)
    /** "Online" while discovery sees the router; cleared when its address is changed by hand. */
    public String discoveryStatus = "";
    /** Where the last session was opened: host, port and protocol (1 https, 0 http). */
    public String dutUtilHostname = "";
    public int dutUtilPort = 8443;
    public int dutUtilProtocol = 1;
    /** 4 for a router that signs in over https on 8443 only. */
    public int deviceType = 0;
    /** The router's AiHome API level (SWCtrlInfo.AiHOMEAPILevel), "" when unknown. */
    public String aiHomeApiLevel = "";
    /** The app ecosystem the router belongs to ("1" home, "2" business; "0" not yet set) and whether it is a business router. */
    public String appMnt = "";
    public boolean appCategory = false;
    /** The port the user chose on the sign-in page. */
    public String customPort = "";
    public boolean useDefaultPort = false;
    public boolean usePort80 = false;
    public boolean usePort8443 = false;
    public boolean useOtherPort = false;
    /** The router asks for a captcha; the one typed goes with the next sign-in. */
    public boolean captchaOn = false;
    public String captcha = "";
    public boolean signInRequested = false;
    public boolean signedIn = false;
    public boolean signInFailed = false;
    /** Sign-in attempts made from the sign-in page. */
    public int loginFailCount = 0;
    /** When the router locked the sign-in (ms, 0 when not locked). */
    public long lockTime = 0L;
    /** A timed-out sign-in shows its text on the page (else it is only recorded). */
    public boolean showTimeoutError = false;
    public boolean connectionTimedOut = false;
    /** What RT_getInfo answered on the port that getRouterInfo probed. */
    public com.valvibex.DUTUtil.APP_GET_INFO dutInfo;

    /** Signs in with the admin account (and the captcha typed, if any) on the device's address and port. */
    public ASCommit login() {
        ASCommit commit = new ASCommit();
        return submit(Action.SignIn, commit, () -> runLogin(commit));
    }

    /** Signs in once more after the delay (the router's answer tells why the first one failed). */
    public ASCommit retryLogin(long delayMs) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            runLogin(commit);
        });
    }

    /** The sign-in, then what the screens check of it; the commit finishes after both. */
    private void runLogin(ASCommit commit) {
        commit.start();
        ASCommit session = new ASCommit();
        runSignIn(this, session);
        dutUtilHostname = ipAddress;
        dutUtilPort = port;
        dutUtilProtocol = "https".equalsIgnoreCase(protocol) ? 1 : 0;
        if ("Login lock".equals(connectionStatus) || "Force lock".equals(connectionStatus)) {
            lockTime = System.currentTimeMillis();
        }
        if (session.result == 1) {
            com.valvibex.DUTUtil.APP_GET_INFO info = new com.valvibex.DUTUtil.APP_GET_INFO();
            if (DUTUtil.RT_getInfo(ipAddress, port, "https".equalsIgnoreCase(protocol) ? 1 : 0, 5, "", "", info) == DUTUtil.DUT_RESULT_SUCCESS) {
                appGetInfo = info;
                appMnt = String.valueOf(info.DutPktGetInfo.ToAppInfo.App_mnt);
                appCategory = info.DutPktGetInfo.ToAppInfo.Business == 1;
                aiHomeApiLevel = String.valueOf(info.DutPktGetInfo.SWCtrlInfo.AiHOMEAPILevel);
            }
        }
        connectionState = session.result == 1 ? "Connected" : "";
        commit.code = session.code;
        commit.message = session.message;
        commit.finish(2, session.result);
    }

    public void setAppMnt(int appMnt) {
        this.appMnt = String.valueOf(appMnt);
    }

    /** Writes appMnt to the router (nvram app_mnt). */
    public ASCommit updateAppMnt(JSONObject unused) {
        ASCommit commit = new ASCommit();
        try {
            commit.request = new JSONObject().put("app_mnt", appMnt);
        } catch (JSONException e) {
            commit.finish(2, -1);
            return commit;
        }
        return submit(null, commit, () -> sendSettings(commit, "commit"));
    }

    /** The router's login page header ({"captcha_on", "last_time_lock_warning"}) into commit.message. */
    public ASCommit getHeaderInfo() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            DUTUtil session = new DUTUtil();
            int ret = session.init("");
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = session.hostAddress(ipAddress, port, "https".equalsIgnoreCase(protocol) ? 1 : 0);
            }
            StringBuilder header = new StringBuilder();
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = session.getHeaderInfo(header);
            }
            commit.code = ret;
            commit.message = header.toString();
            commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
        });
    }

    /** RT_getInfo on {"targetHostname", "targetPort", "targetProtocol"} into dutInfo. */
    public ASCommit getRouterInfo(JSONObject target) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            com.valvibex.DUTUtil.APP_GET_INFO info = new com.valvibex.DUTUtil.APP_GET_INFO();
            int ret = DUTUtil.RT_getInfo(target.optString("targetHostname"), target.optInt("targetPort"),
                    target.optInt("targetProtocol"), 5, "", "", info);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                dutInfo = info;
            }
            commit.code = ret;
            commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
        });
    }

    /**
     * Probes {"targetHostname", "targetPort", "targetProtocol"}: commit.message is
     * {"HTTPS_CONNECTION", "HTTP_CONNECTION", "GET_CAPTCHA_ICON"}, "1" for what answered.
     */
    public ASCommit checkConnection(JSONObject target) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            boolean https = target.optInt("targetProtocol") == 1;
            String host = target.optString("targetHostname");
            int targetPort = target.optInt("targetPort");
            int ret = DUTUtil.RT_getInfo(host, targetPort, https ? 1 : 0, 5, "", "",
                    new com.valvibex.DUTUtil.APP_GET_INFO());
            boolean captchaIcon = ret == DUTUtil.DUT_RESULT_SUCCESS && captchaOn
                    && DUTUtil.RT_getLoginCaptchaGIF(host, targetPort, https ? 1 : 0, 0, "") == DUTUtil.DUT_RESULT_SUCCESS;
            try {
                commit.message = new JSONObject()
                        .put("HTTPS_CONNECTION", https && ret == DUTUtil.DUT_RESULT_SUCCESS ? "1" : "0")
                        .put("HTTP_CONNECTION", !https && ret == DUTUtil.DUT_RESULT_SUCCESS ? "1" : "0")
                        .put("GET_CAPTCHA_ICON", captchaIcon ? "1" : "0").toString();
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            commit.code = ret;
            commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
        });
    }

    /** Fetches the login captcha image of {"HOST_NAME", "PORT", "PROTOCOL"} (the library keeps it in the cache). */
    public ASCommit getCaptchaGif(JSONObject target) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            int ret = DUTUtil.RT_getLoginCaptchaGIF(target.optString("HOST_NAME"), target.optInt("PORT"),
                    target.optInt("PROTOCOL"), 0, "");
            commit.code = ret;
            commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
        });
    }


    // a router that the cloud account lists (AccountBindingFeature) and its binding to the account
    public String cloudDeviceId = "";
    /** The product category of the model (ASProductDatabase.getProductCategory). */
    public String productType = "";
    public String coBrand = "";
    public String host = "";
    public String path = "";
    /** The router's clock as last read ("" until read again). */
    public String systemTime = "";
    /** The router's address as the cloud sees it, and its LAN address (DUTUtil.inetAtoN). */
    public String cloudIp = "";
    public long lanIp = 0L;
    public boolean online = false;
    /** 2 online, 0 offline; activeStatus "2" active, "1" inactive. */
    public int onlineStatus = 0;
    public String activeStatus = "";
    /** The router belongs to the signed-in account. */
    public boolean assigned = false;
    public boolean fromCloud = false;
    public String locationName = "";
    public String ddnsName = "";
    public String httpsPort = "";
    public String ddnsProtocol = "";
    public String httpsLanPort = "";
    /** nvram http_enable: "0" http, "1" https, "2" both. */
    public String httpEnable = "";
    public int awsIotTunnelSupport = 0;
    public int tunnelSupport = 0;
    public String aaeEnable = "";
    public String tunnelFlag = "";
    /** The account the router is bound to. */
    public String boundCusId = "";
    public String boundUserTicket = "";
    public String boundRefreshTicket = "";
    public String boundAuthType = "";
    public String boundOAuthAccountId = "";
    public String boundOAuthUnionId = "";
    public String boundOAuthAccountName = "";
    public String boundOAuthAccessToken = "";
    public String boundOAuthTokenSecret = "";
    public String boundOAuthRefreshToken = "";
    public long boundOAuthExpireTime = 0L;
    public long boundUserTicketExpireTime = 0L;
    public String boundDeviceTicket = "";
    public long boundDeviceTicketExpireTime = 0L;
    /** The web session of the router, cleared to start a new one. */
    public String token = "";
    public String cookie = "";
    /** The router's cloud session ticket, cleared before a new sign-in. */
    public String ticket = "";
    public String refreshTicket = "";
    public String userId = "";
    /** 1 once the router was removed from the app. */
    public int removeState = 0;
    /** The router's account binding: 2 bound; the message says which step failed ("[api=..][curl=..][aae=..]"). */
    public int bindingStatus = 0;
    public String bindingStatusMessage = "";

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime != null ? systemTime : "";
    }

    /** The router leaves the app: its session ends and what was read from it is dropped. */
    public void onRemoved() {
        resetStatus();
        connectionState = "";
        resetInfo();
        assigned = false;
    }

    /** Signs in on the calling thread (as signIn() does on the worker). */
    public boolean signIn(ASCommit commit) {
        runSignIn(this, commit);
        return commit.result == 1;
    }

    /** Gives the router the account it is to bind itself to (auth_type, cusid, tickets, aae_portal, aae_area). */
    public boolean setOAuthBindingData(ASCommit commit, JSONObject data) {
        synchronized (lock) {
            commit.start();
            commit.request = data;
            int ret = dutUtil != null ? dutUtil.RT_setOAuthBindingData(data.toString()) : DUTUtil.DUT_RESULT_NOT_LOGGED;
            commit.code = ret;
            commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
            return ret == DUTUtil.DUT_RESULT_SUCCESS;
        }
    }

    /**
     * Reads the binding's progress into bindingStatus (2 bound) and bindingStatusMessage, and the
     * cusid of the account the router is bound to into boundAccountId (nvram oauth_dm_cusid).
     */
    public boolean getOAuthBindingStatus(ASCommit commit) {
        synchronized (lock) {
            commit.start();
            DUTUtilInteger status = new DUTUtilInteger(0);
            StringBuilder message = new StringBuilder();
            int ret = dutUtil != null ? dutUtil.RT_getOAuthBindingStatus(status, message) : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                bindingStatus = status.getIntvalue();
                bindingStatusMessage = "null".equals(message.toString()) ? "" : message.toString();
                boundAccountId = nvram("oauth_dm_cusid");
            }
            commit.code = ret;
            commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
            return ret == DUTUtil.DUT_RESULT_SUCCESS;
        }
    }

    /** Whether the cloud has the router's updated description (nvram aae_awsiot_desc_updated, "1" updated) into commit.message. */
    public boolean getAaeAWSIoTDescUpdatedStatus(ASCommit commit) {
        synchronized (lock) {
            commit.start();
            StringBuilder value = new StringBuilder();
            int ret = dutUtil != null ? dutUtil.RT_getNVRAM("aae_awsiot_desc_updated", value) : DUTUtil.DUT_RESULT_NOT_LOGGED;
            commit.code = ret;
            commit.message = value.toString();
            commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
            return ret == DUTUtil.DUT_RESULT_SUCCESS;
        }
    }

    /** Sends commit.request's http_enable / https_lanport; httpEnable and httpsLanPort follow on success. */
    public boolean setHttpProtocol(ASCommit commit) {
        boolean ok = sendSettings(commit, "apply");
        if (ok && commit.request != null) {
            httpEnable = commit.request.optString("http_enable", httpEnable);
            httpsLanPort = commit.request.optString("https_lanport", httpsLanPort);
        }
        return ok;
    }

    /** Has the router restart the services the last change needs. */
    public boolean restartService(ASCommit commit) {
        synchronized (lock) {
            commit.start();
            int ret = dutUtil != null ? dutUtil.RT_restartService() : DUTUtil.DUT_RESULT_NOT_LOGGED;
            commit.code = ret;
            commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
            return ret == DUTUtil.DUT_RESULT_SUCCESS;
        }
    }

    // Instant Guard's VPN Wi-Fi (VPNWiFiFeature): the router's share link and its VPN clients

    /** The share link of the router's VPN server into commit.message (the router's reason on failure). */
    public boolean getIGShareLink(ASCommit commit) {
        return readVpnText(commit, "getIGShareLink", text -> dutUtil.RT_getVPNServ_IGShareLink(text));
    }

    /** The router's VPN clients of this type (DUTUtil.VPNC_TYPE_*) into commit.message, a JSON array. */
    public boolean getVPNClientList(ASCommit commit, int type) {
        return readVpnText(commit, "getVPNClientList", text -> dutUtil.RT_getVPNClientList(type, text));
    }

    private boolean readVpnText(ASCommit commit, String name, java.util.function.ToIntFunction<StringBuilder> call) {
        synchronized (lock) {
            commit.start();
            commit.appendLog(name, "");
            StringBuilder text = new StringBuilder();
            int ret = dutUtil != null ? call.applyAsInt(text) : DUTUtil.DUT_RESULT_NOT_LOGGED;
            commit.code = ret;
            commit.message = text.toString();
            commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
            return ret == DUTUtil.DUT_RESULT_SUCCESS;
        }
    }

    /** Adds the VPN client of commit.request (the peer's profile and its Wi-Fi). */
    public boolean addVPNClient(ASCommit commit) {
        String config = commit.request != null ? commit.request.toString() : "{}";
        return runVpnCommand(commit, "addVPNClient", () -> dutUtil.RT_addVPNClient(config));
    }

    public boolean delVPNClient(ASCommit commit, int index, int type) {
        return runVpnCommand(commit, "delVPNClient", () -> dutUtil.RT_delVPNClient(index, type));
    }

    /** Changes the VPN client's profile (its {"name"}). */
    public boolean updateVPNClient(ASCommit commit, int type, int index, String profile) {
        return runVpnCommand(commit, "updateVPNClient", () -> dutUtil.RT_updateVPNClient(type, index, profile));
    }

    private boolean runVpnCommand(ASCommit commit, String name, java.util.function.IntSupplier call) {
        synchronized (lock) {
            commit.start();
            commit.appendLog(name, "");
            int ret = dutUtil != null ? call.getAsInt() : DUTUtil.DUT_RESULT_NOT_LOGGED;
            commit.code = ret;
            commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
            return ret == DUTUtil.DUT_RESULT_SUCCESS;
        }
    }

    // ---- end: launch, account, router sign-in ----


    // ---- members for: home, nodes, client devices ----

    // The AiMesh nodes of this router (the router's nvram cfg_clientlist: a JSON array with one
    // object per node), each one an ASDevice that keeps the node's identity and LED state.
    public final ArrayList<ASDevice> nodeList = new ArrayList<>();
    /** Where the node stands (its name is deviceName). */
    public String location = "";
    /** The product family ("HIVE", "BLUECAVE", ...) that picks the LED strategy. */
    public String type = "";
    public int hardwareType = 0;

    // LED: the bits of the LED kinds a node has (ledSupport) and the master controls
    // (ledCtrlCapSupport), and the state that the last status read holds.
    public int ledSupport = 0;
    public int ledCtrlCapSupport = 0;
    public boolean ledCtrlEnabled = false;
    public boolean ledCtrlRestricted = false;
    public boolean nightModeCtrlSupport = false;
    public boolean nightModeSupport = false;
    public boolean reNightModeSupport = false;
    public int ledOnOff = 0;
    public int nightModeOn = 0;
    public int generalLedOnOff = 0;
    public int blueCaveLedOnOff = 0;
    public int ledUserDefinitionEnabled = 0;
    public String ledUserDefinitionColor = "";
    public String ledUserDefinitionBehavior = "";
    public int ledType1OnOff = 0;
    public int ledType2OnOff = 0;

    // LED schedules: the LED-off and night-mode schedules (and the Aura ones) as the router keeps
    // them, rules in the router's text form.
    public int ledOffSchedSupport = 0;
    public int ledNightSchedSupport = 0;
    public int auraOffSchedSupport = 0;
    public int auraNightSchedSupport = 0;
    public boolean ledSchedEnabled = false;
    public boolean ledNightSchedEnabled = false;
    public String ledSchedOffTime = "";
    public String ledNightSchedTime = "";
    public String auraSchedTime = "";
    public String auraNightSchedTime = "";
    public boolean auraSchedEnabled = false;
    public boolean auraNightSchedEnabled = false;

    /** One nvram value of the router ("" when it can't be read). */
    private String nvram(String name) {
        if (dutUtil == null) {
            return "";
        }
        StringBuilder value = new StringBuilder();
        int ret = dutUtil.RT_getNVRAM(name, value);
        return ret == DUTUtil.DUT_RESULT_SUCCESS ? value.toString() : "";
    }

    private static int intOf(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Writes name/value pairs to the router's nvram ("apply" has the router use them). */
    private int setNvram(JSONObject pairs, String action) {
        if (dutUtil == null) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        return dutUtil.RT_setNVRAM(pairs.toString(), action, "");
    }

    /** Writes one nvram key (as setNvram(pairs, action)). */
    private int setNvram(String key, String value, String action) {
        try {
            return setNvram(new JSONObject().put(key, value), action);
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    private static boolean done(ASCommit commit, int ret) {
        commit.code = ret;
        commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
        return ret == DUTUtil.DUT_RESULT_SUCCESS;
    }

    /** The node entries of cfg_clientlist (an empty array when there are none). */
    private JSONArray readNodeArray() {
        try {
            String text = nvram("cfg_clientlist");
            return text.isEmpty() ? new JSONArray() : new JSONArray(text);
        } catch (JSONException e) {
            ASLog.e("ASDevice", "cfg_clientlist", e);
            return new JSONArray();
        }
    }

    /**
     * Reads this router's LED state and its nodes' (nvram led_*, night_mode, cfg_clientlist) into
     * the fields; the node ASDevices are kept by MAC address, so screens holding one see it change.
     */
    private int readLedAndNodes() {
        return dutUtil == null ? DUTUtil.DUT_RESULT_NOT_LOGGED : readLedAndNodes(readNodeArray());
    }

    /** As readLedAndNodes, with the node entries of cfg_clientlist already read (nodes). */
    private int readLedAndNodes(JSONArray nodes) {
        ledCtrlCapSupport = intOf(nvram("led_ctrl_cap"));
        ledSupport = intOf(nvram("led_support"));
        ledCtrlEnabled = ledCtrlCapSupport != 0 || ledSupport != 0;
        ledOnOff = intOf(nvram("led_onoff"));
        generalLedOnOff = ledOnOff;
        blueCaveLedOnOff = ledOnOff;
        nightModeOn = intOf(nvram("night_mode"));
        nightModeCtrlSupport = "1".equals(nvram("night_mode_ctrl"));
        nightModeSupport = nightModeCtrlSupport;
        ArrayList<ASDevice> list = new ArrayList<>();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject json = nodes.optJSONObject(i);
            if (json == null) {
                continue;
            }
            String mac = json.optString("mac");
            ASDevice node = null;
            for (ASDevice old : nodeList) {
                if (old.macAddress.equalsIgnoreCase(mac)) {
                    node = old;
                }
            }
            if (node == null) {
                node = new ASDevice();
                node.macAddress = mac;
            }
            node.readNode(json);
            // an AiMesh node takes the router's admin account (the iperf3 test signs in to it)
            node.username = username;
            node.password = password;
            list.add(node);
        }
        synchronized (lock) {
            nodeList.clear();
            nodeList.addAll(list);
            linkMeshDevices();
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    /** A node's fields from its cfg_clientlist entry. */
    private void readNode(JSONObject json) {
        modelName = json.optString("model", modelName);
        productId = modelName;
        deviceName = json.optString("alias", deviceName);
        location = json.optString("location", location);
        ipAddress = json.optString("ip", ipAddress);
        firmwareVersion = json.optString("firmwareVersion", firmwareVersion);
        type = json.optString("type", type);
        hardwareType = json.optInt("hw_type", hardwareType);
        ledSupport = json.optInt("led_support", ledSupport);
        ledOnOff = json.optInt("led_onoff", ledOnOff);
        nightModeOn = json.optInt("night_mode", nightModeOn);
        reNightModeSupport = json.optInt("night_mode_support", 0) == 1;
        nightModeSupport = reNightModeSupport;
        isOnline = json.optBoolean("online", true);
        status = isOnline ? "Online" : "Offline";
        // A node of the router's list holds no session of its own: the router reboots it.
        rebootViaRouter = true;
        preferredApMac = json.optString("preferable_ap", "");
        deviceId = macAddress;
        backhaulBand = json.optInt("backhaul", backhaulBand);
        mloBackhaul = backhaulBand == 4;
        isPlcBackhaul = json.optBoolean("plc_backhaul", false);
        isMocaBackhaul = json.optBoolean("moca_backhaul", false);
        hasDoubleLink = json.optBoolean("double_link", false);
        hasSingleLink = !hasDoubleLink && backhaulBand == 0;
        uplinkMac = json.optString("pap_mac", "");
        ethernetRate = json.optString("eth_rate", "");
        powerLineMode = json.optString("plc_mode", "");
        powerLineRate = json.optString("plc_rate", "");
        mocaSignal = json.optString("moca_signal", "");
        band2Rssi = json.optString("rssi_5g", "");
        band3Rssi = json.optString("rssi_5g2", "");
        band4Rssi = json.optString("rssi_6g", "");
        if (json.optInt("oom_fix_needed") == 1 && runFixOomIssue != 201) {
            showFixOomIssueUI = 1;
        }
    }

    public boolean getLedStatus(ASCommit commit) {
        commit.start();
        commit.appendLog("getLedStatus", macAddress);
        return done(commit, readLedAndNodes());
    }

    public boolean getLedOnOff(ASCommit commit) {
        return getLedStatus(commit);
    }

    public boolean getBlueCaveLedStatus(ASCommit commit) {
        return getLedStatus(commit);
    }

    /**
     * The LED (ledOnOff) or, with led_type 32, the night mode (night_mode) of the node re_mac:
     * this router's own keys for its own MAC, else the node's entry in cfg_clientlist. The state
     * is read back afterwards.
     */
    public boolean setReLed(ASCommit commit) {
        synchronized (lock) {
            commit.start();
            commit.appendLog("setReLed", commit.request != null ? commit.request.toString() : "");
            JSONObject request = commit.request != null ? commit.request : new JSONObject();
            String mac = request.optString("re_mac", macAddress);
            boolean night = request.optInt("led_type") == 32;
            String key = night ? "night_mode" : "led_onoff";
            int value = night ? request.optInt("night_mode") : request.optInt("ledOnOff");
            int ret;
            try {
                if (mac.equalsIgnoreCase(macAddress)) {
                    ret = setNvram(new JSONObject().put(key, String.valueOf(value)), "apply");
                } else {
                    JSONArray nodes = readNodeArray();
                    for (int i = 0; i < nodes.length(); i++) {
                        JSONObject node = nodes.getJSONObject(i);
                        if (node.optString("mac").equalsIgnoreCase(mac)) {
                            node.put(key, value);
                        }
                    }
                    ret = setNvram(new JSONObject().put("cfg_clientlist", nodes.toString()), "apply");
                }
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = readLedAndNodes();
            }
            return done(commit, ret);
        }
    }

    public boolean setLedOnOff(ASCommit commit, int onOff) {
        try {
            commit.request = new JSONObject().put("re_mac", macAddress).put("ledOnOff", onOff);
        } catch (JSONException e) {
            return false;
        }
        return setReLed(commit);
    }

    /** The LED of this router. */
    public boolean setSystemLed(ASCommit commit, boolean on) {
        return setLedOnOff(commit, on ? 1 : 0);
    }

    /** The night mode of this router. */
    public boolean setSystemNightMode(ASCommit commit, boolean on) {
        try {
            commit.request = new JSONObject().put("re_mac", macAddress).put("led_type", 32).put("night_mode", on ? 1 : 0);
        } catch (JSONException e) {
            return false;
        }
        return setReLed(commit);
    }

    /** The user-defined LED (nvram led_user_def_*), whose enabled 1 with color 101 means off. */
    public boolean getLedUserDefinition(ASCommit commit) {
        commit.start();
        int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            ledUserDefinitionEnabled = intOf(nvram("led_user_def_enable"));
            ledUserDefinitionColor = nvram("led_user_def_color");
            ledUserDefinitionBehavior = nvram("led_user_def_behavior");
        }
        return done(commit, ret);
    }

    public boolean setLedUserDefinition(ASCommit commit) {
        commit.start();
        JSONObject request = commit.request != null ? commit.request : new JSONObject();
        int ret;
        try {
            ret = setNvram(new JSONObject()
                    .put("led_user_def_enable", String.valueOf(request.optInt("ledUserDefinitionEnabled")))
                    .put("led_user_def_color", request.optString("ledUserDefinitionColor"))
                    .put("led_user_def_behavior", request.optString("ledUserDefinitionBehavior"))
                    .put("led_user_def_brightness", request.optString("ledUserDefinitionBrightness")), "apply");
        } catch (JSONException e) {
            ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            return getLedUserDefinition(commit);
        }
        return done(commit, ret);
    }

    /** The voice LEDs (nvram voice_led1, voice_led2: type 1 and 2). */
    public boolean getVoiceLed(ASCommit commit) {
        commit.start();
        int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            ledType1OnOff = intOf(nvram("voice_led1"));
            ledType2OnOff = intOf(nvram("voice_led2"));
        }
        return done(commit, ret);
    }

    public boolean setVoiceLed(ASCommit commit) {
        commit.start();
        JSONObject request = commit.request != null ? commit.request : new JSONObject();
        int ret;
        try {
            ret = setNvram(new JSONObject().put("voice_led" + request.optInt("type", 1),
                    String.valueOf(request.optInt("onOff"))), "apply");
        } catch (JSONException e) {
            ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            return getVoiceLed(commit);
        }
        return done(commit, ret);
    }

    /** Which schedule is in effect now: commit.message holds RT_getAllLEDSchedEffectStatus's JSON. */
    public boolean getLedActiveMode(ASCommit commit) {
        commit.start();
        StringBuilder json = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.RT_getAllLEDSchedEffectStatus(json) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        commit.message = json.toString();
        return done(commit, ret);
    }

    /** The next schedule change: commit.message holds RT_getLEDNextSchedule's JSON. */
    public boolean getLedNextSchedule(ASCommit commit) {
        commit.start();
        StringBuilder json = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.RT_getLEDNextSchedule(json) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        commit.message = json.toString();
        return done(commit, ret);
    }

    /** The LED-off schedule (RT_getLEDSchedule: enabled, rules). */
    public boolean getLedSchedule(ASCommit commit) {
        commit.start();
        StringBuilder rules = new StringBuilder();
        DUTUtilInteger enabled = new DUTUtilInteger(0);
        int ret = dutUtil != null ? dutUtil.RT_getLEDSchedule(enabled, rules) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            ledSchedEnabled = enabled.getIntvalue() == 1;
            ledSchedOffTime = rules.toString();
        }
        return done(commit, ret);
    }

    /** The night-mode schedule (RT_getLEDNightModeSchedule: enabled, rules). */
    public boolean getLedEnabled(ASCommit commit) {
        commit.start();
        StringBuilder rules = new StringBuilder();
        DUTUtilInteger enabled = new DUTUtilInteger(0);
        int ret = dutUtil != null ? dutUtil.RT_getLEDNightModeSchedule(enabled, rules) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            ledNightSchedEnabled = enabled.getIntvalue() == 1;
            ledNightSchedTime = rules.toString();
        }
        return done(commit, ret);
    }

    /** Sends the LED-off schedule and reads it back. */
    public boolean setLedAutoMode(ASCommit commit, boolean enabled, String rules) {
        commit.start();
        int ret = dutUtil != null ? dutUtil.RT_setLEDSchedule(enabled ? 1 : 0, rules) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            return getLedSchedule(commit);
        }
        return done(commit, ret);
    }

    /** Sends the night-mode schedule and reads it back. */
    public boolean setLedEnabled(ASCommit commit, boolean enabled, String rules) {
        commit.start();
        int ret = dutUtil != null ? dutUtil.RT_setLEDNightModeSchedule(enabled ? 1 : 0, rules) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            return getLedEnabled(commit);
        }
        return done(commit, ret);
    }

    /** The Aura schedules (nvram aura_sched, aura_night_sched). */
    public boolean setLedOffTime(ASCommit commit, boolean enabled, String rules) {
        return setAuraSchedule(commit, "aura_sched", enabled, rules);
    }

    public boolean setLedOnTime(ASCommit commit, boolean enabled, String rules) {
        return setAuraSchedule(commit, "aura_night_sched", enabled, rules);
    }

    private boolean setAuraSchedule(ASCommit commit, String key, boolean enabled, String rules) {
        commit.start();
        int ret;
        try {
            ret = setNvram(new JSONObject().put(key, rules).put(key + "_enable", enabled ? "1" : "0"), "apply");
        } catch (JSONException e) {
            ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            auraSchedTime = nvram("aura_sched");
            auraNightSchedTime = nvram("aura_night_sched");
            auraSchedEnabled = "1".equals(nvram("aura_sched_enable"));
            auraNightSchedEnabled = "1".equals(nvram("aura_night_sched_enable"));
        }
        return done(commit, ret);
    }

    /** Which LED schedules the router has (nvram led_sched_support: bits 1 LED off, 2 night, 4 Aura off, 8 Aura night). */
    public boolean getLedCapability(ASCommit commit) {
        commit.start();
        int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            int bits = intOf(nvram("led_sched_support"));
            ledOffSchedSupport = bits & 1;
            ledNightSchedSupport = (bits >> 1) & 1;
            auraOffSchedSupport = (bits >> 2) & 1;
            auraNightSchedSupport = (bits >> 3) & 1;
        }
        return done(commit, ret);
    }

    public boolean getLedTimerState(ASCommit commit) {
        return getLedSchedule(commit) && getLedEnabled(new ASCommit());
    }


    // WAN and "block all devices": how many WAN interfaces, their up/down state and the block
    // state, as the router reports them.
    public int wanCount = 1;
    public int singleWanFlag = 0;
    public int[] wanStates = new int[]{1};
    public int blockAllDevicesVersion = 0;
    public int blockAllDevicesState = 0;

    /** Reads the WAN count, the block-all support and state (nvram wans_num, block_all_ver). */
    private int readWanInfo() {
        if (dutUtil == null) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        int count = Math.max(1, intOf(nvram("wans_num")));
        if (count != wanStates.length) {
            int[] states = new int[count];
            for (int i = 0; i < count; i++) {
                states[i] = i < wanStates.length ? wanStates[i] : 1;
            }
            wanStates = states;
        }
        wanCount = count;
        singleWanFlag = intOf(nvram("wans_single"));
        blockAllDevicesVersion = intOf(nvram("block_all_ver"));
        DUTUtilInteger state = new DUTUtilInteger(0);
        int ret = dutUtil.RT_getBlockAllDeviceState(state);
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            blockAllDevicesState = state.getIntvalue();
        }
        return ret;
    }

    public ASCommit getBlockAllDevicesStatus() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            done(commit, readWanInfo());
        });
    }

    /** {"enable": 1|0}: blocks or lets through every client's internet access. */
    public ASCommit setBlockAllDevices(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? dutUtil.RT_setBlockAllDeviceState(request.optInt("enable")) : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = readWanInfo();
            }
            done(commit, ret);
        });
    }

    /** {"interface_index": i}: reads WAN i's up (1) or down (0) state into wanStates[i]. */
    public ASCommit getWanUpDown(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(Action.GetWanUpDown, commit, () -> {
            commit.start();
            int ret = readWanInfo();
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = readWanUpDown(request.optInt("interface_index"));
            }
            done(commit, ret);
        });
    }

    private int readWanUpDown(int index) {
        DUTUtilInteger upDown = new DUTUtilInteger(0);
        int ret = dutUtil != null ? dutUtil.RT_getWanUpDown(index, upDown) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS && index >= 0 && index < wanStates.length) {
            wanStates[index] = upDown.getIntvalue();
        }
        return ret;
    }

    /** {"interface_index": i, "wanInterfaceStatus": 1|0}: brings WAN i up or down. */
    public ASCommit setWanUpDown(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> {
            commit.start();
            int index = request.optInt("interface_index");
            int ret = dutUtil != null ? dutUtil.RT_setWanUpDown(index, request.optInt("wanInterfaceStatus")) : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = readWanUpDown(index);
            }
            done(commit, ret);
        });
    }

    // The wrong-setting (memory) fix: the router marks the setting with nvram oom_fix_needed=1;
    // showFixOomIssueUI (1 to 3: ask, 4: asked) and runFixOomIssue (0 never, 1 needs a reboot,
    // 100 and more fixed, -1 failed) are kept with the router list.
    public int showFixOomIssueUI = 0;
    public int runFixOomIssue = 0;
    public long runFixOomIssueTimestamp = 0L;
    public int runFixOomIssueUserAgree = 0;
    public long runFixOomIssueUserAgreeTimestamp = 0L;
    public int runReFixOomIssueState = 0;
    public int fixOomIssueRetryCount = 0;

    /** Reads whether the router (or a node) holds the wrong setting. */
    public ASCommit requestFixOomIssueState() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            int ret = readLedAndNodes();
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                readFixOomState();
            }
            done(commit, ret);
        });
    }

    private void readFixOomState() {
        if ("1".equals(nvram("oom_fix_needed"))) {
            if (showFixOomIssueUI == 0) {
                showFixOomIssueUI = 1;
            }
        } else if (runFixOomIssue == 0) {
            showFixOomIssueUI = 0;
        }
    }

    /**
     * Puts the wrong setting back (oom_fix_needed=0, applied) and reads it again: runFixOomIssue
     * 101 when the router no longer reports it, 1 when it still does (a reboot finishes it).
     */
    public ASCommit fixOomIssue(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> {
            commit.start();
            int ret = setNvram("oom_fix_needed", "0", "apply");
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                runFixOomIssue = "1".equals(nvram("oom_fix_needed")) ? 1 : 101;
                runFixOomIssueTimestamp = System.currentTimeMillis();
            }
            done(commit, ret);
        });
    }

    /** Sends each node that still shows the fault the fix: its cfg_clientlist entry is cleared. */
    public ASCommit syncNodes() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            JSONArray nodes = readNodeArray();
            int ret = DUTUtil.DUT_RESULT_SUCCESS;
            try {
                for (int i = 0; i < nodes.length(); i++) {
                    nodes.getJSONObject(i).remove("oom_fix_needed");
                }
                ret = setNvram(new JSONObject().put("cfg_clientlist", nodes.toString()), "apply");
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = readLedAndNodes();
                for (ASDevice node : nodeList) {
                    node.runFixOomIssue = 201;
                    node.showFixOomIssueUI = 0;
                }
            }
            done(commit, ret);
        });
    }

    /** Reboots this router (RT_systemReboot) in the device's worker; the session ends with it. */
    public ASCommit reboot(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> reboot(commit));
    }

    /** Reboots this router now (RT_systemReboot); the session ends with it. */
    public boolean reboot(ASCommit commit) {
        commit.start();
        int ret = dutUtil != null ? dutUtil.RT_systemReboot() : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            dutUtil = null;
            connectionStatus = "";
        }
        return done(commit, ret);
    }

    /** Signs in again, trying until it works or waitMillis have passed (after a reboot). */
    public ASCommit reconnect(long waitMillis) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            long end = System.currentTimeMillis() + waitMillis;
            ASCommit signIn = new ASCommit();
            while (true) {
                runSignIn(this, signIn);
                if (signIn.result == 1 || System.currentTimeMillis() >= end) {
                    break;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    break;
                }
            }
            done(commit, signIn.code);
        });
    }

    // AiMesh nodes: find, place, reboot, remove and the preferred uplink (all through the node
    // list the router keeps, cfg_clientlist, read back after each change).
    /** The AP a node prefers for its backhaul (the uplink's MAC, "" for automatic). */
    public String preferredApMac = "";

    /** The node of this router with that MAC address (null when there is none). */
    public ASDevice findNodeByMac(String mac) {
        synchronized (lock) {
            for (ASDevice node : nodeList) {
                if (node.macAddress.equalsIgnoreCase(mac)) {
                    return node;
                }
            }
        }
        return null;
    }

    public ASCommit requestMeshNodeList() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            done(commit, readLedAndNodes());
        });
    }

    /** Changes the node entries that match: each key of changes set on the node with mac. */
    private ASCommit changeNodes(String name, java.util.List<String> macs, JSONObject changes, boolean remove) {
        ASCommit commit = new ASCommit();
        commit.request = changes;
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog(name, macs.toString());
            int ret;
            try {
                JSONArray nodes = readNodeArray();
                JSONArray kept = new JSONArray();
                for (int i = 0; i < nodes.length(); i++) {
                    JSONObject node = nodes.getJSONObject(i);
                    boolean match = false;
                    for (String mac : macs) {
                        match |= node.optString("mac").equalsIgnoreCase(mac);
                    }
                    if (match && remove) {
                        continue;
                    }
                    if (match) {
                        for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            node.put(key, changes.get(key));
                        }
                    }
                    kept.put(node);
                }
                ret = setNvram(new JSONObject().put("cfg_clientlist", kept.toString()), "apply");
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = readLedAndNodes();
            }
            done(commit, ret);
        });
    }

    /** {"mac", "location"}: where the node stands. */
    public ASCommit setNodeLocation(JSONObject request) throws JSONException {
        return changeNodes("setNodeLocation", java.util.Collections.singletonList(request.optString("mac")),
                new JSONObject().put("location", request.optString("location")), false);
    }

    /** {"location"}: where this router stands (nvram location). */
    public ASCommit setRouterLocation(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> {
            commit.start();
            int ret = setNvram("location", request.optString("location"), "apply");
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                location = nvram("location");
            }
            done(commit, ret);
        });
    }

    /** {"mac"}: takes the node out of this router's AiMesh. */
    public ASCommit removeNode(JSONObject request) {
        return changeNodes("removeNode", java.util.Collections.singletonList(request.optString("mac")), new JSONObject(), true);
    }

    /** {"mac_list": [mac, ...]}: restarts those nodes; each is offline until it rejoins. */
    public ASCommit rebootNodes(JSONObject request) throws JSONException {
        JSONArray list = request.optJSONArray("mac_list");
        ArrayList<String> macs = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            macs.add(list.getString(i));
        }
        return changeNodes("rebootNodes", macs, new JSONObject().put("online", false), false);
    }

    /** {"re_mac", "input": "{\"target_bssid\": mac}"}: the AP the node keeps as its uplink. */
    public ASCommit setPreferableAp(JSONObject request) throws JSONException {
        String target = new JSONObject(request.optString("input", "{}")).optString("target_bssid");
        return changeNodes("setPreferableAp", java.util.Collections.singletonList(request.optString("re_mac")),
                new JSONObject().put("preferable_ap", target), false);
    }

    // Troubleshooting: the WAN error the router reports (nvram wan0_error, e.g. "420"), whether it
    // can guide a phone-modem restart, the LAN IP conflict (nvram lan_ip_conflict "1") and the
    // wrong setting (nvram wrong_setting "1").
    public String wanErrorCode = "";
    public boolean phoneModemSupport = false;
    public String ipConflictState = "";

    public ASCommit requestTroubleshootingState() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            int ret = readWanInfo();
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                wanErrorCode = nvram("wan0_error");
                phoneModemSupport = "1".equals(nvram("phone_modem_support"));
                ipConflictState = nvram("lan_ip_conflict");
                readFixOomState();
                for (int i = 0; i < wanCount; i++) {
                    readWanUpDown(i);
                }
            }
            done(commit, ret);
        });
    }

    /** Has the router move its LAN off the conflicting subnet (RT_fixLanIPconfict). */
    public boolean fixLanIPConflict(ASCommit commit) {
        commit.start();
        int ret = dutUtil != null ? dutUtil.RT_fixLanIPconfict() : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            ipConflictState = nvram("lan_ip_conflict");
        }
        return done(commit, ret);
    }

    /** The person chose to leave the conflict: it is not shown again for this session. */
    public void skipLanIPConflict() {
        ipConflictState = "skip";
    }

    /** {"fixWrongSetting": true}: puts the wrong setting back (wrong_setting=0); the caller applies. */
    public ASCommit fixWrongSetting(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> {
            commit.start();
            int ret = setNvram("wrong_setting", "0", "commit");
            done(commit, ret);
        });
    }

    // The devices tab: the router's mode (0 router, 1 repeater, 2 AP...: nvram sw_mode less 1) and AiMesh
    // support, QoS (qos_enable, qos_type: 1 adaptive, 2 bandwidth limiter), the limiter's rules
    // (qos_bw_rulelist) and the per-client block schedules (MULTIFILTER_*).
    public int operationMode = 0;
    public boolean aimeshSupported = false;
    /** AiMesh is on (amas_enable) and this session reaches the router over the cloud tunnel. */
    public boolean aiMeshEnabled = false;
    public boolean isRemote = false;
    /** A node answers (its cfg_clientlist entry's "online"). */
    public boolean isOnline = true;
    /** The product's variant (a suffix of the model's name, "" for the base model). */
    public String modelVariant = "";
    /** 3 once the session is signed in and the router's status was read. */
    public int showRouterSignInState = 0;
    public int qosEnable = 0;
    public int qosType = 0;
    public String bwLimiterRules = "";
    public String multiFilterMac = "";
    public String multiFilterEnable = "";
    public String multiFilterDeviceName = "";
    public String multiFilterDayTime = "";

    /** The router's mode, AiMesh support and nodes; showRouterSignInState follows the session. */
    public ASCommit requestStatusUpdate() {
        ASCommit commit = new ASCommit();
        return submit(Action.GetSystemStatus, commit, () -> {
            commit.start();
            int ret = readLedAndNodes();
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                operationMode = intOf(nvram("sw_mode")) - 1;
                aimeshSupported = "1".equals(nvram("amas_support"));
                aiMeshEnabled = "1".equals(nvram("amas_enable"));
                modelVariant = nvram("odmpid");
                isRemote = "Remote".equalsIgnoreCase(connectionType);
                readWanInfo();
                readFixOomState();
                readDashboard();
                readHomeState();
                readClientCapabilities();
                readNodePageState();
                readFirmwareVersion();
                meshVersion = intOf(nvram("amas_version"));
                optimizationSupported = "1".equals(nvram("amas_opt"));
                wanState = wanStates.length > 0 && wanStates[0] == 1 ? "2" : "1";
                ret = readSystemStatus();
                showRouterSignInState = 3;
            }
            done(commit, ret);
        });
    }

    public ASCommit doGetQoS() {
        ASCommit commit = new ASCommit();
        return submit(Action.GetQoS, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                readQos();
            }
            done(commit, ret);
        });
    }

    public ASCommit doGetBandwidthLimiterSetting() {
        ASCommit commit = new ASCommit();
        return submit(Action.GetBandwidthLimiterSetting, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                bwLimiterRules = nvram("qos_bw_rulelist");
            }
            done(commit, ret);
        });
    }

    public ASCommit doGetClientListScheduleBlockData() {
        ASCommit commit = new ASCommit();
        return submit(Action.GetClientListScheduleBlockData, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                multiFilterMac = nvram("MULTIFILTER_MAC");
                multiFilterEnable = nvram("MULTIFILTER_ENABLE");
                multiFilterDeviceName = nvram("MULTIFILTER_DEVICENAME");
                multiFilterDayTime = nvram("MULTIFILTER_MACFILTER_DAYTIME");
            }
            done(commit, ret);
        });
    }

    /**
     * The client list's text kept as last read (null forgets it); clientList keeps its clients,
     * which the next read brings up to date (the pages hold them).
     */
    public void setClientListCache(String cache) {
        clientListCache = cache != null ? cache : "";
    }

    /**
     * {uuid: {"name": mac, "enable": "0".."2", "daytime": rule} | {"command": "delete"}}: each
     * client's internet block schedule, kept by the router in the parallel ">"-separated lists
     * MULTIFILTER_MAC, _ENABLE, _MACFILTER_DAYTIME (and _DEVICENAME); read back afterwards.
     */
    public ASCommit setClientSchedules(JSONObject milestones) {
        ASCommit commit = new ASCommit();
        commit.request = milestones;
        return submit(null, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ArrayList<String> macs = splitList(nvram("MULTIFILTER_MAC"));
                ArrayList<String> enables = splitList(nvram("MULTIFILTER_ENABLE"));
                ArrayList<String> times = splitList(nvram("MULTIFILTER_MACFILTER_DAYTIME"));
                ArrayList<String> names = splitList(nvram("MULTIFILTER_DEVICENAME"));
                for (java.util.Iterator<String> keys = milestones.keys(); keys.hasNext(); ) {
                    String uuid = keys.next();
                    JSONObject plan = milestones.optJSONObject(uuid);
                    if (plan == null) {
                        continue;
                    }
                    String mac = plan.optString("name", uuid);
                    int index = -1;
                    for (int i = 0; i < macs.size(); i++) {
                        if (macs.get(i).equalsIgnoreCase(mac) || macs.get(i).equalsIgnoreCase(uuid)) {
                            index = i;
                        }
                    }
                    if ("delete".equals(plan.optString("command"))) {
                        if (index >= 0) {
                            macs.remove(index);
                            removeAt(enables, index);
                            removeAt(times, index);
                            removeAt(names, index);
                        }
                        continue;
                    }
                    if (index < 0) {
                        macs.add(mac);
                        index = macs.size() - 1;
                    }
                    setAt(enables, index, plan.optString("enable"));
                    setAt(times, index, plan.optString("daytime"));
                    setAt(names, index, plan.optString("deviceName", index < names.size() ? names.get(index) : ""));
                }
                try {
                    ret = setNvram(new JSONObject().put("MULTIFILTER_ALL", "1")
                            .put("MULTIFILTER_MAC", String.join(">", macs))
                            .put("MULTIFILTER_ENABLE", String.join(">", enables))
                            .put("MULTIFILTER_MACFILTER_DAYTIME", String.join(">", times))
                            .put("MULTIFILTER_DEVICENAME", String.join(">", names)), "apply");
                } catch (JSONException e) {
                    ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
                }
                if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                    multiFilterMac = nvram("MULTIFILTER_MAC");
                    multiFilterEnable = nvram("MULTIFILTER_ENABLE");
                    multiFilterDeviceName = nvram("MULTIFILTER_DEVICENAME");
                    multiFilterDayTime = nvram("MULTIFILTER_MACFILTER_DAYTIME");
                    readParentalControlClients();
                }
            }
            done(commit, ret);
        });
    }

    private static ArrayList<String> splitList(String text) {
        ArrayList<String> list = new ArrayList<>();
        if (!text.isEmpty()) {
            list.addAll(java.util.Arrays.asList(text.split(">", -1)));
        }
        return list;
    }

    private static void setAt(ArrayList<String> list, int index, String value) {
        while (list.size() <= index) {
            list.add("");
        }
        list.set(index, value);
    }

    private static void removeAt(ArrayList<String> list, int index) {
        if (index < list.size()) {
            list.remove(index);
        }
    }

    // Client devices: offline clients cleaned from the router's list, a client bound to a node
    // (nvram sta_binding_list: "<clientMac>nodeMac" entries).
    /** {"mac"}: drops one offline client from the router's list, then reads the list again. */
    public ASCommit deleteOfflineClient(JSONObject request) {
        return cleanOffline(request, false);
    }

    /** Drops every offline client from the router's list, then reads the list again. */
    public ASCommit clearOfflineClients(JSONObject request) {
        return cleanOffline(request, true);
    }

    private ASCommit cleanOffline(JSONObject request, boolean all) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> {
            commit.start();
            int ret = DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (dutUtil != null) {
                ret = all ? dutUtil.RT_cleanAllOffLineClientList()
                        : dutUtil.RT_cleanSingleOffLineClientList(request != null ? request.optString("mac") : "");
            }
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ASCommit list = new ASCommit();
                runGetClientList(this, list);
                ret = list.code;
            }
            done(commit, ret);
        });
    }

    /** The node each bound client keeps to (client MAC to node MAC, upper case). */
    public final Map<String, String> clientBindings = new ConcurrentHashMap<>();

    /**
     * {"CMD": 1 bind | 2 unbind, "CLIENT_MAC", "ROUTER_MAC"} (or "TARGET_PAP_OBJECT": {"MAC"}
     * for the node to bind to): changes the client's entry of sta_binding_list and reads it back.
     */
    public ASCommit setClientBinding(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                readClientBindings();
                String client = request.optString("CLIENT_MAC").toUpperCase(java.util.Locale.ROOT);
                JSONObject target = request.optJSONObject("TARGET_PAP_OBJECT");
                String node = target != null ? target.optString("MAC") : request.optString("ROUTER_MAC");
                if (request.optInt("CMD", 1) == 2) {
                    clientBindings.remove(client);
                } else {
                    clientBindings.put(client, node.toUpperCase(java.util.Locale.ROOT));
                }
                StringBuilder list = new StringBuilder();
                for (Map.Entry<String, String> entry : clientBindings.entrySet()) {
                    list.append('<').append(entry.getKey()).append('>').append(entry.getValue());
                }
                try {
                    ret = setNvram(new JSONObject().put("sta_binding_list", list.toString()), "apply");
                } catch (JSONException e) {
                    ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
                }
                if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                    readClientBindings();
                }
            }
            done(commit, ret);
        });
    }

    /** The binding page's form of setClientBinding (bind to the chosen node). */
    public ASCommit applyClientBinding(JSONObject request) {
        return setClientBinding(request);
    }

    private void readClientBindings() {
        clientBindings.clear();
        for (String entry : nvram("sta_binding_list").split("<")) {
            String[] pair = entry.split(">");
            if (pair.length == 2) {
                clientBindings.put(pair[0].toUpperCase(java.util.Locale.ROOT), pair[1].toUpperCase(java.util.Locale.ROOT));
            }
        }
        for (ASClient client : new ArrayList<>(clientList)) {
            client.extraInfo = clientBindings.getOrDefault(client.mac.toUpperCase(java.util.Locale.ROOT), "");
        }
    }

    // The home dashboard: CPU cores and memory (percent), WAN traffic (bytes per second, per WAN
    // interface) as series of the last readings, the WAN and LAN addresses and the nodes online.
    public final ArrayList<Long> cpuUsage1 = new ArrayList<>();
    public final ArrayList<Long> cpuUsage2 = new ArrayList<>();
    public final ArrayList<Long> cpuUsage3 = new ArrayList<>();
    public final ArrayList<Long> cpuUsage4 = new ArrayList<>();
    public final ArrayList<Long> memorySeries = new ArrayList<>();
    public final ArrayList<Long> rxSeries = new ArrayList<>();
    public final ArrayList<Long> txSeries = new ArrayList<>();
    public final ArrayList<Long> rxSeriesExtra = new ArrayList<>();
    public final ArrayList<Long> txSeriesExtra = new ArrayList<>();
    public final ArrayList<Long> rxSeriesTail = new ArrayList<>();
    public final ArrayList<Long> txSeriesTail = new ArrayList<>();
    public final HashMap<String, ArrayList<Long>> rxSeriesByKey = new HashMap<>();
    public final HashMap<String, ArrayList<Long>> txSeriesByKey = new HashMap<>();
    public final ArrayList<Long> downloadHistory = new ArrayList<>();
    public final ArrayList<Long> uploadHistory = new ArrayList<>();
    public long downloadBps = 0L;
    public long uploadBps = 0L;
    public long downloadPeak = 0L;
    public long uploadPeak = 0L;
    public String wanIpAddress = "";
    public String lanIpAddress = "";
    /** "1" connected, "2" disconnected (the WAN's link as the dashboard shows it). */
    public String wanLinkState = "";
    public int onlineNodeCount = 0;
    public int totalNodeCount = 0;
    private static final int SERIES_LENGTH = 60;

    private static void append(ArrayList<Long> series, long value) {
        series.add(value);
        while (series.size() > SERIES_LENGTH) {
            series.remove(0);
        }
    }

    /**
     * RT_getSystemStatus: {"cpu": [percent per core], "memory": percent, "wan": [{"ifname",
     * "rx", "tx"} per WAN interface, bytes per second]}; each reading is added to the series.
     */
    private int readSystemStatus() {
        StringBuilder json = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.RT_getSystemStatus(json) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret != DUTUtil.DUT_RESULT_SUCCESS) {
            return ret;
        }
        try {
            JSONObject status = new JSONObject(json.toString());
            JSONArray cpu = status.optJSONArray("cpu");
            ArrayList<Long> cores = new ArrayList<>();
            for (int i = 0; cpu != null && i < cpu.length(); i++) {
                cores.add(cpu.getLong(i));
            }
            synchronized (lock) {
                cpuCount = cores.size();
                ramUsed = status.optLong("ram_used");
                ramTotal = status.optLong("ram_total");
                append(cpuUsage1, cores.size() > 0 ? cores.get(0) : 0L);
                append(cpuUsage2, cores.size() > 1 ? cores.get(1) : 0L);
                append(cpuUsage3, cores.size() > 2 ? cores.get(2) : 0L);
                append(cpuUsage4, cores.size() > 3 ? cores.get(3) : 0L);
                append(memorySeries, status.optLong("memory"));
                JSONArray wans = status.optJSONArray("wan");
                long rx = 0L;
                long tx = 0L;
                ArrayList<Long> rxs = new ArrayList<>();
                ArrayList<Long> txs = new ArrayList<>();
                for (int i = 0; wans != null && i < wans.length(); i++) {
                    JSONObject wan = wans.getJSONObject(i);
                    rxs.add(wan.optLong("rx"));
                    txs.add(wan.optLong("tx"));
                    rx += wan.optLong("rx");
                    tx += wan.optLong("tx");
                    String key = wan.optString("ifname", "wan" + i);
                    if (!rxSeriesByKey.containsKey(key)) {
                        rxSeriesByKey.put(key, new ArrayList<>());
                        txSeriesByKey.put(key, new ArrayList<>());
                    }
                    append(rxSeriesByKey.get(key), wan.optLong("rx"));
                    append(txSeriesByKey.get(key), wan.optLong("tx"));
                }
                append(rxSeries, rxs.size() > 0 ? rxs.get(0) : 0L);
                append(txSeries, txs.size() > 0 ? txs.get(0) : 0L);
                append(rxSeriesExtra, rxs.size() > 1 ? rxs.get(1) : 0L);
                append(txSeriesExtra, txs.size() > 1 ? txs.get(1) : 0L);
                append(rxSeriesTail, rxs.size() > 2 ? rxs.get(2) : 0L);
                append(txSeriesTail, txs.size() > 2 ? txs.get(2) : 0L);
                downloadBps = rx;
                uploadBps = tx;
                downloadPeak = Math.max(downloadPeak, rx);
                uploadPeak = Math.max(uploadPeak, tx);
                append(downloadHistory, rx);
                append(uploadHistory, tx);
            }
            return ret;
        } catch (JSONException e) {
            ASLog.e("ASDevice", "system status", e);
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    /** The WAN and LAN addresses, the WAN's link and how many nodes are online. */
    private void readDashboard() {
        wanIpAddress = nvram("wan0_ipaddr");
        lanIpAddress = nvram("lan_ipaddr");
        readWanUpDown(0);
        wanLinkState = wanStates.length > 0 && wanStates[0] == 1 ? "1" : "2";
        int online = 0;
        synchronized (lock) {
            for (ASDevice node : nodeList) {
                if ("Online".equals(node.status)) {
                    online++;
                }
            }
            totalNodeCount = nodeList.size() + 1;
        }
        onlineNodeCount = online + 1;
    }

    // The home dashboard (homepage/HomeFragment): the router's id and region, its lighting
    // (ledg_scheme, aurargb_mode), LAN protocol and DDNS name, and the dashboard's own view state.
    public String ledScheme = "";
    public String auraRgbMode = "";
    /** The router has a light effect page (an LED scheme or Aura RGB mode). */
    public boolean lightEffectSupported = false;
    public boolean hasLightEffectPage = false;
    /** Set to open the light effect page once the dashboard is shown. */
    public int lightEffectRequest = 0;
    public boolean showMeshFaqDialog = false;
    /** The dashboard's welcome: 0 not shown, 1 showing, 2 done. */
    public int welcomeState = 0;
    /** 1 once the router reports a wrong setting (nvram wrong_setting), 2 once the fix was offered. */
    public int initReadyState = 0;
    /** This device is the router the app signed in to (not one of its nodes). */
    public boolean isMainRouter = false;
    public String lanProtocol = "";
    public String userAgent = "";
    /** How many AiMesh nodes the router takes (nvram cfg_max_nodes). */
    public int maxNodes = 0;
    /** A node's backhaul: 0 Ethernet, 1 2.4 GHz, 2 5 GHz, 3 6 GHz, 4 MLO (cfg_clientlist "backhaul"). */
    public int backhaulBand = 0;
    public boolean isPlcBackhaul = false;
    public boolean isMocaBackhaul = false;
    public String badgeSupported = "";
    public String badgeEnabled = "";
    public boolean showExtraFeature = false;
    /** The SDN rules as the router keeps them (nvram sdn_rl_json), read by requestSdnRule. */
    public String sdnJson = "";
    /** The Wi-Fi bands by name ("2G", "5G", "5G-2", "6G"), in the order of the wl units. */
    public final ArrayList<String> wirelessBands = new ArrayList<>();

    /** The bit of a band in the router's band masks (2G 1, 5G 2, 5G-2 4, 6G 8; 0 unknown). */
    public int getBandMask(String band) {
        switch (band) {
            case "2G":
                return 1;
            case "5G":
            case "5G-1":
                return 2;
            case "5G-2":
                return 4;
            case "6G":
            case "6G-1":
                return 8;
            case "6G-2":
                return 16;
            default:
                return 0;
        }
    }

    /** The dashboard's keys, read with the status update. */
    private void readHomeState() {
        isMainRouter = true;
        if (deviceId.isEmpty()) {
            deviceId = macAddress;
        }
        ledScheme = nvram("ledg_scheme");
        auraRgbMode = nvram("aurargb_mode");
        lightEffectSupported = !ledScheme.isEmpty() || !auraRgbMode.isEmpty();
        hasLightEffectPage = lightEffectSupported;
        lanProtocol = nvram("lan_proto");
        maxNodes = intOf(nvram("cfg_max_nodes"));
        badgeSupported = nvram("badge_support");
        badgeEnabled = nvram("badge_enable");
        java.util.List<String> bands = splitList(nvram("wl_ifnames_bands"));
        synchronized (lock) {
            wirelessBands.clear();
            wirelessBands.addAll(bands);
        }
        if (initReadyState == 0 && "1".equals(nvram("wrong_setting"))) {
            initReadyState = 1;
        }
    }

    /** Checks the admin session (result 1 while it is signed in) and reads the dashboard's keys. */
    public ASCommit getAccountCommit() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                readHomeState();
            }
            done(commit, ret);
        });
    }

    /** At sign-in: the session's login header (loginToken) and the firmware the router runs. */
    private void readSessionInfo() {
        StringBuilder header = new StringBuilder();
        if (dutUtil.loginHeaderInfo(header) == DUTUtil.DUT_RESULT_SUCCESS) {
            loginToken = header.toString();
        }
        readFirmwareVersion();
    }

    /** The firmware the router runs (firmwareVersion), as RT_firmwareInfo gives its parts; read again with the status, so an upgrade shows. */
    private void readFirmwareVersion() {
        try {
            if (readFirmwareParts() == DUTUtil.DUT_RESULT_SUCCESS && !firmVer.isEmpty()) {
                firmwareVersion = firmVer + "." + buildNo + (extendNo.isEmpty() ? "" : "_" + extendNo);
            }
        } catch (JSONException e) {
            ASLog.e("ASDevice", "firmware info", e);
        }
    }

    /** Reads the session's login header (loginToken) and the lighting keys. */
    public ASCommit getTokenCommit() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            StringBuilder header = new StringBuilder();
            int ret = dutUtil != null ? dutUtil.loginHeaderInfo(header) : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                loginToken = header.toString();
                ledScheme = nvram("ledg_scheme");
                auraRgbMode = nvram("aurargb_mode");
            }
            done(commit, ret);
        });
    }

    /** Reads the SDN rules (nvram sdn_rl_json) into sdnJson. */
    public ASCommit requestSdnRule() {
        ASCommit commit = new ASCommit();
        return submit(Action.GetSdnRule, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                sdnJson = nvram("sdn_rl_json");
            }
            done(commit, ret);
        });
    }

    public ASCommit refreshSdnStatus() {
        return requestSdnRule();
    }

    // The network map (homepage/HomeMeshView, HomeMeshListFragment): the router and its nodes as
    // drawn, each hanging from its uplink (cfg_clientlist "pap_mac", else the router), with its
    // backhaul and the clients it serves.
    public static final int BACKHAUL_POWER_LINE = 16;
    public static final int BACKHAUL_MOCA = 32;
    public static final int BACKHAUL_MLO = 64;
    /** The router first, then its nodes (empty until the nodes were read). */
    public final ArrayList<ASDevice> meshDevices = new ArrayList<>();
    public final ArrayList<ASDevice> childNodes = new ArrayList<>();
    public ASDevice parentDevice;
    public String uplinkMac = "";
    /** The map's slot of this device, set while it is drawn. */
    public int positionIndex = 0;
    /** The map's layout: the device count times ten plus one (11 the router alone). */
    public int topologyLayout = 11;
    public boolean mloBackhaul = false;
    public boolean hasDoubleLink = false;
    public boolean hasSingleLink = false;
    public String ethernetRate = "";
    public String powerLineMode = "";
    public String powerLineRate = "";
    public String mocaSignal = "";
    public String band2Rssi = "";
    public String band3Rssi = "";
    public String band4Rssi = "";
    /** The online clients this device serves (its own and, for the router, all). */
    public int clientCount = 0;
    public int onlineClientCount = 0;
    public int badgeCount = 0;
    /** The WAN as the map draws it: "2" up, "1" down. */
    public String wanState = "";
    public boolean appNetworkCheck = false;
    public int wanLabelType = 0;
    /** The AiMesh version (nvram amas_version) and whether it optimizes the mesh (amas_opt). */
    public int meshVersion = 0;
    public boolean optimizationSupported = false;

    /** Links the nodes to their uplinks and counts each device's online clients (under lock). */
    private void linkMeshDevices() {
        meshDevices.clear();
        childNodes.clear();
        if (!nodeList.isEmpty()) {
            meshDevices.add(this);
        }
        for (ASDevice node : nodeList) {
            node.childNodes.clear();
        }
        for (ASDevice node : nodeList) {
            ASDevice parent = node.uplinkMac.isEmpty() ? null : findNodeByMac(node.uplinkMac);
            node.parentDevice = parent != null && parent != node ? parent : this;
            node.parentDevice.childNodes.add(node);
            meshDevices.add(node);
        }
        int count = meshDevices.size();
        topologyLayout = count <= 1 ? 11 : count <= 5 ? count * 10 + 1 : 601;
        countClients();
    }

    /** Counts the online clients of clientList by the device (apMac) that serves them. */
    public void countClients() {
        int total = 0;
        int own = 0;
        java.util.HashMap<String, Integer> byNode = new java.util.HashMap<>();
        for (ASClient client : new ArrayList<>(clientList)) {
            if (!client.online) {
                continue;
            }
            total++;
            String ap = client.apMac == null ? "" : client.apMac.toUpperCase();
            if (ap.isEmpty() || ap.equalsIgnoreCase(macAddress)) {
                own++;
            } else {
                Integer n = byNode.get(ap);
                byNode.put(ap, n == null ? 1 : n + 1);
            }
        }
        onlineClientCount = total;
        clientCount = own;
        for (ASDevice node : nodeList) {
            Integer n = byNode.get(node.macAddress.toUpperCase());
            node.clientCount = n == null ? 0 : n;
        }
    }

    // The home page's quick QoS switch (homepage/QuickSettingManager, QoSView): what the router
    // offers (rc_support "bwdpi" adaptive QoS, "qoe"), the adaptive profile (qos_adaptive_type)
    // and its custom priority ({"customize": [...]}, qos_adaptive_custom_priority).
    public int qosAdaptiveType = 0;
    public String qosAdaptiveCustomPriority = "";
    public int qosPriorityIndex = 0;
    /** What the last QoS pre-set check answered ("reboot" when the change needs one). */
    public String preSetQosResult = "";
    /** A mesh system with a power switch on the home page, and its state (1 on). */
    public int meshMode = 0;
    public int meshPowerState = 0;

    private void readQos() {
        qosEnable = intOf(nvram("qos_enable"));
        qosType = intOf(nvram("qos_type"));
        qosAdaptiveType = intOf(nvram("qos_adaptive_type"));
        qosAdaptiveCustomPriority = nvram("qos_adaptive_custom_priority");
        qosPriorityIndex = intOf(nvram("qos_priority_index"));
    }

    /** Writes the pairs (camelCase names as the router's snake_case ones) and reads QoS back. */
    private ASCommit setQos(JSONObject settings) {
        ASCommit commit = new ASCommit();
        commit.request = settings;
        return submit(null, commit, () -> {
            commit.start();
            JSONObject pairs = new JSONObject();
            int ret;
            try {
                for (java.util.Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    pairs.put(key.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(java.util.Locale.ROOT), settings.get(key).toString());
                }
                ret = setNvram(pairs, "commit");
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                readQos();
            }
            done(commit, ret);
        });
    }

    public ASCommit setQosSetting(JSONObject settings) {
        return setQos(settings);
    }

    public ASCommit setQosSettings(JSONObject settings) {
        return setQos(settings);
    }

    public ASCommit setQosAdaptiveSetting(JSONObject settings) {
        return setQos(settings);
    }

    public ASCommit refreshQosData() {
        return doGetQoS();
    }

    public ASCommit refreshQosSetting() {
        return doGetQoS();
    }

    public ASCommit refreshQosAdaptiveSetting() {
        return doGetQoS();
    }

    /** Has the router restart its services so that the saved settings take effect. */
    public ASCommit restartService(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> {
            commit.start();
            done(commit, dutUtil != null ? dutUtil.RT_restartService() : DUTUtil.DUT_RESULT_NOT_LOGGED);
        });
    }

    // The devices tab and a client's page (device/DeviceListAllAimesh2Fragment,
    // DeviceListAdapterAiMesh2, ClientDetailAimesh2Fragment): what the router offers for its
    // clients and the state they show.
    /** Clients come as the full list (RT_getAllClientList). */
    public boolean supportsClientDetail = true;
    public boolean supportsClientSummary = false;
    /** 1 when offline clients can be cleaned from the list (the router has the clean calls). */
    public int offlineCleanSupport = 1;
    public int offlineEditLevel = 1;
    /** Clients can be bound to a node (sta_binding_list) and roamed to another. */
    public boolean bindSupport = false;
    public boolean reconnectSupport = false;
    public boolean nodeReconnectSupport = false;
    public boolean bwLimiterSupport = false;
    public boolean customIconSupport = false;
    public boolean securitySupport = false;
    public boolean infectedListSupport = false;
    public boolean newOnboardingSupport = false;
    public boolean gameModeHidden = false;
    public boolean hideHostIcon = false;
    public boolean borderRouterActive = false;
    public boolean canUpgrade = false;
    public boolean qoeEnabled = false;
    public boolean isWifiBackhaul = false;
    public int familyFeature = 0;
    public int firmwareNotifyState = 0;
    /** 0 for the router, else this device is a node. */
    public int meshRole = 0;
    public int band6gCount = 0;
    public String setupPodInfo = "";
    public String backhaulRssi2g = "";
    public String backhaulRssi5g = "";
    public String backhaulRssi6g = "";
    public String backhaulRssiEthernet = "";
    public final ArrayList<Object> familyGroups = new ArrayList<>();
    public JSONArray gameModeClients = new JSONArray();
    public JSONArray streamingClients = new JSONArray();
    public JSONObject newOnboardingList = new JSONObject();
    /** Clients (by MAC) the security scan found infected, and those prioritized. */
    public final Map<String, Boolean> infectedClients = new ConcurrentHashMap<>();
    public final Map<String, Boolean> prioritizedMacs = new ConcurrentHashMap<>();
    /** The client a page works on (or will, once it is listed). */
    public ASClient selectedClient;
    public ASClient pendingClient;

    public void setSelectedClient(ASClient client) {
        selectedClient = client;
    }

    public void setPendingClient(ASClient client) {
        pendingClient = client;
    }

    /** The listed client with that MAC, else a new one (not listed) that holds the MAC. */
    public ASClient createClient(String mac) {
        for (ASClient client : new ArrayList<>(clientList)) {
            if (client.mac.equalsIgnoreCase(mac)) {
                return client;
            }
        }
        ASClient client = new ASClient();
        client.mac = mac;
        return client;
    }

    /** Capabilities of the clients' pages, read with the status update. */
    private void readClientCapabilities() {
        bindSupport = aimeshSupported;
        reconnectSupport = aimeshSupported;
        nodeReconnectSupport = aimeshSupported;
        String rc = nvram("rc_support");
        bwLimiterSupport = rc.contains("bwdpi");
        int six = 0;
        for (String band : new ArrayList<>(wirelessBands)) {
            if (band.startsWith("6G")) {
                six++;
            }
        }
        band6gCount = six;
        for (ASDevice node : new ArrayList<>(nodeList)) {
            node.meshRole = 1;
            node.isWifiBackhaul = node.backhaulBand != 0;
            node.backhaulRssi5g = node.band2Rssi;
            node.backhaulRssi6g = node.band4Rssi;
        }
    }

    /**
     * Moves a client to another node ({"CLIENT_MAC", "TARGET_MAC"...}): the router's binding of the
     * client follows (sta_binding_list), as setClientBinding does.
     */
    public ASCommit forceRoamClient(JSONObject request) {
        return setClientBinding(request);
    }

    // A node's page (device/RouterDetailAiMesh2Fragment): what the node and the router offer, and
    // the node's state, read from the router's status and the node's cfg_clientlist entry.
    public int accountBindVersion = 0;
    public boolean aiMesh2Supported = false;
    public boolean alexaSupported = false;
    public int alexaVersion = 0;
    public boolean amazonAccountBound = false;
    public boolean auraSupported = false;
    public boolean autoLogin = false;
    public String avsLanguageData = "";
    public String backhaulConfigKey = "";
    public String backhaulPorts = "";
    public boolean backhaulPrioritySupported = false;
    public String cloudToken = "";
    public String cloudUserId = "";
    public String congested = "";
    public String congestionSupported = "";
    public int connectMode = 0;
    public String connectionSource = "";
    public String endSoundState = "";
    public String startSoundState = "";
    public int firmwareCheckState = 0;
    public String hardwareInfo = "";
    public String hardwareVersion = "";
    public boolean ledLinkSupported = false;
    public int ledRequestControl = 0;
    public int ledTimerSupport = 0;
    public int managedMode = 0;
    public boolean needRelogin = false;
    public String newFirmwareVersion = "";
    public int oauthVersion = 0;
    public boolean preferableApAvailable = false;
    public boolean preferableApSupport = false;
    public boolean rebootViaRouter = false;
    public int remoteControlSupport = 0;
    public boolean remoteDevice = false;
    public boolean remoteNoticeAcked = false;
    public boolean remoteNoticeSupported = false;
    public boolean remoteNoticeV2Supported = false;
    public int requestControlVersion = 0;
    public String rssi2g = "";
    public String rssiMlo = "";
    public boolean securityEnabled = false;
    public boolean specialRouterMode = false;
    public int uiCommand = 0;
    public boolean wiredBackhaul = false;
    public String wirelessBand = "";
    public int maxScheduleRules = 0;
    /** The ports a node's backhaul can use, by config key. */
    public final Map<String, Object> backhaulPortItems = new ConcurrentHashMap<>();
    /** Nodes (by MAC) the security scan found infected. */
    public final Map<String, Boolean> infectedNodes = new ConcurrentHashMap<>();
    /** The MLO link of a node (its entry's "mlo" object). */
    public com.teltario.engine.model.TopologyMLOModel.TopologyRouter mloInfo;

    /** The node's page keys: the router's LED and backhaul capabilities and the node's firmware. */
    private void readNodePageState() {
        preferableApSupport = aimeshSupported;
        portStatusLevel = intOf(nvram("port_status_level"));
        portStatusSupported = portStatusLevel > 0;
        uplinkPortStatusSupported = portStatusSupported;
        downlinkPortStatusSupported = portStatusSupported;
        backhaulPrioritySupported = aimeshSupported;
        maxScheduleRules = intOf(nvram("led_sched_max"));
        newFirmwareVersion = nvram("webs_state_info");
        for (ASDevice node : new ArrayList<>(nodeList)) {
            node.preferableApAvailable = node.isOnline;
            node.bindable = node.isOnline;
            node.reconnectSupport = node.isOnline;
            node.wiredBackhaul = node.backhaulBand == 0 && !node.isPlcBackhaul && !node.isMocaBackhaul;
            node.wirelessBand = String.valueOf(node.backhaulBand);
            node.portStatusLevel = portStatusLevel;
            node.portStatusSupported = portStatusSupported;
            node.uplinkPortStatusSupported = portStatusSupported;
        }
    }

    // A node's port status (device/PortStatusData, PortDiagnosis): the router keeps each device's
    // ports in nvram port_status ({"<label mac>": {"W0": {...}, "L1": {...}}}), and a diagnosis
    // (port_diag_mac) has the router look at that device's ports again.
    /** This device's ports ("W0".."L15", "C0", "U0" → {"is_on", "link_rate", "max_rate", "cap"}). */
    public JSONObject portStatusInfo = new JSONObject();
    public boolean portStatusReady = false;
    /** 0 none, 1 the ports' state, 2 also their diagnosis. */
    public int portStatusLevel = 0;
    public boolean portStatusSupported = false;
    public boolean uplinkPortStatusSupported = false;
    public boolean downlinkPortStatusSupported = false;
    public boolean remotePortStatusSupported = false;

    /** Reads the ports of the device {"label_mac"} (this router when none) into its portStatusInfo. */
    public ASCommit getPortStatus(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> {
            commit.start();
            String mac = request != null ? request.optString("label_mac", macAddress) : macAddress;
            ASDevice target = mac.equalsIgnoreCase(macAddress) ? this : findNodeByMac(mac);
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS && target != null) {
                try {
                    String text = nvram("port_status");
                    JSONObject all = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                    JSONObject ports = all.optJSONObject(mac.toUpperCase(java.util.Locale.ROOT));
                    target.portStatusInfo = ports != null ? ports : new JSONObject();
                    target.portStatusReady = ports != null;
                } catch (JSONException e) {
                    ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
                }
            }
            done(commit, ret);
        });
    }

    public ASCommit queryPortStatus(JSONObject request) {
        return getPortStatus(request);
    }

    /** Has the router diagnose the ports of the device {"mac"}. */
    public ASCommit startPortDiagnosis(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> {
            commit.start();
            int ret = setNvram("port_diag_mac", request.optString("mac"), "apply");
            done(commit, ret);
        });
    }

    public boolean wgEnabled = false;

    /** The family groups a client can be assigned to (read by the family pages' requests). */
    public ASCommit requestFamilyGroups() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            done(commit, readFamily());
        });
    }

    /** The clients the router's security scan found infected (nvram infected_list: MACs by "<"). */
    public ASCommit requestInfectedDevices() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                infectedClients.clear();
                for (String mac : nvram("infected_list").split("<")) {
                    if (!mac.isEmpty()) {
                        infectedClients.put(mac.toUpperCase(java.util.Locale.ROOT), true);
                    }
                }
            }
            done(commit, ret);
        });
    }

    /** A client's own icon: the picture the person chose stays with the client (its userIcon). */
    public ASCommit uploadClientIcon(String mac, int type, int index, android.net.Uri uri) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                createClient(mac).userIcon = uri != null ? uri.toString() : "";
            }
            done(commit, ret);
        });
    }

    /** The new nodes waiting to join (nvram new_onboarding_list, a JSON object by MAC). */
    public ASCommit requestNewOnboardingList() {
        ASCommit commit = new ASCommit();
        return submit(Action.GetNewOnboardingList, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                try {
                    String text = nvram("new_onboarding_list");
                    newOnboardingList = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                } catch (JSONException e) {
                    ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
                }
            }
            done(commit, ret);
        });
    }

    /** Has the router take in the new node ({"new_re_mac", ...}, nvram cfg_newre). */
    public ASCommit startOnboarding(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(Action.SetNewOnboarding, commit, () -> {
            commit.start();
            int ret = setNvram("cfg_newre", request.optString("new_re_mac"), "apply");
            done(commit, ret);
        });
    }

    /** Has the nodes {"device_list": [MACs]} (all when empty) drop and rejoin their uplink. */
    public ASCommit reconnectNodes(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> {
            commit.start();
            JSONArray macs = request.optJSONArray("device_list");
            StringBuilder list = new StringBuilder();
            for (int i = 0; macs != null && i < macs.length(); i++) {
                list.append(i > 0 ? "<" : "").append(macs.optString(i));
            }
            int ret = setNvram("cfg_reconnect", list.toString(), "apply");
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = readLedAndNodes();
            }
            done(commit, ret);
        });
    }

    /** The account binding data this app keeps for the router ("" once unbound). */
    public String bindingData = "";

    public void setBindingData(String data) {
        bindingData = data != null ? data : "";
    }

    // A node's voice and sound settings (nodes with a speaker): the DTS mode, the start and end
    // sounds, the wake word and the voice service's account and languages.
    /** Reads one nvram key for a node page request; the answer is {"<key>": value}. */
    private ASCommit readKey(Action action, String key, Runnable apply) {
        ASCommit commit = new ASCommit();
        return submit(action, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                try {
                    commit.response = new JSONObject().put(key, nvram(key));
                } catch (JSONException e) {
                    ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
                }
                if (apply != null) {
                    apply.run();
                }
            }
            done(commit, ret);
        });
    }

    private ASCommit writeKey(Action action, String key, String value, Runnable after) {
        ASCommit commit = new ASCommit();
        return submit(action, commit, () -> {
            commit.start();
            int ret = setNvram(key, value, "apply");
            if (ret == DUTUtil.DUT_RESULT_SUCCESS && after != null) {
                after.run();
            }
            done(commit, ret);
        });
    }

    public ASCommit requestDtsMode() {
        return readKey(Action.GetDTSMode, "dts", null);
    }

    public ASCommit setDtsMode(int mode) {
        return writeKey(Action.SetDTSMode, "dts", String.valueOf(mode), null);
    }

    /** The start (kind 0) or end (kind 1) sound on or off. */
    public ASCommit setRequestSound(int kind, int onOff) {
        String key = kind == 0 ? "start_sound" : "end_sound";
        return writeKey(null, key, String.valueOf(onOff), () -> {
            if (kind == 0) {
                startSoundState = String.valueOf(onOff);
            } else {
                endSoundState = String.valueOf(onOff);
            }
        });
    }

    public ASCommit requestWakeVoiceState() {
        return readKey(Action.GetWakeVoiceState, "wake_voice", () -> {
            startSoundState = nvram("start_sound");
            endSoundState = nvram("end_sound");
        });
    }

    public ASCommit requestAmazonBindingStatus() {
        return readKey(Action.GetAmazonAccountBindingStatus, "amazon_bound", () -> amazonAccountBound = "1".equals(nvram("amazon_bound")));
    }

    public ASCommit requestAvsLanguageList() {
        return readKey(Action.GetAVSLanguageList, "avs_lang_list", () -> avsLanguageData = nvram("avs_lang_list"));
    }

    // A client's bandwidth limit (device/BwLimiterViewModel): the limiter's rules (nvram
    // qos_bw_rulelist), the QoE rules that replace them (qoe_rulelist) and the older rules still
    // to be moved over (qos_bw_rulelist_legacy). These run on the caller's thread.
    /** The older rules were moved into the QoE rules. */
    public boolean bwLimiterMigrated = false;

    private boolean writeKeyNow(ASCommit commit, String key, String value) {
        commit.start();
        try {
            return done(commit, setNvram(new JSONObject().put(key, value), "commit"));
        } catch (JSONException e) {
            return done(commit, DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
        }
    }

    /** Reads one nvram key into commit.message. */
    private boolean readKeyNow(ASCommit commit, String key) {
        commit.start();
        int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            commit.message = nvram(key);
        }
        return done(commit, ret);
    }

    public boolean setBwLimiterRules(ASCommit commit, String rules) {
        boolean ok = writeKeyNow(commit, "qos_bw_rulelist", rules);
        if (ok) {
            bwLimiterRules = rules;
        }
        return ok;
    }

    public boolean getLegacyBwLimiterData(ASCommit commit) {
        return readKeyNow(commit, "qos_bw_rulelist_legacy");
    }

    public boolean setLegacyBwLimiterData(ASCommit commit, String rules) {
        return writeKeyNow(commit, "qos_bw_rulelist_legacy", rules);
    }

    public boolean getQoeRules(ASCommit commit) {
        return readKeyNow(commit, "qoe_rulelist");
    }

    public boolean setQoeRules(ASCommit commit, String rules) {
        return writeKeyNow(commit, "qoe_rulelist", rules);
    }

    // Energy saving against the LED schedule (viewmodel/EnergySavingConflictViewModel): which
    // feature holds the LED schedule now (nvram es_sched_type, es_sched_value) and the request
    // that hands control to the LED schedule (es_request_eco, es_request_led).
    public com.teltario.engine.record.EnergySavingSchedTypeRecord energySavingSchedType;



    // QoE (viewmodel/QoEViewModel): on or off (nvram qoe_enable) and the download packet limit
    // (qoe_packet_limit_down), read and written on the caller's thread.
    public int qoePacketLimitDown = 0;

    public boolean getQoE(ASCommit commit) {
        commit.start();
        int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            qoeEnabled = "1".equals(nvram("qoe_enable"));
            qoePacketLimitDown = intOf(nvram("qoe_packet_limit_down"));
        }
        return done(commit, ret);
    }

    public boolean setQoE(ASCommit commit, boolean enabled, int packetLimitDown) {
        commit.start();
        try {
            int ret = setNvram(new JSONObject().put("qoe_enable", enabled ? "1" : "0")
                    .put("qoe_packet_limit_down", String.valueOf(packetLimitDown)), "apply");
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                qoeEnabled = enabled;
                qoePacketLimitDown = packetLimitDown;
            }
            return done(commit, ret);
        } catch (JSONException e) {
            return done(commit, DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
        }
    }

    // A node's out-of-memory fault (viewmodel/ReViewModel): the node's own report (its nvram
    // oom_fix_needed, read through a session signed in to the node) and the fix it is asked to run.
    /** The node's report: 1 a fault to fix, 0 none, -1 unknown. */
    public long oomIssueStatus = -1;
    /** 1 the fix may run, 2 it was asked for. */
    public int oomIssueFixStatus = 0;
    /** How far the fix has gone on the router's side (12 the node was asked). */
    public int oomIssueStep = 0;
    /** Clients can be bound to this node (it is online). */
    public boolean bindable = false;


    public boolean getOomIssue(ASCommit commit) {
        commit.start();
        int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            String value = nvram("oom_fix_needed");
            oomIssueStatus = value.isEmpty() ? -1 : intOf(value);
            oomIssueFixStatus = oomIssueStatus == 1 ? 1 : 0;
        }
        return done(commit, ret);
    }

    public boolean setOomIssue(ASCommit commit) {
        commit.start();
        try {
            int ret = setNvram(new JSONObject().put("oom_fix", "1"), "apply");
            return done(commit, ret);
        } catch (JSONException e) {
            return done(commit, DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
        }
    }


    public boolean getEnergySavingSchedType(ASCommit commit) {
        commit.start();
        int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            energySavingSchedType = new com.teltario.engine.record.EnergySavingSchedTypeRecord(
                    intOf(nvram("es_sched_type")), intOf(nvram("es_sched_value")));
        }
        return done(commit, ret);
    }

    public boolean requestControl(ASCommit commit, int eco, int ledState) {
        commit.start();
        try {
            int ret = setNvram(new JSONObject().put("es_request_eco", String.valueOf(eco))
                    .put("es_request_led", String.valueOf(ledState)).put("es_sched_type", "0"), "apply");
            return done(commit, ret);
        } catch (JSONException e) {
            return done(commit, DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
        }
    }

    // ---- end: home, nodes, client devices ----


    // ---- members for: settings ----

    public String ipv6Address = "";
    public int band5gCount = 0;
    public String statusCode = "";
    public String statusMessage = "";

    // The settings tab: what the router offers and how it is set, read from its nvram by the four
    // queries that SettingsFragment starts. rc_support holds the firmware's feature tokens (space
    // separated); *_ver keys the versions of the newer features.
    public boolean rcSupportReady = false;
    /** The AiMesh nodes under the name the settings pages read (the same list as nodeList). */
    public final ArrayList<ASDevice> aimeshNodes = nodeList;
    public boolean usbSupported = false;
    public boolean ftpDisabled = false;
    public boolean vpnServerSupported = false;
    public boolean vpnClientSupported = false;
    public boolean vpnClientExcluded = false;
    public boolean vpnFusionSupported = false;
    public boolean dualWanSupported = false;
    public boolean usbTetheringSupported = false;
    public boolean wirelessScheduleSupported = false;
    public boolean wirelessScheduleV2Supported = false;
    public boolean wifiEcoModeSupported = false;
    public boolean adaptiveQosSupported = false;
    public boolean qoeSupported = false;
    public boolean openNatSupported = false;
    public boolean uuBoosterSupported = false;
    public boolean gearUpBoosterSupported = false;
    public boolean tencentBoosterSupported = false;
    public boolean carrierBoosterSupported = false;
    public boolean ooklaSupported = false;
    public boolean iperfSupported = false;
    public boolean remoteConnectionSupported = false;
    public boolean accountBindingSupported = false;
    public boolean fwUpdateSupported = false;
    public boolean ledSwitchSupported = false;
    public boolean ethernetBackhaulSupported = false;
    public boolean apCapable = false;
    public boolean parentalControlHidden = false;
    public boolean macFilterSupported = false;
    public boolean insightSupported = false;
    public boolean ddnsSupported = false;

    // feature versions and levels (0 when the firmware has none)
    public int instantGuardVersion = 0;
    public int energySavingVersion = 0;
    public int multiWanVersion = 0;
    public int outdoorModeVersion = 0;
    public int accountManagementVersion = 0;
    public int wifiRestrictionLevel = 0;
    public String operationModeVersion = "";
    public boolean operationModeLocked = false;

    // the router's identity as the settings and the cloud account name it
    public String countryCode = "";
    /** The bands' country codes as the feedback names them ("US/US": 2.4 GHz / 5 GHz). */
    public String countryCodes = "";
    public String nickname = "";

    // current settings
    public boolean ethernetBackhaulEnabled = false;
    /** The router's own record of its cloud binding (2 bound) and to whom. */
    public int fwBindingState = 0;
    public String fwBoundProvider = "";
    public String fwBoundAccount = "";
    /** The binding that this app made, and the account id the router is bound to. */
    public String appBoundProvider = "";
    public String appBoundAccount = "";
    public int bindingType = 0;
    /** The router's SDN networks (RT_getSDNAllRuleList, a JSON array). */
    public JSONArray sdnList = new JSONArray();

    private boolean rc(String token) {
        for (String one : rcSupport.split(" ")) {
            if (one.equals(token) || (token.endsWith("*") && one.startsWith(token.substring(0, token.length() - 1)))) {
                return true;
            }
        }
        return false;
    }

    /** Runs read on the device's worker as one commit: its result follows DUTUtil's code. */
    private ASCommit query(Action action, String name, java.util.function.IntSupplier read) {
        ASCommit commit = new ASCommit();
        return submit(action, commit, () -> {
            commit.start();
            commit.appendLog(name, "");
            int ret = dutUtil != null ? read.getAsInt() : DUTUtil.DUT_RESULT_NOT_LOGGED;
            done(commit, ret);
        });
    }

    /** Reads nvram rc_support and the capabilities it names. */
    public ASCommit queryRCSupport() {
        return query(Action.GetRCSupport, "queryRCSupport", () -> {
            rcSupport = nvram("rc_support").trim();
            usbSupported = rc("usbX*");
            ftpDisabled = rc("noftp");
            vpnServerSupported = rc("openvpnd") || rc("pptpd");
            vpnClientSupported = rc("vpnc");
            vpnClientExcluded = rc("novpnc");
            vpnFusionSupported = rc("vpn_fusion");
            dualWanSupported = rc("dualwan");
            usbTetheringSupported = rc("usb_tethering");
            wirelessScheduleSupported = rc("wl_sched");
            wirelessScheduleV2Supported = rc("wl_sched_v2");
            wifiEcoModeSupported = rc("wifi_eco");
            adaptiveQosSupported = rc("bwdpi");
            qoeSupported = rc("qoe");
            openNatSupported = rc("open_nat");
            uuBoosterSupported = rc("uu_accel");
            gearUpBoosterSupported = rc("gu_accel");
            tencentBoosterSupported = rc("tencent_accel");
            carrierBoosterSupported = rc("cmcc_accel");
            ooklaSupported = rc("ookla");
            iperfSupported = rc("iperf3");
            remoteConnectionSupported = rc("aae");
            accountBindingSupported = rc("account_binding");
            fwUpdateSupported = rc("update");
            ledSwitchSupported = rc("led_ctrl");
            ethernetBackhaulSupported = rc("amas_eth");
            apCapable = rc("ap_capable");
            parentalControlHidden = rc("no_parental");
            macFilterSupported = rc("mac_filter");
            supportsRemoteReset = rc("remote_reset");
            frsLogSupport = rc("frs_feedback") ? 1 : 0;
            supportsWebView = rc("app_webview");
            supportsGuestNetwork = rc("guest");
            guestSyncNodeSupported = rc("guest_sync_node");
            guestLanOnlySupported = rc("guest_lan_only");
            supportsAiProtection = rc("bwdpi");
            supportsParentalControls = rc("PARENTAL2");
            aiCloudHidden = !rc("cloudsync");
            supportsUsbModem = rc("modem");
            vpnServerHidden = !vpnServerSupported;
            vpnClientHidden = !vpnClientSupported;
            vpnHidden = vpnServerHidden && vpnClientHidden;
            supportsScheduleReboot = rc("reboot_schedule") || rc("reboot_schedule_v2");
            insightSupported = rc("ai_insight");
            ddnsSupported = rc("ddns");
            alexaSupported = supportAlexa = isVoiceDevice = rc("alexa");
            amazonCertifiedSupport = rc("amazon_wss");
            supportIfttt = rc("ifttt");
            readPns();
            rcSupportReady = true;
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** Reads the router's identity: territory, Wi-Fi country, alias, cloud device id and kind. */
    public ASCommit queryDeviceStatus() {
        return query(null, "queryDeviceStatus", () -> {
            territoryCode = nvram("territory_code");
            countryCode = nvram("wl_country_code");
            countryCodes = nvram("wl0_country_code") + "/" + nvram("wl1_country_code");
            nickname = nvram("cfg_alias");
            ssid = nvram("wl0_ssid");
            labelMac = nvram("label_mac").isEmpty() ? macAddress : nvram("label_mac");
            groupId = nvram("cfg_group");
            ipv4Address = nvram("wan0_ipaddr");
            ipv6Address = nvram("ipv6_rtr_addr");
            serialNumber = nvram("serial_no");
            connectionMode = intOf(nvram("sw_mode"));
            isAccessPoint = connectionMode == 3;
            pwdSource = territoryCode;
            readWebAccess();
            deviceType = intOf(nvram("device_type"));
            operationMode = intOf(nvram("sw_mode")) - 1;
            aimeshSupported = "1".equals(nvram("amas_support"));
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** Reads the versions of the newer features (nvram *_ver) and the API level. */
    public ASCommit queryFeatureStatus() {
        return query(null, "queryFeatureStatus", () -> {
            instantGuardVersion = intOf(nvram("instant_guard_ver"));
            energySavingVersion = intOf(nvram("energy_saving_ver"));
            multiWanVersion = intOf(nvram("mtwan_ver"));
            outdoorModeVersion = intOf(nvram("outdoor_mode_ver"));
            accountManagementVersion = intOf(nvram("account_mgmt_ver"));
            wifiRestrictionLevel = intOf(nvram("wl_restrict_level"));
            apiLevel = intOf(nvram("app_api_level"));
            featureVersion = nvram("app_api_level");
            operationModeVersion = nvram("sw_mode_ver");
            operationModeLocked = "1".equals(nvram("sw_mode_locked"));
            betaFirmwarePathType = intOf(nvram("fw_beta_path"));
            readOperationModes();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** Reads the settings the tab shows: remote access, backhaul, AiProtection, binding, SDN. */
    public ASCommit querySettings() {
        return query(null, "querySettings", () -> {
            if (remoteConnectionSupportVersion < 2) {
                remoteConnectionEnabled = "1".equals(nvram("enableRemoteConnection"));
            }
            ethernetBackhaulEnabled = "1".equals(nvram("amas_ethernet"));
            aiProtectionEnabled = "1".equals(nvram("wrs_protect_enable"));
            fwBindingState = intOf(nvram("bind_state"));
            fwBoundProvider = nvram("bind_provider");
            fwBoundAccount = nvram("bind_account");
            boundAccountId = nvram("oauth_dm_cusid");
            bindingType = intOf(nvram("bind_type"));
            appBoundProvider = nvram("app_bind_provider");
            appBoundAccount = nvram("app_bind_account");
            asusEulaSupport = intOf(nvram("eula_support"));
            asusEulaAccepted = nvram("eula_accepted");
            asusEulaAgreeTime = nvram("eula_agree_time");
            igSite2siteSupportLevel = intOf(nvram("ig_s2s_level"));
            readDdns();
            accountBindingStatus = fwBindingState;
            bindFlag = fwBindingState == 2 ? "1" : "0";
            boundAccountName = fwBoundAccount;
            boundAccountType = fwBoundProvider;
            bindingLoginInfo = nvram("oauth_dm_login_info");
            bindingVersion = intOf(nvram("bind_ver"));
            try {
                sdnList = sdnAllRuleList();
            } catch (JSONException e) {
                return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }


    // Wi-Fi (the wireless page): a band's bandName is its setting prefix ("wl0" 2.4 GHz, "wl1"
    // 5 GHz-1, "wl2" 5 GHz-2, "wl3" 6 GHz); its bandType the router's band type ("2g1", "5g1"...).
    public static final String BAND_5G1 = "wl1";
    public static final String BAND_5G2 = "wl2";
    public static final String BAND_6G = "wl3";
    public static final String BAND_TITLE_24G = "2.4 GHz";
    public static final String BAND_NAME_24G = "wl0";
    public static final String BAND_NAME_5G = "wl1";
    public static final String BAND_NAME_5G_1 = "wl2";
    public static final String BAND_NAME_6G = "wl3";
    public static final String BAND_NAME_24G_1 = "wl4";
    public static final String BAND_NAME_24G_2 = "wl5";
    public static final String BAND_NAME_5G_2 = "wl6";
    public static final String BAND_TYPE_24G = "2g1";
    public static final String BAND_TYPE_24G_2 = "2g2";
    public static final String BAND_TYPE_5G = "5g1";
    public static final String BAND_TYPE_5G_2 = "5g2";
    public static final String BAND_TYPE_6G = "6g1";
    /** Band types the router keeps on their own (6 GHz): editable only as the current band. */
    public static final String FIXED_BAND_PREFIX = "6g";

    /** The wireless units' prefixes and band types, in wirelessList's order. */
    public final ArrayList<String> wlUnits = new ArrayList<>();
    public final ArrayList<String> bandTypeList = new ArrayList<>();
    public int band24gCount = 0;
    /** In repeater mode: the uplink (the network this router joins), one entry. */
    public final ArrayList<ASRouterWireless> uplinkWirelessList = new ArrayList<>();

    // capabilities (rc_support) and the page's modes
    public boolean wpa3Support = false;
    public boolean oweSupport = false;
    public boolean openOweSupport = false;
    public boolean smartConnectSupport = false;
    public boolean smartConnectV2Support = false;
    public boolean supportsSmartConnect = false;
    public boolean supportsSmartConnectV2 = false;
    public boolean multiBandSmartConnect = false;
    public boolean hideSsidNoticeSupport = false;
    public boolean heFrameSupport = false;
    public boolean dfsSupport = false;
    public boolean dfs5gSupport = false;
    public boolean dfs5g1Support = false;
    public boolean dfs5g2Support = false;
    public boolean bw160Support5g1 = false;
    public boolean bw160Support5g2 = false;
    public boolean isLyra = false;
    public boolean isLegacyWifi = false;
    /** Wi-Fi names may hold any Unicode (else printable ASCII only). */
    public boolean ssidRule = false;
    public int wifi7Support = 0;
    public int mloSupport = 0;
    public int noWiFi = 0;
    public int extraFlag = 0;
    public int extraInfoMode = 0;
    public int forceAllBands = 0;
    public int firmwareBuild = 0;
    public int maxPwdLength = 0;
    public int customMaxPwdLength = 0;
    /** The router's app API level (app_api_level) as text, as the block and Wi-Fi rules read it. */
    public String featureVersion = "";
    public boolean highlight5g = false;
    public boolean highlightSecond24g = false;
    public boolean highlightSecond24gAlt = false;

    // the settings as read (nvram)
    public String smartConnectMode = "";
    public String smartConnectValue = "";
    public int smartConnectBand = 0;
    public int smartConnectBandMask = 0;
    public JSONArray smartConnectTypes = new JSONArray();
    public String dwbMode = "";
    public int dwbBand = 0;
    public String fronthaulUnit = "";
    public String fronthaulEnabled = "";
    public String fronthaulEnabledDefault = "";
    public String currentBandType = "";
    public String currentBandEnabled = "";
    public String currentBandMode = "";
    public int mloFlags = 0;
    public boolean mloEnabled = false;
    public boolean wifi7Enabled = false;
    /** The Wi-Fi 7 switches ({"wl0_11be": "1", ...}), as the page sends them back. */
    public String wifi7Config = "{}";
    public String heFrameStatus = "";
    public String bw160Config = "{}";
    public boolean dfs5g1Enabled = false;
    public boolean dfs5g2Enabled = false;
    /** The Wi-Fi schedule (nvram wl_sched_json: the bands' week schedules, WiFiScheduleModel's form). */
    public String wifiScheduleData = "";
    private boolean wirelessChanged = false;

    private static String bandTypeOf(String prefix) {
        switch (prefix) {
            case "wl0": return BAND_TYPE_24G;
            case "wl1": return BAND_TYPE_5G;
            case "wl2": return BAND_TYPE_5G_2;
            case "wl3": return BAND_TYPE_6G;
            default: return BAND_TYPE_24G_2;
        }
    }

    /** Runs write on the device's worker as one commit, then reads the state back with read. */
    private ASCommit change(String name, JSONObject pairs, String action, Runnable read) {
        ASCommit commit = new ASCommit();
        commit.request = pairs;
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog(name, "");
            int ret = pairs != null ? setNvram(pairs, action) : (dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS && read != null) {
                read.run();
            }
            done(commit, ret);
        });
    }

    private static JSONObject pairs(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            ASLog.e("ASDevice", "pairs", e);
        }
        return json;
    }

    /**
     * What the wireless page may offer (rc_support) and how its bands stand: smart connect, MLO's
     * current band, the schedule.
     */
    public ASCommit getWirelessCapability() {
        return query(null, "getWirelessCapability", () -> {
            if (rcSupport.isEmpty()) {
                rcSupport = nvram("rc_support").trim();
            }
            wpa3Support = rc("wpa3");
            oweSupport = rc("owe");
            openOweSupport = rc("owe_trans");
            smartConnectSupport = rc("smart_connect");
            smartConnectV2Support = rc("smart_connect_v2");
            supportsSmartConnect = smartConnectSupport;
            supportsSmartConnectV2 = smartConnectV2Support;
            multiBandSmartConnect = rc("bandsteering");
            hideSsidNoticeSupport = rc("wps");
            heFrameSupport = rc("11AX");
            wifi7Support = rc("11BE") ? 1 : 0;
            mloSupport = rc("mlo") ? 1 : 0;
            dfsSupport = rc("dfs");
            dfs5gSupport = dfsSupport;
            dfs5g1Support = dfsSupport;
            bw160Support5g1 = rc("160MHz");
            noWiFi = rc("nowifi") ? 1 : 0;
            ssidRule = rc("utf8_ssid");
            wirelessScheduleSupported = rc("wl_sched");
            smartConnectValue = nvram("smart_connect_x");
            smartConnectMode = smartConnectValue;
            smartConnectBand = intOf(nvram("smart_connect_selif_x"));
            smartConnectBandMask = smartConnectBand;
            dwbMode = nvram("dwb_mode");
            dwbBand = intOf(nvram("dwb_band"));
            fronthaulUnit = dwbBand > 0 ? "wl" + dwbBand : "";
            fronthaulEnabled = nvram("fh_ap_enabled");
            fronthaulEnabledDefault = "1";
            currentBandType = nvram("mld_band_type");
            currentBandEnabled = nvram("mld_enable");
            currentBandMode = nvram("mld_mode");
            mloFlags = intOf(nvram("mld_flags"));
            wifiScheduleData = nvram("wl_sched_json");
            try {
                String types = nvram("smart_connect_types");
                smartConnectTypes = types.isEmpty() ? new JSONArray() : new JSONArray(types);
            } catch (JSONException e) {
                smartConnectTypes = new JSONArray();
            }
            AiHomeEngine.getInstance().smartConnectTypeSupport = smartConnectTypes.length() > 0;
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /**
     * The bands of wirelessList named as the pages read them (bandName the prefix, bandType the
     * router's type), counted per frequency; run after each wireless config read.
     */
    private void nameBands() {
        ArrayList<String> types = new ArrayList<>();
        ArrayList<String> units = new ArrayList<>();
        int count24 = 0;
        int count5 = 0;
        for (ASRouterWireless wireless : wirelessList) {
            wireless.bandName = wireless.prefix;
            wireless.bandType = bandTypeOf(wireless.prefix);
            types.add(wireless.bandType);
            units.add(wireless.prefix);
            count24 += wireless.bandType.startsWith("2g") ? 1 : 0;
            count5 += wireless.bandType.startsWith("5g") ? 1 : 0;
        }
        bandTypeList.clear();
        bandTypeList.addAll(types);
        wirelessBandCount = String.valueOf(types.size());
        wlUnits.clear();
        wlUnits.addAll(units);
        band24gCount = count24;
        band5gCount = count5;
    }

    public ASCommit getWiFi7Config() {
        return query(null, "getWiFi7Config", () -> {
            JSONObject config = new JSONObject();
            try {
                for (String unit : wlUnits) {
                    config.put(unit + "_11be", nvram(unit + "_11be"));
                }
            } catch (JSONException e) {
                return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            wifi7Config = config.toString();
            wifi7Enabled = wifi7Config.contains("\"1\"");
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    public ASCommit setWiFi7Config(JSONObject config) {
        return change("setWiFi7Config", config, "commit", () -> {
            wifi7Config = config.toString();
            wifi7Enabled = wifi7Config.contains("\"1\"");
        });
    }

    public ASCommit getMloConfig() {
        return query(null, "getMloConfig", () -> {
            mloEnabled = "1".equals(nvram("mld_enable"));
            currentBandEnabled = nvram("mld_enable");
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    public ASCommit setMloEnabled(boolean enabled) {
        return change("setMloEnabled", pairs("mld_enable", enabled ? "1" : "0"), "commit", () -> {
            mloEnabled = enabled;
            currentBandEnabled = enabled ? "1" : "0";
        });
    }

    /** The SDN networks of one kind (8: the MLO networks) into sdnList. */
    public ASCommit getSdnConfig(int type) {
        return query(Action.GetSdnRule, "getSdnConfig", () -> {
            try {
                sdnList = sdnAllRuleList();
                return DUTUtil.DUT_RESULT_SUCCESS;
            } catch (JSONException e) {
                return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
        });
    }

    public ASCommit getHeFrameConfig() {
        return query(null, "getHeFrameConfig", () -> {
            StringBuilder status = new StringBuilder();
            for (String unit : wlUnits) {
                status.append(nvram(unit + "_11ax"));
            }
            heFrameStatus = status.toString();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    public ASCommit setHeFrame(JSONObject config) {
        return change("setHeFrame", config, "commit", () -> heFrameStatus = config.toString().contains("\"1\"") ? "1" : "0");
    }

    public ASCommit get160MConfig() {
        return query(null, "get160MConfig", () -> {
            bw160Config = pairs("wl1_bw_160", nvram("wl1_bw_160"), "wl2_bw_160", nvram("wl2_bw_160")).toString();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    public ASCommit set160MConfig(String config) {
        try {
            JSONObject json = new JSONObject(config);
            return change("set160MConfig", json, "commit", () -> bw160Config = config);
        } catch (JSONException e) {
            ASCommit commit = new ASCommit();
            commit.finish(2, -1);
            return commit;
        }
    }

    public ASCommit getDfsConfig() {
        return query(null, "getDfsConfig", () -> {
            dfs5g1Enabled = "1".equals(nvram("wl1_dfs"));
            dfs5g2Enabled = "1".equals(nvram("wl2_dfs"));
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** DFS channels on or off for the 5 GHz band unit (1 or 2). */
    public ASCommit setDfs(int unit, boolean enabled) {
        return change("setDfs", pairs("wl" + unit + "_dfs", enabled ? "1" : "0"), "commit", () -> {
            if (unit == 1) {
                dfs5g1Enabled = enabled;
            } else {
                dfs5g2Enabled = enabled;
            }
        });
    }

    public ASCommit setWiFiSchedule(JSONObject schedule) {
        return change("setWiFiSchedule", pairs("wl_sched_json", schedule.toString()), "apply", () -> wifiScheduleData = schedule.toString());
    }

    /** The wireless config for firmware that takes it as plain settings. */
    public ASCommit setWirelessConfigLegacy(JSONObject config) {
        return change("setWirelessConfigLegacy", config, "apply", () -> readWirelessConfig());
    }

    /** Has the router restart its wireless service (the saved settings take effect). */
    public ASCommit restartWireless(JSONObject request) {
        return change("restartWireless", pairs("rc_service", "restart_wireless"), "apply", null);
    }

    public ASCommit restartRepeater(JSONObject request) {
        return change("restartRepeater", pairs("rc_service", "restart_wlcscan"), "apply", null);
    }

    /** In repeater mode: the network joined (nvram wlc_*) into uplinkWirelessList. */
    public ASCommit getRepeaterConfig() {
        return query(Action.GetRepeaterConfig, "getRepeaterConfig", () -> {
            readUplink();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    private void readUplink() {
        ASRouterWireless uplink = new ASRouterWireless();
        uplink.bandType = nvram("wlc_band");
        uplink.bandName = "wl" + uplink.bandType;
        uplink.ssid = nvram("wlc_ssid");
        uplink.wpaPsk = nvram("wlc_wpa_psk");
        uplink.authMode = nvram("wlc_auth_mode");
        uplink.crypto = nvram("wlc_crypto");
        uplinkWirelessList.clear();
        if (!uplink.ssid.isEmpty()) {
            uplinkWirelessList.add(uplink);
        }
    }

    public ASCommit setRepeaterConfig(JSONObject config) {
        return change("setRepeaterConfig", config, "commit", this::readUplink);
    }

    /** A Wi-Fi change was saved: the pages that show Wi-Fi read it anew. */
    public void setWirelessChanged(boolean changed) {
        wirelessChanged = changed;
    }
    /** Writes the SDN networks (sdnList's form) to the router (RT_setSDNAllRuleList); sdnList follows. */
    public ASCommit setSdnRules(JSONArray rules) {
        return request(null, "setSdnRules", commit -> {
            int ret = dutUtil.RT_setSDNAllRuleList(rules.toString());
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                sdnList = rules;
            }
            return ret;
        });
    }

    // System (router info, time, logs, web access): the commits under the name the info page
    // reads, and the AiMesh nodes under the name the system page reads (the same map and list).
    public final Map<Action, ASCommit> commandMap = actionCommits;
    public final ArrayList<ASDevice> meshNodes = nodeList;
    /** The main Wi-Fi name, the WAN addresses, the serial number (queryDeviceStatus). */
    public String ssid = "";
    public String ipv4Address = "";
    public String serialNumber = "";
    /** The router's operation mode as the info page names it (nvram sw_mode). */
    public int connectionMode = 0;
    public boolean isAccessPoint = false;
    /** A co-branded product whose factory password is derived ("router1#..."). */
    public boolean isCoBranded = false;
    public boolean supportsDefaultPwd = false;
    /** The password rule's source: the territory whose rules apply (strict for KR, AA, SG, BZ). */
    public String pwdSource = "";
    public String pwdPolicy = "";
    public boolean oldPasswordIncorrect = false;
    public boolean skipOldPassword = false;
    public boolean supportsRemoteReboot = true;

    public int getPasswordLength() {
        return getPassword().length();
    }

    public boolean matchesPrefix(String prefix) {
        return getPassword().startsWith(prefix);
    }

    /** After the admin password changed: the next use of this router signs in again. */
    public void setReloginRequired(boolean required) {
        if (required) {
            resetStatus();
        }
    }

    // time zone (nvram time_zone, time_zone_dst, time_zone_dstoff "M3.2.0/2,M10.2.0/2", ntp_server0)
    public String timeZone = "";
    public String ntpServer = "";
    public String dstStartMonth = "";
    public String dstStartWeek = "";
    public String dstStartDay = "";
    public String dstStartHour = "";
    public String dstEndMonth = "";
    public String dstEndWeek = "";
    public String dstEndDay = "";
    public String dstEndHour = "";

    public ASCommit queryTimeZone() {
        return query(null, "queryTimeZone", () -> {
            readTimeZone();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    private void readTimeZone() {
        timeZone = nvram("time_zone");
        ntpServer = nvram("ntp_server0");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("M([^.]*)\\.([^.]*)\\.([^/]*)/([^,]*),M([^.]*)\\.([^.]*)\\.([^/]*)/(.*)").matcher(nvram("time_zone_dstoff"));
        if (m.find()) {
            dstStartMonth = m.group(1);
            dstStartWeek = m.group(2);
            dstStartDay = m.group(3);
            dstStartHour = m.group(4);
            dstEndMonth = m.group(5);
            dstEndWeek = m.group(6);
            dstEndDay = m.group(7);
            dstEndHour = m.group(8);
        }
    }

    /**
     * Saves a time zone ({"timeZoneID", "timeZoneUseDST", "timeZoneNTPServer"} and, with DST, the
     * time_zone_dstoff_{start,end}_{month,th,week,hour} parts) and reads it back.
     */
    public ASCommit setTimeZone(JSONObject request) {
        return change("setTimeZone", timeZonePairs(request), "commit", this::readTimeZone);
    }

    /** The same, applied by the router at once. */
    public ASCommit applyTimeZone(JSONObject request) {
        return change("applyTimeZone", timeZonePairs(request), "apply", this::readTimeZone);
    }

    /** Has the router apply what the requests before saved. */
    public ASCommit executeCommits(JSONObject request) {
        return applySettings(request);
    }

    private static JSONObject timeZonePairs(JSONObject request) {
        JSONObject pairs = pairs("time_zone", request.optString("timeZoneID"),
                "time_zone_dst", request.optString("timeZoneUseDST", "0"),
                "ntp_server0", request.optString("timeZoneNTPServer"));
        if (request.has("time_zone_dstoff_start_month")) {
            String dst = "M" + request.optString("time_zone_dstoff_start_month") + "." + request.optString("time_zone_dstoff_start_th")
                    + "." + request.optString("time_zone_dstoff_start_week") + "/" + request.optString("time_zone_dstoff_start_hour")
                    + ",M" + request.optString("time_zone_dstoff_end_month") + "." + request.optString("time_zone_dstoff_end_th")
                    + "." + request.optString("time_zone_dstoff_end_week") + "/" + request.optString("time_zone_dstoff_end_hour");
            try {
                pairs.put("time_zone_dstoff", dst);
            } catch (JSONException e) {
                ASLog.e("ASDevice", "time zone", e);
            }
        }
        return pairs;
    }

    // logs: each is fetched from the router into the folder given, as <last 4 of MAC>_<kind>_log.txt
    private String logFile(String folder, String kind) {
        return folder + "/" + macAddress.replace(":", "").substring(8) + "_" + kind + "_log.txt";
    }

    private static boolean writeLog(String path, String text) {
        try (java.io.FileWriter writer = new java.io.FileWriter(path)) {
            writer.write(text);
            return true;
        } catch (java.io.IOException e) {
            ASLog.e("ASDevice", "log " + path, e);
            return false;
        }
    }

    /**
     * The router's system log (RT_syslog_Download writes it to the file); its name joins the
     * engine's feedbackFileList, the files that a feedback's zip keeps.
     */
    public boolean exportSystemLog(ASCommit commit, String folder) {
        commit.start();
        commit.appendLog("exportSystemLog", folder);
        String path = logFile(folder, "system");
        int ret = dutUtil != null ? dutUtil.RT_syslog_Download(path, null) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            // the feedback fetches the logs of the router and its nodes at once
            ArrayList<String> names = AiHomeEngine.getInstance().feedbackFileList;
            synchronized (names) {
                names.add(new java.io.File(path).getName());
            }
        }
        return done(commit, ret);
    }

    /** AiProtection's security log (RT_getSecurityLog, JSON) into the file. */
    public boolean fetchSecurityLog(ASCommit commit, String folder) {
        commit.start();
        commit.appendLog("fetchSecurityLog", folder);
        StringBuilder log = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.RT_getSecurityLog(log) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS && !writeLog(logFile(folder, "security"), log.toString())) {
            ret = DUTUtil.DUT_RESULT_FILE_OPEN_FAILED;
        }
        return done(commit, ret);
    }

    /** The wireless log (RT_getWirelessLog, text) into the file. */
    public boolean downloadWirelessLog(ASCommit commit, String folder) {
        commit.start();
        commit.appendLog("downloadWirelessLog", folder);
        StringBuilder log = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.RT_getWirelessLog(log) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS && !writeLog(logFile(folder, "wireless"), log.toString())) {
            ret = DUTUtil.DUT_RESULT_FILE_OPEN_FAILED;
        }
        return done(commit, ret);
    }

    // web access: the local page's protocol and HTTPS port, access from the WAN and its port
    // (nvram http_enable "0" HTTP, "1" HTTPS, "2" both; https_lanport; misc_http_x; misc_httpsport_x)
    public String authType = "";
    public String httpsFlag = "";
    public String httpAndHttpsSupport = "";
    public String reservedPort = "8082";
    public String routerHttpWANAccessEnabled = "";
    public String routerHttpWANAccessHttpPort = "";
    public String remoteConnectionPort = "";
    public boolean supportAppNotification = false;
    /** The WAN address is private (the web access from the WAN can't reach the router). */
    public boolean showNatWarning = false;
    public String natWarningDetail = "";
    /** The connection check's outcome after a port change. */
    public String statusDetail = "";

    public ASCommit getHttpWANAccess() {
        return query(Action.GetHttpWANAccess, "getHttpWANAccess", () -> {
            readWebAccess();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    private void readWebAccess() {
        httpEnable = nvram("http_enable");
        authType = httpEnable;
        httpsLanPort = nvram("https_lanport");
        httpsPort = httpsLanPort;
        httpsFlag = "1".equals(httpEnable) ? "1" : "0";
        httpAndHttpsSupport = rc("HTTPS") ? "1" : "0";
        routerHttpWANAccessEnabled = nvram("misc_http_x");
        routerHttpWANAccessHttpPort = nvram("misc_httpsport_x");
        routerHttpWANAccessMethod = nvram("misc_httpmethod_x");
        remoteConnectionPort = routerHttpWANAccessHttpPort;
        wanIpAddress = nvram("wan0_ipaddr");
        showNatWarning = "1".equals(routerHttpWANAccessEnabled) && intOf(nvram("wan_ip_type")) < 2;
        natWarningDetail = showNatWarning ? "WAN IP: " + wanIpAddress : "";
    }

    /** WAN access as the request has it, or (null) as routerHttpWANAccessEnabled and its method hold it. */
    public ASCommit setHttpWANAccess(JSONObject request) {
        JSONObject pairs = request != null ? request : pairs("misc_http_x", routerHttpWANAccessEnabled, "misc_httpmethod_x", routerHttpWANAccessMethod);
        return change("setHttpWANAccess", pairs, "apply", this::readWebAccess);
    }

    public ASCommit setHttpsLanConfig(JSONObject request) {
        return change("setHttpsLanConfig", request, "apply", this::readWebAccess);
    }

    /**
     * Signs in again after the web ports changed (an HTTPS session on the LAN at the router's
     * https_lanport now); statusCode holds the outcome.
     */
    public ASCommit checkConnection() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            if (!isRemote && "https".equalsIgnoreCase(protocol)) {
                port = intOf(httpsLanPort);
            }
            runSignIn(this, commit);
            statusCode = String.valueOf(commit.code);
            statusMessage = connectionStatus;
            statusDetail = commit.message;
        });
    }

    /** The v6plus (MAP-E) service's usable ports, for the port pages' NAT warning. */
    public ASCommit getV6PlusPortInfo() {
        return query(Action.GetV6PlusPortInfo, "getV6PlusPortInfo", () -> {
            String ports = nvram("v6plus_ports");
            if (!ports.isEmpty()) {
                natWarningDetail = ports;
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    // The cloud account that bound this router (account binding, remote access): its customer id
    // and tickets, the router's id in the cloud, the binding's version and state (-1 until read).
    public String dmCusId = "";
    public int cloudServiceCount = 0;
    public int bindingVersion = 0;
    public int accountBindingStatus = -1;
    public String bindFlag = "";
    /** Reached over the cloud tunnel (a router of the account, not on this network). */
    public boolean isRemoteLinked = false;
    public String routerAuthenticationMethod = "";
    // what the app shows of the session, cleared when it starts anew
    public int majorStatus = 0;
    public String connectionTitle = "";
    public String connectionMessage = "";
    public int reconnectCount = 0;
    public boolean resetNetworkStatus = false;
    /** False while the router is being changed (its LEDs off with the nodes linked). */
    public boolean available = true;

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** Ends this router's session (the next use signs in again). */
    public void resetSession() {
        resetStatus();
    }

    /** Keeps this router's state in the app's router list. */
    public ASCommit saveSettings() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            AiHomeEngine.getInstance().saveRouterList();
            commit.finish(2, 1);
        });
    }

    /** The router's own record of its binding, from its JSON ({state, provider, account}); "" clears it. */
    public void setOAuthBindingData(String data) {
        JSONObject json;
        try {
            json = data == null || data.isEmpty() ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        fwBindingState = json.optInt("state", 0);
        fwBoundProvider = json.optString("provider", "");
        fwBoundAccount = json.optString("account", "");
        accountBindingStatus = fwBindingState;
    }


    /** AiMesh nodes linked over Ethernet only (nvram amas_ethernet). */
    public ASCommit setEthernetBackhaulMode(boolean enabled) {
        return change("setEthernetBackhaulMode", pairs("amas_ethernet", enabled ? "1" : "0"), "apply", () -> ethernetBackhaulEnabled = enabled);
    }

    // WAN: the connection type as the pages name it ("DHCP", "PPPoE", "Static IP", or a v6 service
    // such as "v6plus") and its settings, nvram wan0_proto (dhcp, pppoe, static, ...), wan0_ipaddr,
    // wan0_netmask, wan0_gateway, wan0_dnsenable_x, wan0_dns1_x, wan0_dns2_x, wan0_pppoe_username,
    // wan0_pppoe_passwd; dual WAN: wans_dualwan ("wan usb"), wans_mode, wans_lanport.
    public String wanType = "";
    public String wanIpv6Address = "";
    /** 1 while the router applies a WAN change. */
    public int wanSettingState = 0;
    public int autoWanSupport = 0;
    /** The router's WAN ports ({"wan": ..., "usb": ...}), for the auto WAN detection dialog. */
    public String dualWanConfigJson = "";
    public int v6plusSupport = 0;
    public int ocnvcSupport = 0;
    public int dsliteSupport = 0;
    public int v6optSupport = 0;
    public int dualWanEnabled = 0;
    public String dualWanMode = "";
    public String dualWanLanPort = "";
    public String dualWanPrimary = "";
    public String dualWanSecondary = "";
    public final ArrayList<String> dualWanList = new ArrayList<>();

    private static final String[][] WAN_TYPES = {{"dhcp", "DHCP"}, {"pppoe", "PPPoE"}, {"static", "Static IP"}};

    private static String wanTypeName(String proto) {
        for (String[] type : WAN_TYPES) {
            if (type[0].equals(proto)) return type[1];
        }
        return proto;
    }

    private static String wanProto(String name) {
        for (String[] type : WAN_TYPES) {
            if (type[1].equals(name)) return type[0];
        }
        return name;
    }

    private void readWan() {
        wanType = wanTypeName(nvram("wan0_proto"));
        wanIpAddress = nvram("wan0_ipaddr");
        wanIpv6Address = nvram("ipv6_rtr_addr");
        wanSettingState = intOf(nvram("wan0_state_applying"));
        autoWanSupport = rc("autowan") ? 1 : 0;
        dualWanConfigJson = nvram("wans_cap_json");
        v6plusSupport = rc("v6plus") ? 1 : 0;
        ocnvcSupport = rc("ocnvc") ? 1 : 0;
        dsliteSupport = rc("dslite") ? 1 : 0;
        v6optSupport = rc("v6opt") ? 1 : 0;
    }

    public ASCommit getWan(JSONObject request) {
        return query(Action.GetWAN, "getWan", () -> {
            readWan();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** Forgets the WAN state read before (the page reads it anew). */
    public void resetWanInfo() {
        wanType = "";
        wanIpv6Address = "";
        wanSettingState = 0;
        actionCommits.remove(Action.GetWAN);
    }

    /** The WAN pages' request ({"wanType", "wanIpAddress", ..., "wanDNS2"}) as nvram pairs. */
    private static JSONObject wanPairs(JSONObject request) {
        String[][] keys = {{"wanIpAddress", "wan0_ipaddr"}, {"wanSubnetMask", "wan0_netmask"}, {"wanGateway", "wan0_gateway"},
                {"wanEnableDNS", "wan0_dnsenable_x"}, {"wanDNS1", "wan0_dns1_x"}, {"wanDNS2", "wan0_dns2_x"},
                {"wanPppoeAccount", "wan0_pppoe_username"}, {"wanPppoePassword", "wan0_pppoe_passwd"}, {"wanServer", "wan0_heartbeat_x"}};
        JSONObject pairs = pairs("wan0_proto", wanProto(request.optString("wanType")));
        try {
            for (String[] key : keys) {
                if (request.has(key[0])) {
                    pairs.put(key[1], request.optString(key[0]));
                }
            }
        } catch (JSONException e) {
            ASLog.e("ASDevice", "wan", e);
        }
        return pairs;
    }

    /** Saves the WAN type and settings; applyWanSetting has the router use them. */
    public ASCommit setWan(JSONObject request) {
        return change("setWan", wanPairs(request), "commit", this::readWan);
    }

    public ASCommit setWanSettings(JSONObject request) {
        return change("setWanSettings", wanPairs(request), "commit", this::readWan);
    }

    public ASCommit applyWanSetting(JSONObject request) {
        return change("applyWanSetting", pairs("rc_service", "restart_wan_if"), "apply", this::readWan);
    }

    /** Auto WAN detection on (1) or off (nvram autowan_enable). */
    public ASCommit setAutoWanDetection(int enable) {
        return change("setAutoWanDetection", pairs("autowan_enable", String.valueOf(enable)), "commit", null);
    }

    /** Reads the WAN state again after the router had delayMs to apply a change. */
    public ASCommit pollStatus(long delayMs) {
        setCommitDelay(delayMs);
        return getWan(null);
    }

    public ASCommit getDualWanSettings() {
        return query(null, "getDualWanSettings", () -> {
            ArrayList<String> wans = new ArrayList<>();
            for (String wan : nvram("wans_dualwan").trim().split("\\s+")) {
                if (!wan.isEmpty() && !wan.equals("none")) {
                    wans.add(wan);
                }
            }
            dualWanList.clear();
            dualWanList.addAll(wans);
            dualWanEnabled = wans.size() > 1 ? 1 : 0;
            dualWanMode = nvram("wans_mode");
            dualWanLanPort = nvram("wans_lanport").isEmpty() ? "0" : "1";
            dualWanPrimary = wans.size() > 0 ? wans.get(0) : "";
            dualWanSecondary = wans.size() > 1 ? wans.get(1) : "";
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    // Remote access (Instant Guard's port forwarding page sets these and sends them with null):
    // the WAN access method (nvram misc_httpmethod_x, 2 HTTPS), DDNS (ddns_enable_x, ddns_server_x,
    // ddns_hostname_x) and the port forward that Instant Guard reaches the router by.
    public String routerHttpWANAccessMethod = "";
    public String ddnsServer = "";
    public boolean igPortForwardingEnabled = false;
    public String igPortForwardingHostname = "";
    public int igPortForwardingPort = 0;

    /** DDNS as ddnsEnable, ddnsServer and ddnsHostName hold it (request null) or as the request has it. */
    public ASCommit setDdns(JSONObject request) {
        JSONObject pairs = request != null ? request : pairs("ddns_enable_x", ddnsEnable, "ddns_server_x", ddnsServer, "ddns_hostname_x", ddnsHostName);
        return change("setDdns", pairs, "commit", () -> {
            ddnsEnable = nvram("ddns_enable_x");
            ddnsServer = nvram("ddns_server_x");
            ddnsHostName = nvram("ddns_hostname_x");
        });
    }

    /** Turns remote connection on (request null) or as the request says, and has the router apply it. */
    public ASCommit setRemoteConnection(JSONObject request) {
        JSONObject pairs = request != null ? request : pairs("enableRemoteConnection", "1");
        return change("setRemoteConnection", pairs, "apply", () -> remoteConnectionEnabled = "1".equals(nvram("enableRemoteConnection")));
    }

    /**
     * Asks the router found at {"targetHostname", "targetPort", "targetProtocol" (1 HTTPS)} who it
     * is (RT_getInfo into appGetInfo); the page compares its MAC address with this router's.
     */
    public ASCommit getDeviceInfo(JSONObject target) {
        ASCommit commit = new ASCommit();
        commit.request = target;
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog("getDeviceInfo", target.optString("targetHostname"));
            com.valvibex.DUTUtil.APP_GET_INFO info = new com.valvibex.DUTUtil.APP_GET_INFO();
            int ret = DUTUtil.RT_getInfo(target.optString("targetHostname"), target.optInt("targetPort"), target.optInt("targetProtocol"), 1, "", "", info);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                appGetInfo = info;
            }
            done(commit, ret);
        });
    }

    /** A commit that finishes after delayMs (the router takes that long to apply a change). */
    public ASCommit delayCommit(long delayMs) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            commit.finish(2, 1);
        });
    }

    // Feedback: what the router offers, for the problem lists (rc_support), its label MAC, its
    // AiMesh group, and the scheduled reboot (nvram reboot_schedule_enable).
    public boolean supportsGuestNetwork = false;
    public boolean supportsAiProtection = false;
    public int aiProtectionLevel = 0;
    public int adaptiveQosRestriction = 0;
    public boolean supportsParentalControls = false;
    public boolean aiCloudHidden = false;
    public boolean aiCloudUnavailable = false;
    public boolean supportsUsbModem = false;
    public boolean vpnServerHidden = false;
    public boolean vpnClientHidden = false;
    public boolean vpnHidden = false;
    public String labelMac = "";
    public String groupId = "";
    public final ArrayList<ASDevice> childDevices = nodeList;
    public boolean supportsScheduleReboot = false;
    public int scheduleRebootState = 0;

    public ASCommit fetchScheduleRebootState() {
        return query(null, "fetchScheduleRebootState", () -> {
            scheduleRebootState = intOf(nvram("reboot_schedule_enable"));
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    // developer options: the beta firmware path (nvram fw_beta_path: 0 none), the router's own
    // switches (setFlag: nvram <name> "1"/"0"), the AFC test location
    public int betaFirmwarePathType = 0;

    public ASCommit setFlag(String name, boolean on) {
        return change("setFlag", pairs(name, on ? "1" : "0"), "commit", null);
    }

    /** Sends a location ({"latitude", "longitude", ...}) for 6 GHz AFC (RT_setAFCLocation). */
    public ASCommit sendAfcLocation(JSONObject location) {
        ASCommit commit = new ASCommit();
        commit.request = location;
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog("sendAfcLocation", "");
            StringBuilder error = new StringBuilder();
            int ret = dutUtil != null ? dutUtil.RT_setAFCLocation(location.toString(), error) : DUTUtil.DUT_RESULT_NOT_LOGGED;
            commit.message = error.toString();
            done(commit, ret);
        });
    }

    // Wi-Fi schedule: one week schedule per band type ({"2g1": {"wl_timesched": "1", "w_0": [...],
    // ...}, "5g1": ...}, WiFiScheduleModel's form) kept as nvram wl_sched_json; macList names the
    // bands (the same list as bandTypeList); wirelessScheduleJson is the band read last.
    public final ArrayList<String> macList = bandTypeList;
    public JSONObject wirelessScheduleJson = new JSONObject();
    /** The main band's setting prefix. */
    public static final String mainBandPrefix = "wl0";

    public ASCommit getWirelessSchedule(int bandIndex) {
        return query(null, "getWirelessSchedule", () -> {
            wifiScheduleData = nvram("wl_sched_json");
            systemTime = nvram("time_now");
            try {
                JSONObject all = wifiScheduleData.isEmpty() ? new JSONObject() : new JSONObject(wifiScheduleData);
                String band = bandIndex < bandTypeList.size() ? bandTypeList.get(bandIndex) : "";
                JSONObject one = all.optJSONObject(band);
                wirelessScheduleJson = one != null ? one : new JSONObject();
                return DUTUtil.DUT_RESULT_SUCCESS;
            } catch (JSONException e) {
                return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
        });
    }

    /** Replaces the schedules of the bands the request names and has the router apply them. */
    public ASCommit setWirelessSchedule(JSONObject bands) {
        ASCommit commit = new ASCommit();
        commit.request = bands;
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog("setWirelessSchedule", "");
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                try {
                    String text = nvram("wl_sched_json");
                    JSONObject all = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                    for (java.util.Iterator<String> keys = bands.keys(); keys.hasNext(); ) {
                        String band = keys.next();
                        all.put(band, bands.get(band));
                    }
                    ret = setNvram(pairs("wl_sched_json", all.toString()), "apply");
                    if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                        wifiScheduleData = all.toString();
                    }
                } catch (JSONException e) {
                    ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
                }
            }
            done(commit, ret);
        });
    }

    public ASCommit commitWirelessSchedule(JSONObject bands) {
        return setWirelessSchedule(bands);
    }

    // Alexa, the Amazon-certified setup and Spotify (the router's voice service): nvram
    // avs_service_ready, avs_logged_in, avs_language_list (JSON {"languages": [...], "current"}),
    // avs_language, avs_linked, avs_binding (the account binding's answer, JSON), amazon_certified,
    // alexa_skill_status, spotify_state (JSON {"sessionState": {"loggedIn", "active"}, "playbackState":
    // {"state", "trackName", "artistName", ...}}).
    public boolean supportsAvs = false;
    public boolean avsServiceReady = false;
    public boolean avsLoggedIn = false;
    public String avsLanguageList = "";
    public boolean amazonAlexaLinked = false;
    public boolean isVoiceDevice = false;
    /** The last binding answer has come (the binding page stops polling). */
    public boolean finished = false;
    public String bindingResponse = "";
    public boolean amazonCertifiedSupport = false;
    public int amazonCertifiedEnable = 0;
    public String alexaSkillStatus = "";
    public String spotifyState = "";

    /** This router or the AiMesh node with that MAC (this router when none matches). */
    public ASDevice getDeviceByMac(String mac) {
        if (mac == null || mac.isEmpty() || macAddress.equalsIgnoreCase(mac)) {
            return this;
        }
        ASDevice node = findNodeByMac(mac);
        return node != null ? node : this;
    }

    private void readAvs() {
        supportsAvs = rc("alexa");
        isVoiceDevice = supportsAvs;
        avsServiceReady = "1".equals(nvram("avs_service_ready"));
        avsLoggedIn = "1".equals(nvram("avs_logged_in"));
        avsLanguageList = nvram("avs_language_list");
        amazonAlexaLinked = "1".equals(nvram("avs_linked"));
    }

    public ASCommit getAvsServiceReady() {
        return query(Action.GetAVSServiceReady, "getAvsServiceReady", () -> {
            readAvs();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    public ASCommit getAvsLanguageList() {
        return query(Action.GetAVSLanguageList, "getAvsLanguageList", () -> {
            readAvs();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    public ASCommit getAmazonAlexaStatus() {
        return query(null, "getAmazonAlexaStatus", () -> {
            readAvs();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** Sets the voice service's language (type 1: at setup, 0: a change). */
    public ASCommit setAVSLanguage(int type, String language) {
        ASCommit commit = change("setAVSLanguage", pairs("avs_language", language), "apply", this::readAvs);
        actionCommits.put(Action.SetAVSLanguage, commit);
        return commit;
    }

    /** Gives the voice service the Amazon account's authorization (the router signs in with it). */
    public ASCommit setAVSAuth(JSONObject auth) {
        return change("setAVSAuth", pairs("avs_auth", auth.toString(), "avs_logged_in", "1"), "apply", this::readAvs);
    }

    /** Signs the voice service out and unlinks it. */
    public ASCommit resetAmazonAlexa() {
        return change("resetAmazonAlexa", pairs("avs_auth", "", "avs_logged_in", "0", "avs_linked", "0"), "apply", this::readAvs);
    }

    /** Sends a smart home action ({"type", "onOff", "level"}) to the router's voice service. */
    public ASCommit sendAction(JSONObject action) {
        return change("sendAction", pairs("avs_action", action.toString()), "apply", null);
    }

    /** Reads the Amazon account binding's answer (nvram avs_binding) into bindingResponse. */
    public ASCommit getBindingDataCommit() {
        return query(Action.GetAmazonAccountBindingData, "getBindingData", () -> {
            bindingResponse = nvram("avs_binding");
            finished = bindingResponse.contains("\"successful\"");
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    public ASCommit getLanguageCommit() {
        return getAvsLanguageList();
    }

    public ASCommit queryAlexaSkillStatus() {
        return query(null, "queryAlexaSkillStatus", () -> {
            alexaSkillStatus = nvram("alexa_skill_status");
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    public ASCommit queryAmazonCertified() {
        return query(null, "queryAmazonCertified", () -> {
            amazonCertifiedSupport = rc("amazon_wss");
            amazonCertifiedEnable = intOf(nvram("amazon_certified"));
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    public ASCommit setAmazonCertified(int enable) {
        return change("setAmazonCertified", pairs("amazon_certified", String.valueOf(enable)), "apply", () -> amazonCertifiedEnable = enable);
    }

    public ASCommit requestSpotifyState() {
        return query(Action.GetSpotifyState, "requestSpotifyState", () -> {
            spotifyState = nvram("spotify_state");
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** Spotify Connect on the router: play (0) or pause (1), its playbackState's state; the state follows. */
    public ASCommit setSpotifyPlayback(int command) {
        JSONObject state = new JSONObject();
        try {
            state = JSONUtils.parseJson(spotifyState);
            JSONObject playback = state.optJSONObject("playbackState");
            state.put("playbackState", (playback != null ? playback : new JSONObject()).put("state", command == 0 ? "PLAYING" : "PAUSED"));
        } catch (JSONException e) {
            ASLog.e("ASDevice", "setSpotifyPlayback", e);
        }
        return change("setSpotifyPlayback", pairs("spotify_state", state.toString()), "apply", () -> spotifyState = nvram("spotify_state"));
    }

    public ASCommit controlSpotify(int play) {
        return setSpotifyPlayback(play);
    }

    // The provision PIN a business site's manager binds this router with: RT_getProvisionPincode
    // (valid seconds, 1 for a new one) answers {"pincode", "expire_at" (epoch seconds), "state"
    // (1 waiting, 2 provisioned)}; RT_setDelProvisionPincode revokes it.
    public String provisionPinCode = "";
    public String pinCode = "";
    public String expireAt = "";
    public int provisionState = 0;

    private int readProvision(int seconds, int fresh) {
        StringBuilder json = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.RT_getProvisionPincode(seconds, fresh, json) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            try {
                JSONObject answer = new JSONObject(json.length() > 0 ? json.toString() : "{}");
                provisionPinCode = answer.optString("pincode");
                pinCode = provisionPinCode;
                expireAt = answer.optString("expire_at");
                provisionState = answer.optInt("state");
            } catch (JSONException e) {
                return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
        }
        return ret;
    }

    /** The PIN the router has (a new one valid for seconds when fresh or none is valid). */
    public ASCommit generateProvisionPinCode(int seconds, boolean fresh) {
        return query(null, "generateProvisionPinCode", () -> readProvision(seconds, fresh ? 1 : 0));
    }

    public ASCommit queryProvisionPinCode(int seconds, boolean fresh) {
        return query(null, "queryProvisionPinCode", () -> readProvision(seconds, fresh ? 1 : 0));
    }

    /** Reads the PIN's state again (2 once the business site used it). */
    public ASCommit pollStatus() {
        return query(null, "pollProvisionStatus", () -> readProvision(0, 0));
    }

    /** Revokes the PIN. */
    public ASCommit createProvisionCommit() {
        return query(null, "deleteProvisionPinCode", () -> {
            int ret = dutUtil.RT_setDelProvisionPincode();
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                provisionPinCode = "";
                pinCode = "";
                expireAt = "";
                provisionState = 0;
            }
            return ret;
        });
    }

    // The vendor's DDNS: support level (nvram asusddns_support, "2" the current one), the
    // name registered with the DDNS cloud (asusddns_reg), how often it was applied, the cloud
    // transaction id of this router (its device id there) and the firmware generation.
    public String asusDdnsSupport = "";
    public String ddnsRegistered = "";
    public int ddnsApplyCount = 0;
    public String transId = "";
    public int firmwareGen = 0;

    private void readDdns() {
        asusDdnsSupport = nvram("asusddns_support");
        ddnsEnable = nvram("ddns_enable_x");
        ddnsServer = nvram("ddns_server_x");
        ddnsHostName = nvram("ddns_hostname_x");
        ddnsRegistered = nvram("asusddns_reg");
        ddnsApplyCount = intOf(nvram("ddns_apply_count"));
        transId = nvram("aae_deviceid");
        firmwareGen = intOf(nvram("firmware_gen"));
    }

    /** DDNS as ddnsEnable, ddnsServer, ddnsHostName and ddnsRegistered hold it (request null). */
    public ASCommit setDdnsSetting(JSONObject request) {
        JSONObject pairs = request != null ? request : pairs("ddns_enable_x", ddnsEnable, "ddns_server_x", ddnsServer,
                "ddns_hostname_x", ddnsHostName, "asusddns_reg", ddnsRegistered);
        return change("setDdnsSetting", pairs, "commit", this::readDdns);
    }

    /** Turns DDNS off and forgets the name. */
    public ASCommit resetDdnsSetting() {
        return change("resetDdnsSetting", pairs("ddns_enable_x", "0", "ddns_hostname_x", "", "asusddns_reg", "0"), "commit", this::readDdns);
    }

    /** Has the router restart its DDNS client (the saved name is registered). */
    public ASCommit restartDdnsService(JSONObject request) {
        return change("restartDdnsService", pairs("rc_service", "restart_ddns"), "apply", this::readDdns);
    }

    /** Reads nvram values named "a;b;..." into commit.message as a JSON object. */
    public ASCommit queryNvram(String names) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog("queryNvram", names);
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            JSONObject values = new JSONObject();
            try {
                for (String name : names.split(";")) {
                    if (ret == DUTUtil.DUT_RESULT_SUCCESS && !name.isEmpty()) {
                        values.put(name, nvram(name));
                    }
                }
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            commit.message = values.toString();
            readDdns();
            done(commit, ret);
        });
    }

    // Wi-Fi 7 setup (WiFi7Feature), on the calling thread: each takes a new ASCommit and says
    // whether the router took the change.
    /** The schedule in commit.request (WiFiScheduleModel's form) as nvram wl_sched_json. */
    public boolean setWiFiSchedule(ASCommit commit) {
        commit.start();
        JSONObject schedule = commit.request != null ? commit.request : new JSONObject();
        boolean ok = done(commit, setNvram(pairs("wl_sched_json", schedule.toString()), "apply"));
        if (ok) {
            wifiScheduleData = schedule.toString();
        }
        return ok;
    }

    /** The name/value pairs of json written with the router's action (e.g. "restart_wireless"). */
    public boolean setNvram(ASCommit commit, String json, String action) {
        commit.start();
        try {
            return done(commit, setNvram(new JSONObject(json), action));
        } catch (JSONException e) {
            return done(commit, DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
        }
    }

    /** The IoT network for older devices ({"sdn_name", "sdn_pwd"}), kept as nvram sdn_iot_legacy. */
    public boolean setLegacyIotNetwork(ASCommit commit, String json) {
        commit.start();
        return done(commit, setNvram(pairs("sdn_iot_legacy", json), "apply"));
    }

    public boolean setWiFi7MLOFeature(ASCommit commit, boolean enabled) {
        commit.start();
        boolean ok = done(commit, setNvram(pairs("mld_enable", enabled ? "1" : "0"), "apply"));
        if (ok) {
            mloEnabled = enabled;
        }
        return ok;
    }

    public boolean getWiFi7MLOState(ASCommit commit) {
        commit.start();
        if (dutUtil == null) {
            return done(commit, DUTUtil.DUT_RESULT_NOT_LOGGED);
        }
        mloEnabled = "1".equals(nvram("mld_enable"));
        currentBandEnabled = nvram("mld_enable");
        return done(commit, DUTUtil.DUT_RESULT_SUCCESS);
    }

    /** The session's credentials of the last sign-in, cleared to sign in anew. */
    public String authToken = "";
    public String authCookie = "";
    public String authSession = "";
    /** The router's own pages can show in the app (rc_support app_webview). */
    public boolean supportsWebView = false;

    /** Forgets the Wi-Fi read before (a VPN Wi-Fi was added): the pages read it anew. */
    public void clearCache() {
        wirelessConfig = "";
        actionCommits.remove(Action.GetWirelessConfig);
        actionCommits.remove(Action.GetGuestWirelessConfig);
    }

    // Reboot, reset, unlink (RebootResetUnlinkFeature): a router shared by another account (and
    // whether it may be changed), the cloud token the binding used, the push topics the app
    // subscribed for this router, and the factory reset (RT_factoryDefault: the whole AiMesh system).
    public boolean isSharedDevice = false;
    public int sharePermission = 0;
    public String accountToken = "";
    public final ArrayList<String> pushTopics = new ArrayList<>();
    public boolean supportsRemoteReset = false;

    public ASCommit doFactoryReset(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog("doFactoryReset", macAddress);
            int ret = dutUtil != null ? dutUtil.RT_factoryDefault() : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                dutUtil = null;
                connectionStatus = "";
            }
            done(commit, ret);
        });
    }

    // Scheduled reboot (ScheduleRebootFragment): on or off (nvram reboot_schedule_enable), weekly
    // (0) or monthly (1) (reboot_schedule_type), and when (reboot_schedule_info, JSON {"Sun".."Sat":
    // "0"/"1", "Hour", "Min", "Month_Day", "Month_Hour", "Month_Min"}).
    public JSONObject scheduleRebootInfo = new JSONObject();
    public int scheduleRebootType = 0;
    public int scheduleRebootEnable = 0;
    public String rebootScheduleValue = "";

    /** Reads the schedule on the calling thread; config holds the type the page shows. */
    public boolean getScheduleReboot(DUTUtilInteger config, ASCommit commit) {
        commit.start();
        if (dutUtil == null) {
            return done(commit, DUTUtil.DUT_RESULT_NOT_LOGGED);
        }
        scheduleRebootEnable = intOf(nvram("reboot_schedule_enable"));
        scheduleRebootState = scheduleRebootEnable;
        scheduleRebootType = intOf(nvram("reboot_schedule_type"));
        rebootScheduleValue = nvram("reboot_schedule_info");
        try {
            scheduleRebootInfo = rebootScheduleValue.isEmpty() ? new JSONObject() : new JSONObject(rebootScheduleValue);
        } catch (JSONException e) {
            return done(commit, DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
        }
        return done(commit, DUTUtil.DUT_RESULT_SUCCESS);
    }

    /** Saves the schedule (type mode, the times of info, on or off) and reads it back. */
    public boolean setScheduleReboot(ASCommit commit, int mode, JSONObject info, boolean enabled) {
        commit.start();
        int ret = setNvram(pairs("reboot_schedule_enable", enabled ? "1" : "0", "reboot_schedule_type", String.valueOf(mode),
                "reboot_schedule_info", info.toString()), "apply");
        if (ret != DUTUtil.DUT_RESULT_SUCCESS) {
            return done(commit, ret);
        }
        return getScheduleReboot(null, commit);
    }

    // VPN client (VPNClientListFragment): the router's VPN client profiles of every type
    // (RT_getVPNClientList per DUTUtil.VPNC_TYPE_*, each {"type", "index", "description",
    // "username", "password", "server", "active", "state"}), connecting one and dropping it.
    public JSONArray vpnClientList = new JSONArray();

    public ASCommit queryVpnClientList() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            JSONArray all = new JSONArray();
            boolean ok = true;
            for (int type = 0; ok && type < DUTUtil.VPNC_TYPE_ALL; type++) {
                ASCommit one = new ASCommit();
                ok = getVPNClientList(one, type);
                try {
                    JSONArray list = new JSONArray(one.message.isEmpty() ? "[]" : one.message);
                    for (int i = 0; i < list.length(); i++) {
                        all.put(list.get(i));
                    }
                } catch (JSONException e) {
                    ok = false;
                }
            }
            if (ok) {
                vpnClientList = all;
            }
            commit.start();
            done(commit, ok ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
        });
    }

    /** Adds the profile of the request ({"type", "description", "username", "password", "server", ...}). */
    public ASCommit addVpnClient(JSONObject params) {
        ASCommit commit = new ASCommit();
        commit.request = params;
        return submit(null, commit, () -> addVPNClient(commit));
    }

    /** Connects the client {"type", "index"} (RT_activateVPNClient). */
    public ASCommit connectVpnClient(JSONObject client) {
        ASCommit commit = new ASCommit();
        commit.request = client;
        return submit(null, commit, () -> {
            commit.start();
            done(commit, dutUtil != null ? dutUtil.RT_activateVPNClient(client.optInt("index"), client.optInt("type")) : DUTUtil.DUT_RESULT_NOT_LOGGED);
        });
    }

    public ASCommit disconnectVpnClient() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            done(commit, dutUtil != null ? dutUtil.RT_deactivateVPNClient() : DUTUtil.DUT_RESULT_NOT_LOGGED);
        });
    }

    /** Has the router apply the VPN client change (restart its VPN client service). */
    public ASCommit commitVpnSettings(JSONObject request) {
        return change("commitVpnSettings", pairs("rc_service", "restart_vpnc"), "apply", null);
    }

    // Remote access (EnableRemoteConnectionDialog and its account binding sheet): whether the app
    // still offers the prompt and has shown it, the router's remote access consent (nvram
    // remote_access_flag "1") and privacy policy state and type (pp_state, pp_type), and the
    // remote connection's state (1: it can be turned on from the app).
    public boolean remoteConnectionPromptEnabled = true;
    public boolean remoteConnectionPromptShown = false;
    public boolean showRemoteConnDialog = true;
    public boolean remoteConnDialogShown = false;
    public String remoteAccessFlag = "";
    public int privacyPolicyState = 0;
    public String privacyPolicyType = "";
    public int remoteConnState = 0;

    /** Reads the remote connection state (as getRemoteConnection does) and the consent values. */
    public ASCommit queryStatus() {
        ASCommit commit = new ASCommit();
        return submit(Action.GetRemoteConnection, commit, () -> {
            if (getRemoteConnection(commit) || commit.code == DUTUtil.DUT_RESULT_SUCCESS) {
                remoteAccessFlag = nvram("remote_access_flag");
                privacyPolicyState = intOf(nvram("pp_state"));
                privacyPolicyType = nvram("pp_type");
                remoteConnState = remoteConnectionSupportVersion > 0 ? 1 : 0;
            }
        });
    }

    /** Reads the router's identity again (queryDeviceStatus). */
    public ASCommit queryDeviceInfo(JSONObject request) {
        return queryDeviceStatus();
    }

    // The CPU and memory page (FeatureCPUFragment): the series above (cpuUsage1..4, memorySeries)
    // while the page watches, the number of cores and the memory in use and in all (KB; the
    // status's "ram_used" / "ram_total").
    public boolean systemStatusMonitoring = false;
    public int cpuCount = 0;
    public long ramUsed = 0L;
    public long ramTotal = 0L;

    public ASCommit requestSystemStatus() {
        return query(Action.GetSystemStatus, "requestSystemStatus", this::readSystemStatus);
    }

    // Feedback with the router's log: a router that sends its own log to the feedback server
    // (rc_support frs_feedback) gets the feedback through RT_setFeedbackMail; otherwise the log is
    // downloaded (RT_getFeedbackLog_Download).
    public int frsLogSupport = 0;

    public boolean sendRouterLogToFrs(ASCommit commit) {
        commit.start();
        String json = commit.request != null ? commit.request.toString() : "{}";
        return done(commit, dutUtil != null ? dutUtil.RT_setFeedbackMail(json) : DUTUtil.DUT_RESULT_NOT_LOGGED);
    }

    public boolean downloadRouterLog(ASCommit commit, String filePath) {
        commit.start();
        return done(commit, dutUtil != null ? dutUtil.RT_getFeedbackLog_Download(filePath, null) : DUTUtil.DUT_RESULT_NOT_LOGGED);
    }

    // Instant Guard's welcome page: the router's EULA for its cloud services (nvram
    // eula_support, eula_accepted "1", eula_agree_time) and how far it shares its VPN with other
    // routers (ig_s2s_level: 1 share, 2 also join).
    public int asusEulaSupport = 0;
    public String asusEulaAccepted = "";
    public String asusEulaAgreeTime = "";
    public int igSite2siteSupportLevel = 0;

    // Wi-Fi 7 advanced page (W7AdvancedSettingsFragment): the number of bands (as text) and the
    // band MLO's backhaul uses (nvram mld_bh_band, MLOBackhaulBandDefinition's code).
    public String wirelessBandCount = "";
    public int mloBackhaulBand = 0;

    public ASCommit getMLOBackhaulBand() {
        return query(null, "getMLOBackhaulBand", () -> {
            mloBackhaulBand = intOf(nvram("mld_bh_band"));
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** MLO settings as JSON pairs ({"mld_enable": "1"}), applied; mloEnabled follows. */
    public ASCommit setMLOConfig(String json) {
        try {
            return change("setMLOConfig", new JSONObject(json), "apply", () -> {
                mloEnabled = "1".equals(nvram("mld_enable"));
                mloBackhaulBand = intOf(nvram("mld_bh_band"));
            });
        } catch (JSONException e) {
            ASCommit commit = new ASCommit();
            commit.finish(2, -1);
            return commit;
        }
    }

    // Account binding (AccountBindingV1Fragment): the account the app signed in with to bind this
    // router (its name, type "ASUS"/"GOOGLE"/..., id token and when its token expires), the account
    // the router reports it is bound to, the ticket time, the router's DM login text
    // ("[api=...][curl=...][aae=...]", nvram oauth_dm_login_info) and the cloud tunnel's id.
    public String accountName = "";
    public String accountType = "";
    public String idToken = "";
    public long tokenExpireTime = 0L;
    public long ticketTime = 0L;
    public String boundAccountName = "";
    public String boundAccountType = "";
    public String bindingLoginInfo = "";
    public String tunnelId = "";

    /**
     * Has the router bind itself to the cloud account ({"auth_type", "cusid", "user_email",
     * "refresh_ticket", "user_ticket"}): nvram bind_provider, bind_account, bind_state 2 and the
     * DM tickets; the binding read back follows.
     */
    public ASCommit setOauthBindingData(JSONObject data) {
        JSONObject pairs = pairs("bind_provider", data.optString("auth_type"), "bind_account", data.optString("user_email"),
                "bind_state", "2", "oauth_dm_cusid", data.optString("cusid"), "oauth_dm_user_ticket", data.optString("user_ticket"),
                "oauth_dm_refresh_ticket", data.optString("refresh_ticket"));
        return change("setOauthBindingData", pairs, "commit", this::readBinding);
    }

    /** The account the router is bound to ("" unbinds: bind_state 0). */
    public ASCommit setBindingAccount(String account) {
        JSONObject pairs = pairs("bind_account", account, "bind_state", account.isEmpty() ? "0" : "2");
        return change("setBindingAccount", pairs, "commit", this::readBinding);
    }

    private void readBinding() {
        fwBindingState = intOf(nvram("bind_state"));
        fwBoundProvider = nvram("bind_provider");
        fwBoundAccount = nvram("bind_account");
        boundAccountName = fwBoundAccount;
        boundAccountType = fwBoundProvider;
        accountBindingStatus = fwBindingState;
        bindingLoginInfo = nvram("oauth_dm_login_info");
    }

    // Push notifications (NotificationFragment): the router's push service (rc_support "pns"), its
    // state (nvram pns_enable, 1 on), the topics it sends (nvram pns_topics, {event code: 0/1}),
    // this phone's token with the push service, and the app's own per-topic switches (the B rows).
    public boolean pnsSupported = false;
    public boolean pnsOverallSupported = false;
    public boolean pnsNodeTopicsSupported = false;
    public int pnsState = 0;
    public boolean pnsAdjusted = false;
    public String pnsToken = "";
    public final Map<String, Boolean> pnsTopicStates = new ConcurrentHashMap<>();
    public boolean pnsTopic10010Enabled = false;
    public boolean pnsTopic1001FEnabled = false;
    public boolean pnsTopic30010Enabled = false;
    public boolean pnsTopic60006Enabled = false;
    public boolean pnsTopic80001Enabled = false;
    public boolean pnsTopic10026Enabled = false;
    public boolean pnsTopic30008Enabled = false;
    public boolean pnsTopic2000AEnabled = false;
    /** Router status events (60006) and their mode (nvram router_status_mode, 1 normal). */
    public boolean routerStatusSupported = false;
    public int routerStatusMode = 0;
    /** The Internet connection check warns (nvram link_internet is not 2, connected). */
    public boolean internetWarningNeeded = false;
    /** The security assessment: all passed, and its smart connect (30010) and guest (30008) items. */
    public boolean assessmentPassed = false;
    public boolean assessment30010Passed = false;
    public boolean assessment30008Passed = false;

    private void readPns() {
        pnsSupported = rc("pns");
        pnsOverallSupported = rc("pns_overall");
        pnsNodeTopicsSupported = rc("pns_node");
        pnsState = intOf(nvram("pns_enable"));
        java.util.List<String> events = java.util.Arrays.asList(nvram("pns_events").split(" "));
        routerStatusSupported = events.contains("60006");
        supportsProtectionEvents = events.contains("1001F");
        supportsWebHistory = events.contains("30010");
        supportsAiEvents = routerStatusSupported;
        supportsParentalEvents = events.contains("80001");
        supportsExtendedEvents = events.contains("10026");
        supportsNewWebHistory = events.contains("30008");
        supportsParentalControl = rc("PARENTAL2");
    }

    /** The push state of each of the given event codes, as the router keeps it. */
    public ASCommit queryPnsTopics(ArrayList<String> eventCodes) {
        return query(null, "queryPnsTopics", () -> {
            readPns();
            try {
                String text = nvram("pns_topics");
                JSONObject topics = new JSONObject(text.isEmpty() ? "{}" : text);
                for (String code : eventCodes) {
                    pnsTopicStates.put(code, topics.optInt(code, 0) == 1);
                }
                return DUTUtil.DUT_RESULT_SUCCESS;
            } catch (JSONException e) {
                return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
        });
    }

    /** This phone's token with the push service (its id with the cloud). */
    public void refreshPnsToken() {
        String token = com.teltario.natnl.AppGlobalNatnlInstance.getInstance().getDeviceToken();
        pnsToken = token != null ? token : "";
    }

    public ASCommit requestDeviceStatus() {
        return query(null, "requestDeviceStatus", () -> {
            routerStatusMode = intOf(nvram("router_status_mode"));
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    public ASCommit requestIdentity() {
        return query(null, "requestIdentity", () -> {
            internetWarningNeeded = intOf(nvram("link_internet")) != 2;
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** The router's security assessment (nvram sec_assess_*, "1" passed). */
    public ASCommit requestSecurityAssessment(boolean force) {
        return query(Action.GetSecurityAssessment, "requestSecurityAssessment", () -> {
            assessment30010Passed = "1".equals(nvram("sec_assess_smart_connect"));
            assessment30008Passed = "1".equals(nvram("sec_assess_guest"));
            assessmentPassed = "1".equals(nvram("sec_assess_all"));
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    // The router's cloud tickets as the account binding keeps them (SystemFragment, binding pages).
    public String userTicket = "";
    public long userTicketExpireTime = 0L;

    /** Drops the router's binding to the cloud account (nvram oauth_auth_status, oauth_dm_cusid). */
    public ASCommit clearOAuthBinding() {
        return change("clearOAuthBinding", pairs("oauth_auth_status", "", "oauth_dm_cusid", ""), "commit", this::readBinding);
    }

    // Guest networks: nvram wl<unit>.<n>_* (n 1..3) of each band, keyed "<band type>.<n>" ("2g1.1");
    // deviceFlags: per band unit, whether the band is on (wl<unit>_radio; NetworkUtils.isDeviceFlagSet: a
    // band that is off is "unavailable" to the guest panel).
    private final Map<String, NetworkUtils.GuestNetwork> guestNetworks = new java.util.LinkedHashMap<>();
    public final List<Boolean> deviceFlags = new java.util.concurrent.CopyOnWriteArrayList<>();

    public Map<String, NetworkUtils.GuestNetwork> getGuestNetworkMap() {
        synchronized (lock) {
            return new java.util.LinkedHashMap<>(guestNetworks);
        }
    }

    /** The bands and guest networks, as requestGuestWirelessConfig reads them. */
    public ASCommit queryGuestNetwork() {
        return requestGuestWirelessConfig();
    }

    /** The WANs' DNS into wanDnsList (readDns, with the feature pages' DNS). */
    public ASCommit queryDnsSettings() {
        return query(null, "queryDnsSettings", () -> readDns());
    }

    // AiProtection's page (AiProtectionFragment): the switch (nvram wrs_protect_enable) and its
    // services, malicious sites (wrs_mals_enable), two-way IPS (wrs_vp_enable) and infected device
    // blocking (wrs_cc_enable), all offered with rc_support "bwdpi".
    public boolean wrsMalsSupport = false;
    public boolean wrsMalsEnable = false;
    public boolean wrsVpSupport = false;
    public boolean wrsVpEnable = false;
    public boolean wrsCcSupport = false;
    public boolean wrsCcEnable = false;

    private void readWrs() {
        wrsMalsSupport = wrsVpSupport = wrsCcSupport = rc("bwdpi");
        aiProtectionEnabled = "1".equals(nvram("wrs_protect_enable"));
        wrsMalsEnable = "1".equals(nvram("wrs_mals_enable"));
        wrsVpEnable = "1".equals(nvram("wrs_vp_enable"));
        wrsCcEnable = "1".equals(nvram("wrs_cc_enable"));
    }

    /** Sends pairs (null: AiProtection on with its three services) and reads the state back. */
    public ASCommit applyAiProtection(JSONObject pairs) {
        JSONObject sent = pairs != null ? pairs : pairs("wrs_protect_enable", "1", "wrs_mals_enable", "1",
                "wrs_vp_enable", "1", "wrs_cc_enable", "1");
        return change("applyAiProtection", sent, "apply", this::readWrs);
    }

    /** Reads AiProtection's state (the request is not used). */
    public ASCommit updateAiProtectionState(JSONObject request) {
        return change("updateAiProtectionState", null, null, this::readWrs);
    }

    public ASCommit reloadAiProtectionSettings(boolean force) {
        return updateAiProtectionState(null);
    }

    // The operation modes the router offers (OperationModeFragment): router and AP unless
    // disabled (nvram disable_router_mode, disable_ap_mode 1), WISP (rc_support "wisp"); WISP is
    // on in router mode with wlc_enable 1, connected to wlc_ssid; the universal repeater
    // (rc_support "uni_rpt", its nvram wlc_universal_rpt); outdoor mode's default (outdoor_mode_default).
    public int disableRouterMode = 0;
    public int disableApMode = 0;
    public int wispSupport = 0;
    public boolean wispEnabled = false;
    public int wispMode = 0;
    public String wispSsid = "";
    public boolean universalRepeaterSupport = false;
    public String universalRepeaterConfig = "";
    public boolean outdoorModeDefault = false;

    private void readOperationModes() {
        disableRouterMode = intOf(nvram("disable_router_mode"));
        disableApMode = intOf(nvram("disable_ap_mode"));
        wispSupport = rc("wisp") ? 1 : 0;
        wispEnabled = "1".equals(nvram("wlc_enable"));
        wispMode = intOf(nvram("wlc_mode"));
        wispSsid = nvram("wlc_ssid");
        universalRepeaterSupport = rc("uni_rpt");
        universalRepeaterConfig = nvram("wlc_universal_rpt");
        outdoorModeDefault = "1".equals(nvram("outdoor_mode_default"));
    }

    // Account binding V2 (AccountBindingV2Fragment): the binding status query, nvram reads whose
    // answer is the commit's response ({name: value}), the account the page bound with, and
    // the router's cloud connection as the page resets it.
    public int ticketMode = 0;
    public boolean remoteConnectionRequested = false;
    public boolean localConnection = false;
    public String cloudPort = "";
    public String connectionInfo = "";
    /** The router's place (its location's latitude and longitude), for the China region check. */
    public double geoLatitude = 0;
    public double geoLongitude = 0;
    /** The accounts bound to the router (the account management list) and their count. */
    public final ArrayList<HashMap<String, String>> boundAccounts = new ArrayList<>();
    public int boundAccountCount = 0;
    public String accountId = "";
    public String accountStatusMessage = "";
    public long accountStartTime = 0L;
    public String accountUserId = "";
    public String accountProvider = "";
    public String accountUserName = "";
    public String accountEmail = "";
    public String accountDisplayName = "";
    public String accountSessionKey = "";
    public String accountAccessToken = "";
    public String accountNickname = "";
    public long accountLastUpdateTime = 0L;
    /** The router's WebDAV and Instant Guard VPN settings as last read (null once both are off). */
    public JSONObject webdavConfig;
    public JSONObject ipsecConfig;

    public void setWebdavConfig(JSONObject config) {
        webdavConfig = config;
    }

    public void setIpsecConfig(JSONObject config) {
        ipsecConfig = config;
    }

    /** The binding's progress (getOAuthBindingStatus) on the worker. */
    public ASCommit queryBindingStatus() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> getOAuthBindingStatus(commit));
    }

    /** Reads nvram name; the commit's response is {name: value}. */
    public ASCommit getNvramVariable(String name) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                try {
                    commit.response = new JSONObject().put(name, nvram(name));
                } catch (JSONException e) {
                    ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
                }
            }
            done(commit, ret);
        });
    }

    /** Reads the DDNS settings again (the request is not used). */
    public ASCommit updateDdnsStatus(JSONObject request) {
        return change("updateDdnsStatus", null, null, this::readDdns);
    }

    /** Tells the pages that this router's state changed (the request is not used). */
    public void notifyDeviceUpdated(JSONObject request) {
        AiHomeEngine.getInstance().notifyCallbacks();
    }

    /** Reads the router's identity again (queryDeviceStatus) once the binding changed. */
    public ASCommit startStatusQuery() {
        return queryDeviceStatus();
    }

    /** Binds the router to the account: RT_setOAuthBindingData with the account's tickets ({cusid, user_email, ...}). */
    public ASCommit bindAccount(JSONObject data) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> setOAuthBindingData(commit, data));
    }

    /** Ends the session with the router (it signs in anew next time). */
    public void disconnect() {
        resetSession();
    }

    /** Drops what the cloud told of this router (its cloud id, address and tunnel). */
    public void clearCloudInfo() {
        cloudDeviceId = "";
        cloudIp = "";
        cloudPort = "";
        tunnelFlag = "";
    }

    /** Drops the router's record of the account it was bound to. */
    public void clearBindingInfo() {
        boundCusId = "";
        boundUserTicket = "";
        boundRefreshTicket = "";
        boundAuthType = "";
        boundOAuthAccountId = "";
        boundOAuthAccountName = "";
        boundOAuthAccessToken = "";
        bindingStatus = 0;
    }

    /** Keeps this router in the app's router list. */
    public void persist() {
        AiHomeEngine.getInstance().saveRouterList();
    }

    // ---- end: settings ----


    // ---- members for: feature pages ----

    // Radio tuning (the channel and bandwidth page). The bands by their type (a wireless entry's
    // bandType); BAND_CODE_* are the same values under the names the band filters use.
    public static final String BAND_2G_1 = "2g1";
    public static final String BAND_5G_1 = "5g1";
    public static final String BAND_5G_2 = "5g2";
    public static final String BAND_6G_1 = "6g1";
    public static final String BAND_6G_2 = "6g2";
    public static final String BAND_CODE_5G = BAND_5G_1;
    public static final String BAND_CODE_5G_2 = BAND_5G_2;
    public static final String BAND_CODE_6G = BAND_6G_1;
    public static final String BAND_CODE_6G_2 = BAND_6G_2;

    /** The router's territory ("US/01"), nvram territory_code. */
    public String territoryCode = "";
    /** The router lets the app change its channels and bandwidths (the channel info's wl_adv). */
    public boolean supportAdvancedSettings = false;
    // What the bands can do (the channel info's bw_160 and acs_dfs per band) and the DFS choice.
    public boolean band5g160MSupport = false;
    public boolean band5g2160MSupport = false;
    public boolean autoDfsSupport = false;
    public boolean band5gAutoDfsSupport = false;
    public boolean band5g1AutoDfsSupport = false;
    public boolean band5g2AutoDfsSupport = false;
    public boolean enableAutoSelectDFSChannel5g1 = false;
    public boolean enableAutoSelectDFSChannel5g2 = false;
    /** The 160 MHz switches as the router sent them ({"5g1_bw_160": "1", ...}), the base of a change. */
    public String bw160MHzJsonString = "";

    private ASRouterWireless wirelessOfBand(String bandType) {
        for (ASRouterWireless wireless : new ArrayList<>(wirelessList)) {
            if (wireless.bandType.equals(bandType)) {
                return wireless;
            }
        }
        return null;
    }

    private static String[] strings(JSONArray array) {
        String[] values = new String[array != null ? array.length() : 0];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    /** A request on the worker: work answers DUTUtil's code, the commit ends with it. */
    private interface Work {
        int run(ASCommit commit) throws JSONException;
    }

    private ASCommit request(Action action, String name, Work work) {
        ASCommit commit = new ASCommit();
        return submit(action, commit, () -> {
            commit.start();
            commit.appendLog(name, "");
            int ret;
            try {
                ret = dutUtil != null ? work.run(commit) : DUTUtil.DUT_RESULT_NOT_LOGGED;
            } catch (JSONException e) {
                ASLog.e("ASDevice", name, e);
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            done(commit, ret);
        });
    }

    /**
     * RT_getChannelBandwidthInfo: {"wl_adv": 1, "bands": [{"unit", "band", "bw", "bw_keys",
     * "channel", "bw_160", "acs_dfs", "psc6g", "acs_ch13"}, ...]}; a band without bw_160 (or
     * acs_dfs, psc6g, acs_ch13) has no such switch. Fills the wireless entries of the same unit.
     */
    private int readChannelBandwidthInfo() throws JSONException {
        StringBuilder text = new StringBuilder();
        int ret = dutUtil.RT_getChannelBandwidthInfo(text);
        if (ret != DUTUtil.DUT_RESULT_SUCCESS) {
            return ret;
        }
        JSONObject info = new JSONObject(text.toString());
        JSONArray bands = info.optJSONArray("bands");
        supportAdvancedSettings = info.optInt("wl_adv") == 1;
        ArrayList<String> bandTypes = new ArrayList<>();
        territoryCode = nvram("territory_code");
        for (int i = 0; bands != null && i < bands.length(); i++) {
            JSONObject band = bands.getJSONObject(i);
            String type = band.optString("band");
            bandTypes.add(type);
            if (BAND_5G_1.equals(type)) {
                band5g160MSupport = band.has("bw_160");
                band5g1AutoDfsSupport = band.has("acs_dfs");
            } else if (BAND_5G_2.equals(type)) {
                band5g2160MSupport = band.has("bw_160");
                band5g2AutoDfsSupport = band.has("acs_dfs");
            }
            for (ASRouterWireless wireless : new ArrayList<>(wirelessList)) {
                if (wireless.unit.equals(band.optString("unit"))) {
                    wireless.bandType = type;
                    wireless.bandwidth = band.optString("bw", "0");
                    wireless.channel = band.optString("channel");
                    wireless.bw160 = band.optString("bw_160");
                    wireless.psc6g = band.optString("psc6g");
                    wireless.acsCh13 = band.optString("acs_ch13");
                    wireless.supportedBwKeys = strings(band.optJSONArray("bw_keys"));
                }
            }
        }
        synchronized (lock) {
            wlBandList.clear();
            wlBandList.addAll(bandTypes);
        }
        return ret;
    }

    /** The router's wireless settings, its bands and what they can do. */
    public ASCommit queryWirelessSettings() {
        return request(Action.GetWirelessConfig, "queryWirelessSettings", commit -> {
            int ret = readWirelessConfig();
            return ret == DUTUtil.DUT_RESULT_SUCCESS ? readChannelBandwidthInfo() : ret;
        });
    }

    public ASCommit queryChannelBandwidthInfo() {
        return request(Action.GetChannelBandwidthInfo, "queryChannelBandwidthInfo", commit -> readChannelBandwidthInfo());
    }

    /** Each band's chanspec (RT_getChannelSpec: "0" for an automatic channel, else "36/80", "6l"...). */
    public ASCommit queryChannelSpec() {
        return request(Action.GetChannelSpec, "queryChannelSpec", commit -> {
            for (ASRouterWireless wireless : new ArrayList<>(wirelessList)) {
                StringBuilder text = new StringBuilder();
                int ret = dutUtil.RT_getChannelSpec(intOf(wireless.unit), text);
                if (ret != DUTUtil.DUT_RESULT_SUCCESS) {
                    return ret;
                }
                wireless.chanspec = text.toString();
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /**
     * The chanspecs a band offers at a bandwidth: RT_getChannelSpecList answers them for every
     * bandwidth code of the band ({"0": ["0", "36", ...], "3": ["0", "36/80", ...]}).
     */
    private String[] channelSpecs(String unit, String bandwidth, int[] ret) throws JSONException {
        StringBuilder text = new StringBuilder();
        ret[0] = dutUtil.RT_getChannelSpecList(intOf(unit), text);
        if (ret[0] != DUTUtil.DUT_RESULT_SUCCESS) {
            return new String[0];
        }
        return strings(new JSONObject(text.toString()).optJSONArray(bandwidth));
    }

    /** Each band's chanspecs at its bandwidth, into its supportedChannels. */
    public ASCommit getChannelSpecList() {
        return request(Action.GetChannelSpecList, "getChannelSpecList", commit -> {
            int[] ret = {DUTUtil.DUT_RESULT_SUCCESS};
            for (ASRouterWireless wireless : new ArrayList<>(wirelessList)) {
                String[] specs = channelSpecs(wireless.unit, wireless.bandwidth, ret);
                if (ret[0] != DUTUtil.DUT_RESULT_SUCCESS) {
                    break;
                }
                wireless.supportedChannels = specs;
            }
            return ret[0];
        });
    }

    /** The chanspecs of band bandType at bandwidth, in commit.steps (commit.log names the band), here. */
    public boolean loadChannelSpecList(ASCommit commit, String bandType, String bandwidth) {
        commit.start();
        commit.appendLog("bandType", bandType);
        ASRouterWireless wireless = wirelessOfBand(bandType);
        int[] ret = {dutUtil == null ? DUTUtil.DUT_RESULT_NOT_LOGGED : wireless == null ? DUTUtil.DUT_RESULT_INVALID_VALUE : DUTUtil.DUT_RESULT_SUCCESS};
        if (ret[0] == DUTUtil.DUT_RESULT_SUCCESS) {
            try {
                String[] specs = channelSpecs(wireless.unit, bandwidth, ret);
                commit.steps = new ArrayList<>(java.util.Arrays.asList(specs));
            } catch (JSONException e) {
                ret[0] = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
        }
        return done(commit, ret[0]);
    }

    /** The same on the worker, as GetChannelSpecListByBandwidth. */
    public ASCommit requestChannelSpecListByBandwidth(String bandType, String bandwidth) {
        ASCommit commit = new ASCommit();
        return submit(Action.GetChannelSpecListByBandwidth, commit, () -> loadChannelSpecList(commit, bandType, bandwidth));
    }

    /** RT_getEnableBandwidth160M: the 5 GHz bands' 160 MHz switches, {"5g1_bw_160": "1", ...}. */
    public ASCommit getWifi160M() {
        return request(Action.GetWifi160M, "getWifi160M", commit -> {
            StringBuilder text = new StringBuilder();
            int ret = dutUtil.RT_getEnableBandwidth160M(text);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                JSONObject switches = new JSONObject(text.toString());
                bw160MHzJsonString = switches.toString();
                band5g160MSupport = switches.has("5g1_bw_160");
                band5g2160MSupport = switches.has("5g2_bw_160");
            }
            return ret;
        });
    }

    public ASCommit set160MHzBandwidth(String json) {
        return request(null, "set160MHzBandwidth", commit -> dutUtil.RT_setEnableBandwidth160M(json));
    }

    /** RT_getAutoChannelSelDFS for 5 GHz-1 (band index 1) and 5 GHz-2 (2): 1 when the router may pick DFS channels. */
    public ASCommit getWifiAutoSelectDFSChannel() {
        return request(Action.GetWifiAutoSelectDFSChannel, "getWifiAutoSelectDFSChannel", commit -> {
            DUTUtilInteger value = new DUTUtilInteger(0);
            int ret = DUTUtil.DUT_RESULT_SUCCESS;
            if (band5gAutoDfsSupport || band5g1AutoDfsSupport || autoDfsSupport) {
                ret = dutUtil.RT_getAutoChannelSelDFS(1, value);
                enableAutoSelectDFSChannel5g1 = value.getIntvalue() == 1;
            }
            if (ret == DUTUtil.DUT_RESULT_SUCCESS && band5g2AutoDfsSupport) {
                ret = dutUtil.RT_getAutoChannelSelDFS(2, value);
                enableAutoSelectDFSChannel5g2 = value.getIntvalue() == 1;
            }
            return ret;
        });
    }

    public ASCommit setAutoSelectDFSChannel(int bandIndex, boolean enabled) {
        return request(null, "setAutoSelectDFSChannel", commit -> dutUtil.RT_setAutoChannelSelDFS(bandIndex, enabled ? 1 : 0));
    }

    /** RT_setChannelSpec with the bands' changes ({"5g1_bw": "3", "5g1_chanspec": "36/80", ...}). */
    public ASCommit setChannelSpec(JSONObject settings) {
        return request(null, "setChannelSpec", commit -> dutUtil.RT_setChannelSpec(settings.toString()));
    }

    /** Has the router restart its wireless with the settings it was sent. */
    public ASCommit restartWirelessService(JSONObject request) {
        return request(null, "restartWirelessService", commit -> dutUtil.RT_restartService());
    }

    /** A commit that ends after ms, after the requests before it (the router settles). */
    public ASCommit sleep(long ms) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            commit.finish(2, 1);
        });
    }

    // USB: FTP (nvram enable_ftp, st_ftp_mode 1 anonymous / 2 accounts, ftp_tls), Samba
    // (enable_samba, st_samba_mode 1 guest access / 4 accounts) and the attached disks.
    public boolean supportFtpTls = false;
    private JSONObject ftpSettings = new JSONObject();
    private boolean ftpAnonymous = false;
    private JSONObject sambaSettings = new JSONObject();
    /** A USB disk is attached (the last checkUsb). */
    public boolean usbAttached = false;

    /** One disk of the router's USB ports: its port node ("1-1"), name and whether it is mounted. */
    public static class USBInfo {
        public String node = "";
        public String name = "";
        public boolean mounted = false;
    }

    /** RT_getFTPService ({"enable_ftp", "st_ftp_mode", "ftp_tls" where supported}) and RT_getFTPAnonymousLogin. */
    public ASCommit getFtpSettings() {
        return request(null, "getFtpSettings", commit -> {
            StringBuilder text = new StringBuilder();
            int ret = dutUtil.RT_getFTPService(text);
            DUTUtilInteger anonymous = new DUTUtilInteger(0);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ftpSettings = new JSONObject(text.toString());
                supportFtpTls = ftpSettings.has("ftp_tls");
                ret = dutUtil.RT_getFTPAnonymousLogin(anonymous);
                ftpAnonymous = anonymous.getIntvalue() == 1;
            }
            return ret;
        });
    }

    public boolean isFtpEnabled() {
        return "1".equals(ftpSettings.optString("enable_ftp"));
    }

    public boolean isFtpAnonymousEnabled() {
        return ftpAnonymous;
    }

    public boolean isFtpTlsEnabled() {
        return "1".equals(ftpSettings.optString("ftp_tls"));
    }

    public ASCommit setFtpSettings(JSONObject settings) {
        return request(null, "setFtpSettings", commit -> {
            int ret = dutUtil.RT_setFTPService(settings.toString());
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                for (java.util.Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    ftpSettings.put(key, settings.get(key));
                }
            }
            return ret;
        });
    }

    /** {"anonymous_enable": 0|1} through RT_setFTPAnonymousLogin. */
    public ASCommit setFtpAnonymousSettings(JSONObject settings) {
        return request(null, "setFtpAnonymousSettings", commit -> {
            int enable = settings.optInt("anonymous_enable");
            int ret = dutUtil.RT_setFTPAnonymousLogin(enable);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ftpAnonymous = enable == 1;
            }
            return ret;
        });
    }

    /** RT_getSambaService: {"enable_samba", "st_samba_mode"}. */
    public ASCommit querySambaSettings() {
        return request(null, "querySambaSettings", commit -> {
            StringBuilder text = new StringBuilder();
            int ret = dutUtil.RT_getSambaService(text);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                sambaSettings = new JSONObject(text.toString());
            }
            return ret;
        });
    }

    public boolean isSambaEnabled() {
        return "1".equals(sambaSettings.optString("enable_samba"));
    }

    /** Guest access (share mode 1) is on. */
    public boolean isSambaModeEnabled() {
        return "1".equals(sambaSettings.optString("st_samba_mode"));
    }

    public ASCommit setSambaSettings(JSONObject settings) {
        return request(null, "setSambaSettings", commit -> {
            int ret = dutUtil.RT_setSambaService(settings.toString());
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                for (java.util.Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    sambaSettings.put(key, String.valueOf(settings.get(key)));
                }
            }
            return ret;
        });
    }

    /** RT_usbIsExist ("1" when a disk is attached) into usbAttached. */
    public ASCommit checkUsb() {
        return request(null, "checkUsb", commit -> {
            StringBuilder text = new StringBuilder();
            int ret = dutUtil.RT_usbIsExist(text);
            usbAttached = ret == DUTUtil.DUT_RESULT_SUCCESS && "1".equals(text.toString().trim());
            return ret;
        });
    }

    /** RT_usbInfo ({"usb": [{"node", "name", "mounted"}, ...]}): the disks, one USBInfo each in commit.steps. */
    public ASCommit getUsbList() {
        return request(null, "getUsbList", commit -> {
            StringBuilder text = new StringBuilder();
            int ret = dutUtil.RT_usbInfo(text);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                JSONArray disks = new JSONObject(text.toString()).optJSONArray("usb");
                ArrayList<USBInfo> list = new ArrayList<>();
                for (int i = 0; disks != null && i < disks.length(); i++) {
                    JSONObject disk = disks.getJSONObject(i);
                    USBInfo info = new USBInfo();
                    info.node = disk.optString("node");
                    info.name = disk.optString("name");
                    info.mounted = disk.optBoolean("mounted");
                    list.add(info);
                }
                commit.steps = list;
            }
            return ret;
        });
    }

    /** Ejects the disk at {"node": ...} (RT_usbEject). */
    public ASCommit ejectUsb(JSONObject params) {
        return request(null, "ejectUsb", commit -> dutUtil.RT_usbEject(params.optString("node")));
    }

    // Wake-on-LAN: the router's list of clients it can wake ({"profile": [{"name", "mac"}]}).
    private final ArrayList<ASClient> wakeOnLanClients = new ArrayList<>();

    /** RT_getWakeOnLanList into the clients getWakeOnLanClients() answers. */
    public ASCommit requestWakeOnLanList() {
        return request(null, "requestWakeOnLanList", commit -> {
            StringBuilder text = new StringBuilder();
            int ret = dutUtil.RT_getWakeOnLanList(text);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                JSONArray profile = new JSONObject(text.toString()).optJSONArray("profile");
                ArrayList<ASClient> list = new ArrayList<>();
                for (int i = 0; profile != null && i < profile.length(); i++) {
                    ASClient client = new ASClient();
                    client.deviceName = profile.getJSONObject(i).optString("name");
                    client.mac = profile.getJSONObject(i).optString("mac");
                    list.add(client);
                }
                synchronized (lock) {
                    wakeOnLanClients.clear();
                    wakeOnLanClients.addAll(list);
                }
            }
            return ret;
        });
    }

    public List<ASClient> getWakeOnLanClients() {
        synchronized (lock) {
            return new ArrayList<>(wakeOnLanClients);
        }
    }

    public List<ASClient> getWolClients() {
        return getWakeOnLanClients();
    }

    /** {"command": "add" (entries added) or "update" (the list replaced), "profile": [{"name", "mac"}]}. */
    public ASCommit setWakeOnLanProfile(JSONObject params) {
        return request(null, "setWakeOnLanProfile", commit -> dutUtil.RT_setWakeOnLanList(params.toString()));
    }

    public ASCommit sendWolCommand(JSONObject params) {
        return setWakeOnLanProfile(params);
    }

    /** The router sends the magic packet to mac (RT_wol). */
    public ASCommit sendWakeOnLan(String mac) {
        return request(null, "sendWakeOnLan", commit -> dutUtil.RT_wol(mac));
    }

    // Energy saving: ES on/off and its schedule mode (RT_get/setEnergySavingConfig: slot
    // 0 ES, slot 1 the schedule), the schedules (es_msched, the rules "<"-joined, and each rule's
    // items esm_sched_items by order), status and history as the router answers them.
    public boolean energySavingEnabled = false;
    public boolean energySavingScheduleEnabled = false;
    public int newPhymapDefaultSupport = 0;
    /** This router's key in the router's per-node answers (its MAC address). */
    public String deviceKey = "";
    public int ledStatus = 0;
    public int requestControlFlagA = 0;
    public int requestControlFlagB = 0;
    public String lanPortInfo = "";
    /** The router's bands ("2g1", "5g1", ...), as the channel info lists them. */
    public final ArrayList<String> wlBandList = new ArrayList<>();

    public boolean getEnergySavingState(ASCommit commit) {
        commit.start();
        DUTUtilInteger enable = new DUTUtilInteger(0);
        DUTUtilInteger schedule = new DUTUtilInteger(0);
        int ret = dutUtil != null ? dutUtil.RT_getEnergySavingConfig(enable, schedule) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            energySavingEnabled = enable.getIntvalue() == 1;
            energySavingScheduleEnabled = schedule.getIntvalue() == 1;
        }
        return done(commit, ret);
    }

    private boolean setEnergySavingConfig(ASCommit commit, boolean enable, boolean schedule) {
        commit.start();
        int ret = dutUtil != null ? dutUtil.RT_setEnergySavingConfig(enable ? 1 : 0, schedule ? 1 : 0) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            energySavingEnabled = enable;
            energySavingScheduleEnabled = schedule;
        }
        return done(commit, ret);
    }

    public boolean setEnergySavingOnOff(ASCommit commit, boolean on) {
        return getEnergySavingState(new ASCommit()) && setEnergySavingConfig(commit, on, energySavingScheduleEnabled);
    }

    public boolean setEnergySavingScheduleOnOff(ASCommit commit, boolean on) {
        return getEnergySavingState(new ASCommit()) && setEnergySavingConfig(commit, energySavingEnabled, on);
    }

    /** The schedules of rule order (0: all) as {"esm_sched_items", "es_msched"} in commit.message. */
    public boolean getEnergySavingSchedule(ASCommit commit, int order) {
        commit.start();
        StringBuilder text = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.RT_getEnergySavingSchedule(order, text) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        commit.message = text.toString();
        return done(commit, ret);
    }

    /** Writes rule order's {"esm_sched_items", "es_msched"}, or with order 0 the whole rule list. */
    public boolean setEnergySavingSchedule(ASCommit commit, int order, String scheduleData) {
        commit.start();
        int ret = dutUtil != null ? dutUtil.RT_setEnergySavingSchedule(order, scheduleData) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        return done(commit, ret);
    }

    public boolean getEnergySavingHistory(ASCommit commit, int count, int page) {
        commit.start();
        StringBuilder text = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.RT_getEnergySavingHistory(count, page, text) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        commit.message = text.toString();
        return done(commit, ret);
    }

    public boolean getEnergySavingStatus(ASCommit commit) {
        commit.start();
        StringBuilder text = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.RT_getEnergySavingStatus(text) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        commit.message = text.toString();
        return done(commit, ret);
    }

    /** Has the router restart its services so the energy-saving change takes effect. */
    public boolean restartEnergySavingService(ASCommit commit) {
        commit.start();
        return done(commit, dutUtil != null ? dutUtil.RT_restartService() : DUTUtil.DUT_RESULT_NOT_LOGGED);
    }

    /** One nvram value as {"name": value} (null when it can't be read). */
    public String getNVRAM(String name) {
        if (dutUtil == null) {
            return null;
        }
        StringBuilder value = new StringBuilder();
        if (dutUtil.RT_getNVRAM(name, value) != DUTUtil.DUT_RESULT_SUCCESS) {
            return null;
        }
        try {
            return new JSONObject().put(name, value.toString()).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** The ports of node key ({"port_info": {key: ...}}) in commit.message. */
    public boolean getEthernetPortStatus(ASCommit commit, String key) {
        commit.start();
        StringBuilder text = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.RT_getEthernetPoeConfig(key, text) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        commit.message = text.toString();
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            lanPortInfo = commit.message;
        }
        return done(commit, ret);
    }

    /** The router's LED state (nvram led_onoff) that the energy-saving rules may turn off. */
    public boolean getHiveTopologyData(ASCommit commit) {
        commit.start();
        int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            ledStatus = intOf(nvram("led_onoff"));
        }
        return done(commit, ret);
    }

    // Wi-Fi eco mode: each radio's transmit power in percent (RT_getWirelessTxPower:
    // {"wl0_txpower": "100", ...}) and the wireless guard mode.
    public String wirelessTxPower2G = "";
    public String wirelessTxPower5G1 = "";
    public String wirelessTxPower5G2 = "";
    public String wirelessGuardMode = "";
    private JSONObject wirelessTxPower = new JSONObject();

    private int readWifiEcoMode() throws JSONException {
        StringBuilder text = new StringBuilder();
        int ret = dutUtil.RT_getWirelessTxPower(text);
        if (ret != DUTUtil.DUT_RESULT_SUCCESS) {
            return ret;
        }
        JSONObject power = new JSONObject(text.toString());
        DUTUtilInteger guard = new DUTUtilInteger(0);
        ret = dutUtil.RT_getWirelessGuardMode(guard);
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            wirelessTxPower = power;
            wirelessTxPower2G = power.optString("wl0_txpower");
            wirelessTxPower5G1 = power.optString("wl1_txpower");
            wirelessTxPower5G2 = power.optString("wl2_txpower");
            wirelessGuardMode = String.valueOf(guard.getIntvalue());
        }
        return ret;
    }

    public ASCommit getWifiEcoMode() {
        return request(null, "getWifiEcoMode", commit -> readWifiEcoMode());
    }

    /**
     * Eco mode is on when every radio is at 10% or less and the guard is on. An empty 5 GHz-1 value
     * takes the 2.4 GHz one and an empty 5 GHz-2 the 5 GHz-1 one; unreadable values count as 100%
     * (guard 0).
     */
    public boolean isWifiEcoModeEnabled() {
        int power2g = 100;
        int power5g1 = 100;
        int power5g2 = 100;
        int guard = 0;
        try {
            if (wirelessTxPower2G.length() > 0) {
                power2g = Integer.decode(wirelessTxPower2G);
            }
            power5g1 = wirelessTxPower5G1.length() > 0 ? Integer.decode(wirelessTxPower5G1) : power2g;
            power5g2 = wirelessTxPower5G2.length() > 0 ? Integer.decode(wirelessTxPower5G2) : power5g1;
            if (wirelessGuardMode.length() > 0) {
                guard = Integer.decode(wirelessGuardMode);
            }
        } catch (NumberFormatException ignored) {
            // the values after the unreadable one keep their defaults
        }
        return power2g <= 10 && power5g1 <= 10 && power5g2 <= 10 && guard != 0;
    }

    /** Every radio read at 1% with the guard on, or at 100% with it off; the state is read back. */
    public ASCommit setWifiEcoMode(boolean enabled) {
        return request(null, "setWifiEcoMode", commit -> {
            JSONObject power = new JSONObject();
            for (java.util.Iterator<String> keys = wirelessTxPower.keys(); keys.hasNext(); ) {
                power.put(keys.next(), enabled ? "1" : "100");
            }
            if (power.length() == 0) {
                power.put("wl0_txpower", enabled ? "1" : "100");
            }
            int ret = dutUtil.RT_setWirelessTxPower(power.toString());
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = dutUtil.RT_setWirelessGuardMode(enabled ? 1 : 0);
            }
            return ret == DUTUtil.DUT_RESULT_SUCCESS ? readWifiEcoMode() : ret;
        });
    }

    // SDN networks (sdn/): the rules are sdnList (RT_getSDNAllRuleList); the networks' Wi-Fi groups' switches
    // ("apg<idx>_disabled") as one JSON object.
    public String sdnNvramJson = "";
    /** Reads the SDN rules into sdnList and their groups' disabled switches into sdnNvramJson, here. */
    public boolean getSdnRule(ASCommit commit) {
        commit.start();
        int ret = DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (dutUtil != null) {
            try {
                JSONArray rules = sdnAllRuleList();
                JSONObject switches = new JSONObject();
                for (int i = 0; i < rules.length(); i++) {
                    JSONObject apg = rules.getJSONObject(i).optJSONObject("apg_rl");
                    if (apg != null && !apg.optString("apg_idx").isEmpty()) {
                        String key = "apg" + apg.optString("apg_idx") + "_disabled";
                        switches.put(key, nvram(key));
                    }
                }
                sdnList = rules;
                sdnNvramJson = switches.toString();
                readSdnState();
                ret = DUTUtil.DUT_RESULT_SUCCESS;
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
        }
        return done(commit, ret);
    }

    /**
     * Turns one SDN network on or off here: commit.request {"idx", "sdn_enable"} is written into
     * its rule, which goes back to the router (RT_setSDNAllRuleList) and sdnList then holds.
     */
    public boolean sendCommit(ASCommit commit) {
        commit.start();
        int ret = DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (dutUtil != null && commit.request != null) {
            try {
                JSONArray rules = sdnAllRuleList();
                for (int i = 0; i < rules.length(); i++) {
                    JSONObject rule = rules.getJSONObject(i).optJSONObject("sdn_rl");
                    if (rule != null && rule.optString("idx").equals(commit.request.optString("idx"))) {
                        rule.put("sdn_enable", commit.request.optString("sdn_enable"));
                    }
                }
                ret = dutUtil.RT_setSDNAllRuleList(rules.toString());
                if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                    sdnList = rules;
                }
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
        }
        return done(commit, ret);
    }

    /** Has the router restart its services so that a saved change takes effect, here. */
    public boolean applyCommit(ASCommit commit) {
        commit.start();
        return done(commit, dutUtil != null ? dutUtil.RT_restartService() : DUTUtil.DUT_RESULT_NOT_LOGGED);
    }

    /** A band's bit in an SDN network's Wi-Fi bits (2g1 1; 5g1 2, 5g2 4; 6g1 16, 6g2 32; else 0). */
    public int getBandBits(String bandType) {
        switch (bandType) {
            case BAND_2G_1: return 1;
            case BAND_5G_1: return 2;
            case BAND_5G_2: return 4;
            case BAND_6G_1: return 0x10;
            case BAND_6G_2: return 0x20;
            default: return 0;
        }
    }

    // The router's own pages (webview/).
    /** The router's pages take the stored admin account when they ask for HTTP auth. */
    public boolean httpAuthEnabled = true;

    private String serviceSettings = "{}";
    private String serviceRcService = "";
    /** Told of the end of each startCommit(delayMs) (null: nobody). */
    private java.util.function.Consumer<ASCommit> commitListener;

    /** Keeps a change made on the router's own page: its nvram pairs (JSON text) and its rc_service; startCommit(delayMs) sends it. */
    public void setServiceSettings(String settings, String rcService) {
        serviceSettings = settings;
        serviceRcService = rcService;
    }

    public void setCommitListener(java.util.function.Consumer<ASCommit> listener) {
        commitListener = listener;
    }

    /**
     * Sends the kept page change (none: nothing is written) after delayMs: its nvram pairs are
     * written and, with the restart flag set (setRestartFlag), the router restarts its services
     * (the page's rc_service) so that they take effect; after an SDN page's change (restart_sdn)
     * sdnList holds the router's networks as they now are.
     */
    public ASCommit startCommit(long delayMs) {
        String settings = serviceSettings;
        String rcService = serviceRcService;
        serviceSettings = "{}";
        serviceRcService = "";
        boolean restart = restartFlag;
        java.util.function.Consumer<ASCommit> listener = commitListener;
        setCommitDelay(delayMs);
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog("startCommit " + rcService, "");
            int ret = DUTUtil.DUT_RESULT_SUCCESS;
            try {
                JSONObject pairs = new JSONObject(settings);
                if (pairs.length() > 0) {
                    ret = setNvram(pairs, restart ? "apply" : "commit");
                    ret = ret == DUTUtil.DUT_RESULT_SUCCESS && restart ? dutUtil.RT_restartService() : ret;
                }
                if (ret == DUTUtil.DUT_RESULT_SUCCESS && rcService.contains(DUTUtil.START_SERVICE_RESTART_SDN)) {
                    sdnList = sdnAllRuleList();
                }
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            done(commit, ret);
            if (listener != null) {
                listener.accept(commit);
            }
        });
    }

    // DNS (FeatureDNSFragment) and USB tethering (UsbTetheringFragment).
    /** One WAN's DNS: enable "1" from the ISP, "0" set by hand (dns1, dns2); type 0 unused WAN, 1 ISP, 3 the DNS filter's. */
    public static class DNS {
        public String enable = "1";
        public String dns1 = "";
        public String dns2 = "";
        public int type = 0;
    }

    /** The DNS of each WAN (wan<unit>_dnsenable_x, _dns1_x, _dns2_x); dnsList is the same list. */
    public final ArrayList<DNS> wanDnsList = new ArrayList<>();
    public final ArrayList<DNS> dnsList = wanDnsList;
    /** The router runs the DNS filter service (rc_support dnsfilter), whose entries stand apart. */
    public boolean supportsDnsService = false;
    /** 1 while the second WAN is in use (wans_dualwan names two). */
    public int dualWanState = 0;
    /** The DNS filter blocks ads (dnsfilter_mode 2) rather than keeping to family sites. */
    public boolean adBlockEnabled = false;
    /** The first WAN's gateway (wan0_gateway), read with the DNS. */
    public String wanGatewayIp = "";
    /** USB tethering on (usb_tethering_enable 1) and still connecting (usb_tethering_state 1). */
    public int usbTetheringEnable = 0;
    public int usbTetheringConnecting = 0;

    private int readDns() {
        supportsDnsService = hasRcSupport("dnsfilter");
        int wans = 0;
        for (String wan : nvram("wans_dualwan").trim().split("\\s+")) {
            if (!wan.isEmpty() && !wan.equals("none")) {
                wans++;
            }
        }
        dualWanState = wans > 1 ? 1 : 0;
        boolean filter = "1".equals(nvram("dnsfilter_enable_x"));
        adBlockEnabled = filter && "2".equals(nvram("dnsfilter_mode"));
        wanGatewayIp = nvram("wan0_gateway");
        ArrayList<DNS> list = new ArrayList<>();
        for (int unit = 0; unit < 2; unit++) {
            DNS dns = new DNS();
            dns.enable = nvram("wan" + unit + "_dnsenable_x").isEmpty() ? "1" : nvram("wan" + unit + "_dnsenable_x");
            dns.dns1 = nvram("wan" + unit + "_dns1_x");
            dns.dns2 = nvram("wan" + unit + "_dns2_x");
            dns.type = unit >= 1 && dualWanState == 0 ? 0 : (filter ? 3 : 1);
            list.add(dns);
        }
        synchronized (lock) {
            wanDnsList.clear();
            wanDnsList.addAll(list);
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    public ASCommit getDnsSettings() {
        return request(null, "getDnsSettings", commit -> readDns());
    }

    public ASCommit getDnsServiceSettings() {
        return request(null, "getDnsServiceSettings", commit -> readDns());
    }

    /** The primary WAN's DNS and whether a second WAN backs it up. */
    public ASCommit queryPrimaryWan() {
        return request(null, "queryPrimaryWan", commit -> readDns());
    }

    private int readUsbTethering() {
        usbTetheringEnable = intOf(nvram("usb_tethering_enable"));
        usbTetheringConnecting = intOf(nvram("usb_tethering_state"));
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    public ASCommit queryUsbTethering() {
        return request(null, "queryUsbTethering", commit -> readUsbTethering());
    }

    /** {"enable": 1 or 0}: USB tethering on or off; the router applies it and the state is read back. */
    public ASCommit setUsbTethering(JSONObject request) {
        return request(null, "setUsbTethering", commit -> {
            int ret = setNvram(pairs("usb_tethering_enable", String.valueOf(request.optInt("enable"))), "apply");
            return ret == DUTUtil.DUT_RESULT_SUCCESS ? readUsbTethering() : ret;
        });
    }

    // Game mode (gamemode/): the clients put first (nvram gamemode_maclist, a JSON array of MACs)
    // with the mode they were put in (gamemode_mode), the QoS rules (qos_rulelist_json, a JSON
    // array of {"mac", "service_name"}), QoE's mode (qoe_mode) and the game mode's activation.
    /** 1 with rc_support gameMode, 2 when the nodes take it too (gameMode_mesh). */
    public int gameModeLevel = 0;
    public JSONArray gameModeMacList = new JSONArray();
    public JSONArray qosRuleList = new JSONArray();

    private static JSONArray arrayOf(String text) throws JSONException {
        return text.isEmpty() ? new JSONArray() : new JSONArray(text);
    }

    private int readGameMode() throws JSONException {
        gameModeLevel = hasRcSupport("gameMode") ? (hasRcSupport("gameMode_mesh") ? 2 : 1) : 0;
        gameModeMacList = arrayOf(nvram("gamemode_maclist"));
        qosRuleList = arrayOf(nvram("qos_rulelist_json"));
        qoeMode = intOf(nvram("qoe_mode"));
        readQos();
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    public ASCommit refreshGameModeList() {
        return request(null, "refreshGameModeList", commit -> readGameMode());
    }

    public ASCommit refreshQosRuleList() {
        return request(null, "refreshQosRuleList", commit -> readGameMode());
    }

    public ASCommit updateGameModeState() {
        return request(null, "updateGameModeState", commit -> readGameMode());
    }

    /**
     * {"maclist": [mac], "mode", "action"}: action "1" (or 1) puts the MACs on the game mode list,
     * any other takes them off; the mode is kept and the router applies the list.
     */
    public ASCommit setGameModeList(JSONObject request) {
        return request(null, "setGameModeList", commit -> {
            JSONArray current = arrayOf(nvram("gamemode_maclist"));
            JSONArray macs = request.optJSONArray("maclist") != null ? request.optJSONArray("maclist") : new JSONArray();
            boolean add = "1".equals(request.optString("action"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < current.length(); i++) {
                boolean listed = false;
                for (int j = 0; j < macs.length(); j++) {
                    listed |= current.getString(i).equalsIgnoreCase(macs.getString(j));
                }
                if (!listed) {
                    list.put(current.getString(i));
                }
            }
            for (int j = 0; add && j < macs.length(); j++) {
                list.put(macs.getString(j));
            }
            int ret = setNvram(pairs("gamemode_maclist", list.toString(), "gamemode_mode", request.optString("mode")), "apply");
            return ret == DUTUtil.DUT_RESULT_SUCCESS ? readGameMode() : ret;
        });
    }

    public ASCommit setGameMode(JSONObject request) {
        return setGameModeList(request);
    }

    /** {"mac", "service_name", "action" "add" or "delete"}: a client's QoS rule, applied by the router. */
    public ASCommit setQosRule(JSONObject request) {
        return request(null, "setQosRule", commit -> {
            JSONArray current = arrayOf(nvram("qos_rulelist_json"));
            JSONArray rules = new JSONArray();
            for (int i = 0; i < current.length(); i++) {
                if (!current.getJSONObject(i).optString("mac").equalsIgnoreCase(request.optString("mac"))) {
                    rules.put(current.getJSONObject(i));
                }
            }
            if ("add".equals(request.optString("action"))) {
                rules.put(new JSONObject().put("mac", request.optString("mac")).put("service_name", request.optString("service_name")));
            }
            int ret = setNvram(pairs("qos_rulelist_json", rules.toString()), "apply");
            return ret == DUTUtil.DUT_RESULT_SUCCESS ? readGameMode() : ret;
        });
    }

    /** {"action": "activate"}: turns the router's game mode on (nvram gamemode_active). */
    public ASCommit setGameModeActivation(JSONObject request) {
        return request(null, "setGameModeActivation", commit ->
                setNvram(pairs("gamemode_active", "activate".equals(request.optString("action")) ? "1" : "0"), "commit"));
    }

    // MAC filter (the Wi-Fi deny list): each Wi-Fi unit's mode (nvram wl<unit>_macmode "deny",
    // "allow" or "disabled") and list (wl<unit>_maclist_x, "<mac<mac"); a unit's group is named by
    // its SSID. MAC_FILTER_TARGET sets every unit alike.
    public static final String MAC_FILTER_TARGET = "all";
    /** The deny lists by Wi-Fi unit ("0", "1", ...), of the units that deny. */
    public final Map<String, List<String>> macFilterGroups = new ConcurrentHashMap<>();
    /** A unit keeps an allow list, which these pages don't edit (the warning page shows instead). */
    public boolean showMacFilterWarning = false;
    /** No unit denies yet: the first deny list turns the filter on, which restarts the Wi-Fi. */
    public boolean macFilterWarning = false;
    /** The router has AiMesh nodes, which take the list over when it is applied. */
    public boolean needSyncWarning = false;

    private int readMacFilterLists() {
        Map<String, List<String>> groups = new java.util.LinkedHashMap<>();
        boolean allow = false;
        for (ASRouterWireless wireless : new ArrayList<>(wirelessList)) {
            String mode = nvram("wl" + wireless.unit + "_macmode");
            allow |= "allow".equals(mode);
            if ("deny".equals(mode)) {
                ArrayList<String> macs = new ArrayList<>();
                for (String mac : nvram("wl" + wireless.unit + "_maclist_x").split("<")) {
                    if (!mac.isEmpty()) {
                        macs.add(mac.toUpperCase(java.util.Locale.ROOT));
                    }
                }
                groups.put(wireless.unit, macs);
            }
        }
        synchronized (lock) {
            macFilterGroups.clear();
            macFilterGroups.putAll(groups);
            showMacFilterWarning = allow;
            macFilterWarning = groups.isEmpty();
            needSyncWarning = !meshNodes.isEmpty();
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    /** Reads the Wi-Fi config (the units) and each unit's MAC filter. */
    public ASCommit getMacFilter() {
        return request(Action.GetMacFilter, "getMacFilter", commit -> {
            int ret = wirelessList.isEmpty() ? readWirelessConfig() : DUTUtil.DUT_RESULT_SUCCESS;
            return ret == DUTUtil.DUT_RESULT_SUCCESS ? readMacFilterLists() : ret;
        });
    }

    /** A deny group's name: its unit's SSID (the unit itself when it has none). */
    public String getMacFilterGroupName(String unit) {
        for (ASRouterWireless wireless : new ArrayList<>(wirelessList)) {
            if (wireless.unit.equals(unit) && !wireless.ssid.isEmpty()) {
                return wireless.ssid;
            }
        }
        return unit;
    }

    /**
     * Sets the list of the target units (MAC_FILTER_TARGET: all) to macs in the mode ("deny"); an
     * empty deny list turns the filter off. The router applies it and the filter is read back.
     */
    public ASCommit setMacFilter(String mode, java.util.Collection<?> macs, String target) {
        return request(null, "setMacFilter", commit -> {
            StringBuilder list = new StringBuilder();
            for (Object mac : macs) {
                list.append('<').append(mac);
            }
            JSONObject pairs = new JSONObject();
            for (ASRouterWireless wireless : new ArrayList<>(wirelessList)) {
                if (MAC_FILTER_TARGET.equals(target) || wireless.unit.equals(target)) {
                    pairs.put("wl" + wireless.unit + "_macmode", macs.isEmpty() && "deny".equals(mode) ? "disabled" : mode);
                    pairs.put("wl" + wireless.unit + "_maclist_x", list.toString());
                }
            }
            int ret = setNvram(pairs, "apply");
            return ret == DUTUtil.DUT_RESULT_SUCCESS ? readMacFilterLists() : ret;
        });
    }

    /** Requests start as they are made; none waits here to be sent. */
    public void commitAll() {
    }

    // The operator's game booster (feature/FeatureCMCCGameBoosterFragment): the key its page's
    // address is signed with (nvram cmcc_mackey).
    public String macKey = "";

    public ASCommit requestBoosterKey() {
        return request(null, "requestBoosterKey", commit -> {
            StringBuilder value = new StringBuilder();
            int ret = dutUtil.RT_getNVRAM("cmcc_mackey", value);
            macKey = value.toString();
            return ret;
        });
    }

    // Manually assigned IPs (feature/IPBindingListFragment): the DHCP server's static list
    // (nvram dhcp_staticlist, "<mac>ip" per client, dhcp_static_x 1 on) and its pool (dhcp_start,
    // dhcp_end, which the page keeps in dhcpStart and dhcpEnd).
    public final Map<String, String> manuallyAssignedIpMap = new java.util.LinkedHashMap<>();
    public String dhcpStart = "";
    public String dhcpEnd = "";

    private int readManuallyAssignedIps() {
        Map<String, String> map = new java.util.LinkedHashMap<>();
        for (String entry : nvram("dhcp_staticlist").split("<")) {
            String[] fields = entry.split(">");
            if (fields.length >= 2) {
                map.put(fields[0].toUpperCase(java.util.Locale.ROOT), fields[1]);
            }
        }
        synchronized (lock) {
            manuallyAssignedIpMap.clear();
            manuallyAssignedIpMap.putAll(map);
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    public ASCommit getManuallyAssignIP() {
        return request(Action.GetManuallyAssignIP, "getManuallyAssignIP", commit -> readManuallyAssignedIps());
    }

    /**
     * {"command": "update" or "delete", "clients": [{"mac", "ip"}]}: sets or drops those clients'
     * addresses in the static list; the router applies it and the list is read back.
     */
    public ASCommit setManuallyAssignIP(JSONObject request) {
        return request(null, "setManuallyAssignIP", commit -> {
            readManuallyAssignedIps();
            Map<String, String> map;
            synchronized (lock) {
                map = new java.util.LinkedHashMap<>(manuallyAssignedIpMap);
            }
            JSONArray clients = request.optJSONArray("clients");
            for (int i = 0; clients != null && i < clients.length(); i++) {
                String mac = clients.getJSONObject(i).optString("mac").toUpperCase(java.util.Locale.ROOT);
                if ("delete".equals(request.optString("command"))) {
                    map.remove(mac);
                } else {
                    map.put(mac, clients.getJSONObject(i).optString("ip"));
                }
            }
            StringBuilder list = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                list.append('<').append(entry.getKey()).append('>').append(entry.getValue());
            }
            int ret = setNvram(pairs("dhcp_staticlist", list.toString(), "dhcp_static_x", map.isEmpty() ? "0" : "1"), "apply");
            return ret == DUTUtil.DUT_RESULT_SUCCESS ? readManuallyAssignedIps() : ret;
        });
    }

    /** The nvram values of the ";"-separated names, as commit.response {name: value}. */
    public ASCommit getNvramValues(String names) {
        return request(null, "getNvramValues", commit -> {
            JSONObject values = new JSONObject();
            for (String name : names.split(";")) {
                values.put(name, nvram(name));
            }
            commit.response = values;
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    // The AiMesh page's check of a node model's prelink (feature/FeatureAMESHFragment): the
    // firmware's inner version and the prelink keys (nvram innerver, amas_bdlkey, amas_bdl), to be
    // read with the router's info at sign-in (empty until then: the check finds no issue).
    public String nvram_innerver = "";
    public String nvram_amas_bdlkey = "";
    public String nvram_amas_bdl = "";

    // Guest networks (feature/FeatureShareWifiFragment, the guest dialogs, engine/NetworkUtils):
    // up to three per band, keyed "<band>.<n>" ("2g1.1") with band 2g1, 5g1, 5g2, 6g1 the Wi-Fi
    // units 0 to 3; each kept in nvram wl<unit>.<n>_bss_enabled, _ssid, _wpa_psk, _auth_mode_x,
    // _crypto, _lanaccess, _expire (seconds, 0 untimed) and _expire_tmp (seconds left). Every slot
    // is read, empty ones too (a new network takes a free one), into the settings section's
    // guestNetworks (getGuestNetworkMap) and deviceFlags (per band, its radio on).
    public static final String BAND_FAMILY_PRIMARY = "2g";
    public static final String BAND_FAMILY_SECONDARY = "5g";
    public static final String BAND_SINGLE_MODE_DEFAULT = "2g1";
    private static final String[] GUEST_BANDS = {"2g1", "5g1", "5g2", "6g1"};
    private static final String[] GUEST_BAND_NAMES = {"2.4 GHz", "5 GHz", "5 GHz-2", "6 GHz"};
    /** The router's bands ("2g1", ...), their names and whether each radio is on. */
    public final ArrayList<String> bandList = new ArrayList<>();
    public final ArrayList<String> bandNameList = new ArrayList<>();
    public final ArrayList<Boolean> bandEnabledList = new ArrayList<>();
    /** One SSID for every band (smart connect, smart_connect_x 1): guests go on 2g1 only. */
    public boolean singleBandMode = false;
    public boolean hideSecondaryBand = false;
    /** The SDN networks replace the guest networks (rc_support mtlancfg). */
    public boolean guestNetworkBlocked = false;
    /** Enabled guest networks that share another's SSID. */
    public int duplicateGuestSettingCount = 0;

    private int readGuestNetworks() {
        ArrayList<String> bands = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Boolean> enabled = new ArrayList<>();
        Map<String, NetworkUtils.GuestNetwork> map = new java.util.LinkedHashMap<>();
        java.util.Set<String> ssids = new java.util.HashSet<>();
        int duplicates = 0;
        long now = System.currentTimeMillis();
        for (ASRouterWireless wireless : new ArrayList<>(wirelessList)) {
            int unit = intOf(wireless.unit);
            if (unit < 0 || unit >= GUEST_BANDS.length) {
                continue;
            }
            bands.add(GUEST_BANDS[unit]);
            names.add(GUEST_BAND_NAMES[unit]);
            enabled.add(!"0".equals(nvram("wl" + unit + "_radio")));
            for (int n = 1; n <= 3; n++) {
                String prefix = "wl" + unit + "." + n + "_";
                NetworkUtils.GuestNetwork guest = new NetworkUtils.GuestNetwork();
                guest.index = GUEST_BANDS[unit] + "." + n;
                guest.isEnabled = "1".equals(nvram(prefix + "bss_enabled"));
                guest.ssid = nvram(prefix + "ssid");
                guest.key = nvram(prefix + "wpa_psk");
                guest.password = guest.key;
                guest.subnetMask = guest.key;
                guest.authMode = nvram(prefix + "auth_mode_x");
                guest.gateway = nvram(prefix + "crypto");
                guest.dns = nvram(prefix + "lanaccess");
                guest.expire = nvram(prefix + "expire").isEmpty() ? "0" : nvram(prefix + "expire");
                guest.durationSeconds = nvram(prefix + "expire_tmp").isEmpty() ? guest.expire : nvram(prefix + "expire_tmp");
                guest.startTime = now;
                if (guest.isEnabled && !ssids.add(guest.ssid)) {
                    duplicates++;
                }
                map.put(guest.index, guest);
            }
        }
        boolean smartConnect = "1".equals(nvram("smart_connect_x"));
        synchronized (lock) {
            bandList.clear();
            bandList.addAll(bands);
            bandNameList.clear();
            bandNameList.addAll(names);
            bandEnabledList.clear();
            bandEnabledList.addAll(enabled);
            guestNetworks.clear();
            guestNetworks.putAll(map);
            singleBandMode = bands.size() == 1 || smartConnect;
            hideSecondaryBand = smartConnect;
            guestNetworkBlocked = hasRcSupport("mtlancfg");
            duplicateGuestSettingCount = duplicates;
            deviceFlags.clear();
            deviceFlags.addAll(enabled);
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    /** Reads the Wi-Fi config (the bands) and every guest network. */
    public ASCommit requestGuestWirelessConfig() {
        return request(Action.GetGuestWirelessConfig, "requestGuestWirelessConfig", commit -> readGuestWirelessConfig());
    }

    private int readGuestWirelessConfig() {
        return readWirelessConfig();
    }

    /** The same after delayMs (the router takes that long to bring a new guest network up). */
    public ASCommit requestGuestWirelessConfigDelayed(int delayMs) {
        setCommitDelay(delayMs);
        return requestGuestWirelessConfig();
    }

    /**
     * Writes one guest network (its index "2g1.1" names the unit and slot); the router applies it. Its
     * key goes as subnetMask, the name the share page and the edit dialog give it.
     */
    public ASCommit applyGuestNetwork(NetworkUtils.GuestNetwork guest) {
        return request(null, "applyGuestNetwork", commit -> {
            String band = NetworkUtils.parseFirstPart(guest.index);
            int unit = java.util.Arrays.asList(GUEST_BANDS).indexOf(band);
            String prefix = "wl" + unit + "." + NetworkUtils.parseSecondPart(guest.index) + "_";
            int ret = setNvram(pairs(prefix + "bss_enabled", guest.isEnabled ? "1" : "0", prefix + "ssid", guest.ssid,
                    prefix + "wpa_psk", guest.subnetMask, prefix + "auth_mode_x", guest.authMode, prefix + "crypto", guest.gateway,
                    prefix + "lanaccess", guest.dns, prefix + "expire", guest.expire, prefix + "expire_tmp", guest.durationSeconds), "apply");
            return ret == DUTUtil.DUT_RESULT_SUCCESS ? readGuestNetworks() : ret;
        });
    }

    // Settings backup (feature/FeatureBackupFragment): the router's settings saved to a file on the
    // phone (RT_config_Download) and set again from one (RT_config_Upload).
    public ASCommit backupConfig(String path) {
        return request(null, "backupConfig", commit -> dutUtil.RT_config_Download(path, 0, 0, null));
    }

    public ASCommit restoreConfig(String path) {
        return request(null, "restoreConfig", commit -> dutUtil.RT_config_Upload(path, null));
    }

    // Firmware update of the router and its nodes (feature/FeatureFWUpdateGroupFragment,
    // FeatureFwFrsUpdate): the internet link (RT_linkInternetStatus "link_internet", "2" up, into
    // linkInternetStatus), the mesh's check and upgrade (Hive_firmwareCheck, Hive_firmwareUpgrade;
    // their states come with getFirmwareCheckResult {"cfg_check"} and getHiveFirmwareUpgradeStatus
    // {"cfg_upgrade"}), each device's new version (cfg_clientlist "newfwver", the
    // router's webs_state_info) and release note (webs_state_note), the firmware's parts
    // (RT_firmwareInfo), and the firmware release server's answer for the phone's own download.
    public String releaseNote = "";
    public String firmVer = "";
    public String buildNo = "";
    public String extendNo = "";
    /** What the release server needs of the router: ISP customization and the SQ (beta) channel. */
    public String ispCtrlDesc = "";
    public String ispPrefix = "";
    public String sqMode = "";
    public JSONObject frsFwInfo = new JSONObject();
    /** The rc service the next check or upgrade runs ("cfg_check", "cfg_upgrade", and _re for a node). */
    private String actionService = "";
    private String requestedReleaseNote = "";

    public ASCommit getInternetStatus() {
        return request(null, "getInternetStatus", commit -> {
            StringBuilder text = new StringBuilder();
            int ret = dutUtil.RT_linkInternetStatus(text);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                linkInternetStatus = new JSONObject(text.toString()).optString("link_internet");
            }
            return ret;
        });
    }

    public void setActionService(String service) {
        actionService = service;
    }

    public ASCommit doFirmwareCheck() {
        return request(null, "doFirmwareCheck " + actionService, commit -> dutUtil.Hive_firmwareCheck());
    }

    /** The router and its nodes with their versions, commit.message {"get_cfg_clientlist": [...]}. */
    public ASCommit getCfgClientList() {
        return request(null, "getCfgClientList", commit -> {
            JSONArray list = new JSONArray();
            list.put(new JSONObject().put("model_name", modelName).put("mac", macAddress)
                    .put("fwver", firmwareVersion).put("newfwver", nvram("webs_state_info")));
            JSONArray nodes = readNodeArray();
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                list.put(new JSONObject().put("model_name", node.optString("model")).put("mac", node.optString("mac"))
                        .put("fwver", node.optString("firmwareVersion")).put("newfwver", node.optString("newfwver")));
            }
            commit.message = new JSONObject().put("get_cfg_clientlist", list).toString();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** The router's new firmware's release note into releaseNote. */
    public ASCommit getReleaseNote() {
        return request(null, "getReleaseNote", commit -> {
            releaseNote = nvram("webs_state_note");
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** A model's release note of a version (nvram release_note_<model>_<version>), for getReleaseNoteResult. */
    public ASCommit requestReleaseNote(String model, String version) {
        return request(null, "requestReleaseNote", commit -> {
            requestedReleaseNote = nvram("release_note_" + model + "_" + version);
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    public ASCommit getReleaseNoteResult() {
        return request(null, "getReleaseNoteResult", commit -> {
            commit.message = requestedReleaseNote;
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    public ASCommit doFirmwareUpgrade() {
        return request(Action.DoHiveFirmwareUpgrade, "doFirmwareUpgrade " + actionService, commit -> dutUtil.Hive_firmwareUpgrade());
    }

    /** This router found again at its address (discoveryStatus "Online", else "Offline"). */
    public ASCommit discovery() {
        return request(null, "discovery", commit -> {
            com.valvibex.DUTUtil.APP_GET_INFO info = new com.valvibex.DUTUtil.APP_GET_INFO();
            boolean found = DUTUtil.RT_getInfo(ipAddress, port, "https".equalsIgnoreCase(protocol) ? 1 : 0, 5, "", "", info) == DUTUtil.DUT_RESULT_SUCCESS;
            discoveryStatus = found ? "Online" : "Offline";
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** commit.response {"status": ark_migration_status} (2: the AiProtection rules were moved, to tell). */
    public ASCommit getArkMigrationStatus() {
        return request(null, "getArkMigrationStatus", commit -> {
            commit.response = new JSONObject().put("status", intOf(nvram("ark_migration_status")));
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    private int readFirmwareParts() throws JSONException {
        StringBuilder text = new StringBuilder();
        int ret = dutUtil.RT_firmwareInfo(text);
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            JSONObject parts = new JSONObject(text.toString());
            firmVer = parts.optString("firmver");
            buildNo = parts.optString("buildno");
            extendNo = parts.optString("extendno");
        }
        ispCtrlDesc = nvram("ISPCtrl_Desc");
        ispPrefix = nvram("isp_prefix");
        sqMode = nvram("sq_mode");
        return ret;
    }

    /**
     * Asks the firmware release server (RT_getFWCheckInfoFromFRS with the router's firmware parts
     * in request) for the newest firmware of the model, into frsFwInfo.
     */
    public ASCommit queryFrsFwInfo(JSONObject request) {
        return request(null, "queryFrsFwInfo", commit -> {
            int ret = readFirmwareParts();
            if (ret != DUTUtil.DUT_RESULT_SUCCESS) {
                return ret;
            }
            request.put("firmver", firmVer).put("buildno", buildNo).put("extendno", extendNo);
            StringBuilder text = new StringBuilder();
            ret = DUTUtil.RT_getFWCheckInfoFromFRS(request.toString(), text);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                frsFwInfo = new JSONObject(text.toString());
            }
            return ret;
        });
    }

    /** {"path"}: the firmware file the phone downloaded, uploaded to the router (RT_firmwareUpgrade). */
    public ASCommit uploadFirmware(JSONObject request, DUTUtil.OnFirmwareUploadProgressListener listener) {
        return request(null, "uploadFirmware", commit -> dutUtil.RT_firmwareUpgrade(request.getString("path"), 0, listener));
    }

    // Security scan (feature/SecurityScanFragment): RT_securityAssessment's answer, {name: value}
    // of the router's settings that bear on its security (wan0_upnp_enable, misc_http_x, wps_enable,
    // check_acorpw ...), and the day of the last scan (the page sets it).
    public final Map<String, String> securityCheckResults = new ConcurrentHashMap<>();
    public String securityScanDate = "";

    public ASCommit startSecurityScan(boolean full) {
        return request(Action.GetSecurityAssessment, "startSecurityScan", commit -> {
            StringBuilder text = new StringBuilder();
            int ret = dutUtil.RT_securityAssessment(text);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                JSONObject results = new JSONObject(text.toString());
                Map<String, String> map = new HashMap<>();
                for (java.util.Iterator<String> keys = results.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, results.optString(key));
                }
                securityCheckResults.clear();
                securityCheckResults.putAll(map);
            }
            return ret;
        });
    }

    /**
     * The infected-device notices the person turned off, by client MAC (nvram
     * infected_notice_off, MACs by "<"); true takes a client's notice off.
     */
    public ASCommit setInfectedEventNoticeState(Map<String, Boolean> notices) {
        return request(null, "setInfectedEventNoticeState", commit -> {
            java.util.LinkedHashSet<String> off = new java.util.LinkedHashSet<>();
            for (String mac : nvram("infected_notice_off").split("<")) {
                if (!mac.isEmpty()) {
                    off.add(mac);
                }
            }
            for (Map.Entry<String, Boolean> notice : notices.entrySet()) {
                String mac = notice.getKey().toUpperCase(java.util.Locale.ROOT);
                if (Boolean.TRUE.equals(notice.getValue())) {
                    off.add(mac);
                } else {
                    off.remove(mac);
                }
            }
            StringBuilder list = new StringBuilder();
            for (String mac : off) {
                list.append('<').append(mac);
            }
            return setNvram(pairs("infected_notice_off", list.toString()), "commit");
        });
    }

    // Port forwarding and open NAT (feature/FeaturePortForwardingFragment, PortForwardingList/Setup,
    // FeatureOpenNATFragment, OpenNATListFragment): the rules are portForwardings (vts_rulelist);
    // the open NAT rules are the games' among them (a service name "<game>@<platform>"). The ports
    // the router keeps for itself (nvram reserved_ports) are refused by the setup page.
    public String reservedPorts = "";

    /** Reads the rules (the commit is GetPortForwarding's). */
    public ASCommit getPortForwarding() {
        return request(Action.GetPortForwarding, "getPortForwarding", commit -> {
            readPortForwardings();
            reservedPorts = nvram("reserved_ports");
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** Forgets the last read, so that the next page asks anew. */
    public void resetPortForwarding() {
        actionCommits.remove(Action.GetPortForwarding);
    }

    private static String ruleEntry(String name, String ports, String ip, String localPort, String protocol, String source) {
        return name + ">" + ports + ">" + ip + ">" + localPort + ">" + protocol + ">" + source;
    }

    /**
     * {"command": "delete", "profile": [{"portRange"} or {"port_range", "service_name", "local_ip"}]}
     * drops the rules that match; any other command (or none) adds or replaces rules as
     * updatePortForwarding's callers give them ("index", -1 adds) and adds open NAT's entries
     * ("service_name", "port_range", "local_ip", "protocol"). The router applies the list and it is
     * read back.
     */
    public ASCommit setPortForwarding(JSONObject request) {
        return request(null, "setPortForwarding", commit -> {
            readPortForwardings();
            ArrayList<ASPortForwarding> rules;
            synchronized (lock) {
                rules = new ArrayList<>(portForwardings);
            }
            JSONArray profiles = request.optJSONArray("profile");
            ArrayList<String> entries = new ArrayList<>();
            boolean delete = "delete".equals(request.optString("command"));
            for (ASPortForwarding rule : rules) {
                boolean matched = false;
                for (int i = 0; delete && profiles != null && i < profiles.length(); i++) {
                    JSONObject profile = profiles.getJSONObject(i);
                    String ports = profile.has("portRange") ? profile.optString("portRange") : profile.optString("port_range");
                    matched |= rule.portRange.equals(ports)
                            && (!profile.has("service_name") || rule.serviceName.equals(profile.optString("service_name")))
                            && (!profile.has("local_ip") || rule.localIp.equals(profile.optString("local_ip")));
                }
                if (!matched) {
                    entries.add(ruleEntry(rule.serviceName, rule.portRange, rule.localIp, rule.localPort, rule.protocol, rule.sourceTarget));
                }
            }
            for (int i = 0; !delete && profiles != null && i < profiles.length(); i++) {
                JSONObject profile = profiles.getJSONObject(i);
                if (profile.has("service_name")) {
                    entries.add(ruleEntry(profile.optString("service_name"), profile.optString("port_range"), profile.optString("local_ip"),
                            "", profile.optString("protocol"), ""));
                } else {
                    String entry = ruleEntry(profile.optString("servicename"), profile.optString("portrange"), profile.optString("localip"),
                            profile.optString("localport"), profile.optString("protocol"), profile.optString("sourcetarget"));
                    int index = profile.optInt("index", -1);
                    if (index >= 0 && index < entries.size()) {
                        entries.set(index, entry);
                    } else {
                        entries.add(entry);
                    }
                }
            }
            StringBuilder list = new StringBuilder();
            for (String entry : entries) {
                list.append('<').append(entry);
            }
            int ret = setNvram(pairs("vts_rulelist", list.toString(), "vts_enable_x", entries.isEmpty() ? "0" : "1"), "apply");
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                readPortForwardings();
            }
            return ret;
        });
    }

    public ASCommit getOpenNatRules() {
        return request(Action.GetOpenNATRules, "getOpenNatRules", commit -> {
            readPortForwardings();
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    public void resetOpenNatRules() {
        actionCommits.remove(Action.GetOpenNATRules);
    }

    /** The games' rules among the port forwarding rules. */
    public ArrayList<ASPortForwarding> getOpenNatRuleList() {
        ArrayList<ASPortForwarding> list = new ArrayList<>();
        synchronized (lock) {
            for (ASPortForwarding rule : portForwardings) {
                if (rule.serviceName.contains("@")) {
                    list.add(rule);
                }
            }
        }
        return list;
    }

    public ASCommit setOpenNatRules(JSONObject request) {
        return setPortForwarding(request);
    }

    // ---- end: feature pages ----


    // ---- members for: sdn ----
    /**
     * The router's SDN rules, as RT_getSDNAllRuleList answers them ([{"sdn_rl": {...},
     * "apg_rl": {...}}, ...], sdnList's form; nvram sdn_rl itself is the rules' "<" rows); empty when
     * they can't be read.
     */
    private JSONArray sdnAllRuleList() throws JSONException {
        StringBuilder text = new StringBuilder();
        if (dutUtil.RT_getSDNAllRuleList(text) != DUTUtil.DUT_RESULT_SUCCESS || text.length() == 0) {
            return new JSONArray();
        }
        sdnLimitReached = false;
        JSONArray rules = new JSONArray(text.toString());
        // SDNUtils.isSDNReachLimit's rule over the rules just read: one of the router's sdn_max slots is held back.
        sdnLimitReached = SDNUtils.getSDNCount(rules) >= intOf(nvram("sdn_max")) - 1;
        return rules;
    }

    /** The router holds as many SDN networks as it can (BusinessSdnEntryDialog offers no more), as of the last rules read. */
    public boolean sdnLimitReached = false;
    // ---- end: sdn ----


    // ---- members for: parental, family ----
    // Classic parental control (per-device rules): MULTIFILTER_ALL turns it on; each rule is one
    // entry of the parallel ">"-separated lists MULTIFILTER_MAC, _ENABLE (0 off, 1 schedule,
    // 2 blocked), _MACFILTER_DAYTIME (the "<"-separated schedule) and _DEVICENAME. Changes go
    // through setClientSchedules. parentalControlData is those four lists as last read, as JSON
    // text keyed by their nvram names.
    public int parentalControlVersion = 0;
    public boolean parentalControlEnabled = false;
    public String parentalControlData;
    public final ArrayList<ASClient> parentalControlClients = new ArrayList<>();
    public int familyTimeVersion = 0;

    public void setParentalControlData(String data) {
        parentalControlData = data;
    }

    public void clearParentalControlClients() {
        synchronized (lock) {
            parentalControlClients.clear();
        }
    }

    /** Reads the per-device rules into parentalControlClients (one client a rule, uuid its MAC). */
    public ASCommit fetchParentalControlClients() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            done(commit, readParentalControlClients());
        });
    }

    private int readParentalControlClients() {
        if (dutUtil == null) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        parentalControlVersion = intOf(nvram("MULTIFILTER_VER"));
        familyTimeVersion = intOf(nvram("MULTIFILTER_TIME_VER"));
        parentalControlEnabled = "1".equals(nvram("MULTIFILTER_ALL"));
        ArrayList<String> macs = splitList(nvram("MULTIFILTER_MAC"));
        ArrayList<String> enables = splitList(nvram("MULTIFILTER_ENABLE"));
        ArrayList<String> times = splitList(nvram("MULTIFILTER_MACFILTER_DAYTIME"));
        ArrayList<String> names = splitList(nvram("MULTIFILTER_DEVICENAME"));
        ArrayList<ASClient> rules = new ArrayList<>();
        try {
            for (int i = 0; i < macs.size(); i++) {
                ASClient rule = new ASClient();
                rule.mac = macs.get(i);
                rule.uuid = rule.mac;
                rule.serviceName = i < enables.size() ? enables.get(i) : "";
                rule.serviceType = i < times.size() ? times.get(i) : "";
                rule.deviceClass = i < names.size() ? names.get(i) : "";
                synchronized (lock) {
                    for (ASClient known : clientList) {
                        if (known.mac.equalsIgnoreCase(rule.mac)) {
                            rule.deviceName = known.deviceName;
                            rule.online = known.online;
                            rule.priority = known.priority;
                        }
                    }
                }
                rules.add(rule);
            }
            parentalControlData = new JSONObject().put("MULTIFILTER_MAC", String.join(">", macs))
                    .put("MULTIFILTER_ENABLE", String.join(">", enables))
                    .put("MULTIFILTER_MACFILTER_DAYTIME", String.join(">", times))
                    .put("MULTIFILTER_MACFILTER_DAYTIME_V2", String.join(">", times))
                    .put("MULTIFILTER_DEVICENAME", String.join(">", names)).toString();
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
        synchronized (lock) {
            parentalControlClients.clear();
            parentalControlClients.addAll(rules);
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }


    // Family profiles. The router keeps them in nvram as JSON objects keyed by client MAC:
    // family_client_group {mac: {"group": name, "age": type code}}, dnsfilter_rule {mac: mode}
    // (safe browsing), wrs_rule {mac: {"enable", "options"}} (content blocking), family_reward
    // {mac: seconds of extra time left} and the content filter's ark_iam_ct_list / ark_iam_app_list1..4.
    // requestClientGroups reads them all onto clientList and builds clientGroups; each setter
    // changes one of them on the router and reads them back.
    public final ArrayList<ASClientGroup> clientGroups = new ArrayList<>();
    public int familyModeVersion = 0;
    public int familyFeatureVersion = 0;
    public int familyFeatureState = 0;
    public boolean familyEnabled = false;
    public int featureRestriction = 0;
    public boolean restricted = false;
    public boolean limited = false;
    public boolean contentArkSupported = false;
    public boolean contentArkEnabled = false;
    public boolean contentBlockEnabled = false;
    public boolean rewardSupported = false;
    /** Parental control and web protection run on the router's AiProtection engine (its EULA applies). */
    public boolean parentalControlSupported = false;
    public boolean webProtectionSupported = false;
    /** The WRS (content blocking) rules as JSON text ({"wrs_rule": [{"mac", "enable", "options"}]}). */
    public String wrsRuleData = "{}";
    /** The content filter's lists as JSON text ({"ark_iam_ct_list": ..., "ark_iam_app_list1": ...}). */
    public String arkContentJson = "{}";
    /** The content filter's app catalogue (JSON text, "" until read). */
    public String arkAppList = "";
    /** The router's local time and uptime, as RT_getUpTime gives them. */
    public String routerTime = "";
    public int maxScheduleRuleCount = 64;
    public int maxWrsRuleCount = 64;
    public int maxMultiFilterMacCount = 64;
    public static final int MAX_ARK_RULES = 64;

    /** The group of that name, or null. */
    public ASClientGroup findClientGroup(String name) {
        synchronized (lock) {
            for (ASClientGroup group : clientGroups) {
                if (group.groupName.equals(name)) {
                    return group;
                }
            }
        }
        return null;
    }

    /** Reads the clients and every family setting, then builds clientGroups. */
    public ASCommit requestClientGroups() {
        return familyRead(null);
    }

    public ASCommit requestClientListCustomData() {
        return familyRead(Action.GetClientListCustomData);
    }

    public ASCommit requestClientListContentBlockData() {
        return familyRead(Action.GetClientListContentBlockData);
    }

    public ASCommit requestClientListNetworkMapData() {
        return familyRead(Action.GetClientListNetworkMapData);
    }

    public ASCommit requestContentArkData() {
        return familyRead(Action.GetArkContentFilter);
    }

    /** The router's time and uptime (RT_getUpTime: "Mon, 14 Dec 2026 08:00:00 +0000(3600 secs since boot)"). */
    public ASCommit requestUptime() {
        ASCommit commit = new ASCommit();
        return submit(Action.GetUptime, commit, () -> {
            commit.start();
            StringBuilder text = new StringBuilder();
            int ret = dutUtil != null ? dutUtil.RT_getUpTime(text) : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                routerTime = text.toString();
            }
            done(commit, ret);
        });
    }

    private ASCommit familyRead(Action action) {
        ASCommit commit = new ASCommit();
        return submit(action, commit, () -> {
            commit.start();
            done(commit, readFamily());
        });
    }

    /** The router's mode (sw_mode: 0 router, 1 repeater, 2 AP...). */
    public ASCommit getOperationMode() {
        ASCommit commit = new ASCommit();
        return submit(Action.GetOperationMode, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                operationMode = intOf(nvram("sw_mode")) - 1;
            }
            done(commit, ret);
        });
    }

    /** Forgets the mode read before, so the next getOperationMode reads it again. */
    public void resetOperationMode() {
        operationMode = 0;
        actionCommits.remove(Action.GetOperationMode);
    }

    private int readFamily() {
        if (dutUtil == null) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        StringBuilder json = new StringBuilder();
        int ret = dutUtil.RT_getAllClientList(json);
        if (ret != DUTUtil.DUT_RESULT_SUCCESS) {
            return ret;
        }
        try {
            JSONArray clients = new JSONObject(json.toString()).getJSONArray("clients");
            ArrayList<ASClient> list = new ArrayList<>();
            for (int i = 0; i < clients.length(); i++) {
                ASClient client = parseClient(clients.getJSONObject(i));
                client.uuid = client.mac;
                list.add(client);
            }
            familyModeVersion = intOf(nvram("family_mode_ver"));
            familyFeatureVersion = intOf(nvram("family_feature_ver"));
            familyFeature = familyFeatureVersion;
            familyFeatureState = intOf(nvram("family_feature_state"));
            familyEnabled = "1".equals(nvram("MULTIFILTER_ALL"));
            parentalControlEnabled = familyEnabled;
            parentalControlVersion = intOf(nvram("MULTIFILTER_VER"));
            familyTimeVersion = intOf(nvram("MULTIFILTER_TIME_VER"));
            restricted = "1".equals(nvram("wrs_support"));
            contentBlockEnabled = "1".equals(nvram("wrs_enable"));
            contentArkSupported = "1".equals(nvram("ark_support"));
            contentArkEnabled = "1".equals(nvram("ark_enable"));
            rewardSupported = "1".equals(nvram("family_reward_support"));
            parentalControlSupported = "1".equals(nvram("wrs_cc_enable"));
            webProtectionSupported = "1".equals(nvram("wrs_vp_enable"));
            ArrayList<String> macs = splitList(nvram("MULTIFILTER_MAC"));
            ArrayList<String> enables = splitList(nvram("MULTIFILTER_ENABLE"));
            ArrayList<String> times = splitList(nvram("MULTIFILTER_MACFILTER_DAYTIME"));
            ArrayList<String> names = splitList(nvram("MULTIFILTER_DEVICENAME"));
            JSONObject groups = jsonOf(nvram("family_client_group"));
            JSONObject wrs = jsonOf(nvram("wrs_rule"));
            JSONObject ark = new JSONObject();
            for (String key : new String[]{"ark_iam_ct_list", "ark_iam_app_list1", "ark_iam_app_list2", "ark_iam_app_list3", "ark_iam_app_list4"}) {
                ark.put(key, nvram(key));
            }
            fillFamilyFields(list);
            list.replaceAll(this::listedClient);
            ArrayList<ASClientGroup> built = new ArrayList<>();
            for (ASClient client : list) {
                if (client.groupName.isEmpty()) {
                    continue;
                }
                ASClientGroup group = null;
                for (ASClientGroup known : built) {
                    if (known.groupName.equals(client.groupName)) {
                        group = known;
                    }
                }
                if (group == null) {
                    group = new ASClientGroup();
                    group.groupName = client.groupName;
                    group.groupId = groups.getJSONObject(client.mac).optString("age", "2");
                    built.add(group);
                }
                group.items.add(client);
            }
            synchronized (lock) {
                clientList.clear();
                clientList.addAll(list);
                clientGroups.clear();
                clientGroups.addAll(built);
                familyGroups.clear();
                familyGroups.addAll(built);
            }
            arkContentJson = ark.toString();
            JSONArray wrsList = new JSONArray();
            for (java.util.Iterator<String> keys = wrs.keys(); keys.hasNext(); ) {
                String mac = keys.next();
                wrsList.put(new JSONObject(wrs.optJSONObject(mac) != null ? wrs.getJSONObject(mac).toString() : "{}").put("mac", mac));
            }
            wrsRuleData = new JSONObject().put("wrs_rule", wrsList).toString();
            parentalControlData = new JSONObject().put("MULTIFILTER_MAC", String.join(">", macs))
                    .put("MULTIFILTER_ENABLE", String.join(">", enables))
                    .put("MULTIFILTER_MACFILTER_DAYTIME", String.join(">", times))
                    .put("MULTIFILTER_MACFILTER_DAYTIME_V2", String.join(">", times))
                    .put("MULTIFILTER_DEVICENAME", String.join(">", names)).toString();
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            ASLog.e("ASDevice", "family", e);
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    /**
     * Each client's rule, profile, safe browsing mode, content blocking and extra time, as the
     * router keeps them (see above); the client list read on its own gets them here too.
     */
    void fillFamilyFields(List<ASClient> list) {
        ArrayList<String> macs = splitList(nvram("MULTIFILTER_MAC"));
        ArrayList<String> enables = splitList(nvram("MULTIFILTER_ENABLE"));
        ArrayList<String> times = splitList(nvram("MULTIFILTER_MACFILTER_DAYTIME"));
        ArrayList<String> names = splitList(nvram("MULTIFILTER_DEVICENAME"));
        JSONObject groups = jsonOf(nvram("family_client_group"));
        JSONObject dns = jsonOf(nvram("dnsfilter_rule"));
        JSONObject wrs = jsonOf(nvram("wrs_rule"));
        JSONObject reward = jsonOf(nvram("family_reward"));
        for (ASClient client : list) {
            for (int i = 0; i < macs.size(); i++) {
                if (macs.get(i).equalsIgnoreCase(client.mac)) {
                    client.serviceName = i < enables.size() ? enables.get(i) : "";
                    client.serviceType = i < times.size() ? times.get(i) : "";
                    client.deviceClass = i < names.size() ? names.get(i) : "";
                    client.blocked = "2".equals(client.serviceName);
                    client.priority = client.blocked;
                }
            }
            client.deviceNote = dns.optString(client.mac, "");
            JSONObject wrsRule = wrs.optJSONObject(client.mac);
            client.appName = wrsRule != null ? wrsRule.optString("enable") : "";
            client.appCategory = wrsRule != null && wrsRule.has("options") ? wrsRule.opt("options").toString() : "";
            JSONObject member = groups.optJSONObject(client.mac);
            if (member != null) {
                client.groupName = member.optString("group");
                client.deviceClass = client.groupName;
            }
            long seconds = reward.optLong(client.mac, 0L);
            client.appIcon = String.valueOf(seconds);
            client.isFiltered = seconds > 0;
        }
    }

    private static JSONObject jsonOf(String text) {
        try {
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * {uuid: {"group": name, "age": type code} | {"command": "delete"}}: each client's family
     * group.
     */
    public ASCommit setClientGroups(JSONObject rules) {
        return familyWrite("family_client_group", rules);
    }

    /** {uuid: {"enable": "1", "options": {category: "0"|"1"}} | {"command": "delete"}}: content blocking. */
    public ASCommit setWrsRules(JSONObject rules) {
        return familyWrite("wrs_rule", rules);
    }

    private JSONObject contentBlockOptions = new JSONObject();

    /** Keeps content blocking rules (in setWrsRules' form) for commitContentBlock to send. */
    public void setContentBlockOptions(JSONObject options) {
        contentBlockOptions = options;
    }

    /** Sends the rules setContentBlockOptions kept (request: none needed). */
    public ASCommit commitContentBlock(JSONObject request) {
        return setWrsRules(contentBlockOptions);
    }

    /** {"dns_rule": [{"mac", "mode"}]}: each client's DNS filter (safe browsing) mode; "0" clears it. */
    public ASCommit setDnsRules(JSONObject rules) {
        JSONObject byMac = new JSONObject();
        JSONArray list = rules.optJSONArray("dns_rule");
        try {
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject rule = list.getJSONObject(i);
                String mode = rule.optString("mode");
                byMac.put(rule.optString("mac"), mode.isEmpty() || "0".equals(mode) ? new JSONObject().put("command", "delete") : mode);
            }
        } catch (JSONException e) {
            ASLog.e("ASDevice", "dns rules", e);
        }
        return familyWrite("dnsfilter_rule", byMac);
    }

    /** {uuid: seconds}: extra internet time for each client of a family group (0 ends it). */
    public ASCommit setRewardTime(JSONObject reward) {
        return familyWrite("family_reward", reward);
    }

    /**
     * Merges the entries into the nvram JSON object of that name ({"command": "delete"} drops an
     * entry), has the router apply it, and reads the family settings back.
     */
    private ASCommit familyWrite(String name, JSONObject entries) {
        ASCommit commit = new ASCommit();
        commit.request = entries;
        return submit(null, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                JSONObject stored = jsonOf(nvram(name));
                try {
                    for (java.util.Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = entries.get(key);
                        if (value instanceof JSONObject && "delete".equals(((JSONObject) value).optString("command"))) {
                            stored.remove(key);
                        } else {
                            stored.put(key, value);
                        }
                    }
                    ret = setNvram(new JSONObject().put(name, stored.toString()), "apply");
                } catch (JSONException e) {
                    ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
                }
            }
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = readFamily();
            }
            done(commit, ret);
        });
    }

    /** The content filter's lists as JSON text ({"ark_iam_ct_list": ..., ...}): written as they are. */
    public ASCommit setContentArkRawData(String lists) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            int ret;
            try {
                ret = setNvram(new JSONObject(lists), "apply");
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = readFamily();
            }
            done(commit, ret);
        });
    }


    /** Content filter: the lists and the app catalogue (nvram ark_app_list) read now, on this thread. */
    public boolean queryArkContent(ASCommit commit) {
        synchronized (lock) {
            commit.start();
            int ret = readFamily();
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                arkAppList = nvram("ark_app_list");
            }
            return done(commit, ret);
        }
    }

    /** Writes the content filter's lists (JSON text, as setContentArkRawData) now and reads them back. */
    public boolean setArkContentFilter(ASCommit commit, String lists) {
        synchronized (lock) {
            commit.start();
            int ret;
            try {
                ret = setNvram(new JSONObject(lists), "commit");
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = readFamily();
            }
            return done(commit, ret);
        }
    }

    /** Every rule entry of the content filter's lists ("<"-separated) in the given JSON. */
    public ArrayList<String> collectArkRules(JSONObject lists) {
        ArrayList<String> rules = new ArrayList<>();
        for (java.util.Iterator<String> keys = lists.keys(); keys.hasNext(); ) {
            for (String entry : lists.optString(keys.next()).split("<")) {
                if (!entry.isEmpty()) {
                    rules.add(entry);
                }
            }
        }
        return rules;
    }

    // The traffic analyzer: nvram bwdpi_db_enable (1 on), traffic_analyzer_ver (its version, 3
    // counts apps as well), and the per-client hourly records traffic_stat
    // {mac: [{"timestamp", "app", "cat", "tx", "rx"}]}.
    public boolean trafficAnalyzerSupported = false;
    public boolean appAnalyzerSupported = false;
    public int trafficAnalyzerVersion = 0;
    public boolean trafficAnalyzerEnabled = false;

    public ASCommit requestTrafficAnalyzerStatus() {
        return trafficRead(Action.GetTrafficAnalyzerStatus);
    }

    public ASCommit requestTrafficAnalyzerData(JSONObject request) {
        return trafficRead(Action.GetTrafficAnalyzerData);
    }

    private ASCommit trafficRead(Action action) {
        ASCommit commit = new ASCommit();
        return submit(action, commit, () -> {
            commit.start();
            done(commit, readTrafficStatus());
        });
    }

    private int readTrafficStatus() {
        if (dutUtil == null) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        trafficAnalyzerVersion = intOf(nvram("traffic_analyzer_ver"));
        trafficAnalyzerSupported = trafficAnalyzerVersion >= 1;
        appAnalyzerSupported = trafficAnalyzerVersion >= 2;
        trafficAnalyzerEnabled = "1".equals(nvram("bwdpi_db_enable"));
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    /** {"enable": "0"|"1"}: turns the traffic analyzer off or on. */
    public ASCommit setTrafficAnalyzer(JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> {
            commit.start();
            int ret = setNvram("bwdpi_db_enable", request.optString("enable"), "apply");
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ret = readTrafficStatus();
            }
            done(commit, ret);
        });
    }

    /**
     * Stores the router's hourly traffic records of those clients, for the hourCount hours up to
     * lastTimestamp (seconds), in the app's traffic table (network_mac is this router).
     */
    public ASCommit updateTrafficDatabase(ASDBHelper dbHelper, ArrayList<String> macs, int hourCount, int lastTimestamp) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                JSONObject stat = jsonOf(nvram("traffic_stat"));
                long from = lastTimestamp - hourCount * 3600L;
                android.database.sqlite.SQLiteDatabase db = dbHelper.getWritableDatabase();
                for (String mac : macs) {
                    JSONArray records = stat.optJSONArray(mac);
                    for (int i = 0; records != null && i < records.length(); i++) {
                        JSONObject record = records.optJSONObject(i);
                        long time = record != null ? record.optLong("timestamp") : 0L;
                        if (time <= from || time > lastTimestamp) {
                            continue;
                        }
                        android.content.ContentValues row = new android.content.ContentValues();
                        row.put("network_mac", macAddress);
                        row.put("mac", mac);
                        row.put("app_name", record.optString("app"));
                        row.put("cat_name", record.optString("cat"));
                        row.put("timestamp", time);
                        row.put("tx", record.optLong("tx"));
                        row.put("rx", record.optLong("rx"));
                        db.insert("traffic", null, row);
                    }
                }
            }
            done(commit, ret);
        });
    }

    // ---- end: parental, family ----


    // ---- members for: insight, notifications, AI ----

    // Remote connection (the insight cards of AppNotificationCardHandler.checkRemoteConnectionStatus),
    // read from the router's nvram by getRemoteConnection: enableRemoteConnection (1 on; from
    // remoteConnectionVersion 2 on, remoteConnectionEnabled is the app's own setting, kept in the
    // router list), remoteConnectionVersion (0: not supported), remoteConnectionMode (2: DDNS), misc_http_x (web
    // access from the WAN), http_enable ("0" HTTP only, "1" HTTPS, "2" both), http_protocol_mode
    // (3: HTTP only), le_enable (Let's Encrypt), wan_ip_type (2 and more: a public IP),
    // tunnelVersion/tunnelStatus, ddns_enable_x, ddns_hostname_x, ddns_wildcard_x(2), and
    // oauth_dm_cusid (boundAccountId: the cusid of the account the router is bound to).
    public boolean supportRemoteConnection = false;
    public int remoteConnectionSupportVersion = 0;
    public boolean remoteConnectionEnabled = false;
    public int remoteMode = 0;
    public String boundAccountId = "";
    public int wanIpType = 0;
    public boolean webAccessEnabled = false;
    public int httpProtocolMode = 0;
    public String letsEncryptEnable = "";
    public String httpEnableFlag = "";
    public int tunnelVersion = 0;
    public String tunnelStatus = "";
    public String ddnsWildcardEnable = "";
    public String ddnsWildcardEnable2 = "";
    public String ddnsEnable = "";
    public String ddnsHostName = "";
    /** The firmware update notes of the newer firmware (the firmware card's info dialog). */
    public String fwUpdateInfo = "";

    /** Reads the remote connection state (see the fields above) from the router; true when the router has it on. */
    public boolean getRemoteConnection(ASCommit commit) {
        commit.start();
        commit.appendLog("getRemoteConnection", macAddress);
        int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            remoteConnectionSupportVersion = intOf(nvram("remoteConnectionVersion"));
            supportRemoteConnection = remoteConnectionSupportVersion > 0;
            if (remoteConnectionSupportVersion < 2) {
                remoteConnectionEnabled = "1".equals(nvram("enableRemoteConnection"));
            }
            remoteMode = intOf(nvram("remoteConnectionMode"));
            boundAccountId = nvram("oauth_dm_cusid");
            wanIpType = intOf(nvram("wan_ip_type"));
            webAccessEnabled = "1".equals(nvram("misc_http_x"));
            httpProtocolMode = intOf(nvram("http_protocol_mode"));
            letsEncryptEnable = nvram("le_enable");
            httpEnableFlag = nvram("http_enable");
            tunnelVersion = intOf(nvram("tunnelVersion"));
            tunnelStatus = nvram("tunnelStatus");
            ddnsEnable = nvram("ddns_enable_x");
            ddnsHostName = nvram("ddns_hostname_x");
            ddnsWildcardEnable = nvram("ddns_wildcard_x");
            ddnsWildcardEnable2 = nvram("ddns_wildcard_x2");
        }
        return done(commit, ret) && "1".equals(nvram("enableRemoteConnection"));
    }

    /** Waits (up to 10 reads, 1 s apart) until the router reports its remote connection on. */
    public boolean pollRemoteConnection(ASCommit commit) {
        for (int i = 0; i < 10; i++) {
            if (getRemoteConnection(commit)) {
                return true;
            }
            if (commit.code != DUTUtil.DUT_RESULT_SUCCESS) {
                return false;
            }
            AiHomeEngine.getInstance().sleepWorker(1000L);
        }
        return false;
    }

    /** After waiting delayMs, reads the remote connection state (the progress of a change applied). */
    public ASCommit queryProgress(long delayMs) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            AiHomeEngine.getInstance().sleepWorker(delayMs);
            getRemoteConnection(commit);
        });
    }

    /** Turns HTTPS on beside HTTP (http_enable 2) for the router's web access. */
    public ASCommit enableHttps() {
        return nvramCommit("enableHttps", "http_enable", "2");
    }

    /** Checks that the router answers on its HTTPS LAN port (https_lanport) now that HTTPS is on. */
    public ASCommit checkHttpsLanPort() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog("checkHttpsLanPort", "");
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                httpEnableFlag = nvram("http_enable");
                ret = !"0".equals(httpEnableFlag) && intOf(nvram("https_lanport")) > 0
                        ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_COULDNT_CONNECT;
            }
            done(commit, ret);
        });
    }

    public void setAiProtectionEnabled(boolean enabled) {
        aiProtectionEnabled = enabled;
    }

    /** Reads AiProtection's state again (see getAiProtectionStatus). */
    public ASCommit refreshAiProtection() {
        return getAiProtectionStatus(null);
    }

    /** Signs AiProtection's EULA on the router (TM_EULA 1); request may add more pairs. */
    public ASCommit setAiProtectionEula(JSONObject request) {
        return nvramCommit("setAiProtectionEula", "TM_EULA", "1", request);
    }

    /** Turns AiProtection on (wrs_enable 1); request may add more pairs. */
    public ASCommit enableAiProtection(JSONObject request) {
        return nvramCommit("enableAiProtection", "wrs_enable", "1", request);
    }

    /** Ejects the router's USB disk (RT_usbEject on its first port). */
    public ASCommit removeUsb() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog("removeUsb", "");
            done(commit, dutUtil != null ? dutUtil.RT_usbEject("1") : DUTUtil.DUT_RESULT_NOT_LOGGED);
        });
    }

    private ASCommit nvramCommit(String log, String name, String value) {
        return nvramCommit(log, name, value, null);
    }

    /** Writes name=value (and request's pairs) to nvram and applies them, on the device's thread. */
    private ASCommit nvramCommit(String log, String name, String value, JSONObject request) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog(log, value);
            int ret;
            try {
                JSONObject pairs = request != null ? new JSONObject(request.toString()) : new JSONObject();
                ret = setNvram(pairs.put(name, value), "apply");
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            done(commit, ret);
        });
    }



    // The router assistant (the router's AI board): its answers and the live values it reports.
    /** The clients online at the last system status read. */
    public int connectedDeviceCount = 0;
    /** The router's enable flag as its system status reports it ("1" on). */
    public String enableFlag = "";
    /** The AiMesh summary the assistant shows: the number of nodes. */
    public String meshInfo = "";

    /** RT_getSystemStatus into the status series, and the counts the assistant shows. */
    public boolean getSystemStatus(ASCommit commit) {
        commit.start();
        commit.appendLog("getSystemStatus", "");
        int ret = readSystemStatus();
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            int online = 0;
            synchronized (lock) {
                for (ASClient client : clientList) {
                    if (client.online) {
                        online++;
                    }
                }
            }
            connectedDeviceCount = online;
            meshInfo = String.valueOf(nodeList.size());
        }
        return done(commit, ret);
    }

    /** RT_getUpTime into routerTime (see requestUptime), on the calling thread. */
    public boolean getUpTime(ASCommit commit) {
        commit.start();
        commit.appendLog("getUpTime", "");
        StringBuilder text = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.RT_getUpTime(text) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            routerTime = text.toString();
        }
        return done(commit, ret);
    }

    /** RT_getAiBoardDockerContainer: {"get_ai_docker_container": [{"name", "status"}, ...]} into commit.response. */
    public boolean getAiDockerContainer(ASCommit commit) {
        commit.start();
        commit.appendLog("getAiDockerContainer", "");
        StringBuilder json = new StringBuilder();
        int ret = dutUtil != null ? dutUtil.RT_getAiBoardDockerContainer(json) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            try {
                commit.response = new JSONObject(json.toString());
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
        }
        return done(commit, ret);
    }

    /**
     * Asks the router's AI board commit.request ({"question": ...}) through RT_getAiBoardSlmAnswer;
     * its answer {"data": text} goes into commit.response.
     */
    public boolean sendQaRequest(ASCommit commit) {
        commit.start();
        commit.appendLog("sendQaRequest", "");
        StringBuilder json = new StringBuilder();
        int ret = dutUtil != null
                ? dutUtil.RT_getAiBoardSlmAnswer(commit.request != null ? commit.request.toString() : "{}", json)
                : DUTUtil.DUT_RESULT_NOT_LOGGED;
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            try {
                commit.response = new JSONObject(json.toString());
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
        }
        return done(commit, ret);
    }

    /** Whether the LED follows night mode (LedUtil.isLinked reads it with nightModeCtrlSupport). */
    public void setLedLinked(boolean linked) {
        nightModeSupport = linked;
    }

    // The router's notification history (the notification center).
    public final ArrayList<NotificationRecord> notificationRecords = new ArrayList<>();
    /** The events whose push the router offers to turn off (nvram pns_events, codes apart by spaces). */
    public boolean supportEvent10010 = false;
    public boolean supportEvent1001F = false;
    public boolean supportEvent10026 = false;
    public boolean supportEvent20008 = false;
    public boolean supportEvent30008 = false;
    public boolean supportEvent30010 = false;
    public boolean supportEvent60006 = false;
    public boolean supportEvent80001 = false;
    /** The same, as the enabled event codes (NotificationUtil) read them. */
    public boolean supportsProtectionEvents = false;
    public boolean supportsWebHistory = false;
    public boolean supportsAiEvents = false;
    public boolean supportsParentalEvents = false;
    public boolean supportsExtendedEvents = false;
    public boolean supportsNewWebHistory = false;
    /** Parental control is offered (rc_support PARENTAL2). */
    public boolean supportsParentalControl = false;

    // What a push about this router offers (the push's action buttons), and its cloud login.
    /** Reach the router on the local network only (no tunnel). */
    public boolean localConnectionOnly = false;
    /** The model's other name and the router's other cloud id, as pushes may name them. */
    public String altModelName = "";
    public String altDeviceId = "";
    public boolean familyGroupSupport = false;
    public int familyGroupCount = 0;
    public boolean usbBackupEnabled = false;
    public boolean healthCheckSupport = false;
    /** The router's own cloud account (the tunnel's login) as the binding stored it. */
    public String loginAccount = "";
    public String loginPassword = "";
    /** Cleared with loginPassword and loginToken before a setup signs in again; the sign-in sends username. */
    public String loginUsername = "";

    /** Signs in on the calling thread (see signIn); true when the session is open. */
    public boolean connect(ASCommit commit) {
        runSignIn(this, commit);
        return commit.result == 1;
    }

    /**
     * RT_getNotification(0, 100): {"notifications": [record, ...]} (newest first) into
     * notificationRecords, and which events' push can be turned off.
     */
    public ASCommit requestNotificationRecords() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog("getNotification", "");
            StringBuilder json = new StringBuilder();
            int ret = dutUtil != null ? dutUtil.RT_getNotification(0, 100, json) : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                java.util.List<String> events = java.util.Arrays.asList(nvram("pns_events").split(" "));
                supportEvent10010 = events.contains("10010");
                supportEvent1001F = events.contains("1001F");
                supportEvent10026 = events.contains("10026");
                supportEvent20008 = events.contains("20008");
                supportEvent30008 = events.contains("30008");
                supportEvent30010 = events.contains("30010");
                supportEvent60006 = events.contains("60006");
                supportEvent80001 = events.contains("80001");
                supportsProtectionEvents = supportEvent1001F;
                supportsWebHistory = supportEvent30010;
                supportsAiEvents = supportEvent60006;
                supportsParentalEvents = supportEvent80001;
                supportsExtendedEvents = supportEvent10026;
                supportsNewWebHistory = supportEvent30008;
                supportsParentalControl = rcSupport.contains("PARENTAL2");
                try {
                    JSONArray array = new JSONObject(json.toString()).optJSONArray("notifications");
                    ArrayList<NotificationRecord> list = new ArrayList<>();
                    for (int i = 0; array != null && i < array.length(); i++) {
                        list.add(NotificationRecord.parse(array.getJSONObject(i)));
                    }
                    synchronized (lock) {
                        notificationRecords.clear();
                        notificationRecords.addAll(list);
                    }
                } catch (JSONException e) {
                    ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
                }
            }
            done(commit, ret);
        });
    }

    /** Deletes one record (its eventCode and time) or, with a null record, all of them; then reads the list again. */
    public ASCommit deleteNotificationRecord(NotificationRecord record) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog("delNotification", record != null ? record.eventCode : "all");
            int ret = dutUtil == null ? DUTUtil.DUT_RESULT_NOT_LOGGED : record != null
                    ? dutUtil.RT_delNotification(record.eventCode, String.valueOf(record.time))
                    : dutUtil.RT_delNotification("all", "");
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                requestNotificationRecords();
            }
            done(commit, ret);
        });
    }

    /** Marks one record (or, with a null record, all) read: RT_setNotificationStatus("read", time or "all", 1). */
    public ASCommit readNotificationRecord(NotificationRecord record) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            int ret = dutUtil != null
                    ? dutUtil.RT_setNotificationStatus("read", record != null ? String.valueOf(record.time) : "all", 1)
                    : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                requestNotificationRecords();
            }
            done(commit, ret);
        });
    }

    /**
     * Turns the router's push of one event on or off: RT_setNotificationStatus("topic", eventCode,
     * 1 or 0).
     */
    public ASCommit setPnsTopic(String eventCode, boolean enabled) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog("setPnsTopic", eventCode + "=" + enabled);
            done(commit, dutUtil != null ? dutUtil.RT_setNotificationStatus("topic", eventCode, enabled ? 1 : 0)
                    : DUTUtil.DUT_RESULT_NOT_LOGGED);
        });
    }

    // ---- end: insight, notifications, AI ----


    // ---- members for: QIS wizard ----

    /**
     * A commit that finishes after ms on the device's worker, so that it also waits for the
     * requests queued before it (the setup pages wait for the router between steps with it).
     */
    public ASCommit doSleep(int ms) {
        return sleep(ms);
    }


    // The setup pages (com.valvibex.aiwizard.wifirouter) read what the new router offers from its
    // feature list and nvram once signed in with the factory account (readQisInfo), and write
    // the gathered settings back through nvram and the DUTUtil setters.

    public static final String WL_BAND_2G = "2G";
    public static final String WL_BAND_5G = "5G";
    public static final String WL_BAND_5G2 = "5G2";

    // what the router offers for setup (readQisInfo)
    public boolean utf8SsidSupport = false;
    public boolean showDefaultConfig = false;
    public boolean separateSetupSupport = false;
    public boolean separateSetup = false;
    public int sdnSupport = 0;
    public int sdnCapability = 0;
    public int sdnCount = 0;
    public int sdnConfigCount = 0;
    public int wifiModeSupport = 0;
    public int fhApSupport = 0;
    public boolean fiveG2Removable = false;
    public boolean fiveG2Required = false;
    public boolean fiveG2Retained = false;
    public String fwVersion = "";
    public String fwBuildNo = "";
    public String fwExtendNo = "";
    public String altFirmwareVersion = "";
    public String reModelCount = "0";
    public String reModelList = "";
    public int businessRouterOpMode = 0;
    public boolean cfgSyncPauseSupport = false;
    public boolean acsdPauseSupport = false;
    public boolean localAccountSetupSupport = false;
    public boolean localAccountV2 = false;
    public int ipv6OptionSupport = 0;
    public int noRouterSupport = 0;
    public int noRouterModeSupport = 0;
    public boolean hasSpecialWanOptions = false;
    public int iptvSetupDisabled = 0;
    public int iptvRestrictFlag = 0;
    public String iptvSetting = "";
    public boolean ipv6AutoDetectSupport = false;
    public int v6plusSupportLevel = 0;
    public int wispSupportLevel = 0;
    public int maxLenHttpNameSupport = 0;
    public int maxLenHttpPasswdSupport = 0;
    public boolean defaultPasswordSupport = false;
    public boolean support6GBand = false;
    public boolean support6G2Band = false;
    public int ledCapability = 0;
    public int smartConnectCapability = 0;
    public boolean isAiMeshSupported = false;
    public boolean isAiMeshRouter = false;
    public boolean isAiMeshNode = false;
    public int nwLock = 0;
    public int routerMode = 0;
    public int mloSupportLevel = 0;
    public int accountBindingLevel = 0;
    public boolean isQcaPlatform = false;
    public boolean isMtkPlatform = false;
    public boolean isSupportMLOForSetup = false;
    public boolean qisFlagSupport = false;
    public boolean qisStateSupport = false;
    public String locationCode = "";
    public boolean ipv6Support = false;
    public boolean altAccountSetupSupport = false;
    public boolean apUplinkSupport = false;
    public boolean heFrameConfigured = false;
    public int operationModeSwitchSupport = 0;
    public boolean isZenWiFiSeries = false;
    public String regionCodes = "";
    public String mProbeTerritoryCode = "";
    public String wirelessBandName = "";

    // the state the setup pages keep on the router
    public boolean needToEnableWifi7ConfigAfterQIS = false;
    public String wifi7ConfigJsonString = "";
    public boolean wifi7WorkaroundEnabled = false;
    public String wifi7WorkaroundConfig = "";
    public String reconnectTarget = "";
    public boolean isPrelinked = false;
    public String discoveryType = "";
    public boolean waitMoreTimeFlagOne = false;
    public boolean waitMoreTimeFlagTwo = false;
    public int backupCount = 0;
    public boolean needAccountSetup = false;
    public String asusToken = "";
    public String fallbackName = "";
    public String adminName = "";
    public boolean isDefaultAdmin = false;
    public boolean isRestored = false;
    public boolean setupDone = false;
    public boolean ddnsReady = false;
    public boolean wirelessEnabled = true;
    public boolean allowRemote = false;
    public boolean usesGuestNetwork = false;
    public boolean hasIpv6 = false;
    public long lastUpdated = 0;
    public boolean isQisSetupDone = false;
    public boolean isLoginChecked = false;
    public boolean isLoginFailed = false;
    public boolean isCloudAccess = false;
    public boolean isTunnelAccess = false;
    public long loginStatusCode = 0;
    public long loginTime = 0;
    public boolean forceUpgrade = false;
    public int restartOption = 0;
    public String restartServices = "";
    /** The client lists as last read (JSON text), cleared when a restored backup changes them. */
    public String clientListCache = "";
    public String alphaClientListCache = "";
    public String clickClientListCache = "";
    /** A node's MLO link state ("512": its MLO backhaul is up). */
    public String mloStatus = "";

    // what the setup pages' requests read back
    public String wanInternetStateCode = "";
    public JSONObject portStatusObject = new JSONObject();
    public String clientListJsonString = "";
    public int topologyQueryTimeout = 0;

    /** Reads what the router offers for setup (its feature list and nvram), on the device's worker. */
    public ASCommit loadQisInfo() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            int ret = dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                readQisInfo();
            }
            done(commit, ret);
        });
    }

    private void readQisInfo() {
        rcSupport = nvram("rc_support").trim();
        territoryCode = nvram("territory_code");
        regionCodes = territoryCode;
        mProbeTerritoryCode = territoryCode;
        locationCode = nvram("location_code");
        operationMode = intOf(nvram("sw_mode")) - 1;
        fwVersion = nvram("firmver");
        fwBuildNo = nvram("buildno");
        fwExtendNo = nvram("extendno");
        utf8SsidSupport = hasRcSupport("utf8_ssid");
        showDefaultConfig = hasRcSupport("defpsk");
        separateSetupSupport = hasRcSupport("smart_connect") || hasRcSupport("smart_connect_v2");
        separateSetup = separateSetupSupport && intOf(nvram("smart_connect_x")) == 0;
        sdnSupport = hasRcSupport("mtlancfg") ? 1 : 0;
        sdnCapability = sdnSupport;
        sdnConfigCount = nvram("sdn_rl").isEmpty() ? 0 : nvram("sdn_rl").split("<").length - 1;
        sdnCount = sdnConfigCount;
        wifiModeSupport = hasRcSupport("wifi_mode") ? 1 : 0;
        fhApSupport = hasRcSupport("fh_ap") ? 1 : 0;
        ipv6OptionSupport = hasRcSupport("ipv6") ? 1 : 0;
        ipv6Support = hasRcSupport("ipv6");
        ipv6AutoDetectSupport = hasRcSupport("v6auto");
        noRouterSupport = hasRcSupport("noRouter") ? 1 : 0;
        noRouterModeSupport = noRouterSupport;
        iptvSetting = nvram("app_api_level");
        supportELink = hasRcSupport("elink");
        v6plusSupportLevel = v6plusSupport;
        wispSupportLevel = hasRcSupport("wisp") ? 1 : 0;
        maxLenHttpNameSupport = intOf(nvram("max_len_http_name"));
        maxLenHttpPasswdSupport = intOf(nvram("max_len_http_passwd"));
        defaultPasswordSupport = hasRcSupport("defpass");
        support6GBand = hasRcSupport("wifi6e") || hasRcSupport("6G");
        support6G2Band = hasRcSupport("6G2");
        ledCapability = hasRcSupport("led_ctrl") ? 1 : 0;
        smartConnectCapability = separateSetupSupport ? 1 : 0;
        isAiMeshSupported = hasRcSupport("amas");
        isAiMeshRouter = isAiMeshSupported && operationMode == 1;
        isAiMeshNode = isAiMeshSupported && intOf(nvram("re_mode")) == 1;
        routerMode = operationMode == 1 ? 1 : 0;
        mloSupportLevel = hasRcSupport("mlo") ? 1 : 0;
        isSupportMLOForSetup = mloSupportLevel > 0;
        accountBindingLevel = intOf(nvram("account_binding_level"));
        isQcaPlatform = hasRcSupport("qca");
        isMtkPlatform = hasRcSupport("mtk");
        qisFlagSupport = hasRcSupport("qis_flag");
        qisStateSupport = hasRcSupport("qis_state");
        altAccountSetupSupport = hasRcSupport("acc_setup_alt");
        apUplinkSupport = hasRcSupport("ap_uplink");
        operationModeSwitchSupport = hasRcSupport("wisp") ? 1 : 0;
        cfgSyncPauseSupport = hasRcSupport("cfg_sync_pause");
        acsdPauseSupport = hasRcSupport("acsd_pause");
        localAccountSetupSupport = hasRcSupport("local_account");
        localAccountV2 = hasRcSupport("local_account_v2");
        isZenWiFiSeries = ASProductDatabase.getProductCategory(modelName).equals("ZenWiFi");
        wirelessBandName = nvram("wl_band_name");
        adminName = nvram("http_username");
        readWirelessConfig();
    }

    /** Writes nvram pairs on the calling thread and reports the result through the commit. */
    private boolean applyNvram(ASCommit commit, JSONObject pairs, String action) {
        commit.start();
        return done(commit, setNvram(pairs, action));
    }

    private ASCommit applyNvramInThread(JSONObject pairs, String action) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> applyNvram(commit, pairs, action));
    }

    private ASCommit dutInThread(java.util.function.IntSupplier call) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            done(commit, dutUtil != null ? call.getAsInt() : DUTUtil.DUT_RESULT_NOT_LOGGED);
        });
    }

    public String getAdminPassword() {
        return getPassword();
    }

    public void setAdminPassword(String password) {
        setPassword(password);
    }

    public ArrayList<String> getLanPorts() {
        ArrayList<String> ports = new ArrayList<>();
        for (String port : nvram("lan_ports").split(" ")) {
            if (!port.isEmpty()) {
                ports.add(port);
            }
        }
        return ports;
    }

    public ArrayList<ASWanTagProfile> getIptvProfileList() {
        return new ArrayList<>(getIptvProfileMap().values());
    }

    public ArrayList<ASWanTagProfile> getIPTVVlanRules() {
        return getIptvProfileList();
    }

    /**
     * Has the router detect what its WAN port answers (RT_startWanDetect), then reads the result a
     * second at a time until the type settles (0 and 6 are not yet known), with the internet link,
     * into the commit's message: DETECT_WAN_TYPE, DETECT_WAN_STATUS, DETECT_IPV6_AUTO_DETECT_STATUS,
     * DETECT_LINK_INTERNET_STATUS and the router's own answer as DETECT_WAN_JSON_STRING.
     */
    public ASCommit detectWan() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            if (dutUtil == null) {
                done(commit, DUTUtil.DUT_RESULT_NOT_LOGGED);
                return;
            }
            int ret = dutUtil.RT_startWanDetect();
            DUTUtilInteger type = new DUTUtilInteger(0);
            DUTUtilInteger status = new DUTUtilInteger(0);
            DUTUtilInteger ipv6 = new DUTUtilInteger(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 5 && ret == DUTUtil.DUT_RESULT_SUCCESS; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                commit.progress = (i + 1) * 20;
                text.setLength(0);
                ret = dutUtil.RT_getDetectWan(type, status, ipv6, text);
                if (type.getIntvalue() != 0 && type.getIntvalue() != 6) {
                    break;
                }
            }
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                ASCommit link = new ASCommit();
                getLinkInternetStatus(link);
                try {
                    commit.message = new JSONObject()
                            .put("DETECT_WAN_TYPE", type.getIntvalue())
                            .put("DETECT_WAN_STATUS", status.getIntvalue())
                            .put("DETECT_IPV6_AUTO_DETECT_STATUS", ipv6.getIntvalue())
                            .put("DETECT_LINK_INTERNET_STATUS", linkInternetStatus)
                            .put("DETECT_WAN_JSON_STRING", text.toString()).toString();
                } catch (JSONException e) {
                    ret = DUTUtil.DUT_RESULT_FAILED;
                }
            }
            done(commit, ret);
        });
    }

    /** RT_linkInternetStatus on the device's worker (linkInternetStatus "2": connected). */
    public ASCommit doGetInternetStatus() {
        return inThread(null, this::getLinkInternetStatus);
    }

    public ASCommit getWanInternetState() {
        return inThread(null, commit -> {
            boolean ok = getLinkInternetStatus(commit);
            if (ok) {
                wanInternetStateCode = linkInternetStatus.equals("2") ? "200" : linkInternetStatus;
            }
            return ok;
        });
    }

    public void prepareTopologyQuery() {
        nodeList.clear();
    }

    public void setTopologyQueryTimeout(int seconds) {
        topologyQueryTimeout = seconds;
    }

    public ASCommit doGetPortStatus(JSONObject request) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            String status = nvram("port_status");
            try {
                portStatusObject = status.isEmpty() ? new JSONObject() : new JSONObject(status);
            } catch (JSONException e) {
                portStatusObject = new JSONObject();
            }
            done(commit, dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED);
        });
    }

    public ASCommit doGetNetworkMap() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            clientListJsonString = nvram("client_list");
            done(commit, dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED);
        });
    }

    /** Has the router look for a newer firmware; getFWCheckResult reads what it found. */
    public ASCommit triggerFWCheck() {
        return inThread(null, this::checkLiveUpdate);
    }

    public void startFirmwareCheck() {
        triggerFWCheck();
    }

    /** The router's own check (getLiveUpdateResult reads it) and its AiMesh nodes' (cfg_check: getFirmwareCheckResult). */
    public ASCommit triggerFirmwareCheck() {
        return request(null, "triggerFirmwareCheck", commit -> {
            int ret = dutUtil.RT_liveUpdate_CheckUpdate();
            return ret != DUTUtil.DUT_RESULT_SUCCESS ? ret : dutUtil.Hive_firmwareCheck();
        });
    }

    /** The firmware check's result (webs_state_*) in the commit's response. */
    public ASCommit getFWCheckResult() {
        return inThread(null, this::getLiveUpdateStatus);
    }

    public ASCommit doCheckFirmwareUpdate() {
        return getFWCheckResult();
    }

    public ASCommit getLiveUpdateResult() {
        return getFWCheckResult();
    }

    public void startFirmwareUpgrade() {
        inThread(null, this::upgradeFirmware);
    }

    public ASCommit doFirmwareUpgradeInThread() {
        ASCommit commit = inThread(null, this::upgradeFirmware);
        actionCommits.put(Action.DoHiveFirmwareUpgrade, commit);
        return commit;
    }

    public ASCommit doGetHiveFirmwareUpgradeStatus() {
        ASCommit commit = getFWCheckResult();
        actionCommits.put(Action.GetHiveFirmwareUpgradeStatus, commit);
        return commit;
    }

    public ASCommit waitForRouterRestart(int ms) {
        return doSleep(ms);
    }

    public ASCommit fixIPConflict() {
        return dutInThread(() -> dutUtil.RT_fixLanIPconfict());
    }

    public ASCommit refreshMloConfig() {
        return getMloConfig();
    }

    public ASCommit applyWifi7Config(String config, String action) {
        return dutInThread(() -> dutUtil.RT_setWifi7AdvancedSettings(config));
    }

    public boolean setDualWanMode(ASCommit commit, String config, String action) {
        try {
            JSONObject json = new JSONObject(config);
            commit.start();
            return done(commit, dutUtil != null
                    ? dutUtil.RT_setDualWanConfig(json.optInt("wans_standby", 0), json.optString("wans_lb_ratio", ""))
                    : DUTUtil.DUT_RESULT_NOT_LOGGED);
        } catch (JSONException e) {
            return done(commit, DUTUtil.DUT_RESULT_FAILED);
        }
    }

    public ASCommit setAsusNewEulaInThread(JSONObject request) {
        return inThread(request, this::setAsusNewEula);
    }

    public ASCommit setPrivacyPolicyAgreed(int value) {
        privacyPolicyState = value;
        return applyNvramInThread(pairs("ASUS_NEW_EULA", String.valueOf(value)), "");
    }

    public ASCommit setEulaAgreed(int value) {
        asusEulaAccepted = String.valueOf(value);
        return applyNvramInThread(pairs("ASUS_EULA", String.valueOf(value)), "");
    }

    public ASCommit setQisFlag(int flag, boolean done) {
        return applyNvramInThread(pairs("x_Setting", done ? "1" : "0", "qis_flag", String.valueOf(flag)), "");
    }

    public ASCommit setQisState(int state, boolean done) {
        return applyNvramInThread(pairs("w_Setting", done ? "1" : "0", "qis_state", String.valueOf(state)), "");
    }

    /** The WAN form the pages gathered ({"wanType", "wanIpAddress", ...}), saved by setWAN. */
    public ASCommit setWanConfig(JSONObject config) {
        return inThread(config, this::setWAN);
    }

    public ASCommit setOperationMode(int mode) {
        return inThread(null, commit -> setOperationMode(commit, mode));
    }

    public ASCommit setIPv6Service(int service) {
        return inThread(null, commit -> setIPv6Type(commit, service));
    }

    public ASCommit setStaticIpConfig(String config) {
        try {
            return setWanConfig(new JSONObject(config));
        } catch (JSONException e) {
            return setWanConfig(new JSONObject());
        }
    }

    public ASCommit setLanConfig(String config) {
        return inThread(null, commit -> setLANConfig(commit, config));
    }

    public ASCommit setAutoWan(int state) {
        return inThread(null, commit -> setAutoWanDetectState(commit, state));
    }

    /** The setup's admin account ({"username", "password"}); the session signs in with it. */
    public ASCommit setLoginAccount(JSONObject account) {
        return inThread(account, this::setAccount);
    }

    public ASCommit setLoginAccountAlt(JSONObject account) {
        return inThread(account, this::setAuthAccount);
    }

    public ASCommit setApUplink() {
        return applyNvramInThread(pairs("apps_lg_uplink", "1"), "");
    }

    public ASCommit setLocationCode(JSONObject codes) {
        return inThread(codes, this::setLocationCode);
    }

    public ASCommit applyDefaultSettings() {
        return applyNvramInThread(pairs("x_Setting", "1"), "");
    }

    public ASCommit setSdnConfig(String config, String service) {
        return inThread(null, commit -> applyConfigWithRcService(commit, config, service));
    }

    public ASCommit updateSdnConfig() {
        return loadQisInfo();
    }

    public ASCommit setWispSsid(String ssid) {
        return applyNvramInThread(pairs("wlc_ssid", ssid), "");
    }

    public ASCommit setWispConfig(boolean enabled, String password, String authMode) {
        return applyNvramInThread(pairs("wlc_psta", enabled ? "2" : "0", "wlc_wpa_psk", password, "wlc_auth_mode", authMode), "");
    }

    public ASCommit setMloConfig(JSONObject config) {
        return inThread(null, commit -> setMLOConfig(commit, config));
    }

    public ASCommit setMloEnabledInThread(boolean enabled) {
        return inThread(null, commit -> setMLOEnable(commit, enabled));
    }

    /** The request of a part's commit-taking call, run on the device's worker. */
    private ASCommit inThread(JSONObject request, java.util.function.Predicate<ASCommit> call) {
        ASCommit commit = new ASCommit();
        commit.request = request;
        return submit(null, commit, () -> call.test(commit));
    }

    /** The IPTV VLAN profile with the LAN pairs of config, on the device's worker. */
    public ASCommit setWanTag(ASWanTagProfile profile, String config) {
        return inThread(null, commit -> setVlanTagConfig(commit, profile, config));
    }

    /** Movistar's extra VLANs (0 IPTV, 1 VoIP) of the triple VLAN profile. */
    public ASCommit setWanTagExtraVlan(int type, ASWanTagProfile profile, String config) {
        return inThread(null, commit -> setMovistarVlanTag(commit, type, profile, config));
    }

    /** The MLO network's Wi-Fi pairs (JSON text). */
    public ASCommit setMloFeature(String config) {
        return inThread(null, commit -> setMLOWirelessConfig(commit, config));
    }

    public ASCommit setBlueCaveWiFiConfig(JSONObject config) {
        return inThread(config, this::setBlueCaveWirelessConfig);
    }

    public void setRestartOption(int option) {
        restartOption = option;
    }

    public ASCommit restartServiceInThread(JSONObject request) {
        return dutInThread(() -> dutUtil.RT_restartService());
    }

    /** The services the router asks to restart for the settings written (RT_queryRestartServices). */
    public ASCommit queryRestartService(JSONObject request) {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            if (dutUtil == null) {
                done(commit, DUTUtil.DUT_RESULT_NOT_LOGGED);
                return;
            }
            StringBuilder out = new StringBuilder();
            int ret = dutUtil.RT_queryRestartServices(out);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                restartServices = out.toString().trim();
            }
            done(commit, ret);
        });
    }

    public ASCommit restartSingleServiceInThread(String services) {
        return dutInThread(() -> dutUtil.RT_startSingleService(services));
    }

    public ASCommit rebootInThread(JSONObject request) {
        return dutInThread(() -> dutUtil.RT_systemReboot());
    }

    /** Signs in again with the account the setup wrote. */
    public ASCommit reSignIn() {
        resetStatus();
        return signIn();
    }

    public boolean requestWebViewToken(ASCommit commit) {
        commit.start();
        if (dutUtil == null) {
            return done(commit, DUTUtil.DUT_RESULT_NOT_LOGGED);
        }
        StringBuilder out = new StringBuilder();
        int ret = dutUtil.RT_getWebViewLoginTokenInfo("", out);
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            try {
                asusToken = new JSONObject(out.toString()).optString("asus_token", out.toString());
            } catch (JSONException e) {
                asusToken = out.toString();
            }
        }
        return done(commit, ret);
    }

    public ASCommit updateClientList() {
        return requestClientList();
    }

    // ---- end: QIS wizard ----


    // ---- members for: QIS wizard part 2, BLE wired ----

    // How the setup left the router in the app's list (the classic wizard's applying page sets them).
    public boolean qisFinished = false;
    public boolean qisUnused = false;
    public boolean isLocalAccess = false;
    public boolean isRemoteAccess = false;
    public boolean isManaged = false;
    public boolean isRemoteSession = false;
    public boolean isGuestAccount = false;
    public long lastResultCode = 0L;
    public long lastResultTime = 0L;
    public String errorMessage = "";
    /** The app looks for this router over Bluetooth LE while it is in use (its nodes advertise there). */
    public boolean bleScanSupported = false;
    /** A request that has not finished after this long (ms, 0 none) ends as failed (setCommitTimeout). */
    public long commitTimeout = 0L;

    // What the setup pages check before a step (0 / false: the step is skipped).
    public boolean supportAuthAccount = false;
    public boolean supportAxMode = false;
    public boolean axModeDisabled = false;
    public boolean supportELink = false;
    public boolean supportDualWan = false;
    public int dualWanEnable = 0;
    /** nvram wans_dualwan and wans_mode as RT_getDualWanConfig reports them. */
    public String dualWanConfig = "";
    public int staticIpConfigSupport = 0;
    public boolean supportIPv6Type = false;
    public boolean supportWiFi7 = false;
    public String platformFamily = "";
    public int eba63Model = 0;
    public int legacyEulaSupport = 0;
    /** Turn MLO on once the setup is done (the firmware and SKU paths restart the router first). */
    public boolean flagNeedToEnableMLOAfterQIS = false;
    /** The router's MLO settings ({"mld_enable": ...}) as setMLOConfig last sent them. */
    public String mloConfigJson = "{\"mld_enable\": \"0\"}";
    /** The internet link as RT_linkInternetStatus reports it: link_internet and its detail. */
    public String linkInternetStatus = "";
    public String linkInternetDetail = "";
    public int protocolLevel = 0;
    public String ddnsHostnameOld = "";
    public String ddnsServerXOld = "";
    public String ddnsReplaceStatus = "";
    /** The routers of the AiMesh system being set up with this one (the prelink pages). */
    public final ArrayList<ASDevice> reList = nodeList;
    /** The nodes in the router's nvram DUT list (cfg_clientlist) when the backup was restored. */
    public int nvramDutListCount = 0;
    /** A backup file outside this range is not a router's configuration. */
    public static final long MIN_BACKUP_FILE_SIZE = 1024L;
    public static final long MAX_BACKUP_FILE_SIZE = 2L * 1024 * 1024;

    /** Forgets what rc_support told, so the next sign-in reads the capabilities again. */
    public void resetCapabilities() {
        rcSupport = "";
        rcSupportReady = false;
        supportAuthAccount = false;
        supportAxMode = false;
        supportELink = false;
        supportDualWan = false;
        supportIPv6Type = false;
        supportWiFi7 = false;
        staticIpConfigSupport = 0;
        legacyEulaSupport = 0;
    }

    public void setCommitTimeout(long timeoutMs) {
        commitTimeout = timeoutMs;
    }

    /** One DUTUtil call in commit: the call's code decides the result. */
    private boolean callNow(ASCommit commit, String name, java.util.function.IntSupplier call) {
        synchronized (lock) {
            commit.start();
            commit.appendLog(name, commit.request != null ? commit.request.toString() : "");
            return done(commit, dutUtil != null ? call.getAsInt() : DUTUtil.DUT_RESULT_NOT_LOGGED);
        }
    }

    /** One DUTUtil read in commit: the text it answers goes into commit.message. */
    private boolean readNow(ASCommit commit, String name, java.util.function.ToIntFunction<StringBuilder> call) {
        StringBuilder text = new StringBuilder();
        boolean ok = callNow(commit, name, () -> call.applyAsInt(text));
        commit.message = text.toString();
        return ok;
    }

    /** RT_linkInternetStatus: link_internet ("2" connected) into commit.message and linkInternetStatus. */
    public boolean getLinkInternetStatus(ASCommit commit) {
        boolean ok = readNow(commit, "getLinkInternetStatus", text -> dutUtil.RT_linkInternetStatus(text));
        if (ok) {
            JSONObject json = jsonOf(commit.message);
            linkInternetStatus = json.optString("link_internet", commit.message);
            linkInternetDetail = json.optString("link_internet_detail", linkInternetDetail);
            commit.message = linkInternetStatus;
        }
        return ok;
    }

    /** The same request, read for its detail (link_internet_detail) into linkInternetDetail. */
    public boolean getLinkInternetDetailStatus(ASCommit commit) {
        boolean ok = getLinkInternetStatus(commit);
        commit.message = linkInternetDetail;
        return ok;
    }

    public boolean startWanDetect(ASCommit commit) {
        return callNow(commit, "startWanDetect", () -> dutUtil.RT_startWanDetect());
    }

    /** RT_getDetectWan: {"DETECT_WAN_TYPE": type, "DETECT_WAN_STATUS": status, ...} into commit.message. */
    public boolean getWanDetectResult(ASCommit commit) {
        DUTUtilInteger type = new DUTUtilInteger(0);
        DUTUtilInteger status = new DUTUtilInteger(0);
        DUTUtilInteger ipv6 = new DUTUtilInteger(0);
        boolean ok = readNow(commit, "getWanDetectResult", text -> dutUtil.RT_getDetectWan(type, status, ipv6, text));
        if (ok) {
            commit.message = pairs("DETECT_WAN_TYPE", String.valueOf(type.getIntvalue()),
                    "DETECT_WAN_STATUS", String.valueOf(status.getIntvalue()),
                    "DETECT_WAN_IPV6", String.valueOf(ipv6.getIntvalue())).toString();
        }
        return ok;
    }

    public boolean startWanDetectForV6plus(ASCommit commit) {
        return callNow(commit, "startWanDetectForV6plus", () -> dutUtil.RT_startWanDetectV6Plus());
    }

    /** RT_getDetectWanV6PlusType: {"wan46det_state": state} into commit.message. */
    public boolean getV6plusWanDetectResult(ASCommit commit) {
        DUTUtilInteger state = new DUTUtilInteger(0);
        boolean ok = readNow(commit, "getV6plusWanDetectResult", text -> dutUtil.RT_getDetectWanV6PlusType(state, text));
        if (ok) {
            commit.message = pairs("wan46det_state", String.valueOf(state.getIntvalue())).toString();
        }
        return ok;
    }

    /** commit.request holds the WAN page's form ({"wanType", "wanIpAddress", ...}); the router saves it. */
    public boolean setWAN(ASCommit commit) {
        commit.request = wanPairs(commit.request != null ? commit.request : new JSONObject());
        boolean ok = sendSettings(commit, "commit");
        if (ok) {
            readWan();
        }
        return ok;
    }

    /** Name/value pairs (JSON text) saved, then the router's rc_service (none when "") restarted. */
    public boolean applyConfigWithRcService(ASCommit commit, String config, String rcService) {
        JSONObject pairs = jsonOf(config);
        if (rcService != null && !rcService.isEmpty()) {
            try {
                pairs.put("rc_service", rcService);
            } catch (JSONException e) {
                return false;
            }
        }
        commit.request = pairs;
        return sendSettings(commit, rcService != null && !rcService.isEmpty() ? "apply" : "commit");
    }

    public boolean setQisState(ASCommit commit, int state) {
        commit.request = pairs("x_Setting", state >= 14 ? "1" : "0", "qis_state", String.valueOf(state));
        return sendSettings(commit, "commit");
    }

    public boolean setAcsdPauseState(ASCommit commit, int times, boolean resume) {
        return callNow(commit, "setAcsdPauseState", () -> dutUtil.RT_setACSDPauseTimes(resume ? 0 : times, -1));
    }

    public boolean setCfgPauseState(ASCommit commit, int times, boolean resume) {
        return callNow(commit, "setCfgPauseState", () -> dutUtil.RT_setCFGSyncPauseTimes(resume ? 0 : times, -1));
    }

    public boolean setAppManageState(ASCommit commit, int state) {
        boolean ok = callNow(commit, "setAppManageState", () -> dutUtil.RT_setAppManageState(state));
        if (ok) {
            appMnt = String.valueOf(state);
        }
        return ok;
    }

    /** commit.request {"asusNewEulaValue": "1"}: the router maker's new EULA. */
    public boolean setAsusNewEula(ASCommit commit) {
        String value = commit.request != null ? commit.request.optString("asusNewEulaValue", "1") : "1";
        return callNow(commit, "setAsusNewEula", () -> dutUtil.RT_set_ASUS_NEW_EULA(value));
    }

    /** commit.request {"asusEulaValue": "1"}: the router maker's older EULA. */
    public boolean setAsusEula(ASCommit commit) {
        String value = commit.request != null ? commit.request.optString("asusEulaValue", "1") : "1";
        return callNow(commit, "setAsusEula", () -> dutUtil.RT_set_ASUS_EULA(value));
    }

    public boolean setFwAutoUpdate(ASCommit commit, int state) {
        return callNow(commit, "setFwAutoUpdate", () -> dutUtil.RT_setFWAutoUpdateState(state));
    }

    public boolean setSecurityAutoUpdate(ASCommit commit, int enable) {
        return callNow(commit, "setSecurityAutoUpdate", () -> dutUtil.RT_setSecurityAutoUpdateState(enable));
    }

    /** sw_mode: 0 router (1 in the router's own numbering), 2 access point, ... */
    public boolean setOperationMode(ASCommit commit, int mode) {
        boolean ok = callNow(commit, "setOperationMode", () -> dutUtil.RT_setOperationMode(mode, nvram("wan0_proto")));
        if (ok) {
            operationMode = mode;
        }
        return ok;
    }

    /** commit.request {"wl0_11ax": "1", ...}: 802.11ax (HE) frames per band. */
    public boolean setWifiHighEfficiencyFrame(ASCommit commit) {
        String value = commit.request != null ? commit.request.toString() : "{}";
        return callNow(commit, "setWifiHighEfficiencyFrame", () -> dutUtil.RT_setHighEfficiencyFrame(value));
    }

    public boolean setELink(ASCommit commit) {
        return callNow(commit, "setELink", () -> dutUtil.RT_setELinkModeDisable());
    }

    /** BlueCave routers take the Wi-Fi pairs through nvram (commit.request), then apply them. */
    public boolean setBlueCaveWirelessConfig(ASCommit commit) {
        return sendSettings(commit, "apply");
    }

    /** commit.request {"LANG_CODE": region}. */
    public boolean setLocationCode(ASCommit commit) {
        String region = commit.request != null ? commit.request.optString("LANG_CODE") : "";
        return callNow(commit, "setLocationCode", () -> dutUtil.RT_setChangeLocationCode(region));
    }

    /** commit.request {"username", "password"} (the setup's account form); the session signs in with it. */
    public boolean setAccount(ASCommit commit) {
        JSONObject request = commit.request != null ? commit.request : new JSONObject();
        String newUser = request.optString("username", username);
        String newPassword = request.optString("password", getPassword());
        boolean ok = callNow(commit, "setAccount", () -> dutUtil.RT_changeLoginAccount(newUser, newPassword));
        if (ok) {
            username = newUser;
            setPassword(newPassword);
        }
        return ok;
    }

    /** The same for routers that ask the old password too ({"username", "current_password", "password"}). */
    public boolean setAuthAccount(ASCommit commit) {
        JSONObject request = commit.request != null ? commit.request : new JSONObject();
        String newUser = request.optString("username", username);
        String oldPassword = request.optString("current_password", getPassword());
        String newPassword = request.optString("password", getPassword());
        boolean ok = callNow(commit, "setAuthAccount",
                () -> dutUtil.RT_setAuthChangeLoginAccount(newUser, oldPassword, newPassword, newPassword, 0));
        if (ok) {
            username = newUser;
            setPassword(newPassword);
        }
        return ok;
    }

    public boolean setMLOEnable(ASCommit commit, boolean enable) {
        return callNow(commit, "setMLOEnable", () -> dutUtil.RT_setWifi7MLOState(enable ? 1 : 0));
    }

    public boolean setMLOConfig(ASCommit commit, JSONObject config) {
        commit.request = config;
        boolean ok = sendSettings(commit, "apply");
        if (ok) {
            mloConfigJson = config.toString();
        }
        return ok;
    }

    /** The Wi-Fi pairs of the MLO setup (JSON text), written like setWirelessConfig's. */
    public boolean setMLOWirelessConfig(ASCommit commit, String config) {
        commit.request = jsonOf(config);
        return setWirelessConfig(commit);
    }

    /** commit.request's LAN pairs as JSON text ({"lan_ipaddr", "lan_netmask", "dhcp_start", ...}). */
    public boolean setLANConfig(ASCommit commit, String config) {
        boolean ok = callNow(commit, "setLANConfig", () -> dutUtil.RT_setLANConfig(config));
        if (ok) {
            lanIpAddress = jsonOf(config).optString("lan_ipaddr", lanIpAddress);
        }
        return ok;
    }

    public boolean setAutoWanDetectState(ASCommit commit, int state) {
        return callNow(commit, "setAutoWanDetectState", () -> dutUtil.RT_setAutoWanDetectState(state));
    }

    public boolean setIPv6Type(ASCommit commit, int type) {
        return callNow(commit, "setIPv6Type", () -> dutUtil.RT_setIPV6Type(type, 1));
    }

    /** RT_getDualWanConfig: enable into dualWanEnable, the config text into dualWanConfig. */
    public boolean getDualWanConfig(ASCommit commit) {
        DUTUtilInteger enable = new DUTUtilInteger(0);
        boolean ok = readNow(commit, "getDualWanConfig", text -> dutUtil.RT_getDualWanConfig(enable, text));
        if (ok) {
            dualWanEnable = enable.getIntvalue();
            dualWanConfig = commit.message;
        }
        return ok;
    }

    /** Has the router look for a newer firmware (getLiveUpdateStatus then reads the result). */
    public boolean checkLiveUpdate(ASCommit commit) {
        return callNow(commit, "checkLiveUpdate", () -> dutUtil.RT_liveUpdate_CheckUpdate());
    }

    /** RT_liveUpdate_CheckResult ({"webs_state_update", "webs_state_error", "webs_state_flag", ...}) into commit.response. */
    public boolean getLiveUpdateStatus(ASCommit commit) {
        // the response in place before the commit ends (its callbacks read it then)
        return readNow(commit, "getLiveUpdateStatus", text -> {
            int ret = dutUtil.RT_liveUpdate_CheckResult(text);
            commit.response = jsonOf(text.toString());
            return ret;
        });
    }

    /** Has the router download and install the firmware that checkLiveUpdate found (it then restarts). */
    public boolean upgradeFirmware(ASCommit commit) {
        return callNow(commit, "upgradeFirmware", () -> dutUtil.RT_liveUpdate_DoUpgrade());
    }

    /** The router takes the territory (SKU) the setup chose and restarts with it. */
    public boolean changeSku(ASCommit commit) {
        return restartService(commit);
    }

    /** DDNS with the hostname and server of the restored backup (ddns*Old) and ddnsEnable. */
    public boolean setDdnsConfig(ASCommit commit) {
        JSONObject config = pairs("ddns_enable_x", ddnsEnable, "ddns_hostname_x", ddnsHostnameOld,
                "ddns_server_x", ddnsServerXOld, "ddns_replace_status", ddnsReplaceStatus);
        commit.request = config;
        boolean ok = callNow(commit, "setDdnsConfig", () -> dutUtil.RT_setDDNSConfig(config.toString()));
        if (ok) {
            ddnsHostName = ddnsHostnameOld;
            ddnsServer = ddnsServerXOld;
        }
        return ok;
    }

    /** Uploads a configuration backup (the file at path) to the router, which restarts with it. */
    public boolean restoreConfigFile(ASCommit commit, String path) {
        boolean ok = callNow(commit, "restoreConfigFile", () -> dutUtil.RT_config_Upload(path, null));
        if (ok) {
            nvramDutListCount = readNodeArray().length();
        }
        return ok;
    }

    /** The IPTV/VLAN profiles the router offers (RT_getLANIPTVProfile), by profile name. */
    private final java.util.LinkedHashMap<String, ASWanTagProfile> wanTagProfileMap = new java.util.LinkedHashMap<>();

    public java.util.LinkedHashMap<String, ASWanTagProfile> getWanTagProfileMap() {
        return wanTagProfileMap;
    }

    public java.util.LinkedHashMap<String, ASWanTagProfile> getIptvProfileMap() {
        return wanTagProfileMap;
    }

    /** The advertised device types (ASBluetoothDevice.type) of routers that set up over Bluetooth. */
    public static final int[] bleDeviceTypes = {2, 3, 4, 6};
    /** The router's sign-in as the device list shows it (3 signed in, 1 sign-in needed). */
    public int tokenStatus = 0;
    /** Picked in a list of routers to set up or sign in to. */
    public boolean selected = false;

    public boolean setPrimaryWanPort(ASCommit commit, String primary) {
        return callNow(commit, "setPrimaryWanPort", () -> dutUtil.RT_setPrimaryWanPortType(primary));
    }

    /** WISP (wireless WAN) on or off, on the fronthaul/backhaul route mode, with the uplink's settings (JSON). */
    public boolean setWISPMode(ASCommit commit, boolean enable, int routeMode, String config) {
        return callNow(commit, "setWISPMode", () -> dutUtil.RT_setWISPModeConfig(enable ? 1 : 0, routeMode, config));
    }

    /** The IPTV VLAN profile (switch_wantag, switch_stb_x and the tags of a manual one) with the LAN pairs of config. */
    public boolean setVlanTagConfig(ASCommit commit, ASWanTagProfile profile, String config) {
        JSONObject pairs = jsonOf(config);
        try {
            pairs.put("switch_wantag", profile.switchWantag.isEmpty() ? profile.profileKey : profile.switchWantag);
            pairs.put("switch_stb_x", profile.switchStbX);
            pairs.put("switch_wan0tagid", profile.switchWan0TagId).put("switch_wan0prio", profile.switchWan0Prio);
            pairs.put("switch_wan1tagid", profile.switchWan1TagId).put("switch_wan1prio", profile.switchWan1Prio);
            pairs.put("switch_wan2tagid", profile.switchWan2TagId).put("switch_wan2prio", profile.switchWan2Prio);
        } catch (JSONException e) {
            return false;
        }
        commit.request = pairs;
        return callNow(commit, "setVlanTagConfig", () -> dutUtil.RT_setLANIPTVConfig(pairs.toString()));
    }

    /**
     * Movistar's triple VLAN: type 0 the IPTV line (the profile's static WAN address), 1 the VoIP
     * line (its DNS, automatic when iptvDnsEnable is "1"), with the LAN pairs of config.
     */
    public boolean setMovistarVlanTag(ASCommit commit, int type, ASWanTagProfile profile, String config) {
        JSONObject pairs = jsonOf(config);
        try {
            if (type == 0) {
                pairs.put("wan_ipaddr_x", profile.wanIpAddr).put("wan_netmask_x", profile.wanNetmask)
                        .put("wan_gateway_x", profile.wanGateway).put("wan_dns1_x", profile.wanDns1)
                        .put("wan_dns2_x", profile.wanDns2).put("wan_dnsenable_x", "0");
            } else {
                pairs.put("wan_dnsenable_x", profile.iptvDnsEnable);
                if ("0".equals(profile.iptvDnsEnable)) {
                    pairs.put("wan_dns1_x", profile.iptvDns1).put("wan_dns2_x", profile.iptvDns2);
                }
            }
            pairs.put("wan_auth_x", "802.1x MD5");
        } catch (JSONException e) {
            return false;
        }
        commit.request = pairs;
        return callNow(commit, "setMovistarVlanTag", () -> dutUtil.RT_setLANIPTVMovistarConfig(type, type == 0 ? 1 : 2, pairs.toString()));
    }

    /** A commit that finishes after ms, while the phone's Wi-Fi finds the restarted router again. */
    public ASCommit waitForWiFi(int ms) {
        return doSleep(ms);
    }

    /**
     * The engine's regular refresh of this router tells listener after each read; null stops the
     * refresh (the router is about to restart).
     */
    public void setStatusUpdateListener(AiHomeEngine.Callback listener) {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        if (listener != null) {
            engine.addCallback(listener);
        }
        engine.setFlagStartToFetchDataRegularly(listener != null);
    }

    // The classic AiMesh pages (Amesh*Fragment): the wireless unit whose radio AiMesh needs, the
    // unit prefix the auth checks pass over, the nodes the router's search found and the one chosen.
    public static final String MAIN_BAND_PREFIX = "wl0";
    public static final String SKIPPED_BAND_PREFIX = "wl3";
    public final ArrayList<ASAmeshScanResult> ameshScanResults = new ArrayList<>();
    public ASAmeshScanResult ameshScanResult = null;
    // The older onboarding API's state (get_onboardingstatus: cfg_obstatus, cfg_obresult, the node
    // cfg_newre, times cfg_obstart / cfg_obcurrent / cfg_obtimeout), interned as the pages compare
    // them with ==.
    public String onboardingStatus = "";
    public String onboardingResult = "";
    public String onboardingReMac = "";
    public String onboardingStartTime = "";
    public String onboardingCurrentTime = "";
    public String onboardingTimeout = "";
    /** Why the last onboarding failed (cfg_obfailresult), its stage and the node's model as reported. */
    public String onboardingReasonCode = "";
    public String onboardingReason = "";
    public String onboardingReInfo = "";
    /** The status reads that failed in a row (doGetDeviceInfo). */
    public int commitFailCount = 0;
    /** The weakest signal (dBm, cfg_obrssi) at which the router takes a node ("" unknown). */
    public String ameshMinWifiRssi = "";

    /** Reads the onboarding status and the nodes the router hears (into ameshScanResults). */
    public ASCommit doGetDeviceInfo() {
        return request(null, "doGetDeviceInfo", commit -> {
            StringBuilder text = new StringBuilder();
            int ret = dutUtil.AMAS_getOnboardingStatus(text);
            commitFailCount = ret == DUTUtil.DUT_RESULT_SUCCESS ? 0 : commitFailCount + 1;
            if (ret != DUTUtil.DUT_RESULT_SUCCESS) {
                return ret;
            }
            onboardingStatusJson = text.toString();
            JSONObject status = new JSONObject(onboardingStatusJson).optJSONObject("get_onboardingstatus");
            status = status != null ? status : new JSONObject();
            onboardingStatus = status.optString("cfg_obstatus").intern();
            onboardingResult = status.optString("cfg_obresult").intern();
            onboardingReMac = status.optString("cfg_newre");
            onboardingStartTime = status.optString("cfg_obstart");
            onboardingCurrentTime = status.optString("cfg_obcurrent");
            onboardingTimeout = status.optString("cfg_obtimeout");
            ameshMinWifiRssi = status.optString("cfg_obrssi");
            onboardingReasonCode = status.optString("cfg_obfailresult");
            onboardingReason = status.optString("cfg_obstage");
            onboardingReInfo = status.optString("cfg_ui_obmodel");
            StringBuilder list = new StringBuilder();
            ret = dutUtil.AMAS_getOnboardingList(list);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                onboardingListJson = list.toString();
                JSONObject heard = new JSONObject(onboardingListJson).optJSONObject("get_onboardinglist");
                ArrayList<ASAmeshScanResult> found = new ArrayList<>();
                for (java.util.Iterator<String> caps = heard != null ? heard.keys() : java.util.Collections.emptyIterator(); caps.hasNext(); ) {
                    JSONObject nodes = heard.getJSONObject(caps.next());
                    for (java.util.Iterator<String> macs = nodes.keys(); macs.hasNext(); ) {
                        String mac = macs.next();
                        JSONObject node = nodes.getJSONObject(mac);
                        ASAmeshScanResult result = new ASAmeshScanResult();
                        result.macAddress = mac;
                        result.modelName = node.optString("model_name");
                        result.productName = node.optString("ui_model_name", result.modelName);
                        result.rssi = node.optInt("rssi");
                        result.obPath = node.optString("source");
                        found.add(result);
                    }
                }
                synchronized (lock) {
                    ameshScanResults.clear();
                    ameshScanResults.addAll(found);
                }
            }
            return ret;
        });
    }

    /** {"enable", "new_re_mac", "ob_path"}: selects (or lets go of) a heard node. */
    public ASCommit doAmeshSelect(JSONObject request) {
        return request(null, "doAmeshSelect", commit -> dutUtil.AMAS_setOnboardingRESelected(
                request.optInt("enable"), request.optString("new_re_mac"), request.optInt("ob_path")));
    }

    /** Starts adding the chosen node ({"new_re_mac"}, or ameshScanResult's when null). */
    public ASCommit doAmeshOnboarding(JSONObject request) {
        String mac = request != null ? request.optString("new_re_mac") : ameshScanResult != null ? ameshScanResult.macAddress : "";
        return request(null, "doAmeshOnboarding", commit -> dutUtil.AMAS_onboardingForNewRE(mac));
    }

    /** Has the router search for new nodes (AMAS_triggerOnboarding). */
    public ASCommit doAmeshTriggerSearch() {
        return request(null, "doAmeshTriggerSearch", commit -> dutUtil.AMAS_triggerOnboarding());
    }

    // ---- end: QIS wizard part 2, BLE wired ----


    // ---- members for: BLE setup, AiMesh ----

    // A node of a pre-linked kit as the setup pages read it: the link it reaches the router over
    // (signalSource 0 wired, 1 weak, 2 2.4 GHz, 3 5 GHz, 4 second 5 GHz) and the bands it serves.
    public int signalSource = 0;
    public boolean support5G = false;
    public boolean support5G2 = false;
    public boolean support5G2To6G = false;
    /** The kit's own pre-linked nodes are off (its nodes join as AiMesh nodes instead). */
    public boolean prelinkDisabled = false;
    /** The nodes that came in the router's kit. */
    public final ArrayList<ASDevice> bundleDevices = new ArrayList<>();
    public String relatedFirmwareVersion = "";
    // How the router was reached and saved by the setup (the router list's entry).
    public String alias = "";
    public String connectAddress = "";
    public int connectPort = 80;
    public boolean isDdns = false;
    public boolean isDemo = false;
    public boolean isNewSetup = false;
    public boolean isShared = false;
    public long updateTime = 0L;

    /** The firmware check's state ({"cfg_check": ...}) into commit.response. */
    public ASCommit getFirmwareCheckResult() {
        return request(null, "getFirmwareCheckResult", commit -> {
            StringBuilder text = new StringBuilder();
            int ret = dutUtil.Hive_firmwareCheckStatus(text);
            commit.response = jsonOf(text.toString());
            firmwareCheckState = commit.response.optInt("cfg_check", firmwareCheckState);
            return ret;
        });
    }

    /** Reads the AiMesh nodes into nodeList, each with the link it reaches the router over. */
    public ASCommit getTopology() {
        return request(null, "getTopology", commit -> {
            int ret = readLedAndNodes();
            for (ASDevice node : new ArrayList<>(nodeList)) {
                node.signalSource = node.backhaulBand == 0 ? 0 : node.backhaulBand == 1 ? 2 : node.backhaulBand == 2 ? 3 : 4;
            }
            return ret;
        });
    }

    /** The router's state in the firmware upgrade it runs ({"status": ...}) into commit.response. */
    public ASCommit getHiveFirmwareUpgradeStatus() {
        return request(Action.GetHiveFirmwareUpgradeStatus, "getHiveFirmwareUpgradeStatus", commit -> {
            StringBuilder text = new StringBuilder();
            int ret = dutUtil.Hive_firmwareUpgradeStatus(text);
            commit.response = jsonOf(text.toString());
            return ret;
        });
    }

    /** Looks for this router on the local network (after a restart): status "Online" when found. */
    public ASCommit discoverSelf() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            commit.appendLog("discoverSelf", macAddress);
            ArrayList<com.valvibex.DUTUtil.DUT_PKT_GET_INFO> found = new ArrayList<>();
            int ret = DUTUtil.deviceDiscover(1000, found);
            status = "Offline";
            for (com.valvibex.DUTUtil.DUT_PKT_GET_INFO info : found) {
                if (info.MacAddress.equalsIgnoreCase(macAddress)) {
                    ipAddress = DUTUtil.inetNtoA(info.IPAddress);
                    firmwareVersion = info.FirmwareVersion;
                    status = "Online";
                }
            }
            commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
        });
    }

    // ---- end: BLE setup, AiMesh ----


    // ---- members for: network tools, iperf, diagnostics ----

    /** {"get_cfg_clientlist": [...]}: the AiMesh nodes as setGetTopologyCmdInThread last read them. */
    public String topologyJson = "";
    /** This router runs the router-to-router throughput test (its cfg_clientlist capability). */
    public boolean supportsCdiperf = false;
    /** This node (an entry of the router's node list) runs the router-to-router test. */
    public boolean cdiperfCapable = false;
    /** The rows of the last queryDiagDb: {"contents": [[...], ...]}. */
    public JSONObject diagDbResult = null;

    /** A node's backhaul (cfg_clientlist "backhaul") as the topology's re_path: 0 is the router itself. */
    private static final int[] RE_PATHS = {1, 2, 4, 128, 512};

    /**
     * Reads the router and its nodes (nvram cfg_capability, cfg_clientlist) into topologyJson, in
     * the form the diagnostics screen parses (the router first, re_path 0), and which of them run
     * the router-to-router test, by the rules that screen parses them with.
     */
    public ASCommit setGetTopologyCmdInThread() {
        return request(null, "getTopology", commit -> {
            JSONArray nodes = readNodeArray();
            readLedAndNodes(nodes);
            JSONArray list = new JSONArray();
            list.put(new JSONObject().put("mac", macAddress).put("ip", ipAddress).put("model_name", modelName)
                    .put("online", "1").put("re_path", 0).put("capability", nvram("cfg_capability")));
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                list.put(new JSONObject().put("mac", node.optString("mac")).put("ip", node.optString("ip"))
                        .put("model_name", node.optString("model")).put("alias", node.optString("location"))
                        .put("online", node.optBoolean("online", true) ? "1" : "0")
                        .put("re_path", RE_PATHS[Math.min(Math.max(node.optInt("backhaul"), 0), 4)])
                        .put("capability", node.optJSONObject("capability")));
            }
            JSONObject topology = new JSONObject();
            topology.put("get_cfg_clientlist", list);
            topologyJson = topology.toString();
            for (com.teltario.aihome.model.DiagnosticNodeInfo node
                    : com.teltario.aihome.model.DiagnosticNodeInfo.parseFromTopologyJson(topologyJson, this)) {
                if (node.isCAP()) {
                    supportsCdiperf = node.isCdIperfSupport();
                } else {
                    getDeviceByMac(node.getMac()).cdiperfCapable = node.isCdIperfSupport();
                }
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** The client list, read again (requestClientList). */
    public ASCommit setGetClientListCmdInThread() {
        return requestClientList();
    }

    /** RT_setIperf3ServerConfig: {"iperf3_svr_port", "iperf3_action": "1" start, "0" stop}. */
    public ASCommit setIperf3ServerConfigInThread(JSONObject config) {
        return request(null, "setIperf3ServerConfig", commit -> dutUtil.RT_setIperf3ServerConfig(config.toString()));
    }

    /** Runs after on the device's worker once the commands queued before it are done. */
    public void runCommandThread(Runnable after) {
        if (after != null) {
            worker.execute(after);
        }
    }

    /** RT_getDiagContentData with the request ({"db_id", "duration", "filter"}) into diagDbResult. */
    public ASCommit queryDiagDb(JSONObject request) {
        return request(null, "queryDiagDb", commit -> {
            StringBuilder text = new StringBuilder();
            int ret = dutUtil.RT_getDiagContentData(request.toString(), text);
            if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                diagDbResult = text.length() > 0 ? new JSONObject(text.toString()) : new JSONObject();
            }
            return ret;
        });
    }

    /** AMAS_setCDIperfTest: starts the router-to-router test the service object describes. */
    public ASCommit setCdiperf(JSONObject service) {
        return request(null, "setCdiperf", commit -> dutUtil.AMAS_setCDIperfTest(service.toString()));
    }

    // ---- end: network tools, iperf, diagnostics ----


    // ---- members for: mesh/bleqis ----
    /** The router's pictures (RT_getImagePath): commit.message the URL of its model's image ("" when none). */
    public ASCommit fetchRouterImage() {
        return request(null, "fetchRouterImage", commit -> {
            StringBuilder json = new StringBuilder();
            int ret = DUTUtil.RT_getImagePath(ipAddress, port, "https".equalsIgnoreCase(protocol) ? 1 : 0, 15, "", null, json);
            commit.message = jsonOf(json.toString()).optString("IMAGE_MODEL_PRODUCT");
            return ret;
        });
    }

    /** The AiMesh group the router's nodes share (nvram cfg_group) into groupId; commit.response {"cfg_group"}. */
    public ASCommit requestCfgGroup() {
        return request(null, "requestCfgGroup", commit -> {
            groupId = nvram("cfg_group");
            commit.response = new JSONObject().put("cfg_group", groupId);
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }

    /** The router's AiMesh nodes (cfg_clientlist) into nodeList; commit.response {"nodes": [...]}. */
    public ASCommit requestTopology(JSONObject request) {
        return request(Action.GetHiveTopologyData, "requestTopology", commit -> {
            int ret = readLedAndNodes();
            commit.response = new JSONObject().put("nodes", readNodeArray());
            return ret;
        });
    }

    /** The router's AiMesh state (amas_support, amas_enable) into aimeshSupported and aiMeshEnabled. */
    public ASCommit requestMeshStatus(JSONObject request) {
        return query(null, "requestMeshStatus", () -> {
            aimeshSupported = "1".equals(nvram("amas_support"));
            aiMeshEnabled = "1".equals(nvram("amas_enable"));
            return DUTUtil.DUT_RESULT_SUCCESS;
        });
    }
    // ---- end: mesh/bleqis ----


    // ---- members for: ui leftovers ----
    /** The guest dialog's option: a guest network also on the AiMesh nodes, or on the LAN only (rc_support). */
    public boolean guestSyncNodeSupported = false;
    public boolean guestLanOnlySupported = false;
    /** Reads the bands and every guest network on the calling thread (VPNWiFiRouterSelectFragment). */
    public boolean getAllGuestNetworkNew(ASCommit commit) {
        return callNow(commit, "getAllGuestNetworkNew", this::readGuestWirelessConfig);
    }

    // ---- end: ui leftovers ----

}
