package com.teltario.aihome.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;

/**
 * The onboarding's second step (the graph's OBSecondStepFragment): OBApplyFragment has asked the
 * router to add the node (setNewOBDevice); this page follows the router's onboarding until it ends,
 * then waits for the node in the topology and opens the final page, or the error page.
 */
public class OBProcessingFragment extends Fragment {

    private OBViewModel2 viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView text = new TextView(requireContext());
        text.setText(R.string.hh_ssn_tip_desc_check_node_status_after_adding);
        return text;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(OBViewModel2.class);
        viewModel.getSetNewOBDeviceResultLiveData().observe(getViewLifecycleOwner(), this::onSetDeviceResult);
        viewModel.getNewOBResultStatusLiveData().observe(getViewLifecycleOwner(), this::onResultStatus);
        viewModel.getTopologyJoinedLiveData().observe(getViewLifecycleOwner(), this::onJoined);
    }

    private void onSetDeviceResult(Boolean result) {
        if (result == null) {
            return;
        }
        if (result) {
            viewModel.startCheckNewOBResultStatus();
        } else {
            showError();
        }
    }

    private void onResultStatus(Boolean result) {
        if (result == null) {
            return;
        }
        if (result) {
            viewModel.startToMonitorTopologyData();
        } else {
            showError();
        }
    }

    private void onJoined(Boolean joined) {
        if (joined == null) {
            return;
        }
        viewModel.setGoBackFlag(true);
        if (joined) {
            // The node is in the router's topology now: it takes the room picked on the apply page.
            viewModel.setLocation();
            NavHostFragment.findNavController(this).navigate(R.id.finalFragment);
        } else {
            showError();
        }
    }

    private void showError() {
        viewModel.setGoBackFlag(true);
        NavHostFragment.findNavController(this).navigate(R.id.action_global_errorHandleFragment);
    }
}
