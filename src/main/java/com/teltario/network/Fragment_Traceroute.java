package com.teltario.network;

import com.teltario.network.utils.Command;

/**
 * Traces the route to the host typed in: one echo request per hop with a growing TTL; the router
 * that drops it answers "From <ip>", the host itself answers with its time, which ends the trace.
 */
public class Fragment_Traceroute extends Fragment_HostTool {
    static final int maxHops = 30;

    public Fragment_Traceroute() {
        super(R.layout.fragment_traceroute, R.id.traceroute_result_list);
    }

    public static Fragment_Traceroute newInstance() {
        return new Fragment_Traceroute();
    }

    @Override
    protected void run(String host, String target) {
        for (int ttl = 1; target != null && ttl <= maxHops; ttl++) {
            long start = System.nanoTime();
            String hop = Command.runAndMatch("ping", "-c 1 -W 1 -t " + ttl + " " + target,
                    "(?:\\d+ bytes from|From) ([0-9.]+)[: ].*");
            float ms = (System.nanoTime() - start) / 1000000f;
            TracerouteContainer entry = new TracerouteContainer(hop == null ? "*" : hop, hop == null ? "*" : hop, ms, hop != null);
            addRow(entry.getHostname(), entry.getIp(), entry.getMilliseconds(), entry.isReachable());
            if (target.equals(hop)) {
                break;
            }
        }
    }
}
