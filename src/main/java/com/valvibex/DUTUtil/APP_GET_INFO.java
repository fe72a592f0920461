package com.valvibex.DUTUtil;

/**
 * The answer of RT_getInfo: the router's discovery packet.
 */
public class APP_GET_INFO {
	public DUT_PKT_GET_INFO DutPktGetInfo = new DUT_PKT_GET_INFO();
}
