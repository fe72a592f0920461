package com.teltario.natapi;

/**
 * Public field holder handed whole to NatLibInit, NatSetCfg and NatUpdateCfg. The nested UPnP and
 * log settings, and the UPnP user ports, are left null here; the caller allocates them.
 */
public class NatConfig
{
	public static class UpnpCfg
	{
		public int flag;
		public int user_port_count;
		public UsrPort usr_port[];
	}

	public static class UsrPort
	{
		public int local_data;
		public int external_data;
		public int local_ctl;
		public int external_ctl;
	}

	public static class LogCfg
	{
		public int log_file_flags;
		public String log_filename;
		public int log_level;
	}

	public UpnpCfg mUpnpCfg;
	public LogCfg mLogCfg;
	public int instance_id;
	public int force_to_use_ice;
	public int max_calls;
	public String device_id;
	public String device_pwd;
	public int sip_srv_cnt;
	public String sip_srv[];
	public int stun_srv_cnt;
	public String stun_srv[];
	public int use_stun;
	public int turn_srv_cnt;
	public String turn_srv[];
	public int use_turn;
	public int use_tls;
	public int verify_server;
	public int tnl_timeout_sec;
	public int disable_sdp_compress;
	public int bandwidth_KBs_limit;
	public int fast_init;
	public int idle_timeout_sec;
}
