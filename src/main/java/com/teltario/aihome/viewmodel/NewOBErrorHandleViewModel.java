package com.teltario.aihome.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.valvibex.aiwizard.model.LiveUpdateStateModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

/**
 * Re-upgrades firmware per device: sign in again, trigger a live-update check, poll the update
 * state, then start the live update. upgradingDevices holds the devices in progress.
 */
public class NewOBErrorHandleViewModel extends AndroidViewModel {

    private final MutableLiveData<Map<String, ASDevice>> upgradingDevices;

    private final Gson gson;

    // Future for querying live update state with retries
    private CompletableFuture<LiveUpdateStateModel> getLiveUpdateCheckResultFuture(ASDevice asDevice, int count) {
        // count goes down by one on each null result. Starting from 20, that allows up to 22 state
        // queries (20 down to 0, then -1) before the chain fails.
        Log.d("AiHome", "NewOBErrorHandleViewModel: getLiveUpdateCheckResultFuture count : " + count);

        return CompletableFuture.supplyAsync(() -> fetchLiveUpdateState(asDevice, count))
                .thenComposeAsync(result -> handleLiveUpdateCheckResult(count, asDevice, result),
                        CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS));
    }

    // Queries the live update state
    private LiveUpdateStateModel fetchLiveUpdateState(ASDevice asDevice, int count) {
        ASCommit commit = new ASCommit();

        if (asDevice.getLiveUpdateState(commit)) {
            String jsonString = commit.response.toString();
            LiveUpdateStateModel stateModel = gson.fromJson(jsonString, LiveUpdateStateModel.class);
            // WebsStateUpdate "1" marks the check as finished. With count below zero, any parsed
            // state is accepted as the last try. A WebsStateError other than "0" gives null, which
            // leads to another poll.
            if (stateModel != null && ("1".equals(stateModel.getWebsStateUpdate()) || count < 0)) {
                Log.d("AiHome", "NewOBErrorHandleViewModel: getLiveUpdateCheckResultFuture Check completed.");

                if (!"0".equals(stateModel.getWebsStateError())) {
                    Log.d("AiWizard", "NewOBErrorHandleViewModel: getLiveUpdateCheckResultFuture - error");
                    return null;
                }

                return stateModel;
            }
        }
        // A failed query, an unparsed body or an unfinished check all give null. While count is 0
        // or more, that leads to another poll.
        return null;
    }

    // Handles results or errors from the live update check
    private CompletionStage<LiveUpdateStateModel> handleLiveUpdateCheckResult(int count, ASDevice asDevice, LiveUpdateStateModel result) {
        // Only WebsStateFlag "1" or "2" counts as new firmware. Any other flag completes with
        // null, which onLiveUpdateStateReceived treats as no update.
        if (result != null) {
            return "1".equals(result.getWebsStateFlag()) || "2".equals(result.getWebsStateFlag())
                    ? CompletableFuture.completedFuture(result)
                    : CompletableFuture.completedFuture(null);
        } else if (count < 0) {
            // Reached when the last try, at count -1, still yields nothing. The chain then ends
            // with the "Reach the limit" error.
            CompletableFuture<LiveUpdateStateModel> errorFuture = new CompletableFuture<>();
            errorFuture.completeExceptionally(new RuntimeException("Reach the limit count for getting status!"));
            return errorFuture;
        } else {
            return getLiveUpdateCheckResultFuture(asDevice, count - 1);
        }
    }

    // Handles re-sign-in completion and triggers live update check
    private CompletionStage<Boolean> onReSignInCompleted(ASDevice asDevice, Boolean signInResult) {
        return triggerLiveUpdateCheckFuture(asDevice);
    }

    // Initiates retry-based check for live update status after re-sign-in
    private CompletionStage<LiveUpdateStateModel> startLiveUpdatePolling(ASDevice asDevice, Boolean retryResult) {
        // Polling starts at 20, which allows 22 state queries before giving up.
        return getLiveUpdateCheckResultFuture(asDevice, 20);
    }

    private CompletionStage<Boolean> onLiveUpdateStateReceived(ASDevice asDevice, LiveUpdateStateModel stateModel) {
        // A null state finishes with true and starts no live update.
        if (stateModel != null) {
            Log.d("AiHome", "NewOBErrorHandleViewModel: new firmware available: " + stateModel.getWebsStateFlag());
            return doLiveUpdateCheckFuture(asDevice);
        } else {
            Log.d("AiHome", "NewOBErrorHandleViewModel: No new firmware available.");
            return CompletableFuture.completedFuture(true);
        }
    }

    // Handles result of upgrade completion and logs errors if any
    private void onReFWUpgradeCompleted(ASDevice asDevice, Boolean shouldReboot, Throwable throwable) {
        // Runs on success and on failure alike. lastReFWUpgradeTime set here makes
        // addUpgradeDevice refuse a new attempt for 90 s.
        Log.i("AiHome", "NewOBErrorHandleViewModel: ReFWUpgrade completed.");
        asDevice.isReFWUpgrading = false;
        asDevice.problematicFirmware = "";
        asDevice.lastReFWUpgradeTime = System.currentTimeMillis();

        // Remove from the upgrading devices map after completion
        Map<String, ASDevice> currentMap = upgradingDevices.getValue();
        // The map is changed in place and handed back to the same LiveData, so observers see the
        // removal.
        if(currentMap != null) {
            currentMap.remove(asDevice.macAddress);
            upgradingDevices.postValue(currentMap);
        }

        if (throwable != null) {
            Log.e("AiHome", "NewOBErrorHandleViewModel: startReFWUpgrade failed: " + throwable.getMessage());
        }
    }

    // Creates a future for signing in again to the ASDevice
    private CompletableFuture<Boolean> createReSignInFuture(ASDevice asDevice) {
        Log.i("AiHome", "NewOBErrorHandleViewModel: reSignInFuture.");

        // Token, cookie and session are cleared so signIn starts fresh. On failure it retries once
        // after 10 s, then throws. Its only normal result is Boolean.TRUE.
        return CompletableFuture.supplyAsync(() -> {
            asDevice.loginToken = "";
            asDevice.authCookie = "";
            asDevice.authSession = "";

            if (!asDevice.signIn(new ASCommit())) {
                Log.d("AiHome", "NewOBErrorHandleViewModel: signIn failed. Try again later!");
                try {
                    // An interrupt only cuts the wait short. The second sign-in still runs.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    Log.d("AiHome", "NewOBErrorHandleViewModel: sleep exception", e);
                }

                asDevice.loginToken = "";
                asDevice.authCookie = "";
                asDevice.authSession = "";

                if (!asDevice.signIn(new ASCommit())) {
                    throw new RuntimeException("Sign in failed");
                }
            }
            return Boolean.TRUE;
        }, CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS));
    }

    // Initiates the firmware upgrade process for the given ASDevice
    private void startReFWUpgrade(ASDevice asDevice) {
        Log.i("AiHome", "NewOBErrorHandleViewModel: startReFWUpgrade.");

        // Set before any step of the chain starts. onReFWUpgradeCompleted clears it whatever the
        // outcome.
        asDevice.isReFWUpgrading = true;
        createReSignInFuture(asDevice)
                .thenCompose(result -> onReSignInCompleted(asDevice, result))
                .thenComposeAsync(result -> startLiveUpdatePolling(asDevice, result),
                        CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS)) // 10s
                .thenComposeAsync(result -> onLiveUpdateStateReceived(asDevice, result))
                .whenCompleteAsync(((shouldReboot, throwable) -> onReFWUpgradeCompleted(asDevice, shouldReboot, throwable)),
                        CompletableFuture.delayedExecutor(180, TimeUnit.SECONDS));
    }

    // Starts the live update for the ASDevice
    private CompletableFuture<Boolean> doLiveUpdateCheckFuture(ASDevice asDevice) {
        Log.i("AiHome", "NewOBErrorHandleViewModel: doLiveUpdateCheckFuture.");

        return CompletableFuture.supplyAsync(() -> {
            // A false from the device becomes an exception, which onReFWUpgradeCompleted logs.
            if (!asDevice.doLiveUpdate(new ASCommit())) {
                throw new RuntimeException("doLiveUpdate failed");
            }
            return Boolean.TRUE;
        });
    }

    // Triggers live update check for the ASDevice
    private CompletableFuture<Boolean> triggerLiveUpdateCheckFuture(ASDevice asDevice) {
        Log.i("AiHome", "NewOBErrorHandleViewModel: triggerLiveUpdateCheckFuture.");

        return CompletableFuture.supplyAsync(() -> {
            // A false from the device becomes an exception, which onReFWUpgradeCompleted logs.
            if (!asDevice.checkLiveUpdate(new ASCommit())) {
                throw new RuntimeException("checkLiveUpdate failed");
            }
            return Boolean.TRUE;
        });
    }

    public NewOBErrorHandleViewModel(@NonNull Application application) {
        super(application);
        // The map starts empty rather than null, so the null guard in addUpgradeDevice passes from
        // the start.
        upgradingDevices = new MutableLiveData<>(new HashMap<>());
        gson = new Gson();
    }

    /**
     * Adds a new ASDevice to the update list and triggers firmware upgrade if not already present.
     *
     * <p>If an ASDevice with the same unique ID (key) already exists in the update list,
     * the new ASDevice will not be added.</p>
     *
     * @param key The unique identifier of the ASDevice.
     * @param asDevice The ASDevice to be added.
     */
    public void addUpgradeDevice(String key, ASDevice asDevice) {
        Map<String, ASDevice> currentMap = upgradingDevices.getValue();
        // A key already in the map is ignored, so one device cannot run two upgrades at once. key
        // should equal asDevice.macAddress, because completion removes the entry by uniqueId.
        if (currentMap != null && !currentMap.containsKey(key)) {
            long lastAttempt = asDevice.lastReFWUpgradeTime;
            // Check if the device has attempted firmware upgrade within the last 1.5 minutes
            if (lastAttempt > 0 && (System.currentTimeMillis() - lastAttempt) < 90000) {
                Log.i("AiHome", "NewOBErrorHandleViewModel: Skipping firmware upgrade for " + asDevice.deviceName + " due to recent upgrade attempt.");
                return;
            }
            Log.i("AiHome", "NewOBErrorHandleViewModel: ZenWiFi BT8 problematic firmware detected: " + asDevice.problematicFirmware);
            Log.i("AiHome", "NewOBErrorHandleViewModel: addToUpdateASDeviceMap key: " + key + ", asDevice: " + asDevice.deviceName);

            // The device is added before the upgrade starts, so a repeat call with the same key
            // during the run is ignored.
            currentMap.put(key, asDevice);
            upgradingDevices.setValue(currentMap);

            // Start firmware upgrade
            startReFWUpgrade(asDevice);
        }
    }

    public MutableLiveData<Map<String, ASDevice>> getUpgradingDevices() {
        return upgradingDevices;
    }
}
