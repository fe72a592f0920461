/*
 * Runs background checks on one mesh node for the onboarding error screens and reports each
 * outcome through LiveData. Callers first post the main device with setASDevice and the node's MAC
 * with setTargetDeviceId. The polling loops then refresh the main device's topology and scan its
 * meshNodes for that MAC. The Ethernet check also stores the matched node in reDevice, which every
 * firmware-upgrade step reads, so an upgrade can only proceed after a successful Ethernet check.
 * Each public check ends in a completion handler that posts false on any exception instead of
 * throwing to the caller.
 */
package com.teltario.aihome.onboarding;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.valvibex.aiwizard.model.LiveUpdateStateModel;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

public class OBErrorHandleViewModel extends AndroidViewModel {

    /**
     * Only stopDetecting clears this. The Ethernet polling loop reads it before each round, so
     * clearing it is the only way that loop ends without a match, apart from an interrupted sleep.
     */
    private final AtomicBoolean detecting = new AtomicBoolean(false);

    private final MutableLiveData<ASDevice> asDevice = new MutableLiveData<>();
    /**
     * Holds the node that matched the target MAC with Ethernet backhaul. Only waitForEthernetCable
     * fills it, and sign-in, live-update check, state polling and update all throw if it is still
     * empty.
     */
    private final MutableLiveData<ASDevice> reDevice = new MutableLiveData<>();
    /**
     * MAC of the node being watched; the loops compare it case-insensitively against each mesh
     * node's macAddress.
     */
    private final MutableLiveData<String> targetDeviceId = new MutableLiveData<>();
    private final MutableLiveData<Boolean> powerOnResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> ethernetCableResult = new MutableLiveData<>();
    /**
     * Posted true only when the state polling produced a model and the update is about to run; the
     * no-firmware path never posts it.
     */
    private final MutableLiveData<Boolean> fwUpgradeStarted = new MutableLiveData<>();
    private final MutableLiveData<Boolean> fwUpgradeResult = new MutableLiveData<>();
    private final Gson gson = new Gson();

    public OBErrorHandleViewModel(@NonNull Application application) {
        super(application);
    }

    private CompletableFuture<Boolean> waitForReOnlineFuture() {
        return CompletableFuture.supplyAsync(this::waitForReOnline);
    }

    /**
     * Polls for up to 130 s (130 * 1000 ms), sleeping 3 s between rounds, until the target MAC is
     * listed with online set. It returns false on timeout. A missing device or MAC throws, which
     * makes the upgrade chain fail.
     */
    private Boolean waitForReOnline() {
        ASDevice device = asDevice.getValue();
        if(device == null) {
            throw new RuntimeException("ASDeviceLiveData is null");
        }

        String target = targetDeviceId.getValue();
        if(target == null) {
            throw new RuntimeException("OBDeviceLiveData is null");
        }

        long startTime = System.currentTimeMillis();
        while(System.currentTimeMillis() - startTime < 130 * 1000) {
            boolean result = device.getHiveTopologyData(new ASCommit());
            Log.d("AiHome", "OBErrorHandleViewModel: checkReIsOnlineFuture getHiveTopologyData result: " + result);
            // The refresh result is only logged, so the scan runs over meshNodes even when
            // getHiveTopologyData returns false.
            for(ASDevice asDevice : device.meshNodes) {
                if(asDevice.macAddress.equalsIgnoreCase(target) && asDevice.online) {
                    Log.d("AiHome", "OBErrorHandleViewModel: checkReIsOnlineFuture: RE is online!");
                    return true;
                }
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked exception, so the future completes
                // exceptionally and the caller's handler posts false.
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    private CompletableFuture<Boolean> waitForRePowerOnFuture() {
        // The delayed executor holds the first poll back by 2 seconds after checkRePowerOn is
        // called.
        return CompletableFuture.supplyAsync(this::waitForRePowerOn, CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS));
    }

    private void onPowerOnChecked(Boolean result, Throwable throwable) {
        if (throwable != null) {
            Log.e("AiHome", "checkRePowerOn failed: " + throwable.getMessage());
            powerOnResult.postValue(false);
        } else {
            powerOnResult.postValue(result);
        }
    }

    /**
     * Unlike the online check, the node only has to be listed in meshNodes, online or not. It
     * makes at most 20 rounds with a 3 s sleep after each, including the last, so about 60 s of
     * sleeping before it returns false.
     */
    private Boolean waitForRePowerOn() {
        ASDevice device = asDevice.getValue();
        if(device == null) {
            throw new RuntimeException("ASDeviceLiveData is null");
        }

        String target = targetDeviceId.getValue();
        if(target == null) {
            throw new RuntimeException("OBDeviceLiveData is null");
        }

        int count = 0;
        while(count < 20) {
            Log.i("AiHome", "OBErrorHandleViewModel: checkRePowerOn count : " + count);
            boolean result = device.getHiveTopologyData(new ASCommit());
            Log.d("AiHome", "OBErrorHandleViewModel: checkRePowerOn getHiveTopologyData result: " + result);
            for (ASDevice asDevice : device.meshNodes) {
                if (asDevice.macAddress.equalsIgnoreCase(target)) {
                    Log.d("AiHome", "OBErrorHandleViewModel: checkREJoinedFuture: RE is power on!");
                    return true;
                }
            }
            count++;
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    private CompletableFuture<Boolean> waitForEthernetCableFuture() {
        return CompletableFuture.supplyAsync(this::waitForEthernetCable);
    }

    private void onEthernetCableChecked(Boolean result, Throwable throwable) {
        if (throwable != null) {
            Log.e("AiHome", "checkReUsingEthernetCable failed: " + throwable.getMessage());
            ethernetCableResult.postValue(false);
        } else {
            ethernetCableResult.postValue(result);
        }
    }

    private Boolean waitForEthernetCable() {
        ASDevice device = asDevice.getValue();
        if (device == null) {
            throw new RuntimeException("ASDeviceLiveData is null");
        }

        String target = targetDeviceId.getValue();
        if (target == null) {
            throw new RuntimeException("OBDeviceLiveData is null");
        }

        // Runs until a match is found or stopDetecting clears the flag; the flag is read only
        // here, so a stop takes effect after the current sleep, up to 3 s later.
        while (detecting.get()) {
            boolean result = device.getHiveTopologyData(new ASCommit());
            Log.d("AiHome", "OBErrorHandleViewModel: checkReUsingEthernetCable getHiveTopologyData result: " + result);
            for (ASDevice asDevice : device.meshNodes) {
                // backhaulBand 0 is the Ethernet case.
                if (asDevice.macAddress.equalsIgnoreCase(target) && asDevice.backhaulBand == 0) {
                    Log.d("AiHome", "OBErrorHandleViewModel: checkReUsingEthernetCable: RE using Ethernet cable!");
                    // Posted rather than set because this runs on a pool thread, not the main
                    // thread.
                    reDevice.postValue(asDevice);

                    return true;
                }
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    private CompletableFuture<Boolean> doLiveUpdateFuture() {
        return CompletableFuture.supplyAsync(this::doLiveUpdate);
    }

    /**
     * A false result from the device is turned into an exception so the chain ends with
     * fwUpgradeResult false.
     */
    private Boolean doLiveUpdate() {
        ASDevice device = reDevice.getValue();
        if (device == null) {
            throw new RuntimeException("Re device is null");
        }

        boolean result = device.doLiveUpdate(new ASCommit());
        Log.i("AiHome", "OBErrorHandleViewModel: doLiveUpdate result: " + result);
        if(!result) {
            throw new RuntimeException("doLiveUpdate failed");
        }
        return true;
    }

    public MutableLiveData<Boolean> getEthernetCableResultLiveData() { return ethernetCableResult; }

    public void setASDevice(ASDevice device) {
        asDevice.postValue(device);
    }

    public void setTargetDeviceId(String deviceId) {
        Log.i("AiHome", "OBErrorHandleViewModel: setOBTargetDevice : " + deviceId);
        targetDeviceId.postValue(deviceId);
    }

    public void startReFwUpgrade() {
        Log.i("AiHome", "OBErrorHandleViewModel: startReFWUpgrade.");

        // The chain waits for the node to come online (up to 130 s), signs in after a 10 s delay,
        // triggers the live-update check, waits 10 s, and polls the state up to 22 times at 2 s
        // intervals. It then runs the update if a model came back. The final handler runs on a 180
        // s delayed executor, so fwUpgradeResult is posted about three minutes after the last step
        // finishes, whether it succeeded or failed.
        waitForReOnlineFuture()
                .thenCompose(this::startSignIn)
                .thenCompose(this::startLiveUpdateCheck)
                .thenComposeAsync(this::awaitLiveUpdateResult, CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS))
                .thenComposeAsync(this::onLiveUpdateStateReady)
                .whenCompleteAsync(this::onFwUpgradeDone, CompletableFuture.delayedExecutor(180, TimeUnit.SECONDS));
    }

    /**
     * The incoming flag is not read; sign-in starts whatever the online wait returned, including
     * false after a timeout.
     */
    private CompletionStage<Boolean> startSignIn(Boolean bool) {
        return signInFuture();
    }

    private CompletionStage<Boolean> startLiveUpdateCheck(Boolean bool) {
        return triggerLiveUpdateCheckFuture();
    }

    /**
     * Starts the countdown at 20. Counts 20 down to 0, then -1, give at most 22 state fetches.
     */
    private CompletionStage<LiveUpdateStateModel> awaitLiveUpdateResult(Boolean bool) {
        return getLiveUpdateCheckResultFuture(20);
    }

    /**
     * A null model means no firmware to apply, so the chain completes with true and skips the
     * update.
     */
    private CompletionStage<Boolean> onLiveUpdateStateReady(LiveUpdateStateModel model) {
        if (model != null) {
            fwUpgradeStarted.postValue(true);
            return doLiveUpdateFuture();
        } else {
            Log.d("AiHome", "OBErrorHandleViewModel: startReFWUpgrade: No new firmware available.");
            return CompletableFuture.completedFuture(true);
        }
    }

    private void onFwUpgradeDone(Boolean result, Throwable throwable) {
        if (throwable != null) {
            Log.e("AiHome", "startReFWUpgrade failed: " + throwable.getMessage());
            fwUpgradeResult.postValue(false);
        } else {
            fwUpgradeResult.postValue(result);
        }
    }

    private CompletableFuture<Boolean> triggerLiveUpdateCheckFuture() {
        return CompletableFuture.supplyAsync(this::triggerLiveUpdateCheck);
    }

    private Boolean triggerLiveUpdateCheck() {
        ASDevice device = reDevice.getValue();
        if (device == null) {
            throw new RuntimeException("Re device is null");
        }

        boolean result = device.checkLiveUpdate(new ASCommit());
        if(!result) {
            throw new RuntimeException("checkLiveUpdate failed");
        }
        return true;
    }

    private CompletableFuture<Boolean> signInFuture() {
        return CompletableFuture.supplyAsync(this::signInToRe, CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS));
    }

    /**
     * Each round fetches the state, then waits 2 s on the delayed executor before
     * retryLiveUpdateCheck decides whether to stop or recurse with count - 1.
     */
    private CompletableFuture<LiveUpdateStateModel> getLiveUpdateCheckResultFuture(int count) {
        Log.d("AiHome", "OBErrorHandleViewModel: getLiveUpdateCheckResultFuture count : " + count);
        return CompletableFuture.supplyAsync(() -> fetchLiveUpdateState(count))
                .thenComposeAsync(model -> retryLiveUpdateCheck(count, model), CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS));
    }

    /**
     * Returns a model only if the device call succeeds, the JSON parses, and the check reports
     * finished ("1") or this is the last round (count < 0), and the error field is "0". Every
     * other case yields null, which the retry step treats as "not ready yet".
     */
    private LiveUpdateStateModel fetchLiveUpdateState(int count) {
        ASDevice device = reDevice.getValue();
        if (device == null) {
            throw new RuntimeException("Re device is null");
        }

        LiveUpdateStateModel result = null;
        ASCommit commit = new ASCommit();
        if (device.getLiveUpdateState(commit)) {
            String rawJson = commit.response.toString();
            result = gson.fromJson(rawJson, LiveUpdateStateModel.class);
            // On the last round (count -1) any parsed state is accepted even if the update flag is
            // not "1", so a stuck check can still produce a result.
            if (result != null && ("1".equals(result.getWebsStateUpdate()) || count < 0)) {
                Log.d("AiHome", "OBErrorHandleViewModel: getLiveUpdateCheckResultFuture Check completed.");
                if ("0".equals(result.getWebsStateError())) {
                    return result;
                } else {
                    Log.d("AiWizard", "OBErrorHandleViewModel: getLiveUpdateCheckResultFuture - error");
                }
            }
        }
        return null;
    }

    /**
     * A model whose flag is "1" or "2" goes on to the update. A model with any other flag becomes
     * null, meaning no firmware. A null model retries until count is below zero, then fails the
     * chain. For example, at count -1 a null model completes exceptionally instead of fetching
     * again.
     */
    private CompletionStage<LiveUpdateStateModel> retryLiveUpdateCheck(int count, LiveUpdateStateModel model) {
        if (model != null &&
                ("1".equals(model.getWebsStateFlag()) || "2".equals(model.getWebsStateFlag()))) {
            return CompletableFuture.completedFuture(model);
        } else if (model != null) {
            return CompletableFuture.completedFuture(null);
        } else if (count < 0) {
            CompletableFuture<LiveUpdateStateModel> future = new CompletableFuture<>();
            future.completeExceptionally(new RuntimeException("Reach the limit count for getting status!"));
            return future;
        } else {
            return getLiveUpdateCheckResultFuture(count - 1);
        }
    }

    /**
     * Resets the three auth fields before each attempt and retries once after 10 s. The second
     * failure throws. An interrupted sleep is only logged, and the retry still happens.
     */
    private Boolean signInToRe() {
        ASDevice device = reDevice.getValue();
        if (device == null) {
            throw new RuntimeException("Re device is null");
        }
        device.loginToken = "";
        device.authCookie = "";
        device.authSession = "";
        if(!device.signIn(new ASCommit())) {
            Log.d("AiHome", "OBErrorHandleViewModel: signIn failed. Try again later!");
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                Log.d("AiHome", "OBErrorHandleViewModel: sleep exception", e);
            }
            device.loginToken = "";
            device.authCookie = "";
            device.authSession = "";
            if(!device.signIn(new ASCommit())) {
                throw new RuntimeException("Sign in failed");
            }
        }
        return true;
    }

    /**
     * The Ethernet loop sees the cleared flag on its next check, returns false, and
     * ethernetCableResult receives false.
     */
    public void stopDetecting() {
        Log.i("AiHome", "OBErrorHandleViewModel: stopDetecting");
        detecting.set(false);
    }

    public void checkRePowerOn() {
        Log.i("AiHome", "OBErrorHandleViewModel: checkRePowerOn");
        waitForRePowerOnFuture()
                .whenComplete(this::onPowerOnChecked);
    }

    public void checkReUsingEthernetCable() {
        Log.i("AiHome", "OBErrorHandleViewModel: checkReUsingEthernetCable");
        // Set before the future starts so the loop's first check passes; this also overrides any
        // earlier stopDetecting.
        detecting.set(true);
        waitForEthernetCableFuture()
                .whenComplete(this::onEthernetCableChecked);
    }

    public MutableLiveData<Boolean> getFwUpgradeResultLiveData() { return fwUpgradeResult; }
    public MutableLiveData<Boolean> getFwUpgradeStartedLiveData() { return fwUpgradeStarted; }

    public MutableLiveData<Boolean> getPowerOnResultLiveData() {
        return powerOnResult;
    }
}
