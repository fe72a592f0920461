/*
 * Shows a one-minute progress screen while the shared ConfigViewModel sets up DDNS for the
 * selected configuration, then moves to the restore final page. Once the view exists, one observer
 * calls setupDDNS whenever the selected config is non-null, and a second observer shows a success
 * or failure toast and navigates on any non-null result. A CountDownTimer only animates the
 * progress bar and swaps the title text after 60%. It never navigates, so leaving this page
 * depends on the DDNS result alone. The timer is cancelled in onDestroyView.
 */
package com.valvibex.aiwizard.wifirouter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisRestoreProcessing2Binding;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.viewmodel.ConfigViewModel;

public class WiFiRouterConfigRestoreForDDNSFragment extends Fragment {
    private FragmentQisRestoreProcessing2Binding mViewBinding;
    private ConfigViewModel mConfigViewModel;
    private WiFiRouterMainActivity mActivity;
    private long timeLeft;
    private CountDownTimer countDownTimer;
    private long duration;
    /**
     * Guards the title swap in onTick so the LAN message is built and set at most once per
     * fragment instance; nothing resets it.
     */
    private boolean mFlagChangeMsg = false;

    public static WiFiRouterConfigRestoreForDDNSFragment newInstance() {
        WiFiRouterConfigRestoreForDDNSFragment fragment = new WiFiRouterConfigRestoreForDDNSFragment();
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
        // Scoping to the activity makes this fragment share one ConfigViewModel, with its selected
        // config and DDNS result, with the activity's other fragments.
        mConfigViewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    private void applyOrientationLayout() {
        View root = getView();
        // Constraints are re-read from the layout resource as resolved for the new configuration
        // and applied to the existing root, so the bound views are kept. The method returns early
        // when there is no view yet or the root is not a ConstraintLayout.
        if (!(root instanceof ConstraintLayout)) return;
        ConstraintSet set = new ConstraintSet();
        set.clone(requireContext(), R.layout.fragment_qis_restore_processing_2);
        set.applyTo((ConstraintLayout) root);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentQisRestoreProcessing2Binding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewBinding.progressBar.setProgress(0);
        mViewBinding.progressBar.setMax(100);
        mViewBinding.titleText.setText(R.string.wizard_restoring_change_ddns_service_message);

        // LiveData delivers its current value to a new observer, so setupDDNS can fire as soon as
        // the view is created if a config was already selected.
        mConfigViewModel.getSelectedConfig().observe(getViewLifecycleOwner(), configModel -> {
            if (configModel != null )
                mConfigViewModel.setupDDNS();
        });

        mConfigViewModel.getSetupDDNSResult().observe(getViewLifecycleOwner(), result -> {
            if (result != null) {
                if (result)
                    Toast.makeText(requireContext(), R.string.ddns_set_success, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(requireContext(), R.string.FIRM_restore_fail, Toast.LENGTH_SHORT).show();

                // Navigation happens on both success and failure; only the toast differs.
                goFinalPage();
            }
        });

        // The total is 60 s with duration / 100 = 600 ms ticks, so progress advances about one
        // percent per tick.
        duration = 60000;
        startCountdown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further ticks from touching the binding after its views are gone.
        cancelCountdown();
    }

    private void startCountdown() {
        timeLeft = duration;

        countDownTimer = new CountDownTimer(timeLeft, duration / 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;

                // Multiplying by 100 before dividing keeps integer precision. With 24000 ms left,
                // (60000 - 24000) * 100 / 60000 = 60, whereas dividing first would give 0.
                int progress = (int) ((duration - millisUntilFinished) * 100 / duration);
                mViewBinding.progressBar.setProgress(progress, true);
                if (progress % 10 == 0) {
                    Log.i("AiWizard", "WiFiRouterConfigRestoreForDDNSFragment: onTick - progress: " + progress);
                }

                // Switch to the LAN change message once, after 60% progress.
                if (progress >= 60 && mFlagChangeMsg == false) {
                    mFlagChangeMsg = true;
                    // The router name comes from the engine's current device and replaces the
                    // literal %@ placeholder in the string resource.
                    String routerName = ASProductDatabase.getDisplayName(AiHomeEngine.getInstance().currentDevice.modelName,
                            AiHomeEngine.getInstance().currentDevice.productId);
                    String msg = getString(R.string.restoring_lan_change_message).replace("%@", routerName);

                    mViewBinding.titleText.setText(msg);
                }
            }

            @Override
            public void onFinish() {
                Log.i("AiWizard", "WiFiRouterConfigRestoreForDDNSFragment: Countdown finished");
                // Ticks can stop short of 100, so the bar is set to full when time runs out.
                mViewBinding.progressBar.setProgress(100, true);
            }
        }.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) countDownTimer.cancel();
    }

    private void goFinalPage() {
        WiFiRouterMainActivity activity = (WiFiRouterMainActivity) requireActivity();
        activity.goNextFragment(WiFiRouterConfigRestoreFinalFragment.newInstance(),
                WiFiRouterConfigRestoreFinalFragment.class.getName());
    }
}
