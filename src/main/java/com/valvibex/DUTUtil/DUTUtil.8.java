package com.valvibex.DUTUtil;

public class DUTUtil {
    /**
     * Shared by every instance and read back after the native call. Where a method presets slot 0
     * to -1, that slot is the status and the following slots are outputs. A new array is built for
     * every call so that stale values from an earlier call never leak into the defaults.
     */
    private static int[] glbRetIntValueArray;
    /**
     * Same scheme as the int array, but for long outputs. The status is the call's return value,
     * not a slot.
     */
    private static long[] glbRetLongValueArray;
    /**
     * Status slot shared by every instance. Each call presets it and reads it back afterwards, so
     * the value returned is whatever native code left there during that call.
     */
    private static int glbRetValue = -1;
    /**
     * Static, so one listener is shared by every instance. It stays set after the download returns
     * and is replaced by the next download call.
     */
    static OnFeedbackLogDownloadProgressListener mOnFeedbackLogDownloadProgressListener = null;
    /**
     * Handle passed as the first argument to every native call in this class. It holds 0 until
     * something assigns it.
     */
    private long hDUT = 0;

    // Invoked from native code by method name while the feedback log is downloading.
    public interface OnFeedbackLogDownloadProgressListener {
        void onFeedbackLogDownloadProgress(double current, double total, Object data);
    }

    public int RT_getDDNSMacAddr(StringBuilder strBuilder) {
        // If the native call leaves the status untouched, the caller gets this -1.
        glbRetValue = -1;
        // The result is appended, so existing contents of strBuilder are kept. A null strBuilder
        // throws only after the native call has already run, because Java evaluates the argument
        // before checking the receiver.
        strBuilder.append(DUT_RT_getDDNSMacAddr(this.hDUT));
        return glbRetValue;
    }

    public int RT_getDNSBandwidthMonitor(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDNSBandwidthMonitor(this.hDUT));
        return glbRetValue;
    }

    public int RT_getDNSConfig(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDNSConfig(this.hDUT));
        return glbRetValue;
    }

    /**
     * The return value is the native call's own result. The state arrives through glbRetValue,
     * which starts at 0, so the state is 0 if the call does not set it.
     */
    public int RT_getDNSDPIAnalysisState(DUTUtilInteger state) {
        glbRetValue = 0;
        int ret = DUT_RT_getDNSDPIAnalysisState(this.hDUT);
        // state must not be null. Unlike the array-based getters, there is no null check here.
        state.setIntvalue(glbRetValue);
        return ret;
    }

    public int RT_getDNSFilterConfig(DUTUtilInteger enableFilterMode, DUTUtilInteger enableDevice, StringBuilder strBuilder) {
        int ret;
        // The class lock covers the preset, the call and the read-back as one unit. This keeps
        // another instance from swapping in its own array in between, since the array is static.
        synchronized (DUTUtil.class) {
            // Slot 0 is the status and defaults to -1. Slots 1 and 2 feed enableFilterMode and
            // enableDevice and default to 0. A null output holder is skipped, but its slot is
            // still filled.
            glbRetIntValueArray = new int[]{-1, 0, 0};
            strBuilder.append(DUT_RT_getDNSFilterConfig(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (enableFilterMode != null) {
                enableFilterMode.setIntvalue(glbRetIntValueArray[1]);
            }
            if (enableDevice != null) {
                enableDevice.setIntvalue(glbRetIntValueArray[2]);
            }
        }
        return ret;
    }

    public int RT_getDNSFilterModeList(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDNSFilterModeList(this.hDUT));
        return glbRetValue;
    }

    public int RT_getDNSTrafficStatistic(String macAddr, int type, int qSecs, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDNSTrafficStatistic(this.hDUT, macAddr, type, qSecs));
        return glbRetValue;
    }

    public int RT_getDNSoverTLSConfig(DUTUtilInteger enable, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{-1, 0};
            strBuilder.append(DUT_RT_getDNSoverTLSConfig(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (enable != null) {
                enable.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getDefaultNVRAM(String Name, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDefaultNVRAM(this.hDUT, Name));
        return glbRetValue;
    }

    public int RT_getDetectWan(DUTUtilInteger dhcp, DUTUtilInteger pppoe, DUTUtilInteger staticIp, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            // staticIp defaults to 1, not 0, if the call does not write slot 3.
            glbRetIntValueArray = new int[]{-1, 0, 0, 1};
            strBuilder.append(DUT_RT_getDetectWan(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (dhcp != null) {
                dhcp.setIntvalue(glbRetIntValueArray[1]);
            }
            if (pppoe != null) {
                pppoe.setIntvalue(glbRetIntValueArray[2]);
            }
            if (staticIp != null) {
                staticIp.setIntvalue(glbRetIntValueArray[3]);
            }
        }
        return ret;
    }

    public int RT_getDetectWanIPConfig(DUTUtilLong ip, DUTUtilLong mask, DUTUtilLong gateway, DUTUtilLong dns1, DUTUtilLong dns2) {
        int ret;
        synchronized (DUTUtil.class) {
            // All five outputs default to 0. The status is the call's return value, so no slot is
            // reserved for it.
            glbRetLongValueArray = new long[]{0, 0, 0, 0, 0};
            ret = DUT_RT_getDetectWanIPConfig(this.hDUT);
            if (ip != null) {
                ip.setLongvalue(glbRetLongValueArray[0]);
            }
            if (mask != null) {
                mask.setLongvalue(glbRetLongValueArray[1]);
            }
            if (gateway != null) {
                gateway.setLongvalue(glbRetLongValueArray[2]);
            }
            if (dns1 != null) {
                dns1.setLongvalue(glbRetLongValueArray[3]);
            }
            if (dns2 != null) {
                dns2.setLongvalue(glbRetLongValueArray[4]);
            }
        }
        return ret;
    }

    public int RT_getDetectWanV6PlusType(DUTUtilInteger natType, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{-1, 0};
            strBuilder.append(DUT_RT_getDetectWanV6PlusType(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (natType != null) {
                natType.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getDeviceName(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDeviceName(this.hDUT));
        return glbRetValue;
    }

    public int RT_getDiagContentData(String filename, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDiagContentData(this.hDUT, filename));
        return glbRetValue;
    }

    public int RT_getDiagEthTraffic(String mac, int qSecs, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDiagEthTraffic(this.hDUT, mac, qSecs));
        return glbRetValue;
    }

    public int RT_getDiagWiFiTraffic(String mac, String macFilterMode, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getDiagWiFiTraffic(this.hDUT, mac, macFilterMode));
        return glbRetValue;
    }

    public int RT_getDualWanConfig(DUTUtilInteger enable, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{-1, 0};
            strBuilder.append(DUT_RT_getDualWanConfig(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (enable != null) {
                enable.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getELinkModeStatus(DUTUtilInteger linkRate, DUTUtilInteger duplex) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{0, 0};
            // There is no status slot here: the return value is the status. linkRate and duplex
            // default to 0.
            ret = DUT_RT_getELinkModeStatus(this.hDUT);
            if (linkRate != null) {
                linkRate.setIntvalue(glbRetIntValueArray[0]);
            }
            if (duplex != null) {
                duplex.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getEnableBandwidth160M(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getEnableBandwidth160M(this.hDUT));
        return glbRetValue;
    }

    public int RT_getEncryptWifiResult(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getEncryptWifiResult(this.hDUT));
        return glbRetValue;
    }

    public int RT_getEnergySavingConfig(DUTUtilInteger enable, DUTUtilInteger time) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{0, 0};
            // Same layout: the return value is the status, while enable and time come from slots 0
            // and 1.
            ret = DUT_RT_getEnergySavingConfig(this.hDUT);
            if (enable != null) {
                enable.setIntvalue(glbRetIntValueArray[0]);
            }
            if (time != null) {
                time.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getEnergySavingHistory(int count, int offset, StringBuilder strBuilder) {
        // The lock keeps the shared glbRetValue preset and its read-back together when another
        // thread is making a locked call.
        synchronized (DUTUtil.class) {
            glbRetValue = -1;
            strBuilder.append(DUT_RT_getEnergySavingHistory(this.hDUT, count, offset));
            return glbRetValue;
        }
    }

    public int RT_getEnergySavingSchedType(DUTUtilInteger expert, DUTUtilInteger enable) {
        // Slot 0 goes to expert and slot 1 to enable. The status is the call's return value.
        glbRetIntValueArray = new int[]{0, 0};
        int ret = DUT_RT_getEnergySavingSchedType(this.hDUT);
        if (expert != null) {
            expert.setIntvalue(glbRetIntValueArray[0]);
        }
        if (enable != null) {
            enable.setIntvalue(glbRetIntValueArray[1]);
        }
        return ret;
    }

    public int RT_getEnergySavingSchedule(int hour, StringBuilder strBuilder) {
        synchronized (DUTUtil.class) {
            glbRetValue = -1;
            strBuilder.append(DUT_RT_getEnergySavingSchedule(this.hDUT, hour));
            return glbRetValue;
        }
    }

    public int RT_getEnergySavingStatus(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getEnergySavingStatus(this.hDUT));
        return glbRetValue;
    }

    public int RT_getEthernetPoeConfig(String mac, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getEthernetPoeConfig(this.hDUT, mac));
        return glbRetValue;
    }

    /**
     * enable must not be null. The result comes from glbRetValue, preset to 0, while the return
     * value is the call's own result.
     */
    public int RT_getFTPAnonymousLogin(DUTUtilInteger enable) {
        glbRetValue = 0;
        int ret = DUT_RT_getFTPAnonymousLogin(this.hDUT);
        enable.setIntvalue(glbRetValue);
        return ret;
    }

    public int RT_getFTPService(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getFTPService(this.hDUT));
        return glbRetValue;
    }

    /**
     * Same pattern: enable must not be null and defaults to 0.
     */
    public int RT_getFWAutoUpdateState(DUTUtilInteger enable) {
        glbRetValue = 0;
        int ret = DUT_RT_getFWAutoUpdateState(this.hDUT);
        enable.setIntvalue(glbRetValue);
        return ret;
    }

    public int RT_getFeatureDefine(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getFeatureDefine(this.hDUT));
        return glbRetValue;
    }

    public int RT_getFeedbackLog_Download(String filename, OnFeedbackLogDownloadProgressListener onProgress) {
        // Store the listener before the call, because native code may report progress while the
        // call is still running.
        mOnFeedbackLogDownloadProgressListener = onProgress;
        // Native code looks up the callback by this method name, so renaming the interface method
        // breaks progress reporting. Passing null tells the native side there is no listener.
        return DUT_RT_getFeedbackLog_Download(this.hDUT, filename, mOnFeedbackLogDownloadProgressListener == null ? null : "onFeedbackLogDownloadProgress");
    }

    public int RT_getGearUPBoosterMD5Token(String str1, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getGearUPBoosterMD5Token(this.hDUT, str1));
        return glbRetValue;
    }

    /**
     * Same pattern: enable must not be null and defaults to 0.
     */
    public int RT_getGearUPBoosterState(DUTUtilInteger enable) {
        glbRetValue = 0;
        int ret = DUT_RT_getGearUPBoosterState(this.hDUT);
        enable.setIntvalue(glbRetValue);
        return ret;
    }

    public int RT_getGroupTimeQuotaProfileList(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getGroupTimeQuotaProfileList(this.hDUT));
        return glbRetValue;
    }

    public int RT_getGroupTimeQuotaTodayList(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getGroupTimeQuotaTodayList(this.hDUT));
        return glbRetValue;
    }

    public int RT_getGroupTimeQuotaUsedFlowInDay(String name, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getGroupTimeQuotaUsedFlowInDay(this.hDUT, name));
        return glbRetValue;
    }

    public int RT_getGroupTimeQuotaUsedStateInDay(String macAddr, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getGroupTimeQuotaUsedStateInDay(this.hDUT, macAddr));
        return glbRetValue;
    }

    public int RT_getGroupTimeQuotaUsedTimeInWeek(String name, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getGroupTimeQuotaUsedTimeInWeek(this.hDUT, name));
        return glbRetValue;
    }

    public int RT_getGuestWireless(int guest_id, int unit, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getGuestWireless(this.hDUT, guest_id, unit));
        return glbRetValue;
    }

    public int RT_getHighEfficiencyFrame(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getHighEfficiencyFrame(this.hDUT));
        return glbRetValue;
    }

    public int RT_getHttpProtocol(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getHttpProtocol(this.hDUT));
        return glbRetValue;
    }

    public int RT_getHttpWANAccess(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getHttpWANAccess(this.hDUT));
        return glbRetValue;
    }

    public int RT_getIFTTTPinCode(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getIFTTTPinCode(this.hDUT));
        return glbRetValue;
    }

    public int RT_getIPV6Config(DUTUtilInteger wanType, DUTUtilInteger natType, StringBuilder strBuilder) {
        // Slot 0 is the status (default -1). Slots 1 and 2 feed wanType and natType and default to
        // 0.
        glbRetIntValueArray = new int[]{-1, 0, 0};
        strBuilder.append(DUT_RT_getIPV6Config(this.hDUT));
        int ret = glbRetIntValueArray[0];
        if (wanType != null) {
            wanType.setIntvalue(glbRetIntValueArray[1]);
        }
        if (natType != null) {
            natType.setIntvalue(glbRetIntValueArray[2]);
        }
        return ret;
    }

    public int RT_getIPV6LogInfo(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getIPV6LogInfo(this.hDUT));
        return glbRetValue;
    }

    public int RT_getIPV6PlusPortDetect(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getIPV6PlusPortDetect(this.hDUT));
        return glbRetValue;
    }

    public int RT_getIperf3ConfigStatus(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getIperf3ConfigStatus(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLANConfig(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getLANConfig(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLANIPTVConfig(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getLANIPTVConfig(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLANIPTVMovistarConfig(int unit, DUTUtilInteger enableIgmpSnooping, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            // enableIgmpSnooping defaults to 11 if the call does not write slot 1.
            glbRetIntValueArray = new int[]{-1, 11};
            strBuilder.append(DUT_RT_getLANIPTVMovistarConfig(this.hDUT, unit));
            ret = glbRetIntValueArray[0];
            if (enableIgmpSnooping != null) {
               enableIgmpSnooping.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getLANIPTVProfile(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getLANIPTVProfile(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLEDGScheme(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getLEDGScheme(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLEDNextSchedule(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getLEDNextSchedule(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLEDNightModeSchedule(DUTUtilInteger interval, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{-1, 0};
            strBuilder.append(DUT_RT_getLEDNightModeSchedule(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (interval != null) {
                interval.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getLEDSchedule(DUTUtilInteger enable, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{-1, 0};
            strBuilder.append(DUT_RT_getLEDSchedule(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (enable != null) {
                enable.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getLabelMacAddr(StringBuilder strBuilder) {
        // The preset here is 0 rather than -1, so a call that leaves the status untouched returns
        // 0.
        glbRetValue = 0;
        strBuilder.append(DUT_RT_getLabelMacAddr(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLanHwaddr(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getLanHwaddr(this.hDUT));
        return glbRetValue;
    }

    public int RT_getLoginTokenInfo(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getLoginTokenInfo(this.hDUT));
        return glbRetValue;
    }

    public int RT_getMacFilter(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getMacFilter(this.hDUT));
        return glbRetValue;
    }

    public int RT_getMacFilterList(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getMacFilterList(this.hDUT));
        return glbRetValue;
    }

    public int RT_getMacFilterMode(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getMacFilterMode(this.hDUT));
        return glbRetValue;
    }

    public int RT_getManuallyAssignIP(DUTUtilInteger subNet, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            glbRetIntValueArray = new int[]{-1, 0};
            strBuilder.append(DUT_RT_getManuallyAssignIP(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (subNet != null) {
                subNet.setIntvalue(glbRetIntValueArray[1]);
            }
        }
        return ret;
    }

    public int RT_getMediaBridgeModeConfig(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getMediaBridgeModeConfig(this.hDUT));
        return glbRetValue;
    }

    public int RT_getMobileBroadbandConfig(DUTUtilInteger enableX_DNSServerSelection, DUTUtilInteger enableXT_AUTHSP, DUTUtilInteger enableXT_USBNetReset, StringBuilder strBuilder) {
        int ret;
        synchronized (DUTUtil.class) {
            // Slot 0 is the status. Slots 1 to 3 map in order to the three enable holders, each
            // defaulting to 0.
            glbRetIntValueArray = new int[]{-1, 0, 0, 0};
            strBuilder.append(DUT_RT_getMobileBroadbandConfig(this.hDUT));
            ret = glbRetIntValueArray[0];
            if (enableX_DNSServerSelection != null) {
                enableX_DNSServerSelection.setIntvalue(glbRetIntValueArray[1]);
            }
            if (enableXT_AUTHSP != null) {
                enableXT_AUTHSP.setIntvalue(glbRetIntValueArray[2]);
            }
            if (enableXT_USBNetReset != null) {
                enableXT_USBNetReset.setIntvalue(glbRetIntValueArray[3]);
            }
        }
        return ret;
    }

    public int RT_getModelname(StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getModelname(this.hDUT));
        return glbRetValue;
    }

    public int RT_getMultiWanConfig(int unit, DUTUtilInteger enableInternet, StringBuilder strBuilder) {
        // Slot 0 is the status (default -1), and slot 1 feeds enableInternet (default 0).
        glbRetIntValueArray = new int[]{-1, 0};
        strBuilder.append(DUT_RT_getMultiWanConfig(this.hDUT, unit));
        int ret = glbRetIntValueArray[0];
        if (enableInternet != null) {
            enableInternet.setIntvalue(glbRetIntValueArray[1]);
        }
        return ret;
    }

    public int RT_getNVRAM(String Name, StringBuilder strBuilder) {
        glbRetValue = -1;
        strBuilder.append(DUT_RT_getNVRAM(this.hDUT, Name));
        return glbRetValue;
    }

}
