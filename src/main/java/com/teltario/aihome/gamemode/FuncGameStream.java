/*
 * Runs a three-step flow that puts one client, identified by its MAC address, into or out of game
 * mode. The steps are an AiProtection EULA check, enabling QoS on the current device, and then
 * sending the game mode setting. Each device request returns an ASCommit. engineCallback,
 * registered with the engine in the constructor, watches qosCommit, gameModeCommit and
 * callbackCommit to advance the flow and report back. The caller sets a CallBack, calls
 * startGameModeChange, and calls unregisterCallback when done, since the registration stays until
 * then.
 */
package com.teltario.aihome.gamemode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.AiProtectionEULADialog;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.util.QoSUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles GameStream enable/disable: EULA check, QoS auto-enable,
 * and game mode switching.
 */
public class FuncGameStream {
    /**
     * Mode values are sent unchanged as the mode field of the game mode request.
     */
    public static int MODE_UNSET = 0;
    public static int MODE_ENABLE = 1;
    public static int MODE_DISABLE = 2;

    /**
     * Action values are sent unchanged as the action field of the game mode request.
     */
    public static int ACTION_NONE = 0;
    public static int ACTION_DEFAULT = 1;

    private Context context;
    private ASDevice device;
    private String macAddress;
    private int action;
    private int mode;
    /**
     * Holds only the dialog from the latest showProgressDialog call; dismissProgress clears it.
     */
    private ProgressDialog progressDialog;
    private CallBack callback;

    /**
     * The QoS commit's completion leads to the confirmation, the game mode commit's completion
     * shows errors, and the state refresh's completion ends the flow.
     */
    private ASCommit gameModeCommit;
    private ASCommit callbackCommit;
    private ASCommit qosCommit;

    public FuncGameStream(Context context, String macAddr) {
        this.context = context;
        this.macAddress = macAddr;
        this.device = AiHomeEngine.getInstance().currentDevice;
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    // ========================
    //  Public API
    // ========================

    /**
     * Entry point. Checks EULA consent, then enables QoS, then applies the game mode setting.
     */
    public void startGameModeChange(int newMode, int newAction) {
        // Saved because the flow continues asynchronously through dialogs and engine callbacks
        // before they are sent.
        this.mode = newMode;
        this.action = newAction;

        // When a consent dialog is shown instead, the flow resumes from onEulaAccepted.
        if (checkEulaAccepted()) {
            enableQos();
        }
    }

    public void unregisterCallback() {
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    public void setCallBack(CallBack callBack) {
        this.callback = callBack;
    }

    public interface CallBack {
        void onResult(int result);
    }

    // ========================
    //  Step 1: EULA
    // ========================

    /**
     * Checks whether the AiProtection EULA still has to be accepted.
     * If so, shows the EULA dialog.
     * @return true if no consent is needed (proceed), false if dialog is being shown
     */
    private boolean checkEulaAccepted() {
        if (!EulaUtil.isPpConsentNeeded(device)) {
            return true;
        }

        // The context must be a FragmentActivity here, because the dialog needs its fragment
        // manager.
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // An earlier EULA dialog with the same tag is removed first, so only one is shown.
        Fragment prev = fm.findFragmentByTag("aiprotection_eula_fragment_tag");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        AiProtectionEULADialog eulaDialog = AiProtectionEULADialog.newInstance(1);
        eulaDialog.setCallback(result -> onEulaAccepted(result));
        eulaDialog.show(transaction, "aiprotection_eula_fragment_tag");
        return false;
    }

    private void onEulaAccepted(int result) {
        // Any answer other than agreement ends the flow with no callback result.
        if (result == AiProtectionEULADialog.resultAgreed) {
            // EULA accepted -> continue to QoS
            enableQos();
        }
    }

    // ========================
    //  Step 2: QoS
    // ========================

    private void enableQos() {
        showProgressDialog();
        try {
            JSONObject qosData = new JSONObject();
            // QoS is switched on with type 1. The device's response then decides, in
            // engineCallback, whether a reboot note and a confirmation are shown.
            qosData.put("qos_enable", "1");
            qosData.put("qos_type", 1);
            qosCommit = device.setQosSettings(qosData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * QoS confirmation handler.
     */
    private void onQosConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Only the OK button reaches this handler; cancel closes the dialog and the flow stops
        // there.
        applyGameModeSetting();
    }

    // ========================
    //  Step 3: Game Mode
    // ========================

    /**
     * Sends the game mode setting for the MAC address and then requests the updated game mode state.
     */
    private void applyGameModeSetting() {
        ASDevice dev = AiHomeEngine.getInstance().currentDevice;

        // An empty MAC stops the flow with an error dialog, whose OK button reports -1 to the
        // callback.
        if (macAddress.length() <= 0) {
            showMacErrorDialog();
            Log.d("AiHome", "game mode: can't get mac address");
            return;
        }

        showProgressDialog();

        JSONObject modeJson = new JSONObject();
        try {
            JSONArray maclist = new JSONArray();
            // The MAC is sent as a one-item maclist array.
            maclist.put(macAddress);
            modeJson.put("maclist", maclist);
            modeJson.put("action", action);
            modeJson.put("mode", mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gameModeCommit = dev.setGameMode(modeJson);

        // The state refresh is queued right after the setting. Its completion, not the setting's,
        // ends the flow in engineCallback.
        callbackCommit = dev.updateGameModeState();
    }

    // ========================
    //  Callback
    // ========================

    public AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        // The engine calls this repeatedly. Each commit is checked separately and moved to state
        // 3, so each is handled once.
        @Override
        public boolean updateUI(long l) {
            // state 2: request finished, 3: result handled; result 1: success
            if (gameModeCommit != null && gameModeCommit.state == 2) {
                gameModeCommit.state = 3;
                // Result -1008 gets a dialog built from two network optimizing strings. Any other
                // result except 1 gets a short toast.
                if (gameModeCommit.result == -1008) {
                    String testingString = context.getString(R.string.failed_networkoptimizing);
                    String networkOptimizingString = context.getString(R.string.networkoptimizing);
                    String errorString = networkOptimizingString + "\n" + testingString;
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.gamemode)
                            .setMessage(errorString)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else if (gameModeCommit.result != 1) {
                    Toast.makeText(context, R.string.gamemode_not_support, Toast.LENGTH_SHORT).show();
                }
            }

            if (callbackCommit != null && callbackCommit.state == 2) {
                callbackCommit.state = 3;
                if (callbackCommit.result != 1) {
                    Toast.makeText(context, R.string.gamemode_not_support, Toast.LENGTH_SHORT).show();
                }
                dismissProgress();
                // The result reported to the caller is the game mode commit's, not the state
                // refresh's, and callback has to be set by this point.
                callback.onResult(gameModeCommit.result);
            }

            if (qosCommit != null && qosCommit.state == 2) {
                qosCommit.state = 3;
                // A reboot is flagged when the device's pre-set QoS text contains "reboot".
                boolean needReboot = device.preSetQosResult.contains("reboot");
                dismissProgress();
                showQosConfirmation(needReboot);
            }

            return true;
        }
    };

    // ========================
    //  Dialogs & Helpers
    // ========================

    private void showQosConfirmation(boolean needReboot) {
        String qosInfo = QoSUtils.buildQosMessage(context, device,
                needReboot,
                1,
                context.getString(R.string.gaming_router));

        // An empty message means there is nothing to confirm, so the game mode setting goes out at
        // once.
        if (qosInfo.isEmpty()) {
            applyGameModeSetting();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(qosInfo);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> onQosConfirmed(dialog, which));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void showMacErrorDialog() {
        dismissProgress();
        String ssidStr = "";
        // The network name comes from the first wireless entry when the list has any, and from the
        // device's own ssid otherwise.
        if (device.wirelessList != null && device.wirelessList.size() > 0) {
            ASRouterWireless router = (ASRouterWireless) device.wirelessList.get(0);
            if (router != null && !device.wirelessList.isEmpty()) {
                ssidStr = router.ssid;
            }
        } else {
            ssidStr = device.ssid;

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = context.getResources().getString(R.string.nosupport_rule) + "\n"
                + context.getResources().getString(R.string.network_name) + ":"
                + ssidStr;
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onResult(-1);
                }
            }
        });
        builder.show();
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(context.getString(R.string.internet_later_try));
        // Not cancelable, so the dialog stays up until dismissProgress runs after a commit
        // completes.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgress() {
        Dialog dialog = progressDialog;
        // Has no effect when no dialog is showing, so showMacErrorDialog can call it whether or
        // not a progress dialog is up.
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
