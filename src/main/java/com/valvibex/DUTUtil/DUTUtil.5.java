package com.valvibex.DUTUtil;

import java.util.ArrayList;

/**
 * Static Java front end for native bindings. Results come back either as a native return value or
 * through the jniCallback methods below, which write static fields that the wrappers read once the
 * native call returns.
 */
public class DUTUtil
{
	/**
	 * Native bindings. Every call in this group takes the caller's model_id as its first argument
	 * and returns either a status int or a String from the native side.
	 */
	static native String DUT_RT_get_ASUS_NEW_EULA(long model_id);
	static native String DUT_RT_get_ASUS_PP(long model_id);
	static native String DUT_RT_get_TM_EULA(long model_id);
	static native String DUT_RT_linkInternetStatus(long model_id);
	static native String DUT_RT_liveUpdate_CheckResult(long model_id);
	static native int DUT_RT_liveUpdate_CheckSecurity(long model_id);
	static native int DUT_RT_liveUpdate_CheckUpdate(long model_id);
	static native int DUT_RT_liveUpdate_DoUpgrade(long model_id);
	static native String DUT_RT_liveUpdate_GetReleaseNote(long model_id);
	static native int DUT_RT_liveUpdate_SetFWPath(long model_id, int jSourceType);
	static native String DUT_RT_queryRestartServices(long model_id);
	static native int DUT_RT_restartService(long model_id);
	static native String DUT_RT_securityAssessment(long model_id);
	static native int DUT_RT_sendFeedbackMailToFRS(String mail_list);
	static native int DUT_RT_setACSDPauseTimes(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setAFCEnable(long model_id, int jConfig_int);
	static native String DUT_RT_setAFCLocation(long model_id, String pdata);
	static native int DUT_RT_setAiProtectionFilter(long model_id, int jEnable, String jSym);
	static native int DUT_RT_setAiProtectionInfectedEventNoticeState(long model_id, String jIP);
	static native int DUT_RT_setAppManageState(long model_id, int jConfig_int);
	static native int DUT_RT_setArkContentFilter(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setArkMigrationDone(long model_id);
	static native int DUT_RT_setAuthChangeLoginAccount(long model_id, String jConfig_username, String jConfig_oldpass, String jConfig_newpass, String jConfig_username_extra, int jConfig_flag);
	static native int DUT_RT_setAutoChannelSelDFS(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setAutoFWUpdatePauseTimes(long model_id, int jConfig_int);
	static native int DUT_RT_setAutoWanDetectState(long model_id, int jConfig_int);
	static native int DUT_RT_setBandwidthMonitorMode(long model_id, int jConfig_int);
	static native int DUT_RT_setBlockAllDeviceState(long model_id, int jConfig_int);
	static native int DUT_RT_setCFGSyncPauseTimes(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setCNBoostModeEnable(long model_id, int jConfig_int);
	static native int DUT_RT_setChangeLocationCode(long model_id, String jConfig);
	static native int DUT_RT_setChannelSpec(long model_id, String jConfig);
	static native int DUT_RT_setClearAllSDNRuleList(long model_id, String jConfig);
	static native int DUT_RT_setClientListFamilyGroup(long model_id, int jMode, String jMacList);
	static native int DUT_RT_setClientListIcon(long model_id, String jMac, int jIconType, int jBase64orEnc, byte[] pIcon_data);
	static native int DUT_RT_setClientListName(long model_id, String jMacName);
	static native int DUT_RT_setConnDiagRemoteLog(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setDDNSConfig(long model_id, String jConfig);
	static native int DUT_RT_setDDNSDeRegister(long model_id);
	static native int DUT_RT_setDDNSService(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setDNSConfig(long model_id, String jConfig);
	static native int DUT_RT_setDNSDPIAnalysisState(long model_id, int jConfig_int);
	static native int DUT_RT_setDNSFilterConfig(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_setDNSoverTLSConfig(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setDelClientData(long model_id, String jConfig);
	static native int DUT_RT_setDelProvisionPincode(long model_id);
	static native int DUT_RT_setDiagnosticLog(long model_id, String jConfig);
	static native int DUT_RT_setDiagnosticLogOnce(long model_id, String jConfig);
	static native int DUT_RT_setDualWanConfig(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setELinkModeDisable(long model_id);
	static native int DUT_RT_setEnableBandwidth160M(long model_id, String jConfig);
	static native int DUT_RT_setEnableExistWiFiNotice(long model_id, int jConfig_int);
	static native int DUT_RT_setEnableNewWiFiNotice(long model_id, int jConfig_int);
	static native int DUT_RT_setEnergySavingConfig(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setEnergySavingSchedType(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setEnergySavingSchedule(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setEthernetPoeConfig(long model_id, String jConfig);
	static native int DUT_RT_setFTPAnonymousLogin(long model_id, int jConfig_int);
	static native int DUT_RT_setFTPService(long model_id, String jConfig);
	static native int DUT_RT_setFWAutoUpdateState(long model_id, int jConfig_int);
	static native int DUT_RT_setFeedbackMail(long model_id, String jConfig);
	static native int DUT_RT_setGearUPBoosterState(long model_id, int jConfig_int);
	static native int DUT_RT_setGroupTimeQuotaProfileList(long model_id, String jConfig);
	static native int DUT_RT_setGuestWireless(long model_id, int index, int is5G, String nvramlist);
	static native int DUT_RT_setGuestWirelessExt(long model_id, int index, int is5G, String nvramlist);
	static native int DUT_RT_setHighEfficiencyFrame(long model_id, String jConfig);
	static native int DUT_RT_setHttpProtocol(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setHttpWANAccess(long model_id, String jConfig);
	static native int DUT_RT_setIPV6Config(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_setIPV6Type(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setIperf3ClientConfig(long model_id, String jConfig);
	static native int DUT_RT_setIperf3ServerConfig(long model_id, String jConfig);
	static native int DUT_RT_setLANConfig(long model_id, String jConfig);
	static native int DUT_RT_setLANIPTVConfig(long model_id, String jConfig);
	static native int DUT_RT_setLANIPTVMovistarConfig(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_setLEDNightModeSchedule(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setLEDSchedule(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setMacFilter(long model_id, String jConfig);
	static native int DUT_RT_setMacFilterList(long model_id, String jConfig);
	static native int DUT_RT_setMacFilterMode(long model_id, String jConfig);
	static native int DUT_RT_setManuallyAssignIP(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setMediaBridgeModeConfig(long model_id, String jConfig);
	static native int DUT_RT_setMobileModemReboot(long model_id);
	static native int DUT_RT_setMobileModemReset(long model_id);
	static native int DUT_RT_setMobileRoamingISP(long model_id);
	static native int DUT_RT_setMobileSIMPinCode(long model_id, String jConfig);
	static native int DUT_RT_setMobileSIMVerify(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setNVRAM(long model_id, String name, String value, String window_name);
	static native int DUT_RT_setNotificationStatus(long model_id, String jConfig_conf_s1, String jConfig_conf_s2, int jConfig_int);
	static native int DUT_RT_setOAuthBindingData(long model_id, String jData);
	static native int DUT_RT_setOpenNATList(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setOperationMode(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setPPTPServer(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_setParamsDebugTest(long model_id, String jConfig);
	static native int DUT_RT_setParentalControl(long model_id, String jConfig);
	static native int DUT_RT_setParentalControlReward(long model_id, String jConfig);
	static native int DUT_RT_setPortForward(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setPrimaryWanPortType(long model_id, String jConfig);
	static native int DUT_RT_setQOSGeForceNowState(long model_id, String jConfig);
	static native int DUT_RT_setQOSGeForceNowUpnpState(long model_id, int jConfig_int);
	static native int DUT_RT_setQOSMobileDevModeClientList(long model_id, String jConfig);
	static native int DUT_RT_setQOSMobileGameModeClientList(long model_id, String jConfig);
	static native int DUT_RT_setQRCodeAuthForWebLogin(long model_id, String jConfig);
	static native int DUT_RT_setQoEAdaptive(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_setQoEBandwidthLimiter(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setQoS(long model_id, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setQoSAdaptive(long model_id, int jConfig_int, long jConfig_c_int_1, long jConfig_c_int_2, String jConfig_conf_s);
	static native int DUT_RT_setQoSBandwidthLimiter(long model_id, String jConfig);
	static native int DUT_RT_setQoSServiceROGFirst(long model_id, String jConfig_conf_s, int jConfig_int);
	static native int DUT_RT_setQoSTraditional(long model_id, String jConfig);
	static native int DUT_RT_setQoSTraditionalBandwidth(long model_id, long jConfig_c_int_1, long jConfig_c_int_2);
	static native int DUT_RT_setRebootSchedule(long model_id, int rec_index, int week_day_bits, String time_value_str);
	static native int DUT_RT_setRepeaterConfig(long model_id, String jNetworkId);
	static native int DUT_RT_setRestartServices(long model_id, String window_name);
	static native int DUT_RT_setRoamingAssist(long model_id, String jConfig);
	static native int DUT_RT_setSDNAllRuleList(long model_id, String jConfig);
	static native int DUT_RT_setSDNIOTLegacy(long model_id, String jConfig);
	static native int DUT_RT_setSambaService(long model_id, String jConfig);
	static native int DUT_RT_setSecurity(long model_id, String inputObj);
	static native int DUT_RT_setSecurityAutoUpdateState(long model_id, int jConfig_int);
	static native int DUT_RT_setServiceNoticeState(long model_id, String jConfig_conf_s, int jConfig_int1, int jConfig_int2);
	static native int DUT_RT_setSmartConnect(long model_id, int jConfig_int);
	static native int DUT_RT_setTelnet(long model_id, String jConfig);
	static native int DUT_RT_setTimeZoneInfo(long model_id, String jCmd);
	static native int DUT_RT_setTrafficAnalyze(long model_id, String jConfig);
	static native int DUT_RT_setVPNIGConfig(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setVPNServ_DelWGSClientList(long model_id, int jConfig_int1, int jConfig_int2);
	static native String DUT_RT_setVPNServ_EnableIGGuest(String jConfig);
	static native int DUT_RT_setVPNServ_IGGuestConfig(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setVPNServ_IPSECClientList(long model_id, String jConfig);
	static native int DUT_RT_setVPNServ_SiteToSiteSharelinkEnable(long model_id, String jConfig);
	static native int DUT_RT_setVPNServ_WGSClientListName(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_setVPNServ_WGSConfig(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setWANRealIPReDetect(long model_id);
	static native int DUT_RT_setWISPModeConfig(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_setWISPPreAuthPAP(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setWISPWLCProfileList(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setWakeOnLanList(long model_id, String jConfig);
	static native int DUT_RT_setWanDHCP(long model_id, int jWanUnit, String jUsername, String jHostname);
	static native int DUT_RT_setWanDSLite(long model_id, int jInet6Mode, int jWanUnit,
										  String jnvramList);
	static native int DUT_RT_setWanMACAddress(long model_id, int enable_flag, String mac_range);
	static native int DUT_RT_setWanPPPoE(long model_id, int jWanUnit, String jUsername, String jPassword);
	static native int DUT_RT_setWanPPTPL2TP(long model_id, int jWanUnit, String jServerIp, int jmMPPEenabled,
											String jUsername, String jPassword, String jHostname,
											int jServiceDisabled, String jMac, String jIp,
											String jNetmask, String jGateway);
	static native int DUT_RT_setWanStaticIP(long model_id, int jWanUnit, String jIp, String jMask,
											String jGateway, String jDNS1, String jDNS2);
	static native int DUT_RT_setWanType(long model_id, int jOldType, int jNewType);
	static native int DUT_RT_setWanUSBTetheringEnable(long model_id, int jConfig_int);
	static native int DUT_RT_setWanUpDown(long model_id, int jWanUnit, int jUpDown);
	static native int DUT_RT_setWebdavService(long model_id, int jConfig_int1, int jConfig_int2, int jConfig_int3);
	static native int DUT_RT_setWifi7AdvancedSettings(long model_id, String jConfig);
	static native int DUT_RT_setWifi7EnableState(long model_id, String jConfig);
	static native int DUT_RT_setWifi7MLOState(long model_id, int jConfig_int);
	static native int DUT_RT_setWifi7SDNLegacy(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setWifi7SDNMLOEnable(long model_id, String jConfig);
	static native int DUT_RT_setWifi7SDNMainFHBH(long model_id, int jConfig_int, String jConfig);
	static native int DUT_RT_setWireless11bMode(long model_id, int jConfig_int);
	static native int DUT_RT_setWirelessBandwidth(long model_id, String jConfig);
	static native int DUT_RT_setWirelessConfig(long model_id, String inputObj);
	static native int DUT_RT_setWirelessDFS(long model_id, int jConfig_int);
	static native int DUT_RT_setWirelessGuardMode(long model_id, int jConfig_int);
	static native int DUT_RT_setWirelessOffSchedule(long model_id, String jConfig);
	static native int DUT_RT_setWirelessOutdoorMode(long model_id, int jConfig_int);
	static native int DUT_RT_setWirelessTxPower(long model_id, String jConfig);
	static native int DUT_RT_setWirelessWPS(long model_id, String jConfig);
	static native int DUT_RT_set_ASUS_EULA(long model_id, String jConfig_conf_s);
	static native int DUT_RT_set_ASUS_NEW_EULA(long model_id, String jCmd);
	static native int DUT_RT_set_ASUS_PP(long model_id, String jCmd);
	static native int DUT_RT_set_TM_EULA(long model_id, String jCmd);
	static native int DUT_RT_startAPList(long model_id);
	static native int DUT_RT_startSingleService(long model_id, String jConfig);
	static native int DUT_RT_startWanDetect(long model_id);
	static native int DUT_RT_startWanDetectV6Plus(long model_id);
	static native int DUT_RT_startWirelessWPS(long model_id, String wpspin);
	static native int DUT_RT_syslog_Download(long model_id, String window_name, String fw_ql_ver);
	static native int DUT_RT_systemReboot(long model_id);
	static native String DUT_RT_totalWanIf(long model_id);
	static native String DUT_RT_totalWirelessIf(long model_id);
	static native int DUT_RT_updateClientList(long model_id);
	static native int DUT_RT_updateNetworkMap(long model_id);
	static native int DUT_RT_updateVPNClient(long model_id, int jConfig_int1, int jConfig_int2, String jConfig);
	static native int DUT_RT_updateWANMap(long model_id);
	static native int DUT_RT_uploadAllClientIconFile(long model_id, String jConfig_conf_s1, String jConfig_conf_s2);
	static native int DUT_RT_uploadOpenVPNProfile(long model_id, String jConfig, int jConfig_attr);
	static native int DUT_RT_usbEject(long model_id, String jConfig);
	static native String DUT_RT_usbInfo(long model_id);
	static native String DUT_RT_usbIsExist(long model_id);
	static native int DUT_RT_wol(long model_id, String mac_addr_str);

	static native int DUT_changeLoginAccount(long model_id, String jUsername, String jPassword);
	static native int DUT_checkPAPAuth(long model_id, int usessl, int port, Object rAPList);
	static native int DUT_checkPAPAuthResult(long model_id);
	static native int DUT_detectPAPConnected(long model_id);
	static native int DUT_getAPList(long model_id, Object rAPList);
	static native int DUT_getRadioOnOff(long model_id, int jBand);
	static native int DUT_linkQuality(long model_id);
	static native int DUT_setRadioOnOff(long model_id, int jBand, int jOnOff);
	static native int DUT_setupClientMode(long model_id, Object wireless_info, Object security_info, String jNetworkId, String jSSID);
	static native int DUT_setupRepeater(long model_id, Object repeat_configs, Object wireless_info, Object security, Object lan_info, String jNetworkId, String jSite);

	//////////////////////
	// native to java
	//////////////////////
	static private int glbRetValue = -1;
	/**
	 * Holds multi-value callback results. A wrapper that reads it allocates it first, so each call
	 * starts from fresh defaults instead of values left by an earlier call.
	 */
	static private int glbRetIntValueArray[];

	/**
	 * Called from native code while a wrapper's native call is running. The wrapper reads
	 * glbRetValue after that call returns, so a wrapper sees only what is written in this window.
	 */
	static public void jniCallbackINTData(int halt)
	{
		glbRetValue = halt;
	}

	/**
	 * Called from native code to return several ints at once. glbRetIntValueArray must already be
	 * allocated by the calling wrapper, or the length read below throws NullPointerException.
	 */
	static public void jniCallbackINTDataArray(int[] valArray)
	{
		int loopMax;
		// Copies no more than the shorter of the two arrays. With the two-slot array and a
		// callback of {3, 7, 9}, slots become {3, 7} and 9 is dropped. With a callback of {3},
		// slot 1 keeps its default 0.
		if (valArray.length > glbRetIntValueArray.length)
			loopMax = glbRetIntValueArray.length;
		else
			loopMax = valArray.length;
		
		for (int i=0; i < loopMax; i++) 
			glbRetIntValueArray[i] = valArray[i];
	}
	//////////////////////////////////////////////////////////////////
	// utils /////////////////////////////////////////////////////////
	static public int RT_Config_getDecodeData(String jCGIexec, String jConfig, StringBuilder readback)
	{
		// Resets the shared result to -1 first. If the native side never calls back, this wrapper
		// returns -1 rather than a value left over from an earlier call.
		glbRetValue = -1;
		// The returned String is appended, not assigned, so any text already in readback stays in
		// front of it. A null return appends the four characters "null".
		readback.append(DUT_RT_Config_getDecodeData(jCGIexec, jConfig));
		// The status comes from the callback, not from the native return value. The native return
		// value is the readback text.
		return glbRetValue;
	}

	/**
	 * Direct pass-through. This wrapper neither resets nor reads glbRetValue.
	 */
	static public int RT_Config_modifyData(String jCGIexec, String jCGIparam, String jConfig)
	{
		return DUT_RT_Config_modifyData(jCGIexec, jCGIparam, jConfig);
	}
	//////////////////////////////////////////////////////////////////

	static public int RT_getAiHomeAPILevel(String host, int port, int server_type, int active_request, String ssl_hs_type, DUTUtilInteger retValue)
	{
		// Uses 0, not -1, as the default. A caller's retValue gets 0 when the native side does not
		// call back.
		glbRetValue = 0;
		// Two results come back: ret is the native return value, and glbRetValue carries a second
		// int set by callback during the call.
		int ret = DUTUtil_RT_getAiHomeAPILevel(host, port, server_type, active_request, ssl_hs_type);
		// retValue is optional. Passing null discards the callback value but still returns ret.
		if (retValue != null)
			retValue.setIntvalue(glbRetValue);
		return ret;
	}

	static public int RT_getAuthV2Nonce(String host, int port, int server_type, int active_request, String ssl_hs_type, StringBuilder readback)
	{
		// Default is 0 here, so a missing callback reads as 0, unlike the -1 wrappers.
		glbRetValue = 0;
		readback.append(DUT_RT_getAuthV2Nonce(host, port, server_type, active_request, ssl_hs_type));
		return glbRetValue;
	}

	static public int RT_getFWCheckInfoFromFRS(String fwauth_info, StringBuilder readback)
	{
		glbRetValue = -1;
		readback.append(DUT_RT_getFWCheckInfoFromFRS(fwauth_info));
		return glbRetValue;
	}

	static public int RT_getHttpdAiHomeVer(String host, int port, int server_type, int active_request, String ssl_hs_type, DUTUtilInteger retValue)
	{
		glbRetValue = 0;
		int ret = DUTUtil_RT_getHttpdAiHomeVer(host, port, server_type, active_request, ssl_hs_type);
		if (retValue != null)
			retValue.setIntvalue(glbRetValue);
		return ret;
	}

	static public int RT_getImagePath(String host, int port, int server_type, int active_request, String ssl_hs_type, DUTUtilDouble dblValue,
			StringBuilder readback)
	{
		// native side fills both slots through jniCallbackINTDataArray
		glbRetIntValueArray = new int[]{-1, 0};
		// This wrapper reads only the array afterwards. The reset only clears glbRetValue for
		// later readers.
		glbRetValue = -1;
		readback.append(DUTUtil_RT_getImagePath(host, port, server_type, active_request, ssl_hs_type));
		// The status is taken from the array callback, not from glbRetValue or a native int
		// return.
		int ret = glbRetIntValueArray[0];
		if (dblValue != null)
			dblValue.setDblvalue(glbRetIntValueArray[1]);
		return ret;
	}

	static public int RT_getInfo(String host, int port, int server_type, int active_request, String ssl_hs_type, String mac, APP_GET_INFO info)
	{
		return DUTUtil_RT_getInfo(host, port, server_type, active_request, ssl_hs_type, mac, info);
	}

	static public int RT_getLoginCaptchaGIF(String host, int port, int server_type, int active_request, String ssl_hs_type)
	{
		return DUT_RT_getLoginCaptchaGIF(host, port, server_type, active_request, ssl_hs_type);
	}

	static public int RT_getLoginCaptchaInfo(String host, int port, int server_type, int active_request, StringBuilder readback)
	{
		glbRetValue = -1;
		readback.append(DUT_RT_getLoginCaptchaInfo(host, port, server_type, active_request));
		return glbRetValue;
	}

	static public int RT_getTMicroAESEncryptData(String mac, int ptrn_chksum, StringBuilder readback)
	{
		glbRetValue = -1;
		readback.append(DUT_RT_getTMicroAESEncryptData(mac, ptrn_chksum));
		return glbRetValue;
	}

	static public int RT_getVPNServ_DecodeIGShareLink(String iglink_urlenc, StringBuilder readback)
	{
		glbRetValue = -1;
		readback.append(DUT_RT_getVPNServ_DecodeIGShareLink(iglink_urlenc));
		return glbRetValue;
	}

	static public int RT_getVPNServ_WGSShareLinkStatus(String host, int port, int server_type, int active_request, String ssl_hs_type, String mac,
			DUTUtilInteger retValue, StringBuilder readback)
	{
		// native side fills both slots through jniCallbackINTDataArray
		glbRetIntValueArray = new int[]{-1, 0};
		// Only the array is reset here; glbRetValue is neither reset nor read. The readback text
		// is appended as in the other wrappers.
		readback.append(DUT_RT_getVPNServ_WGSShareLinkStatus(host, port, server_type, active_request, ssl_hs_type, mac));
		int ret = glbRetIntValueArray[0];
		// retValue is optional. With null, slot 1 is dropped and only the status in slot 0 is
		// returned.
		if (retValue != null)
			retValue.setIntvalue(glbRetIntValueArray[1]);
		return ret;
	}

	static public int RT_sendFeedbackMailToFRS(String mail_list)
	{
		return DUT_RT_sendFeedbackMailToFRS(mail_list);
	}

	static public int RT_setVPNServ_EnableIGGuest(String jConfig, StringBuilder readback)
	{
		// Same -1 default as the other readback wrappers. The status comes from the callback and
		// the text from the native return.
		glbRetValue = -1;
		readback.append(DUT_RT_setVPNServ_EnableIGGuest(jConfig));
		return glbRetValue;
	}

	static public void debug(boolean enabled)
	{
		// The native side takes an int flag: 1 when enabled, 0 otherwise.
		DUTUtil_debug(enabled ? 1 : 0);
	}

	static public int deviceDiscoverBySubnet(int timeout_ms, int bUpnp, String subnet, ArrayList<DUT_PKT_GET_INFO> pktlist)
	{
		return DUTUtil_deviceDiscoverBySubnet(timeout_ms, bUpnp, subnet, pktlist);
	}

	static public String getTestReqMsg()
	{
		return DUTUtil_getTestReqMsg();
	}

	static public long inetAtoN(String p_ipStr)
	{
		return DUTUtil_inetAtoN(p_ipStr);
	}

	static public int inetIsPrivateIPAddr(String p_ipStr)
	{
		return DUTUtil_inetIsPrivateIPAddr(p_ipStr);
	}

	static public String inetNtoA(long p_ip_value)
	{
		return DUTUtil_inetNtoA(p_ip_value);
	}

	static public int infosvDiscover(int timeout_ms, StringBuilder readback)
	{
		// Default 0. A discovery call that never reports a status through the callback returns 0,
		// with whatever text the native call gave appended to readback.
		glbRetValue = 0;
		readback.append(DUTUtil_infosvDiscover(timeout_ms));
		return glbRetValue;
	}

	static public int infosvDiscoverBySubnet(int discoverMode, int timeout_ms, String subnet, StringBuilder readback)
	{
		// Same 0 default as infosvDiscover. discoverMode and subnet are passed through unchanged.
		glbRetValue = 0;
		readback.append(DUTUtil_infosvDiscoverBySubnet(discoverMode, timeout_ms, subnet));
		return glbRetValue;
	}

	static public int infosvDiscovers(int timeout_ms, int max_sz, StringBuilder readback)
	{
		// Same 0 default. max_sz is passed through to the native side unchecked.
		glbRetValue = 0;
		readback.append(DUTUtil_infosvDiscovers(timeout_ms, max_sz));
		return glbRetValue;
	}

	static public int isJsonValid(String p_Json)
	{
		return DUTUtil_isJsonValid(p_Json);
	}
}
