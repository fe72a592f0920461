package com.teltario.engine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Results are kept only while the engine reports an active scan. Each one stores the device, its
 * address, name and rssi, and scanRecord is dropped.
 */
class AiHomeScanCallback implements BluetoothAdapter.LeScanCallback {
    AiHomeEngine engine;
    
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        if (AiHomeEngine.isScanActive(engine) == false)
        {
            return;
        }
        
        ASBluetoothDevice engineDevice = new ASBluetoothDevice();
        engineDevice.rssi = rssi;
        engineDevice.bluetoothDevice = device;
        engineDevice.address = device.getAddress();
        engineDevice.name = device.getName() != null ? device.getName() : "";
        engineDevice.scanData = null;
        AiHomeEngine.getScanResults(engine).add(engineDevice);
    }
}
