package com.teltario.aihome.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONObject;

/**
 * Dialog that drives the fix flow for engine.currentDevice through three views: initial, fixing
 * and done. Each outcome is written to the device fields and persisted with saveRouterList, and
 * resultCode goes to the Callback.
 */
public class FixOomIssueDialog extends ThemeBaseDialog {

    public interface Callback {

        void onFinish(int code);
    }

    private static final String TAG = "FixOomIssueDialog";

    private Callback callback = null;

    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private ASCommit pendingCommit = null;
    private ASCommit saveCommit = null;
    private ASCommit fixCommit = null;
    private ASCommit rebootCommit = null;

    private View initialStateView = null;
    private TextView descriptionText = null;
    private TextView secondaryText = null;
    private Button cancelButton = null;
    private Button okButton = null;

    private View fixingStateView = null;
    private TextView statusText = null;
    private ProgressBar progressBar = null;

    private View doneStateView = null;
    private TextView resultText = null;
    private Button faqButton = null;
    private Button finishButton = null;

    // 0: not finished, 1: done, -1: failed
    private int resultCode = 0;

    private int sectionNumber;

    public static FixOomIssueDialog newInstance(int sectionNumber) {
        FixOomIssueDialog fragment = new FixOomIssueDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {

        @Override
        public boolean updateUI(long now) {
            // Marking a finished commit as 3 makes this block run only once for that commit, even
            // though the timer keeps calling updateUI.
            if ((fixCommit != null) && (fixCommit.state == 2)) {
                fixCommit.state = 3;
                if (fixCommit.result == 1) {
                    // Any runFixOomIssue value of 100 or more counts as success here. A value of 1
                    // allows a reboot retry, and any other value fails.
                    if(device.runFixOomIssue >= 100) {
                        ASLog.d(TAG, "FixOomIssueDialog Finished");
                        statusText.setText(getString(R.string.dialog_fix_reboot_done_msg));
                        resultCode = 1;

                        // Nodes are synced only when the device has nodes.
                        if(device.nodeList.size() > 0) {
                            device.syncNodes();
                        }
                    }
                    else if(device.runFixOomIssue == 1) {

                        // Only one automatic reboot is allowed, counted by fixOomIssueRetryCount.
                        // Returning early skips the result handling, so resultCode stays 0 and the
                        // dialog stays in the fixing view while the reboot and reconnect run.
                        if(device.fixOomIssueRetryCount < 1) {
                            rebootCommit = device.reboot((JSONObject) null);
                            device.fixOomIssueRetryCount++;
                            return true;
                        }
                        else {
                            resultCode = -1;
                        }

                    }
                    else {
                        resultCode = -1;
                    }

                } else {
                    resultCode = -1;
                }

                if(resultCode == 1) {
                    ASLog.d(TAG, "FixOomIssueDialog routerlistSave after success");
                    ASLog.d(TAG, "FixOomIssueDialog runFixOomIssue20230516 = " + device.runFixOomIssue);
                    ASLog.d(TAG, "FixOomIssueDialog runFixOomIssueTimestamp = " + device.runFixOomIssueTimestamp);
                    engine.saveRouterList();
                    // Success is the only path that makes the dialog cancelable again. The FAQ
                    // button is hidden because it only fits the failure view.
                    setCancelable(true);
                    resultText.setText(R.string.dialog_fix_reboot_done_msg);
                    faqButton.setVisibility(View.INVISIBLE);
                    doneStateView.setVisibility(View.VISIBLE);
                    initialStateView.setVisibility(View.GONE);
                    fixingStateView.setVisibility(View.GONE);
                } else if(resultCode == -1) {
                    // A failure is saved as -1 with a timestamp, whatever value the device held
                    // before.
                    device.runFixOomIssue = -1;
                    device.runFixOomIssueTimestamp = System.currentTimeMillis();
                    ASLog.d(TAG, "FixOomIssueDialog routerlistSave after failed");
                    ASLog.d(TAG, "FixOomIssueDialog runFixOomIssue20230516 = " + device.runFixOomIssue);
                    ASLog.d(TAG, "FixOomIssueDialog runFixOomIssueTimestamp = " + device.runFixOomIssueTimestamp);
                    engine.saveRouterList();
                    resultText.setText(R.string.fix_oom_issue_failed);
                    doneStateView.setVisibility(View.VISIBLE);
                    initialStateView.setVisibility(View.GONE);
                    fixingStateView.setVisibility(View.GONE);
                }
                // Clearing fixCommit stops the result from being read again on later ticks.
                fixCommit = null;
            }

            if ((rebootCommit != null) && (rebootCommit.state == 2)) {
                rebootCommit.state = 3;
                if (rebootCommit.result == 1) {

                    ASLog.d(TAG, "FixOomIssueDialog auto reboot");
                    statusText.setText(getString(R.string.dialog_fix_reboot_waiting_msg));
                    // Only the successful reboot keeps its reconnect commit, so the reconnect
                    // message at 147 follows only that path. 60 * 1000L is 60,000, held as a long.
                    pendingCommit = device.reconnect(60 * 1000L);
                } else {
                    ASLog.d(TAG, "FixOomIssueDialog manually reboot and reconnect");
                    statusText.setText(getString(R.string.dialog_fix_reboot_manual_msg));
                    device.reconnect(60 * 1000L);
                }
            }

            if ((pendingCommit != null) && (pendingCommit.state == 2)) {
                pendingCommit.state = 3;
                ASLog.d(TAG, "FixOomIssueDialog manually reconnect");
                statusText.setText(getString(R.string.dialog_fix_reboot_reconnect_msg));
            }

            // Setting showFixOomIssueUI to 4 before performClick means the next timer tick will
            // not click again. The click runs the ok handler at once, which can start a new
            // fixCommit.
            if ((device.runFixOomIssue == 1) && (device.showFixOomIssueUI == 3)) {
                ASLog.d(TAG, "FixOomIssueDialog updateUI showFixOomIssueUI = " + device.showFixOomIssueUI);
                device.showFixOomIssueUI = 4;
                okButton.performClick();
            }

            return true;
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ASLog.d(TAG, "FixOomIssueDialog onCancel");

        // The callback is cleared after use, so onFinish fires at most once for each setCallback,
        // whichever close path comes first.
        if (callback != null) {
            callback.onFinish(resultCode);
            callback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionNumber = getArguments().getInt("section_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ASLog.d(TAG, "FixOomIssueDialog onCreateView");
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dialog_fix_oom_issue, container, false);

        // The dialog cannot be dismissed by back or outside touch until setCancelable(true) on
        // success. Until then, only the buttons close it.
        setCancelable(false);

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;

        initialStateView = v.findViewById(R.id.initialState);
        fixingStateView = v.findViewById(R.id.fixingState);
        doneStateView = v.findViewById(R.id.doneState);


        initialStateView.setVisibility(View.VISIBLE);
        fixingStateView.setVisibility(View.GONE);
        doneStateView.setVisibility(View.GONE);

        String descriptionStr = getString(R.string.dialog_fix_fix_oom_issue_desc);
        String secondaryStr = getString(R.string.dialog_fix_oom_secondary);
        String cancelStr = getString(R.string.dialog_negative);
        String okStr = getString(R.string.dialog_fix_reboot_ok);

        descriptionText = v.findViewById(R.id.textView2);
        descriptionText.setText(descriptionStr);
        secondaryText = v.findViewById(R.id.textView);
        secondaryText.setText(secondaryStr);
        cancelButton = v.findViewById(R.id.fix_oom_issue_cancel_btn);
        cancelButton.setText(cancelStr);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASLog.d(TAG, "FixOomIssueDialog click cancelButton");

                dismiss();
                // The cancel value 102 is written only if no run value has been recorded yet. This
                // way an earlier success or failure is not overwritten.
                if(device.runFixOomIssue == 0) {
                    device.runFixOomIssue = 102;
                    device.runFixOomIssueTimestamp = System.currentTimeMillis();
                    ASLog.d(TAG, "FixOomIssueDialog routerlistSave after cancel");
                    ASLog.d(TAG, "FixOomIssueDialog runFixOomIssue20230516 = " + device.runFixOomIssue);
                    ASLog.d(TAG, "FixOomIssueDialog runFixOomIssueTimestamp = " + device.runFixOomIssueTimestamp);
                    engine.saveRouterList();
                }
                if (callback != null) {
                    callback.onFinish(resultCode);
                    callback = null;
                }
            }
        });

        okButton = v.findViewById(R.id.fix_oom_issue_ok_btn);
        okButton.setText(okStr);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASLog.d(TAG, "FixOomIssueDialog click okButton");
                // Agreement is recorded only once, so later clicks keep the first timestamp. This
                // includes the automatic clicks at 153 and 326.
                if(device.runFixOomIssueUserAgree == 0) {
                    device.runFixOomIssueUserAgree = 1;
                    device.runFixOomIssueUserAgreeTimestamp = System.currentTimeMillis();
                    ASLog.d(TAG, "FixOomIssueDialog routerlistSave after user click agree");
                    ASLog.d(TAG, "FixOomIssueDialog runFixOomIssueUserAgree = " + device.runFixOomIssueUserAgree);
                    ASLog.d(TAG, "FixOomIssueDialog runFixOomIssueUserAgreeTimestamp = " + device.runFixOomIssueUserAgreeTimestamp);
                    engine.saveRouterList();
                }

                // If any node that is not at 201 still has showFixOomIssueUI between 1 and 3, the
                // work goes to the nodes through syncNodes. The dialog then closes and reports 1
                // without calling fixOomIssue on this device.
                if (device.runReFixOomIssueState == 2) {
                    boolean showFixOomIssueUI = false;
                    for (int i = 0; i < engine.currentDevice.nodeList.size(); i++) {
                        ASDevice node = engine.currentDevice.nodeList.get(i);
                        if (node.runFixOomIssue != 201) {
                            if (node.showFixOomIssueUI >= 1 && node.showFixOomIssueUI <= 3) {
                                ASLog.d(TAG, "FixOomIssueDialog fix OOM issue for RE " + node.deviceName);
                                showFixOomIssueUI = true;
                            }
                        }
                    }


                    if (showFixOomIssueUI) {
                        engine.currentDevice.syncNodes();

                        engine.currentDevice.runReFixOomIssueState = 11;
                        ASLog.d(TAG, "FixOomIssueDialog runReFixOomIssueState = " + engine.currentDevice.runReFixOomIssueState);
                        Toast.makeText(getActivity(), getString(R.string.dialog_fix_oom_primary_msg) + "...", Toast.LENGTH_LONG).show();
                        ASLog.d(TAG, "FixOomIssueDialog RE processing");
                        dismiss();
                        ASLog.d(TAG, "FixOomIssueDialog dismiss");
                        resultCode = 1;
                        if (callback != null) {
                            callback.onFinish(resultCode);
                            callback = null;
                        }
                        return;
                    }
                }

                try {
                    fixCommit = device.fixOomIssue(null);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // The fixing view is shown even if fixOomIssue threw.
                if (initialStateView != null){
                    statusText.setText(getString(R.string.dialog_fix_oom_primary_msg) + "...");

                    fixingStateView.setVisibility(View.VISIBLE);
                    initialStateView.setVisibility(View.GONE);
                    doneStateView.setVisibility(View.GONE);
                }
            }
        });
        if(sectionNumber == 2) {
            cancelButton.setVisibility(View.INVISIBLE);
        }

        statusText = v.findViewById(R.id.dialog_fix_status_text);

        progressBar = v.findViewById(R.id.progress_circular);

        resultText = v.findViewById(R.id.dialog_fix_result_text);
        resultText.setText(R.string.fix_oom_issue_failed);

        faqButton = v.findViewById(R.id.fix_oom_issue_faq_btn);
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASLog.d(TAG, "FixOomIssueDialog click faqButton");
                String faqUrl = getString(R.string.faq_url_fix_oom_issue);
                launchViewIntent(faqUrl);
            }
        });

        finishButton = v.findViewById(R.id.fix_oom_issue_finish_btn);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASLog.d(TAG, "FixOomIssueDialog click finishButton");
                dismiss();
                if (callback != null) {
                    callback.onFinish(resultCode);
                    callback = null;
                }

            }
        });
        // This must run after statusText is found at 295, because the ok handler writes to it.
        // With section 2 the fix starts without user input, and cancel is hidden at 291.
        if(sectionNumber == 2) {
            okButton.performClick();
        }
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        ASLog.d(TAG, "FixOomIssueDialog onPause");
        engine.removeCallback(engineCallback);
        engine.setFlagStartToFetchDataRegularly(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ASLog.d(TAG, "FixOomIssueDialog onResume");
        // The engine callback and timer are active only while the dialog is resumed. A commit that
        // finishes while paused keeps state 2 and is handled after resume.
        engine.addCallback(engineCallback);
        engine.setFlagStartToFetchDataRegularly(true);
    }

    private void launchViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
