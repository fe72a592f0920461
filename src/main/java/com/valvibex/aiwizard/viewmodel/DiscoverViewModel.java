package com.valvibex.aiwizard.viewmodel;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.RouteInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.DUTUtil.APP_GET_INFO;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;
import com.valvibex.aiwizard.wifirouter.WiFiRouterUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import java9.util.concurrent.CompletableFuture;

/**
 * Drives Wi-Fi discovery from the UI lifecycle. It watches Wi-Fi networks, binds the process to
 * the current one and scans the LAN for a router that still needs setup. Results and errors reach
 * observers through LiveData.
 */
public class DiscoverViewModel extends AndroidViewModel implements DefaultLifecycleObserver {

    private static final int MAX_RETRY_COUNT = 3;

    private final ConnectivityManager connectivityManager;
    /**
     * Acts as both the busy guard and the cancel flag. The async stages check it between steps, so
     * clearing it only stops work at the next check; a DUTUtil call already running still
     * finishes.
     */
    private final AtomicBoolean isScanning = new AtomicBoolean(false);
    /**
     * Posts to the main looper, so the scheduled discoverDevice always runs on the main thread,
     * whichever thread the network callback used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable discoverRunnable = this::discoverDevice;
    private ConnectivityManager.NetworkCallback networkCallback;
    private boolean isMonitoringActive = false;
    private long monitoringStartTime;
    private Network currentNetwork;

    private final MutableLiveData<DUT_PKT_GET_INFO> qisDutInfoLiveData = new MutableLiveData<>();
    private final MutableLiveData<DUT_PKT_GET_INFO> qisRTGetInfoLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> errorLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isScanningLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> gatewayIPLiveData = new MutableLiveData<>("");
    private final MutableLiveData<Boolean> isUsingHTTPSLiveData = new MutableLiveData<>(false);

    public DiscoverViewModel(@NonNull Application application) {
        super(application);
        connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Bind app process to the given network
     * - Binding to a network routes the process traffic through it
     * - Binding to null clears the binding
     */
    private void bindProcessToNetwork(Network network) {
        if (connectivityManager != null) {
            Log.i("AiWizard", "DiscoverViewModel: bindProcessToNetwork - " + network);
            connectivityManager.bindProcessToNetwork(network);
        }
    }

    /**
     * Reuses an already visible device whose MAC matches without regard to case, and returns it
     * unchanged. Only a newly obtained device is reset and filled in, always as a local HTTP
     * device on port 80.
     */
    public static ASDevice parserDutInfo(DUT_PKT_GET_INFO dutPktGetInfo) {
        String macAddress = dutPktGetInfo.MacAddress;

        /* Check the same ASDevice object is already in discovered list. */
        List<ASDevice> discoveredDeviceList = DeviceListUtils.getVisibleDevices(AiHomeEngine.getInstance());
        if (!discoveredDeviceList.isEmpty()) {
            for (ASDevice discoveredDevice : discoveredDeviceList) {
                if (macAddress.equalsIgnoreCase(discoveredDevice.macAddress)) {
                    Log.d("AiWizard", "DiscoverViewModel - The ASDevice object is already in discovered list.");
                    return discoveredDevice;
                }
            }
        }

        String productId = dutPktGetInfo.ProductID != null ? dutPktGetInfo.ProductID : "";
        String mac = dutPktGetInfo.MacAddress != null ? dutPktGetInfo.MacAddress : "";
        long deviceIp = dutPktGetInfo.IPAddress;
        String isNotDefault = ("" + dutPktGetInfo.WebdavInfo.isNotDefault);

        ASDevice device = AiHomeEngine.getInstance().getOrCreateDevice(mac);

        device.resetStatus();
        device.resetInfo();
        device.status = "Online";
        device.connectionType = "Local";
        device.remoteAddress = "";
        device.productId = productId;
        device.modelName = productId;
        device.ipAddress = DUTUtil.inetNtoA(deviceIp);
        device.port = 80;
        device.protocol = "http";
        device.isNotDefault = isNotDefault;
        return device;
    }

    private void registerNetworkCallback() {
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        // Callbacks arrive off the main thread, so LiveData is updated with postValue and scans
        // are scheduled through the handler.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                Log.d("AiWizard", "DiscoverViewModel: onAvailable");
                // The binding is refreshed before the same-network check, so it runs even when the
                // network has not changed.
                bindProcessToNetwork(network);

                // Check if same network to avoid duplicate scanning
                if (currentNetwork != null && currentNetwork.equals(network)) {
                    Log.d("AiWizard", "DiscoverViewModel: Same network, skip scheduling");
                    return;
                }

                String connectionType = currentNetwork == null ? "first connected" : "changed";
                Log.i("AiWizard", "DiscoverViewModel: WiFi " + connectionType);

                // Cancels any pending scan and stops a running one, so only one scan at a time
                // targets the newly available network.
                handler.removeCallbacks(discoverRunnable);
                stopDiscoverDevice();

                currentNetwork = network;
                // A changed or first network starts a scan after 3000 ms. Onresume uses a shorter
                // delay when the network is already known.
                handler.postDelayed(discoverRunnable, 3000L);
            }

            @Override
            public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                Log.d("AiWizard", "Network capabilities changed: " + networkCapabilities.toString());
            }

            @Override
            public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                Log.d("AiWizard", "Link properties changed: " + linkProperties.toString());

                List<RouteInfo> routes = linkProperties.getRoutes();
                // Every default route with a gateway is posted. If there are several, the last one
                // in the list wins.
                for (RouteInfo route : routes) {
                    if (route.isDefaultRoute()) {
                        InetAddress gatewayAddress = route.getGateway();
                        if (gatewayAddress != null) {
                            gatewayIPLiveData.postValue(gatewayAddress.getHostAddress());
                            Log.d("AiWizard", "Default Route Gateway IP: " + gatewayAddress.getHostAddress());
                        }
                    }
                }
            }

            @Override
            public void onLost(@NonNull Network network) {
                Log.d("AiWizard", "DiscoverViewModel: onLost");
                // Scan state is reset only when the lost network is the current one, but the
                // process binding below is cleared for any lost network.
                if (currentNetwork != null && currentNetwork.equals(network)) {
                    Log.i("AiWizard", "DiscoverViewModel: WiFi is lost");
                    currentNetwork = null;
                    handler.removeCallbacks(discoverRunnable);
                    stopDiscoverDevice();
                }

                // Clear the process network binding when a network is lost
                bindProcessToNetwork(null);
            }
        };

        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    private void unregisterNetworkCallback() {
        if (networkCallback != null) {
            Log.i("AiWizard", "DiscoverViewModel: unregisterNetworkCallback");
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    /**
     * The count starts at 1 and each miss recurses with count + 1. With MAX_RETRY_COUNT 3 this
     * gives at most 3 attempts of 4 rounds each, 12 deviceDiscover calls in all. The future
     * completes with null when nothing is found or the scan was cancelled.
     */
    public CompletableFuture<DUT_PKT_GET_INFO> deviceDiscoverFuture(int count) {
        /* Discover routers on the LAN and find the new default router */
        return CompletableFuture.supplyAsync(() -> {
                    if (!isScanning.get()) {
                        Log.d("AiWizard", "DiscoverViewModel: Scanning was cancelled. 1");
                        return new ArrayList<DUT_PKT_GET_INFO>();
                    }

                    Log.d("AiWizard", "DiscoverViewModel : deviceDiscoverFuture - count : " + count);

                    /* Run four discovery rounds and collect every result */
                    List<DUT_PKT_GET_INFO> devices = new ArrayList<>();
                    // i runs from 0 to 3, which gives four rounds. A round with a nonzero result
                    // adds none of its list; a successful round adds everything, so the same
                    // router can appear more than once.
                    for (int i = 0; i <= 3; i++) {
                        if (!isScanning.get()) {
                            Log.d("AiWizard", "DiscoverViewModel: Scanning was cancelled. 2");
                            return new ArrayList<DUT_PKT_GET_INFO>();
                        }

                        ASLog.info("AiWizard", "Try deviceDiscover count = " + i);

                        ArrayList<DUT_PKT_GET_INFO> dutInfoList = new ArrayList<>();
                        int ret = DUTUtil.deviceDiscover(1000, dutInfoList);

                        if (ret != 0) {
                            String errorMessage = DUTUtil.strError(ret);
                            ASLog.debug("AiWizard", "DiscoverViewModel : deviceDiscovers errorMessage = " + errorMessage);
                        } else {
                            devices.addAll(dutInfoList);
                        }
                    }

                    ASLog.info("AiWizard", "DiscoverViewModel: dutInfos size :  " + devices.size());

                    return devices;
                })
                .thenCompose(dutInfoList -> {
                    // Cancellation returns null here rather than retrying. Callers treat that the
                    // same as "not found".
                    if (!isScanning.get()) {
                        Log.d("AiWizard", "DiscoverViewModel: Scanning was cancelled. 3");
                        return CompletableFuture.completedFuture(null);
                    }
                    ASLog.info("AiWizard", "deviceDiscoverFuture - dutInfoList size : " + dutInfoList.size());

                    DUT_PKT_GET_INFO newDefaultRouter = null;
                    for (DUT_PKT_GET_INFO dutInfo : dutInfoList) {
                        String productId = dutInfo.ProductID != null ? dutInfo.ProductID : "";
                        String routerSSID = dutInfo.SSID != null ? dutInfo.SSID : "";
                        String mac = dutInfo.MacAddress != null ? dutInfo.MacAddress : "";
                        byte swMode = dutInfo.sw_mode;

                        // ExtendCap bits read here: 0x08 AiMesh, 0x80 no-login web, 0x200 ISP
                        // control.
                        boolean extendCapAiMesh = (dutInfo.ExtendCap & 0x08) == 0x08;
                        boolean extendCapNologinWeb = (dutInfo.ExtendCap & 0x80) == 0x80;
                        boolean extendCapIspCtrlEnabled = (dutInfo.ExtendCap & 0x200) == 0x0200;
                        String isNotDefault = ("" + dutInfo.WebdavInfo.isNotDefault);

                        Log.i("AiWizard", "DiscoverViewModel: discover - ProductID : " + productId);
                        Log.i("AiWizard", "DiscoverViewModel: discover - SSID : " + routerSSID);
                        Log.i("AiWizard", "DiscoverViewModel: discover - MacAddress : " + mac);
                        Log.i("AiWizard", "DiscoverViewModel: discover - isNotDefault : " + isNotDefault);
                        Log.i("AiWizard", "DiscoverViewModel: discover - extendCapIspCtrlEnabled : " + extendCapIspCtrlEnabled);

                        // Checks run in order, and the first router that passes wins the break. A
                        // non-default router whose SSID is not a default one is passed over
                        // silently.
                        String productCategory = ASProductDatabase.getProductCategory(productId);
                        if (productCategory.equals("HIVE")) {
                            Log.i("AiWizard", "DiscoverViewModel: Skip router which is HIVE");
                        } else if (extendCapIspCtrlEnabled) {
                            Log.i("AiWizard", "DiscoverViewModel: Skip router which is controlled by ISP");
                        } else if (extendCapAiMesh && !extendCapNologinWeb && swMode != 0x01) {
                            Log.i("AiWizard", "DiscoverViewModel: Skip AiMesh RE login");
                        } else if ("0".equals(isNotDefault)) {
                            /* Default router is found */
                            newDefaultRouter = dutInfo;
                            Log.i("AiWizard", "DiscoverViewModel: Default router is found");
                            break;
                        } else if (WiFiRouterUtils.isASUSDefaultSSID(routerSSID)) {
                            newDefaultRouter = dutInfo;
                            Log.i("AiWizard", "DiscoverViewModel: Router has default SSID. Check default value later.");
                            break;
                        }
                    }

                    if (newDefaultRouter != null) {
                        Log.i("AiWizard", "DiscoverViewModel: Go next step");
                        return CompletableFuture.completedFuture(newDefaultRouter);
                    } else if (count >= MAX_RETRY_COUNT) {
                        /* Retry limit reached, give up. */
                        return CompletableFuture.completedFuture(null);
                    } else {
                        Log.i("AiWizard", "DiscoverViewModel: Retry deviceDiscover");
                        return deviceDiscoverFuture(count + 1);
                    }
                });
    }

    /**
     * Expects to run on the main thread, through the handler or a direct call. The get-then-set
     * guard does not stop a second caller on another thread.
     */
    public void discoverDevice() {
        if (isScanning.get()) {
            Log.d("AiWizard", "DiscoverViewModel: discoverDevice - Scanning is already running");
            return;
        }
        // Clears any earlier error, so observers see false, then true only if this scan fails.
        errorLiveData.postValue(false);
        isScanning.set(true);
        isScanningLiveData.postValue(true);
        deviceDiscoverFuture(1)
                .thenCompose(dutInfo -> {
                    if (dutInfo != null) {
                        Log.i("AiWizard", "DiscoverViewModel: Info server success");
                        return CompletableFuture.completedFuture(dutInfo);
                    } else {
                        Log.i("AiWizard", "DiscoverViewModel: Info server failed");
                        return CompletableFuture.completedFuture(null);
                    }
                }).whenComplete((info, error) -> {
                    // The busy flag is cleared on every outcome, including cancellation. After an
                    // exception, error is posted twice: once for the exception and once for the
                    // null info.
                    isScanning.set(false);
                    isScanningLiveData.postValue(false);
                    if (error != null) {
                        Log.e("AiWizard", "DiscoverViewModel: discoverDevice - Error: " + error.getMessage());
                        errorLiveData.postValue(true);
                    }
                    if (info != null) {
                        qisDutInfoLiveData.postValue(info);
                    } else {
                        errorLiveData.postValue(true);
                    }
                });
    }

    public LiveData<Boolean> getErrorLiveData() {
        return errorLiveData;
    }

    public LiveData<Boolean> getIsScanningLiveData() {
        return isScanningLiveData;
    }

    public LiveData<Boolean> getIsUsingHTTPSLiveData() {
        return isUsingHTTPSLiveData;
    }


    public MutableLiveData<DUT_PKT_GET_INFO> getQISRTGetInfoLiveData() {
        return qisRTGetInfoLiveData;
    }

    public LiveData<DUT_PKT_GET_INFO> getQisDutInfoLiveData() {
        return qisDutInfoLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Log.i("AiWizard", "DiscoverViewModel: onCleared");
        handler.removeCallbacksAndMessages(null);
        stopDiscoverDevice();
        unregisterNetworkCallback();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        Log.i("AiWizard", "DiscoverViewModel: onPause");
        // Only the pending scan is dropped. A scan already running goes on, and the network
        // callback stays registered.
        isMonitoringActive = false;
        handler.removeCallbacks(discoverRunnable);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Log.i("AiWizard", "DiscoverViewModel: onResume");
        isMonitoringActive = true;
        // Registering the callback again is idempotent. A new registration makes
        // ConnectivityManager report an existing matching network through onAvailable, which
        // schedules the scan when currentNetwork is null.
        monitoringStartTime = SystemClock.elapsedRealtime();
        startMonitoring();

        // If WiFi is already connected but scanning isn't running
        if (currentNetwork != null && !isScanning.get()) {
            Log.i("AiWizard", "DiscoverViewModel: onResume - WiFi already connected, scheduling scan");
            handler.removeCallbacks(discoverRunnable);
            handler.postDelayed(discoverRunnable, 1000);
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        Log.i("AiWizard", "DiscoverViewModel: onStop");
        handler.removeCallbacks(discoverRunnable);
        // Clearing currentNetwork makes the next onAvailable count as "first connected", so a scan
        // is scheduled again after the app returns.
        unregisterNetworkCallback();
        currentNetwork = null;
    }

    /* Send HTTPS(8443) RT_getInfo by IP. If HTTPS failed, retry HTTP(80) RT_getInfo by IP. */
    public void rtGetInfo(String targetIP, String targetMac) {
        // Shares isScanning with discoverDevice, so an IP lookup and a LAN scan never run
        // together.
        if (isScanning.get()) {
            Log.d("AiWizard", "DiscoverViewModel: discoverDevice - Scanning is already running");
            return;
        }

        isScanning.set(true);
        isScanningLiveData.postValue(true);

        // HTTPS first: port 8443 with definePort 1, up to 3 tries. Then HTTP: port 80 with
        // definePort 0, up to 3 more tries. A full failure makes 6 RT_getInfo calls.
        int port = 8443;
        int definePort = 1;

        /* Send HTTPS RT_getInfo. If HTTPS failed, retry HTTP RT_getInfo */
        rtGetInfoFuture(1, targetIP, targetMac, port, definePort)
                .thenCompose(dutInfo -> {
                    if (dutInfo != null) {
                        Log.i("AiWizard", "DiscoverViewModel: HTTPS RT_getInfo success");
                        // Only the HTTPS path posts to this LiveData, and only true. The HTTP path
                        // leaves whatever value it already held.
                        isUsingHTTPSLiveData.postValue(true);
                        return CompletableFuture.completedFuture(dutInfo);
                    } else {
                        int portHTTP = 80;
                        int definePortHTTP = 0;
                        Log.i("AiWizard", "DiscoverViewModel: HTTPS RT_getInfo failed");
                        return rtGetInfoFuture(1, targetIP, targetMac, portHTTP, definePortHTTP);
                    }
                })
                .thenCompose(dutInfo -> {
                    if (dutInfo != null) {
                        return CompletableFuture.completedFuture(dutInfo);
                    } else {
                        Log.i("AiWizard", "DiscoverViewModel: HTTP RT_getInfo failed");
                        return CompletableFuture.completedFuture(null);
                    }
                })
                .whenComplete((info, error) -> {
                    if (error != null) {
                        Log.e("AiWizard", "DiscoverViewModel: rtGetInfo - Error: " + error.getMessage());
                        errorLiveData.postValue(true);
                    }
                    // If stopDiscoverDevice cleared the flag, no result or error is posted here.
                    // isScanningLiveData is then left as it last was.
                    if (!isScanning.get()) {
                        Log.d("AiWizard", "DiscoverViewModel: Scanning was cancelled. 4");
                        return;
                    }
                    isScanning.set(false);
                    isScanningLiveData.postValue(false);
                    if (info != null) {
                        qisRTGetInfoLiveData.postValue(info);
                    } else {
                        errorLiveData.postValue(true);
                    }
                });
    }

    /**
     * The count starts at 1 and recurses until MAX_RETRY_COUNT. Any nonzero RT_getInfo result
     * counts as a miss, and a cancelled scan completes with null without retrying.
     */
    public CompletableFuture<DUT_PKT_GET_INFO> rtGetInfoFuture(int count, String targetIp, String targetMac, int port, int definePort) {
        /* Send RT_getInfo to the target IP on the given port, retrying until MAX_RETRY_COUNT is reached */
        Log.i("AiWizard", "DiscoverViewModel: rtGetInfoFuture");
        Log.i("AiWizard", "DiscoverViewModel: targetIP = " + targetIp);
        Log.i("AiWizard", "DiscoverViewModel: targetMac = " + targetMac);

        return CompletableFuture.supplyAsync(() -> {
                    if (!isScanning.get()) {
                        Log.d("AiWizard", "DiscoverViewModel: Scanning was cancelled. 2");
                        return null;
                    }
                    APP_GET_INFO app_get_info = new APP_GET_INFO();
                    int ret = DUTUtil.RT_getInfo(targetIp, port, definePort, 3, targetMac, "", app_get_info);
                    Log.i("AiWizard", "RT_getInfo result = " + ret);
                    if (ret == 0) {
                        return app_get_info.DutPktGetInfo;
                    } else {
                        return null;
                    }
                })
                .thenCompose(dutInfo -> {
                    if (!isScanning.get()) {
                        Log.d("AiWizard", "DiscoverViewModel: Scanning was cancelled. 3");
                        return CompletableFuture.completedFuture(null);
                    }

                    if (dutInfo != null) {
                        return CompletableFuture.completedFuture(dutInfo);
                    } else if (count >= MAX_RETRY_COUNT) {
                        /* Retry limit reached, give up. */
                        Log.i("AiWizard", "rtGetInfoFuture: Reach the limit count!");
                        return CompletableFuture.completedFuture(null);
                    } else {
                        Log.i("AiWizard", "rtGetInfoFuture: Retry RT_getInfo");
                        return rtGetInfoFuture(count + 1, targetIp, targetMac, port, definePort);
                    }
                });
    }

    /**
     * Safe to call more than once. A non-null networkCallback means a registration is still
     * active.
     */
    public void startMonitoring() {
        if (networkCallback != null) {
            Log.i("AiWizard", "DiscoverViewModel: startMonitoring - already registered, skip");
            return;
        }
        Log.i("AiWizard", "DiscoverViewModel: startMonitoring");
        registerNetworkCallback();
    }

    /**
     * Does not unregister the callback or clear currentNetwork, so a later onAvailable for a
     * different network can still start a scan.
     */
    public void stopDiscoverDevice() {
        Log.i("AiWizard", "DiscoverViewModel: stopDiscoverDevice");
        handler.removeCallbacks(discoverRunnable);
        isScanning.set(false);
    }
}
