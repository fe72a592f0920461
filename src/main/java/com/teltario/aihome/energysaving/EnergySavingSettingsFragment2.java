/*
 * Sets up the energy-saving settings screen on the activity-scoped EnergySavingViewModel, tied to
 * the engine's current device. Each switch's click sends its new checked state to the view model.
 * The switches then re-read the current device's energySavingEnabled and
 * energySavingScheduleEnabled flags whenever the state load or the matching set result posts a
 * non-null value. So they end up showing the device's flags rather than the tap. One row opens the
 * mode sheet and another opens the schedule list; the state load is requested after the observers
 * are attached.
 */
package com.teltario.aihome.energysaving;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentEnergySavingSettings2Binding;
import com.teltario.aihome.dialogBottomSheet.EnergySavingModeSwitchDialog;
import com.teltario.aihome.viewmodel.EnergySavingViewModel;
import com.teltario.engine.AiHomeEngine;

/**
 * Energy saving's settings: the switch of the mode itself and of its time schedules, the mode's
 * timer (the mode sheet: defaultMode or aiMode) and the schedules' list. The switches show the
 * router's state once it is read and follow what the router took.
 */
public class EnergySavingSettingsFragment2 extends MainActivityBaseFragment {
    /** The timer values of the mode sheet: the plain mode and the AI-driven one. */
    public static final int defaultMode = 0;
    public static final int aiMode = 1;

    private FragmentEnergySavingSettings2Binding binding;
    private EnergySavingViewModel viewModel;

    public static EnergySavingSettingsFragment2 newInstance() {
        return new EnergySavingSettingsFragment2();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentEnergySavingSettings2Binding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.toolbarBinding.title.setText(R.string.setting_energy_saving);
        // Scoped to the activity, so the schedule list page, which fetches the view model the same
        // way, shares this instance and its data.
        viewModel = new ViewModelProvider(requireActivity()).get(EnergySavingViewModel.class);
        viewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);

        // The posted value only signals that the read finished; both switches take their state
        // from the current device's flags, not from the value.
        viewModel.getEnergySavingStateData().observe(getViewLifecycleOwner(), read -> {
            if (read != null) {
                binding.switchFirst.setChecked(AiHomeEngine.getInstance().currentDevice.energySavingEnabled);
                binding.switchSecond.setChecked(AiHomeEngine.getInstance().currentDevice.energySavingScheduleEnabled);
            }
        });
        viewModel.getEsModeResult().observe(getViewLifecycleOwner(), ok -> {
            if (ok != null) {
                binding.switchFirst.setChecked(AiHomeEngine.getInstance().currentDevice.energySavingEnabled);
            }
        });
        // Only the schedule switch is refreshed here, just as the mode result above refreshes only
        // the first switch.
        viewModel.getEsScheduleModeResult().observe(getViewLifecycleOwner(), ok -> {
            if (ok != null) {
                binding.switchSecond.setChecked(AiHomeEngine.getInstance().currentDevice.energySavingScheduleEnabled);
            }
        });
        // Click listeners rather than checked-change ones, so the setChecked calls in the
        // observers never send a change back to the router.
        binding.switchFirst.setOnClickListener(v -> viewModel.setEsMode(binding.switchFirst.isChecked()));
        binding.switchSecond.setOnClickListener(v -> viewModel.setEsScheduleMode(binding.switchSecond.isChecked()));
        binding.layoutRowTwo.setOnClickListener(v ->
                EnergySavingModeSwitchDialog.newInstance().show(getParentFragmentManager(), "EnergySavingModeSwitchDialog"));
        // Added to the back stack so Back returns to this settings page.
        binding.layoutRowSix.setOnClickListener(v -> requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, EnergySavingTimeScheduleListFragment.newInstance(), "EnergySavingTimeScheduleListFragment")
                .addToBackStack("EnergySavingTimeScheduleListFragment")
                .commit());
        viewModel.loadEnergySavingState();
    }
}
