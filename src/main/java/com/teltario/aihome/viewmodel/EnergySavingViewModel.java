/*
 * Drives a router's energy-saving features for the UI: each public load or set method starts a
 * chain of background CompletableFuture stages that call the ASDevice given through
 * referenceASDevice, and a private handler posts the outcome, or a fallback on failure, into a
 * LiveData holder that screens observe. The two mode switches restart the energy-saving service
 * and, one second later, read the state back; the schedule deletions likewise re-read the schedule
 * after a one-second delay. Every device-backed worker throws when no device is referenced, and
 * the handlers turn that into their failure value. Many entry points first clear their holder with
 * setValue, so they must run on the main thread, while results arrive later through postValue.
 */
package com.teltario.aihome.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.teltario.aihome.model.PowerConsumptionHistory;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

import org.json.JSONException;
import org.json.JSONObject;

public class EnergySavingViewModel extends AndroidViewModel {
    /**
     * Read on worker threads by every device-backed helper; stays null until referenceASDevice is
     * called, and each of those helpers throws while it is null.
     */
    private ASDevice device;
    // Result Holders
    private final MutableLiveData<Boolean> ecoAIStartResult = new MutableLiveData<>();
    /**
     * Holds the outcome of the last state read: true or false from the read call, null while a
     * read is pending or when it threw.
     */
    private final MutableLiveData<Boolean> energySavingState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> esModeResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> esScheduleModeResult = new MutableLiveData<>();
    /**
     * Holds the es_msched string read from schedule order 0; the deletion paths also refresh it
     * after their write.
     */
    private final MutableLiveData<String> allSchedule = new MutableLiveData<>();
    /**
     * Holds the esm_sched_items string for one schedule order, or an empty string when the read or
     * its JSON fails.
     */
    private final MutableLiveData<String> targetScheduleData = new MutableLiveData<>();
    private final MutableLiveData<PowerConsumptionHistory> chartData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> timeScheduleResult = new MutableLiveData<>();
    private final MutableLiveData<String> ethernetPortStatus = new MutableLiveData<>();
    private final MutableLiveData<String> wifiBandState = new MutableLiveData<>();
    private final MutableLiveData<String> wifiBandValue = new MutableLiveData<>();
    private final MutableLiveData<String> esStatus = new MutableLiveData<>();
    /**
     * Holds -1 whenever the unit cannot be read, so observers need no separate error flag.
     */
    private final MutableLiveData<Integer> mloMapUnit = new MutableLiveData<>();
    private final MutableLiveData<Integer> timerValue = new MutableLiveData<>();
    /**
     * True or false for the last advanced-settings write, null while one is pending or after
     * resetState.
     */
    private final MutableLiveData<Boolean> advancedSettings = new MutableLiveData<>();
    
    private Gson gson;
    private final SharedPreferences prefs;

    
    public EnergySavingViewModel(@NonNull Application application) {
        super(application);
        // Only the "ES_" + MAC animation flags below are stored in this private file.
        prefs = application.getSharedPreferences("energy_saving_prefs", Application.MODE_PRIVATE);
        gson = new Gson();
    }
    
    // AI Functions
    public void startEcoAI() {
        // Clearing first lets observers tell a fresh run from the previous result; setValue is
        // main-thread only, so this method must be called there.
        ecoAIStartResult.setValue(null);
        // The handler runs on the worker thread that finishes the future, which is why it posts
        // rather than sets.
        ecoAIStartFuture().whenComplete(this::handleEcoAIStart);
    }
    
    public void loadEnergySavingState() {
        energySavingState.setValue(null);
        fetchEnergySavingStateFuture().whenComplete(this::handleEnergySavingState);
    }
    
    // ES Modes
    public void setEsMode(boolean enable) {
        esModeResult.setValue(null);
        // Chain: switch on or off (throws on refusal), restart the service, wait one second, then
        // read the state; a throw in any stage skips the rest and handleSetEsMode posts false.
        setEnergySavingOnOffFuture(enable)
                .thenCompose(this::chainRestartService)
                .thenComposeAsync(this::chainFetchEnergySavingState, CompletableFuture.delayedExecutor(1L, TimeUnit.SECONDS))
                .whenComplete(this::handleSetEsMode);
    }
    
    public void setEsScheduleMode(boolean enable) {
        esScheduleModeResult.setValue(null);
        // Same shape as setEsMode but for the schedule switch; the posted value is the final state
        // read, not the switch result.
        setEnergySavingScheduleOnOffFuture(enable)
                .thenCompose(this::chainRestartServiceAfterSchedule)
                .thenComposeAsync(this::chainFetchEnergySavingStateAlt, CompletableFuture.delayedExecutor(1L, TimeUnit.SECONDS))
                .whenComplete(this::handleSetEsScheduleMode);
    }
    
    // Schedules
    public void loadAllSchedule() {
        allSchedule.setValue(null);
        // Reads schedule order 0 and extracts es_msched; a read or JSON failure yields an empty
        // string rather than an exception.
        fetchMschedSchedule()
                .whenComplete(this::handleAllSchedule);
    }
    
    public void loadTargetSchedule(int order) {
        // The holder is not cleared here, so until the read lands observers still see the previous
        // order's data unless resetTargetScheduleData ran first.
        fetchEnergySavingScheduleFuture(order).whenComplete(this::handleTargetScheduleData);
    }
    
    public void resetTargetScheduleData() {
        Log.i("AiHome", "EnergySavingViewModel: resetTargetScheduleData.");
        targetScheduleData.setValue(null);
    }
    
    public void setTimeSchedule(int order, String scheduleData) {
        timeScheduleResult.setValue(null);
        // Schedule mode is forced on before the entry is written; if enabling fails, the write is
        // skipped and false is posted.
        setEnergySavingScheduleOnOffFuture(true)
                .thenCompose(result -> chainSetSchedule(order, scheduleData, result))
                .whenComplete(this::handleSetTimeSchedule);
    }
    
    public void removeTimeSchedule(String allSchedule) {
        timeScheduleResult.setValue(null);
        // The full schedule string is written at order 0, then one second later es_msched is read
        // back and posted to allSchedule together with true.
        setEnergySavingScheduleFuture(0, allSchedule)
                .thenComposeAsync(this::chainFetchSchedule, CompletableFuture.delayedExecutor(1L, TimeUnit.SECONDS))
                .whenComplete(this::handleDeleteTimeScheduleResult);
    }
    
    public void deleteTimeSchedule(String allSchedule) {
        timeScheduleResult.setValue(null);
        // Runs the same write, delay and re-read as removeTimeSchedule and posts the same way.
        setEnergySavingScheduleFuture(0, allSchedule)
                .thenComposeAsync(this::chainFetchScheduleAfterDelay, CompletableFuture.delayedExecutor(1L, TimeUnit.SECONDS))
                .whenComplete(this::handleDeleteTimeScheduleUpdate);
    }
    
    // Charts
    public void loadChartData(int count, int page) {
        // A failed history read returns an empty string, which still reaches the parse step below.
        fetchEnergySavingHistoryFuture(count, page)
                .thenApply(json -> {
                    try {
                        // A fresh Gson instance parses the reply into PowerConsumptionHistory.
                        return new Gson().fromJson(json, PowerConsumptionHistory.class);
                    } catch (Exception e) {
                        Log.d("AiHome", "getChartData - JSON parsing error", e);
                        // Rethrowing sends the failure to handleChartData, which leaves chartData
                        // at its previous value.
                        throw new RuntimeException("JSON parsing error");
                    }
                })
                .whenComplete(this::handleChartData);
    }
    
    // Ethernet & Status
    public void loadEsStatus() {
        // The raw status message is posted as is; failures post an empty string.
        fetchEnergySavingStatusFuture().whenComplete(this::handleEsStatus);
    }
    
    public void loadMloMapUnit() {
        fetchMloMapUnitFuture().whenComplete(this::handleMloMapUnit);
    }
    
    public void getEthernetPortStatus() {
        // Fetch the raw port report, then narrow it to this device's entry; a JSON error in the
        // second stage makes the handler post an empty string.
        getEthernetPortStatusFuture()
                .thenCompose(this::parserEthernetPortStatusFuture)
                .whenComplete(this::handleEthernetPortStatus);
    }
    
    public void setWiFiBandConfig(boolean is6GhzSupported, String esMode) {
        // postValue lets this run off the main thread; if it and resetWiFiBandConfig post before
        // the main thread runs, observers may receive only the last value.
        wifiBandState.postValue(is6GhzSupported ? "1" : "0");
        // With 6 GHz supported the value is fixed to "112" regardless of esMode; otherwise esMode
        // passes through.
        wifiBandValue.postValue(is6GhzSupported ? "112" : esMode);
    }
    
    public void resetWiFiBandConfig() {
        Log.i("k99", "resetWiFiBandConfig");
        wifiBandState.postValue(null);
        wifiBandValue.postValue(null);
    }
    
    public void setTimerValue(int value) {
        // setValue here and in resetTimer requires the main thread.
        timerValue.setValue(value);
    }
    
    public void resetTimer() {
        timerValue.setValue(null);
    }
    
    // Advanced Settings
    public LiveData<Boolean> getAdvancedSettings() { return advancedSettings; }
    
    public void setAdvancedSettings(String jsonData) {
        advancedSettings.setValue(null);
        // Advanced settings travel through the same schedule write at order 0 as the deletions do.
        setEnergySavingScheduleFuture(0, jsonData)
                .whenComplete(this::handleSetAdvancedSettings);
    }
    
    // Animation Preferences
    public boolean isAnimationShown(String mac) {
        // Defaults to false, so a MAC never marked counts as not shown; a null mac becomes the key
        // "ES_null".
        return prefs.getBoolean("ES_" + mac, false);
    }
    
    public void markAnimationShown(String mac) {
        Log.i("AiHome", "EnergySavingViewModel: markAnimationShown for " + mac);
        // apply writes to disk asynchronously, but later reads in this process already see the new
        // value.
        prefs.edit().putBoolean("ES_" + mac, true).apply();
    }
    
    public void clearAnimationShown(String mac) {
        prefs.edit().remove("ES_" + mac).apply();
    }

    
    // Getters
    public MutableLiveData<Boolean> getEcoAIStartResult() { return ecoAIStartResult; }
    public MutableLiveData<Boolean> getEnergySavingStateData() { return energySavingState; }
    public MutableLiveData<Boolean> getEsModeResult() { return esModeResult; }
    public MutableLiveData<Boolean> getEsScheduleModeResult() { return esScheduleModeResult; }
    public LiveData<String> getAllSchedule() { return allSchedule; }
    public MutableLiveData<String> getTargetScheduleData() { return targetScheduleData; }
    public MutableLiveData<PowerConsumptionHistory> getChartData() { return chartData; }
    public MutableLiveData<Boolean> getTimeScheduleResult() { return timeScheduleResult; }
    public MutableLiveData<String> getEthernetPortStatusData() { return ethernetPortStatus; }
    public MutableLiveData<String> getWiFiBandState() { return wifiBandState; }
    public MutableLiveData<String> getWiFiBandValue() { return wifiBandValue; }
    public MutableLiveData<String> getEsStatus() { return esStatus; }
    public MutableLiveData<Integer> getMloMapUnit() { return mloMapUnit; }
    public MutableLiveData<Integer> getTimerValue() { return timerValue; }

    /**
     * Clears only the five operation-result holders; loaded data such as schedules, status, chart,
     * Wi-Fi band, MLO unit and timer keep their values.
     */
    public void resetState() {
        ecoAIStartResult.setValue(null);
        esModeResult.setValue(null);
        esScheduleModeResult.setValue(null);
        timeScheduleResult.setValue(null);
        advancedSettings.setValue(null);
        Log.d("AiHome", "EnergySavingViewModel reset called");
    }
    
    // Private Logic (Futures)
    private CompletableFuture<Boolean> ecoAIStartFuture() {
        // Makes no device call: it waits four seconds and resolves true, even when the sleep is
        // interrupted.
        return CompletableFuture.supplyAsync(() -> {
            try { Thread.sleep(4000); } catch (InterruptedException e) { Log.d("AiHome", "ecoAIStartFuture: Interrupted", e); }
            return true;
        });
    }
    
    private CompletableFuture<Boolean> fetchEnergySavingStateFuture() {
        return CompletableFuture.supplyAsync(this::fetchEnergySavingState);
    }
    
    private Boolean fetchEnergySavingState() {
        if (device == null) throw new RuntimeException("ASDevice object is null");
        ASCommit commit = new ASCommit();
        // Only the call's success is turned into the Boolean; the reply in commit is not examined.
        if (!device.getEnergySavingState(commit)) {
            Log.d("AiHome", "EnergySavingViewModel: getEnergySavingState failed.");
            return false;
        }
        return true;
    }
    
    private CompletableFuture<Boolean> setEnergySavingOnOffFuture(boolean on) {
        return CompletableFuture.supplyAsync(() -> setEnergySavingOnOff(on));
    }
    
    private Boolean setEnergySavingOnOff(boolean on) {
        if (device == null) throw new RuntimeException("ASDevice object is null");
        // Throwing instead of returning false is what stops the thenCompose chains in setEsMode.
        if (!device.setEnergySavingOnOff(new ASCommit(), on)) {
            throw new RuntimeException("EnergySavingViewModel: setEnergySavingOnOff failed.");
        }
        return true;
    }
    
    private CompletableFuture<Boolean> setEnergySavingScheduleOnOffFuture(boolean on) {
        return CompletableFuture.supplyAsync(() -> setEnergySavingScheduleOnOff(on));
    }
    
    private Boolean setEnergySavingScheduleOnOff(boolean on) {
        if (device == null) throw new RuntimeException("ASDevice object is null");
        if (!device.setEnergySavingScheduleOnOff(new ASCommit(), on)) {
            throw new RuntimeException("EnergySavingViewModel: setEnergySavingScheduleOnOff failed.");
        }
        return true;
    }
    
    private CompletableFuture<Boolean> setEnergySavingScheduleFuture(int order, String scheduleData) {
        return CompletableFuture.supplyAsync(() -> setEnergySavingSchedule(order, scheduleData));
    }
    
    private Boolean setEnergySavingSchedule(int order, String scheduleData) {
        if (device == null) throw new RuntimeException("ASDevice object is null");
        if (!device.setEnergySavingSchedule(new ASCommit(), order, scheduleData)) {
            throw new RuntimeException("EnergySavingViewModel: setEnergySavingSchedule failed.");
        }
        return true;
    }
    
    private CompletableFuture<String> fetchEnergySavingScheduleFuture(int order) {
        return CompletableFuture.supplyAsync(() -> fetchEnergySavingSchedule(order));
    }
    
    private String fetchEnergySavingSchedule(int order) {
        if (device == null) throw new RuntimeException("ASDevice object is null");
        ASCommit commit = new ASCommit();
        // A failed device read returns an empty string instead of throwing, so the handler posts
        // "" rather than null.
        if (!device.getEnergySavingSchedule(commit, order)) {
            Log.d("AiHome", "EnergySavingViewModel: getEnergySavingSchedule failed.");
            return "";
        }
        String result = commit.message;
        try {
            JSONObject jObj = new JSONObject(result);
            // optString yields an empty string when the key is absent.
            return jObj.optString("esm_sched_items", "");
        } catch (JSONException e) {
            Log.d("AiHome", "EnergySavingViewModel: getEnergySavingSchedule JSONException.", e);
        }
        return "";
    }
    
    private CompletableFuture<String> fetchMschedSchedule() {
        return CompletableFuture.supplyAsync(this::fetchMsched);
    }
    
    private String fetchMsched() {
        if (device == null) throw new RuntimeException("ASDevice object is null");
        ASCommit commit = new ASCommit();
        // Same device read as fetchEnergySavingSchedule, fixed to order 0 but extracting es_msched
        // instead of esm_sched_items.
        if (!device.getEnergySavingSchedule(commit, 0)) {
            Log.d("AiHome", "EnergySavingViewModel: getEnergySavingSchedule failed.");
            return "";
        }
        String result = commit.message;
        try {
            JSONObject jObj = new JSONObject(result);
            return jObj.optString("es_msched", "");
        } catch (JSONException e) {
            Log.d("AiHome", "EnergySavingViewModel: getEnergySavingSchedule JSONException.", e);
        }
        return "";
    }
    
    private CompletableFuture<String> fetchEnergySavingHistoryFuture(int count, int page) {
        return CompletableFuture.supplyAsync(() -> fetchEnergySavingHistory(count, page));
    }
    
    private String fetchEnergySavingHistory(int count, int page) {
        if (device == null) throw new RuntimeException("ASDevice object is null");
        ASCommit commit = new ASCommit();
        if (!device.getEnergySavingHistory(commit, count, page)) {
            Log.d("AiHome", "EnergySavingViewModel: getEnergySavingHistory failed.");
            return "";
        }
        return commit.message;
    }
    
    private CompletableFuture<String> fetchEnergySavingStatusFuture() {
        return CompletableFuture.supplyAsync(this::fetchEnergySavingStatus);
    }
    
    private String fetchEnergySavingStatus() {
        if (device == null) throw new RuntimeException("ASDevice object is null");
        ASCommit commit = new ASCommit();
        if (!device.getEnergySavingStatus(commit)) {
            Log.d("AiHome", "EnergySavingViewModel: getEnergySavingStatus failed.");
            return "";
        }
        return commit.message;
    }
    
    private CompletableFuture<Integer> fetchMloMapUnitFuture() {
        return CompletableFuture.supplyAsync(this::fetchMloMapUnit);
    }
    
    private Integer fetchMloMapUnit() {
        int result = -1;
        if (device == null) throw new RuntimeException("ASDevice object is null");
        
        // An mloSupport of 0 skips the NVRAM read and yields -1.
        if (device.mloSupport == 0) {
            Log.d("AiHome", "EnergySavingViewModel: getMLOMapUnitFuture - MLO not supported. Skip.");
            return result;
        } else {
            String nvram = device.getNVRAM("mlo_map_unit");
            if (nvram == null) {
                Log.d("AiHome", "EnergySavingViewModel: getMLOMapUnitFuture - getNVRAM returned null.");
                return result;
            } else {
                try {
                    JSONObject jObj = new JSONObject(nvram);
                    // The NVRAM value is parsed as a JSON object holding mlo_map_unit; for
                    // {"mlo_map_unit":"3"} the result is 3.
                    String mloMapUnitStr = jObj.optString("mlo_map_unit", "");
                    Log.i("AiHome", "EnergySavingViewModel: getMLOMapUnitFuture - mlo_map_unit: " + mloMapUnitStr);
                    // A missing key gives "", which makes parseInt throw; the catch below turns
                    // that into -1.
                    return Integer.parseInt(mloMapUnitStr);
                } catch (Exception e) {
                    Log.d("AiHome", "EnergySavingViewModel: getMLOMapUnitFuture - JSONException.", e);
                }
            }
        }
        return result;
    }
    
    // Futures for Ethernet
    private CompletableFuture<String> getEthernetPortStatusFuture() {
        return CompletableFuture.supplyAsync(this::fetchEthernetPortStatus);
    }

    private String fetchEthernetPortStatus() {
        if (device == null) throw new RuntimeException("ASDevice object is null");
        
        // Devices whose newPhymapDefaultSupport is below 1 get an empty string, which the parser
        // stage passes through unchanged.
        if (device.newPhymapDefaultSupport < 1) {
            Log.d("AiHome", "EnergySavingViewModel: getEthernetPortStatusFuture failed. asDevice.new_phymap_default_support < 1");
            return "";
        }
        
        ASCommit commit = new ASCommit();
        if (!device.getEthernetPortStatus(commit, device.deviceKey)) {
            Log.d("AiHome", "EnergySavingViewModel: getEthernetPortStatusFuture failed. asDevice.getEthernetPortStatus failed");
            return "";
        }
        
        return commit.message;
    }

    private CompletableFuture<String> parserEthernetPortStatusFuture(String data) {
        return CompletableFuture.supplyAsync(() -> parserEthernetPortStatus(data));
    }

    private String parserEthernetPortStatus(String data) {
        String result = "";
        // Empty input yields empty output, so unsupported devices post "" rather than failing.
        if (data.isEmpty()) return result;
        try {
            JSONObject jObj = new JSONObject(data);
            JSONObject portInfo = jObj.getJSONObject("port_info");
            // Picks the entry keyed by this device's deviceKey; for {"port_info":{"K":{...}}} and
            // deviceKey "K" it returns the inner object as text.
            result = portInfo.getJSONObject(device.deviceKey).toString();
        } catch (JSONException e) {
            throw new RuntimeException("parserEthernetPortStatusFuture JSONException", e);
        }
        return result;
    }
    
    private CompletableFuture<Boolean> restartServiceFuture() {
        return CompletableFuture.supplyAsync(this::restartService);
    }
    
    private Boolean restartService() {
        if (device == null) throw new RuntimeException("ASDevice object is null");
        // The Boolean is returned, but the chain callers ignore it, so a false restart still
        // proceeds to the state read.
        return device.restartEnergySavingService(new ASCommit());
    }
    
    /**
     * On success the re-read es_msched string replaces allSchedule as well as reporting true.
     */
    private void handleDeleteTimeScheduleResult(String s, Throwable t) {
        if (t != null) {
            Log.d("AiHome", "EnergySavingViewModel: deleteESTimeSchedule failed.", t);
            timeScheduleResult.postValue(false);
        } else {
            timeScheduleResult.postValue(true);
            allSchedule.postValue(s);
        }
    }

    // Pipeline Logic
    private void handleEcoAIStart(Boolean success, Throwable throwable) {
        // No failure branch: an exception leaves success null, the same value startEcoAI cleared
        // to.
        ecoAIStartResult.postValue(success);
    }

    private void handleEnergySavingState(Boolean isOn, Throwable throwable) {
        // On an exception isOn is null, so observers see the cleared value again.
        energySavingState.postValue(isOn);
    }

    private void handleDeleteTimeScheduleUpdate(String s, Throwable throwable) {
        if (throwable != null) {
            Log.d("AiHome", "EnergySavingViewModel: deleteESTimeSchedule failed.", throwable);
            timeScheduleResult.postValue(false);
        } else {
            timeScheduleResult.postValue(true);
            allSchedule.postValue(s);
        }
    }

    private void handleAllSchedule(String schedule, Throwable throwable) {
        if (throwable != null) {
            Log.d("AiHome", "EnergySavingViewModel: getAllSchedule failed.", throwable);
        }
        // Posted even after a failure, in which case schedule is null.
        allSchedule.postValue(schedule);
    }

    private void handleTargetScheduleData(String s, Throwable t) {
        if (t != null) {
            Log.d("AiHome", "EnergySavingViewModel: getTargetScheduleData failed.", t);
        }
        targetScheduleData.postValue(s);
    }

    /**
     * Nothing is posted on failure, so the chart keeps showing the last successful page.
     */
    private void handleChartData(PowerConsumptionHistory history, Throwable throwable) {
        if (throwable != null) {
            Log.d("AiHome", "EnergySavingViewModel: getChartData failed.", throwable);
        } else {
            chartData.postValue(history);
        }
    }

    private void handleEsStatus(String s, Throwable throwable) {
        if (throwable != null) {
            Log.d("AiHome", "EnergySavingViewModel: getESStatus failed.", throwable);
            s = "";
        }
        esStatus.postValue(s);
    }

    private void handleMloMapUnit(Integer res, Throwable throwable) {
        if (throwable != null) {
            Log.d("AiHome", "EnergySavingViewModel: getMLOMapUnit failed.", throwable);
            res = -1;
        }
        mloMapUnit.postValue(res);
    }

    private void handleSetAdvancedSettings(Boolean res, Throwable t) {
        if (t != null) {
            Log.d("AiHome", "EnergySavingViewModel: setESAdvancedSettings failed.", t);
            advancedSettings.postValue(false);
        } else {
            advancedSettings.postValue(true);
        }
    }

    /**
     * The switch result is discarded; this stage runs only when the switch succeeded, since a
     * throw skips it.
     */
    private CompletionStage<Boolean> chainRestartService(Boolean res) {
        return restartServiceFuture();
    }

    private CompletionStage<Boolean> chainFetchEnergySavingState(Boolean res) {
        return fetchEnergySavingStateFuture();
    }

    private void handleSetEsMode(Boolean res, Throwable t) {
        if (t != null) {
            Log.d("AiHome", "EnergySavingViewModel: setESMode failed.", t);
            res = false;
        }
        esModeResult.postValue(res);
    }

    private CompletionStage<Boolean> chainRestartServiceAfterSchedule(Boolean res) {
        return restartServiceFuture();
    }

    private CompletionStage<Boolean> chainFetchEnergySavingStateAlt(Boolean res) {
        return fetchEnergySavingStateFuture();
    }

    private void handleSetEsScheduleMode(Boolean res, Throwable t) {
        if (t != null) {
            Log.d("AiHome", "EnergySavingViewModel: setESScheduleMode failed.", t);
            res = false;
        }
        esScheduleModeResult.postValue(res);
    }

    /**
     * Ignores the enable result; the schedule write starts only once schedule mode was enabled
     * without a throw.
     */
    private CompletionStage<Boolean> chainSetSchedule(int order, String scheduleData, Boolean res) {
        return setEnergySavingScheduleFuture(order, scheduleData);
    }

    private void handleSetTimeSchedule(Boolean res, Throwable t) {
        if (t != null) {
            Log.d("AiHome", "EnergySavingViewModel: setESTimeSchedule failed.", t);
            timeScheduleResult.postValue(false);
        } else {
            timeScheduleResult.postValue(true);
        }
    }

    /**
     * Ignores the write result and re-reads es_msched.
     */
    private CompletionStage<String> chainFetchSchedule(Boolean res) {
        return fetchMschedSchedule();
    }

    private CompletionStage<String> chainFetchScheduleAfterDelay(Boolean res) {
        return fetchMschedSchedule();
    }

    private void handleEthernetPortStatus(String s, Throwable t) {
        if (t != null) {
            Log.e("AiHome", "QISWiFiGetViewModel: getEthernetPortStatus failed", t);
            ethernetPortStatus.postValue("");
        } else {
            ethernetPortStatus.postValue(s);
        }
    }
    
    /**
     * Must be called before any load or set method; otherwise each device-backed worker throws and
     * its handler posts the failure value.
     */
    public void referenceASDevice(ASDevice router) { this.device = router; }
}
