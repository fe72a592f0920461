/*
 * Runs the AI energy-saving advanced settings screen. It gathers device flags and schedule data
 * through two activity-scoped view models and keeps them in one EnergySavingAdvancedSettingsState,
 * shared with an EnergySavingAdvancedSettingsDelegate that reaches the view binding through an
 * anonymous Ui. onCreate fills the state's device flags and starts the loads. onViewCreated builds
 * the delegate before registering observers, whose handlers write the state and then call delegate
 * refreshers. Saving may first show a conflict dialog, then posts the merged schedule JSON and may
 * request control; the update result closes the screen.
 */
package com.teltario.aihome.energysaving;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.databinding.FragmentEnergySavingAiAdvancedSettingBinding;
import com.teltario.aihome.util.EnergySavingTimeScheduleUtils;
import com.teltario.aihome.viewmodel.EnergySavingConflictViewModel;
import com.teltario.aihome.viewmodel.EnergySavingViewModel;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.record.EnergySavingSchedTypeRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EnergySavingAiAdvancedSettingFragment extends MainActivityBaseFragment {
    private FragmentEnergySavingAiAdvancedSettingBinding binding;
    private EnergySavingViewModel viewModel;
    private EnergySavingConflictViewModel conflictViewModel;
    private EnergySavingAdvancedSettingsDelegate delegate;
    /**
     * The raw all-schedule string from the view model, sent back unchanged as "es_msched" when
     * saving.
     */
    private String scheduleData = "";
    /**
     * Set by showLoading and cleared by hideLoading. While it is set, the save menu item and the
     * band selector do nothing.
     */
    private boolean busy = false;
    /**
     * The same object is passed to the delegate in onViewCreated, so handlers here and delegate
     * methods read and write one set of fields.
     */
    private final EnergySavingAdvancedSettingsState settingsState = new EnergySavingAdvancedSettingsState();

    /**
     * A null value is skipped. Otherwise the LED state is stored before the lock note is
     * refreshed, because updateLedLockState reads the stored value.
     */
    private void handleLedState(Boolean isOn) {
        if (isOn != null) {
            String message = "EnergySavingAiAdvancedSettingFragment: isLedOn = " + isOn;
            Log.i("AiHome", message);
            this.settingsState.ledOn = isOn;
            this.delegate.updateLedLockState();
        }
    }

    /**
     * schedType 1 marks the LED as scheduled by ES, and schedValue 1 marks WiFi as controlled; any
     * other value gives false. Each refresher runs right after the flag it reads has been written.
     */
    private void handleLedScheduleRecord(EnergySavingSchedTypeRecord schedRecord) {
        if (schedRecord != null) {
            this.settingsState.ledScheduledByEs = schedRecord.getSchedType() == 1;
            String msg = "EnergySavingAiAdvancedSettingFragment: LED schedule control by ES = " + this.settingsState.ledScheduledByEs;
            Log.i("AiHome", msg);
            this.delegate.updateLedLockState();

            this.settingsState.wifiScheduleControlled = schedRecord.getSchedValue() == 1;
            msg = "EnergySavingAiAdvancedSettingFragment: WiFi schedule control by ES = " + this.settingsState.wifiScheduleControlled;
            Log.i("AiHome", msg);
            this.delegate.updateScheduleInfo(EnergySavingAdvancedSettingsDelegate.ScreenMode.AI_ADVANCED);
        }
    }

    private void handleScheduleData(String scheduleData) {
        if (scheduleData != null) {
            String message = "EnergySavingAiAdvancedSettingFragment: Schedule data : " + scheduleData;
            Log.d("AiHome", message);
            this.scheduleData = scheduleData;
        }
    }

    /**
     * Order matters here. The items are stored so buildScheduleJson can merge into them.
     * loadSettings then sets the switches. lockLanDisable reads the LAN switch that loadSettings
     * just set. Finally updateLanDisableState shows the resulting lock. null or empty input is
     * ignored.
     */
    private void handleScheduleItemsUpdated(String scheduleItems) {
        if (scheduleItems != null && !scheduleItems.isEmpty()) {
            String message = "EnergySavingAiAdvancedSettingFragment: Schedule items updated: " + scheduleItems;
            Log.d("AiHome", message);
            this.settingsState.scheduleItems = scheduleItems;
            this.delegate.loadSettings(scheduleItems);
            this.delegate.lockLanDisable(EnergySavingAdvancedSettingsDelegate.ScreenMode.AI_ADVANCED);
            this.delegate.updateLanDisableState();
        }

    }

    /**
     * On either outcome it hides the spinner, calls resetState on the view model and pops back.
     * Only a failure adds a toast.
     */
    private void handleScheduleUpdateResult(Boolean success) {
        if (success != null) {
            this.hideLoading();
            if (success) {
                String message = "Schedule update successful, go back to list";
                Log.i("AiHome", message);
            } else {
                String message = "Schedule update failed";
                Log.e("AiHome", message);
                Toast.makeText(this.requireActivity(), 2132020641, Toast.LENGTH_SHORT).show();
            }

            this.viewModel.resetState();
            this.popBackStack();
        }

    }

    public static EnergySavingAiAdvancedSettingFragment newInstance() {
        return new EnergySavingAiAdvancedSettingFragment();
    }

    /**
     * switchThird is the LED switch, switchFirst is aura and switchSecond is LAN disable. LAN
     * disable uses a click listener, so setChecked calls from loadSettings or the lock do not open
     * its dialog.
     */
    private void bindListeners() {
        this.binding.switchThird.setOnCheckedChangeListener((btnView, isChecked) -> this.onLedCheckedChanged(btnView, isChecked));
        this.binding.switchFirst.setOnCheckedChangeListener((btnView, isChecked) -> this.onAuraCheckedChanged(btnView, isChecked));
        this.binding.layoutRowFive.setOnClickListener(view -> this.openWifiBandSelector(view));
        this.binding.switchSecond.setOnClickListener(view -> this.onLanDisableClicked(view));
    }

    private void showLoading() {
        this.busy = true;
        this.binding.progressGlow.setVisibility(View.VISIBLE);
    }

    /**
     * The spinner is shown before posting so that repeated taps are ignored while the request
     * runs.
     */
    private void saveSchedule() {
        this.showLoading();
        this.postScheduleData();
        if (this.settingsState.requestControlSupported) {
            String message = "EnergySavingTimeScheduleEditFragment: Request control by feature";
            Log.i("AiHome", message);
            boolean isWiFiOnlySetting = "0".equals(this.settingsState.wlbandAuto) && "0".equals(this.settingsState.wlband);
            // The second argument is 2 when both wlbandAuto and wlband are "0", and 1 otherwise.
            this.conflictViewModel.requestControl(1, isWiFiOnlySetting ? 2 : 1);
        }

    }

    /**
     * Sends {"esm_sched_items": object, "es_msched": scheduleData} to the view model as a string.
     * A JSON error is only logged, and nothing is sent.
     */
    private void postScheduleData() {
        JSONObject postData = new JSONObject();

        try {
            // The delegate's string is parsed again so that it nests as a JSON object rather than
            // a quoted string.
            JSONObject scheduleObject = new JSONObject(this.delegate.buildScheduleJson());
            postData.put("esm_sched_items", scheduleObject);
            postData.put("es_msched", this.scheduleData);
            String message = "EnergySavingAiAdvancedSettingFragment: Post Data: " + postData.toString();
            Log.i("AiHome", message);
            this.viewModel.setAdvancedSettings(postData.toString());
        } catch (Exception e) {
            String message = "EnergySavingAiAdvancedSettingFragment: Error creating JSON data";
            Log.e("AiHome", message, e);
        }

    }

    /**
     * Maps each Ui call to a view: switchFifth is alternate aura, switchFourth is USB, textRowOne
     * is the LED lock note, textRowFour is the schedule info, textRowFive is the band summary,
     * textHeader is the LAN note, and groupFirst and groupSecond are the aura sections. binding is
     * read at call time, so the Ui works only while the view exists.
     */
    private EnergySavingAdvancedSettingsDelegate.Ui createUi() {
        return new EnergySavingAdvancedSettingsDelegate.Ui() {
            @Override
            public boolean isLedOn() {
                return binding.switchThird.isChecked();
            }

            @Override
            public void setAuraOn(boolean on) {
                binding.switchFirst.setChecked(on);
            }

            @Override
            public void setScheduleInfoText(CharSequence text) {
                binding.textRowFour.setText(text);
            }

            @Override
            public void setUsbOn(boolean on) {
                binding.switchFourth.setChecked(on);
            }

            @Override
            public boolean isAuraAltOn() {
                return binding.switchFifth.isChecked();
            }

            @Override
            public void setLedOn(boolean on) {
                binding.switchThird.setChecked(on);
            }

            @Override
            public void setWifiBandText(int resId) {
                binding.textRowFive.setText(resId);
            }

            @Override
            public void setAuraAltSectionVisibility(int visibility) {
                binding.groupSecond.setVisibility(visibility);
            }

            @Override
            public void setLanDisableEnabled(boolean on) {
                binding.switchSecond.setEnabled(on);
            }

            @Override
            public void setLanDisableOn(boolean on) {
                binding.switchSecond.setChecked(on);
            }

            @Override
            public void setAuraSectionVisibility(int visibility) {
                binding.groupFirst.setVisibility(visibility);
            }

            @Override
            public void setLedLockText(int resId) {
                binding.textRowOne.setText(resId);
            }

            @Override
            public void setAuraAltOn(boolean on) {
                binding.switchFifth.setChecked(on);
            }

            @Override
            public boolean isUsbOn() {
                return binding.switchFourth.isChecked();
            }

            @Override
            public boolean isLanDisableOn() {
                return binding.switchSecond.isChecked();
            }

            @Override
            public void setScheduleInfoVisibility(int visibility) {
                binding.textRowFour.setVisibility(visibility);
            }

            @Override
            public void setLanDisableNoteVisibility(int visibility) {
                binding.textHeader.setVisibility(visibility);
            }

            @Override
            public void setLanDisableNoteText(int textId) {
                binding.textHeader.setText(textId);
            }

            @Override
            public void setWifiBandSummary(CharSequence summary) {
                binding.textRowFive.setText(summary);
            }

            @Override
            public void setLedLockVisibility(int visibility) {
                binding.textRowOne.setVisibility(visibility);
            }

            @Override
            public boolean isAuraOn() {
                return binding.switchFirst.isChecked();
            }
        };
    }

    /**
     * INVISIBLE rather than GONE keeps the spinner's layout space.
     */
    private void hideLoading() {
        this.busy = false;
        this.binding.progressGlow.setVisibility(View.INVISIBLE);
    }

    private void setupToolbar() {
        this.binding.toolbarBinding.title.setText(2132017483);
        this.binding.toolbarBinding.getRoot().inflateMenu(2131689494);
        this.binding.toolbarBinding.getRoot().setOnMenuItemClickListener(item -> this.onMenuItemClick(item));
    }

    private void onSaveConfirmed(DialogInterface dialog, int which) {
        this.saveSchedule();
    }

    /**
     * Only one menu id is handled. While busy, the click is consumed and nothing happens. The
     * result is true when busy or when the conflict dialog is shown, and false otherwise,
     * including after a direct save.
     */
    private boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == 2131361921) {
            if (this.busy) {
                return true;
            }
            EnergySavingAdvancedSettingsState state = this.settingsState;
            if (state.requestControlSupported) {
                // Boolean.TRUE.equals and Boolean.FALSE.equals treat a flag that has not arrived
                // (null) as no LED conflict.
                boolean ledConflict = Boolean.TRUE.equals(state.ledOn) && Boolean.FALSE.equals(this.settingsState.ledScheduledByEs);
                boolean wifiConflict = this.delegate.isWifiScheduleActive();
                if (ledConflict || wifiConflict) {
                    String separatorTemplate = this.getString(2132019209);
                    List<String> conflictedItems = new ArrayList<>();
                    if (ledConflict) {
                        conflictedItems.add("LED");
                        conflictedItems.add("Aura");
                    }

                    if (wifiConflict) {
                        conflictedItems.add("WiFi Scheduler");
                    }

                    // Example: with only an LED conflict the list is [LED, Aura]; it is joined
                    // with the separator string and replaces "%@" in the middle paragraph.
                    String joined = String.join(separatorTemplate, conflictedItems);
                    String conflictEffectMessage = this.getString(2132018560) + "\n\n" + this.getString(2132018569).replace("%@", joined) + "\n\n" + this.getString(2132018319);
                    // The positive button saves; the negative button only closes the dialog.
                    new AlertDialog.Builder(this.requireActivity()).setTitle(2132019653).setMessage(conflictEffectMessage).setPositiveButton(2132017620, (dialog, which) -> this.onSaveConfirmed(dialog, which)).setNegativeButton(2132017613, (DialogInterface.OnClickListener) null).show();
                    return true;
                }
            }

            this.saveSchedule();
        }

        return false;
    }

    /**
     * With the LED on, both aura sections are hidden. With it off, the aura section returns, and
     * the alternate section returns only when aura is off, matching loadSettings.
     */
    private void onLedCheckedChanged(CompoundButton button, boolean isOn) {
        if (isOn) {
            this.binding.groupFirst.setVisibility(View.GONE);
            this.binding.groupSecond.setVisibility(View.GONE);
        } else {
            this.binding.groupFirst.setVisibility(View.VISIBLE);
            if (!this.binding.switchFirst.isChecked()) {
                this.binding.groupSecond.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The view lifecycle owner removes these observers when the view is destroyed, so handlers
     * never touch a binding that is gone.
     */
    private void setupObservers() {
        this.viewModel.getAllSchedule().observe(this.getViewLifecycleOwner(), data -> this.handleScheduleData(data));
        this.viewModel.getTargetScheduleData().observe(this.getViewLifecycleOwner(), items -> this.handleScheduleItemsUpdated(items));
        this.viewModel.getAdvancedSettings().observe(this.getViewLifecycleOwner(), success -> this.handleScheduleUpdateResult(success));
        this.viewModel.getEthernetPortStatusData().observe(this.getViewLifecycleOwner(), portInfo -> this.handlePortInfo(portInfo));
        this.viewModel.getWiFiBandState().observe(this.getViewLifecycleOwner(), band -> this.handleWifiBandAutoConfig(band));
        this.viewModel.getWiFiBandValue().observe(this.getViewLifecycleOwner(), band -> this.handleWifiBandConfig(band));
        this.conflictViewModel.getLedState().observe(this.getViewLifecycleOwner(), ledState -> this.handleLedState(ledState));
        // Matches onCreate, which loads the schedule type only under the same condition. onCreate
        // sets this flag before any view exists.
        if (this.settingsState.requestControlSupported) {
            this.conflictViewModel.getSchedType().observe(this.getViewLifecycleOwner(), schedRecord -> this.handleLedScheduleRecord(schedRecord));
        }

    }

    /**
     * The alternate aura section is shown only while the main aura switch is off.
     */
    private void onAuraCheckedChanged(CompoundButton button, boolean isOn) {
        if (isOn) {
            this.binding.groupSecond.setVisibility(View.GONE);
        } else {
            this.binding.groupSecond.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Passes the auto flag, the current wlband and the value 2 to the selector. The selector
     * replaces the container and is added to the back stack, and the tap is ignored while busy.
     */
    private void openWifiBandSelector(View v) {
        if (!this.busy) {
            this.requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(2131362575, EnergySavingDisableWiFiBandSelectFragment2.newInstance("1".equals(this.settingsState.wlbandAuto), this.settingsState.wlband, 2), "EnergySavingDisableWiFiBandSelectFragment2")
                    .addToBackStack("EnergySavingDisableWiFiBandSelectFragment2").commit();
        }
    }

    private void onLanDisableCancelConfirmed(DialogInterface dialog, int which) {
        this.binding.switchSecond.setChecked(false);
    }

    /**
     * The switch has already toggled when this runs. If it is now on, a dialog appears whose
     * negative button turns it back off. The positive button keeps it on.
     */
    private void onLanDisableClicked(View v) {
        if (this.binding.switchSecond.isChecked()) {
            new AlertDialog.Builder(this.requireActivity()).setTitle(2132019653).setMessage(2132018506).setPositiveButton(2132018179, (DialogInterface.OnClickListener) null).setNegativeButton(2132017613, (dialog, which) -> this.onLanDisableCancelConfirmed(dialog, which)).show();
        }

        // Turning the switch off while backhaul is on locks it for the rest of this screen. A
        // switch turned off by the dialog does not reach this branch, because setChecked does not
        // call the click listener.
        if (this.settingsState.ethernetBackhaulOn && !this.binding.switchSecond.isChecked() && !this.settingsState.lanDisableLocked) {
            this.settingsState.lanDisableLocked = true;
            this.binding.switchSecond.setEnabled(false);
            this.binding.textHeader.setVisibility(View.VISIBLE);
            this.binding.textHeader.setText(2132018562);
        }

    }

    /**
     * The parsed port list becomes the "eth" value saved while LAN disable is on. null or empty
     * input leaves the previous value.
     */
    private void handlePortInfo(String portInfo) {
        if (portInfo != null && !portInfo.isEmpty()) {
            String message = "EnergySavingAiAdvancedSettingFragment: Port info JSON string: " + portInfo;
            Log.d("AiHome", message);
            this.settingsState.lanPortConfig = EnergySavingTimeScheduleUtils.getLanPortList(portInfo);
            message = "EnergySavingAiAdvancedSettingFragment: LAN port config: " + this.settingsState.lanPortConfig;
            Log.d("AiHome", message);
        }

    }

    /**
     * Stores the auto flag, then refreshes the summary and warning, both of which read it.
     */
    private void handleWifiBandAutoConfig(String config) {
        if (config != null) {
            String message = "EnergySavingAiAdvancedSettingFragment: WiFi Band Auto config: " + config;
            Log.d("AiHome", message);
            this.settingsState.wlbandAuto = config;
            this.delegate.updateWifiBandSummary();
            this.delegate.updateScheduleInfo(EnergySavingAdvancedSettingsDelegate.ScreenMode.AI_ADVANCED);
        }

    }

    /**
     * Same flow as the auto flag, for the band bitmask.
     */
    private void handleWifiBandConfig(String config) {
        if (config != null) {
            String message = "EnergySavingAiAdvancedSettingFragment: WiFi Band config: " + config;
            Log.d("AiHome", message);
            this.settingsState.wlband = config;
            this.delegate.updateWifiBandSummary();
            this.delegate.updateScheduleInfo(EnergySavingAdvancedSettingsDelegate.ScreenMode.AI_ADVANCED);
        }

    }

    /**
     * Both view models are activity-scoped, so other fragments in the activity share their data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = (EnergySavingViewModel)(new ViewModelProvider(this.requireActivity())).get(EnergySavingViewModel.class);
        this.viewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);
        this.viewModel.loadTargetSchedule(0);
        this.viewModel.loadAllSchedule();
        this.conflictViewModel = (EnergySavingConflictViewModel)(new ViewModelProvider(this.requireActivity())).get(EnergySavingConflictViewModel.class);
        this.conflictViewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);
        // Request control needs both device fields to be at least 1; for example, version 1 with
        // flag 0 gives false.
        this.settingsState.requestControlSupported = AiHomeEngine.getInstance().currentDevice.requestControlVersion >= 1 && AiHomeEngine.getInstance().currentDevice.requestControlFlagB >= 1;
        String message = "EnergySavingAiAdvancedSettingFragment: Support request control = " + this.settingsState.requestControlSupported;
        Log.i("AiHome", message);
        this.settingsState.ethernetBackhaulOn = AiHomeEngine.getInstance().currentDevice.ethernetBackhaulEnabled;
        message = new StringBuilder().append("EnergySavingAiAdvancedSettingFragment: Ethernet backhaul mode is ").append(this.settingsState.ethernetBackhaulOn ? "ON" : "OFF").toString();
        Log.i("AiHome", message);
        // Port info is fetched only when the device holds none; handlePortInfo fills the config
        // when the result arrives.
        if (AiHomeEngine.getInstance().currentDevice.lanPortInfo.isEmpty()) {
            this.viewModel.getEthernetPortStatus();
        } else {
            this.settingsState.lanPortConfig = EnergySavingTimeScheduleUtils.getLanPortList(AiHomeEngine.getInstance().currentDevice.lanPortInfo);
            message = "EnergySavingAiAdvancedSettingFragment: onCreate - LAN port config: " + this.settingsState.lanPortConfig;
            Log.d("AiHome", message);
        }

        this.conflictViewModel.loadLedState();
        if (this.settingsState.requestControlSupported) {
            this.conflictViewModel.loadSchedType();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = FragmentEnergySavingAiAdvancedSettingBinding.inflate(inflater, container, false);
        return this.binding.getRoot();
    }

    /**
     * The view models outlive this fragment, so these values are cleared to keep them from being
     * delivered again to the next observer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.viewModel.resetTargetScheduleData();
        this.viewModel.resetWiFiBandConfig();
    }

    /**
     * The delegate is created before setupObservers because every handler calls it, and after
     * inflation because the Ui reads binding.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.delegate = new EnergySavingAdvancedSettingsDelegate(this, this.createUi(), this.settingsState);
        this.setupToolbar();
        this.bindListeners();
        this.setupObservers();
    }

}
