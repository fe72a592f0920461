/*
 * Holds the WAN connection settings for one configuration: the WAN type code, static IP fields,
 * PPPoE credentials and the DNS choices.
 */
package com.valvibex.aiwizard.newble;

public class WANConfig {
    public int wanType;
    public String staticWanIp;
    public String staticWanGateway;
    public String staticSubMask;
    public String pppoeName;
    public String pppoeKey;
    public String staticDNS1;
    public String staticDNS2;
    public String wanDNSEnableString;
}
