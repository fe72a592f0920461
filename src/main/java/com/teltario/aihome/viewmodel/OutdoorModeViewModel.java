package com.teltario.aihome.viewmodel;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.record.OutdoorModeRecord;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

/**
 * Reads and writes the outdoor mode and mirrors the router's zone and label into LiveData.
 */
public class OutdoorModeViewModel extends ViewModel {
    private final MutableLiveData<String> outdoorModeState = new MutableLiveData<>();
    private final MutableLiveData<String> outdoorModeFlag = new MutableLiveData<>();
    private final MutableLiveData<Boolean> setOutdoorModeResult = new MutableLiveData<>();

    private ASDevice asDevice;

    public void referenceASDevice(ASDevice asDevice) {
        this.asDevice = asDevice;
    }

    @NonNull
    private CompletableFuture<OutdoorModeRecord> fetchOutdoorModeStatusFuture() {
        return CompletableFuture.supplyAsync(this::fetchOutdoorModeStatus);
    }

    @Nullable
    private OutdoorModeRecord fetchOutdoorModeStatus() {
        ASDevice router = asDevice;
        if (router == null) {
            Log.d("AiHome", "OutdoorModeViewModel: getOutdoorModeStatusFuture - router is null");
            throw new RuntimeException("router is null");
        }

        ASCommit commitObject = new ASCommit();
        if (!router.getOutdoorMode(commitObject)) {
            Log.d("AiHome", "OutdoorModeViewModel: getOutdoorModeStatusFuture - API call returned false");
            return null;
        }

        return router.outdoorModeRecord;
    }

    public void loadOutdoorModeStatus() {
        // whenComplete runs the callback on the completing thread, not the main thread, hence
        // postValue in the callback.
        fetchOutdoorModeStatusFuture()
                .whenComplete(this::onOutdoorModeStatusFetched);
    }

    private void onOutdoorModeStatusFetched(
            @Nullable OutdoorModeRecord result,
            Throwable ex
    ) {
        // On an exception nothing is posted and observers keep their old values. A null result
        // posts empty strings instead.
        if (ex != null) {
            Log.d("AiHome", "OutdoorModeViewModel: getOutdoorModeStatus - exception : " + ex.getMessage());
            return;
        }

        Log.d("AiHome", "OutdoorModeViewModel: getOutdoorModeStatus - success");

        String zone;
        String label;
        if (result != null) {
            zone = result.getZone();
            label = result.getLabel();
        } else {
            Log.d("AiHome", "OutdoorModeViewModel: getOutdoorModeStatus - result is null");
            zone = "";
            label = "";
        }

        outdoorModeState.postValue(zone);
        outdoorModeFlag.postValue(label);
    }

    public LiveData<String> getOutdoorModeState() {
        return outdoorModeState;
    }

    public LiveData<Boolean> getSetOutdoorModeResult() {
        return setOutdoorModeResult;
    }

    @NonNull
    private Boolean setOutdoorModeNow(boolean outdoorMode) {
        ASDevice router = asDevice;
        if (router == null) {
            Log.d("AiHome", "OutdoorModeViewModel: setOutdoorModeFuture - router is null");
            throw new RuntimeException("router is null");
        }

        ASCommit commitObject = new ASCommit();

        if (!router.setOutdoorMode(commitObject, outdoorMode)) {
            Log.d("AiHome", "OutdoorModeViewModel: setOutdoorMode failed.");
            return false;
        }

        return true;
    }

    @NonNull
    private CompletableFuture<Boolean> setOutdoorModeFuture(boolean outdoorMode) {
        return CompletableFuture.supplyAsync(() -> this.setOutdoorModeNow(outdoorMode));
    }

    @NonNull
    private CompletableFuture<Boolean> restartServiceFuture() {
        return CompletableFuture.supplyAsync(this::restartRouterService);
    }

    @NonNull
    private Boolean restartRouterService() {
        ASDevice router = asDevice;
        if (router == null) {
            throw new RuntimeException("router is null");
        }

        ASCommit commitObject = new ASCommit();
        if (!router.restartService(commitObject)) {
            throw new RuntimeException("restartService failed.");
        }

        return true;
    }

    @NonNull
    private CompletionStage<Boolean> applyOutdoorModeRecord(
            boolean outdoorMode,
            @Nullable OutdoorModeRecord result
    ) {
        // Fallback when the re-read fails: both zone and label become "1" for on or "0" for off.
        String zone = outdoorMode ? "1" : "0";
        String label = outdoorMode ? "1" : "0";

        if (result != null) {
            zone = result.getZone();
            label = result.getLabel();
        } else {
            Log.d("AiHome", "OutdoorModeViewModel: setOutdoorMode - getOutdoorMode - result is null");
        }

        outdoorModeState.postValue(zone);
        outdoorModeFlag.postValue(label);

        // Always completes with true, so this step never stops the chain.
        return CompletableFuture.completedFuture(true);
    }

    @NonNull
    private CompletionStage<OutdoorModeRecord> fetchOutdoorModeStatusStep(Boolean prev) {
        return fetchOutdoorModeStatusFuture();
    }

    @NonNull
    private CompletionStage<Boolean> restartServiceStep(Boolean prev) {
        return restartServiceFuture();
    }

    /**
     * Step order: write the mode, re-read it to refresh the LiveData, then restart the service.
     */
    public void setOutdoorMode(boolean outdoorMode) {
        setOutdoorModeFuture(outdoorMode)
                .thenCompose(this::fetchOutdoorModeStatusStep)
                .thenCompose(outdoorModeRecord -> applyOutdoorModeRecord(outdoorMode, outdoorModeRecord))
                .thenCompose(this::restartServiceStep)
                .whenComplete(this::onSetOutdoorModeDone);
    }

    private void onSetOutdoorModeDone(
            Boolean prev,
            Throwable ex
    ) {
        if (ex != null) {
            Log.d("AiHome", "OutdoorModeViewModel: setOutdoorMode - exception : " + ex.getMessage());
            setOutdoorModeResult.postValue(false);
        } else {
            Log.d("AiHome", "OutdoorModeViewModel: setOutdoorMode - success");
            // prev is the restart result, which is always true when the chain ends without an
            // exception.
            setOutdoorModeResult.postValue(prev);
        }
    }
}
