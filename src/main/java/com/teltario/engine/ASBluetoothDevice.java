package com.teltario.engine;

import android.bluetooth.BluetoothDevice;

/**
 * A router found by a Bluetooth LE scan: the platform device, its address, name and signal, the
 * raw advertisement, and what the advertisement tells of it (device type, product, model, WAN and
 * cable state, the bundle it ships in and its role there). Strings start as "".
 *
 * The advertisement (AiHomeScanCallback reads it as the result comes in): its 16-bit service UUIDs
 * (AD types 0x02/0x03) give the type, the first of them that the engine knows: 2 Lyra (ab80, its
 * backup ab82, the setup service ab00), 3 Lyra Trio (ab81), 4 (ab83), 6 a pre-linked kit (ab84,
 * ab85, ab88, ab89, ab8a); a router that offers the setup service (ab00) can be set up over
 * Bluetooth as it is (selected; the device list dims the others and points to a firmware FAQ). Its manufacturer-specific data (AD type 0xff) is the 2-byte company id,
 * then UTF-8 text of seven fields joined by '|': productId|modelName|wanState|cableType|bundleKey|
 * bundleNum|nodeRole (wanState "2" the WAN is up, cableType "1" a cable links the kit's nodes,
 * bundleNum how many nodes the kit has, nodeRole "2" the kit's main router).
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
