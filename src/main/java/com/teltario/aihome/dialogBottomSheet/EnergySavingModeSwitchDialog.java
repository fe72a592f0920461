/*
 * Shows a bottom sheet where the user picks either a normal energy-saving mode or a scheduler
 * mode, and passes the choice to a view model that the hosting activity owns. The starting radio
 * state comes from the current device's schedule flag. Tapping either a row or its radio button
 * selects that mode and clears the other, so the two radios behave as one exclusive pair. Confirm
 * turns the checked radio into a timer value and closes the sheet. onCreate must obtain the view
 * model before onViewCreated observes schedule results and binds the listeners.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.databinding.DialogFragmentEnergySavingModeSwitchBinding;
import com.teltario.aihome.energysaving.EnergySavingSettingsFragment2;
import com.teltario.aihome.viewmodel.EnergySavingViewModel;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class EnergySavingModeSwitchDialog extends BottomSheetDialogFragment {

    /**
     * Scoped to the activity, so this dialog shares one instance with the activity's other
     * fragments.
     */
    private EnergySavingViewModel viewModel;
    private DialogFragmentEnergySavingModeSwitchBinding binding;
    /**
     * Starts true and stays true until a non-empty schedule string arrives in onScheduleResult.
     */
    private boolean showEditSchedule = true;

    private void onCardOneClicked(View view) {
        selectFirstMode();
    }


    private void onOptionOneClicked(View view) {
        selectFirstMode();
    }


    private void onCardTwoClicked(View view) {
        selectSecondMode();
    }


    private void onOptionTwoClicked(View view) {
        selectSecondMode();
    }

    private void initViews() {
        // Exactly one radio ends up checked: scheduler when the device flag is true, normal
        // otherwise.
        boolean isSchedulerMode = AiHomeEngine.getInstance().currentDevice.energySavingScheduleEnabled;
        binding.schedulerModeRadio.setChecked(isSchedulerMode);
        binding.normalModeRadio.setChecked(!isSchedulerMode);
    }
    private void onConfirmClicked(View view) {
        applySelectedMode();
    }

    /**
     * A null result is ignored and keeps the previous flag; "" sets it true, and any other text
     * such as "x" sets it false.
     */
    private void onScheduleResult(String allSched) {
        if (allSched == null) return;
        Log.i("AiHome", "EnergySavingModeSwitchDialog schedule result : " + allSched);
        if (allSched.isEmpty()) {
            showEditSchedule = true;
        } else {
            showEditSchedule = false;
        }
    }

    // 使用 newInstance 模式創建 Fragment 實例
    public static EnergySavingModeSwitchDialog newInstance() {
        return new EnergySavingModeSwitchDialog();
    }

    /**
     * Normal maps to defaultMode and scheduler to aiMode; if neither radio is checked, no value is
     * set but the sheet still closes.
     */
    private void applySelectedMode() {
        if (binding.normalModeRadio.isChecked()) {
            viewModel.setTimerValue(EnergySavingSettingsFragment2.defaultMode);
        } else if (binding.schedulerModeRadio.isChecked()) {
            viewModel.setTimerValue(EnergySavingSettingsFragment2.aiMode);
        }
        // 執行操作後，使用 dismiss() 關閉對話框
        dismiss();
    }

    // 內部狀態更新邏輯，選中第一個模式
    private void selectFirstMode() {
        // Both radios are set explicitly so only one stays checked, whichever control was tapped.
        binding.normalModeRadio.setChecked(true);
        binding.schedulerModeRadio.setChecked(false);
    }

    // 內部狀態更新邏輯，選中第二個模式
    private void selectSecondMode() {
        binding.schedulerModeRadio.setChecked(true);
        binding.normalModeRadio.setChecked(false);
    }

    // 將所有點擊事件集中管理
    private void bindClickListeners() {
        // The row layout and its radio button both go to the same selection method, so tapping
        // anywhere on a row selects it.
        binding.normalModeLayout.setOnClickListener(this::onCardOneClicked);
        binding.normalModeRadio.setOnClickListener(this::onOptionOneClicked);

        binding.schedulerModeLayout.setOnClickListener(this::onCardTwoClicked);
        binding.schedulerModeRadio.setOnClickListener(this::onOptionTwoClicked);

        binding.confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    private void observeScheduleResult() {
        // Uses the view's lifecycle so the observer is removed when the view is destroyed;
        // viewModel must already be set in onCreate.
        viewModel.getAllSchedule().observe(getViewLifecycleOwner(), this::onScheduleResult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(EnergySavingViewModel.class);
        // Points the shared view model at the engine's current device before any view code reads
        // from it.
        viewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogFragmentEnergySavingModeSwitchBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    // 在 onViewCreated 中初始化視圖和設置監聽器
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        observeScheduleResult();
        initViews();
        bindClickListeners();
    }

}
