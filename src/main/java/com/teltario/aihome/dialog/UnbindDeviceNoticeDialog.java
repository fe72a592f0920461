/*
 * Shows a notice listing the devices bound to the engine's current account, grouped under two
 * headings, with a button that closes it. onCreateView inflates the layout through view binding.
 * onViewCreated then has AccountBindingFeature sort the account's devices into lists by key, turns
 * each model name into a display name via ASProductDatabase, and puts the built text on the text
 * view.
 */
package com.teltario.aihome.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.DialogUnbindDeviceNoticeBinding;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

import java.util.List;
import java.util.Map;

public class UnbindDeviceNoticeDialog extends DialogFragment {

    private DialogUnbindDeviceNoticeBinding binding;

    public static UnbindDeviceNoticeDialog newInstance(int sectionNumber) {
        UnbindDeviceNoticeDialog fragment = new UnbindDeviceNoticeDialog();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogUnbindDeviceNoticeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        Map<String, List<String>> unbindDevices =
                AccountBindingFeature.classifyCloudDevices(AiHomeEngine.getInstance().account);

        // With two ExpertWiFiApp models and one RouterApp model, the text is a heading, two " - "
        // lines, a blank line, the routers heading, and one " - " line.
        StringBuilder unbindString = new StringBuilder();

        // Both keys are read without a null check, so the map is expected to hold them; an empty
        // list leaves out the whole section, heading included.
        if (!unbindDevices.get("ExpertWiFiApp").isEmpty()) {
            unbindString.append(getString(R.string.account_settings_expert_network_devices)).append(":").append("\n");

            for (String modelName : unbindDevices.get("ExpertWiFiApp")) {
                unbindString.append(" - ").append(ASProductDatabase.getDisplayName(modelName, "")).append("\n");
            }

            // Blank line separates this section from the router section that may follow.
            unbindString.append("\n");
        }

        // The router section is last, so it adds no trailing blank line.
        if (!unbindDevices.get("RouterApp").isEmpty()) {
            unbindString.append(getString(R.string.account_settings_routers)).append(":").append("\n");

            for (String modelName : unbindDevices.get("RouterApp")) {
                unbindString.append(" - ").append(ASProductDatabase.getDisplayName(modelName, "")).append("\n");
            }
        }

        // If both lists are empty, the text view gets an empty string.
        binding.textView.setText(unbindString.toString());

        // The button only closes the dialog; nothing is unbound here.
        binding.button.setOnClickListener(v -> {
            dismiss();
        });
    }
}
