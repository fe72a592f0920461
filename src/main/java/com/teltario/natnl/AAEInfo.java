package com.teltario.natnl;

import java.util.ArrayList;
import java.util.List;

/**
 * What the account server's device login returned for the tunnel: the credentials and the SIP,
 * STUN and TURN server lists. enabled is true once NatnlHelper.initialize has taken them.
 */
public class AAEInfo {
    public boolean enabled = false;
    public String cusId = "";
    public String userTicket = "";
    public String deviceId = "";
    public String devicePwd = "";
    public List sipServers = new ArrayList();
    public List stunServers = new ArrayList();
    public List turnServers = new ArrayList();
}
