/*
 * Searches for one target router on the current Wi-Fi network and publishes the outcome through
 * LiveData. On resume it registers a Wi-Fi callback, and each newly available network binds the
 * process to it and schedules discoverDevice after 3 s. discoverDevice asks targetIP directly with
 * RT_getInfo, over HTTPS on 8443 and then over HTTP on 80. If both fail, it falls back to rounds
 * of DUTUtil.deviceDiscover, accepting a device whose MAC family or SSID matches the targets. The
 * shared isScanning flag lets stopDiscoverDevice abandon async stages, and a not-found result is
 * retried every 3 s while monitoring stays active within its time window.
 */
package com.valvibex.aiwizard.viewmodel;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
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

import com.teltario.engine.ASLog;
import com.teltario.engine.ASStringTool;
import com.valvibex.DUTUtil.APP_GET_INFO;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

public class DiscoverConfigRouterViewModel extends AndroidViewModel implements DefaultLifecycleObserver {

    private static final String TAG = "AiWizard";

    /**
     * The retry window is measured from the last onResume; once it has passed, a failed scan is
     * reported rather than rescheduled.
     */
    private static final long MONITORING_TIMEOUT_MS = 3 * 60 * 1000; // 3 minutes

    private final ConnectivityManager connectivityManager;
    /**
     * Holds the last network seen by onAvailable, so repeat callbacks for it are ignored and
     * onResume knows whether Wi-Fi is already up; it is cleared on loss and in onStop.
     */
    private Network currentNetwork;
    private ConnectivityManager.NetworkCallback networkCallback;

    private String targetIP;
    private String targetMac;
    private List<String> targetSSIDList;

    /**
     * Both the scheduled scans and the retries run through this main-looper handler, and
     * discoverRunnable is a single instance so that removeCallbacks can cancel any pending post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable discoverRunnable = this::discoverDevice;

    /**
     * Set by discoverDevice and cleared by completion or stopDiscoverDevice; every async stage
     * rechecks it so that a cancelled scan drops its work and resolves to null.
     */
    private final AtomicBoolean isScanning = new AtomicBoolean(false);
    /**
     * True between onResume and onPause; it decides whether a scan that found nothing schedules
     * another attempt.
     */
    private boolean isMonitoringActive = false;
    private long monitoringStartTime;
    private final MutableLiveData<Boolean> isScanningLiveData;
    private final MutableLiveData<Boolean> routerFoundLiveData;
    private final MutableLiveData<DUT_PKT_GET_INFO> qisDutInfoLiveData;
    private final MutableLiveData<Boolean> isUsingHTTPSLiveData;

    public DiscoverConfigRouterViewModel(@NonNull Application application) {
        super(application);
        isScanningLiveData = new MutableLiveData<>();
        routerFoundLiveData = new MutableLiveData<>();
        qisDutInfoLiveData = new MutableLiveData<>();
        // Starts false and is only ever posted true, when an HTTPS RT_getInfo finds the target.
        isUsingHTTPSLiveData = new MutableLiveData<>(false);
        connectivityManager = (ConnectivityManager)
                application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void bindProcessToNetwork(Network network) {
        if (connectivityManager != null) {
            Log.i(TAG, "DiscoverConfigRouterViewModel: bindProcessToNetwork - " + network);
            connectivityManager.bindProcessToNetwork(network);
        }
    }

    /**
     * Accepts dutInfo if its MAC is in the same family as targetMac, or else if its SSID equals
     * one entry of targetSSIDList; it returns the same object or null. dutInfo.WebdavInfo is
     * dereferenced, and targetSSIDList is iterated when the MAC differs, so both must be non-null.
     */
    private DUT_PKT_GET_INFO checkIsTargetDUTInfo(DUT_PKT_GET_INFO dutInfo) {
        Log.i(TAG, "DiscoverConfigRouterViewModel: checkIsTargetDUTInfo");
        // get_INFO product id
        String dutInfoProductID = dutInfo.ProductID != null ? dutInfo.ProductID : "";
        // get_INFO SSID
        String dutInfoSSID = dutInfo.SSID != null ? dutInfo.SSID : "";
        // get_INFO MacAddress
        String dutInfoMacAddress = dutInfo.MacAddress != null ? dutInfo.MacAddress : "";
        // get_INFO WebdavInfo.isNotDefault
        String dutInfoWebdavIsNotDefault = String.valueOf(dutInfo.WebdavInfo.isNotDefault);

        Log.d(TAG, "DiscoverConfigRouterViewModel - dutInfo.ProductID " + dutInfoProductID);
        Log.d(TAG, "DiscoverConfigRouterViewModel - dutInfo.SSID " + dutInfoSSID);
        Log.d(TAG, "DiscoverConfigRouterViewModel - dutInfo.MacAddress " + dutInfoMacAddress);

        // The MAC is checked first, so a MAC match is accepted even when the SSID differs from
        // every target.
        boolean resultMAC = ASStringTool.isSameMacFamily(dutInfoMacAddress, targetMac);
        if (resultMAC) {
            Log.d(TAG, "DiscoverConfigRouterViewModel: checkIsTargetDUTInfo - MAC match");
            return dutInfo;
        } else {
            for (String ssid : targetSSIDList) {
                if (dutInfoSSID.equals(ssid)) {
                    Log.d(TAG, "DiscoverConfigRouterViewModel: checkIsTargetDUTInfo - SSID matched!");
                    return dutInfo;
                }
            }
        }

        return null;
    }

    /**
     * Each call runs 4 rounds of a 1 s sleep followed by deviceDiscover with 1000 as its timeout,
     * pooling every reply, then takes the first reply that passes checkIsTargetDUTInfo. With no
     * match it recurses while count < 3, so starting at 1 gives calls 1, 2 and 3, about 12 rounds,
     * before resolving to null.
     */
    private CompletableFuture<DUT_PKT_GET_INFO> deviceDiscoverFuture(int count) {
        Log.i(TAG, "DiscoverConfigRouterViewModel: deviceDiscoverFuture");
        return CompletableFuture.supplyAsync(() -> {
            // A cancelled scan returns an empty list here; the next stage sees the cleared flag
            // too and resolves to null.
            if (!isScanning.get()) {
                Log.d(TAG, "DiscoverConfigRouterViewModel: Scanning was cancelled. 4");
                return new ArrayList<DUT_PKT_GET_INFO>();
            }

            final List<DUT_PKT_GET_INFO> dutInfos = new ArrayList<>();
            int errorMessage;
            for (int i = 0; i < 4; i++) {
                if (!isScanning.get()) {
                    Log.d(TAG, "DiscoverConfigRouterViewModel: Scanning was cancelled. 5");
                    return new ArrayList<DUT_PKT_GET_INFO>();
                }

                try {
                    // An interrupted sleep is only logged, and the round still goes on to call
                    // deviceDiscover.
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    Log.d(TAG, "DiscoverConfigRouterViewModel: deviceDiscoverFuture sleep interrupted");
                }

                ASLog.d(TAG, "Try deviceDiscover count = " + i);
                final ArrayList<DUT_PKT_GET_INFO> multiDutInfos = new ArrayList<>();
                errorMessage = DUTUtil.deviceDiscover(1000, multiDutInfos);
                // A non-zero return is an error code; that round adds nothing and the remaining
                // rounds still run.
                if (errorMessage != 0) {
                    ASLog.d(TAG, "deviceDiscovers errorMessage = " + DUTUtil.strError(errorMessage));
                } else {
                    dutInfos.addAll(multiDutInfos);
                }
            }

            ASLog.d(TAG, "dutInfos size :  " + dutInfos.size());

            return dutInfos;
        }).thenCompose(dutInfos -> {
            // Rechecked after the slow collection phase, so a scan cancelled meanwhile yields null
            // even if matches were gathered.
            if (!isScanning.get()) {
                Log.d(TAG, "DiscoverConfigRouterViewModel: Scanning was cancelled. 6");
                return CompletableFuture.completedFuture(null);
            }

            DUT_PKT_GET_INFO result = null;
            for (DUT_PKT_GET_INFO dutInfo : dutInfos) {
                result = checkIsTargetDUTInfo(dutInfo);
                if (result != null) break;

            }

            if (result != null) {
                Log.i(TAG, "DiscoverConfigRouterViewModel: Go next step");
                return CompletableFuture.completedFuture(result);
            } else if (count < 3) {
                Log.i(TAG, "DiscoverConfigRouterViewModel: Retry deviceDiscover");
                return deviceDiscoverFuture(count + 1);
            } else {
                Log.i(TAG, "DiscoverConfigRouterViewModel: Reach the limit count!");
                return CompletableFuture.completedFuture(null);
            }
        });
    }

    /**
     * elapsedRealtime keeps counting through deep sleep and is unaffected by wall-clock changes,
     * so the window cannot be stretched by a clock change.
     */
    private boolean isMonitoringTimedOut() {
        return SystemClock.elapsedRealtime() - monitoringStartTime >= MONITORING_TIMEOUT_MS;
    }

    /**
     * Nulling the field lets startMonitoring register a fresh callback later.
     */
    private void unregisterNetworkCallback() {
        if (networkCallback != null) {
            Log.i(TAG, "DiscoverConfigRouterViewModel: unregisterNetworkCallback");
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    private void registerNetworkCallback() {
        Log.i(TAG, "DiscoverConfigRouterViewModel: registerNetworkCallback");
        // Only Wi-Fi networks reach the callbacks; cellular changes are never seen.
        final NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                Log.d(TAG, "DiscoverConfigRouterViewModel: onAvailable - network: " + network);
                // Binding happens before the same-network check, so the process routes its sockets
                // through this Wi-Fi network even on a repeated callback.
                bindProcessToNetwork(network);

                if (currentNetwork != null && currentNetwork.equals(network)) {
                    Log.d(TAG, "DiscoverConfigRouterViewModel: Same network, skip scheduling");
                    return;
                }

                Log.i(TAG, "DiscoverConfigRouterViewModel: WiFi " + (currentNetwork == null ? "first connected" : "changed"));
                // Cancels any pending and in-flight scan before switching, because the old scan's
                // stages would otherwise keep probing the previous network; their whenComplete
                // then returns early on the cleared flag.
                handler.removeCallbacks(discoverRunnable);
                stopDiscoverDevice();
                currentNetwork = network;
                // The 3 s delay gives the new connection time to settle before RT_getInfo is
                // attempted.
                handler.postDelayed(discoverRunnable, 3000L);
            }

            @Override
            public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                Log.d(TAG, "DiscoverConfigRouterViewModel: Network capabilities changed: " + networkCapabilities.toString());
            }

            @Override
            public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                Log.d(TAG, "DiscoverConfigRouterViewModel: Link properties changed: " + linkProperties.toString());
            }

            @Override
            public void onLost(@NonNull Network network) {
                Log.d(TAG, "DiscoverConfigRouterViewModel: onLost");
                // Only the loss of the tracked network stops scanning, but every loss clears the
                // process binding below.
                if (currentNetwork != null && currentNetwork.equals(network)) {
                    Log.i(TAG, "DiscoverConfigRouterViewModel: WiFi is lost");
                    currentNetwork = null;
                    handler.removeCallbacks(discoverRunnable);
                    stopDiscoverDevice();
                }

                bindProcessToNetwork(null);

            }
        };

        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    public void discoverDevice() {
        // A second call while a scan is running is ignored rather than queued; a scan is only
        // started again by the retry posted in whenComplete or by a new schedule.
        if (isScanning.get()) {
            Log.i(TAG, "DiscoverConfigRouterViewModel: discoverDevice - Already scanning. Skip");
            return;
        }
        isScanning.set(true);
        isScanningLiveData.postValue(true);

        // Protocol 1 is paired with port 8443 and protocol 0 with port 80 when calling RT_getInfo.
        final int httpsPort = 8443;
        final int httpPort = 80;
        final int httpsProtocol = 1;
        final int httpProtocol = 0;

        // HTTPS is tried first with up to 3 attempts, then HTTP with up to 3, then
        // deviceDiscoverFuture(1). A router that answers none of these costs 6 RT_getInfo calls
        // plus about 12 discovery rounds.
        rtGetInfoFuture(1, httpsPort, httpsProtocol).thenCompose(dutInfo -> {
            if (dutInfo != null) {
                Log.i(TAG, "DiscoverConfigRouterViewModel: HTTPS RT_getInfo success");
                isUsingHTTPSLiveData.postValue(true);
                return CompletableFuture.completedFuture(dutInfo);
            } else {
                Log.i(TAG, "DiscoverConfigRouterViewModel: HTTPS RT_getInfo failed");
                return rtGetInfoFuture(1, httpPort, httpProtocol);
            }
        }).thenCompose(dutInfo2 -> {
            if (dutInfo2 != null) {
                Log.i(TAG, "DiscoverConfigRouterViewModel: HTTP RT_getInfo success");
                return CompletableFuture.completedFuture(dutInfo2);
            }

            Log.i(TAG, "DiscoverConfigRouterViewModel: HTTP RT_getInfo failed");
            return deviceDiscoverFuture(1);
        }).whenComplete((dutInfo, throwable) -> {
            if (throwable != null) {
                Log.e(TAG, "DiscoverConfigRouterViewModel: discoverDevice error", throwable);
            }

            // A cancelled scan publishes nothing, leaving the next step to whoever cleared the
            // flag.
            if (!isScanning.get()) {
                Log.d(TAG, "DiscoverConfigRouterViewModel: Scanning was cancelled. 1");
                return;
            }
            // Cleared before any retry is posted, so the next discoverDevice passes its
            // already-scanning guard.
            isScanning.set(false);

            if (dutInfo != null) {
                Log.i(TAG, "DiscoverConfigRouterViewModel: Router found!");
                isScanningLiveData.postValue(false);
                routerFoundLiveData.postValue(true);
                qisDutInfoLiveData.postValue(dutInfo);
                return;
            }

            // Example: a resume at time T followed by a failed scan at T+2:59 posts a retry 3 s
            // later; a scan failing at T+3:00 or after reports failure instead.
            if (isMonitoringActive && !isMonitoringTimedOut()) {
                Log.i(TAG, "DiscoverConfigRouterViewModel: Not found, scheduling retry in 3s");
                handler.postDelayed(discoverRunnable, 3000L);
                return;
            }

            Log.i(TAG, "DiscoverConfigRouterViewModel: Not found, reporting failure" +
                    (isMonitoringActive ? " (monitoring timed out)" : " (manual mode)"));
            isScanningLiveData.postValue(false);
            routerFoundLiveData.postValue(false);
            qisDutInfoLiveData.postValue(null);
        });
    }

    public LiveData<Boolean> getIsScanningLiveData() {
        return isScanningLiveData;
    }

    public LiveData<Boolean> getIsUsingHTTPSLiveData() {
        return isUsingHTTPSLiveData;
    }

    public LiveData<DUT_PKT_GET_INFO> getQisDutInfoLiveData() {
        return qisDutInfoLiveData;
    }

    public LiveData<Boolean> getRouterFoundLiveData() {
        return routerFoundLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Log.i(TAG, "DiscoverConfigRouterViewModel: onCleared");
        // The null token removes every pending callback and message on this handler, not just
        // discoverRunnable.
        handler.removeCallbacksAndMessages(null);
        stopDiscoverDevice();
        unregisterNetworkCallback();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        Log.i(TAG, "DiscoverConfigRouterViewModel: onPause");
        // A scan already running keeps going; if it finds nothing, it now reports failure instead
        // of retrying, because monitoring is off.
        isMonitoringActive = false;
        handler.removeCallbacks(discoverRunnable);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Log.i(TAG, "DiscoverConfigRouterViewModel: onResume");
        isMonitoringActive = true;
        // Each resume restarts the 3-minute window.
        monitoringStartTime = SystemClock.elapsedRealtime();
        // Does nothing if the callback survived since onPause, in which case currentNetwork may
        // still be set and the check below schedules a scan after 1 s; after onStop a scan waits
        // for onAvailable instead.
        startMonitoring();
        // If already connected to a WiFi network, trigger a discovery scan
        if (currentNetwork != null && !isScanning.get()) {
            Log.i(TAG, "DiscoverConfigRouterViewModel: onResume - WiFi already connected, scheduling scan");
            handler.removeCallbacks(discoverRunnable);
            handler.postDelayed(discoverRunnable, 1000L);
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        Log.i(TAG, "DiscoverConfigRouterViewModel: onStop");
        handler.removeCallbacks(discoverRunnable);
        unregisterNetworkCallback();
        // Clearing it means the first onAvailable after re-registering is treated as a new
        // connection and schedules a scan.
        currentNetwork = null;
    }

    /**
     * Calls RT_getInfo on targetIP with the given port and protocol, timeout value 3, targetMac
     * and an empty string; a return of 0 means input.DutPktGetInfo holds the reply. Starting at
     * count 1 allows 3 attempts in all.
     */
    public CompletableFuture<DUT_PKT_GET_INFO> rtGetInfoFuture(final int count, final int port, final int protocol) {
        Log.i(TAG, "DiscoverConfigRouterViewModel: rtGetInfoFuture");
        Log.i(TAG, "DiscoverConfigRouterViewModel: targetIP = " + targetIP);
        Log.i(TAG, "DiscoverConfigRouterViewModel: targetMac = " + targetMac);
        Log.i(TAG, "DiscoverConfigRouterViewModel: port = " + port);
        Log.i(TAG, "DiscoverConfigRouterViewModel: protocol = " + protocol);
        return CompletableFuture.supplyAsync(() -> {
            if (!isScanning.get()) {
                Log.d(TAG, "DiscoverConfigRouterViewModel: Scanning was cancelled. 2");
                return null;
            }
            APP_GET_INFO input = new APP_GET_INFO();

            final int timeout = 3;

            int result = DUTUtil.RT_getInfo(targetIP, port, protocol, timeout, targetMac, "", input);
            Log.i(TAG, "RT_getInfo result = " + result);
            if (result == 0) {
                return input.DutPktGetInfo;
            } else {
                return null;
            }
        }).thenCompose(dutInfo -> {
            if (!isScanning.get()) {
                Log.d(TAG, "DiscoverConfigRouterViewModel: Scanning was cancelled. 3");
                return CompletableFuture.completedFuture(null);
            }

            // A reply from a device that fails checkIsTargetDUTInfo is treated like no reply and
            // retried.
            if (dutInfo != null) {
                DUT_PKT_GET_INFO result = checkIsTargetDUTInfo(dutInfo);
                if (result != null) {
                    Log.i(TAG, "rtGetInfoFuture: Go next step");
                    return CompletableFuture.completedFuture(result);
                }
            }

            if (count < 3) {
                Log.i(TAG, "rtGetInfoFuture: Retry RT_getInfo");
                return rtGetInfoFuture(count + 1, port, protocol);
            } else {
                Log.i(TAG, "rtGetInfoFuture: Reach the limit count!");
                return CompletableFuture.completedFuture(null);
            }
        });
    }

    /**
     * The target setters must be called before any scan; a null targetIP or targetMac reaches
     * RT_getInfo and the MAC check as is.
     */
    public void setTargetIP(String targetIP) {
        this.targetIP = targetIP;
    }

    public void setTargetMac(String targetMac) {
        this.targetMac = targetMac;
    }

    /**
     * The list must be non-null whenever a discovered MAC fails to match, because
     * checkIsTargetDUTInfo iterates it.
     */
    public void setTargetSSIDList(List<String> targetSSIDList) {
        this.targetSSIDList = targetSSIDList;
    }


    /**
     * Keyed on networkCallback, so repeated calls register one callback until
     * unregisterNetworkCallback clears it.
     */
    public void startMonitoring() {
        if (networkCallback != null) {
            Log.i(TAG, "DiscoverConfigRouterViewModel: startMonitoring - already registered, skip");
            return;
        }
        Log.i(TAG, "DiscoverConfigRouterViewModel: startMonitoring");
        registerNetworkCallback();
    }

    /**
     * Running stages stop only at their next isScanning check, and isScanningLiveData is left at
     * its last posted value.
     */
    public void stopDiscoverDevice() {
        Log.i(TAG, "DiscoverConfigRouterViewModel: stopDiscoverDevice");
        handler.removeCallbacks(discoverRunnable);
        isScanning.set(false);
    }

}
