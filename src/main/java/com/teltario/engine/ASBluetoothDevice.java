package com.teltario.engine;

import android.bluetooth.BluetoothDevice;

/**
 * A router found by a Bluetooth LE scan: the platform device, its address, name and signal, the
 * raw advertisement, and what the advertisement tells of it (device type, product, model, WAN and
 * cable state, the bundle it ships in and its role there). Strings start as "".
 */
public class ASBluetoothDevice {
    public BluetoothDevice bluetoothDevice;
    public byte[] scanData;
    public String address = "";
    public String name = "";
    public int rssi = 0;
    public int type = 0;
    public String productId = "";
    public String modelName = "";
    public String wanState = "";
    public String cableType = "";
    public String bundleKey = "";
    public int bundleNum = 0;
    public String nodeRole = "";
    public String location = "";
    /** What the device list shows under its name. */
    public String description = "";
    public boolean selected = false;
}
