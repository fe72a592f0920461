package com.teltario.host;

import com.valvibex.DUTUtil.APP_GET_INFO;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The router stand-in (a device is not rebuilt here): a Robolectric shadow of the natives of
 * com.valvibex.DUTUtil.DUTUtil (the library DUTUtil-JNI) that the app calls, over one small router
 * state read from router-state.json beside this file. Get calls answer from the state, set calls
 * change it; DUTUtil's Java wrappers stay as they are. Registered in robolectric.properties.
 *
 * Like the library, a native that hands back text or extra numbers reports its status through
 * DUTUtil.jniCallbackINTData (the wrapper returns that status) and answers 0 for success or one
 * of DUTUtil's DUT_RESULT_* codes. A handle from DUTUtil_init is a session: DUTUtil_hostAddress
 * names the host and port, DUTUtil_authorization signs in (the router's LAN address, "localhost" or
 * 127.0.0.1, on nvram http_lanport or https_lanport, else DUT_RESULT_COULDNT_CONNECT; the admin
 * name and password in nvram http_username / http_passwd, else DUT_RESULT_LOGIN_AUTH_AUTHFAIL);
 * the DUT_RT_* calls of a session not signed in answer DUT_RESULT_NOT_LOGGED.
 *
 * Answers (JSON text where the native returns text):
 * - discovery (DUTUtil_deviceDiscover*): one DUT_PKT_GET_INFO, this router at its LAN address
 *   (nvram lan_ipaddr, a loopback address): ProductID = model, MacAddress, FirmwareVersion,
 *   SSID = wl0_ssid, NetMask = lan_netmask, IPAddress = inetAtoN(lan_ipaddr), the rest from the
 *   state's "discovery" object (same field names). DUTUtil_RT_getInfo fills the same packet.
 * - DUT_RT_getAllClientList: {"clients": [ {"mac", "ip", "deviceName", "hostname", "vendor",
 *   "online", "band", "apMac", ...}, ... ]}: the state's clients, keyed by ASClient's field names.
 * - DUT_RT_getWirelessConfig: {"wl0_radio": "1", "wl0_ssid": ..., "wl0_closed", "wl0_nmode_x",
 *   "wl0_bw", "wl0_auth_mode_x", "wl0_crypto", "wl0_wpa_psk", "wl1_...": ...}: every nvram key
 *   of a band (wl&lt;unit&gt;_*). DUT_RT_setWirelessConfig takes the same form; its keys go into nvram.
 * - DUT_RT_setNVRAM(name, value, ...): a JSON object as name sets all its pairs (value is then the
 *   action, "apply" or "commit"); otherwise name = value.
 * - DUTUtil_strError: the name of DUTUtil's DUT_RESULT_* constant of that code.
 * - DUT_RT_getNVRAM(name): the nvram value as text; name "cfg_clientlist" answers the state's
 *   meshNodes (JSON array, one object per AiMesh node: "mac", "model", "ip", "location",
 *   "firmwareVersion", "online", "led_support", "led_onoff", "night_mode", ...), and a
 *   setNVRAM pair "cfg_clientlist" replaces them.
 * - DUT_RT_getBlockAllDeviceState / set: nvram block_all_state (1 blocked), through the status.
 * - DUT_RT_getWanUpDown(unit) / setWanUpDown(unit, upDown): nvram wan&lt;unit&gt;_enable (1 up).
 * - DUT_RT_cleanSingleOffLineClientList(mac) / cleanAllOffLineClientList: drop that offline client
 *   (or all offline ones) from the state's clients.
 * - DUT_RT_getSystemStatus: the state's systemStatus: {"cpu": [percent per core], "memory":
 *   percent, "wan": [{"ifname", "rx", "tx"} per WAN, bytes per second]}.
 * - DUT_RT_fixLanIPconfict: clears nvram lan_ip_conflict (the router's LAN moved off the WAN's subnet).
 * - DUT_RT_getLEDSchedule / getLEDNightModeSchedule: the rules text (nvram led_sched,
 *   led_night_sched) with {status, enabled} through jniCallbackINTDataArray; the setters write them.
 * - DUT_RT_systemReboot: ends every session (each signs in again).
 * - The setup of a new router (the QIS wizard): DUT_RT_factoryDefault (and ShadowDUTUtil.factoryDefault()
 *   for a test or the start) puts the state's "factoryDefault" form over it and ends every session.
 *   DUTUtil_RT_getAiHomeAPILevel / DUT_RT_getAiHomeAPILevelExt: discovery SWCtrlInfo.AiHOMEAPILevel
 *   through the status; DUTUtil_RT_getImagePath: {} (no images). DUT_RT_firmwareInfo: {"firmver",
 *   "buildno", "extendno"} of firmwareVersion; DUT_RT_firmwareExtNumber: {"extendno"}.
 *   DUT_RT_getRCSupport: the state's rcSupport; DUT_RT_getTerritoryCode: {"territory_code"};
 *   DUT_RT_linkInternetStatus: {"link_internet"} (nvram). DUT_RT_startWanDetect, then
 *   DUT_RT_getDetectWan: {status, type, status, ipv6} of the state's wanDetect through
 *   jniCallbackINTDataArray (type 3 DHCP, 4 PPPoE; status 4 connected, 5 disconnected) and
 *   wanDetect as text; DUT_RT_getDetectWanIPConfig: its ipaddr, netmask, gateway, dns1, dns2 through
 *   jniCallbackLONGDataArray. DUT_RT_setWanDHCP / setWanPPPoE / setWanStaticIP(unit, ...):
 *   wan&lt;unit&gt;_proto dhcp, pppoe (wan&lt;unit&gt;_pppoe_username, _pppoe_passwd) or static
 *   (wan&lt;unit&gt;_ipaddr, _netmask, _gateway, _dns); DUT_RT_changeLoginAccount: http_username,
 *   http_passwd; DUT_RT_enableXSetting: x_Setting 1 (the router is set up); DUT_RT_restartService.
 *
 * A part adds a native here as its callers come in: an @Implementation method with the native's
 * exact signature (protected static, same name and parameter types, e.g.
 * {@code protected static String DUT_RT_getNVRAM(long pThis, String nv)}), that checks the session
 * with signedIn(handle), reads or changes STATE (nvram, or an array/object it adds to
 * router-state.json) under synchronized (STATE), reports the status with status(code) for a text
 * or DUTUtilInteger answer, and documents its JSON form in the list above.
 */
@Implements(value = DUTUtil.class, isInAndroidSdk = false)
public class ShadowDUTUtil {
    private static final String STATE_FILE = "router-state.json";

    private static JSONObject STATE = load();
    private static final Map<Long, Session> SESSIONS = new HashMap<>();
    private static long nextHandle = 1;

    private static class Session {
        String host = "";
        int port;
        boolean signedIn;
    }

    @Resetter
    public static void reset() {
        synchronized (SESSIONS) {
            SESSIONS.clear();
        }
        STATE = load();
    }

    /** The stand-in's state as it now is (for the start and the tests to look at). */
    public static JSONObject state() {
        return STATE;
    }

    private static JSONObject load() {
        try (InputStream in = ShadowDUTUtil.class.getResourceAsStream(STATE_FILE)) {
            if (in == null) {
                throw new IllegalStateException(STATE_FILE + " is not on the class path");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("the router stand-in's state: " + STATE_FILE, e);
        }
    }

    private static JSONObject nvram() {
        return STATE.optJSONObject("nvram");
    }

    private static String nv(String key) {
        return nvram().optString(key, "");
    }

    private static void status(int code) {
        DUTUtil.jniCallbackINTData(code);
    }

    private static Session session(long handle) {
        synchronized (SESSIONS) {
            return SESSIONS.get(handle);
        }
    }

    private static boolean signedIn(long handle) {
        Session session = session(handle);
        return session != null && session.signedIn;
    }

    /** This router answers at its LAN address, "localhost" or 127.0.0.1, on its http or https port. */
    private static boolean reachable(String host, int port) {
        boolean atRouter = host != null && (host.equals(nv("lan_ipaddr")) || host.equals("localhost") || host.equals("127.0.0.1"));
        return atRouter && (String.valueOf(port).equals(nv("http_lanport")) || String.valueOf(port).equals(nv("https_lanport")));
    }

    // ---- addresses, errors ----

    @Implementation
    protected static long DUTUtil_inetAtoN(String address) {
        String[] parts = address != null ? address.trim().split("\\.") : new String[0];
        if (parts.length != 4) {
            return 0;
        }
        long value = 0;
        for (String part : parts) {
            value = (value << 8) | (Long.parseLong(part) & 0xff);
        }
        return value;
    }

    @Implementation
    protected static String DUTUtil_inetNtoA(long ip) {
        return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
    }

    @Implementation
    protected static String DUTUtil_strError(int code) {
        for (Field field : DUTUtil.class.getFields()) {
            try {
                if (field.getName().startsWith("DUT_RESULT_") && Modifier.isStatic(field.getModifiers())
                        && field.getType() == int.class && field.getInt(null) == code) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
                // public constants only
            }
        }
        return "DUT_RESULT_UNKNOWN(" + code + ")";
    }

    // ---- discovery ----

    private static DUT_PKT_GET_INFO packet() {
        DUT_PKT_GET_INFO info = new DUT_PKT_GET_INFO();
        synchronized (STATE) {
            fill(info, STATE.optJSONObject("discovery"));
            info.ProductID = STATE.optString("model");
            info.MacAddress = STATE.optString("macAddress");
            info.FirmwareVersion = STATE.optString("firmwareVersion");
            info.SSID = nv("wl0_ssid");
            info.NetMask = nv("lan_netmask");
            info.IPAddress = DUTUtil_inetAtoN(nv("lan_ipaddr"));
        }
        return info;
    }

    /** Sets the public fields of target named by the keys of json (nested objects into nested fields). */
    private static void fill(Object target, JSONObject json) {
        if (json == null) {
            return;
        }
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                Field field = target.getClass().getField(key);
                Class<?> type = field.getType();
                if (type == String.class) field.set(target, json.getString(key));
                else if (type == byte.class) field.setByte(target, (byte) json.getInt(key));
                else if (type == short.class) field.setShort(target, (short) json.getInt(key));
                else if (type == int.class) field.setInt(target, json.getInt(key));
                else if (type == long.class) field.setLong(target, json.getLong(key));
                else if (type == double.class) field.setDouble(target, json.getDouble(key));
                else fill(field.get(target), json.getJSONObject(key));
            } catch (ReflectiveOperationException | JSONException e) {
                throw new IllegalStateException("router-state.json: " + key, e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static int discover(Object list) {
        ((List<Object>) list).add(packet());
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    @Implementation
    protected static int DUTUtil_deviceDiscover(int flag, Object list) {
        return discover(list);
    }

    @Implementation
    protected static int DUTUtil_deviceDiscovers(int flag, int timeout, Object list) {
        return discover(list);
    }

    @Implementation
    protected static int DUTUtil_deviceDiscoverExt(int flag, int noActivityTimeout, Object list) {
        return discover(list);
    }

    @Implementation
    protected static int DUTUtil_deviceDiscoversExt(int flag, int timeToWait, int idleInterval, Object list) {
        return discover(list);
    }

    @Implementation
    protected static int DUTUtil_RT_getInfo(String url, int port, int timeout, int flag, String username, String password, Object info) {
        if (!reachable(url, port)) {
            return DUTUtil.DUT_RESULT_COULDNT_CONNECT;
        }
        ((APP_GET_INFO) info).DutPktGetInfo = packet();
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    // ---- the session ----

    @Implementation
    protected static long DUTUtil_init(String hostId) {
        synchronized (SESSIONS) {
            long handle = nextHandle++;
            SESSIONS.put(handle, new Session());
            return handle;
        }
    }

    @Implementation
    protected static int DUTUtil_freeHandle(long handle) {
        synchronized (SESSIONS) {
            return SESSIONS.remove(handle) != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_INVALID_HANDLE;
        }
    }

    @Implementation
    protected static int DUTUtil_hostAddress(long handle, String address, int port, int type) {
        Session session = session(handle);
        if (session == null) {
            return DUTUtil.DUT_RESULT_INVALID_HANDLE;
        }
        session.host = address;
        session.port = port;
        session.signedIn = false;
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    @Implementation
    protected static int DUTUtil_connectTimeout(long handle, int timeout) {
        return session(handle) != null ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_INVALID_HANDLE;
    }

    @Implementation
    protected static int DUTUtil_authorization(long handle, String username, String password, String postData) {
        Session session = session(handle);
        if (session == null) {
            return DUTUtil.DUT_RESULT_INVALID_HANDLE;
        }
        if (!reachable(session.host, session.port)) {
            return DUTUtil.DUT_RESULT_COULDNT_CONNECT;
        }
        synchronized (STATE) {
            session.signedIn = nv("http_username").equals(username) && nv("http_passwd").equals(password);
        }
        return session.signedIn ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_LOGIN_AUTH_AUTHFAIL;
    }

    @Implementation
    protected static int DUTUtil_authorizationExt(long handle, String username, String password, String postData) {
        return DUTUtil_authorization(handle, username, password, postData);
    }

    // ---- the router's calls ----

    @Implementation
    protected static String DUT_RT_getAllClientList(long handle) {
        if (!signedIn(handle)) {
            status(DUTUtil.DUT_RESULT_NOT_LOGGED);
            return "";
        }
        try {
            synchronized (STATE) {
                JSONObject answer = new JSONObject().put("clients", STATE.optJSONArray("clients"));
                status(DUTUtil.DUT_RESULT_SUCCESS);
                return answer.toString();
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static String DUT_RT_getWirelessConfig(long handle) {
        if (!signedIn(handle)) {
            status(DUTUtil.DUT_RESULT_NOT_LOGGED);
            return "";
        }
        try {
            JSONObject answer = new JSONObject();
            synchronized (STATE) {
                for (Iterator<String> keys = nvram().keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (key.matches("wl\\d+(\\.\\d+)?_.*")) {
                        answer.put(key, nvram().get(key));
                    }
                }
            }
            status(DUTUtil.DUT_RESULT_SUCCESS);
            return answer.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static int DUT_RT_setWirelessConfig(long handle, String config) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        return setAll(config);
    }

    @Implementation
    protected static int DUT_RT_setNVRAM(long handle, String name, String value, String windowName) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        if (name != null && name.trim().startsWith("{")) {
            return setAll(name);
        }
        try {
            synchronized (STATE) {
                nvram().put(name, value != null ? value : "");
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_INVALID_VALUE;
        }
    }

    /** A reboot ends every session; the router comes back with the state it saved. */
    @Implementation
    protected static int DUT_RT_systemReboot(long handle) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        synchronized (SESSIONS) {
            for (Session session : SESSIONS.values()) {
                session.signedIn = false;
            }
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    /** Puts every pair of a JSON object into nvram, as text. */
    private static int setAll(String json) {
        try {
            JSONObject pairs = new JSONObject(json);
            synchronized (STATE) {
                for (Iterator<String> keys = pairs.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (key.equals(NODES)) {
                        STATE.put("meshNodes", new JSONArray(pairs.getString(key)));
                    } else {
                        nvram().put(key, String.valueOf(pairs.get(key)));
                    }
                }
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    // ---- home, nodes, client devices ----

    /** The name under which the router's AiMesh nodes (the state's meshNodes) are read and written. */
    private static final String NODES = "cfg_clientlist";

    @Implementation
    protected static String DUT_RT_getNVRAM(long handle, String name) {
        if (!signedIn(handle)) {
            status(DUTUtil.DUT_RESULT_NOT_LOGGED);
            return "";
        }
        synchronized (STATE) {
            status(DUTUtil.DUT_RESULT_SUCCESS);
            if (NODES.equals(name)) {
                JSONArray nodes = STATE.optJSONArray("meshNodes");
                return nodes != null ? nodes.toString() : "[]";
            }
            return nv(name);
        }
    }

    @Implementation
    protected static int DUT_RT_getBlockAllDeviceState(long handle) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        synchronized (STATE) {
            status(nv("block_all_state").equals("1") ? 1 : 0);
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    @Implementation
    protected static int DUT_RT_setBlockAllDeviceState(long handle, int enable) {
        return set(handle, "block_all_state", String.valueOf(enable));
    }

    @Implementation
    protected static int DUT_RT_getWanUpDown(long handle, int unit) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        synchronized (STATE) {
            status(nvram().optString("wan" + unit + "_enable", "1").equals("0") ? 0 : 1);
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    @Implementation
    protected static int DUT_RT_setWanUpDown(long handle, int unit, int upDown) {
        return set(handle, "wan" + unit + "_enable", String.valueOf(upDown));
    }

    @Implementation
    protected static int DUT_RT_cleanSingleOffLineClientList(long handle, String mac) {
        return cleanOffline(handle, mac);
    }

    @Implementation
    protected static int DUT_RT_cleanAllOffLineClientList(long handle) {
        return cleanOffline(handle, null);
    }

    private static int cleanOffline(long handle, String mac) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        synchronized (STATE) {
            JSONArray clients = STATE.optJSONArray("clients");
            JSONArray kept = new JSONArray();
            for (int i = 0; clients != null && i < clients.length(); i++) {
                JSONObject client = clients.optJSONObject(i);
                boolean offline = client != null && !client.optBoolean("online");
                if (offline && (mac == null || client.optString("mac").equalsIgnoreCase(mac))) {
                    continue;
                }
                kept.put(client);
            }
            try {
                STATE.put("clients", kept);
            } catch (JSONException e) {
                return DUTUtil.DUT_RESULT_INVALID_VALUE;
            }
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    @Implementation
    protected static String DUT_RT_getSystemStatus(long handle) {
        if (!signedIn(handle)) {
            status(DUTUtil.DUT_RESULT_NOT_LOGGED);
            return "";
        }
        synchronized (STATE) {
            JSONObject system = STATE.optJSONObject("systemStatus");
            status(DUTUtil.DUT_RESULT_SUCCESS);
            return system != null ? system.toString() : "{}";
        }
    }

    @Implementation
    protected static int DUT_RT_fixLanIPconfict(long handle) {
        return set(handle, "lan_ip_conflict", "0");
    }

    @Implementation
    protected static String DUT_RT_getLEDSchedule(long handle) {
        return schedule(handle, "led_sched");
    }

    @Implementation
    protected static String DUT_RT_getLEDNightModeSchedule(long handle) {
        return schedule(handle, "led_night_sched");
    }

    @Implementation
    protected static int DUT_RT_setLEDSchedule(long handle, int enable, String rules) {
        int ret = set(handle, "led_sched_enable", String.valueOf(enable));
        return ret == DUTUtil.DUT_RESULT_SUCCESS ? set(handle, "led_sched", rules) : ret;
    }

    @Implementation
    protected static int DUT_RT_setLEDNightModeSchedule(long handle, int enable, String rules) {
        int ret = set(handle, "led_night_sched_enable", String.valueOf(enable));
        return ret == DUTUtil.DUT_RESULT_SUCCESS ? set(handle, "led_night_sched", rules) : ret;
    }

    /** A schedule's rules (nvram KEY) with {status, KEY_enable} through the int array. */
    private static String schedule(long handle, String key) {
        if (!signedIn(handle)) {
            DUTUtil.jniCallbackINTDataArray(new int[]{DUTUtil.DUT_RESULT_NOT_LOGGED, 0});
            return "";
        }
        synchronized (STATE) {
            DUTUtil.jniCallbackINTDataArray(new int[]{DUTUtil.DUT_RESULT_SUCCESS, nv(key + "_enable").equals("1") ? 1 : 0});
            return nv(key);
        }
    }

    private static int set(long handle, String key, String value) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            synchronized (STATE) {
                nvram().put(key, value != null ? value : "");
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_INVALID_VALUE;
        }
    }

    // ---- the setup of a new router (QIS) ----

    /** Puts the router in its factory form (the state's "factoryDefault" over the state); no one is signed in. */
    public static void factoryDefault() {
        synchronized (STATE) {
            try {
                merge(STATE, STATE.getJSONObject("factoryDefault"));
            } catch (JSONException e) {
                throw new IllegalStateException("router-state.json: factoryDefault", e);
            }
        }
        synchronized (SESSIONS) {
            for (Session session : SESSIONS.values()) {
                session.signedIn = false;
            }
        }
    }

    private static void merge(JSONObject target, JSONObject form) throws JSONException {
        for (Iterator<String> keys = form.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = form.get(key);
            if (key.equals("_about")) {
                continue;
            }
            if (value instanceof JSONObject && target.optJSONObject(key) != null) {
                merge(target.getJSONObject(key), (JSONObject) value);
            } else {
                target.put(key, value);
            }
        }
    }

    @Implementation
    protected static int DUT_RT_factoryDefault(long handle) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        factoryDefault();
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    private static int apiLevel() {
        synchronized (STATE) {
            return STATE.optJSONObject("discovery").optJSONObject("SWCtrlInfo").optInt("AiHOMEAPILevel");
        }
    }

    @Implementation
    protected static int DUTUtil_RT_getAiHomeAPILevel(String url, int port, int timeout, int flag, String username) {
        if (!reachable(url, port)) {
            return DUTUtil.DUT_RESULT_COULDNT_CONNECT;
        }
        status(apiLevel());
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    @Implementation
    protected static int DUT_RT_getAiHomeAPILevelExt(long handle) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        status(apiLevel());
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    @Implementation
    protected static String DUTUtil_RT_getImagePath(String url, int port, int timeout, int flag, String username) {
        DUTUtil.jniCallbackINTDataArray(new int[]{reachable(url, port) ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_COULDNT_CONNECT, 0});
        return "{}";
    }

    /** A text answer: the JSON object of the pairs given, or "" with DUT_RESULT_NOT_LOGGED. */
    private static String answer(long handle, String... pairs) {
        if (!signedIn(handle)) {
            status(DUTUtil.DUT_RESULT_NOT_LOGGED);
            return "";
        }
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put(pairs[i], pairs[i + 1]);
            }
            status(DUTUtil.DUT_RESULT_SUCCESS);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** firmwareVersion "3.0.0.4.388_24000" as {firmver, buildno, extendno}. */
    private static String[] firmware() {
        synchronized (STATE) {
            String version = STATE.optString("firmwareVersion");
            int under = version.indexOf('_');
            String main = under >= 0 ? version.substring(0, under) : version;
            int dot = main.lastIndexOf('.');
            return new String[]{main.substring(0, Math.max(dot, 0)), main.substring(dot + 1), under >= 0 ? version.substring(under + 1) : ""};
        }
    }

    @Implementation
    protected static String DUT_RT_firmwareInfo(long handle) {
        String[] firmware = firmware();
        return answer(handle, "firmver", firmware[0], "buildno", firmware[1], "extendno", firmware[2]);
    }

    @Implementation
    protected static String DUT_RT_firmwareExtNumber(long handle) {
        return answer(handle, "extendno", firmware()[2]);
    }

    @Implementation
    protected static String DUT_RT_getRCSupport(long handle) {
        if (!signedIn(handle)) {
            status(DUTUtil.DUT_RESULT_NOT_LOGGED);
            return "";
        }
        synchronized (STATE) {
            status(DUTUtil.DUT_RESULT_SUCCESS);
            return STATE.optJSONObject("rcSupport").toString();
        }
    }

    @Implementation
    protected static String DUT_RT_getTerritoryCode(long handle) {
        synchronized (STATE) {
            return answer(handle, "territory_code", nv("territory_code"));
        }
    }

    @Implementation
    protected static String DUT_RT_linkInternetStatus(long handle) {
        synchronized (STATE) {
            return answer(handle, "link_internet", nv("link_internet"));
        }
    }

    @Implementation
    protected static int DUT_RT_startWanDetect(long handle) {
        return signedIn(handle) ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
    }

    @Implementation
    protected static String DUT_RT_getDetectWan(long handle) {
        if (!signedIn(handle)) {
            DUTUtil.jniCallbackINTDataArray(new int[]{DUTUtil.DUT_RESULT_NOT_LOGGED});
            return "";
        }
        synchronized (STATE) {
            JSONObject detect = STATE.optJSONObject("wanDetect");
            DUTUtil.jniCallbackINTDataArray(new int[]{DUTUtil.DUT_RESULT_SUCCESS, detect.optInt("type"), detect.optInt("status"), detect.optInt("ipv6")});
            return detect.toString();
        }
    }

    @Implementation
    protected static int DUT_RT_getDetectWanIPConfig(long handle) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        synchronized (STATE) {
            JSONObject detect = STATE.optJSONObject("wanDetect");
            long[] values = new long[5];
            String[] keys = {"ipaddr", "netmask", "gateway", "dns1", "dns2"};
            for (int i = 0; i < keys.length; i++) {
                values[i] = DUTUtil_inetAtoN(detect.optString(keys[i]));
            }
            DUTUtil.jniCallbackLONGDataArray(values);
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    /** Sets the nvram pairs given (key, value, ...) for a signed-in session. */
    private static int setPairs(long handle, String... pairs) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            synchronized (STATE) {
                for (int i = 0; i + 1 < pairs.length; i += 2) {
                    nvram().put(pairs[i], pairs[i + 1] != null ? pairs[i + 1] : "");
                }
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_INVALID_VALUE;
        }
    }

    @Implementation
    protected static int DUT_RT_setWanDHCP(long handle, int unit, String vendorClassId, String hostName) {
        return setPairs(handle, "wan" + unit + "_proto", "dhcp");
    }

    @Implementation
    protected static int DUT_RT_setWanPPPoE(long handle, int unit, String username, String password) {
        return setPairs(handle, "wan" + unit + "_proto", "pppoe", "wan" + unit + "_pppoe_username", username,
                "wan" + unit + "_pppoe_passwd", password);
    }

    @Implementation
    protected static int DUT_RT_setWanStaticIP(long handle, int unit, String ip, String mask, String gateway, String dns1, String dns2) {
        return setPairs(handle, "wan" + unit + "_proto", "static", "wan" + unit + "_ipaddr", ip, "wan" + unit + "_netmask", mask,
                "wan" + unit + "_gateway", gateway, "wan" + unit + "_dns", (dns1 + " " + (dns2 != null ? dns2 : "")).trim());
    }

    @Implementation
    protected static int DUT_RT_changeLoginAccount(long handle, String account, String password) {
        return setPairs(handle, "http_username", account, "http_passwd", password);
    }

    @Implementation
    protected static int DUT_RT_enableXSetting(long handle) {
        return setPairs(handle, "x_Setting", "1");
    }

    @Implementation
    protected static int DUT_RT_restartService(long handle) {
        return signedIn(handle) ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
    }
}
