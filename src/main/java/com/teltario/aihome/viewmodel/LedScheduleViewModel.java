/*
 * Sends LED schedule, enable and auto-mode commands to a router device and reads its LED state,
 * each on a background task started with CompletableFuture.supplyAsync. referenceASDevice must be
 * called first, because every worker throws RouterNullException while no device is set. Only the
 * enable, auto-mode, enabled-state and schedule calls pass their outcome to the single shared
 * resultLiveData; the other calls run without reporting back. Because all reports share one
 * LiveData, an observer cannot tell which request a value came from.
 */
package com.teltario.aihome.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.aihome.RouterNullException;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;

import java.util.concurrent.CompletableFuture;

public class LedScheduleViewModel extends ViewModel {

    /**
     * Written with postValue from completion callbacks on pool threads; if two results post before
     * the main thread dispatches, observers receive only the later one.
     */
    private final MutableLiveData<Boolean> resultLiveData = new MutableLiveData<>();
    /**
     * Set by referenceASDevice and read on background threads; each worker checks it for null when
     * the task runs, not when the request is made.
     */
    private ASDevice asDevice;

    // Posts the LED schedule query result
    private void publishScheduleResult(Boolean result, Throwable throwable) {
        // On failure the result is null, so a failed request posts null. For example,
        // fetchLedScheduleState called before referenceASDevice logs the RouterNullException and
        // then posts null.
        if (throwable != null) {
            Log.e("AiHome", "LedScheduleViewModel", throwable);
        }
        resultLiveData.postValue(result);
    }

    // Sets the LED on-time
    private Boolean setLedOnTime(String scheduleValue) {
        if (asDevice == null) throw new RouterNullException();
        ASCommit commit = new ASCommit();
        // Passes the device's current auraNightSchedEnabled flag unchanged, so only the on-time
        // string is new.
        return asDevice.setLedOnTime(commit, asDevice.auraNightSchedEnabled, scheduleValue);
    }

    // Sets the LED off-time
    private Boolean setLedOffTime(String scheduleValue) {
        if (asDevice == null) throw new RouterNullException();
        ASCommit commit = new ASCommit();
        // Sends the device's current auraSchedEnabled flag along with the new off-time string.
        return asDevice.setLedOffTime(commit, asDevice.auraSchedEnabled, scheduleValue);
    }

    // Sets the LED enabled state
    private Boolean setLedEnabled(boolean enable, String scheduleValue) {
        if (asDevice == null) throw new RouterNullException();
        ASCommit commit = new ASCommit();
        return asDevice.setLedEnabled(commit, enable, scheduleValue);
    }

    // Posts the result of setting the LED enabled state
    private void publishEnabledResult(Boolean result, Throwable throwable) {
        if (throwable != null) {
            Log.e("AiHome", "LedScheduleViewModel", throwable);
        }
        resultLiveData.postValue(result);
    }

    // Sets the LED repeat days with the current enabled state
    private Boolean setLedRepeatDays(String repeatValue) {
        if (asDevice == null) throw new RouterNullException();
        ASCommit commit = new ASCommit();
        // Reuses setLedEnabled with the device's stored ledNightSchedEnabled, so the enable state
        // stays as cached and only the repeat-day string changes.
        return asDevice.setLedEnabled(commit, asDevice.ledNightSchedEnabled, repeatValue);
    }

    // Enables or disables the LED auto-mode
    private Boolean setLedAutoMode(boolean enabled, String modeValue) {
        if (asDevice == null) throw new RouterNullException();
        ASCommit commit = new ASCommit();
        return asDevice.setLedAutoMode(commit, enabled, modeValue);
    }

    // Posts the auto-mode result
    private void publishAutoModeResult(Boolean result, Throwable throwable) {
        if (throwable != null) {
            Log.e("AiHome", "LedScheduleViewModel", throwable);
        }
        resultLiveData.postValue(result);
    }

    // Sets the LED weekdays with the current auto-mode state
    private Boolean setLedWeekdays(String scheduleValue) {
        if (asDevice == null) throw new RouterNullException();
        ASCommit commit = new ASCommit();
        // Reuses setLedAutoMode with the stored ledSchedEnabled, so only the weekday string
        // changes.
        return asDevice.setLedAutoMode(commit, asDevice.ledSchedEnabled, scheduleValue);
    }

    // Queries the LED capability
    private Boolean queryLedCapability() {
        if (asDevice == null) throw new RouterNullException();
        ASCommit commit = new ASCommit();
        return asDevice.getLedCapability(commit);
    }

    // Queries the LED timer state
    private Boolean queryLedTimerState() {
        if (asDevice == null) throw new RouterNullException();
        ASCommit commit = new ASCommit();
        return asDevice.getLedTimerState(commit);
    }

    // Queries the LED enabled state
    private Boolean queryLedEnabled() {
        if (asDevice == null) throw new RouterNullException();
        ASCommit commit = new ASCommit();
        return asDevice.getLedEnabled(commit);
    }

    // Posts the LED enabled state query result
    private void publishEnabledState(Boolean result, Throwable throwable) {
        if (throwable != null) {
            Log.e("AiHome", "LedScheduleViewModel", throwable);
        }
        resultLiveData.postValue(result);
    }

    // Queries the LED schedule data
    private Boolean queryLedSchedule() {
        if (asDevice == null) throw new RouterNullException();
        ASCommit commit = new ASCommit();
        return asDevice.getLedSchedule(commit);
    }

    public void submitLedOnTime(String time) {
        // The future is discarded, so neither the returned Boolean nor a thrown
        // RouterNullException is observed or posted.
        CompletableFuture.supplyAsync(() -> setLedOnTime(time));
    }

    public void submitLedOffTime(String time) {
        CompletableFuture.supplyAsync(() -> setLedOffTime(time));
    }

    public void submitLedRepeatDays(String days) {
        CompletableFuture.supplyAsync(() -> setLedRepeatDays(days));
    }

    public void submitLedEnabled(boolean enable, String scheduleData) {
        // whenComplete runs after the worker ends, on success or failure, so each call posts
        // exactly one value: the Boolean, or null on exception.
        CompletableFuture.supplyAsync(() -> setLedEnabled(enable, scheduleData))
                .whenComplete(this::publishEnabledResult);
    }

    public void submitLedWeekdays(String weekdays) {
        CompletableFuture.supplyAsync(() -> setLedWeekdays(weekdays));
    }

    public void submitLedAutoMode(boolean enable, String scheduleData) {
        CompletableFuture.supplyAsync(() -> setLedAutoMode(enable, scheduleData))
                .whenComplete(this::publishAutoModeResult);
    }

    public void fetchLedCapability() {
        // Its outcome is not posted, like the submit calls that have no whenComplete.
        CompletableFuture.supplyAsync(this::queryLedCapability);
    }

    public void fetchLedTimerState() {
        CompletableFuture.supplyAsync(this::queryLedTimerState);
    }

    public void referenceASDevice(ASDevice asDevice) {
        // Replacing the device affects later tasks and any task that has not yet read the field.
        this.asDevice = asDevice;
    }

    public MutableLiveData<Boolean> getResultLiveData() {
        return resultLiveData;
    }

    public void fetchLedEnabledState() {
        CompletableFuture.supplyAsync(this::queryLedEnabled)
                .whenComplete(this::publishEnabledState);
    }

    public void fetchLedScheduleState() {
        CompletableFuture.supplyAsync(this::queryLedSchedule)
                .whenComplete(this::publishScheduleResult);
    }
}
