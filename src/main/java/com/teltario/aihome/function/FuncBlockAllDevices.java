/*
 * Drives a router's block-all-devices switch from the app. It starts status reads and writes as
 * device commits, watches for their completion in an engine callback, and reports through CallBack
 * whether the WAN looks abnormal. The path depends on supportsNewApi: version 2 or later reads and
 * writes a dedicated block setting, while older devices only toggle per-interface WAN up/down.
 * Every write is followed by applySettings, whose completion closes the progress dialog.
 * setCallBack must be called before any commit completes, because updateUI calls onResult without
 * a null check, and onDestroy must run to unregister the engine callback.
 */
package com.teltario.aihome.function;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class FuncBlockAllDevices {
    private CallBack callBack;

    private ProgressDialog progressDialog;

    private Context context;
    private ASDevice device;
    /**
     * Pending status read, cleared once its completion is reported.
     */
    private ASCommit interfaceCommit;
    /**
     * Pending write of the block setting or of WAN status; only its failure is reported.
     */
    private ASCommit enableCommit;
    /**
     * Pending applySettings call; its completion closes the progress dialog and always triggers
     * onResult.
     */
    private ASCommit actionCommit;

    public FuncBlockAllDevices(Context context) {
        this.context = context;
        // Captured once, while supportsNewApi reads the engine's current device each time it is
        // called.
        this.device = AiHomeEngine.getInstance().currentDevice;
        // Registering before loadData ensures the completions of the commits it starts are seen.
        registerCallback();
        loadData();
    }

    public void loadData() {
        ASLog.d("FuncBlockAllDevices", "getData");
        if (supportsNewApi()) {
            // WAN status is only requested when the device has no GetWanUpDown commit yet.
            if (device.actionCommits.get(ASDevice.Action.GetWanUpDown) == null) {
                fetchWanInterfaces();
            }
            // Overwrites any interfaceCommit set by fetchWanInterfaces, so that WAN read is
            // reported through the device's action map in updateUI instead.
            interfaceCommit = device.getBlockAllDevicesStatus();

        } else
            fetchWanInterfaces();

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void registerCallback() {
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    public void unregisterCallback() {
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    public void onDestroy() {
        unregisterCallback();
        dismissProgressDlg();
    }

    public void showConfirmDialog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(2132019653);
        dlg.setMessage(context.getString(2132018824).replace("%@", context.getString(2132019870)) + " " + context.getString(2132018151));

        dlg.setNegativeButton(2132017613, null);
        // Confirming turns blocking off; the negative button has no listener and only closes the
        // dialog.
        dlg.setPositiveButton(2132018423, (dialog, which) -> setBlockEnabled(false));
        dlg.show();

    }


    public AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long lastAborted) {
            // Read from the device map rather than a field, because interfaceCommit may already
            // point at another request.
            ASCommit getCommit = device.actionCommits.get(ASDevice.Action.GetWanUpDown);
            if (getCommit != null && getCommit.state == 2) {
                // Moving a commit seen in state 2 to state 3 marks it as handled, so later
                // updateUI calls do not report it again.
                getCommit.state = 3;

                if (getCommit.result == 1) {
                    callBack.onResult(isWanAbnormal());

                } else
                    Toast.makeText(context, context.getString(2132019819), Toast.LENGTH_SHORT).show();
            }


            if (interfaceCommit != null && interfaceCommit.state == 2) {
                interfaceCommit.state = 3;

                if (interfaceCommit.result == 1) {
                    callBack.onResult(isWanAbnormal());

                } else
                    Toast.makeText(context, context.getString(2132019819), Toast.LENGTH_SHORT).show();
                interfaceCommit = null;
            }

            if (enableCommit != null && enableCommit.state == 2) {
                enableCommit.state = 3;

                // A successful write is not reported on its own; the result follows when
                // applySettings completes.
                if (enableCommit.result != 1)
                    Toast.makeText(context, context.getString(2132019819), Toast.LENGTH_SHORT).show();
                enableCommit = null;
            }

            if (actionCommit != null && actionCommit.state == 2) {
                actionCommit.state = 3;

                // onResult runs whether or not applying succeeded, so the UI refreshes from
                // current device state; a failure adds a toast.
                dismissProgressDlg();
                callBack.onResult(isWanAbnormal());
                if (actionCommit.result != 1)
                    Toast.makeText(context, context.getString(2132019819), Toast.LENGTH_SHORT).show();
                actionCommit = null;
            }
            return true;
        }
    };

    private void dismissProgressDlg() {
        ASLog.d("FuncBlockAllDevices", "dismissProgressDlg");

        // The null check lets onDestroy call this when no dialog was ever shown.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    private void fetchWanInterfaces() {
        try {
            int wanEnd = device.wanCount;

            // only the first WAN interface is handled when the flag is set
            if ((device.singleWanFlag > 0) && (wanEnd > 1)) {
                wanEnd = 1;
            }

            // Example: wanCount 3 with singleWanFlag 0 sends reads for indices 0, 1 and 2; with
            // singleWanFlag 1 only index 0 is read.
            for (int i = 0; i < wanEnd; ++i) {
                JSONObject getReq = new JSONObject();
                getReq.put("interface_index", i);
                // Each pass overwrites interfaceCommit, so only the last interface's read is
                // tracked here.
                interfaceCommit = device.getWanUpDown(getReq);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean supportsNewApi() {
        // Uses the engine's current device, which may differ from the one captured in the
        // constructor.
        return (AiHomeEngine.getInstance().currentDevice.blockAllDevicesVersion >= 2);
    }

    private boolean isWanDown() {
        int wanEnd = 0;
        try {
            wanEnd = device.wanCount;

            if ((this.device.singleWanFlag > 0) && (wanEnd > 1)) {
                wanEnd = 1;
            }

            for (int i = 0; i < wanEnd; i++) {
                // A state of 0 for any counted interface means down; an exception, such as
                // wanStates being shorter than wanCount, is logged and treated as not down.
                if (device.wanStates[i] == 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            ASLog.d("AiHome", "Check that FuncBlockAllDevices isWanDown exception " + device.modelName + " mWANCount = " + device.wanCount);
        }
        return false;
    }

    /**
     * On the new API an active block (blockAllDevicesState 1) also counts as abnormal; on older
     * devices only a down WAN does.
     */
    public boolean isWanAbnormal() {

        if (supportsNewApi()) {
            if (isWanDown()) {
                return true;
            } else return device.blockAllDevicesState == 1;
        } else
            return isWanDown();


    }

    private void sendWanStatus(boolean enabled) throws JSONException {
        int wanEnd = this.device.wanCount;

        if ((this.device.singleWanFlag > 0) && (wanEnd > 1)) {
            wanEnd = 1;
        }

        for (int i = 0; i < wanEnd; ++i) {
            JSONObject postReq = new JSONObject();
            postReq.put("interface_index", i);
            // The flag is inverted: enabled true sends 0 and false sends 1, so
            // setBlockEnabled(false) on an older device posts wanInterfaceStatus 1 for each
            // counted interface.
            postReq.put("wanInterfaceStatus", enabled ? 0 : 1);
            // Only the last interface's write is kept in enableCommit.
            enableCommit = this.device.setWanUpDown(postReq);
        }
    }


    private void showProgressDlg() {
        ASLog.d("FuncBlockAllDevices", "showProgressDlg");

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(2132019912));
        // Not cancelable, so it stays until actionCommit completes or onDestroy runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void setBlockEnabled(boolean enabled) {
        this.showProgressDlg();


        if (supportsNewApi()) {
            try {
                JSONObject xSet = new JSONObject();
                xSet.put("enable", enabled ? 1 : 0);

                enableCommit = device.setBlockAllDevices(xSet);


                // When the block is turned off while a WAN is down, the WAN interfaces are also
                // written with status 1, which replaces enableCommit with the last WAN write.
                if (!enabled) {

                    if (isWanDown()) {
                        sendWanStatus(false);
                    }
                }


            } catch (Exception e) {
                // A JSON failure shows a toast but still falls through to applySettings.
                Toast.makeText(context, context.getString(2132019819), Toast.LENGTH_SHORT).show();
            }
        } else {

            try {
                sendWanStatus(enabled);
            } catch (Exception e) {
                Toast.makeText(context, context.getString(2132019819), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on both paths and even after a failure, since its completion is what closes the
        // progress dialog.
        actionCommit = device.applySettings();

    }


    public interface CallBack {
        void onResult(boolean isWanAbnormal);
    }
}
