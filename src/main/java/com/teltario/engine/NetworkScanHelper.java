/*
 * Runs a blocking device discovery and turns each reply into an AsusInfosv built from its IP
 * address and eight info strings, appending them to the caller's list.
 */
package com.teltario.engine;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;

import java.util.ArrayList;

public class NetworkScanHelper {

    private final String tag = "NetworkScanHelper";
    private final int timeoutMs = 1000;
    private WifiManager wifiManager = null;
    private boolean scanning = false;
    private ArrayList results = null;

    public NetworkScanHelper(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Synchronous call to discover devices using the ASUS discovery protocol.
     *
     * @param devices The resulting devices.
     * @return Number of devices found.
     */
    public int scanDevices(ArrayList devices) {
        // Replaced on each call, so it holds only the latest scan.
        results = new ArrayList();
        // A null devices list skips discovery and returns 0, since the copy loop below then sees
        // an empty results.
        if (devices != null) {
            final ArrayList<DUT_PKT_GET_INFO> listDutInfo = new ArrayList<>();
            // Blocks for discovery with the 1000 ms timeout and 5 as the second argument, filling
            // listDutInfo.
            DUTUtil.deviceDiscovers(timeoutMs, 5, listDutInfo);
            for (DUT_PKT_GET_INFO dutPktGetInfo : listDutInfo) {
                // The eight strings keep this fixed order; byte fields become decimal text, so a
                // mode of 3 becomes "3".
                String[] infoArr = {
                        dutPktGetInfo.PrinterInfo,
                        dutPktGetInfo.SSID,
                        dutPktGetInfo.NetMask,
                        dutPktGetInfo.ProductID,
                        dutPktGetInfo.FirmwareVersion,
                        Byte.toString(dutPktGetInfo.OperationMode),
                        dutPktGetInfo.MacAddress,
                        Byte.toString(dutPktGetInfo.sw_mode)
                };
                results.add(new AsusInfosv(dutPktGetInfo.IPAddress, infoArr));
            }
        }

        for (int i = 0; i < results.size(); i++) {
            devices.add((AsusInfosv) results.get(i));
        }
        return results.size();

    }
}
