package com.valvibex.DUTUtil;

/**
 * Java side of a native device library. Native code returns extra results by writing the static
 * slots below during a call. Any value read after a call therefore belongs to the most recent call
 * made on any instance.
 */
public class DUTUtil {
    /**
     * Result slot for getters that return several ints. Each such call replaces it with a fresh
     * array, which native code fills in place.
     */
    private static int[] glbRetIntValueArray;

    /**
     * Result slot for single-value calls. String getters preset it to -1, so it stays an error
     * code unless native code sets it. Int getters preset it to 0 as the default output value.
     */
    private static int glbRetValue = -1;

    /**
     * Destination of jniCallbackLONGDataArray. Its length caps how many values one callback can
     * deliver.
     */
    private static long[] glbRetLongValueArray;

    /**
     * Native handle passed as the first argument of every instance call.
     */
    private long hDUT;

    /**
     * Listeners are static, so registering one through any instance replaces the one registered
     * through every other instance.
     */
    static OnConfigUploadProgressListener mOnConfigUploadProgressListener = null;
    static OnConfigDownloadProgressListener mOnConfigDownloadProgressListener = null;
    static OnLogCallbackFunctionListener mOnLogCallbackFunctionListener = null;

    public interface OnConfigUploadProgressListener {
        void onConfigUploadProgress(double arg1, double arg2, Object arg3);
    }

    public interface OnConfigDownloadProgressListener {
        void onConfigDownloadPorgress(double arg1, double arg2, Object arg3);
    }

    public interface OnLogCallbackFunctionListener {
        void onLogCallbackFunction(String arg1);
    }

    // Called from native code; copies as many values as fit into the current result buffer.
    public static void jniCallbackLONGDataArray(long[] values) {

        // Copies min(values.length, buffer length) entries. For example, 5 values into a 3-slot
        // buffer copy 3 and drop the last 2. 2 values into 3 slots fill the first 2 and leave the
        // third as it was.
        int count = values.length > glbRetLongValueArray.length ? glbRetLongValueArray.length : values.length;
        int i;
        for (i = 0; i < count; ++i) {
            glbRetLongValueArray[i] = values[i];
        }

    }

    public static String libVersionText() {
        return DUTUtil_libVersionText();
    }

    /**
     * Native code is told the callback by method name, not by object, and a null listener passes a
     * null name. The listener field is assigned before the native call, so it is already in place
     * if native code logs during that call.
     */
    public static int setLogCallbackFunction(OnLogCallbackFunctionListener listener) {
        String callbackName;
        mOnLogCallbackFunctionListener = listener;
        if (listener == null) {
            callbackName = null;
        } else {
            callbackName = "onLogCallbackFunction";
        }

        return DUTUtil_setLogCallbackFunction(callbackName);
    }

    public static int setMessageLogPath(String path) {
        return DUTUtil_setMessageLogPath(path);
    }

    public static int setUserAgent(String userAgent) {
        return DUTUtil_setUserAgent(userAgent);
    }

    public static int setUserAgentLabel(String label) {
        return DUTUtil_setUserAgentLabel(label);
    }

    public static String strError(int errorCode) {
        return DUTUtil_strError(errorCode);
    }

    /**
     * The native side takes an int flag, so true maps to 1 and false to 0.
     */
    public static void testDebug(boolean enabled) {
        int flag;
        if (enabled) {
            flag = 1;
        } else {
            flag = 0;
        }

        DUTUtil_testDebug(flag);
    }

    /**
     * Same by-name callback scheme as setLogCallbackFunction: a null listener sends a null name.
     * The listener is static and shared by all instances.
     */
    public int AMAS_Config_downloadCtrlCFGFile(String filePath, OnConfigDownloadProgressListener listener) {
        String callbackName;
        mOnConfigDownloadProgressListener = listener;
        if (listener == null) {
            callbackName = null;
        } else {
            callbackName = "OnConfigDownloadProgress";
        }

        return DUT_AMAS_Config_downloadCtrlCFGFile(this.hDUT, filePath, callbackName);
    }

    public int AMAS_Config_uploadCtrlCFGFile(String filePath, OnConfigUploadProgressListener listener) {
        String callbackName;
        mOnConfigUploadProgressListener = listener;
        if (listener == null) {
            callbackName = null;
        } else {
            callbackName = "onConfigUploadProgress";
        }

        return DUT_AMAS_Config_uploadCtrlCFGFile(this.hDUT, filePath, callbackName);
    }

    /**
     * Int getter pattern. The native return value is the status code, and the value itself arrives
     * in glbRetValue during the call. If native code does not set it, outValue gets 0, and a null
     * outValue simply discards the value.
     */
    public int AMAS_getCDIperfTestStatus(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AMAS_getCDIperfTestStatus(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    public int AMAS_getCapLEDOnOff(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AMAS_getCapLEDOnOff(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    /**
     * String getter pattern. The native string is appended to outResult, which is not cleared
     * first and must not be null. The status code is whatever native code stored in glbRetValue,
     * or -1 if it stored nothing.
     */
    public int AMAS_getDiagRESTATraffic(String reMac, String staMac, StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getDiagRESTATraffic(this.hDUT, reMac, staMac));
        return glbRetValue;
    }

    public int AMAS_getEthernetBackhaulConfig(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getEthernetBackhaulConfig(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getEthernetPortStatus(String reMac, StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getEthernetPortStatus(this.hDUT, reMac));
        return glbRetValue;
    }

    /**
     * Unlike most int getters, outValue is used without a null check here, so it must not be null.
     */
    public int AMAS_getMLOBackhaulState(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AMAS_getMLOBackhaulState(this.hDUT);
        outValue.setIntvalue(glbRetValue);
        return ret;
    }

    public int AMAS_getNewOnboardingList(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getNewOnboardingList(this.hDUT));
        return glbRetValue;
    }

    /**
     * outValue must not be null here either; it is used without a check.
     */
    public int AMAS_getNewOnboardingNotify(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AMAS_getNewOnboardingNotify(this.hDUT);
        outValue.setIntvalue(glbRetValue);
        return ret;
    }

    public int AMAS_getOnboardingInfo(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getOnboardingInfo(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getOnboardingList(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getOnboardingList(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getOnboardingStatus(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getOnboardingStatus(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getOptimizeState(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getOptimizeState(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getREBindingClientList(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getREBindingClientList(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getREPreferableAP(String reMac, StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getREPreferableAP(this.hDUT, reMac));
        return glbRetValue;
    }

    public int AMAS_getReModeConfig(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getReModeConfig(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getReleaseNote(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAS_getReleaseNote(this.hDUT));
        return glbRetValue;
    }

    public int AMAS_getSysLEDNightModeState(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AMAS_getSysLEDNightModeState(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    public int AMAS_getSysLEDOnOffState(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AMAS_getSysLEDOnOffState(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    /**
     * Setters and actions pass the native status code straight back; no result slot is involved.
     */
    public int AMAS_onboardingForNewRE(String reMac) {
        return DUT_AMAS_onboardingForNewRE(this.hDUT, reMac);
    }

    public int AMAS_setCDIperfTest(String config) {
        return DUT_AMAS_setCDIperfTest(this.hDUT, config);
    }

    public int AMAS_setCapLEDOnOff(int state) {
        return DUT_AMAS_setCapLEDOnOff(this.hDUT, state);
    }

    public int AMAS_setEthernetBackhaulConfig(String config) {
        return DUT_AMAS_setEthernetBackhaulConfig(this.hDUT, config);
    }

    public int AMAS_setEthernetPortDiag(String reMac, String port) {
        return DUT_AMAS_setEthernetPortDiag(this.hDUT, reMac, port);
    }

    public int AMAS_setGrabReleaseNote(String model, String version) {
        return DUT_AMAS_setGrabReleaseNote(this.hDUT, model, version);
    }

    public int AMAS_setMLOBackhaulState(int state) {
        return DUT_AMAS_setMLOBackhaulState(this.hDUT, state);
    }

    public int AMAS_setNewOnboardingForNewRE(String reMac) {
        return DUT_AMAS_setNewOnboardingForNewRE(this.hDUT, reMac);
    }

    public int AMAS_setNewOnboardingNotify(int state) {
        return DUT_AMAS_setNewOnboardingNotify(this.hDUT, state);
    }

    public int AMAS_setOnboardingRESelected(int mode, String reMac, int option) {
        return DUT_AMAS_setOnboardingRESelected(this.hDUT, mode, reMac, option);
    }

    public int AMAS_setREBindingClientList(String clientList) {
        return DUT_AMAS_setREBindingClientList(this.hDUT, clientList);
    }

    public int AMAS_setREForceRoamingClient(String reMac, String clientMac, int band, String target) {
        return DUT_AMAS_setREForceRoamingClient(this.hDUT, reMac, clientMac, band, target);
    }

    public int AMAS_setREFuncConfig(String reMac, String config) {
        return DUT_AMAS_setREFuncConfig(this.hDUT, reMac, config);
    }

    public int AMAS_setRELEDConfig(String reMac, int state, String config) {
        return DUT_AMAS_setRELEDConfig(this.hDUT, reMac, state, config);
    }

    public int AMAS_setREPreferableAP(String reMac, String apList) {
        return DUT_AMAS_setREPreferableAP(this.hDUT, reMac, apList);
    }

    public int AMAS_setREReboot(String reMac) {
        return DUT_AMAS_setREReboot(this.hDUT, reMac);
    }

    public int AMAS_setREReconnect(String reMac) {
        return DUT_AMAS_setREReconnect(this.hDUT, reMac);
    }

    public int AMAS_setReModeConfig(String config) {
        return DUT_AMAS_setReModeConfig(this.hDUT, config);
    }

    public int AMAS_setSysLEDNightModeState(int state) {
        return DUT_AMAS_setSysLEDNightModeState(this.hDUT, state);
    }

    public int AMAS_setSysLEDOnOffState(int state) {
        return DUT_AMAS_setSysLEDOnOffState(this.hDUT, state);
    }

    public int AMAS_slaveResetToDefault(String reMac) {
        return DUT_AMAS_slaveResetToDefault(this.hDUT, reMac);
    }

    public int AMAS_triggerOnboarding() {
        return DUT_AMAS_triggerOnboarding(this.hDUT);
    }

    public int AMAZON_getAlexaSkillUserID(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AMAZON_getAlexaSkillUserID(this.hDUT));
        return glbRetValue;
    }

    public int AMAZON_getWSSEnable(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AMAZON_getWSSEnable(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    public int AMAZON_setAlexaSkillUserID(String userId) {
        return DUT_AMAZON_setAlexaSkillUserID(this.hDUT, userId);
    }

    public int AMAZON_setWSSEnable(int enable) {
        return DUT_AMAZON_setWSSEnable(this.hDUT, enable);
    }

    /**
     * The lock on DUTUtil.class keeps another multi-value getter from replacing
     * glbRetIntValueArray between the native call and the reads below. Slot 0 carries the status
     * code (default -1) and slot 1 the int output (default 0).
     */
    public int AURA_getLEDNightModeSchedule(DUTUtilInteger outValue, StringBuilder outResult) {
        int ret;
        Class lock = DUTUtil.class;
        synchronized (lock) {
            // A fresh array per call, so values left by an earlier call never show up in this
            // result.
            glbRetIntValueArray = new int[]{-1, 0};
            outResult.append(DUT_AURA_getLEDNightModeSchedule(this.hDUT));
            // Read once into a local so both indices come from the same array.
            int[] values = glbRetIntValueArray;
            ret = values[0];
            if (outValue != null) {
                outValue.setIntvalue(values[1]);
            }

            return ret;
        }
    }

    public int AURA_getLEDRGBState(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AURA_getLEDRGBState(this.hDUT));
        return glbRetValue;
    }

    /**
     * Same two-slot scheme and lock as AURA_getLEDNightModeSchedule: slot 0 is the status code
     * (default -1), slot 1 the int output (default 0).
     */
    public int AURA_getLEDSchedule(DUTUtilInteger outValue, StringBuilder outResult) {
        int ret;
        Class lock = DUTUtil.class;
        synchronized (lock) {
            glbRetIntValueArray = new int[]{-1, 0};
            outResult.append(DUT_AURA_getLEDSchedule(this.hDUT));
            int[] values = glbRetIntValueArray;
            ret = values[0];
            if (outValue != null) {
                outValue.setIntvalue(values[1]);
            }

            return ret;
        }
    }

    public int AURA_setLEDEnable(int enable) {
        return DUT_AURA_setLEDEnable(this.hDUT, enable);
    }

    public int AURA_setLEDNightModeSchedule(int enable, String schedule) {
        return DUT_AURA_setLEDNightModeSchedule(this.hDUT, enable, schedule);
    }

    public int AURA_setLEDRGBState(String state) {
        return DUT_AURA_setLEDRGBState(this.hDUT, state);
    }

    public int AURA_setLEDSchedule(int enable, String schedule) {
        return DUT_AURA_setLEDSchedule(this.hDUT, enable, schedule);
    }

    public int AVSLWA_getAVSLanguageList(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AVSLWA_getAVSLanguageList(this.hDUT));
        return glbRetValue;
    }

    public int AVSLWA_getAVSServiceReady(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AVSLWA_getAVSServiceReady(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    public int AVSLWA_getDTSMode(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AVSLWA_getDTSMode(this.hDUT));
        return glbRetValue;
    }

    public int AVSLWA_getDeviceRegisterStatus(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_AVSLWA_getDeviceRegisterStatus(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    /**
     * Three int outputs, all defaulting to 0. Here the status code is the native return value, not
     * a slot of the array. Each null out-parameter is skipped, and the lock keeps the array from
     * being swapped before all three are read.
     */
    public int AVSLWA_getLEDStatus(DUTUtilInteger outFirst, DUTUtilInteger outSecond, DUTUtilInteger outThird) {
        int ret;
        Class lock = DUTUtil.class;
        synchronized (lock) {
            glbRetIntValueArray = new int[]{0, 0, 0};
            ret = DUT_AVSLWA_getLEDStatus(this.hDUT);
            if (outFirst != null) {
                outFirst.setIntvalue(glbRetIntValueArray[0]);
            }

            if (outSecond != null) {
                outSecond.setIntvalue(glbRetIntValueArray[1]);
            }

            if (outThird != null) {
                outThird.setIntvalue(glbRetIntValueArray[2]);
            }

            return ret;
        }
    }

    public int AVSLWA_getMetadata(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AVSLWA_getMetadata(this.hDUT));
        return glbRetValue;
    }

    public int AVSLWA_getSpotifyState(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AVSLWA_getSpotifyState(this.hDUT));
        return glbRetValue;
    }

    public int AVSLWA_getUserCode(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AVSLWA_getUserCode(this.hDUT));
        return glbRetValue;
    }

    public int AVSLWA_getWakeVoiceState(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AVSLWA_getWakeVoiceState(this.hDUT));
        return glbRetValue;
    }

    /**
     * A setter that also returns text. The native reply is appended to outResult, and the status
     * code comes back through glbRetValue (default -1), as with the string getters.
     */
    public int AVSLWA_setAVSLanguage(int index, String language, StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_AVSLWA_setAVSLanguage(this.hDUT, index, language));
        return glbRetValue;
    }

    public int AVSLWA_setAccountDeRegister() {
        return DUT_AVSLWA_setAccountDeRegister(this.hDUT);
    }

    public int AVSLWA_setAuthCode(String authCode) {
        return DUT_AVSLWA_setAuthCode(this.hDUT, authCode);
    }

    public int AVSLWA_setDTSMode(int mode) {
        return DUT_AVSLWA_setDTSMode(this.hDUT, mode);
    }

    public int AVSLWA_setInitReStart() {
        return DUT_AVSLWA_setInitReStart(this.hDUT);
    }

    public int AVSLWA_setLEDStatus(int first, int second, int third) {
        return DUT_AVSLWA_setLEDStatus(this.hDUT, first, second, third);
    }

    public int AVSLWA_setPlayVoiceTips(int type, String tips) {
        return DUT_AVSLWA_setPlayVoiceTips(this.hDUT, type, tips);
    }

    public int AVSLWA_setSpotifyDisplayName(String displayName) {
        return DUT_AVSLWA_setSpotifyDisplayName(this.hDUT, displayName);
    }

    public int AVSLWA_setSpotifyPlayback(int action) {
        return DUT_AVSLWA_setSpotifyPlayback(this.hDUT, action);
    }

    public int AVSLWA_setWakeVoiceState(int state, int level) {
        return DUT_AVSLWA_setWakeVoiceState(this.hDUT, state, level);
    }

    public int BlueCave_getLEDBrightnessCtrl(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_BlueCave_getLEDBrightnessCtrl(this.hDUT));
        return glbRetValue;
    }

    public int BlueCave_getWaveReady(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_BlueCave_getWaveReady(this.hDUT));
        return glbRetValue;
    }

    public int BlueCave_setLEDBrightnessCtrl(String config) {
        return DUT_BlueCave_setLEDBrightnessCtrl(this.hDUT, config);
    }

    public int BlueCave_setWirelessConfig(String config) {
        return DUT_BlueCave_setWirelessConfig(this.hDUT, config);
    }

    public int Hive_firmwareCheck() {
        return DUT_Hive_firmwareCheck(this.hDUT);
    }

    public int Hive_firmwareCheckStatus(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_firmwareCheckStatus(this.hDUT));
        return glbRetValue;
    }

    public int Hive_firmwareUpgrade() {
        return DUT_Hive_firmwareUpgrade(this.hDUT);
    }

    public int Hive_firmwareUpgradeStatus(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_firmwareUpgradeStatus(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getAiMeshModeType(DUTUtilInteger outValue) {
        glbRetValue = 0;
        int ret = DUT_Hive_getAiMeshModeType(this.hDUT);
        if (outValue != null) {
            outValue.setIntvalue(glbRetValue);
        }

        return ret;
    }

    public int Hive_getAllClientList(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getAllClientList(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getAth1Chan(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getAth1Chan(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getCapBackhaulBlock(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getCapBackhaulBlock(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getClientList(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getClientList(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getDeviceAlias(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getDeviceAlias(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getEthBackhaul(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getEthBackhaul(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getGroupId(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getGroupId(this.hDUT));
        return glbRetValue;
    }

    /**
     * Same two-slot scheme and lock as AURA_getLEDNightModeSchedule.
     */
    public int Hive_getLedSchedule(DUTUtilInteger outValue, StringBuilder outResult) {
        int ret;
        Class lock = DUTUtil.class;
        synchronized (lock) {
            glbRetIntValueArray = new int[]{-1, 0};
            outResult.append(DUT_Hive_getLedSchedule(this.hDUT));
            int[] values = glbRetIntValueArray;
            ret = values[0];
            if (outValue != null) {
                outValue.setIntvalue(values[1]);
            }

            return ret;
        }
    }

    /**
     * Same two-slot scheme and lock as AURA_getLEDNightModeSchedule.
     */
    public int Hive_getLedUserDefinition(DUTUtilInteger outValue, StringBuilder outResult) {
        int ret;
        Class lock = DUTUtil.class;
        synchronized (lock) {
            glbRetIntValueArray = new int[]{-1, 0};
            outResult.append(DUT_Hive_getLedUserDefinition(this.hDUT));
            int[] values = glbRetIntValueArray;
            ret = values[0];
            if (outValue != null) {
                outValue.setIntvalue(values[1]);
            }

            return ret;
        }
    }

    public int Hive_getNetworkTopology(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getNetworkTopology(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getUserPlace(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getUserPlace(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getWanPort(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getWanPort(this.hDUT));
        return glbRetValue;
    }

    public int Hive_getWanStatus(StringBuilder outResult) {
        glbRetValue = -1;
        outResult.append(DUT_Hive_getWanStatus(this.hDUT));
        return glbRetValue;
    }
}
