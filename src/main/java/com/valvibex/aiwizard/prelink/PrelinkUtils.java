/*
 * Groups scanned Bluetooth devices by bundle key in one shared instance and turns the groups into
 * list entries. groupBLEDevices keeps only type-6 devices with a non-empty bundle key, drops
 * addresses it has already recorded, and adds each new device to its key's list, which it keeps
 * sorted strongest signal first. getTheStrongestGroupBundleKey and transformToDisplayItem read
 * those lists. clearBLEGroupMap resets both maps so a new scan starts empty. Neither map is
 * synchronized.
 */
package com.valvibex.aiwizard.prelink;

import android.util.Log;

import com.teltario.engine.ASBluetoothDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PrelinkUtils {

    /**
     * Created on the first getInstance call and then shared, so groups and records persist between
     * callers until cleared.
     */
    private static PrelinkUtils mInstance;

    /**
     * Sorts by descending rssi: for -60 and -85 it returns -25, so the -60 device comes first.
     */
    private Comparator<ASBluetoothDevice> bleComparator = new Comparator<ASBluetoothDevice>() {
        @Override
        public int compare(ASBluetoothDevice o1, ASBluetoothDevice o2) {
            return o2.rssi - o1.rssi;
        }
    };

    private Comparator<DisplayItem> displayItemComparator = new Comparator<DisplayItem>() {
        public int compare(DisplayItem o1, DisplayItem o2) {
            return o2.capDevice.rssi - o1.capDevice.rssi;
        }
    };

    /**
     * Maps a bundle key to its devices; every list is created holding one device and kept
     * strongest first, so index 0 is the group's best signal.
     */
    private HashMap<String, List<ASBluetoothDevice>> mBLEGroupMap = new HashMap<>();
    private String[] mPrelinkUUIDStrings = {
            AiHomeEngine.lyraTrioBackupUuid.toString(), AiHomeEngine.lyraVoiceBackupUuid.toString(),
            AiHomeEngine.uuidAb88.toString(), AiHomeEngine.uuidAb89.toString(),
            AiHomeEngine.uuidAb8a.toString()
    };
    /**
     * Maps an address to the first device seen with it, so repeated scan results for one address
     * are grouped only once.
     */
    private HashMap<String, ASBluetoothDevice> mDeviceRecordMap = new HashMap<>();

    private PrelinkUtils() {

    }

    public static PrelinkUtils getInstance() {
        if (mInstance == null) {
            synchronized (PrelinkUtils.class) {
                if (mInstance == null) {
                    mInstance = new PrelinkUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns true only for a new address; a later sighting with a different rssi does not replace
     * the stored device.
     */
    public boolean addToRecordMap(ASBluetoothDevice device) {
        Log.d("k8", "device.address : " + device.address);
        if (!mDeviceRecordMap.containsKey(device.address)) {
            Log.d("k8", "Add to map");
            mDeviceRecordMap.put(device.address, device);
            return true;
        } else {
            Log.d("k8", "Exist");
            return false;
        }
    }

    /**
     * Clears the record map as well, otherwise devices seen before would be rejected as duplicates
     * and never regrouped.
     */
    public void clearBLEGroupMap() {
        clearRecordMap();
        mBLEGroupMap.clear();
    }

    public void clearRecordMap() {
        mDeviceRecordMap.clear();
    }

    /**
     * Get the BLE list by the key.
     */
    public List<ASBluetoothDevice> getBLEDeviceList(String key) {
        return mBLEGroupMap.get(key);
    }

    public HashMap<String, List<ASBluetoothDevice>> getBLEGroupMap() {
        return mBLEGroupMap;
    }

    public int getBLEGroupSize() {
        return mBLEGroupMap.size();
    }

    public String[] getPrelinkUUIDStrings() {
        return mPrelinkUUIDStrings;
    }

    /**
     * Get the bundle key have strongest grouped device.
     * @return The bundle key.
     */
    public String getTheStrongestGroupBundleKey() {
        // An empty map yields null, so callers must handle having no groups.
        if (mBLEGroupMap.isEmpty()) {
            return null;
        }

        List<Map.Entry<String, List<ASBluetoothDevice>>> mapEntryList =
                new ArrayList<Map.Entry<String, List<ASBluetoothDevice>>>(mBLEGroupMap.entrySet());

        Collections.sort(mapEntryList, new Comparator<Map.Entry<String, List<ASBluetoothDevice>>>() {
            @Override
            public int compare(Map.Entry<String, List<ASBluetoothDevice>> e1, Map.Entry<String, List<ASBluetoothDevice>> e2) {
                // Compares groups by their first device, the strongest one given the order
                // groupBLEDevices keeps.
                ASBluetoothDevice d1 = e1.getValue().get(0);
                ASBluetoothDevice d2 = e2.getValue().get(0);
                return d2.rssi - d1.rssi;
            }
        });
        // For example, group A headed by -70 and group B headed by -55 sort B first, so B's key is
        // returned.
        return mapEntryList.get(0).getKey();
    }

    public void groupBLEDevices(ASBluetoothDevice d) {
        // Devices of any other type are ignored and not recorded.
        if (!(d.type == 6)) {
            return;
        }

        if (d.bundleKey.equalsIgnoreCase("")) {
            Log.d("AiHome", "Bundle key empty, skip grouping BLE device");
            return;
        }

        if (!addToRecordMap(d)) {
            return;
        }

        {
            // The level is only logged: -75 gives 2, -85 gives 1, -95 gives 0.
            int dLevel;
            if (d.rssi > -80)
                dLevel = 2;
            else if (d.rssi >= -90)
                dLevel = 1;
            else
                dLevel = 0;
            Log.d("k99", "d.level : " + dLevel + " " + d.name + " " + d.rssi);
        }

        String key = d.bundleKey;

        // A new key always gets a LinkedList, which the cast in the else branch relies on.
        if (!mBLEGroupMap.containsKey(key)) {
            LinkedList<ASBluetoothDevice> groupList = new LinkedList<>();
            groupList.offer(d);
            mBLEGroupMap.put(key, groupList);
            ASLog.d("AiHome", "groupBLEDevices key " + key);
        } else {
            List<ASBluetoothDevice> groupList = mBLEGroupMap.get(key);
            ((LinkedList<ASBluetoothDevice>) groupList).offer(d);
            // Keep the strongest signal first
            Collections.sort(groupList, bleComparator);
            ASLog.d("AiHome", "groupBLEDevices key " + key + " " + groupList.size());
        }
    }

    public LinkedList<DisplayItem> transformToDisplayItem() {
        LinkedList<DisplayItem> deviceList = new LinkedList<>();

        // Copies the keys into an array first, then reads each group through that array.
        int length = mBLEGroupMap.size();
        String[] keyArray = new String[length];
        int i = 0;
        for (String key : mBLEGroupMap.keySet()) {
            keyArray[i] = key;
            i++;
        }

        for (i = 0; i < length; i++) {
            List<ASBluetoothDevice> groupedList = mBLEGroupMap.get(keyArray[i]);

            if (groupedList == null || groupedList.isEmpty()) {
                continue;
            }

            Log.d("k99", "PrelinkDeviceList BLE list size : " + groupedList.size());

            StringBuilder sb = new StringBuilder();
            ASBluetoothDevice capDevice = null;
            // For several devices, each line holds the name up to its first dot. The last device
            // whose nodeRole is "2" becomes capDevice. With none, the last and weakest device is
            // used.
            if (groupedList.size() > 1) {
                for (ASBluetoothDevice device : groupedList) {
                    Log.d("k99", "Ble name : " + device.name);
                    sb.append(device.name.split("\\.")[0]);
                    sb.append("\n");

                    if (device.nodeRole.equalsIgnoreCase("2"))
                        capDevice = device;
                }

                if (capDevice == null)
                    capDevice = groupedList.get(groupedList.size() - 1);

                // Drops the final newline, so names "Alpha.x" and "Beta.y" give "Alpha\nBeta".
                sb.deleteCharAt(sb.lastIndexOf("\n"));
            } else {
                capDevice = groupedList.get(0);
                sb.append(capDevice.name.split("\\.")[0]);
            }

            DisplayItem displayItem = new DisplayItem();
            displayItem.key = keyArray[i];
            // The title comes from the product database, looked up by capDevice's model name.
            displayItem.displayName =
                    ASProductDatabase.getDisplayName(capDevice.modelName, "");
            displayItem.displayInfo = sb.toString();
            displayItem.capDevice = capDevice;
            deviceList.offer(displayItem);
        }

        // Items are ordered by capDevice's rssi, not the group head's, so a group with role-"2"
        // devices may sort lower than its strongest member.
        Collections.sort(deviceList, displayItemComparator);
        return deviceList;
    }

    /**
     * One entry per non-empty group, built by transformToDisplayItem.
     */
    class DisplayItem {
        String key;
        String displayName;
        String displayInfo;
        ASBluetoothDevice capDevice;
    }
}
