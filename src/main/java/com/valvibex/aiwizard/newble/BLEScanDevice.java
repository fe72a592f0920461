/*
 * Holds one Bluetooth LE scan result: the remote device, its signal strength and its advertised
 * service UUIDs. Equality and hashing use only the device, so repeated results for the same device
 * count as one entry.
 */
package com.valvibex.aiwizard.newble;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import java.util.List;
import java.util.Objects;

public class BLEScanDevice {

    private BluetoothDevice device;
    private int rssi;
    private List<ParcelUuid> serviceUuids;

    public BLEScanDevice (BluetoothDevice device, int rssi, List<ParcelUuid> serviceUuids) {
        this.device = device;
        this.rssi = rssi;
        this.serviceUuids = serviceUuids;
    }

    /**
     * RSSI and the UUID list are left out, so two results for the same device with different
     * signal readings are equal.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        BLEScanDevice scanDevice = (BLEScanDevice) o;

        return device.equals(scanDevice.device);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps hash-based sets and maps
        // consistent with equality.
        return Objects.hash(device);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }
}
