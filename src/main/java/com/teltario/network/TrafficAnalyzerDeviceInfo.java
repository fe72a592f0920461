package com.teltario.network;

/**
 * This class is the first level of device information of network.
 * All the network scanning information are saved in the class.
 */
public class TrafficAnalyzerDeviceInfo {

    /**
     * Both fields start null and are assigned directly, with no format check.
     */
    public String ipAddress;
    public String macAddress;
}
