package com.valvibex.DUTUtil;

public class DUTUtil
{

    /**
     * Progress report for a configuration upload; now is the amount done out of total.
     */
    public interface OnConfigUploadProgressListener
    {
        void onConfigUploadProgress(double total, double now, Object data);
    }
    /**
     * Static, so each transfer call replaces the listener for every instance. The native call gets
     * only a callback name string, which is null exactly when no listener is passed.
     */
    static OnConfigUploadProgressListener mOnConfigUploadProgressListener = null;
    
    public interface OnConfigDownloadProgressListener
    {
        void onConfigDownloadPorgress(double total, double now, Object data);
    }
    /**
     * Shared by every download call; the most recent call's listener replaces any earlier one.
     */
    static OnConfigDownloadProgressListener mOnConfigDownloadProgressListener = null;

    public interface OnFirmwareUploadProgressListener
    {
        void onFirmwareUploadProgress(double total, double now, Object data);
    }
    /**
     * Set only by RT_firmwareUpgrade; a null listener means a null callback name is passed to the
     * native call.
     */
    static OnFirmwareUploadProgressListener mOnFirmwareUploadProgressListener = null;

    // Filled in by the native code during a call to pass back extra results
    private static int glbRetValue=-1;
    /**
     * Two-slot result for calls that also return a string. Index 0 becomes the return value and
     * index 1 the extra flag. It is static, so its values only belong to this call while no other
     * such call runs at the same time.
     */
    private static int[] glbRetIntValueArray;
    /**
     * Two-slot result for RT_getClientListIcon: index 0 is start and index 1 is icon size.
     */
    private static long[] glbRetLongValueArray;

    /**
     * Native handle passed as the first argument of every native call; starts at 0.
     */
    private long  hDUT = 0;

    public int Hive_getWirelessClientFromNode(StringBuilder status)
    {
        // Preset to -1 so the result reads as -1 whenever the native call leaves glbRetValue
        // unset. The native string is appended to status without clearing it first, and
        // StringBuilder.append writes "null" for a null string. status must not be null.
        glbRetValue=-1;
        status.append(DUT_Hive_getWirelessClientFromNode(hDUT));
        return glbRetValue;
    }
    
    public int Hive_guiAccessMechanism(int nChoice)
    {
        return DUT_Hive_guiAccessMechanism(hDUT, nChoice);
    }

    public int Hive_removeSlave(String MacId)
    {
        return DUT_Hive_removeSlave(hDUT, MacId);
    }

    public int Hive_setAth1Chan(String ath1channelValue)
    {
        return DUT_Hive_setAth1Chan(hDUT, ath1channelValue);
    }

    public int Hive_setCapBackhaulBlock(String backhaulType)
    {
        return DUT_Hive_setCapBackhaulBlock(hDUT, backhaulType);
    }

    public int Hive_setDeviceAlias(String deviceAlias)
    {
        return DUT_Hive_setDeviceAlias(hDUT, deviceAlias);
    }

    public int Hive_setGroupId(String GroupId)
    {
        return DUT_Hive_setGroupId(hDUT, GroupId);
    }

    public int Hive_setLedSchedule(int SlaveIndex, String LedValue)
    {
        return DUT_Hive_setLedSchedule(hDUT, SlaveIndex, LedValue);
    }

    public int Hive_setLedUserDefinition(int SlaveIndex, String LedValue)
    {
        return DUT_Hive_setLedUserDefinition(hDUT, SlaveIndex, LedValue);
    }

    public int Hive_setUserPlace(String userPlaceValue)
    {
        return DUT_Hive_setUserPlace(hDUT, userPlaceValue);
    }

    public int Hive_setWanPort(String wanPortVaule)
    {
        return DUT_Hive_setWanPort(hDUT, wanPortVaule);
    }

    public int RT_Config_downloadAllFile(String savePath, OnConfigDownloadProgressListener onConfigDownloadProgressListener)
    {
        mOnConfigDownloadProgressListener = onConfigDownloadProgressListener;
        // The callback name is null exactly when the listener is null. The listener is stored
        // first so it is already in place when the native transfer starts.
        return DUT_RT_Config_downloadAllFile(hDUT, savePath, (onConfigDownloadProgressListener==null)?null:"OnConfigDownloadProgress");
    }

    public int RT_Config_downloadIpsecCertFile(String filePath, OnConfigDownloadProgressListener onConfigDownloadProgressListener)
    {
        mOnConfigDownloadProgressListener = onConfigDownloadProgressListener;
        return DUT_RT_Config_downloadIpsecCertFile(hDUT, filePath, (onConfigDownloadProgressListener==null)?null:"OnConfigDownloadProgress");
    }

    public int RT_Config_downloadOvpnCertFile(String filePath, OnConfigDownloadProgressListener onConfigDownloadProgressListener)
    {
        mOnConfigDownloadProgressListener = onConfigDownloadProgressListener;
        return DUT_RT_Config_downloadOvpnCertFile(hDUT, filePath, (onConfigDownloadProgressListener==null)?null:"OnConfigDownloadProgress");
    }

    public int RT_Config_setConfigTransferIgnoreList(String IgnoreListValue)
    {
        return DUT_RT_Config_setConfigTransferIgnoreList(hDUT, IgnoreListValue);
    }

    public int RT_Config_setConfigTransferStartUpload()
    {
        return DUT_RT_Config_setConfigTransferStartUpload(hDUT);
    }

    public int RT_Config_setConfigTransferUploadFile(String value, OnConfigUploadProgressListener onConfigUploadProgressListener, StringBuilder status)
    {
        glbRetValue=-1;
        mOnConfigUploadProgressListener = onConfigUploadProgressListener;
        // Uses the same static upload listener slot as RT_config_Upload. Here glbRetValue, preset
        // to -1, is the result, while the native return value is appended to status.
        status.append(DUT_RT_Config_setConfigTransferUploadFile(hDUT, value, (onConfigUploadProgressListener==null)?null:"onConfigUploadProgress"));
        return glbRetValue;
    }

    public int RT_Config_uploadIpsecCertFile(String filePath, OnConfigUploadProgressListener onConfigUploadProgressListener)
    {
        mOnConfigUploadProgressListener = onConfigUploadProgressListener;
        return DUT_RT_Config_uploadIpsecCertFile(hDUT, filePath, (onConfigUploadProgressListener==null)?null:"onConfigUploadProgress");
    }

    public int RT_Config_uploadOvpnCertFile(String filePath, OnConfigUploadProgressListener onConfigUploadProgressListener)
    {
        mOnConfigUploadProgressListener = onConfigUploadProgressListener;
        return DUT_RT_Config_uploadOvpnCertFile(hDUT, filePath, (onConfigUploadProgressListener==null)?null:"onConfigUploadProgress");
    }

    public int RT_PLC_getPhyRate(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_PLC_getPhyRate(hDUT));
        return glbRetValue;
    }

    public int RT_abortFileTransfer()
    {
        return DUT_RT_abortFileTransfer(hDUT);
    }

    public int RT_activateVPNClient(int unit, int mode)
    {
        return DUT_RT_activateVPNClient(hDUT, unit, mode);
    }

    public int RT_addSmartSync(byte service, String tag, String dstPath, byte limit_enable, String limit)
    {
        return DUT_RT_addSmartSync(hDUT, service, tag, dstPath, limit_enable, limit);
    }

    public int RT_addVPNClient(String configData)
    {
        return DUT_RT_addVPNClient(hDUT, configData);
    }

    public int RT_bwdpi_ClientList(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_bwdpi_ClientList(hDUT));
        return glbRetValue;
    }

    public int RT_bwdpi_Status(DUTUtilInteger explainNeeded, StringBuilder status)
    {
        // The class lock stops another locked call from replacing the static glbRetIntValueArray
        // between the native call and the reads below. Every DUTUtil instance shares that array.
        synchronized(DUTUtil.class)
        {
            // Reset on every call so that a value left by an earlier call is never read back. If
            // the native side sets nothing, the method returns -1 and the flag is 0.
            glbRetIntValueArray=new int[]{-1,0};
            status.append(DUT_RT_bwdpi_Status(hDUT));
            int retVal = glbRetIntValueArray[0];
            if(explainNeeded!=null)
                explainNeeded.setIntvalue(glbRetIntValueArray[1]);
            return retVal;
        }
    }

    public int RT_changeLoginAccount(String account, String password)
    {
        return DUT_RT_changeLoginAccount(hDUT, account, password);
    }

    public int RT_checkAsusModel(DUTUtilInteger wifiSignal)
    {
        // The out value defaults to 0 when the native call does not set glbRetValue. Here the
        // native return value is the result. wifiSignal is not null-checked, so it must not be
        // null.
        glbRetValue=0;
        int retval=DUT_RT_checkAsusModel(hDUT);
        wifiSignal.setIntvalue(glbRetValue);
        return retval;
    }
    
    public int RT_checkAsusModel2Json(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_checkAsusModel2Json(hDUT));
        return glbRetValue;
    }

    public int RT_cleanAllOffLineClientList()
    {
        return DUT_RT_cleanAllOffLineClientList(hDUT);
    }

    public int RT_cleanOAuthBinding()
    {
        return DUT_RT_cleanOAuthBinding(hDUT);
    }

    public int RT_cleanSingleOffLineClientList(String string)
    {
        return DUT_RT_cleanSingleOffLineClientList(hDUT, string);
    }

    public int RT_clearClientListIcon(String mac)
    {
        return DUT_RT_clearClientListIcon(hDUT, mac);
    }

    public int RT_clearVPNClientList(int unit)
    {
        return DUT_RT_clearVPNClientList(hDUT, unit);
    }

    public int RT_clientList(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_clientList(hDUT));
        return glbRetValue;
    }

    public int RT_config_Download(String savePath, int type, int model, OnConfigDownloadProgressListener onConfigDownloadProgressListener)
    {
        mOnConfigDownloadProgressListener = onConfigDownloadProgressListener;
        return DUT_RT_config_Download(hDUT, savePath, type, model, (onConfigDownloadProgressListener==null)?null:"onConfigDownloadProgress");
    }

    public int RT_config_Upload(String value, OnConfigUploadProgressListener onConfigUploadProgressListener)
    {
        mOnConfigUploadProgressListener = onConfigUploadProgressListener;
        return DUT_RT_config_Upload(hDUT, value, (onConfigUploadProgressListener==null)?null:"onConfigUploadProgress");
    }

    public int RT_deactivateVPNClient()
    {
        return DUT_RT_deactivateVPNClient(hDUT);
    }

    public int RT_delNotification(String eventName, String delType)
    {
        return DUT_RT_delNotification(hDUT, eventName, delType);
    }

    public int RT_delSmartSync()
    {
        return DUT_RT_delSmartSync(hDUT);
    }

    public int RT_delVPNClient(int unit, int service_type)
    {
        return DUT_RT_delVPNClient(hDUT, unit, service_type);
    }

    public int RT_dhcpLeaseList(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_dhcpLeaseList(hDUT));
        return glbRetValue;
    }

    public int RT_downloadAllClientIconFile(String sourcePath, OnConfigDownloadProgressListener onConfigDownloadProgressListener)
    {
        mOnConfigDownloadProgressListener = onConfigDownloadProgressListener;
        return DUT_RT_downloadAllClientIconFile(hDUT, sourcePath, (onConfigDownloadProgressListener==null)?null:"OnConfigDownloadProgress");
    }

    public int RT_enableAiCloud(int cver, int action, String token, int bw)
    {
        return DUT_RT_enableAiCloud(hDUT, cver, action, token, bw);
    }

    public int RT_enableClientList(int isEnable)
    {
        return DUT_RT_enableClientList(hDUT, isEnable);
    }

    public int RT_enableDownloadMaster(int enable)
    {
        return DUT_RT_enableDownloadMaster(hDUT, enable);
    }

    public int RT_enableXSetting()
    {
        return DUT_RT_enableXSetting(hDUT);
    }

    public int RT_factoryDefault()
    {
        return DUT_RT_factoryDefault(hDUT);
    }

    public int RT_firmwareExtNumber(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_firmwareExtNumber(hDUT));
        return glbRetValue;
    }

    public int RT_firmwareInfo(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_firmwareInfo(hDUT));
        return glbRetValue;
    }

    public int RT_firmwareUpgrade(String value, int intVal, OnFirmwareUploadProgressListener onFirmwareUploadProgressListener)
    {
        mOnFirmwareUploadProgressListener = onFirmwareUploadProgressListener;
        return DUT_RT_firmwareUpgrade(hDUT, value, intVal, (onFirmwareUploadProgressListener==null)?null:"onFirmwareUploadProgress");
    }
    
    public int RT_fixLanIPconfict()
    {
        return DUT_RT_fixLanIPconfict(hDUT);
    }

    public int RT_getACSDPauseTimes(DUTUtilInteger notification)
    {
        // The out value defaults to 0. notification may be null, in which case only the return
        // value is used.
        glbRetValue=0;
        int retval=DUT_RT_getACSDPauseTimes(hDUT);
        if(notification!=null)
            notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getAFCChallenge(String SN, StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAFCChallenge(hDUT, SN));
        return glbRetValue;
    }

    public int RT_getAFCChannelInfo(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAFCChannelInfo(hDUT));
        return glbRetValue;
    }

    /**
     * Same result layout as RT_bwdpi_Status: index 0 is returned and index 1 goes to notification
     * when one is given.
     */
    public int RT_getAFCConfig(DUTUtilInteger notification, StringBuilder status)
    {
        glbRetIntValueArray=new int[]{-1,0};
        status.append(DUT_RT_getAFCConfig(hDUT));
        int retval = glbRetIntValueArray[0];
        if(notification!=null)
            notification.setIntvalue(glbRetIntValueArray[1]);
        return retval;
    }

    public int RT_getAPList(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAPList(hDUT));
        return glbRetValue;
    }

    public int RT_getAiBoardDockerContainer(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAiBoardDockerContainer(hDUT));
        return glbRetValue;
    }

    public int RT_getAiBoardSlmAnswer(String dirFile, StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAiBoardSlmAnswer(hDUT, dirFile));
        return glbRetValue;
    }

    public int RT_getAiHomeAPILevelExt(DUTUtilInteger aiMeshScanState)
    {
        glbRetValue=0;
        int retval=DUT_RT_getAiHomeAPILevelExt(hDUT);
        if(aiMeshScanState!=null)
            aiMeshScanState.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getAiProtectionEventNoticeState(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAiProtectionEventNoticeState(hDUT));
        return glbRetValue;
    }

    public int RT_getAiProtectionFilter(DUTUtilInteger explainNeeded, StringBuilder status)
    {
        synchronized(DUTUtil.class)
        {
            glbRetIntValueArray=new int[]{-1,0};
            status.append(DUT_RT_getAiProtectionFilter(hDUT));
            int retVal = glbRetIntValueArray[0];
            if(explainNeeded!=null)
                explainNeeded.setIntvalue(glbRetIntValueArray[1]);
            return retVal;
        }
    }

    public int RT_getAiProtectionIPSReport(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAiProtectionIPSReport(hDUT));
        return glbRetValue;
    }

    public int RT_getAllAPILevel(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAllAPILevel(hDUT));
        return glbRetValue;
    }

    public int RT_getAllClientList(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAllClientList(hDUT));
        return glbRetValue;
    }

    public int RT_getAllConfigTimestamp(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAllConfigTimestamp(hDUT));
        return glbRetValue;
    }

    public int RT_getAllLEDSchedEffectStatus(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getAllLEDSchedEffectStatus(hDUT));
        return glbRetValue;
    }

    public int RT_getAppManageState(DUTUtilInteger explainNeeded, StringBuilder status)
    {
        glbRetIntValueArray=new int[]{-1,0};
        status.append(DUT_RT_getAppManageState(hDUT));
        int retVal = glbRetIntValueArray[0];
        if(explainNeeded!=null)
            explainNeeded.setIntvalue(glbRetIntValueArray[1]);
        return retVal;
    }

    public int RT_getArkContentFilter(DUTUtilInteger explainNeeded, StringBuilder status)
    {
        synchronized(DUTUtil.class)
        {
            glbRetIntValueArray=new int[]{-1,0};
            status.append(DUT_RT_getArkContentFilter(hDUT));
            // Both slots are copied while the class lock is held, so they come from the same
            // native call.
            int intvalueNeeded=glbRetIntValueArray[1];
            int retVal=glbRetIntValueArray[0];
            if(explainNeeded!=null)
                explainNeeded.setIntvalue(intvalueNeeded);
            return retVal;
        }
    }

    public int RT_getArkContentFilterAppList(StringBuilder status)
    {
        synchronized(DUTUtil.class)
        {
            // glbRetValue is read inside the class lock so that another locked call cannot
            // overwrite it first.
            glbRetValue=-1;
            status.append(DUT_RT_getArkContentFilterAppList(hDUT));
            return glbRetValue;
        }
    }

    public int RT_getArkFeatureNotice(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getArkFeatureNotice(hDUT));
        return glbRetValue;
    }

    public int RT_getArkHWAccelStatus(DUTUtilInteger flag_push, DUTUtilInteger notice_of_migrated)
    {
        // Both out values default to 0. The native return value is the result, and the array
        // carries only the two flags: index 0 goes to flag_push and index 1 to notice_of_migrated.
        glbRetIntValueArray=new int[]{0,0};
        int retval=DUT_RT_getArkHWAccelStatus(hDUT);
        if(flag_push!=null)
            flag_push.setIntvalue(glbRetIntValueArray[0]);
        if(notice_of_migrated!=null)
            notice_of_migrated.setIntvalue(glbRetIntValueArray[1]);
        return retval;
    }

    public int RT_getArkMigrationDone(DUTUtilInteger notification)
    {
        glbRetValue=0;
        int retval=DUT_RT_getArkMigrationDone(hDUT);
        if(notification!=null)
            notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getAutoChannelSelDFS(int unit, DUTUtilInteger notification)
    {
        glbRetValue=0;
        int retval=DUT_RT_getAutoChannelSelDFS(hDUT, unit);
        // notification is not null-checked here, so it must not be null.
        notification.setIntvalue(glbRetValue);
        return retval;
    }
    
    public int RT_getAutoFWUpdatePauseTimes(DUTUtilInteger notification)
    {
        glbRetValue=0;
        int retval=DUT_RT_getAutoFWUpdatePauseTimes(hDUT);
        notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getBandwidthMonitor(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getBandwidthMonitor(hDUT));
        return glbRetValue;
    }

    public int RT_getBandwidthMonitorMode(DUTUtilInteger notification)
    {
        glbRetValue=0;
        int retval=DUT_RT_getBandwidthMonitorMode(hDUT);
        notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getBlockAllDeviceState(DUTUtilInteger notification)
    {
        glbRetValue=0;
        int retval=DUT_RT_getBlockAllDeviceState(hDUT);
        notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getCFGSyncPauseTimes(DUTUtilInteger notification)
    {
        glbRetValue=0;
        int retval=DUT_RT_getCFGSyncPauseTimes(hDUT);
        if(notification!=null)
            notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getCNBoostModeEnable(DUTUtilInteger notification)
    {
        glbRetValue=0;
        int retval=DUT_RT_getCNBoostModeEnable(hDUT);
        notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getChannelBandwidthInfo(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getChannelBandwidthInfo(hDUT));
        return glbRetValue;
    }

    public int RT_getChannelSpec(int unit, StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getChannelSpec(hDUT, unit));
        return glbRetValue;
    }

    public int RT_getChannelSpecList(int unit, StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getChannelSpecList(hDUT, unit));
        return glbRetValue;
    }

    public int RT_getClientListIcon(String mac, DUTUtilInteger internetState, byte[] iconData, DUTUtilLong start, DUTUtilLong iconSize)
    {
        // Holds the class lock because three shared static slots are read after the native call.
        synchronized(DUTUtil.class)
        {
            glbRetValue=0;
            // Reset on every call so that start and size default to 0 when the native side leaves
            // them unset.
            glbRetLongValueArray=new long[]{0, 0};
            // iconData is passed to the native call as the buffer. start and iconSize then receive
            // glbRetLongValueArray[0] and [1], and internetState receives glbRetValue.
            int retval=DUT_RT_getClientListIcon(hDUT, mac, iconData);
            if(internetState!=null)
                internetState.setIntvalue(glbRetValue);
            if(start!=null)
                start.setLongvalue(glbRetLongValueArray[0]);
            if(iconSize!=null)
                iconSize.setLongvalue(glbRetLongValueArray[1]);
            return retval;
        }
    }

    public int RT_getClientListIconMD5(String mac, StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getClientListIconMD5(hDUT, mac));
        return glbRetValue;
    }

    public int RT_getClientListName(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getClientListName(hDUT));
        return glbRetValue;
    }

    public int RT_getClientListONOFF(DUTUtilInteger notification)
    {
        glbRetValue =0;
        int retval=DUT_RT_getClientListONOFF(hDUT);
        notification.setIntvalue(glbRetValue);
        return retval;
    }

    public int RT_getConnDiagRemoteLog(DUTUtilInteger explainNeeded, DUTUtilInteger plcExist)
    {
        synchronized(DUTUtil.class)
        {
            // Same layout as in RT_getArkHWAccelStatus: index 0 goes to explainNeeded and index 1
            // to plcExist, each only when non-null.
            glbRetIntValueArray=new int[]{0,0};
            int retval=DUT_RT_getConnDiagRemoteLog(hDUT);
            if(explainNeeded!=null)
                explainNeeded.setIntvalue(glbRetIntValueArray[0]);
            if(plcExist!=null)
                plcExist.setIntvalue(glbRetIntValueArray[1]);
            return retval;
        }
    }

    public int RT_getCountryCode(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getCountryCode(hDUT));
        return glbRetValue;
    }

    public int RT_getDDNSConfig(StringBuilder status)
    {
        glbRetValue=-1;
        status.append(DUT_RT_getDDNSConfig(hDUT));
        return glbRetValue;
    }

}
