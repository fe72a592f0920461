/*
 * Fetches and sets the router's scheduled-reboot configuration on background threads and posts
 * each call's success flag to its own LiveData. referenceASDevice must be called first; a missing
 * device throws RouterNullException inside the worker, which reaches the callback as an exception.
 */
package com.teltario.aihome.viewmodel;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.aihome.RouterNullException;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.valvibex.DUTUtil.DUTUtilInteger;

import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;

public class ScheduleRebootViewModel extends ViewModel {
    private ASDevice asDevice;
    private final MutableLiveData<Boolean> fetchResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> setResult = new MutableLiveData<>();

    public MutableLiveData<Boolean> getFetchResult() {
        return fetchResult;
    }

    @NonNull
    private Boolean fetchScheduleRebootNow(DUTUtilInteger config) {
        if (asDevice == null) {
            throw new RouterNullException();
        }

        ASCommit commit = new ASCommit();
        // The config object is passed to the device call as given; only the returned boolean
        // reaches fetchResult.
        return asDevice.getScheduleReboot(config, commit);
    }

    @NonNull
    private CompletableFuture<Boolean> fetchScheduleRebootFuture(DUTUtilInteger config) {
        // java.util.concurrent supplyAsync runs on the common pool and whenComplete usually
        // follows on that thread, so the callbacks post with postValue rather than setValue.
        return CompletableFuture.supplyAsync(() -> fetchScheduleRebootNow(config));
    }

    private void onScheduleRebootFetched(
            Boolean success,
            Throwable throwable
    ) {
        if (throwable != null) {
            // The exception is only logged; the posted value below is the only failure signal
            // observers get.
            Log.e("AiHome", ScheduleRebootViewModel.class.getSimpleName(), throwable);
            // TODO exception handling.
        }

        // success is null when throwable is set, so observers must handle null as well as false.
        fetchResult.postValue(success);
    }

    public void fetchScheduleReboot(DUTUtilInteger config) {
        fetchScheduleRebootFuture(config)
                .whenComplete(this::onScheduleRebootFetched);
    }

    public MutableLiveData<Boolean> getSetResult() {
        return setResult;
    }

    @NonNull
    private Boolean setScheduleRebootNow(
            int mode,
            JSONObject jsonConfigs,
            boolean isOneTime
    ) {
        if (asDevice == null) {
            throw new RouterNullException();
        }

        ASCommit commit = new ASCommit();
        // mode, jsonConfigs and isOneTime go to the device unchanged; this class does no checking
        // of them.
        return asDevice.setScheduleReboot(
                commit,
                mode,
                jsonConfigs,
                isOneTime
        );
    }

    @NonNull
    private CompletableFuture<Boolean> setScheduleRebootFuture(
            int mode,
            JSONObject jsonConfigs,
            boolean isOneTime
    ) {
        return CompletableFuture.supplyAsync(() -> setScheduleRebootNow(mode, jsonConfigs, isOneTime));
    }

    private void onScheduleRebootSet(
            Boolean success,
            Throwable throwable
    ) {
        if (throwable != null) {
            Log.e("AiHome", ScheduleRebootViewModel.class.getSimpleName(), throwable);
            // TODO exception handling.
        }

        // As with fetchResult, success is null after an exception, so observers of setResult must
        // handle null, false and true.
        setResult.postValue(success);
    }

    public void setScheduleReboot(
            int mode,
            JSONObject jsonConfigs,
            boolean isOneTime
    ) {
        setScheduleRebootFuture(mode, jsonConfigs, isOneTime)
                .whenComplete(this::onScheduleRebootSet);
    }

    public void referenceASDevice(ASDevice router) {
        asDevice = router;
    }
}
