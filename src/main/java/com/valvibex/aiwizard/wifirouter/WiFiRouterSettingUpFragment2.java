/*
 * Runs the router setup waiting screen. A countdown, whose length depends on the router's
 * capabilities, fills a progress bar and sends each percent to a shared view model while that view
 * model applies the settings. When the apply step reports success and progress reaches 80, the
 * code reads the Wi-Fi and account settings from the current QIS profile. It marks the router
 * device as logged in locally, saves it, and asks the system, through a settings intent, to add
 * one Wi-Fi network. If the network is added, a discovery view model decides between the
 * optimizing page and the reconnect guide; a failed add, an expired countdown or an Android
 * version below R leads to the guide, and a failed apply leads to the retry page.
 */
package com.valvibex.aiwizard.wifirouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisWifiRouterSettingUp2Binding;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.viewmodel.DiscoverConfigRouterViewModel;
import com.valvibex.aiwizard.viewmodel.QISWiFiViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WiFiRouterSettingUpFragment2 extends Fragment {

    private static final String DEBUG_TAG = "AiWizard";

    /**
     * Two minutes, or 120000 ms: the base setup time, and also the unit for the 30000 ms quarter
     * added for each slow-setup condition in adjustmentForWiFi7.
     */
    private static final long COUNTDOWN_TIMER_SETUP_TIME_IN_MILLIS = 2 * 60 * 1000;

    // Extra wait time, also added for MLO routers
    private static final long COUNTDOWN_TIMER_WAIT_WIFI_TIME_IN_MILLIS = 15 * 1000;

    private WiFiRouterMainActivity mActivity;
    private FragmentQisWifiRouterSettingUp2Binding mViewBinding;
    private ConstraintLayout mInnerLayout;
    private QISWiFiViewModel mViewModel;
    private DiscoverConfigRouterViewModel mDiscoverConfigRouterViewModel;

    private ASDevice mRouter;

    private String mSSID;

    private CountDownTimer countDownTimer;

    /**
     * Total countdown length in ms, set by adjustmentForWiFi7. It must be set before
     * startCountdown runs, because the timer length, the tick interval and the progress formula
     * all divide or use it.
     */
    private long duration;
    private long timeLeft; // Countdown timer milliseconds left

    private boolean isCountdownFinishedFlag = false;
    /**
     * Set once by goWiFiGuidePage or goToNextPage and never cleared here, so the timer, onResume
     * and the discovery result cannot push a second page after the first.
     */
    private boolean isNavigating = false; // Flag to prevent duplicate navigation

    /**
     * Keyed by band ("2g1", "5g1", "5g2", "6g1", "6g2"). It is filled by setupASDeviceSettings and
     * read by tryToConnectWiFi and by the result callback, which builds the SSID list for
     * discovery.
     */
    private Map<String, WiFiConfig> mWiFiConfigs;

    /**
     * Registered in a field initializer, because an activity result launcher must be registered
     * while the fragment is being created. The callback goes to the guide page unless the result
     * is RESULT_OK and at least one entry in the returned list equals ADD_WIFI_RESULT_SUCCESS.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private final ActivityResultLauncher<Intent> mWiFiConnectLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            Log.d(DEBUG_TAG, "WiFiRouterSettingUpFragment - onActivityResult - Result code : " + result.getResultCode());
                            boolean isWiFiSuggestionSuccess = false;
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                if (result.getData() != null && result.getData().hasExtra(Settings.EXTRA_WIFI_NETWORK_RESULT_LIST)) {
                                    ArrayList<Integer> results =
                                            result.getData().getIntegerArrayListExtra(Settings.EXTRA_WIFI_NETWORK_RESULT_LIST);
                                    Log.d(DEBUG_TAG, "WiFiRouterSettingUpFragment - results is null : " + (results == null));
                                    if (results != null) {
                                        for (int i = 0; i < results.size(); i++) {
                                            int subResult = results.get(i);
                                            Log.d(DEBUG_TAG, "WiFiRouterSettingUpFragment2 - EXTRA list index : " + i);
                                            Log.d(DEBUG_TAG, "WiFiRouterSettingUpFragment2 - EXTRA list results : " + subResult);

                                            if (subResult == Settings.ADD_WIFI_RESULT_SUCCESS) {
                                                isWiFiSuggestionSuccess = true;

                                                // Use DiscoverConfigRouterViewModel to check if Router is found or not
                                                mDiscoverConfigRouterViewModel =
                                                        new ViewModelProvider(WiFiRouterSettingUpFragment2.this).get(DiscoverConfigRouterViewModel.class);
                                                getLifecycle().addObserver(mDiscoverConfigRouterViewModel);

                                                mDiscoverConfigRouterViewModel.setTargetMac(mRouter.macAddress);
                                                mDiscoverConfigRouterViewModel.setTargetIP(mRouter.ipAddress);

                                                // Create a list of SSIDs from mWiFiConfigs
                                                List<String> ssidList = new ArrayList<>();
                                                for (Map.Entry<String, WiFiConfig> wiFiConfigEntry : mWiFiConfigs.entrySet()) {
                                                    WiFiConfig wiFiConfig = wiFiConfigEntry.getValue();
                                                    ssidList.add(wiFiConfig.getSsid());
                                                }
                                                mDiscoverConfigRouterViewModel.setTargetSSIDList(ssidList);

                                                // To check if router is found
                                                mDiscoverConfigRouterViewModel.getRouterFoundLiveData().observe(getViewLifecycleOwner(), routerFound -> {
                                                    if (routerFound != null) {
                                                        if (routerFound) {
                                                            Log.d(DEBUG_TAG, "WiFiRouterSettingUpFragment2 - Router found!");
                                                            goToNextPage();
                                                        } else {
                                                            goWiFiGuidePage();
                                                        }

                                                        // Clean
                                                        mDiscoverConfigRouterViewModel.getRouterFoundLiveData().removeObservers(getViewLifecycleOwner());
                                                    }
                                                });

                                            } else if (subResult == Settings.ADD_WIFI_RESULT_ADD_OR_UPDATE_FAILED) {
                                                Log.w(DEBUG_TAG, "WiFiRouterSettingUpFragment2 - WiFi add or update failed");
                                            }
                                        }
                                    }
                                }
                            }
                            Log.d(DEBUG_TAG, "WiFiRouterSettingUpFragment2: WiFi launcher - isSuccess : " + isWiFiSuggestionSuccess);
                            // Reached for a non-OK result code, a missing extra or list, or a list
                            // with no success entry, such as one holding only
                            // ADD_WIFI_RESULT_ADD_OR_UPDATE_FAILED.
                            if (!isWiFiSuggestionSuccess) {
                                goWiFiGuidePage();
                            }
                        }
                    });


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast assumes the host is WiFiRouterMainActivity; any other host throws
        // ClassCastException here. The reference is used for navigation and network calls, and
        // onDetach clears it.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWiFiConfigs = new HashMap<>();   //Prevent the key does not exist

        // The router is read again in onViewCreated, so a view rebuilt after this point uses the
        // latest target router.
        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();

        mViewModel =
                new ViewModelProvider(requireActivity()).get(QISWiFiViewModel.class);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentQisWifiRouterSettingUp2Binding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the first child ConstraintLayout of the root so applyOrientationLayout can move
        // its constraints later. If the root has a different shape, mInnerLayout stays null and
        // rotation changes nothing.
        View inflate = view;
        if (inflate instanceof ViewGroup) {
            View child = ((ViewGroup) inflate).getChildAt(0);
            if (child instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout) child;
            }
        }
        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();

        initProductIcon();
        initProgressBarView();

        // This call must come before startCountdown because it computes duration.
        // mViewModel.applySettings then starts the apply step while the timer is running.
        adjustmentForWiFi7();
        startCountdown();
        mViewModel.applySettings();

        // False means the apply failed and goes to the retry page. True starts watching progress;
        // the countdown itself supplies that progress through updateProgressLiveData.
        mViewModel.getIsSettingApplyFinished().observe(getViewLifecycleOwner(), isSettingFinished -> {
            if (isSettingFinished != null) {
                if (!isSettingFinished) {
                    // Can't apply settings
                    goReStartPage();
                    return;
                }

                mViewModel.getProgressLiveData().observe(getViewLifecycleOwner(), progress -> {
                    // With the base 135000 ms duration, progress reaches 80 after 108000 ms. At
                    // that point the settings are copied into the router device before the Wi-Fi
                    // request uses mWiFiConfigs. Removing the observer and resetting progress
                    // makes sure this runs only once.
                    if (progress != null && progress >= 80) {
                        Log.i(DEBUG_TAG, "WiFiRouterSettingUpFragment2: Progress >= 80. Try to connect WiFi");
                        setupASDeviceSettings();
                        tryToConnectWiFi();

                        mViewModel.getProgressLiveData().removeObservers(getViewLifecycleOwner());
                        mViewModel.resetProgress();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The countdown may have ended while the fragment was not resumed, so onFinish left the
        // flag set. Navigation is then done here.
        if (isCountdownFinishedFlag) {
            Log.i(DEBUG_TAG, "WiFiRouterSettingUpFragment2: onResume - Countdown finished");
            goWiFiGuidePage();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the timer so that onTick and onFinish cannot touch mViewBinding after the view is
        // gone. Clearing mInnerLayout keeps applyOrientationLayout from acting on the old view
        // tree.
        cancelCountdown();

        mInnerLayout = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Inflates the layout again with the current configuration, copies the constraints of its
     * inner ConstraintLayout, and applies them to the live inner layout. Views keep their state
     * while their positions follow the new orientation.
     */
    private void applyOrientationLayout() {
        if (mInnerLayout != null) {
            int layout = R.layout.fragment_qis_wifi_router_setting_up_2;
            View view = LayoutInflater.from(requireContext()).inflate(layout, null, false);
            if (view instanceof ViewGroup) {
                View child = ((ViewGroup) view).getChildAt(0);
                if (child instanceof ConstraintLayout) {
                    ConstraintSet set = new ConstraintSet();
                    set.clone((ConstraintLayout) child);
                    set.applyTo(mInnerLayout);
                }
            }
        }
    }

    /**
     * The tick interval is duration/100, so there are about 100 ticks. Example: duration 135000,
     * interval 1350 ms; at millisUntilFinished 27000, progress is (135000-27000)*100/135000 = 80.
     */
    private void startCountdown() {
        timeLeft = duration;

        // Start the countdown
        countDownTimer = new CountDownTimer(timeLeft, duration / 100) {
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;
                int progress = (int) ((duration - millisUntilFinished) * 100 / duration);
                mViewBinding.progressBar.setProgress(progress, true);

                // Logs only at whole tens so the log is not flooded with one line per percent.
                if (progress % 10 == 0) {
                    Log.i(DEBUG_TAG, "WiFiRouterSettingUpFragment2: onTick - progress: " + progress);
                }

                // This feeds the progress LiveData that onViewCreated watches, which ties the 80%
                // Wi-Fi step to timer time.
                mViewModel.updateProgressLiveData(progress);
            }

            public void onFinish() {
                Log.i(DEBUG_TAG, "WiFiRouterSettingUpFragment2: Countdown finished");

                mViewBinding.progressBar.setProgress(100, true);
                isCountdownFinishedFlag = true;

                // The code navigates now only if the fragment is resumed and not being removed,
                // and then clears the flag. Otherwise the flag stays true for onResume.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) &&
                        !isRemoving()) {
                    //go to next page
                    goWiFiGuidePage();
                    isCountdownFinishedFlag = false;
                }
            }
        };
        countDownTimer.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void initProductIcon() {
        Bitmap bitmap = WiFiRouterUtils.getInstance().getCurrentQISProfile().getBitmap();
        if (bitmap != null) {
            mViewBinding.icon.setImageBitmap(bitmap);
        }
    }

    private void initProgressBarView() {
        // Resets the shared progress before the timer starts, so a value left from an earlier run
        // cannot trigger the 80% step at once.
        mViewModel.resetProgress();

        mViewBinding.progressBar.setProgress(0);
        mViewBinding.progressBar.setMax(100);
    }

    /**
     * Base 135000 ms plus 15000 ms for MLO. Each of Wi-Fi 7 firmware, SDN support or a non-router
     * operation mode adds 30000 ms and shows the longer-wait subtitle. With every condition true
     * the total is 240000 ms.
     */
    private void adjustmentForWiFi7() {
        boolean shallShowWiFi7Message = false;

        duration = COUNTDOWN_TIMER_SETUP_TIME_IN_MILLIS + COUNTDOWN_TIMER_WAIT_WIFI_TIME_IN_MILLIS;

        if (mRouter.isSupportMLOForSetup) {
            duration += COUNTDOWN_TIMER_WAIT_WIFI_TIME_IN_MILLIS;
        }

        boolean isSupportWiFi7 = SdnView.isFirmwareSupported(mRouter.firmwareVersion, mRouter.fwBuildNo);
        if (isSupportWiFi7) {
            duration += (COUNTDOWN_TIMER_SETUP_TIME_IN_MILLIS) / 4;
            shallShowWiFi7Message = true;
        }

        if (SdnView.isSdnSupported(mRouter)) {
            duration += (COUNTDOWN_TIMER_SETUP_TIME_IN_MILLIS) / 4;
            shallShowWiFi7Message = true;
        }

        // 0 is the router operation mode
        if (mRouter.operationMode != 0) {
            Log.i(DEBUG_TAG, "WiFiRouterSettingUpFragment2: adjustmentForWiFi7 - operationMode is not ROUTER. Setting up may take longer time.");
            duration += (COUNTDOWN_TIMER_SETUP_TIME_IN_MILLIS) / 4;
            shallShowWiFi7Message = true;
        }

        if (shallShowWiFi7Message) {
            String message = getString(R.string.please_wait) + "\n" + getString(R.string.there_are_more_setting_items);
            mViewBinding.subtitleText.setText(message);
        }
    }

    private void setupASDeviceSettings() {
        Log.i(DEBUG_TAG, "WiFiRouterSettingUpFragment2: setupASDeviceSettings");

        ASDeviceQISProfile asDeviceQISProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();

        String wifiConfigJson = asDeviceQISProfile.getWiFiConfigJson();
        try {
            JSONObject wifiJson = new JSONObject(wifiConfigJson);
            // The 2g1 entry is always stored, even when its SSID is empty. Other bands are stored
            // only when their SSID is non-empty. If parsing fails, the map keeps whatever was put
            // before the exception, and mSSID may stay null.
            mSSID = wifiJson.optString("2g1_ssid", "");
            String password2G = wifiJson.optString("2g1_wpa_psk", "");
            String encryptionType2G = wifiJson.optString("2g1_auth_mode_x", "");
            mWiFiConfigs.put("2g1", new WiFiConfig(mSSID, password2G, encryptionType2G, "2.4GHz"));

            String ssid5g1 = wifiJson.optString("5g1_ssid", "");
            String password5g1 = wifiJson.optString("5g1_wpa_psk", "");
            String encryptionType5g1 = wifiJson.optString("5g1_auth_mode_x", "");
            if (!ssid5g1.isEmpty()) {
                mWiFiConfigs.put("5g1", new WiFiConfig(ssid5g1, password5g1, encryptionType5g1, "5GHz"));
            }

            String ssid5g2 = wifiJson.optString("5g2_ssid", "");
            String password5g2 = wifiJson.optString("5g2_wpa_psk", "");
            String encryptionType5g2 = wifiJson.optString("5g2_auth_mode_x", "");
            if (!ssid5g2.isEmpty()) {
                mWiFiConfigs.put("5g2", new WiFiConfig(ssid5g2, password5g2, encryptionType5g2, "5GHz"));
            }

            String ssid6g1 = wifiJson.optString("6g1_ssid", "");
            String password6g1 = wifiJson.optString("6g1_wpa_psk", "");
            String encryptionType6g1 = wifiJson.optString("6g1_auth_mode_x", "");
            if (!ssid6g1.isEmpty()) {
                mWiFiConfigs.put("6g1", new WiFiConfig(ssid6g1, password6g1, encryptionType6g1, "6GHz"));
            }

            String ssid6g2 = wifiJson.optString("6g2_ssid", "");
            String password6g2 = wifiJson.optString("6g2_wpa_psk", "");
            String encryptionType6g2 = wifiJson.optString("6g2_auth_mode_x", "");
            if (!ssid6g2.isEmpty()) {
                mWiFiConfigs.put("6g2", new WiFiConfig(ssid6g2, password6g2, encryptionType6g2, "6GHz"));
            }
        } catch (JSONException e) {
            Log.d(DEBUG_TAG, "Get WiFi data exception", e);
        }

        // Defaults stay empty when the account JSON cannot be parsed, so the router is still
        // saved, but with a blank username and password.
        String account = "";
        String password = "";
        String accountConfigJson = asDeviceQISProfile.getAccountConfigJson();
        try {
            JSONObject accountJson = new JSONObject(accountConfigJson);
            account = accountJson.optString("username", "");
            password = accountJson.optString("password", "");
        } catch (JSONException e) {
            Log.d(DEBUG_TAG, "Get account data exception", e);
        }

        // Clears the old auth values and marks the device as set up, online and logged in through
        // local access only. This lets later pages use it without logging in again.
        mRouter.authToken = "";
        mRouter.authCookie = "";
        mRouter.authSession = "";
        mRouter.ssid = mSSID;
        mRouter.username = account;
        mRouter.setPassword(password);
        mRouter.isQisSetupDone = true;
        mRouter.isLocalAccess = true;
        mRouter.isLoginChecked = true;
        mRouter.isLoginFailed = false;
        mRouter.isOnline = true;
        mRouter.isRemoteAccess = false;
        mRouter.isCloudAccess = false;
        mRouter.isTunnelAccess = false;
        mRouter.loginStatusCode = 101L;
        mRouter.loginTime = System.currentTimeMillis();

        // Removing before adding means this object is held in the list once and placed last.
        // currentDevice is the value that goToNextPage reads later.
        AiHomeEngine.getInstance().devices.remove(mRouter);
        AiHomeEngine.getInstance().devices.add(mRouter);
        AiHomeEngine.getInstance().currentDevice = mRouter;
        AiHomeEngine.getInstance().saveRouterList();
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private void tryToConnectWiFi() {
        // Reset connections
        mActivity.releaseNetworkCallback();
        mActivity.bindProcessToNetwork(null);

        // Settings.ACTION_WIFI_ADD_NETWORKS needs Android R. Older versions go straight to the
        // guide page.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            goWiFiGuidePage();
            return;
        }

        List<WifiNetworkSuggestion> suggestionList = new ArrayList<>();

        // Preferred frequency: 5G1 > 5G2 > 6G1 > 6G2 > 2G
        String[] bands = {"5g1", "5g2", "6g1", "6g2", "2g1"};
        // Only the first configured band in the preference order is suggested, because of the
        // break. For example, with no 5 GHz entry but a 6g1 entry, 6g1 is chosen. A mode of "sae"
        // gets a WPA3 passphrase and any other mode gets WPA2.
        for (String band : bands) {
            WiFiConfig config = mWiFiConfigs.get(band);
            if (config != null) {
                WifiNetworkSuggestion.Builder builder =
                        new WifiNetworkSuggestion.Builder().setSsid(config.getSsid());
                if ("sae".equals(config.getEncryptionType())) {
                    builder.setWpa3Passphrase(config.getPassword());
                } else {
                    builder.setWpa2Passphrase(config.getPassword());
                }
                suggestionList.add(builder.build());
                break;
            }
        }

        // This list is empty only when 2g1 was never stored, which happens when the Wi-Fi JSON
        // failed to parse before it was put.
        if (suggestionList.isEmpty()) {
            Log.w(DEBUG_TAG, "WiFiRouterSettingUpFragment2: No valid WiFi configurations found");
            goWiFiGuidePage();
            return;
        }

        // If the launch throws, for example when no activity handles the intent, the user still
        // reaches the guide page instead of being stuck on this screen.
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_ADD_NETWORKS);
            intent.putExtra(Settings.EXTRA_WIFI_NETWORK_LIST, new ArrayList<>(suggestionList));
            mWiFiConnectLauncher.launch(intent);
        } catch (Exception e) {
            Log.d(DEBUG_TAG, "WiFiRouterSettingUpFragment2: mWiFiConnectLauncher exception ", e);
            goWiFiGuidePage();
        }
    }

    private void goWiFiGuidePage() {
        Log.i(DEBUG_TAG, "WiFiRouterSettingUpFragment2: goWiFiGuidePage");

        if (isNavigating) {
            Log.i(DEBUG_TAG, "WiFiRouterSettingUpFragment2: Already navigating, skipping");
            return;
        }
        isNavigating = true;

        // Releases the activity's network callback and stops the timer before navigating, so
        // onFinish cannot call this method again.
        mActivity.releaseNetworkCallback();

        cancelCountdown();

        mActivity.goNextFragment(new GuideWiFiReconnectAfterSetupFragment2(),
                GuideWiFiReconnectAfterSetupFragment2.class.getName());
    }

    private void goToNextPage() {
        Log.i(DEBUG_TAG, "WiFiRouterSettingUpFragment2: goToNextPage");

        if (isNavigating) {
            Log.i(DEBUG_TAG, "WiFiRouterSettingUpFragment2: Already navigating, skipping");
            return;
        }
        isNavigating = true;

        cancelCountdown();

        // This device is the router that setupASDeviceSettings stored as currentDevice, with its
        // login state already filled in.
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        NavigationHelper.goOptimizingPage(mActivity, device);
    }

    private void goReStartPage() {
        Log.i(DEBUG_TAG, "WiFiRouterSettingUpFragment2: goReStartPage");

        // This route is taken only when the apply step fails. It does not check or set
        // isNavigating, and it passes 2 to the retry page's factory.
        cancelCountdown();

        Fragment nextFragment = GuideWiFiRetryFragment.newInstance(2);
        ((WiFiRouterMainActivity) requireActivity())
                .goNextFragment(nextFragment, GuideWiFiRetryFragment.class.getName());
    }

    public static WiFiRouterSettingUpFragment2 newInstance() {
        return new WiFiRouterSettingUpFragment2();
    }

    /**
     * Holds the settings for one band, read from the QIS Wi-Fi JSON. frequencyBand is given
     * "2.4GHz", "5GHz" or "6GHz" by setupASDeviceSettings, and the encryption type is compared
     * with "sae" to choose between WPA3 and WPA2.
     */
    public static class WiFiConfig {
        private String ssid;
        private String password;
        private String encryptionType;
        private String frequencyBand;  // 2.4GHz, 5GHz, or 6GHz

        public WiFiConfig(String ssid, String password, String encryptionType, String frequencyBand) {
            this.ssid = ssid;
            this.password = password;
            this.encryptionType = encryptionType;
            this.frequencyBand = frequencyBand;
        }

        public String getSsid() {
            return ssid;
        }

        public String getPassword() {
            return password;
        }

        public String getEncryptionType() {
            return encryptionType;
        }

        public String getFrequencyBand() {
            return frequencyBand;
        }
    }
}
