/*
 * Loads the router's multi-WAN configuration as a MultiWANModel on a background task and posts it
 * to LiveData, fetching raw JSON from the device only when the device's cached string is empty.
 * referenceASDevice must be called before requestMultiWanModel.
 */
package com.teltario.aihome.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.model.MultiWANModel;
import com.google.gson.Gson;

import java.util.concurrent.CompletableFuture;

public class MultiWANViewModel extends ViewModel {

    private final MutableLiveData<MultiWANModel> multiWanModelLiveData = new MutableLiveData<>();
    private Gson gson = new Gson();
    private ASDevice asDevice;

    // Future to parse MultiWANModel asynchronously
    private CompletableFuture<MultiWANModel> fetchMultiWanModelAsync() {
        return CompletableFuture.supplyAsync(this::parseMultiWanModel);
    }

    // Method to handle results after parsing MultiWANModel
    private void onMultiWanModelLoaded(MultiWANModel result, Throwable throwable) {
        // Null results and exceptions are dropped, so after a failed fetch observers keep the last
        // posted model.
        if (result != null) {
            multiWanModelLiveData.postValue(result);
        }
    }

    // Parses the MultiWANModel data from ASDevice, loading it first if empty
    private MultiWANModel parseMultiWanModel() {
        // Cached JSON on the device is reused; when the config fetch fails, the method returns
        // null instead of parsing an empty string.
        if (asDevice.multiWanJson.isEmpty()) {
            ASCommit commit = new ASCommit();
            if (!asDevice.getMultiWanConfig(commit)) {
                return null;
            }
        }
        return gson.fromJson(asDevice.multiWanJson, MultiWANModel.class);
    }

    public void requestMultiWanModel() {
        fetchMultiWanModelAsync().whenComplete(this::onMultiWanModelLoaded);
    }

    public MutableLiveData<MultiWANModel> getMultiWanModelLiveData() {
        return multiWanModelLiveData;
    }

    public void referenceASDevice(ASDevice asDevice) {
        this.asDevice = asDevice;
    }
}
