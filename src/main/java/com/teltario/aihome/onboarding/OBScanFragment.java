/*
 * Lists the nodes the current router finds while scanning and hands the chosen one to the
 * onboarding flow. The activity-scoped OBViewModel2 is reset and pointed at the current router
 * before the scan starts. Each list it publishes rebuilds the rows. Picking a node stops the scan,
 * stores the node in the view model and navigates to the apply page, and leaving the view also
 * stops the scan.
 */
package com.teltario.aihome.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.model.OBDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.List;

/**
 * The onboarding's first page (the graph's deviceScanFragment): the router looks for nodes that
 * can join its AiMesh system, and each one heard is listed; picking one opens OBApplyFragment.
 */
public class OBScanFragment extends Fragment {

    private OBViewModel2 viewModel;
    private LinearLayout list;
    private TextView status;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView root = new ScrollView(requireContext());
        list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(requireContext());
        status.setText(R.string.launch_searching_router);
        list.addView(status);
        root.addView(list);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(R.string.add_node);
        viewModel = new ViewModelProvider(requireActivity()).get(OBViewModel2.class);
        // The reset comes first, so results left from an earlier onboarding in the same activity
        // don't reach the new observer.
        viewModel.resetLiveData();
        viewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);
        viewModel.getOBDeviceListLiveData().observe(getViewLifecycleOwner(), this::showDevices);
        viewModel.startScanOBDevices();
    }

    private void showDevices(List<OBDevice> devices) {
        // The whole list is rebuilt on each update, and the status line is added back first so it
        // stays on top.
        list.removeAllViews();
        list.addView(status);
        if (devices == null) {
            return;
        }
        for (OBDevice device : devices) {
            Button row = new Button(requireContext());
            // Each row shows the node's model name above its MAC address.
            row.setText(device.getUIModelName() + "\n" + device.getMacAddress());
            row.setOnClickListener(v -> onDeviceClick(device));
            list.addView(row);
        }
    }

    private void onDeviceClick(OBDevice device) {
        // The scan is stopped before leaving, so no more lists are published for this page.
        viewModel.stopScan();
        viewModel.selectOBDevice(device);
        NavHostFragment.findNavController(this).navigate(R.id.OBApplyFragment);
    }

    @Override
    public void onDestroyView() {
        // Stopping here covers leaving by back navigation as well as by picking a node.
        viewModel.stopScan();
        super.onDestroyView();
    }
}
