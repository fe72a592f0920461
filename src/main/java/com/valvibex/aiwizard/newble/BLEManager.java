package com.valvibex.aiwizard.newble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Thin wrapper over the default adapter's LE scanner and one GATT connection. Callers must hold
 * the Bluetooth permissions, since the lint check is suppressed.
 */
@SuppressLint("MissingPermission")
public class BLEManager {
    private final BluetoothLeScanner bluetoothLeScanner;
    private BluetoothGatt bluetoothGatt;

    public BLEManager(Context context) {
        // getDefaultAdapter returns null on devices without Bluetooth, and getBluetoothLeScanner
        // returns null while Bluetooth is off. Either case leads to a NullPointerException here or
        // in later calls.
        bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }

    public void startScan(ScanCallback scanCallback) {
        bluetoothLeScanner.startScan(scanCallback);
    }

    public void startScan(List<UUID> listUUID, ScanCallback scanCallback) {
        Log.d("AiHome", "BLEManager: startScan");
        // Low-latency mode gives the fastest discovery at higher power cost. Passing a null filter
        // list reports every advertising device.
        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        bluetoothLeScanner.startScan(null, scanSettings, scanCallback);
    }

    public void stopScan(ScanCallback scanCallback) {
        Log.d("AiHome", "BLEManager: stopScan");
        // Must receive the same callback instance that was passed to startScan.
        bluetoothLeScanner.stopScan(scanCallback);
    }

    public BluetoothGatt connect(Context context, BluetoothDevice device, BluetoothGattCallback callback) {
        Log.d("AiHome", "BLEManager: connect");
        // autoConnect is false, so this makes a direct connection attempt instead of waiting in
        // the background. Only the most recent GATT is kept.
        bluetoothGatt = device.connectGatt(context, false, callback);
        return bluetoothGatt;
    }

    public void disconnect() {
        Log.d("AiHome", "BLEManager: disconnect");
        // disconnect followed by close releases the GATT client. Clearing the reference makes
        // repeated calls no-ops.
        if(bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }
}
