package com.teltario.aihome.commonui;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;

/**
 * Shows a progress bar while the ticket and device chain runs, then calls goNext or goError on the
 * UI thread.
 */
public abstract class AccountLoginProcessingFragment extends Fragment {
    public static final String ARG_SECTION_NUMBER = "section_number";
    public static final String ARG_ACCOUNT = "account";
    public static final String ARG_TOKEN = "token";

    private void handleProcessResult(Throwable throwable) {
        Log.d("k8", "AccountLoginProcessingFragment - Processing throwable : " + throwable);
        if (throwable != null) {
            goError();
        } else {
            goNext();
        }
    }

    /**
     * isCancelled is reset to false after every outcome, success or failure.
     */
    private void postProcessResult(Void aVoid, Throwable throwable) {
        requireActivity().runOnUiThread(() -> {
            handleProcessResult(throwable);
        });
        AiHomeEngine aiHomeEngine = AiHomeEngine.getInstance();
        aiHomeEngine.isCancelled = false;
    }

    public abstract void goNext();
    public abstract void goError();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_vip_start_service_guide, container, false);

        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setMax(100);

        // Runs only on first creation; after recreation the chain is not restarted and the bar is
        // not animated. The account argument must be present because its accessToken is read
        // unconditionally.
        if (savedInstanceState == null && getArguments() != null) {
            ASAccount asAccount = (ASAccount) getArguments().getSerializable(ARG_ACCOUNT);
            String token = getArguments().getString(ARG_TOKEN, "");

            AccountBindingFeature
                    .exchangeDMTicketForApp(asAccount, asAccount.accessToken, token)
                    .thenCompose(AccountBindingFeature::loginDMAndListProfile)
                    .thenCompose(AccountBindingFeature::parseCloudDevices)
                    .thenAccept(device -> {
                        // With no devices, this step returns without choosing a current device. No
                        // throwable is produced, so the result is goNext unless an earlier step
                        // failed.
                        if (AiHomeEngine.getInstance().devices.size() == 0) {
                            Log.d("AiHome", "AccountLoginProcessingFragment - NO device founded.");
                            return;
                        }

                        AiHomeEngine.getInstance().currentDevice = device;

                        device.ticket = "";
                        device.refreshTicket = "";
                        device.userId = "";

                        Log.d("AiHome", "AccountLoginProcessingFragment - Router signIn result : " + device.signIn(new ASCommit()));
                    })
                    .whenComplete((aVoid, throwable) -> {
                        postProcessResult(aVoid, throwable);
                    });

            // Progress is time-based, not tied to the chain: it runs from the current value to 100
            // over 90 s (90*1000 ms). From 0, that is about 1.1 per second.
            ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), 100);
            anim.setDuration(90*1000);
            anim.start();
        }
    }
}
