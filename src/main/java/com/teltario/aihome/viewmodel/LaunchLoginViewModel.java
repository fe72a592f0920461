package com.teltario.aihome.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;

import java9.util.concurrent.CompletableFuture;

/**
 * Loads the router's wireless configuration and reports the outcome as a Boolean in loginResult.
 */
public class LaunchLoginViewModel extends ViewModel {

    private final MutableLiveData<Boolean> loginResult = new MutableLiveData<>();
    private ASDevice asDevice;

    // Creates the future that loads the wireless configuration
    private CompletableFuture<Boolean> createWirelessConfigFuture() {
        return CompletableFuture.supplyAsync(this::fetchWirelessConfig);
    }

    // Posts the result of loading the wireless configuration
    private void onWirelessConfigResult(Boolean result, Throwable throwable) {
        // Any exception ends as false, including the one thrown for a missing router. Any normal
        // completion ends as true, whatever value was returned.
        if (throwable != null) {
            Log.e("AiWizard", "LaunchLoginViewModel: get wireless config result: ", throwable);
            loginResult.postValue(false);
        } else {
            loginResult.postValue(true);
        }
    }

    // Function to get router wireless configuration
    private Boolean fetchWirelessConfig() {
        // referenceASDevice must be called before loadWirelessConfig. Without a device this
        // throws, and loginResult gets false.
        if (asDevice == null) {
            Log.d("AiWizard", "LaunchLoginViewModel: getWirelessConfigFuture - router is null");
            throw new RuntimeException("router is null");
        }
        ASCommit commit = new ASCommit();
        if (!asDevice.getWirelessConfig(commit)) {
            Log.d("AiWizard", "LaunchLoginViewModel: - getWirelessConfigFuture failed");
        }
        return true;
    }

    // Getter for login result LiveData
    public MutableLiveData<Boolean> getLoginResult() {
        return loginResult;
    }

    // Method to trigger the wireless configuration loading
    public void loadWirelessConfig() {
        createWirelessConfigFuture().whenComplete(this::onWirelessConfigResult);
    }

    // Method to reference the ASDevice instance
    public void referenceASDevice(ASDevice asDevice) {
        this.asDevice = asDevice;
    }
}
