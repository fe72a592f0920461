/*
 * Holds device info as public Strings and bytes. The constructor calls reset, so every String
 * starts empty and both bytes start at 0. clone returns a field-by-field copy made by
 * Object.clone.
 */
package com.valvibex.DUTUtil;

public class PKT_GET_INFO implements Cloneable {
	public String PrinterInfo;
	public String SSID;
	public String NetMask;
	public String ProductID;
	public String FirmwareVersion;
	public byte OperationMode;
	public String MacAddress;
	public byte sw_mode;
	public String Label_MacAddress;
	
	public PKT_GET_INFO() {
		reset();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
        Object object = super.clone();
        return object;
    }
	
	void reset() {
		PrinterInfo = "";
		SSID = "";
		NetMask = "";
		ProductID = "";
		FirmwareVersion = "";
		OperationMode = 0;
		MacAddress = "";
		sw_mode = 0;
		Label_MacAddress = "";
	}
}
