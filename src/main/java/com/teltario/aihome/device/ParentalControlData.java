/*
 * Holds parental-control rules as four parallel string lists, where one index across enableList,
 * macList, nameList and dayTimeList describes one device. setData replaces all four lists from
 * arrays and addNewData appends one entry to each. Positions stay aligned only if the arrays
 * passed to setData have equal lengths. indexOfMAC finds the position that getEnableValue and
 * updateEnableValue then use.
 */
package com.teltario.aihome.device;

import android.util.Log;

import java.util.Arrays;
import java.util.LinkedList;

public class ParentalControlData {
	private static final String TAG = "AiHome.PC";
	private static ParentalControlData mInstance = null;
	
	LinkedList<String> nameList;
	LinkedList<String> macList;
	LinkedList<String> enableList;
	LinkedList<String> dayTimeList;

	private ParentalControlData() {
		nameList = new LinkedList<String>();
		macList = new LinkedList<String>();
		enableList = new LinkedList<String>();
		dayTimeList = new LinkedList<String>();
	}

	public static ParentalControlData getInstance() {
		if (mInstance == null) {
			synchronized (ParentalControlData.class) {
				if (mInstance == null) {
					mInstance = new ParentalControlData();
				}
			}
		}
		return mInstance;
	}

	public void setData(String[] enable_list, String[] mac_list,
			String[] name_list, String[] daytime_list) {
		enableList.clear();
		enableList.addAll(new LinkedList<String>(Arrays.asList(enable_list)));
		macList.clear();
		macList.addAll(new LinkedList<String>(Arrays.asList(mac_list)));
		nameList.clear();
		nameList.addAll(new LinkedList<String>(Arrays.asList(name_list)));
		dayTimeList.clear();
		dayTimeList.addAll(new LinkedList<String>(Arrays.asList(daytime_list)));
	}

	/**
	 * Throws for a position outside the list, including -1 from indexOfMAC, and for an entry that
	 * is not an integer string.
	 */
	public int getEnableValue(int position) {
		int value = Integer.parseInt(enableList.get(position));
		return value;
	}

	public void updateEnableValue(int position, String value) {
		enableList.set(position, value);
	}

	public void addNewData(String enable, String mac, String name,
			String daytime) {
		enableList.addLast(enable);
		macList.addLast(mac);
		nameList.addLast(name);
		dayTimeList.addLast(daytime);
	}

	public String dumpEnableInfo() {
		return getJSONFormat(enableList);
	}

	public String dumpMACInfo() {
		return getJSONFormat(macList);
	}

	public String dumpNameInfo() {
		return getJSONFormat(nameList);
	}

	public String dumpDayTimeInfo() {
		return getJSONFormat(dayTimeList);
	}

	// Joins the entries with "&#62", skipping an empty first entry
	private String getJSONFormat(LinkedList<String> l) {
		// For example, ["", "a", "b"] gives "a&#62b" and ["x", "y"] gives "x&#62y". An empty
		// middle entry is kept and still followed by the separator, so ["x", "", "y"] gives
		// "x&#62&#62y". An empty list gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.size(); i++) {
			if (!l.get(i).equals("") || i != 0) {
				sb.append(l.get(i)).append(i != l.size() - 1 ? "&#62" : "");
			}
		}
		return sb.toString();
	}

	/**
	 * Returns -1 when the MAC is absent, and the first position when the MAC appears more than
	 * once.
	 */
	public int indexOfMAC(String macaddress) {
		int position = macList.indexOf(macaddress);
		return position;
	}

	/**
	 * Logs each of the four lists at info level, with every entry followed by ">".
	 */
	public void dump() {
		StringBuilder sb = new StringBuilder().append("Enable list in parental control :");
		for(String list : enableList){
			sb.append(list).append(">");
		}
		Log.i(TAG, "Enable/Disable Info : " + sb);

		sb = new StringBuilder().append("MAC list in parental control :");
		for(String list : macList){
			sb.append(list).append(">");
		}
		Log.i(TAG, "MAC Info : " + sb);
		
		sb = new StringBuilder().append("Device list in parental control :");
		for(String list : nameList){
			sb.append(list).append(">");
		}
		Log.i(TAG, "Device Info : " + sb);
		
		sb = new StringBuilder().append("DayTime list in parental control :");
		for(String list : dayTimeList){
			sb.append(list).append(">");
		}
		Log.i(TAG, "DayTime Info : " + sb);
	}

}
