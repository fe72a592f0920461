/*
 * Shows, in a padded text view, the port summary for one device. That device is the engine's
 * current device when the "mac_address" argument matches its MAC (ignoring case), and otherwise
 * the node with that MAC found under it. A PortStatusData is built for the device, refreshed, then
 * summarised into the text. With no current device or no matching node, the view stays empty.
 */
package com.teltario.aihome.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

/**
 * The advice the port diagnosis leads to: for the device named by "mac_address", how to cable it
 * for the rate its ports could reach (PortStatusData's summary).
 */
public class PortStatusWarningFragment extends Fragment {

    public static PortStatusWarningFragment newInstance() {
        return new PortStatusWarningFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(requireContext());
        // 16 dp converted to pixels for this screen; at density 2.0 that is 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        ASDevice current = AiHomeEngine.getInstance().currentDevice;
        String mac = getArguments() != null ? getArguments().getString("mac_address", "") : "";
        ASDevice device = current == null || mac.equalsIgnoreCase(current.macAddress) ? current : current.findNodeByMac(mac);
        if (device != null) {
            PortStatusData data = new PortStatusData(requireContext(), device);
            data.refresh();
            text.setText(data.buildSummary());
        }
        return text;
    }
}
