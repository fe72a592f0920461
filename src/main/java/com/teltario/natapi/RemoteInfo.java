/*
 * Plain mutable holder of a remote peer's device ID, version and address.
 */
package com.teltario.natapi;

public class RemoteInfo
{
	public String device_id;
	public String version;
	public String address;
}
