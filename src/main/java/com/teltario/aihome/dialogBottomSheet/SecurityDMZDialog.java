/*
 * Bottom sheet showing the DMZ status of the engine's current device and letting the user switch
 * DMZ off. When DMZ is already off, the description gets a red disabled notice. Otherwise a
 * checked switch is shown, and tapping it sends new DMZ settings through a commit. The engine
 * callback, registered only while resumed, hides the progress bar when the commit finishes. Once
 * applying has begun, cancelling or hiding the sheet reports ActionCallback.onDone.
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

import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONObject;

public class SecurityDMZDialog extends BottomSheetDialogFragment {
    /**
     * Becomes true when applyDmzSettings starts and is never reset; it gates the onDone report in
     * onCancel and in the hidden-state callback.
     */
    private boolean applying = false;
    private BottomSheetDialogHelper.ActionCallback actionCallback;
    private ProgressBar progressBar;
    private Switch dmzSwitch;
    /**
     * Non-null only from commitSettings until aiHomeCallback handles the finished commit.
     */
    private ASCommit commit;

    public SecurityDMZDialog() {
    }

    public static SecurityDMZDialog newInstance(int val) {
        SecurityDMZDialog fragment = new SecurityDMZDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", val);
        fragment.setArguments(args);
        return fragment;
    }

    public void setActionCallback(BottomSheetDialogHelper.ActionCallback callback) {
        actionCallback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (actionCallback != null && applying) {
            actionCallback.onDone();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog dialogBottomSheet = (BottomSheetDialog) dialogInterface;
                FrameLayout dialogBottomSheetInternal = dialogBottomSheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(dialogBottomSheetInternal);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                SystemBarsUtils.setupBottomSheetInsets(dialogBottomSheet);

                // Dragging the sheet to hidden reports onDone if a change was started, then
                // dismisses the fragment.
                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                        if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                            if(actionCallback != null && applying) {
                                actionCallback.onDone();
                            }
                            dismiss();
                        }
                    }

                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {

                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_bottom_drawer_setting_change_dmz, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The DMZ flag is read once when the view is built; the text and switch are not refreshed
        // afterwards.
        ASDevice device = AiHomeEngine.getInstance().currentDevice;


        progressBar = view.findViewById(R.id.progress_bar_circle);
        TextView dmzText = view.findViewById(R.id.dmz_text_Header);
        TextView subText = view.findViewById(R.id.dmz_sublayer_text);
        dmzSwitch = view.findViewById(R.id.dmz_switch);
        dmzText.setText("DMZ");

        SpannableStringBuilder dmzContent = new SpannableStringBuilder();
        CharSequence dmzInfo = getString(R.string.dmz_deteil);
        dmzContent.append(dmzInfo);
        // Disabled case: the switch is hidden, so this sheet cannot start a commit. The notice is
        // appended after a line break and coloured across its whole length.
        if (!device.dmzEnabled) {
            dmzContent.append("\n");
            SpannableString spannable =new SpannableString(getString(R.string.dmz_txt_disabled));
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sec_feature_state_red)), 0, spannable.length(), 0);
            dmzContent.append(spannable);
            dmzSwitch.setVisibility(View.GONE);
        } else {
            // Enabled case: the switch starts checked, and any click on it starts the apply path.
            dmzSwitch.setChecked(true);
            dmzSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSwitchClicked();
                }
            });
        }
        subText.setText(dmzContent);
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(this.aiHomeCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(this.aiHomeCallback);
    }

    private void onSwitchClicked() {
        applyDmzSettings();
    }

    /**
     * Reacts to every updateUI call, whatever the commitId, by checking the stored commit;
     * clearing the commit afterwards makes later calls skip the block. A result other than 1 is
     * only logged, and the switch stays hidden either way.
     */
    AiHomeEngine.Callback aiHomeCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long commitId) {
            // state 2 means the commit finished; mark it handled so the result is processed once
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                progressBar.setVisibility(View.INVISIBLE);
                if (commit.result != 1) {
                    Log.d("AiHome", "SecurityDMZDialog restart service failed");
                }
                commit = null;
            }
            return true;
        }
    };

    /**
     * Hides the switch and shows the progress bar before building the request, so the switch can't
     * be clicked again during the commit. The payload is {"dmz_ip": ip}; it is stored on the
     * device and committed. The local dmzEnabled flag is cleared right after the commit starts,
     * without waiting for its result.
     */
    private void applyDmzSettings() {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        JSONObject vs = new JSONObject();
        try {
            applying = true;
            dmzSwitch.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            String ip = "";
            vs.put("dmz_ip", ip);
            device.setDmzSettings(vs);
            commit = AiHomeEngine.getInstance().currentDevice.commitSettings(null);
            device.setDmzEnabled(false);
        } catch (Exception exeception) {
            // A failure is only logged; applying stays true and the switch stays hidden.
            Log.d("AiHome", "SecurityDMZDialog setFtpService exception.", exeception);
        }
    }
}
