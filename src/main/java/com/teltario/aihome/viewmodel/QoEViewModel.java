/*
 * Reads and writes the router's QoE setting off the main thread and posts each call's success flag
 * to its own LiveData. referenceASDevice must be called first; otherwise the worker throws
 * RouterNullException and the observer receives null.
 */
package com.teltario.aihome.viewmodel;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.aihome.RouterNullException;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;

import java.util.concurrent.CompletableFuture;

public class QoEViewModel extends ViewModel {
    private final MutableLiveData<Boolean> qoeStatusResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> qoeSetResult = new MutableLiveData<>();

    private ASDevice asDevice;

    public MutableLiveData<Boolean> getQoeStatusResult() {
        return qoeStatusResult;
    }

    @NonNull
    private Boolean fetchQoeStatus() {
        if (asDevice == null) {
            throw new RouterNullException();
        }

        ASCommit commit = new ASCommit();
        boolean isSuccess = asDevice.getQoE(commit);
        return isSuccess;
    }

    public void loadQoeStatus() {
        // Uses java.util.concurrent.CompletableFuture, so the work runs on the common pool and
        // whenComplete usually runs on that same worker thread, which is why results are sent with
        // postValue.
        CompletableFuture.supplyAsync(this::fetchQoeStatus)
                .whenComplete(this::onQoeStatusFetched);
    }

    private void onQoeStatusFetched(Boolean isSuccess, Throwable throwable) {
        if (throwable != null) {
            Log.e("AiHome", QoEViewModel.class.getSimpleName(), throwable);
        }
        // Posted even on failure, where isSuccess is null, so observers see null for an exception
        // and false for a refused request.
        qoeStatusResult.postValue(isSuccess);
    }

    public MutableLiveData<Boolean> getQoeSetResult() {
        return qoeSetResult;
    }

    @NonNull
    private Boolean applyQoeSetting(
            boolean enabled,
            int qoePacketLimitDown
    ) {
        if (asDevice == null) {
            throw new RouterNullException();
        }

        ASCommit commit = new ASCommit();

        // Only the boolean result from setQoE is reported; the commit object is not read
        // afterwards.
        return asDevice.setQoE(
                commit,
                enabled,
                qoePacketLimitDown
        );
    }

    public void setQoeSetting(
            boolean enabled,
            int qoePacketLimitDown
    ) {
        CompletableFuture.supplyAsync(() -> applyQoeSetting(enabled, qoePacketLimitDown))
                .whenComplete(this::onQoeSetDone);
    }

    private void onQoeSetDone(
            Boolean isSuccess,
            Throwable throwable
    ) {
        if (throwable != null) {
            Log.e("AiHome", QoEViewModel.class.getSimpleName(), throwable);
        }

        // Same rule as the status result: null after an exception, false when the device call
        // returns false.
        qoeSetResult.postValue(isSuccess);
    }

    public void referenceASDevice(ASDevice router) {
        asDevice = router;
    }
}
