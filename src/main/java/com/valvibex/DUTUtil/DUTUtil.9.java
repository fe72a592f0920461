package com.valvibex.DUTUtil;

public class DUTUtil {
	/**
	 * Native handle passed as the first argument of every native call in this class; it stays 0
	 * until something assigns it.
	 */
	private long hDUT = 0;
	// Status values written back by the native layer during a call
	private static int glbRetValue = -1; 
	/**
	 * Long results written back by the native layer. Only calls that allocate this array first
	 * read from it; the QoS calls use two slots for bandwidth values.
	 */
	private static long[] glbRetLongValueArray;
	/**
	 * Int results written back by the native layer. Each caller allocates a new array sized to the
	 * number of results it reads back.
	 */
	private static int[] glbRetIntValueArray;
	
	public int RT_getNetworkToolStatLogFile(String filename, OnFeedbackLogDownloadProgressListener mListener) {
		// Stored in a static field, so it is shared by all instances and replaced by each later
		// call; a null listener clears it.
		mOnFeedbackLogDownloadProgressListener = mListener;
		// With no listener, the native call gets null in place of the callback method name.
		return DUT_RT_getNetworkToolStatLogFile(hDUT, filename, (mListener == null) ? null : "onFeedbackLogDownloadProgress");
	}
	
	/**
	 * glbRetValue is preset to -1, so the caller gets -1 when the native call writes no status.
	 * The result is appended, so earlier content of jsonObj is kept; a null result appends the
	 * text "null".
	 */
	public int RT_getNoticeConfig(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getNoticeConfig(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	/**
	 * Receives the total and current download amounts as doubles, plus the userdata object.
	 */
	public interface OnFeedbackLogDownloadProgressListener {
		void onFeedbackLogDownloadProgress(double dltotal, double dlnow, Object userdata);
	}
	/**
	 * Static, so only the most recently registered feedback listener is held, whichever instance
	 * set it.
	 */
	static OnFeedbackLogDownloadProgressListener mOnFeedbackLogDownloadProgressListener = null;
	
	/**
	 * The index range is passed through unchanged; no range check is done here.
	 */
	public int RT_getNotification(int start_idx, int end_idx, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getNotification(hDUT, start_idx, end_idx);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getNotificationByEventID(String eventID, int start_idx, int end_idx, int animation, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getNotificationByEventID(hDUT, eventID, start_idx, end_idx, animation);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	// Index 0 of glbRetIntValueArray holds the return code, the rest hold extra results
	public int RT_getOAuthBindingStatus(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue) {
		// The lock covers the array allocation, the native call and the reads after it. The array
		// is static, and a concurrent call replacing it in between would hand back another call's
		// results.
		synchronized(DUTUtil.class) {
			// Slot 0 defaults to -1 so an unwritten return code reads as failure; each extra slot
			// defaults to 0. Two slots give the return code plus one extra result.
			glbRetIntValueArray = new int[] {-1, 0};
			String str = DUT_RT_getOAuthBindingStatus(hDUT);
			DUT_oOutDataValue.append(str);
			// A null holder only skips the extra result; the return code is still returned.
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			return glbRetIntValueArray[0];
		}
	}
	
	public int RT_getOpenNATList(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0};
			String str = DUT_RT_getOpenNATList(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			return glbRetIntValueArray[0];
		}
	}
	
	public int RT_getOperationMode(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0};
			String str = DUT_RT_getOperationMode(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			return glbRetIntValueArray[0];
		}
	}

	public int RT_getPPTPServer(DUTUtilInteger DUT_iInputResultValue, DUTUtilInteger DUT_iInputResultValue2, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			// Three slots give the return code plus two extras, which map to the two holders in
			// order.
			glbRetIntValueArray = new int[] {-1, 0, 0};
			String str = DUT_RT_getPPTPServer(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			if (DUT_iInputResultValue2 != null) DUT_iInputResultValue2.setIntvalue(glbRetIntValueArray[2]);
			return glbRetIntValueArray[0];
		}
	}

	public int RT_getParentalControl(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getParentalControl(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getParentalControlReward(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getParentalControlReward(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getPortForward(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0};
			String str = DUT_RT_getPortForward(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			return glbRetIntValueArray[0];
		}
	}

	public int RT_getProvisionPincode(int is5Ghz, int isGuestNetwork, StringBuilder DUT_oOutDataValue){
		glbRetValue = -1;
		String jsonObj = DUT_RT_getProvisionPincode(hDUT, is5Ghz, isGuestNetwork);
		DUT_oOutDataValue.append(jsonObj);
		return glbRetValue;
	}

	public int RT_getQOSGeForceNowState(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getQOSGeForceNowState(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	/**
	 * Here glbRetValue is preset to 0 and carries the output state, not the return code; the
	 * status is the native return value. The holder is written unconditionally, so it must not be
	 * null.
	 */
	public int RT_getQOSGeForceNowUpnpState(DUTUtilInteger DUT_iOutPutStateForceNowUpnp){
		glbRetValue=0;
		int bReturnStatus=DUT_RT_getQOSGeForceNowUpnpState(hDUT);
		DUT_iOutPutStateForceNowUpnp.setIntvalue(glbRetValue);

		return bReturnStatus;
	}

	public int RT_getQOSMobileDevModeClientList(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getQOSMobileDevModeClientList(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getQoEAdaptive(DUTUtilInteger DUT_iInputResultValue, DUTUtilInteger DUT_iInputResultValue2, StringBuilder DUT_oOutDataValue){
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0, 0};
			String str = DUT_RT_getQoEAdaptive(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			if (DUT_iInputResultValue2 != null) DUT_iInputResultValue2.setIntvalue(glbRetIntValueArray[2]);
			return glbRetIntValueArray[0];
		}
	}

	public int RT_getQoEBandwidthLimiter(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue){
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0};
			String str = DUT_RT_getQoEBandwidthLimiter(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			return glbRetIntValueArray[0];
		}
	}

	/**
	 * Both slots hold output values. The return code comes from the native return value, so
	 * neither slot defaults to -1.
	 */
	public int RT_getQoS(DUTUtilInteger DUT_iQosType1, DUTUtilInteger DUT_iQosType2) {
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {0, 0};
			int retValue = DUT_RT_getQoS(hDUT);
			if(DUT_iQosType1!=null)DUT_iQosType1.setIntvalue(glbRetIntValueArray[0]);
			if(DUT_iQosType2!=null)DUT_iQosType2.setIntvalue(glbRetIntValueArray[1]);
			return retValue;
		}
	}
	
	/**
	 * Two arrays are in use. Long slot 0 is upload bandwidth and long slot 1 is download
	 * bandwidth. Int slot 0 is the return code and int slot 1 is the max-upload value. Both arrays
	 * are allocated under the same lock before the native call.
	 */
	public int RT_getQoSAdaptive(DUTUtilInteger DUT_iMaxUpload, DUTUtilLong DUT_iMaxUploadBandWidth, DUTUtilLong DUT_iMaxDownloadBandWidth, StringBuilder jsonObj) {
		synchronized(DUTUtil.class) {
			glbRetLongValueArray = new long[] {0, 0};
			glbRetIntValueArray = new int[] {-1, 0};
			String str = DUT_RT_getQoSAdaptive(hDUT);
			jsonObj.append(str);
			if(DUT_iMaxUploadBandWidth!=null)DUT_iMaxUploadBandWidth.setLongvalue(glbRetLongValueArray[0]);
			if(DUT_iMaxDownloadBandWidth!=null)DUT_iMaxDownloadBandWidth.setLongvalue(glbRetLongValueArray[1]);
			if(DUT_iMaxUpload!=null)DUT_iMaxUpload.setIntvalue(glbRetIntValueArray[1]);
			return glbRetIntValueArray[0];
		}
	}
	
	public int RT_getQoSBandwidthLimiter(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getQoSBandwidthLimiter(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getQoSROGFirstRuleList(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getQoSROGFirstRuleList(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getQoSTraditional(StringBuilder jsonObj){
		glbRetValue=-1;
		String str = DUT_RT_getQoSTraditional(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	/**
	 * Only the long array is used: slot 0 is the traditional QoS bandwidth and slot 1 is the max
	 * bandwidth. The return code is the native return value.
	 */
	public int RT_getQoSTraditionalBandwidth(DUTUtilLong DUT_iLongTraditionalQoSBandwidthValue, DUTUtilLong DUT_iLongMaxBandwidthValue) {
		synchronized(DUTUtil.class) {
			glbRetLongValueArray = new long[] {0, 0};
			int retValue = DUT_RT_getQoSTraditionalBandwidth(hDUT);
			if(DUT_iLongTraditionalQoSBandwidthValue!=null)DUT_iLongTraditionalQoSBandwidthValue.setLongvalue(glbRetLongValueArray[0]);
			if(DUT_iLongMaxBandwidthValue!=null)DUT_iLongMaxBandwidthValue.setLongvalue(glbRetLongValueArray[1]);
			return retValue;
		}
	}
	
	public int RT_getRCSupport(StringBuilder jsonObj){
		glbRetValue=-1;
		String str = DUT_RT_getRCSupport(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getRWDMappingTable(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getRWDMappingTable(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getRebootSchedule(DUTUtilInteger DUT_iInputResultValue, DUTUtilInteger DUT_iInputResultValue2, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0, 0};
			String str = DUT_RT_getRebootSchedule(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			if (DUT_iInputResultValue2 != null) DUT_iInputResultValue2.setIntvalue(glbRetIntValueArray[2]);
			return glbRetIntValueArray[0];
		}
	}

	public int RT_getRemoteConnectionState(DUTUtilInteger DUT_iInputResultValue, DUTUtilInteger DUT_iInputResultValue2,
			DUTUtilInteger DUT_iInputResultValue3, DUTUtilInteger DUT_iInputResultValue4,DUTUtilInteger DUT_iInputResultValue5, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			// Six slots give the return code at 0 plus five extras, which map to holders 1 to 5 in
			// order.
			glbRetIntValueArray = new int[] {-1, 0, 0, 0, 0, 0};
			String str = DUT_RT_getRemoteConnectionState(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			if (DUT_iInputResultValue2 != null) DUT_iInputResultValue2.setIntvalue(glbRetIntValueArray[2]);
			if (DUT_iInputResultValue3 != null) DUT_iInputResultValue3.setIntvalue(glbRetIntValueArray[3]);
			if (DUT_iInputResultValue4 != null) DUT_iInputResultValue4.setIntvalue(glbRetIntValueArray[4]);
			if (DUT_iInputResultValue5 != null) DUT_iInputResultValue5.setIntvalue(glbRetIntValueArray[5]);
			return glbRetIntValueArray[0];
		}
	}

	public int RT_getRepeaterConfig(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getRepeaterConfig(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getRoamingAssist(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getRoamingAssist(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getSDNAllRuleList(StringBuilder jsonObj) {
		glbRetValue = -1;		
		String str = DUT_RT_getSDNAllRuleList(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getSambaAccountList(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getSambaAccountList(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getSambaService(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getSambaService(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	/**
	 * The state comes back through glbRetValue, preset to 0, and the status is the native return
	 * value. The holder is written unconditionally, so it must not be null.
	 */
	public int RT_getSecurityAutoUpdateState(DUTUtilInteger DUT_iOutPutStateForceNowUpnp){
		glbRetValue=0;
		int bReturnStatus=DUT_RT_getSecurityAutoUpdateState(hDUT);
		DUT_iOutPutStateForceNowUpnp.setIntvalue(glbRetValue);

		return bReturnStatus;
	}

	public int RT_getSecurityLog(StringBuilder jsonObj){
		glbRetValue=-1;
		String str = DUT_RT_getSecurityLog(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getSerialNumber(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getSerialNumber(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getServicePreSetQoS(String service, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getServicePreSetQoS(hDUT, service);
		jsonObj.append(str);
		return glbRetValue;
	}

	/**
	 * The smart-connect value comes back through glbRetValue, preset to 0, and the status is the
	 * native return value. The holder must not be null.
	 */
	public int RT_getSmartConnect(DUTUtilInteger DUT_SmartConnect)
	{
		glbRetValue=0;
		int bReturnStatus=DUT_RT_getSmartConnect(hDUT);
		DUT_SmartConnect.setIntvalue(glbRetValue);
		return bReturnStatus;
	}

	/**
	 * The return code comes straight from the native call; no static status field is involved.
	 */
	public int RT_getSmartSync(SMARTSYNC_INFO smartsync_info) {
		int retValue = DUT_RT_getSmartSync(hDUT, smartsync_info);
		return retValue;
	}
	
	public int RT_getSystemStatus(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getSystemStatus(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getTelnet(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getTelnet(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getTerritoryCode(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getTerritoryCode(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getTimeZone(String timezone, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getTimeZone(hDUT, timezone);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getTimeZoneInfo(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getTimeZoneInfo(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getTrafficAnalyze(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getTrafficAnalyze(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	/**
	 * The statistic type and index range are forwarded unchanged.
	 */
	public int RT_getTrafficStatistic(String TrafficStatisticType, int start_idx, int end_idx, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getTrafficStatistic(hDUT, TrafficStatisticType, start_idx, end_idx);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getUpTime(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getUpTime(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNClientList(int vpn_serve_type, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNClientList(hDUT, vpn_serve_type);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNIGConfig(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0};
			String str = DUT_RT_getVPNIGConfig(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			return glbRetIntValueArray[0];
		}
	}

	public int RT_getVPNIGPreShareKey(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNIGPreShareKey(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNServ_IGGuestConfig(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_IGGuestConfig(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNServ_IGShareLink(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_IGShareLink(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	/**
	 * zip_type and filepath are forwarded unchanged. The listener goes into the shared static
	 * field, replacing any earlier one.
	 */
	public int RT_getVPNServ_IKEV2CertFile(int zip_type,String filepath, OnConfigDownloadProgressListener mListener){
		mOnConfigDownloadProgressListener = mListener;
		return DUT_RT_getVPNServ_IKEV2CertFile(hDUT, zip_type,filepath,(mListener == null) ? null : "onConfigDownloadProgress");
	}

	public int RT_getVPNServ_IPSECCertInfo(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_IPSECCertInfo(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public int RT_getVPNServ_IPSECClientList(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_IPSECClientList(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNServ_IPSECConnState(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_IPSECConnState(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNServ_IPSECProfile(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_IPSECProfile(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	/**
	 * Shares the static config-download listener field with the other certificate download call,
	 * so the latest listener replaces the earlier one.
	 */
	public int RT_getVPNServ_ReNewIKEV2CertFile(int zip_type,String filepath, OnConfigDownloadProgressListener mListener){
		mOnConfigDownloadProgressListener = mListener;
		return DUT_RT_getVPNServ_ReNewIKEV2CertFile(hDUT, zip_type,filepath,(mListener == null) ? null : "onConfigDownloadProgress");
	}
	
	public int RT_getVPNServ_SiteToSiteSharelink(int vpn_serve_type, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_SiteToSiteSharelink(hDUT, vpn_serve_type);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNServ_WGSClientList(int vpn_serve_type, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getVPNServ_WGSClientList(hDUT, vpn_serve_type);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getVPNServ_WGSConfig(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue) {
		// Same two-slot layout as the other calls: return code at 0, one extra result at 1.
		glbRetIntValueArray = new int[] {-1, 0};
		String str = DUT_RT_getVPNServ_WGSConfig(hDUT);
        DUT_oOutDataValue.append(str);
        if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
        return glbRetIntValueArray[0];
	}
	
	public int RT_getWISPModeConfig(DUTUtilInteger DUT_iInputResultValue, DUTUtilInteger DUT_iInputResultValue2, StringBuilder DUT_oOutDataValue) {
		synchronized(DUTUtil.class) {
			glbRetIntValueArray = new int[] {-1, 0, 0};
			String str = DUT_RT_getWISPModeConfig(hDUT);
			DUT_oOutDataValue.append(str);
			if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
			if (DUT_iInputResultValue2 != null) DUT_iInputResultValue2.setIntvalue(glbRetIntValueArray[2]);
			return glbRetIntValueArray[0];
		}
	}
	
	public int RT_getWISPPreAuthPAP(int nWanUnit, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getWISPPreAuthPAP(hDUT, nWanUnit);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getWISPWLCProfileList(DUTUtilInteger DUT_iInputResultValue, StringBuilder DUT_oOutDataValue) {
		glbRetValue = -1;
		// Both static statuses are preset, but the value returned is slot 0 of the array, not
		// glbRetValue.
		glbRetIntValueArray = new int[] {-1, 0};
		String str = DUT_RT_getWISPWLCProfileList(hDUT);
		DUT_oOutDataValue.append(str);
		if (DUT_iInputResultValue != null) DUT_iInputResultValue.setIntvalue(glbRetIntValueArray[1]);
		return glbRetIntValueArray[0];
	}

	public int RT_getWakeOnLanList(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getWakeOnLanList(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getWanConfig(int nWanUnit, StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getWanConfig(hDUT, nWanUnit);
		jsonObj.append(str);
		return glbRetValue;
	}

	public int RT_getWanIPV6Network(StringBuilder jsonObj){
		glbRetValue = -1;
		String str = DUT_RT_getWanIPV6Network(hDUT);
		jsonObj.append(str);
		return glbRetValue;
	}
	
	public interface OnConfigDownloadProgressListener {
		void onConfigDownloadPorgress(double dltotal, double dlnow, Object userdata);
	}
	/**
	 * Static and shared by both certificate download calls across all instances; only the latest
	 * listener is held.
	 */
	static OnConfigDownloadProgressListener mOnConfigDownloadProgressListener = null;
	
}
