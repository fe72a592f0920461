/*
 * Shows and edits one of two LED schedules of the engine's current device, picked by the
 * "fragment_type_led" argument: type 1 reads ledSchedOffTime and ledSchedEnabled, type 2 reads
 * ledNightSchedTime and ledNightSchedEnabled. onCreateView reads the type and device and
 * subscribes to LedScheduleViewModel, and onViewCreated wires the widgets, shows a progress dialog
 * and fetches the state. Each result from the view model dismisses the dialog and rebuilds the
 * screen from the device fields through refreshUi. One shared intervals list backs the
 * RecyclerView adapter and is serialised back into the schedule string. Toggling the switch or an
 * interval can first pass through overlap and energy-saving conflict dialogs, which may request
 * control of the feature before the change is submitted.
 */
package com.teltario.aihome.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment2;
import com.teltario.aihome.databinding.FragmentLedSchedulerBinding;
import com.teltario.aihome.device.LedScheduleAddFragment.LedMode;
import com.teltario.aihome.scheduleTime.TimeAdapter;
import com.teltario.aihome.scheduleTime.TimeAddFragment;
import com.teltario.aihome.scheduleTime.TimeCard;
import com.teltario.aihome.scheduleTime.TimeInterval;
import com.teltario.aihome.scheduleTime.TimeIntervalUtil;
import com.teltario.aihome.settings.DayNameGetter;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.AsyncStepRunner;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.aihome.viewmodel.EnergySavingConflictViewModel;
import com.teltario.aihome.viewmodel.LedScheduleViewModel;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.record.EnergySavingSchedTypeRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LedScheduleFragment extends ToolbarFragment2 {

    private FragmentLedSchedulerBinding binding;
    private LedScheduleViewModel viewModel;
    private ASDevice device;
    private EnergySavingConflictViewModel energySavingViewModel;

    /**
     * Parsed intervals for the current type. The same list instance is handed to TimeAdapter, so
     * loadSchedules clears and refills it in place instead of replacing it; that keeps the adapter
     * showing current data.
     */
    private ArrayList intervals = new ArrayList();

    private TimeAdapter timeAdapter;
    /**
     * viewMode flips between the list (RecyclerView) and the calendar (one card per day) and
     * starts in list mode.
     */
    private static int MODE_LIST = 0;
    private static int MODE_CALENDAR = 1;
    private int viewMode = MODE_LIST;

    /**
     * 1 selects the LED schedule fields and 2 the night schedule fields. The value is overwritten
     * from the arguments in onCreateView.
     */
    private int fragmentType = 1;
    /**
     * requestSupported is true only when the device reports energySavingVersion and
     * requestControlVersion of at least 1. mainFeatureControl turns false when the energy-saving
     * schedule type is nonzero, and only that pair of states shows the conflict dialog.
     */
    private boolean requestSupported = false;
    private boolean mainFeatureControl  = true;

    /**
     * Positive button of showDisableConfirm; sends the whole current interval list.
     */
    private void onSaveConfirmed(DialogInterface dialogInterface, int i) {
        commitSchedules();
    }

    /**
     * Returns true at the first interval whose checked flag is set. An empty list gives false, so
     * a subtitle click then leaves edit mode without asking.
     */
    private boolean hasEnabledInterval() {
        for (Object obj : intervals) {
            if (((TimeInterval) obj).checked) {
                return true;
            }
        }
        return false;
    }

    private void onCancelEditClick(View v) {
        setEditMode(false);
    }

    private void onToggleViewClick(View v) {
        toggleViewMode();
    }

    public static LedScheduleFragment newInstance() {
        return new LedScheduleFragment();
    }

    /**
     * Passes the same type on, so the add screen works on the matching schedule.
     */
    private void openAddSchedule() {
        Fragment fragment = LedScheduleAddFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("fragment_type_led", fragmentType);
        fragment.setArguments(args);
        AppUtil.showFragment(requireActivity(), fragment);
    }

    /**
     * Sends a new schedule string while keeping this type's current enabled flag. The view model
     * result later reaches onSettingsLoaded, which redraws from the device.
     */
    private void pushSchedule(String schedule) {
        if (fragmentType == 1) {
            viewModel.submitLedAutoMode(device.ledSchedEnabled, schedule);
        } else if (fragmentType == 2) {
            viewModel.submitLedEnabled(device.ledNightSchedEnabled, schedule);
        }
    }

    private void setLoading(boolean loading) {
        binding.switchItem.toggle.setLoading(loading);
    }

    /**
     * Builds the info dialog text as description, hint, a blank line, then a "learn more" span
     * that opens the freq_desc_link string as a URI.
     */
    private void showLinkDialog() {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.freq_desc_link)));
                view.getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.linkColor));
                ds.setUnderlineText(true);
                ds.bgColor = Color.TRANSPARENT;
            }
        };

        SpannableStringBuilder description = new SpannableStringBuilder();
        description.append(getString(R.string.led_schedule_dialog_description));
        description.append(getString(R.string.led_schedule_dialog_hint));
        description.append("\n\n");

        // start and end bracket exactly the appended link text, so the click and alignment spans
        // cover only that text.
        int start = description.length();
        description.append(getString(R.string.learn_more_sp));
        int end = description.length();

        description.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tvMessage = new TextView(requireContext());
        tvMessage.setText(description);
        // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setPadding(
                getResources().getDimensionPixelSize(R.dimen.dialog_padding_24dp),
                getResources().getDimensionPixelSize(R.dimen.dialog_padding_16dp),
                getResources().getDimensionPixelSize(R.dimen.dialog_padding_24dp),
                getResources().getDimensionPixelSize(R.dimen.dialog_padding_16dp)
        );
        tvMessage.setTextSize(16f);

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.led_feature_dialog_title)
                .setView(tvMessage)
                .setPositiveButton(getString(R.string.confirm_btn), null)
                .show();
    }

    /**
     * Calendar view: clears the footer, parses this type's schedule string into a map keyed by day
     * index, and adds one TimeCard for each day from 0 to 6. Days missing from the map pass null
     * as schedule data.
     */
    private void buildScheduleCards() {
        binding.footerLayout.removeAllViews();
        Map scheduleByDay = TimeIntervalUtil.parseSchedulesByDay(
                fragmentType == 1 ? device.ledSchedOffTime : device.ledNightSchedTime);

        for (int day = 0; day < 7; day++) {
            TimeCard card = new TimeCard(getContext());
            card.setArrowVisible(false);
            card.setDay(DayNameGetter.getDayName(getContext(), day));
            card.setScheduleData((List) scheduleByDay.get(day));
            binding.footerLayout.addView(card);
            ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).setMargins(0, 0, 0, 20);
        }
    }

    /**
     * Flips the mode and shows the matching view. The addButton icon names the mode it will switch
     * to next. The calendar cards are rebuilt on each switch, so they follow the latest schedule.
     */
    private void toggleViewMode() {
        viewMode = (viewMode == MODE_LIST) ? MODE_CALENDAR : MODE_LIST;

        if (viewMode == MODE_LIST) {
            binding.footerLayout.setVisibility(View.INVISIBLE);
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.addButton.setImageResource(R.drawable.icon_calendar);
            // In list mode the header shows only when there are no intervals.
            binding.headerLayout.setVisibility(intervals.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (viewMode == MODE_CALENDAR) {
            buildScheduleCards();
            binding.footerLayout.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.INVISIBLE);
            binding.addButton.setImageResource(R.drawable.ic_list_mode);
            binding.headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the new enabled flag together with the unchanged schedule string for this type. The
     * switch shows loading until refreshUi clears it after the result.
     */
    private void applyEnabledState(boolean enabled) {
        setLoading(true);
        if (fragmentType == 1) {
            viewModel.submitLedAutoMode(enabled, device.ledSchedOffTime);
        } else if (fragmentType == 2) {
            viewModel.submitLedEnabled(enabled, device.ledNightSchedTime);
        }
    }

    /**
     * Each map key is a LedMode and each value is the list of TimeInterval entries that clash with
     * it. For every mode, the code copies that mode's schedule from the device, disables each
     * listed interval present in it, and submits the result through the view-model method paired
     * with the mode. Example: {LED_NIGHT_SCHED: [interval with code C]} takes ledNightSchedTime,
     * disables entry C and sends it through submitLedRepeatDays.
     */
    private void saveSchedules(Map map) {
        String baseSchedule = null;
        Iterator it = map.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            LedMode mode = (LedMode) entry.getKey();
            List intervals = (List) entry.getValue();

            if (mode == LedMode.LED_SCHED) {
                baseSchedule = new String(device.ledSchedOffTime);
            } else if (mode == LedMode.LED_NIGHT_SCHED) {
                baseSchedule = new String(device.ledNightSchedTime);
            } else if (mode == LedMode.LED_AURA_SCHED) {
                baseSchedule = new String(device.auraSchedTime);
            } else if (mode == LedMode.LED_AURA_NIGHT_SCHED) {
                baseSchedule = new String(device.auraNightSchedTime);
            }

            for (Object intervalObj : intervals) {
                TimeInterval interval = (TimeInterval) intervalObj;
                // The contains check leaves codes that are not in this mode's schedule alone, so
                // only entries actually present are rewritten.
                if (baseSchedule.contains(interval.code)) {
                    baseSchedule = TimeIntervalUtil.disableScheduleEntry(baseSchedule, interval.code);
                }
            }

            if (mode == LedMode.LED_SCHED) {
                viewModel.submitLedWeekdays(baseSchedule);
            } else if (mode == LedMode.LED_NIGHT_SCHED) {
                viewModel.submitLedRepeatDays(baseSchedule);
            } else if (mode == LedMode.LED_AURA_SCHED) {
                viewModel.submitLedOffTime(baseSchedule);
            } else if (mode == LedMode.LED_AURA_NIGHT_SCHED) {
                viewModel.submitLedOnTime(baseSchedule);
            }
        }
    }

    /**
     * Runs after every view-model result: it leaves edit mode, stops the loading state, syncs the
     * switch with the device flag for this type, re-parses the intervals, and puts the adapter
     * back to view type 0.
     */
    private void refreshUi() {
        setEditMode(false);
        setLoading(false);
        binding.switchItem
                .toggle
                .getSwitch()
                .setChecked(fragmentType == 1 ? device.ledSchedEnabled : device.ledNightSchedEnabled);
        loadSchedules();
        timeAdapter.setViewType(0);
        timeAdapter.notifyDataSetChanged();
        if (intervals != null) {
            // The header is shown only for an empty schedule.
            binding.headerLayout.setVisibility(intervals.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Edit mode swaps contentGroup for emptyGroup and switches the adapter to view type 1. Both
     * groups are set together, so exactly one of them is visible.
     */
    private void setEditMode(boolean enabled) {
        binding.contentGroup.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        binding.emptyGroup.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        timeAdapter.setViewType(enabled ? 1 : 0);
        timeAdapter.notifyDataSetChanged();
    }

    /**
     * Shown when edit mode is left through the subtitle while at least one interval is checked.
     * Cancel keeps edit mode; confirm commits.
     */
    private void showDisableConfirm() {
        new AlertDialog
                .Builder(getContext())
                .setTitle(R.string.led_feature_dialog_title)
                .setMessage(getString(R.string.save_confirm_dialog_msg))
                .setNegativeButton(R.string.cancel_sp, null)
                .setPositiveButton(R.string.confirm_btn, (dialogInterface, i) -> onSaveConfirmed(dialogInterface, i))
                .show();
    }

    /**
     * Serialises the full intervals list and submits it with the current enabled flag. The
     * progress dialog opened here is dismissed by onSettingsLoaded when the result arrives.
     */
    private void commitSchedules() {
        showProgressDialog();
        final String schedule = TimeIntervalUtil.toScheduleString(intervals);

        if (fragmentType == 1) {
            viewModel.submitLedAutoMode(device.ledSchedEnabled, schedule);
        } else if (fragmentType == 2) {
            viewModel.submitLedEnabled(device.ledNightSchedEnabled, schedule);
        }
    }

    /**
     * Clears the shared list in place, then refills it sorted from this type's schedule string. An
     * empty string returns early and leaves the list empty, so refreshUi shows the header.
     */
    private void loadSchedules() {
        if (intervals != null) {
            intervals.clear();
        }

        ASLog.d("AiHome", "ledSchedOffTime=" + device.ledSchedOffTime);
        ASLog.d("AiHome", "ledNightSchedTime=" + device.ledNightSchedTime);

        if ((fragmentType == 1 && device.ledSchedOffTime.isEmpty())
                || (fragmentType == 2 && device.ledNightSchedTime.isEmpty())) {
            return;
        }

        TimeIntervalUtil.parseAndSortIntervals(intervals,
                fragmentType == 1 ? device.ledSchedOffTime : device.ledNightSchedTime);
    }

    /**
     * The view model is scoped to the activity, so its state is shared with other fragments in
     * that activity. Example: energySavingVersion 1 with requestControlVersion 0 gives
     * requestSupported false; no observers are registered, mainFeatureControl stays true, and no
     * conflict dialog ever appears.
     */
    private void observeEnergySaving() {
        energySavingViewModel = new ViewModelProvider(requireActivity()).get(EnergySavingConflictViewModel.class);
        energySavingViewModel.referenceASDevice(device);
        requestSupported = (device.energySavingVersion >= 1 && device.requestControlVersion >= 1);

        Log.i("AiHome", "LedScheduleFragment: Support request control = " + requestSupported);

        if (requestSupported) {
            energySavingViewModel.loadSchedType();

            energySavingViewModel.getSchedType().observe(getViewLifecycleOwner(), record -> onSchedTypeChanged(record));

            energySavingViewModel.getControlResult().observe(getViewLifecycleOwner(), success -> onConflictStateChanged(success));
        }
    }

    /** Notify: Schedule type is set. */
    private void onSchedTypeChanged(EnergySavingSchedTypeRecord record) {
        if (record != null) {
            // Schedule type 0 sets mainFeatureControl true. Any other value sets it false, which
            // makes the switch and interval toggles ask for confirmation first.
            mainFeatureControl = (record.getSchedType() == 0);

            Log.i("AiHome", "LedScheduleFragment: LED schedule control by main feature = " + mainFeatureControl);
        }
    }

    /** Notify: A control request has a result; reloads the schedule type. */
    private void onConflictStateChanged(Boolean success) {
        // After any non-null control result, the result is reset and the schedule type is
        // reloaded, so mainFeatureControl follows the outcome of the control request.
        if (success != null) {
            energySavingViewModel.resetControlResult();
            energySavingViewModel.loadSchedType();
        }
    }

    /**
     * Scoped to this fragment. Every posted result, whatever its value, leads to onSettingsLoaded.
     */
    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(LedScheduleViewModel.class);
        viewModel.referenceASDevice(device);

        viewModel.getResultLiveData().observe(getViewLifecycleOwner(), result -> onSettingsLoaded(result));
    }

    /** Notify: LED settings are loaded. */
    private void onSettingsLoaded(Boolean result) {
        // The Boolean is ignored: success and failure both redraw from the current device fields.
        dismissProgressDialog();
        refreshUi();
    }

    private void setupRecycler() {
        // The adapter receives the shared intervals list itself, so later in-place changes need
        // only a notify call.
        timeAdapter = new TimeAdapter(requireContext(), intervals);

        // Orientation 1 is LinearLayoutManager.VERTICAL.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 1, false);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(timeAdapter);
        timeAdapter.setCallBack(new TimeAdapter.CallBack() {
            @Override
            public void onItemClick(int position) {
                // A tap opens the add screen in edit mode with the interval's code, so that
                // existing entry is edited.
                Fragment fragment = LedScheduleAddFragment.newInstance();
                Bundle args = new Bundle();
                args.putInt("fragment_type_led", fragmentType);
                args.putInt(TimeAddFragment.ARG_MODE, TimeAddFragment.MODE_EDIT);
                args.putString(TimeAddFragment.ARG_EDIT_TIME, ((TimeInterval) intervals.get(position)).code);
                fragment.setArguments(args);
                AppUtil.showFragment(requireActivity(), fragment);
            }

            /**
             * Confirms overlaps with other LED schedules and feature control
             * conflicts before the changed schedule is applied.
             */
            @Override
            public void onItemCheckChanged(int position, boolean checked) {
                // A one-element array lets the step lambdas share state: confirmOverlap stores the
                // clash map in it and applyChanges reads it, so confirmOverlap must run before
                // applyChanges.
                Map[] previewMap = {null};

                Runnable stage1 = () -> applyChanges(previewMap, position, checked);

                new AsyncStepRunner(stage1)
                        .addStep(nextAction -> confirmOverlap(checked, position, previewMap, nextAction))
                        .addStep(nextAction -> confirmConflict(position, checked, nextAction))
                        .start();
            }

            // Saves the overlapping schedules (if any) and pushes the updated schedule
            private void applyChanges(Map[] previewMap, int position, boolean checked) {
                // A null or empty map means no other LED schedule has to change.
                if (previewMap[0] != null && !previewMap[0].isEmpty()) {
                    saveSchedules(previewMap[0]);
                }
                // updateIntervalFlag returns the schedule string with the flag at this position
                // set to checked, and pushSchedule submits it.
                String newSchedule = TimeIntervalUtil.updateIntervalFlag(intervals, position, checked);
                pushSchedule(newSchedule);
            }

            // Checks for time slot overlap
            private void confirmOverlap(boolean checked, int position, Map[] previewMap, Runnable nextAction) {
                // Switching an interval off is not checked for overlaps and goes straight to the
                // next step.
                if (!checked) {
                    nextAction.run();
                } else {
                    // Builds this interval's code with its enabled flag on and asks for the other
                    // LED schedules it clashes with for this type. A non-empty result shows a
                    // summary: confirm continues the chain, while cancel reverts the row and never
                    // calls nextAction, so nothing is submitted.
                    String updatedSchedule = TimeIntervalUtil.setEnabledFlag(
                            ((TimeInterval) intervals.get(position)).code, true);
                    Map map = TimeIntervalUtil.buildLedScheduleMap(fragmentType, updatedSchedule);
                    previewMap[0] = map;

                    if (map != null && !map.isEmpty()) {
                        String summary = TimeIntervalUtil.buildSummaryText(
                                requireContext(), fragmentType, previewMap[0], updatedSchedule);
                        new AlertDialog.Builder(requireActivity())
                                .setTitle(R.string.led_feature_dialog_title)
                                .setMessage(summary)
                                .setPositiveButton(R.string.confirm_btn,
                                        (dialog, which) -> nextAction.run())
                                .setNegativeButton(android.R.string.cancel,
                                        (dialog, which) -> revertItem(position, dialog, which))
                                .show();
                    } else {
                        // Cleared so applyChanges saves no other schedule.
                        previewMap[0] = null;
                        nextAction.run();
                    }
                }
            }

            // Cancel path of the overlap dialog: marks the interval disabled and redraws only that
            // row.
            private void revertItem(int position, DialogInterface dialog, int which) {
                ((TimeInterval) intervals.get(position)).enabled = false;
                timeAdapter.notifyItemChanged(position);
            }

            // Checks for feature control conflict
            private void confirmConflict(int position, boolean checked, Runnable nextAction) {
                // The conflict dialog appears only when the device supports request control and
                // the energy-saving schedule type is not 0.
                if (!requestSupported || mainFeatureControl) {
                    nextAction.run();
                } else {
                    // The "%@" placeholder in the tip string is replaced with the fixed text "LED,
                    // Aura".
                    String message = getString(R.string.other_feature_tip1)
                            + "\n\n"
                            + getString(R.string.led_feature_participated_tip2).replace("%@", "LED, Aura")
                            + "\n\n"
                            + getString(R.string.other_feature_tip3)
                            ;

                    new AlertDialog.Builder(requireActivity())
                            .setTitle(R.string.led_feature_dialog_title)
                            .setMessage(message)
                            .setPositiveButton(R.string.confirm_btn,
                                    (dialog, which) -> confirmAndRun(nextAction, dialog, which))
                            .setNegativeButton(R.string.cancel_sp,
                                    (dialog, which) -> revertToggle(position, checked, dialog, which))
                            .show();
                }
            }

            // Sends the control request before continuing. Its result later triggers
            // onConflictStateChanged, which reloads the schedule type.
            private void confirmAndRun(Runnable nextAction, DialogInterface dialog, int which) {
                energySavingViewModel.requestControl(0, 2);
                nextAction.run();
            }

            // Restores the row's enabled flag to its state before the tap and redraws that row.
            private void revertToggle(int position, boolean checked, DialogInterface dialog, int which) {
                ((TimeInterval) intervals.get(position)).enabled = !checked;
                timeAdapter.notifyItemChanged(position);
            }
        });
    }

    private void setupToolbar() {
        // Type 1 uses led_title2; any other type uses led_title1. Every item of the inflated info
        // menu opens the link dialog.
        toolbar.setTitle(fragmentType == 1 ? R.string.led_title2 : R.string.led_title1);
        toolbar.inflateMenu(R.menu.menu_info);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showLinkDialog();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Read first so that every later setup step sees the right type.
        fragmentType = getArguments().getInt("fragment_type_led");
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        // The base layout hosts this screen in secondLayout. The binding is inflated without
        // attaching and then added explicitly.
        baseBinding.secondLayout.setVisibility(View.VISIBLE);
        baseBinding.firstLayout.setVisibility(View.GONE);
        binding = FragmentLedSchedulerBinding.inflate(layoutInflater, baseBinding.secondLayout, false);
        baseBinding.secondLayout.addView(binding.getRoot());
        // The device is captured once, and all schedule reads and view-model calls use this
        // reference.
        device = AiHomeEngine.getInstance().currentDevice;
        setupViewModel();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setupRecycler();

        // Set R.string.led_feature or R.string.led_feature_aura
        binding.switchItem.title.setText(
                fragmentType == 1 ? R.string.led_feature : R.string.led_feature_aura);

        // Reads the new checked state. When a conflict is possible, a dialog asks first: confirm
        // requests control and applies the state, cancel flips the switch back. Otherwise the
        // state is applied at once.
        binding.switchItem.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();

                if (requestSupported && !mainFeatureControl) {
                    String message = getString(R.string.other_feature_tip1)
                            + "\n\n"
                            + getString(R.string.led_feature_participated_tip2).replace("%@", "LED, Aura")
                            + "\n\n"
                            + getString(R.string.other_feature_tip3)
                            ;

                    new AlertDialog.Builder(requireActivity())
                            .setTitle(R.string.led_feature_dialog_title)
                            .setMessage(message)
                            .setPositiveButton(R.string.confirm_btn,
                                    (dialog, which) -> onConflictConfirmed(checked, dialog, which))
                            .setNegativeButton(R.string.cancel_sp,
                                    (dialog, which) -> onConflictCancelled(checked, dialog, which))
                            .show();
                } else {
                    applyEnabledState(checked);
                }
            }
        });
        // The switch stays loading until the first fetch result reaches refreshUi.
        setLoading(true);
        binding.summaryText.setOnClickListener(v -> openAddSchedule());
        binding.emptyText.setOnClickListener(v -> setEditMode(true));
        // Leaving edit mode through the subtitle asks to save only when some interval is checked.
        binding.subtitleText.setOnClickListener(v -> {
            if (!hasEnabledInterval()) {
                setEditMode(false);
            } else {
                showDisableConfirm();
            }
        });
        binding.titleText.setOnClickListener(v -> onCancelEditClick(v));
        binding.addButton.setOnClickListener(v -> onToggleViewClick(v));
        showProgressDialog();

        // The fetch result arrives through getResultLiveData and drives the first refreshUi.
        if (fragmentType == 1) {
            viewModel.fetchLedScheduleState();
        } else if (fragmentType == 2) {
            viewModel.fetchLedEnabledState();
        }

        // Registered last. Until a schedule type arrives, mainFeatureControl stays true, so early
        // toggles skip the conflict dialog.
        observeEnergySaving();
    }

    private void onConflictConfirmed(boolean checked, DialogInterface dialog, int which) {
        energySavingViewModel.requestControl(0, 2);
        applyEnabledState(checked);
    }

    private void onConflictCancelled(boolean checked, DialogInterface dialog, int which) {
        // Restores the switch to its position before the click without submitting anything.
        binding.switchItem.toggle.setChecked(!checked);
    }
}
