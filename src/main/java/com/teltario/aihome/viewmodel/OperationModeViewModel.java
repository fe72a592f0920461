/*
 * Switches a router's operation mode through a fixed asynchronous chain and reports the outcome
 * through LiveData. A caller first attaches the device with referenceASDevice, then calls
 * loadDefaultMloState so mloStateResult holds the factory MLO value, then calls setOperationMode.
 * That chain restores MLO to the stored default, resets SDN data, rewrites the LAN address in WISP
 * mode, applies the mode and restarts the router's services. Each step starts only after the
 * previous future finishes. The engine's isCancelled flag is raised for the whole chain and
 * lowered in the completion callback.
 */
package com.teltario.aihome.viewmodel;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.aihome.sdn.SdnView;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;

import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationModeViewModel extends ViewModel {
    /**
     * Posted true or false after setOperationMode finishes; null means no result yet, as set by
     * resetOperationModeResult.
     */
    private final MutableLiveData<Boolean> operationModeResult = new MutableLiveData<>();
    /**
     * Holds the default mld_enable value; resetMloSettings reads it, so an unset or empty value
     * makes the MLO step skip.
     */
    private final MutableLiveData<String> mloStateResult = new MutableLiveData<>();

    private ASDevice asDevice = null;

    public void referenceASDevice(ASDevice asDevice) {
        this.asDevice = asDevice;
    }

    public MutableLiveData<Boolean> getOperationModeResult() {
        return operationModeResult;
    }

    public MutableLiveData<String> getMloStateResult() {
        return mloStateResult;
    }

    /**
     * Uses setValue, so it must be called on the main thread, unlike the background callbacks,
     * which use postValue.
     */
    public void resetOperationModeResult() {
        operationModeResult.setValue(null);
    }

    @NonNull
    private Boolean applyWispLanIp() {
        // Returns true both when the write is skipped and when a JSON error is only logged; only a
        // null device makes the chain fail here.
        ASDevice router = asDevice;
        if (router == null) {
            throw new RuntimeException("ASDevice object is null");
        }

        // IF "not in WISP mode" THEN don't apply new value.
        if (!router.isWispMode) {
            Log.d("AiWizard", "setLanIPFuture - WISP mode is not enabled. Skip setting LAN IP.");
            return true;
        }

        try {
            // Sets the router and LAN copies of the address and mask to one fixed subnet, and
            // gives DHCP the rest of that subnet from .2 to .254.
            JSONObject jsonData = new JSONObject();
            jsonData.put("lan_ipaddr", "192.168.50.1");
            jsonData.put("lan_ipaddr_rt", "192.168.50.1");
            jsonData.put("lan_netmask", "255.255.255.0");
            jsonData.put("lan_netmask_rt", "255.255.255.0");
            jsonData.put("dhcp_start", "192.168.50.2");
            jsonData.put("dhcp_end", "192.168.50.254");

            ASCommit commitObject = new ASCommit();
            // The result of setLanIP is not checked, so a failed write still lets the chain go on
            // to the mode change.
            router.setLanIP(commitObject, jsonData.toString());
        } catch (JSONException e) {
            Log.d("AiWizard", "Set lan JSONException.", e);
        }

        return true;
    }

    @NonNull
    public CompletableFuture<Boolean> setLanIPFuture() {
        return CompletableFuture.supplyAsync(this::applyWispLanIp);
    }

    @NonNull
    private Boolean setOperationModeNow(
            @NonNull ASDevice device,
            int mode
    ) {
        // Unlike the SDN and MLO steps, a failed mode change throws, so every later thenCompose
        // stage is skipped and the final callback reports false.
        ASCommit commitObject = new ASCommit();
        if (!device.setOperationMode(commitObject, mode)) {
            throw new RuntimeException("setOperationMode failed.");
        }

        return true;
    }

    @NonNull
    private CompletableFuture<Boolean> setOperationModeFuture(
            @NonNull ASDevice device,
            int mode
    ) {
        return CompletableFuture.supplyAsync(() -> this.setOperationModeNow(device, mode));
    }

    @NonNull
    private CompletableFuture<Boolean> configureSdnFuture() {
        // Picks one of four cases from two SDN capability checks: API-based clearing, an NVRAM
        // rewrite, or an already completed future when nothing can or need be done. It is called
        // inside thenCompose, so these checks run on the thread that finished the MLO step.
        ASDevice router = asDevice;

        if (SdnView.isSdnSupported(router)) {
            if (SdnView.isDefaultSupported(router)) {
                Log.i("AiHome", "OperationModeViewModel: Case 1 - Call API to re-config SDN rule.");
                return CompletableFuture.supplyAsync(this::clearAllSdnRules);
            } else {
                Log.i("AiHome", "OperationModeViewModel: Case 2 - Can not re-config SDN rule. Skip.");
                return CompletableFuture.completedFuture(true);
            }
        } else {
            if (router.isSdnNvramSupported) {
                Log.i("AiHome", "OperationModeViewModel: Case 3 - Clear SDN data by get/set NVRAM.");
                return CompletableFuture.supplyAsync(this::clearSdnNvram);
            } else {
                Log.i("AiHome", "OperationModeViewModel: Case 4 - It's no need to clear SDN data.");
                return CompletableFuture.completedFuture(true);
            }
        }
    }

    @NonNull
    private CompletableFuture<String> getDefaultMLOStateFuture() {
        return CompletableFuture.supplyAsync(this::getDefaultMLOState);
    }

    @NonNull
    private CompletableFuture<Boolean> restartServiceFuture() {
        return CompletableFuture.supplyAsync(this::restartService);
    }

    @NonNull
    private Boolean clearAllSdnRules() {
        ASDevice router = asDevice;
        ASCommit commitObject = new ASCommit();

        // A false return is logged and passed on as the step's value, but the next step ignores
        // it, so an SDN failure does not stop the chain.
        if (!router.clearAllSDNRuleList(commitObject)) {
            Log.d("AiHome", "OperationModeViewModel: clearAllSDNRuleList failed.");
            return false;
        }

        return true;
    }

    @NonNull
    private Boolean clearSdnNvram() {
        // Resets five SDN-related NVRAM keys by reading their factory defaults and writing them
        // back in one setNvram call.
        ASDevice router = asDevice;
        ASCommit getNvramCommit = new ASCommit();

        if (!router.getDefaultNVRAM(getNvramCommit, "sdn_rl;vlan_rl;subnet_rl;radius_list;sdn_access_rl")) {
            Log.d("AiHome", "OperationModeViewModel: getDefaultNVRAM failed.");
            return false;
        }

        String responseContent = getNvramCommit.message;

        String sdn_rl;
        String vlan_rl;
        String subnet_rl;
        String radius_list;
        String sdn_access_rl;

        // Get original sdn_rl and other args.
        try {
            JSONObject rJsonData = new JSONObject(responseContent);
            // A key missing from the response becomes an empty string and is written back as
            // empty.
            sdn_rl = rJsonData.optString("sdn_rl", "");
            vlan_rl = rJsonData.optString("vlan_rl", "");
            subnet_rl = rJsonData.optString("subnet_rl", "");
            radius_list = rJsonData.optString("radius_list", "");
            sdn_access_rl = rJsonData.optString("sdn_access_rl", "");

            JSONObject sJsonData = new JSONObject();
            // The default values come back HTML-entity encoded, so they are decoded before being
            // set; otherwise the encoded text would be stored.
            sJsonData.put("sdn_rl", ASStringTool.decodeHtmlEntities(sdn_rl));
            sJsonData.put("vlan_rl", ASStringTool.decodeHtmlEntities(vlan_rl));
            sJsonData.put("subnet_rl", ASStringTool.decodeHtmlEntities(subnet_rl));
            sJsonData.put("radius_list", ASStringTool.decodeHtmlEntities(radius_list));
            sJsonData.put("sdn_access_rl", ASStringTool.decodeHtmlEntities(sdn_access_rl));

            ASCommit setNvramCommit = new ASCommit();
            if (!router.setNvram(setNvramCommit, sJsonData.toString(), "")) {
                Log.d("AiHome", "OperationModeViewModel: setNVRAM failed.");
                return false;
            }
        } catch (JSONException e) {
            Log.d("AiHome", "OperationModeViewModel: JSONException", e);
            return false;
        }

        return true;
    }

    @NonNull
    private String getDefaultMLOState() {
        // Returns an empty string for every non-result (no MLO support, failed read, bad JSON),
        // which onDefaultMLOStateRetrieved treats as nothing to publish.
        ASDevice router = asDevice;
        if (router == null) {
            throw new RuntimeException("ASDevice object is null");
        }

        if (router.mloSupport == 0) {
            Log.d("AiWizard", "OperationModeViewModel: getDefaultMLOStateFuture - MLO is not supported. Skip.");
            return "";
        }

        ASCommit commitObject = new ASCommit();

        if (!router.getDefaultNVRAM(commitObject, "mld_enable")) {
            Log.d("AiHome", "OperationModeViewModel: getDefaultNVRAM failed.");
            return "";
        }

        String responseContent = commitObject.message;

        String mldEnable;

        try {
            JSONObject rJsonData = new JSONObject(responseContent);
            mldEnable = rJsonData.optString("mld_enable", "");
        } catch (JSONException e) {
            Log.d("AiHome", "OperationModeViewModel: JSONException", e);
            return "";
        }

        return mldEnable;
    }

    @NonNull
    private Boolean resetMloSettings() {
        ASDevice router = asDevice;
        if (router == null) {
            throw new RuntimeException("ASDevice object is null");
        }

        if (router.mloSupport == 0) {
            Log.d("AiWizard", "OperationModeViewModel: resetMLOSettingsFuture - MLO is not supported. Skip.");
            return true;
        }

        // Reads the value loaded earlier by loadDefaultMloState instead of querying the device, so
        // it depends on that call having completed before setOperationMode.
        String mloState = mloStateResult.getValue();
        if ((mloState != null) && (!mloState.isEmpty())) {
            boolean isSuccessful;
            ASCommit commitObject = new ASCommit();

            // Devices passing this check take a JSON argument with the raw mld_enable string;
            // others take a boolean where only "1" means on, so "0" or any other value turns MLO
            // off.
            if (SdnView.isWifi5Supported(asDevice)) {
                try {
                    JSONObject mldEnableArgument = new JSONObject();
                    mldEnableArgument.put("mld_enable", mloState);
                    isSuccessful = router.setWiFi7MLOOnOffV2(commitObject, mldEnableArgument.toString());
                } catch (JSONException e) {
                    Log.d("AiHome", "setWiFi7MLOOnOffV2 exception", e);
                    return false;
                }
            } else {
                isSuccessful = router.setWiFi7MLOFeature(commitObject, (mloState.equals("1")));
            }

            if (!isSuccessful) {
                Log.d("AiHome", "OperationModeViewModel: Set MLO on/off failed.");
                return false;
            }
        } else {
            Log.d("AiWizard", "OperationModeViewModel: resetMLOSettingsFuture - Default MLO state is empty. Skip.");
        }

        return true;
    }

    @NonNull
    private Boolean restartService() {
        ASDevice router = asDevice;
        if (router == null) {
            throw new RuntimeException("ASDevice object is null");
        }

        ASCommit commitObject = new ASCommit();
        // Throws on failure so the chain ends in the error branch of onOperationModeDone.
        if (!router.restartService(commitObject)) {
            throw new RuntimeException("restartService failed.");
        }

        return true;
    }

    @NonNull
    private CompletionStage<Boolean> setLanIpStep(Boolean prev) {
        // The step adapters take the previous boolean only to fit thenCompose and discard it.
        return setLanIPFuture();
    }

    @NonNull
    private CompletionStage<Boolean> configureSdnStep(Boolean prev) {
        return configureSdnFuture();
    }

    @NonNull
    private CompletionStage<Boolean> setOperationModeStep(
            int mode,
            Boolean prev
    ) {
        return setOperationModeFuture(asDevice, mode);
    }

    @NonNull
    private CompletionStage<Boolean> restartServiceStep(Boolean prev) {
        return restartServiceFuture();
    }

    public void setOperationMode(int mode) {
        // Raised before the first step and lowered only in onOperationModeDone, so it stays set
        // through the whole chain and the delay after it.
        AiHomeEngine.getInstance().isCancelled = true;

        // The result is reported 10 seconds after the chain completes.
        resetMloStep()
                .thenCompose(this::configureSdnStep)
                .thenCompose(this::setLanIpStep)
                .thenCompose(prev -> setOperationModeStep(mode, prev))
                .thenCompose(this::restartServiceStep)
                .whenCompleteAsync(this::onOperationModeDone, CompletableFuture.delayedExecutor(10L, TimeUnit.SECONDS));
    }

    private void onOperationModeDone(
            Boolean prev,
            Throwable ex
    ) {
        if (ex != null) {
            Log.d("AiHome", "OperationModeViewModel: setOperationMode - exception : " + ex.getMessage());
            operationModeResult.postValue(false);
        } else {
            operationModeResult.postValue(true);
        }

        AiHomeEngine.getInstance().isCancelled = false;
    }

    public void loadDefaultMloState() {
        // whenCompleteAsync without an executor runs the callback on the future library's default
        // async pool, hence postValue in the callback.
        getDefaultMLOStateFuture()
               .whenCompleteAsync(this::onDefaultMLOStateRetrieved);
    }

    private void onDefaultMLOStateRetrieved(
            String result,
            Throwable ex
    ) {
        if (ex != null) {
            Log.d("AiHome", "OperationModeViewModel: getDefaultMLOState - exception : " + ex.getMessage());
            mloStateResult.postValue(null);
        } else {
            // An empty result posts nothing, so mloStateResult keeps whatever value it had, while
            // an exception posts null.
            if (!result.isEmpty()) {
                Log.i("AiHome", "OperationModeViewModel: getDefaultMLOState - Default value: " + result);
                mloStateResult.postValue(result);
            }
        }
    }

    @NonNull
    private CompletableFuture<Boolean> resetMloStep() {
        return CompletableFuture.supplyAsync(this::resetMloSettings);
    }
}
