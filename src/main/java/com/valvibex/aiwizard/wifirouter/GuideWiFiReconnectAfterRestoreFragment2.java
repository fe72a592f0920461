/*
 * Walks the user through rejoining the router's Wi-Fi after a configuration restore, then finds
 * the router again and signs in to it. When the activity-scoped ConfigViewModel emits the selected
 * config, the fragment gives the fragment-scoped DiscoverConfigRouterViewModel its target MAC, IP
 * and SSID list, fills the guide views and registers that view model with the fragment lifecycle.
 * Discovery LiveData drives the progress UI. A found router triggers signInRouter, and the sign-in
 * result together with the DDNS flag picks the next page. The go button stops discovery and opens
 * the system Wi-Fi settings.
 */
package com.valvibex.aiwizard.wifirouter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.databinding.FragmentGuideWifiConnectionBinding;
import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.viewmodel.ConfigViewModel;
import com.valvibex.aiwizard.viewmodel.DiscoverConfigRouterViewModel;

import java.util.ArrayList;
import java.util.List;

public class GuideWiFiReconnectAfterRestoreFragment2 extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so goSetupDDNS and goFinalPage only work while the
     * fragment is attached.
     */
    private WiFiRouterMainActivity mActivity;
    private FragmentGuideWifiConnectionBinding mViewBinding;
    private String mGuideSSID;
    /**
     * Starts false, so if ConfigViewModel never posts a value, a successful sign-in still goes to
     * the final page.
     */
    private boolean needToSetupDDNS = false;

    /**
     * Scoped to the activity, so this state is shared with other fragments of the same activity;
     * the discovery view model below is scoped to this fragment only.
     */
    private ConfigViewModel mConfigViewModel;
    private DiscoverConfigRouterViewModel mDiscoverConfigRouterViewModel;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment reaches STARTED. The result code is only logged: any return from Wi-Fi
     * settings, including a cancel, shows the progress again.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - ActivityResult : " + result.getResultCode());

                // Same progress bar and title that the scanning observer shows while isScanning is
                // true.
                mViewBinding.progressBar.setVisibility(View.VISIBLE);
                mViewBinding.titleText.setVisibility(View.VISIBLE);
                mViewBinding.titleText.setText(2132019150);

            }
    );

    public GuideWiFiReconnectAfterRestoreFragment2() {
    }

    public static GuideWiFiReconnectAfterRestoreFragment2 newInstance() {
        return new GuideWiFiReconnectAfterRestoreFragment2();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfigViewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);
        mDiscoverConfigRouterViewModel = new ViewModelProvider(this).get(DiscoverConfigRouterViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentGuideWifiConnectionBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs again on every emission of the selected config, which rebuilds the targets and
        // re-runs all view setup.
        mConfigViewModel.getSelectedConfig().observe(getViewLifecycleOwner(), routerConfigModel -> {
            mDiscoverConfigRouterViewModel.setTargetMac(AiHomeEngine.getInstance().currentDevice.macAddress);
            mDiscoverConfigRouterViewModel.setTargetIP(AiHomeEngine.getInstance().currentDevice.ipAddress);

            mGuideSSID = AiHomeEngine.getInstance().currentDevice.ssid;
            // The current device's SSID always comes first, so the list is never empty, even when
            // the config is null.
            List<String> ssidList = new ArrayList<>();
            ssidList.add(AiHomeEngine.getInstance().currentDevice.ssid);

            if (routerConfigModel != null) {
                String wlnBandList = routerConfigModel.getWlnBandList();
                // Each "<"-separated token is used as a key into getWiFiConfigs, and pair.first is
                // taken as that band's SSID. For example, "a<b" looks up keys "a" and "b", and any
                // key with no entry is skipped. Duplicate SSIDs are not removed.
                String[] strArray = wlnBandList.split("<");

                for (String s : strArray) {
                    Pair<String, String> pair = routerConfigModel.getWiFiConfigs().get(s);
                    if (pair != null) {
                        ssidList.add(pair.first);
                    }
                }
            }

            mDiscoverConfigRouterViewModel.setTargetSSIDList(ssidList);

            // Must run after mGuideSSID is assigned, because initGuideMessageView shows it.
            initMainMsg();
            initGuideMessageView();
            initGoBtn();
            initFeedbackView();
            initSkipBtn();

            // Binds the view model to the fragment lifecycle, not the view lifecycle.
            // LifecycleRegistry ignores adding the same observer instance again, so repeated
            // emissions do not register it twice.
            getLifecycle().addObserver(mDiscoverConfigRouterViewModel);

        });

        mConfigViewModel.getNeedToSetupDDNS().observe(getViewLifecycleOwner(), setup -> {
            if (setup != null) {
                needToSetupDDNS = setup;
            }

        });

        // True shows the progress bar and title and scrolls the content back to the top; false
        // hides both. Null values are ignored.
        mDiscoverConfigRouterViewModel.getIsScanningLiveData().observe(getViewLifecycleOwner(), isScanning -> {
            if (isScanning != null) {
                Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - getIsScanningLiveData : " + isScanning);
                if (isScanning) {
                    mViewBinding.progressBar.setVisibility(View.VISIBLE);
                    mViewBinding.titleText.setVisibility(View.VISIBLE);
                    mViewBinding.titleText.setText(2132019150);
                    mViewBinding.contentScrollView.smoothScrollTo(0, 0);

                } else {
                    mViewBinding.progressBar.setVisibility(View.INVISIBLE);
                    mViewBinding.titleText.setVisibility(View.GONE);

                }
            }
        });

        // Found starts sign-in with the "found" title. Not found only reveals thirdButton, the
        // skip button wired in initSkipBtn.
        mDiscoverConfigRouterViewModel.getRouterFoundLiveData().observe(getViewLifecycleOwner(), found -> {
            if (found != null) {
                Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - getRouterFoundLiveData : " + found);
                if (found) {
                    Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - routerFound()");
                    mViewBinding.progressBar.setVisibility(View.VISIBLE);
                    mViewBinding.titleText.setVisibility(View.VISIBLE);
                    mViewBinding.titleText.setText(2132018327);
                    mViewBinding.contentScrollView.smoothScrollTo(0, 0);

                    // The outcome arrives through the getSignInResult observer below.
                    mConfigViewModel.signInRouter();

                } else {
                    mViewBinding.thirdButton.setVisibility(View.VISIBLE);

                }
            }
        });

        // Only a successful sign-in while DDNS setup is needed leads to the DDNS page. A failed
        // sign-in, or success without DDNS, both go to the final page.
        mConfigViewModel.getSignInResult().observe(getViewLifecycleOwner(), loginSuccess -> {
            if (loginSuccess != null) {
                if (loginSuccess && needToSetupDDNS) {
                    goSetupDDNS();

                } else {
                    goFinalPage();

                }
            }

        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mActivity = null;
    }

    private void initMainMsg() {
        mViewBinding.titleText.setVisibility(View.GONE);
    }

    /**
     * Fills the four guide rows; the fourth row's text has its "%@" placeholder replaced with the
     * app name.
     */
    private void initGuideMessageView() {
        mViewBinding.firstItem.icon.setImageResource(2131233267);
        mViewBinding.firstItem.summary.setText(getString(2132018323));

        mViewBinding.secondItem.icon.setImageResource(2131233455);
        mViewBinding.secondItem.summary.setText(getString(2132018324));

        mViewBinding.messageText.setText(mGuideSSID);

        mViewBinding.thirdItem.icon.setImageResource(2131233455);
        mViewBinding.thirdItem.summary.setText(getString(2132018325));
        mViewBinding.thirdItem.getRoot().setVisibility(View.VISIBLE);

        mViewBinding.firstImage.setVisibility(View.VISIBLE);
        mViewBinding.fourthItem.icon.setImageResource(2131231450);
        mViewBinding.fourthItem.summary.setText(getString(2132018326).replace("%@", AppUtil.getAppName(getContext())));
    }

    /**
     * Hides the progress UI and stops discovery before leaving for system settings; the return is
     * handled by resultLauncher.
     */
    private void initGoBtn() {
        mViewBinding.secondButton.setOnClickListener(v -> {
            Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - User click go button.");
            mViewBinding.progressBar.setVisibility(View.INVISIBLE);
            mViewBinding.titleText.setVisibility(View.GONE);
            mDiscoverConfigRouterViewModel.stopDiscoverDevice();

            // This action string is the value of Settings.ACTION_WIFI_SETTINGS.
            Intent gotoWiFiSetting = new Intent("android.settings.WIFI_SETTINGS");
            resultLauncher.launch(gotoWiFiSetting);

        });
    }

    /**
     * Shows the EULA dialog through showDialogOnce. Accepting it opens FeedbackFragment, whose
     * arguments mark it as coming from QIS with no DUT connection.
     */
    private void initFeedbackView() {
        mViewBinding.firstButton.setVisibility(View.VISIBLE);
        mViewBinding.firstButton.setOnClickListener(v -> {
            Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - User click feedback button.");
            FeedbackEULADialog feedbackEULADialog = FeedbackEULADialog.newInstance();
            AppUtil.showDialogOnce(requireActivity(), feedbackEULADialog);
            feedbackEULADialog.setCallback(() -> {
                Fragment feedbackFragment = FeedbackFragment.newInstance();
                Bundle args = new Bundle();
                args.putBoolean("FB_FROM_QIS", true);
                args.putBoolean("FB_DUT_CONNECT", false);
                feedbackFragment.setArguments(args);

                // Guards the cast, so the feedback page is only opened from a
                // WiFiRouterMainActivity host.
                if (requireActivity() instanceof WiFiRouterMainActivity) {
                    WiFiRouterMainActivity activity = (WiFiRouterMainActivity) requireActivity();
                    activity.goNextFragment(feedbackFragment, "FeedbackFragment");
                }
            });
        });
    }

    private void initSkipBtn() {
        mViewBinding.thirdButton.setOnClickListener(v -> {
            Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - User click skip button.");
            goFinalPage();
        });
    }

    /**
     * Dereferences mActivity, so it must not run after onDetach.
     */
    private void goSetupDDNS() {
        mActivity.goNextFragment(WiFiRouterConfigRestoreForDDNSFragment.newInstance(), WiFiRouterConfigRestoreForDDNSFragment.class.getName());

    }

    private void goFinalPage() {
        mActivity.goNextFragment(WiFiRouterConfigRestoreFinalFragment.newInstance(), WiFiRouterConfigRestoreFinalFragment.class.getName());

    }
}
