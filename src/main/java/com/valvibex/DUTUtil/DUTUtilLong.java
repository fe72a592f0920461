package com.valvibex.DUTUtil;

/**
 * Holder for a long (an IPv4 address, a size) that a DUTUtil call hands back beside its return code.
 */
public class DUTUtilLong {
	private long longvalue;

	public DUTUtilLong(long value) {
		longvalue = value;
	}

	public long getLongvalue() {
		return longvalue;
	}

	public void setLongvalue(long value) {
		longvalue = value;
	}
}
