/*
 * Reports whether the device can do Bluetooth LE scanning, returning false at the first of three
 * checks that fails.
 */
package com.teltario.aihome.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class BLEConnectionUtils {

    public static boolean isBleSupported(Context context){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // device doesn't support Bluetooth
        if (bluetoothAdapter == null) {
            Log.i("AiWizard", "Device not support bluetooth");
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.i("AiWizard", "Device not support BLE");
            return false;

        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The scanner is null while Bluetooth is turned off, so this also returns false on
        // LE-capable hardware whose radio is off.
        if (bluetoothAdapter.getBluetoothLeScanner() == null) {
            Log.e("AiWizard", "Device does not support Bluetooth LE");
            return false;
        }

        return true;
    }
}
