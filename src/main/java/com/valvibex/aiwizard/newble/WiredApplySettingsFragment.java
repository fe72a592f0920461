/*
 * Runs the step that applies the router settings. On first creation it shows the router icon,
 * builds the admin account config, passes the social account to the shared BLE view model and
 * starts the apply there. A slow progress animation runs until the view model reports that the
 * apply has finished. Then the bar runs to 100 and the screen moves to the final step, while any
 * BLE connect error jumps to error handling.
 */
package com.valvibex.aiwizard.newble;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisApplySettingsBinding;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WiredApplySettingsFragment extends Fragment {

    private BLEViewModel mViewModel;
    private FragmentQisApplySettingsBinding mViewBinding;
    private ObjectAnimator loadingAnimation;

    /**
     * The bar climbs from 0 to 90 over 3 × 70 × 1000 = 210000 ms (210 s) with ease-in-out. It
     * stops short of 100 so the finish animation has room to complete it.
     */
    private void initProgressBarView() {
        mViewBinding.progressBar.setProgress(0);
        mViewBinding.progressBar.setMax(100);
        loadingAnimation = ObjectAnimator.ofInt(mViewBinding.progressBar, "progress", mViewBinding.progressBar.getProgress(), 90);
        loadingAnimation.setDuration(3 * 70 * 1000);
        loadingAnimation.setInterpolator(new FastOutSlowInInterpolator());
        loadingAnimation.start();
    }

    private void navigateToFinalFragment() {
        NavHostFragment.findNavController(this).navigate(R.id.action_ApplySettingsFragment_to_FinalFragment);
    }

    private void navigateToErrorHandleFragment() {
        NavHostFragment.findNavController(this).navigate(R.id.action_global_errorHandleFragment);
    }

    /**
     * Builds the credentials to apply. Both the current and the new username are "admin", and the
     * new password comes from the QR code when one is present.
     */
    private void setupAccountSetting(Router router) {
        boolean defPASSSupported = false;

        try {
            JSONObject jasonObject = new JSONObject(router.rcSupportJSONString);
            // A missing defpass_support key, or a failed parse, leaves default-password support
            // off.
            int nDefPASSSupport = jasonObject.optInt("defpass_support", 0);
            defPASSSupported = nDefPASSSupport > 0;
        }
        catch (JSONException e) {
            Log.d("AiWizard", "WiredApplySettingsFragment - Parse RC JSON String exception.", e);
        }

        String defPASS = mViewModel.getQrCodeDefaultPWDLiveData().getValue();
        // Without a scanned QR password, a locally generated 32-character password is used
        // instead.
        if (defPASS == null) {
            Log.d("AiWizard", "WiredApplySettingsFragment - QR Code PWD not found.");
            defPASS = Utils.getLocal32CharacterPassword(false);
        }

        AccountConfig accountConfig = new AccountConfig();
        accountConfig.currentUsername = "admin";
        accountConfig.currentPWD = "admin";
        accountConfig.newUsername = "admin";
        accountConfig.newPWD = defPASS;
        accountConfig.defPWDEnabled = defPASSSupported;
        mViewModel.setConfigAccountLiveData(accountConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scope ViewModel to activity
        mViewModel = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        mViewBinding = FragmentQisApplySettingsBinding.inflate(inflater, container, false);

        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any non-null error resource ID leaves this screen. A null value is ignored, so clearing
        // the error does not navigate.
        mViewModel.getBLEConnectError().observe(getViewLifecycleOwner(), stringResId -> {
            Log.d("k99", "mViewModel getBLEConnectError observe : " + stringResId);
            if (stringResId != null) {
                navigateToErrorHandleFragment();
            }
        });

        mViewModel.getIsSettingApplyFinished().observe(getViewLifecycleOwner(), isFinished -> {
            Log.d("k99", "getIsSettingApplyFinished - observe : " + isFinished);
            // The finish animation starts from the bar's current value, wherever the slow
            // animation had reached, and takes 10 s to reach 100.
            if (isFinished) {
                if (loadingAnimation != null) loadingAnimation.cancel();
                ObjectAnimator finishAnimation = ObjectAnimator.ofInt(mViewBinding.progressBar, "progress", mViewBinding.progressBar.getProgress(), 100);
                finishAnimation.setDuration(1000 * 10).start();
                // The listener is added right after start(). It still fires, because the end
                // callback only comes when the animation finishes later.
                finishAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Skips navigation if the page or its activity went away during the 10 s
                        // animation.
                        if (isAdded() && !requireActivity().isDestroyed() && !requireActivity().isFinishing()) {
                            navigateToFinalFragment();
                        }
                        else {
                            Log.d("AiHome", "WiredApplySettingsFragment - onAnimationEnd - Activity not exist!");
                        }
                    }
                });
            }
        });

        // The apply is started only on first creation. After a configuration change the observers
        // above reattach without sending the settings a second time.
        if (savedInstanceState == null) {
            Router router = mViewModel.getRouter().getValue();
            String productID = router.odmPID.isEmpty() ? router.productID : router.odmPID;

            Bitmap routerIcon = ASProductDatabase.getInstance().loadIconWithEdition(
                    requireActivity().getApplicationContext(),
                    productID,
                    router.tCode,
                    router.coBrand);
            if (routerIcon != null) {
                mViewBinding.iconImage.setImageBitmap(routerIcon);
            }

            //setup account setting
            setupAccountSetting(router);

            // The account is stored before applySetting so that the apply can include it alongside
            // the account config set just above.
            mViewModel.setSocialAccount(AiHomeEngine.getInstance().account);

            mViewModel.applySetting();

            // The progress bar starts after the apply has been requested. Because of that, a
            // recreated fragment does not restart the slow animation, and only the finished
            // observer moves the bar.
            initProgressBarView();

        }
    }
}
