/*
 * Plain mutable holder of one tunnel's state: parameters, status codes and text, TURN and STUN
 * state, ports and retry counts.
 */
package com.teltario.natapi;

public class NatTnlInfo
{
    /**
     * Allocates para and retry_count up front, so on a new instance those two are never null,
     * while tnl_ports stays null until it is assigned.
     */
    public NatTnlInfo()
    {
        this.para = new ParaInfo();
        this.retry_count = new NatRetryCount();
    }
    public ParaInfo para;
    public int tnl_port_cnt;
    public String app_data; 
    public int ua_type;
    public int tnl_type;
    public String session_id;
    public String inv_state;
    public String inv_tsx_state;
    public int status_code;
    public String status_text;
    public int tnl_build_spent_sec;
    public String turn_mapped_address;
    public String udp_turn_state;
    public String tcp_turn_state;
    public int turn_last_status;
    public int stun_last_status;
    public String turn_status_text;
    public String stun_status_text;
    public int state;
    public String state_text;
    public NatTnlPort tnl_ports[];
    public NatRetryCount retry_count;
    public int inst_id;
    public int call_id;
}
