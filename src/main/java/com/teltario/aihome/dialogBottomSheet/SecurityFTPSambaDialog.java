/*
 * Shows a bottom sheet with one switch that sets either the FTP or the Samba service on the
 * engine's current device, chosen by the section_type argument given to newInstance. onCreate
 * turns that argument into sectionType. onViewCreated fills in the texts and sets the switch from
 * the device. A user click posts the new settings, stores a commit and asks the device to restart
 * the matching service. While the restart runs, the switch is disabled and the progress bar is
 * shown; engineCallback restores both once the commit reaches state 2. When the sheet is cancelled
 * or hidden after any click, the caller's ActionCallback gets onDone.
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
 * A class that builds and manages a dialog for adjusting the FTP or Samba service.
 */
public class SecurityFTPSambaDialog extends BottomSheetDialogFragment {
    /**
     * 1 selects the FTP settings and 2 the Samba settings; it is set once in onCreate and read by
     * the click listener and onViewCreated.
     */
    private int sectionType;
    private BottomSheetDialogHelper.ActionCallback callback;
    /**
     * Becomes true on the first switch click and is never reset, so onDone still fires on close
     * even if the user toggles back to the starting value.
     */
    private boolean changed = false;

    private Switch toggleSwitch;

    private ProgressBar progressBar;

    /**
     * Commit for the restart in progress, or null when none is pending; applyFtpEnabled and
     * applySambaEnabled set it and engineCallback clears it.
     */
    private ASCommit commit;

    /**
     * Runs only for user clicks, because onViewCreated sets the initial checked state before
     * attaching this listener. A Switch has already toggled when onClick runs, so isChecked gives
     * the new value.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof Switch) {
                changed = true;

                boolean onOff = ((Switch) v).isChecked();

                // Any sectionType other than 1 is treated as Samba.
                if (sectionType == 1) {
                    applyFtpEnabled(onOff);
                } else {
                    applySambaEnabled(onOff);
                }
            }
        }
    };

    /**
     * The engine calls this on updates; updateFlag is ignored and the pending commit's state is
     * polled instead.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long updateFlag) {
            // State 2 is handled only once: it is moved to 3 and the field is cleared, so later
            // updates skip this block. If the commit is still at state 2 when onResume
            // re-registers the callback, the next update handles it.
            if (commit != null && commit.state == 2) {
                commit.state = 3;

                toggleSwitch.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);

                // The switch is re-enabled whatever the result; a result other than 1 is only
                // logged, and the switch keeps the value the user chose.
                if (commit.result != 1) {
                    Log.d("AiHome", "SecurityFTPSambaDialog restart service failed");
                }
                commit = null;
            }

            return true;
        }
    };

    /**
     * Construct a new {@code SecurityFTPSambaDialog} to configure {@link ASDevice}
     *
     * @return A new instance of {@code SecurityFTPSambaDialog}.
     */
    public static SecurityFTPSambaDialog newInstance(String key) {
        // The key goes into the fragment arguments, which are kept when the fragment is
        // re-created, and onCreate reads it back from there.
        SecurityFTPSambaDialog bottomSheetDialogFragment = new SecurityFTPSambaDialog();

        Bundle args = new Bundle();
        args.putString("section_type", key);
        bottomSheetDialogFragment.setArguments(args);

        return bottomSheetDialogFragment;
    }

    /**
     * Sends FTP settings for the current device and starts its restart. enable_ftp is always sent
     * as "1"; only st_ftp_mode follows the switch, with "1" when on and "2" when off.
     */
    private void applyFtpEnabled(boolean enable){
        ASDevice target = AiHomeEngine.getInstance().currentDevice;
        JSONObject post = new JSONObject();

        try {
            // The switch is locked and the progress bar shown before the request, so no second
            // click can start another restart; engineCallback undoes both.
            toggleSwitch.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            post.put("enable_ftp", "1");
            post.put("st_ftp_mode", enable ? "1" : "2");

            target.setFtpSettings(post);
            // The commit is stored before the restart is requested, so engineCallback has it to
            // watch when the engine reports progress. If any step here throws, the error is only
            // logged.
            commit = AiHomeEngine.getInstance().currentDevice.createCommit(null);
            target.restartFtpService();
        } catch (Exception e) {
            Log.d("AiHome", "SecurityFTPSambaDialog setFtpService exception.", e);
        }
    }

    /**
     * Follows the same sequence as applyFtpEnabled for Samba: enable_samba is always "1", and
     * st_samba_mode is 1 when on and 4 when off.
     */
    private void applySambaEnabled(boolean enable){
        ASDevice target = AiHomeEngine.getInstance().currentDevice;
        JSONObject post = new JSONObject();

        try {
            toggleSwitch.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            post.put("enable_samba", "1");
            // Unlike the FTP mode, the Samba mode goes into the JSON as a number, not a string.
            post.put("st_samba_mode", enable ? 1 : 4);

            target.setSambaSettings(post);
            commit = AiHomeEngine.getInstance().currentDevice.createCommit(null);
            target.restartSambaService();
        } catch (Exception e) {
            Log.d("AiHome", "SecurityFTPSambaDialog setFtpService exception.", e);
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

        // A missing section_type falls back to the FTP key. The match ignores case, so
        // "CHECK_FTP_SAMBA_ANONYMOUS-FTP" also gives 1, and any other string gives 2.
        String key = getArguments().getString("section_type", "check_ftp_samba_anonymous-ftp");

        if (key.equalsIgnoreCase("check_ftp_samba_anonymous-ftp")) {
            sectionType = 1;
        } else {
            sectionType = 2;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The sheet's container view is looked up in the show listener, after the dialog is on
        // screen.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior mBehavior = BottomSheetBehavior.from(bottomSheet);
                // Opens fully expanded instead of at the peek height.
                mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                SystemBarsUtils.setupBottomSheetInsets(d);

                BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // A drag to the hidden state reports onDone when anything changed, then
                        // dismisses the fragment.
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
        return inflater.inflate(2131558719, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The engine callback is registered only between onResume and onPause, so no updates touch
        // the views while the dialog is paused.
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

        // The switch shows the device's current state: sectionType 1 reads the anonymous FTP flag,
        // and any other value reads the Samba mode flag.
        if (sectionType == 1) {
            // FTP
            title.setText(R.string.traffic_control_ftp_title);
            subTitle.setText(R.string.traffic_control_ftp_subtitle);

            toggleSwitch.setChecked(target.isFtpAnonymousEnabled());
        } else {
            // Samba
            title.setText(2132020538);
            subTitle.setText(2132020537);

            toggleSwitch.setChecked(target.isSambaModeEnabled());
        }

        // The listener is attached after setChecked, so the initial state doesn't trigger a
        // restart.
        toggleSwitch.setOnClickListener(clickListener);
    }
}
