package com.teltario.engine;

/**
 * One port forwarding rule of the router: the service name, the source (remote) address allowed,
 * the external port range, the LAN address and port it goes to, and the protocol. protocol holds
 * the router's value (an index such as "0" or a name such as "BOTH"); protocolIndex, when not
 * empty, is the index into the protocol names. Strings start as "".
 */
public class ASPortForwarding {
    public String serviceName = "";
    public String sourceTarget = "";
    public String portRange = "";
    public String localIp = "";
    public String localPort = "";
    public String protocol = "";
    public String protocolIndex = "";
}
