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
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.valvibex.BLECmd;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;

/**
 * The router stand-in's Bluetooth side: the router, not yet set up, at the state's "ble" address.
 * install() makes the phone's Bluetooth adapter see it: a GATT connection to it connects and offers
 * the setup service (one characteristic the app writes its packed commands to and that notifies
 * the answers). receive() takes the command the app last wrote over GATT and answers it from the
 * router state: the device info (GET_DEVICE_INFO), the WAN state ("ble" wan_status and
 * link_internet), the setup pairs (SET_JSON_NVRAM into nvram: wifiName, wifiPassword, username,
 * password), APPLY (the router counts as set up: nvram x_Setting 1) and AiMesh mode.
 */
public final class BleRouter {
    private static final UUID SERVICE = UUID.fromString("0000ab00-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ab01-0000-1000-8000-00805f9b34fb");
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
    }

    private static void connected(BluetoothGatt connection) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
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
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(new String(Arrays.copyOfRange(packet, 1, packet.length), StandardCharsets.UTF_8));
            answer = answer(packet[0], request);
        } catch (JSONException e) {
            return;
        }
        byte[] text = answer.toString().getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[text.length + 1];
        reply[0] = packet[0];
        System.arraycopy(text, 0, reply, 1, text.length);
        characteristic.setValue(reply);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    private static JSONObject answer(byte command, JSONObject request) throws JSONException {
        JSONObject state = ShadowDUTUtil.state();
        synchronized (state) {
            JSONObject nvram = state.getJSONObject("nvram");
            JSONObject ble = state.getJSONObject("ble");
            switch (command) {
                case BLECmd.HIVE_COMMAND_GET_DEVICE_INFO:
                    return new JSONObject().put("productid", state.optString("model"))
                            .put("odmpid", nvram.optString("odmpid")).put("territory_code", nvram.optString("territory_code"))
                            .put("api_level", nvram.optString("app_api_level")).put("amas_support", 1)
                            .put("support_5g", 1).put("smart_connect_support", 1).put("smart_connect", 1);
                case BLECmd.HIVE_COMMAND_GET_WAN_CONN_STATE:
                    return new JSONObject().put("wan_status", ble.optString("wan_status")).put("link_internet", ble.optString("link_internet"));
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
