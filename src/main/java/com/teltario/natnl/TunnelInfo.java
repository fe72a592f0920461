/*
 * Holds a callee with its native tunnel id plus status and retry counters, and a thread that
 * checks the tunnel once.
 */
package com.teltario.natnl;

import com.teltario.natapi.NatNativeAPI;

class TunnelInfo {
	public CalleeInfo callee;
	public int tunnelId;
	public int statusCode;
	public int retryCount;

	/**
	 * Each run reads the native tunnel status and closes the callee's tunnel unless it is 200.
	 * Constructing the object does not start this thread.
	 */
	Thread statusChecker = new Thread() {
		@Override
		public void run() {
			NatnlHelper helper = AppGlobalNatnlInstance.getInstance().getHelper();
			if (helper != null) {
				NatnlCfg cfg = NatnlHelper.config;
				int tunnelStatus = NatNativeAPI.NatReadTnlStatus(tunnelId);
				if (tunnelStatus != 200) {
					helper.closeTunnel(callee);
				}
			}
		}
	};

	public TunnelInfo(CalleeInfo callee, int tunnelId) {
		this.callee = callee;
		this.tunnelId = tunnelId;
	}

	CalleeInfo getCallee() {
		return this.callee;
	}
}
