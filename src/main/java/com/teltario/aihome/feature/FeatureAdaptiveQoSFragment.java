/*
 * Shows one switch for adaptive QoS on the section's device. onCreateView starts a QoS read, and
 * onEngineUpdate checks the read and any save commit on each tick. When the read reaches state 2,
 * the switch is set from qosEnable and qosType and only then gets its listener. When a save
 * reaches state 2, a toast is shown if the result is not 1, and the switch is reset to what the
 * device now reports.
 */
package com.teltario.aihome.feature;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adaptive QoS: one switch for the router's QoS in its adaptive form (qos_enable 1 with qos_type 1),
 * shown once the router's QoS is read; a change the router did not take turns the switch back.
 */
public class FeatureAdaptiveQoSFragment extends FeatureBasedFragment {
    private Switch qosSwitch;
    private ASCommit loadCommit;
    private ASCommit saveCommit;

    public static FeatureAdaptiveQoSFragment newInstance(int sectionNumber) {
        return withSection(new FeatureAdaptiveQoSFragment(), sectionNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout content = rootView.findViewById(2131362583);
        qosSwitch = addSwitch(inflater, content, switchTextId());

        loadCommit = device.doGetQoS();
        showCancelableProgressDialog(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderText(titleId());
        toolbar.setTitle(titleId());
    }

    protected int titleId() {
        return R.string.adaptive_qos_title;
    }

    protected int switchTextId() {
        return R.string.st_title_enable_qos;
    }

    /** Adaptive QoS is on: QoS enabled in its adaptive type. */
    private boolean isAdaptiveQosOn() {
        // Both fields must match: QoS enabled with another type, or the adaptive type while
        // disabled, counts as off.
        return device.qosEnable == 1 && device.qosType == 1;
    }

    private void onSwitchChanged(CompoundButton view, boolean enabled) {
        // Skips when the switch already matches the device. The resets in onEngineUpdate set the
        // switch to the device's own state, so they never start a save.
        if (enabled == isAdaptiveQosOn()) {
            return;
        }
        JSONObject settings = new JSONObject();
        try {
            settings.put("qos_enable", enabled ? "1" : "0");
            // qos_type is sent as 1 both ways, so turning off only clears qos_enable.
            settings.put("qos_type", "1");
        } catch (JSONException e) {
            return;
        }
        showProgressDialog();
        saveCommit = device.setQosAdaptiveSetting(settings);
    }

    @Override
    protected void onEngineUpdate() {
        if (loadCommit != null && loadCommit.state == 2) {
            // Marking the commit 3 keeps later ticks from handling it again.
            loadCommit.state = 3;
            dismissProgressDialog();
            qosSwitch.setChecked(isAdaptiveQosOn());
            // The listener is attached only after the first read, so setting the initial state
            // does not send a change.
            qosSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
        }
        if (saveCommit != null && saveCommit.state == 2) {
            saveCommit.state = 3;
            dismissProgressDialog();
            if (saveCommit.result != 1) {
                Toast.makeText(getContext(), R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
            }
            // Whatever the result, the switch follows the device's values, which turns a refused
            // change back.
            qosSwitch.setChecked(isAdaptiveQosOn());
        }
    }
}
