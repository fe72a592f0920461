package com.valvibex.aiwizard.prelink;

import com.valvibex.aiwizard.R;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.teltario.engine.ASBluetoothDevice;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;

import java.util.List;

import org.json.JSONObject;

public class PrelinkBLELoadingFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    // for progress bar
    private ProgressBar mPB;
    private int mProgress;
    private TextView mMsg;
    private int mStep = 0;
    private boolean mIsTimeout;

    private AiHomeEngine mDataEngine;
    private ASCommit mBLEScanCommit;
    private ASCommit mConnectCommit;
    private ASCommit mDetectCommit;
    private PrelinkMainActivity mActivity;
    private PrelinkUtils mPrelinkUtils;

    private String mRealModelName;
    private String mModelName;
    private int mBundleNum;
    private int mSectionNumber;
    private String mTargetBundleKey;
    private int mBLEDiscoverCount;

    private CountDownTimer mTimer;

    public PrelinkBLELoadingFragment() {
    }

    public static PrelinkBLELoadingFragment newInstance(int sectionNumber, String targetBundleKey) {

        PrelinkBLELoadingFragment fragment = new PrelinkBLELoadingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString("target_bundle_key", targetBundleKey);
        fragment.setArguments(args);
        return fragment;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /*
     * Deprecated in API 23
     * Use the new onAttach(Context) callback instead
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected void onAttachToContext(Context context) {
        // The host must be a PrelinkMainActivity; any other context throws ClassCastException
        // here.
        mActivity = (PrelinkMainActivity) context;
    }

    /*
    Called when the fragment is no longer attached to its activity. This is called after onDestroy().
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /*
    Called when the fragment is no longer resumed. This is generally tied to Activity.onPause of the containing Activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Callbacks stop while paused, but commit states are kept. A result that completes while
        // paused is therefore acted on at the next updateUI after onResume.
        mDataEngine.removeCallback(mCallback);
    }

    /*
    Called when the fragment is visible to the user and actively running.
    This is generally tied to Activity.onResume() of the containing Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        mDataEngine.addCallback(mCallback);
        // This covers a timeout whose onFinish ran while the fragment was not resumed.
        if (mIsTimeout) {
            mActivity.goNextFragment(PrelinkGuideBLEConnectionFragment.newInstance(1), PrelinkGuideBLEConnectionFragment.class.getName());
        }
    }

    /*
    Called to do initial creation of a fragment. This is called after onAttach(Activity) and before onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mTargetBundleKey = getArguments().getString("target_bundle_key", "");
        this.mDataEngine = AiHomeEngine.getInstance();
        this.mPrelinkUtils = PrelinkUtils.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
       Called when the view previously created by onCreateView(LayoutInflater, ViewGroup, Bundle) has been detached from the fragment.
    */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled so later ticks cannot touch the views that have just been
        // released.
        if (this.mTimer != null) {
            this.mTimer.cancel();
            this.mTimer = null;
        }
    }

    /*
    Called to have the fragment instantiate its user interface view.
    This is optional, and non-graphical fragments can return null (which is the default implementation).
    This will be called between onCreate(Bundle) and onActivityCreated(Bundle).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_prelink_ble_loading, container, false);

        // Flag 1 stays set for the whole loading flow. goNextPage clears it only on the path to
        // the welcome page.
        mActivity.setFlag(1);

        mRealModelName = mActivity.getModelName();
        mBundleNum = mActivity.getBundleNum();
        mModelName = ASProductDatabase.getDisplayName(mRealModelName, "");
        String prelinkSyncLoading = getString(R.string.prelink_sync_loading).replace("%@", mModelName);

        TextView connectTw = rootView.findViewById(R.id.fragment_top_bar_description);
        connectTw.setText(prelinkSyncLoading);

        mMsg = rootView.findViewById(R.id.fragment_prelink_ble_loading_message);

        mPB = rootView.findViewById(R.id.fragment_prelink_ble_loading_progress);
        mProgress = 0;
        mPB.setProgress(0);
        mPB.setMax(100);

        mStep = 1;
        updateMessage(1);

        mIsTimeout = false;
        // The timer runs 90000 ms and ticks every 4500 ms, so there are about 20 ticks of +5 each,
        // which ends near 100. The bar is set before the increment, so it always shows the
        // previous tick's value.
        mTimer = new CountDownTimer(90000, 4500) {
            public void onTick(long millisUntilFinished) {
                Log.d("k99", "PrelinkBLELoadingFragment onTick Step : " + mStep);
                if (isResumed()) {
                    mPB.setProgress(mProgress, true);
                }
                mProgress += 5;

                // These exact equality checks hold only while mProgress starts at 0 and moves in
                // steps of 5. It reaches 30 on the sixth tick and 60 on the twelfth.
                if (mProgress == 30) {
                    mStep = 2;
                    updateMessage(mStep);
                } else if (mProgress == 60) {
                    mStep = 3;
                    updateMessage(mStep);
                }
            }
            public void onFinish() {
                Log.d("k99", "PrelinkBLELoading timeout");
                // Nulling the commits makes mCallback ignore any scan, connect or detect result
                // that arrives after the timeout.
                mIsTimeout = true;
                mBLEScanCommit = null;
                mConnectCommit = null;
                mDetectCommit = null;
                // If the timeout fires while the fragment is paused, no page change happens here.
                // onResume sees mIsTimeout and navigates instead.
                if (isResumed()) {
                    mActivity.goNextFragment(PrelinkGuideBLEConnectionFragment.newInstance(1), PrelinkGuideBLEConnectionFragment.class.getName());
                }
            }
        }.start();

        if (mActivity.getFlagBLEScan()) {
            Log.d("k99", "PrelinkBLELoading scanning");
            mActivity.checkNecessarySettings();
            mBLEDiscoverCount = 1;
            mBLEScanCommit = (ASCommit) mDataEngine.actionCommits.get(AiHomeEngine.Action.BleDiscoverWithUUID);
        } else {
            // No scan is pending on this path, so the grouped data is used after 5000 ms. The
            // activity check is there because the fragment may be detached by then, which sets
            // mActivity to null.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                        handleBLEData(mTargetBundleKey);
                    }
                }
            }, 5000);
        }

        /* Set picture */
        ImageView zenWiFiImgView = rootView.findViewById(R.id.loading_img_frame);
        int imgId = Utils.getZenWiFiProductDrawableId(mRealModelName, mBundleNum, "");
        zenWiFiImgView.setImageResource(imgId);

        return rootView;
    }

    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        public boolean updateUI(long j) {

            // Each commit's state is moved from 2 to 3 or set to null once handled. Because
            // updateUI can run many times, this keeps every completion from being handled twice.
            if (mBLEScanCommit != null && mBLEScanCommit.state == 2) {
                mBLEScanCommit.state = 3;
                Log.d("k99", "mBLEDiscoverCount : " + mBLEDiscoverCount);
                // The commit taken in onCreateView counts as attempt 1, so the scan runs three
                // times in total before the devices are grouped.
                if (mBLEDiscoverCount < 3) {
                    mBLEScanCommit = mDataEngine.bleDiscoverWithUuid(3, false, mPrelinkUtils.getPrelinkUUIDStrings());
                    mBLEDiscoverCount++;
                } else {
                    mActivity.setFlagBLEScan(false);
                    for (ASBluetoothDevice device : mDataEngine.bluetoothDevices) {
                        mPrelinkUtils.groupBLEDevices(device);
                    }
                    handleBLEData(mTargetBundleKey);
                }
            }

            if (mConnectCommit != null && mConnectCommit.state == 2) {
                mConnectCommit.state = 3;
                // Any result other than 1 sends the user to the BLE connection guide.
                if (mConnectCommit.result != 1) {
                    mActivity.goNextFragment(PrelinkGuideBLEConnectionFragment.newInstance(1), PrelinkGuideBLEConnectionFragment.class.getName());
                } else {
                    ASBluetoothDevice device = mActivity.getTargetBLEDevice();
                    List<ASBluetoothDevice> list = PrelinkUtils.getInstance().getBLEDeviceList(device.bundleKey);

                    if (list != null) {
                        Log.d("k99", "List size : " + list.size());
                        // The group map is cleared only after the target's device list has been
                        // read from it.
                        PrelinkUtils.getInstance().clearBLEGroupMap();

                        if (mRealModelName.contains("XT8") || mRealModelName.contains("CT8")) { // XT8 or CT8
                            mActivity.initBLEItemArray(list);
                        }
                        // The WAN status request begins the final stage, which is handled in the
                        // mDetectCommit block below.
                        mDetectCommit = mDataEngine.requestBleWanStatus(null);
                    } else {
                        Log.d("AiWizard", "PrelinkBLELoadingFragment List null  ");
                        Toast.makeText(mActivity,R.string.connection_failed,Toast.LENGTH_SHORT).show();
                        mActivity.onBackPressed();
                    }

                }
            }

            if (mDetectCommit != null && mDetectCommit.state == 2) {
                mDetectCommit = null;
                // The timer is cancelled first so its onFinish cannot jump to the timeout page
                // while the closing animation plays.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                if (mStep == 1) {
                    Animator pBar1 = ObjectAnimator.ofInt(mPB, "progress", mPB.getProgress(), 60);
                    pBar1.addListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animation) {
                            mStep = 2;
                            updateMessage(mStep);
                        }

                        public void onAnimationEnd(Animator animation) {
                        }

                        public void onAnimationCancel(Animator animation) {
                        }

                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

                    Animator pBar2 = ObjectAnimator.ofInt(mPB, "progress", 60, 100);
                    pBar2.addListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animation) {
                            mStep = 3;
                            updateMessage(mStep);
                        }

                        public void onAnimationEnd(Animator animation) {
                            goNextPage();
                        }

                        public void onAnimationCancel(Animator animation) {
                        }

                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

                    AnimatorSet set = new AnimatorSet();
                    set.playSequentially(pBar1, pBar2);
                    // AnimatorSet.setDuration applies to each child, so the two stages run 10000
                    // ms each, one after the other.
                    set.setDuration(10000).start();
                } else if (mStep >= 2) {
                    Animator pBar1 = ObjectAnimator.ofInt(mPB, "progress", mPB.getProgress(), 100);
                    pBar1.addListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animation) {
                            mStep = 3;
                            updateMessage(mStep);
                        }

                        public void onAnimationEnd(Animator animation) {
                            goNextPage();
                        }

                        public void onAnimationCancel(Animator animation) {
                        }

                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    // From step 2 or later only one stage is left, so it runs once over 5000 ms.
                    pBar1.setDuration(5000).start();
                }
            }
            return true;
        }
    };

    private void updateMessage(int step) {
        Log.d("k99", "PrelinkBLELoading updateMessage step: " + step);
        if (step == 1) {
            String prelinkSyncLoading = getString(R.string.prelink_sync_loading_searching).replace("%@", mModelName);
            mMsg.setText(prelinkSyncLoading);
        } else if (step == 2) {
            mMsg.setText(R.string.prelink_sync_loading_tunnel);
        } else {
            String prelinkSyncLoading = getString(R.string.prelink_sync_loading_connecting).replace("%@", mModelName);
            mMsg.setText(prelinkSyncLoading);
        }
    }

    private void goNextPage() {
        // XT8 and CT8 show the placement guide only for a single bundled device. XD4 shows it
        // whenever the guide has not yet been read.
        if (mRealModelName.contains("XT8") || mRealModelName.contains("CT8")) { // XT8 or CT8
            PrelinkMainActivity.BLEDevice[] item = mActivity.getBLEItemArray();
            PrelinkMainActivity.BLEDevice device1 = item[0];
            if (item.length == 1 && device1.bleDevice.bundleNum > 1) {
                //goto fragmentPrelinkGuidePlace
                boolean mFlagLocationGuideRead = mActivity.getFlagLocationGuideRead();
                Log.d("k99", "mFlagLocationGuideRead : " + mFlagLocationGuideRead);
                if (!mFlagLocationGuideRead) {
                    mActivity.goNextFragment(PrelinkGuidePlaceFragment.newInstance(1), PrelinkGuidePlaceFragment.class.getName());
                    return;
                }
            }
        } else if (mRealModelName.contains("XD4")) { //Prelink XD4
            boolean mFlagLocationGuideRead = mActivity.getFlagLocationGuideRead();
            Log.d("k99", "mFlagLocationGuideRead : " + mFlagLocationGuideRead);
            if (!mFlagLocationGuideRead) {
                mActivity.goNextFragment(PrelinkGuidePlaceFragment.newInstance(1), PrelinkGuidePlaceFragment.class.getName());
                return;
            }
        }

        // Flag 1 is cleared only here, just before moving to the welcome page.
        mActivity.disableFlag(1);
        mActivity.goNextFragment(PrelinkWelcomeFragment.newInstance(1), PrelinkWelcomeFragment.class.getName());
    }

    public void handleBLEData(String bundleKey) {

        Log.i("AiWizard", "PrelinkBLELoadingFragment handleBLEData");

        List<ASBluetoothDevice> list = mPrelinkUtils.getBLEDeviceList(bundleKey);
        Log.d("k99", "handleBLEData group size : " + mPrelinkUtils.getBLEGroupSize());
        // When the requested bundle key has no devices, the strongest group is used instead. Only
        // when that is empty too does the user get the error toast and go back.
        if (list == null || list.isEmpty()) {
            bundleKey = mPrelinkUtils.getTheStrongestGroupBundleKey();
            list = mPrelinkUtils.getBLEDeviceList(bundleKey);
        }

        Log.d("k99", "handleBLEData key : " + bundleKey);

        if (list != null && !list.isEmpty()) {
            Log.d("k99", "List size : " + list.size());
            ASBluetoothDevice device = (ASBluetoothDevice)list.get(0);

            if (device.bundleNum > 1) { // bundle mode

                Log.i("AiWizard", "PrelinkBLELoadingFragment handleBLEData bundleNum=" + device.bundleNum);
                // The code is 100 × bundleNum, plus 20 when the group holds two or more devices or
                // 10 when it holds one, plus 1 when the first device's cableType is "1". For
                // example, bundleNum 2 with two devices and cableType "1" gives 221, and a single
                // device with bundleNum 3 and another cableType gives 310.
                int addResult = 100 * device.bundleNum;

                if (list.size() > 1) { // more than one device in the group

                    Log.i("AiWizard", "PrelinkBLELoadingFragment handleBLEData find bundle CAP and RE");

                    addResult += 20;
                    ASBluetoothDevice device1 = (ASBluetoothDevice)list.get(0);
                    Log.d("k99", "PrelinkMainActivity device1 address: " + device1.address);
                    Log.d("k99", "PrelinkMainActivity device1 wan state: " + device1.wanState);

                    ASBluetoothDevice device2 = (ASBluetoothDevice)list.get(1);
                    Log.d("k99", "PrelinkMainActivity device2 address: " + device2.address);
                    Log.d("k99", "PrelinkMainActivity device2 wan state: " + device2.wanState);

                    // Both "0" and the mixed case that falls through below lead to the same
                    // connect-router page. Only a "2" on one or both devices changes the route.
                    if (device1.wanState.equalsIgnoreCase("0") && device2.wanState.equalsIgnoreCase("0")) {

                        if (device1.cableType.equalsIgnoreCase("1")) {
                            addResult += 1;
                        }

                        mActivity.goNextFragment(PrelinkGuideConnectRouterFragment.newInstance(addResult), PrelinkGuideConnectRouterFragment.class.getName());
                        return;
                    } else if (device1.wanState.equalsIgnoreCase("2") && device2.wanState.equalsIgnoreCase("2")) {
                        // go to page remove one cable
                        mActivity.goNextFragment(PrelinkGuideRemoveOneCableFragment.newInstance(1), PrelinkGuideRemoveOneCableFragment.class.getName());
                        return;

                    } else if (device1.wanState.equalsIgnoreCase("2")) {
                        mActivity.setTargetBLEDevice(device1);
                        triggerConnectBLE(device1);
                        return;
                    } else if (device2.wanState.equalsIgnoreCase("2")) {
                        mActivity.setTargetBLEDevice(device2);
                        triggerConnectBLE(device2);
                        return;
                    }

                    if (device1.cableType.equalsIgnoreCase("1")) {
                        addResult += 1;
                    }

                    mActivity.goNextFragment(PrelinkGuideConnectRouterFragment.newInstance(addResult), PrelinkGuideConnectRouterFragment.class.getName());
                } else {

                    Log.i("AiWizard", "PrelinkBLELoadingFragment handleBLEData find bundle CAP only");

                    addResult += 10;

                    ASBluetoothDevice device1 = (ASBluetoothDevice)list.get(0);
                    Log.d("k99", "PrelinkMainActivity device address: " + device1.address);
                    Log.d("k99", "PrelinkMainActivity device wan state: " + device1.wanState);
                    Log.i("AiWizard", "PrelinkBLELoadingFragment handleBLEData address=" + device1.address);
                    Log.i("AiWizard", "PrelinkBLELoadingFragment handleBLEData wanState=" + device1.wanState);

                    if (device1.wanState.equalsIgnoreCase("2")) {
                        Log.i("AiWizard", "PrelinkBLELoadingFragment handleBLEData triggerConnectBLE");
                        mActivity.setTargetBLEDevice(device1);
                        triggerConnectBLE(device1);
                        return;
                    }

                    if (device1.cableType.equalsIgnoreCase("1")) {
                        addResult += 1;
                    }

                    Log.i("AiWizard", "PrelinkBLELoadingFragment handleBLEData go to guide connect wan page");
                    mActivity.goNextFragment(PrelinkGuideConnectRouterFragment.newInstance(addResult), PrelinkGuideConnectRouterFragment.class.getName());
                }
            } else { // one pack case
                Log.i("AiWizard", "PrelinkBLELoadingFragment handleBLEData One pack case");

                int addResult = 100 * device.bundleNum;
                addResult += 10;

                ASBluetoothDevice device1 = (ASBluetoothDevice)list.get(0);
                Log.d("k99", "PrelinkMainActivity device address: " + device1.address);
                Log.d("k99", "PrelinkMainActivity device wan state: " + device1.wanState);

                if (device1.wanState.equalsIgnoreCase("2")) {
                    mActivity.setTargetBLEDevice(device1);
                    triggerConnectBLE(device1);
                    return;
                }

                if (device1.cableType.equalsIgnoreCase("1")) {
                    addResult += 1;
                }

                mActivity.goNextFragment(PrelinkGuideConnectRouterFragment.newInstance(addResult), PrelinkGuideConnectRouterFragment.class.getName());
            }
        } else {
            Log.d("k99", "List data error");
            Toast.makeText(mActivity, R.string.error_invalid_config_param, Toast.LENGTH_LONG).show();
            mActivity.onBackPressed();
        }
    }

    public void triggerConnectBLE(ASBluetoothDevice device) {
        try {
            JSONObject param = new JSONObject();
            param.put("targetMacAddress", device.address);

            // If building the parameter throws, mConnectCommit keeps its old value and only the
            // timer ends the wait.
            this.mConnectCommit = this.mDataEngine.connectBle(param);
        } catch (Exception e) {
            Log.d("k99", "BLE connect exception. " + device.address);
        }
    }
}
