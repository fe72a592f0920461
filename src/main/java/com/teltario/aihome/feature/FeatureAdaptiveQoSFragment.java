package com.teltario.aihome.feature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adaptive QoS: one switch for the router's QoS in its adaptive form (qos_enable 1 with qos_type 1),
 * shown once the router's QoS is read; a change the router did not take turns the switch back.
 */
public class FeatureAdaptiveQoSFragment extends FeatureBasedFragment {
    protected ASDevice device;
    private Switch qosSwitch;
    private ASCommit loadCommit;
    private ASCommit saveCommit;

    public static FeatureAdaptiveQoSFragment newInstance(int sectionNumber) {
        FeatureAdaptiveQoSFragment fragment = new FeatureAdaptiveQoSFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = AiHomeEngine.getInstance().currentDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout content = rootView.findViewById(2131362583);
        View enableView = inflater.inflate(R.layout.layout_group_switch_setting, content, false);
        ((TextView) enableView.findViewById(R.id.tv_toggle_text)).setText(switchTextId());
        qosSwitch = enableView.findViewById(R.id.togSwitch);
        content.addView(enableView);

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
        return device.qosEnable == 1 && device.qosType == 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    private void onSwitchChanged(CompoundButton view, boolean enabled) {
        if (enabled == isAdaptiveQosOn()) {
            return;
        }
        JSONObject settings = new JSONObject();
        try {
            settings.put("qos_enable", enabled ? "1" : "0");
            settings.put("qos_type", "1");
        } catch (JSONException e) {
            return;
        }
        showProgressDialog();
        saveCommit = device.setQosAdaptiveSetting(settings);
    }

    private final AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timestamp) {
            if (loadCommit != null && loadCommit.state == 2) {
                loadCommit.state = 3;
                dismissProgressDialog();
                qosSwitch.setChecked(isAdaptiveQosOn());
                qosSwitch.setOnCheckedChangeListener(FeatureAdaptiveQoSFragment.this::onSwitchChanged);
            }
            if (saveCommit != null && saveCommit.state == 2) {
                saveCommit.state = 3;
                dismissProgressDialog();
                if (saveCommit.result != 1) {
                    Toast.makeText(getContext(), R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
                }
                qosSwitch.setChecked(isAdaptiveQosOn());
            }
            return true;
        }
    };
}
