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
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentEnergySavingTimeScheduleEditBinding;
import com.teltario.aihome.scheduleTime.TimeInterval;
import com.teltario.aihome.util.EnergySavingTimeScheduleUtils;
import com.teltario.aihome.viewmodel.EnergySavingConflictViewModel;
import com.teltario.aihome.viewmodel.EnergySavingViewModel;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.record.EnergySavingSchedTypeRecord;
import com.google.android.material.timepicker.MaterialTimePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Adds or edits one energy-saving time rule. It is in add mode unless created through
 * newInstanceWithInterval.
 */
public class EnergySavingTimeScheduleEditFragment extends MainActivityBaseFragment {

    protected int editMode = 0; // 0: Add mode, 1: Edit mode
    private FragmentEnergySavingTimeScheduleEditBinding binding;
    /**
     * These defaults must match the values restored in onAllDayChanged.
     */
    private int startHour = 22;
    private int startMinute = 0;
    private int endHour = 6;
    private int endMinute = 0;

    private EnergySavingViewModel viewModel;
    private EnergySavingConflictViewModel conflictViewModel;
    private ToggleButton[] dayButtons;

    private boolean saving = false;
    private final EnergySavingAdvancedSettingsState advancedState = new EnergySavingAdvancedSettingsState();
    private EnergySavingAdvancedSettingsDelegate advancedDelegate;
    private TimeInterval timeInterval;
    /**
     * -1 marks no index. saveSchedule refuses to post any negative index.
     */
    private int nvramIndex = -1;

    public static EnergySavingTimeScheduleEditFragment newInstance() {
        return new EnergySavingTimeScheduleEditFragment();
    }

    /**
     * Create a new instance of EnergySavingTimeScheduleEditFragment with edit mode
     *
     * @param timeInterval TimeInterval object to edit
     * @param nvramIndex NVRAM index of the schedule
     * @return New instance of EnergySavingTimeScheduleEditFragment in edit mode
     */
    public static EnergySavingTimeScheduleEditFragment newInstanceWithInterval(TimeInterval timeInterval, int nvramIndex) {
        EnergySavingTimeScheduleEditFragment fragment = new EnergySavingTimeScheduleEditFragment();
        Bundle args = new Bundle();
        args.putSerializable("time_interval", timeInterval);
        args.putInt("nvram_index", nvramIndex);
        fragment.setArguments(args);
        return fragment;
    }

    private String daysMask = "";
    private String scheduleData = "";
    private String selectedSchedule = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(EnergySavingViewModel.class);
        viewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);
        conflictViewModel = new ViewModelProvider(requireActivity()).get(EnergySavingConflictViewModel.class);
        conflictViewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);

        int requestControlFlagA = AiHomeEngine.getInstance().currentDevice.requestControlFlagA;
        int requestControlFlagB = AiHomeEngine.getInstance().currentDevice.requestControlFlagB;
        // Request control is supported only when both flags are at least 1. The sched-type load
        // and its observer depend on this.
        advancedState.requestControlSupported = (requestControlFlagA >= 1) && (requestControlFlagB >= 1);
        Log.i("AiHome", "EnergySavingSettingsFragment2: Support request control = " + advancedState.requestControlSupported);

        advancedState.ethernetBackhaulOn = AiHomeEngine.getInstance().currentDevice.ethernetBackhaulEnabled;
        Log.i("AiHome", "Ethernet backhaul mode is " + (advancedState.ethernetBackhaulOn ? "ON" : "OFF"));

        // Any arguments bundle means edit mode. A missing index falls back to 0 here, not -1.
        if (getArguments() != null) {
            editMode = 1;
            timeInterval = (TimeInterval) getArguments().getSerializable("time_interval");
            nvramIndex = getArguments().getInt("nvram_index", 0);
            viewModel.loadTargetSchedule(nvramIndex);

            if (timeInterval != null){
                selectedSchedule = timeInterval.code;
                daysMask = timeInterval.dayMask;
                // The rule code holds start and end as HHMMHHMM in characters 4 to 11. For
                // example, "22000600" there gives 22:00 to 06:00. A code shorter than 12
                // characters or with non-digits there throws here.
                startHour = Integer.parseInt(selectedSchedule.substring(4, 6));
                startMinute = Integer.parseInt(selectedSchedule.substring(6, 8));
                endHour = Integer.parseInt(selectedSchedule.substring(8, 10));
                endMinute = Integer.parseInt(selectedSchedule.substring(10, 12));
            }
        } else {
            // Add mode - initialize schedule items with wlband settings from state
            advancedState.scheduleItems = "{ \"name\": \"ES Rule\", \"wlband_auto\": \"" + advancedState.wlbandAuto + "\", \"wlband\": \"" + advancedState.wlband + "\", \"led\": \"0\", \"aura\": \"2\", \"eth\": \"\", \"usb\": \"1\" }";
            // 0x3E sets bits 1 to 5, so dayButtons indexes 1 to 5 start checked and indexes 0 and
            // 6 start unchecked.
            daysMask = "3E"; // Default day mask for add mode
        }

        // Request ethernet port status if not already loaded
        if (AiHomeEngine.getInstance().currentDevice.lanPortInfo.toString().isEmpty()) {
            viewModel.getEthernetPortStatus();
        } else {
            // LAN port info already available - parse it now
            advancedState.lanPortConfig = EnergySavingTimeScheduleUtils.getLanPortList(
                    AiHomeEngine.getInstance().currentDevice.lanPortInfo.toString());
            Log.d("AiHome", "EnergySavingTimeScheduleEditFragment: onCreate - LAN port config: " + advancedState.lanPortConfig);
        }

        conflictViewModel.loadLedState();
        if(advancedState.requestControlSupported) {
            conflictViewModel.loadSchedType();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentEnergySavingTimeScheduleEditBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both view models are scoped to the activity, so the loaded target schedule and band
        // config are cleared here. Otherwise a later instance of this screen would start with
        // them.
        viewModel.resetTargetScheduleData();
        viewModel.resetWiFiBandConfig();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The delegate must exist before the observers below are registered, because their
        // handlers call it.
        advancedDelegate = new EnergySavingAdvancedSettingsDelegate(this, createAdvancedUi(), advancedState);

        // The toolbar must be set up before the day buttons. Their listeners call
        // updateSaveButtonState, which looks up the save item in the inflated menu.
        setupToolbar();
        setupDayButtons();
        restoreDayChecks();
        updateTimeTexts();
        // Add mode applies the defaults built in onCreate right away. Edit mode waits for
        // onScheduleItemsUpdated.
        if(editMode == 0) {
            advancedDelegate.loadSettings(advancedState.scheduleItems);
            advancedDelegate.updateWifiBandSummary();
            advancedDelegate.lockLanDisable(EnergySavingAdvancedSettingsDelegate.ScreenMode.SCHEDULE_ADD);
            advancedDelegate.updateLanDisableState();
        }
        bindListeners();
        updateSaveButtonState();

        // scheduleData stays empty until this arrives. Both the conflict check and the saved rule
        // list are built from it.
        viewModel.getAllSchedule().observe(getViewLifecycleOwner(), data -> {
            if(data != null) {
                Log.d("AiHome", "Schedule data : " + data);
                scheduleData = data;
            }
        });

        viewModel.getTargetScheduleData().observe(getViewLifecycleOwner(), this::onScheduleItemsUpdated);
        // A success and a failure both reset the result and close the screen. A failure also shows
        // a toast first.
        viewModel.getTimeScheduleResult().observe(getViewLifecycleOwner(), isSuccess -> {
            if (isSuccess != null) {
                hideSavingProgress();
                if (isSuccess) {
                    Log.i("AiHome", "Schedule update successful, go back to list");
                } else {
                    Log.e("AiHome", "Schedule update failed");
                    Toast.makeText(requireActivity(), 2132020641, Toast.LENGTH_SHORT).show();
                }
                viewModel.resetState();
                popBackStack();
            }
        });

        viewModel.getEthernetPortStatusData().observe(getViewLifecycleOwner(), this::handlePortInfo);
        viewModel.getWiFiBandState().observe(getViewLifecycleOwner(), config -> {
            if (config != null) {
                Log.d("AiHome", "EnergySavingTimeScheduleEditFragment: WiFi Band Auto config: " + config);
                advancedState.wlbandAuto = config;
                advancedDelegate.updateWifiBandSummary();
                advancedDelegate.updateScheduleInfo(getScreenMode());
            }
        });
        viewModel.getWiFiBandValue().observe(getViewLifecycleOwner(), this::handleWifiBandConfig);
        conflictViewModel.getLedState().observe(getViewLifecycleOwner(), this::handleLedState);
        // Registered only when request control is supported, matching the load in onCreate.
        if(advancedState.requestControlSupported) {
            conflictViewModel.getSchedType().observe(getViewLifecycleOwner(), this::handleScheduleControl);
        }
    }

    private void bindListeners() {
        binding.sectionSix.setOnClickListener(this::onStartTimeClick);
        binding.sectionTwo.setOnClickListener(this::onEndTimeClick);
        // switchOne backs the LED state, switchEnabled backs Aura, and switchRepeat backs LAN
        // disable, as mapped in createAdvancedUi.
        binding.checkBox.setOnCheckedChangeListener(this::onAllDayChanged);
        binding.switchOne.setOnCheckedChangeListener(this::onScheduleToggled);
        binding.switchEnabled.setOnCheckedChangeListener(this::onAutoToggled); // Aura Schedule control
        binding.sectionEight.setOnClickListener(this::showWifiBandSelect); // WiFi Band
        // A click listener runs after the switch has already toggled, so isChecked in the handler
        // is the new state.
        binding.switchRepeat.setOnClickListener(this::onLedSwitchClick);

    }

    private void showErrorDialog(String msg) {
        new AlertDialog.Builder(requireActivity())
                .setTitle(2132019653)
                .setMessage(msg)
                .setPositiveButton(2132018179, null)
                .show();
    }

    /**
     * The picker opens at the current start or end value. Only the positive button stores the new
     * time, and cancelling keeps the old one.
     */
    private void showTimePicker(boolean showStart) {
        int pickerHour = showStart ? startHour : endHour;
        int pickerMinute = showStart ? startMinute : endMinute;
        MaterialTimePicker timePicker = new MaterialTimePicker.Builder()
                .setInputMode(MaterialTimePicker.INPUT_MODE_KEYBOARD)
                .setHour(pickerHour)
                .setMinute(pickerMinute)
                .setTitleText(showStart ? 2132018528 : 2132018527)
                .build();

        timePicker.addOnPositiveButtonClickListener(v -> {
            int hour = timePicker.getHour();
            int minute = timePicker.getMinute();
            if (showStart) {
                startHour = hour;
                startMinute = minute;
            } else {
                endHour = hour;
                endMinute = minute;
            }
            updateTimeTexts();
        });

        timePicker.show(requireActivity().getSupportFragmentManager(), showStart ? "StartTimePicker" : "EndTimePicker");
    }

    private void saveSchedule() {
        // Check what day button is selected
        List<Integer> selectedDays = new ArrayList<>();
        List<String> selectedDayNames = new ArrayList<>();
        for (ToggleButton button : dayButtons) {
            if (button.isChecked()) {
                selectedDays.add(button.getId());
                selectedDayNames.add(button.getTextOn().toString());
            }
        }

        boolean isAllDay = binding.checkBox.isChecked();
        String startTimeString = binding.timeText.getText().toString();
        String endTimeString = binding.statusText.getText().toString();

        Log.d("AiHome", "Selected Days: " + selectedDayNames.toString());
        Log.d("AiHome", "Is All Day: " + isAllDay);
        Log.d("AiHome", "Start Time: " + startTimeString);
        Log.d("AiHome", "End Time: " + endTimeString);

        // Calculate day of week mask based on selected days
        int dayMask = 0;
        // Example: only dayButtons[0] checked gives 0x01 ("01"), and all seven checked gives 0x7F
        // ("7F").
        for (int i = 0; i < dayButtons.length; i++) {
            if (dayButtons[i].isChecked()) {
                // Bit position follows the button's index in dayButtons
                dayMask |= (1 << i);
            }
        }
        String dayOfWeekHex = String.format("%02X", dayMask);

        Log.d("AiHome", "Day of Week Hex: " + dayOfWeekHex);

        // Example: mask 3E with 22:00 to 06:00 gives "3E22000600". All-day gives "…00002400",
        // because the end hour is 24.
        String newItem = dayOfWeekHex + String.format(Locale.getDefault(), "%02d%02d%02d%02d", startHour, startMinute, endHour, endMinute);

        // In edit mode the rule being replaced is skipped, so it cannot conflict with itself.
        String ruleToExclude = (editMode == 1) ? selectedSchedule : null;
        String conflict = EnergySavingTimeScheduleUtils.findConflictingRule(scheduleData, newItem, ruleToExclude);
        if (conflict != null) {
            showErrorDialog(EnergySavingTimeScheduleUtils.describeRule(requireActivity(), conflict));
            return;
        }

        String updatedSchedule;
        int nvramIndex;
        if (editMode == 1) {
            nvramIndex = this.nvramIndex;
            // Replace item in scheduleData with updated schedule for editing
            String[] rules = scheduleData.split("<");
            for (int i = 0; i < rules.length; i++) {
                if (rules[i].equals(selectedSchedule)) {
                    int index = rules[i].indexOf('I');
                    // Keeps the first two characters and everything from the first 'I' onward, and
                    // puts the 10-character newItem between them. If no rule equals
                    // selectedSchedule, the list is sent unchanged.
                    rules[i] = rules[i].substring(0, 2) + newItem + rules[i].substring(index);
                    break;
                }
            }
            updatedSchedule = String.join("<", rules);
            Log.d("AiHome", "Updated Schedule Data: " + updatedSchedule);
        } else {
            // Build the schedule string for saving (Add mode)
            updatedSchedule = EnergySavingTimeScheduleUtils.createRule(scheduleData, newItem, true);
            nvramIndex = EnergySavingTimeScheduleUtils.parseRuleIndex(updatedSchedule);
            if (!scheduleData.isEmpty()) {
                updatedSchedule = scheduleData + "<" + updatedSchedule;
            }
            Log.d("AiHome", "New Schedule Data: " + updatedSchedule);
        }

        // Validate NVRAM index before saving
        if (nvramIndex < 0) {
            Log.e("AiHome", "Invalid NVRAM index, cannot save schedule");
            Toast.makeText(requireActivity(), 2132020641, Toast.LENGTH_SHORT).show();
            return;
        }

        // The saving flag blocks the save menu and the WiFi band screen until the result observer
        // clears it.
        showSavingProgress();
        postSchedule(updatedSchedule, nvramIndex);
        if(advancedState.requestControlSupported) {
            Log.i("AiHome", "EnergySavingTimeScheduleEditFragment: Request control by feature");
            // Both wlbandAuto and wlband equal to "0" gives control 1 and a request value of 2.
            // Any other combination requests 1.
            int control = "0".equals(advancedState.wlbandAuto) && "0".equals(advancedState.wlband) ? 1 : 0;
            conflictViewModel.requestControl(1, control == 0 ? 1 : 2);
        }
    }

    /**
     * Clears every button first so bits missing from the mask leave days off. A null or empty mask
     * leaves all days unchecked, and the save item is then disabled through onDayChecked.
     */
    private void restoreDayChecks() {
        // Clear all checks and set from daysMask
        for (ToggleButton button : dayButtons) {
            button.setChecked(false);
        }
        if (daysMask == null || daysMask.isEmpty()) return;
        // The mask is hex, so "3E" parses to 62.
        int mask = Integer.parseInt(daysMask, 16);
        Log.i("AiHome", "Days Mask: " + mask);
        for(int i = 0; i < dayButtons.length; i++) {
            boolean isSelected = ((1 << i) & mask) != 0;
            dayButtons[i].setChecked(isSelected);
            Log.i("AiHome", " Day : " + dayButtons[i].getTextOn() + " checked: " + isSelected);
        }
    }

    private void updateTimeTexts() {
        binding.timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", startHour, startMinute));
        binding.statusText.setText(String.format(Locale.getDefault(), "%02d:%02d", endHour, endMinute));
    }

    private EnergySavingAdvancedSettingsDelegate.Ui createAdvancedUi() {
        return new EnergySavingAdvancedSettingsDelegate.Ui() {
            @Override public boolean isLedOn() { return binding.switchOne.isChecked(); }
            @Override public void setLedOn(boolean on) { binding.switchOne.setChecked(on); }
            @Override public void setLedLockVisibility(int visibility) { binding.label.setVisibility(visibility); }
            @Override public void setLedLockText(int resId) { binding.label.setText(resId); }
            @Override public boolean isAuraOn() { return binding.switchEnabled.isChecked(); }
            @Override public void setAuraOn(boolean on) { binding.switchEnabled.setChecked(on); }
            @Override public void setAuraSectionVisibility(int visibility) { binding.groupOne.setVisibility(visibility); }
            @Override public boolean isAuraAltOn() { return binding.switchFive.isChecked(); }
            @Override public void setAuraAltOn(boolean on) { binding.switchFive.setChecked(on); }
            @Override public void setAuraAltSectionVisibility(int visibility) { binding.groupTwo.setVisibility(visibility); }
            @Override public boolean isUsbOn() { return binding.switchTwo.isChecked(); }
            @Override public void setUsbOn(boolean on) { binding.switchTwo.setChecked(on); }
            @Override public boolean isLanDisableOn() { return binding.switchRepeat.isChecked(); }
            @Override public void setLanDisableOn(boolean on) { binding.switchRepeat.setChecked(on); }
            @Override public void setLanDisableEnabled(boolean enabled) { binding.switchRepeat.setEnabled(enabled); }
            @Override public void setLanDisableNoteVisibility(int visibility) { binding.summaryText.setVisibility(visibility); }
            @Override public void setLanDisableNoteText(int resId) { binding.summaryText.setText(resId); }
            @Override public void setWifiBandText(int resId) { binding.noteText.setText(resId); }
            @Override public void setWifiBandSummary(CharSequence summary) { binding.noteText.setText(summary); }
            @Override public void setScheduleInfoText(CharSequence summary) { binding.footerText.setText(summary); }
            @Override public void setScheduleInfoVisibility(int visibility) { binding.footerText.setVisibility(visibility); }
        };
    }

    private EnergySavingAdvancedSettingsDelegate.ScreenMode getScreenMode() {
        return editMode == 0
                ? EnergySavingAdvancedSettingsDelegate.ScreenMode.SCHEDULE_ADD
                : EnergySavingAdvancedSettingsDelegate.ScreenMode.SCHEDULE_EDIT;
    }

    /**
     * Null or empty items are ignored. Otherwise the settings are reloaded and the LAN disable
     * lock is re-applied for the current mode.
     */
    private void onScheduleItemsUpdated(String items) {
        if (items != null && !items.isEmpty()) {
            Log.d("AiHome", "Schedule items updated: " + items);
            advancedState.scheduleItems = items;
            advancedDelegate.loadSettings(items);
            advancedDelegate.lockLanDisable(getScreenMode());
            advancedDelegate.updateLanDisableState();
        }
    }

    private void handlePortInfo(String portInfo) {
        if (portInfo != null && !portInfo.isEmpty()) {
            Log.d("AiHome", "EnergySavingTimeScheduleEditFragment: Port info JSON string: " + portInfo);
            advancedState.lanPortConfig = EnergySavingTimeScheduleUtils.getLanPortList(portInfo);
            Log.d("AiHome", "EnergySavingTimeScheduleEditFragment: LAN port config: " + advancedState.lanPortConfig);
        }
    }

    private void handleWifiBandConfig(String wlbandConfig) {
        if (wlbandConfig != null) {
            Log.d("AiHome", "EnergySavingTimeScheduleEditFragment: WiFi Band config: " + wlbandConfig);
            advancedState.wlband = wlbandConfig;
            advancedDelegate.updateWifiBandSummary();
            advancedDelegate.updateScheduleInfo(getScreenMode());
        }
    }

    private void handleLedState(Boolean isLedOn) {
        if (isLedOn != null) {
            Log.i("AiHome", "EnergySavingTimeScheduleEditFragment: isLedOn = " + isLedOn);
            advancedState.ledOn = isLedOn;
            advancedDelegate.updateLedLockState();
        }
    }

    private void handleScheduleControl(EnergySavingSchedTypeRecord record) {
        if (record != null) {
            // A sched type of 1 means ES schedules the LED. A sched value of 1 means ES controls
            // the WiFi schedule.
            advancedState.ledScheduledByEs = (record.getSchedType() == 1);
            Log.i("AiHome", "EnergySavingTimeScheduleEditFragment: LED schedule control by ES = " + advancedState.ledScheduledByEs);
            advancedDelegate.updateLedLockState();
            advancedState.wifiScheduleControlled = (record.getSchedValue() == 1);
            Log.i("AiHome", "EnergySavingTimeScheduleEditFragment: WiFi schedule control by ES = " + advancedState.wifiScheduleControlled);
            advancedDelegate.updateScheduleInfo(getScreenMode());
        }
    }

    /**
     * The array order fixes the bit each button owns in the day mask: index 0 (toggleSun) is bit 0
     * and index 6 (toggleSat) is bit 6, as the rules read them. Reordering it changes how every
     * stored mask is read and written.
     */
    private void setupDayButtons() {
        // Store references to all day buttons for easier management
        dayButtons = new ToggleButton[]{
                binding.toggleSun, binding.toggleMon, binding.toggleTue,
                binding.toggleWed, binding.toggleThu, binding.toggleFri, binding.toggleSat
        };

        // Add listeners to day buttons
        for (ToggleButton button : dayButtons) {
            button.setOnCheckedChangeListener(this::onDayChecked);
        }
    }

    private void setupToolbar() {
        binding.toolbar.title.setText(2132018572);

        // Enable menu
        binding.toolbar.getRoot().inflateMenu(R.menu.save_menu);
        binding.toolbar.getRoot().setOnMenuItemClickListener(this::onMenuItemClick);
    }

    private void onDayChecked(CompoundButton buttonView, boolean isChecked) {
        updateSaveButtonState();
    }

    private void onStartTimeClick(View v) {
        showTimePicker(true);
    }

    private void onEndTimeClick(View v) {
        showTimePicker(false);
    }

    private void onAllDayChanged(CompoundButton buttonView, boolean isChecked) {
        // All-day fixes the range to 00:00 to 24:00 and disables both time pickers. Unchecking it
        // discards any picked times and restores 22:00 to 06:00.
        binding.sectionSix.setEnabled(!isChecked);
        binding.sectionTwo.setEnabled(!isChecked);
        if (isChecked) {
            startHour = 0;
            startMinute = 0;
            endHour = 24;
            endMinute = 0;
        } else {
            // Reset to default value
            startHour = 22;
            startMinute = 0;
            endHour = 6;
            endMinute = 0;
        }
        updateTimeTexts();
    }

    /**
     * With switchOne on, both Aura groups are hidden. With it off, groupTwo comes back only when
     * switchEnabled is off.
     */
    private void onScheduleToggled(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            binding.groupOne.setVisibility(View.GONE);
            binding.groupTwo.setVisibility(View.GONE);
        } else {
            binding.groupOne.setVisibility(View.VISIBLE);
            if (!binding.switchEnabled.isChecked()) {
                binding.groupTwo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * groupTwo is shown only while switchEnabled is off.
     */
    private void onAutoToggled(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            binding.groupTwo.setVisibility(View.GONE);
        } else {
            binding.groupTwo.setVisibility(View.VISIBLE);
        }
    }

    private void showWifiBandSelect(View v) {
        if (saving) return;
        // The band screen gets 0 for add and 1 for edit. wlbandAuto "1" is passed as true.
        int mode = (editMode == 0) ? 0 : 1;
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, EnergySavingDisableWiFiBandSelectFragment2.newInstance("1".equals(advancedState.wlbandAuto), advancedState.wlband, mode), "EnergySavingDisableWiFiBandSelectFragment2")
                .addToBackStack("EnergySavingDisableWiFiBandSelectFragment2")
                .commit();
    }

    /**
     * Turning switchRepeat on asks for confirmation, and the negative button turns it back off.
     * With ethernet backhaul, turning it off locks it for the rest of this screen.
     */
    private void onLedSwitchClick(View v) {
        if (binding.switchRepeat.isChecked()) {
            new AlertDialog.Builder(requireActivity())
                    .setTitle(2132019653)
                    .setMessage(2132018506)
                    .setPositiveButton(2132018179, null)
                    .setNegativeButton(2132017613, this::onLedConfirmCancelled)
                    .show();
        }
        if (advancedState.ethernetBackhaulOn) {
            if (!binding.switchRepeat.isChecked() && !advancedState.lanDisableLocked) {
                advancedState.lanDisableLocked = true;
                binding.switchRepeat.setEnabled(false);
                binding.summaryText.setVisibility(View.VISIBLE);
                binding.summaryText.setText(2132018562);
            }
        }
    }

    private void onLedConfirmCancelled(DialogInterface d, int w) {
        binding.switchRepeat.setChecked(false);
    }

    /**
     * Non-save items return false. While a save is running, or while the confirmation dialog is
     * pending, the click is reported as handled.
     */
    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != R.id.save) {
            return false;
        }
        if (saving) {
            return true;
        }
        if (advancedState.requestControlSupported) {
            // Both flags are Boolean and may be null before loading. Null counts as not on or not
            // scheduled.
            boolean isLedOn = Boolean.TRUE.equals(advancedState.ledOn) && Boolean.FALSE.equals(advancedState.ledScheduledByEs);
            boolean isWifiScheduled = advancedDelegate.isWifiScheduleActive();
            if (isLedOn || isWifiScheduled) {
                String sep = getString(2132019209);
                List<String> items = new ArrayList<>();
                if (isLedOn) {
                    items.add("LED");
                    items.add("Aura");
                }
                if (isWifiScheduled) {
                    items.add("WiFi Scheduler");
                }
                String titles = String.join(sep, items);
                // The "%@" placeholder is replaced with the affected feature names, joined by the
                // localized separator.
                String message = getString(2132018560) + "\n\n" +
                        getString(2132018569).replace("%@", titles) +
                        "\n\n" + getString(2132018319);
                new AlertDialog.Builder(requireActivity())
                        .setTitle(2132019653)
                        .setMessage(message)
                        .setPositiveButton(2132017620, this::onSaveConfirmed)
                        .setNegativeButton(2132017613, null)
                        .show();
                return true;
            }
        }
        saveSchedule();
        return false;
    }

    private void onSaveConfirmed(DialogInterface d, int w) {
        saveSchedule();
    }

    /**
     * Save is enabled only while at least one day is checked.
     */
    public void updateSaveButtonState() {
        boolean hasAnyChecked = false;
        for (ToggleButton button : dayButtons) {
            if (button.isChecked()) {
                hasAnyChecked = true;
                break;
            }
        }

        MenuItem saveMenuItem = binding.toolbar.getRoot().getMenu().findItem(R.id.save);
        saveMenuItem.setEnabled(hasAnyChecked);
    }

    private void showSavingProgress() {
        saving = true;
        binding.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideSavingProgress() {
        saving = false;
        binding.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends the delegate's settings as esm_sched_items and the full rule list as es_msched. If the
     * JSON cannot be built, the error is only logged and nothing is posted.
     */
    private void postSchedule(String items, int nvramIndex) {
        JSONObject args = new JSONObject();
        try {
            args.put("esm_sched_items", new JSONObject(advancedDelegate.buildScheduleJson()));
            args.put("es_msched", items);
            Log.i("AiHome", "Post Data: " + args.toString());
            viewModel.setTimeSchedule(nvramIndex, args.toString());
        } catch (Exception e) {
            Log.e("AiHome", "Error creating JSON data", e);
        }
    }
}
