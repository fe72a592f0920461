/*
 * Shows instructions for joining a router's Wi-Fi by hand, opens the system Wi-Fi settings, and
 * then sends the user to a next step based on what the view model finds out about the device. A
 * fragment-scoped DiscoverViewModel, also added as a lifecycle observer, drives the screen through
 * four LiveData streams. Scanning state and errors toggle the progress bar and message, a first
 * device record triggers rtGetInfo, and the fuller record from that call picks the route. That
 * route either finishes the activity with a NEED_LOGIN result, opens a manual login fragment, or
 * opens a default sign-in fragment after preparing the host's network request.
 */
package com.valvibex.aiwizard.wifirouter;

import android.app.Activity;
import com.valvibex.aiwizard.R;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.databinding.FragmentGuideWifiConnectionBinding;
import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;
import com.valvibex.aiwizard.viewmodel.DiscoverViewModel;

/**
 * Guides the user to connect to the router's Wi-Fi manually
 * and handles the device info discovered afterwards.
 */
public class ManualConnectionFragment2 extends Fragment {

    /**
     * SSID shown as the network to pick; it is empty when no argument was given, and then the
     * placeholder text from initGuideMessageView stays.
     */
    private String mTargetSSID;
    private DiscoverViewModel mViewModel;
    /**
     * Set in onCreateView; every init method and observer below reads it, so they all rely on the
     * view existing.
     */
    private FragmentGuideWifiConnectionBinding mViewBinding;

    /**
     * Registered as a field initializer so it exists before the fragment is created, as the
     * Activity Result API requires. On return from Wi-Fi settings the result code is only logged;
     * whatever it is, the progress bar and detecting message are shown, and the view model's
     * observers take over from there.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.d("AiWizard", "ManualConnectionFragment2 - ActivityResult : " + result.getResultCode());

        mViewBinding.progressBar.setVisibility(View.VISIBLE);
        mViewBinding.messageText.setVisibility(View.VISIBLE);
        mViewBinding.messageText.setText(R.string.wifi_connectivity_detecting);
    });

    public ManualConnectionFragment2() {

    }

    public static ManualConnectionFragment2 newInstance() {
        return new ManualConnectionFragment2();
    }

    /**
     * Stores the SSID under target_ssid, the key onCreate reads back; a null SSID reads back as
     * empty because Bundle.getString returns the default for a null value.
     */
    public static ManualConnectionFragment2 newInstance(String fallbackSSID) {
        ManualConnectionFragment2 guideWiFiConnectFragment = new ManualConnectionFragment2();
        Bundle arg = new Bundle();
        arg.putString("target_ssid", fallbackSSID);
        guideWiFiConnectFragment.setArguments(arg);
        return guideWiFiConnectFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaulting to empty means initSSID's isEmpty check never meets null when the fragment
        // was built without arguments.
        mTargetSSID = "";
        if (getArguments() != null) {
            mTargetSSID = getArguments().getString("target_ssid", "");
        }

        // Scoped to this fragment, so the model outlives configuration changes; as a lifecycle
        // observer it also receives this fragment's lifecycle events.
        mViewModel = new ViewModelProvider(this).get(DiscoverViewModel.class);
        getLifecycle().addObserver(mViewModel);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentGuideWifiConnectionBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initMainMsg();
        initGuideMessageView();
        // Must run after initGuideMessageView, because it overwrites the placeholder SSID text
        // that method sets.
        initSSID();
        initGoBtn();
        initFeedbackView();

        // Observed with the view lifecycle owner so callbacks stop once the view is destroyed. A
        // null value is ignored; true shows the detecting message and scrolls to the top so it is
        // in view, false hides both.
        mViewModel.getIsScanningLiveData().observe(getViewLifecycleOwner(), isScanning -> {
            if (isScanning != null) {
                Log.d("AiWizard", "ManualConnectionFragment2 - getIsScanningLiveData : " + isScanning);

                if (isScanning) {
                    mViewBinding.progressBar.setVisibility(View.VISIBLE);
                    mViewBinding.messageText.setVisibility(View.VISIBLE);
                    mViewBinding.messageText.setText(R.string.wifi_connectivity_detecting);

                    mViewBinding.contentScrollView.smoothScrollTo(0, 0);
                } else {
                    mViewBinding.progressBar.setVisibility(View.INVISIBLE);
                    mViewBinding.messageText.setVisibility(View.GONE);
                }
            }
        });

        // The first discovered record is not enough to choose a route, so its address and MAC are
        // passed to rtGetInfo, whose answer arrives on getQISRTGetInfoLiveData below.
        mViewModel.getQisDutInfoLiveData().observe(getViewLifecycleOwner(), qisDutInfo -> {
            if (qisDutInfo != null) {
                ASLog.d("AiWizard", "ManualConnectionFragment2: getQisDutInfoLiveData - isNotDefault : " + qisDutInfo.WebdavInfo.isNotDefault);

                ASLog.d("AiWizard", "ManualConnectionFragment2: getQisDutInfoLiveData - Call RTGetInfo to get more info.");

                // The numeric IPAddress field goes through DUTUtil.inetNtoA to get the String that
                // rtGetInfo takes.
                String ipAddress = DUTUtil.inetNtoA(qisDutInfo.IPAddress);
                String macAddress = qisDutInfo.MacAddress;
                mViewModel.rtGetInfo(ipAddress, macAddress);
            }
        });

        // Chooses the next screen from four flags. For example, isNotDefault 1 with mtlancfg 0
        // finishes the activity for direct login. isNotDefault 1 with mtlancfg 1 and W_Setting 0
        // falls through to the code below, where P_Setting 1 opens manual login and any other
        // value opens default sign-in.
        mViewModel.getQISRTGetInfoLiveData().observe(getViewLifecycleOwner(), allInfo -> {
            if (allInfo != null) {
                String productID = allInfo.ProductID;
                String IPAddress = DUTUtil.inetNtoA(allInfo.IPAddress);
                String MacAddress = allInfo.MacAddress;
                String SSID = allInfo.SSID;
                int w_Setting = allInfo.ToAppInfo.W_Setting;
                int p_Setting = allInfo.ToAppInfo.P_Setting;
                int mtlancfg = allInfo.ToAppInfo.Mtlancfg;
                byte x_Setting = allInfo.WebdavInfo.isNotDefault;

                Log.i("AiWizard", "ManualConnectionFragment2 - ProductID : " + productID);
                Log.i("AiWizard", "ManualConnectionFragment2 - IPAddress : " + IPAddress);
                Log.i("AiWizard", "ManualConnectionFragment2 - MacAddress : " + MacAddress);
                Log.i("AiWizard", "ManualConnectionFragment2 - SSID : " + SSID);
                Log.i("AiWizard", "ManualConnectionFragment2 - w_Setting : " + w_Setting);
                Log.i("AiWizard", "ManualConnectionFragment2 - p_Setting : " + p_Setting);
                Log.i("AiWizard", "ManualConnectionFragment2 - x_Setting : " + x_Setting);
                Log.i("AiWizard", "ManualConnectionFragment2 - mtlancfg : " + mtlancfg);

                // Only the value 1 counts as non-default; any other byte goes straight to the
                // profile and setup steps below.
                if (x_Setting == 1) {
                    // A non-default device with mtlancfg 1 and no Wi-Fi setting yet still needs QIS
                    if (mtlancfg == 1 && w_Setting == 0) {
                        Log.i("AiWizard", "ManualConnectionFragment2 - SDN supported + not default + not wifi setting -> need QIS");
                    } else {
                        Log.i("AiWizard", "ManualConnectionFragment2 - The found device is not default. User can login directly.");

                        // Keep the discovered device for the login step
                        AiHomeEngine.getInstance().selectedDevice = DiscoverViewModel.parserDutInfo(allInfo);
                        // Both fields are set on the object parserDutInfo just returned, so the
                        // engine keeps the mode together with the device.
                        AiHomeEngine.getInstance().qisRunning = false;
                        AiHomeEngine.getInstance().selectedDevice.loginMode = 1;

                        // Tell the calling activity that a login is needed
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("NEED_LOGIN", true);
                        intent.putExtras(bundle);
                        // RESULT_CANCELED is paired with NEED_LOGIN true, so the caller has to
                        // read the extra, not the result code, to tell this case apart.
                        requireActivity().setResult(Activity.RESULT_CANCELED, intent);
                        requireActivity().finish();

                        // Stops the observer from also building a profile and navigating while the
                        // activity is finishing.
                        return;
                    }
                }

                // The host records the same SSID and MAC that the new profile gets as its target;
                // -1 is passed unchanged as the first argument. The profile is created even when
                // the host is another activity type.
                if (requireActivity() instanceof WiFiRouterMainActivity) {
                    ((WiFiRouterMainActivity) requireActivity()).updateCurrentWiFiConnectInfo(-1, SSID, MacAddress);
                }
                WiFiRouterUtils.getInstance().createNewQISProfile().setTargetSsidAndBssid(SSID, MacAddress);

                // P_Setting 1 opens the manual login screen with the device's IP as a string; any
                // other value takes the default sign-in path.
                if (p_Setting == 1) {
                    Log.i("AiWizard", "ManualConnectionFragment2 - Plug & Play case!");

                    if (requireActivity() instanceof WiFiRouterMainActivity) {
                        Fragment newInstance = WiFiRouterManualLogInFragment.newInstance(IPAddress);
                        ((WiFiRouterMainActivity) requireActivity()).goNextFragment(newInstance, WiFiRouterManualLogInFragment.class.getName());
                    }
                } else {
                    Log.d("AiWizard", "ManualConnectionFragment2 - The found device is default. Go QIS.");

                    // The sign-in fragment gets section_number 1 plus the SSID, with the device
                    // MAC passed as wifi_bssid.
                    Bundle bundle = new Bundle();
                    bundle.putInt("section_number", 1);
                    bundle.putString("wifi_ssid", SSID);
                    bundle.putString("wifi_bssid", MacAddress);

                    WiFiRouterDefaultSignInFragment newInstance = WiFiRouterDefaultSignInFragment.newInstance();
                    newInstance.setArguments(bundle);

                    // The sign-in fragment is set as the network callback before requestNetwork is
                    // called, so it is already registered when that request reports back;
                    // navigation comes last.
                    if (requireActivity() instanceof WiFiRouterMainActivity) {
                        ((WiFiRouterMainActivity) requireActivity()).setFlag(128);
                        ((WiFiRouterMainActivity) requireActivity()).setNetworkCallback(newInstance);
                        ((WiFiRouterMainActivity) requireActivity()).requestNetwork(false);
                        ((WiFiRouterMainActivity) requireActivity()).goNextFragment(newInstance, WiFiRouterDefaultSignInFragment.class.getName());
                    }
                }
            }
        });

        // Show an error message when the view model reports one
        mViewModel.getErrorLiveData().observe(getViewLifecycleOwner(), hasError -> {
            // A null value is ignored. On error the progress bar is hidden while the message stays
            // visible with the not-found text; with no error both are hidden.
            if (hasError != null) {
                Log.d("AiWizard", "ManualConnectionFragment2 - getErrorLiveData : " + hasError);

                if (hasError) {
                    mViewBinding.progressBar.setVisibility(View.INVISIBLE);
                    mViewBinding.messageText.setText(R.string.error_cant_find_device);
                    mViewBinding.messageText.setVisibility(View.VISIBLE);
                } else {
                    mViewBinding.progressBar.setVisibility(View.INVISIBLE);
                    mViewBinding.messageText.setVisibility(View.GONE);
                }
            }
        });

        // Applied once for the starting orientation; onConfigurationChanged applies it again when
        // the orientation changes while this fragment is kept.
        applyScrollbarForOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        applyScrollbarForOrientation(configuration.orientation);
    }

    private void applyScrollbarForOrientation(int orientation) {
        // Fading is turned off only in landscape, so the scrollbar stays visible there; portrait
        // and any other orientation value keep fading on.
        boolean useLandscapeLayout = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        mViewBinding.contentScrollView.setScrollbarFadingEnabled(!useLandscapeLayout);
    }

    private void initMainMsg() {
        // Stays hidden until scanning, an error or the return from settings shows it.
        mViewBinding.messageText.setVisibility(View.GONE);
    }

    private void initGuideMessageView() {
        mViewBinding.firstItem.icon.setImageResource(R.drawable.look_for);
        mViewBinding.firstItem.title.setText(getString(R.string.look_for_wifi_ssid));

        mViewBinding.secondItem.icon.setImageResource(R.drawable.global_ic_chevron_right);
        mViewBinding.secondItem.title.setText(getString(R.string.network_and_internet));

        // Placeholder shown when no target SSID was passed; initSSID replaces it otherwise.
        mViewBinding.ssidText.setText("ROUTER/ROUTER_XX/ROUTER_XX_2G");
        mViewBinding.thirdItem.icon.setImageResource(R.drawable.global_ic_chevron_right);
        mViewBinding.thirdItem.title.setText(getString(R.string.choose_wifi_network));
        mViewBinding.thirdItem.getRoot().setVisibility(View.VISIBLE);

        mViewBinding.firstImage.setVisibility(View.VISIBLE);

        mViewBinding.fourthItem.icon.setImageResource(R.drawable.dialog_ic_arrow_back);
        // The string resource holds a %@ placeholder, which is replaced with the app name from
        // AppUtil.
        mViewBinding.fourthItem.title.setText(getString(R.string.back_to_app).replace("%@", AppUtil.getAppName(getContext())));
    }

    private void initSSID() {
        // Only a non-empty target replaces the placeholder, and mTargetSSID is never null because
        // onCreate defaults it to empty.
        if (!mTargetSSID.isEmpty())
            mViewBinding.ssidText.setText(mTargetSSID);
    }

    private void initFeedbackView() {
        mViewBinding.firstButton.setVisibility(View.VISIBLE);
        mViewBinding.firstButton.setOnClickListener((View v) -> {
            Log.d("AiWizard", "GuideWiFiConnectFragment - User click feedback button.");

            FeedbackEULADialog eulaDialog = FeedbackEULADialog.newInstance();
            AppUtil.showDialogOnce(requireActivity(), eulaDialog);
            // The callback is set on the dialog instance passed to showDialogOnce, so the feedback
            // screen opens only when that dialog calls it.
            eulaDialog.setCallback(() -> {
                Fragment newInstance = FeedbackFragment.newInstance();
                Bundle bundle = new Bundle();
                // The feedback screen gets FB_FROM_QIS true and FB_DUT_CONNECT false, and is
                // pushed only when the host is WiFiRouterMainActivity.
                bundle.putBoolean("FB_FROM_QIS", true);
                bundle.putBoolean("FB_DUT_CONNECT", false);
                newInstance.setArguments(bundle);
                if (requireActivity() instanceof WiFiRouterMainActivity) {
                    ((WiFiRouterMainActivity) requireActivity()).goNextFragment(newInstance, "FeedbackFragment");
                }
            });
        });
    }

    private void initGoBtn() {
        mViewBinding.secondButton.setOnClickListener((View v) -> {
            Log.d("AiWizard", "GuideWiFiConnectFragment - User click go button.");

            // Clears any earlier error or detecting message before leaving for the system Wi-Fi
            // settings; resultLauncher shows the detecting state again on return.
            mViewBinding.progressBar.setVisibility(View.INVISIBLE);
            mViewBinding.messageText.setVisibility(View.GONE);

            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            resultLauncher.launch(intent);
        });
    }
}
