/*
 * Builds the bandwidth limiter page. onCreateView adds the switch and an empty rules container,
 * starts two reads (the QoS setting and the limiter rules) and shows a cancelable progress dialog.
 * onEngineUpdate waits until both reads reach state 2, then marks them 3 so they are handled once.
 * It then sets the switch from the device's QoS fields, attaches the switch's listener and lists
 * the rules. Turning the switch sends a QoS save, whose result also comes through onEngineUpdate,
 * which sets the switch back to the device's state.
 */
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bandwidth limiter: a switch for QoS in its limiter type (qos_enable 1 with qos_type 2) over
 * the router's limits (qos_bw_rulelist, one "<enabled>mac>download>upload" entry per client),
 * each shown as a row.
 */
public class FeatureBandwidthLimiterFragment extends FeatureBasedFragment {
    private Switch limiterSwitch;
    private LinearLayout rulesLayout;
    private ASCommit qosCommit;
    private ASCommit rulesCommit;
    private ASCommit saveCommit;

    public static FeatureBandwidthLimiterFragment newInstance(int sectionNumber) {
        return withSection(new FeatureBandwidthLimiterFragment(), sectionNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout content = rootView.findViewById(2131362583);
        limiterSwitch = addSwitch(inflater, content, R.string.bandwidth_limiter_title);
        rulesLayout = new LinearLayout(getContext());
        rulesLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(rulesLayout);

        qosCommit = device.doGetQoS();
        rulesCommit = device.doGetBandwidthLimiterSetting();
        showCancelableProgressDialog(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderText(R.string.bandwidth_limiter_title);
        toolbar.setTitle(R.string.bandwidth_limiter_title);
    }

    private boolean isLimiterOn() {
        return device.qosEnable == 1 && device.qosType == 2;
    }

    private void showRules() {
        rulesLayout.removeAllViews();
        // Entries are split on "<" and their fields on ">". For example, "<1>AA:BB>100>50" yields
        // an empty first piece, which the length check skips. It then yields the fields 1, AA:BB,
        // 100 and 50, shown as the MAC followed by the download and upload values.
        for (String entry : device.bwLimiterRules.split("<")) {
            String[] fields = entry.split(">");
            if (fields.length < 4) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(fields[1] + "  " + getString(R.string.home_cd_download) + " " + fields[2]
                    + "  " + getString(R.string.home_cd_upload) + " " + fields[3]);
            // A rule whose first field is not "1" is still listed, but its row is shown disabled.
            row.setEnabled("1".equals(fields[0]));
            rulesLayout.addView(row);
        }
        // When no row was added, including when the rule text is empty, a single placeholder text
        // is shown instead.
        if (rulesLayout.getChildCount() == 0) {
            TextView empty = new TextView(getContext());
            empty.setText(R.string.qos_bandwith_limit_empty);
            rulesLayout.addView(empty);
        }
    }

    private void onSwitchChanged(CompoundButton view, boolean enabled) {
        // setChecked in onEngineUpdate fires this listener too. When the new state already matches
        // the device's fields, nothing is sent, so setting the switch back never starts another
        // save.
        if (enabled == isLimiterOn()) {
            return;
        }
        JSONObject settings = new JSONObject();
        try {
            settings.put("qos_enable", enabled ? "1" : "0");
            // qos_type is always sent as "2", so turning the switch off still names the limiter
            // type.
            settings.put("qos_type", "2");
        } catch (JSONException e) {
            return;
        }
        showProgressDialog();
        saveCommit = device.setQosSetting(settings);
    }

    @Override
    protected void onEngineUpdate() {
        if (qosCommit != null && qosCommit.state == 2 && rulesCommit != null && rulesCommit.state == 2) {
            qosCommit.state = 3;
            rulesCommit.state = 3;
            dismissProgressDialog();
            limiterSwitch.setChecked(isLimiterOn());
            // The listener is attached only after the first setChecked, so showing the loaded
            // state does not send a save.
            limiterSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
            showRules();
        }
        if (saveCommit != null && saveCommit.state == 2) {
            saveCommit.state = 3;
            dismissProgressDialog();
            // Any result other than 1 shows the failure toast. In both cases the switch is then
            // set to what the device's fields hold.
            if (saveCommit.result != 1) {
                Toast.makeText(getContext(), R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
            }
            limiterSwitch.setChecked(isLimiterOn());
        }
    }
}
