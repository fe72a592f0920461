package com.teltario.network;

/**
 * This class is the information of one hop (or one DNS answer) in a result list.
 */
class TracerouteInfo {

    String hostName;        // The host name of the hop
    String ipAddress;       // The ip address of the hop
    float responseTime;     // The response time in ms
    boolean success;        // Whether the hop answered

    public TracerouteInfo(String hostName, String ipAddress, float responseTime, boolean success) {
        this.hostName = hostName;
        this.ipAddress = ipAddress;
        this.responseTime = responseTime;
        this.success = success;
    }
}
