/*
 * ViewModel that runs LED and night-mode commands on background threads through CompletableFuture
 * and publishes the results through LiveData. Two handlers are injected by setter: one whose
 * results feed nightMode and one feeding systemLed. Their async query and apply methods return
 * silently if the matching handler is unset. Each command builds a fresh ASCommit, runs the
 * handler, and posts commit.result. The system-wide LED and night-mode changes build their
 * handlers internally. The two refresh methods query the engine's current device and turn its JSON
 * reply into an effect enum or a localized sentence.
 */
package com.teltario.aihome.device.led;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.teltario.aihome.R;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class LedViewModel extends AndroidViewModel {
    /**
     * These fields are updated from background threads via postValue(...), not only from the main thread.
     */
    private final MutableLiveData<Integer> systemLed = new MutableLiveData<>();

    /**
     * Receives commit.result from both the ledDevice calls and applyNightMode, so both paths share
     * one observer.
     */
    private final MutableLiveData<Integer> nightMode = new MutableLiveData<>();

    /**
     * Holds the localized next-schedule sentence, or an empty string when the query fails or the
     * weekday is not recognized.
     */
    private final MutableLiveData<String> nextSchedule = new MutableLiveData<>();

    /**
     * Holds the active schedule effect: LED_NONE whenever nothing is active, the device lacks
     * schedule support, or the reply cannot be parsed.
     */
    private final MutableLiveData<LedEffect> effect = new MutableLiveData<>();

    /**
     * Its query and apply results feed nightMode; it stays null until setLedDevice is called.
     */
    private LedDevice ledDevice;

    /**
     * Its results feed systemLed; it stays null until setCentralLedDevice is called.
     */
    private LedDevice centralLedDevice;

    public LedViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<LedEffect> getEffect() {
        return effect;
    }

    public MutableLiveData<String> getNextSchedule() {
        return nextSchedule;
    }

    public void queryLedDeviceAsync() {
        if (ledDevice == null) {
            return;
        }
        // The future is not kept, so the caller cannot wait for the task or observe its
        // exceptions.
        CompletableFuture.runAsync(() -> queryLedDevice());
    }

    public LiveData<Integer> getNightMode() {
        return nightMode;
    }

    public void queryCentralLedAsync() {
        if (centralLedDevice == null) {
            return;
        }
        CompletableFuture.runAsync(() -> queryCentralLed());
    }

    public LiveData<Integer> getSystemLed() {
        return systemLed;
    }

    private void queryLedDevice() {
        ASCommit commit = new ASCommit();
        ledDevice.queryLed(commit);
        // The boolean returned by queryLed is ignored; observers get commit.result whether or not
        // the call succeeded.
        nightMode.postValue(commit.result);
    }

    private void queryCentralLed() {
        ASCommit commit = new ASCommit();
        centralLedDevice.queryLed(commit);
        systemLed.postValue(commit.result);
    }

    private void applyLedDevice(boolean activate) {
        ASCommit commit = new ASCommit();
        ledDevice.applyLed(commit, activate);
        nightMode.postValue(commit.result);
    }

    private void applyCentralLed(boolean activate) {
        ASCommit commit = new ASCommit();
        centralLedDevice.applyLed(commit, activate);
        systemLed.postValue(commit.result);
    }

    public void setCentralLedDevice(LedDevice device) {
        this.centralLedDevice = device;
    }

    public void applyLedDeviceAsync(boolean activate) {
        if (ledDevice == null) {
            return;
        }
        CompletableFuture.runAsync(() -> applyLedDevice(activate));
    }

    public void applyCentralLedAsync(boolean activate) {
        if (centralLedDevice == null) {
            return;
        }
        CompletableFuture.runAsync(() -> applyCentralLed(activate));
    }

    public void setLedDevice(LedDevice localLedDevice) {
        this.ledDevice = localLedDevice;
    }

    public void applySystemLedAsync(ASDevice master, boolean activate) {
        // nodeList is copied before the task starts, so later changes to the master's list do not
        // affect this run.
        List remotes = new ArrayList(master.nodeList);
        CompletableFuture.runAsync(() -> applySystemLed(remotes, master, activate));
    }

    /**
     * Each remote gets a factory marked blocked, so a remote that is not the master object gets a
     * handler only through bit 4 or bit 2; the master's ledCtrlRestricted becomes skipOthers.
     * Remotes already in the requested state are skipped, and the master's system LED is switched
     * last.
     */
    private void applySystemLed(List remotes, ASDevice master, boolean activate) {
        try {
            for (Object obj : remotes) {
                ASDevice remote = (ASDevice) obj;
                LedDeviceFactory factory = new LedDeviceFactory(master, remote, master.ledCtrlRestricted);
                factory.setBlocked(true);
                LedDevice device = factory.createLedDevice();
                if (device == null) {
                    continue;
                }
                // bind receives the master as the device and the remote as the master. So
                // GeneralRE and LyraRe send through the master's setReLed, while the request body
                // and isOn state come from the remote.
                device.bind(master, remote);
                if (device.isOn() == activate) {
                    continue;
                }
                ASCommit commit = new ASCommit();
                // Per-remote results are discarded; only the final system call reaches systemLed.
                device.applyLed(commit, activate);
            }
            SystemLedCtrl device = new SystemLedCtrl();
            device.bind(master, master);
            ASCommit commit = new ASCommit();
            device.applyLed(commit, activate);
            this.systemLed.postValue(commit.result);
        } catch (Exception ex) {
            Log.e("AiHome", "LedViewModel - setSystemLed Exception:", ex);
        }
    }

    public void applyNightModeAsync(ASDevice master, boolean activate) {
        CompletableFuture.runAsync(() -> applyNightMode(master, activate));
    }

    /**
     * Only the master is switched here, through setSystemNightMode; nodes are not visited
     * individually as they are in applySystemLed.
     */
    private void applyNightMode(ASDevice master, boolean activate) {
        SystemNightModeCtrl modeCtrl = new SystemNightModeCtrl();
        modeCtrl.bind(master, master);
        ASCommit commit = new ASCommit();
        modeCtrl.applyLed(commit, activate);
        nightMode.postValue(commit.result);
    }

    public void refreshEffect() {
        ASDevice current = AiHomeEngine.getInstance().currentDevice;
        // If all four schedule kinds report a support value of zero or less, there is nothing to
        // query, so LED_NONE is posted without a request.
        if (current.ledOffSchedSupport <= 0 &&
                current.ledNightSchedSupport <= 0 &&
                current.auraOffSchedSupport <= 0 &&
                current.auraNightSchedSupport <= 0) {
            effect.postValue(LedEffect.LED_NONE);
            return;
        }
        // The same commit object is captured by both lambdas, so the callback reads commit.message
        // from the object the query received.
        ASCommit commit = new ASCommit();
        CompletableFuture.supplyAsync(() -> current.getLedActiveMode(commit))
                .whenComplete((result, error) -> onLedModeLoaded(commit, result, error));
    }

    /**
     * The flags are tested in a fixed priority order: LED off, LED night, aura off, aura night.
     * Only the exact string "1" counts, and missing keys read as "". For example, led_night and
     * aura_off both set to "1" yields LED_NIGHT.
     */
    private void onLedModeLoaded(ASCommit commit, Boolean result, Throwable error) {
        if (!result) {
            effect.postValue(LedEffect.LED_NONE);
            return;
        }
        try {
            // A parse error in commit.message is caught below and posts LED_NONE, so observers
            // always get a value.
            JSONObject jsonObject = new JSONObject(commit.message);
            String ledOffActive = jsonObject.optString("led_off_sched_in_effect", "");
            String ledNightActive = jsonObject.optString("led_night_sched_in_effect", "");
            String auraOffActive = jsonObject.optString("aura_off_sched_in_effect", "");
            String auraNightActive = jsonObject.optString("aura_night_sched_in_effect", "");
            if (ledOffActive.equals("1")) {
                effect.postValue(LedEffect.LED_OFF);
                return;
            }
            if (ledNightActive.equals("1")) {
                effect.postValue(LedEffect.LED_NIGHT);
                return;
            }
            if (auraOffActive.equals("1")) {
                effect.postValue(LedEffect.AURA_OFF);
                return;
            }
            if (auraNightActive.equals("1")) {
                effect.postValue(LedEffect.AURA_NIGHT);
                return;
            }
            effect.postValue(LedEffect.LED_NONE);
        } catch (JSONException ex) {
            Log.e("AiHome", "LedViewModel - getCurrentLedActiveMode Exception:", ex);
            effect.postValue(LedEffect.LED_NONE);
        }
    }

    public void refreshNextSchedule() {
        ASCommit commit = new ASCommit();
        // Unlike refreshEffect, no support check runs first, so the query is always sent.
        CompletableFuture.supplyAsync(() -> AiHomeEngine.getInstance().currentDevice.getLedNextSchedule(commit))
                .whenComplete((result, error) -> onNextScheduleLoaded(commit, result, error));
    }

    private void onNextScheduleLoaded(ASCommit commit, Boolean result, Throwable error) {
        if (!result) {
            nextSchedule.postValue("");
            return;
        }
        try {
            JSONObject response = new JSONObject(commit.message);
            // getJSONObject throws if the key is missing. That exception reaches the general
            // catch, which posts nothing.
            JSONObject jsonObject = response.getJSONObject("get_led_aura_next_sched");
            String type = jsonObject.optString("sched_type", "");
            String day = jsonObject.optString("next_wday", "");
            String hour = jsonObject.optString("next_hour", "");
            String minute = jsonObject.optString("next_minute", "");
            String deviceTitle = "";
            // An unknown sched_type leaves deviceTitle empty, but the sentence is still built.
            if (type.equals("led")) {
                deviceTitle = getApplication().getString(R.string.led_device_led);
            } else if (type.equals("led_night")) {
                deviceTitle = getApplication().getString(R.string.led_device_led_night);
            } else if (type.equals("aura")) {
                deviceTitle = getApplication().getString(R.string.led_device_aura);
            } else if (type.equals("aura_night")) {
                deviceTitle = getApplication().getString(R.string.led_device_aura_night);
            }
            DayOfWeek nextDay = null;
            // next_wday counts from 0 for Sunday to 6 for Saturday; any other value, including a
            // missing one, posts an empty string.
            switch (day) {
                case "0":
                    nextDay = DayOfWeek.SUNDAY;
                    break;
                case "1":
                    nextDay = DayOfWeek.MONDAY;
                    break;
                case "2":
                    nextDay = DayOfWeek.TUESDAY;
                    break;
                case "3":
                    nextDay = DayOfWeek.WEDNESDAY;
                    break;
                case "4":
                    nextDay = DayOfWeek.THURSDAY;
                    break;
                case "5":
                    nextDay = DayOfWeek.FRIDAY;
                    break;
                case "6":
                    nextDay = DayOfWeek.SATURDAY;
                    break;
            }
            if (nextDay == null) {
                nextSchedule.postValue("");
                return;
            }

            // An hour of "24" becomes midnight because LocalTime.of accepts only 0 to 23.
            if (hour.equals("24")) {
                hour = "0";
            }

            // A non-numeric or out-of-range hour or minute throws here and goes to the catch.
            LocalTime time = LocalTime.of(Integer.parseInt(hour), Integer.parseInt(minute));
            // with(nextDay) moves within the current Monday-to-Sunday week, so the date may be in
            // the past; only the weekday name and time appear in the output.
            LocalDateTime localDateTime = LocalDateTime.of(LocalDate.now().with(nextDay), time);
            // Example: next_wday "3", next_hour "13" and next_minute "5" format as "Wednesday 1:05
            // PM" under an English locale.
            String formattedDateAndTime = localDateTime.format(DateTimeFormatter.ofPattern("EEEE h:mm a", AppUtil.getSavedLocale(getApplication())));
            // The placeholders %1$@ and %2$@ are replaced as literal text, not through
            // String.format.
            String context = getApplication().getString(R.string.led_last_devices).replace("%1$@", deviceTitle).replace("%2$@", formattedDateAndTime);
            nextSchedule.postValue(context);
        } catch (Exception ex) {
            Log.e("AiHome", "LedViewModel - getLEDNextSchedule Exception:", ex);
        }
    }

    /**
     * The constants after LED_NONE follow the priority order that onLedModeLoaded tests, and
     * LED_NONE is the fallback.
     */
    public enum LedEffect {
        LED_NONE,
        LED_OFF,
        LED_NIGHT,
        AURA_OFF,
        AURA_NIGHT
    }
}
