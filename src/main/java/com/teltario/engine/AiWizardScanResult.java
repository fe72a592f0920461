/*
 * Mutable holder for one device found during the wizard, gathering Wi-Fi scan data, a Bluetooth
 * device, DUT info, addressing details and a selection flag in public fields.
 */
package com.teltario.engine;

import android.net.wifi.ScanResult;

import com.valvibex.DUTUtil.SCANRESULT_INFO;

import java.util.ArrayList;

public class AiWizardScanResult
{
    public ASBluetoothDevice bluetoothDevice;
    public String ip;
    public int rssi;
    public ASDevice device;
    public String model;
    public int channel;
    public String mac;
    public String name;
    public ArrayList scanList;
    public ScanResult scanResult;
    public SCANRESULT_INFO scanResultInfo;
    public int securityType;
    public boolean selected;
    public DUTInfo dutInfo;
    
    /**
     * Strings start empty and the list starts empty so they can be read before any scan fills
     * them; object references and numbers start null or zero.
     */
    public AiWizardScanResult() {
        this.name = "";
        this.mac = "";
        this.model = "";
        this.ip = "";
        this.scanList = new ArrayList();
        this.rssi = 0;
        this.channel = 0;
        this.securityType = 0;
        this.bluetoothDevice = null;
        this.scanResult = null;
        this.scanResultInfo = null;
        this.selected = false;
        this.dutInfo = null;
        this.device = null;
    }
}
