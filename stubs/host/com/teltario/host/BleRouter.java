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

import android.os.Handler;
import android.os.Looper;

import com.valvibex.BLECmd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The router stand-in's Bluetooth side: the router, not yet set up, at the state's "ble" address,
 * and a pre-linked kit beside it ("ble" kit, its nodes; all of them stand for the one router
 * state). install() makes the phone's Bluetooth adapter see them; advertise() has the LE scans
 * running (of either API) hear each advertise, one advertising set for each of its service UUIDs
 * (services: ab8e the wired router's setup service, ab00 the Bluetooth setup service, ab88 a
 * pre-linked kit), its name (a kit node's "name"; the router's is its 2.4 GHz Wi-Fi name, as the
 * setup pages read it) and its manufacturer-specific data as ASBluetoothDevice lays it down
 * (the model, its wan_status, cable_type, bundle_key, bundle_num, node_role); keepAdvertising()
 * does so every second. A GATT connection to any of them connects and offers
 * the setup service (one characteristic, with its notification switch, that the app writes its
 * packed commands to and that notifies the answers). receive() takes the command the app last
 * wrote over GATT and answers it a moment later, in order, as a router does, from the router state:
 * the device info (GET_DEVICE_INFO: its MAC, "ble" api_level, rcSupport amas_support and
 * smart_connect, a 5 GHz radio, nvram smart_connect_x), nvram values
 * (GET_NVRAM_VALUE {"arg1": name}: productid is the model, link_internet the "ble" one), the WAN
 * state (GET_WAN_STATUS and GET_WAN_CONN_STATE: "ble" wan_status, link_internet, wan0_state_t,
 * wan0_sbstate_t, wan0_auxstate_t), the features (GET_RC_SUPPORT, GET_UI_SUPPORT: the state's
 * rcSupport), the setup pairs (SET_JSON_NVRAM into nvram: username, password, each band's name and
 * key, wifiName and wifiPassword on each band with smartConnectX 1, else the band's own wifiName_5G,
 * wifiPassword_5G ..., and each pair as "ble" setup_NAME), APPLY (the router counts as set up: nvram x_Setting 1),
 * AiMesh mode ("ble" aimesh_mode), the time zone (nvram time_zone, time_zone_dst, time_zone_dstoff),
 * the EULA (nvram ASUS_NEW_EULA), the key exchange ("ble" client_random, server_random), the
 * account binding (SET_ACCOUNT_BINDING: the router binds itself to the account handed to it, as over
 * the LAN, ShadowDUTUtil.bindToAccount) and its remote-connection state (GET_REMOTE_CONN_STATE:
 * nvram oauth_auth_status, aae_awsiot_desc_updated, aae_deviceid).
 */
public final class BleRouter {
    private static final UUID SERVICE = UUID.fromString("0000ab00-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ab10-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFICATIONS = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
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

    /** The router and the other nodes of its kit ("ble" kit), each with its address. */
    private static List<JSONObject> nodes() {
        JSONObject ble = ShadowDUTUtil.state().optJSONObject("ble");
        List<JSONObject> nodes = new ArrayList<>();
        nodes.add(ble);
        JSONArray kit = ble.optJSONArray("kit");
        for (int i = 0; kit != null && i < kit.length(); i++) {
            nodes.add(kit.optJSONObject(i));
        }
        return nodes;
    }

    /** Turns the phone's Bluetooth on and puts the router and its kit within its reach. */
    public static void install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        for (JSONObject node : nodes()) {
            BluetoothDevice device = adapter.getRemoteDevice(node.optString("address"));
            shadowOf(device).setGattConnectionInterceptor(BleRouter::connected);
        }
    }

    /** The router and its kit advertise once: every LE scan running now hears each of them. */
    public static void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        JSONObject state = ShadowDUTUtil.state();
        for (JSONObject node : nodes()) {
            BluetoothDevice device = adapter.getRemoteDevice(node.optString("address"));
            shadowOf(device).setName(node.optString("name", state.optJSONObject("nvram").optString("wl0_ssid")));
            JSONArray services = node.optJSONArray("services");
            for (int i = 0; i < services.length(); i++) {
                byte[] advertisement = advertisement(node, services.optString(i), device.getName(), state);
                ScanResult heard = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, System.nanoTime());
                for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                    scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard);
                }
                for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
                    scan.onLeScan(device, -50, advertisement);
                }
            }
        }
    }

    /** The router and its kit advertise every second from now on (on the main looper). */
    public static void keepAdvertising() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                advertise();
                main.postDelayed(this, 1000);
            }
        });
    }

    /**
     * One advertising set of a node: flags, the one 16-bit service UUID (little-endian), the name,
     * the manufacturer data (ASBluetoothDevice).
     */
    private static byte[] advertisement(JSONObject node, String uuid, String name, JSONObject state) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int service = Integer.parseInt(uuid, 16);
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(3);
        out.write(0x03);
        out.write(service);
        out.write(service >> 8);
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        out.write(text.length + 1);
        out.write(0x09);
        out.write(text, 0, text.length);
        String model = state.optString("model");
        text = String.join("|", model, model, node.optString("wan_status"), node.optString("cable_type"),
                node.optString("bundle_key"), node.optString("bundle_num"), node.optString("node_role")).getBytes(StandardCharsets.UTF_8);
        out.write(text.length + 3);
        out.write(0xff);
        out.write(0xff);
        out.write(0xff);
        out.write(text, 0, text.length);
        return out.toByteArray();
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
        } catch (JSONException | java.security.NoSuchAlgorithmException e) {
            return;
        }
        byte[] json = answer.toString().getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[json.length + 1];
        reply[0] = packet[0];
        System.arraycopy(json, 0, reply, 1, json.length);
        characteristic.setValue(reply);
        shadowOf(connection).getGattCallback().onCharacteristicChanged(connection, characteristic);
    }

    private static JSONObject answer(byte command, JSONObject request) throws JSONException, java.security.NoSuchAlgorithmException {
        if (command == BLECmd.HIVE_COMMAND_SET_ACCOUNT_BINDING) {
            // its own DM login at the cloud, outside the state's lock
            ShadowDUTUtil.bindToAccount(request);
            return new JSONObject();
        }
        JSONObject state = ShadowDUTUtil.state();
        synchronized (state) {
            JSONObject nvram = state.getJSONObject("nvram");
            JSONObject ble = state.getJSONObject("ble");
            switch (command) {
                case BLECmd.HIVE_COMMAND_GET_DEVICE_INFO:
                    JSONObject rcSupport = state.optJSONObject("rcSupport");
                    return new JSONObject().put("MAC", state.optString("macAddress")).put("BLE_APILevel", ble.optString("api_level"))
                            .put("productid", state.optString("model"))
                            .put("odmpid", nvram.optString("odmpid")).put("territory_code", nvram.optString("territory_code"))
                            .put("api_level", nvram.optString("app_api_level")).put("amas_support", rcSupport.optInt("amas_support"))
                            .put("support_5g", state.optJSONArray("radios").toString().contains("\"5g") ? 1 : 0)
                            .put("smart_connect_support", rcSupport.optInt("smart_connect"))
                            .put("smart_connect", Integer.parseInt(nvram.optString("smart_connect_x", "0")));
                case BLECmd.HIVE_COMMAND_GET_WAN_CONN_STATE:
                    return new JSONObject().put("wan_status", ble.optString("wan_status")).put("link_internet", ble.optString("link_internet"))
                            .put("wan0_state_t", ble.optString("wan0_state_t")).put("wan0_sbstate_t", ble.optString("wan0_sbstate_t"))
                            .put("wan0_auxstate_t", ble.optString("wan0_auxstate_t"));
                case BLECmd.HIVE_COMMAND_GET_REMOTE_CONN_STATE:
                    return new JSONObject().put("oauth_auth_status", nvram.optString("oauth_auth_status", "0"))
                            .put("aae_awsiot_desc_updated", nvram.optString("aae_awsiot_desc_updated", "0"))
                            .put("aae_deviceid", nvram.optString("aae_deviceid"));
                case BLECmd.HIVE_COMMAND_GET_WAN_STATUS:
                    return new JSONObject().put("status", ble.optString("wan_status"));
                case BLECmd.HIVE_COMMAND_GET_NVRAM_VALUE:
                    String asked = request.optString("arg1");
                    String value = asked.equals("productid") ? state.optString("model")
                            : asked.equals("link_internet") ? ble.optString("link_internet") : nvram.optString(asked);
                    return new JSONObject().put(asked, value);
                case BLECmd.HIVE_COMMAND_GET_RC_SUPPORT:
                case BLECmd.HIVE_COMMAND_GET_UI_SUPPORT:
                    return state.optJSONObject("rcSupport");
                case BLECmd.HIVE_COMMAND_SET_AIMESH_MODE:
                    ble.put("aimesh_mode", request.opt("aimesh_mode"));
                    return new JSONObject();
                case BLECmd.HIVE_COMMAND_SET_TIMEZONE:
                    nvram.put("time_zone", request.optString("arg1"));
                    return new JSONObject();
                case BLECmd.HIVE_COMMAND_SET_TIMEZONE_DST:
                    nvram.put("time_zone_dst", request.optString("arg1"));
                    return new JSONObject();
                case BLECmd.HIVE_COMMAND_SET_TIMEZONE_DSTOFF:
                    nvram.put("time_zone_dstoff", request.optString("arg1"));
                    return new JSONObject();
                case BLECmd.HIVE_COMMAND_SET_NEW_ASUS_EULA:
                    nvram.put("ASUS_NEW_EULA", request.optString("ASUS_NEW_EULA"));
                    return new JSONObject();
                case BLECmd.HIVE_COMMAND_ENCRYPT_KEY_INIT:
                    ble.put("client_random", request.optString("arg1"));
                    return new JSONObject();
                case BLECmd.HIVE_COMMAND_ENCRYPT_KEY_FINAL:
                    return new JSONObject().put("server_random", ble.optString("server_random"));
                case BLECmd.HIVE_COMMAND_SET_JSON_NVRAM:
                    String[][] keys = {{"username", "http_username"}, {"password", "http_passwd"}};
                    for (String[] key : keys) {
                        if (request.has(key[0])) {
                            nvram.put(key[1], request.getString(key[0]));
                        }
                    }
                    // each band's name and key: with smart connect (smartConnectX 1, or 3 but for the
                    // third band, 6 GHz) the one name and key, else the band's own (wifiName_5G ...)
                    String smartConnect = request.optString("smartConnectX", "0");
                    JSONArray radios = state.getJSONArray("radios");
                    for (int i = 0; i < radios.length(); i++) {
                        int unit = radios.getJSONObject(i).getInt("unit");
                        String band = smartConnect.equals("0") || smartConnect.equals("3") && unit == 2 ? new String[] {"", "_5G", "_5G2"}[unit] : "";
                        for (String[] key : new String[][] {{"wifiName", "_ssid"}, {"wifiPassword", "_wpa_psk"}}) {
                            if (request.has(key[0] + band)) {
                                nvram.put("wl" + unit + key[1], request.getString(key[0] + band));
                            }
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
