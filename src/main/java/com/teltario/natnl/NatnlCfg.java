package com.teltario.natnl;

import com.teltario.natapi.NatConfig;

/**
 * The tunnel library configuration that NatnlHelper builds: a NatConfig whose UPnP and log
 * settings, and NatnlConfig.threadCount UPnP user ports, are allocated up front.
 */
public class NatnlCfg extends NatConfig {
    public NatnlCfg() {
        this.mUpnpCfg = new UpnpCfg();
        this.mLogCfg = new LogCfg();
        this.mUpnpCfg.usr_port = new UsrPort[NatnlConfig.threadCount];
        for (int i = 0; i < this.mUpnpCfg.usr_port.length; i++) {
            this.mUpnpCfg.usr_port[i] = new UsrPort();
        }
    }
}
