/*
 * Shows a screen naming the current Wi-Fi network. It waits on the discovery view model for a
 * device report, then for a follow-up info report, and picks the next step from the reported
 * flags: finish the activity with a login request, open a manual login fragment, or request a
 * network and move to a sign-in fragment. A one-minute countdown runs alongside it. When the
 * countdown ends, or the view model reports an error, the retry guide fragment is shown. The
 * countdown's end time is saved across recreation so the remaining wait is measured against
 * wall-clock time, and all navigation goes through the host activity captured in onAttach.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.lifecycle.ViewModelProvider;

import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;
import com.valvibex.DUTUtil.PKT_TOAPP_INFO;
import com.valvibex.aiwizard.viewmodel.DiscoverViewModel;

public class WiFiRouterDefaultEncryptionFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_CURRENT_SSID = "current_ssid";
    private static final String ARG_CURRENT_BSSID = "current_bssid";
    /**
     * Total wait before falling back to the retry guide: 60000 ms, one minute.
     */
    private static final long COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS = 60000;

    private int mSectionNumber;
    private String mCurrentSSID;
    private String mCurrentBSSID;
    private DiscoverViewModel mViewModel;
    private WiFiRouterMainActivity mActivity;
    private CountDownTimer mTimer;
    /**
     * Remaining countdown time, starting at the full minute; updated on each tick and recomputed
     * from mEndTime when state is restored.
     */
    private long mTimeLeftInMillis = COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS;
    /**
     * True while a countdown runs; saved with instance state so a recreated fragment knows whether
     * to restart it.
     */
    private boolean mFlagTimerRunning = false;
    /**
     * Wall-clock time in ms at which the countdown should end, set on first view creation and
     * carried through saved state.
     */
    private long mEndTime;
    /**
     * Set when the countdown ends while the fragment is not resumed, so onResume can navigate
     * later.
     */
    private boolean mIsTimeout;

    public WiFiRouterDefaultEncryptionFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static WiFiRouterDefaultEncryptionFragment newInstance(int sectionNumber, String ssid, String bssid) {
        // Values go into the arguments bundle rather than fields so they survive recreation;
        // onCreate reads them back.
        WiFiRouterDefaultEncryptionFragment fragment = new WiFiRouterDefaultEncryptionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_CURRENT_SSID, ssid);
        args.putString(ARG_CURRENT_BSSID, bssid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Counts down from mTimeLeftInMillis rather than the full minute, so a restarted timer resumes
     * where the saved one stopped. Ticks come every 3000 ms and only record the remaining time:
     * with 60000 ms left, onTick sees about 57000, then 54000, and so on.
     */
    private void startTimer() {
        mFlagTimerRunning = true;
        Log.d("k99", "startTimer mTimeLeftInMillis : " + mTimeLeftInMillis);
        mTimer = new CountDownTimer(mTimeLeftInMillis, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillis = millisUntilFinished;
                Log.d("k99", "onTick mTimeLeftInMillis : " + mTimeLeftInMillis);
            }

            @Override
            public void onFinish() {
                Log.d("k99", "WiFiRouterDefaultEncryptionFragment timeout");
                mFlagTimerRunning = false;
                mIsTimeout = true;
                // Navigates only while resumed; otherwise mIsTimeout stays true and onResume
                // navigates instead. Clearing the flag here keeps a later onResume from navigating
                // a second time.
                if (isResumed()) {
                    mIsTimeout = false;
                    goGuidePage();
                }
            }
        }.start();
    }

    private void goGuidePage() {
        // Depends on mActivity, which is set in onAttach and cleared in onDetach.
        mActivity.goNextFragment(GuideWiFiRetryFragment.newInstance(1), GuideWiFiRetryFragment.class.getName());
    }

    protected void onAttachToContext(Context context) {
        // The cast throws ClassCastException if the host is any other activity type.
        mActivity = (WiFiRouterMainActivity)context;
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * This overload does not call onAttachToContext; mActivity is set only through the Context
     * overload.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            mCurrentSSID = getArguments().getString(ARG_CURRENT_SSID);
            mCurrentBSSID = getArguments().getString(ARG_CURRENT_BSSID);
        }

        // The view model is scoped to this fragment and added as a lifecycle observer so it
        // receives this fragment's lifecycle events.
        mViewModel = new ViewModelProvider(this).get(DiscoverViewModel.class);
        getLifecycle().addObserver(mViewModel);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aiwizard_wifo_router_default_543311, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "%@" placeholder is replaced with the SSID argument, so that argument must be
        // non-null or String.replace throws.
        final String FORMAT_TITLE = getString(R.string.aiwizard_device_power_led_flashing).replace("%@", mCurrentSSID);
        final TextView title = view.findViewById(R.id.aiwizard_wifo_router_default_543311_titile);
        title.setText(FORMAT_TITLE);

        final String FORMAT_SUBTITLE = getString(R.string.aiwizard_wifo_router_default_543362).replace("%@", mCurrentSSID);
        final TextView subTitle = view.findViewById(R.id.aiwizard_wifo_router_default_543311_sub_titile);
        subTitle.setText(FORMAT_SUBTITLE);

        // The timer starts only on a fresh view. After recreation it is restarted from saved state
        // in onViewStateRestored, so the minute is not reset.
        if (savedInstanceState == null) {
            mEndTime = System.currentTimeMillis() + COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS;
            startTimer();
            Log.d("k99", "WiFiRouterDefaultEncryptionFragment - First start timer! mEndTime : " + mEndTime);
        }
        // First stage: a discovered device triggers rtGetInfo with its IP address, converted to a
        // string by DUTUtil.inetNtoA, and its MAC address. The answer arrives through the next
        // observer.
        mViewModel.getQisDutInfoLiveData().observe(getViewLifecycleOwner(), dutInfo -> {
            if (dutInfo != null) {
                ASLog.d("AiWizard", "WiFiRouterDefaultEncryptionFragment: getQisDutInfoLiveData - isNotDefault : " + dutInfo.WebdavInfo.isNotDefault);
                Log.i("AiWizard", "WiFiRouterDefaultEncryptionFragment: getQisDutInfoLiveData - Call RTGetInfo to get more info.");
                String strIPAddress = DUTUtil.inetNtoA(dutInfo.IPAddress);
                String strMacAddress = dutInfo.MacAddress;
                mViewModel.rtGetInfo(strIPAddress, strMacAddress);
            }
        });

        // Second stage: the info report's flags choose which of the three exits below is taken.
        mViewModel.getQISRTGetInfoLiveData().observe(getViewLifecycleOwner(), rtInfo -> {
            if (rtInfo != null) {
                String strProductID = rtInfo.ProductID;
                String strIPAddress = DUTUtil.inetNtoA(rtInfo.IPAddress);
                String strMacAddress = rtInfo.MacAddress;
                String strSSID = rtInfo.SSID;

                PKT_TOAPP_INFO pktToAppInfo = rtInfo.ToAppInfo;
                int w_Setting = pktToAppInfo.W_Setting;
                int p_Setting = pktToAppInfo.P_Setting;
                int mtlancfg = pktToAppInfo.Mtlancfg;
                int x_Setting = rtInfo.WebdavInfo.isNotDefault;

                Log.i("AiWizard", "WiFiRouterDefaultEncryptionFragment - ProductID : " + strProductID);
                Log.i("AiWizard", "WiFiRouterDefaultEncryptionFragment - IPAddress : " + strIPAddress);
                Log.i("AiWizard", "WiFiRouterDefaultEncryptionFragment - MacAddress : " + strMacAddress);
                Log.i("AiWizard", "WiFiRouterDefaultEncryptionFragment - SSID : " + strSSID);
                Log.i("AiWizard", "WiFiRouterDefaultEncryptionFragment - w_Setting : " + w_Setting);
                Log.i("AiWizard", "WiFiRouterDefaultEncryptionFragment - p_Setting : " + p_Setting);
                Log.i("AiWizard", "WiFiRouterDefaultEncryptionFragment - x_Setting : " + x_Setting);
                Log.i("AiWizard", "WiFiRouterDefaultEncryptionFragment - mtlancfg : " + mtlancfg);

                // A non-default device exits with a login request unless mtlancfg is 1 and
                // w_Setting is 0. That case falls through to the checks below: for example,
                // x_Setting 1, mtlancfg 1, w_Setting 0 and p_Setting 0 reach the sign-in branch.
                if (x_Setting == 1) { // Not Default Case
                    if (mtlancfg == 1 && w_Setting == 0) {
                        Log.i("AiWizard", "WiFiRouterDefaultEncryptionFragment - SDN supported + not default + not wifi setting -> need QIS");
                    } else {
                        Log.i("AiWizard", "WiFiRouterDefaultEncryptionFragment - The found device is not default. User can login directly.");
                        // Before finishing, the parsed device is stored on the engine singleton
                        // with login mode 1 and qisRunning cleared.
                        AiHomeEngine.getInstance().selectedDevice = DiscoverViewModel.parserDutInfo(rtInfo);
                        AiHomeEngine.getInstance().qisRunning = false;
                        AiHomeEngine.getInstance().selectedDevice.loginMode = 1;

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("NEED_LOGIN", true);
                        intent.putExtras(bundle);

                        // The caller receives RESULT_CANCELED with NEED_LOGIN set to true in the
                        // extras. The return skips the plug-and-play and sign-in branches.
                        requireActivity().setResult(Activity.RESULT_CANCELED, intent);
                        requireActivity().finish();
                        return;
                    }
                }
                // A p_Setting of 1 opens the manual login fragment with the device IP and skips
                // the sign-in branch.
                if (p_Setting == 1) { // Plug and Play
                    Log.i("AiWizard", "WiFiRouterDefaultEncryptionFragment - Plug & Play case!");
                    WiFiRouterManualLogInFragment wiFiRouterManualLogInFragment = WiFiRouterManualLogInFragment.newInstance(strIPAddress);
                    mActivity.goNextFragment(wiFiRouterManualLogInFragment, WiFiRouterManualLogInFragment.class.getName());
                    return;
                }

                Log.d("AiWizard", "WiFiRouterDefaultEncryptionFragment - The found device is default. Go QIS.");
                // These keys are set directly after newInstance, and the "wifi_bssid" slot
                // receives the device MAC address rather than the current BSSID.
                Bundle args = new Bundle();
                args.putInt("section_number", 1);
                args.putString("wifi_ssid", strSSID);
                args.putString("wifi_bssid", strMacAddress);
                WiFiRouterDefaultSignInFragment wiFiRouterDefaultSignInFragment = WiFiRouterDefaultSignInFragment.newInstance();
                wiFiRouterDefaultSignInFragment.setArguments(args);
                // The sign-in fragment is registered as the activity's network callback, and
                // requestNetwork(false) is called, before the fragment is shown.
                mActivity.setNetworkCallback(wiFiRouterDefaultSignInFragment);
                mActivity.requestNetwork(false);
                mActivity.goNextFragment(wiFiRouterDefaultSignInFragment, WiFiRouterDefaultSignInFragment.class.getName());
            }
        });

        // Only a true error shows the retry guide; null and false are ignored.
        mViewModel.getErrorLiveData().observe(getViewLifecycleOwner(), error -> {
            if (error != null) {
                Log.d("AiWizard", "WiFiRouterDefaultEncryptionFragment - getErrorLiveData : " + error);
                if (error) {
                    goGuidePage();
                }
            }
        });

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("k99", "WiFiRouterDefaultEncryptionFragment onViewStateRestored");
        // A null bundle means a fresh start, already handled in onViewCreated, so nothing is
        // restored.
        if (savedInstanceState != null) {
            mFlagTimerRunning = savedInstanceState.getBoolean("timer_running");
            mTimeLeftInMillis = savedInstanceState.getLong("countdown_timer_left_time");
            mEndTime = savedInstanceState.getLong("end_time");
            Log.d("k99", "mTimeLeftInMillis : " + mTimeLeftInMillis);
            Log.d("k99", "onViewStateRestored mEndTime : " + mEndTime);
            if (mFlagTimerRunning) {
                // The remaining time is recomputed from the saved end time, not the saved tick
                // value. For example, mEndTime 100000 and a current time of 130000 leave 70000 −
                // 40000... precisely 100000 − 130000 = −30000, which takes the timeout branch,
                // while a current time of 70000 leaves 30000 ms and restarts the timer.
                mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
                Log.d("k99", "onViewStateRestored real mTimeLeftInMillis : " + mTimeLeftInMillis);
                if (mTimeLeftInMillis > 0) {
                    Log.d("k99", "onViewStateRestored start timer!");
                    startTimer();
                } else {
                    Log.d("k99", "onViewStateRestored timeout!");
                    mFlagTimerRunning = false;
                    // Navigation is deferred to onResume, which checks mIsTimeout.
                    mIsTimeout = true;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the retry guide for a countdown that ended while the fragment was not resumed, or
        // that expired during recreation.
        if (mIsTimeout) {
            goGuidePage();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("k99", "WiFiRouterDefaultEncryptionFragment onSaveInstanceState");
        // These keys must match the ones read in onViewStateRestored.
        outState.putBoolean("timer_running", mFlagTimerRunning);
        outState.putLong("countdown_timer_left_time", mTimeLeftInMillis);
        outState.putLong("end_time", mEndTime);
        Log.d("k99", "mTimeLeftInMillis : " + mTimeLeftInMillis);
        Log.d("k99", "mEndTime : " + mEndTime);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity is not retained; goGuidePage and the observers need it
        // to be set.
        mActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps onFinish from firing once the view is gone. A recreated view restarts
        // the timer from saved state instead.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
