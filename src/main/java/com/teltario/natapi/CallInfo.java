/*
 * Plain mutable holder of call parameters: callee and user IDs, a timeout, tunnel ports with a
 * separate count, and int flags.
 */
package com.teltario.natapi;

public class CallInfo
{
    public int instance_id;
    public String CalleeID;
    public String UserID;
    public String caller_device_pwd;
    public int timeout;
    public NatTnlPort tnl_ports[];
    public int tnl_port_cnt;
    public int use_dtls;
    public int use_sctp;
    public int ReturnCallID;
}
