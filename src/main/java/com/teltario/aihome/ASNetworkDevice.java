/*
 * Holds all known data about one network device, typically a router, as public mutable fields.
 * Strings default to empty and numbers to zero or false, so callers can test values such as
 * MacAddress.length() without null checks.
 */
package com.teltario.aihome;

import com.valvibex.DUTUtil.DUTUtil;

public class ASNetworkDevice
{
    /**
     * Null until assigned, so each dutUtil field must be checked before use.
     */
    public DUTUtil dutUtil = null;
    public String dutUtilHostname = "";
    public int dutUtilPort = 0;
    public int dutUtilProtocol = 0;
    public boolean dutUtilUseRemoteConnection = false;

    public String discoveryStatus = "";
    public String connectionStatus = "";

    public String name = "";
    public String type = "";
    public String nickname = "";
    public String hostString = "";
    public int port = 0;
    public String protocol = "";
    public String username = "";
    public String password = "";
    public String ProductID = "";
    /**
     * The launch fragment treats a non-empty value as the router having been identified.
     */
    public String MacAddress = "";
    public String FirmwareVersion = "";
    public String SSID = "";
    /**
     * Unlike the string address fields, this is held as a number.
     */
    public long IPAddress = 0;
    public String NetMask = "";
    public String PrinterInfo = "";
    public String wanIP = "";
    public String isNotDefault = "";

    public String EnableWebDav = "";
    public String EnableAAE = "";
    public String AAEDeviceID = "";

    public String AiHOMEAPILevel = "";
    public String isAsusModel = "";

    public boolean remoteConnectionEnabled = false;
    public String remoteConnectionHostname = "";
    public String remoteConnectionPort = "";
    public String remoteConnectionProtocol = "";

    /**
     * Each JSON string field sits beside the individual setting fields of the same group.
     */
    public String routerAuthenticationJsonString = "";
    public String routerAuthenticationMethod = "";
    public String routerAuthenticationHttpsPort = "";
    public String routerHttpWANAccessJsonString = "";
    public String routerHttpWANAccessEnabled = "";
    public String routerHttpWANAccessMethod = "";
    public String routerHttpWANAccessHttpPort = "";
    public String routerHttpWANAccessHttpsPort = "";
    public String routerDdnsJsonString = "";
    public String routerDdnsEnabled = "";
    public String routerDdnsServiceProvider = "";
    public String routerDdnsHostname = "";

    public ASNetworkDevice()
    {
    }
}
