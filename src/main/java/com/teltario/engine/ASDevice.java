package com.teltario.engine;

import com.valvibex.DUTUtil.DUTUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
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

    /** Restarts the router; the session ends with it. */
    public ASCommit reboot(ASCommit given) {
        ASCommit commit = given != null ? given : new ASCommit();
        return submit(null, commit, () -> {
            synchronized (lock) {
                commit.start();
                commit.appendLog("reboot", "");
                int ret = dutUtil != null ? dutUtil.RT_systemReboot() : DUTUtil.DUT_RESULT_NOT_LOGGED;
                commit.code = ret;
                if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
                    dutUtil = null;
                    connectionStatus = "";
                }
                commit.finish(2, ret == DUTUtil.DUT_RESULT_SUCCESS ? 1 : -1);
            }
        });
    }

    // ---- end: launch, account, router sign-in (issue 8) ----


    // ---- members for: home, nodes, client devices (issue 9) ----

    // ---- end: home, nodes, client devices (issue 9) ----


    // ---- members for: settings (issue 10) ----

    // ---- end: settings (issue 10) ----


    // ---- members for: feature pages (issue 11) ----

    // ---- end: feature pages (issue 11) ----


    // ---- members for: parental, family (issue 12) ----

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
