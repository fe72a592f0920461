/*
 * Shows a progress screen of just over two minutes while the shared ConfigViewModel restores a
 * configuration, then routes on the restore result. A true result moves to the Wi-Fi reconnect
 * guide. A false result shows a non-cancelable failure dialog and removes the target router from
 * AiHomeEngine, saving the list and making the last remaining router current. The CountDownTimer
 * only animates the progress bar and never decides the outcome. The ViewModel is reset on failure,
 * and the timer is cancelled in onDestroyView.
 */
package com.valvibex.aiwizard.wifirouter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisAccountBindingProcessingBinding;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.viewmodel.ConfigViewModel;

public class WiFiRouterConfigRestoreProcessingFragment extends Fragment {
    private FragmentQisAccountBindingProcessingBinding mViewBinding;
    private ConfigViewModel mConfigViewModel;
    private WiFiRouterMainActivity mActivity;
    private long timeLeft;
    private CountDownTimer countDownTimer;
    private long duration;

    public static WiFiRouterConfigRestoreProcessingFragment newInstance() {
        WiFiRouterConfigRestoreProcessingFragment fragment = new WiFiRouterConfigRestoreProcessingFragment();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The hosting context must be a WiFiRouterMainActivity; any other host throws
        // ClassCastException here.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope lets this fragment read the restore result posted through the same
        // ConfigViewModel instance the activity's other fragments use.
        mConfigViewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    private void applyOrientationLayout() {
        View root = getView();
        // Re-applies constraints from the layout resource as resolved for the new configuration
        // without rebuilding the bound views. It returns early when there is no view or the root
        // is not a ConstraintLayout.
        if (!(root instanceof ConstraintLayout)) return;
        ConstraintSet set = new ConstraintSet();
        set.clone(requireContext(), R.layout.fragment_qis_account_binding_processing);
        set.applyTo((ConstraintLayout) root);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentQisAccountBindingProcessingBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Null values are ignored so neither branch runs. Because LiveData delivers its current
        // value to a new observer, a result already posted before this view was created is acted
        // on at once.
        mConfigViewModel.getRestoreConfigResult().observe(getViewLifecycleOwner(), result -> {
            if (result != null) {
                if (result)
                    goNext();
                else {
                    failureAndEnd();
                }
            }
        });

        mViewBinding.progressBar.setProgress(0);
        mViewBinding.progressBar.setMax(100);

        // The total is 130 s with 1300 ms ticks. For example, 65000 ms left gives (130000 - 65000)
        // * 100 / 130000 = 50.
        duration = 130000;
        startCountdown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelCountdown();
    }

    private void startCountdown() {
        timeLeft = duration;

        countDownTimer = new CountDownTimer(timeLeft, duration / 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;

                // Multiplying before dividing keeps integer division from collapsing the value to
                // 0 until the very end.
                int progress = (int) ((duration - millisUntilFinished) * 100 / duration);
                mViewBinding.progressBar.setProgress(progress, true);
                if (progress % 10 == 0) {
                    Log.i("AiWizard", "WiFiRouterConfigRestoreProcessingFragment: onTick - progress: " + progress);
                }
            }

            @Override
            public void onFinish() {
                Log.i("AiWizard", "WiFiRouterConfigRestoreProcessingFragment: Countdown finished");
                // Ticks can stop short of 100, so the bar is set to full when time runs out.
                mViewBinding.progressBar.setProgress(100, true);
            }
        }.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) countDownTimer.cancel();
    }

    private void failureAndEnd() {
        // The target router is read once so the same device object is removed from both the
        // engine's devices list and the engine itself.
        ASDevice updatingDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
        AlertDialog.Builder updateFailedBuilder = new AlertDialog.Builder(requireContext());
        updateFailedBuilder.setTitle(R.string.failed_to_restore_title);
        updateFailedBuilder.setMessage(R.string.FIRM_restore_fail);
        updateFailedBuilder.setCancelable(false);
        updateFailedBuilder.setPositiveButton(R.string.wifi_hint_ok, (dialog, which) -> {
            ((WiFiRouterMainActivity)requireActivity()).releaseNetworkCallback();
            ((WiFiRouterMainActivity)requireActivity()).cancelSetupProcess();
        });
        // show() returns without waiting for the user, so the device removal below runs while the
        // dialog is still open. The OK button only releases the network callback and cancels the
        // setup process.
        updateFailedBuilder.show();

        AiHomeEngine dataEngine = AiHomeEngine.getInstance();
        dataEngine.devices.remove(updatingDevice);
        dataEngine.removeDevice(updatingDevice);
        dataEngine.saveRouterList();
        // With no routers left, currentDevice keeps its previous value.
        if (dataEngine.devices.size() > 0) {
            // The last router in the list becomes current, and its three client list caches are
            // blanked before updateClientList is called on it.
            dataEngine.currentDevice = dataEngine.devices.get(dataEngine.devices.size() - 1);
            ASLog.d("AiWizard", "WiFiRouterBackupProcessing set dataEngine.router = "+dataEngine.currentDevice.deviceName);
            dataEngine.currentDevice.alphaClientListCache = "";
            dataEngine.currentDevice.clickClientListCache = "";
            dataEngine.currentDevice.clientListCache = "";
            dataEngine.currentDevice.updateClientList();
        }

        // Runs last, after the engine list has been saved and the current device refreshed.
        mConfigViewModel.resetData();
    }

    private void goNext() {
        // Uses the activity captured in onAttach; the observer only fires while the view is
        // active, when the fragment is attached.
        mActivity.goNextFragment(GuideWiFiReconnectAfterRestoreFragment2.newInstance(),
                GuideWiFiReconnectAfterRestoreFragment2.class.getName());
    }
}
