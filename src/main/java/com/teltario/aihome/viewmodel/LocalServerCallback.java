/*
 * Turns a failure from the local iPerf server run into view-model state: logs it, clears the
 * running flags, and publishes the message for observers.
 */
package com.teltario.aihome.viewmodel;

import android.util.Log;

import com.teltario.aihome.iperf3.IperfManager;

class LocalServerCallback implements IperfManager.IperfCallback {
    /**
     * Must be assigned before onError fires, since every step below reads state through it.
     */
    IperfTestViewModel viewModel;

    @Override
    public void onError(String errorMessage) {
        Log.e("AiHome", "IperfTestViewModel: Local iPerf server failed: " + errorMessage);
        IperfTestViewModel.setLocalTestRunning(viewModel, false);
        IperfTestViewModel.getIperfRunningLive(viewModel).postValue(false);
        IperfTestViewModel.getLocalErrorLive(viewModel).postValue(errorMessage);
    }
}
