package com.teltario.natapi;

/**
 * One tunnel port pair handed to the native calls: the local and remote port as text and the QoS
 * priority of the pair.
 */
public class NatTnlPort
{
	public String lport;
	public String rport;
	public int qos_priority;
}
