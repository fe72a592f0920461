/*
 * The router stand-in's part for com.teltario.aihome.iperf3.IperfManager, the Java side of the
 * native library iperf3-jni (throughput test): the client natives the app calls, as a real
 * throughput run against IperfServer (the router stand-in's iperf3 server, at a loopback address).
 * Both protocol settings are measured over one TCP stream. A run that can't reach the server
 * answers -1 (iperf3's error return) and reports the reason to the callback.
 */
package com.teltario.host;

import com.teltario.aihome.iperf3.IperfManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.teltario.aihome.iperf3.IperfManager", isInAndroidSdk = false)
public class ShadowIperfManager {
    private static final AtomicLong HANDLES = new AtomicLong(1);

    private String host = "";
    private int port;
    private int duration = 10;
    private boolean reverse;
    private double mbps;
    private String error = "";

    @Implementation
    protected long nativeCreateTest() {
        return HANDLES.getAndIncrement();
    }

    @Implementation
    protected void nativeDestroyTest(long handle) {
    }

    @Implementation
    protected void nativeSetDefaults(long handle) {
        duration = 10;
        reverse = false;
        mbps = 0;
    }

    @Implementation
    protected void nativeSetClientMode(long handle, String serverAddress, int serverPort) {
        host = serverAddress;
        port = serverPort;
    }

    @Implementation
    protected void nativeSetDuration(long handle, int seconds) {
        duration = seconds;
    }

    /**
     * Ignored: every run uses one socket, where an iperf3 client would open this many parallel
     * streams.
     */
    @Implementation
    protected void nativeSetNumStreams(long handle, int streams) {
    }

    @Implementation
    protected void nativeSetReverse(long handle, boolean value) {
        reverse = value;
    }

    @Implementation
    protected void nativeSetProtocol(long handle, int protocol) {
    }

    @Implementation
    protected void nativeSetJsonOutput(long handle, boolean json) {
    }

    @Implementation
    protected void nativeSetTempTemplate(long handle, String template) {
    }

    @Implementation
    protected int nativeRunClient(long handle) {
        long bytes = 0;
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 3000);
            OutputStream out = socket.getOutputStream();
            out.write(((reverse ? "1" : "0") + " " + duration + "\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            byte[] buffer = new byte[64 * 1024];
            if (reverse) {
                InputStream in = socket.getInputStream();
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    bytes += n;
                }
            } else {
                long end = System.currentTimeMillis() + duration * 1000L;
                while (System.currentTimeMillis() < end) {
                    out.write(buffer);
                    bytes += buffer.length;
                }
            }
        } catch (IOException e) {
            error = "unable to connect to server: " + e.getMessage();
            mbps = 0;
            return -1;
        }
        // The clock starts before connect, so connection setup time counts against the reported
        // rate.
        double seconds = Math.max((System.nanoTime() - start) / 1e9, 0.001);
        mbps = bytes * 8 / seconds / 1e6;
        return 0;
    }

    @Implementation
    protected void nativeRunClientWithCallback(long handle, IperfManager.IperfCallback callback) {
        if (nativeRunClient(handle) != 0) {
            callback.onError(error);
        }
    }

    @Implementation
    protected double nativeGetTotalBandwidthMbps(long handle) {
        return mbps;
    }
}
