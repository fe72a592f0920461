package com.teltario.aihome.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import org.json.JSONObject;

/**
 * Asks the current device to fix its wrong setting, then applies settings, and reports 0 (cancel),
 * 1 (success) or -1 (failure) through Callback.onFinish at most once.
 */
public class FixWrongSettingDialog extends ThemeBaseDialog {
    public interface Callback {
        void onFinish(int result);
    }

    private Callback callback = null;
    private int sectionNumber;
    private AiHomeEngine engine = null;
    private ASDevice device = null;

    private ASCommit pendingCommit = null;
    private ASCommit fixCommit = null;
    private ASCommit followupCommit = null;

    private TextView titleView = null;
    private TextView messageView = null;
    private Button cancelButton = null;
    private Button fixButton = null;

    private ProgressDialog progressDialog = null;

    // 0: cancel
    // 1: succeed
    // -1: failed.
    private int result = 0;

    /**
     * Polled by the engine while the dialog is resumed; drives the fix commit and then the
     * follow-up apply commit.
     */
    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long lParam) {
            if (fixCommit != null) {
                // State 2 is handled here once; moving it to 3 stops a later updateUI call from
                // handling the same commit again.
                if (fixCommit.state == 2) {
                    fixCommit.state = 3;

                    if (fixCommit.result == 1) {
                        // Set before the apply step, so a failed follow-up can still turn it into
                        // -1.
                        result = 1;

                        // The dialog stays open until this follow-up commit finishes in the block
                        // below.
                        followupCommit = device.applySettings();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.op_failed), Toast.LENGTH_SHORT).show();

                        result = -1;

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        dismiss();

                        if (callback != null) {
                            callback.onFinish(result);
                            // Cleared after use so the cancel and engine paths can never report
                            // twice.
                            callback = null;
                        }
                    }

                    fixCommit = null;
                }
            }

            if (followupCommit != null) {
                if (followupCommit.state == 2) {
                    followupCommit.state = 3;

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Only the follow-up result decides the final toast; result keeps 1 here.
                    if (followupCommit.result == 1) {
                        Toast.makeText(getContext(), getString(R.string.reboot_unable), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.op_failed), Toast.LENGTH_SHORT).show();
                        result = -1;
                    }

                    dismiss();

                    if (callback != null) {
                        callback.onFinish(result);
                        callback = null;
                    }

                    followupCommit = null;
                }
            }

            return true;
        }
    };

    public static FixWrongSettingDialog newInstance(int sectionNumber) {
        FixWrongSettingDialog dialog = new FixWrongSettingDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        dialog.setArguments(args);

        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (callback != null) {
            callback.onFinish(0);

            callback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read back from the arguments set in newInstance.
        sectionNumber = getArguments().getInt("section_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.fix_wrong_setting_dialog, container, false);

        // Back press and outside taps do not close it; only the buttons or the engine result do.
        setCancelable(false);

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;

        String titleString = getString(R.string.fix_wrong_setting_title);
        String messageString = getString(R.string.fix_wrong_setting_message);
        String cancelString = getString(R.string.btn_cancel);
        String fixString = getString(R.string.fix_wrong_setting_has_fixed);

        titleView = dialogView.findViewById(R.id.title);
        titleView.setText(titleString);

        messageView = dialogView.findViewById(R.id.message);
        messageView.setText(messageString);

        cancelButton = dialogView.findViewById(R.id.negative_button);
        cancelButton.setText(cancelString);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (callback != null) {
                    callback.onFinish(0);
                    callback = null;
                }
            }
        });

        fixButton = dialogView.findViewById(R.id.positive_button);
        fixButton.setText(fixString);
        fixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject checkObj = new JSONObject();
                    checkObj.put("fixWrongSetting", true);

                    // The engine callback picks up this commit while the dialog is resumed.
                    fixCommit = device.fixWrongSetting(checkObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String msgString = getString(R.string.checking_profile) + "...";
                progressDialog = ProgressDialog.show(getContext(), "", msgString, true, false);
            }
        });

        // Section 2 hides Cancel, leaving fixing as the only way out; INVISIBLE keeps its space in
        // the layout.
        if (sectionNumber == 2) {
            cancelButton.setVisibility(View.INVISIBLE);
        }

        return dialogView;
    }

    @Override public void onPause() {
        super.onPause();

        // Paired with onResume so the engine holds the callback only while the dialog is in the
        // foreground.
        engine.removeCallback(engineCallback);
    }

    @Override public void onResume() {
        super.onResume();

        engine.addCallback(engineCallback);
    }
}
