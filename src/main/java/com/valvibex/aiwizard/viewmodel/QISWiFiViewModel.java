package com.valvibex.aiwizard.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.ASWanTagProfile;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.model.LiveUpdateStateModel;
import com.valvibex.aiwizard.newble.WANStatus;
import com.valvibex.aiwizard.wifirouter.WiFiRouterUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the app-side setup wizard for one router: WAN setup, WAN status check, firmware
 * live-update check, and the final settings sequence. Most steps read the device from
 * asDeviceLiveData when they run, so referenceASDevice must be called before any public entry
 * point.
 */
public class QISWiFiViewModel extends AndroidViewModel {

    private final MutableLiveData<ASDevice> asDeviceLiveData;
    private final MutableLiveData<Integer> progressLiveData;
    private final MutableLiveData<Boolean> callSetWANAPIResultLiveData;
    private final MutableLiveData<WANStatus> wanConnectionStatusLivedata;
    private final MutableLiveData<LiveUpdateStateModel> updateStateModelLiveData;
    private final MutableLiveData<Boolean> callApplySettingsLiveData;
    private final MutableLiveData<Boolean> isSettingApplyFinished;
    private final MutableLiveData<Boolean> isChangeSKULiveData;
    private final MutableLiveData<Boolean> plugAndPlayCaseLiveData;
    private Gson gson;

    /**
     * Progress starts at 0 and the apply/SKU/plug-and-play flags start at false. The other holders
     * start empty, so observers see null until a step publishes a result.
     */
    public QISWiFiViewModel(@NonNull Application application) {
        super(application);
        asDeviceLiveData = new MutableLiveData<>();
        progressLiveData = new MutableLiveData<>(0);
        callSetWANAPIResultLiveData = new MutableLiveData<>();
        wanConnectionStatusLivedata = new MutableLiveData<>();
        updateStateModelLiveData = new MutableLiveData<>();
        callApplySettingsLiveData = new MutableLiveData<>(false);
        isSettingApplyFinished = new MutableLiveData<>();
        isChangeSKULiveData = new MutableLiveData<>(false);
        plugAndPlayCaseLiveData = new MutableLiveData<>(false);
        gson = new Gson();
    }

    /**
     * Reads the detailed internet-link state. A failed request yields "" rather than an error, so
     * callers always get a non-null string. Only a missing device completes the future
     * exceptionally.
     */
    private CompletableFuture<String> getLinkInternetDetailFuture() {
        return CompletableFuture.supplyAsync(() -> {
            ASDevice device = asDeviceLiveData.getValue();
            if (device == null) {
                throw new RuntimeException("ASDeviceLiveData is null");
            }
            if (!device.getLinkInternetDetailStatus(new ASCommit())) {
                Log.d("AiWizard", "WanDetectFeature - getLinkInternetDetailStatus failed.");
                return "";
            }
            String wanLinkInternetDetail = device.linkInternetDetail;
            Log.d("AiWizard", "WanDetectFeature - Link internet status : " + wanLinkInternetDetail);
            return wanLinkInternetDetail;
        });
    }

    /**
     * Same contract as the detail reader: "" on a failed request, an exceptional completion only
     * when no device is set. The value comes from commit.message, not from a device field.
     */
    private CompletableFuture<String> getLinkInternetStatusFuture() {
        return CompletableFuture.supplyAsync(() -> {
            ASDevice device = asDeviceLiveData.getValue();
            if (device == null) {
                throw new RuntimeException("ASDeviceLiveData is null");
            }
            ASCommit commit = new ASCommit();
            if (!device.getLinkInternetStatus(commit)) {
                Log.d("AiWizard", "WanDetectFeature - getLinkInternetStatus failed.");
                return "";
            }
            String wanLinkInternet = commit.message;
            Log.d("AiWizard", "WanDetectFeature - Link internet status : " + wanLinkInternet);
            return wanLinkInternet;
        });
    }

    /**
     * Polls the live-update state until the check has finished. Each retry is built after a 2 s
     * delay and passes count - 1. Starting from 20, count runs 20, 19, ... 0, -1, so there are at
     * most 22 status reads about 2 s apart. A null result at -1 fails the future with the limit
     * error.
     */
    private CompletableFuture<LiveUpdateStateModel> getLiveUpdateCheckResultFuture(int count) {
        Log.d("AiHome","QISWiFiViewModel: getLiveUpdateCheckResultFuture count : " + count);
        return CompletableFuture.supplyAsync(() -> {
            ASDevice device = asDeviceLiveData.getValue();
            if (device == null) {
                throw new RuntimeException("ASDeviceLiveData is null");
            }
            ASCommit commit = new ASCommit();
            if (!device.getLiveUpdateStatus(commit)) {
                return null;
            }
            String updateStatus = commit.response.toString();
            LiveUpdateStateModel stateModel = gson.fromJson(updateStatus, LiveUpdateStateModel.class);
            // A missing model, or one whose update state is not "1" while retries remain, returns
            // null so the compose step below schedules another poll.
            if (stateModel == null || (!"1".equals(stateModel.getWebsStateUpdate()) && count >= 0)) {
                return null;
            }

            Log.d("AiHome","QISWiFiViewModel: getLiveUpdateCheckResultFuture Check completed.");
            // Only an error field of exactly "0" counts as success. Any other value, including
            // null, is treated like an unfinished check and leads to a retry.
            if (!"0".equals(stateModel.getWebsStateError())) {
                // error happens
                Log.d("AiWizard", "QISWiFiViewModel: getLiveUpdateCheckResultFuture - error");
                return null;
            }
            return stateModel;

        }).thenComposeAsync(stateModel -> {
            // A finished check counts as a result only when the flag is "1" or "2". Any other flag
            // completes with null, which stops the polling without an error.
            if (stateModel != null) {
                if ("1".equals(stateModel.getWebsStateFlag()) || "2".equals(stateModel.getWebsStateFlag())) {
                    return CompletableFuture.completedFuture(stateModel);
                } else {
                    return CompletableFuture.completedFuture(null);
                }
            } else {

                if (count < 0) {
                    CompletableFuture<LiveUpdateStateModel> future = new CompletableFuture<>();
                    future.completeExceptionally(new RuntimeException("Reach the limit count for getting status!"));
                    return future;
                } else {
                    return getLiveUpdateCheckResultFuture(count - 1);
                }

            }
        }, CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS));
    }

    /**
     * Last step of applySettings. It lifts the cfg and acsd pauses set by applyWANSettings, then
     * ends with one of three device calls. The branch is chosen from updateStateModelLiveData and
     * isChangeSKULiveData as they are when this method is called. The firmware case wins if both
     * are set.
     */
    private CompletableFuture<Boolean> restartServiceFuture() {

        // With no device the method returns false and makes no resume calls, so the pauses set
        // earlier are not lifted here.
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: restartServiceFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }
        CompletableFuture<Boolean> pauseCfgAndAcsdFuture = setCfgPauseFuture(false)
                .thenCompose(aBoolean -> setACSDPauseFuture(false));

        if (updateStateModelLiveData.getValue() != null) {
            Log.i("AiWizard", "QISWiFiViewModel: restartServiceFuture - FW upgrade case.");
            return pauseCfgAndAcsdFuture
                    .thenCompose(aBoolean -> {
                        boolean setupMLO = false;
                        // Apply the pending MLO setting
                        if (device.flagNeedToEnableMLOAfterQIS) {
                            Log.i("AiWizard", "QISWiFiViewModel: restartServiceFuture - Enable MLO. 1");
                            device.flagNeedToEnableMLOAfterQIS = false;
                            setupMLO = device.setMLOEnable(new ASCommit(), true);
                        }
                        return CompletableFuture.completedFuture(setupMLO);
                    })
                    .thenApply(result -> device.upgradeFirmware(new ASCommit()));
        } else if (Boolean.TRUE.equals(isChangeSKULiveData.getValue())) {
            Log.i("AiWizard", "QISWiFiViewModel: restartServiceFuture - Change SKU case.");
            return pauseCfgAndAcsdFuture
                    .thenCompose(aBoolean -> {
                        boolean setupMLO = false;
                        // Apply the pending MLO setting
                        if (device.flagNeedToEnableMLOAfterQIS) {
                            Log.i("AiWizard", "QISWiFiViewModel: restartServiceFuture - Enable MLO. 1");
                            device.flagNeedToEnableMLOAfterQIS = false;
                            setupMLO = device.setMLOEnable(new ASCommit(), true);
                        }
                        return CompletableFuture.completedFuture(setupMLO);
                    })
                    .thenApply(result -> device.changeSku(new ASCommit()));
        } else {
            Log.i("AiWizard", "QISWiFiViewModel: restartServiceFuture - Normal case.");
            return pauseCfgAndAcsdFuture
                    .thenCompose(aBoolean -> CompletableFuture.completedFuture(device.setQisState(new ASCommit(), 14)))
                    .thenApply(result -> device.restartService(new ASCommit()));
        }
    }

    /**
     * true sends 20 and false; false sends 1 and true. The pause and resume calls must keep this
     * pairing with setCfgPauseFuture. With no device the future completes exceptionally instead of
     * with false.
     */
    private CompletableFuture<Boolean> setACSDPauseFuture(boolean pauseAction) {
        return CompletableFuture.supplyAsync(() -> {
            ASDevice device = asDeviceLiveData.getValue();
            if (device == null) {
                throw new RuntimeException("ASDeviceLiveData is null");
            }
            return device.setAcsdPauseState(new ASCommit(), pauseAction ? 20 : 1, !pauseAction);
        });
    }

    /**
     * Waits 1 s, then always sends app-manage state 1. The parse of the constant cannot fail, so
     * flag never stays 0.
     */
    private CompletableFuture<Boolean> setAPPMntFuture() {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setAPPMntFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        return CompletableFuture.supplyAsync(() -> {
            int flag = 0;
            int mntConfig = 1;
            try {
                flag = Integer.parseInt(String.valueOf(mntConfig));
            } catch (NumberFormatException exception) {
                Log.d("AiWizard", "QISWiFiViewModel: setAPPMntFuture - APP_MNT NumberFormatException.", exception);
            }
            Log.i("AiWizard", "QISWiFiViewModel: setAPPMntFuture - setAppManageState");
            return device.setAppManageState(new ASCommit(), flag);
        }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    /**
     * Waits 1 s, then sends asusNewEulaValue "1". Any exception is logged and reported as false
     * rather than failing the future.
     */
    private CompletableFuture<Boolean> setASUSNewEulaFuture() {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setASUSNewEulaFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        return CompletableFuture.supplyAsync(() -> {
            boolean isSuccess = false;
            try {
                int value = 1;
                JSONObject queryParam = new JSONObject();
                queryParam.put("asusNewEulaValue", String.valueOf(value));
                ASCommit commit = new ASCommit();
                commit.request = queryParam;
                Log.i("AiWizard", "QISWiFiViewModel: setASUSNewEulaFuture - setAsusNewEula");
                isSuccess = device.setAsusNewEula(commit);
            } catch (Exception exception) {
                Log.d("AiWizard", "setASUSNewEulaFuture exception", exception);
            }
            return isSuccess;
        }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    /**
     * Devices with eba63Model 0 are left as they are and report true. Every other value is
     * switched to operation mode 2 after a 1 s delay.
     */
    private CompletableFuture<Boolean> setAPModeFuture() {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setOperationModeFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        if (device.eba63Model == 0) {
            Log.i("AiWizard", "QISWiFiViewModel: setOperationModeFuture - Not EBA63.");
            return CompletableFuture.completedFuture(true);
        } else {
            Log.i("AiWizard", "QISWiFiViewModel: setOperationModeFuture - setOperationMode AP.");
            return CompletableFuture.supplyAsync(() -> device.setOperationMode(new ASCommit(), 2), CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
        }
    }

    /**
     * Nothing is written when the app holds no PP value; the step reports true. newPpSupport picks
     * the path: 0 writes only the legacy value, 1 writes the new value and then the legacy one,
     * and any other value writes the new value only when the device lags the app.
     */
    private CompletableFuture<Boolean> setASUSPPFuture() {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setASUSPPFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        if (!EulaUtil.hasAppPpValue(AiHomeEngine.getInstance())) {
            Log.i("AiWizard", "QISWiFiViewModel: setASUSPPFuture - not agree PP");
            return CompletableFuture.completedFuture(true);
        }
        // appPpValue is fixed here, so every PP call in this run sends the same number.
        int appPpValue = (int) AiHomeEngine.getInstance().appPpVersion;
        Log.i("AiWizard", "QISWiFiViewModel: setASUSPPFuture - appPpValue : " + appPpValue);
        CompletableFuture<Boolean> currentFuture = null;

        if (device.newPpSupport == 0) {
            Log.i("AiWizard", "QISWiFiViewModel: setASUSPPFuture - case 1");
            currentFuture = setLegacyPPFuture(appPpValue);
        } else if (device.newPpSupport == 1) { // Support new PP
            Log.i("AiWizard", "QISWiFiViewModel: setASUSPPFuture - case 2");
            currentFuture = setNewPPFuture(appPpValue)
                    .thenCompose(aBoolean -> setLegacyPPFuture(appPpValue));
        } else {
            // A value of 0 is still sent. A negative value sends nothing and falls through to the
            // completed future below.
            if (appPpValue == 0) {
                Log.i("AiWizard", "QISWiFiViewModel: setASUSPPFuture - case 3");
                currentFuture = setNewPPFuture(appPpValue);
            } else if (appPpValue > 0) {
                Log.i("AiWizard", "QISWiFiViewModel: setASUSPPFuture -  case 4");
                int newPP;
                try {
                    // An empty device value becomes -1, so any positive app value is written. For
                    // example, app 3 against "" gives -1 < 3, and the value is written. A parse
                    // failure becomes 0, which also triggers a write. A device already at or above
                    // the app value is left alone.
                    newPP = !device.asusPpValue.isEmpty() ? Integer.parseInt(device.asusPpValue) : -1;
                } catch (Exception e) {
                    Log.i("AiWizard", "QISWiFiViewModel: setASUSPPFuture - exception and continue sync process");
                    newPP = 0;
                }

                if (newPP < appPpValue) {
                    currentFuture = setNewPPFuture(appPpValue);
                }
            }
        }

        // When no PP write was chosen, this keeps the auto-update calls below reachable.
        if (currentFuture == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setASUSPPFuture - future is null. Create a completed future.");
            currentFuture = CompletableFuture.completedFuture(true);
        }

        // Firmware auto-update and security auto-update are both set to 1 on every path that
        // reaches here, including when no PP value was written.
        currentFuture = currentFuture
                .thenApply(result -> {
                    Log.i("AiWizard", "QISWiFiViewModel: setASUSPPFuture - setFWAutoUpdate");
                    return device.setFwAutoUpdate(new ASCommit(), 1);
                })
                .thenApply(result -> {
                    Log.i("AiWizard", "QISWiFiViewModel: setASUSPPFuture - setSecurityAutoUpdate");
                    return device.setSecurityAutoUpdate(new ASCommit(), 1);
                });

        return currentFuture;
    }

    /**
     * Skips, and reports true, when the device has newPpSupport 0. This check matters for the
     * new-then-legacy path, which calls this without checking support first.
     */
    private CompletableFuture<Boolean> setNewPPFuture(int newPPValue) {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setNewPPFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        if (device.newPpSupport == 0) {
            Log.i("AiWizard", "QISWiFiViewModel: setNewPPFuture - not support");
            return CompletableFuture.completedFuture(true);
        }

        Log.i("AiWizard", "QISWiFiViewModel: setNewPPFuture - setAsusPp");

        return CompletableFuture.supplyAsync(() -> device.setAsusPp(new ASCommit(), newPPValue));
    }

    /**
     * Skips, and reports true, when legacyEulaSupport is 0. The flag sent is "1" for any positive
     * PP value and "0" otherwise; for example, 2 becomes "1" and 0 becomes "0".
     */
    private CompletableFuture<Boolean> setLegacyPPFuture(int appPpValue) {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setASUSPPFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        if (device.legacyEulaSupport == 0) {
            Log.i("AiWizard", "QISWiFiViewModel: setLegacyPPFuture - not support");
            return CompletableFuture.completedFuture(true);
        }

        return CompletableFuture.supplyAsync(() -> {
            boolean isSuccess = false;
            try {
                JSONObject queryParam = new JSONObject();
                queryParam.put("asusEulaValue", appPpValue > 0 ? "1" : "0");
                ASCommit commit = new ASCommit();
                commit.request = queryParam;
                Log.i("AiWizard", "QISWiFiViewModel: setLegacyPPFuture - setASUSEULA");
                isSuccess = device.setAsusEula(commit);
            } catch (Exception exception) {
                Log.d("AiWizard", "setLegacyPPFuture exception", exception);
            }
            return isSuccess;
        });
    }

    /**
     * Runs only when the device supports AX mode and it is not disabled. In that case it turns on
     * the 11ax flag for every band in the QIS profile after a 1 s delay. Otherwise it reports
     * true.
     */
    private CompletableFuture<Boolean> setAXModeFuture() {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setAXModeFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        if (device.supportAxMode && !device.axModeDisabled) {
            return CompletableFuture.supplyAsync(() -> {
                boolean result = false;
                try {
                    ArrayList<String> bandList = WiFiRouterUtils.getInstance().getCurrentQISProfile().getWirelessBandList();
                    JSONObject object = new JSONObject();
                    // Each band name B gives the key B_11ax with value "1". An empty band list
                    // sends an empty request.
                    for (String band : bandList) {
                        object.put(band + "_11ax", "1");
                    }

                    ASCommit commit = new ASCommit();
                    commit.request = object;
                    Log.i("AiWizard", "QISWiFiViewModel: setAXModeFuture - setWifiHighEfficiencyFrame");
                    result = device.setWifiHighEfficiencyFrame(commit);
                } catch (Exception exception) {
                    Log.d("AiWizard", "Enabled/Disable AX HE frame exception.", exception);
                }

                return result;
            }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
        }
        Log.i("AiWizard", "QISWiFiViewModel: setAXModeFuture - not support");
        return CompletableFuture.completedFuture(true);
    }

    private CompletableFuture<Boolean> setELinkFuture() {

        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setELinkFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        // ELink is set only when the profile has ELink enabled and its AMAS-disable value is 0.
        // Every skip reports true.
        if (!device.supportELink) {
            Log.i("AiWizard", "QISWiFiViewModel: setELinkFuture - not support");
            return CompletableFuture.completedFuture(true);
        }

        ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        if (profile.getElinkEnable() == 1 && profile.getElinkAmasDisable() == 0) {
            Log.i("AiWizard", "QISWiFiViewModel: setELinkFuture - Set ELink");
            return CompletableFuture.supplyAsync(() -> device.setELink(new ASCommit()), CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
        } else {
            Log.i("AiWizard", "QISWiFiViewModel: setELinkFuture - Do not need to set ELink");
            return CompletableFuture.completedFuture(true);
        }
    }

    /**
     * Used instead of setWiFiConfigFuture for BLUECAVE platforms. Malformed JSON gives false, not
     * an exceptional future.
     */
    private CompletableFuture<Boolean> setBlueCaveWiFiConfigFuture(String wifiConfigJson) {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setBlueCaveWiFiConfigFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        return CompletableFuture.supplyAsync(() -> {
            boolean isSuccess;
            try {
                final JSONObject queryParam = new JSONObject(wifiConfigJson);
                final ASCommit commit = new ASCommit();
                commit.request = queryParam;
                Log.i("AiWizard", "QISWiFiViewModel: setBlueCaveWiFiConfigFuture - setBlueCaveWirelessConfig");
                isSuccess = device.setBlueCaveWirelessConfig(commit);
            } catch (JSONException e) {
                Log.d("AiWizard", "QISWiFiViewModel: setBlueCaveWiFiConfigFuture - JSONException: " + e);
                isSuccess = false;
            }

            return isSuccess;
        }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    private CompletableFuture<Boolean> setLocationCodeFuture() {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setLocationCodeFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        // Only territories matching Utils.isRU get a location code. The request always carries
        // LANG_CODE "RU".
        if (!Utils.isRU(device.territoryCode)) {
            Log.i("AiWizard", "QISWiFiViewModel: setLocationCodeFuture - not support country.");
            return CompletableFuture.completedFuture(true);
        }

        return CompletableFuture.supplyAsync(() -> {
            JSONObject queryParam = new JSONObject();
            boolean isSuccess;
            try {
                queryParam.put("LANG_CODE", "RU");
                ASCommit commit = new ASCommit();
                commit.request = queryParam;
                Log.i("AiWizard", "QISWiFiViewModel: setLocationCodeFuture - setLocationCode");
                isSuccess = device.setLocationCode(commit);
            } catch (JSONException exception) {
                Log.d("AiWizard", "Set location code for RU exception.", exception);
                isSuccess = false;
            }
            return isSuccess;
        }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    /**
     * Unlike most steps, a failed account call throws and completes the future exceptionally. A
     * JSONException from the profile string is only logged and yields false.
     */
    private CompletableFuture<Boolean> setLoginAccountFuture() {
        return CompletableFuture.supplyAsync(() -> {
            ASDevice device = asDeviceLiveData.getValue();
            if (device == null) {
                Log.d("AiWizard", "QISWiFiViewModel: setLoginAccountFuture - asDevice is null");
                throw new RuntimeException("ASDeviceLiveData is null");
            }

            final ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
            boolean isSuccess = false;
            try {
                final JSONObject accountConfigJson = new JSONObject(profile.getAccountConfigJson());
                final ASCommit commit = new ASCommit();
                commit.request = accountConfigJson;
                // Devices that report supportAuthAccount take the auth-account call. All others
                // take the plain account call with the same payload.
                if (device.supportAuthAccount) {
                    Log.i("AiWizard", "QISWiFiViewModel: setLoginAccountFuture - Set Auth Account");
                    isSuccess = device.setAuthAccount(commit);
                } else {
                    Log.i("AiWizard", "QISWiFiViewModel: setLoginAccountFuture - Set Account");
                    isSuccess = device.setAccount(commit);
                }
                if (!isSuccess) {
                    throw new RuntimeException("setup local account failed");
                }
            } catch (JSONException e) {
                Log.d("AiWizard", "QISWiFiViewModel: setLoginAccountFuture - JSONException: " + e);
            }

            return isSuccess;
        }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    /**
     * Pauses or resumes cfg with the same 20/1 pairing as setACSDPauseFuture.
     */
    private CompletableFuture<Boolean> setCfgPauseFuture(boolean pauseAction) {
        return CompletableFuture.supplyAsync(() -> {
            ASDevice device = asDeviceLiveData.getValue();
            if (device == null) {
                throw new RuntimeException("ASDeviceLiveData is null");
            }
            return device.setCfgPauseState(new ASCommit(), pauseAction ? 20 : 1, !pauseAction);
        });
    }

    /**
     * Switches dual WAN to fail-over ("fo") only when dual WAN is supported, enabled with value 1,
     * and not already in "fo". Every skip reports true. The apply passes "" as the rc service.
     */
    private CompletableFuture<Boolean> setDualWANModeFuture() {
        return CompletableFuture.supplyAsync(() -> {

            ASDevice device = asDeviceLiveData.getValue();
            if (device == null) {
                throw new RuntimeException("ASDeviceLiveData is null");
            }

            if (!device.supportDualWan) {
                Log.d("AiWizard", "setDualWANModeFuture - Dual wan is not supported. Skip.");
                return true;
            }

            if (device.dualWanEnable != 1) {
                Log.d("AiWizard", "setDualWANModeFuture - Dual wan is not enabled. Skip.");
                return true;
            }

            if ("fo".equals(device.dualWanMode)) {
                Log.d("AiWizard", "setDualWANModeFuture - Dual wan mode is already in fail over mode. Skip.");
                return true;
            }

            boolean successful = false;
            try {
                ASCommit commit = new ASCommit();
                JSONObject queryJson = new JSONObject();
                queryJson.put("wans_mode", "fo");
                commit.appendLog("Input", queryJson.toString());
                successful = device.applyConfigWithRcService(commit, queryJson.toString(), "");
                if (!successful) {
                    Log.d("AiWizard", "setDualWANModeFuture - Set dual wan mode failed.");
                }
            } catch (JSONException e) {
                Log.d("AiWizard", "setDualWANModeFuture - Set dual wan mode exception.", e);
            }
            return successful;
        });
    }

    /**
     * Runs only when the WAN config text contains "Static IP" and staticIpConfigSupport is
     * nonzero. The three stages below each wait 1 s. Each stage ignores the previous stage's
     * result, so auto WAN detection is always disabled at the end.
     */
    private CompletableFuture<Boolean> setStaticIPRelatedMethodFuture() {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setStaticIPRelatedMethodFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        final ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        final String wanConfig = profile.getWanConfig();

        if (!wanConfig.contains("Static IP") || device.staticIpConfigSupport == 0) {
            Log.i("AiWizard", "QISWiFiViewModel: setStaticIPRelatedMethodFuture - not support");
            return CompletableFuture.completedFuture(true);
        }

        return CompletableFuture.supplyAsync(() -> {
                Log.i("AiWizard", "QISWiFiViewModel: setStaticIPRelatedMethodFuture - Check Primary WAN Port");
                boolean isSuccess = false;
                // check primary WAN Port id has setup or not
                if (!profile.getWanTagSetting().isEmpty()) {
                    Log.i("AiWizard", "QISWiFiViewModel: setStaticIPRelatedMethodFuture - setPrimaryWanPort");
                    isSuccess = device.setPrimaryWanPort(new ASCommit(), profile.getWanTagSetting());
                }
                return isSuccess;
            }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS))
                .thenApplyAsync(result -> {
                    Log.i("AiWizard", "QISWiFiViewModel: setStaticIPRelatedMethodFuture - Check LAN IP status.");
                    boolean isSuccess = false;
                    try {
                        final JSONObject wanConfigJson = new JSONObject(wanConfig);
                        final String gateWayIP = wanConfigJson.optString("wanGateway", "");
                        if (gateWayIP.equals(device.lanIpAddress)) {
                            Log.i("AiWizard", "QISWiFiViewModel: setStaticIPRelatedMethodFuture - Gateway IP is conflict with LAN IP, app need to change the LAN IP.");
                            final String newLanIP = Utils.getNewLanIPWhileConflictWithGateWay(gateWayIP);
                            final String[] dhcpRange = Utils.getLanDHCPStartEndIP(newLanIP);
                            final JSONObject queryParam = new JSONObject();
                            queryParam.put("lan_ipaddr", newLanIP);
                            queryParam.put("lan_ipaddr_rt", newLanIP);
                            queryParam.put("lan_netmask", "255.255.255.0");
                            queryParam.put("lan_netmask_rt", "255.255.255.0");
                            queryParam.put("dhcp_start", dhcpRange[0]);
                            queryParam.put("dhcp_end", dhcpRange[1]);
                            Log.i("AiWizard", "QISWiFiViewModel: setStaticIPRelatedMethodFuture - setLANConfig");
                            isSuccess = device.setLANConfig(new ASCommit(), queryParam.toString());
                        }
                    } catch (JSONException e) {
                        Log.d("AiWizard", "QISWiFiViewModel: setStaticIPRelatedMethodFuture - Update the LAN IP - JSONException: " + e);
                    }
                    return isSuccess;
                }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS))
                .thenApplyAsync(result -> {
                    Log.i("AiWizard", "QISWiFiViewModel: setStaticIPRelatedMethodFuture - setAutoWaNDetectState - disable");
                    return device.setAutoWanDetectState(new ASCommit(), 0);
                }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    /**
     * Writes the WAN config and then restarts services. Bad JSON, a failed setWAN, or a failed
     * restart all complete the future exceptionally, which applyWANSettings reports as failure.
     */
    private CompletableFuture<Void> setWANFuture() {
        return CompletableFuture.supplyAsync(() -> {
            ASDevice asDevice = asDeviceLiveData.getValue();
            if (asDevice == null) {
                throw new RuntimeException("ASDeviceLiveData is null");
            }

            try {
                final ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
                final JSONObject queryParam = new JSONObject(profile.getWanConfig());
                final ASCommit commit = new ASCommit();
                commit.request = queryParam;
                if (!asDevice.setWAN(commit)) {
                    throw new RuntimeException("setWAN failed");
                }
            } catch (JSONException exception) {
                throw new RuntimeException("Set WAN exception", exception);
            }

            if (!asDevice.restartService(new ASCommit())) {
                throw new RuntimeException("restartService failed");
            }

            return null;
        });
    }

    /**
     * Always enables WISP mode (true) using the route mode and WISP JSON from the current QIS
     * profile.
     */
    private CompletableFuture<Boolean> setWISPModeFuture() {
        return CompletableFuture.supplyAsync(() -> {
            ASDevice device = asDeviceLiveData.getValue();
            if (device == null) {
                throw new RuntimeException("ASDeviceLiveData is null");
            }
            final ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
            return device.setWISPMode(new ASCommit(), true, profile.getWanMode(), profile.getWispModeConfigJson());
        }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    /**
     * An empty SDN config reports true without contacting the device. Otherwise the config is
     * applied after 1 s, and the SDN rules are fetched 1 s later only if the apply succeeded.
     */
    private CompletableFuture<Boolean> setSDNFuture() {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setSDNFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        final String sdnConfigJson = WiFiRouterUtils.getInstance().getCurrentQISProfile().getSdnConfigJson();
        if (sdnConfigJson.isEmpty()) {
            Log.i("AiWizard", "QISWiFiViewModel: setSDNFuture - SDN config is empty");
            return CompletableFuture.completedFuture(true);
        }

        Supplier<Boolean> supplier = () -> {
            boolean result = false;
            try {
                JSONObject configJson = new JSONObject(sdnConfigJson);
                Log.i("AiWizard", "QISWiFiViewModel: setSDNFuture - asDevice.ProductID : " + device.productId);
                // For the listed product ids (matched case-insensitively), a present but empty
                // apg1_dut_list is replaced with an entry built from this device's MAC address.
                if ((device.productId.equalsIgnoreCase("ExpertWiFi_EBM68")
                        || device.productId.equalsIgnoreCase("ExpertWiFi_BM68")
                        || device.productId.equalsIgnoreCase("EBM68")
                        || device.productId.equalsIgnoreCase("BM68"))
                        && configJson.has("apg1_dut_list")
                        && configJson.getString("apg1_dut_list").isEmpty()) {
                    Log.d("AiWizard", "QISWiFiViewModel: setSDNFuture- apg1_dut_list empty. Do workaround");
                    // fill the empty DUT list with an entry for this device
                    configJson.put("apg1_dut_list", String.format("<%s>5>", device.macAddress));
                }

                // rc_service is read before removal and passed separately; optString gives "" when
                // the key is absent. action_mode and rc_service are both removed from the config
                // sent.
                String rcService = configJson.optString("rc_service");
                // remove key:value
                configJson.remove("action_mode");
                configJson.remove("rc_service");

                Log.d("AiWizard", "SDN apply config : " + configJson);
                Log.d("AiWizard", "SDN rc service : " + rcService);
                result = device.applyConfigWithRcService(new ASCommit(), configJson.toString(), rcService);
            } catch (Exception exception) {
                Log.d("AiWizard", "Setup SDN config exception.", exception);
            }
            return result;
        };

        return CompletableFuture.supplyAsync(supplier, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS))
                .thenApplyAsync(result -> {
                    boolean status = Boolean.FALSE;
                    if (result) {
                        Log.i("AiWizard", "QISWiFiViewModel: setSDNFuture - getSdnRule");
                        status = device.getSdnRule(new ASCommit());
                    }
                    return status;
                }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    /**
     * A profile without a WAN tag profile reports true and sends nothing.
     */
    private CompletableFuture<Boolean> setIPTVConfigFuture() {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setIPTVConfigFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        final ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        final ASWanTagProfile wanTagProfile = profile.getWanTagProfile();
        if (wanTagProfile == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setIPTVConfigFuture - wanTagProfile is null");
            return CompletableFuture.completedFuture(true);
        }

        return CompletableFuture.supplyAsync(() -> {
            Log.i("AiWizard", "QISWiFiViewModel: setIPTVConfigFuture - Set VLAN Tag Config");
            boolean success = device.setVlanTagConfig(new ASCommit(), wanTagProfile, profile.getIptvConfigString(1));
            // Profile names matching "Movistar Triple VLAN" (case-insensitive) get two extra tag
            // calls with config strings 2 and 3. The first call's result is not checked. The
            // second call's result replaces the VLAN tag result.
            if (wanTagProfile.profileName.equalsIgnoreCase("Movistar Triple VLAN")) {
                Log.i("AiWizard", "QISWiFiViewModel: setIPTVConfigFuture - Set Movistar VLAN Tag - IPTV_LAN_PORT_TYPE_IPTV");
                device.setMovistarVlanTag(new ASCommit(), 0, wanTagProfile, profile.getIptvConfigString(2));
                Log.i("AiWizard", "QISWiFiViewModel: setIPTVConfigFuture - Set Movistar VLAN Tag - IPTV_LAN_PORT_TYPE_VOIP");
                success = device.setMovistarVlanTag(new ASCommit(), 1, wanTagProfile, profile.getIptvConfigString(3));
            }
            return success;
        }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    /**
     * Requires WiFi 7 support and a nonzero mloSupport; otherwise it reports true. Each of the
     * three stages below waits 1 s.
     */
    private CompletableFuture<Boolean> setWiFi7MLOFuture() {

        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setWiFi7MLOFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        if (!device.supportWiFi7 || device.mloSupport == 0) {
            Log.i("AiWizard", "QISWiFiViewModel: setWiFi7MLOFuture - Not support");
            return CompletableFuture.completedFuture(true);
        }

        return CompletableFuture.supplyAsync(() -> {
            boolean result = false;
            try {
                // Create query object
                JSONObject mloData = new JSONObject(device.mloConfigJson);
                // Every key already in the device's MLO config is set to "1", so the request turns
                // on every MLO entry the device reported.
                Iterator<String> iterator = mloData.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    mloData.put(key, "1");
                }
                // Apply query request
                result = device.setMLOConfig(new ASCommit(), mloData);
            } catch (JSONException exception) {
                Log.d("AiWizard", "QISWiFiViewModel: setWiFi7 exception", exception);
            }
            return result;

        }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS))

        // mark the flag for the MLO-forced-enabled case
        .thenApply(result -> {
            // The pending-MLO flag is only set here. restartServiceFuture consumes it later in the
            // firmware and SKU paths. This stage always yields true, so an MLO config failure does
            // not stop the next stage.
            if (SdnView.isFirmwareSupported(device.productId, device.firmwareVersion)) {

                device.flagNeedToEnableMLOAfterQIS = true;
                Log.d("AiWizard", "QISWiFiViewModel: isQISForceMLOSpecialCase mFlagNeedToEnableMLOAfterQIS = " + device.flagNeedToEnableMLOAfterQIS);
            }

            return true;
        })
        // apply WiFi configuration
        .thenApplyAsync(result -> {
            boolean isSuccess = false;
            final String wifiConfigJson = WiFiRouterUtils.getInstance().getCurrentQISProfile().getMloWiFiConfigJson();
            // An empty MLO wireless config sends nothing and makes this step report false.
            if (!wifiConfigJson.isEmpty()) {
                isSuccess = device.setMLOWirelessConfig(new ASCommit(), wifiConfigJson);
            }
            return isSuccess;
        }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    private CompletableFuture<Boolean> setWiFiConfigFuture(String wifiConfigJson) {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setWiFiConfigFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        return CompletableFuture.supplyAsync(() -> {
            boolean isSuccess;
            try {
                final JSONObject queryParam = new JSONObject(wifiConfigJson);

                // Add "isAppQIS" key value in the request
                if (SdnView.isSdnSupported(device)) {
                    queryParam.put("isAppQIS", "1");
                }

                final ASCommit commit = new ASCommit();
                commit.request = queryParam;
                Log.i("AiWizard", "QISWiFiViewModel: setWiFiConfigFuture - setWirelessConfig");
                isSuccess = device.setWirelessConfig(commit);
            } catch (JSONException e) {
                Log.d("AiWizard", "QISWiFiViewModel: setWiFiConfigFuture - JSONException: " + e);
                isSuccess = false;
            }

            return isSuccess;
        }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    /**
     * Applies only on CN territories with IPv6-type support, a WAN config containing "DHCP", auto
     * WAN detection on, and a nonzero IPv6 detect state. Every skip reports true.
     */
    private CompletableFuture<Boolean> setCNDHCPIPv6Future() {
        final ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setCNDHCPIPv6Future - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        final ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        final String wanConfig = profile.getWanConfig();
        final boolean isCNRegion = Utils.isCN(device.territoryCode);

        if (!device.supportIPv6Type || !isCNRegion) {
            Log.i("AiWizard", "QISWiFiViewModel: setCNDHCPIPv6Future - not support");
            return CompletableFuture.completedFuture(true);
        }

        final boolean isDHCP = wanConfig.contains("DHCP");
        final boolean isAutoWanDetect = profile.isWanAutoDetection();
        final boolean isIPv6DetectFinished = profile.getIpv6DetectState() != 0;

        if (!isDHCP || !isAutoWanDetect || !isIPv6DetectFinished) {
            Log.i("AiWizard", "QISWiFiViewModel: setCNDHCPIPv6Future - not need to set");
            return CompletableFuture.completedFuture(true);
        }

        return CompletableFuture.supplyAsync(() -> {
            // Detect state 5 sends IPv6 type 2; any other nonzero state sends 4. For example,
            // state 5 gives 2 and state 3 gives 4.
            int settingValue = profile.getIpv6DetectState() == 5 ? 2 : 4;
            Log.i("AiWizard", "QISWiFiViewModel: setCNDHCPIPv6Future - set IPV6 Type : " + settingValue);

            boolean isSuccess = device.setIPv6Type(new ASCommit(), settingValue);

            if (!isSuccess) {
                Log.d("AiWizard", "QISWiFiViewModel: setCNDHCPIPv6Future - setWAN failed");
            }
            return isSuccess;
        }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    /**
     * For CN territories with IPv6-type support and a WAN config containing "PPPoE", this always
     * sends IPv6 type 2.
     */
    private CompletableFuture<Boolean> setPPPoEIPv6Future() {
        final ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setPPPoEIPv6Future - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        final ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        final String wanConfig = profile.getWanConfig();
        final boolean isCNRegion = Utils.isCN(device.territoryCode);

        if (!wanConfig.contains("PPPoE") || !device.supportIPv6Type || !isCNRegion) {
            Log.i("AiWizard", "QISWiFiViewModel: setPPPoEIPv6Future - not support");
            return CompletableFuture.completedFuture(true);
        }

        return CompletableFuture.supplyAsync(() -> {
            boolean isSuccess = device.setIPv6Type(new ASCommit(), 2);
            if (!isSuccess) {
                Log.d("AiWizard", "QISWiFiViewModel: setPPPoEIPv6Future - setWAN failed");
            }
            return isSuccess;
        }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    private CompletableFuture<Boolean> setWiFiFuture() {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setWiFiConfigFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        final WiFiRouterUtils util = WiFiRouterUtils.getInstance();
        final String wifiConfigJson = util.getCurrentQISProfile().getWiFiConfigJson();

        // The platform family match is case-insensitive. Only BLUECAVE uses the separate wireless
        // call.
        if (device.platformFamily.equalsIgnoreCase("BLUECAVE")) {
            return setBlueCaveWiFiConfigFuture(wifiConfigJson);
        } else {
            return setWiFiConfigFuture(wifiConfigJson);
        }
    }

    private CompletableFuture<Boolean> setRouterModeFuture() {
        ASDevice device = asDeviceLiveData.getValue();
        if (device == null) {
            Log.i("AiWizard", "QISWiFiViewModel: setRouterModeFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }

        // Operation mode 0 is treated as router mode and left unchanged.
        if (device.operationMode == 0) {
            Log.i("AiWizard", "QISWiFiViewModel: setRouterModeFuture - Already in Router mode. Skip");
            return CompletableFuture.completedFuture(true);
        }

        Log.i("AiWizard", "QISWiFiViewModel: setOperationModeFuture - setOperationMode - Router mode.");

        return CompletableFuture.supplyAsync(() -> device.setOperationMode(new ASCommit(), 0), CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    /**
     * Starts the check on the device. A failed start completes exceptionally, so checkLiveUpdate
     * never starts polling.
     */
    private CompletableFuture<Void> triggerLiveUpdateCheckFuture() {
        return CompletableFuture.supplyAsync(() -> {
            ASDevice device = asDeviceLiveData.getValue();
            if (device == null) {
                throw new RuntimeException("ASDeviceLiveData is null");
            }
            if (!device.checkLiveUpdate(new ASCommit())) {
                throw new RuntimeException("checkLiveUpdate failed");
            }
            return null;
        });
    }

    /**
     * Progress goes to 10 at the start. It then becomes 30 (10 + 20) on success, or 100 with a
     * false result on any failure. The cfg and acsd pauses set here stay in place until
     * restartServiceFuture lifts them. The outcome is published through a 5 s delayed executor.
     */
    public void applyWANSettings() {
        int preProgress = 10;
        progressLiveData.postValue(preProgress);

        setCfgPauseFuture(true)
                .thenCompose(result -> setACSDPauseFuture(true))
                .thenCompose(result -> setDualWANModeFuture())
                .thenCompose(result -> setWANFuture())
                .whenCompleteAsync((isCompleted, throwable) -> {
                    if (throwable != null) {
                        Log.d("AiWizard", "QISWiFiViewModel: applyWANSettings - throwable: " + throwable);
                        progressLiveData.postValue(100);
                        callSetWANAPIResultLiveData.postValue(false);
                    } else {
                        progressLiveData.postValue(preProgress + 20);
                        callSetWANAPIResultLiveData.postValue(true);
                    }
                }, CompletableFuture.delayedExecutor(5, TimeUnit.SECONDS));
    }

    /**
     * The flag makes this run only once. Later calls do nothing until resetLiveData sets the flag
     * back to false. The step order matters: router mode comes first, WiFi settings come late, and
     * the service restart that lifts the pauses comes last.
     */
    public void applySettings() {
        Log.i("AiWizard", "QISWiFiViewModel: applySettings - apply settings flag : " + callApplySettingsLiveData.getValue());
        if (Boolean.FALSE.equals(callApplySettingsLiveData.getValue())) {
            callApplySettingsLiveData.postValue(true);
            // Steps without a device mostly return false, which does not stop the sequence. Steps
            // that throw complete it exceptionally, and the final handler then reports false.
            setRouterModeFuture()
                    .thenCompose(result -> setPPPoEIPv6Future())
                    .thenCompose(result -> setCNDHCPIPv6Future())
                    .thenCompose(result -> setStaticIPRelatedMethodFuture())
                    .thenCompose(result -> setLoginAccountFuture())
                    .thenCompose(result -> setIPTVConfigFuture())
                    .thenCompose(result -> setELinkFuture())
                    .thenCompose(result -> setAXModeFuture())
                    .thenCompose(result -> setLocationCodeFuture())
                    .thenCompose(result -> setSDNFuture())
                    .thenCompose(result -> setASUSNewEulaFuture())
                    .thenCompose(result -> setASUSPPFuture())
                    .thenCompose(result -> setAPPMntFuture())
                    .thenCompose(result -> setAPModeFuture())
                    .thenCompose(result -> setWiFi7MLOFuture())
                    .thenCompose(result -> setWiFiFuture())
                    .thenCompose(result -> restartServiceFuture())
                    .whenCompleteAsync((status, throwable) -> {
                        // The finished flag is published through a 5 s delayed executor, so
                        // observers see it about 5 s after the last step.
                        if (throwable != null) {
                            Log.d("AiWizard", "QISWiFiViewModel: applySettings - throwable: " + throwable);
                            isSettingApplyFinished.postValue(false);
                        } else {
                            isSettingApplyFinished.postValue(true);
                        }
                    }, CompletableFuture.delayedExecutor(5, TimeUnit.SECONDS));
        }
    }

    /**
     * Progress is 80 during the check and 100 afterwards, whatever the outcome. Polling starts 10
     * s after the check is triggered, with 20 as the retry budget.
     */
    public void checkLiveUpdate() {
        int preProgress = 80;
        progressLiveData.postValue(preProgress);

        triggerLiveUpdateCheckFuture()
                .thenComposeAsync(v -> getLiveUpdateCheckResultFuture(20), CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS))
                .whenComplete((stateModel, throwable) -> {
                    progressLiveData.postValue(100);
                    if (throwable != null) {
                        Log.d("AiWizard", "QISWiFiViewModel: checkLiveUpdate - throwable: " + throwable);
                        // On failure the update model is cleared. restartServiceFuture then takes
                        // the normal or SKU path instead of the firmware path.
                        updateStateModelLiveData.postValue(null);
                    } else {
                        updateStateModelLiveData.postValue(stateModel);
                        // SKU-change case
                        if (stateModel != null) {
                            isChangeSKULiveData.postValue("1".equals(stateModel.getWebsChgSku()));
                        }
                    }
                });
    }

    /**
     * Progress moves from 40 to 60. The link status and detail are collected into one WANStatus
     * that is published at the end.
     */
    public void checkWANStatus() {
        int preProgress = 40;
        progressLiveData.postValue(preProgress);
        WANStatus status = new WANStatus();
        getLinkInternetStatusFuture()
                .thenAccept(wanLinkInternet -> status.wanLinkInternet = wanLinkInternet)
                .thenCompose(s -> getLinkInternetDetailFuture())
                .thenComposeAsync(result -> {
                    // only for "100". Other error states are determined.
                    if (result.equals("100")) {
                        return getLinkInternetDetailFuture();
                    } else {
                        return CompletableFuture.completedFuture(result);
                    }
                }, CompletableFuture.delayedExecutor(3, TimeUnit.SECONDS))
                .thenAccept(wanLinkInternetDetail -> status.wanLinkInternetDetail = wanLinkInternetDetail)
                .whenComplete((
                        result, throwable) -> {
                    progressLiveData.postValue(preProgress + 20);
                    wanConnectionStatusLivedata.postValue(status);
                });
    }

    public MutableLiveData<Boolean> getPlugAndPlayCaseLiveData() { return plugAndPlayCaseLiveData; }

    public void resetNeedFWUpdateLivedata() {
        updateStateModelLiveData.setValue(null);
    }
    public void referenceASDevice(ASDevice device) {
        asDeviceLiveData.setValue(device);
    }
    public void resetWanConnectionStatusLivedata() {
        wanConnectionStatusLivedata.setValue(null);
    }
    public void setPlugAndPlayCaseLiveData(boolean enable) {
        plugAndPlayCaseLiveData.setValue(enable);
    }

    public MutableLiveData<ASDevice> getASDeviceLiveData() {
        return asDeviceLiveData;
    }
    public MutableLiveData<Integer> getProgressLiveData() {
        return progressLiveData;
    }
    public MutableLiveData<Boolean> getCallSetWANAPIResultLiveData() {
        return callSetWANAPIResultLiveData;
    }
    public MutableLiveData<WANStatus> getWanConnectionStatusLivedata() {
        return wanConnectionStatusLivedata;
    }
    public MutableLiveData<LiveUpdateStateModel> getUpdateStateModelLiveData() {
        return updateStateModelLiveData;
    }
    public void updateProgressLiveData(int progress) {
        progressLiveData.postValue(progress);
    }
    public MutableLiveData<Boolean> getIsSettingApplyFinished() { return isSettingApplyFinished; }
    public void resetProgress() {
        progressLiveData.setValue(0);
    }
    /**
     * Returns every holder to its initial state except plugAndPlayCaseLiveData, which keeps its
     * value. Clearing callApplySettingsLiveData here is what allows applySettings to run again.
     */
    public void resetLiveData() {
        asDeviceLiveData.postValue(null);
        progressLiveData.postValue(0);
        callSetWANAPIResultLiveData.postValue(null);
        wanConnectionStatusLivedata.postValue(null);
        updateStateModelLiveData.postValue(null);
        callApplySettingsLiveData.postValue(false);
        isSettingApplyFinished.postValue(null);
        isChangeSKULiveData.postValue(false);
    }
}
