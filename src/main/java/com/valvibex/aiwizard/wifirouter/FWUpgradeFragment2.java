package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.QISBaseActivity;

import org.json.JSONObject;

/**
 * Second page of the firmware upgrade. It polls the router's upgrade status and waits for Wi-Fi to
 * come back after the reboot, then signs in again. The whole flow is bounded by a 5-minute
 * countdown that also drives the progress bar.
 */
public class FWUpgradeFragment2 extends Fragment implements QISBaseActivity.WiFiCallback {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private AiHomeEngine mDataEngine;
    private AiHomeEngine.Callback mCallback;
    private QISBaseActivity mActivity;
    private CountDownTimer mTimer;
    private ProgressBar mPB;
    private int mProgress;
    private boolean mIsTimeout;
    private boolean mFlagTimerRunning = false;
    /**
     * 300000 ms is 5 minutes. With a 12000 ms tick and +4 progress per tick, that is 25 ticks × 4
     * = 100.
     */
    private static final long COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS = 300000L;
    private long mTimeLeftInMillis = COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS;
    private long mEndTime;
    private int mSectionNumber;
    private int mTargetNetworkID = -1;
    private boolean mFlagNeedToConnectWiFi;
    private boolean mFlagConnecting;
    private boolean mFlagWiFiMonitor;

    public FWUpgradeFragment2() {
        mCallback = new AiHomeEngine.Callback() {
            @Override
            public boolean updateUI(long devType) {
                ASCommit commit;
                commit = mDataEngine.currentDevice.commitMap.get(ASDevice.Action.DoHiveFirmwareUpgrade);
                // A commit in state 2 is handled once and then moved to 3, so later updateUI calls
                // for other devTypes skip it.
                if(commit != null && commit.state == 2) {
                    commit.state = 3;
                    // Waits 3000 ms before the first status query after the upgrade request.
                    mDataEngine.currentDevice.doSleep(3000);
                    mDataEngine.currentDevice.doGetHiveFirmwareUpgradeStatus(); // Start get upgrade status
                    if(commit.result == 1) {
                        Log.d("AiWizard", "Do FW upgrade success");
                    } else {
                        Log.d("AiWizard", "Do FW upgrade failed");
                    }
                }
                commit = mDataEngine.currentDevice.commitMap.get(ASDevice.Action.GetHiveFirmwareUpgradeStatus);
                if(commit != null && commit.state == 2) {
                    commit.state = 3;
                    if(commit.result == 1) {
                        final String jsonString = commit.response.toString();
                        // wait fw upgrade to finish
                        mDataEngine.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleFWUpgradeMessage(jsonString);
                            }
                        }, 500);
                    } else {
                        // When the status query fails, this waits 90 s. Completion of that wait
                        // starts the Wi-Fi reconnect handling below.
                        mWaitWiFiCommit = mDataEngine.currentDevice.doSleep(90000);
                    }
                }

                if(mWaitWiFiCommit != null && mWaitWiFiCommit.state == 2) {
                    mWaitWiFiCommit.state = 3;
                    if(mTargetNetworkID != -1) {
                        // The network is re-enabled by id only below Android Q; on Q and above
                        // this relies on the Wi-Fi state listener alone.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            boolean isSuccess = WiFiRouterUtils.getInstance().tryToConnectToASUSRouter(mActivity.getApplicationContext(), mTargetNetworkID);
                            Log.d("AiWizard", "FWUpgradeFragment2 - Using Deprecated WiFi API - enableNetwork isSuccess : " + isSuccess);
                        }
                    }
                    // Marks the reconnect as pending so onConnected signs in once the target
                    // network is back.
                    mFlagNeedToConnectWiFi = true;
                    mFlagWiFiMonitor = true;
                    if(mActivity instanceof WiFiRouterMainActivity) {
                        mActivity.addWiFiStateChangeListener(FWUpgradeFragment2.this);
                    }
                }

                if (mSignInCommit != null && mSignInCommit.state == 2) {
                    mSignInCommit.state = 3;
                    if (mSignInCommit.result != 1) {
                        Log.d("AiWizard","Sign in failed");
                        // A failed sign-in is retried every 4 s until the countdown times out.
                        if(!mIsTimeout) {
                            mDataEngine.currentDevice.doSleep(4000);
                            mSignInCommit = mDataEngine.currentDevice.doSignIn();
                        }
                    } else {
                        Log.d("AiWizard","Sign in success!");
                        // navigate to reconnect WiFi Guide Page if WiFi still needs to be reconnected
                        if(mTimer != null) {
                            // Cancelled so onFinish cannot later raise a timeout result after
                            // success.
                            mTimer.cancel();
                        }
                        mPB.setVisibility(View.GONE);
                        finish();
                    }
                }

                return true;
            }
        };
    }
    /**
     * These commits are kept so updateUI can recognise when they complete.
     */
    private ASCommit mWaitWiFiCommit, mSignInCommit;

    public static FWUpgradeFragment2 newInstance(int index) {
        FWUpgradeFragment2 fragment = new FWUpgradeFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void handleFWUpgradeMessage(final String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            // Status groups handled here: 1 and 5–8 keep polling every 2 s; 0, 2, 3 and 4 end as
            // failure; 9 ends through finish(); 10 starts a 90 s wait. Any other value stops
            // polling with no result shown. A missing or non-numeric "cfg_upgrade" only logs.
            int status = Integer.parseInt(jsonObj.getString("cfg_upgrade"));
            switch (status) {
                case 1:
                case 5:
                case 6:
                case 7:
                case 8:
                    if(!mIsTimeout) {
                        mDataEngine.currentDevice.doSleep(2000);
                        mDataEngine.currentDevice.doGetHiveFirmwareUpgradeStatus();
                    } else {
                        Log.d("AiWizard", "handle FW result timeout");
                        finish(false);
                    }
                    break;
                case 0:
                case 4:
                case 3:
                case 2:
                    finish(false);
                    Log.d("AiWizard", "Error. FW upgrade status : " + status);
                    break;
                case 9:
                    finish();
                    Log.d("AiWizard", "Error. No need upgrade ?");
                    break;
                case 10: //  firmware is upgrading
                    Log.d("AiWizard", "Upgrading!");
                    mWaitWiFiCommit = mDataEngine.currentDevice.doSleep(90000);
                    break;
            }
        }
        catch (Exception e) {
            Log.d("AiWizard", "Do FW upgrade result exception");
            e.printStackTrace();
        }
    }

    private void initMainIcon(View layoutView) {
        ImageView mIconIV = layoutView.findViewById(R.id.icon);
        int pdLineID = 0;
        if (mActivity instanceof WiFiRouterMainActivity) {
            ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
            if(Utils.isZenWiFi(mDataEngine.currentDevice.modelName) || Utils.isBundlePackedProduct(mDataEngine.currentDevice.modelName)) {
                // With prelink the bundle count picks the image; otherwise a single-unit image is
                // used.
                int device = profile.isPrelinkFeature() ? profile.getBundleNum() : 1;
                pdLineID = Utils.getBundlePackedDrawableId(mDataEngine.currentDevice.modelName, device, mDataEngine.currentDevice.modelVariant);
                if(pdLineID != 0) {
                    mIconIV.setImageResource(pdLineID);
                }
            }

            // Falls back to the profile bitmap when no bundle drawable was found.
            if (pdLineID == 0 ) {
                Bitmap bitmap = profile.getBitmap();
                if(bitmap != null) {
                    mIconIV.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fw_upgrade_second_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mActivity instanceof WiFiRouterMainActivity){
            mTargetNetworkID = WiFiRouterUtils.getInstance().getCurrentQISProfile().getNetworkId();
            Log.d("k99", "mTargetNetworkID : " + mTargetNetworkID);
        }
        initMainIcon(view);
        mPB = view.findViewById(R.id.progress_bar);
        mPB.setMax(100);
        mIsTimeout = false;
        // Only a fresh start sets the end time and starts the timer. After recreation,
        // onViewStateRestored rebuilds the timer from the saved end time.
        if(savedInstanceState == null) {
            mProgress = 0;
            mPB.setProgress(0);
            // Absolute wall-clock end time, so the remaining time can be recomputed after the
            // fragment is recreated.
            mEndTime = System.currentTimeMillis() + COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS;
            startTimer();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Engine callbacks are received only while resumed.
        mDataEngine.addCallback(mCallback);
        if(!mIsTimeout && mTimer != null) {
            mPB.setProgress(mProgress, true);
        }
        // Handles a timeout that fired while the fragment was not resumed.
        if(mIsTimeout) {
            Log.d("AiWizard", "Finish FW upgrade due to timeout");
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mDataEngine.removeCallback(mCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mActivity.removeWiFiStateChangeListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onWiFiEnable() {
    }
    @Override
    public void onWiFiDisable() {
    }
    @Override
    public void onConnecting() {
        Log.d("AiWizard","Callback onConnecting");
        mFlagConnecting = true;
    }

    @Override
    public void onConnected() {
        mFlagConnecting = false;
        Log.d("AiWizard","Callback onConnected");
        if (isWiFiOK()) {
            Log.d("AiWizard","RebootGuideFragment - WiFi OK!");
            if(mFlagNeedToConnectWiFi) {
                Log.d("AiWizard","Sign in");
                mSignInCommit = mDataEngine.currentDevice.doSignIn();
                mFlagNeedToConnectWiFi = false;
            }
        }else{
            Log.d("AiWizard","RebootGuideFragment - WiFi is not OK!");
            mFlagNeedToConnectWiFi = true;
        }
    }

    @Override
    public void onDisconnected() {
        Log.d("AiWizard","Callback onDisconnected");
        mFlagNeedToConnectWiFi = true;
        mFlagConnecting = false;
    }

    /**
     * Matches by network id when one is known, otherwise by target SSID. An empty target SSID
     * never matches.
     */
    public boolean isWiFiOK() {
        boolean result = false;
        if(mTargetNetworkID != -1) {
           if(((WiFiRouterMainActivity) mActivity).mCurrentNetId == mTargetNetworkID) {
               result = true;
           }
        } else {
            String targetSSID = WiFiRouterUtils.getInstance().getCurrentQISProfile().getTargetSsid();
            if(!targetSSID.isEmpty() && targetSSID.equals(((WiFiRouterMainActivity) mActivity).mCurrentWifiSSID)) {
               result = true;
            }
        }
        return result;
    }

    private void goToWiFiGuidePage() {
        mActivity.goNextFragment(GuideWiFiReconnectAfterFinalFragment.newInstance(1, mDataEngine.currentDevice.reconnectTarget), GuideWiFiReconnectAfterFinalFragment.class.getName());
    }

    /**
     * If Wi-Fi still has to be reconnected, this goes to the reconnect guide instead of showing
     * the success dialog.
     */
    private void finish() {
        if(mFlagNeedToConnectWiFi) {
            goToWiFiGuidePage();
        } else {
            finish(true);
        }
    }

    /**
     * The dialog cannot be cancelled. Its OK button ends setup only when hosted by
     * WiFiRouterMainActivity.
     */
    private void finish(final boolean isUpdateSuccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(isUpdateSuccess ? R.string.fw_upgrade_success_title : R.string.fw_upgrade_fail_title);
        builder.setCancelable(false);
        builder.setMessage(isUpdateSuccess ? R.string.fw_upgrade_success_message : R.string.fw_upgrade_fail_message);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(mActivity instanceof WiFiRouterMainActivity ) {
                    ((WiFiRouterMainActivity) mActivity).finishSetup();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d("k99", "FWUpgradeFragment2 onSaveInstanceState");
        savedInstanceState.putBoolean("timer_running", mFlagTimerRunning);
        savedInstanceState.putLong("countdown_timer_left_time", mTimeLeftInMillis);
        savedInstanceState.putLong("end_time", mEndTime);
        savedInstanceState.putBoolean("flag_monitor_wifi", mFlagWiFiMonitor);
        savedInstanceState.putBoolean("flag_need_to_connect_wifi", mFlagNeedToConnectWiFi);
        Log.d("k99", "mTimeLeftInMillis : " + mTimeLeftInMillis);
        Log.d("k99", "mEndTime : " + mEndTime);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("k99", "FWUpgradeFragment2 onViewStateRestored");
        if(savedInstanceState != null) {
            mFlagTimerRunning = savedInstanceState.getBoolean("timer_running");
            mTimeLeftInMillis = savedInstanceState.getLong("countdown_timer_left_time");
            mEndTime = savedInstanceState.getLong("end_time");
            mFlagWiFiMonitor = savedInstanceState.getBoolean("flag_monitor_wifi");
            mFlagNeedToConnectWiFi = savedInstanceState.getBoolean("flag_need_to_connect_wifi");
            Log.d("k99", "mTimeLeftInMillis : " + mTimeLeftInMillis);
            Log.d("k99", "onViewStateRestored mEndTime : " + mEndTime);
            if(mFlagTimerRunning) {
                // Remaining time comes from the saved end time, not from the saved tick value. For
                // example, 120000 ms left gives leftPresent 0.4 and progress 60.
                mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
                Log.d("k99", "onViewStateRestored real mTimeLeftInMillis : " + mTimeLeftInMillis);
                if(mTimeLeftInMillis > 0) {
                    double leftPresent = (double)mTimeLeftInMillis / (double)COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS;
                    Log.d("k99", "onViewStateRestored leftPresent : " + leftPresent);
                    mProgress = (int)(Math.round((1.0 - leftPresent) * 100));
                    Log.d("k99", "onViewStateRestored real mProgress : " + mProgress);
                    Log.d("k99", "onViewStateRestored start timer!");
                    startTimer();
                } else {
                    Log.d("k99", "onViewStateRestored timeout!");
                    mFlagTimerRunning = false;
                    mIsTimeout = true;
                    mFlagWiFiMonitor = false;
                    mProgress = 100;
                    mPB.setProgress(100, true);
                }
            }
            // Re-registers the Wi-Fi listener that the destroyed view had removed.
            if(mFlagWiFiMonitor) {
                mActivity.addWiFiStateChangeListener(this);
            }
        }
    }

    private void startTimer(){
        mFlagTimerRunning = true;
        Log.d("k99", "startTimer mTimeLeftInMillis : " + mTimeLeftInMillis);
        // The first tick fires right away, so progress starts moving from the restored value.
        mTimer = new CountDownTimer(mTimeLeftInMillis, 12000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillis = millisUntilFinished;
                Log.d("k99", "onTick mTimeLeftInMillis : " + mTimeLeftInMillis);
                if(isResumed()) {
                    // Progress is shown before it is incremented, so the bar lags one tick behind
                    // mProgress.
                    mPB.setProgress(mProgress, true);
                }
                mProgress += 4;
            }

            @Override
            public void onFinish() {
                Log.d("k99", "FWUpgradeFragment2 timeout");
                mFlagTimerRunning = false;
                mFlagWiFiMonitor = false;
                mIsTimeout = true;
                // If not resumed, mIsTimeout stays true so onResume finishes later. Otherwise it
                // is cleared here so onResume does not finish a second time.
                if(isResumed()) {
                    finish();
                    mIsTimeout = false;
                }
            }
        }.start();
    }

}
