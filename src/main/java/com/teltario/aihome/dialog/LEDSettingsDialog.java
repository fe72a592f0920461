/*
 * Builds a dialog holding one switch for a node's LED, found by the "mac_address" argument under
 * the engine's current device. Flipping the switch starts an ASCommit through the node's LedDevice
 * and disables the switch. The engine callback, registered only between onResume and onPause,
 * watches that commit. On result 1 it reports the requested state and dismisses; on any other
 * result it flips the switch back without sending a new change.
 */
package com.teltario.aihome.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.teltario.aihome.device.led.LedDevice;
import com.teltario.aihome.device.led.LedDeviceFactory;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

/**
 * Turns the LED of one node (by MAC address) on or off. The switch shows the node's LED state;
 * a change is sent to the router and reported through Callback once the router confirms it, or
 * the switch goes back when it fails.
 */
public class LEDSettingsDialog extends DialogFragment {

    public interface Callback {
        void onLedChanged(boolean isOn);
    }

    private Callback callback;
    private LedDevice ledDevice;
    private SwitchCompat ledSwitch;
    /**
     * The single LED change in flight; while it is non-null, further switch changes are ignored,
     * until the engine callback clears it.
     */
    private ASCommit commit;
    /**
     * The state the pending commit asked for; it is reported on success and its opposite is
     * restored on failure.
     */
    private boolean requestedOn;

    public static LEDSettingsDialog newInstance(int sectionNumber, String macAddress) {
        LEDSettingsDialog dialog = new LEDSettingsDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("mac_address", macAddress);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ASDevice master = AiHomeEngine.getInstance().currentDevice;
        String mac = getArguments().getString("mac_address", "");
        ASDevice node = mac.equalsIgnoreCase(master.macAddress) ? master : master.findNodeByMac(mac);
        if (node != null) {
            // With no matching node, ledDevice stays null and the switch below is shown off and
            // disabled, so onSwitchChanged cannot run against a null device.
            ledDevice = new LedDeviceFactory(master, node, false).createLedDevice();
        }
        if (ledDevice != null) {
            ledDevice.bind(node, master);
        }

        ledSwitch = new SwitchCompat(requireContext());
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        ledSwitch.setPadding(padding, padding / 2, padding, 0);
        ledSwitch.setChecked(ledDevice != null && ledDevice.isOn());
        ledSwitch.setEnabled(ledDevice != null);
        ledSwitch.setOnCheckedChangeListener(this::onSwitchChanged);

        return new AlertDialog.Builder(requireContext())
                .setTitle(2132019185)
                .setView(ledSwitch)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void onSwitchChanged(CompoundButton button, boolean isChecked) {
        // A second change while one is pending is dropped; the switch is also disabled during that
        // time.
        if (commit != null) {
            return;
        }
        requestedOn = isChecked;
        commit = new ASCommit();
        ledSwitch.setEnabled(false);
        ledDevice.applyLed(commit, isChecked);
    }

    private final AiHomeEngine.Callback engineCallback = timestamp -> {
        // Runs on every engine tick while resumed. The commit is cleared before acting, so later
        // ticks skip it even though its state stays at 2 or more.
        if (commit != null && commit.state >= 2) {
            boolean ok = commit.result == 1;
            commit.state = 3;
            commit = null;
            ledSwitch.setEnabled(true);
            if (ok) {
                if (callback != null) {
                    callback.onLedChanged(requestedOn);
                }
                dismiss();
            } else {
                // The listener is removed around the revert so setChecked does not call
                // onSwitchChanged and send the opposite change to the router.
                ledSwitch.setOnCheckedChangeListener(null);
                ledSwitch.setChecked(!requestedOn);
                ledSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
            }
        }
        return true;
    };

    @Override
    public void onResume() {
        super.onResume();
        // Commit results are only handled while the dialog is resumed, since the callback is
        // removed again in onPause.
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }
}
