/*
 * The host's part, not the app's: a plain stand-in for the router's Bluetooth side during setup
 * (described below), on Robolectric's own Bluetooth shadows.
 */
package com.teltario.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.valvibex.BLECmd;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The router stand-in's Bluetooth side: the router, not yet set up, at the state's "ble" address.
 * install() makes the phone's Bluetooth adapter see it; advertise() has the LE scans running (of
 * either API) hear it advertise its model's name and the wired router's setup service (ab8e); a GATT connection to it connects and offers
 * the setup service (one characteristic, with its notification switch, that the app writes its
 * packed commands to and that notifies the answers). receive() takes the command the app last
 * wrote over GATT and answers it a moment later, in order, as a router does, from the router state:
 * the device info (GET_DEVICE_INFO, with its MAC and Bluetooth API level), nvram values
 * (GET_NVRAM_VALUE {"arg1": name}: productid is the model, link_internet the "ble" one), the WAN
 * state (GET_WAN_STATUS and GET_WAN_CONN_STATE: "ble" wan_status and link_internet, wan0_state_t
 * 2 connected), the features (GET_RC_SUPPORT: the state's rcSupport), the setup pairs
 * (SET_JSON_NVRAM into nvram: wifiName, wifiPassword, username, password), APPLY (the router
 * counts as set up: nvram x_Setting 1) and AiMesh mode.
 */
public final class BleRouter {
    private static final UUID SERVICE = UUID.fromString("0000ab00-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ab10-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFICATIONS = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID ADVERTISED = UUID.fromString("0000ab8e-0000-1000-8000-00805f9b34fb");
    private static final ExecutorService AIR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ble-router");
        thread.setDaemon(true);
        return thread;
    });
    private static BluetoothGatt gatt;
    private static BluetoothGattCharacteristic characteristic;

    private BleRouter() {
    }

    /** The router's Bluetooth address (the state's "ble" address). */
    public static String address() {
        return ShadowDUTUtil.state().optJSONObject("ble").optString("address");
    }

    /** Turns the phone's Bluetooth on and puts the router within its reach. */
    public static void install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address());
        shadowOf(device).setGattConnectionInterceptor(BleRouter::connected);
        shadowOf(device).setName(ShadowDUTUtil.state().optString("model"));
    }

    /** The router advertises once: every LE scan running now hears it (its name and the wired setup service). */
    public static void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address());
        byte[] nameBytes = device.getName().getBytes(StandardCharsets.UTF_8);
        int service = (int) (ADVERTISED.getMostSignificantBits() >>> 32) & 0xffff;
        // flags, the 16-bit service UUID list (little-endian), the complete local name
        byte[] advertisement = new byte[9 + nameBytes.length];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, (byte) service, (byte) (service >> 8), (byte) (nameBytes.length + 1), 0x09};
        System.arraycopy(head, 0, advertisement, 0, head.length);
        System.arraycopy(nameBytes, 0, advertisement, head.length, nameBytes.length);
        ScanResult heard = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, System.nanoTime());
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard);
        }
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(device, -50, advertisement);
        }
    }

    private static void connected(BluetoothGatt connection) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(NOTIFICATIONS, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(connection).addDiscoverableService(service);
        gatt = connection;
        shadowOf(connection).getGattCallback().onConnectionStateChange(connection, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** Answers the command the app last wrote over GATT, as a notification of the characteristic. */
    @SuppressWarnings("deprecation")
    static void receive() {
        if (gatt == null) {
            return;
        }
        byte[] packet = shadowOf(gatt).getLatestWrittenBytes();
        if (packet == null || packet.length == 0) {
            return;
        }
        BluetoothGatt connection = gatt;
        AIR.execute(() -> answerOverTheAir(connection, packet));
    }

    @SuppressWarnings("deprecation")
    private static void answerOverTheAir(BluetoothGatt connection, byte[] packet) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            return;
        }
        JSONObject answer;
        try {
            String text = new String(Arrays.copyOfRange(packet, 1, packet.length), StandardCharsets.UTF_8);
            JSONObject request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            // the setup pages send a command's argument as {"arg1": value}
            JSONObject argument = request.optJSONObject("arg1");
            answer = answer(packet[0], argument != null ? argument : request);
        } catch (JSONException e) {
            return;
        }
        byte[] json = answer.toString().getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[json.length + 1];
        reply[0] = packet[0];
        System.arraycopy(json, 0, reply, 1, json.length);
        characteristic.setValue(reply);
        shadowOf(connection).getGattCallback().onCharacteristicChanged(connection, characteristic);
    }

    private static JSONObject answer(byte command, JSONObject request) throws JSONException {
        JSONObject state = ShadowDUTUtil.state();
        synchronized (state) {
            JSONObject nvram = state.getJSONObject("nvram");
            JSONObject ble = state.getJSONObject("ble");
            switch (command) {
                case BLECmd.HIVE_COMMAND_GET_DEVICE_INFO:
                    return new JSONObject().put("MAC", state.optString("macAddress")).put("BLE_APILevel", "3")
                            .put("productid", state.optString("model"))
                            .put("odmpid", nvram.optString("odmpid")).put("territory_code", nvram.optString("territory_code"))
                            .put("api_level", nvram.optString("app_api_level")).put("amas_support", 1)
                            .put("support_5g", 1).put("smart_connect_support", 1).put("smart_connect", 1);
                case BLECmd.HIVE_COMMAND_GET_WAN_CONN_STATE:
                    return new JSONObject().put("wan_status", ble.optString("wan_status")).put("link_internet", ble.optString("link_internet"))
                            .put("wan0_state_t", "2").put("wan0_sbstate_t", "0").put("wan0_auxstate_t", "0");
                case BLECmd.HIVE_COMMAND_GET_WAN_STATUS:
                    return new JSONObject().put("status", ble.optString("wan_status"));
                case BLECmd.HIVE_COMMAND_GET_NVRAM_VALUE:
                    String asked = request.optString("arg1");
                    String value = asked.equals("productid") ? state.optString("model")
                            : asked.equals("link_internet") ? ble.optString("link_internet") : nvram.optString(asked);
                    return new JSONObject().put(asked, value);
                case BLECmd.HIVE_COMMAND_GET_RC_SUPPORT:
                    return state.optJSONObject("rcSupport");
                case BLECmd.HIVE_COMMAND_SET_JSON_NVRAM:
                    String[][] keys = {{"wifiName", "wl0_ssid"}, {"wifiPassword", "wl0_wpa_psk"},
                            {"username", "http_username"}, {"password", "http_passwd"}};
                    for (String[] key : keys) {
                        if (request.has(key[0])) {
                            nvram.put(key[1], request.getString(key[0]));
                        }
                    }
                    for (Iterator<String> names = request.keys(); names.hasNext(); ) {
                        String name = names.next();
                        ble.put("setup_" + name, request.get(name));
                    }
                    return new JSONObject();
                case BLECmd.HIVE_COMMAND_APPLY:
                    nvram.put("x_Setting", "1");
                    return new JSONObject().put("mac", state.optString("macAddress"));
                default:
                    return new JSONObject();
            }
        }
    }
}
