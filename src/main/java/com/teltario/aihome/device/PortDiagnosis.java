package com.teltario.aihome.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONObject;

/**
 * Runs one diagnosis: ask the router to start it for this device's MAC, then poll port status
 * until the router reports ready or the retries run out. Results are handled only in
 * engineCallback, so it has to receive the engine's updateUI calls.
 */
public class PortDiagnosis {
    private static final int MAX_RETRY = 20;
    private static final long RETRY_INTERVAL = 3000;

    private Context context;
    private ASDevice device;
    private ASDevice routerDevice;
    private ProgressDialog progressDialog;

    private ASCommit macCommit;
    private ASCommit labelCommit;

    private int retryCount;
    private CallBack callBack;

    public PortDiagnosis(Context context, ASDevice device) {
        this.context = context;
        this.device = device;
        // The router is captured once here; a later change of the engine's current device is not
        // seen by this object.
        this.routerDevice = AiHomeEngine.getInstance().currentDevice;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.open_default_port));
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> onConfirm(dialog, which));
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.show();
    }

    private void onConfirm(DialogInterface dialog, int which) {
        showProgress();
        requestMacCommit();
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        // Not cancelable, so only dismissProgress closes it; each ending path in updateUI and
        // scheduleRetry calls it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgress() {
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showAlert(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.error);
        builder.setMessage(resId);
        builder.setPositiveButton(android.R.string.yes, null);
        builder.show();
    }

    public void requestMacCommit() {
        JSONObject json = new JSONObject();
        try {
            json.put("mac", device.macAddress);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A result of 1 on this commit starts polling through scheduleRetry; any other result ends
        // with the error alert.
        macCommit = routerDevice.startPortDiagnosis(json);
    }

    // Polls the port status again after a delay, giving up after MAX_RETRY attempts.
    private void scheduleRetry() {
        // The count is raised before the check, so with MAX_RETRY 20 at most 20 queries go out,
        // about 60 s of polling at 3000 ms each, before the error is shown.
        retryCount++;
        if (retryCount > MAX_RETRY) {
            dismissProgress();
            showAlert(R.string.cable_connect_open_default_port_err);
            return;
        }

        // The query is sent from the main thread after the delay.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("label_mac", device.macAddress);
                } catch (Exception ex) {
                }
                labelCommit = routerDevice.queryPortStatus(json);
            }
        }, RETRY_INTERVAL);
    }

    public AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long time) {
            // Marking a finished commit as state 3 makes each result handled once, since updateUI
            // keeps being called.
            if (macCommit != null && macCommit.state == 2) {
                macCommit.state = 3;
                if (macCommit.result == 1) {
                    scheduleRetry();
                } else {
                    dismissProgress();
                    showAlert(R.string.cable_connect_open_default_port_err);
                }
            }

            if (labelCommit != null && labelCommit.state == 2) {
                labelCommit.state = 3;
                if (labelCommit.result == 1) {
                    if (routerDevice.portStatusReady) {
                        // Reset only on success, so the next diagnosis starts with the full retry
                        // budget.
                        retryCount = 0;
                        dismissProgress();

                        PortStatusData data = new PortStatusData(context, device);
                        data.refresh();
                        if (data.hasDegradedLink()) {
                            if (callBack != null) {
                                callBack.onPortFound();
                            } else {
                                showAlert(R.string.cable_connect_found_new_conn);
                            }
                        } else {
                            showAlert(R.string.me_network_settings_network_topology_open_port_still_cable_error);
                        }
                    } else {
                        // Not ready yet, or the query failed: poll again; both paths count against
                        // MAX_RETRY.
                        scheduleRetry();
                    }
                } else {
                    scheduleRetry();
                }
            }
            return true;
        }
    };

    public interface CallBack {
        void onPortFound();
    }
}
