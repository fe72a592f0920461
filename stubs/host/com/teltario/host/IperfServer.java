/*
 * The router stand-in's iperf3 server (stubs/host): a small iperf-like throughput server at the
 * router's LAN address (a loopback address), started and stopped by RT_setIperf3ServerConfig.
 * One test per connection: the client sends "reverse seconds\n"; with reverse 1 the server sends
 * data for that many seconds, else it reads until the client closes. ShadowIperfManager is its
 * client.
 */
package com.teltario.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public final class IperfServer {
    private static final Map<Integer, ServerSocket> SERVERS = new HashMap<>();

    private IperfServer() {
    }

    /** Listens at host:port; false when the port can't be bound. Already listening: true. */
    public static synchronized boolean start(String host, int port) {
        if (SERVERS.containsKey(port)) {
            return true;
        }
        try {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
            SERVERS.put(port, server);
            Thread accept = new Thread(() -> acceptLoop(server), "iperf-server-" + port);
            accept.setDaemon(true);
            accept.start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static synchronized void stop(int port) {
        ServerSocket server = SERVERS.remove(port);
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread test = new Thread(() -> serve(socket), "iperf-test");
                test.setDaemon(true);
                test.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] request = new BufferedReader(new InputStreamReader(in)).readLine().trim().split(" ");
            boolean reverse = "1".equals(request[0]);
            long end = System.currentTimeMillis() + Long.parseLong(request[1]) * 1000L;
            byte[] buffer = new byte[64 * 1024];
            if (reverse) {
                OutputStream out = s.getOutputStream();
                while (System.currentTimeMillis() < end) {
                    out.write(buffer);
                }
            } else {
                while (in.read(buffer) >= 0) {
                    // the phone's upload: read and dropped
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }
}
