package com.teltario.natnl;

/**
 * The far end of a remote-access tunnel: who to call and how, and what the account server said
 * about it (AppGlobalNatnlInstance.resolveCalleeInfo fills peerName, serverHost, token, region and
 * ipAddress and caches the device ticket in sessionKey/timestamp). The three port arrays must hold
 * NatnlConfig.bufferSize entries before a call is placed.
 */
public class CalleeInfo {
    public String peerName = "";
    public String peerId = "";
    public String userAccount = "";
    public String deviceModel = "";
    public String sessionKey = "";
    // Expiry of sessionKey, epoch seconds; 0 when unknown.
    public long timestamp = 0;
    public String serverHost = "";
    public String token = "";
    public String region = "";
    public String ipAddress = "";
    public boolean isConnected = false;
    public int type = 0;
    public int status = 0;
    public int[] remotePorts;
    public int[] localPorts;
    public int[] mappedPorts;
}
