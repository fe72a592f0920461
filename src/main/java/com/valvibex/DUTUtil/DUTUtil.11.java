package com.valvibex.DUTUtil;

import java.util.ArrayList;

public class DUTUtil {
    private static int[] glbRetIntValueArray = null;
    static OnLogCallbackFunctionListener mOnLogCallbackFunctionListener = null;
    private static int glbRetValue = -1;
    static OnHTTPTrackListener mOnHTTPTrackListener = null;
    static OnConfigUploadProgressListener mOnConfigUploadProgressListener = null;
    static OnConfigDownloadProgressListener mOnConfigDownloadProgressListener = null;
    static OnFirmwareUploadProgressListener mOnFirmwareUploadProgressListener = null;
    static OnSyslogDownloadProgressListener mOnSyslogDownloadProgressListener = null;
    static OnFeedbackLogDownloadProgressListener mOnFeedbackLogDownloadProgressListener = null;

    private long hDUT = 0;
    private Object userData = null;

    public interface OnConfigDownloadProgressListener {
        void onConfigDownloadPorgress(double total, double current, Object userData);
    }

    public interface OnConfigUploadProgressListener {
        void onConfigUploadProgress(double total, double current, Object userData);
    }

    public interface OnFeedbackLogDownloadProgressListener {
        void onFeedbackLogDownloadProgress(double total, double current, Object userData);
    }

    public interface OnFirmwareUploadProgressListener {
        void onFirmwareUploadProgress(double total, double current, Object userData);
    }

    public interface OnHTTPTrackListener {
        void onHTTPTracking(String element, String function, Object object);
    }

    public interface OnInfosvDiscoverListener {
        void onInfosvDiscover(DUT_PKT_GET_INFO packetInfo, Object object);
    }

    public interface OnLogCallbackFunctionListener {
        void onLogCallbackFunction(String message);
    }

    public interface OnSyslogDownloadProgressListener {
        void onSyslogDownloadProgress(double total, double current, Object userData);
    }
    
    public int RT_setQOSMobileGameModeClientList(String clientListSetting) {
        return DUT_RT_setQOSMobileGameModeClientList(hDUT, clientListSetting);
    }

    public int RT_setQRCodeAuthForWebLogin(String qrCodeAuthForWebLoginSetting) {
        return DUT_RT_setQRCodeAuthForWebLogin(hDUT, qrCodeAuthForWebLoginSetting);
    }

    public int RT_setQoEAdaptive(int qoeAdaptiveEnable, int qoeTraditionalEnable, String qoeAdaptiveSetting) {
        return DUT_RT_setQoEAdaptive(hDUT, qoeAdaptiveEnable, qoeTraditionalEnable, qoeAdaptiveSetting);
    }

    public int RT_setQoEBandwidthLimiter(int qoeEnable, String qoeBandwidthLimiterSetting) {
        return DUT_RT_setQoEBandwidthLimiter(hDUT, qoeEnable, qoeBandwidthLimiterSetting);
    }

    public int RT_setQoS(int qosType, int qosValue) {
        return DUT_RT_setQoS(hDUT, qosType, qosValue);
    }

    public int RT_setQoSAdaptive(int qosAdaptiveEnable, long qosBandwidthUp, long qosBandwidthDown, String qosAdaptiveSetting) {
        return DUT_RT_setQoSAdaptive(hDUT, qosAdaptiveEnable, qosBandwidthUp, qosBandwidthDown, qosAdaptiveSetting);
    }

    public int RT_setQoSBandwidthLimiter(String setting) {
        return DUT_RT_setQoSBandwidthLimiter(hDUT, setting);
    }

    public int RT_setQoSServiceROGFirst(String data, int enbale) {
        return DUT_RT_setQoSServiceROGFirst(hDUT, data, enbale);
    }

    public int RT_setQoSTraditional(String setting) {
        return DUT_RT_setQoSTraditional(hDUT, setting);
    }

    public int RT_setQoSTraditionalBandwidth(long qosBandwidthUp, long qosBandwidthDown) {
        return DUT_RT_setQoSTraditionalBandwidth(hDUT, qosBandwidthUp, qosBandwidthDown);
    }

    public int RT_setRebootSchedule(int enable, int scheduleEnable, String scheduleTime) {
        return DUT_RT_setRebootSchedule(hDUT, enable, scheduleEnable, scheduleTime);
    }

    public int RT_setRepeaterConfig(String setting) {
        return DUT_RT_setRepeaterConfig(hDUT, setting);
    }

    public int RT_setRestartServices(String setting) {
        return DUT_RT_setRestartServices(hDUT, setting);
    }

    public int RT_setRoamingAssist(String setting) {
        return DUT_RT_setRoamingAssist(hDUT, setting);
    }

    public int RT_setSDNAllRuleList(String setting) {
        return DUT_RT_setSDNAllRuleList(hDUT, setting);
    }

    public int RT_setSDNIOTLegacy(String iotEnable) {
        return DUT_RT_setSDNIOTLegacy(hDUT, iotEnable);
    }

    public int RT_setSambaService(String setting) {
        return DUT_RT_setSambaService(hDUT, setting);
    }

    public int RT_setSecurity(String setting) {
        return DUT_RT_setSecurity(hDUT, setting);
    }

    public int RT_setSecurityAutoUpdateState(int enable) {
        glbRetValue = 0;
        return DUT_RT_setSecurityAutoUpdateState(hDUT, enable);
    }

    public int RT_setServiceNoticeState(String infoSvPort, int infoSvEnable, int asusCloudEnable) {
        return DUT_RT_setServiceNoticeState(hDUT, infoSvPort, infoSvEnable, asusCloudEnable);
    }

    public int RT_setSmartConnect(int enable) {
        return DUT_RT_setSmartConnect(hDUT, enable);
    }

    public int RT_setTelnet(String setting) {
        return DUT_RT_setTelnet(hDUT, setting);
    }

    public int RT_setTimeZoneInfo(String setting) {
        return DUT_RT_setTimeZoneInfo(hDUT, setting);
    }

    public int RT_setTrafficAnalyze(String setting) {
        return DUT_RT_setTrafficAnalyze(hDUT, setting);
    }

    public int RT_setVPNIGConfig(int networkId, String vgsConfig) {
        return DUT_RT_setVPNIGConfig(hDUT, networkId, vgsConfig);
    }

    public int RT_setVPNServ_DelWGSClientList(int serviceId, int clientId) {
        return DUT_RT_setVPNServ_DelWGSClientList(hDUT, serviceId, clientId);
    }

    public int RT_setVPNServ_IGGuestConfig(int clientId, String setting) {
        return DUT_RT_setVPNServ_IGGuestConfig(hDUT, clientId, setting);
    }

    public int RT_setVPNServ_IPSECClientList(String setting) {
        return DUT_RT_setVPNServ_IPSECClientList(hDUT, setting);
    }

    public int RT_setVPNServ_SiteToSiteSharelinkEnable(String setting) {
        return DUT_RT_setVPNServ_SiteToSiteSharelinkEnable(hDUT, setting);
    }

    public int RT_setVPNServ_WGSClientListName(int networkId, int clientId, String setting) {
        return DUT_RT_setVPNServ_WGSClientListName(hDUT, networkId, clientId, setting);
    }

    public int RT_setVPNServ_WGSConfig(int profileId, String configText) {
        return DUT_RT_setVPNServ_WGSConfig(hDUT, profileId, configText);
    }

    public int RT_setWANRealIPReDetect() {
        return DUT_RT_setWANRealIPReDetect(hDUT);
    }

    public int RT_setWISPModeConfig(int uOpmode, int uFhbh, String ssid) {
        return DUT_RT_setWISPModeConfig(hDUT, uOpmode, uFhbh, ssid);
    }

    public int RT_setWISPPreAuthPAP(int radiosetting, String son) {
        return DUT_RT_setWISPPreAuthPAP(hDUT, radiosetting, son);
    }

    public int RT_setWISPWLCProfileList(int fhbh, String acceptlist) {
        return DUT_RT_setWISPWLCProfileList(hDUT, fhbh, acceptlist);
    }

    public int RT_setWakeOnLanList(String setting) {
        return DUT_RT_setWakeOnLanList(hDUT, setting);
    }

    public int RT_setWanDHCP(int networkId, String vendorClassId, String vendorSpecificInfo) {
        return DUT_RT_setWanDHCP(hDUT, networkId, vendorClassId, vendorSpecificInfo);
    }

    public int RT_setWanDSLite(int enable, int virtualServerEnable, String setting) {
        return DUT_RT_setWanDSLite(hDUT, enable, virtualServerEnable, setting);
    }

    public int RT_setWanMACAddress(int networkId, String hwaddr) {
        return DUT_RT_setWanMACAddress(hDUT, networkId, hwaddr);
    }

    public int RT_setWanPPPoE(int networkId, String username, String password) {
        return DUT_RT_setWanPPPoE(hDUT, networkId, username, password);
    }

    public int RT_setWanPPTPL2TP(int networkId, String wanIpAddress, int wanPppoeMPPE128Enable, String wanPppoeUsername, String wanPppoePassword, String wanPppoeServerName, int wanPppoeRequestIPEnable, String wanHostName, String wanPppoeLoginInterval, String wanHeartBeatServer, String wanPppoeOptions) {
        return DUT_RT_setWanPPTPL2TP(hDUT, networkId, wanIpAddress, wanPppoeMPPE128Enable, wanPppoeUsername, wanPppoePassword, wanPppoeServerName, wanPppoeRequestIPEnable, wanHostName, wanPppoeLoginInterval, wanHeartBeatServer, wanPppoeOptions);
    }

    public int RT_setWanStaticIP(int networkId, String wanIpAddress, String wanIpNetmask, String wanIpGateway,String dns1,String dns2) {
        return DUT_RT_setWanStaticIP(hDUT, networkId, wanIpAddress, wanIpNetmask, wanIpGateway, dns1, dns2);
    }

    public int RT_setWanType(int networkId, int wanType) {
        return DUT_RT_setWanType(hDUT, networkId, wanType);
    }

    public int RT_setWanUSBTetheringEnable(int inWanUsbtethering) {
        return DUT_RT_setWanUSBTetheringEnable(hDUT, inWanUsbtethering);
    }

    public int RT_setWanUpDown(int networkId, int enable) {
        return DUT_RT_setWanUpDown(hDUT, networkId, enable);
    }

    public int RT_setWebdavService(int enable, int httpsEnable, int aiProtectionEnable) {
        return DUT_RT_setWebdavService(hDUT, enable, httpsEnable, aiProtectionEnable);
    }

    public int RT_setWifi7AdvancedSettings(String value) {
        return DUT_RT_setWifi7AdvancedSettings(hDUT, value);
    }

    public int RT_setWifi7EnableState(String wifi7AdvancedSettings) {
        return DUT_RT_setWifi7EnableState(hDUT, wifi7AdvancedSettings);
    }

    public int RT_setWifi7MLOState(int wifi7MloState) {
        glbRetValue = 0;
        return DUT_RT_setWifi7MLOState(hDUT, wifi7MloState);
    }

    public int RT_setWifi7SDNLegacy(int wifi7SDNLegacy, String wifi7SDNLegacyEnable) {
        return DUT_RT_setWifi7SDNLegacy(hDUT, wifi7SDNLegacy, wifi7SDNLegacyEnable);
    }

    public int RT_setWifi7SDNMLOEnable(String setting) {
        return DUT_RT_setWifi7SDNMLOEnable(hDUT, setting);
    }

    public int RT_setWifi7SDNMainFHBH(int sdnIdx, String data) {
        return DUT_RT_setWifi7SDNMainFHBH(hDUT, sdnIdx, data);
    }

    public int RT_setWireless11bMode(int wireless11bModeEnable) {
        return DUT_RT_setWireless11bMode(hDUT, wireless11bModeEnable);
    }

    public int RT_setWirelessBandwidth(String setting) {
        return DUT_RT_setWirelessBandwidth(hDUT, setting);
    }

    public int RT_setWirelessConfig(String setting) {
        return DUT_RT_setWirelessConfig(hDUT, setting);
    }

    public int RT_setWirelessDFS(int setting) {
        return DUT_RT_setWirelessDFS(hDUT, setting);
    }

    public int RT_setWirelessGuardMode(int enable) {
        return DUT_RT_setWirelessGuardMode(hDUT, enable);
    }

    public int RT_setWirelessOffSchedule(String scheduleSetting) {
        return DUT_RT_setWirelessOffSchedule(hDUT, scheduleSetting);
    }

    public int RT_setWirelessOutdoorMode(int wirless_outdoor_mode) {
        return DUT_RT_setWirelessOutdoorMode(hDUT, wirless_outdoor_mode);
    }

    public int RT_setWirelessTxPower(String setting) {
        return DUT_RT_setWirelessTxPower(hDUT, setting);
    }

    public int RT_setWirelessWPS(String setting) {
        return DUT_RT_setWirelessWPS(hDUT, setting);
    }

    public int RT_set_ASUS_EULA(String setting) {
        return DUT_RT_set_ASUS_EULA(hDUT, setting);
    }

    public int RT_set_ASUS_NEW_EULA(String setting) {
        return DUT_RT_set_ASUS_NEW_EULA(hDUT, setting);
    }

    public int RT_set_ASUS_PP(String setting) {
        return DUT_RT_set_ASUS_PP(hDUT, setting);
    }

    public int RT_set_TM_EULA(String tmEULASetting) {
        return DUT_RT_set_TM_EULA(hDUT, tmEULASetting);
    }

    public int RT_startAPList() {
        return DUT_RT_startAPList(hDUT);
    }

    public int RT_startSingleService(String setting) {
        return DUT_RT_startSingleService(hDUT, setting);
    }

    public int RT_startWanDetect() {
        return DUT_RT_startWanDetect(hDUT);
    }

    public int RT_startWanDetectV6Plus() {
        return DUT_RT_startWanDetectV6Plus(hDUT);
    }

    public int RT_startWirelessWPS(String setting) {
        return DUT_RT_startWirelessWPS(hDUT, setting);
    }

    public int RT_syslog_Download(String path, OnSyslogDownloadProgressListener _mOnSyslogDownloadProgressListener) {
        mOnSyslogDownloadProgressListener = _mOnSyslogDownloadProgressListener;
        return DUT_RT_syslog_Download(hDUT, path, (mOnSyslogDownloadProgressListener == null ? null : "onSyslogDownloadProgress"));
    }

    public int RT_systemReboot() {
        return DUT_RT_systemReboot(hDUT);
    }

    public int RT_totalWanIf(StringBuilder ifNumber, DUTUtilInteger nTotalWanIf) {
        int nRet;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[] { -1, 0 };

            ifNumber.append(DUT_RT_totalWanIf(hDUT));

            nRet = glbRetIntValueArray[0];
            if (nTotalWanIf != null) {
                nTotalWanIf.setIntvalue(glbRetIntValueArray[1]);
            }
        }

        return nRet;
    }

    public int RT_totalWirelessIf(StringBuilder ifNumber, DUTUtilInteger nTotalWirelessIf) {
        int nRet;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[] { -1, 0 };

            ifNumber.append(DUT_RT_totalWirelessIf(hDUT));

            nRet = glbRetIntValueArray[0];
            if (nTotalWirelessIf != null) {
                nTotalWirelessIf.setIntvalue(glbRetIntValueArray[1]);
            }
        }

        return nRet;
    }

    public int RT_updateClientList() {
        return DUT_RT_updateClientList(hDUT);
    }

    public int RT_updateNetworkMap() {
        return DUT_RT_updateNetworkMap(hDUT);
    }

    public int RT_updateVPNClient(int serviceId, int clientId, String profileText) {
        return DUT_RT_updateVPNClient(hDUT, serviceId, clientId, profileText);
    }

    public int RT_updateWANMap() {
        return DUT_RT_updateWANMap(hDUT);
    }

    public int RT_uploadAllClientIconFile(String path, OnConfigUploadProgressListener _mOnConfigUploadProgressListener) {
        mOnConfigUploadProgressListener = _mOnConfigUploadProgressListener;
        return DUT_RT_uploadAllClientIconFile(hDUT, path, (mOnConfigUploadProgressListener == null ? null : "onConfigUploadProgress"));
    }

    public int RT_uploadOpenVPNProfile(int serviceId, String profileText) {
        return DUT_RT_uploadOpenVPNProfile(hDUT, profileText, serviceId);
    }

    public int RT_usbEject(String usbPort) {
        return DUT_RT_usbEject(hDUT, usbPort);
    }

    public int RT_usbInfo(StringBuilder value) {
        glbRetValue = 0;
        value.append(DUT_RT_usbInfo(hDUT));
        return glbRetValue;
    }

    public int RT_usbIsExist(StringBuilder outUsbExist) {
        glbRetValue = -1;
        outUsbExist.append(DUT_RT_usbIsExist(hDUT));
        return glbRetValue;
    }

    public int RT_wol(String macAddress) {
        return DUT_RT_wol(hDUT, macAddress);
    }

    public int authorizationV2(String x_name, String x_pwd, String x_host, String x_port) {
        glbRetValue = 0;
        return DUTUtil_authorizationV2(hDUT, x_name, x_pwd, x_host, x_port);
    }

    public int authorizationWithAccessToken(String accessToken) {
        glbRetValue = 0;
        return DUTUtil_authorizationWithAccessToken(hDUT, accessToken);
    }

    public int authorizationWithRefreshToken(String refreshToken) {
        glbRetValue = 0;
        return DUTUtil_authorizationWithRefreshToken(hDUT, refreshToken);
    }

    public int changeLoginAccount(String newAccount, String newPass) {
        return DUT_changeLoginAccount(hDUT, newAccount, newPass);
    }

    public int checkPAPAuth(int wanConfigType, int radiosetting, PAP_INFO papInfo) {
        return DUT_checkPAPAuth(hDUT, wanConfigType, radiosetting, papInfo);
    }

    public int checkPAPAuthResult(DUTUtilInteger nResult) {
        glbRetValue = -1;
        int nRet = DUT_checkPAPAuthResult(hDUT);
        nResult.setIntvalue(glbRetValue);
        return nRet;
    }

    public int connectTimeout(int time64) {
        return DUTUtil_connectTimeout(hDUT, time64);
    }

    public int connectionType(String type) {
        return DUTUtil_connectionType(hDUT, type);
    }

    public int detectPAPConnected(DUTUtilInteger nActiveStatus, DUTUtilInteger nLinkStatus) {
        int nRet;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[] { 0, 0 };

            nRet = DUT_detectPAPConnected(hDUT);

            if (nActiveStatus != null) {
                nActiveStatus.setIntvalue(glbRetIntValueArray[0]);
            }
            if (nLinkStatus != null) {
                nLinkStatus.setIntvalue(glbRetIntValueArray[1]);
            }
        }

        return nRet;
    }

    @Override
    protected void finalize() {
        DUTUtil_freeHandle(hDUT);
    }

    public int getAPList(ArrayList<SCANRESULT_INFO> apList) {
        return DUT_getAPList(hDUT, apList);
    }

    public int getHeaderInfo(StringBuilder value) {
        glbRetValue = -1;
        value.append(DUTUtil_getHeaderInfo(hDUT));
        return glbRetValue;
    }

    public int getLastError(DUTUtilInteger nStatusCode, DUTUtilInteger nFailCounts, DUTUtilInteger nPAPActionCount) {
        int nRet;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[] { -1, 0, 200 };

            nRet = DUTUtil_getLastError(hDUT);

            if (nStatusCode != null) {
                nStatusCode.setIntvalue(glbRetIntValueArray[0]);
            }
            if (nFailCounts != null) {
                nFailCounts.setIntvalue(glbRetIntValueArray[1]);
            }
            if (nPAPActionCount != null) {
                nPAPActionCount.setIntvalue(glbRetIntValueArray[2]);
            }

        }
        return nRet;
    }

    public int getRadioOnOff(int radiosetting, DUTUtilInteger nOnOff) {
        glbRetValue = 0;
        int nRet = DUT_getRadioOnOff(hDUT, radiosetting);
        if (nOnOff != null) {
            nOnOff.setIntvalue(glbRetValue);
        }
        return nRet;
    }

    public Object getSetUserData() {
        return userData;
    }

    public int hostAddress(String uaid, int platType, int intfType) {
        return DUTUtil_hostAddress(hDUT, uaid, platType, intfType);
    }

    public int httpTrack(boolean bEnable) {
        return DUTUtil_httpTrack(hDUT, (bEnable ? 1 : 0), "onHTTPTracking");
    }

    public int init(String cginame) {
        hDUT = DUTUtil_init(cginame);
        if (hDUT == 0) {
            return -2;
        }
        return 0;
    }

    public int linkQuality(DUTUtilInteger nPAPActive, DUTUtilInteger nLinkState) {
        int nRet;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[] { 0, 0 };

            nRet = DUT_linkQuality(hDUT);

            if (nPAPActive != null) {
                nPAPActive.setIntvalue(glbRetIntValueArray[0]);
            }
            if (nLinkState != null) {
                nLinkState.setIntvalue(glbRetIntValueArray[1]);
            }

        }
        return nRet;
    }

    public int loginHeaderInfo(StringBuilder value) {
        glbRetValue = 0;
        value.append(DUTUtil_loginHeaderInfo(hDUT));
        return glbRetValue;
    }

    public void onConfigDownloadPorgress(double total, double current) {
        if (mOnConfigDownloadProgressListener != null) {
            mOnConfigDownloadProgressListener.onConfigDownloadPorgress(total, current, userData);
        }
    }

    public void onConfigUploadProgress(double total, double current) {
        if (mOnConfigUploadProgressListener != null) {
            mOnConfigUploadProgressListener.onConfigUploadProgress(total, current, userData);
        }
    }

    public void onFeedbackLogDownloadProgress(double total, double current) {
        if (mOnFeedbackLogDownloadProgressListener != null) {
            mOnFeedbackLogDownloadProgressListener.onFeedbackLogDownloadProgress(total, current, userData);
        }
    }

    public void onFirmwareUploadProgress(double total, double current) {
        if (mOnFirmwareUploadProgressListener != null) {
            mOnFirmwareUploadProgressListener.onFirmwareUploadProgress(total, current, userData);
        }
    }

    public void onHTTPTracking(String element, String function) {
        if (mOnHTTPTrackListener != null) {
            mOnHTTPTrackListener.onHTTPTracking(element, function, userData);
        }
    }

    public void onLogCallbackFunction(String message) {
        if (mOnLogCallbackFunctionListener != null) {
            mOnLogCallbackFunctionListener.onLogCallbackFunction(message);
        }
    }

    public void onSyslogDownloadProgress(double total, double current) {
        if (mOnSyslogDownloadProgressListener != null) {
            mOnSyslogDownloadProgressListener.onSyslogDownloadProgress(total, current, userData);
        }
    }

    public int setCAInfoPath(String szPath) {
        return DUTUtil_setCAInfoPath(hDUT, szPath);
    }

    public void setOnHTTPTrackListener(OnHTTPTrackListener _mOnHTTPTrackListener) {
        mOnHTTPTrackListener = _mOnHTTPTrackListener;
    }

    public int setRadioOnOff(int radiosetting, int onoff) {
        return DUT_setRadioOnOff(hDUT, radiosetting, onoff);
    }

    public void setUserData(Object obj) {
        userData = obj;
    }

}
