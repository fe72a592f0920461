/*
 * Holds a set of public info fields. The constructor calls reset to set their starting values, and
 * clone returns a field-by-field copy made by Object.clone.
 */
package com.valvibex.DUTUtil;

public class PKT_TOAPP_INFO implements Cloneable {
	public int PktInfoLevel;
	public int ExtendCap;
	public String LabelMac;
	public String OdmPid;
	public String ProductID;
	public String ExtendNo;
	public int RtInfo;
	public int W_Setting;
	public int App_mnt;
	public int Mtlancfg;
	public int Business;
	public int CoBrand;
	public int P_Setting;
	public int AppHttpPort;
	public int AppAPILevel;
	public int EnableAAE;
	public double Httpd_Server_Version;
	
	public PKT_TOAPP_INFO() {
		reset();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
        Object object = super.clone();
        return object;
    }
	
	void reset() {
		PktInfoLevel = 0x00;
		ExtendCap = 0x00;
		LabelMac = "";
		OdmPid = "";
		ProductID = "";
		ExtendNo = "";
		// Every int from RtInfo through EnableAAE starts at -1, while PktInfoLevel and ExtendCap
		// start at 0, the Strings start empty and Httpd_Server_Version starts at 0.
		RtInfo = -1;
		W_Setting = -1;
		App_mnt = -1;
		Mtlancfg = -1;
		Business = -1;
		CoBrand = -1;
		P_Setting = -1;
		AppHttpPort = -1;
		AppAPILevel = -1;
		EnableAAE = -1;
		Httpd_Server_Version = 0;
	}
}
