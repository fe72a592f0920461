package com.valvibex.DUTUtil;

/**
 * One router as discovery (deviceDiscover, deviceDiscovers) or RT_getInfo reports it: the fields of
 * PKT_GET_INFO plus its IPv4 address (as DUTUtil.inetAtoN gives it), the ExtendCap bits (0x08 AiMesh,
 * 0x40 SWCtrlInfo filled, 0x80 no-login web, 0x200 ISP control), the WebDAV and software-control
 * blocks and the app block (ToAppInfo).
 */
public class DUT_PKT_GET_INFO extends PKT_GET_INFO {
	public long IPAddress;
	public short ExtendCap;
	public WebdavInfo WebdavInfo = new WebdavInfo();
	public SWCtrlInfo SWCtrlInfo = new SWCtrlInfo();
	public PKT_TOAPP_INFO ToAppInfo = new PKT_TOAPP_INFO();

	public static class WebdavInfo {
		/** 0 while the router still has its factory settings. */
		public byte isNotDefault;
		public byte EnableWebDav;
	}

	public static class SWCtrlInfo {
		public int AiHOMEAPILevel;
	}
}
