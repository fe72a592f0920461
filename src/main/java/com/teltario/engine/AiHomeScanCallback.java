package com.teltario.engine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Results are kept only while the engine reports an active scan, one for each router. Each one stores
 * the device, its address, name and rssi, the scan record, and what it tells (ASBluetoothDevice).
 */
class AiHomeScanCallback implements BluetoothAdapter.LeScanCallback {
    AiHomeEngine engine;

    /** The device type each service UUID advertises (ASBluetoothDevice). */
    private static final Map<UUID, Integer> TYPES = new LinkedHashMap<>();
    static {
        TYPES.put(AiHomeEngine.lyraUuid, 2);
        TYPES.put(AiHomeEngine.lyraBackupUuid, 2);
        TYPES.put(AiHomeEngine.bleServiceUuid, 2);
        TYPES.put(AiHomeEngine.lyraTrioUuid, 3);
        TYPES.put(AiHomeEngine.uuidAb83, 4);
        TYPES.put(AiHomeEngine.lyraTrioBackupUuid, 6);
        TYPES.put(AiHomeEngine.lyraVoiceBackupUuid, 6);
        TYPES.put(AiHomeEngine.uuidAb88, 6);
        TYPES.put(AiHomeEngine.uuidAb89, 6);
        TYPES.put(AiHomeEngine.uuidAb8a, 6);
    }
    
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        if (AiHomeEngine.isScanActive(engine) == false)
        {
            return;
        }
        
        // A router advertises again and again (and may in several sets): it is kept once, by address.
        ASBluetoothDevice engineDevice = null;
        for (ASBluetoothDevice known : AiHomeEngine.getScanResults(engine)) {
            if (known.address.equals(device.getAddress())) {
                engineDevice = known;
            }
        }
        if (engineDevice == null) {
            engineDevice = new ASBluetoothDevice();
            AiHomeEngine.getScanResults(engine).add(engineDevice);
        }
        engineDevice.rssi = rssi;
        engineDevice.bluetoothDevice = device;
        engineDevice.address = device.getAddress();
        engineDevice.name = device.getName() != null ? device.getName() : "";
        engineDevice.scanData = scanRecord;
        readAdvertisement(engineDevice, scanRecord);
    }

    /** Reads the type (and selected) and the manufacturer-specific fields as ASBluetoothDevice lays them down. */
    static void readAdvertisement(ASBluetoothDevice device, byte[] record) {
        for (int at = 0; record != null && at + 1 < record.length && record[at] > 0; at += record[at] + 1) {
            int length = record[at] & 0xff, kind = record[at + 1] & 0xff;
            if (at + length >= record.length) {
                return;
            }
            if (kind == 0x02 || kind == 0x03) {
                for (int i = at + 2; i + 1 <= at + length; i += 2) {
                    int uuid = (record[i] & 0xff) | (record[i + 1] & 0xff) << 8;
                    UUID service = UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", uuid));
                    if (TYPES.containsKey(service) && device.type == 0) {
                        device.type = TYPES.get(service);
                    }
                    device.selected |= service.equals(AiHomeEngine.bleServiceUuid);
                }
            } else if (kind == 0xff && length >= 3) {
                String[] fields = new String(record, at + 4, length - 3, StandardCharsets.UTF_8).split("\\|", -1);
                if (fields.length == 7) {
                    device.productId = fields[0];
                    device.modelName = fields[1];
                    device.wanState = fields[2];
                    device.cableType = fields[3];
                    device.bundleKey = fields[4];
                    device.bundleNum = fields[5].isEmpty() ? 0 : Integer.parseInt(fields[5]);
                    device.nodeRole = fields[6];
                }
            }
        }
    }
}
