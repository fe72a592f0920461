/*
 * Shows the router's icon and a reboot button for the device the engine currently has open. A
 * confirmation dialog with only an OK button moves the device to the end of the engine's router
 * list, saves the list, sends the reboot request and then finishes the host launch activity with
 * success.
 */
package com.teltario.aihome.launch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisRebootBinding;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

import org.json.JSONObject;

public class LaunchRebootFragment extends Fragment {
    private FragmentQisRebootBinding binding;
    private ASDevice device;

    public LaunchRebootFragment() {
    }

    public static LaunchRebootFragment newInstance() {
        return new LaunchRebootFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentQisRebootBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The device is captured here, and confirmReboot acts on this same reference even if the
        // engine's current device changes later.
        device = AiHomeEngine.getInstance().currentDevice;

        // Apply edge-to-edge margin
        EdgeToEdgeUtils.applyBottomInsetMargin(binding.rebootButton);

        ASProductDatabase database = ASProductDatabase.getInstance();
        Bitmap rasConverted = database.loadIconWithEdition(
                requireActivity().getApplicationContext(),
                device.modelName,
                device.iconType,
                device.edition);
        // The icon is set only when the database returns a bitmap; otherwise the layout's default
        // image stays.
        if (rasConverted != null) {
            binding.iconImage.setImageBitmap(rasConverted);
        }
        binding.rebootButton.setOnClickListener((v) -> {
            // The dialog cannot be cancelled, so OK, which reboots, is the only way to dismiss it.
            new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.dialog_confirm)
                    .setMessage(R.string.change_signin_reboot_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.btn_ok, this::confirmReboot)
                    .show();
        });
    }

    /**
     * Removing and then adding the device puts it last in the list; if it is not in the list, it
     * is simply appended. The list is saved before the reboot request, and the host must be
     * LaunchMainActivity for the cast to succeed.
     */
    private void confirmReboot(DialogInterface dialog, int which) {
        // Move current router to the end of the router list
        AiHomeEngine.getInstance().devices.remove(device);
        AiHomeEngine.getInstance().devices.add(device);
        AiHomeEngine.getInstance().saveRouterList();
        device.reboot((JSONObject) null);
        ((LaunchMainActivity) requireActivity()).finishWithSuccess();
    }
}
