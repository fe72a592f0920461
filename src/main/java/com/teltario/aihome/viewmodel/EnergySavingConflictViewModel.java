/*
 * Reads the router's LED state and energy-saving schedule type, and sends a combined eco and LED
 * control request. Each operation runs as a background CompletableFuture that feeds a LiveData.
 * Each public call first clears its LiveData to null with setValue, so it must be called on the
 * main thread, and the result is posted when the future ends. referenceASDevice must be called
 * first, or each future throws a RuntimeException.
 */
package com.teltario.aihome.viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.record.EnergySavingSchedTypeRecord;

import java9.util.concurrent.CompletableFuture;

public class EnergySavingConflictViewModel extends ViewModel {
    private ASDevice device;
    private final MutableLiveData<Boolean> ledState = new MutableLiveData<>();
    private final MutableLiveData<EnergySavingSchedTypeRecord> schedType = new MutableLiveData<>();
    private final MutableLiveData<Boolean> controlResult = new MutableLiveData<>();

    private CompletableFuture<Boolean> getLedStateFuture() {
        return CompletableFuture.supplyAsync(() -> {
            if (device == null) {
                throw new RuntimeException("ASDevice object is null");
            }

            ASCommit commit = new ASCommit();
            if (!device.getLedStatus(commit)) {
                Log.d("AiHome", "EnergySavingConflictViewModel: getHiveTopologyData failed.");
            }

            // The value comes from device.ledOnOff after getLedStatus. Only 1 maps to true, and
            // this is read even when getLedStatus returned false.
            return device.ledOnOff == 1;
        });
    }

    private void onLedStateLoaded(Boolean isEnabled, Throwable throwable) {
        if (throwable != null) {
            Log.e("AiHome", "EnergySavingConflictViewModel getLedState failed", throwable);
            // On an exception nothing is posted, so ledState keeps the null set by loadLedState.
            return;
        }

        ledState.postValue(isEnabled);
    }

    public void loadLedState() {
        ledState.setValue(null);
        getLedStateFuture().whenComplete(this::onLedStateLoaded);
    }

    public LiveData<Boolean> getLedState() {
        return ledState;
    }

    public LiveData<Boolean> getControlResult() {
        return controlResult;
    }

    private CompletableFuture<EnergySavingSchedTypeRecord> getSchedTypeFuture() {
        return CompletableFuture.supplyAsync(() -> {
            if (device == null) {
                throw new RuntimeException("ASDevice object is null");
            }

            ASCommit commit = new ASCommit();
            if (device.getEnergySavingSchedType(commit)) {
                return device.energySavingSchedType;
            }
            // A failed fetch posts null, the same value loadSchedType set while the load was
            // running.
            return null;
        });
    }

    private void onSchedTypeLoaded(EnergySavingSchedTypeRecord schedTypeRecord, Throwable throwable) {
        if (throwable != null) {
            Log.e("AiHome", "EnergySavingConflictViewModel getSchedType failed", throwable);
            // On an exception nothing is posted, so schedType stays null.
            return;
        }

        schedType.postValue(schedTypeRecord);
    }

    public void loadSchedType() {
        schedType.setValue(null);
        getSchedTypeFuture().whenComplete(this::onSchedTypeLoaded);
    }

    public LiveData<EnergySavingSchedTypeRecord> getSchedType() {
        return schedType;
    }

    public void referenceASDevice(ASDevice routerDevice) {
        device = routerDevice;
    }

    private CompletableFuture<Boolean> requestControlFuture(final int eco, final int ledState) {
        return CompletableFuture.supplyAsync(() -> {
            if (device == null) {
                throw new RuntimeException("ASDevice object is null");
            }

            ASCommit commit = new ASCommit();
            boolean result = device.requestControl(commit, eco, ledState);

            if (!result) {
                Log.d("AiHome", "EnergySavingConflictViewModel: requestControl failed.");
            }
            return result;
        });
    }

    private void onControlResult(Boolean isSuccess, Throwable throwable) {
        if (throwable != null) {
            Log.d("AiHome", "EnergySavingConflictViewModel: requestControl failed.", throwable);
            // An exception is turned into false, so every finished request posts a non-null true
            // or false.
            isSuccess = false;
        }
        controlResult.postValue(isSuccess);
    }

    public void requestControl(final int eco, final int ledState) {
        controlResult.setValue(null);
        requestControlFuture(eco, ledState).whenComplete(this::onControlResult);
    }

    /**
     * Uses setValue, so like requestControl it must be called on the main thread.
     */
    public void resetControlResult() {
        controlResult.setValue(null);
    }
}
