/*
 * Runs a router factory reset as one background chain: optionally unbind the router from the
 * signed-in cloud account, reset the router, then unsubscribe its push topics and unlink it from
 * the engine. While the chain runs, the engine's isCancelled flag is true and resetting reports
 * true; the final handler restores both, posts the outcome and drops the device reference. A
 * failed router reset skips the unsubscribe and unlink stage.
 */
package com.teltario.aihome.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

import org.json.JSONObject;

public class FactoryResetViewModel extends ViewModel {
    private ASDevice device;
    private final MutableLiveData<Boolean> resetSuccess = new MutableLiveData<>();
    private final MutableLiveData<Boolean> resetting = new MutableLiveData<>();

    public void factoryReset() {
        Log.d("AiHome", "FactoryResetViewModel: factoryReset called");
        resetting.postValue(true);
        // Stays true until handleFactoryResetResult clears it, whichever way the chain ends.
        AiHomeEngine.getInstance().isCancelled = true;

        unbindDeviceFuture()
                .thenCompose(this::chainResetRouter)
                .thenCompose(this::chainUnsubscribeTopics)
                .whenComplete(this::handleFactoryResetResult);
    }

    // --- Futures ---

    private CompletableFuture<Boolean> resetRouterFuture() {
        return CompletableFuture.supplyAsync(this::resetRouter);
    }

    private Boolean resetRouter() {
        if (device == null) {
            throw new RuntimeException("router is null");
        }
        boolean res;
        
        if (device.commandSupport) {
            // The command path is taken only when commands are supported, a command id exists and
            // reset by command is supported; every other case uses factoryResetRouter.
            if (device.commandId.isEmpty() || !device.commandResetSupport) {
                res = device.factoryResetRouter(new ASCommit());
            } else {
                // The command request is sent as an empty JSON object.
                JSONObject factoryReset = new JSONObject();
                ASCommit commit = new ASCommit();
                commit.request = factoryReset;
                res = device.factoryResetByCommand(commit);
            }
        } else {
            res = device.factoryResetRouter(new ASCommit());
        }
        
        if (!res) {
            Log.d("AiHome", "FactoryResetViewModel: resetRouter failed");
            // Throwing here skips unsubscribeTopics, so topics stay subscribed and the router
            // stays linked.
            throw new RuntimeException("resetRouter failed");
        }
        return true;
    }

    private CompletableFuture<Boolean> unsubscribeTopicsFuture() {
        return CompletableFuture.supplyAsync(this::unsubscribeTopics);
    }

    private Boolean unsubscribeTopics() {
        if (device == null) {
            throw new RuntimeException("router is null");
        }
        ArrayList<String> topics = device.topicList;
        // Each topic is tried on its own; an exception on one is logged and the loop moves on, and
        // a null topicList would throw and fail the chain.
        for (String topic : topics) {
            try {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                ASLog.d("AiHome", "unsubscribeFromTopic " + topic);
            } catch (Exception e) {
                ASLog.d("AiHome", "unsubscribeFromTopic exception " + e.getMessage());
            }
        }
        AiHomeEngine.getInstance().unlinkRouter(device);

        return true;
    }

    private CompletableFuture<Boolean> unbindDeviceFuture() {
        return CompletableFuture.supplyAsync(this::unbindDevice);
    }

    private Boolean unbindDevice() {
        if (device == null) {
            throw new RuntimeException("router is null");
        }
        // checkBindDevice
        if (!AiHomeEngine.getInstance().hasAccount() ||
                device.boundCusId.isEmpty() || !AiHomeEngine.getInstance().account.cusId.equals(device.boundCusId)) {
            // No account, no bound customer id, or a different account's binding: nothing to
            // unbind, and the reset continues.
            return true;
        }

        int res;
        // Refresh the user ticket before unbinding
        HashMap<String, String> result = new HashMap<>();
        String device_id = device.deviceId;
        String formattedWifiMac = AppGlobalNatnlInstance.getInstance().getFormattedWifiMac();
        res = AppGlobalNatnlInstance.getInstance().queryDmTicket(device.boundCusId, device.boundUserTicket, device.boundDeviceTicket, formattedWifiMac, result);
        if (res == 0) {
            String userTicket = result.get("userticket");
            if (userTicket != null && !userTicket.isEmpty()) {
                device.boundUserTicket = userTicket;
                // A non-numeric expire time makes parseLong throw, which fails the whole chain
                // before the reset.
                device.boundUserTicketExpireTime = Long.parseLong(result.getOrDefault("userticketexpiretime", "0"));
            }
        }
        // Cleared so keys from the ticket query do not mix with the unbind reply.
        result.clear();

        res = AppGlobalNatnlInstance.getInstance().unbindDevice(device.boundCusId, device.boundUserTicket, device_id, result);
        if (res == 0) {
            HashMap<String, String> hms = AiHomeEngine.getInstance().findAccountDevice(device);
            if (hms != null) {
                AiHomeEngine.getInstance().account.cloudDevices.remove(hms);
                AiHomeEngine.getInstance().saveAccount();
            }
        } else {
            // An unbind failure is only logged; the method still returns true so the router is
            // reset anyway.
            Log.d("AiHome", "FactoryResetViewModel: unbindDevice failed, res: " + res + ", deviceid: " + device_id + ", cusid: " + device.boundCusId);
        }
        result.clear();
        return true;
    }

    // --- Logic Handlers ---

    private CompletionStage<Boolean> chainResetRouter(Boolean res) {
        return resetRouterFuture();
    }

    private CompletionStage<Boolean> chainUnsubscribeTopics(Boolean res) {
        return unsubscribeTopicsFuture();
    }

    private void handleFactoryResetResult(Boolean success, Throwable throwable) {
        AiHomeEngine.getInstance().isCancelled = false;
        resetting.postValue(false);
        if (throwable != null) {
            Log.e("AiHome", "FactoryResetViewModel: factoryReset failed", throwable);
            resetSuccess.postValue(false);
        } else {
            Log.d("AiHome", "FactoryResetViewModel: factoryReset success");
            resetSuccess.postValue(true);
        }
        // After this, factoryReset throws "router is null" until referenceASDevice is called
        // again.
        device = null;
    }

    public MutableLiveData<Boolean> getResetting() { return resetting; }
    public MutableLiveData<Boolean> getResetSuccess() { return resetSuccess; }

    public void referenceASDevice(ASDevice router) { this.device = router; }
}
