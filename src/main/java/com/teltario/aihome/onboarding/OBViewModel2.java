/*
 * Runs the device-onboarding flow for a parent router as an Android ViewModel, publishing every
 * result through LiveData for the UI to observe. referenceASDevice must come first: it stores the
 * parent router, hands it to both API strategies and sets the Wi-Fi generation used for
 * recommendations. A scan merges candidates from the new and old APIs by MAC, ranks them and
 * reposts the list. selectOBDevice then picks the strategy that later steps use: onboarding,
 * status polling, firmware and topology checks, location naming. Blocking work runs on
 * CompletableFuture pool threads, with results posted back through postValue.
 */
package com.teltario.aihome.onboarding;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.teltario.aihome.ASRouterWlSettingV2;
import com.teltario.aihome.model.NewOBDeviceModel;
import com.teltario.aihome.model.OBDevice;
import com.teltario.aihome.model.OldOBDeviceModel;
import com.teltario.aihome.util.ErrorHandleUtils;
import com.teltario.aihome.util.WiFiGenMap;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.AiHomeEngine;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

import org.json.JSONException;
import org.json.JSONObject;

public class OBViewModel2 extends AndroidViewModel {
    // Recommended devices first, old-API routers after the rest, then higher Wi-Fi generation and stronger signal.
    public static final Comparator<OBDevice> deviceComparator = Comparator.comparing(OBDevice::isRecommended)
            .reversed()
            .thenComparing(obDevice -> obDevice instanceof OldOBDeviceModel.Router)
            .thenComparing(Comparator.comparingInt(OBDevice::getWifiGenInt).reversed())
            .thenComparing(obDevice -> obDevice instanceof OldOBDeviceModel.Router ? ((OldOBDeviceModel.Router) obDevice).rssi : Integer.MIN_VALUE,
                    Comparator.reverseOrder());
    /**
     * Stays null until selectOBDevice runs. Only checkApiStrategy tests for null; any other poller
     * would fail with a NullPointerException inside its future and land in its completion
     * handler's error branch.
     */
    private AbstractApiStrategy apiStrategy = null;
    /**
     * Volatile because stopScan writes it on the caller's thread while pool threads running
     * getOBList and scanOBListAgain read it.
     */
    private volatile boolean stopScan = false;
    private final Gson gson = new Gson();
    /**
     * Wi-Fi generation of the parent router, set by referenceASDevice. It stays at 5 until then,
     * so recommendations computed earlier assume a Wi-Fi 5 parent.
     */
    private int capWiFiGen = 5;
    private final MutableLiveData<ASDevice> asDeviceLiveData = new MutableLiveData<>();
    /**
     * Starts as an empty list rather than null, so getOBList and startScanOBDevices find a list on
     * the first scan.
     */
    private final MutableLiveData<List<OBDevice>> obDeviceListLiveData = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<OBDevice> newOBDeviceLiveData = new MutableLiveData<>();
    /**
     * The page name doubles as the location label that checkSsidAndMac sends for the new device.
     * resetLiveData restores it to "Home".
     */
    private final MutableLiveData<String> pageNameLiveData = new MutableLiveData<>("Home");
    private final MutableLiveData<Boolean> setNewOBDeviceResultLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> newOBResultStatusLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> errorCodeLiveData = new MutableLiveData<>();
    private final MutableLiveData<Long> delayLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> topologyJoinedLiveData = new MutableLiveData<>();

    /**
     * True means the UI may navigate back. setNewOBDevice clears it while onboarding is in
     * progress, and resetLiveData sets it again.
     */
    private final MutableLiveData<Boolean> goBackFlagLiveData = new MutableLiveData<>(true);
    private final MutableLiveData<Boolean> wiredRouterSetupLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> zenWiFiBT8FirmwareLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> hasRecommendedLiveData = new MutableLiveData<>();
    private NewApiStrategy newApiStrategy = new NewApiStrategy();
    private OldApiStrategy oldApiStrategy = new OldApiStrategy();

    public MutableLiveData<Boolean> getSetNewOBDeviceResultLiveData() {
        return setNewOBDeviceResultLiveData;
    }

    /**
     * Polls up to 20 times, about 3 seconds apart, so the answer can take around a minute. It
     * needs asDeviceLiveData, newOBDeviceLiveData and apiStrategy to be set, or the future fails
     * and false is posted.
     */
    public void fetchZenWiFiBT8FirmwareVersion() {
        getReFWVersionFuture(20).whenComplete(this::onZenWiFiBT8FirmwareVersion);
    }

    public MutableLiveData<Boolean> getZenWiFiBT8FirmwareLiveData() {
        return zenWiFiBT8FirmwareLiveData;
    }

    public MutableLiveData<Boolean> getTopologyJoinedLiveData() {
        return topologyJoinedLiveData;
    }

    public MutableLiveData<String> getErrorCodeLiveData() {
        return errorCodeLiveData;
    }

    public MutableLiveData<Boolean> getNewOBResultStatusLiveData() {
        return newOBResultStatusLiveData;
    }

    public MutableLiveData<OBDevice> getNewOBDeviceLiveData() {
        return newOBDeviceLiveData;
    }

    public int getOldApiStatus() {
        return oldApiStrategy.getWifiQuality();
    }

    public LiveData<Boolean> getHasRecommendedLiveData() {
        return hasRecommendedLiveData;
    }

    public MutableLiveData<List<OBDevice>> getOBDeviceListLiveData() {
        return obDeviceListLiveData;
    }

    public MutableLiveData<Long> getDelayLiveData() {
        return delayLiveData;
    }

    public MutableLiveData<String> getPageNameLiveData() {
        return pageNameLiveData;
    }

    public MutableLiveData<Boolean> getWiredRouterSetupLiveData() {
        return wiredRouterSetupLiveData;
    }

    /**
     * Needs AiMesh support and an empty node list, so a router that already has mesh nodes returns
     * false. It also returns false before referenceASDevice.
     */
    public boolean isRepeaterNeeded() {
        final ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            return false;
        }
        return asDevice.aimeshSupported && asDevice.nodeList.isEmpty();
    }

    public boolean isZenWiFiBT8() {
        final OBDevice newOBDevice = newOBDeviceLiveData.getValue();
        if (newOBDevice == null) {
            return false;
        }
        // Matches either the internal model name with an underscore or the display name with a
        // space, ignoring case.
        return "ZenWiFi_BT8".equalsIgnoreCase(newOBDevice.getModelName()) || "ZenWiFi BT8".equalsIgnoreCase(newOBDevice.getUIModelName());
    }

    public MutableLiveData<Boolean> getGoBackFlagLiveData() {
        return goBackFlagLiveData;
    }

    /**
     * Uses setValue, so it must run on the main thread. That differs from resetLiveData, which
     * posts.
     */
    public void clearWiredRouterSetup() {
        wiredRouterSetupLiveData.setValue(null);
    }

    public void setPageName(String pageName) {
        // postValue applies the name later on the main thread, so a getValue called immediately
        // after, as in checkSsidAndMac, may still return the previous name.
        pageNameLiveData.postValue(pageName);
    }

    public void selectOBDevice(OBDevice obDevice) {
        Log.d("AiHome", "OBViewModel2: selectOBDevice: Device:" + gson.toJson(obDevice));
        // Uses setValue, so it must run on the main thread. The value is visible at once to the
        // pool-thread pollers that read it with getValue.
        newOBDeviceLiveData.setValue(obDevice);

        // Only new-API routers use newApiStrategy. Every other OBDevice type falls to
        // oldApiStrategy, and later status, firmware, join and location calls go through the
        // chosen one.
        if (obDevice instanceof NewOBDeviceModel.Router) {
            apiStrategy = newApiStrategy;
        } else {
            apiStrategy = oldApiStrategy;
        }
    }

    public void setGoBackFlag(boolean goBack) {
        goBackFlagLiveData.postValue(goBack);
    }

    public OBViewModel2(@NonNull Application application) {
        super(application);
    }

    public void setLocation() {
        // Only logs the outcome and publishes nothing. It fails through the throwable branch when
        // no device has been selected or no parent router is referenced.
        checkSsidAndMacAsync().whenComplete((result, throwable) -> {
            if (throwable != null) {
                Log.d("AiHome", "OBViewModel: setLocation exception:" + throwable.getMessage());
                return;
            }
            Log.d("AiHome", "OBViewModel: setLocation result:" + result);
        });
    }

    public void referenceASDevice(ASDevice asDevice) {
        // Uses setValue, so it must run on the main thread. Both strategies get the device up
        // front, because a scan queries both APIs regardless of which one is later selected.
        asDeviceLiveData.setValue(asDevice);
        newApiStrategy.setDevice(asDevice);
        oldApiStrategy.setDevice(asDevice);
        // Checks run from newest to oldest, so the highest supported generation wins. For example,
        // wifi8Support=0 with wifi7Support=1 gives 7. Both wifi6Support and axSupport map to 6.
        if (asDevice.wifi8Support >= 1) {
            capWiFiGen = 8;
        } else if (asDevice.wifi7Support >= 1) {
            capWiFiGen = 7;
        } else if (asDevice.wifi6Support) {
            capWiFiGen = 6;
        } else if (asDevice.axSupport) {
            capWiFiGen = 6;
        } else {
            capWiFiGen = 5;
        }
    }

    public void resetLiveData() {
        // The selected device is read before it is posted as null below. An old-API router is
        // deselected on a pool thread, so the reset does not wait for the router call.
        if (newOBDeviceLiveData.getValue() != null) {
            final OBDevice obDevice = newOBDeviceLiveData.getValue();
            if (obDevice instanceof OldOBDeviceModel.Router) {
                CompletableFuture.runAsync(() -> resetRouter(obDevice));
            }
        }
        // Every field is posted, not set, so this may be called off the main thread. The new
        // values arrive together on the next main-thread pass.
        obDeviceListLiveData.postValue(new ArrayList<>());
        newOBDeviceLiveData.postValue(null);
        pageNameLiveData.postValue("Home");
        setNewOBDeviceResultLiveData.postValue(null);
        newOBResultStatusLiveData.postValue(null);
        errorCodeLiveData.postValue(null);
        delayLiveData.postValue(null);
        topologyJoinedLiveData.postValue(null);
        goBackFlagLiveData.postValue(true);
        wiredRouterSetupLiveData.postValue(null);
        zenWiFiBT8FirmwareLiveData.postValue(null);
        hasRecommendedLiveData.postValue(null);
    }

    public void setNewOBDevice() {
        // Disables back navigation before the asynchronous onboarding starts. On failure,
        // onSetNewOBDeviceResult posts error code "10" and false.
        goBackFlagLiveData.postValue(false);
        checkApiStrategyAsync().whenComplete(this::onSetNewOBDeviceResult);
    }

    public void setupWiFiForWiredRouterWithFirstRE(String ssid, String password) {
        // The restart is skipped when setting the wireless config throws, and that failure reaches
        // onWiredRouterSetupDone as false. A failed restart is only logged, so the outcome still
        // reports true.
        setMainNetworkAsync(ssid, password).thenRun(() -> {
            // Restarts through the engine's current device, not the asDeviceLiveData copy whose
            // configuration was just written.
            final ASDevice asDevice = AiHomeEngine.getInstance().currentDevice;
            final ASCommit asCommit = new ASCommit();
            if (!asDevice.restartService(asCommit)) {
                Log.d("AiHome", "OBViewModel2: Restart service failed");
            }
        }).whenComplete(this::onWiredRouterSetupDone);
    }

    public void startScanOBDevices() {
        // The list held by the LiveData is emptied in place without notifying observers. The next
        // getOBList therefore merges into an empty map, and every device found counts as new.
        if (obDeviceListLiveData.getValue() != null) {
            obDeviceListLiveData.getValue().clear();
        }
        hasRecommendedLiveData.postValue(null);
        stopScan = false;
        // Restarts old-API onboarding on a pool thread, waits 5 seconds, then begins scan pass 1.
        // Each pass is followed by a 1-second delay, and passes 1 through 41 run unless stopScan
        // is set. Normal completion carries null.
        resetOldApiAsync().thenComposeAsync(this::startScanOBListFromOne, CompletableFuture.delayedExecutor(5, TimeUnit.SECONDS)).whenComplete(this::onStartScanOBDevices);
    }

    public void startCheckNewOBResultStatus() {
        // Starts at 100 and counts down through -1, so at most 102 polls about 3 seconds apart,
        // roughly five minutes, before it fails with error code "1".
        getNewOBResultStatusFuture(100).whenComplete(this::onNewOBResultStatus);
    }

    public void startToMonitorTopologyData() {
        // Checks up to 50 times with 3-second sleeps, roughly two and a half minutes, and yields
        // false if the device never appears joined.
        checkREJoinedFuture(50).whenComplete(this::onTopologyJoined);
    }

    public void stopScan() {
        stopScan = true;
    }

    /**
     * Fills in each device's generation and recommended flag, then sorts the list in place with
     * deviceComparator. The return value is true only when the list holds both recommended and
     * unrecommended devices. An all-recommended list, an all-unrecommended list and an empty list
     * all give false.
     */
    private boolean updateRecommendations(List<OBDevice> obList) {
        boolean hasRecommended = false;
        boolean hasNotRecommended = false;
        for (OBDevice device : obList) {
            final int nodeWiFiGenInt = getWiFiGen(device);

            device.setWifiGenInt(nodeWiFiGenInt);
            final boolean recommended = isWiFiGenRecommended(nodeWiFiGenInt, capWiFiGen);
            device.setRecommended(recommended);
            Log.d("AiHome", "OBViewModel2: node:" + device.getModelName() + "/" + device.getUIModelName() + ", nodeWiFiGenInt:" + nodeWiFiGenInt + ", capWiFiGenInt:" + capWiFiGen + ", recommended:" + recommended);
            if (recommended) {
                hasRecommended = true;
            } else {
                hasNotRecommended = true;
            }
        }

        obList.sort(deviceComparator);
        return hasRecommended && hasNotRecommended;
    }

    private CompletableFuture<Void> resetOldApiAsync() {
        return CompletableFuture.runAsync(this::resetOldApi);
    }

    private CompletableFuture<ArrayList<OBDevice>> getOBListFuture(int count) {
        Log.d("AiHome", "OBViewModel: getOBListFuture count : " + count);
        // supplyAsync runs one pass, and the follow-up is scheduled on a 1-second delayed
        // executor. This chains the passes without a blocking loop.
        return CompletableFuture.supplyAsync(this::getOBList).thenComposeAsync(obList -> scanOBListAgain(count, obList), CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    private CompletableFuture<Boolean> getNewOBResultStatusFuture(int count) {
        Log.d("AiHome", "OBViewModel2: getNewOBResultStatusFuture count : " + count);
        // Each poll runs on the pool, and checkNewOBResultStatus decides on the delayed executor,
        // about 3 seconds later, whether to stop or poll again.
        return CompletableFuture.supplyAsync(this::getNewOBResultStatus).thenComposeAsync(result -> checkNewOBResultStatus(count, result), CompletableFuture.delayedExecutor(3, TimeUnit.SECONDS));
    }

    private CompletableFuture<String> getReFWVersionFuture(int count) {
        Log.d("AiHome", "OBViewModel: getReFWVersionFuture count : " + count);
        return CompletableFuture.supplyAsync(() -> getOBDeviceFWVersion(count));
    }

    /**
     * Fallback order: the device's own WiFiGen string, then the model name map, then the UI model
     * name map, then 5. For example, "6" gives 6. A string like "ax" throws NumberFormatException,
     * is caught, and falls through. "0" or a negative value also falls through, because only
     * positive results are accepted.
     */
    private int getWiFiGen(OBDevice newOBDevice) {
        if (newOBDevice == null) {
            return 5;
        }

        Log.i("AiHome", "OBViewModel2 - getWiFiGen - start parsing WiFiGen for device: " + newOBDevice.getModelName());
        try {
            final String wiFiGen = newOBDevice.getWiFiGen();

            if (null != wiFiGen && !wiFiGen.isEmpty()) {
                final int wiFiGenInt = Integer.parseInt(wiFiGen);
                Log.i("AiHome", "OBViewModel2 - getWiFiGen - parse WiFiGen from device.getWiFiGen(): " + wiFiGenInt);
                if (wiFiGenInt > 0) {
                    return wiFiGenInt;
                }
            }
        } catch (Exception e) {
            Log.d("AiHome", "OBViewModel2 - getWiFiGen - exception when parsing WiFiGen: ", e);
        }

        try {
            final int wifiGeneration = WiFiGenMap.getWifiGeneration(newOBDevice.getModelName());
            Log.i("AiHome", "OBViewModel2 - getWiFiGen - parse WiFiGen from model name: " + wifiGeneration);
            if (wifiGeneration > 0) {
                return wifiGeneration;
            }
        } catch (Exception e) {
            Log.d("AiHome", "OBViewModel2 - getWiFiGen - exception when parsing model name: ", e);
        }

        try {
            final int wifiGeneration = WiFiGenMap.getWifiGeneration(newOBDevice.getUIModelName());
            Log.i("AiHome", "OBViewModel2 - getWiFiGen - parse WiFiGen from UI model name: " + wifiGeneration);
            if (wifiGeneration > 0) {
                return wifiGeneration;
            }
        } catch (Exception e) {
            Log.d("AiHome", "OBViewModel2 - getWiFiGen - exception when parsing model name: ", e);
        }

        return 5;
    }

    /**
     * A device is recommended when it is at most one generation behind the parent. With a
     * capability of 7 the base is 6, so Wi-Fi 6 and newer pass and Wi-Fi 5 does not. A
     * non-positive capability recommends nothing.
     */
    public static boolean isWiFiGenRecommended(int deviceWiFiGen, int capabilityWiFiGen) {
        if (capabilityWiFiGen <= 0) {
            return false;
        }
        int baseWiFiGen = capabilityWiFiGen - 1;
        return (deviceWiFiGen >= baseWiFiGen);
    }

    private CompletableFuture<Boolean> checkREJoinedFuture(int count) {
        Log.d("AiHome", "OBViewModel: checkREJoinedFuture count : " + count);
        return CompletableFuture.supplyAsync(() -> checkREJoined(count));
    }

    private Boolean checkREJoined(int count) {
        final ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDeviceLiveData is null");
        }

        final OBDevice newOBDevice = newOBDeviceLiveData.getValue();
        if (newOBDevice == null) {
            throw new RuntimeException("newOBDevice is null");
        }

        // Returns on the first positive check. An interrupt during the sleep becomes a
        // RuntimeException, which onTopologyJoined reports as false.
        for (int i = 0; i < count; i++) {
            Log.i("AiHome", "OBViewModel2: checkREStatus count : " + i);
            if (apiStrategy.isREJoined(newOBDevice)) {
                return true;
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    private List<OBDevice> getOBList() {
        // After stopScan this pass returns an empty list without querying either API or posting,
        // and scanOBListAgain then ends the chain.
        if (stopScan) {
            Log.d("AiHome", "OBViewModel: getOBListFuture stopScan");
            return new ArrayList<>();
        }
        final ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDeviceLiveData is null");
        }

        final List<OBDevice> currentList = obDeviceListLiveData.getValue();
        final List<OBDevice> obDeviceList = currentList == null ? new ArrayList<>() : currentList;
        // Collectors.toMap throws IllegalStateException on a repeated MAC. Lists this method posts
        // come from map values, so their MACs are distinct.
        final Map<String, OBDevice> obDeviceMap = obDeviceList.stream().collect(Collectors.toMap(OBDevice::getMacAddress, obDevice -> obDevice));

        boolean newDeviceFound = false;
        final List<OBDevice> apiList = newApiStrategy.getActiveRouters();
        if (apiList != null) {
            for (OBDevice newDevice : apiList) {
                final OBDevice oldDevice = obDeviceMap.get(newDevice.getMacAddress());
                // A new-API entry replaces an old-API router with the same MAC but never another
                // new-API entry. The new API takes precedence for a device both APIs report.
                if (oldDevice == null || oldDevice instanceof OldOBDeviceModel.Router) {
                    Log.d("AiHome", "Add new devices(New API) : " + gson.toJson(newDevice));
                    obDeviceMap.put(newDevice.getMacAddress(), newDevice);
                    newDeviceFound = true;
                }
            }
        }

        // Pauses 500 ms between the new-API query and the old-API query within one pass.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        final List<OBDevice> obList = oldApiStrategy.getOnboardingDevices();
        if (obList != null) {
            for (OBDevice newDevice : obList) {
                final OBDevice oldDevice = obDeviceMap.get(newDevice.getMacAddress());
                // Old-API devices are added only for unseen MACs, so they never displace an
                // existing entry.
                if (oldDevice == null) {
                    Log.d("AiHome", "Add new devices(Old API) : " + gson.toJson(newDevice));
                    obDeviceMap.put(newDevice.getMacAddress(), newDevice);
                    newDeviceFound = true;
                }
            }
        }

        final List<OBDevice> outList = new ArrayList<>(obDeviceMap.values());
        // The list is re-ranked and posted only when a pass adds or replaces a device. Otherwise
        // observers see no update, although the merged list is still returned.
        if (newDeviceFound) {
            final boolean hasRecommended = updateRecommendations(outList);
            obDeviceListLiveData.postValue(outList);
            hasRecommendedLiveData.postValue(hasRecommended);
        }

        return outList;
    }

    private CompletionStage<ArrayList<OBDevice>> scanOBListAgain(int count, List<OBDevice> obDeviceList) {
        // Pass numbers run from 1. Pass 40 still schedules pass 41, whose follow-up stops, so a
        // full scan makes 41 passes. The chain completes with null, not with the device list.
        if (!stopScan && count <= 40) {
            return getOBListFuture(count + 1);
        } else {
            Log.i("AiHome", "OBViewModel2: getOBListFuture final devices count:" + obDeviceList.size());
            return CompletableFuture.completedFuture(null);
        }
    }

    private Boolean getNewOBResultStatus() {
        final ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDeviceLiveData is null");
        }

        final OBDevice newOBDevice = newOBDeviceLiveData.getValue();
        if (newOBDevice == null) {
            throw new RuntimeException("newOBDevice is null");
        }

        final boolean deviceStatus = apiStrategy.checkDeviceStatus(newOBDevice);
        final long delayInSecond = apiStrategy.remainingTime();
        // A zero or negative remaining time leaves the last posted delay in place.
        if (delayInSecond > 0) {
            delayLiveData.postValue(delayInSecond);
        }
        return deviceStatus;
    }

    private CompletionStage<Boolean> checkNewOBResultStatus(int count, Boolean result) {
        // Once the strategy reports a usable status, its status code is published and polling
        // stops. The outcome is isFinished, not the status flag itself.
        if (result) {
            errorCodeLiveData.postValue(apiStrategy.getStatusCode());
            return CompletableFuture.completedFuture(apiStrategy.isFinished());
        }

        // Fails only after count has dropped below zero, posting error code "1". The decremented
        // value is passed on, so the sequence 100, 99, …, 0, -1 ends at -1.
        if (count < 0) {
            final CompletableFuture<Boolean> future = new CompletableFuture<>();
            future.completeExceptionally(new RuntimeException("Reach the limit count for getting status!"));
            errorCodeLiveData.postValue("1");
            return future;
        }
        return getNewOBResultStatusFuture(--count);
    }

    private String getOBDeviceFWVersion(int count) {
        final ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDeviceLiveData is null");
        }

        final OBDevice newOBDevice = newOBDeviceLiveData.getValue();
        if (newOBDevice == null) {
            throw new RuntimeException("newOBDevice is null");
        }

        for (int i = 0; i < count; i++) {
            Log.i("AiHome", "OBViewModel2: getOBDeviceFWVersion count : " + i);
            final String version = apiStrategy.getFirmwareVersion(newOBDevice);
            // An empty string means "not yet available" and triggers another try after 3 seconds.
            // After the last try the empty string becomes the result.
            if (!version.isEmpty()) {
                return version;
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return "";
    }

    private void resetRouter(OBDevice obDevice) {
        // Only called from resetLiveData after an instanceof check, so the cast holds.
        oldApiStrategy.deselectDevice((OldOBDeviceModel.Router) obDevice);
    }

    private Boolean checkSsidAndMac() {
        final ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDeviceLiveData is null");
        }

        final OBDevice newOBDevice = newOBDeviceLiveData.getValue();
        if (newOBDevice == null) {
            throw new RuntimeException("newOBDevice is null");
        }

        final String pageName = pageNameLiveData.getValue();
        // Returns false without calling the strategy when no page name is set. The default "Home"
        // means this is reached only after a null or empty name was posted.
        if (pageName == null || pageName.isEmpty()) {
            return false;
        }
        return apiStrategy.setLocation(pageNameLiveData.getValue(), newOBDevice.getMacAddress());
    }

    private void onSetNewOBDeviceResult(Boolean result, Throwable throwable) {
        if (throwable != null) {
            Log.d("AiHome", "OBViewModel: setNewOBDevice exception:" + throwable.getMessage());
            // Any failure before or during onboarding, including no device selected or no
            // strategy, is reported as error code "10".
            errorCodeLiveData.postValue("10");
            setNewOBDeviceResultLiveData.postValue(false);
            return;
        }
        setNewOBDeviceResultLiveData.postValue(result);
    }

    private Boolean setMainNetworkConfig(String ssid, String psk) {
        final ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDeviceLiveData is null");
        }

        try {
            // Starts from the router's current wireless config, so keys not overwritten here keep
            // their values.
            final JSONObject asJSON = new JSONObject(asDevice.wirelessConfig);
            asJSON.put("smart_connect_x", "1");

            int smartConnectSelif = 0;
            // Every band gets the same SSID and key. Its mask from ASRouterWlSettingV2.bandToMask
            // is ORed in, so smart_connect_selif_x lists all bands present in wirelessList.
            for (ASRouterWireless wireless : asDevice.wirelessList) {
                String wifiIface = wireless.prefix;
                smartConnectSelif |= ASRouterWlSettingV2.bandToMask(wifiIface);
                asJSON.put(wifiIface + "_ssid", ssid);
                asJSON.put(wifiIface + "_wpa_psk", psk);
            }
            asJSON.put("smart_connect_selif_x", String.valueOf(smartConnectSelif));

            final ASCommit asCommit = new ASCommit();
            asCommit.request = asJSON;

            // Turns a rejected config into an exception, so the caller's thenRun restart is
            // skipped and the wired-router setup reports false.
            if (!asDevice.setWirelessConfig(asCommit)) {
                Log.i("AiHome", "OBViewModel2: Set up main network failed");
                throw new RuntimeException("Set wireless config failed!");
            }

        } catch (JSONException e) {
            Log.e("AiHome", "OBViewModel2: Set up main network JSONException", e);
            // The JSON error is rethrown unchecked so it fails the future.
            throw new RuntimeException("Set wireless config JSONException!");
        }

        return true;
    }

    private Boolean checkApiStrategy() {
        final ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDeviceLiveData is null");
        }

        final OBDevice newOBDevice = newOBDeviceLiveData.getValue();
        if (newOBDevice == null) {
            throw new RuntimeException("newOBDevice is null");
        }

        // This is the only place a missing strategy is reported as its own error. It happens when
        // onboarding starts before selectOBDevice.
        if (apiStrategy == null) {
            throw new RuntimeException("apiStrategy is null");
        }

        return apiStrategy.setOnboardDevice(newOBDevice);
    }

    private void onWiredRouterSetupDone(Void unused, Throwable throwable) {
        if (throwable != null) {
            Log.d("AiHome", "OBViewModel: setupWiFiForWiredRouterWithFirstRE exception:" + throwable.getMessage());
            wiredRouterSetupLiveData.postValue(false);
            return;
        }
        wiredRouterSetupLiveData.postValue(true);
    }

    private CompletionStage<ArrayList<OBDevice>> startScanOBListFromOne(Void unused) {
        return getOBListFuture(1);
    }

    /**
     * Only a failed scan is published, as a null list. A normal end publishes nothing, because the
     * last productive pass already posted the list.
     */
    private void onStartScanOBDevices(ArrayList devices, Throwable throwable) {
        if (throwable != null) {
            Log.d("AiHome", "OBViewModel: startScanOBDevices exception:" + throwable.getMessage());
            obDeviceListLiveData.postValue(null);
        }
    }

    private void onNewOBResultStatus(Boolean result, Throwable throwable) {
        if (throwable != null) {
            Log.d("AiHome", "OBViewModel: getNewOBResultStatus exception:" + throwable.getMessage());
            // A timeout or missing selection is reported the same way as a
            // finished-but-unsuccessful result: false.
            newOBResultStatusLiveData.postValue(false);
            return;
        }
        newOBResultStatusLiveData.postValue(result);
    }

    private void onTopologyJoined(Boolean isJoined, Throwable throwable) {
        if (throwable != null) {
            Log.d("AiHome", "OBViewModel: startToMonitorTopologyData exception:" + throwable.getMessage());
            topologyJoinedLiveData.postValue(false);
            return;
        }
        Log.i("AiHome", "OBViewModel: startToMonitorTopologyData isJoined:" + isJoined);
        topologyJoinedLiveData.postValue(isJoined);
    }

    private void resetOldApi() {
        // Runs on a pool thread via resetOldApiAsync, before the 5-second delay that precedes the
        // first scan pass.
        oldApiStrategy.restartOnboarding();
    }

    private void onZenWiFiBT8FirmwareVersion(String result, Throwable throwable) {
        if (throwable != null) {
            Log.d("AiHome", "OBViewModel: tryToGetZenWiFiBT8FirmwareVersion exception:" + throwable.getMessage());
            zenWiFiBT8FirmwareLiveData.postValue(false);
            return;
        }
        Log.d("AiHome", "OBViewModel: tryToGetZenWiFiBT8FirmwareVersion result:" + result);
        // True tells the UI that the firmware version is one ErrorHandleUtils flags. The empty
        // string from an exhausted poll is also passed to this check.
        if (ErrorHandleUtils.isBuggyFirmwareVersion(result)) {
            zenWiFiBT8FirmwareLiveData.postValue(true);
            return;
        }
        zenWiFiBT8FirmwareLiveData.postValue(false);
    }

    private CompletableFuture<Boolean> checkSsidAndMacAsync() {
        // These async wrappers run their blocking calls on CompletableFuture's default executor,
        // so the LiveData reads inside them happen off the main thread.
        return CompletableFuture.supplyAsync(this::checkSsidAndMac);
    }

    private CompletableFuture<Boolean> setMainNetworkAsync(String ssid, String psk) {
        return CompletableFuture.supplyAsync(() -> setMainNetworkConfig(ssid, psk));
    }

    private CompletableFuture<Boolean> checkApiStrategyAsync() {
        return CompletableFuture.supplyAsync(this::checkApiStrategy);
    }

}
