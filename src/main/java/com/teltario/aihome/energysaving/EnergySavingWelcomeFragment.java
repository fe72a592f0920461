package com.teltario.aihome.energysaving;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.databinding.FragmentEnergySavingWelcomeBinding;
import com.teltario.aihome.dialogBottomSheet.EnergySavingStartDialog;
import com.teltario.aihome.viewmodel.EnergySavingViewModel;
import com.teltario.engine.AiHomeEngine;

/**
 * Energy saving's first page for a router: its introduction, until the user starts. Starting marks
 * the router as introduced (the settings menu then opens the settings page) and offers the ways to
 * start in the start sheet.
 */
public class EnergySavingWelcomeFragment extends MainActivityBaseFragment {
    private FragmentEnergySavingWelcomeBinding binding;

    public static EnergySavingWelcomeFragment newInstance() {
        return new EnergySavingWelcomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentEnergySavingWelcomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EnergySavingViewModel viewModel = new ViewModelProvider(requireActivity()).get(EnergySavingViewModel.class);
        viewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);
        binding.button.setOnClickListener(v -> {
            viewModel.markAnimationShown(AiHomeEngine.getInstance().currentDevice.deviceId);
            EnergySavingStartDialog.newInstance().show(getParentFragmentManager(), "EnergySavingStartDialog");
        });
    }
}
