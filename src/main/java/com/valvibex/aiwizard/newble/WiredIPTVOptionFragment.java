/*
 * IPTV choice step of the wired setup wizard. The first button opens IPTV setup. The second button
 * first clears any selected IPTV profile in the shared BLEViewModel and then opens the WAN apply
 * screen. Both moves use action IDs on this fragment's NavController.
 */
package com.valvibex.aiwizard.newble;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisIptvOptionsBinding;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

public class WiredIPTVOptionFragment extends Fragment {


    private FragmentQisIptvOptionsBinding mViewBinding;
    private BLEViewModel mViewMode;

    private void navigationToIPTVSetupFragment() {
        NavHostFragment.findNavController(this).navigate(R.id.action_wiredIPTVOptionFragment_to_wiredIPTVSetupFragment);
    }

    private void navigationToWanApplyFragment() {
        NavHostFragment.findNavController(this).navigate(R.id.action_wiredIPTVOptionFragment_to_wiredWanApplyFragment);
    }

    /**
     * Passing null means no IPTV profile is selected; without this, a profile chosen on an earlier
     * visit would stay in the shared view model.
     */
    private void resetIPTVProfileConfig() {
        mViewMode.setIPTVProfileLiveData(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope makes the profile cleared here the same one the other wizard fragments
        // see.
        mViewMode = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mViewBinding = FragmentQisIptvOptionsBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewBinding.firstOptionButton.setOnClickListener(v -> navigationToIPTVSetupFragment());
        mViewBinding.secondOptionButton.setOnClickListener(v -> {
            // The order matters: the profile is cleared before the WAN apply screen is opened.
            resetIPTVProfileConfig();
            navigationToWanApplyFragment();
        });

        // Only the lower button gets the bottom inset margin, keeping it clear of the system
        // navigation area.
        EdgeToEdgeUtils.applyBottomInsetMargin(mViewBinding.secondOptionButton);
    }
}
