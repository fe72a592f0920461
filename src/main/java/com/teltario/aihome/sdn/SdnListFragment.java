/*
 * Shows the router's networks at once from the data the device already holds, then fetches the SDN
 * rules on a worker thread and refreshes the list on the UI thread when the call returns. The
 * toolbar title depends on whether the router offers every kind of network. The arguments set by
 * newInstance choose what the adapter includes.
 */
package com.teltario.aihome.sdn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

/**
 * The router's networks (guest and other SDNs) as a list, read anew when the page opens. The flags
 * go to the adapter's list: showEnabled gives the groups their headers, showDisabled leaves out the
 * networks the user made, showExtra leaves out the main network.
 */
public class SdnListFragment extends ToolbarFragment {
    private SdnListAdapter adapter;
    private ASCommit ruleCommit;

    public static SdnListFragment newInstance(boolean showEnabled, boolean showDisabled, boolean showExtra) {
        SdnListFragment fragment = new SdnListFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_enabled", showEnabled);
        args.putBoolean("show_disabled", showDisabled);
        args.putBoolean("show_extra", showExtra);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131559035, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        if (toolbar != null) {
            toolbar.setTitle(SdnView.getTitleResId(device));
        }
        // Without arguments, every flag reads as false.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        adapter = new SdnListAdapter(getContext());
        adapter.setIncludeGuest(args.getBoolean("show_enabled"));
        adapter.setIncludeBackhaul(args.getBoolean("show_disabled"));
        adapter.setShowLastDivider(args.getBoolean("show_extra"));
        RecyclerView recyclerView = view.findViewById(2131364244);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(adapter);
        // The first fill uses what the device already holds, so the page isn't empty while the
        // rules load.
        adapter.refreshItems(device);
        ruleCommit = new ASCommit();
        new Thread(() -> {
            // The refresh below waits for this call to return, because both run in turn on the
            // same worker thread.
            device.getSdnRule(ruleCommit);
            // If the fragment was detached in the meantime, requireActivity would throw, so the
            // refresh is skipped.
            if (isAdded()) {
                requireActivity().runOnUiThread(() -> adapter.refreshItems(device));
            }
        }).start();
    }
}
