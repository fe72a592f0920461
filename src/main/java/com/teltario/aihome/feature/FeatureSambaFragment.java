package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import org.json.JSONObject;

public class FeatureSambaFragment extends FeatureBasedFragment {
    private Switch enableSwitch;
    private Switch modeSwitch;

    private boolean sambaEnabled;
    private boolean modeEnabled;

    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private ASCommit engineCommit;
    private ASCommit fetchCommit;
    private ASCommit saveCommit;

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // Turning a switch on needs confirmation first; turning it off saves at once.
            if(isChecked) {
                ConfirmChange(view);
            } else {
                if(view == enableSwitch) {
                    sambaEnabled = false;
                } else if(view == modeSwitch) {
                    modeEnabled = false;
                }
                saveSettings();
            }
        }
    };

    /**
     * Asks before setting a flag to true. OK sets the flag and saves, and Cancel, back or a touch
     * outside sets the switch back to unchecked.
     */
    void ConfirmChange(View view) {
        String msg = "";

        if(view == enableSwitch) {
            msg = getString(R.string.feature_samba_valid_hint_enable);
        } else if(view == modeSwitch) {
            msg = getString(R.string.feature_samba_valid_hint_mode);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(view == enableSwitch) {
                            sambaEnabled = true;
                        } else if(view == modeSwitch) {
                            modeEnabled = true;
                        }
                        saveSettings();
                    }
                });
        dialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((CompoundButton)view).setChecked(false);

                        if(view == enableSwitch) {
                            sambaEnabled = false;
                        } else if(view == modeSwitch) {
                            modeEnabled = false;
                        }
                    }
                });
        dialogBuilder.setOnCancelListener(dialog -> ((CompoundButton)view).setChecked(false));
        dialogBuilder.show();
    }

    void saveSettings() {
        showProgressDialog();

        JSONObject obj = new JSONObject();
        try {
            obj.put("enable_samba", sambaEnabled ? "1" : "0");
            // Example: samba on and mode off sends {"enable_samba":"1","st_samba_mode":4}. The
            // first value is a string, the second an integer.
            obj.put("st_samba_mode", modeEnabled ? 1 : 4);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
        saveCommit = device.setSambaSettings(obj);
    }

    /**
     * The engine calls this repeatedly. Each call handles at most one finished commit: the first
     * fetch, then save, then apply.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long perspective) {
            // state 2: waiting for response, 3: response handled
            if(engineCommit != null && engineCommit.state == 2) {
                // Marking the commit as handled keeps later updateUI calls from running this
                // branch again.
                engineCommit.state = 3;

                dismissProgressDialog();

                sambaEnabled = device.isSambaEnabled();
                modeEnabled = device.isSambaModeEnabled();

                enableSwitch.setChecked(sambaEnabled);
                modeSwitch.setChecked(modeEnabled);

                // Listeners are attached only after the first fetch, so the setChecked calls above
                // load device values without opening a dialog or saving.
                enableSwitch.setOnCheckedChangeListener(checkedListener);
                modeSwitch.setOnCheckedChangeListener(checkedListener);
            } else if(saveCommit != null && saveCommit.state == 2) {
                saveCommit.state = 3;

                // Only result 1 counts as success. On failure the switches keep what the user
                // chose and are not reset to device values.
                if(saveCommit.result != 1) {
                    dismissProgressDialog();

                    Toast.makeText(getContext(), R.string.response_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    // A successful save is followed by applySettings. The progress dialog stays up
                    // until that commit finishes.
                    fetchCommit = device.applySettings((JSONObject) null);
                }
            } else if(fetchCommit != null && fetchCommit.state == 2) {
                fetchCommit.state = 3;

                dismissProgressDialog();
            }

            return true;
        }
    };

    @Override
    public boolean navigateBack() {
        // The commit from this query is not stored, so this fragment's callback never handles its
        // response.
        device.querySambaSettings();
        return super.navigateBack();
    }

    public static FeatureSambaFragment newInstance(int sectionNumber) {
        FeatureSambaFragment fragment = new FeatureSambaFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        engine = AiHomeEngine.getInstance();
        // Every query and save in this fragment targets the device that is current at creation.
        device = engine.currentDevice;

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout layout = rootView.findViewById(2131362583);
        final LayoutInflater f_inflater = inflater;

        View switch_layout = f_inflater.inflate(R.layout.material_layout_generic_switch_widget_with_3, layout, false);
        TextView title = switch_layout.findViewById(R.id.layout_title);
        title.setText(R.string.feature_samba_enable);
        enableSwitch = switch_layout.findViewById(R.id.layout_switch);
        layout.addView(switch_layout);

        switch_layout = f_inflater.inflate(R.layout.material_layout_generic_switch_widget_with_3, layout, false);
        title = switch_layout.findViewById(R.id.layout_title);
        title.setText(R.string.feature_samba_mode);
        modeSwitch = switch_layout.findViewById(R.id.layout_switch);
        layout.addView(switch_layout);

        //request command to ruter
        engineCommit = device.querySambaSettings();
        // The dialog stays up until updateUI handles the fetch commit.
        showProgressDialog();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is registered only while resumed. A commit still at state 2 is picked up on
        // the next updateUI after registering again.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderIcon(R.drawable.small_icon_samba);
        setHeaderText(R.string.feature_samba_description);
        toolbar.setTitle(R.string.feature_samba_title);
    }
}
