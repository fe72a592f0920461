/*
 * Wraps a native NAT-tunnelling library: it builds the native config from account data,
 * initializes the library, and opens or closes one tunnel per remote peer. initialize must run
 * first; it fills the shared AAEInfo, then calls buildConfig, setConfig and initLib in that order.
 * The config, API handle and AAEInfo are static, so every NatnlHelper instance shares them while
 * each keeps its own initialized flag and tunnel list. makeCall and closeTunnel keep the tunnel
 * list in step with native calls, and most steps report numeric events to an optional
 * EventListener.
 */
package com.teltario.natnl;

import android.util.Log;

import com.teltario.natapi.CallInfo;
import com.teltario.natapi.NatNativeAPI;
import com.teltario.natapi.NatTnlInfo;
import com.teltario.natapi.NatTnlPort;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

public class NatnlHelper {
    /**
     * Per-instance flag: set by initLib when the native init succeeds or reports already
     * initialized, cleared by a successful deinit and by release.
     */
    private boolean initialized = false;
    /**
     * Static and shared by all instances; the constructor replaces it, and release sets it to
     * null, which also affects other instances.
     */
    static NatnlCfg config;
    static NatNativeAPI nativeApi;
    /**
     * Holds the account and server lists from initialize; its enabled flag makes a second
     * initialize return 0 at once.
     */
    static AAEInfo aaeInfo = new AAEInfo();

    /**
     * One entry per open tunnel, matched by callee peerName; makeCall adds entries and closeTunnel
     * removes them.
     */
    public ArrayList<TunnelInfo> tunnels = new ArrayList<>();
    private EventListener listener;

    public NatnlHelper() {
        initialized = false;
        config = new NatnlCfg();
        nativeApi = new NatNativeAPI();
        aaeInfo = new AAEInfo();
    }

    /**
     * Returns -1 when not initialized or when the API handle is gone, and 60103 without notifying
     * if NatDeinit throws. Otherwise it notifies 60102 on a zero result or 60103 on any other
     * result, but returns the native result, not the event code.
     */
    private int deinit() {
        int retCode = 60103;

        if (!initialized) return -1;

        if (nativeApi == null) return -1;
        int res;
        try {
            res = NatNativeAPI.NatDeinit();
        } catch (Exception e) {
            return retCode;
        }
        try {
            if (res == 0) {
                initialized = false;
                retCode = 60102;
            }
            notifyListener(retCode);
        } catch (Exception e) {
            // a failing listener does not change the result
        }
        return res;
    }

    /**
     * @desc Returns an non-used port within the range of 30000 to 65535
     * @note No guaranteed that it is fully free
     */
    public synchronized static int findFreePort() {
        // The start is 30000 plus 0..35534, so 30000..65534; on a failed bind the next port up is
        // tried, e.g. a start of 41000 that is busy leads to 41001.
        Random ran = new Random();
        int init = 30000 + ran.nextInt(35535);
        int port = init;
        while (true) {
            ServerSocket serSock = null;
            try {
                serSock = new ServerSocket();
                serSock.bind(new InetSocketAddress("0.0.0.0", port));
            } catch (IOException e) {
                e.printStackTrace();
                ++port;
                continue;
            }
            // The socket is closed before returning so the caller can bind the port itself.
            try {
                serSock.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return port;
        }
    }

    /**
     * @desc MD5 encoder, which convert an string to an 128bit(32 character hex-string) MD5 string
     * @return String indicating the 128bit MD5 hash value of string
     */
    public static String md5(String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes uses the platform default charset, so non-ASCII input may hash differently
            // across platforms.
            digest.update(s.getBytes());
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            // A missing MD5 provider ends the whole process instead of returning.
            System.exit(-1);
        }
        byte[] md5Bytes = digest.digest();
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two, giving a
            // leading zero: byte 0x0A gives 266, "10a", then "0a"; byte -1 masks to 255, giving
            // 511, "1ff", then "ff".
            hexValue.append(Integer.toString(val + 0x100, 16).substring(1));
        }
        return hexValue.toString().toUpperCase();
    }

    /**
     * Builds newline-separated key=value text from the native tunnel info, used only for the debug
     * log in makeCall.
     */
    private String describeTnlInfo(NatTnlInfo natTnlInfo) {
        String text = "";
        text += "inst_id=" + String.valueOf(natTnlInfo.inst_id);
        text += "\ncall_id=" + String.valueOf(natTnlInfo.call_id);
        text += "\nstate=" + String.valueOf(natTnlInfo.state);
        text += "\nstatus_code=" + String.valueOf(natTnlInfo.status_code);
        text += "\nua_type=" + String.valueOf(natTnlInfo.ua_type);
        text += "\nsession_id=" + natTnlInfo.session_id;
        text += "\nsession_id=" + String.valueOf(natTnlInfo.tnl_type);
        text += "\napp_data=" + natTnlInfo.app_data;
        text += "\nturn_mapped_address=" + natTnlInfo.turn_mapped_address;
        text += "\ntnl_build_spent_sec=" + natTnlInfo.tnl_build_spent_sec;
        text += "\nstate_text=" + natTnlInfo.state_text;
        text += "\nstatus_text=" + natTnlInfo.status_text;
        text += "\nstun_last_status=" + natTnlInfo.stun_last_status;
        text += "\nstun_status_text=" + natTnlInfo.stun_status_text;
        text += "\nturn_last_status=" + natTnlInfo.turn_last_status;
        text += "\nturn_status_text=" + natTnlInfo.turn_status_text;
        text += "\ntnl_type=" + String.valueOf(natTnlInfo.tnl_type);
        text += "\ninv_state=" + natTnlInfo.inv_state;
        text += "\ninv_tsx_state=" + natTnlInfo.inv_tsx_state;
        text += "\ntcp_turn_state=" + natTnlInfo.tcp_turn_state;
        text += "\nudp_turn_state=" + natTnlInfo.udp_turn_state;
        return text;
    }

    /**
     * Copies NatnlConfig values and, when AAEInfo is enabled, the account and server lists into
     * the shared config; it returns 0 on every path that completes.
     */
    private int buildConfig() {
        config.mUpnpCfg.flag = NatnlConfig.retryBackoff;
        config.force_to_use_ice = NatnlConfig.logLevel;
        config.mLogCfg.log_file_flags = NatnlConfig.minPort;
        config.mLogCfg.log_filename = NatnlConfig.serverAddress;
        config.mLogCfg.log_level = NatnlConfig.maxPort;
        config.max_calls = NatnlConfig.heartbeatInterval;
        if (aaeInfo.enabled) {
            // A fixed domain suffix is appended to the device id to form the account name.
            config.device_id = aaeInfo.deviceId + "@sip.example";
            config.device_pwd = aaeInfo.devicePwd;
            config.sip_srv_cnt = aaeInfo.sipServers.size();
            config.sip_srv = new String[config.sip_srv_cnt];
            for (int i = 0; i < config.sip_srv_cnt; i++) {
                config.sip_srv[i] = (String) aaeInfo.sipServers.get(i);
            }

            config.stun_srv_cnt = aaeInfo.stunServers.size();
            config.stun_srv = new String[aaeInfo.stunServers.size()];
            for (int i = 0; i < config.stun_srv_cnt; i++) {
                config.stun_srv[i] = (String) aaeInfo.stunServers.get(i);
            }
            // STUN use is taken from NatnlConfig only when at least one STUN server was given; an
            // empty list gives 0.
            config.use_stun = config.stun_srv_cnt > 0 ? NatnlConfig.enableRelay : 0;

            config.turn_srv_cnt = aaeInfo.turnServers.size();
            config.turn_srv = new String[config.turn_srv_cnt];
            for (int i = 0; i < config.turn_srv_cnt; i++) {
                config.turn_srv[i] = (String) aaeInfo.turnServers.get(i);
            }
            config.use_turn = config.turn_srv_cnt > 0 ? NatnlConfig.relayPriority : 0;
        }
        config.use_tls = NatnlConfig.connectTimeout;
        config.verify_server = NatnlConfig.readTimeout;
        config.mUpnpCfg.user_port_count = NatnlConfig.threadCount;

        config.tnl_timeout_sec = 30;
        config.disable_sdp_compress = 0;
        config.bandwidth_KBs_limit = 0;
        config.fast_init = 1;
        config.idle_timeout_sec = 300;
        // Each of the four NatnlConfig port arrays and usr_port must have at least user_port_count
        // entries, or this loop throws.
        for (int i = 0; i < config.mUpnpCfg.user_port_count; ++i) {
            config.mUpnpCfg.usr_port[i].local_data = NatnlConfig.stunPorts[i];
            config.mUpnpCfg.usr_port[i].external_data = NatnlConfig.stunPortsAlt[i];
            config.mUpnpCfg.usr_port[i].local_ctl = NatnlConfig.turnPorts[i];
            config.mUpnpCfg.usr_port[i].external_ctl = NatnlConfig.turnPortsAlt[i];
        }

        return 0;
    }

    private int initLib() {
        int res = NatNativeAPI.NatLibInit(config);
        // 60000004 counts as success because errorMessage describes it as the SDK already being
        // initialized.
        initialized = ((res == 0) || (res == 60000004));
        return res;
    }

    private void notifyListener(int event) {
        if (listener != null) {
            this.listener.onEvent(event);
        }
    }

    private int setConfig() {
        int retCode = NatNativeAPI.NatSetCfg(config);
        // Reports 7000001 when the native call returns 0 and 7000002 otherwise.
        notifyListener((retCode == 0) ? 7000001 : 7000002);
        return retCode;
    }

    /**
     * deinit runs first, while the API handle still exists; after this, loadNativeLib returns -1
     * until a new NatnlHelper is constructed.
     */
    public void release() {
        deinit();
        config = null;
        nativeApi = null;
        initialized = false;
    }

    /**
     * Linear scan returning the callee of the first tunnel whose peerName equals the given string,
     * or null.
     */
    public CalleeInfo findTunnel(String hashedAccount) {
        for (TunnelInfo tunnelInfo : this.tunnels) {
            CalleeInfo calleeInfo = tunnelInfo.getCallee();
            if (calleeInfo.peerName.equals(hashedAccount))
                return calleeInfo;
        }
        return null;
    }

    /**
     * Unknown codes give an empty string rather than null.
     */
    public String errorMessage(int errCode) {
        switch (errCode) {
            case 60000000:
                return "Failed to create list.";
            case 60000001:
                return "Failed to create socket, lport of tunnel port may be already in use.";
            case 60000002:
                return "Failed to add object to list.";
            case 60000003:
                return "UAC already called other UAS.";
            case 60000004:
                return "SDK is already initialized, please do de-initialization first.";
            case 60000005:
                return "SDK is not initialized, please do initialization first.";
            case 60000006:
                return "SDK doesn't finish making call process in timeout(defined in natnl_make_call's timeout_sec) period.";
            case 60000007:
                return "IP has changed, must do deinit and init again.";
            case 60000008:
                return "Allocate too many instances.";
            case 60000009:
                return "tunnel timeout.";
            case 60000010:
                return "idle tiemout.";
            case 60000011:
                return "the SDK is de-initializing.";
            case 60000012:
                return "the SDK is initializing.";
            case 60000013:
                return "SDK fails to connect to SIP server with connection timeout.";
            case 60000014:
                return "the instant message is too long. The maximum length is 1024 bytes.";
            case 60000015:
                return "UDT connect failed.";
            case 60000016:
                return "SCTP connect failed.";
            case 70010:
                return "Too many objects of the specified type.";
            default:
                break;
        }
        return "";
    }


    protected int hangupCall(int call_id) {
        int retCode = NatNativeAPI.NatHangupcall(call_id);
        // Reports 60106 on a zero result and 60107 otherwise.
        notifyListener((retCode == 0) ? 60106 : 60107);
        return retCode;
    }

    /**
     * Stops at the first tunnel with the same peerName, hangs up its native call by tunnelId and
     * interrupts its status thread.
     */
    public int closeTunnel(CalleeInfo calleeInfo) {
        for (TunnelInfo tunnelInfo : this.tunnels) {
            if (tunnelInfo.callee.peerName.equals(calleeInfo.peerName)) {
                int respCode = hangupCall(tunnelInfo.tunnelId);
                tunnelInfo.statusChecker.interrupt();
                // Removing inside the for-each is followed directly by return, so the iterator is
                // never advanced after the list changes.
                tunnels.remove(tunnelInfo);
                return respCode;
            }
        }

        // No matching tunnel gives 60107, the same code hangupCall reports for a failed hangup.
        return 60107;
    }

    public boolean disconnect(String hashedAccount) {
        CalleeInfo calleeInfo = findTunnel(hashedAccount);
        if (calleeInfo == null) {
            return false;
        }
        // True only when a tunnel existed and the native hangup returned 0.
        int ret = closeTunnel(calleeInfo);
        return ret == 0;
    }

    public void ensureLibLoaded() {
        if (!initialized) {
            loadNativeLib();
        }
    }

    /**
     * Reads cusid, userticket, deviceid, deviceticket and the comma-separated relayinfo, stuninfo
     * and turninfo entries; a missing list entry makes split throw. relayinfo fills the SIP server
     * list.
     */
    public int initialize(HashMap data) {
        Log.d("NatnlHelper", "aaeInfo.isEnabled " + aaeInfo.enabled);
        if (aaeInfo.enabled)
            return 0;
        aaeInfo.cusId = ((String) data.get("cusid"));
        aaeInfo.userTicket = ((String) data.get("userticket"));
        aaeInfo.deviceId = ((String) data.get("deviceid"));
        aaeInfo.devicePwd = ((String) data.get("deviceticket"));
        String relayInfo = (String) data.get("relayinfo");
        aaeInfo.sipServers.addAll(Arrays.asList(relayInfo.split(",")));
        String stunInfo = (String) data.get("stuninfo");
        aaeInfo.stunServers.addAll(Arrays.asList(stunInfo.split(",")));
        String turnInfo = (String) data.get("turninfo");
        aaeInfo.turnServers.addAll(Arrays.asList(turnInfo.split(",")));
        // enabled is set before buildConfig because buildConfig copies the server lists only when
        // it is true; each failing step below clears it again.
        aaeInfo.enabled = true;

        int initConfig = buildConfig();
        Log.d("NatnlHelper", "initConfig = " + initConfig);
        if (initConfig != 0) {
            aaeInfo.enabled = false;
            return -1;
        }
        int setConfig = setConfig();
        Log.d("NatnlHelper", "setConfig = " + setConfig);
        if (setConfig != 0) {
            aaeInfo.enabled = false;
            return -1;
        }

        int initLib = initLib();
        Log.d("NatnlHelper", "initLib = " + initLib + ", initSuccess = " + initialized);
        if (!initialized) {
            aaeInfo.enabled = false;
            return -1;
        }
        // On success this may be 60000004 rather than 0, since initLib treats both as initialized.
        return initLib;
    }

    public boolean isAaeEnabled() {
        return aaeInfo.enabled;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Compares the argument against each callee peerName, not against a tunnel id.
     */
    public boolean hasTunnel(String tunnelId) {
        for (TunnelInfo tunnelInfo : this.tunnels) {
            if (tunnelInfo.getCallee().peerName.equals(tunnelId))
                return true;
        }
        return false;
    }

    public int loadNativeLib() {
        if (nativeApi == null)
            return -1;
        // Returns 0 whatever the load does; only a null handle gives -1.
        nativeApi.LoaAndroidNatLib();
        return 0;
    }

    public interface EventListener {
        void onEvent(int event);
    }

    /***
     * create the tunnel object and related checker
     * @param callee tunnel obj to create
     * @return 0: success or tunnel already existing, otherwise the corresponding value from NatMakeCall().
     */
    public synchronized int makeCall(CalleeInfo callee) {
        // A peer that already has a tunnel gets the same 60104 event and 0 return as a new tunnel.
        if (hasTunnel(callee.peerName)) {
            notifyListener(60104);
            Log.d("NatnlHelper", "The tunnel " + callee.peerName
                    + " already existed in tunnelList");
            return 0;
        }

        Log.d("NatnlHelper", "Try to make call to callee " + callee.peerName);
        CallInfo callInfo = new CallInfo();
        // NatnlConfig.bufferSize sets the port count, so the callee's remotePorts, localPorts and
        // mappedPorts must each have at least that many entries.
        callInfo.tnl_port_cnt = NatnlConfig.bufferSize;
        // SCTP is requested only when the callee is marked connected.
        callInfo.use_sctp = !callee.isConnected ? 0 : 1;
        callInfo.use_dtls = callee.type;

        NatTnlPort[] tnl_ports = new NatTnlPort[callInfo.tnl_port_cnt];
        for (int k = 0; k < callInfo.tnl_port_cnt; k++) {
            // Each local port is taken from remotePorts and each remote port from localPorts at
            // the same index, with the priority from mappedPorts.
            String lport = String.valueOf(callee.remotePorts[k]);
            String rport = String.valueOf(callee.localPorts[k]);
            int qos_priority = callee.mappedPorts[k];
            tnl_ports[k] = new NatTnlPort();
            tnl_ports[k].lport = lport;
            tnl_ports[k].rport = rport;
            tnl_ports[k].qos_priority = qos_priority;
            Log.d("NatnlHelper", "lport=" + lport + ", rport=" + rport +
                    ", qos_priority=" + String.valueOf(qos_priority));
        }
        callInfo.tnl_ports = tnl_ports;

        callInfo.CalleeID = callee.peerName;
        // Reads the static config, so this needs a constructed helper whose config release has not
        // cleared.
        callInfo.instance_id = config.instance_id;
        callInfo.timeout = 100;
        callInfo.caller_device_pwd = callee.sessionKey;
        NatTnlInfo natTnlInfo = new NatTnlInfo();
        int retCode = NatNativeAPI.NatMakeCall(callInfo, natTnlInfo);
        Log.d("NatnlHelper",
                "Finish make call and the struct of return NatTnlInfo is "
                        + describeTnlInfo(natTnlInfo));
        // The tunnel is recorded only on success; tunnelId comes from the returned call_id and is
        // what closeTunnel later passes to hangupCall.
        if (retCode == 0) {
            TunnelInfo tunnelInfo = new TunnelInfo(callee,
                    callInfo.ReturnCallID);
            callee.status = tunnelInfo.statusCode = natTnlInfo.tnl_type;
            tunnelInfo.retryCount = natTnlInfo.ua_type;
            tunnelInfo.tunnelId = natTnlInfo.call_id;
            tunnelInfo.callee = callee;
            tunnels.add(tunnelInfo);
            // The status thread starts only after the tunnel is in the list, so hasTunnel and
            // findTunnel already see it.
            tunnelInfo.statusChecker.start();
        }
        // Reports 60105 on failure and 60104 on success; the native result is returned unchanged.
        notifyListener((retCode != 0) ? 60105 : 60104);
        return retCode;
    }
}
