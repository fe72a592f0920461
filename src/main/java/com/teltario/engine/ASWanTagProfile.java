package com.teltario.engine;

/**
 * One IPTV/VoIP VLAN profile of the router (an ISP's switch_* settings) and what the setup adds
 * to it: the WAN static address of a Movistar-style triple VLAN and the IPTV bridge DNS. Strings
 * start as "".
 */
public class ASWanTagProfile {
    public String profileKey = "";
    public String profileName = "";
    public String switchWantag = "";
    public String switchStbX = "";
    public String iptvPort = "";
    public String voipPort = "";
    public String bridgePort = "";
    public String switchWan0TagId = "";
    public String switchWan0Prio = "";
    public String switchWan1TagId = "";
    public String switchWan1Prio = "";
    public String switchWan2TagId = "";
    public String switchWan2Prio = "";
    public String wanIpAddr = "";
    public String wanNetmask = "";
    public String wanGateway = "";
    public String wanDns1 = "";
    public String wanDns2 = "";
    public String iptvDnsEnable = "";
    public String iptvDns1 = "";
    public String iptvDns2 = "";
}
