/*
 * Mutable holder for one discovered host's address, names, latency, status and an untyped list of
 * services.
 */
package com.teltario.network;

import java.util.ArrayList;

public class DiscoveryHostInfo {
    public int status = 0;

    public String ipAddress = "";
    public String hostName = null;
    public String macAddress = "00:00:00:00:00:00";
    public String deviceName = "Unknown";
    public int pingLatency = 0;

    public ArrayList services = new ArrayList<>();
}
