/*
 * Shows a bottom sheet with one switch for a single setting of the engine's current device: the
 * misc_http_x key when sectionType is 1, and misc_ping_x otherwise. onCreate picks the key from
 * the section_type argument. onViewCreated fills in the texts and sets the switch from the
 * device's cached flag. A click posts the key as "1" or "0" through setSecurityParams, stores a
 * commit and restarts the security service. The switch stays disabled until engineCallback sees
 * the commit reach state 2. Closing the sheet after any click calls the caller's onDone.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
 * A class that builds and manages a dialog for adjusting ICMP & Web access from WAN.
 */
public class SecurityFromWanDialog extends BottomSheetDialogFragment {
    /**
     * 1 when section_type matches misc_http_x, otherwise 2; it decides both the texts shown and
     * the key the click listener posts.
     */
    private int sectionType;
    private BottomSheetDialogHelper.ActionCallback callback;
    /**
     * Set by the first click and never cleared, so closing the sheet reports onDone even when the
     * final value equals the starting one.
     */
    private boolean changed = false;

    private Switch toggleSwitch;

    private ProgressBar progressBar;

    /**
     * Pending commit for the security restart; it is null when nothing is in flight.
     */
    private ASCommit commit;

    /**
     * Only user clicks reach this listener, since the switch's initial state is set before it is
     * attached. isChecked already holds the toggled value here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof Switch) {
                changed = true;

                boolean onOff = ((Switch) v).isChecked();

                if (sectionType == 1) {
                    // The string passed here is the exact parameter name sent to the device.
                    applySetting("misc_http_x", onOff);
                } else {
                    applySetting("misc_ping_x", onOff);
                }
            }
        }
    };

    /**
     * updateFlag is not used; each update only checks whether the pending commit has reached state
     * 2.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long updateFlag) {
            // Moving the state to 3 and nulling the field makes sure the controls are restored
            // only once per commit, even if more updates arrive.
            if (commit != null && commit.state == 2) {
                commit.state = 3;

                toggleSwitch.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);

                // A failed result is only logged; the switch is unlocked and stays at the user's
                // choice.
                if (commit.result != 1) {
                    Log.d("AiHome", "SecurityFromWanDialog restart service failed");
                }
                commit = null;
            }

            return true;
        }
    };

    /**
     * Construct a new {@code SecurityFromWanDialog} to configure {@link ASDevice}
     *
     * @return A new instance of {@code SecurityFromWanDialog}.
     */
    public static SecurityFromWanDialog newInstance(String key) {
        SecurityFromWanDialog bottomSheetDialogFragment = new SecurityFromWanDialog();

        Bundle args = new Bundle();
        args.putString("section_type", key);
        bottomSheetDialogFragment.setArguments(args);

        return bottomSheetDialogFragment;
    }

    /**
     * Posts a single key with "1" for on and "0" for off, stores a commit, then asks for a
     * security service restart with the argument false.
     */
    private void applySetting(String key, boolean isOn){
        ASDevice target = AiHomeEngine.getInstance().currentDevice;
        JSONObject post = new JSONObject();

        try {
            // Locking the switch before the request prevents overlapping restarts until
            // engineCallback unlocks it.
            toggleSwitch.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            post.put(key, (isOn ? "1" : "0"));

            target.setSecurityParams(post);
            // The commit is assigned before restartSecurityService so it is already there for
            // engineCallback. Any exception along the way is only logged.
            commit = AiHomeEngine.getInstance().currentDevice.createCommit(null);
            target.restartSecurityService(false);
        } catch (Exception e) {
            Log.d("AiHome", "SecurityFromWanDialog setSecurityAssessmentInThread exception.", e);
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

        // Without a section_type, the dialog defaults to misc_http_x. The comparison ignores case,
        // so "MISC_HTTP_X" gives 1, and "misc_ping_x" or any other value gives 2.
        String key = getArguments().getString("section_type", "misc_http_x");

        if (key.equalsIgnoreCase("misc_http_x")) {
            sectionType = 1;
        } else {
            sectionType = 2;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The bottom sheet container exists only once the dialog is shown, so its behavior is
        // configured here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior mBehavior = BottomSheetBehavior.from(bottomSheet);
                // Forces the sheet fully open instead of at peek height.
                mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                SystemBarsUtils.setupBottomSheetInsets(d);

                BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Hiding the sheet by dragging reports onDone when a click happened, then
                        // closes the fragment.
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
        return inflater.inflate(2131558718, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with onResume: the callback is registered only while the fragment is resumed.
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

        if (sectionType == 1) {
            // Web access from WAN
            title.setText(R.string.traffic_control_web_title);

            // The subtitle is the normal text, a line break, then a second line prefixed with "*
            // ". The red color span runs from index 0 to the full length of that second line only.
            SpannableStringBuilder init = new SpannableStringBuilder();
            init.append(getString(R.string.traffic_control_web_subtitle));
            init.append("\n");
            String alert = "* " + getString(R.string.traffic_control_web_subtitle2);
            SpannableString redSpannable = new SpannableString(alert);
            redSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_text_color_red)), 0, redSpannable.length(), 0);
            init.append(redSpannable);

            subTitle.setText(init);

            // The switch starts from the device's cached HTTP flag here and from the cached ping
            // flag in the else branch.
            toggleSwitch.setChecked(target.miscHttpEnabled);
        } else {
            // ICMP access from WAN
            title.setText(2132020555);
            subTitle.setText(2132020554);

            toggleSwitch.setChecked(target.miscPingEnabled);
        }

        // Attached after setChecked, so setting the initial state does not post anything.
        toggleSwitch.setOnClickListener(clickListener);
    }
}
