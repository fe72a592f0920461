package com.valvibex.DUTUtil;

/**
 * Holder for an int that a DUTUtil call hands back beside its return code.
 */
public class DUTUtilInteger {
	private int intvalue;

	public DUTUtilInteger(int value) {
		intvalue = value;
	}

	public int getIntvalue() {
		return intvalue;
	}

	public void setIntvalue(int value) {
		intvalue = value;
	}
}
