/*
 * Base fragment that guides the user through a router reboot. Pressing Next stops the status
 * update listener, asks the engine to wait up to 30 seconds for WiFi, and starts a two-minute
 * countdown that fills a progress bar. The engine calls mCallback, which is registered only
 * between onResume and onPause. When the wait command completes, mCallback turns on WiFi state
 * monitoring. A good connection then triggers a sign-in, and a successful sign-in stops the
 * countdown and calls finish(). finish() hands control to the subclass hooks, and a timeout also
 * ends in finish(), either at once or on the next resume. Timer and WiFi flags and the wall-clock
 * end time are saved with the instance state, and the remaining time is recomputed from the end
 * time on restore.
 */
package com.valvibex.aiwizard;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

public abstract class RebootGuideFragment extends Fragment implements QISBaseActivity.WiFiCallback {
    /**
     * Full countdown length. It is used both for the first timer and to turn the remaining time
     * back into a percentage on restore.
     */
    private static final long COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS = 120000; // 2 min
    private static final String ARG_SECTION_NUMBER = "section_number";

    protected QISBaseActivity mActivity;
    protected AiHomeEngine mDataEngine;
    private ProgressBar mPB;
    private CountDownTimer mTimer;
    /**
     * Wall-clock time in ms when the countdown ends, set when Next is pressed. It is saved so a
     * restored fragment can compute how much time is really left.
     */
    private long mEndTime;
    /**
     * Updated on every tick and used as the duration of the next CountDownTimer, so a restarted
     * timer continues instead of starting over at two minutes.
     */
    private long mTimeLeftInMillis;
    /**
     * Progress percentage for the bar. It advances by 4 per 4800 ms tick, because 4800 ms is 4% of
     * 120000 ms.
     */
    private int mProgress;
    /**
     * Set when the countdown ends. If the fragment was not resumed at that moment, onResume sees
     * the flag and calls finish.
     */
    private boolean mIsTimeout;
    private boolean mFlagTimerRunning = false;         //倒數計時器啟動狀態旗標
    protected boolean mFlagWiFiMonitor;                 //WiFi 監聽啟動狀態旗標
    private boolean mFlagNeedToConnectWiFi;             //重新連接 WiFi 狀態旗標
    /**
     * Set by onConnecting and cleared by onConnected and onDisconnected.
     */
    private boolean mFlagConnecting;
    /**
     * Pending sign-in command whose state and result mCallback polls.
     */
    private ASCommit mSignInCommit;
    /**
     * Wait-for-WiFi command started by Next. mCallback watches it so that WiFi monitoring begins
     * only after the wait completes.
     */
    private ASCommit mWaitWiFiCommit;
    protected int mTargetNetworkID = -1;

    public RebootGuideFragment() {
        super();
        // Starts at the full two minutes so the first startTimer call counts down the whole
        // duration.
        mTimeLeftInMillis = COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS;
    }

    /**
     * Common exit for sign-in success and timeout. A reconnect flag that is still set means the
     * device never got a good connection, so the user is sent to the WiFi guide instead of
     * finishing setup.
     */
    private void finish() {
        // 1. 如果有需要重新連 WiFi
        if (mFlagNeedToConnectWiFi)
            goToWiFiGuidePage();
        else {
            finishSetup();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a QISBaseActivity, otherwise this cast throws. The activity is needed
        // to register this fragment for WiFi state callbacks.
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onWiFiEnable() {}

    @Override
    public void onWiFiDisable() {}

    @Override
    public void onConnecting() {
        Log.d("AiWizard", "Callback onConnecting");
        mFlagConnecting = true;
    }

    @Override
    public void onConnected() {
        mFlagConnecting = false;
        Log.d("AiWizard", "Callback onConnected");
        // isWiFiOK is decided by the subclass. Clearing the flag right after signIn means later
        // onConnected calls do not issue another sign-in.
        if (isWiFiOK()) {
            Log.d("AiWizard", "RebootGuideFragment - WiFi OK!");
            //若原本 WiFi 狀態有異常，先做登入
            if(mFlagNeedToConnectWiFi) {
                Log.d("AiWizard", "Sign in");
                mSignInCommit = mDataEngine.currentDevice.signIn();
                mFlagNeedToConnectWiFi = false;
            }
        } else {
            Log.d("AiWizard", "RebootGuideFragment - WiFi is not OK!");
            // Keeping the flag set makes finish route to the WiFi guide page unless a later good
            // connection clears it.
            mFlagNeedToConnectWiFi = true;
        }
    }

    @Override
    public void onDisconnected() {
        Log.d("AiWizard", "Callback onDisconnected");
        // A disconnect means the device must reconnect. The next onConnected with good WiFi will
        // sign in again.
        mFlagNeedToConnectWiFi = true;
        mFlagConnecting = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataEngine = AiHomeEngine.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_guide_base, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops ticks from updating a bar that no longer exists. Nulling the field also
        // keeps onResume from restoring progress for a dead timer.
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

    /**
     * Engine update handler that polls both commit objects. Moving a completed commit from state 2
     * to 3 keeps later updateUI calls from repeating the same action.
     */
    private AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long event) {

            if (mWaitWiFiCommit != null) {
                // state 2 -> 3：指令完成，標記為已處理
                if(mWaitWiFiCommit.state == 2) {
                    mWaitWiFiCommit.state = 3;
                    // After the wait completes, the reconnect flag is set so the next good
                    // onConnected triggers a sign-in. This fragment then starts listening for WiFi
                    // changes through the activity.
                    mFlagNeedToConnectWiFi = true;

                    mFlagWiFiMonitor = true;
                    mActivity.addWiFiStateChangeListener(RebootGuideFragment.this);
                }
            }

            if (mSignInCommit != null) {
                if(mSignInCommit.state == 2) {
                    mSignInCommit.state = 3;
                    // A result of 1 is treated as success.
                    if (mSignInCommit.result == 1) {
                        Log.d("AiWizard", "Sign in success!");
                        //登入成功後把 countdown timer 關閉
                        if(mTimer != null)
                            mTimer.cancel();
                        // onConnected normally cleared the reconnect flag before signing in, so
                        // finish goes to finishSetup unless a disconnect arrived in between.
                        mPB.setVisibility(View.INVISIBLE);
                        finish();
                    } else {
                        Log.d("AiWizard", "Sign in failed");
                        // 登入失敗後經過 4 秒需要重新登入一次
                        if (!mIsTimeout) {
                            // 等待 4 秒重連
                            mDataEngine.currentDevice.waitForWiFi(4000);
                            mSignInCommit = mDataEngine.currentDevice.signIn();
                        }
                    }
                }
            }

            return true;
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // While paused, no updates are handled. A commit that completes meanwhile stays in state 2
        // and is processed by the first updateUI after resume.
        mDataEngine.removeCallback(mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        mDataEngine.addCallback(mCallback);
        // 如果還沒 timeout，並且已經開始倒數計時，把進度條恢復到離開前的進度
        if (!mIsTimeout && mTimer != null)
            mPB.setProgress(mProgress, true);

        // The countdown ended while the fragment was not resumed, so onFinish skipped finish and
        // it runs here.
        if(mIsTimeout) {
            Log.d("AiWizard","Finish reboot due to timeout");
            finish();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPB = view.findViewById(R.id.progressbar);
        // The bar works in percent, matching the 0 to 100 range of mProgress.
        mPB.setMax(100);

        Button btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(it -> {
            // Hiding the button prevents a second press from starting another wait command and
            // timer.
            it.setVisibility(View.GONE);
            // 將定時回傳 router status 的背景更新服務關閉
            mDataEngine.currentDevice.setStatusUpdateListener(null);
            // 等待 30 秒 WiFi 連到 router
            mWaitWiFiCommit = mDataEngine.currentDevice.waitForWiFi(30 * 1000);
            mProgress = 0;
            mPB.setVisibility(View.VISIBLE);
            mPB.setProgress(mProgress);
            // A wall-clock end time survives recreation, unlike the timer itself.
            // mTimeLeftInMillis still holds the full two minutes from the constructor on the first
            // press.
            mEndTime = System.currentTimeMillis() + COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS;
            startTimer();
        });
        EdgeToEdgeUtils.applyBottomInsetMargin(btnNext);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("k99","FWUpgradeFragment2 onSaveInstanceState");
        // onViewStateRestored reads these same keys. mProgress and mIsTimeout are not saved, and
        // are rebuilt from the end time on restore.
        outState.putBoolean("timer_running", mFlagTimerRunning);
        outState.putLong("countdown_timer_left_time", mTimeLeftInMillis);
        outState.putLong("end_time", mEndTime);
        outState.putBoolean("flag_monitor_wifi", mFlagWiFiMonitor);
        outState.putBoolean("flag_need_to_connect_wifi", mFlagNeedToConnectWiFi);
        Log.d("k99","mTimeLeftInMillis : " + mTimeLeftInMillis);
        Log.d("k99","mEndTime : " + mEndTime);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("k99","FWUpgradeFragment2 onViewStateRestored");
        if (savedInstanceState != null) {
            mFlagTimerRunning = savedInstanceState.getBoolean("timer_running");
            mTimeLeftInMillis = savedInstanceState.getLong("countdown_timer_left_time");
            mEndTime = savedInstanceState.getLong("end_time");
            mFlagWiFiMonitor = savedInstanceState.getBoolean("flag_monitor_wifi");
            mFlagNeedToConnectWiFi = savedInstanceState.getBoolean("flag_need_to_connect_wifi");
            Log.d("k99","mTimeLeftInMillis : " + mTimeLeftInMillis);
            Log.d("k99","onViewStateRestored mEndTime : " + mEndTime);
            if (mFlagTimerRunning) {
                // Example: restored 30000 ms after Next, 90000 ms are left, leftPresent is 0.75,
                // and progress is round(0.25 * 100) = 25.
                mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
                Log.d("k99","onViewStateRestored real mTimeLeftInMillis : " + mTimeLeftInMillis);
                if (mTimeLeftInMillis > 0) {
                    double leftPresent = ((double)mTimeLeftInMillis /
                            (double)COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS);
                    Log.d("k99","onViewStateRestored leftPresent : " + leftPresent);
                    mProgress = (int) Math.round((1 - leftPresent) * 100);
                    Log.d("k99","onViewStateRestored real mProgress : " + mProgress);
                    Log.d("k99","onViewStateRestored start timer!");
                    startTimer();
                }
                else {
                    Log.d("k99","onViewStateRestored timeout!");
                    // Time already ran out while the fragment was away. The fragment is marked
                    // timed out with a full bar, and onResume then calls finish.
                    mFlagTimerRunning = false;
                    mIsTimeout = true;
                    mFlagWiFiMonitor = false;
                    mProgress = 100;
                    mPB.setProgress(100, true);
                }
            }
            // Registers this fragment for WiFi callbacks again when monitoring was on before the
            // state was saved.
            if (mFlagWiFiMonitor)
                mActivity.addWiFiStateChangeListener(this);
        }
    }

    /**
     * Subclass hooks. goToWiFiGuidePage is the exit while a reconnect is flagged, finishSetup is
     * the normal exit, and isWiFiOK decides in onConnected whether the connection is good.
     */
    public abstract void goToWiFiGuidePage();
    public abstract void finishSetup();
    public abstract boolean isWiFiOK();

    /**
     * Ticks every 4800 ms over the remaining time. From a full 120000 ms that is 25 ticks, so
     * mProgress climbs by 4 each time toward 100.
     */
    private void startTimer() {
        mFlagTimerRunning = true;
        Log.d("k99", "startTimer mTimeLeftInMillis : " + mTimeLeftInMillis);
        mTimer = new CountDownTimer(mTimeLeftInMillis, 4800) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Keeping the remaining time lets a saved state or a restarted timer continue from
                // this point.
                mTimeLeftInMillis = millisUntilFinished;
                Log.d("k99", "onTick mTimeLeftInMillis : " + mTimeLeftInMillis);
                // The bar is only updated while resumed, and onResume restores it from mProgress.
                // The bar shows the value reached before this tick, then mProgress advances.
                if (isResumed())
                    mPB.setProgress(mProgress, true);
                mProgress = mProgress + 4;
            }

            @Override
            public void onFinish() {
                Log.d("k99","WiFiRouterRebootFragment timeout");
                mFlagTimerRunning = false;
                mFlagWiFiMonitor = false;
                mIsTimeout = true;
                // When resumed, the fragment finishes now and clears mIsTimeout so onResume does
                // not call finish a second time. Otherwise the flag waits for onResume.
                if(isResumed()) {
                    finish();
                    mIsTimeout = false;
                }

            }
        }.start();
    }
}
