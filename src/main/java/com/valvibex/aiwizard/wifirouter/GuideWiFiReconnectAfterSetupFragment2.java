/*
 * Guides the user back onto the router's Wi-Fi after setup while a fragment-scoped
 * DiscoverConfigRouterViewModel searches for the router. onCreate gives the view model a target
 * MAC, IP and SSID list. These come from AiHomeEngine's current device plus the non-empty SSIDs in
 * the current profile's Wi-Fi config JSON. The go button opens the system Wi-Fi settings, and a
 * progress bar with a "trying to connect" title shows on return and whenever the scanning LiveData
 * is true. When the router-found LiveData turns true the host goes to the optimizing page; when it
 * turns false the skip button appears, leading to the final fragment.
 */
package com.valvibex.aiwizard.wifirouter;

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
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentGuideWifiConnectionBinding;
import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.viewmodel.DiscoverConfigRouterViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuideWiFiReconnectAfterSetupFragment2 extends Fragment {

    private DiscoverConfigRouterViewModel mViewModel;
    private FragmentGuideWifiConnectionBinding mViewBinding;
    /**
     * SSID shown under the second guide item; starts as the current device's SSID and is replaced
     * in onCreate by a non-empty "5g1_ssid" value.
     */
    private String mGuideSSID;

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment reaches STARTED; registering later, for example inside the click
     * handler, throws IllegalStateException. The result code is only logged, so the callback
     * reacts the same way whatever code comes back.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - ActivityResult : " + result.getResultCode());

                // If the view model already reports the router as found, the router-found observer
                // does the navigation, so the progress display is not brought back.
                if (Boolean.TRUE.equals(mViewModel.getRouterFoundLiveData().getValue())) {
                    Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - Router already found, skip progress bar");
                    return;
                }

                // Re-shows what the go button hid before launching settings, so the user sees a
                // connection attempt when they come back.
                mViewBinding.progressBar.setVisibility(View.VISIBLE);
                mViewBinding.titleText.setVisibility(View.VISIBLE);
                mViewBinding.titleText.setText(R.string.wifirouter_wifi_trying_connect);

            }
    );

    /**
     * Shows the first button and wires it to the feedback flow. FeedbackFragment is pushed only
     * after the EULA dialog's callback fires, and only if the host is WiFiRouterMainActivity;
     * otherwise accepting the dialog does nothing more here.
     */
    private void initFeedbackView() {
        mViewBinding.firstButton.setVisibility(View.VISIBLE);
        mViewBinding.firstButton.setOnClickListener(v -> {
            Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - User click feedback button.");
            FeedbackEULADialog dialog = FeedbackEULADialog.newInstance();
            AppUtil.showDialogOnce(requireActivity(), dialog);
            dialog.setCallback(() -> {
                Fragment fragment = com.teltario.aihome.settings.FeedbackFragment.newInstance();

                Bundle args = new Bundle();
                // Arguments for FeedbackFragment: FB_FROM_QIS true and FB_DUT_CONNECT false.
                args.putBoolean("FB_FROM_QIS", true);
                args.putBoolean("FB_DUT_CONNECT", false);

                fragment.setArguments(args);

                if (requireActivity() instanceof WiFiRouterMainActivity) {
                    ((WiFiRouterMainActivity) requireActivity()).goNextFragment(fragment, "FeedbackFragment");
                }
            });
        });
    }

    private void initGoBtn() {
        mViewBinding.secondButton.setOnClickListener(v -> {
            Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - User click go button.");

            // Hides progress and title before leaving for settings so no stale state remains; the
            // result callback decides whether to show them again.
            mViewBinding.progressBar.setVisibility(View.INVISIBLE);
            mViewBinding.titleText.setVisibility(View.GONE);

            // This action string is the one behind Settings.ACTION_WIFI_SETTINGS, the system Wi-Fi
            // settings screen.
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            resultLauncher.launch(intent);
        });
    }

    private void initMainMsg() {
        mViewBinding.titleText.setVisibility(View.GONE);
    }

    private void initGuideMessageView() {
        // first item
        mViewBinding.firstItem.icon.setImageResource(R.drawable.icon_smartphone);
        mViewBinding.firstItem.title.setText(getString(R.string.wifirouter_guide_wifi_before_setup_1_1));

        // second item
        mViewBinding.secondItem.icon.setImageResource(R.drawable.icon_setting);
        mViewBinding.secondItem.title.setText(getString(R.string.wifirouter_guide_wifi_before_setup_1_2));

        // message under second item
        mViewBinding.messageText.setText(mGuideSSID);

        // third item
        mViewBinding.thirdItem.icon.setImageResource(R.drawable.icon_setting);
        mViewBinding.thirdItem.title.setText(getString(R.string.wifirouter_guide_wifi_before_setup_1_3));
        mViewBinding.thirdItem.getRoot().setVisibility(View.VISIBLE);

        // image
        mViewBinding.firstImage.setVisibility(View.VISIBLE);

        // fourth item
        mViewBinding.fourthItem.icon.setImageResource(R.drawable.icon_open_app);
        // The resource marks its placeholder with "%@", so it is filled by plain text replacement
        // with the app name rather than by format arguments.
        mViewBinding.fourthItem.title.setText(getString(R.string.wifirouter_guide_wifi_before_setup_1_4).replace("%@", AppUtil.getAppName(getContext())));
    }

    private void initSkipBtn() {
        // Skip goes to WiFiRouterFinalFragment with section 0; the button itself is only made
        // visible by the router-found observer when it receives false.
        mViewBinding.thirdButton.setOnClickListener(v -> {
            Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - User click skip button.");

            if (requireActivity() instanceof WiFiRouterMainActivity) {
                Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - skip()");

                ((WiFiRouterMainActivity)requireActivity()).goNextFragment(WiFiRouterFinalFragment.newInstance(0), WiFiRouterFinalFragment.class.getName());
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so each instance of this screen has its own search state;
        // adding it as a lifecycle observer lets the view model follow this fragment's lifecycle
        // events.
        mViewModel = new ViewModelProvider(this).get(DiscoverConfigRouterViewModel.class);
        getLifecycle().addObserver(mViewModel);

        // set up target router info to find
        mViewModel.setTargetMac(AiHomeEngine.getInstance().currentDevice.macAddress);
        mViewModel.setTargetIP(AiHomeEngine.getInstance().currentDevice.ipAddress);

        // The list always starts with the current device's SSID, and config SSIDs are appended
        // after it. Example: device SSID "Home" with config {"5g1_ssid":"Home5","6g1_ssid":""}
        // gives targets ["Home","Home5"] and mGuideSSID "Home5". Equal values are added twice.
        List<String> targetList = new ArrayList<>();
        targetList.add(AiHomeEngine.getInstance().currentDevice.ssid);

        mGuideSSID = AiHomeEngine.getInstance().currentDevice.ssid;

        // Any failure getting the profile or parsing its JSON is logged and swallowed. SSIDs
        // appended before the failure are kept, and the list is still handed to the view model
        // below.
        try {
            String wifiConfigJson = WiFiRouterUtils.getInstance().getCurrentQISProfile().getWiFiConfigJson();
            JSONObject wifiConfigObj = new JSONObject(wifiConfigJson);

            // optString with a "" default means a missing key and an empty value are both skipped.
            String ssid1 = wifiConfigObj.optString("5g1_ssid", "");
            if (!ssid1.isEmpty()) {
                targetList.add(ssid1);
                mGuideSSID = ssid1;
            }

            String ssid2 = wifiConfigObj.optString("5g2_ssid", "");
            if (!ssid2.isEmpty()) {
                targetList.add(ssid2);
            }

            String ssid3 = wifiConfigObj.optString("6g1_ssid", "");
            if (!ssid3.isEmpty()) {
                targetList.add(ssid3);
            }

            String ssid4 = wifiConfigObj.optString("6g2_ssid", "");
            if (!ssid4.isEmpty()) {
                targetList.add(ssid4);
            }
        } catch (Exception e) {
            Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - onCreate - Exception : " + e.getMessage());
        }

        mViewModel.setTargetSSIDList(targetList);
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

        // Runs after onCreate, so mGuideSSID is already resolved when initGuideMessageView fills
        // the message text.
        initMainMsg();
        initGuideMessageView();
        initGoBtn();
        initFeedbackView();
        initSkipBtn();

        // observer
        mViewModel.getIsScanningLiveData().observe(getViewLifecycleOwner(), b -> {
            // Both observers are bound to the view lifecycle, so they detach in onDestroyView and
            // never touch a binding from a destroyed view; a null value is ignored.
            if (b != null) {
                Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - getIsScanningLiveData : " + b);

                if (b) {
                    mViewBinding.progressBar.setVisibility(View.VISIBLE);
                    mViewBinding.titleText.setVisibility(View.VISIBLE);
                    mViewBinding.titleText.setText(R.string.wifirouter_wifi_trying_connect);

                    // Scrolls the content back to its top when scanning starts.
                    mViewBinding.contentScrollView.smoothScrollTo(0, 0);
                } else {
                    mViewBinding.progressBar.setVisibility(View.INVISIBLE);
                    mViewBinding.titleText.setVisibility(View.GONE);
                }
            }
        });

        mViewModel.getRouterFoundLiveData().observe(getViewLifecycleOwner(), b -> {
            if (b != null) {
                Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - getRouterFoundLiveData : " + b);

                if (b) {
                    // Goes to the optimizing page only when hosted by WiFiRouterMainActivity,
                    // passing the engine's current device.
                    if (requireActivity() instanceof WiFiRouterMainActivity) {
                        Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment2 - routerFound()");

                        NavigationHelper.goOptimizingPage((WiFiRouterMainActivity) requireActivity(), AiHomeEngine.getInstance().currentDevice);
                    }
                } else {
                    mViewBinding.thirdButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
