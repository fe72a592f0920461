package com.valvibex.aiwizard.prelink;

import com.valvibex.aiwizard.R;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.engine.ASBluetoothDevice;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;
import com.valvibex.aiwizard.Common.Utils;

/**
 * Setup progress screen shown while the router applies the BLE-sent settings. The host must be a
 * PrelinkMainActivity, because every step casts mActivity to it.
 */
public class PrelinkSettingUpFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    private int mSectionNumber;

    private ProgressBar mPB;
    private int mProgress;
    private CountDownTimer mTimer;

    private AiHomeEngine mDataEngine;

    private FragmentActivity mActivity;

    private NetworkUtils mNetworkUtil;
    private int mTargetNetworkID = -1;
    private int mTryWiFiCount = 0;

    private boolean mFlagAutoConnectWiFi = false;

    private boolean mIsTimeout;

    private ASCommit mSleepCommit;

    /**
     * Polls the target Wi-Fi every 4 s after the first check. Once the timer has run out, the next
     * check picks the next screen from the connection state alone.
     */
    private Runnable mCheckWiFiIsOKRunnable = new Runnable() {
        @Override
        public void run() {
            boolean connectOK = mNetworkUtil.isConnectedTo(mTargetNetworkID);

            if (mIsTimeout) {
                if (connectOK) {
                    ((PrelinkMainActivity)mActivity).goNextFragment(
                            PrelinkOptimizingFragment.newInstance(1),
                            PrelinkOptimizingFragment.class.getName());
                } else {
                    ((PrelinkMainActivity)mActivity).goNextFragment(
                            PrelinkGuideWiFiConnectFragment.newInstance(1),
                            PrelinkGuideWiFiConnectFragment.class.getName());
                }

                //init
                mTryWiFiCount = 0;
                mFlagAutoConnectWiFi = false;
                return;
            }

            // Counts successful checks in total. A failed check does not reset the count, so the
            // checks need not be in a row.
            if (connectOK) {
                mTryWiFiCount++;
                Log.d("k99", "Runnable try Wifi connection OK count : " + mTryWiFiCount);
            }

            // At least four successful checks are needed before moving on. The timer is stopped
            // first so it cannot keep advancing the bar under the 5 s fill animation.
            if (connectOK && mTryWiFiCount > 3) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }

                ObjectAnimator animation =
                        ObjectAnimator.ofInt(mPB, "progress", mPB.getProgress(), 100);
                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // not in use
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ((PrelinkMainActivity)mActivity).goNextFragment(
                                PrelinkOptimizingFragment.newInstance(1),
                                PrelinkOptimizingFragment.class.getName());

                        //init
                        mTryWiFiCount = 0;
                        mFlagAutoConnectWiFi = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // not in use
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // not in use
                    }
                });
                animation.setDuration(5000);
                animation.start();
            } else {
                // Reposted on the engine handler, so onPause's removeCallbacksAndMessages(null)
                // stops this loop.
                mDataEngine.handler.postDelayed(mCheckWiFiIsOKRunnable, 4000);
            }
        }
    };

    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        // Runs on every engine update. Setting state from 2 to 3 marks a finished commit as
        // handled, so later updates do not act on it again.
        public boolean updateUI(long parameter) {
            ASCommit commit = mDataEngine.actionCommits.get(AiHomeEngine.Action.BleSetup);
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                // Any result other than 1 sends the user back to the BLE connection guide.
                if (commit.result == 1) {
                    String wifiNameStr = ((PrelinkMainActivity)mActivity).getSetupData("wifiName");
                    String wifiPwdStr = ((PrelinkMainActivity)mActivity).getSetupData("wifiPassword");
                    String usernameStr = ((PrelinkMainActivity)mActivity).getSetupData("username");
                    String passwordStr = ((PrelinkMainActivity)mActivity).getSetupData("password");

                    // BLE query OK, try connect WiFi
                    ASDevice currentDevice=mDataEngine.getOrCreateDevice(mDataEngine.setupDeviceKey);
                    // Rebuilds the device record as a new local router reached over plain http at
                    // the fixed address and port set below.
                    currentDevice.resetInfo();
                    currentDevice.resetStatus();
                    currentDevice.type = "Router";
                    currentDevice.modelName = "";
                    currentDevice.firmwareVersion = "";
                    currentDevice.productId = "";
                    currentDevice.ssid= wifiNameStr;
                    currentDevice.ipAddress = "192.168.50.1";
                    currentDevice.port = 80;
                    currentDevice.protocol = "http";
                    currentDevice.username = usernameStr;
                    currentDevice.setPassword(passwordStr);

                    currentDevice.connectAddress = currentDevice.ipAddress;
                    currentDevice.connectPort = currentDevice.port;
                    currentDevice.connectMode = 0;
                    currentDevice.isRemote = false;
                    currentDevice.isNewSetup=true;
                    currentDevice.isOnline = true;
                    currentDevice.isLocalAccess = true;
                    currentDevice.isDdns = false;
                    currentDevice.autoLogin = true;
                    currentDevice.isShared = false;
                    currentDevice.isGuestAccount = false;
                    currentDevice.isDemo = false;
                    currentDevice.statusCode = "101";
                    currentDevice.updateTime = System.currentTimeMillis();
                    if (mDataEngine.setupName.length() == 0) {
                        String defaultName = mDataEngine.defaultSetupName;
                    }
                    currentDevice.alias="";
                    currentDevice.token="";
                    // Removing before adding keeps this object in the list once, even when
                    // getOrCreateDevice returned an existing entry.
                    mDataEngine.devices.remove(currentDevice);
                    mDataEngine.devices.add(currentDevice);
                    mDataEngine.currentDevice = currentDevice;
                    mDataEngine.saveRouterList();

                    mTargetNetworkID = mNetworkUtil.ensureNetwork(wifiNameStr, wifiPwdStr);

                    //Wait router reboot after BLE query, try 10 seconds
                    Log.d("k99", "Target network ID : " + mTargetNetworkID);
                    // If the network could not be added, a 90 s sleep commit waits instead. When
                    // it completes, the block below shows the manual Wi-Fi guide.
                    if (mTargetNetworkID == -1) {
                        mSleepCommit = mDataEngine.currentDevice.sleep(90*1000);
                    } else {
                        // The flag lets onResume restart polling after onPause has cleared the
                        // handler.
                        mFlagAutoConnectWiFi = true;
                        mDataEngine.handler.postDelayed(mCheckWiFiIsOKRunnable, 10000);
                    }

                } else {
                    ((PrelinkMainActivity)mActivity).goNextFragment(
                            PrelinkGuideBLEConnectionFragment.newInstance(1),
                            PrelinkGuideBLEConnectionFragment.class.getName());
                }
            }

            if (mSleepCommit != null && mSleepCommit.state == 2) {
                mSleepCommit.state = 3;

                ObjectAnimator animation =
                        ObjectAnimator.ofInt(mPB, "progress", mPB.getProgress(), 100);
                animation.setDuration(500);
                animation.start();

                ((PrelinkMainActivity) mActivity).goNextFragment(
                        PrelinkGuideWiFiConnectFragment.newInstance(1),
                        PrelinkGuideWiFiConnectFragment.class.getName());
            }

            return true;
        }
    };

    public PrelinkSettingUpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * onCreate reads mActivity, so it relies on attach happening before create.
     */
    protected void onAttachToContext(Context context) {
        mActivity = (FragmentActivity)context;
    }

    public static PrelinkSettingUpFragment newInstance(int sectionNumber) {
        PrelinkSettingUpFragment fragment = new PrelinkSettingUpFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
        mNetworkUtil = NetworkUtils.getInstance(mActivity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_prelink_setting_up, container, false);

        mPB = view.findViewById(R.id.pb);
        mPB.setProgress(0);
        mProgress=0;
        mPB.setMax(100);
        // 180000 ms with a 9000 ms tick gives about 20 ticks. At +5 per tick the bar reaches
        // roughly 100 when time runs out.
        mTimer=new CountDownTimer(15*12*1000, 9*1000) {
            public void onTick(long millisUntilFinished) {
                // The bar is only redrawn while resumed, but mProgress keeps advancing so the bar
                // catches up on resume.
                if (isResumed()) {
                    mPB.setProgress(mProgress, true);
                }
                mProgress+=5;
            }

            // This only sets the flag. The screen changes only if the Wi-Fi poll is running and
            // sees it on its next check.
            public void onFinish() {
                Log.d("k99","PrelinkSettingUp timeout");
                mIsTimeout = true;
            }
        }.start();

        ASBluetoothDevice currentBLEDevice = ((PrelinkMainActivity)mActivity).getTargetBLEDevice();
        String modelName;
        if (currentBLEDevice != null) {
            modelName = currentBLEDevice.modelName;
        } else {
            modelName = ((PrelinkMainActivity)mActivity).getModelName();
        }

        int currentNodeType = ((PrelinkMainActivity)mActivity).getBundleNum();

        ImageView productImageView =  view.findViewById(R.id.imageView_product);
        int productResourceId = Utils.getZenWiFiProductDrawableId(
                modelName, currentNodeType, mDataEngine.productStyle );

        productImageView.setImageResource(productResourceId);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops ticks that would touch mPB after its view is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears every pending message on the shared engine handler, not only this fragment's, so
        // nothing runs against mActivity while paused or detached.
        mDataEngine.removeCallback(mCallback);
        mDataEngine.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDataEngine.addCallback(mCallback);

        // Shows progress that built up while not resumed.
        if (!mIsTimeout && mTimer != null) {
            mPB.setProgress(mProgress, true);
        }

        if (mFlagAutoConnectWiFi) {
            mDataEngine.handler.postDelayed(mCheckWiFiIsOKRunnable, 100);
        }
    }

}
