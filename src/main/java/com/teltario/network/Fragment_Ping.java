package com.teltario.network;

import com.teltario.network.utils.Command;

/**
 * Pings the host typed in, four echo requests one after another, each reply (or loss) listed with
 * its time.
 */
public class Fragment_Ping extends Fragment_HostTool {
    static final int pingCount = 4;

    public Fragment_Ping() {
        super(R.layout.fragment_ping, R.id.ping_result_list);
    }

    public static Fragment_Ping newInstance() {
        return new Fragment_Ping();
    }

    @Override
    protected void run(String host, String ip) {
        for (int i = 0; i < pingCount; i++) {
            // "64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.025 ms"
            String time = ip == null ? null : Command.runAndMatch("ping", "-c 1 -W 1 " + ip, ".*time=([0-9.]+) ms.*");
            addRow(host, ip == null ? "" : ip, time == null ? 0 : Float.parseFloat(time), time != null);
        }
    }
}
