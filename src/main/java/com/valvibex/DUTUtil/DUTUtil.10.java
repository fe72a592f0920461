package com.valvibex.DUTUtil;

/**
 * Every method passes this instance's hDUT into the matching DUT_RT_ call. Results that don't fit
 * in the return value come back through the three static fields below. Those fields are shared by
 * every instance and every thread, not kept per device.
 */
public class DUTUtil {
    /**
     * Handle passed as the first argument of every call. It starts at 0.
     */
    private long hDUT = 0;
    /**
     * Holds the status for calls that return a string, or the out value for calls that return an
     * int status. Each method resets it just before the call and reads it just after. So the reset
     * value is what the caller gets if the call leaves the field unchanged, and the reset keeps a
     * stale value from an earlier call from leaking through.
     */
    private static int glbRetValue = -1;
    /**
     * Two-slot result array. In most users, slot 0 is the status to return and slot 1 is the extra
     * count or state. RT_getWirelessOutdoorMode instead reads both slots as out values.
     */
    private static int[] glbRetIntValueArray;
    /**
     * One-slot array that carries the icon index back from RT_setClientListIcon.
     */
    private static long[] glbRetLongValueArray;

    /**
     * Appends the call's text to errMsg and copies slot 1 into powerState when one is given.
     * Returns slot 0, which is still -1 if the call didn't set it.
     */
    public int RT_getWanUSBTetheringEnable(DUTUtilInteger powerState, StringBuilder errMsg) {
        // The lock covers the array reset, the call and both reads. That way no other method
        // locking on DUTUtil.class can replace the array between the call and the reads.
        synchronized (DUTUtil.class)  {
            // A fresh array on every call: {-1, 0} reads as a failure status and a zero state
            // unless the call fills it.
            glbRetIntValueArray = new int[] {-1, 0};

            String results = DUT_RT_getWanUSBTetheringEnable(hDUT);

            // The text is appended, not assigned, so anything already in errMsg stays in front. A
            // null result is appended as the four characters "null", and a null errMsg throws
            // NullPointerException.
            errMsg.append(results);

            if (powerState != null)
                powerState.setIntvalue(glbRetIntValueArray[1]);

            return glbRetIntValueArray[0];
        }
    }

    /**
     * wanUpDown must not be null, because it is always written. It gets glbRetValue, which is -1
     * if the call leaves it unchanged. The returned int is the call's own result, not glbRetValue.
     */
    public int RT_getWanUpDown(int wanIndex, DUTUtilInteger wanUpDown) {
        glbRetValue = -1;
        int ret = DUT_RT_getWanUpDown(hDUT, wanIndex);
        wanUpDown.setIntvalue(glbRetValue);
        return ret;
    }

    /**
     * Returns glbRetValue as the status, -1 unless the call sets it. The call's text is appended
     * to retMsg.
     */
    public int RT_getWebLoginQRCode(String encryptStr, StringBuilder retMsg) {
        glbRetValue = -1;
        String results = DUT_RT_getWebLoginQRCode(hDUT, encryptStr);
        retMsg.append(results);
        return glbRetValue;
    }

    public int RT_getWebViewLoginTokenInfo(String encryptStr, StringBuilder retMsg) {
        glbRetValue = -1;
        String results = DUT_RT_getWebViewLoginTokenInfo(hDUT, encryptStr);
        retMsg.append(results);
        return glbRetValue;
    }

    /**
     * Same pattern as RT_getWebLoginQRCode: a -1 default status, with the text appended to
     * settings.
     */
    public int RT_getWifi7AdvancedSettings(StringBuilder settings) {
        glbRetValue = -1;

        String results = DUT_RT_getWifi7AdvancedSettings(hDUT);

        settings.append(results);
        return glbRetValue;
    }

    public int RT_getWifi7EnableState(StringBuilder WiFi7Enable) {
        glbRetValue = -1;

        String results = DUT_RT_getWifi7EnableState(hDUT);

        WiFi7Enable.append(results);
        return glbRetValue;
    }

    /**
     * Here the roles swap: glbRetValue is the out value, with a default of 0, and the call's own
     * result is returned. WiFi7MLOState must not be null.
     */
    public int RT_getWifi7MLOState(DUTUtilInteger WiFi7MLOState) {
        glbRetValue = 0;

        int ret = DUT_RT_getWifi7MLOState(hDUT);

        WiFi7MLOState.setIntvalue(glbRetValue);
        return ret;
    }

    public int RT_getWifi7SDNMainFHBH(StringBuilder status) {
        glbRetValue = -1;

        String results = DUT_RT_getWifi7SDNMainFHBH(hDUT);

        status.append(results);
        return glbRetValue;
    }

    public int RT_getWifiProbeStatus(StringBuilder retMsg) {
        glbRetValue = -1;
        String results = DUT_RT_getWifiProbeStatus(hDUT);
        retMsg.append(results);
        return glbRetValue;
    }

    /**
     * State defaults to 0 if the call leaves glbRetValue unchanged. state must not be null.
     */
    public int RT_getWireless11bMode(DUTUtilInteger state) {
        glbRetValue = 0;

        int ret = DUT_RT_getWireless11bMode(hDUT);

        state.setIntvalue(glbRetValue);
        return ret;
    }

    /**
     * Same locked two-slot pattern as RT_getWanUSBTetheringEnable. Slot 1 goes to bandListNum when
     * one is given, and slot 0 is returned, -1 by default.
     */
    public int RT_getWirelessBandList(StringBuilder results, DUTUtilInteger bandListNum) {
        synchronized (DUTUtil.class)  {
            glbRetIntValueArray = new int[] {-1, 0};

            String retResults = DUT_RT_getWirelessBandList(hDUT);

            results.append(retResults);

            if (bandListNum != null)
                bandListNum.setIntvalue(glbRetIntValueArray[1]);

            return glbRetIntValueArray[0];
        }
    }

    /**
     * Same locked two-slot pattern. bandNum is optional.
     */
    public int RT_getWirelessBandType(StringBuilder bandInfo, DUTUtilInteger bandNum) {
        synchronized (DUTUtil.class)  {
            glbRetIntValueArray = new int[] {-1, 0};

            String results = DUT_RT_getWirelessBandType(hDUT);

            bandInfo.append(results);

            if (bandNum != null)
                bandNum.setIntvalue(glbRetIntValueArray[1]);

            return glbRetIntValueArray[0];
        }
    }

    public int RT_getWirelessBandwidth(StringBuilder wirelessBandWidth) {
        glbRetValue = -1;
        String results = DUT_RT_getWirelessBandwidth(hDUT);
        wirelessBandWidth.append(results);
        return glbRetValue;
    }

    public int RT_getWirelessConfig(StringBuilder config) {
        glbRetValue = -1;

        String results = DUT_RT_getWirelessConfig(hDUT);

        config.append(results);
        return glbRetValue;
    }

    public int RT_getWirelessCtrlChannel(StringBuilder channel) {
        glbRetValue = -1;
        String results = DUT_RT_getWirelessCtrlChannel(hDUT);
        channel.append(results);
        return glbRetValue;
    }

    /**
     * lowChannels must not be null. It receives 0 if the call leaves glbRetValue unchanged.
     */
    public int RT_getWirelessDFS(DUTUtilInteger lowChannels) {
        glbRetValue = 0;

        int ret = DUT_RT_getWirelessDFS(hDUT);

        lowChannels.setIntvalue(glbRetValue);
        return ret;
    }

    public int RT_getWirelessGuardMode(DUTUtilInteger wirelessGuardMode) {
        glbRetValue = 0;

        int ret = DUT_RT_getWirelessGuardMode(hDUT);

        wirelessGuardMode.setIntvalue(glbRetValue);
        return ret;
    }

    public int RT_getWirelessLinkRate(StringBuilder linkRate) {
        glbRetValue = -1;
        String results = DUT_RT_getWirelessLinkRate(hDUT);
        linkRate.append(results);
        return glbRetValue;
    }

    public int RT_getWirelessLog(StringBuilder log) {
        glbRetValue = -1;
        String results = DUT_RT_getWirelessLog(hDUT);
        log.append(results);
        return glbRetValue;
    }

    /**
     * index is passed to the call as is, with no range check here.
     */
    public int RT_getWirelessOffSchedule(int index, StringBuilder rule) {
        glbRetValue = -1;
        String results = DUT_RT_getWirelessOffSchedule(hDUT, index);
        rule.append(results);
        return glbRetValue;
    }

    /**
     * Both outputs are optional and default to 0. Slot 0 goes to ChannelAutoSelDFSMode and slot 1
     * to WirelessPTCRCode. The status is the call's own result.
     */
    public int RT_getWirelessOutdoorMode(DUTUtilInteger ChannelAutoSelDFSMode, DUTUtilInteger WirelessPTCRCode) {
            glbRetIntValueArray = new int[] {0, 0};

            int ret = DUT_RT_getWirelessOutdoorMode(hDUT);

            if (ChannelAutoSelDFSMode != null)
                ChannelAutoSelDFSMode.setIntvalue(glbRetIntValueArray[0]);

            if (WirelessPTCRCode != null)
                WirelessPTCRCode.setIntvalue(glbRetIntValueArray[1]);

            return ret;
    }

    public int RT_getWirelessTxPower(StringBuilder TxPower) {
        glbRetValue = -1;

        String results = DUT_RT_getWirelessTxPower(hDUT);

        TxPower.append(results);
        return glbRetValue;
    }

    public int RT_getWirelessWPS(StringBuilder info) {

        glbRetValue = -1;
        String results = DUT_RT_getWirelessWPS(hDUT);
        info.append(results);
        return glbRetValue;
    }

    public int RT_getWirelessWPSStatus(DUTUtilInteger statusValue) {
        // The default here is 7 rather than 0, so 7 is what statusValue receives if the call
        // leaves glbRetValue unchanged.
        glbRetValue = 7;

        int ret = DUT_RT_getWirelessWPSStatus(hDUT);

        // statusValue is optional; when null, only the call's result is returned.
        if (statusValue != null)
            statusValue.setIntvalue(glbRetValue);

        return ret;
    }

    public int RT_getXSetting(StringBuilder auto_yml) {
        glbRetValue = -1;

        String results = DUT_RT_getXSetting(hDUT);

        auto_yml.append(results);
        return glbRetValue;
    }

    public int RT_get_ASUS_EULA(StringBuilder eula) {
        glbRetValue = -1;

        String results = DUT_RT_get_ASUS_EULA(hDUT);

        eula.append(results);
        return glbRetValue;
    }

    public int RT_get_ASUS_NEW_EULA(StringBuilder eula) {
        glbRetValue = -1;

        String results = DUT_RT_get_ASUS_NEW_EULA(hDUT);

        eula.append(results);
        return glbRetValue;
    }

    public int RT_get_ASUS_PP(StringBuilder privacyPolicy) {
        glbRetValue = -1;

        String results = DUT_RT_get_ASUS_PP(hDUT);

        privacyPolicy.append(results);
        return glbRetValue;
    }

    public int RT_get_TM_EULA(StringBuilder eula) {
        glbRetValue = -1;

        String results = DUT_RT_get_TM_EULA(hDUT);

        eula.append(results);
        return glbRetValue;
    }

    /**
     * The call's text goes into results, and the status is glbRetValue, -1 by default.
     */
    public int RT_linkInternetStatus(StringBuilder results) {
        glbRetValue = -1;
        String ret = DUT_RT_linkInternetStatus(hDUT);
        results.append(ret);
        return glbRetValue;
    }

    public int RT_liveUpdate_CheckResult(StringBuilder results) {
        glbRetValue = -1;

        String ret = DUT_RT_liveUpdate_CheckResult(hDUT);

        results.append(ret);
        return glbRetValue;
    }

    /**
     * lockRet must not be null. It receives 0 if the call leaves glbRetValue unchanged.
     */
    public int RT_liveUpdate_CheckSecurity(DUTUtilInteger lockRet) {
        glbRetValue = 0;
        int ret = DUT_RT_liveUpdate_CheckSecurity(hDUT);
        lockRet.setIntvalue(glbRetValue);
        return ret;
    }

    /**
     * No out values: the call's result is returned directly.
     */
    public int RT_liveUpdate_CheckUpdate() {
        return DUT_RT_liveUpdate_CheckUpdate(hDUT);
    }

    public int RT_liveUpdate_DoUpgrade() {
        return DUT_RT_liveUpdate_DoUpgrade(hDUT);
    }

    public int RT_liveUpdate_GetReleaseNote(StringBuilder releaseNote) {
        glbRetValue = -1;
        String results = DUT_RT_liveUpdate_GetReleaseNote(hDUT);
        releaseNote.append(results);
        return glbRetValue;
    }

    /**
     * fileSize is an int, so it only spans up to Integer.MAX_VALUE (2,147,483,647).
     */
    public int RT_liveUpdate_SetFWPath(int fileSize) {
        return DUT_RT_liveUpdate_SetFWPath(hDUT, fileSize);
    }

    public int RT_queryRestartServices(StringBuilder services) {
        glbRetValue = -1;
        String ret = DUT_RT_queryRestartServices(hDUT);
        services.append(ret);
        return glbRetValue;
    }

    public int RT_restartService() {
        return DUT_RT_restartService(hDUT);
    }

    public int RT_securityAssessment(StringBuilder assessment) {
        glbRetValue = -1;

        String results = DUT_RT_securityAssessment(hDUT);

        assessment.append(results);
        return glbRetValue;
    }

    public int RT_setACSDPauseTimes(int disable, int wifiInterface) {
        return DUT_RT_setACSDPauseTimes(hDUT, disable, wifiInterface);
    }

    public int RT_setAFCEnable(int enable) {
        glbRetValue = 0;
        return DUT_RT_setAFCEnable(hDUT, enable);
    }

    public int RT_setAFCLocation(String AFCDeviceLocation, StringBuilder errMsg) {
        glbRetValue = -1;

        String results = DUT_RT_setAFCLocation(hDUT, AFCDeviceLocation);

        errMsg.append(results);
        return glbRetValue;
    }

    public int RT_setAiProtectionFilter(int index, String enable) {
        return DUT_RT_setAiProtectionFilter(hDUT, index, enable);
    }

    public int RT_setAiProtectionInfectedEventNoticeState(String Enable) {
        return DUT_RT_setAiProtectionInfectedEventNoticeState(hDUT, Enable);
    }

    public int RT_setAppManageState(int state) {
        return DUT_RT_setAppManageState(hDUT, state);
    }

    public int RT_setArkContentFilter(int index, String category) {
        return DUT_RT_setArkContentFilter(hDUT, index, category);
    }

    /**
     * result is optional and receives 0 unless the call sets glbRetValue. The return is the call's
     * own result.
     */
    public int RT_setArkMigrationDone(DUTUtilInteger result) {
        glbRetValue = 0;

        int ret = DUT_RT_setArkMigrationDone(hDUT);

        if (result != null)
            result.setIntvalue(glbRetValue);

        return ret;
    }

    public int RT_setAuthChangeLoginAccount(String userID, String oldPwd, String newPWd, String retypedPwd, int gotoURLEnable) {
        return DUT_RT_setAuthChangeLoginAccount(hDUT, userID,oldPwd,newPWd,retypedPwd,gotoURLEnable);
    }

    public int RT_setAutoChannelSelDFS(int index, int closeEvent) {
        return DUT_RT_setAutoChannelSelDFS(hDUT, index, closeEvent);
    }

    public int RT_setAutoFWUpdatePauseTimes(int time) {
        return DUT_RT_setAutoFWUpdatePauseTimes(hDUT, time);
    }

    public int RT_setAutoWanDetectState(int menu) {
        glbRetValue = 0;
        return DUT_RT_setAutoWanDetectState(hDUT, menu);
    }

    public int RT_setBandwidthMonitorMode(int mode) {
        return DUT_RT_setBandwidthMonitorMode(hDUT, mode);
    }

    public int RT_setBlockAllDeviceState(int enable) {
        return DUT_RT_setBlockAllDeviceState(hDUT, enable);
    }

    public int RT_setCFGSyncPauseTimes(int time, int wifiIdx) {
        return DUT_RT_setCFGSyncPauseTimes(hDUT, time, wifiIdx);
    }

    public int RT_setCNBoostModeEnable(int enable) {
        return DUT_RT_setCNBoostModeEnable(hDUT, enable);
    }

    public int RT_setChangeLocationCode(String region) {
        return DUT_RT_setChangeLocationCode(hDUT, region);
    }

    public int RT_setChannelSpec(String channel) {
        return DUT_RT_setChannelSpec(hDUT, channel);
    }

    public int RT_setClearAllSDNRuleList(String valueStr) {
        return DUT_RT_setClearAllSDNRuleList(hDUT, valueStr);
    }

    public int RT_setClientListFamilyGroup(int FamilyGrp, String mac) {
        return DUT_RT_setClientListFamilyGroup(hDUT, FamilyGrp, mac);
    }

    /**
     * The lock covers resetting the long array, the call and the read. iconIndex is optional and
     * gets 0 if the call leaves slot 0 unchanged. The int returned is the call's own result.
     */
    public  int RT_setClientListIcon(String mac_addr, int width, int height, byte[] icon_data, DUTUtilLong iconIndex) {
        synchronized (DUTUtil.class) {
            glbRetValue = 0;
            // A new one-slot array each call, so a value from an earlier icon can't be read back.
            glbRetLongValueArray = new long[] {0};

            int ret =  DUT_RT_setClientListIcon(hDUT, mac_addr, width, height, icon_data);

            if (iconIndex != null)
                iconIndex.setLongvalue(glbRetLongValueArray[0]);

            return ret;
        }
    }

    public int RT_setClientListName(String listName) {
        return DUT_RT_setClientListName(hDUT, listName);
    }

    public int RT_setConnDiagRemoteLog(int enable, int port) {
        return DUT_RT_setConnDiagRemoteLog(hDUT, enable, port);
    }

    public int RT_setDDNSConfig(String ddnsService) {
        return DUT_RT_setDDNSConfig(hDUT, ddnsService);
    }

    public int RT_setDDNSDeRegister() {
        return DUT_RT_setDDNSDeRegister(hDUT);
    }

    /**
     * The boolean is sent as an int: true becomes 1 and false becomes 0.
     */
    public int RT_setDDNSService(boolean commit, String servicename) {
        int intCommit = commit? 1 : 0;
        return DUT_RT_setDDNSService(hDUT, intCommit, servicename);
    }

    public int RT_setDNSConfig(String dnstries) {
        return DUT_RT_setDNSConfig(hDUT, dnstries);
    }

    public int RT_setDNSDPIAnalysisState(int enable) {
        glbRetValue = 0;
        return DUT_RT_setDNSDPIAnalysisState(hDUT, enable);
    }

    public int RT_setDNSFilterConfig(int wan_index, int dnsfliter_enable, String dnsCfg) {
        return DUT_RT_setDNSFilterConfig(hDUT, wan_index, dnsfliter_enable, dnsCfg);
    }

    public int RT_setDNSoverTLSConfig(int wan_index, String dot_config) {
        return DUT_RT_setDNSoverTLSConfig(hDUT, wan_index, dot_config);
    }

    public int RT_setDelClientData(String mac) {
        return DUT_RT_setDelClientData(hDUT, mac);
    }

    public int RT_setDelProvisionPincode() {
        return DUT_RT_setDelProvisionPincode(hDUT);
    }

    public int RT_setDiagnosticLog(String json) {
        return DUT_RT_setDiagnosticLog(hDUT, json);
    }

    public int RT_setDiagnosticLogOnce(String json) {
        return DUT_RT_setDiagnosticLogOnce(hDUT, json);
    }

    public int RT_setDualWanConfig(int autoFailover, String weight) {
        return DUT_RT_setDualWanConfig(hDUT, autoFailover, weight);
    }

    public int RT_setELinkModeDisable() {
        return DUT_RT_setELinkModeDisable(hDUT);
    }

    public int RT_setEnableBandwidth160M(String band) {
        return DUT_RT_setEnableBandwidth160M(hDUT, band);
    }

    public int RT_setEnableExistWiFiNotice(int enable) {
        return DUT_RT_setEnableExistWiFiNotice(hDUT, enable);
    }

    public int RT_setEnableNewWiFiNotice(int enable) {
        return DUT_RT_setEnableNewWiFiNotice(hDUT, enable);
    }

    public int RT_setEnergySavingConfig(int schedule, int autobrightness) {
        return DUT_RT_setEnergySavingConfig(hDUT, schedule, autobrightness);
    }

    public int RT_setEnergySavingSchedType(int wpsLedState, int wpsOnOff) {
        glbRetValue = 0;
        return DUT_RT_setEnergySavingSchedType(hDUT, wpsLedState, wpsOnOff);
    }

    public int RT_setEnergySavingSchedule(int allDay, String schedInfo) {
        return DUT_RT_setEnergySavingSchedule(hDUT, allDay, schedInfo);
    }

    public int RT_setEthernetPoeConfig(String data) {
        return DUT_RT_setEthernetPoeConfig(hDUT, data);
    }

    public int RT_setFTPAnonymousLogin(int anonymouslogin) {
        return DUT_RT_setFTPAnonymousLogin(hDUT, anonymouslogin);
    }

    public int RT_setFTPService(String service) {
        return DUT_RT_setFTPService(hDUT, service);
    }

    public int RT_setFWAutoUpdateState(int state) {
        glbRetValue = 0;
        return DUT_RT_setFWAutoUpdateState(hDUT, state);
    }

    public int RT_setFeedbackMail(String json) {
        return DUT_RT_setFeedbackMail(hDUT, json);
    }

    public int RT_setGearUPBoosterState(int state) {
        glbRetValue = 0;
        return DUT_RT_setGearUPBoosterState(hDUT, state);
    }

    public int RT_setGroupTimeQuotaProfileList(String valueStr) {
        return DUT_RT_setGroupTimeQuotaProfileList(hDUT, valueStr);
    }

    public int RT_setGuestWireless(int wFlag, int bIndex, String gInfo) {
        return DUT_RT_setGuestWireless(hDUT, wFlag, bIndex, gInfo);
    }

    public int RT_setGuestWirelessExt(int wFlag, int bIndex, String gInfo) {
        return DUT_RT_setGuestWirelessExt(hDUT, wFlag, bIndex, gInfo);
    }

    public int RT_setHighEfficiencyFrame(String valueStr) {
        return DUT_RT_setHighEfficiencyFrame(hDUT, valueStr);
    }

    public int RT_setHttpProtocol(int rPort, String rHttps) {
        return DUT_RT_setHttpProtocol(hDUT, rPort, rHttps);
    }

    public int RT_setHttpWANAccess(String HTTP_infoString) {
        return DUT_RT_setHttpWANAccess(hDUT, HTTP_infoString);
    }

    public int RT_setIPV6Config(int ipv6Service, int dhcpEnable, String dnsFrom) {
        return  DUT_RT_setIPV6Config(hDUT, ipv6Service, dhcpEnable, dnsFrom);
    }

    public int RT_setIPV6Type(int ipv6_Type, int lanIPv4_State) {
        return DUT_RT_setIPV6Type(hDUT, ipv6_Type, lanIPv4_State);
    }

    public int RT_setIperf3ClientConfig(String clientCfg) {
        return DUT_RT_setIperf3ClientConfig(hDUT, clientCfg);
    }

    public int RT_setIperf3ServerConfig(String serverCfg) {
        return DUT_RT_setIperf3ServerConfig(hDUT, serverCfg);
    }

    public int RT_setLANConfig(String config) {
        return DUT_RT_setLANConfig(hDUT, config);
    }

    public int RT_setLANIPTVConfig(String iptvCfg) {
        return DUT_RT_setLANIPTVConfig(hDUT, iptvCfg);
    }

    public int RT_setLANIPTVMovistarConfig(int stb_port, int system_mode, String vlanCfg) {
        return DUT_RT_setLANIPTVMovistarConfig(hDUT, stb_port, system_mode , vlanCfg);
    }

    public int RT_setLEDNightModeSchedule(int allDay, String nmSchedInfo) {
        return DUT_RT_setLEDNightModeSchedule(hDUT, allDay, nmSchedInfo);
    }

    public int RT_setLEDSchedule(int wpsLedState, String ledSchedInfo) {
        return DUT_RT_setLEDSchedule(hDUT, wpsLedState, ledSchedInfo);
    }

    public int RT_setMacFilter(String macFilter) {
        return DUT_RT_setMacFilter(hDUT, macFilter);
    }

    public int RT_setMacFilterList(String macList) {
        return DUT_RT_setMacFilterList(hDUT, macList);
    }

    public int RT_setMacFilterMode(String mode) {
        return DUT_RT_setMacFilterMode(hDUT, mode);
    }

    public int RT_setManuallyAssignIP(int enabled, String mac) {
        return DUT_RT_setManuallyAssignIP(hDUT, enabled, mac);
    }

    public int RT_setMediaBridgeModeConfig(String data) {
        return DUT_RT_setMediaBridgeModeConfig(hDUT, data);
    }

    public int RT_setMobileModemReboot() {
        return DUT_RT_setMobileModemReboot(hDUT);
    }

    public int RT_setMobileModemReset() {
        return DUT_RT_setMobileModemReset(hDUT);
    }

    public int RT_setMobileRoamingISP() {
        return DUT_RT_setMobileRoamingISP(hDUT);
    }

    public int RT_setMobileSIMPinCode(String simpin) {
        return DUT_RT_setMobileSIMPinCode(hDUT, simpin);
    }

    public int RT_setMobileSIMVerify(int modem_id, String pinCode) {
        return DUT_RT_setMobileSIMVerify(hDUT, modem_id, pinCode);
    }

    public int RT_setNVRAM(String parameter, String value, String commit) {
        return DUT_RT_setNVRAM(hDUT, parameter, value, commit);
    }

    public int RT_setNotificationStatus(String type, String flag, int value) {
        return DUT_RT_setNotificationStatus(hDUT, type, flag, value);
    }

    public int RT_setOAuthBindingData(String data) {
        return DUT_RT_setOAuthBindingData(hDUT, data);
    }

    public int RT_setOpenNATList(int nADDR, String nPort) {
        return DUT_RT_setOpenNATList(hDUT, nADDR, nPort);
    }

    public int RT_setOperationMode(int operationmode, String wan_proto) {
        return DUT_RT_setOperationMode(hDUT, operationmode, wan_proto);
    }

    public int RT_setPPTPServer(int enable, int trafficProtect, String pptpCfg) {
        return  DUT_RT_setPPTPServer(hDUT, enable, trafficProtect, pptpCfg);
    }

    public int RT_setParamsDebugTest(String valueStr) {
        return DUT_RT_setParamsDebugTest(hDUT, valueStr);
    }

    public int RT_setParentalControl(String valueStr) {
        return DUT_RT_setParentalControl(hDUT, valueStr);
    }

    public int RT_setParentalControlReward(String valueStr) {
        return DUT_RT_setParentalControlReward(hDUT, valueStr);
    }

    public int RT_setPortForward(int trafficType, String pfCfg) {
        return DUT_RT_setPortForward(hDUT, trafficType, pfCfg);
    }

    public int RT_setPrimaryWanPortType(String primary) {
        return DUT_RT_setPrimaryWanPortType(hDUT, primary);
    }

    public  int RT_setQOSGeForceNowState(String clientlist) {
        return DUT_RT_setQOSGeForceNowState(hDUT, clientlist);
    }

    public int RT_setQOSGeForceNowUpnpState(int state) {
        return DUT_RT_setQOSGeForceNowUpnpState(hDUT, state);
    }

    public int RT_setQOSMobileDevModeClientList(String clientlist) {
        return DUT_RT_setQOSMobileDevModeClientList(hDUT, clientlist);
    }
}
