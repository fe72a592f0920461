package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.QISBaseActivity;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

public class WiFiRouterOptimizingFragment extends Fragment implements QISBaseActivity.WiFiCallback {
    /**
     * Preference keys hold the countdown deadline across the reconnect detour and are cleared by
     * resetSharedPreferences.
     */
    private static final String SHARE_PREFERENCE_KEY_INIT = "op_isInitialized";
    private static final String SHARE_PREFERENCE_KEY_END_TIME = "op_endTime";
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * 120000 ms; also the base for the progress fraction on resume and restore.
     */
    private static final long COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS = 1000 * 60 * 2; // 2 mins
    private WiFiRouterMainActivity mActivity;
    private AiHomeEngine mDataEngine;
    private ASDevice mRouter;
    private ASCommit mSignInCommit;
    private ASCommit mTriggerCheckCommit;
    private ASCommit mGetCheckResultCommit;
    private ASCommit mGetTopologyCommit;
    private ASCommit mGetLiveUpdateResultCommit;
    private ASCommit mWaitCommit;
    private boolean mFlagHasAccountBindingFeature;
    private boolean mFlagTimerRunning = false;
    private int mFWTryCount = 0;
    private boolean mFlagLoseWiFi;
    private Snackbar mWiFiSnackbar;
    private ObjectAnimator mAnimator;
    private ProgressBar mPB;
    private TextView mMsgText;
    private Button mSkipToggle;
    private int mSectionNumber;
    private int mStep = 0;
    private int mProgress;
    private long mTimeLeftInMillis;           // Time left in countdown timer
    private long mEndTime;
    private long mTimeTotalInMillis;
    private CountDownTimer mTimer;
    private boolean mIsTimeout;
    private boolean mFlagNotTargetWiFi;
    private int mBundleNum;
    private boolean mHasPrelink;
    private boolean mFlagWaitMoreTimeCase = false;

    private void createAnimator(long duration) {
        mAnimator = ObjectAnimator.ofInt(mPB, "progress", mPB.getProgress(), 100);
        // duration is in seconds; the bar animates from its current value to 100.
        mAnimator.setDuration(1000 * duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                if (mStep == 1) {
                    if (progress >= 80) {
                        updateStepAndMessage(4);
                    } else if (progress >= 60) {
                        updateStepAndMessage(3);
                    }
                } else if (mStep == 2) {
                    if (progress >= 80) {
                        updateStepAndMessage(4);
                    }
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Starting the ending animation moves the message one stage ahead of the current
                // step.
                if (mStep == 1) {
                    updateStepAndMessage(2);    // Set to 30%-ready
                } else if (mStep == 2) {
                    updateStepAndMessage(3);    // Set to 60%-ready
                } else if (mStep >= 3) {
                    updateStepAndMessage(4);    // Set to 80%-ready
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation can end after the host activity is closing; navigating then is
                // skipped.
                if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                    finish();
                }
            }
        });
        mAnimator.start();
    }

    private void dismissSnackbar() {
        if (mWiFiSnackbar != null && mWiFiSnackbar.isShown()) {
            mWiFiSnackbar.dismiss();
        }
    }

    private void finish() {
        Log.d("AiWizard", "WiFiRouterOptimizingFragment - finish");
        mIsTimeout = false;
        // Account binding is offered only while the app is on the router's SSID and
        // routerWanLinkInternetStatus is "2"; otherwise the flow goes to the final page.
        if (mFlagLoseWiFi || mFlagNotTargetWiFi || !mRouter.linkInternetStatus.equals("2")) {
            Log.d("AiWizard", "WiFiRouterOptimizingFragment - The status of app or router is not satisfied.");
            mFlagHasAccountBindingFeature = false;
        }
        Log.d("AiWizard", "WiFiRouterOptimizingFragment - finish - mFlagHasAccountBindingFeature : " + mFlagHasAccountBindingFeature);
        if (mFlagHasAccountBindingFeature) {
            goAccountBindingPage();
        } else {
            mActivity.goNextFragment(WiFiRouterFinalFragment.newInstance(1),
                    WiFiRouterFinalFragment.class.getName());
        }
        // The stored end time is cleared after navigation, so a later run starts a fresh
        // countdown.
        resetSharedPreferences();
    }

    private void finishFWCheckAndGoNextStage() {
        Log.d("AiWizard", "WiFiRouterOptimizingFragment - finishFWCheckAndGoNextStage");
        if (mHasPrelink) {
            Log.d("AiWizard", "WiFiRouterOptimizingFragment - Has prelink feature - Waiting for topology data.");
            if (mRouter.mloSupportLevel > 0) {
                mRouter.refreshMloConfig();
            }
            // The wait is 15 s, or 30 s on QCA/MTK routers, before the first topology query.
            long waitTime = 15000;
            if (mFlagWaitMoreTimeCase && mHasPrelink) {
                waitTime = 30000;
            }
            mWaitCommit = mRouter.sleep(waitTime);
        } else {
            Log.d("AiWizard", "WiFiRouterOptimizingFragment - No prelink feature. Go next page");
            runEndingAnimation();
        }
    }

    private void goAccountBindingPage() {
        Log.d("AiWizard", "WiFiRouterOptimizingFragment - goAccountBindingPage");
        Log.d("AiWizard", "WiFiRouterOptimizingFragment - isAccountSignin : "+AiHomeEngine.getInstance().hasAccount());
        if (AiHomeEngine.getInstance().hasAccount()) {
            mActivity.goNextFragment(WiFiRouterAccountBindingProcessing.newInstance(2, AiHomeEngine.getInstance().account, ""), WiFiRouterAccountBindingProcessing.class.getName());
        } else {
            mActivity.goNextFragment(WiFiRouterBindingFragment.newInstance(1), WiFiRouterBindingFragment.class.getName());
        }
    }

    private void handleFWCheckMessage(String msg) {
        try {
            JSONObject jObj = new JSONObject(msg);
            // A non-numeric or missing cfg_check throws and lands in the catch, which only logs;
            // the flow is then left to the countdown timer.
            int fwResultFlag = Integer.parseInt(jObj.getString("cfg_check"));
            Log.d("k99", "FW check status : " + fwResultFlag);
            switch (fwResultFlag) {
                case 2:
                    finishFWCheckAndGoNextStage();
                    break;
                case 0:
                    finishFWCheckAndGoNextStage();
                    break;
                case 1:
                case 5:
                    // Statuses 1 and 5 are polled every 2 s, up to 10 times, before the flow moves
                    // on. Other error paths allow only 3 retries.
                    if (!mIsTimeout && mFWTryCount < 10) {
                        mDataEngine.currentDevice.sleep(2000);
                        mGetCheckResultCommit = mDataEngine.currentDevice.getFWCheckResult();
                        mFWTryCount++;
                    } else {
                        Log.d("k99", "handle FW result timeout");
                        finishFWCheckAndGoNextStage();
                    }
                    break;
                // Statuses 7 and 9 switch to the live-update query. The shared retry counter is
                // reset so that stage gets its own 3 retries.
                case 7:
                case 9:
                    mGetLiveUpdateResultCommit = mDataEngine.currentDevice.getLiveUpdateResult();
                    mFWTryCount = 0;
                    break;
                // Unlisted statuses start no request, so progress relies on the countdown timer or
                // the skip button.
                default:
                    break;
            }
        } catch (Exception e) {
            Log.d("AiWizard", "WiFiRouterOptimizingFragment - FW result exception", e);
        }
    }

    public static WiFiRouterOptimizingFragment newInstance(int sectionNumber) {
        WiFiRouterOptimizingFragment fragment = new WiFiRouterOptimizingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The end time is persisted because this fragment is replaced while the user reconnects.
     * resumeTimer reads it back from preferences.
     */
    private void pauseTimer() {
        Log.d("AiWizard", "WiFiRouterOptimizingFragment - pauseTimer - mEndTime : " + mEndTime);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        SharedPreferences.Editor editor;
        editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
        editor.putLong(SHARE_PREFERENCE_KEY_END_TIME, mEndTime);
        editor.apply();
    }

    private void resetSharedPreferences() {
        Log.d("AiWizard", "WiFiRouterOptimizingFragment - resetSharedPreferences - Reset shared preferences.");
        SharedPreferences.Editor editor;
        editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit();
        editor.remove(SHARE_PREFERENCE_KEY_INIT);
        editor.remove(SHARE_PREFERENCE_KEY_END_TIME);
        editor.apply();
    }

    private void resumeTimer() {
        // With nothing stored, the default is a fresh 2-minute deadline from now.
        mEndTime = PreferenceManager.getDefaultSharedPreferences(mActivity).getLong(SHARE_PREFERENCE_KEY_END_TIME, System.currentTimeMillis() + COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS);
        Log.d("AiWizard", "WiFiRouterOptimizingFragment - resumeTimer - mEndTime : " + mEndTime);
        mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
        Log.d("AiWizard", "WiFiRouterOptimizingFragment - resumeTimer - mTimeLeftInMillis : " + mTimeLeftInMillis);
        // An expired deadline leaves the timer stopped and mProgress unchanged.
        if (mTimeLeftInMillis > 0) {
            double leftPresent;
            // The fraction is taken against the fixed 2-minute total, not mTimeTotalInMillis.
            // Example: 60000 ms left gives 0.5, so mProgress becomes 50.
            leftPresent = (double) mTimeLeftInMillis / (double) COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS;
            mProgress = (int) Math.round((1 - leftPresent) * 100);
            startTimer(mTimeLeftInMillis);
        }
    }

    private void runEndingAnimation() {
        Log.d("AiWizard", "WiFiRouterOptimizingFragment - runEndingAnimation");
        Log.d("AiWizard", "WiFiRouterOptimizingFragment - current mStep : " + mStep);
        mFlagTimerRunning = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // A later step gets a shorter ending: 15 s from step 1, 10 s from step 2, 5 s from step 3
        // on.
        if (mStep == 1) {
            createAnimator(15);
        } else if (mStep == 2) {
            createAnimator(10);
        } else if (mStep >= 3) {
            createAnimator(5);
        }
    }

    /**
     * Each true argument sets its own flag; false leaves any existing flag untouched.
     */
    private void setupFlag(boolean updateWan, boolean changeSku, boolean lockStatus) {
        if (updateWan) {
            mActivity.setFlag(1);
        }
        if (changeSku) {
            mActivity.setFlag(64);
        }
        if (lockStatus) {
            mActivity.setFlag(1024);
        }
    }

    private void showSnackbar() {
        // At most one snackbar exists at a time; repeated mismatches do not stack.
        if (mWiFiSnackbar == null) {
            Log.d("AiWizard", "WiFiRouterOptimizingFragment - showSnackbar");
            mWiFiSnackbar = Snackbar.make(mSkipToggle, 2132020640,
                    Snackbar.LENGTH_INDEFINITE);
            mWiFiSnackbar.setBackgroundTint(ContextCompat.getColor(mActivity, 2131100575));
            mWiFiSnackbar.setAction(2132019663, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("AiWizard", "WiFiRouterOptimizingFragment - Snackbar - onClick");
                    // The timer is paused before leaving for the reconnect guide, and it resumes
                    // from the same deadline when the result arrives.
                    pauseTimer();
                    mActivity.getSupportFragmentManager().setFragmentResultListener("wifi_reconnect", mActivity,
                            new FragmentResultListener() {
                                @Override
                                public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                                    Log.d("AiWizard", "WiFiRouterOptimizingFragment - Snackbar - onFragmentResult");
                                    // Both Wi-Fi flags are cleared before signing in, otherwise
                                    // updateUI would skip the sign-in result.
                                    mFlagNotTargetWiFi = false;
                                    mFlagLoseWiFi = false;
                                    resumeTimer();
                                    mRouter.authToken = "";
                                    mRouter.authCookie = "";
                                    mRouter.authSession = "";
                                    mSignInCommit = mRouter.signIn();
                                }
                            });
                    mActivity.goNextFragment(GuideWiFiReconnectAfterOptimizingFragment.newInstance(1, mRouter.ssid),
                            GuideWiFiReconnectAfterOptimizingFragment.class.getName());
                }
            });
            mWiFiSnackbar.setActionTextColor(Color.WHITE);
            mWiFiSnackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    // Clearing the reference lets showSnackbar create a new one on the next SSID
                    // mismatch.
                    mWiFiSnackbar = null;
                }
            });
            mWiFiSnackbar.show();
        }
    }

    private void startTimer(long realLeft) {
        mFlagTimerRunning = true;
        Log.d("AiWizard", "startTimer millisInFuture : " + realLeft);
        // One tick per 1% of the total, so mProgress gains about one point per tick: 120000 / 100
        // = 1200 ms, or 195000 / 100 = 1950 ms for the extended case.
        mTimer = new CountDownTimer(realLeft, mTimeTotalInMillis/ 100) {
            @Override
            public void onTick(long millisUntilFinished) { // Met for each progress unit
                mTimeLeftInMillis = millisUntilFinished;
                Log.d("k99", "onTick mTimeLeftInMillis : " + mTimeLeftInMillis);
                if (isResumed()) {
                    mPB.setProgress(mProgress, true);
                }
                // The bar is set before the increment, so it shows the value from the previous
                // tick.
                mProgress++;
                Log.d("AiWizard", "WiFiRouterOptimizingFragment onTick mProgress " + mProgress);
                if (mProgress >= 80) {
                    updateStepAndMessage(4); // Set to 80%-ready
                } else if (mProgress >= 60) {
                    updateStepAndMessage(3); // Set to 60%-ready
                } else if (mProgress >= 30) {
                    updateStepAndMessage(2); // Set to 30%-ready
                }
            }

            @Override
            public void onFinish() {
                Log.d("AiWizard", "WiFiRouterOptimizingFragment  - onFinish");
                mFlagTimerRunning = false;
                mIsTimeout = true;
                if (isResumed()) {
                    finish();
                }
            }
        }.start();
    }

    private void updateStepAndMessage(int step) {
        // Repeated ticks at the same step do not rewrite the text.
        if (mStep == step) return;
        Log.d("k99","Optimizing updateMessage step : "+mStep+" -> "+step);
        mStep = step;
        StringBuilder msgBuilder = new StringBuilder();
        String router;
        if (step == 1) {
            if (mHasPrelink) {
                msgBuilder.append(getString(2132020067));
            } else {
                msgBuilder.append(getString(2132020073));
            }
            mMsgText.setText(msgBuilder.toString());
        } else if (step == 2) {
            if (mHasPrelink) {
                msgBuilder.append(getString(2132020068))
                        .append("\n\n").append(getString(2132020070));
            } else {
                msgBuilder.append(getString(2132020074));
            }
            mMsgText.setText(msgBuilder.toString());
        } else if (step == 3) {
            if (mHasPrelink) {
                msgBuilder.append(getString(2132020071));
                mMsgText.setText(msgBuilder.toString());
            } else {
                router = ASProductDatabase.getDisplayName(mRouter.modelName, mRouter.productId);
                // "%@" in the string is replaced with the router's display name.
                String message = getString(2132020072).replace("%@", router);
                mMsgText.setText(message);
            }
        } else {
            router = ASProductDatabase.getDisplayName(mRouter.modelName, mRouter.productId);
            String message = getString(2132020072).replace("%@", router);
            mMsgText.setText(message);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a WiFiRouterMainActivity; any other context throws ClassCastException.
        mActivity = (WiFiRouterMainActivity) context;
    }

    /* QISBaseActivity.WiFiCallback */
    @Override
    public void onConnected() {
        Log.d("AiWizard", "WiFiRouterOptimizingFragment - Callback onConnected");
        mFlagLoseWiFi = false;
        // A different SSID blocks all commit handling in updateUI until the user reconnects to the
        // router.
        if (!mRouter.ssid.equals(mActivity.mCurrentWifiSSID)) {
            Log.d("AiWizard", "WiFiRouterOptimizingFragment - SSID changed!");
            mFlagNotTargetWiFi = true;
            showSnackbar();
        } else {
            Log.d("AiWizard", "WiFiRouterOptimizingFragment - SSID matched!");
            mFlagNotTargetWiFi = false;
            dismissSnackbar();
            // Sign-in is skipped when loginStatus is already 3.
            if (mRouter.loginStatus != 3) {
                // A new sign-in is started only when none is outstanding (null, or state 2 or
                // later); a replaced commit's result is not handled.
                if (mSignInCommit == null || mSignInCommit.state >= 2) {
                    Log.d("AiWizard", "WiFiRouterOptimizingFragment - Try to sign in again!");
                    mRouter.authToken = "";
                    mRouter.authCookie = "";
                    mRouter.authSession = "";
                    mSignInCommit = mRouter.signIn();
                }
            }
        }
    }

    @Override
    public void onConnecting() {
        Log.d("AiWizard", "Callback onConnecting");
    }

    @Override
    public void onDisconnected() {
        Log.d("AiWizard", "Callback onDisconnected");
        mFlagLoseWiFi = true;
    }

    @Override
    public void onWiFiEnable() {}

    @Override
    public void onWiFiDisable() {
        Log.d("AiWizard", "Callback onWiFiEnable");
        mFlagLoseWiFi = true;
    }

    /* Data Engine Callback */
    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long bit) {
            // Returning early leaves every finished commit at state 2, so its result is not lost;
            // it is handled on the first call after the app is back on the router's SSID.
            if (mFlagLoseWiFi || mFlagNotTargetWiFi) {     // Skip updateUI if there is no proper WiFi.
                return false;
            }
            // Each block below flips its commit from 2 to 3 before acting, so a result is handled
            // once even though updateUI runs for every engine update. The blocks form a chain:
            // sign-in, then firmware check trigger, then result polling, then live-update result,
            // then the wait, then topology polling.
            if (mSignInCommit != null && mSignInCommit.state == 2) {
                mSignInCommit.state = 3;
                if (mSignInCommit.result != 1) {
                    Toast.makeText(mActivity, 2132019819, Toast.LENGTH_SHORT).show();
                    mSkipToggle.setVisibility(View.VISIBLE);
                } else {
                    if (mRouter.needToEnableWifi7ConfigAfterQIS) {
                        Log.d("AiWizard", "WiFiRouterOptimizingFragment - mFlagNeedToEnableWifi7ConfigAfterQIS = " + mRouter.needToEnableWifi7ConfigAfterQIS);
                        Log.d("AiWizard", "WiFiRouterOptimizingFragment - mFlagNeedToEnableWifi7ConfigJsonString = " + mRouter.wifi7ConfigJsonString);
                        String wifi7PostString = mRouter.wifi7ConfigJsonString;
                        mRouter.applyWifi7Config(wifi7PostString, "");
                        mRouter.needToEnableWifi7ConfigAfterQIS = false;
                        mRouter.wifi7ConfigJsonString = "";
                    }
                    Log.d("AiWizard", "WiFiRouterOptimizingFragment - mSignInCommit - routerWanLinkInternetStatus : " + mRouter.linkInternetStatus);
                    if (mRouter.linkInternetStatus.equals("2")) {
                        mTriggerCheckCommit = mRouter.triggerFWCheck();
                    } else {
                        Log.d("AiWizard", "WiFiRouterOptimizingFragment - Skip FW checking.");
                        finishFWCheckAndGoNextStage();
                    }
                }
                mSignInCommit = null;
            }
            if (mTriggerCheckCommit != null && mTriggerCheckCommit.state == 2) {
                mTriggerCheckCommit.state = 3;
                if (mTriggerCheckCommit.result == 1) {
                    mDataEngine.currentDevice.sleep(10000);
                    mGetCheckResultCommit = mDataEngine.currentDevice.getFWCheckResult();
                    // mFWTryCount is shared by every stage, so it is reset whenever a new stage
                    // begins.
                    mFWTryCount = 0;
                    mTriggerCheckCommit = null;
                } else {
                    Log.d("k99", "FW check error");
                    if (mFWTryCount < 3 && !mIsTimeout) {
                        Log.d("k99", "FW check again : " + mFWTryCount);
                        mDataEngine.currentDevice.sleep(1000);
                        mTriggerCheckCommit = mDataEngine.currentDevice.triggerFWCheck();
                        mFWTryCount++;
                    } else {
                        finishFWCheckAndGoNextStage();
                        mTriggerCheckCommit = null;
                    }
                }
            }
            if (mGetCheckResultCommit != null && mGetCheckResultCommit.state == 2) {
                mGetCheckResultCommit.state = 3;
                if (mGetCheckResultCommit.result == 1) {
                    String msg = mGetCheckResultCommit.response.toString();
                    handleFWCheckMessage(msg);
                } else {
                    Log.d("k99", "get check result error");
                    if (mFWTryCount < 3 && !mIsTimeout) {
                        Log.d("k99", "FW get check result again : " + mFWTryCount);
                        mDataEngine.currentDevice.sleep(1000);
                        mGetCheckResultCommit = mRouter.getFWCheckResult();
                        mFWTryCount++;
                    } else {
                        finishFWCheckAndGoNextStage();
                        mGetCheckResultCommit = null;
                    }
                }
            }
            if (null != mGetLiveUpdateResultCommit && 2 == mGetLiveUpdateResultCommit.state) {
                mGetLiveUpdateResultCommit.state = 3;
                boolean needJobWhenResultFail = false;
                if (1 == mGetLiveUpdateResultCommit.result) {
                    // A successful result with a null response neither retries nor advances; the
                    // countdown then decides.
                    if (mGetLiveUpdateResultCommit.response != null) {
                        String msg = mGetLiveUpdateResultCommit.response.toString();
                        try {
                            JSONObject jObj = new JSONObject(msg);
                            String flag = jObj.optString("webs_state_flag", "");
                            String level = jObj.optString("webs_state_level", "");
                            String sku = jObj.optString("webs_chg_sku", "");
                            Log.d("AiWizard","WiFiRouterOptimizingFragment - Force Upgrade flag : "+flag);
                            Log.d("AiWizard","WiFiRouterOptimizingFragment - Force Upgrade level : "+level);
                            Log.d("AiWizard", "WiFiRouterOptimizingFragment - changeSkuFlag : " + sku);
                            // webs_state_flag "2", webs_state_level "1" or "2", and webs_chg_sku
                            // "1" each set their own activity flag independently.
                            boolean hasUpdateWan = flag.equals("2");
                            boolean hasLockStatus = level.equals("1") || level.equals("2");
                            boolean hasChangeSku = sku.equals("1");
                            setupFlag(hasUpdateWan, hasChangeSku, hasLockStatus);
                            finishFWCheckAndGoNextStage();
                        } catch (Exception e) {
                            Log.d("AiWizard", "webs_state_flag exception", e);
                            needJobWhenResultFail = true;
                        }
                    }
                } else {
                    Log.d("AiWizard", "get live update result error");
                    needJobWhenResultFail = true;
                }
                // The commit is cleared before the retry check, so a retry replaces it with a
                // fresh request.
                mGetLiveUpdateResultCommit = null;
                if (needJobWhenResultFail) {
                    if (mFWTryCount < 3 && !mIsTimeout) {
                        Log.d("k99", "get live update result again : " + mFWTryCount);
                        mDataEngine.currentDevice.sleep(1000);
                        mGetLiveUpdateResultCommit = mRouter.getLiveUpdateResult();
                        mFWTryCount++;
                    } else {
                        finishFWCheckAndGoNextStage();
                    }
                }
            }
            // The skip button is shown once the prelink wait ends, while topology polling may
            // still run until the timeout.
            if (mWaitCommit != null && mWaitCommit.state == 2) {
                mWaitCommit.state = 3;
                mSkipToggle.setVisibility(View.VISIBLE);
                mGetTopologyCommit = mRouter.setGetTopologyCmdInThread();
            }
            if (mGetTopologyCommit != null && mGetTopologyCommit.state == 2) {
                mGetTopologyCommit.state = 3;
                // The bundle count includes the main router, so a bundle of 3 expects exactly 2
                // entries in reList.
                boolean reCountMatch = (mRouter.nodeList.size() == (mBundleNum - 1));
                // allMatch on an empty stream returns true, so the isEmpty test is what makes an
                // empty reList fail this check.
                boolean allReConnected = !mRouter.nodeList.isEmpty() && mRouter.nodeList.stream().allMatch(node -> node.isOnline);
                boolean mloConnectCheck = true;
                // The MLO condition applies only to QCA/MTK routers with MLO supported and
                // enabled; then every node must report mloStatus "512".
                if (mRouter.mloSupportLevel > 0 && mRouter.mloEnabled && mFlagWaitMoreTimeCase) {
                    if (mRouter.nodeList.isEmpty() || !mRouter.nodeList.stream().allMatch(node -> node.mloStatus.equals("512"))) {
                        mloConnectCheck = false;
                    }
                }
                Log.d("AiWizard", "WiFiRouterOptimizingFragment: Bundle number : " + mBundleNum);
                Log.d("AiWizard", "WiFiRouterOptimizingFragment: RE size : " + mRouter.nodeList.size());
                Log.d("AiWizard", "WiFiRouterOptimizingFragment: reCountMatch : " + reCountMatch);
                Log.d("AiWizard", "WiFiRouterOptimizingFragment: allReConnected : " + allReConnected);
                Log.d("AiWizard", "WiFiRouterOptimizingFragment: mloConnectCheck : " + mloConnectCheck);
                if (reCountMatch && allReConnected && mloConnectCheck) {
                    Log.d("AiWizard", "WiFiRouterOptimizingFragment - mGetTopologyCommit - RE all OK! Go final!");
                    runEndingAnimation();
                } else {
                    // Topology is polled every 3 s until it passes or the countdown sets
                    // mIsTimeout. After a timeout no further request is made, and the timer's
                    // onFinish moves on to the next page.
                    if (!mIsTimeout) {
                        // Go around
                        mRouter.sleep(3000);
                        mGetTopologyCommit = mRouter.setGetTopologyCmdInThread();
                    }
                }
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131559018, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown keys are cleared when the fragment is destroyed, as well as after
        // finish().
        resetSharedPreferences();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops onTick and onFinish from touching views that no longer exist.
        if (mTimer != null) {
            mFlagTimerRunning = false;
            mTimer.cancel();
            mTimer = null;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        dismissSnackbar();
        mActivity.removeWiFiStateChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Engine callbacks are handled only while resumed. Results that arrive in between stay at
        // state 2 until onResume registers the callback again.
        mDataEngine.removeCallback(mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDataEngine.addCallback(mCallback);
        // A countdown that ended while paused finishes here instead of in onFinish.
        if (mIsTimeout) {
            finish();
        } else {
            // The bar is resynced because onTick skips setProgress while not resumed.
            if (mTimer != null) {
                mPB.setProgress(mProgress, true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The end time is saved as absolute wall-clock time so the remaining time can be
        // recomputed after recreation.
        outState.putBoolean("timer_running", mFlagTimerRunning);
        outState.putLong("countdown_timer_left_time", mTimeLeftInMillis);
        outState.putLong("end_time", mEndTime);
        outState.putBoolean("has_account_binding_feature", mFlagHasAccountBindingFeature);
        Log.d("AiWizard", "WiFiRouterOptimizingFragment - onSaveInstanceState mTimeLeftInMillis : " + mTimeLeftInMillis);
        Log.d("k99", "onSaveInstanceState mEndTime : " + mEndTime);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();
        // The account binding flag is turned on only for business routers with accountBindingLevel
        // 2 or higher; finish() may still clear it later.
        if (mActivity.isBusinessRouter && mRouter.accountBindingLevel >= 2 && EulaUtil.hasAppPpValueByCurrentENV(AiHomeEngine.getInstance())) {
            mFlagHasAccountBindingFeature = true;
        }
        Log.d("AiWizard","WiFiRouterOptimizingFragment - onViewCreated - mFlagHasAccountBindingFeature : "+mFlagHasAccountBindingFeature);
        mFlagWaitMoreTimeCase = mRouter.isQcaPlatform || mRouter.isMtkPlatform;
        ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        // mBundleNum is read only with prelink, and it is used only by the topology check, which
        // runs only then.
        mHasPrelink = profile.isPrelinkFeature();
        if (mHasPrelink) {
            mBundleNum = profile.getBundleNum();
        }
        mPB = view.findViewById(R.id.progressBar);
        mPB.setMax(100);
        mMsgText = view.findViewById(R.id.message);
        mSkipToggle = view.findViewById(R.id.skip_toggle);
        // Skip jumps straight to finish(), whatever stage the chain is in.
        mSkipToggle.setOnClickListener(v -> finish());
        mIsTimeout = false;
        // Sign-in starts the commit chain that updateUI drives.
        mSignInCommit = mRouter.signIn();
        mProgress = 0;
        mPB.setProgress(0);
        // Setting step 1 here ensures the ending animation always has a step of at least 1.
        updateStepAndMessage(1);
        mTimeTotalInMillis = COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS;
        if (mFlagWaitMoreTimeCase && mHasPrelink) {
            Log.d("AiWizard", "WiFiRouterOptimizingFragment: Add 1 minute for QCA/MTK WiFi router with prelink feature.");
            // 120000 + 75000 = 195000 ms in total for QCA/MTK routers with prelink.
            mTimeTotalInMillis += 75000;
        }
        // mEndTime is set before the timer starts so a save or pause right away still has a
        // deadline.
        mEndTime = System.currentTimeMillis() + mTimeTotalInMillis;
        startTimer(mTimeTotalInMillis);
        Log.d("AiWizard", "WiFiRouterOptimizingFragment - First start timer! mEndTime : " + mEndTime);
        // The listener is removed in onDestroyView, so Wi-Fi callbacks reach only a live view.
        mActivity.addWiFiStateChangeListener(this);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mFlagTimerRunning = savedInstanceState.getBoolean("timer_running");
            mTimeLeftInMillis = savedInstanceState.getLong("countdown_timer_left_time");
            mEndTime = savedInstanceState.getLong("end_time");
            mFlagHasAccountBindingFeature = savedInstanceState.getBoolean("has_account_binding_feature");
            Log.d("k99", "onViewStateRestored mTimeLeftInMillis : " + mTimeLeftInMillis);
            Log.d("k99", "onViewStateRestored mEndTime : " + mEndTime);
            if (mFlagTimerRunning) {
                // mEndTime is absolute wall-clock time, so the time spent while the view was gone
                // is subtracted here.
                mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
                Log.d("k99", "onViewStateRestored real mTimeLeftInMillis : " + mTimeLeftInMillis);
                if (mTimeLeftInMillis > 0) {
                    double leftPresent;
                    // Same computation as resumeTimer: with 30000 ms left, 30000 / 120000 = 0.25,
                    // so progress restarts at 75.
                    leftPresent = (double) mTimeLeftInMillis / (double) COUNTDOWN_TIMER_TOTAL_TIME_IN_MILLIS;
                    Log.d("k99", "onViewStateRestored leftPresent : " + leftPresent);
                    mProgress = (int) Math.round((1 - leftPresent) * 100);
                    Log.d("k99", "onViewStateRestored real mProgress : " + mProgress);
                    startTimer(mTimeLeftInMillis);
                } else {
                    Log.d("k99", "onViewStateRestored timeout!");
                    mFlagTimerRunning = false;
                    mIsTimeout = true;
                    // The deadline has already passed. Setting the progress to 95 and mIsTimeout
                    // lets onResume call finish().
                    mProgress = 95;
                    updateStepAndMessage(4);
                    mPB.setProgress(mProgress, true);
                }
            }
        }
    }
}
