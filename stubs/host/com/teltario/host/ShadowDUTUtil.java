/*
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
 * the DUT_RT_* calls of a session not signed in answer DUT_RESULT_NOT_LOGGED. An AiMesh node
 * (meshNodes) answers at its "ip" with this router's account and state, and so does the pre-linked
 * kit's main node ("ble" kit, its "ip": the kit's own LAN address, where its setup signs in).
 * Other routers on the LAN: each entry of the state's "routers" ({"model", "macAddress",
 * "firmwareVersion", "nvram" with its own lan_ipaddr, ports and admin account, and "clients" where
 * it has its own}) answers at its own address; a session there reads and sets that router's nvram,
 * model and MAC, and its clients (the other parts of the state, nodes, logs..., and the clients of
 * a router without its own, are this router's).
 *
 * Answers (JSON text where the native returns text):
 * - discovery (DUTUtil_deviceDiscover*): one DUT_PKT_GET_INFO per router, this router at its LAN address
 *   (nvram lan_ipaddr, a loopback address): ProductID = model, MacAddress, FirmwareVersion,
 *   SSID = wl0_ssid, NetMask = lan_netmask, IPAddress = inetAtoN(lan_ipaddr), the rest from the
 *   state's "discovery" object (same field names), then each of "routers" (its "discovery" over
 *   that object). DUTUtil_RT_getInfo fills the packet of the router at its address.
 * - DUT_RT_getAllClientList: {"clients": [ {"mac", "ip", "deviceName", "hostname", "vendor",
 *   "online", "band", "apMac", ...}, ... ]}: the state's clients, keyed by ASClient's field names.
 * - DUT_RT_getWirelessConfig: {"wl0_radio": "1", "wl0_ssid": ..., "wl0_closed", "wl0_nmode_x",
 *   "wl0_bw", "wl0_auth_mode_x", "wl0_crypto", "wl0_wpa_psk", "wl1_...": ...}: every nvram key
 *   of a band (wl&lt;unit&gt;_*). DUT_RT_setWirelessConfig takes the same form, or a band's name for
 *   wl&lt;unit&gt; ("2g1_ssid", as the setup's Wi-Fi page sends it: the state's radios name the bands);
 *   its keys go into nvram.
 * - DUT_RT_setNVRAM(name, value, ...): a JSON object as name sets all its pairs (value is then the
 *   action, "apply" or "commit"); otherwise name = value. A client's content blocking rule in
 *   wrs_rule ({mac: {"enable", "options": {category: "1"|"0"}}}) keeps every category of the router
 *   (the state's wrsCategories): one the rule leaves out is off, "0".
 * - DUTUtil_strError: the name of DUTUtil's DUT_RESULT_* constant of that code.
 * - DUT_RT_getNVRAM(name): the nvram value as text; name "cfg_clientlist" answers the state's
 *   meshNodes (JSON array, one object per AiMesh node: "mac", "model", "ip", "location",
 *   "firmwareVersion", "online", "led_support", "led_onoff", "night_mode", ...), and a
 *   setNVRAM pair "cfg_clientlist" replaces them.
 * - DUT_RT_getBlockAllDeviceState / set: nvram block_all_state (1 blocked), through the status.
 * - DUT_RT_getWanUpDown(unit) / setWanUpDown(unit, upDown): nvram wan&lt;unit&gt;_enable (1 up); down
 *   while its cable is out (wan&lt;unit&gt;_plugin 0, see happen).
 * - DUT_RT_cleanSingleOffLineClientList(mac) / cleanAllOffLineClientList: drop that offline client
 *   (or all offline ones) from the state's clients.
 * - DUT_RT_getSystemStatus: the state's systemStatus: {"cpu": [percent per core], "memory":
 *   percent, "wan": [{"ifname", "rx", "tx"} per WAN, bytes per second]}.
 * - DUT_RT_fixLanIPconfict: clears nvram lan_ip_conflict (the router's LAN moved off the WAN's subnet).
 * - DUT_RT_getLEDSchedule / getLEDNightModeSchedule: the rules text (nvram led_sched,
 *   led_night_sched) with {status, enabled} through jniCallbackINTDataArray; the setters write them.
 * - DUT_RT_systemReboot: ends every session (each signs in again).
 * - DUT_RT_getUpTime: the router's time now and its uptime (since the state was loaded), as
 * - DUT_RT_getNotification(latest, count): {"notifications": the state's notifications from latest}
 *   (each {"eventCode", "time" (seconds), "readStatus" ("0" unread), "deviceName", "deviceMac", ...});
 *   DUT_RT_delNotification(eventCode or "all", time) drops them, DUT_RT_setNotificationStatus("read",
 *   time or "all", 1) marks them read, ("topic", eventCode, 1/0) keeps the event's push on or off
 *   in the state's pnsTopics (DUT_RT_getNVRAM("pns_topics") answers them as {code: 0/1}).
 * - DUT_RT_getAiBoardDockerContainer: {"get_ai_docker_container": the state's aiBoard.containers}.
 * - DUT_RT_getAiBoardSlmAnswer({"question": text}): {"data": AiServer.answer(text)}: the question's
 *   words and the router function it names, as "[metadata]id=ID,desc=DESC[/metadata]".
 *   "Mon, 14 Dec 2026 08:00:00 +0000(3600 secs since boot)".
 * - DUT_RT_getVPNServ_IGShareLink: this router's Instant Guard share link, "igshare:" + Base64 of
 *   {"name": model, "addr": nvram wan0_ipaddr, "pubkey": nvram wgs_pubkey};
 *   DUT_RT_getVPNServ_DecodeIGShareLink(link) answers that JSON (no session needed).
 * - DUT_RT_getVPNClientList(type): the state's vpnClients of that type (DUTUtil.VPNC_TYPE_*), a JSON
 *   array of {"index", "name", "enable", "aips", "caips", "addr", "extinfo", "type"};
 *   DUT_RT_addVPNClient(config) adds one from a decoded share link plus VPN_WIFI_SSID / _KEY / _BAND
 *   (type WireGuard, the next index, extinfo {"ssid", "band"}), or the VPN client form's profile
 *   as given ({"type", "description", "username", "password", "server", "pptp_options"}, inactive); DUT_RT_delVPNClient(index, type)
 *   removes it; DUT_RT_updateVPNClient(type, index, {"name"}) renames it;
 *   DUT_RT_activateVPNClient(index, type) makes it the one active client (active 1, state 2),
 *   DUT_RT_deactivateVPNClient ends it.
 * - DUT_RT_syslog_Download(path) writes the state's logs.system text to the file at path;
 *   DUT_RT_getSecurityLog / DUT_RT_getWirelessLog answer logs.security (JSON text) / logs.wireless.
 * - DUT_RT_setAFCLocation(json): keeps the location as nvram afc_location.
 * - Throughput between nodes: DUT_AMAS_setCDIperfTest runs a test between two nodes that run it
 *   (the router's nvram cfg_capability, a meshNodes entry's "capability": {"45": {"version": 2}})
 *   and adds its row, from the nodes' "link_rate", to the state's diagDb; DUT_RT_getDiagContentData
 *   answers a database's rows that match the query's filter.
 * - Firmware: nvram webs_state_info is the newer version offered for the router, a meshNodes
 *   entry's "newfwver" the node's. DUT_Hive_firmwareCheck finds them (cfg_check 7, else 2 when none
 *   is offered), DUT_Hive_firmwareCheckStatus answers {"cfg_check"}; DUT_Hive_firmwareUpgrade puts
 *   the offered versions in place (cfg_upgrade 9, done), DUT_Hive_firmwareUpgradeStatus answers
 *   {"cfg_upgrade"}.
 * - DUT_RT_getFWCheckInfoFromFRS(request): the firmware release server's answer for the router's
 *   model, the version offered in webs_state_info ({"model_name", "firmver", "buildno",
 *   "lextendno"}); nothing found when none is offered.
 * - The app's update (China): nvram routerCN_app_ver_code, routerCN_app_ver and routerCN_app_desc are
 *   the newest app the router's live update server offers (newer than the app's 539).
 * - DUT_RT_securityAssessment: the nvram values of the settings the security scan rates
 *   (wan0_upnp_enable, misc_http_x, misc_ping_x, dmz_ip, autofw_enable_x, vts_enable_x, wps_enable,
 *   the AiProtection switches; "0" when unset) and its checks: check_acorpw 1 while the admin
 *   password is the default "admin", check_ftp_samba_anonymous-ftp/-cifs 1 unless the server lets
 *   anyone in (st_ftp_mode / st_samba_mode 1), check_wireless_encryption 1 unless wl0 is open,
 *   check_passwd_strength-wl_key the Wi-Fi key's strength (10 a character, at most 100).
 * - DUT_RT_config_Download(path, ...) writes the state's nvram (JSON text) to the file at path;
 *   DUT_RT_config_Upload(path) sets every pair of such a file.
 * - DUT_RT_sendFeedbackMailToFRS(mail): the app's feedback mail to the feedback server (the cloud
 *   stand-in, CloudServer): the mail's JSON with, for each of its files (feedback_file and
 *   attached_files), {"name", "size"}; the files and the CA file (ca_file_path) must exist.
 * - DUT_RT_setFeedbackMail(json): the feedback is added to the state's feedbackSent list;
 *   DUT_RT_getFeedbackLog_Download(file) writes logs.system there.
 * - DUT_RT_getProvisionPincode(seconds, fresh): {"pincode", "expire_at", "state"} (the state's
 *   "provision"), a new PIN when asked; DUT_RT_setDelProvisionPincode revokes it.
 * - DUT_RT_restartService: succeeds for a signed-in session (settings are already in nvram).
 * - DDNS: setNVRAM pairs with rc_service restart_ddns run the router's DDNS client: with
 *   ddns_enable_x 1 on the vendor's server it updates ddns_hostname_x at the name server (the cloud
 *   stand-in, CloudServer.ddnsUpdate) and keeps its HTTP answer as ddns_return_code_chk (200 done).
 * - DUTUtil_loginHeaderInfo: the session's login token ("token" + its handle).
 * - DUT_RT_setOAuthBindingData(json): the account the router binds itself to ({"auth_type", "cusid",
 *   "user_email", "refresh_ticket", "user_ticket", "aae_portal"}): the router's own DM login at
 *   aae_portal (CloudServer), then nvram oauth_auth_status 2 (bind_state 2, bind_provider,
 *   bind_account, aae_deviceid) or 1, oauth_dm_login_info "[api=login][curl=...][aae=...]";
 *   DUT_RT_getOAuthBindingStatus: {status, oauth_auth_status} through jniCallbackINTDataArray and
 *   oauth_dm_login_info as text.
 * - Radio tuning: the state's radios ({unit, band "2g1"/"5g1"..., bw_keys, chanspecs: {bandwidth
 *   code: [chanspec, ...]}}) and nvram wl&lt;unit&gt;_bw, _chanspec, _channel, _bw_160, _acs_dfs, _psc6g,
 *   _acs_ch13, wl_adv, territory_code. DUT_RT_getChannelBandwidthInfo: {"wl_adv": 0|1, "bands":
 *   [{"unit", "band", "bw", "bw_keys", "channel", and bw_160/acs_dfs/psc6g/acs_ch13 where nvram
 *   has them}]}; getChannelSpec(unit): the chanspec; getChannelSpecList(unit): the radio's
 *   chanspecs object; getEnableBandwidth160M: {"5g1_bw_160": ...}; setChannelSpec and
 *   setEnableBandwidth160M take {"&lt;band&gt;_&lt;name&gt;": value} into wl&lt;unit&gt;_&lt;name&gt;
 *   (ctr_channel into _channel unless "0"); get/setAutoChannelSelDFS(unit): wl&lt;unit&gt;_acs_dfs
 *   through the status; restartService: success.
 * - USB: DUT_RT_getFTPService {"enable_ftp", "st_ftp_mode", "ftp_tls"} and getSambaService
 *   {"enable_samba", "st_samba_mode"} from nvram, their setters take the same pairs;
 *   get/setFTPAnonymousLogin: st_ftp_mode 1 (anonymous) or 2; usbIsExist: "1" while the state's
 *   usb list ([{"node", "name", "mounted"}]) has a disk; usbInfo: {"usb": that list}; usbEject(node)
 *   drops that disk.
 * - Wake-on-LAN: the state's wol {"profile": [{"name", "mac"}], "sent": [mac, ...]};
 *   DUT_RT_getWakeOnLanList: {"profile"}; setWakeOnLanList {"command": "add"|"update", "profile"}
 *   appends or replaces; wol(mac) adds mac to sent.
 * - Wi-Fi eco mode: DUT_RT_getWirelessTxPower {"wl&lt;unit&gt;_txpower": percent, ...} from nvram,
 *   setWirelessTxPower takes the same pairs; get/setWirelessGuardMode: nvram wl_guard_mode.
 * - Energy saving: DUT_RT_getEnergySavingConfig: {es_enable, es_sched_enable} (nvram, 1 on) through
 *   jniCallbackINTDataArray, the status returned; setEnergySavingConfig(enable, schedule) writes them;
 *   DUT_RT_getEnergySavingSchedule(order): {"esm_sched_items": the state's energySavingItems[order]
 *   ("" when none), "es_msched": nvram es_msched (the rules, "<"-joined)}; setEnergySavingSchedule
 *   (order, {"esm_sched_items", "es_msched"}) keeps each part it is given.
 * - Outdoor mode (shown while nvram outdoor_mode_ver is 1 or more): DUT_RT_getWirelessOutdoorMode
 *   answers {outdoor_mode, outdoor_mode_ptcr} (nvram; 1 outdoor) through
 *   jniCallbackINTDataArray; setWirelessOutdoorMode(mode) writes outdoor_mode.
 * - The setup of a new router (the QIS wizard): DUT_RT_factoryDefault (and ShadowDUTUtil.factoryDefault()
 *   for a test or the start) puts the state's "factoryDefault" form over it and ends every session.
 *   DUTUtil_RT_getAiHomeAPILevel / DUT_RT_getAiHomeAPILevelExt: discovery SWCtrlInfo.AiHOMEAPILevel
 *   through the status; DUTUtil_RT_getImagePath: {} (no web server for pictures). DUT_RT_firmwareInfo: {"firmver",
 *   "buildno", "extendno"} of firmwareVersion; DUT_RT_firmwareExtNumber: {"extendno"}.
 *   DUT_RT_getRCSupport: the state's rcSupport; DUT_RT_getTerritoryCode: {"territory_code"};
 *   DUT_RT_linkInternetStatus: {"link_internet"} (nvram). DUT_RT_startWanDetect, then
 *   DUT_RT_getDetectWan: {status, type, status, ipv6} of the state's wanDetect through
 *   jniCallbackINTDataArray (type 3 DHCP, 4 PPPoE; status 4 connected, 5 disconnected) and
 *   wanDetect as text; DUT_RT_getDetectWanIPConfig: its ipaddr, netmask, gateway, dns1, dns2 through
 *   jniCallbackLONGDataArray. DUT_RT_setWanDHCP / setWanPPPoE / setWanStaticIP(unit, ...):
 *   wan&lt;unit&gt;_proto dhcp, pppoe (wan&lt;unit&gt;_pppoe_username, _pppoe_passwd) or static
 *   (wan&lt;unit&gt;_ipaddr, _netmask, _gateway, _dns); setWanPPTPL2TP(unit, server, mppe, user, password,
 *   hostname, serviceDisabled, mac, ip, netmask, gateway): wan&lt;unit&gt;_heartbeat_x (the server),
 *   _pppoe_username, _pppoe_passwd, and _ipaddr, _netmask, _gateway where an ip is given;
 *   setWanType(oldType, newType): wan0_proto of the new type's code (0 pppoe, 1 static, 2 dhcp, 3 pptp,
 *   4 l2tp; another code: invalid value); DUT_RT_changeLoginAccount: http_username,
 *   http_passwd; DUT_RT_enableXSetting: x_Setting 1 (the router is set up).
 * - The Wi-Fi setup's steps: DUT_RT_setLANConfig and setLANIPTVConfig take nvram pairs (JSON);
 *   setOperationMode(mode, wanProto): sw_mode (mode + 1: the router 0 is 1 in nvram, AP 2 is 3) and wan0_proto;
 *   setAutoWanDetectState: autowan_enable; setIPV6Type(type, lan): ipv6_type; setChangeLocationCode:
 *   location_code; setWifi7MLOState: mld_enable; set_ASUS_EULA / set_ASUS_NEW_EULA(value):
 *   eula_accepted (with eula_agree_time, seconds) / ASUS_NEW_EULA; setAuthChangeLoginAccount(name,
 *   old, new, ...): http_username/http_passwd when old is the password; setACSDPauseTimes /
 *   setCFGSyncPauseTimes(times, resume): acsd_pause / cfg_sync_pause (0 on resume).
 *   liveUpdate_CheckUpdate sets webs_state_update 1; liveUpdate_CheckResult answers
 *   {"webs_state_update", "webs_state_error", "webs_state_flag", "webs_state_info"} from nvram;
 *   liveUpdate_DoUpgrade installs webs_state_info as firmwareVersion (and ends the sessions, a restart).
 *   queryRestartServices answers nvram rc_service; startSingleService(services) succeeds.
 * - The repeater (WISP) uplink: DUT_RT_startAPList starts the site survey; DUT_RT_getAPList answers
 *   {"get_ap_info": the state's siteSurvey} (each {"ssid", "mac", "band" "2G"/"5G", "rssi" percent,
 *   "encryption" "NONE"/"AES"..., "authentication"}); DUT_RT_getWISPWLCProfileList answers
 *   {"wlc_profile_list": the state's wlcProfiles} (the uplinks the router knows: {"band" index,
 *   "ssid", "wpa_psk", "auth_mode_x", "crypto", ...}) with {status, 0} through the int array, and
 *   DUT_RT_setWISPWLCProfileList(fhbh, that form) replaces them; DUT_RT_setWISPModeConfig(enable,
 *   band, {"ssid", "auth_mode", "crypto", "wpa_psk"}): wlc_enable, wlc_band, wlc_ssid,
 *   wlc_auth_mode, wlc_crypto, wlc_wpa_psk (WISP is the router mode, sw_mode 1, taking its WAN
 *   from that uplink).
 * - DUT_AMAS_getNewOnboardingList: {"get_newob_onboardinglist": {mac: {"model_name", "status", ...}}}:
 *   the state's "onboarding" devices (nodes heard, not yet added); DUT_AMAS_setNewOnboardingForNewRE
 *   (["mac"]) adds each to meshNodes and ends its entry with status 9, cfg_obresult 4.
 * - SDN (guest) networks: nvram sdn_rl holds the rules, one "<" row each, its columns ">"-separated
 *   in the order of SDN_COLUMNS (idx, sdn_name, sdn_enable, vlan_idx, subnet_idx, apg_idx, ...); a
 *   rule's Wi-Fi group (apg_idx N) keeps its settings as nvram apgN_ssid, apgN_security
 *   ("<band_set>auth_mode>crypto>psk>radius_idx"), apgN_dut_list ("<mac>wifi_band>"), apgN_disabled ...
 *   DUT_RT_getSDNAllRuleList: [{"sdn_rl": {the row's columns by name}, "apg_rl": {"apg_idx": N, and
 *   each apgN_ key without its prefix}}, ...]; DUT_RT_setSDNAllRuleList takes the same form: its rules
 *   become the rows of sdn_rl (a rule left out is removed) and their apg_rl values the apgN_ keys.
 *
 * A part adds a native here as its callers come in: an @Implementation method with the native's
 * exact signature (protected static, same name and parameter types, e.g.
 * {@code protected static String DUT_RT_getNVRAM(long pThis, String nv)}), that checks the session
 * with signedIn(handle), reads or changes STATE (nvram, or an array/object it adds to
 * router-state.json) under synchronized (STATE), reports the status with status(code) for a text
 * or DUTUtilInteger answer, and documents its JSON form in the list above.
 */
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

    /**
     * What the world does to this router (the start's step "router EVENT"): "wan-cable-out" (its WAN
     * cable pulled: wan0_plugin 0, link_internet 1, the WAN down) and "wan-cable-in" (plugged back:
     * wan0_plugin 1, link_internet 2); "wrong-setting" (its check of its settings finds one wrong:
     * wrong_setting 1); "oom" (it ran short of memory, and marks the setting that causes it:
     * oom_fix_needed 1); "ip-conflict" (the modem ahead of it hands its WAN an address in its LAN's
     * subnet: wan0_ipaddr, _gateway in lan_ipaddr's /24, lan_ip_conflict 1).
     */
    public static void happen(String event) {
        synchronized (STATE) {
            try {
                JSONObject nvram = STATE.getJSONObject("nvram");
                String lan = nvram.getString("lan_ipaddr").replaceAll("\\.\\d+$", ".");
                switch (event) {
                    case "wan-cable-out": nvram.put("wan0_plugin", "0").put("link_internet", "1"); break;
                    case "wan-cable-in": nvram.put("wan0_plugin", "1").put("link_internet", "2"); break;
                    case "wrong-setting": nvram.put("wrong_setting", "1"); break;
                    case "oom": nvram.put("oom_fix_needed", "1"); break;
                    case "ip-conflict": nvram.put("wan0_ipaddr", lan + "20").put("wan0_gateway", lan + "254").put("lan_ip_conflict", "1"); break;
                    default: throw new IllegalArgumentException("no such event: " + event);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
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

    /**
     * The router at host: this one at its LAN address, "localhost" or 127.0.0.1, or another of the
     * state's "routers" at its own nvram lan_ipaddr; null when no router is there.
     */
    private static JSONObject routerAt(String host) {
        if (host == null) {
            return null;
        }
        if (host.equals(STATE.optJSONObject("nvram").optString("lan_ipaddr")) || host.equals("localhost") || host.equals("127.0.0.1")) {
            return STATE;
        }
        // an AiMesh node answers at its own address as a part of this router (its admin account),
        // and so does a node of the pre-linked kit ("ble" kit) that has one
        JSONObject ble = STATE.optJSONObject("ble");
        for (JSONArray nodes : new JSONArray[] {STATE.optJSONArray("meshNodes"), ble != null ? ble.optJSONArray("kit") : null}) {
            for (int i = 0; nodes != null && i < nodes.length(); i++) {
                if (host.equals(nodes.optJSONObject(i).optString("ip", null))) {
                    return STATE;
                }
            }
        }
        JSONArray others = STATE.optJSONArray("routers");
        for (int i = 0; others != null && i < others.length(); i++) {
            if (host.equals(others.optJSONObject(i).optJSONObject("nvram").optString("lan_ipaddr"))) {
                return others.optJSONObject(i);
            }
        }
        return null;
    }

    /** The host of the session whose call this thread runs (set by signedIn and DUTUtil_authorization). */
    private static final ThreadLocal<String> HOST = new ThreadLocal<>();

    /** The router of the call this thread runs: the session's router, else this one. */
    private static JSONObject router() {
        JSONObject router = routerAt(HOST.get());
        return router != null ? router : STATE;
    }

    private static JSONObject nvram() {
        return router().optJSONObject("nvram");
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
        HOST.set(session != null ? session.host : null);
        return session != null && session.signedIn;
    }

    /** A router answers at its address (routerAt) on its http or https port. */
    private static boolean reachable(String host, int port) {
        JSONObject router = routerAt(host);
        JSONObject nvram = router != null ? router.optJSONObject("nvram") : new JSONObject();
        return router != null && (String.valueOf(port).equals(nvram.optString("http_lanport")) || String.valueOf(port).equals(nvram.optString("https_lanport")));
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

    /** The discovery packet of router (this one or one of "routers": its "discovery" over this one's). */
    private static DUT_PKT_GET_INFO packet(JSONObject router) {
        DUT_PKT_GET_INFO info = new DUT_PKT_GET_INFO();
        synchronized (STATE) {
            fill(info, STATE.optJSONObject("discovery"));
            fill(info, router != STATE ? router.optJSONObject("discovery") : null);
            JSONObject nvram = router.optJSONObject("nvram");
            info.ProductID = router.optString("model");
            info.MacAddress = router.optString("macAddress");
            info.FirmwareVersion = router.optString("firmwareVersion");
            info.SSID = nvram.optString("wl0_ssid");
            info.NetMask = nvram.optString("lan_netmask");
            info.IPAddress = DUTUtil_inetAtoN(nvram.optString("lan_ipaddr"));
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
        ((List<Object>) list).add(packet(STATE));
        JSONArray others = STATE.optJSONArray("routers");
        for (int i = 0; others != null && i < others.length(); i++) {
            ((List<Object>) list).add(packet(others.optJSONObject(i)));
        }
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
    protected static int DUTUtil_RT_getInfo(String url, int port, int timeout, int flag, String username, String password, Object info) {
        if (!reachable(url, port)) {
            return DUTUtil.DUT_RESULT_COULDNT_CONNECT;
        }
        ((APP_GET_INFO) info).DutPktGetInfo = packet(routerAt(url));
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
            HOST.set(session.host);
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
        return answer(handle, () -> new JSONObject().put("clients", clientsOf().optJSONArray("clients")).toString());
    }

    /** The state that holds the clients of the call's router: its own where it has them, else this router's. */
    private static JSONObject clientsOf() {
        return router().has("clients") ? router() : STATE;
    }

    @Implementation
    protected static String DUT_RT_getWirelessConfig(long handle) {
        return answer(handle, () -> {
            JSONObject answer = new JSONObject();
            for (Iterator<String> keys = nvram().keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.matches("wl\\d+(\\.\\d+)?_.*")) {
                    answer.put(key, nvram().get(key));
                }
            }
            return answer.toString();
        });
    }

    @Implementation
    protected static int DUT_RT_setWirelessConfig(long handle, String config) {
        return signedIn(handle) ? setAll(unitKeys(config)) : DUTUtil.DUT_RESULT_NOT_LOGGED;
    }

    /** A band-named key: the band ("2g1") and the key under it ("ssid"). */
    private static final java.util.regex.Pattern BAND_KEY = java.util.regex.Pattern.compile("(\\dg\\d)_(.+)");

    /** A config's band-named keys ("2g1_ssid", as the setup's pages send them) under their radio's unit ("wl0_ssid"). */
    private static String unitKeys(String config) {
        try {
            JSONObject pairs = new JSONObject(config);
            JSONObject named = new JSONObject();
            for (Iterator<String> keys = pairs.keys(); keys.hasNext(); ) {
                String key = keys.next();
                java.util.regex.Matcher band = BAND_KEY.matcher(key);
                JSONObject radio = band.matches() ? radio(-1, band.group(1)) : null;
                named.put(radio != null ? "wl" + radio.getInt("unit") + "_" + band.group(2) : key, pairs.get(key));
            }
            return named.toString();
        } catch (JSONException e) {
            return config;
        }
    }

    @Implementation
    protected static int DUT_RT_setNVRAM(long handle, String name, String value, String windowName) {
        if (name != null && name.trim().startsWith("{")) {
            return signedIn(handle) ? setAll(name) : DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        return set(handle, name, value);
    }

    // ---- the router's AI board (the router assistant) ----

    /** The state's aiBoard.containers as {"get_ai_docker_container": [{"name", "status"}, ...]}. */
    @Implementation
    protected static String DUT_RT_getAiBoardDockerContainer(long handle) {
        return answer(handle, () -> {
            JSONObject board = STATE.optJSONObject("aiBoard");
            JSONArray containers = board != null ? board.optJSONArray("containers") : null;
            return "{\"get_ai_docker_container\": " + (containers != null ? containers : new JSONArray()) + "}";
        });
    }

    /**
     * question is {"question": text}; the answer {"data": text} is AiServer.answer's: the question's
     * words back and the router function it names ("... [metadata]id=ID,desc=DESC[/metadata]"). The
     * AI board must run a model container (DUT_RESULT_NOT_SUPPORT_APIMETHOD otherwise).
     */
    @Implementation
    protected static String DUT_RT_getAiBoardSlmAnswer(long handle, String question) {
        if (!signedIn(handle)) {
            status(DUTUtil.DUT_RESULT_NOT_LOGGED);
            return "";
        }
        String text;
        try {
            text = new JSONObject(question).optString("question").trim();
        } catch (JSONException e) {
            status(DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
            return "";
        }
        JSONObject board = STATE.optJSONObject("aiBoard");
        if (board == null || board.optJSONArray("containers") == null || board.optJSONArray("containers").length() == 0) {
            status(DUTUtil.DUT_RESULT_NOT_SUPPORT_APIMETHOD);
            return "";
        }
        String answer = AiServer.answer(text);
        status(DUTUtil.DUT_RESULT_SUCCESS);
        try {
            return new JSONObject().put("data", answer).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    // ---- the notification history ----

    /** The state's notifications (newest first), from latest, count of them: {"notifications": [...]}. */
    @Implementation
    protected static String DUT_RT_getNotification(long handle, int latest, int count) {
        return answer(handle, () -> {
            JSONArray all = notifications();
            JSONArray page = new JSONArray();
            for (int i = Math.max(latest, 0); i < all.length() && page.length() < count; i++) {
                page.put(all.opt(i));
            }
            return "{\"notifications\": " + page + "}";
        });
    }

    /** Drops the notification of event target at time start_time, or all of them for target "all". */
    @Implementation
    protected static int DUT_RT_delNotification(long handle, String target, String startTime) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        synchronized (STATE) {
            JSONArray all = notifications();
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject record = all.optJSONObject(i);
                if ("all".equals(target) || (record.optString("eventCode").equals(target)
                        && String.valueOf(record.optLong("time")).equals(startTime))) {
                    all.remove(i);
                }
            }
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    /**
     * type "read": readStatus "1" on the notification at time flag (all of them for "all"); type
     * "topic": the push of event flag on (1) or off (0), kept in the state's pnsTopics {code: 0/1}.
     */
    @Implementation
    protected static int DUT_RT_setNotificationStatus(long handle, String type, String flag, int value) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        if ("topic".equals(type)) {
            synchronized (STATE) {
                try {
                    JSONObject topics = STATE.optJSONObject("pnsTopics");
                    if (topics == null) {
                        topics = new JSONObject();
                        STATE.put("pnsTopics", topics);
                    }
                    topics.put(flag, value);
                } catch (JSONException e) {
                    return DUTUtil.DUT_RESULT_INVALID_VALUE;
                }
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        }
        if (!"read".equals(type)) {
            return DUTUtil.DUT_RESULT_INVALID_VALUE;
        }
        synchronized (STATE) {
            JSONArray all = notifications();
            for (int i = 0; i < all.length(); i++) {
                JSONObject record = all.optJSONObject(i);
                if ("all".equals(flag) || String.valueOf(record.optLong("time")).equals(flag)) {
                    try {
                        record.put("readStatus", value == 1 ? "1" : "0");
                    } catch (JSONException e) {
                        return DUTUtil.DUT_RESULT_INVALID_VALUE;
                    }
                }
            }
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    private static JSONArray notifications() {
        JSONArray all = STATE.optJSONArray("notifications");
        if (all == null) {
            all = new JSONArray();
            try {
                STATE.put("notifications", all);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return all;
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

    /** The router's services restart with the saved settings (the state keeps them as they are). */
    @Implementation
    protected static int DUT_RT_restartService(long handle) {
        return signedIn(handle) ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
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
                        nvram().put(key, key.equals("wrs_rule") ? wrsRules(pairs.getString(key)) : String.valueOf(pairs.get(key)));
                    }
                }
                if (pairs.optString("rc_service").contains("restart_ddns")) {
                    updateDdns();
                }
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    /** Content blocking rules ({mac: {"enable", "options"}}) as the router keeps them: each of its categories (the state's wrsCategories), off ("0") where a rule leaves it out. */
    private static String wrsRules(String text) throws JSONException {
        JSONObject rules = new JSONObject(text);
        JSONArray categories = STATE.optJSONArray("wrsCategories");
        for (Iterator<String> macs = rules.keys(); macs.hasNext(); ) {
            JSONObject rule = rules.optJSONObject(macs.next());
            JSONObject options = rule != null ? rule.optJSONObject("options") : null;
            for (int i = 0; options != null && categories != null && i < categories.length(); i++) {
                if (!options.has(categories.getString(i))) {
                    options.put(categories.getString(i), "0");
                }
            }
        }
        return rules.toString();
    }

    /**
     * The router's DDNS client: with DDNS on (ddns_enable_x 1, ddns_server_x WWW.ASUS.COM...), the
     * name server's answer for ddns_hostname_x at the router's MAC, else "".
     */
    private static void updateDdns() throws JSONException {
        String code = "";
        if (nv("ddns_enable_x").equals("1") && nv("ddns_server_x").startsWith("WWW.ASUS.COM")) {
            try {
                String mac = (nv("label_mac").isEmpty() ? router().optString("macAddress") : nv("label_mac")).replace(":", "");
                code = String.valueOf(CloudServer.start().ddnsUpdate(nv("ddns_hostname_x"), mac));
            } catch (Exception e) {
                code = "-1";
            }
        }
        nvram().put("ddns_return_code_chk", code);
    }

    // ---- feature pages: radio tuning ----

    /** The state's radio of unit (or of band type band), null when there is none. */
    private static JSONObject radio(int unit, String band) {
        JSONArray radios = STATE.optJSONArray("radios");
        for (int i = 0; radios != null && i < radios.length(); i++) {
            JSONObject radio = radios.optJSONObject(i);
            if (radio != null && (band != null ? band.equals(radio.optString("band")) : radio.optInt("unit") == unit)) {
                return radio;
            }
        }
        return null;
    }

    /** A text answer of a signed-in session: the status and the text, or NOT_LOGGED and "". */
    private interface Answer {
        String text() throws JSONException;
    }

    private static String answer(long handle, Answer answer) {
        if (!signedIn(handle)) {
            status(DUTUtil.DUT_RESULT_NOT_LOGGED);
            return "";
        }
        try {
            synchronized (STATE) {
                String text = answer.text();
                status(DUTUtil.DUT_RESULT_SUCCESS);
                return text;
            }
        } catch (JSONException e) {
            status(DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
            return "";
        }
    }

    @Implementation
    protected static String DUT_RT_getChannelBandwidthInfo(long handle) {
        return answer(handle, () -> {
            JSONArray bands = new JSONArray();
            JSONArray radios = STATE.optJSONArray("radios");
            for (int i = 0; radios != null && i < radios.length(); i++) {
                JSONObject radio = radios.getJSONObject(i);
                String wl = "wl" + radio.getInt("unit") + "_";
                JSONObject band = new JSONObject().put("unit", String.valueOf(radio.getInt("unit")))
                        .put("band", radio.getString("band")).put("bw", nv(wl + "bw"))
                        .put("bw_keys", radio.getJSONArray("bw_keys")).put("channel", nv(wl + "channel"));
                for (String key : new String[]{"bw_160", "acs_dfs", "psc6g", "acs_ch13"}) {
                    if (nvram().has(wl + key)) {
                        band.put(key, nv(wl + key));
                    }
                }
                bands.put(band);
            }
            return new JSONObject().put("wl_adv", "1".equals(nv("wl_adv")) ? 1 : 0).put("bands", bands).toString();
        });
    }

    @Implementation
    protected static String DUT_RT_getChannelSpec(long handle, int band) {
        return answer(handle, () -> nv("wl" + band + "_chanspec"));
    }

    @Implementation
    protected static String DUT_RT_getChannelSpecList(long handle, int band) {
        return answer(handle, () -> {
            JSONObject radio = radio(band, null);
            return radio != null ? radio.getJSONObject("chanspecs").toString() : "{}";
        });
    }

    @Implementation
    protected static String DUT_RT_getEnableBandwidth160M(long handle) {
        return answer(handle, () -> {
            JSONObject switches = new JSONObject();
            JSONArray radios = STATE.optJSONArray("radios");
            for (int i = 0; radios != null && i < radios.length(); i++) {
                JSONObject radio = radios.getJSONObject(i);
                String key = "wl" + radio.getInt("unit") + "_bw_160";
                if (nvram().has(key)) {
                    switches.put(radio.getString("band") + "_bw_160", nv(key));
                }
            }
            return switches.toString();
        });
    }

    /** Band keys "<band>_<name>" as nvram "wl<unit>_<name>"; ctr_channel is the channel in use. */
    private static int setBandKeys(long handle, String json) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            JSONObject pairs = new JSONObject(json);
            synchronized (STATE) {
                for (Iterator<String> keys = pairs.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    int cut = key.indexOf('_');
                    JSONObject radio = cut > 0 ? radio(0, key.substring(0, cut)) : null;
                    if (radio == null) {
                        return DUTUtil.DUT_RESULT_INVALID_VALUE;
                    }
                    String name = key.substring(cut + 1);
                    String value = pairs.getString(key);
                    if (name.equals("ctr_channel")) {
                        if (!value.equals("0")) {
                            nvram().put("wl" + radio.getInt("unit") + "_channel", value);
                        }
                    } else {
                        nvram().put("wl" + radio.getInt("unit") + "_" + name, value);
                    }
                }
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    @Implementation
    protected static int DUT_RT_setEnableBandwidth160M(long handle, String config) {
        return setBandKeys(handle, config);
    }

    @Implementation
    protected static int DUT_RT_setChannelSpec(long handle, String config) {
        return setBandKeys(handle, config);
    }

    @Implementation
    protected static int DUT_RT_getAutoChannelSelDFS(long handle, int band) {
        return flag(handle, "wl" + band + "_acs_dfs");
    }

    @Implementation
    protected static int DUT_RT_setAutoChannelSelDFS(long handle, int band, int enable) {
        return set(handle, "wl" + band + "_acs_dfs", String.valueOf(enable));
    }

    // ---- feature pages: USB (FTP, Samba, disks) ----

    /** The nvram values of keys as a JSON object of text. */
    private static String nvObject(String... keys) throws JSONException {
        JSONObject answer = new JSONObject();
        for (String key : keys) {
            if (nvram().has(key)) {
                answer.put(key, nv(key));
            }
        }
        return answer.toString();
    }

    @Implementation
    protected static String DUT_RT_getFTPService(long handle) {
        return answer(handle, () -> nvObject("enable_ftp", "st_ftp_mode", "ftp_tls"));
    }

    @Implementation
    protected static int DUT_RT_setFTPService(long handle, String config) {
        return signedIn(handle) ? setAll(config) : DUTUtil.DUT_RESULT_NOT_LOGGED;
    }

    @Implementation
    protected static int DUT_RT_getFTPAnonymousLogin(long handle) {
        return flag(handle, "st_ftp_mode");
    }

    @Implementation
    protected static int DUT_RT_setFTPAnonymousLogin(long handle, int enable) {
        return set(handle, "st_ftp_mode", enable == 1 ? "1" : "2");
    }

    @Implementation
    protected static String DUT_RT_getSambaService(long handle) {
        return answer(handle, () -> nvObject("enable_samba", "st_samba_mode"));
    }

    @Implementation
    protected static int DUT_RT_setSambaService(long handle, String config) {
        return signedIn(handle) ? setAll(config) : DUTUtil.DUT_RESULT_NOT_LOGGED;
    }

    @Implementation
    protected static String DUT_RT_usbIsExist(long handle) {
        return answer(handle, () -> {
            JSONArray disks = STATE.optJSONArray("usb");
            return disks != null && disks.length() > 0 ? "1" : "0";
        });
    }

    @Implementation
    protected static String DUT_RT_usbInfo(long handle) {
        return answer(handle, () -> new JSONObject().put("usb", STATE.optJSONArray("usb") != null ? STATE.optJSONArray("usb") : new JSONArray()).toString());
    }

    /** The disk at that port node leaves the state's usb list (DUT_RESULT_INVALID_VALUE for no such disk). */
    @Implementation
    protected static int DUT_RT_usbEject(long handle, String node) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        synchronized (STATE) {
            JSONArray disks = STATE.optJSONArray("usb");
            for (int i = 0; disks != null && i < disks.length(); i++) {
                if (disks.optJSONObject(i).optString("node").equals(node)) {
                    disks.remove(i);
                    return DUTUtil.DUT_RESULT_SUCCESS;
                }
            }
        }
        return DUTUtil.DUT_RESULT_INVALID_VALUE;
    }

    // ---- feature pages: Wake-on-LAN ----

    @Implementation
    protected static String DUT_RT_getWakeOnLanList(long handle) {
        return answer(handle, () -> new JSONObject().put("profile", STATE.getJSONObject("wol").getJSONArray("profile")).toString());
    }

    /** "add" appends the entries, "update" replaces the list with them. */
    @Implementation
    protected static int DUT_RT_setWakeOnLanList(long handle, String config) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            JSONObject request = new JSONObject(config);
            JSONArray entries = request.getJSONArray("profile");
            synchronized (STATE) {
                JSONObject wol = STATE.getJSONObject("wol");
                JSONArray profile = "add".equals(request.optString("command")) ? wol.getJSONArray("profile") : new JSONArray();
                for (int i = 0; i < entries.length(); i++) {
                    profile.put(entries.getJSONObject(i));
                }
                wol.put("profile", profile);
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    /** The magic packets sent, by MAC, in the state's wol.sent. */
    @Implementation
    protected static int DUT_RT_wol(long handle, String mac) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        synchronized (STATE) {
            STATE.optJSONObject("wol").optJSONArray("sent").put(mac);
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    // ---- feature pages: Wi-Fi eco mode ----

    @Implementation
    protected static String DUT_RT_getWirelessTxPower(long handle) {
        return answer(handle, () -> {
            JSONObject power = new JSONObject();
            for (Iterator<String> keys = nvram().keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.matches("wl\\d+_txpower")) {
                    power.put(key, nv(key));
                }
            }
            return power.toString();
        });
    }

    @Implementation
    protected static int DUT_RT_setWirelessTxPower(long handle, String config) {
        return signedIn(handle) ? setAll(config) : DUTUtil.DUT_RESULT_NOT_LOGGED;
    }

    @Implementation
    protected static int DUT_RT_getWirelessGuardMode(long handle) {
        return flag(handle, "wl_guard_mode");
    }

    @Implementation
    protected static int DUT_RT_setWirelessGuardMode(long handle, int enable) {
        return set(handle, "wl_guard_mode", String.valueOf(enable));
    }

    // ---- feature pages: energy saving ----

    @Implementation
    protected static int DUT_RT_getEnergySavingConfig(long handle) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        synchronized (STATE) {
            DUTUtil.jniCallbackINTDataArray(new int[]{nv("es_enable").equals("1") ? 1 : 0, nv("es_sched_enable").equals("1") ? 1 : 0});
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    @Implementation
    protected static int DUT_RT_setEnergySavingConfig(long handle, int enable, int schedule) {
        return setPairs(handle, "es_enable", String.valueOf(enable), "es_sched_enable", String.valueOf(schedule));
    }

    @Implementation
    protected static String DUT_RT_getEnergySavingSchedule(long handle, int order) {
        return answer(handle, () -> {
            Object items = STATE.getJSONObject("energySavingItems").opt(String.valueOf(order));
            return new JSONObject().put("esm_sched_items", items != null ? items : "").put("es_msched", nv("es_msched")).toString();
        });
    }

    @Implementation
    protected static int DUT_RT_setEnergySavingSchedule(long handle, int order, String config) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            JSONObject request = new JSONObject(config);
            synchronized (STATE) {
                if (request.has("esm_sched_items")) {
                    STATE.getJSONObject("energySavingItems").put(String.valueOf(order), request.get("esm_sched_items"));
                }
                if (request.has("es_msched")) {
                    nvram().put("es_msched", request.getString("es_msched"));
                }
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    // ---- feature pages: outdoor mode ----

    @Implementation
    protected static int DUT_RT_getWirelessOutdoorMode(long handle) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        synchronized (STATE) {
            DUTUtil.jniCallbackINTDataArray(new int[]{nv("outdoor_mode").equals("1") ? 1 : 0, nvram().optInt("outdoor_mode_ptcr")});
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    @Implementation
    protected static int DUT_RT_setWirelessOutdoorMode(long handle, int mode) {
        return set(handle, "outdoor_mode", String.valueOf(mode));
    }

    // ---- home, nodes, client devices ----

    /** The name under which the router's AiMesh nodes (the state's meshNodes) are read and written. */
    private static final String NODES = "cfg_clientlist";

    @Implementation
    protected static String DUT_RT_getNVRAM(long handle, String name) {
        return answer(handle, () -> {
            if (NODES.equals(name)) {
                JSONArray nodes = STATE.optJSONArray("meshNodes");
                return nodes != null ? nodes.toString() : "[]";
            }
            if ("pns_topics".equals(name)) {
                JSONObject topics = STATE.optJSONObject("pnsTopics");
                return topics != null ? topics.toString() : "{}";
            }
            return nv(name);
        });
    }

    /** The session's login token (the router's web pages take it as a cookie). */
    @Implementation
    protected static String DUTUtil_loginHeaderInfo(long handle) {
        return answer(handle, () -> "token" + handle);
    }

    @Implementation
    protected static int DUT_RT_getBlockAllDeviceState(long handle) {
        return flag(handle, "block_all_state");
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
            status(nvram().optString("wan" + unit + "_enable", "1").equals("0") || nvram().optString("wan" + unit + "_plugin", "1").equals("0") ? 0 : 1);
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
            JSONArray clients = clientsOf().optJSONArray("clients");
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
                clientsOf().put("clients", kept);
            } catch (JSONException e) {
                return DUTUtil.DUT_RESULT_INVALID_VALUE;
            }
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    @Implementation
    protected static String DUT_RT_getSystemStatus(long handle) {
        return answer(handle, () -> {
            JSONObject system = STATE.optJSONObject("systemStatus");
            return system != null ? system.toString() : "{}";
        });
    }

    private static final long BOOT_MILLIS = System.currentTimeMillis();

    @Implementation
    protected static String DUT_RT_getUpTime(long handle) {
        long now = System.currentTimeMillis();
        return answer(handle, () -> new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.US).format(new java.util.Date(now))
                + "(" + (now - BOOT_MILLIS) / 1000 + " secs since boot)");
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

    /** Answers whether the nvram key is "1" (1) or not (0) as the callback's status. */
    private static int flag(long handle, String key) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        synchronized (STATE) {
            status(nv(key).equals("1") ? 1 : 0);
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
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

    // ---- settings ----

    /** The router's system log (the state's "logs" object, "system" text) written to the file at path. */
    @Implementation
    protected static int DUT_RT_syslog_Download(long handle, String path, String listener) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try (java.io.FileWriter writer = new java.io.FileWriter(path)) {
            writer.write(log("system"));
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (IOException e) {
            return DUTUtil.DUT_RESULT_FILE_OPEN_FAILED;
        }
    }

    @Implementation
    protected static int DUT_Hive_firmwareCheck(long handle) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        synchronized (STATE) {
            boolean offered = !nv("webs_state_info").isEmpty();
            JSONArray nodes = STATE.optJSONArray("meshNodes");
            for (int i = 0; nodes != null && i < nodes.length(); i++) {
                offered |= !nodes.optJSONObject(i).optString("newfwver").isEmpty();
            }
            try {
                nvram().put("cfg_check", offered ? "7" : "2");
            } catch (JSONException e) {
                return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
            }
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    @Implementation
    protected static String DUT_Hive_firmwareCheckStatus(long handle) {
        return answer(handle, "cfg_check", nv("cfg_check"));
    }

    @Implementation
    protected static int DUT_Hive_firmwareUpgrade(long handle) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            synchronized (STATE) {
                if (!nv("webs_state_info").isEmpty()) {
                    STATE.put("firmwareVersion", nv("webs_state_info"));
                    nvram().put("webs_state_info", "");
                }
                JSONArray nodes = STATE.optJSONArray("meshNodes");
                for (int i = 0; nodes != null && i < nodes.length(); i++) {
                    JSONObject node = nodes.optJSONObject(i);
                    if (!node.optString("newfwver").isEmpty()) {
                        node.put("firmwareVersion", node.optString("newfwver"));
                        node.put("newfwver", "");
                    }
                }
                nvram().put("cfg_upgrade", "9");
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    @Implementation
    protected static String DUT_Hive_firmwareUpgradeStatus(long handle) {
        return answer(handle, "cfg_upgrade", nv("cfg_upgrade"));
    }

    @Implementation
    protected static String DUT_RT_getFWCheckInfoFromFRS(String request) {
        synchronized (STATE) {
            String offered = nv("webs_state_info");
            int under = offered.indexOf('_');
            int dot = under > 0 ? offered.lastIndexOf('.', under) : -1;
            if (dot < 0) {
                status(DUTUtil.DUT_RESULT_NOT_FOUND_DATA);
                return "";
            }
            try {
                String answer = new JSONObject().put("model_name", router().optString("model"))
                        .put("firmver", offered.substring(0, dot)).put("buildno", offered.substring(dot + 1, under))
                        .put("lextendno", offered.substring(under + 1)).toString();
                status(DUTUtil.DUT_RESULT_SUCCESS);
                return answer;
            } catch (JSONException e) {
                status(DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE);
                return "";
            }
        }
    }

    @Implementation
    protected static String DUT_RT_securityAssessment(long handle) {
        return answer(handle, () -> {
            JSONObject results = new JSONObject();
            for (String key : new String[]{"wan0_upnp_enable", "misc_http_x", "misc_ping_x", "autofw_enable_x", "vts_enable_x",
                    "wps_enable", "wrs_mals_enable", "wrs_vp_enable", "wrs_cc_enable", "ark_mals_enable", "ark_adblock_enable",
                    "ark_tracker_enable", "ark_ids_enable"}) {
                results.put(key, nv(key).isEmpty() ? "0" : nv(key));
            }
            results.put("dmz_ip", nv("dmz_ip"));
            results.put("check_acorpw", "admin".equals(nv("http_passwd")) ? "1" : "0");
            results.put("check_ftp_samba_anonymous-ftp", "1".equals(nv("st_ftp_mode")) ? "0" : "1");
            results.put("check_ftp_samba_anonymous-cifs", "1".equals(nv("st_samba_mode")) ? "0" : "1");
            results.put("check_wireless_encryption", "open".equals(nv("wl0_auth_mode_x")) ? "0" : "1");
            results.put("check_passwd_strength-wl_key", String.valueOf(Math.min(100, nv("wl0_wpa_psk").length() * 10)));
            return results.toString();
        });
    }

    /** The router's settings (its nvram, JSON text) written to the file at path. */
    @Implementation
    protected static int DUT_RT_config_Download(long handle, String path, int type, int model, String listener) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try (java.io.FileWriter writer = new java.io.FileWriter(path)) {
            synchronized (STATE) {
                writer.write(nvram().toString());
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (IOException e) {
            return DUTUtil.DUT_RESULT_FILE_OPEN_FAILED;
        }
    }

    /** The settings of a file written by DUT_RT_config_Download, set again. */
    @Implementation
    protected static int DUT_RT_config_Upload(long handle, String path, String listener) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            return setAll(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), java.nio.charset.StandardCharsets.UTF_8));
        } catch (IOException e) {
            return DUTUtil.DUT_RESULT_FILE_OPEN_FAILED;
        }
    }

    @Implementation
    protected static String DUT_RT_getSecurityLog(long handle) {
        return logAnswer(handle, "security");
    }

    @Implementation
    protected static String DUT_RT_getWirelessLog(long handle) {
        return logAnswer(handle, "wireless");
    }

    private static String log(String kind) {
        synchronized (STATE) {
            JSONObject logs = STATE.optJSONObject("logs");
            return logs != null ? logs.optString(kind, "") : "";
        }
    }

    private static String logAnswer(long handle, String kind) {
        if (!signedIn(handle)) {
            status(DUTUtil.DUT_RESULT_NOT_LOGGED);
            return "";
        }
        status(DUTUtil.DUT_RESULT_SUCCESS);
        return log(kind);
    }

    /** The feedback the router sends with its log: kept in the state's "feedbackSent" list. */
    @Implementation
    protected static int DUT_RT_setFeedbackMail(long handle, String json) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            synchronized (STATE) {
                JSONArray sent = STATE.optJSONArray("feedbackSent");
                if (sent == null) {
                    sent = new JSONArray();
                    STATE.put("feedbackSent", sent);
                }
                sent.put(new JSONObject(json));
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    /** The app's feedback mail, posted to the feedback server (the cloud stand-in). */
    @Implementation
    protected static int DUT_RT_sendFeedbackMailToFRS(String mail) {
        try {
            JSONObject request = new JSONObject(mail);
            if (!new java.io.File(request.optString("ca_file_path")).isFile()) {
                return DUTUtil.DUT_RESULT_CURLE_SSL_CACERT_BADFILE;
            }
            JSONArray files = new JSONArray();
            JSONArray attached = request.optJSONArray("attached_files");
            for (int i = -1; attached != null && i < attached.length(); i++) {
                java.io.File file = new java.io.File(i < 0 ? request.optString("feedback_file") : attached.getString(i));
                if (!file.isFile()) {
                    return DUTUtil.DUT_RESULT_FAILED;
                }
                files.put(new JSONObject().put("name", file.getName()).put("size", file.length()));
            }
            request.put("files", files);
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL("https://" + CloudServer.start().host + "/frs/feedback").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(request.toString().getBytes(StandardCharsets.UTF_8));
            return c.getResponseCode() == 200 ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_HTTP_RETURNED_ERROR;
        } catch (Exception e) {
            return DUTUtil.DUT_RESULT_COULDNT_CONNECT;
        }
    }

    /** The router's log (logs.system) written to the file FileName. */
    @Implementation
    protected static int DUT_RT_getFeedbackLog_Download(long handle, String fileName, String listener) {
        return DUT_RT_syslog_Download(handle, fileName, listener);
    }

    /** The AFC location the app sends is kept as nvram afc_location (the JSON text). */
    @Implementation
    protected static String DUT_RT_setAFCLocation(long handle, String location) {
        int ret = set(handle, "afc_location", location);
        status(ret);
        return "";
    }

    /**
     * The provision PIN: a valid one is kept in the state's "provision" object ({"pincode",
     * "expire_at", "state"}); a new 8-digit PIN valid for the seconds asked is made when asked
     * for a fresh one or when none is valid.
     */
    @Implementation
    protected static String DUT_RT_getProvisionPincode(long handle, int seconds, int fresh) {
        if (!signedIn(handle)) {
            status(DUTUtil.DUT_RESULT_NOT_LOGGED);
            return "";
        }
        try {
            synchronized (STATE) {
                JSONObject provision = STATE.optJSONObject("provision");
                long now = System.currentTimeMillis() / 1000;
                boolean valid = provision != null && provision.optLong("expire_at") > now;
                if ((fresh == 1 || !valid) && seconds > 0) {
                    String pin = String.format(java.util.Locale.ROOT, "%08d", new java.security.SecureRandom().nextInt(100000000));
                    provision = new JSONObject().put("pincode", pin).put("expire_at", String.valueOf(now + seconds)).put("state", 1);
                    STATE.put("provision", provision);
                }
                status(DUTUtil.DUT_RESULT_SUCCESS);
                return provision != null ? provision.toString() : "{}";
            }
        } catch (JSONException e) {
            status(DUTUtil.DUT_RESULT_INVALID_VALUE);
            return "";
        }
    }

    @Implementation
    protected static int DUT_RT_setDelProvisionPincode(long handle) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        synchronized (STATE) {
            STATE.remove("provision");
        }
        return DUTUtil.DUT_RESULT_SUCCESS;
    }

    // ---- Instant Guard's VPN Wi-Fi ----

    private static final String SHARE_LINK_PREFIX = "igshare:";

    @Implementation
    protected static String DUT_RT_getVPNServ_IGShareLink(long handle) {
        if (!signedIn(handle)) {
            status(DUTUtil.DUT_RESULT_NOT_LOGGED);
            return "";
        }
        try {
            JSONObject peer;
            synchronized (STATE) {
                peer = new JSONObject().put("name", router().optString("model")).put("addr", nv("wan0_ipaddr")).put("pubkey", nv("wgs_pubkey"));
            }
            status(DUTUtil.DUT_RESULT_SUCCESS);
            return SHARE_LINK_PREFIX + java.util.Base64.getEncoder().encodeToString(peer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            status(DUTUtil.DUT_RESULT_FAILED);
            return "";
        }
    }

    @Implementation
    protected static String DUT_RT_getVPNServ_DecodeIGShareLink(String link) {
        try {
            if (link == null || !link.startsWith(SHARE_LINK_PREFIX)) {
                throw new IllegalArgumentException("not a share link");
            }
            String json = new String(java.util.Base64.getDecoder().decode(link.substring(SHARE_LINK_PREFIX.length())), StandardCharsets.UTF_8);
            new JSONObject(json);
            status(DUTUtil.DUT_RESULT_SUCCESS);
            return json;
        } catch (IllegalArgumentException | JSONException e) {
            status(DUTUtil.DUT_RESULT_INVALID_VALUE);
            return "";
        }
    }

    private static JSONArray vpnClients() throws JSONException {
        JSONArray clients = STATE.optJSONArray("vpnClients");
        if (clients == null) {
            clients = new JSONArray();
            STATE.put("vpnClients", clients);
        }
        return clients;
    }

    @Implementation
    protected static String DUT_RT_getVPNClientList(long handle, int type) {
        if (!signedIn(handle)) {
            status(DUTUtil.DUT_RESULT_NOT_LOGGED);
            return "";
        }
        try {
            JSONArray list = new JSONArray();
            synchronized (STATE) {
                JSONArray clients = vpnClients();
                for (int i = 0; i < clients.length(); i++) {
                    if (clients.getJSONObject(i).optInt("type") == type) {
                        list.put(clients.getJSONObject(i));
                    }
                }
            }
            status(DUTUtil.DUT_RESULT_SUCCESS);
            return list.toString();
        } catch (JSONException e) {
            status(DUTUtil.DUT_RESULT_FAILED);
            return "";
        }
    }

    @Implementation
    protected static int DUT_RT_addVPNClient(long handle, String config) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            JSONObject in = new JSONObject(config);
            synchronized (STATE) {
                JSONArray clients = vpnClients();
                int index = 1;
                for (int i = 0; i < clients.length(); i++) {
                    index = Math.max(index, clients.getJSONObject(i).optInt("index") + 1);
                }
                clients.put(in.has("type") ? in.put("index", index).put("active", 0).put("state", 0)
                        : new JSONObject().put("index", String.valueOf(index)).put("name", in.optString("name"))
                        .put("enable", "1").put("aips", "0.0.0.0/0").put("caips", "").put("addr", in.optString("addr"))
                        .put("extinfo", new JSONObject().put("ssid", in.optString("VPN_WIFI_SSID")).put("band", in.optInt("VPN_WIFI_BAND")).toString())
                        .put("type", DUTUtil.VPNC_TYPE_WIREGUARD));
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_INVALID_VALUE;
        }
    }

    @Implementation
    protected static int DUT_RT_delVPNClient(long handle, int index, int type) {
        return changeVpnClient(handle, index, type, null);
    }

    @Implementation
    protected static int DUT_RT_updateVPNClient(long handle, int type, int index, String profile) {
        return changeVpnClient(handle, index, type, profile != null ? profile : "{}");
    }

    /** Connects the client at index of that type: it becomes the one active client (state 2). */
    @Implementation
    protected static int DUT_RT_activateVPNClient(long handle, int index, int type) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            synchronized (STATE) {
                JSONArray clients = vpnClients();
                boolean found = false;
                for (int i = 0; i < clients.length(); i++) {
                    JSONObject client = clients.getJSONObject(i);
                    boolean on = client.optInt("index") == index && client.optInt("type") == type;
                    found |= on;
                    client.put("active", on ? 1 : 0).put("state", on ? 2 : 0);
                }
                return found ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_INVALID_VALUE;
            }
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_INVALID_VALUE;
        }
    }

    @Implementation
    protected static int DUT_RT_deactivateVPNClient(long handle) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            synchronized (STATE) {
                JSONArray clients = vpnClients();
                for (int i = 0; i < clients.length(); i++) {
                    clients.getJSONObject(i).put("active", 0).put("state", 0);
                }
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_INVALID_VALUE;
        }
    }

    /** Removes the client (profile null) or takes the profile's name. */
    private static int changeVpnClient(long handle, int index, int type, String profile) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            synchronized (STATE) {
                JSONArray clients = vpnClients();
                for (int i = 0; i < clients.length(); i++) {
                    JSONObject client = clients.getJSONObject(i);
                    if (client.optInt("index") == index && client.optInt("type") == type) {
                        if (profile == null) {
                            clients.remove(i);
                        } else {
                            client.put("name", new JSONObject(profile).optString("name", client.optString("name")));
                        }
                        return DUTUtil.DUT_RESULT_SUCCESS;
                    }
                }
            }
            return DUTUtil.DUT_RESULT_INVALID_VALUE;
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

    /**
     * The router's pictures are paths on its own web server (IMAGE_MODEL_PRODUCT, IMAGE_WANUNPLUG ...),
     * which the callers then download from http://host; this stand-in serves no web pages, so the
     * router names none ({}), and the callers go on without a picture, as for a router with none.
     */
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
            String version = router().optString("firmwareVersion");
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
        return answer(handle, () -> STATE.optJSONObject("rcSupport").toString());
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
    protected static int DUT_RT_setWanPPTPL2TP(long handle, int unit, String serverIp, int mppeEnabled, String username, String password,
            String hostname, int serviceDisabled, String mac, String ip, String netmask, String gateway) {
        String w = "wan" + unit;
        if (ip == null || ip.isEmpty()) {
            // no address of its own: the WAN keeps the one it gets by DHCP
            return setPairs(handle, w + "_heartbeat_x", serverIp, w + "_pppoe_username", username, w + "_pppoe_passwd", password);
        }
        return setPairs(handle, w + "_heartbeat_x", serverIp, w + "_pppoe_username", username, w + "_pppoe_passwd", password,
                w + "_ipaddr", ip, w + "_netmask", netmask, w + "_gateway", gateway);
    }

    /** The router's WAN type codes (0 PPPoE, 1 Static IP, 2 DHCP, 3 PPTP, 4 L2TP) as wan0_proto. */
    private static final String[] WAN_PROTOS = {"pppoe", "static", "dhcp", "pptp", "l2tp"};

    @Implementation
    protected static int DUT_RT_setWanType(long handle, int oldType, int newType) {
        if (newType < 0 || newType >= WAN_PROTOS.length) {
            return DUTUtil.DUT_RESULT_INVALID_VALUE;
        }
        return setPairs(handle, "wan0_proto", WAN_PROTOS[newType]);
    }

    @Implementation
    protected static int DUT_RT_changeLoginAccount(long handle, String account, String password) {
        return setPairs(handle, "http_username", account, "http_passwd", password);
    }

    @Implementation
    protected static int DUT_RT_enableXSetting(long handle) {
        return setPairs(handle, "x_Setting", "1");
    }

    // ---- the Wi-Fi setup's steps (QIS) ----

    @Implementation
    protected static int DUT_RT_setLANConfig(long handle, String config) {
        return signedIn(handle) ? setAll(config) : DUTUtil.DUT_RESULT_NOT_LOGGED;
    }

    @Implementation
    protected static int DUT_RT_setLANIPTVConfig(long handle, String config) {
        return signedIn(handle) ? setAll(config) : DUTUtil.DUT_RESULT_NOT_LOGGED;
    }

    @Implementation
    protected static int DUT_RT_setOperationMode(long handle, int mode, String wanProto) {
        String swMode = String.valueOf(mode + 1);
        if (wanProto == null || wanProto.isEmpty()) {
            return setPairs(handle, "sw_mode", swMode);
        }
        return setPairs(handle, "sw_mode", swMode, "wan0_proto", wanProto);
    }

    @Implementation
    protected static int DUT_RT_setAutoWanDetectState(long handle, int state) {
        return setPairs(handle, "autowan_enable", String.valueOf(state));
    }

    @Implementation
    protected static int DUT_RT_setIPV6Type(long handle, int type, int lanState) {
        return setPairs(handle, "ipv6_type", String.valueOf(type));
    }

    @Implementation
    protected static int DUT_RT_setChangeLocationCode(long handle, String region) {
        return setPairs(handle, "location_code", region);
    }

    @Implementation
    protected static int DUT_RT_setWifi7MLOState(long handle, int state) {
        return setPairs(handle, "mld_enable", String.valueOf(state));
    }

    @Implementation
    protected static int DUT_RT_set_ASUS_EULA(long handle, String value) {
        return setPairs(handle, "eula_accepted", value, "eula_agree_time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    @Implementation
    protected static int DUT_RT_set_ASUS_NEW_EULA(long handle, String value) {
        return setPairs(handle, "ASUS_NEW_EULA", value);
    }

    @Implementation
    protected static int DUT_RT_setAuthChangeLoginAccount(long handle, String name, String oldPassword, String newPassword, String retyped, int gotoUrl) {
        synchronized (STATE) {
            if (!nv("http_passwd").equals(oldPassword)) {
                return signedIn(handle) ? DUTUtil.DUT_RESULT_LOGIN_AUTH_AUTHFAIL : DUTUtil.DUT_RESULT_NOT_LOGGED;
            }
        }
        return setPairs(handle, "http_username", name, "http_passwd", newPassword);
    }

    @Implementation
    protected static int DUT_RT_setACSDPauseTimes(long handle, int times, int resume) {
        return setPairs(handle, "acsd_pause", String.valueOf(resume != 0 ? 0 : times));
    }

    @Implementation
    protected static int DUT_RT_setCFGSyncPauseTimes(long handle, int times, int resume) {
        return setPairs(handle, "cfg_sync_pause", String.valueOf(resume != 0 ? 0 : times));
    }

    @Implementation
    protected static int DUT_RT_liveUpdate_CheckUpdate(long handle) {
        return setPairs(handle, "webs_state_update", "1");
    }

    @Implementation
    protected static String DUT_RT_liveUpdate_CheckResult(long handle) {
        synchronized (STATE) {
            return answer(handle, "webs_state_update", nv("webs_state_update"), "webs_state_error", nv("webs_state_error"),
                    "webs_state_flag", nv("webs_state_flag"), "webs_state_info", nv("webs_state_info"));
        }
    }

    @Implementation
    protected static int DUT_RT_liveUpdate_DoUpgrade(long handle) {
        String newFirmware;
        synchronized (STATE) {
            newFirmware = nv("webs_state_info");
        }
        if (newFirmware.isEmpty()) {
            return signedIn(handle) ? DUTUtil.DUT_RESULT_FAILED : DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        int ret = setPairs(handle, "webs_state_info", "", "webs_state_flag", "0");
        if (ret == DUTUtil.DUT_RESULT_SUCCESS) {
            synchronized (STATE) {
                try {
                    STATE.put("firmwareVersion", newFirmware);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            DUT_RT_systemReboot(handle);
        }
        return ret;
    }

    @Implementation
    protected static String DUT_RT_queryRestartServices(long handle) {
        return answer(handle, () -> nv("rc_service"));
    }

    @Implementation
    protected static int DUT_RT_startSingleService(long handle, String services) {
        return signedIn(handle) ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
    }

    // ---- adding an AiMesh node (onboarding) ----

    /**
     * DUT_AMAS_getNewOnboardingList: {"get_newob_onboardinglist": {mac: {...}}}: the nodes the router
     * hears that are not yet in its AiMesh system, the state's "onboarding" devices (each with its
     * "status", "cfg_obresult" and "cfg_obstart" once it is being added).
     */
    @Implementation
    protected static String DUT_AMAS_getNewOnboardingList(long handle) {
        return answer(handle, () -> {
            JSONObject heard = STATE.optJSONObject("onboarding");
            return new JSONObject().put("get_newob_onboardinglist", heard != null ? heard : new JSONObject()).toString();
        });
    }

    /**
     * DUT_AMAS_setNewOnboardingForNewRE(["mac"]): the router adds those heard nodes: each becomes an
     * AiMesh node of the state's meshNodes (cfg_clientlist) and its onboarding entry ends
     * (status 9, cfg_obresult 4).
     */
    @Implementation
    protected static int DUT_AMAS_setNewOnboardingForNewRE(long handle, String macs) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            synchronized (STATE) {
                JSONObject heard = STATE.optJSONObject("onboarding");
                JSONArray list = new JSONArray(macs);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject entry = heard != null ? heard.optJSONObject(list.getString(i)) : null;
                    if (entry == null) {
                        return DUTUtil.DUT_RESULT_INVALID_VALUE;
                    }
                    entry.put("status", "9").put("cfg_obresult", "4")
                            .put("cfg_obstart", String.valueOf(System.currentTimeMillis() / 1000));
                    JSONObject node = new JSONObject().put("mac", list.getString(i))
                            .put("model", entry.optString("model_name")).put("ip", entry.optString("ip"))
                            .put("location", "").put("firmwareVersion", entry.optString("firmwareVersion"))
                            .put("online", true).put("backhaul", 2).put("rssi_5g", entry.optString("rssi_5g"));
                    if (STATE.optJSONArray("meshNodes") == null) {
                        STATE.put("meshNodes", new JSONArray());
                    }
                    STATE.getJSONArray("meshNodes").put(node);
                }
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    // ---- the repeater (WISP) uplink ----

    @Implementation
    protected static int DUT_RT_startAPList(long handle) {
        return signedIn(handle) ? DUTUtil.DUT_RESULT_SUCCESS : DUTUtil.DUT_RESULT_NOT_LOGGED;
    }

    @Implementation
    protected static String DUT_RT_getAPList(long handle) {
        return answer(handle, () -> new JSONObject().put("get_ap_info", STATE.optJSONArray("siteSurvey") != null ? STATE.getJSONArray("siteSurvey") : new JSONArray()).toString());
    }

    @Implementation
    protected static String DUT_RT_getWISPWLCProfileList(long handle) {
        if (!signedIn(handle)) {
            DUTUtil.jniCallbackINTDataArray(new int[]{DUTUtil.DUT_RESULT_NOT_LOGGED, 0});
            return "";
        }
        try {
            synchronized (STATE) {
                JSONArray profiles = STATE.optJSONArray("wlcProfiles") != null ? STATE.getJSONArray("wlcProfiles") : new JSONArray();
                DUTUtil.jniCallbackINTDataArray(new int[]{DUTUtil.DUT_RESULT_SUCCESS, 0});
                return new JSONObject().put("wlc_profile_list", profiles).toString();
            }
        } catch (JSONException e) {
            DUTUtil.jniCallbackINTDataArray(new int[]{DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE, 0});
            return "";
        }
    }

    @Implementation
    protected static int DUT_RT_setWISPWLCProfileList(long handle, int fhbh, String profiles) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            JSONArray list = new JSONObject(profiles).getJSONArray("wlc_profile_list");
            synchronized (STATE) {
                STATE.put("wlcProfiles", list);
            }
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    @Implementation
    protected static int DUT_RT_setWISPModeConfig(long handle, int enable, int band, String config) {
        try {
            JSONObject uplink = new JSONObject(config);
            return setPairs(handle, "wlc_enable", String.valueOf(enable), "wlc_band", String.valueOf(band),
                    "wlc_ssid", uplink.optString("ssid"), "wlc_auth_mode", uplink.optString("auth_mode"),
                    "wlc_crypto", uplink.optString("crypto"), "wlc_wpa_psk", uplink.optString("wpa_psk"),
                    "sw_mode", enable == 1 ? "1" : nv("sw_mode"));
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    // ---- network tools, iperf, diagnostics ----

    /**
     * {"iperf3_svr_port", "iperf3_action"}: "1" starts IperfServer at the session's address (the
     * router's LAN address, or a node's) on that port, "0" stops it; nvram iperf3_svr_port / iperf3_action keep the last request.
     */
    @Implementation
    protected static int DUT_RT_setIperf3ServerConfig(long handle, String config) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            JSONObject request = new JSONObject(config);
            int port = request.optInt("iperf3_svr_port", 5201);
            if ("1".equals(request.optString("iperf3_action"))) {
                if (!IperfServer.start(HOST.get(), port)) {
                    return DUTUtil.DUT_RESULT_FAILED;
                }
            } else {
                IperfServer.stop(port);
            }
            return setPairs(handle, "iperf3_svr_port", String.valueOf(port), "iperf3_action", request.optString("iperf3_action"));
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    /** The diagnostics database of the router-to-router throughput tests (RT_getDiagContentData's db_id). */
    private static final String CDIPERF_DB = "18";
    /** The named columns of a throughput row (the query's filter names them); 5..24, 25..28 as below. */
    private static final List<String> DIAG_COLUMNS = Arrays.asList("data_time", "id", "node_mac", "node_ip", "server_mac");

    /** This router's or an AiMesh node's entry: {"mac", "capability", "online", "link_rate"} (null if none). */
    private static JSONObject diagNode(String mac) throws JSONException {
        if (mac.equalsIgnoreCase(STATE.optString("macAddress"))) {
            return new JSONObject().put("mac", mac).put("capability", new JSONObject(nv("cfg_capability"))).put("online", true);
        }
        JSONArray nodes = STATE.optJSONArray("meshNodes");
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            if (mac.equalsIgnoreCase(nodes.getJSONObject(i).optString("mac"))) {
                return nodes.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * {"nodeMac" (the client), "serverMac", "udp_mode", "duration"}: a throughput test between two
     * nodes that run it (capability "45" version 2, online). It is measured at once: each of the
     * ten one-second samples is the link rate of the slower end (a node's "link_rate", its backhaul
     * in Mbps; the router itself has none), no retries, jitter or loss. Its row is added to the
     * state's diagDb["18"]: [time, id, node_mac, node_ip, server_mac, speed, retries (x10),
     * udp flag, duration, TCP speed or UDP jitter, TCP retries or UDP loss].
     */
    @Implementation
    protected static int DUT_AMAS_setCDIperfTest(long handle, String config) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            synchronized (STATE) {
                JSONObject request = new JSONObject(config);
                JSONObject client = diagNode(request.optString("nodeMac"));
                JSONObject server = diagNode(request.optString("serverMac"));
                double rate = Double.MAX_VALUE;
                for (JSONObject node : new JSONObject[] {client, server}) {
                    JSONObject capability = node != null ? node.optJSONObject("capability") : null;
                    JSONObject cdiperf = capability != null ? capability.optJSONObject("45") : null;
                    if (cdiperf == null || cdiperf.optInt("version") < 2 || !node.optBoolean("online", true)) {
                        return DUTUtil.DUT_RESULT_FAILED;
                    }
                    if (node.has("link_rate")) {
                        rate = Math.min(rate, node.getDouble("link_rate"));
                    }
                }
                JSONObject db = STATE.optJSONObject("diagDb");
                if (db == null) {
                    db = new JSONObject();
                    STATE.put("diagDb", db);
                }
                JSONArray rows = db.optJSONArray(CDIPERF_DB);
                if (rows == null) {
                    rows = new JSONArray();
                    db.put(CDIPERF_DB, rows);
                }
                boolean udp = request.optInt("udp_mode") == 1;
                JSONArray row = new JSONArray().put(System.currentTimeMillis() / 1000).put(rows.length() + 1)
                        .put(client.getString("mac")).put(client.optString("ip", nv("lan_ipaddr"))).put(server.getString("mac"));
                for (int i = 0; i < 10; i++) {
                    row.put(rate).put(0);
                }
                row.put(udp ? 1 : 0).put(request.optInt("duration", 10)).put(udp ? 0 : rate).put(0);
                rows.put(row);
                return DUTUtil.DUT_RESULT_SUCCESS;
            }
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    /**
     * {"db_id", "filter": "column>txt>value>0;..."}: {"contents": the rows of diagDb[db_id] whose
     * named columns hold those values}, oldest first.
     */
    @Implementation
    protected static String DUT_RT_getDiagContentData(long handle, String type) {
        return answer(handle, () -> {
            JSONObject request = new JSONObject(type);
            JSONObject db = STATE.optJSONObject("diagDb");
            JSONArray rows = db != null ? db.optJSONArray(request.optString("db_id")) : null;
            JSONArray contents = new JSONArray();
            for (int i = 0; rows != null && i < rows.length(); i++) {
                boolean match = true;
                for (String term : request.optString("filter").split(";")) {
                    String[] parts = term.split(">");
                    int column = DIAG_COLUMNS.indexOf(parts[0]);
                    if (parts.length >= 3 && column >= 0 && !parts[2].equalsIgnoreCase(rows.getJSONArray(i).optString(column))) {
                        match = false;
                    }
                }
                if (match) {
                    contents.put(rows.getJSONArray(i));
                }
            }
            return new JSONObject().put("contents", contents).toString();
        });
    }

    // ---- sdn: guest/SDN networks ----

    /** The columns of an nvram sdn_rl row, by the names of DUT_RT_getSDNAllRuleList's "sdn_rl" object. */
    private static final String[] SDN_COLUMNS = ("idx>sdn_name>sdn_enable>vlan_idx>subnet_idx>apg_idx>vpnc_idx>vpns_idx"
            + ">dns_filter_idx>urlf_idx>nwf_idx>cp_idx>gre_idx>firewall_idx>kill_switch>access_host_service>wan_unit"
            + ">pppoe-relay>wan6_unit>createby>mtwan_idx>mswan_idx>prio").split(">");

    @Implementation
    protected static String DUT_RT_getSDNAllRuleList(long handle) {
        return answer(handle, () -> {
            JSONArray rules = new JSONArray();
            for (String row : nv("sdn_rl").split("<")) {
                if (row.isEmpty()) {
                    continue;
                }
                String[] columns = row.split(">", -1);
                JSONObject rule = new JSONObject();
                for (int i = 0; i < columns.length && i < SDN_COLUMNS.length; i++) {
                    rule.put(SDN_COLUMNS[i], columns[i]);
                }
                String prefix = "apg" + rule.optString("apg_idx") + "_";
                JSONObject apg = new JSONObject().put("apg_idx", rule.optString("apg_idx"));
                for (Iterator<String> keys = nvram().keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (key.startsWith(prefix)) {
                        apg.put(key.substring(prefix.length()), nv(key));
                    }
                }
                rules.put(new JSONObject().put("sdn_rl", rule).put("apg_rl", apg));
            }
            return rules.toString();
        });
    }

    @Implementation
    protected static int DUT_RT_setSDNAllRuleList(long handle, String config) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            JSONArray rules = new JSONArray(config);
            StringBuilder rows = new StringBuilder();
            JSONObject pairs = new JSONObject();
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.getJSONObject(i).getJSONObject("sdn_rl");
                JSONObject apg = rules.getJSONObject(i).optJSONObject("apg_rl");
                int last = 0;
                for (int c = 0; c < SDN_COLUMNS.length; c++) {
                    if (rule.has(SDN_COLUMNS[c])) {
                        last = c;
                    }
                }
                rows.append('<');
                for (int c = 0; c <= last; c++) {
                    rows.append(c > 0 ? ">" : "").append(rule.optString(SDN_COLUMNS[c]));
                }
                for (Iterator<String> keys = apg != null ? apg.keys() : new JSONObject().keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("apg_idx")) {
                        pairs.put("apg" + rule.optString("apg_idx") + "_" + key, apg.getString(key));
                    }
                }
            }
            pairs.put("sdn_rl", rows.toString());
            return setAll(pairs.toString());
        } catch (JSONException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    // ---- account binding: the router binds itself to the cloud account ----

    /**
     * The account the app hands the router ({"auth_type", "cusid", "user_email", "refresh_ticket",
     * "user_ticket", "aae_portal", "aae_area"}; "" clears it): its tickets into nvram, then, as the
     * router does, its own DM login at aae_portal (CloudServer) under the device name the cloud lists
     * routers by (ParseFunction.collectRouterDevices) with the MD5 of its MAC and its description. oauth_auth_status follows: 2 bound (bind_state 2, bind_provider,
     * bind_account, aae_deviceid), 1 refused; oauth_dm_login_info tells the login's outcome.
     */
    @Implementation
    protected static int DUT_RT_setOAuthBindingData(long handle, String data) {
        if (!signedIn(handle)) {
            return DUTUtil.DUT_RESULT_NOT_LOGGED;
        }
        try {
            bindToAccount(data == null || data.isEmpty() ? new JSONObject() : new JSONObject(data));
            return DUTUtil.DUT_RESULT_SUCCESS;
        } catch (JSONException | java.security.NoSuchAlgorithmException e) {
            return DUTUtil.DUT_RESULT_JSON_UNABLE_TO_PARSE;
        }
    }

    /**
     * The router binds itself to the account it is handed, over the LAN (above) or over Bluetooth
     * (BleRouter, SET_ACCOUNT_BINDING); once bound it also updates its description at the cloud
     * (nvram aae_awsiot_desc_updated 1).
     */
    static void bindToAccount(JSONObject request) throws JSONException, java.security.NoSuchAlgorithmException {
        Map<String, String> reply = new HashMap<>();
        String curl = "0 (Success)";
        if (request.has("cusid")) {
            String mac;
            JSONObject desc;
            synchronized (STATE) {
                mac = router().optString("macAddress");
                desc = new JSONObject().put("mac", mac).put("modelname", router().optString("model"))
                        .put("lanip", nv("lan_ipaddr")).put("https_lanport", nv("https_lanport"))
                        .put("aae_enable", "1");
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(mac.getBytes(StandardCharsets.UTF_8))) {
                md5.append(String.format("%02X", b));
            }
            String xml = "<login><cusid>" + request.optString("cusid") + "</cusid><userticket>"
                    + request.optString("user_ticket") + "</userticket><devicename>ASUS-Router</devicename><devicemd5mac>" + md5 + "</devicemd5mac><deviceservice>router</deviceservice><devicedesc>"
                    + desc.toString().replace("&", "&amp;").replace("<", "&lt;") + "</devicedesc><deviceip>"
                    + desc.optString("lanip") + "</deviceip></login>";
            try {
                java.net.HttpURLConnection http = (java.net.HttpURLConnection)
                        new java.net.URL("https://" + request.optString("aae_portal") + "/aae/login").openConnection();
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "text/xml");
                http.getOutputStream().write(xml.getBytes(StandardCharsets.UTF_8));
                String answer = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                for (String key : new String[]{"status", "deviceid"}) {
                    int at = answer.indexOf("<" + key + ">");
                    if (at >= 0) {
                        reply.put(key, answer.substring(at + key.length() + 2, answer.indexOf("</" + key + ">")));
                    }
                }
            } catch (IOException e) {
                curl = "7 (Couldn't connect to server)";
            }
        }
        synchronized (STATE) {
            JSONObject nvram = nvram();
            boolean bound = "0".equals(reply.get("status"));
            nvram.put("oauth_dm_cusid", request.optString("cusid")).put("oauth_dm_user_ticket", request.optString("user_ticket"))
                    .put("oauth_dm_refresh_ticket", request.optString("refresh_ticket"))
                    .put("oauth_auth_status", !request.has("cusid") ? "0" : bound ? "2" : "1")
                    .put("oauth_dm_login_info", !request.has("cusid") ? ""
                            : "[api=login][curl=" + curl + "][aae=" + reply.getOrDefault("status", "") + (bound ? " (Success)]" : "]"))
                    .put("bind_state", bound ? "2" : "0").put("bind_provider", bound ? request.optString("auth_type") : "")
                    .put("bind_account", bound ? request.optString("user_email") : "")
                    .put("aae_deviceid", reply.getOrDefault("deviceid", ""))
                    .put("aae_awsiot_desc_updated", bound ? "1" : "0");
        }
    }

    /** The binding's progress: {status, oauth_auth_status} through the int array, oauth_dm_login_info as text. */
    @Implementation
    protected static String DUT_RT_getOAuthBindingStatus(long handle) {
        if (!signedIn(handle)) {
            DUTUtil.jniCallbackINTDataArray(new int[]{DUTUtil.DUT_RESULT_NOT_LOGGED, 0});
            return "";
        }
        synchronized (STATE) {
            DUTUtil.jniCallbackINTDataArray(new int[]{DUTUtil.DUT_RESULT_SUCCESS, intOrZero(nv("oauth_auth_status"))});
            return nv("oauth_dm_login_info");
        }
    }

    private static int intOrZero(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
