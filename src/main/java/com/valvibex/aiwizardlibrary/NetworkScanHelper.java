package com.valvibex.aiwizardlibrary;

import android.content.Context;

import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;

import java.util.ArrayList;

/**
 * Finds the devices on the network the phone is joined to, through DUTUtil's discovery.
 */
public class NetworkScanHelper {

    private static final int DISCOVER_TIMEOUT = 1000;

    public NetworkScanHelper(Context context) {
    }

    /**
     * Adds one AsusInfosv per device found; its info array holds, in order, PrinterInfo, SSID,
     * NetMask, ProductID, FirmwareVersion, OperationMode, MacAddress and sw_mode.
     */
    public int getDiscoveryResult(ArrayList<AsusInfosv> devices) {
        ArrayList<DUT_PKT_GET_INFO> found = new ArrayList<DUT_PKT_GET_INFO>();
        DUTUtil.deviceDiscovers(DISCOVER_TIMEOUT, 5, found);
        for (DUT_PKT_GET_INFO info : found) {
            String[] infos = {
                    info.PrinterInfo,
                    info.SSID,
                    info.NetMask,
                    info.ProductID,
                    info.FirmwareVersion,
                    Byte.toString(info.OperationMode),
                    info.MacAddress,
                    Byte.toString(info.sw_mode)
            };
            devices.add(new AsusInfosv(info.IPAddress, infos));
        }
        return found.size();
    }
}
