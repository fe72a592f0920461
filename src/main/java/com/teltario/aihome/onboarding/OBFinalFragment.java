/*
 * Shows the last onboarding screen for the newly added device, filling in its icon, model name and
 * MAC from the activity-scoped OBViewModel2. One button finishes the activity with RESULT_OK; the
 * other resets the shared state and navigates back to the scan screen for another device. The
 * underlined install-guide link is made visible here only when Utils.isOutdoorWallMountedSupport
 * accepts the device's model.
 */
package com.teltario.aihome.onboarding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentObFinalBinding;
import com.teltario.aihome.model.OBDevice;
import com.teltario.engine.ASProductDatabase;
import com.valvibex.aiwizard.Common.Utils;

public class OBFinalFragment extends Fragment {

    private FragmentObFinalBinding binding;
    private OBViewModel2 sharedViewModel;
    /**
     * Last non-null device from the LiveData; initRouterInfo reads it, so it is assigned first.
     */
    private OBDevice device;

    /**
     * A null value is ignored, leaving the previous device's details on screen.
     */
    private void onDeviceChanged(OBDevice device) {
        if (device != null) {
            this.device = device;
            initRouterInfo();
            if (Utils.isOutdoorWallMountedSupport(device.getModelName())) {
                binding.note3Text.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The icon is replaced only when the database returns a bitmap; otherwise the layout's own
     * image stays. The MAC address is shown in instructionText and note2Text is hidden.
     */
    private void initRouterInfo() {
        Bitmap bMap = ASProductDatabase.getInstance().loadIconWithEdition(
                requireActivity().getApplicationContext(),
                device.getModelName(),
                device.getTCode(),
                device.getCoBrand());
        if (bMap != null)
            binding.instructionIcon.setImageBitmap(bMap);
        binding.note1Text.setText(device.getUIModelName());
        binding.note2Text.setVisibility(View.GONE);
        binding.instructionText.setText(device.getMacAddress());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this is the same instance that OBMainActivity and the other
        // onboarding fragments get.
        sharedViewModel = new ViewModelProvider(requireActivity()).get(OBViewModel2.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentObFinalBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.onboarding_new_router_setup_complete);
        }

        // Observed with the view lifecycle so callbacks that touch binding stop when the view is
        // destroyed.
        sharedViewModel.getNewOBDeviceLiveData().observe(getViewLifecycleOwner(), obDevice -> onDeviceChanged(obDevice));

        binding.btnSecondary.setOnClickListener(btn -> {
            // RESULT_OK marks a completed setup, unlike the RESULT_CANCELED that OBMainActivity
            // sets when setup is cancelled.
            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();
        });

        binding.btnPrimary.setOnClickListener(btn -> {
            // resetLiveData runs before navigating back to the scan destination.
            sharedViewModel.resetLiveData();
            NavHostFragment.findNavController(OBFinalFragment.this)
                    .navigate(R.id.action_finalFragment_to_deviceScanFragment);
        });

        SpannableString spannableString = new SpannableString(getString(R.string.onboarding_install_guide_for_outdoor_units));
        // The underline covers the whole string, from 0 to its length.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.note3Text.setText(spannableString);

        binding.note3Text.setOnClickListener(btn -> {
            NavHostFragment.findNavController(OBFinalFragment.this)
                    .navigate(R.id.action_finalFragment_to_wallMountingGuideFragment);
        });
    }
}
