/*
 * Keeps an in-memory list of network devices keyed by MAC address and stores it as one serialized
 * string in private SharedPreferences. getInstance hands out one shared instance. Callers add
 * DeviceInfo entries and then read or change single fields through MAC-based wrappers, which all
 * go through findByMAC. saveDeviceDataToPREF writes the whole list and getDeviceDataFromPREF
 * replaces it from storage, so in-memory changes persist only if a save follows them.
 */
package com.teltario.aihome.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.teltario.aihome.util.ObjectSerializer;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class DeviceData {
	public static final String TAG = "AiHome.DeviceData";
	private static final String DEVICE_DATA_SET = "DEVICE_DATA_SET";
	private static DeviceData mInstance = null;
	private final ArrayList<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();
	private Context mContext;
	private DeviceData(Context c)
	{
		mContext = c;
	}
	/**
	 * Double-checked creation: only the Context from the first call is stored, and later calls
	 * return the same instance and ignore their argument.
	 */
	public static DeviceData getInstance(Context c)
	{
		if (mInstance == null)
		{
			  synchronized (DeviceData.class) {
				  if (mInstance == null)
				  {
					  mInstance = new DeviceData(c);
				  }
			  }
		}
	    return mInstance;
	}
	public void saveDeviceDataToPREF(Context ctx){
		// The preference file and the key inside it share the name DEVICE_DATA_SET, and the whole
		// list goes into that single string value.
		SharedPreferences notificationEditor = ctx.getSharedPreferences(DEVICE_DATA_SET, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = notificationEditor.edit();
		try {
			editor.putString(DEVICE_DATA_SET, ObjectSerializer.serialize(mDevices));
		} catch (IOException e) {
			// If serialization fails, nothing is put, so the commit below leaves the previously
			// stored value in place.
			e.printStackTrace();
		}
		editor.commit();
	}
	@SuppressWarnings("unchecked")
	public void getDeviceDataFromPREF(Context ctx){
		SharedPreferences notificationEditor = ctx.getSharedPreferences(DEVICE_DATA_SET, Context.MODE_PRIVATE);
		ArrayList<DeviceInfo> dataSet = new ArrayList<DeviceInfo>();
		try {
			// When nothing has been stored yet, the default is a serialized empty list, so first
			// use deserializes to an empty list and needs no null check.
			dataSet = (ArrayList<DeviceInfo>) ObjectSerializer.deserialize(notificationEditor.getString(DEVICE_DATA_SET, ObjectSerializer.serialize(new ArrayList<DeviceData.DeviceInfo>())));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An empty result leaves the current in-memory list untouched rather than clearing it.
		// This holds whether the stored list was empty or an IOException was caught.
		if (!dataSet.isEmpty())
		{
			mDevices.clear();
			mDevices.addAll(dataSet);
		}
	}
	public boolean isDeviceDataExit(String mac)
	{
		return (findByMAC(mac) != null);
	}
	/**
	 * Linear scan that returns the first entry whose MAC equals the argument, or null when none
	 * matches. Every MAC-based getter and setter below depends on it.
	 */
	public DeviceInfo findByMAC(String mac) {
		DeviceInfo result = null;
		Iterator<DeviceInfo> iterator = mDevices.iterator();
		DeviceInfo entry;
		while (iterator.hasNext()) {
			entry = iterator.next();
			if (entry.mac.equals(mac)) {
				result = entry;
				break;
			}
		}
		return result;
	}
	/**
	 * No duplicate check: adding a second entry with an existing MAC keeps both, and lookups then
	 * only ever find the earlier one.
	 */
	public void add(DeviceInfo entry)
	{
		mDevices.add(entry);
	}
	public void dump() {
		for(DeviceInfo d : mDevices) {
			StringBuilder sb = new StringBuilder();
			sb.append('[');
			sb.append("mac= ").append(d.mac);
			sb.append(",Uri string= ").append(d.uriString);
			sb.append(",name= ").append(d.name);
			sb.append(",isWireless= ").append(d.isWireless);
			sb.append(",Company name= ").append(d.company);
			sb.append(",Icon crc= ").append(d.iconCRC);
			sb.append(']');
			Log.d(TAG, "Device info: " + sb.toString());
		}
	}
	/**
	 * Serializable so the list can be written by saveDeviceDataToPREF. Its fields are reached only
	 * through the package-private accessors or the outer class's MAC wrappers.
	 */
	public static final class DeviceInfo implements Serializable{
		private String mac;
		private String uriString;
		private String name;
		private boolean isWireless;
		private String company;
		private String iconCRC;
		public DeviceInfo(){
			
		}
		/**
		 * company and iconCRC start empty, so isCompanySetted returns false until setCompany
		 * stores a non-empty value. The no-argument constructor leaves every field at its default.
		 */
		public DeviceInfo(String mac, String uriString, String name, boolean isWireless){
			this.mac = mac;
			this.uriString = uriString;
			this.name = name;
			this.isWireless = isWireless;
			company = "";
			iconCRC = "";
		}
		void setName(String name){
			this.name = name;
		}
		String getName(){
			return name;
		}
		void setIconUri(String uri){
			this.uriString = uri;
		}

		Uri getIconUri(){
			Uri uri = uriString.equals("") ? null : Uri.parse(uriString);
			return uri;
		}
		boolean isCompanySetted(){
			return !company.equals("");
		}
		void setCompany(String company){
			this.company = company;
		}
		String getCompany(){
			return company;
		}
		void setCRCHexString(String crc){
			this.iconCRC = crc;
		}
		String getCRCHexString(){
			return iconCRC;
		}
	}
	
	/**
	 * This setter and the ones like it do nothing when the MAC is unknown, and the matching
	 * getters return null in that case.
	 */
	public void updateIconUri(String MAC, String uriString){
		DeviceInfo device = findByMAC(MAC);
		if (device != null)
		{
			device.setIconUri(uriString);
		}
	}
	public Uri getIconUri(String MAC){
		DeviceInfo device = findByMAC(MAC);
		return device != null ? device.getIconUri() : null;
	}
	public void updateDeviceName(String MAC, String name){
		DeviceInfo device = findByMAC(MAC);
		if (device != null)
		{
			device.setName(name);
		}
	}
	public String getName(String MAC){
		DeviceInfo device = findByMAC(MAC);
		return device != null ? device.getName() : null;
	}
	/**
	 * True only for a known device whose company is still empty; an unknown MAC gives false.
	 */
	public boolean isNeedToSetDeviceCompany(String MAC){
		DeviceInfo device = findByMAC(MAC);
		return (device != null && !device.isCompanySetted());
	}
	public void setDeviceCompany(String MAC, String company){
		DeviceInfo device = findByMAC(MAC);
		if (device != null)
		{
			device.setCompany(company);
		}
	}
	public String getCompanyName(String MAC){
		DeviceInfo device = findByMAC(MAC);
		return device != null ? device.getCompany() : null;
	}
	public void setCRCHexString(String MAC, String CRCHexString){
		DeviceInfo device = findByMAC(MAC);
		if (device != null)
		{
			device.setCRCHexString(CRCHexString);
		}
	}
	public String getCRCHexString(String MAC){
		DeviceInfo device = findByMAC(MAC);
		return device != null ? device.getCRCHexString() : null;
	}
}
