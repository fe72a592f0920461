package com.valvibex.aiwizard.newble;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASTimeZoneDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.LogHelper;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.teltario.natnl.NatnlConfig;
import com.teltario.natnl.NatnlHelper;
import com.valvibex.BLECmd;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;
import java9.util.function.BiConsumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the router setup wizard over BLE: scanning, connecting, then running each setup step as a
 * chain of commands. Replies to those commands arrive as notifications on the hive characteristic.
 * Results reach the UI through the LiveData fields.
 */
@SuppressLint("MissingPermission")
public class BLEViewModel extends AndroidViewModel {

    private static final int RETRY_DELAY_MS = 1000;
    private static final int MAX_RETRIES = 3;

    private static final UUID HIVE_SERVICE_UUID = UUID.fromString("0000ab00-0000-1000-8000-00805f9b34fb");
    private static final UUID HIVE_BLE_CHARACTERISTIC_UUID = UUID.fromString("0000ab10-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Used by the first startScan overload: every service UUID a device advertises must be in this
     * set.
     */
    private static final UUID[] SUPPORTED_ROUTER_UUIDS = new UUID[]{AiHomeEngine.uuidAb8e, AiHomeEngine.uuidAb8f};

    // For QR Code
    private final MutableLiveData<String> qrCodeSSIDLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> qrCodeDefaultPWDLiveData = new MutableLiveData<>();

    // For BLE
    private final BLEManager bleManager;
    private BluetoothGatt gatt;
    private ScanCallback scanCallback;
    private BluetoothGattCharacteristic characteristic;
    private final MutableLiveData<List<BLEScanDevice>> bleScanDeviceLiveData = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<BluetoothDevice> bleDeviceLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> bleErrorLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> bleConnectSuccessLiveData = new MutableLiveData<>();
    private final MutableLiveData<Router> routerLivedata = new MutableLiveData<>();
    private final MutableLiveData<WANStatus> wanStatusLivedata = new MutableLiveData<>();
    private final MutableLiveData<String> ipConflictDetailStatusLivedata = new MutableLiveData<>();
    private final MutableLiveData<String> wanPPPoEDetailStatusLivedata = new MutableLiveData<>();
    private final MutableLiveData<WANStatus> wanConnectionStatusLivedata = new MutableLiveData<>();
    private final MutableLiveData<WANConfig> configWanLiveData = new MutableLiveData<>();
    private final MutableLiveData<IPTVData> iptvDataLiveData = new MutableLiveData<>();
    private final MutableLiveData<IPTVData.Profile> iptvProfileLiveData = new MutableLiveData<>();
    private final MutableLiveData<AccountConfig> configAccountLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> progressLiveData = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> isSettingApplyFinished = new MutableLiveData<>(false);
    /**
     * Starts true; applySetting only proceeds while it is true.
     */
    private final MutableLiveData<Boolean> goBackFlagLiveData = new MutableLiveData<>(true);
    private final MutableLiveData<Boolean> callFeedbackAPILiveData = new MutableLiveData<>();


    /**
     * Only one reply is awaited at a time. Every unpacked reply goes to whatever future this field
     * holds when it arrives. Each step must therefore put a fresh future here around its own send,
     * and replies from two flows running together would land in the wrong chain.
     */
    private CompletableFuture<String> bleResultFuture;
    private BLECmd bleCmd = null;
    private int retryCount = 0;
    private ASAccount account;

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d("AiWizard", "BLEViewModel: onConnectionStateChange status : " + status);
            Log.d("AiWizard", "BLEViewModel: onConnectionStateChange newState : " + newState);
            // GATT_FAILURE and an unexpected disconnect share one retry budget, since retryCount
            // counts both. After MAX_RETRIES (3) the gatt is closed and an error is reported. Each
            // retry reconnects the same gatt after RETRY_DELAY_MS.
            if (status == BluetoothGatt.GATT_FAILURE) {
                if (retryCount < MAX_RETRIES) {
                    retryCount++;
                    Log.d("AiWizard", "BLEViewModel: onConnectionStateChange connect again : " + retryCount);
                    new Handler().postDelayed(gatt::connect, RETRY_DELAY_MS);
                } else {
                    Log.d("AiWizard", "BLEViewModel: onConnectionStateChange - connect failed 1");
                    gatt.close();
                    bleErrorLiveData.postValue("BluetoothGatt.GATT_FAILURE");
                }
            } else if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.d("AiWizard", "BLEViewModel: onConnectionStateChange - connected");
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (retryCount < MAX_RETRIES) {
                        retryCount++;
                        Log.d("AiWizard", "BLEViewModel: onConnectionStateChange connect again 2 : " + retryCount);
                        new Handler().postDelayed(gatt::connect, RETRY_DELAY_MS);
                    } else {
                        Log.d("AiWizard", "BLEViewModel: onConnectionStateChange - connect failed 3");
                        gatt.close();
                        bleErrorLiveData.postValue("BluetoothProfile.STATE_DISCONNECTED");
                    }
                }
            } else {
                // Any other status is not retried: the link is dropped and a generic error is
                // reported. The three codes below only get their own log line.
                if (status == 0x13) {
                    Log.d("AiWizard", "BLEViewModel: onConnectionStateChange - bluetoothGatt connect error " + status);
                } else if (status == 0x85) {
                    Log.d("AiWizard", "BLEViewModel: onConnectionStateChange - bluetoothGatt connect error " + status);
                } else if (status == 0x3E) {
                    Log.d("AiWizard", "BLEViewModel: onConnectionStateChange - bluetoothGatt connect error " + status);
                }
                Log.d("AiWizard", "BLEViewModel: onConnectionStateChange - connect failed 2");
                gatt.disconnect();
                bleErrorLiveData.postValue("BluetoothGatt.GATT_NOT_SUCCESS");
            }
        }

        // The connection counts as successful only when the hive service, its characteristic and
        // the notify descriptor are all present. Each missing piece ends with its own error text.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d("AiWizard", "BLEViewModel: onServicesDiscovered : " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService service = gatt.getService(HIVE_SERVICE_UUID);
                if (service == null) {
                    Log.d("AiWizard", "BLEViewModel: Service not found");
                    bleErrorLiveData.postValue("Service not found");
                    return;
                }
                BluetoothGattCharacteristic hiveCharacteristic = service.getCharacteristic(HIVE_BLE_CHARACTERISTIC_UUID);
                // Stored before the null check, so a missing characteristic leaves this field null
                // and the pack listener writes nothing.
                characteristic = hiveCharacteristic;
                if (hiveCharacteristic == null) {
                    Log.d("AiWizard", "BLEViewModel: Characteristic not found");
                    bleErrorLiveData.postValue("Characteristic not found");
                    return;
                }
                Log.d("k99", "Characteristic UUID : " + characteristic.getUuid());
                BluetoothGattDescriptor descriptor = hiveCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                if (descriptor == null) {
                    Log.d("AiWizard", "BLEViewModel: descriptor not found");
                    bleErrorLiveData.postValue("descriptor not found");
                    return;
                }
                // Both the local notification flag and the descriptor write are needed before the
                // router's notifications reach onCharacteristicChanged.
                gatt.setCharacteristicNotification(hiveCharacteristic, true);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);

                // The pack and unpack listeners are attached only here, after notify setup and
                // before success is reported to observers.
                bleCmd.setOnDataPackCompleteListener(mDataPackCompleteListener);
                bleCmd.setOnDataUnpackCompleteListener(mDataUnPackCompleteListener);

                bleConnectSuccessLiveData.postValue(true);
            } else {
                Log.d("AiWizard", "BLEViewModel: status not OK");
                bleErrorLiveData.postValue("ServicesDiscovered failed");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only notifications from the characteristic stored at discovery are unpacked; others
            // are logged and ignored.
            if (characteristic.getUuid().equals(BLEViewModel.this.characteristic.getUuid())) {
                byte[] data = characteristic.getValue();
                int result = bleCmd.dataUnpack(data);
                if (result != 0)
                {
                    String compactMsg = BLECmd.strError(result);
                    Log.d("k99", "bleCmd dataUnpack = " + result);
                    Log.d("k99", "bleCmd dataUnpack = " + compactMsg);
                }
            } else {
                Log.d("k99", "bluetoothGattCallback onCharacteristicChanged receive other notification");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }
    };

    /**
     * Sends each packed frame to the router as a write without response. Empty frames are dropped.
     * Nothing is written once characteristic is null, as after disconnect().
     */
    private BLECmd.OnDataPackCompleteListener mDataPackCompleteListener = new BLECmd.OnDataPackCompleteListener() {
        @Override
        public void onDataPackComplete(byte[] result, byte arg3, int arg4, int arg5, Object arg6) {
            if (result.length > 0) {
                if (characteristic != null) {
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    characteristic.setValue(result);
                    gatt.writeCharacteristic(characteristic);
                }
            }
        }
    };

    private BLECmd.OnDataUnpackCompleteListener mDataUnPackCompleteListener = new BLECmd.OnDataUnpackCompleteListener() {
        @Override
        public void onDataUnpackComplete(String result, byte cmdId, int cusId, int cmdState, Object compObj) {
            Log.d("k99", "BLECmd onDataUnpackComplete " + cusId + ", command = " + cmdId);
            Log.i("k99", "BLECmd onDataUnpackComplete json" + result);
            Log.i("k99", "onDataUnpackComplete : command -> " + Byte.toString(cmdId));
            if (bleResultFuture != null)
            {
                // The reply is trimmed before it reaches the waiting step. With no future
                // assigned, the reply is dropped.
                bleResultFuture.complete(result.trim());
            }
        }
    };

    public BLEViewModel(@NonNull Application application) {
        super(application);
        bleManager = new BLEManager(application);
        BLECmd.debug(false);
        bleCmd = new BLECmd();
        bleCmd.init(1);
    }

    public MutableLiveData<String> getQrCodeSSIDLiveData() {
        return qrCodeSSIDLiveData;
    }

    public MutableLiveData<String> getQrCodeDefaultPWDLiveData() {
        return qrCodeDefaultPWDLiveData;
    }

    /**
     * Lists named devices whose advertised service UUIDs all belong to SUPPORTED_ROUTER_UUIDS. A
     * single unsupported UUID rejects the device. An advertisement with no UUID list is rejected,
     * but an empty list passes the check.
     */
    public void startScan(List<UUID> routerUUIDs) {
        Log.d("AiWizard", "BLEScanViewModel startScan by UUID");
        // scanCallback is replaced on each start, so stopScan stops only the most recent scan.
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (result != null) {
                    BluetoothDevice device = result.getDevice();
                    if (device != null && device.getName() != null && result.getScanRecord() != null && result.getScanRecord().getServiceUuids() != null) {
                        List<UUID> supportedList = Arrays.asList(SUPPORTED_ROUTER_UUIDS);
                        List<ParcelUuid> deviceUuids = result.getScanRecord().getServiceUuids();
                        for (ParcelUuid scanUuid : deviceUuids) {
                            if (!supportedList.contains(scanUuid.getUuid())) {
                                Log.d("AiWizard", "BLEViewModel: onScanResult - not supported device : " + device.getName());
                                return;
                            }
                        }
                        int rssi = result.getRssi();
                        BLEScanDevice bleScanDevice = new BLEScanDevice(device, rssi, deviceUuids);
                        Log.d("AiWizard", "BLEViewModel: onScanResult device : " + device.getName());
                        // The current list is extended in place and published again only when the
                        // device is new by BLEScanDevice equality, so repeated advertisements do
                        // not grow it.
                        List<BLEScanDevice> devices = bleScanDeviceLiveData.getValue();
                        if (devices == null) {
                            devices = new ArrayList<>();
                        }
                        Log.d("k99", "onScanResult device contains : " + devices.contains(bleScanDevice));
                        if (!devices.contains(bleScanDevice)) {
                            Log.d("k99", "onScanResult add to list ");
                            devices.add(bleScanDevice);
                            bleScanDeviceLiveData.postValue(devices);
                        }
                    }
                }

            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                Log.d("AiWizard", "BLEScanViewModel: onBatchScanResults");
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Log.d("AiWizard", "BLEScanViewModel: onScanFailed : " + errorCode);
            }
        };
        bleManager.startScan(routerUUIDs, scanCallback);
    }

    /**
     * Takes the first device whose name contains ssid, publishes it and stops scanning. Unnamed
     * devices are skipped, and ssid must not be null.
     */
    public void startScan(List<UUID> routerUUIDs, String ssid) {
        Log.d("AiWizard", "BLEScanViewModel startScan by UUID & SSID.");
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                String deviceName = device.getName();
                if (deviceName != null) {
                    Log.d("k99", "Device name : " + deviceName);
                    Log.d("k99", "ssid : " + ssid);
                    Log.d("k99", "deviceName.contains(ssid) : " + deviceName.contains(ssid));
                    if (deviceName.contains(ssid)) {
                        bleDeviceLiveData.postValue(device);
                        stopScan();
                    }
                }
            }
        };
        bleManager.startScan(routerUUIDs, scanCallback);
    }

    public void stopScan() {
        Log.d("AiWizard", "BLEScanViewModel: stopScan");
        bleManager.stopScan(scanCallback);
    }

    /**
     * Resets connection state so a new connection starts clean. goBackFlagLiveData returns to true
     * so applySetting can run again. characteristic is cleared before the link drops so no further
     * frames are written.
     */
    public void disconnect() {
        Log.d("AiWizard", "BLEScanViewModel: disconnect");
        bleDeviceLiveData.setValue(null);
        routerLivedata.setValue(null);
        bleErrorLiveData.setValue(null);
        bleConnectSuccessLiveData.setValue(null);
        isSettingApplyFinished.setValue(false);
        goBackFlagLiveData.postValue(true);
        characteristic = null;
        bleManager.disconnect();
    }

    /**
     * The returned gatt is the one the pack listener writes through.
     */
    public void connect(BluetoothDevice device) {
        Log.d("AiWizard", "BLEScanViewModel: connect to device : " + device.getName());
        gatt = bleManager.connect(getApplication(), device, mGattCallback);
    }

    /**
     * Wraps a non-empty argument as {"arg1": ...} before packing; an empty argument packs as an
     * empty string. Text that parses as a JSON object is nested as an object, anything else as a
     * string. For example, "restart_wan_if 0" becomes {"arg1":"restart_wan_if 0"}, and
     * {"ipv6_service":"dhcp6"} becomes {"arg1":{"ipv6_service":"dhcp6"}}. Plain numbers such as
     * "1" do not parse as an object and go as strings. jsonStr must not be null. A nonzero pack
     * result is only logged, so callers that ignore it still wait on their reply future.
     */
    public int sendBLECommand (byte cmd, String jsonStr)
    {
        Log.d("AiWizard", "sendBLECommand : " + cmd);
        String json = "";
        if (!jsonStr.isEmpty()) {
            JSONObject jsonObj = new JSONObject();
            JSONObject objTemp = null;
            try {
                objTemp = new JSONObject(jsonStr);
            }
            catch (JSONException ignored) { }
            // Wrap the argument as "arg1", as an object when it is JSON text
            try {
                if (objTemp != null) {
                    jsonObj.put("arg1", objTemp);
                }
                else {
                    jsonObj.put("arg1", jsonStr);
                }
                json = jsonObj.toString();
            } catch (JSONException e) {
                // If wrapping fails, json stays empty and an empty payload is packed.
                Log.d("k99", "sendBLECommand exception", e);
            }
        }

        int result = bleCmd.dataPack(cmd, json, 0);
        Log.d("AiWizard", "sendBLECommand - result : " + result);

        if (result != 0) {
            String compactMsg = BLECmd.strError(result);
            Log.d("AiWizard", "bleCmd dataPack = " + result);
            Log.d("AiWizard", "bleCmd dataPack = " + compactMsg);
        }
        return result;
    }

    public MutableLiveData<Integer> getProgressLiveData() {
        return progressLiveData;
    }

    public void resetProgress() {
        progressLiveData.setValue(0);
    }

    public void clearWanStatusLiveData(){
        wanStatusLivedata.setValue(null);
    }
    public void resetIpConflictDetailStatusLivedata() {
        ipConflictDetailStatusLivedata.setValue(null);
    }

    /**
     * Runs WAN status, link_internet and the detail status in that order, filling one WANStatus.
     * Without a router, the detail query assumes BLE API level 3. The status is published from the
     * final handler with whatever the earlier steps filled in.
     */
    public void startWANDetect() {
        WANStatus wanStatus = new WANStatus();
        int bleApiLevel = 3;
        Router router = routerLivedata.getValue();
        if (router != null) {
            bleApiLevel = router.bleAPILevel;
        }
        final int finalBleApiLevel = bleApiLevel;
        getDetectWANFuture()
                .thenAccept(response -> {
                    // 255 marks a missing or unparseable status: "status" defaults to "255", and
                    // parse errors keep this value.
                    int statuscode = 255;
                    try {
                        JSONObject jsonStatusCode = new JSONObject(response.trim());
                        String statuscodeStr = jsonStatusCode.optString("status", "255");
                        statuscode = Integer.parseInt(statuscodeStr);
                    } catch (NumberFormatException e) {
                        Log.d("k99", "Parse wan type NumberFormat exception", e);
                    } catch (JSONException e) {
                        Log.d("k99", "Parse wan type JSON exception", e);
                    }
                    wanStatus.wanType = statuscode;
                })
                .thenCompose(Void -> getLinkInternetFuture())
                .thenAccept(response -> {
                    wanStatus.wanLinkInternet = response;
                })
                .thenCompose(Void -> getLinkInternetDetailFuture(finalBleApiLevel))
                .thenAccept(response -> {
                    wanStatus.wanLinkInternetDetail = response;
                })
                .whenComplete(new BiConsumer<Void, Throwable>() {
                            @Override
                            public void accept(Void unused, Throwable throwable) {
                                wanStatusLivedata.postValue(wanStatus);
                            }
                        }
                );
    }

    /**
     * Sets PPPoE credentials, restarts the WAN, then reads link_internet and the detail status.
     * Progress goes 10, 70, 90, 100. The detail read assumes BLE API level 3 whatever the router
     * reports.
     */
    public void checkPPPoEAccount(String userName, String password) {
        progressLiveData.postValue(10);
        setWANPPPoEFuture(userName, password)
                .thenCompose(Void -> {
                    progressLiveData.postValue(70);
                    sendBLECommand((byte) 28, "restart_wan_if 0"); // Restart WAN and wait for the result
                    return bleResultFuture = new CompletableFuture<>();
                })
                .thenComposeAsync(Void -> {
                    progressLiveData.postValue(90);
                    return getLinkInternetFuture();
                }, CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS))
                .thenCompose(Void -> getLinkInternetDetailFuture(3))
                .thenComposeAsync(getLinkInternetDetailResult -> {
                    // A second "100" is passed on as it is; only one extra query is made.
                    if (getLinkInternetDetailResult.equals("100")) {
                        // Query the detail status once more when it is "100"
                        return getLinkInternetDetailFuture(3);
                    } else {
                        return CompletableFuture.completedFuture(getLinkInternetDetailResult);
                    }
                }, CompletableFuture.delayedExecutor(3, TimeUnit.SECONDS))
                .thenApply(links -> {
                    progressLiveData.postValue(100);
                    return links;
                })
                .whenCompleteAsync(new BiConsumer<String, Throwable>() {
                            @Override
                            public void accept(String links, Throwable throwable) {
                                Log.d("k99", "Final link internet result : " + links);
                                wanPPPoEDetailStatusLivedata.postValue(links);
                            }
                        },
                        CompletableFuture.delayedExecutor(3,
                                TimeUnit.SECONDS));
    }

    /**
     * Runs the whole setup chain, guarded by goBackFlagLiveData. The flag is set false before the
     * chain starts and back to true only on failure. Order matters: operation mode and WAN first,
     * then IPTV, login account, HTTP, privacy policy, EULAs and time zone. Cloud binding comes
     * only after these, since it needs the router's MAC and the account given to setSocialAccount.
     */
    public void applySetting() {
        Log.d("AiWizard", "BLEViewModel: applySetting - goBackFlagLiveData : " + goBackFlagLiveData.getValue());
        if (Boolean.TRUE.equals(goBackFlagLiveData.getValue())) {
            Router router = this.routerLivedata.getValue();
            if (router == null) {
                bleErrorLiveData.postValue("Router not found.");
                return;
            }
            goBackFlagLiveData.postValue(false);
            // Configs are read once here, so later LiveData changes do not affect this run. A null
            // WAN config throws inside the WAN step; a null IPTV profile skips IPTV.
            AccountConfig accountConfig = configAccountLiveData.getValue();
            WANConfig wanConfig = configWanLiveData.getValue();
            IPTVData.Profile profile = iptvProfileLiveData.getValue();

            setSWModeFuture()
                    .thenCompose(signInResult -> setWANFuture(wanConfig, router))
                    .thenCompose(signInResult -> setIPTVProfileFuture(profile))
                    .thenCompose(signInResult -> setLoginAccountFuture(accountConfig))
                    .thenCompose(signInResult -> setHTTPProtocolFuture())
                    .thenCompose(signInResult -> setASUSPPFuture(router))
                    .thenCompose(signInResult -> setASUSEULAFuture())
                    .thenCompose(signInResult -> setASUSNewEULAFuture(router))
                    .thenCompose(signInResult -> setTimeZone(router))
                    .thenCompose(signInResult -> updateDMTicketForFW(account, router.macAddress))
                    .thenCompose(ticket -> setupFWAccountBinding(account, ticket))
                    .thenComposeAsync(Void -> getRemoteConnectionStateFuture(0, 0), CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS))
                    .thenAccept(aaeDeviceID -> {
                        Log.d("k99", "aae device id : " + aaeDeviceID);
                        // This device ID is what the account's device list is searched for below.
                        router.aaeDeviceID = aaeDeviceID;
                    })
                    .thenComposeAsync(v -> { return AccountBindingFeature.loginDMAndListProfile(account); }, CompletableFuture.delayedExecutor(15, TimeUnit.SECONDS))
                    .thenApply(loginAccount -> {
                        // Searches the cloud list fetched by loginDMAndListProfile. No match
                        // throws, which reaches the final handler as an error.
                        ArrayList<HashMap<String, String>> devices = account.cloudDevices;
                        ASDevice newDevice = null;
                        for (HashMap<String, String> d : devices) {
                            String check = (String) d.get("deviceid");
                            if (check != null && check.equals(router.aaeDeviceID)) {
                                Log.d("AiWizard", "BLEViewModel - Device found");
                                newDevice = AccountBindingFeature.parseCloudRouter(AiHomeEngine.getInstance(), account, d);
                                break;
                            }
                        }
                        if (newDevice == null) {
                            Log.d("AiWizard", "BLEViewModel - Parser cloud data failed.");
                            throw new RuntimeException("Parser cloud data failed.");
                        }
                        return newDevice;
                    })
                    .thenAccept(newDevice -> {
                        boolean signInResult = newDevice.signIn(new ASCommit());
                        Log.d("AiWizard", "BLEViewModel- Router signIn result : " + signInResult);
                        // Removed before adding so the engine list keeps one entry for this
                        // router, which then becomes the current device and is saved.
                        AiHomeEngine.getInstance().devices.remove(newDevice);
                        AiHomeEngine.getInstance().devices.add(newDevice);
                        AiHomeEngine.getInstance().currentDevice = newDevice;
                        AiHomeEngine.getInstance().saveRouterList();
                    })
                    .whenComplete((signInASDevice, throwable) -> {
                        if (throwable != null) {
                            Log.d("AiWizard", "applySetting - whenComplete - exception : " + throwable);
                            bleErrorLiveData.postValue("Apply settings exception.");
                            goBackFlagLiveData.postValue(true);
                        } else {
                            // Only a fully successful chain goes on to apply and close the BLE
                            // session.
                            finalBLEApply();
                        }
                    });
        }

    }

    /**
     * Skipped with an empty result below BLE API level 4. The time zone database is loaded, and
     * the system zone read, only when no zone ID is held yet.
     */
    private CompletableFuture<String> setTimeZone(@NonNull Router router) {
        Log.d("AiWizard", "BLEViewModel: applySetting - setTimeZone");
        if (router.bleAPILevel < 4) {
            Log.d("AiWizard", "BLEViewModel: setTimeZone - TimeZone needs ble api level >= 4");
            return CompletableFuture.completedFuture("");
        }

        CompletableFuture<Boolean> future = CompletableFuture.supplyAsync(() -> {
            try {
                ASTimeZoneDatabase timeZoneDatabase = ASTimeZoneDatabase.getInstance();
                if (timeZoneDatabase.systemZoneId.length() == 0) {
                    if (!timeZoneDatabase.loaded) {
                        timeZoneDatabase.loadDatabase(AiHomeEngine.getInstance().context, "timeZoneDB.json");
                    }
                    timeZoneDatabase.getSystemTimeZoneInfo();
                }

                String timeZoneID = timeZoneDatabase.systemZoneId;
                String timeZoneUseDST = timeZoneDatabase.systemUseDst;
                // Builds the DST start and end rule. For example, month 3, week 2, weekday 0, hour
                // 2 through month 11, week 1, weekday 0, hour 2 gives "M3.2.0/2,M11.1.0/2".
                String timeZoneDSTOFF = "";
                timeZoneDSTOFF += "M" + timeZoneDatabase.dstStartMonth;
                timeZoneDSTOFF += "." + timeZoneDatabase.dstStartWeek;
                timeZoneDSTOFF += "." + timeZoneDatabase.dstStartWeekday;
                timeZoneDSTOFF += "/" + timeZoneDatabase.dstStartHour;
                timeZoneDSTOFF += ",M" + timeZoneDatabase.dstEndMonth;
                timeZoneDSTOFF += "." + timeZoneDatabase.dstEndWeek;
                timeZoneDSTOFF += "." + timeZoneDatabase.dstEndWeekday;
                timeZoneDSTOFF += "/" + timeZoneDatabase.dstEndHour;
                Log.d("AiWizard", "BLEViewModel: applySetting - setTimeZone timeZoneID = " + timeZoneID);
                Log.d("AiWizard", "BLEViewModel: applySetting - setTimeZone timeZoneUseDST = " + timeZoneUseDST);
                Log.d("AiWizard", "BLEViewModel: applySetting - setTimeZone timeZoneDSTOFF = " + timeZoneDSTOFF);
                // One future serves the two or three commands below, so the chain continues on the
                // first reply that arrives.
                bleResultFuture = new CompletableFuture<>();
                sendBLECommand((byte) 30, timeZoneID);
                sendBLECommand((byte) 31, timeZoneUseDST);
                // The DST rule is sent only when use-DST is "1", ignoring case.
                if (timeZoneUseDST.equalsIgnoreCase("1")) {
                    sendBLECommand((byte) 32, timeZoneDSTOFF);
                }
                return true;
            } catch (Exception error) {
                Log.d("AiWizard", "BLECmd.HIVE_COMMAND_SET_TIMEZONE exception", error);
                return false;
            }
        });

        return future.thenCompose(response -> {
            if (response) {
                return bleResultFuture;
            } else {
                return CompletableFuture.completedFuture("");
            }
        });
    }

    /**
     * WAN type 2 also enables DHCPv6 afterwards when both hold: the router reports IPv6_support
     * above 0, and its territory code contains CN, TC or GD anywhere. An unparseable support
     * string counts as no IPv6 support.
     */
    private CompletableFuture<String> setWANFuture(WANConfig wanConfig, Router router) {
        boolean ipv6Support = false;
        try {
            JSONObject rcObj = new JSONObject(router.rcSupportJSONString);
            ipv6Support = (rcObj.optInt("IPv6_support", 0) > 0);
        } catch (JSONException error) {
            Log.d("AiWizard", "BLEViewModel: applySetting - Parse RC JSON String exception.", error);
        }

        // WAN type 2 is PPPoE, 1 is static IP, anything else DHCP
        if (wanConfig.wanType == 2) {
            final boolean isPPPoERegion = router.tCode.contains("CN")
                    || router.tCode.contains("TC")
                    || router.tCode.contains("GD");

            final boolean copyIpv6Support = ipv6Support;
            final boolean isTransferredPPPoERegion = isPPPoERegion;

            return setWANPPPoEFuture(wanConfig.pppoeName, wanConfig.pppoeKey)
                    .thenCompose(signInResult -> {
                        if (copyIpv6Support && isTransferredPPPoERegion) {
                            return enableIPV6Future();
                        } else {
                            return CompletableFuture.completedFuture("");
                        }
                    });
        } else if (wanConfig.wanType == 1) {
            return setWANStaticIPFuture(wanConfig);
        } else {
            return setWANDHCPFuture();
        }
    }

    /**
     * Applies only the WAN part, restarts the WAN and reports link and detail status. A WAN config
     * is required. wanType in the result comes from that config, not from detection. Without a
     * router, the first detail read assumes BLE API level 3.
     */
    public void applyWANSettings() {
        progressLiveData.postValue(10);
        int bleApiLevel = 3;
        Router router = routerLivedata.getValue();
        if (router != null) {
            bleApiLevel = router.bleAPILevel;
        }

        final int finalBleApiLevel = bleApiLevel;
        WANConfig wanConfig = configWanLiveData.getValue();
        WANStatus wanStatus = new WANStatus();
        wanStatus.wanType = wanConfig.wanType;

        CompletableFuture<String> future;
        if (wanConfig.wanType == 2) {
            future = setWANPPPoEFuture(wanConfig.pppoeName, wanConfig.pppoeKey);
        } else if (wanConfig.wanType == 1) {
            future = setWANStaticIPFuture(wanConfig);
        } else {
            future = setWANDHCPFuture();
        }

        future.thenCompose(Void -> {
            progressLiveData.postValue(70);
                    sendBLECommand((byte) 28, "restart_wan_if 0"); // Restart WAN and wait for the result
                    return bleResultFuture = new CompletableFuture<>();
                })
                .thenComposeAsync(Void -> {
                    progressLiveData.postValue(90);
                    return getLinkInternetFuture();
                }, CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS))
                .thenAccept(wanLinkInternet -> {
                    wanStatus.wanLinkInternet = wanLinkInternet;
                })
                .thenCompose(Void -> getLinkInternetDetailFuture(finalBleApiLevel))
                .thenComposeAsync(getLinkInternetDetailResult -> {
                    if (getLinkInternetDetailResult.equals("100")) {
                        // Query the detail status once more when it is "100"
                        return getLinkInternetDetailFuture(3);
                    } else {
                        return CompletableFuture.completedFuture(getLinkInternetDetailResult);
                    }
                }, CompletableFuture.delayedExecutor(3, TimeUnit.SECONDS))
                .thenAccept(wanLinkInternetDetail -> {
                    wanStatus.wanLinkInternetDetail = wanLinkInternetDetail;
                })
                .whenComplete((aVoid, throwable) -> {
                    progressLiveData.postValue(100);
                    wanConnectionStatusLivedata.postValue(wanStatus);
                });
    }

    public void getIPTVConfig() {
        Router router = this.routerLivedata.getValue();
        getIPTVProfileFuture().whenComplete((iptvData, throwable) -> {
            iptvDataLiveData.postValue(iptvData);
        });
    }

    /**
     * Command 61 with "20000". The reply must be IPTV JSON carrying isp_profiles, port_definitions
     * and stb_x_options, since the logging below reads all three.
     */
    private CompletableFuture<IPTVData> getIPTVProfileFuture() {
        return CompletableFuture.supplyAsync(() -> {
                    bleResultFuture = new CompletableFuture<>();
                    sendBLECommand((byte) 61, "20000");
                    return true;
                })
                .thenCompose(response -> bleResultFuture)
                .thenApply(response -> {
                    LogHelper.logChunked("IPTV string : " + response, "k99");
                    Gson gson = new Gson();
                    IPTVData data = gson.fromJson(response, IPTVData.class);
                    Log.d("k99", "Profile size : " + data.isp_profiles.size());
                    Log.d("k99", "IPTV port :" + data.port_definitions.IPTV_PORT);
                    Log.d("k99", "stb_x_options :" + data.stb_x_options.toString());
                    return data;
                });
    }

    /**
     * Key init runs before device info is read. A failure in either step is reported as "Key init
     * failed!".
     */
    public void getRouterInfo() {
        getKeyInitFuture()
                .thenCompose(response -> getDeviceInfoFuture())
                .whenComplete((info, throwable) -> {
                    if (throwable != null) {
                        bleErrorLiveData.postValue("Key init failed!");
                    } else {
                        routerLivedata.postValue(info);
                    }
                });
    }

    /**
     * Builds a Router from several replies, and BLE API level decides what is asked. Level 2 and
     * up reads odmpid, productid, territory_code and CoBrand. The support JSON comes from command
     * 58 at level 12 and up, and from command 80 at levels 2 to 11. Below 2, each of those steps
     * gets an empty result, its parse fails, the field keeps its default, and rcSupportJSONString
     * ends up empty.
     */
    private CompletableFuture<Router> getDeviceInfoFuture() {
        Router router = new Router();
        return CompletableFuture.supplyAsync(() -> {
                    bleResultFuture = new CompletableFuture<>();
                    Log.d("k99", "HIVE_COMMAND_GET_DEVICE_INFO result = " + sendBLECommand((byte) 24, ""));
                    return true;
                })
                .thenCompose(response -> bleResultFuture)
                .thenApply(response -> {
                    Log.d("k99", "device info string : " + response);
                    try {
                        JSONObject json = new JSONObject(response.trim());
                        router.macAddress = json.optString("MAC", "");
                        // A missing or empty BLE_APILevel counts as 1. A non-numeric value throws
                        // into the catch below, leaving the MAC set and the length limits at their
                        // defaults.
                        String apiLevel = json.optString("BLE_APILevel", "1");
                        if (!apiLevel.isEmpty()) {
                            router.bleAPILevel = Integer.parseInt(apiLevel);
                        } else {
                            router.bleAPILevel = 1;
                        }
                        // Length limits default to 20 and 16 characters when the router omits
                        // them.
                        int maxUsernameLength = json.optInt("MaxLen_http_name", 20);
                        int maxPasswordLength = json.optInt("MaxLen_http_passwd", 16);
                        router.maxUsernameLength = maxUsernameLength;
                        router.maxPasswordLength = maxPasswordLength;
                    } catch (Exception exception) {
                        Log.d("k99", "Get device info exception : ", exception);
                    }
                    return true;
                })
                .thenCompose(response -> {
                    if (router.bleAPILevel >= 2) {
                        Log.d("k99", "HIVE_COMMAND_GET_NVRAM_VALUE odmpid result = " + sendBLECommand((byte) 27, "odmpid"));
                        return bleResultFuture = new CompletableFuture<>();
                    } else {
                        return CompletableFuture.completedFuture("");
                    }
                })
                .thenApply(response -> {
                    Log.d("k99", "odmpid string : " + response);
                    try {
                        JSONObject json = new JSONObject(response.trim());
                        router.odmPID = json.optString("odmpid", "");
                    } catch (JSONException e) {
                        Log.d("k99", "Parser odmpid info exception : ", e);
                    }
                    return true;
                })
                .thenCompose(response -> {
                    if (router.bleAPILevel >= 2) {
                        Log.d("k99", "HIVE_COMMAND_GET_NVRAM_VALUE productid result = " + sendBLECommand((byte) 27, "productid"));
                        return bleResultFuture = new CompletableFuture<>();
                    } else {
                        return CompletableFuture.completedFuture("");
                    }
                })
                .thenApply(response -> {
                    Log.d("k99", "productid string : " + response);
                    try {
                        JSONObject json = new JSONObject(response.trim());
                        router.productID = json.optString("productid", "");
                    } catch (JSONException e) {
                        Log.d("k99", "Parser productid info exception : ", e);
                    }
                    return true;
                })
                .thenCompose(response -> {
                    if (router.bleAPILevel >= 2) {
                        Log.d("k99", "HIVE_COMMAND_GET_NVRAM_VALUE territory_code result = " + sendBLECommand((byte) 27, "territory_code"));
                        return bleResultFuture = new CompletableFuture<>();
                    } else {
                        return CompletableFuture.completedFuture("");
                    }
                })
                .thenApply(response -> {
                    Log.d("k99", "territory_code string : " + response);
                    try {
                        JSONObject json = new JSONObject(response.trim());
                        router.tCode = json.optString("territory_code", "");
                    } catch (JSONException e) {
                        Log.d("k99", "Parser tCode info exception : ", e);
                    }
                    return true;
                })
                .thenCompose(response -> {
                    if (router.bleAPILevel >= 2) {
                        Log.d("k99", "HIVE_COMMAND_GET_NVRAM_VALUE CoBrand result = " + sendBLECommand((byte) 27, "CoBrand"));
                        return bleResultFuture = new CompletableFuture<>();
                    } else {
                        return CompletableFuture.completedFuture("");
                    }
                })
                .thenApply(response -> {
                    Log.d("k99", "CoBrand string : " + response);
                    try {
                        JSONObject json = new JSONObject(response.trim());
                        router.coBrand = json.optString("CoBrand", "");
                    } catch (JSONException e) {
                        Log.d("k99", "Parser cobrand info exception : ", e);
                    }
                    return true;
                })
                .thenCompose(response -> {
                    if (router.bleAPILevel >= 12) {
                        Log.d("k99", "HIVE_COMMAND_GET_UI_SUPPORT result = " + sendBLECommand((byte) 58, ""));
                        return bleResultFuture = new CompletableFuture<>();
                    } else if (router.bleAPILevel >= 2) {
                        Log.d("k99", "HIVE_COMMAND_GET_RC_SUPPORT result = " + sendBLECommand((byte) 80, ""));
                        return bleResultFuture = new CompletableFuture<>();
                    } else {
                        return CompletableFuture.completedFuture("");
                    }
                })
                .thenApply(response -> {
                    LogHelper.logChunked(response, "k99");
                    router.rcSupportJSONString = response;
                    return router;
                });
    }

    /**
     * Restarts the subnet, then publishes the WAN detail status. Without a router, the detail read
     * assumes BLE API level 3.
     */
    public void fixIPConflict() {

        int bleApiLevel = 3;
        Router router = routerLivedata.getValue();
        if (router != null) {
            bleApiLevel = router.bleAPILevel;
        }

        final int finalBleApiLevel = bleApiLevel;

        fixIPConflictFuture()
                .thenComposeAsync(fixIPConflictResult -> {
                    return getLinkInternetDetailFuture(finalBleApiLevel);
                }, CompletableFuture.delayedExecutor(20, TimeUnit.SECONDS))
                .whenComplete((links, throwable) -> {
                    Log.d("k99", "Final link internet result : " + links);
                    ipConflictDetailStatusLivedata.postValue(links);
                });
    }

    private CompletableFuture<String> fixIPConflictFuture() {
        return CompletableFuture.supplyAsync(() -> {
            bleResultFuture = new CompletableFuture<>();
            sendBLECommand((byte) 28, "restart_subnet");
            return true;
        })
                .thenCompose(response -> bleResultFuture);
    }

    /**
     * Last setup step: sets app_mnt to "1", sends the apply command, closes the BLE link, then
     * signs in to the current device again over the tunnel. isSettingApplyFinished becomes true
     * whether or not that sign-in works.
     */
    public void finalBLEApply() {
        setAppMntFuture("1")
                .thenCompose(appMntResult -> { return applyFuture(); })
                .thenRun(bleManager::disconnect)
                .thenRunAsync(() -> {
                    AiHomeEngine.getInstance().tunnelPowerOff();
                    AiHomeEngine.getInstance().tunnelPowerOn("Android_ASUSRouter_2.0.0.9.80");
                    Log.i("AiWizard", "BLEViewModel: App need to sign in again because the router will restart WAN after calling BLE finish API.");
                    // Tokens are cleared so signIn starts fresh instead of reusing the old
                    // session.
                    AiHomeEngine.getInstance().currentDevice.accessToken = "";
                    AiHomeEngine.getInstance().currentDevice.refreshToken = "";
                    AiHomeEngine.getInstance().currentDevice.sessionTicket = "";
                    boolean signInResult = AiHomeEngine.getInstance().currentDevice.signIn(new ASCommit());
                    Log.d("AiHome", "BLEViewModel: finalBLEApply - Router signIn result : " + signInResult);
                    // A failed sign-in throws, so the handler below resets the tunnel and clears
                    // the tokens again.
                    if (!signInResult) {
                        throw new RuntimeException("Sign in failed.");
                    }
                }, CompletableFuture.delayedExecutor(8, TimeUnit.SECONDS))
                .whenComplete((signInASDevice, throwable) -> {
                    if (throwable != null) {
                        Log.d("AiHome", "BLEViewModel: finalBLEApply - sign in 2 throwable : " + throwable);
                        AiHomeEngine.getInstance().tunnelPowerOff();
                        AiHomeEngine.getInstance().tunnelPowerOn("Android_ASUSRouter_2.0.0.9.80");
                        AiHomeEngine.getInstance().currentDevice.accessToken = "";
                        AiHomeEngine.getInstance().currentDevice.refreshToken = "";
                        AiHomeEngine.getInstance().currentDevice.sessionTicket = "";
                    }
                    isSettingApplyFinished.postValue(true);
                });
    }

    public LiveData<BluetoothDevice> getBLEDevice() {
        return bleDeviceLiveData;
    }

    public LiveData<Boolean> getBLEConnectSuccessState() {
        return bleConnectSuccessLiveData;
    }

    public void setBLEDevice(BluetoothDevice device) {
        bleDeviceLiveData.setValue(device);
    }

    public LiveData<List<BLEScanDevice>> getDevices() {
        return bleScanDeviceLiveData;
    }

    public LiveData<String> getBLEConnectError() {
        return bleErrorLiveData;
    }

    public LiveData<Router> getRouter() {
        return routerLivedata;
    }

    public LiveData<WANStatus> getWANDetection() {
        return wanStatusLivedata;
    }

    public MutableLiveData<WANConfig> getConfigWanLiveData() {
        return configWanLiveData;
    }

    public void setConfigWanLiveData(WANConfig config) {
        configWanLiveData.setValue(config);
    }

    public void setIPTVProfileLiveData(IPTVData.Profile profile) {
        iptvProfileLiveData.setValue(profile);
    }

    public MutableLiveData<IPTVData> getIPTVDataLiveData() {
        return iptvDataLiveData;
    }

    public MutableLiveData<IPTVData.Profile> getIPTVProfileLiveData() {
        return iptvProfileLiveData;
    }

    public MutableLiveData<AccountConfig> getConfigAccountLiveData() {
        return configAccountLiveData;
    }

    public void setConfigAccountLiveData(AccountConfig config) {
        configAccountLiveData.setValue(config);
    }

    public MutableLiveData<WANStatus> getWanConnectionStatusLivedata() {
        return wanConnectionStatusLivedata;
    }

    public void resetWanConnectionStatusLivedata(){
        wanConnectionStatusLivedata.setValue(null);
    }

    public void setQrCodeSSIDLiveData(String qrCodeSSID) {
        qrCodeSSIDLiveData.setValue(qrCodeSSID);
    }

    public void setQrCodeDefaultPWDLiveData(String qrCodeDefaultPWD) {
        qrCodeDefaultPWDLiveData.setValue(qrCodeDefaultPWD);
    }

    public void setSocialAccount(ASAccount socialAccount) {
        this.account = socialAccount;
    }

    public LiveData<Boolean> getIsSettingApplyFinished() {
        return isSettingApplyFinished;
    }

    public MutableLiveData<Boolean> getGoBackFlagLiveData() {
        return goBackFlagLiveData;
    }

    public MutableLiveData<String> getIpConflictDetailStatusLivedata() {
        return ipConflictDetailStatusLivedata;
    }

    public LiveData<String> getPPPoEDetailStatus() {
        return wanPPPoEDetailStatusLivedata;
    }

    public MutableLiveData<Boolean> getCallFeedbackAPILiveData() {
        return callFeedbackAPILiveData;
    }

    /**
     * Two-step key setup: command 0, then command 1 once the first reply is in. Each waits on its
     * own reply future.
     */
    private CompletableFuture<String> getKeyInitFuture() {
        return CompletableFuture.supplyAsync(() -> {
            bleResultFuture = new CompletableFuture<>();
            Log.d("k99", "HIVE_COMMAND_ENCRYPT_KEY_INIT result = " + sendBLECommand((byte) 0, ""));
            return true;
        })
                .thenCompose(response -> bleResultFuture)
                .orTimeout(6, TimeUnit.SECONDS)
                .thenCompose(finalResponse -> {
                    Log.d("k99", "HIVE_COMMAND_ENCRYPT_KEY_FINAL result = " + sendBLECommand((byte) 1, ""));
                    return bleResultFuture = new CompletableFuture<>();
                })
                .orTimeout(6, TimeUnit.SECONDS);
    }

    private CompletableFuture<String> applyFuture() {
        return CompletableFuture.supplyAsync(() -> {
                    bleResultFuture = new CompletableFuture<>();
                    int result = sendBLECommand((byte) 2, "");
                    Log.d("k99", "HIVE_COMMAND_APPLY result = " + result);
                    return true;
                })
                .thenCompose(response -> bleResultFuture);
    }

    private CompletableFuture<String> enableIPV6Future() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                JSONObject jsonCmd = new JSONObject();
                jsonCmd.put("ipv6_service", "dhcp6");
                bleResultFuture = new CompletableFuture<>();
                sendBLECommand((byte) 57, jsonCmd.toString());
                return true;
            } catch (JSONException error) {
                Log.d("k99", "SET IPV6 exception", error);
                return false;
            }
        }).thenCompose(response -> {
            if (response) {
                return bleResultFuture;
            } else {
                return CompletableFuture.completedFuture("");
            }
        });
    }

    private CompletableFuture<String> setWANStaticIPFuture(WANConfig wanConfig) {
        return CompletableFuture.supplyAsync(() -> {
                    bleResultFuture = new CompletableFuture<>();
                    sendBLECommand((byte) 6, "1");
                    return true;
                })
                .thenCompose(modeResult -> bleResultFuture)
                .thenCompose(Void -> {
                    sendBLECommand((byte) 23, "1");
                    return bleResultFuture = new CompletableFuture<>();
                })
                .thenCompose(Void -> {
                    sendBLECommand((byte) 9, wanConfig.staticWanIp);
                    return bleResultFuture = new CompletableFuture<>();
                })
                .thenCompose(Void -> {
                    sendBLECommand((byte) 10, wanConfig.staticSubMask);
                    return bleResultFuture = new CompletableFuture<>();
                })
                .thenCompose(Void -> {
                    sendBLECommand((byte) 11, wanConfig.staticWanGateway);
                    return bleResultFuture = new CompletableFuture<>();
                })
                .thenCompose(Void -> {
                    sendBLECommand((byte) 12, wanConfig.staticDNS1);
                    return bleResultFuture = new CompletableFuture<>();
                })
                .thenCompose(Void -> {
                    sendBLECommand((byte) 13, wanConfig.staticDNS1);
                    return bleResultFuture = new CompletableFuture<>();
                });
    }

    private CompletableFuture<String> setWANPPPoEFuture(String userName, String password) {
        return  CompletableFuture.supplyAsync(() -> {
                            bleResultFuture = new CompletableFuture<>();
                            // The mode value matches wanConfig.wanType: "2" here, "1" for static
                            // IP and "0" for DHCP. Command 23 gets "1" only for static IP.
                            sendBLECommand((byte) 6, "2");
                            return true;
                        })
                        .thenCompose(modeResult -> bleResultFuture)
                        .thenCompose(Void -> {
                            sendBLECommand((byte) 23, "0");
                            return bleResultFuture = new CompletableFuture<>();
                        })
                        .thenCompose(Void -> {
                            sendBLECommand((byte) 7, userName);
                            return bleResultFuture = new CompletableFuture<>();
                        })
                        .thenCompose(Void -> {
                            sendBLECommand((byte) 8, password);
                            return bleResultFuture = new CompletableFuture<>();
                        });
    }

    private CompletableFuture<String> setWANDHCPFuture() {
        return  CompletableFuture.supplyAsync(() -> {
                            bleResultFuture = new CompletableFuture<>();
                            sendBLECommand((byte) 6, "0");
                            return true;
                        })
                        .thenCompose(modeResult -> bleResultFuture)
                        .thenCompose(Void -> {
                            sendBLECommand((byte) 23, "0");
                            return bleResultFuture = new CompletableFuture<>();
                        });
    }

    private CompletableFuture<String> getDetectWANFuture() {
        return CompletableFuture.supplyAsync(() -> {
                    bleResultFuture = new CompletableFuture<>();
                    Log.d("k99", "HIVE_COMMAND_GET_WAN_STATUS result = " + sendBLECommand((byte) 4, ""));
                    return true;
                })
                .thenCompose(response -> bleResultFuture);
    }

    /**
     * A missing key or an unparseable reply yields an empty string.
     */
    private CompletableFuture<String> getLinkInternetFuture() {
        return CompletableFuture.supplyAsync(() -> {
                    bleResultFuture = new CompletableFuture<>();
                    String cmd = "link_internet";
                    Log.d("k99", "HIVE_COMMAND_GET_NVRAM_VALUE " + cmd + " result = " + sendBLECommand((byte) 27, cmd));
                    return true;
                })
                .thenCompose(response -> bleResultFuture)
                .thenApply(response -> {
                    Log.d("k99", "Link internet status string : " + response);
                    String linkInternet = "";
                    try {
                        JSONObject json = new JSONObject(response.trim());
                        linkInternet = json.optString("link_internet");
                    } catch (JSONException e) {
                        Log.d("k99", "Parser link_internet info exception : ", e);
                    }
                    return linkInternet;
                });
    }

    /**
     * Returns the three WAN state values joined as one string. At API level 3 and up, one command
     * returns all three. For example,
     * {"wan0_state_t":"2","wan0_sbstate_t":"0","wan0_auxstate_t":"0"} gives "200". Missing keys
     * default to 2, 0 and 0, and an unparseable reply also gives "200".
     */
    private CompletableFuture<String> getLinkInternetDetailFuture(int bleApiLevel) {
        // A new builder per call, so each call starts empty.
        StringBuilder _linkInternetDetail = new StringBuilder();
        if (bleApiLevel >= 3) {
            return CompletableFuture.supplyAsync(() -> {
                        bleResultFuture = new CompletableFuture<>();
                        sendBLECommand((byte) 29, "");
                        return true;
                    })
                    .thenCompose(response -> bleResultFuture)
                    .thenApply(response -> {
                        Log.d("k99", "Link internet detail status string : " + response);
                        String linkInternetDetail = "200";
                        try {
                            JSONObject json = new JSONObject(response);
                            String wan0State = json.optString("wan0_state_t", "2");
                            String wan0Sbstate = json.optString("wan0_sbstate_t", "0");
                            String wan0Auxstate = json.optString("wan0_auxstate_t", "0");
                            linkInternetDetail = wan0State + wan0Sbstate + wan0Auxstate;
                        } catch (JSONException e) {
                            Log.d("k99", "Link internet detail JSONException : ", e);
                        }
                        Log.d("k99", "Link internet detail status : " + linkInternetDetail);
                        return linkInternetDetail;
                    });
        } else {
            // Older routers: read the three WAN state values one by one
            return CompletableFuture.supplyAsync(() -> {
                bleResultFuture = new CompletableFuture<>();
                sendBLECommand((byte) 27, "wan0_state_t");
                return true;
            }).thenCompose(response -> bleResultFuture)
            .thenApply(response -> {
                Log.d("k99", "wan0_state_t : " + response);
                String wan0State = "";
                try {
                    JSONObject json = new JSONObject(response.trim());
                    wan0State = json.optString("wan0_state_t");
                } catch (JSONException e) {
                    Log.d("k99", "Parser wan0_state_t info exception : ", e);
                }
                // On this path a missing or unreadable value adds nothing, so the result can be
                // shorter than three characters.
                _linkInternetDetail.append(wan0State);
                return true;
            })
            .thenCompose(response -> {
                sendBLECommand((byte) 27, "wan0_sbstate_t");
                return bleResultFuture = new CompletableFuture<>();
            })
            .thenApply(response -> {
                Log.d("k99", "wan0_sbstate_t : " + response);
                String wan0Sbstate = "";
                try {
                    JSONObject json = new JSONObject(response.trim());
                    wan0Sbstate = json.optString("wan0_sbstate_t");
                } catch (JSONException e) {
                    Log.d("k99", "Parser wan0_sbstate_t info exception : ", e);
                }
                _linkInternetDetail.append(wan0Sbstate);
                return true;
            })
            .thenCompose(response -> {
                sendBLECommand((byte) 27, "wan0_auxstate_t");
                return bleResultFuture = new CompletableFuture<>();
            })
            .thenApply(response -> {
                Log.d("k99", "wan0_auxstate_t : " + response);
                String wan0Auxstate = "";
                try {
                    JSONObject json = new JSONObject(response.trim());
                    wan0Auxstate = json.optString("wan0_auxstate_t");
                } catch (JSONException e) {
                    Log.d("k99", "Parser wan0_auxstate_t info exception : ", e);
                }
                _linkInternetDetail.append(wan0Auxstate);
                return _linkInternetDetail.toString();
            });
        }
    }

    private CompletableFuture<String> setSWModeFuture() {
        return CompletableFuture.supplyAsync(() -> {
                    bleResultFuture = new CompletableFuture<>();
                    int swMode = 1;
                    sendBLECommand((byte) 22, String.valueOf(swMode));
                    return true;
                })
                .thenCompose(Void -> bleResultFuture);
    }

    /**
     * A null profile means no IPTV change and resolves to an empty result. Tag ID and priority go
     * out for wan0, wan1 and wan2, each prefixed with its index: tag ID "10" on wan1 is sent as
     * "1;10".
     */
    private CompletableFuture<String> setIPTVProfileFuture(IPTVData.Profile profile) {
        if (profile == null) {
            return CompletableFuture.completedFuture("");
        }
        return CompletableFuture
                .supplyAsync(() -> {
                    bleResultFuture = new CompletableFuture<>();
                    sendBLECommand((byte) 54, profile.switch_wantag);
                    return true;
                })
                .thenCompose(Void -> bleResultFuture)
                .thenCompose(Void -> {
                    sendBLECommand((byte) 53, profile.switch_stb_x);
                    return bleResultFuture = new CompletableFuture<>();
                })
                .thenCompose(Void -> {
                    String wan0tagid = "0;" + profile.switch_wan0tagid;
                    sendBLECommand((byte) 55, wan0tagid);
                    return bleResultFuture = new CompletableFuture<>();
                })
                .thenCompose(wan0tagidResult -> {
                    String wan0prio = "0;" + profile.switch_wan0prio;
                    sendBLECommand((byte) 56, wan0prio);
                    return bleResultFuture = new CompletableFuture<>();
                })
                .thenCompose(wan0prioResult -> {
                    String wan1tagid = "1;" + profile.switch_wan1tagid;
                    sendBLECommand((byte) 55, wan1tagid);
                    return bleResultFuture = new CompletableFuture<>();
                })
                .thenCompose(wan1tagidResult -> {
                    String wan1prio = "1;" + profile.switch_wan1prio;
                    sendBLECommand((byte) 56, wan1prio);
                    return bleResultFuture = new CompletableFuture<>();
                })
                .thenCompose(wan1prioResult -> {
                    String wan2tagid = "2;" + profile.switch_wan2tagid;
                    sendBLECommand((byte) 55, wan2tagid);
                    return bleResultFuture = new CompletableFuture<>();
                })
                .thenCompose(wan2tagidResult -> {
                    String wan2prio = "2;" + profile.switch_wan2prio;
                    sendBLECommand((byte) 56, wan2prio);
                    return bleResultFuture = new CompletableFuture<>();
                });
    }

    /**
     * defPWDEnabled is sent as "1" or "0". A JSON error resolves to an empty result.
     */
    private CompletableFuture<String> setLoginAccountFuture(AccountConfig accountConfig) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                bleResultFuture = new CompletableFuture<>();
                JSONObject jsonValue = new JSONObject();
                jsonValue.put("cur_username", accountConfig.currentUsername);
                jsonValue.put("cur_passwd", accountConfig.currentPWD);
                jsonValue.put("new_username", accountConfig.newUsername);
                jsonValue.put("new_passwd", accountConfig.newPWD);
                jsonValue.put("defpass_enable", accountConfig.defPWDEnabled ? "1" : "0");
                bleResultFuture = new CompletableFuture<>();
                sendBLECommand((byte) 66, jsonValue.toString());
                return true;
            } catch (JSONException error) {
                Log.d("k99", "SET httpd protocol exception", error);
                return false;
            }
        }).thenCompose(response -> {
            if (response) {
                return bleResultFuture;
            } else {
                return CompletableFuture.completedFuture("");
            }
        });
    }

    private CompletableFuture<String> setHTTPProtocolFuture() {
        Log.d("AiWizard", "BLEViewModel: applySetting - setHTTPProtocolFuture");
        CompletableFuture<Boolean> castFuture = CompletableFuture.supplyAsync(() -> {
            try {
                bleResultFuture = new CompletableFuture<>();
                JSONObject jsonValue = new JSONObject();
                jsonValue.put("http_enable", "2");
                jsonValue.put("https_lanport", "8443");
                bleResultFuture = new CompletableFuture<>();
                sendBLECommand((byte) 68, jsonValue.toString());
                return true;
            } catch (JSONException error) {
                Log.d("k99", "SET httpd protocol exception", error);
                return false;
            }
        });
        return castFuture.thenCompose(response -> {
            if (response) {
                return bleResultFuture;
            } else {
                return CompletableFuture.completedFuture("");
            }
        });
    }

    /**
     * Skipped with an empty result when asus_pp_support is not above 0 or the support JSON cannot
     * be parsed. Level 2 and up sends policy "5" with force_version "1"; level 1 sends "1". The
     * level is kept on the router.
     */
    private CompletableFuture<String> setASUSPPFuture(@NonNull Router router) {
        Log.d("AiWizard", "BLEViewModel: applySetting - setASUSPPFuture");
        int pp_support = 0;
        try {
            JSONObject rcObj = new JSONObject(router.rcSupportJSONString);
            pp_support = rcObj.optInt("asus_pp_support", 0);
        } catch (JSONException error) {
            Log.d("AiWizard", "BLEViewModel: setASUSPPFuture - Parse RC JSON String exception.", error);
        }

        if (pp_support == 0) {
            Log.d("AiWizard", "BLEViewModel: setASUSPPFuture - Router not support new pp.");
            return CompletableFuture.completedFuture("");
        }
        router.asus_pp_support = pp_support;

        Log.d("AiWizard", "BLEViewModel: applySetting - setASUSPPFuture asus_pp_support = " + router.asus_pp_support);

        CompletableFuture<Boolean> castFuture = CompletableFuture.supplyAsync(() -> {
            try {
                bleResultFuture = new CompletableFuture<>();
                JSONObject jsonValue = new JSONObject();
                if (router.asus_pp_support >= 2) {
                    jsonValue.put("ASUS_privacy_policy", String.valueOf(5));
                    jsonValue.put("force_version", "1");
                } else if (router.asus_pp_support == 1) {
                    jsonValue.put("ASUS_privacy_policy", "1");
                } else {
                    jsonValue.put("ASUS_privacy_policy", "1");
                }
                Log.d("AiWizard", "BLEViewModel: applySetting - setASUSPPFuture jsonCmd = " + jsonValue.toString());
                bleResultFuture = new CompletableFuture<>();
                sendBLECommand((byte) 64, jsonValue.toString());
                return true;
            } catch (JSONException error) {
                Log.d("k99", "Set ASUS PP exception", error);
                return false;
            }
        });
        return castFuture.thenCompose(response -> {
            if (response) {
                return bleResultFuture;
            } else {
                return CompletableFuture.completedFuture("");
            }
        });
    }

    private CompletableFuture<String> setASUSEULAFuture() {
        Log.d("AiWizard", "BLEViewModel: applySetting - setASUSEULAFuture");
        CompletableFuture<Boolean> castFuture = CompletableFuture.supplyAsync(() -> {
            try {
                bleResultFuture = new CompletableFuture<>();
                JSONObject jsonValue = new JSONObject();
                jsonValue.put("ASUS_EULA", "1");
                bleResultFuture = new CompletableFuture<>();
                sendBLECommand((byte) 63, jsonValue.toString());
                return true;
            } catch (JSONException error) {
                Log.d("k99", "SET ASUS EULA exception", error);
                return false;
            }
        });
        return castFuture.thenCompose(response -> {
            if (response) {
                return bleResultFuture;
            } else {
                return CompletableFuture.completedFuture("");
            }
        });
    }

    /**
     * Needs both BLE API level 15 or higher and eula_support of at least 2. Otherwise it resolves
     * to an empty result without sending a command.
     */
    private CompletableFuture<String> setASUSNewEULAFuture(@NonNull Router router) {
        Log.d("AiWizard", "BLEViewModel: applySetting - setASUSNewEULAFuture");
        if (router.bleAPILevel < 15) {
            Log.d("AiWizard", "BLEViewModel: setASUSNewEULAFuture - Router BLE API level not support new EULA.");
            return CompletableFuture.completedFuture("");
        }
        boolean support_new_eula = false;

        try {
            JSONObject rcObj = new JSONObject(router.rcSupportJSONString);
            support_new_eula = (rcObj.optInt("eula_support", 0) >= 2);
        } catch (JSONException error) {
            Log.d("AiWizard", "BLEViewModel: setASUSNewEULAFuture - Parse RC JSON String exception.", error);
        }

        if (support_new_eula == false) {
            Log.d("AiWizard", "BLEViewModel: setASUSNewEULAFuture - Router not support new EULA.");
            return CompletableFuture.completedFuture("");
        }
        CompletableFuture<Boolean> castFuture = CompletableFuture.supplyAsync(() -> {
            try {
                bleResultFuture = new CompletableFuture<>();
                JSONObject jsonValue = new JSONObject();
                jsonValue.put("ASUS_NEW_EULA", "1");
                bleResultFuture = new CompletableFuture<>();
                sendBLECommand((byte) 71, jsonValue.toString());
                return true;
            } catch (JSONException error) {
                Log.d("AiWizard", "BLECmd.HIVE_COMMAND_SET_NEW_ASUS_EULA exception", error);
                return false;
            }
        });
        return castFuture.thenCompose(response -> {
            if (response) {
                return bleResultFuture;
            } else {
                return CompletableFuture.completedFuture("");
            }
        });
    }

    private CompletableFuture<String> setAppMntFuture(String isEnabled) {
        CompletableFuture<Boolean> castFuture = CompletableFuture.supplyAsync(() -> {
            try {
                bleResultFuture = new CompletableFuture<>();
                JSONObject jsonValue = new JSONObject();
                jsonValue.put("app_mnt", isEnabled);
                Log.d("k99", "setAppMntFuture jsonCmd = " + jsonValue.toString());
                bleResultFuture = new CompletableFuture<>();
                sendBLECommand((byte) 67, jsonValue.toString());
                return true;
            } catch (JSONException error) {
                Log.d("k99", "SET APP MNT exception", error);
                return false;
            }
        });
        return castFuture.thenCompose(response -> {
            if (response) {
                return bleResultFuture;
            } else {
                return CompletableFuture.completedFuture("");
            }
        });
    }

    /**
     * Fetches a refresh ticket, then a user ticket tied to the lowercased MD5 of the router MAC.
     * An empty reply from either query fails the step, with 13001 or 13003 as the message.
     */
    private CompletableFuture<FWTicket> updateDMTicketForFW(ASAccount account, String macAddress) {
        Log.d("AiWizard", "BLEViewModel: applySetting - updateDMTicketForFW");
        final String lowerMac = NatnlHelper.md5(macAddress).toLowerCase();
        return CompletableFuture.supplyAsync(() -> {
            String refreshTicket = AccountBindingFeature.queryDMUserRefreshTicket(account.cusId, account.userTicket);
            if (refreshTicket.isEmpty()) {
                Log.d("AiHome", "updateDMTicketForFW - queryDMUserRefreshTicket exception");
                throw new RuntimeException(String.valueOf(13001));
            }

            String userTicket = AccountBindingFeature.queryDMUserTicket(refreshTicket, account.cusId, account.userTicket, lowerMac);
            if (userTicket.isEmpty()) {
                Log.d("AiHome", "updateDMTicketForFW - queryDMUserTicketByRefreshTicket exception");
                throw new RuntimeException(String.valueOf(13003));
            } else {
                return new FWTicket(refreshTicket, userTicket);
            }
        });
    }

    /**
     * For QQ and WeChat logins, oauthAccountId (sent as user_email) is overwritten with
     * oauthUnionId. The change stays on the account object, which later steps also read.
     */
    private CompletableFuture<Boolean> setupFWAccountBinding(ASAccount account, FWTicket ticket) {
        Log.d("AiWizard", "BLEViewModel: applySetting - setupFWAccountBinding");
        return CompletableFuture.supplyAsync(() -> {
            if (account.authType.equals(NatnlConfig.providerTencentQq)
                    || account.authType.equals(NatnlConfig.providerTencentWeChat)) {
                Log.d("AiHome", "setupFWAccountBinding - Using UnionID as account ID while login QQ or wechat account.");
                account.oauthAccountId = account.oauthUnionId;
            }
            try {
                bleResultFuture = new CompletableFuture<>();
                JSONObject jsonValue = new JSONObject();
                jsonValue.put("auth_type", account.authType);
                jsonValue.put("cusid", account.cusId);
                jsonValue.put("user_email", account.oauthAccountId);
                jsonValue.put("refresh_ticket", ticket.fwRefreshTicket);
                jsonValue.put("user_ticket", ticket.fwUserTicket);
                jsonValue.put("aae_portal", AppGlobalNatnlInstance.getInstance().getServerHost());
                jsonValue.put("aae_area", AppGlobalNatnlInstance.getInstance().getServiceArea());
                bleResultFuture = new CompletableFuture<>();
                sendBLECommand((byte) 65, jsonValue.toString());
                return true;
            } catch (JSONException error) {
                Log.d("k99", "Set account binding exception", error);
                return false;
            }
        });
    }

    /**
     * Polls command 62 with "8192" until the router reports oauth_auth_status 2,
     * aae_awsiot_desc_updated 1 and a non-empty aae_deviceid. Polls run with retryCount 0 through
     * 15, so at most 16 replies are read before the limit is hit.
     */
    private CompletableFuture<String> getRemoteConnectionStateFuture(int retryCount, int successCount) {
        Log.d("k99", "getRemoteConnectionStateFuture retryCount : " + retryCount);
        return CompletableFuture.supplyAsync(() -> {
            bleResultFuture = new CompletableFuture<>();
            sendBLECommand((byte) 62, "8192");
            return true;
        }).thenCompose(response -> bleResultFuture)
                .thenComposeAsync(response -> {
                    int oauthAuthStatus = 0;
                    String aaeDeviceID = "";
                    int aaeAWSIotDescUpdated = 0;
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        oauthAuthStatus = jsonResponse.optInt("oauth_auth_status", 0);
                        aaeAWSIotDescUpdated = jsonResponse.optInt("aae_awsiot_desc_updated", 0);
                        aaeDeviceID = jsonResponse.optString("aae_deviceid", "");
                        Log.d("k99", "getRemoteConnectionStateFuture auth status: " + oauthAuthStatus);

                    }
                    catch (JSONException e) {
                        Log.d("k99", "Get remote connection state JSONException : ", e);
                    }
                    // A bound state must be seen twice before it is accepted
                    if (oauthAuthStatus == 2
                            && aaeAWSIotDescUpdated == 1
                            && !aaeDeviceID.isEmpty()) {
                        // successCount carries over across non-bound polls, so the two bound
                        // readings need not be consecutive. Every poll, bound or not, also raises
                        // retryCount.
                        if (successCount > 0) {
                            return CompletableFuture.completedFuture(aaeDeviceID);
                        }
                        else {
                            return getRemoteConnectionStateFuture(retryCount + 1, successCount + 1);
                        }
                    } else if (retryCount < 15) {
                        return getRemoteConnectionStateFuture(retryCount + 1, successCount);
                    } else {
                        Log.d("k99", "getRemoteConnectionStateFuture Reach the limit count!");
                        Log.d("k99", "getRemoteConnectionStateFuture oAuthBindingStatus " + oauthAuthStatus);
                        Log.d("k99", "getRemoteConnectionStateFuture aaeAWSIotDescUpdated " + aaeAWSIotDescUpdated);
                        Log.d("k99", "getRemoteConnectionStateFuture aaeDeviceID " + aaeDeviceID);
                        // At the limit, status 2 with a device ID is still accepted even though
                        // the description flag never reached 1. Anything less fails with "Reach
                        // the limit count!".
                        if (oauthAuthStatus  == 2
                                && !aaeDeviceID.isEmpty()) {
                            return CompletableFuture.completedFuture(aaeDeviceID);
                        }
                        CompletableFuture<String> future = new CompletableFuture<>();
                        future.completeExceptionally(new RuntimeException("Reach the limit count!"));
                        return future;
                    }
                }, CompletableFuture.delayedExecutor(3, TimeUnit.SECONDS));
    }

    /**
     * Only routers at BLE API level 17 and up get the feedback email. Other levels, and a missing
     * router, resolve to an empty result without a command.
     */
    private CompletableFuture<String> sendRouterLogFuture(String userEmail) {
        Log.i("AiWizard", "BLEViewModel: sendRouterLogFuture");
        int bleApiLevel = 1;
        Router router = routerLivedata.getValue();
        if (router != null) {
            bleApiLevel = router.bleAPILevel;
        }

        final int finalBleApiLevel = bleApiLevel;
        if (finalBleApiLevel >= 17) {
            return CompletableFuture.supplyAsync(() -> {
                bleResultFuture = new CompletableFuture<>();
                int result = sendBLECommand((byte) 78, userEmail);
                Log.i("AiWizard", "BLEViewModel: HIVE_COMMAND_SET_FEEDBACK_EMAIL - sendBLECommand result = " + result);
                return true;
            }).thenCompose(response -> bleResultFuture);
        } else {
            Log.i("AiWizard", "BLEViewModel: sendRouterLogFuture - Router BLE API level not support HIVE_COMMAND_SET_FEEDBACK_EMAIL.");
            return CompletableFuture.completedFuture("");
        }
    }

    public void sendFeedback(String userEmail) {
        sendRouterLogFuture(userEmail)
                .whenComplete((e, throwable) -> {
                    // Signal completion whether or not the command succeeded
                    callFeedbackAPILiveData.postValue(true);
                });
    }
}
