package com.valvibex.aiwizard.prelink;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.engine.ASBluetoothDevice;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;
import com.valvibex.aiwizard.Common.Utils;

import org.json.JSONObject;

/**
 * Runs the forced firmware upgrade in stages: poll upgrade status, rediscover the device, then
 * sign in. A 5-minute countdown bounds the whole flow, and every outcome ends in finish().
 */
public class PrelinkForceUpdatingFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private int mSectionNumber;
    private TextView mMainTitle;
    private TextView mMsg;
    private ProgressBar mPB;
    private CountDownTimer mTimer;
    private int mProgress = 0;
    private boolean mIsTimeout;
    private boolean mFlagCheckWiFi;
    private AiHomeEngine mDataEngine;
    private FragmentActivity mActivity;
    private int currentNetworkId = -1;

    /**
     * Reposts itself every 4s until the countdown ends. onPause removes it, and onResume posts it
     * again when mFlagCheckWiFi is set.
     */
    private Runnable mCheckWiFiIsOKRunnable = new Runnable(){
        public void run(){
            if(!mIsTimeout){
                // The reconnect call is made while the log message is built, so removing this log
                // line also removes the reconnect attempt.
                Log.d("AiWizard", "PrelinkForceUpdatingFragment check wifi connection : " + NetworkUtils.getInstance(mActivity.getApplicationContext()).connectToNetwork(currentNetworkId));
                mDataEngine.handler.postDelayed(this, 4000);
            }
        }
    };

    private ASCommit mDiscoverSelfCommit;
    private ASCommit mSignInCommit;

    /**
     * Registered only between onResume and onPause. Each response is handled once because its
     * state moves from 2 to 3. A response that arrives while paused stays at 2 and is handled
     * after resume.
     */
    private AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long now) {
            // commit state 2: response arrived, 3: response handled
            ASCommit c = (ASCommit) mDataEngine.currentDevice.commitMap.get(ASDevice.Action.DoHiveFirmwareUpgrade);
            // Status polling starts whatever the upgrade request returned; the result is only
            // logged.
            if (c != null && c.state == 2){
                c.state = 3;
                mDataEngine.currentDevice.setCommitDelay(3000);//3s
                mDataEngine.currentDevice.getHiveFirmwareUpgradeStatus();
                if (c.result != 1) {
                    Log.d("AiWizard", "Do FW upgrade failed");
                } else
                    Log.d("AiWizard", "Do FW upgrade success");
            }
            ASCommit f = (ASCommit) mDataEngine.currentDevice.commitMap.get(ASDevice.Action.GetHiveFirmwareUpgradeStatus);
            if(f != null && f.state == 2){
                f.state = 3;
                // A failed status read takes the same path as status 10: rediscover after 30s and
                // start the Wi-Fi checks after 20s.
                if (f.result != 1){
                    mDataEngine.currentDevice.setCommitDelay(30000);//30s
                    mDiscoverSelfCommit = mDataEngine.currentDevice.discoverSelf();
                    mFlagCheckWiFi = true;
                    mDataEngine.handler.postDelayed(mCheckWiFiIsOKRunnable, 20000);
                }else {
                    // Parsed one second later on the engine handler, not inside updateUI.
                    final String jsonString = f.response.toString();
                    mDataEngine.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleFWUpgradeMessage(jsonString);
                        }
                    }, 1000);
                }
            }
            // On a retry the field gets a new commit, so a commit that was already handled is not
            // checked again. Retries run every 8s until timeout, then the flow fails.
            if(mDiscoverSelfCommit !=null && mDiscoverSelfCommit.state == 2){
                mDiscoverSelfCommit.state = 3;
                if(mDiscoverSelfCommit.result != 1){
                    Log.d("AiWizard", "Discover self failed");
                    if(!mIsTimeout) {
                        mDataEngine.currentDevice.setCommitDelay(8000);
                        mDiscoverSelfCommit = mDataEngine.currentDevice.discoverSelf();
                    }else {
                        finish(false);
                    }
                }else {
                    Log.d("AiWizard", "Status : " + mDataEngine.currentDevice.status);
                    Log.d("AiWizard", "Status : " + mDataEngine.currentDevice.statusMessage);
                    Log.d("k99", "Name : " + mDataEngine.currentDevice.deviceName);
                    Log.d("k99", "Host : " + mDataEngine.currentDevice.host);
                    Log.d("k99", "Mac : " + mDataEngine.currentDevice.macAddress);
                    Log.d("k99", "port : " + mDataEngine.currentDevice.port);
                    Log.d("k99", " dutUtilHostname : " + mDataEngine.currentDevice.dutUtilHostname);
                    if(!mDataEngine.currentDevice.status.equals("Online")){
                        if(!mIsTimeout) {
                            mDataEngine.currentDevice.setCommitDelay(8000);//8s
                            mDiscoverSelfCommit = mDataEngine.currentDevice.discoverSelf();
                        }else {
                            finish(false);
                        }
                    }else {
                        // Sign-in is attempted only once discovery reports "Online".
                        mDataEngine.currentDevice.setCommitDelay(2000);//2s
                        mSignInCommit = mDataEngine.currentDevice.doSignIn();
                    }
                }
            }
            // Sign-in is retried every 4s until timeout. On success the timer is cancelled so
            // onFinish cannot set mIsTimeout later.
            if(mSignInCommit != null && mSignInCommit.state == 2){
                mSignInCommit.state = 3;
                if(mSignInCommit.result != 1){
                    Log.d("AiWizard", "Sign in failed");
                    if(!mIsTimeout) {
                        mDataEngine.currentDevice.setCommitDelay(4000);
                        mSignInCommit = mDataEngine.currentDevice.doSignIn();
                    }else {
                        finish(false);
                    }
                }else {
                    Log.d("AiWizard", "Sign in success!");
                    if (mTimer != null)
                        mTimer.cancel();
                    mFlagCheckWiFi = false;
                    mPB.setVisibility(View.GONE);
                    finish(true);
                }
            }
            return true;
        }
    };

    /**
     * The dialog cannot be cancelled, so setup ends only through its OK button. Needs mActivity
     * attached.
     */
    private void finish(boolean result) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setTitle((result) ? R.string.prelink_result_ok : R.string.prelink_result_fail);
        alert.setCancelable(false);
        alert.setMessage((result) ? R.string.prelink_update_fw_success : R.string.prelink_update_fw_failed);
        alert.setPositiveButton(R.string.prelink_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
                ((PrelinkMainActivity)mActivity).finishSetup();
            }
        });
        alert.show();
    }

    /**
     * cfg_upgrade holds a number as a string. If the key is missing or the value is not numeric,
     * the catch only logs and no further request is made. Values outside 0–10 match no case and
     * also stop the flow.
     */
    private void handleFWUpgradeMessage(String jsonString){
        try{
            JSONObject jobj = new JSONObject(jsonString);
            int status = Integer.parseInt(jobj.getString("cfg_upgrade"));
            switch(status){
                // 9 is reported to the user as success.
                case 9:
                    finish(true);
                    Log.d("AiWizard", "Error. No need upgrade ?");
                    break;
                case 0:
                case 2:
                case 3:
                case 4:
                    finish(false);
                    Log.d("AiWizard", "Error. FW upgrade status : " + status);
                    break;
                // These statuses keep polling every 2s until the countdown ends.
                case 1:
                case 5:
                case 6:
                case 7:
                case 8:
                    if(!mIsTimeout) {
                        mDataEngine.currentDevice.setCommitDelay(2000);
                        mDataEngine.currentDevice.getHiveFirmwareUpgradeStatus();
                    }else {
                        Log.d("AiWizard", "handle FW result timeout");
                        finish(false);
                    }
                    break;
                // Same path as a failed status read: rediscover after 30s and check Wi-Fi after
                // 20s.
                case 10:
                    Log.d("AiWizard", "Upgrading!");
                    mDataEngine.currentDevice.setCommitDelay(30000);//30s
                    mDiscoverSelfCommit = mDataEngine.currentDevice.discoverSelf();
                    mFlagCheckWiFi = true;
                    mDataEngine.handler.postDelayed(mCheckWiFiIsOKRunnable, 20000);
                    break;
            }
        }catch (Exception e){
            Log.d("AiWizard", "Do FW upgrade result exception");
            e.printStackTrace();
        }
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static PrelinkForceUpdatingFragment newInstance(int sectionNumber) {
        PrelinkForceUpdatingFragment fragment = new PrelinkForceUpdatingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onAttachToContext(Context context) {
        // The host must be a FragmentActivity. Other methods also cast it to PrelinkMainActivity.
        mActivity = (FragmentActivity) context;
    }

    public PrelinkForceUpdatingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is set only when the fragment is built through newInstance().
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
        // The network id is read once. The Wi-Fi check reconnects to this id for the whole flow.
        currentNetworkId = mDataEngine.networkId;
        ASLog.d("AiWizard", "PrelinkForceUpdatingFragment currentNetworkId = " + currentNetworkId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.prelink_guide_detect_router, container, false);

        ASBluetoothDevice targetBLEDevice = ((PrelinkMainActivity)mActivity).getTargetBLEDevice();
        String model = (targetBLEDevice != null) ? targetBLEDevice.modelName : ((PrelinkMainActivity)mActivity).getModelName();
        ImageView routerIV = rootView.findViewById(R.id.router_ImageView);
        routerIV.setImageResource(Utils.getZenWiFiProductDrawableId(model, ((PrelinkMainActivity)mActivity).getBundleNum(), mDataEngine.currentDevice.productType));
        mMainTitle = rootView.findViewById(R.id.main_title_textView);
        mMsg = rootView.findViewById(R.id.description_textView);

        mPB = rootView.findViewById(R.id.prelink_progressBar);
        mPB.setProgress(0);
        mProgress = 0;
        mPB.setMax(100);

        // 300000ms / 12000ms gives 25 ticks, and 25 × 4 = 100, which matches setMax(100). The
        // first tick shows 0, so the bar trails one step behind mProgress.
        mTimer = new CountDownTimer(300000, 12000) { // max is 300000, adjust this value depending on your need
            @Override
            public void onTick(long millisUntilFinished) {
                // mProgress keeps advancing while paused; onResume shows the current value.
                if(isResumed()){
                    mPB.setProgress(mProgress, true);
                }
                mProgress = mProgress+4;
            }

            @Override
            public void onFinish() {
                Log.d("k99", "PrelinkForceUpdateCheckFragment timeout");
                // Timeout shows nothing by itself. The next failed retry or poll sees mIsTimeout
                // and calls finish(false).
                mIsTimeout = true;
                mFlagCheckWiFi = false;
            }
        }.start();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        Log.d("k99", "PrelinkForceUpdating onDetach");
        // Cancelled here so onFinish cannot run after detach.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mDataEngine.handler.removeCallbacks(mCheckWiFiIsOKRunnable);
        mDataEngine.removeCallback(mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDataEngine.addCallback(mCallback);
        // Resumes the Wi-Fi check quickly instead of waiting the usual 4s.
        if(mFlagCheckWiFi)
            mDataEngine.handler.postDelayed(mCheckWiFiIsOKRunnable, 100);
        if(!mIsTimeout) {
            if(mTimer != null)
                mPB.setProgress(mProgress, true);
        }
    }
}
