package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.NetworkSpecifier;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASDeviceQISProfile;

/**
 * Shows progress while joining the target router network. It waits up to 60 s, then moves on to
 * sign-in, or to a guide page on failure or timeout.
 */
public class WiFiRouterConnectingFragment2 extends Fragment {

    public static final String ARG_WIFI_SSID = "wifi_ssid";
    public static final String ARG_WIFI_BSSID = "wifi_bssid";
    public static final String ARG_WIFI_PSK = "wifi_psk";
    public static final String ARG_SECTION_NUMBER = "section_number";
    public static final String ARG_WIFI_SCAN_RESULT = "wifi_scan_result";
    private static final long COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS = 60000;

    private WiFiRouterMainActivity mActivity;

    private int mSectionNumber;
    private String mTargetSSID;
    private String mTargetBSSID;
    private String mTargetPSK;
    private ScanResult mScanResult;

    private CountDownTimer mTimer;
    private boolean mFlagTimerRunning = false;
    private long mTimeLeftInMillis = COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS;
    private boolean mFlagAutoConnectWiFi = false;
    private long mEndTime;
    private int mTargetNetworkID;
    private int mTryWiFiCount = 0;
    private boolean mIsWiFiOK = false;
    private boolean mIsTimeout;

    public WiFiRouterConnectingFragment2() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment WiFiRouterConnectingFragment2.
     */
    public static WiFiRouterConnectingFragment2 newInstance() {
        return new WiFiRouterConnectingFragment2();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a WiFiRouterMainActivity, or this cast throws ClassCastException.
        mActivity = (WiFiRouterMainActivity)context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            mSectionNumber = args.getInt(ARG_SECTION_NUMBER);

            // A passed scan result takes precedence over the SSID and BSSID arguments. The key
            // always comes from the arguments and defaults to "".
            mScanResult = args.getParcelable(ARG_WIFI_SCAN_RESULT);
            if(mScanResult != null) {
                mTargetSSID = mScanResult.SSID;
                mTargetBSSID = mScanResult.BSSID;
            } else {
                mTargetSSID = args.getString(ARG_WIFI_SSID, "");
                mTargetBSSID = args.getString(ARG_WIFI_BSSID, "");
            }

            mTargetPSK = args.getString(ARG_WIFI_PSK, "");
        }
        Log.d("AiWizard", "WiFiRouterConnectingFragment2 mTargetSSID : "+mTargetSSID);
        Log.d("AiWizard", "WiFiRouterConnectingFragment2 mTargetBSSID : "+mTargetBSSID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.wifi_router_connecting_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops ticks and onFinish from navigating or reading the activity once the view is gone.
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Handles a timeout that happened while paused, or one found while restoring state.
        if (mIsTimeout) {
            goGuidePage();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("k99", "WiFiRouterConnectingFragment2 onSaveInstanceState");

        // These keys must match the ones read back in onViewStateRestored.
        outState.putBoolean("timer_running", mFlagTimerRunning);
        outState.putLong("countdown_timer_left_time", mTimeLeftInMillis);
        outState.putLong("end_time", mEndTime);
        outState.putBoolean("flag_auto_connect_wifi", mFlagAutoConnectWiFi);
        Log.d("k99", "mTimeLeftInMillis : " + mTimeLeftInMillis);
        Log.d("k99", "mEndTime : "+mEndTime);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Flag 8 is set while this page is shown. goNextPage() clears it.
        mActivity.setFlag(8);

        String title = getString(R.string.follow_title_1_1).replace("%@", mTargetSSID);
        TextView title1 = view.findViewById(R.id.title1);
        title1.setText(title);

        String follow_title_2_1 = getString(R.string.follow_title_2_1).replace("%@", mTargetSSID);
        TextView follow_title_2 = view.findViewById(R.id.follow_title_2_1);
        follow_title_2.setText(follow_title_2_1);

        // Runs only on a fresh start. On recreation the timer is resumed in onViewStateRestored
        // and the connection is not started again.
        if (savedInstanceState == null) {
            mEndTime = System.currentTimeMillis() + COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS;
            startTimer();
            Log.d("k99", "WiFiRouterConnectingFragment2 - First start timer! mEndTime : "+mEndTime);

            WiFiRouterUtils utils = WiFiRouterUtils.getInstance();

            if(Build.VERSION.SDK_INT >= 29) {
                // Networks that advertise OWE are joined through the suggestion API.
                final boolean useSuggestionApi = (mScanResult != null && mScanResult.capabilities.contains("OWE"));

                //加入連線             加入連線的動作還是在 onViewCreated
                NetworkSpecifier requestSpecifier = utils.tryToConnectToASUSRouter(mTargetSSID, mTargetBSSID, mTargetPSK, useSuggestionApi);

                goNextPage(requestSpecifier);
            } else {
                WifiConfiguration config = null;

                // With no BSSID, an existing config is looked up by SSID alone.
                if(mTargetBSSID.isEmpty()) {
                    config = utils.idConfigExist(mActivity.getApplicationContext(), mTargetSSID);
                } else {
                    config = utils.idConfigExist(mActivity.getApplicationContext(), mTargetSSID, mTargetBSSID);
                }

                // A missing config counts as removed, so a new one is added. If removal fails, the
                // existing config's network id is reused.
                boolean rescontainns = false;
                if(config != null) {
                    rescontainns = utils.removeExistConfig(mActivity.getApplicationContext(), config);
                    Log.d("k8","Remove config success : " + rescontainns);
                } else {
                    rescontainns = true;
                }

                if(rescontainns) {
                    WifiConfiguration newConfig = utils.generateWiFiConfig(mTargetSSID);

                    mTargetNetworkID = utils.addNewConfig(mActivity.getApplicationContext(), newConfig);
                    Log.d("k8","New Network ID : "+mTargetNetworkID);
                } else {
                    mTargetNetworkID = config.networkId;
                    Log.d("k8","Exist Network ID : "+mTargetNetworkID);
                }

                // -1 means no usable network id was obtained, so the user is sent to the guide
                // page.
                if(mTargetNetworkID != -1) {
                    boolean success = utils.tryToConnectToASUSRouter(mActivity.getApplicationContext(), mTargetNetworkID);

                    Log.d("k8","tryToConnectToASUSRouter : " +success);
                    mFlagAutoConnectWiFi = true;
                } else {
                    goGuidePage();
                }
            }
        }
    }

    /**
     * Restores timer and auto-connect state, and resumes the countdown only if time remains.
     * Otherwise it marks the timeout for onResume.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("k99", "WiFiRouterConnectingFragment2 onViewStateRestored");

        if (savedInstanceState != null) {
            mFlagTimerRunning = savedInstanceState.getBoolean("timer_running");
            mTimeLeftInMillis = savedInstanceState.getLong("countdown_timer_left_time");
            mEndTime = savedInstanceState.getLong("end_time");
            mFlagAutoConnectWiFi = savedInstanceState.getBoolean("flag_auto_connect_wifi");
            Log.d("k99", "mTimeLeftInMillis : " + mTimeLeftInMillis);
            Log.d("k99", "onViewStateRestored mEndTime : "+mEndTime);

            if(mFlagTimerRunning) {
                // The timer does not run while the fragment is recreated, so the time left is
                // rebuilt from the saved wall-clock end time. For example, if it ends at T+60000
                // and is restored at T+45000, then 15000 ms remain.
                mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
                Log.d("k99", "onViewStateRestored real mTimeLeftInMillis : " + mTimeLeftInMillis);
                if(mTimeLeftInMillis > 0) {
                    Log.d("k99", "onViewStateRestored start timer!");
                    startTimer();
                } else {
                    Log.d("k99", "onViewStateRestored timeout!");
                    mFlagTimerRunning = false;
                    mFlagAutoConnectWiFi = false;
                    mIsTimeout = true;
                }
            }
        }
    }

    /**
     * Starts a countdown from mTimeLeftInMillis, which is 60000 on first start or the rebuilt
     * remainder after restore.
     */
    private void startTimer() {
        mFlagTimerRunning = true;

        Log.d("k99","startTimer mTimeLeftInMillis : "+mTimeLeftInMillis);
        // Ticks every 5000 ms. Each tick checks and, if needed, retries the connection until the
        // total time runs out.
        mTimer = new CountDownTimer(mTimeLeftInMillis, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillis = millisUntilFinished;
                Log.d("k99", "onTick mTimeLeftInMillis : "+mTimeLeftInMillis);

                // Checks run only while resumed and only after the pre-29 branch has started a
                // connection. Otherwise the ticks just record the time left.
                if((isResumed()) && (mFlagAutoConnectWiFi)) {
                    WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    Log.d("k99","wifiManager not null? "+(wifiManager != null));
                    if(wifiManager != null) {
                        WifiInfo info = wifiManager.getConnectionInfo();
                        if(info != null) {
                            Log.d("k99", "Current wifiInfo networkid " + info.getNetworkId());
                            Log.d("k99", "Current SSID " + info.getSSID());

                            if (info.getNetworkId() == mTargetNetworkID) {
                                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());

                                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                                    Log.d("k99", "WiFi is OK!");
                                    mIsWiFiOK = true;
                                }
                            } else {
                                // The device is on another network, so the connect request for the
                                // target network id is issued again.
                                boolean success = WiFiRouterUtils.getInstance().tryToConnectToASUSRouter(mActivity.getApplicationContext(), mTargetNetworkID);
                                Log.d("k8", "onTick tryToConnectToASUSRouter : " + success);
                            }
                        }
                    }

                    if(mIsWiFiOK) {
                        mTryWiFiCount++;
                        Log.d("k99", "onTick Wifi connection OK count : " + mTryWiFiCount);
                    }

                    // mIsWiFiOK is never reset once set, so the count rises on every tick after
                    // the first good one. The page advances on the third such tick, about 10 s
                    // after the connection was first seen.
                    if(mIsWiFiOK && mTryWiFiCount > 2) {
                        goNextPage();
                    }
                }
            }

            @Override
            public void onFinish() {
                Log.d("k99", "WiFiRouterConnectingFragment2 timeout");

                mFlagTimerRunning = false;
                mIsTimeout = true;
                mFlagAutoConnectWiFi = false;

                // If the timeout fires while not resumed, mIsTimeout stays true so onResume can
                // open the guide page instead.
                if(isResumed()) {
                    goGuidePage();
                    mIsTimeout = false;
                }
            }
        }.start();
    }

    /**
     * API 29+ path: hands the network specifier to the activity's request and moves to the sign-in
     * page.
     */
    @TargetApi(29)
    private void goNextPage(final NetworkSpecifier requestSpecifier) {
        // Cancelled first so onFinish cannot send the user to the guide page after moving on.
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        ASDeviceQISProfile asDeviceQISProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        // An existing profile is reused as is. Only a newly created one gets the target network
        // set.
        if (asDeviceQISProfile == null) {
            asDeviceQISProfile = WiFiRouterUtils.getInstance().createNewQISProfile();
            if(mScanResult != null) {
                asDeviceQISProfile.setTargetScanResult(mScanResult);
            } else {
                asDeviceQISProfile.setTargetSsidAndBssid(mTargetSSID, mTargetBSSID);
            }
        }

        // An empty key leaves the profile's default Wi-Fi key unchanged.
        if(!mTargetPSK.isEmpty()) {
            asDeviceQISProfile.saveDefaultWiFiKey(mTargetPSK);
        }
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, 1);
        bundle.putString(ARG_WIFI_SSID, mTargetSSID);
        bundle.putString(ARG_WIFI_BSSID, mTargetBSSID);
        WiFiRouterDefaultSignInFragment fragment = WiFiRouterDefaultSignInFragment.newInstance();
        fragment.setArguments(bundle);
        // The next fragment is set as the network callback before the network is requested.
        mActivity.setNetworkCallback(fragment);
        mActivity.requestNetwork(requestSpecifier, false);
        mActivity.goNextFragment(fragment, WiFiRouterDefaultSignInFragment.class.getName());
    }

    /**
     * Used once the legacy connection has been confirmed. It records the network id on a newly
     * created profile that has no scan result.
     */
    private void goNextPage() {
        mActivity.disableFlag(8);
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        ASDeviceQISProfile asDeviceQISProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        if (asDeviceQISProfile == null) {
            asDeviceQISProfile = WiFiRouterUtils.getInstance().createNewQISProfile();
            if(mScanResult != null) {
                asDeviceQISProfile.setTargetScanResult(mScanResult);
            } else {
                asDeviceQISProfile.setTargetNetworkId(mTargetNetworkID);
                asDeviceQISProfile.setTargetSsidAndBssid(mTargetSSID, mTargetBSSID);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, 1);
        bundle.putString(ARG_WIFI_SSID, mTargetSSID);
        bundle.putString(ARG_WIFI_BSSID, mTargetBSSID);
        WiFiRouterDefaultSignInFragment fragment = WiFiRouterDefaultSignInFragment.newInstance();
        fragment.setArguments(bundle);
        mActivity.setNetworkCallback(fragment);
        mActivity.requestNetwork(false);
        mActivity.goNextFragment(fragment, WiFiRouterDefaultSignInFragment.class.getName());
    }

    /**
     * Bit 4 of the activity flag selects the manual connection page. Otherwise the Wi-Fi retry
     * guide is shown.
     */
    private void goGuidePage() {
        if((mActivity.getCurrentFlag() & 4) != 0) {
            mActivity.goNextFragment(ManualConnectionFragment2.newInstance(mTargetSSID), ManualConnectionFragment2.class.getName());
        } else {
            mActivity.goNextFragment(GuideWiFiRetryFragment.newInstance(1), GuideWiFiRetryFragment.class.getName());
        }
    }
}
