package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;

/**
 * Wi-Fi eco mode: one switch that puts every radio at 1% transmit power with the wireless guard
 * on, or back at 100% with the guard off, after a confirmation. The switch shows the router's
 * state once it is read, and only a change the router took is kept.
 */
public class FeatureWifiEcoModeFragment extends FeatureBasedFragment {
    private Switch ecoModeSwitch;
    private boolean ecoModeEnabled;
    private ASCommit loadCommit;
    private ASCommit saveCommit;

    public static FeatureWifiEcoModeFragment newInstance(int sectionNumber) {
        return withSection(new FeatureWifiEcoModeFragment(), sectionNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout content = rootView.findViewById(2131362583);
        ecoModeSwitch = addSwitch(inflater, content, R.string.eco_mode_enable);

        loadCommit = device.getWifiEcoMode();
        showCancelableProgressDialog(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderIcon(R.drawable.ic_eco_wifi);
        setHeaderText(R.string.wifi_eco_mode_page_title);
        toolbar.setTitle(R.string.eco_mode_title);
    }

    /** A switch that differs from the kept state asks first; cancel or back turns it back (and returns here at once). */
    private void onSwitchChanged(CompoundButton view, boolean enabled) {
        if (enabled == ecoModeEnabled) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.eco_mode_enable_dialog_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    showProgressDialog();
                    saveCommit = device.setWifiEcoMode(enabled);
                })
                .setNeutralButton(android.R.string.cancel, (dialog, which) -> view.setChecked(ecoModeEnabled))
                .setOnCancelListener(dialog -> view.setChecked(ecoModeEnabled))
                .show();
    }

    @Override
    protected void onEngineUpdate() {
        if (loadCommit != null && loadCommit.state == 2) {
            loadCommit.state = 3;
            dismissProgressDialog();
            ecoModeEnabled = device.isWifiEcoModeEnabled();
            ecoModeSwitch.setChecked(ecoModeEnabled);
            ecoModeSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
        }
        if (saveCommit != null && saveCommit.state == 2) {
            saveCommit.state = 3;
            dismissProgressDialog();
            if (saveCommit.result == 1) {
                ecoModeEnabled = device.isWifiEcoModeEnabled();
            } else {
                Toast.makeText(getContext(), R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
            }
            ecoModeSwitch.setChecked(ecoModeEnabled);
        }
    }
}
