package com.valvibex.DUTUtil;

/**
 * This class bridges to a native library. Every method is static native with package-private
 * access, so only classes in com.valvibex.DUTUtil can call them. The library must already be loaded
 * before the first call, or the JVM throws UnsatisfiedLinkError, and nothing in this class loads
 * it. Each method binds to an exported C symbol by the JNI short-name rule, where every underscore
 * in the Java name becomes "_1". For example, DUT_RT_getModelname must be exported as
 * Java_com_valvibex_DUTUtil_DUTUtil_DUT_1RT_1getModelname. Renaming a method or moving the class
 * breaks that binding at call time, not at compile time.
 */
public class DUTUtil {

	//Method : getAiBoardDockerContainer
	static native String DUT_RT_getAiBoardDockerContainer(long pThis);

	//Method : getAiBoardSlmAnswer
	static native String DUT_RT_getAiBoardSlmAnswer(long pThis, String question);

	//Method : DUT_RT_getAiHomeAPILevelExt
	static native int DUT_RT_getAiHomeAPILevelExt(long pThis);

	//Method : getAiProtectionFilter
	static native String DUT_RT_getAiProtectionFilter(long pThis);

	//Method : getAiProtectionEventNoticeState
	static native String DUT_RT_getAiProtectionEventNoticeState(long pThis);

	//Method : getAiProtectionIPSReport
	static native String DUT_RT_getAiProtectionIPSReport(long pThis);

	//Method : getAllAPILevel
	static native String DUT_RT_getAllAPILevel(long pThis);

	//Method : getAllClientList
	static native String DUT_RT_getAllClientList(long pThis);

	//Method : getAllConfigTimestamp
	static native String DUT_RT_getAllConfigTimestamp(long pThis);

	//Method : getAllLEDSchedEffectStatus
	static native String DUT_RT_getAllLEDSchedEffectStatus(long pThis);

	//Method : DUT_RT_getAppManageState
	static native String DUT_RT_getAppManageState(long pThis);

	//Method : getArkContentFilter
	static native String DUT_RT_getArkContentFilter(long pThis);

	//Method : getArkContentFilterAppList
	static native String DUT_RT_getArkContentFilterAppList(long pThis);

	//Method : getArkFeatureNotice
	static native String DUT_RT_getArkFeatureNotice(long pThis);

	//Method : getArkHWAccelStatus
	static native int DUT_RT_getArkHWAccelStatus(long pThis);

	//Method : getArkMigrationDone
	static native int DUT_RT_getArkMigrationDone(long pThis);

	//Method : getAutoChannelSelDFS
	static native int DUT_RT_getAutoChannelSelDFS(long pThis, int band);

	//Method : getAutoFWUpdatePauseTimes
	static native int DUT_RT_getAutoFWUpdatePauseTimes(long pThis);

	//Method : getBandwidthMonitor
	static native String DUT_RT_getBandwidthMonitor(long pThis);

	//Method : getBandwidthMonitorMode
	static native int DUT_RT_getBandwidthMonitorMode(long pThis);

	//Method : getBlockAllDeviceState
	static native int DUT_RT_getBlockAllDeviceState(long pThis);

	//Method : getCFGSyncPauseTimes
	static native int DUT_RT_getCFGSyncPauseTimes(long pThis);

	//Method : getCNBoostModeEnable
	static native int DUT_RT_getCNBoostModeEnable(long pThis);

	//Method : getChannelBandwidthInfo
	static native String DUT_RT_getChannelBandwidthInfo(long pThis);

	//Method : getChannelSpecList
	static native String DUT_RT_getChannelSpecList(long pThis, int band);

	//Method : DUT_RT_getConnDiagRemoteLog
	static native int DUT_RT_getConnDiagRemoteLog(long pThis);

	//Method : getDDNSMacAddr
	static native String DUT_RT_getDDNSMacAddr(long pThis);

	//Method : getDNSBandwidthMonitor
	static native String DUT_RT_getDNSBandwidthMonitor(long pThis);

	//Method : getDNSTrafficStatistic
	static native String DUT_RT_getDNSTrafficStatistic(long pThis, String mac, int type, int option);

	//Method : getDNSoverTLSConfig
	static native String DUT_RT_getDNSoverTLSConfig(long pThis);

	//Method : getDefaultNVRAM
	static native String DUT_RT_getDefaultNVRAM(long pThis, String name);

	//Method : getDetectWanIPConfig
	static native int DUT_RT_getDetectWanIPConfig(long pThis);

	//Method : getDiagContentData
	static native String DUT_RT_getDiagContentData(long pThis, String type);

	//Method : getDiagEthTraffic
	static native String DUT_RT_getDiagEthTraffic(long pThis, String ip, int time);

	//Method : getDiagWiFiTraffic
	static native String DUT_RT_getDiagWiFiTraffic(long pThis, String ip, String band);

	//Method : DUT_RT_getDualWanConfig
	static native String DUT_RT_getDualWanConfig(long pThis);

	//Method : getELinkModeStatus
	static native int DUT_RT_getELinkModeStatus(long pThis);

	//Method : getEnableBandwidth160M
	static native String DUT_RT_getEnableBandwidth160M(long pThis);

	//Method : getEncryptWifiResult
	static native String DUT_RT_getEncryptWifiResult(long pThis);

	//Method : getEnergySavingConfig
	static native int DUT_RT_getEnergySavingConfig(long pThis);

	//Method : getEnergySavingSchedule
	static native String DUT_RT_getEnergySavingSchedule(long pThis, int type);

	//Method : getEnergySavingStatus
	static native String DUT_RT_getEnergySavingStatus(long pThis);

	//Method : getEthernetPoeConfig
	static native String DUT_RT_getEthernetPoeConfig(long pThis, String port);

	//Method : getFWAutoUpdateState
	static native int DUT_RT_getFWAutoUpdateState(long pThis);

	//Method : getFeatureDefine
	static native String DUT_RT_getFeatureDefine(long pThis);

	//Method : getFeedbackLog_Download
	static native int DUT_RT_getFeedbackLog_Download(long pObject, String Data, String FileName);

	//Method : getGearUPBoosterState
	static native int DUT_RT_getGearUPBoosterState(long pThis);

	//Method : getGroupTimeQuotaProfileList
	static native String DUT_RT_getGroupTimeQuotaProfileList(long pThis);

	//Method : getGroupTimeQuotaTodayList
	static native String DUT_RT_getGroupTimeQuotaTodayList(long pThis);

	//Method : getGroupTimeQuotaUsedFlowInDay
	static native String DUT_RT_getGroupTimeQuotaUsedFlowInDay(long pThis, String name);

	//Method : getGroupTimeQuotaUsedStateInDay
	static native String DUT_RT_getGroupTimeQuotaUsedStateInDay(long pThis, String name);

	//Method : getGroupTimeQuotaUsedTimeInWeek
	static native String DUT_RT_getGroupTimeQuotaUsedTimeInWeek(long pThis, String name);

	//Method : getGuestWireless
	static native String DUT_RT_getGuestWireless(long pThis, int band, int index);

	//Method : getHttpProtocol
	static native String DUT_RT_getHttpProtocol(long pThis);

	//Method : getHttpWANAccess
	static native String DUT_RT_getHttpWANAccess(long pThis);

	//Method : getIPV6Config
	static native String DUT_RT_getIPV6Config(long pThis);

	//Method : getIPV6LogInfo
	static native String DUT_RT_getIPV6LogInfo(long pThis);

	//Method : getIPV6PlusPortDetect
	static native String DUT_RT_getIPV6PlusPortDetect(long pThis);

	//Method : getIperf3ConfigStatus
	static native String DUT_RT_getIperf3ConfigStatus(long pThis);

	//Method : getLANConfig
	static native String DUT_RT_getLANConfig(long pThis);

	//Method : getLANIPTVConfig
	static native String DUT_RT_getLANIPTVConfig(long pThis);

	//Method : getLANIPTVProfile
	static native String DUT_RT_getLANIPTVProfile(long pThis);

	//Method : getLANIPTVMovistarConfig
	static native String DUT_RT_getLANIPTVMovistarConfig(long pThis, int id);

	//Method : getLEDGScheme
	static native String DUT_RT_getLEDGScheme(long pThis);

	//Method : getLEDNightModeSchedule
	static native String DUT_RT_getLEDNightModeSchedule(long pThis);

	//Method : getLEDNextSchedule
	static native String DUT_RT_getLEDNextSchedule(long pThis);

	//Method : getLEDSchedule
	static native String DUT_RT_getLEDSchedule(long pThis);

	//Method : getLabelMacAddr
	static native String DUT_RT_getLabelMacAddr(long pThis);

	//Method : getLanHwaddr
	static native String DUT_RT_getLanHwaddr(long pThis);

	//Method : getMacFilter
	static native String DUT_RT_getMacFilter(long pThis);

	//Method : getMacFilterList
	static native String DUT_RT_getMacFilterList(long pThis);

	//Method : getMacFilterMode
	static native String DUT_RT_getMacFilterMode(long pThis);

	//Method : getManuallyAssignIP
	static native String DUT_RT_getManuallyAssignIP(long pThis);

	//Method : getMediaBridgeModeConfig
	static native String DUT_RT_getMediaBridgeModeConfig(long pThis);

	//Method : getMobileBroadbandConfig
	static native String DUT_RT_getMobileBroadbandConfig(long pThis);

	/**
	 * Short JNI names do not encode parameter types, so changing a parameter list here still links
	 * while the native function keeps reading the old argument layout. Any change has to be made
	 * on both sides together. Declaring a second native method with this same name makes the short
	 * name ambiguous, and the native side would then need the long, signature-suffixed symbol.
	 */
	static native String DUT_RT_getModelname(long pThis);

	//Method : getMultiWanConfig
	static native String DUT_RT_getMultiWanConfig(long pThis, int unit);

	//Method : getNVRAM
	static native String DUT_RT_getNVRAM(long pThis, String nv);

	//Method : getNetworkToolStatLogFile
	static native int DUT_RT_getNetworkToolStatLogFile(long pObject, String Data, String FileName);

	//Method : getNoticeConfig
	static native String DUT_RT_getNoticeConfig(long pThis);

	//Method : getNotification
	static native String DUT_RT_getNotification(long pThis, int lastest, int count);

	//Method : getNotificationByEventID
	static native String DUT_RT_getNotificationByEventID(long pThis, String eventID, int lastest, int count, int eventTimeSpan);

	/**
	 * The String comes straight from native code with no Java step in between, so a NULL returned
	 * there arrives here as null. Callers have to handle that, as for every String-returning
	 * method in this class.
	 */
	static native String DUT_RT_getOAuthBindingStatus(long pThis);

	//Method : getParentalControlReward
	static native String DUT_RT_getParentalControlReward(long pThis);

	//Method : getQOSGeForceNowState
	static native String DUT_RT_getQOSGeForceNowState(long pThis);

	//Method : getQOSGeForceNowUpnpState
	static native int DUT_RT_getQOSGeForceNowUpnpState(long pThis);

	//Method : getQOSMobileDevModeClientList
	static native String DUT_RT_getQOSMobileDevModeClientList(long pThis);

	//Method : getQoEAdaptive
	static native String DUT_RT_getQoEAdaptive(long pThis);

	//Method : getQoEBandwidthLimiter
	static native String DUT_RT_getQoEBandwidthLimiter(long pThis);

	//Method : getQoSAdaptive
	static native String DUT_RT_getQoSAdaptive(long pThis);

	//Method : getQoSBandwidthLimiter
	static native String DUT_RT_getQoSBandwidthLimiter(long pThis);

	//Method : getQoSROGFirstRuleList
	static native String DUT_RT_getQoSROGFirstRuleList(long pThis);

	//Method : getQoSTraditionalBandwidth
	static native int DUT_RT_getQoSTraditionalBandwidth(long pThis);

	//Method : getQoS
	static native int DUT_RT_getQoS(long pThis);

	//Method : getQoSTraditional
	static native String DUT_RT_getQoSTraditional(long pThis);

	//Method : getRWDMappingTable
	static native String DUT_RT_getRWDMappingTable(long pThis);

	//Method : getRCSupport
	static native String DUT_RT_getRCSupport(long pThis);

	//Method : getRebootSchedule
	static native String DUT_RT_getRebootSchedule(long pThis);

	//Method : getRemoteConnectionState
	static native String DUT_RT_getRemoteConnectionState(long pThis);

	//Method : getRepeaterConfig
	static native String DUT_RT_getRepeaterConfig(long pThis);

	//Method : getRoamingAssist
	static native String DUT_RT_getRoamingAssist(long pThis);

	static native String DUT_RT_getSDNAllRuleList(long pThis);

	//Method : getSecurityAutoUpdateState
	static native int DUT_RT_getSecurityAutoUpdateState(long pThis);

	//Method : getSecurityLog
	static native String DUT_RT_getSecurityLog(long pThis);

	//Method : getServicePreSetQoS
	static native String DUT_RT_getServicePreSetQoS(long pThis, String token);

	//Method : getTerritoryCode
	static native String DUT_RT_getTerritoryCode(long pThis);

	//Method : get_ASUS_EULA
	static native String DUT_RT_get_ASUS_EULA(long pThis);

	//Method : getTimeZone
	static native String DUT_RT_getTimeZone(long pThis, String weekDay);

	//Method : getTimeZoneInfo
	static native String DUT_RT_getTimeZoneInfo(long pThis);

	//Method : getTrafficStatistic
	static native String DUT_RT_getTrafficStatistic(long pThis, String data, int time, int option);

	//Method : getVPNServ_DecodeIGShareLink
	static native String DUT_RT_getVPNServ_DecodeIGShareLink(String token);

	//Method : getVPNServ_IGGuestConfig
	static native String DUT_RT_getVPNServ_IGGuestConfig(long pThis);

	//Method : getVPNServ_IGShareLink
	static native String DUT_RT_getVPNServ_IGShareLink(long pThis);

	//Method : getVPNServ_IKEV2CertFile
	static native int DUT_RT_getVPNServ_IKEV2CertFile(long pThis, int type, String local, String filename);

	static native String DUT_RT_getVPNServ_IPSECCertInfo(long pThis);

	//Method : getVPNServ_IPSECClientList
	static native String DUT_RT_getVPNServ_IPSECClientList(long pThis);

	//Method : getVPNServ_IPSECConnState
	static native String DUT_RT_getVPNServ_IPSECConnState(long pThis);

	//Method : getVPNServ_IPSECProfile
	static native String DUT_RT_getVPNServ_IPSECProfile(long pThis);

	//Method : getVPNServ_ReNewIKEV2CertFile
	static native int DUT_RT_getVPNServ_ReNewIKEV2CertFile(long pThis, int type, String local, String filename);

	//Method : getVPNServ_SiteToSiteSharelink
	static native String DUT_RT_getVPNServ_SiteToSiteSharelink(long pThis, int profile);

	//Method : getVPNServ_WGSClientList
	static native String DUT_RT_getVPNServ_WGSClientList(long pThis, int type);

	//Method : getVPNServ_WGSConfig
	static native String DUT_RT_getVPNServ_WGSConfig(long pThis);

	//Method : getVPNServ_WGSShareLinkStatus
	static native String DUT_RT_getVPNServ_WGSShareLinkStatus(String user, int protocol, int port_range, int dduration, String auth_url, String linkaccount);

	//Method : getWISPModeConfig
	static native String DUT_RT_getWISPModeConfig(long pThis);

	//Method : getWISPPreAuthPAP
	static native String DUT_RT_getWISPPreAuthPAP(long pThis, int security);

	//Method : getWISPWLCProfileList
	static native String DUT_RT_getWISPWLCProfileList(long pThis);

	//Method : getWakeOnLanList
	static native String DUT_RT_getWakeOnLanList(long pThis);

	/**
	 * unit is passed straight through with no Java range check, so which values are valid is
	 * decided only by the native side.
	 */
	static native String DUT_RT_getWanConfig(long pThis, int unit);

	//Method : getWanIPV6Network
	static native String DUT_RT_getWanIPV6Network(long pThis);

	//Method : getWanUSBTetheringEnable
	static native String DUT_RT_getWanUSBTetheringEnable(long pThis);

	//Method : getWanUpDown
	static native int DUT_RT_getWanUpDown(long pThis, int wan_index);

	//Method : getWebLoginQRCode
	static native String DUT_RT_getWebLoginQRCode(long pThis, String url);

	//Method : getWebViewLoginTokenInfo
	static native String DUT_RT_getWebViewLoginTokenInfo(long pThis, String url);

	//Method : getWifi7AdvancedSettings
	static native String DUT_RT_getWifi7AdvancedSettings(long pThis);

	static native int DUT_RT_getWifi7MLOState(long pThis);

	static native String DUT_RT_getWifi7SDNMainFHBH(long pThis);

	//Method : getWifiProbeStatus
	static native String DUT_RT_getWifiProbeStatus(long pThis);

	//Method : getWireless11bMode
	static native int DUT_RT_getWireless11bMode(long pThis);

	//Method : getWirelessBandList
	static native String DUT_RT_getWirelessBandList(long pThis);

	//Method : getWirelessBandType
	static native String DUT_RT_getWirelessBandType(long pThis);

	//Method : getWirelessBandwidth
	static native String DUT_RT_getWirelessBandwidth(long pThis);

	//Method : getWirelessConfig
	static native String DUT_RT_getWirelessConfig(long pThis);

	//Method : getWirelessCtrlChannel
	static native String DUT_RT_getWirelessCtrlChannel(long pThis);

	//Method : getWirelessDFS
	static native int DUT_RT_getWirelessDFS(long pThis);

	//Method : getWirelessOffSchedule
	static native String DUT_RT_getWirelessOffSchedule(long pThis, int band);

	//Method : getWirelessOutdoorMode
	static native int DUT_RT_getWirelessOutdoorMode(long pThis);

	//Method : getWirelessTxPower
	static native String DUT_RT_getWirelessTxPower(long pThis);

	//Method : getWirelessWPS
	static native String DUT_RT_getWirelessWPS(long pThis);

	//Method : getWirelessWPSStatus
	static native int DUT_RT_getWirelessWPSStatus(long pThis);

	//Method : getXSetting
	static native String DUT_RT_getXSetting(long pThis);

	/**
	 * The spelling "clean" here and "clear" in clearClientListIcon are part of the exported
	 * symbols. A method keeps working only while its name matches the native side letter for
	 * letter, so keep each name as written.
	 */
	static native int DUT_RT_cleanAllOffLineClientList(long pThis);

	static native int DUT_RT_cleanOAuthBinding(long pThis);

	//Method : clearClientListIcon
	static native int DUT_RT_clearClientListIcon(long pThis, String mac);

	//Method : clearVPNClientList
	static native int DUT_RT_clearVPNClientList(long pThis, int option);

	//Method : cleanSingleOffLineClientList
	static native int DUT_RT_cleanSingleOffLineClientList(long pThis, String arg);

	/**
	 * data1 and data2 are plain ints and FileName is a String, all handed over unchecked; this
	 * class does no null or empty test on any argument.
	 */
	static native int DUT_RT_config_Download(long pThis, String tag, int data1, int data2, String FileName);

	//Method : config_Upload
	static native int DUT_RT_config_Upload(long pThis, String arg1, String arg2);

	static native int DUT_RT_downloadAllClientIconFile(long pThis, String data, String FileName);

	//Method : enableAiCloud
	static native int DUT_RT_enableAiCloud(long pThis, int mode, int enable, String userToken, int email_id);

	static native int DUT_RT_enableClientList(long pThis, int mode);

	static native int DUT_RT_enableDownloadMaster(long pThis, int enable);

	/**
	 * Unlike DUT_RT_enableDownloadMaster above, this takes only the handle and no enable flag.
	 */
	static native int DUT_RT_enableXSetting(long pThis);

	//Method : factoryDefault
	static native int DUT_RT_factoryDefault(long pThis);

	//Method : fixLanIPconfict
	static native int DUT_RT_fixLanIPconfict(long pThis);

	static native String DUT_RT_getAFCChallenge(long pThis, String url);

	//Method : getAFCChannelInfo
	static native String DUT_RT_getAFCChannelInfo(long pThis);

	//Method : getAFCConfig
	static native String DUT_RT_getAFCConfig(long pThis);

	//Method : getAPList
	static native String DUT_RT_getAPList(long pThis);

	//Method : getChannelSpec
	static native String DUT_RT_getChannelSpec(long pThis, int band);

	// Fills the given buffer with the client's icon data
	static native int DUT_RT_getClientListIcon(long pThis, String mac, byte[] buffer);

	//Method : getClientListIconMD5
	static native String DUT_RT_getClientListIconMD5(long pThis, String mac);

	//Method : getClientListName
	static native String DUT_RT_getClientListName(long pThis);

	//Method : getClientListONOFF
	static native int DUT_RT_getClientListONOFF(long pThis);

	static native String DUT_RT_getCountryCode(long pThis);

	//Method : getDDNSConfig
	static native String DUT_RT_getDDNSConfig(long pThis);

	//Method : getDNSDPIAnalysisState
	static native int DUT_RT_getDNSDPIAnalysisState(long pThis);

	//Method : getDNSFilterModeList
	static native String DUT_RT_getDNSFilterModeList(long pThis);

	//Method : getDNSFilterConfig
	static native String DUT_RT_getDNSFilterConfig(long pThis);

	//Method : getDNSConfig
	static native String DUT_RT_getDNSConfig(long pThis);

	//Method : getDetectWan
	static native String DUT_RT_getDetectWan(long pThis);

	//Method : getDetectWanV6PlusType
	static native String DUT_RT_getDetectWanV6PlusType(long pThis);

	//Method : getDeviceName
	static native String DUT_RT_getDeviceName(long pThis);

	//Method : getEnergySavingHistory
	static native String DUT_RT_getEnergySavingHistory(long pThis, int startTime, int endTime);

	//Method : getEnergySavingSchedType
	static native int DUT_RT_getEnergySavingSchedType(long pThis);

	//Method : getFWCheckInfoFromFRS
	static native String DUT_RT_getFWCheckInfoFromFRS(String url);

	//Method : getFTPAnonymousLogin
	static native int DUT_RT_getFTPAnonymousLogin(long pThis);

	//Method : getFTPService
	static native String DUT_RT_getFTPService(long pThis);

	//Method : getGearUPBoosterMD5Token
	static native String DUT_RT_getGearUPBoosterMD5Token(long pThis, String arg1);

	//Method : getHighEfficiencyFrame
	static native String DUT_RT_getHighEfficiencyFrame(long pThis);

	//Method : getIFTTTPinCode
	static native String DUT_RT_getIFTTTPinCode(long pThis);

	//Method : getAuthV2Nonce
	static native String DUT_RT_getAuthV2Nonce(String username, int hashType, int rnumber, int version, String url);

	/**
	 * Like DUT_RT_getAuthV2Nonce above and the captcha GIF call below, this takes no pThis. It can
	 * be called without a handle, and everything it works on comes from its arguments.
	 */
	static native String DUT_RT_getLoginCaptchaInfo(String username, int floor, int rnumber, int version);

	//Method : getLoginCaptchaGIF
	static native int DUT_RT_getLoginCaptchaGIF(String username, int floor, int rnumber, int version, String url);

	/**
	 * This login call, unlike the ones just above, needs a pThis handle.
	 */
	static native String DUT_RT_getLoginTokenInfo(long pThis);

	//Method : getOpenNATList
	static native String DUT_RT_getOpenNATList(long pThis);

	//Method : getOperationMode
	static native String DUT_RT_getOperationMode(long pThis);

	//Method : getPPTPServer
	static native String DUT_RT_getPPTPServer(long pThis);

	//Method : getParentalControl
	static native String DUT_RT_getParentalControl(long pThis);

	//Method : getPortForward
	static native String DUT_RT_getPortForward(long pThis);

	//Method : getProvisionPincode
	static native String DUT_RT_getProvisionPincode(long pThis, int commend, int FlashDelay);

	//Method : addSmartSync
	static native int DUT_RT_addSmartSync(long pObject, byte Device, String path, String psw, byte option, String account);

	//Method : delSmartSync
	static native int DUT_RT_delSmartSync(long pObject);

	//Method : getSmartSync
	static native int DUT_RT_getSmartSync(long pObject, Object asusData);

	//Method : getSambaAccountList
	static native String DUT_RT_getSambaAccountList(long pThis);

	//Method : getSambaService
	static native String DUT_RT_getSambaService(long pThis);

	//Method : getSerialNumber
	static native String DUT_RT_getSerialNumber(long pThis);

	//Method : getSmartConnect
	static native int DUT_RT_getSmartConnect(long pThis);

	//Method : getSystemStatus
	static native String DUT_RT_getSystemStatus(long pThis);

	/**
	 * This call takes no handle. in_size is a separate int that Java does not tie to in.length(),
	 * so the caller alone keeps the two consistent.
	 */
	static native String DUT_RT_getTMicroAESEncryptData(String in, int in_size);

	//Method : getTelnet
	static native String DUT_RT_getTelnet(long pThis);

	//Method : getTrafficAnalyze
	static native String DUT_RT_getTrafficAnalyze(long pThis);

	//Method : getUpTime
	static native String DUT_RT_getUpTime(long pThis);

	//Method : getVPNClientList
	static native String DUT_RT_getVPNClientList(long pThis, int unit);

	//Method: activateVPNClient
	static native int DUT_RT_activateVPNClient(long pThis, int unit, int option);

	//Method: addVPNClient
	static native int DUT_RT_addVPNClient(long pThis, String enableKey);

	//Method: delVPNClient
	static native int DUT_RT_delVPNClient(long pThis, int unit, int option);

	//Method: deactivateVPNClient
	static native int DUT_RT_deactivateVPNClient(long pThis);

	//Method : getVPNIGConfig
	static native String DUT_RT_getVPNIGConfig(long pThis);

	//Method : getVPNIGPreShareKey
	static native String DUT_RT_getVPNIGPreShareKey(long pThis);

	//Method : getWirelessGuardMode
	static native int DUT_RT_getWirelessGuardMode(long pThis);

	//Method : getWirelessLinkRate
	static native String DUT_RT_getWirelessLinkRate(long pThis);

	//Method : getWirelessLog
	static native String DUT_RT_getWirelessLog(long pThis);

	static native int DUT_RT_checkAsusModel(long pThis);

	//Method : checkAsusModel2Json
	static native String DUT_RT_checkAsusModel2Json(long pThis);

	static native String DUT_RT_bwdpi_ClientList(long pThis);

	static native String DUT_RT_bwdpi_Status(long pThis);

	static native String DUT_RT_clientList(long pThis);

	//Method : changeLoginAccount
	static native int DUT_RT_changeLoginAccount(long pThis, String account, String psw);

	static native String DUT_RT_dhcpLeaseList(long pThis);

	static native int DUT_RT_getACSDPauseTimes(long pThis);

	//Method : DUT_RT_delNotification
	static native int DUT_RT_delNotification(long pThis, String target, String start_time);

	//Method: firmwareInfo
	static native String DUT_RT_firmwareInfo(long pThis);

	static native String DUT_RT_firmwareExtNumber(long pThis);

	//Method: firmwareUpgrade
	static native int DUT_RT_firmwareUpgrade(long pThis, String arg, int type, String url);

	/**
	 * This call takes only the handle, so pThis is the only thing that selects which transfer is
	 * affected.
	 */
	static native int DUT_RT_abortFileTransfer(long pThis);

	static native String DUT_RT_PLC_getPhyRate(long pThis);

	/**
	 * From here the prefixes change from DUT_RT_ to DUT_AVSLWA_, DUT_AURA_, DUT_BlueCave_ and
	 * DUT_Hive_. The prefix is part of each exported symbol, so a group's functions must be
	 * present in the loaded library before any of its methods is called.
	 */
	static native int DUT_AVSLWA_setPlayVoiceTips(long pThis, int voice_tts, String ssid);

	static native int DUT_AURA_setLEDEnable(long pThis, int enable);

	static native String DUT_AURA_getLEDSchedule(long pThis);

	static native String DUT_AURA_getLEDNightModeSchedule(long pThis);

	static native String DUT_AURA_getLEDRGBState(long pThis);

	static native int DUT_AURA_setLEDSchedule(long pThis, int set, String schedule);

	static native int DUT_AURA_setLEDNightModeSchedule(long pThis, int enable, String schedule);

	static native int DUT_AURA_setLEDRGBState(long pThis, String option);

	static native int DUT_AMAZON_setWSSEnable(long pThis, int wss);

	//Method : DUT_RT_getWifi7EnableState
	static native String DUT_RT_getWifi7EnableState(long pThis);

	static native String DUT_BlueCave_getLEDBrightnessCtrl(long pThis);

	static native String DUT_BlueCave_getWaveReady(long pThis);

	static native int DUT_BlueCave_setWirelessConfig(long pThis, String json_obj);

	static native int DUT_BlueCave_setLEDBrightnessCtrl(long pThis, String arg0);

	static native int DUT_Hive_firmwareCheck(long pThis);

	static native String DUT_Hive_firmwareCheckStatus(long pThis);

	static native int DUT_Hive_firmwareUpgrade(long pThis);

	static native String DUT_Hive_firmwareUpgradeStatus(long pThis);

	static native int DUT_Hive_getAiMeshModeType(long pThis);

	static native String DUT_Hive_getAllClientList(long pThis);

	static native String DUT_Hive_getAth1Chan(long pThis);

	static native String DUT_Hive_getCapBackhaulBlock(long pThis);

	static native String DUT_Hive_getClientList(long pThis);

	static native String DUT_Hive_getDeviceAlias(long pThis);

	static native String DUT_Hive_getEthBackhaul(long pThis);

	static native String DUT_Hive_getGroupId(long pThis);

	static native String DUT_Hive_getLedSchedule(long pThis);

	static native String DUT_Hive_getLedUserDefinition(long pThis);

	static native String DUT_Hive_getNetworkTopology(long pThis);

	static native String DUT_Hive_getUserPlace(long pThis);

	static native String DUT_Hive_getWanPort(long pThis);

	static native String DUT_Hive_getWanStatus(long pThis);

	static native String DUT_Hive_getWirelessClientFromNode(long pThis);

	static native int DUT_Hive_guiAccessMechanism(long pThis, int mode);

	static native int DUT_Hive_removeSlave(long pThis, String mac);

	static native int DUT_Hive_setAth1Chan(long pThis, String channel);

	static native int DUT_Hive_setCapBackhaulBlock(long pThis, String data);

	static native int DUT_Hive_setDeviceAlias(long pThis, String alias);

	static native int DUT_Hive_setGroupId(long pThis, String groupId);

	static native int DUT_Hive_setLedSchedule(long pThis, int enable, String schedule);

	static native int DUT_Hive_setLedUserDefinition(long pThis, int option, String data);

	static native int DUT_Hive_setUserPlace(long pThis, String place);

	static native int DUT_Hive_setWanPort(long pThis, String port);

	/**
	 * The Config methods mix return types. Most return an int, but
	 * DUT_RT_Config_setConfigTransferUploadFile returns a String, so its result cannot be tested
	 * the same way as its neighbours.
	 */
	static native int DUT_RT_Config_setConfigTransferStartUpload(long pThis);

	static native int DUT_RT_Config_setConfigTransferIgnoreList(long pThis, String arg1);

	static native String DUT_RT_Config_setConfigTransferUploadFile(long pThis, String data, String fileName);

	static native int DUT_RT_Config_downloadAllFile(long pThis, String data, String fileName);

	static native int DUT_RT_Config_downloadIpsecCertFile(long pThis, String data, String fileName);

	static native int DUT_RT_Config_downloadOvpnCertFile(long pThis, String data, String fileName);

	static native int DUT_RT_Config_uploadIpsecCertFile(long pThis, String data, String fileName);

	static native int DUT_RT_Config_uploadOvpnCertFile(long pThis, String data, String fileName);

	/**
	 * This call takes no handle and works only on the data and key it is given.
	 */
	static native String DUT_RT_Config_getDecodeData(String data, String key);

	/**
	 * Java Strings are immutable, so data cannot be changed through this parameter; the int result
	 * is the only thing this call hands back.
	 */
	static native int DUT_RT_Config_modifyData(String data, String key, String value);

	static native int DUT_AVSLWA_setLEDStatus(long pThis, int red, int green, int blue);

	static native int DUT_AVSLWA_setAuthCode(long pThis, String code);

	static native int DUT_AVSLWA_setSpotifyPlayback(long pThis, int command);

	static native String DUT_AVSLWA_getSpotifyState(long pThis);

	/**
	 * Unlike the other set methods in this group, this returns a String, so callers read a text
	 * reply rather than an int code.
	 */
	static native String DUT_AVSLWA_setAVSLanguage(long pThis, int id, String language);

	static native String DUT_AVSLWA_getAVSLanguageList(long pThis);

	static native String DUT_AVSLWA_getDTSMode(long pThis);

	static native int DUT_AVSLWA_setDTSMode(long pThis, int mode);

	static native int DUT_AVSLWA_setSpotifyDisplayName(long pThis, String name);

	static native String DUT_AVSLWA_getWakeVoiceState(long pThis);

	static native int DUT_AVSLWA_setWakeVoiceState(long pThis, int enable, int en_uids);

	static native String DUT_AVSLWA_getUserCode(long pThis);

	static native int DUT_AVSLWA_getLEDStatus(long pThis);

	static native int DUT_AVSLWA_getAVSServiceReady(long pThis);

	static native int DUT_AVSLWA_setInitReStart(long pThis);

	static native String DUT_AVSLWA_getMetadata(long pThis);

	static native int DUT_AVSLWA_getDeviceRegisterStatus(long pThis);

	static native int DUT_AVSLWA_setAccountDeRegister(long pThis);
}
