package com.teltario.aihome.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.scheduleTime.TimeAddFragment;
import com.teltario.aihome.scheduleTime.TimeInterval;
import com.teltario.aihome.scheduleTime.TimeIntervalUtil;
import com.teltario.aihome.util.AsyncStepRunner;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.aihome.viewmodel.EnergySavingConflictViewModel;
import com.teltario.aihome.viewmodel.LedScheduleViewModel;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.record.EnergySavingSchedTypeRecord;

import java.util.List;
import java.util.Map;

public class LedScheduleAddFragment extends TimeAddFragment {

    private ASDevice device;
    private EnergySavingConflictViewModel energySavingViewModel;
    private LedScheduleViewModel ledScheduleViewModel;

    private boolean scheduleEnabled = false;
    private String currentRule = "";

    // 1 = LED schedule, 2 = LED night schedule
    private int fragmentType = 1;

    private boolean supportsControl = false;
    /**
     * Stays true until a schedType record arrives, so no warning is shown before then.
     */
    private boolean mainFeatureControl = true;

    private void setupLedViewModel() {
        ledScheduleViewModel = new ViewModelProvider(this).get(LedScheduleViewModel.class);
        ledScheduleViewModel.referenceASDevice(device);

        ledScheduleViewModel.getResultLiveData()
                .observe(
                        getViewLifecycleOwner(),
                        this::onLedScheduleChanged);
    }

    /**
     * Any result, whether success, failure or null, closes the progress dialog and leaves the
     * screen.
     */
    private void onLedScheduleChanged(Boolean isSuccess) {
        dismissProgressDialog();
        navigateBack();
    }

    private void setupEnergySavingConflict() {
        // Scoped to the activity, so this instance is shared with other fragments of the same
        // activity.
        energySavingViewModel = new ViewModelProvider(requireActivity()).get(EnergySavingConflictViewModel.class);
        energySavingViewModel.referenceASDevice(device);

        supportsControl = device.energySavingVersion >= 1 && device.requestControlVersion >= 1;
        Log.i("AiHome", "LedScheduleAddFragment: Support request control = " + supportsControl);

        // Without request control support, no observers are set and the energy-saving step always
        // passes.
        if (supportsControl) {
            energySavingViewModel.loadSchedType();

            energySavingViewModel.getSchedType()
                    .observe(
                            getViewLifecycleOwner(),
                            this::onSchedTypeRecord);

            energySavingViewModel.getControlResult()
                    .observe(
                            getViewLifecycleOwner(),
                            this::onEnergySavingChanged);
        }
    }

    /**
     * Null results are ignored. After a result, the schedType is loaded again so
     * mainFeatureControl reflects the change.
     */
    private void onEnergySavingChanged(Boolean isSuccess) {
        if (isSuccess != null) {
            energySavingViewModel.resetControlResult();
            // Refresh schedType after energy saving change
            energySavingViewModel.loadSchedType();
        }
    }

    private void onSchedTypeRecord(EnergySavingSchedTypeRecord record) {
        if (record != null) {
            mainFeatureControl = record.getSchedType() == 0;
            Log.i("AiHome", "LedScheduleAddFragment: LED schedule control by main feature = " + mainFeatureControl);
        }
    }

    /**
     * The dialog appears only when the device supports request control and the last schedType
     * record was not 0. Otherwise the chain goes straight on.
     */
    private void warnMainFeatureConflict(Runnable nextStep) {
        if (!supportsControl) {
            nextStep.run();
            return;
        }

        if (mainFeatureControl) {
            nextStep.run();
            return;
        }

        String message = getString(R.string.energy_saving_mode_not_match)
                + "\n\n"
                + getString(R.string.energy_saving_change_options).replace("%@", "LED, Aura")
                + "\n\n"
                + getString(R.string.turbo_mode_change_sched_warn3);

        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.title_error)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    acceptEnergySavingChange(nextStep, dialog, which);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void acceptEnergySavingChange(Runnable nextStep, DialogInterface dialog, int which) {
        // OK asks for the control change and then saves at once, without waiting for its result.
        // Cancel ends the chain.
        energySavingViewModel.requestControl(0, 2);
        nextStep.run();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Type 1 reads the LED schedule fields, and any other value reads the night-schedule
        // fields.
        fragmentType = getArguments().getInt("fragment_type_led");
        device = AiHomeEngine.getInstance().currentDevice;

        // Setup scheduleEnabled and currentRule based on fragmentType
        scheduleEnabled =
                fragmentType == 1
                        ? device.ledSchedEnabled
                        : device.ledNightSchedEnabled;

        currentRule =
                fragmentType == 1
                        ? device.ledSchedOffTime
                        : device.ledNightSchedTime;

        // Must run after device is set, because the view model is bound to it.
        setupLedViewModel();
        addInfoViews();
        setupTimeViews();

        return rootView;
    }

    private void addInfoViews() {
        // Add by program directly
        LinearLayout infoContainer = rootView.findViewById(R.id.info_container);
        int paddingHorizontal = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoParams.setMargins(paddingHorizontal, 0, paddingHorizontal, 0);

        // Add Rule Title
        TextView titleView = new TextView(requireActivity());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_extra_large));
        titleView.setText(fragmentType == 1 ? R.string.ledset_turn_rule : R.string.ledset_turn_auto_mode);
        titleView.setLayoutParams(infoParams);
        titleView.setTypeface(null, Typeface.BOLD);
        infoContainer.addView(titleView);

        // Add LED on/off message
        TextView msgLine1 = new TextView(requireActivity());
        msgLine1.setPadding(0, 0, 0, 0);
        msgLine1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
        msgLine1.setText(R.string.ledset_turn_on_off_msg_line1);
        int colorText = ThemeUtil.getThemeAttributeValue(requireActivity(), R.attr.colorTextGray);
        msgLine1.setTextColor(colorText);
        msgLine1.setLayoutParams(infoParams);
        infoContainer.addView(msgLine1);

        TextView msgLine2 = new TextView(requireActivity());
        // Bottom padding sets the info block apart from the time controls below it.
        msgLine2.setPadding(0, 0, 0, paddingHorizontal);
        msgLine2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
        msgLine2.setText(R.string.ledset_turn_on_off_msg_line2);
        msgLine2.setTextColor(colorText);
        msgLine2.setLayoutParams(infoParams);
        infoContainer.addView(msgLine2);
    }

    private void setupTimeViews() {
        // New schedules default to 22:00–08:00, which runs past midnight, so the cross-day
        // indicator is refreshed afterwards.
        if (mode == MODE_ADD) {
            startTimeText.setText("22:00");
            endTimeText.setText("08:00");
        }
        updateCrossDayVisibility();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.inflateMenu(R.menu.add_menu);
        toolbar.setTitle(R.string.main_title_LEDlightSettings);
        // Save starts disabled, and a tap is ignored while no day is selected.
        setSaveMenuEnabled(false);
        toolbar.setOnMenuItemClickListener(this::onSaveMenuClicked);
        setupEnergySavingConflict();
    }

    private boolean onSaveMenuClicked(MenuItem item) {
        if (dayAdapter.countSelected() == 0) return false;
        saveSchedule();
        return true;
    }

    public static LedScheduleAddFragment newInstance() {
        return new LedScheduleAddFragment();
    }

    /**
     * Builds the rule from the form and runs the checks in order: rule count, rule length, overlap
     * with other LED schedules, energy-saving mode. Each step calls the next only when it passes,
     * so any failure or Cancel ends the chain without saving.
     */
    private void saveSchedule() {

        String buffer = appendModeCode("M");

        // A one-element array so the step lambdas can share the conflict map. The conflict step
        // fills it and the final action reads it.
        final Map<LedMode, List<TimeInterval>>[] conflictJob =
                new Map[]{ null };

        new AsyncStepRunner(() -> applyOrSaveRules(conflictJob, buffer))
                .addStep(this::checkLimitThen)
                .addStep(next -> validateRuleFormat(buffer, next))
                .addStep(next -> confirmConflicts(buffer, conflictJob, next))
                .addStep(this::warnMainFeatureConflict)
                .start();
    }

    private void applyOrSaveRules(Map<LedMode, List<TimeInterval>>[] conflictJob, String buffer) {
        showProgressDialog();

        // With conflicts the user accepted, the overlapping rules are removed first. Otherwise the
        // new rule goes straight to the device.
        if (conflictJob[0] != null && !conflictJob[0].isEmpty()) {
            applyLedModeRules(conflictJob[0], buffer);
        } else {
            sendScheduleToDevice(buffer);
        }
    }

    private void checkLimitThen(Runnable nextStep) {
        if (checkRuleLimit()) return;
        nextStep.run();
    }

    private void validateRuleFormat(String buffer, Runnable nextStep) {
        // A rule of any length other than 12 characters is rejected with a toast, and nothing is
        // sent.
        if (buffer.length() != 12) {
            Log.d("AiHome", "LedScheduleAddFragment: Invalid rule format: " + buffer);
            Toast.makeText(requireActivity(), R.string.scheduling_invalid_rule, Toast.LENGTH_SHORT).show();
            return;
        }
        nextStep.run();
    }

    private void confirmConflicts(
            String buffer,
            Map<LedMode, List<TimeInterval>>[] conflictJob,
            Runnable nextStep
    ) {
        // Conflicts are looked up only when the second character of the rule is '1'. Otherwise the
        // holder keeps its previous value.
        if (buffer.charAt(1) == '1') {
            conflictJob[0] = TimeIntervalUtil.buildLedScheduleMap(fragmentType, buffer);
        }

        if (conflictJob[0] != null && !conflictJob[0].isEmpty()) {
            Log.i("AiHome", "LedScheduleAddFragment: Found conflicting rules: " + conflictJob[0].keySet());

            String msg = TimeIntervalUtil.buildSummaryText(requireActivity(), fragmentType, conflictJob[0], buffer);

            new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.title_error)
                    .setMessage(msg)
                    .setPositiveButton(R.string.button_ok, (dialog, which) -> nextStep.run())
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return;
        }

        // Clears the holder so the final action sends the rule directly rather than applying a
        // stale or empty conflict map.
        conflictJob[0] = null;
        nextStep.run();
    }

    private int countRules(String rule) {
        if (rule == null) return 0;
        // The stored rule is a list separated by '<', so the piece count is the number of rules.
        return rule.split("<").length;
    }

    private boolean checkRuleLimit() {
        int maxRule = device.maxScheduleRules;
        // Blocks the save once the existing rule count has reached the device's limit.
        if (countRules(currentRule)
                >= maxRule) {
            String msg = getString(R.string.sched_set_nums).replace("%@", String.valueOf(maxRule));

            new AlertDialog.Builder(getContext())
                        .setTitle(R.string.title_error)
                        .setMessage(msg)
                        .setPositiveButton(R.string.button_ok, null)
                        .show();
            return true;
        }
        return false;
    }

    private void sendScheduleToDevice(String buffer) {
        String currentRuleCopy = new String(currentRule);
        String finalRule;

        if (mode == MODE_ADD) {
            finalRule = TimeIntervalUtil.joinSchedules(currentRuleCopy, buffer);
        } else if (mode == MODE_EDIT) {
            // Edit mode replaces the rule identified by editCode. Add mode appends to the current
            // rule.
            finalRule = TimeIntervalUtil.replaceFirstMatch(currentRule, editCode, buffer);
        } else {
            Log.e("AiHome", "LedScheduleAddFragment Invalid time mode: " + mode);
            // An unknown mode closes the progress dialog here, because nothing else would close
            // it.
            dismissProgressDialog();
            return;
        }

        // Type 1 goes to the auto-mode call and type 2 to the enabled call, and both keep the
        // existing enabled flag.
        if (fragmentType == 1) {
            ledScheduleViewModel.submitLedAutoMode(scheduleEnabled, finalRule);
        } else if (fragmentType == 2) {
            ledScheduleViewModel.submitLedEnabled(scheduleEnabled, finalRule);
        }
    }

    /**
     * For each conflicting mode, starts from that mode's current rule on the device, strips the
     * overlapping intervals and submits the reduced rule. Only then is the new rule sent.
     */
    private void applyLedModeRules(Map<LedMode, List<TimeInterval>> rules, String buffer) {
        showProgressDialog();

        String modifiedRule = null;
        for (Map.Entry<LedMode, List<TimeInterval>> entry : rules.entrySet()) {
            LedMode ledMode = entry.getKey();
            List<TimeInterval> timeList = entry.getValue();

            if (ledMode == LedMode.LED_SCHED) {
                modifiedRule = new String(device.ledSchedOffTime);
            } else if (ledMode == LedMode.LED_NIGHT_SCHED) {
                modifiedRule = new String(device.ledNightSchedTime);
            } else if (ledMode == LedMode.LED_AURA_SCHED) {
                modifiedRule = new String(device.auraSchedTime);
            } else if (ledMode == LedMode.LED_AURA_NIGHT_SCHED) {
                modifiedRule = new String(device.auraNightSchedTime);
            }

            for (TimeInterval timeInterval : timeList) {
                String text = timeInterval.code;
                if (modifiedRule.contains(text)) {
                    modifiedRule = TimeIntervalUtil.disableScheduleEntry(modifiedRule, text);
                }
            }

            if (ledMode == LedMode.LED_SCHED) {
                ledScheduleViewModel.submitLedWeekdays(modifiedRule);
            } else if (ledMode == LedMode.LED_NIGHT_SCHED) {
                ledScheduleViewModel.submitLedRepeatDays(modifiedRule);
            } else if (ledMode == LedMode.LED_AURA_SCHED) {
                ledScheduleViewModel.submitLedOffTime(modifiedRule);
            } else if (ledMode == LedMode.LED_AURA_NIGHT_SCHED) {
                ledScheduleViewModel.submitLedOnTime(modifiedRule);
            }
        }
        sendScheduleToDevice(buffer);
    }

    public enum LedMode { LED_SCHED, LED_NIGHT_SCHED, LED_AURA_SCHED, LED_AURA_NIGHT_SCHED }
}
