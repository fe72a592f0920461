/*
 * Background work that logs in to the cloud service with a router's account and then sends an
 * onboarding topic for it, taking the router's MAC from input key dutMac and a second MAC from
 * reMac. When the engine has no device prefix or no devices, it first generates a device UUID,
 * initializes the network and IoT clients and reloads the router list so the lookups below have
 * data.
 */
package com.teltario.aihome.notification;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.teltario.aswiot.AppGlobalAWSIoTInstance;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.AAEWebAPI;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.teltario.natnl.NatnlConfig;

import java.util.HashMap;

public class SendOnboardingTopicWork extends Worker {
    public SendOnboardingTopicWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String product_id = NatnlConfig.productId;
        AiHomeEngine aihome = AiHomeEngine.getInstance();
        if (AiHomeEngine.getInstance().devicePrefix.isEmpty() || aihome.devices.size() == 0) {
            aihome.generateDeviceUuid();
            String appVersion = "";
            try {
                // The app's version name is passed to the client initialization below; a missing
                // package is rethrown as an unchecked exception.
                appVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }

            AppGlobalNatnlInstance.getInstance().initialize(
                    getApplicationContext(),
                    appVersion,
                    "Android_ASUSRouter_2.0.0.9.80"
            );
            AppGlobalAWSIoTInstance.getInstance().init(getApplicationContext());
            // The engine's device prefix is passed on as the client's Wi-Fi MAC.
            String moduleMAC = AiHomeEngine.getInstance().devicePrefix;
            AppGlobalNatnlInstance.getInstance().setWifiMac(moduleMAC);
            aihome.powerOnRouterlistFromNotification(getApplicationContext());
        }
        String dutMac = getInputData().getString("dutMac");
        String reMac = getInputData().getString("reMac");
        // Falls back to the current device when no router has MAC dutMac; if several match, the
        // last one in the list wins.
        ASDevice device = aihome.currentDevice;
        for (ASDevice d: aihome.devices) {
            if (d.macAddress.equals(dutMac)) {
                device = d;
            }
        }
        HashMap resultMap = new HashMap();
        // resultMap is filled by the login call; any non-zero return ends the work as failed.
        int ret = AppGlobalNatnlInstance.getInstance().loginWithAccount(device.loginAccount, device.loginPassword, resultMap);

        if (ret != 0) {
            String msg = "SendOnboardingTopicWork login fail - res: " + ret;
            ASLog.debug("SendOnboardingTopicWork", msg);
            return Result.failure();
        }
        String deviceTicket = (String) resultMap.get("deviceticket");
        String deviceId = (String) resultMap.get("deviceid");

        // The map is cleared and reused to receive the topic call's status and content.
        resultMap.clear();
        // A failed topic call is only logged; the work still returns success, so WorkManager does
        // not retry it.
        if ((ret = AAEWebAPI.onBoardingTopic(product_id, device.loginAccount, deviceId, deviceTicket, device.modelName, reMac, resultMap)) != 0) {
            String msg = "SendOnboardingTopicWork fail - status: " + resultMap.get("status") + " content: " + resultMap.get("content");
            ASLog.debug("SendOnboardingTopicWork", msg);
        }
        return Result.success();
    }
}
