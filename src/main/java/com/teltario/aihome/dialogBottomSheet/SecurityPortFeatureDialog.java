/*
 * Shows a bottom sheet with one switch for a feature of the engine's current device: the
 * autofw_enable_x key when sectionType is 1, and vts_enable_x otherwise. onCreate maps the
 * section_type argument to sectionType. onViewCreated fills in the texts and sets the switch from
 * the device's cached flag. A click posts the key as "1" or "0" with setSecurityParams, stores a
 * commit and restarts the security service. engineCallback unlocks the switch when the commit
 * reaches state 2. After any click, closing the sheet calls the caller's onDone.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.R;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONObject;

/**
 * A class that builds and manages a dialog for toggling Port Features.
 */
public class SecurityPortFeatureDialog extends BottomSheetDialogFragment {
    /**
     * 1 for autofw_enable_x, 2 for any other section_type; it selects the texts, the initial
     * switch state and the key posted on click.
     */
    private int sectionType;
    private BottomSheetDialogHelper.ActionCallback callback;
    /**
     * Set by any click and never cleared, so onDone is reported on close even if the switch ends
     * where it started.
     */
    private boolean changed = false;

    private Switch toggleSwitch;

    private ProgressBar progressBar;

    /**
     * Commit of the restart in progress; engineCallback clears it once it completes.
     */
    private ASCommit commit;

    /**
     * Reacts only to user clicks, since the initial state is set before this listener is attached.
     * The Switch has already toggled, so isChecked is the new value.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof Switch) {
                changed = true;

                boolean onOff = ((Switch) v).isChecked();

                if (sectionType == 1) {
                    applySetting("autofw_enable_x", onOff);
                } else {
                    applySetting("vts_enable_x", onOff);
                }
            }
        }
    };

    /**
     * updateFlag is ignored; each engine update just checks the pending commit.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long updateFlag) {
            // Handled once per commit: setting state 3 and nulling the field keeps later updates
            // from running this block again.
            if (commit != null && commit.state == 2) {
                commit.state = 3;

                toggleSwitch.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);

                // The switch is unlocked regardless of the result; a result other than 1 is only
                // logged.
                if (commit.result != 1) {
                    Log.d("AiHome", "SecurityPortFeatureDialog restart service failed");
                }
                commit = null;
            }

            return true;
        }
    };

    /**
     * Construct a new {@code SecurityPortFeatureDialog} to configure {@link ASDevice}
     *
     * @return A new instance of {@code SecurityPortFeatureDialog}.
     */
    public static SecurityPortFeatureDialog newInstance(String key) {
        SecurityPortFeatureDialog bottomSheetDialogFragment = new SecurityPortFeatureDialog();

        Bundle args = new Bundle();
        args.putString("section_type", key);
        bottomSheetDialogFragment.setArguments(args);

        return bottomSheetDialogFragment;
    }

    /**
     * Sends one key as "1" or "0", stores a commit, then requests a security service restart with
     * the argument false.
     */
    private void applySetting(String key, boolean isOn){
        ASDevice target = AiHomeEngine.getInstance().currentDevice;
        JSONObject post = new JSONObject();

        try {
            // Disabling the switch first blocks further clicks until engineCallback reports the
            // commit done.
            toggleSwitch.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            post.put(key, (isOn ? "1" : "0"));

            target.setSecurityParams(post);
            // Storing the commit before the restart call lets engineCallback track it. Exceptions
            // are only logged.
            commit = AiHomeEngine.getInstance().currentDevice.createCommit(null);
            target.restartSecurityService(false);
        } catch (Exception e) {
            Log.d("AiHome", "SecurityPortFeatureDialog setFtpService exception.", e);
        }
    }

    public void setCallback(BottomSheetDialogHelper.ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Override to prevent no callback when canceled by the user
        if (callback != null && changed) {
            callback.onDone();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default is autofw_enable_x and the comparison ignores case; for example,
        // "vts_enable_x" gives 2.
        String key = getArguments().getString("section_type", "autofw_enable_x");

        if (key.equalsIgnoreCase("autofw_enable_x")) {
            sectionType = 1;
        } else {
            sectionType = 2;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The sheet container is looked up after the dialog is shown, when it exists.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior mBehavior = BottomSheetBehavior.from(bottomSheet);
                mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                SystemBarsUtils.setupBottomSheetInsets(d);

                BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // When the sheet is dragged to hidden, onDone is sent if a click happened,
                        // then the fragment is dismissed.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            if (callback != null && changed) {
                                callback.onDone();
                            }

                            dismiss();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    }
                };

                mBehavior.addBottomSheetCallback(mBottomSheetBehaviorCallback);
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131558722, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The engine callback is only active between onResume and onPause.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ASDevice target = AiHomeEngine.getInstance().currentDevice;

        progressBar = view.findViewById(R.id.progress_bar);

        TextView title = view.findViewById(R.id.title1);
        TextView subTitle = view.findViewById(R.id.title2);
        toggleSwitch = view.findViewById(R.id.switch_1);

        // Each branch uses its own title and subtitle and reads its own cached device flag for the
        // initial switch state.
        if (sectionType == 1) {
            title.setText(R.string.traffic_control_port_title);
            subTitle.setText(R.string.traffic_control_port_subtitle);

            toggleSwitch.setChecked(target.autofwEnabled);
        } else {
            title.setText(R.string.nat_portrange);
            subTitle.setText(R.string.traffic_control_port2_subtitle);

            toggleSwitch.setChecked(target.vtsEnabled);
        }

        // Attaching the listener last keeps setChecked from posting a change.
        toggleSwitch.setOnClickListener(clickListener);
    }
}
