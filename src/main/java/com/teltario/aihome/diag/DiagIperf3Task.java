package com.teltario.aihome.diag;

import android.os.Handler;
import android.os.Looper;

import com.teltario.aihome.iperf3.IperfManager;
import com.teltario.aihome.model.DiagnosticNodeInfo;
import com.teltario.aihome.model.IperfTestResult;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * iperf3 between a router and this phone: the router's iperf3 server is started through
 * setIperf3ServerConfigInThread (on an RE, in a session signed in to it first), the phone runs
 * the client (IperfManager), then the server is stopped. DOWNLOAD has the router send (reverse mode), UPLOAD the phone.
 * <p>
 * As in DiagCdIperfTask, finished commits are handled in isCancellable(), which the view model
 * calls on every engine tick.
 * </p>
 * <ul>
 *   <li>RE sign-in, server start or stop commit not done in 30s, or refused → API_FAILED</li>
 *   <li>Client run failed (server unreachable) → the code's ErrorType, after the stop</li>
 * </ul>
 */
public class DiagIperf3Task extends DiagTask {

    private enum Phase { IDLE, SIGN_IN_RE, START_SERVER, RUN_CLIENT, STOP_SERVER }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Phase     phase         = Phase.IDLE;
    private ASCommit  pendingCommit = null;
    // Set when the client run failed; reported once the server is stopped.
    private ErrorType clientError   = null;

    private final Runnable commitWatchdog = () -> {
        if (getState() != State.RUNNING) return;
        fail(ErrorType.API_FAILED);
    };

    public DiagIperf3Task(DiagIperf3Config config) {
        super(config);
    }

    private DiagIperf3Config getIperfConfig() {
        return (DiagIperf3Config) config;
    }

    // The router end of the pair: the node that is not the phone.
    private DiagnosticNodeInfo serverNode() {
        return config.srcNode.getNodeType() == DiagnosticNodeInfo.NodeType.PHONE ? config.dstNode : config.srcNode;
    }

    private DiagnosticNodeInfo phoneNode() {
        return serverNode() == config.srcNode ? config.dstNode : config.srcNode;
    }

    @Override
    protected void execute() {
        if (device == null) { fail(ErrorType.NOT_SUPPORTED); return; }
        String ip = serverNode().getIp();
        if (ip == null || ip.isEmpty()) { fail(ErrorType.INVALID_CONFIG); return; }
        if (serverNode().isCAP()) { sendServerAction("1", Phase.START_SERVER); return; }
        // An RE's server is started in its own session: signed in first, then the start is sent.
        phase         = Phase.SIGN_IN_RE;
        pendingCommit = device.getDeviceByMac(serverNode().getMac()).signIn();
        handler.postDelayed(commitWatchdog, 30_000);
    }

    @Override
    protected void onCancelled() {
        phase         = Phase.IDLE;
        pendingCommit = null;
        handler.removeCallbacks(commitWatchdog);
    }

    // "1" starts, "0" stops the server on the router node (the CAP itself or an RE by MAC).
    private void sendServerAction(String action, Phase next) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("iperf3_svr_port", getIperfConfig().port);
            cmd.put("iperf3_action", action);
        } catch (JSONException ignored) {}
        ASDevice target = serverNode().isCAP() ? device : device.getDeviceByMac(serverNode().getMac());
        phase         = next;
        pendingCommit = target.setIperf3ServerConfigInThread(cmd);
        if (pendingCommit == null) { fail(ErrorType.API_FAILED); return; }
        handler.postDelayed(commitWatchdog, 30_000);
    }

    @Override
    public boolean isCancellable() {
        if (getState() != State.RUNNING) return false;
        ASCommit c = pendingCommit;
        if (c == null || c.state != 2) return false;
        c.state = 3;
        pendingCommit = null;
        handler.removeCallbacks(commitWatchdog);
        switch (phase) {
            case SIGN_IN_RE:   if (c.result != 1) fail(ErrorType.API_FAILED); else sendServerAction("1", Phase.START_SERVER); break;
            case START_SERVER: onServerStarted(c); break;
            case STOP_SERVER:  onServerStopped();  break;
            default: break;
        }
        return true;
    }

    private void onServerStarted(ASCommit c) {
        if (c.result != 1) { fail(errorTypeFromCode(c.result)); return; }
        phase = Phase.RUN_CLIENT;
        DiagIperf3Config cfg = getIperfConfig();
        String host = serverNode().getIp();
        boolean reverse = cfg.direction == IperfTestResult.Direction.DOWNLOAD;
        // The client blocks for the whole test, so it runs on its own thread.
        new Thread(() -> {
            IperfManager manager = new IperfManager();
            int ret = -1;
            double mbps = 0;
            if (manager.initialize()) {
                manager.setClientMode(host, cfg.port, cfg.durationSeconds, 1, reverse);
                manager.setProtocol(cfg.protocol == IperfTestResult.Protocol.TCP ? 1 : 2);
                ret = manager.runClientBlocking();
                mbps = manager.getTotalBandwidthMbps();
            }
            manager.destroyTest();
            final int code = ret;
            final double speed = mbps;
            handler.post(() -> onClientDone(code, speed));
        }, "iperf3-client").start();
    }

    private void onClientDone(int code, double mbps) {
        if (getState() != State.RUNNING) return;
        if (code == 0) {
            DiagIperf3Config cfg = getIperfConfig();
            result = new IperfTestResult.Builder()
                    .protocol(cfg.protocol)
                    .direction(cfg.direction)
                    .clientMac(phoneNode().getMac())
                    .serverMac(serverNode().getMac())
                    .avgSpeed(Math.round(mbps * 10) / 10.0)
                    .build();
        } else {
            clientError = errorTypeFromCode(code);
        }
        sendServerAction("0", Phase.STOP_SERVER);
    }

    private void onServerStopped() {
        if (clientError != null) { fail(clientError); return; }
        complete();
    }
}
