/*
 * Shows an explanation screen whose one button either steps back or ends the hosting activity. The
 * choice depends on the required hasBluetooth navigation argument. That argument is read once in
 * onViewCreated through the generated args class, which throws if the key is missing, and the
 * click handler captures the value.
 */
package com.valvibex.aiwizard.newble;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.databinding.FragmentBluetoothFeatureExplanationBinding;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

public class WiredBluetoothExplanationFragment extends Fragment {
    private FragmentBluetoothFeatureExplanationBinding mViewBinding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with attachToParent false, so the fragment manager attaches the returned root
        // to the container rather than the inflater.
        mViewBinding = FragmentBluetoothFeatureExplanationBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean hasBluetooth = WiredBluetoothExplanationFragmentArgs.fromBundle(getArguments()).getHasBluetooth();
        Log.d("k99", "hasBLE : " + hasBluetooth);
        mViewBinding.button.setOnClickListener(v -> {
            // With Bluetooth the user returns to the previous step. Without it the activity
            // reports RESULT_CANCELED to its caller and finishes, which leaves the whole flow.
            if (hasBluetooth) {
                requireActivity().onBackPressed();
            } else {
                requireActivity().setResult(Activity.RESULT_CANCELED);
                requireActivity().finish();
            }
        });
        EdgeToEdgeUtils.applyBottomInsetMargin(mViewBinding.button);
    }
}
