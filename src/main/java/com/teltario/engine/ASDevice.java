package com.teltario.engine;

import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUTUtilInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One router and its session. It reaches the router only through com.valvibex.DUTUtil.DUTUtil, keeps
 * what it parses in the fields that its callers read, and sends each change through the setters.
 * Its task runnables are the top-level classes ASDevice$NN, so this class declares no anonymous
 * classes (their compiler names would clash): lambdas or named classes only.
 */
public class ASDevice {
    public final Object lock = new Object();

    // ---- members for: engine core: session, discovery, sign-in, clients, wireless (issues 4, 5) ----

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
        ASDevice$15 task = new ASDevice$15();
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
    static void runCommitTask15(ASDevice device, ASCommit commit) {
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
        device.connectionStatus = connectionStatusOf(ret);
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
        ASDevice$16 task = new ASDevice$16();
        task.device = this;
        task.commit = new ASCommit();
        return submit(Action.GetClientList, task.commit, task);
    }

    /**
     * RT_getAllClientList answers {"clients": [ {...}, ... ]}, each client keyed by ASClient's
     * field names; the list is replaced with what the router reports.
     */
    static void runCommitTask16(ASDevice device, ASCommit commit) {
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
                device.clientList.clear();
                device.clientList.addAll(list);
            } catch (JSONException e) {
                ASLog.e("ASDevice", "client list", e);
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
        }
        commit.code = ret;
        commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
    }

    static ASClient parseClient(JSONObject json) {
        ASClient client = new ASClient();
        client.mac = json.optString("mac", client.mac);
        client.ip = json.optString("ip", client.ip);
        client.deviceName = json.optString("deviceName", client.deviceName);
        client.hostname = json.optString("hostname", client.hostname);
        client.vendor = json.optString("vendor", client.vendor);
        client.online = json.optBoolean("online", client.online);
        client.band = json.optInt("band", client.band);
        client.apMac = json.optString("apMac", client.apMac);
        client.connectionMode = json.optString("connectionMode", client.connectionMode);
        client.isGuest = json.optBoolean("isGuest", client.isGuest);
        return client;
    }

    public ASCommit getWirelessConfig() {
        ASDevice$19 task = new ASDevice$19();
        task.device = this;
        task.commit = new ASCommit();
        return submit(Action.GetWirelessConfig, task.commit, task);
    }

    static void runCommitTask19(ASDevice device, ASCommit commit) {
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
            return ret;
        } catch (JSONException e) {
            ASLog.e("ASDevice", "wireless config", e);
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    public ASCommit setWirelessConfig(JSONObject config) {
        ASDevice$33 task = new ASDevice$33();
        task.device = this;
        task.commit = new ASCommit();
        task.commit.request = config;
        return submit(null, task.commit, task);
    }

    static void runCommitTask33(ASDevice device, ASCommit commit) {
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
        ASDevice$38 task = new ASDevice$38();
        task.device = this;
        task.commit = new ASCommit();
        task.commit.request = settings;
        return submit(null, task.commit, task);
    }

    static void runCommitTask38(ASDevice device, ASCommit commit) {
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
        ASDevice$50 task = new ASDevice$50();
        task.device = this;
        task.commit = new ASCommit();
        task.commit.request = settings;
        return submit(null, task.commit, task);
    }

    /** Writes the name/value pairs and has the router save them without restarting a service. */
    static void runCommitTask50(ASDevice device, ASCommit commit) {
        device.sendSettings(commit, "commit");
    }

    private boolean sendSettings(ASCommit commit, String action) {
        synchronized (lock) {
            commit.start();
            commit.appendLog(action + "Settings", "");
            int ret = DUTUtil.DUT_RESULT_NOT_LOGGED;
            if (dutUtil != null) {
                ret = dutUtil.RT_setNVRAM(commit.request != null ? commit.request.toString() : "{}", action, "");
            }
            commit.code = ret;
            commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
            return ret == DUTUtil.DUT_RESULT_SUCCESS;
        }
    }

    // ---- end: engine core: session, discovery, sign-in, clients, wireless (issues 4, 5) ----


    // ---- members for: engine classes, natnl, natapi, aswiot (issue 5) ----

    // ---- end: engine classes, natnl, natapi, aswiot (issue 5) ----


    // ---- members for: shared UI pieces (issue 7) ----

    // ---- end: shared UI pieces (issue 7) ----


    // ---- members for: the start: MainActivity (issue 3) ----
    /** The app's own push settings for this router (NotificationFragment's B switches), kept by MainActivity. */
    public boolean pnsMasterEnabled;
    public boolean pnsOverallEnabled;
    public boolean pushTopicEnabled;
    public boolean accountBindingTopicEnabled;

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
                runCommitTask15(this, new ASCommit());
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
        apiLevel = intOf(nvram("app_api_level"));
        avsApiLevel = intOf(nvram("avs_api_level"));
        supportId = nvram("qs_id");
        hostname = nvram("lan_hostname");
        operationMode = intOf(nvram("sw_mode"));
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

    // ---- end: the start: MainActivity (issue 3) ----


    // ---- members for: launch, account, router sign-in (issue 8) ----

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
    public int iconType = 0;
    /** "0" for a router that the account lists but that is not in use. */
    public String statusFlag = "";
    /** 2 once the app moved away from this router. */
    public int connectionState = 0;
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
        return submit(null, commit, () -> {
            if (sendSettings(commit, "commit")) {
                username = newUser;
                password = newPassword;
                loginState = 0;
            }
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
        runCommitTask19(this, commit);
        return commit.result == 1;
    }


    // ---- end: launch, account, router sign-in (issue 8) ----


    // ---- members for: home, nodes, client devices (issue 9) ----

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
        if (dutUtil == null) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        ledCtrlCapSupport = intOf(nvram("led_ctrl_cap"));
        ledSupport = intOf(nvram("led_support"));
        ledCtrlEnabled = ledCtrlCapSupport != 0 || ledSupport != 0;
        ledOnOff = intOf(nvram("led_onoff"));
        generalLedOnOff = ledOnOff;
        blueCaveLedOnOff = ledOnOff;
        nightModeOn = intOf(nvram("night_mode"));
        nightModeCtrlSupport = "1".equals(nvram("night_mode_ctrl"));
        nightModeSupport = nightModeCtrlSupport;
        JSONArray nodes = readNodeArray();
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
            int ret;
            try {
                ret = setNvram(new JSONObject().put("oom_fix_needed", "0"), "apply");
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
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
                runCommitTask15(this, signIn);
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
            int ret;
            try {
                ret = setNvram(new JSONObject().put("location", request.optString("location")), "apply");
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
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
            int ret;
            try {
                ret = setNvram(new JSONObject().put("wrong_setting", "0"), "commit");
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            done(commit, ret);
        });
    }

    // The devices tab: the router's mode (sw_mode: 0 router, 1 repeater, 2 AP...) and AiMesh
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
                operationMode = intOf(nvram("sw_mode"));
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

    /** Replaces the client list kept for the screens (null forgets it until the next read). */
    public void setClientListCache(ArrayList<ASClient> clients) {
        synchronized (lock) {
            clientList.clear();
            if (clients != null) {
                clientList.addAll(clients);
            }
        }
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
                runCommitTask16(this, list);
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
            int ret;
            try {
                ret = setNvram(new JSONObject().put("port_diag_mac", request.optString("mac")), "apply");
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
            done(commit, ret);
        });
    }

    public boolean wgEnabled = false;

    /** The family groups a client can be assigned to (read by the family pages' requests). */
    public ASCommit requestFamilyGroups() {
        ASCommit commit = new ASCommit();
        return submit(null, commit, () -> {
            commit.start();
            done(commit, dutUtil != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED);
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
            int ret;
            try {
                ret = setNvram(new JSONObject().put("cfg_newre", request.optString("new_re_mac")), "apply");
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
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
            int ret;
            try {
                ret = setNvram(new JSONObject().put("cfg_reconnect", list.toString()), "apply");
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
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
            int ret;
            try {
                ret = setNvram(new JSONObject().put(key, value), "apply");
            } catch (JSONException e) {
                ret = DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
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

    // Needed by pages of this part that compile before the settings, launch and feature parts'
    // copies land (drop these then): the LED schedule's energy-saving owner and a node's sign-in.
    public com.teltario.engine.record.EnergySavingSchedTypeRecord energySavingSchedType;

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

    /** Signs in on the calling thread (as signIn() does on the worker). */
    public boolean signIn(ASCommit commit) {
        runCommitTask15(this, commit);
        return commit.result == 1;
    }
    // ---- end: home, nodes, client devices (issue 9) ----


    // ---- members for: settings (issue 10) ----

    // ---- end: settings (issue 10) ----


    // ---- members for: feature pages (issue 11) ----

    // ---- end: feature pages (issue 11) ----


    // ---- members for: parental, family (issue 12) ----
    // Classic parental control (per-device rules): MULTIFILTER_ALL turns it on; each rule is one
    // entry of the parallel ">"-separated lists MULTIFILTER_MAC, _ENABLE (0 off, 1 schedule,
    // 2 blocked), _MACFILTER_DAYTIME (the "<"-separated schedule) and _DEVICENAME. Changes go
    // through setClientSchedules. parentalControlData is the rules as last read, as JSON text.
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
        JSONObject data = new JSONObject();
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
                data.put(rule.uuid, new JSONObject().put("enable", rule.serviceName).put("daytime", rule.serviceType));
            }
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
        synchronized (lock) {
            parentalControlClients.clear();
            parentalControlClients.addAll(rules);
        }
        parentalControlData = data.toString();
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    // ---- end: parental, family (issue 12) ----


    // ---- members for: insight, notifications, AI (issue 13) ----

    // ---- end: insight, notifications, AI (issue 13) ----


    // ---- members for: QIS wizard (issue 14) ----

    // ---- end: QIS wizard (issue 14) ----


    // ---- members for: BLE setup, AiMesh (issue 15) ----

    // ---- end: BLE setup, AiMesh (issue 15) ----


    // ---- members for: network tools, iperf, diagnostics (issue 16) ----

    // ---- end: network tools, iperf, diagnostics (issue 16) ----


    // ---- members for: older screens (issue 17) ----

    // ---- end: older screens (issue 17) ----

}
