/*
 * Lets the user confirm and push a Wi-Fi 7 network setup to the current device. goNextStep shows a
 * confirmation dialog. Its positive button runs startSetup, which opens a progress dialog and
 * chains the device calls: main network, MLO, 11be mode, the IoT network unless one already
 * exists, the schedule if any is enabled, and then a service restart. The completion handler runs
 * after a 10-second delay, moves to the UI thread, closes the dialog and pops the back stack.
 * onCreate sets asDevice, which initSupportedValue reads to fill the saved SSID and key that
 * onViewCreated writes into the inputs.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.R;
import com.teltario.aihome.commonui.WiFiSetupMLOBaseFragment;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.model.WiFiScheduleModel;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.wizard.WiFi7Feature;
import com.teltario.aihome.wizard.WiFiScheduler;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

import org.json.JSONException;
import org.json.JSONObject;

public class MLOWiFiSetupFragment extends WiFiSetupMLOBaseFragment {
    private static final String TAG = "AiHome";

    /**
     * Set by startSetup and reset to null in onSetupDone, so a second completion would not dismiss
     * it again.
     */
    private CommonProgressDialog2 progressDialog;
    private ASDevice asDevice;
    /**
     * Stays null when WiFiScheduler.parseData returns null; applyWiFiSchedule then skips the
     * schedule step.
     */
    private WiFiScheduleModel wiFiSchedule;
    private String savedSsid;
    private String savedWpaPsk;

    /**
     * Apply the MLO setting
     */
    private CompletionStage<Boolean> applyWiFi7Enable(Boolean result) {
        // The incoming Boolean from the previous stage is ignored: a false result still lets the
        // chain go on, and only an exceptional completion skips the later stages.
        return WiFi7Feature.setWiFi7Mlo(asDevice);
    }

    /**
     * Apply the 11be setting
     */
    private CompletionStage<Boolean> applyWiFi7Mode(Boolean result) {
        return WiFi7Feature.set11beNvram(asDevice);
    }

    /**
     * Apply the legacy IoT network settings unless the device already has one
     */
    private CompletionStage<Boolean> applyIoTNetworkSettings(Boolean result) {
        // hasIoTNetwork comes from the fragment arguments in onCreate; when it is false the SSID
        // and password are read from the IoT inputs at the moment this stage runs.
        if (!hasIoTNetwork) {
            String ssid = mIoTNetworkViewBinding.confirmInput.getText().toString();
            String password = mIoTNetworkViewBinding.passwordInput.getText().toString();
            return WiFi7Feature.setupLegacyIotNetwork(asDevice, ssid, password);
        }
        // An already-completed true future lets thenCompose move straight to the next stage.
        return CompletableFuture.completedFuture(true);
    }

    /**
     * Apply the WiFi schedule when any schedule is enabled
     */
    private CompletionStage<Boolean> applyWiFiSchedule(Boolean result)
    {
        if ((wiFiSchedule != null) && (WiFiScheduler.isAnyScheduleEnabled(wiFiSchedule)))
        {
            return WiFi7Feature.applyScheduleSettings(asDevice, wiFiSchedule);
        }
        return CompletableFuture.completedFuture(true);
    }

    /**
     * Restart device service
     */
    private void restartDeviceService() {
        // A failed restart is only logged; the chain still completes normally and the screen is
        // closed.
        if (!this.asDevice.restartService(new ASCommit())) {
            Log.d(TAG, "MLOWiFiSetupFragment: Restart service failed");
        }
    }

    /**
     * Dismiss the progress dialog and return to the MLO guide
     */
    private void onSetupDone(Throwable throwable) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // A failure anywhere in the chain is logged here, but the navigation below happens either
        // way.
        if (throwable != null) {
            Log.e(TAG, "MLOWiFiSetupFragment: Set up network failed", throwable);
        }
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the MLOGuideFragment entry is popped as well; if
        // no entry has that name, the null-name inclusive pop clears the whole back stack.
        if (!fragmentManager.popBackStackImmediate(MLOGuideFragment.class.getSimpleName(), 1)) {
            fragmentManager.popBackStackImmediate(null, 1);
        }
    }

    /**
     * The result is Void because the chain ends in thenRun; this runs on the delayed executor's
     * thread, which is why the dialog and navigation work is posted to the UI thread.
     */
    private void onSetupResult(Void result, Throwable throwable) {
        requireActivity().runOnUiThread(() -> onSetupDone(throwable));
    }

    private void startSetup(DialogInterface dialog, int which) {
        // The dialog is shown before any device call starts and stays up until onSetupDone.
        progressDialog = DialogManager.showProgressDialog(requireActivity(),  getString(R.string.wifi_setting_lock));
        String ssid = mMainNetworkViewBinding.confirmInput.getText().toString();
        String password = mMainNetworkViewBinding.passwordInput.getText().toString();
        // Each stage starts only after the one before it finishes; an exception in any stage skips
        // the remaining stages, including the restart, and goes straight to onSetupResult with the
        // throwable.
        WiFi7Feature.setupMainNetwork(asDevice, ssid, password)
                .thenCompose(this::applyWiFi7Enable)
                .thenCompose(this::applyWiFi7Mode)
                .thenCompose(this::applyIoTNetworkSettings)
                .thenCompose(this::applyWiFiSchedule)
                .thenRun(this::restartDeviceService)
                .whenCompleteAsync(this::onSetupResult, CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS));
    }

    @Override
    public void goNextStep() {
        // Ask the user to confirm setting up the network
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.confirm_msg);
        // The two alert strings are joined by a newline into one message.
        builder.setMessage(getString(R.string.alert_msg_24) + "\n" + getString(R.string.alert_msg_25));
        // Only the positive button starts the setup; the negative button has no listener and just
        // closes the dialog.
        builder.setPositiveButton(R.string.confirm_yes, this::startSetup);
        builder.setNegativeButton(R.string.confirm_no, null);
        builder.show();
    }

    @Override
    public void initSupportedValue() {
        this.mTcode = asDevice.territoryCode;
        this.mUtf8SSIDSupport = asDevice.ssidRule;
        try {
            JSONObject jsonObject = new JSONObject(asDevice.wirelessConfig);
            // The keys are built from the band prefix: a prefix P gives "P_ssid" and "P_wpa_psk".
            // A missing key yields an empty string, and a JSON parse failure leaves both fields
            // unset.
            savedSsid = jsonObject.optString(ASDevice.mainBandPrefix + "_ssid", "");
            savedWpaPsk = jsonObject.optString(ASDevice.mainBandPrefix + "_wpa_psk", "");
        } catch (JSONException e) {
            Log.e(TAG, "MLOWiFiSetupFragment: JSONException", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, hasIoTNetwork keeps its value from the base class.
            hasIoTNetwork = args.getBoolean("has_legacy_iot_network", false);
        }
        this.asDevice = AiHomeEngine.getInstance().currentDevice;
        WiFiScheduleModel model = WiFiScheduler.parseData(this.asDevice.wifiScheduleData);
        if (model != null)
        {
            wiFiSchedule = model;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().isCancelled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The engine's isCancelled flag is true while this screen is resumed and is reset to false
        // in onPause.
        AiHomeEngine.getInstance().isCancelled = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppCompatActivity activity = ((AppCompatActivity) requireActivity());
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // The title is set only when the activity has a support action bar.
            actionBar.setTitle(R.string.menu_7);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String ssid = this.savedSsid;
        // With a saved SSID "Home", the IoT input gets "Home" and the main input gets "Home_W7".
        // Without the IoT binding, the main input gets "Home" unchanged.
        if (mIoTNetworkViewBinding != null) {
            mIoTNetworkViewBinding.confirmInput.setText(ssid);
            mIoTNetworkViewBinding.passwordInput.setText(savedWpaPsk);
            Editable selectIoTSsid = mIoTNetworkViewBinding.confirmInput.getText();
            // Places the cursor at the end of the prefilled text.
            mIoTNetworkViewBinding.confirmInput.setSelection(selectIoTSsid.length());
            Editable selectIoTPsk = mIoTNetworkViewBinding.passwordInput.getText();
            mIoTNetworkViewBinding.passwordInput.setSelection(selectIoTPsk.length());
            ssid += "_W7"; // the main network SSID gets a "_W7" suffix when the IoT network is shown
        }
        mMainNetworkViewBinding.confirmInput.setText(ssid);
        mMainNetworkViewBinding.passwordInput.setText(savedWpaPsk);
        Editable select = mMainNetworkViewBinding.confirmInput.getText();
        mMainNetworkViewBinding.confirmInput.setSelection(select.length());
        Editable select2 = mMainNetworkViewBinding.passwordInput.getText();
        mMainNetworkViewBinding.passwordInput.setSelection(select2.length());
    }
}
