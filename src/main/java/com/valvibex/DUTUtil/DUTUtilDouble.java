package com.valvibex.DUTUtil;

/**
 * Holder for a double (an image version) that a DUTUtil call hands back beside its return code.
 */
public class DUTUtilDouble {
	private double dblvalue;

	public DUTUtilDouble(double value) {
		dblvalue = value;
	}

	public double getDblvalue() {
		return dblvalue;
	}

	public void setDblvalue(double value) {
		dblvalue = value;
	}
}
