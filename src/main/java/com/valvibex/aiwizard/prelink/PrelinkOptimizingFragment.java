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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.engine.ASBluetoothDevice;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

import org.json.JSONObject;

public class PrelinkOptimizingFragment extends Fragment {

	private static final String ARG_SECTION_NUMBER = "section_number";

    private PrelinkMainActivity mActivity;
    private AiHomeEngine mDataEngine;
    private ASCommit mSignInCommit;
    private ASCommit mTriggerCheckCommit;
    private ASCommit mGetCheckResultCommit;
    private ASCommit mGetLiveUpdateResultCommit;
    private ASCommit mWaitCommit;
    private ASCommit mGetTopologyCommit;
    private CountDownTimer mTimer;
    private AnimatorSet mFinalPageAnimation;

    private TextView mMsgText;
    private ProgressBar mPB;

    private int mSectionNumber;
    private boolean mIsTimeout;
    
    private int mFWTryCount = 0;
    
    private int mFlagGoToFinalPage = 0;
    private boolean mWithNode;
    private int mBundleNum;
    private ASCommit mWaitToGoFinalPageCommit;
    
    private int mProgress;
    private int mStep = 0;
    private String mRealModelName;
    
    private Button mSkipToggle;

    private String currentSSID = "";
    private String currentBSSID = "";
    private int currentNetworkId = -1;

    /**
     * Every 5 s, asks NetworkUtils to connect to the network id captured in onCreate. The loop
     * stops rescheduling once mIsTimeout is set.
     */
    private Runnable mCheckWiFiIsOKRunnable = new Runnable() {
        @Override
        public void run() {
            if(!mIsTimeout){
                NetworkUtils mNetworkUtils = NetworkUtils.getInstance(mActivity.getApplicationContext());
                Log.d("k99", "PrelinkSignInFragment check wifi connection : " + mNetworkUtils.connectToNetwork(currentNetworkId));
                mDataEngine.handler.postDelayed(this, 5000); //check every 5 seconds
            }
        }
    };

    public static PrelinkOptimizingFragment newInstance(int sectionNumber) {
    	PrelinkOptimizingFragment fragment = new PrelinkOptimizingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public PrelinkOptimizingFragment() {
    }

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onAttach(Context context) {
		super.onAttach(context);
		onAttachToContext(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	protected void onAttachToContext(Context context) {
		// The host must be a PrelinkMainActivity, or this cast throws.
		mActivity = (PrelinkMainActivity) context;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
		super.onDetach();
		// Cancels the timer and the two-part closing animation so that no tick, finish or step
		// runs against views, strings or an activity that are gone.
		mActivity = null;

		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mFinalPageAnimation != null){
			mFinalPageAnimation.cancel();
			mFinalPageAnimation = null;
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

        mDataEngine = AiHomeEngine.getInstance();
        // The network id captured here is what the reconnect loop and the topology sign-in retry
        // compare against later.
        currentSSID = mDataEngine.wifiSsid;
        currentBSSID = mDataEngine.gatewayMac;
        currentNetworkId = mDataEngine.networkId;

        ASLog.d("AiWizard", "currentSSID = " + currentSSID);
        ASLog.d("AiWizard", "currentBSSID = " + currentBSSID);
        ASLog.d("AiWizard", "currentNetworkId = " + currentNetworkId);
        
        // Sign-in starts before the view exists. Its result is only read by mCallback, which is
        // registered in onResume.
        tryToSignIn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_prelink_optimizing, container, false);

		
		mMsgText = rootView.findViewById(R.id.text_msg);
		mMsgText.setText("");

        mPB = rootView.findViewById(R.id.pb_bar);
		mProgress = 0;
		mPB.setProgress(mProgress);
		mPB.setMax(100);
		
		mStep = 1;
		updateMessage(mStep);
		
		int startCountInMilli = 6000;
		// startCountInMilli is the tick interval. 120000 / 6000 gives up to 20 ticks of +5 each,
		// so the text changes at 30 after about 36 s and at 60 after about 72 s.
		mTimer = new CountDownTimer(120000, startCountInMilli) {

		     public void onTick(long millisUntilFinished) {
		    	 Log.d("k99", "Step : " + mStep);
		    	 mProgress += 5;
		    	 if(isResumed()){
				     mPB.setProgress(mProgress, true);
		    	 }
		    	 
		    	 if(mProgress == 30){
		    		 mStep = 2;
		    		 updateMessage(mStep);
		    	 }else if(mProgress == 60){
		    		 mStep = 3;
		    		 updateMessage(mStep);
		    	 }
		     }

		     public void onFinish() {
		    	 Log.d("k99", "PrelinkSignIn timeout");
		    	 
		    	 // The flag also stops every retry loop. If the fragment is not resumed, onResume
		    	 // sees the flag and navigates.
		    	 mIsTimeout = true;
		    	 if(isResumed()){
			    	 goToFinalPage(1);
		    		 // The flag is cleared right away, so onResume does not call goToFinalPage a
		    		 // second time.
		    		 mIsTimeout = false;
		    	 }
		     }
		}.start();
		
		ASBluetoothDevice bleDevice = mActivity.getTargetBLEDevice();
		
		mRealModelName = "ZenWiFi CT8";
		if(bleDevice != null){
			mRealModelName = bleDevice.modelName;
		}else{
			mRealModelName = mActivity.getModelName();
		}
		
		mBundleNum = mActivity.getBundleNum();

		mWithNode = false;
        // For XT8 and CT8, the node count comes from the BLE item list. Other models use the
        // bundle number.
        if(mRealModelName.contains("XT8") || mRealModelName.contains("CT8")) {
            if(mActivity.getBLEItemArray().length > 1){
                mWithNode = true;
            }
        }else{
            if(mBundleNum > 1){
                mWithNode = true;
            }
        }

	    Log.d("AiWizard", "PrelinkSignInFragment mWithNode : " + mWithNode);

        mSkipToggle = rootView.findViewById(R.id.skip_toggle);
        mSkipToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Skipping always opens the final page with action 1.
                mActivity.goNextFragment(PrelinkFinalFragment.newInstance(1), PrelinkFinalFragment.class.getName());
            }
        });

        EdgeToEdgeUtils.applyBottomInsetMargin(mSkipToggle);

        return rootView;
    }

    public void onPause() {
        super.onPause();
        mDataEngine.handler.removeCallbacks(mCheckWiFiIsOKRunnable);
        mDataEngine.removeCallback(mCallback);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        mDataEngine.addCallback(mCallback);
        // Starts the Wi-Fi reconnect loop 100 ms after resume. onPause removes both the loop and
        // the engine callback, so nothing here runs while paused.
        mDataEngine.handler.postDelayed(mCheckWiFiIsOKRunnable, 100);
    	
    	if(!mIsTimeout && mTimer != null){
    		mPB.setProgress(mProgress, true);
    	}
    	
    	// Handles navigation that was deferred when an animation ended during a pause.
    	if(mFlagGoToFinalPage > 0){
    		mActivity.goNextFragment(PrelinkFinalFragment.newInstance(mFlagGoToFinalPage), PrelinkFinalFragment.class.getName());
    		mFlagGoToFinalPage = 0;
    	}
    	
    	if(mIsTimeout){
    		goToFinalPage(1);
    	}
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void updateMessage(int step){
		StringBuilder buf = new StringBuilder();
    	Log.d("k99", "PrelinkSignIn updateMessage step: " + step);
    	if(step == 1){
			if(mWithNode){
				buf.append(getString(R.string.prelink_asus_setting_apply_wifi_setting_message));
			}else{
				buf.append(getString(R.string.prelink_asus_router_apply_wifi_setting_message));
			}
			mMsgText.setText(buf.toString());
    	}else if(step == 2){
    		if(mWithNode){
    			buf.append(getString(R.string.prelink_asus_setting_optimizing_message));
    			buf.append("\n\n");

                int nApiLevel = 1;

                // An empty or non-numeric version leaves the level at 1, so the check-update text
                // is shown. Level 10 or higher shows the mesh firmware text.
                if(mDataEngine.aiMeshVersionCode.length() > 0){
                    try {
                        nApiLevel = Integer.parseInt(mDataEngine.aiMeshVersionCode);
                    } catch (Exception e){
                        ASLog.d("AiHomeEngine", "checkWanStatus wan BLE API level exception");
                    }
                }

                if(nApiLevel >= 10) {
                    buf.append(getString(R.string.prelink_asus_mesh_fw_update_message));
                }else{
                    buf.append(getString(R.string.prelink_asus_setting_check_update_message));
                }
    		}else{
    			buf.append(getString(R.string.prelink_asus_router_check_firmware_update_message));
    		}
			mMsgText.setText(buf.toString());
    	}else {
            String modelName = ASProductDatabase.getDisplayName(mRealModelName, "");
            String msg = getString(R.string.prelink_asus_connecting_to_router);
            // The string resource uses "%@" as its placeholder, not a Java format specifier.
            msg = msg.replace("%@", modelName);
            mMsgText.setText(msg);
    	}
    }

    /**
     * Cancels the timer, then animates the bar to 100 and opens PrelinkFinalFragment with action
     * when the animation ends.
     */
    private void goToFinalPage(final int action){
    	if(mTimer != null){
			mTimer.cancel();
	    	mTimer = null;
		}

		Log.d("k99", "PrelinkSignIn go to final page step : " + mStep);
    	if(mStep == 1){
    		ObjectAnimator mPBAnimator1 = ObjectAnimator.ofInt(mPB, "progress", new int[] {mPB.getProgress(),60});
	        mPBAnimator1.addListener(new Animator.AnimatorListener() {
	            @Override
	            public void onAnimationEnd(Animator animation) {

	            }

	            @Override
	            public void onAnimationStart(Animator animation) {
	            	mStep = 2;
            		updateMessage(mStep);
	            }

	            @Override
	            public void onAnimationCancel(Animator animation) {

	            }

	            @Override
	            public void onAnimationRepeat(Animator animation) {

	            }
	        });
	        
	        ObjectAnimator mPBAnimator2 = ObjectAnimator.ofInt(mPB, "progress", new int[] {60,100});
	        mPBAnimator2.addListener(new Animator.AnimatorListener() {
	            @Override
	            public void onAnimationEnd(Animator animation) {
		    		// When the animation ends while the fragment is not resumed, the action is
		    		// stored and onResume performs the navigation.
		    		mFlagGoToFinalPage = action;
	            	if(isResumed()){
	            		mActivity.goNextFragment(PrelinkFinalFragment.newInstance(action), PrelinkFinalFragment.class.getName());
	            		mFlagGoToFinalPage = 0;
	            	}
	            }

	            @Override
	            public void onAnimationStart(Animator animation) {
	            	mStep = 3;
            		updateMessage(mStep);
	            }

	            @Override
	            public void onAnimationCancel(Animator animation) {

	            }

	            @Override
	            public void onAnimationRepeat(Animator animation) {

	            }
	        });
	        
			AnimatorSet set = new AnimatorSet();
			set.playSequentially(mPBAnimator1,mPBAnimator2);
			// AnimatorSet.setDuration applies to each child, so this runs 10 s to 60 and then 10 s
			// to 100, 20 s in all.
			set.setDuration(10000).start();
			mFinalPageAnimation = set;
    	}else if(mStep >= 2){
	        ObjectAnimator mPBAnimator = ObjectAnimator.ofInt(mPB, "progress", new int[] {mPB.getProgress(),100});
	        mPBAnimator.addListener(new Animator.AnimatorListener() {
	            @Override
	            public void onAnimationEnd(Animator animation) {
		    		mFlagGoToFinalPage = action;
	            	if(isResumed()){
	            		mActivity.goNextFragment(PrelinkFinalFragment.newInstance(action), PrelinkFinalFragment.class.getName());
	            		mFlagGoToFinalPage = 0;
	            	}
	            }

	            @Override
	            public void onAnimationStart(Animator animation) {
	            	mStep = 3;
            		updateMessage(mStep);
	            }

	            @Override
	            public void onAnimationCancel(Animator animation) {

	            }

	            @Override
	            public void onAnimationRepeat(Animator animation) {

	            }
	        });
	        // From step 2 or later, a single 5 s run goes from the current progress to 100.
	        mPBAnimator.setDuration(5000).start();
    	}
    }
    
    private void tryToSignIn(){
        ASDevice device = mDataEngine.currentDevice;

		//Clear the stored sign-in fields before signing in again
		device.loginUsername = "";
		device.loginPassword = "";
		device.loginToken = "";
		
        mSignInCommit = device.signIn();
    }

    private void handleFWCheckMessage(String httpSoapData){
        try {
            JSONObject jsonObject =  new JSONObject(httpSoapData);

            String checkStatus = jsonObject.getString("cfg_check");
            int check  = Integer.parseInt(checkStatus);
            Log.d("k99", "FW check status : " + check);
            // Values 0 and 2 end the check, 1 and 5 poll again, and 7 and 9 fetch the live update
            // result. Any other value starts no further request.
            switch (check){
                case 0:
                case 2:
                    finishFWCheckAndGoNextStage();
                    break;
                case 1:
                case 5:
                    // Polls every 2 s for at most 10 tries, about 20 s in all. The counter is
                    // shared with the retry limits of 3 in mCallback, and each stage resets it to
                    // 0 when it starts.
                    if(!mIsTimeout && mFWTryCount < 10){
                        mDataEngine.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mGetCheckResultCommit = mDataEngine.currentDevice.getFirmwareCheckResult();
                                mFWTryCount++;
                            }
                        }, 2000);
                    }else{
                        Log.d("k99", "handle FW result timeout");
                        finishFWCheckAndGoNextStage();
                    }
                    break;
                case 7:
                case 9:
                    mGetLiveUpdateResultCommit = mDataEngine.currentDevice.getLiveUpdateResult();
                    // The live update retries in mCallback count from 0 again, up to 3 tries.
                    mFWTryCount = 0;
                    break;
            }
        } catch (Exception e) {
            Log.d("k99", "FW result exception");
            e.printStackTrace();
        }
    }

    private void finishFWCheckAndGoNextStage(){
        startToCheckREStatus();
    }

    private void afterCheckedREExisted(){
        int reNumber = mDataEngine.currentDevice.reList.size();

        Log.d("k99", "Bundle number : " + mBundleNum);
        Log.d("k99", "RE size : " + reNumber);
        // A bundle of N units is complete once N - 1 REs are reported, for example 2 REs for a
        // bundle of 3. Only the first RE is inspected, and its RSSI is only logged.
        if(reNumber > 0 && reNumber == mBundleNum - 1){
            ASDevice reDevice = mDataEngine.currentDevice.reList.get(0);
            Log.d("k99","RE device mac : " + reDevice.macAddress);
            int rssi = 0;
            switch (reDevice.signalSource) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    try {
                        rssi = Integer.parseInt(reDevice.backhaulRssiEthernet);
                    }catch (NumberFormatException e){
                        Log.d("ASDevice", "PrelinkSignIN RSSI exception!");
                    }
                    break;
                case 3:
                    try {
                        rssi = Integer.parseInt(reDevice.band2Rssi);
                    }catch (NumberFormatException e){
                        Log.d("ASDevice", "PrelinkSignIN RSSI exception!");
                    }
                    break;
                case 4:
                    try {
                        rssi = Integer.parseInt(reDevice.rssi2g);
                    }catch (NumberFormatException e){
                        Log.d("ASDevice", "PrelinkSignIN RSSI exception!");
                    }
                    break;
            }
            if(reDevice.signalSource != 0 && reDevice.signalSource != 1){
                Log.d("k99", "PrelinkSignIN rssi : " + rssi);
            }

            goToFinalPage(2);
        }else{
            // Topology is polled again every 6 s until the RE count matches or the 120 s timer has
            // fired.
            if(!mIsTimeout){
                mDataEngine.currentDevice.sleep(6000);
                mGetTopologyCommit = mDataEngine.currentDevice.getTopology();
            }else{
                goToFinalPage(2);
            }
        }
    }

    //mGetLiveUpdateResultCommit リターン後の処理. Returns true when the result could not be parsed.
    private boolean applyFlag(String httpSoapData){
        boolean force_upgrade = false;
        boolean changeSKU = false;
        boolean with_force_upgrade_level = false;

        try{
            JSONObject jsonObject =  new JSONObject(httpSoapData);

            // Missing keys read as "" and set no flag. A JSON parse error returns true so the
            // caller retries.
            String chk_update = jsonObject.optString("webs_state_flag", "");
            String chk_level = jsonObject.optString("webs_state_level", "");
            String chg_sku_flag = "";

            if(jsonObject.has("webs_chg_sku")){
                chg_sku_flag = jsonObject.getString("webs_chg_sku");
            }

            Log.d("AiWizard", "PrelinkOptimizingFragment - Force Upgrade flag : " + chk_update);
            Log.d("AiWizard", "PrelinkOptimizingFragment - Force Upgrade level : " + chk_level);
            Log.d("AiWizard", "PrelinkOptimizingFragment - changeSkuFlag : " + chg_sku_flag);

            // A force upgrade flag of "2" clears changeSKU, but a webs_chg_sku of "1" checked
            // below sets it again.
            if(chk_update.equals("2")){
                force_upgrade = true;
                changeSKU = false;
            }

            if(chk_level.equals("1") || chk_level.equals("2")){
                with_force_upgrade_level = true;
            }

            if(chg_sku_flag.equalsIgnoreCase("1")){
                changeSKU = true;
            }

            setupFlag(force_upgrade, changeSKU, with_force_upgrade_level);
            // The next stage starts only after a successful parse. On failure, the caller decides
            // whether to retry or move on.
            finishFWCheckAndGoNextStage();
            return false;
        }catch (Exception e) {
            Log.d("AiWizard", "PrelinkOptimizingFragment - webs_state_flag exception", e);
            return true;
        }
    }

    private void setupFlag(boolean force_upgrade, boolean changeSKU, boolean with_force_upgrade_level){

        // Always written, so false resets any earlier force upgrade request.
        mActivity.setFlagNeedForceUpgrade(force_upgrade);

        if(changeSKU){
            mActivity.setFlag(8);
        }

        if(with_force_upgrade_level){
            mActivity.setFlag(32);
        }
    }

    /**
     * With nodes, waits 15 s and then fetches topology. Without nodes, waits 10 s and goes to the
     * final page with action 2.
     */
    private void startToCheckREStatus(){
        Log.d("k99", "PrelinkSignInFragment startToCheckREStatus");
        if(mWithNode){
            Log.d("k99", "PrelinkSignInFragment has RE, start to get topology data");
            int wt = 15000;
            mWaitCommit = mDataEngine.currentDevice.sleep(wt);
        }else{
			int gt = 10000;
			mWaitToGoFinalPageCommit = mDataEngine.currentDevice.sleep(gt);
        }
    }

    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long cookie) {
            // Each commit is handled once: a finished commit (state 2) is moved to state 3 right
            // away, so later updateUI passes skip it while the field still holds it.
            if(mSignInCommit != null && mSignInCommit.state == 2){
                mSignInCommit.state = 3;
                if(mSignInCommit.result == 1){
                    mTriggerCheckCommit = mDataEngine.currentDevice.triggerFirmwareCheck();
                }else {
                    // After a timeout, a failed sign-in goes straight to the final page. Otherwise
                    // it waits 2 s and signs in again.
                    if(mIsTimeout){
                        goToFinalPage(1);
                    }else{
                        mDataEngine.currentDevice.sleep(2000);
                        tryToSignIn();
                    }
                }
            }

            if(mTriggerCheckCommit != null && mTriggerCheckCommit.state == 2){
                mTriggerCheckCommit.state = 3;
                if(mTriggerCheckCommit.result == 1){
                    // Waits 10 s before asking for the result. The retry counter is reset here so
                    // result polling gets its full budget.
                    mDataEngine.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mGetCheckResultCommit = mDataEngine.currentDevice.getFirmwareCheckResult();
                            mFWTryCount = 0;
                        }
                    }, 10000);
                    mTriggerCheckCommit = null;
                }else{
                    Log.d("k99", "PrelinkSignInFragment FW check error");
                    // A failed trigger is retried up to 3 times. After that, or after the timeout,
                    // the flow moves on without a firmware result.
                    if(mFWTryCount < 3 && !mIsTimeout){
                        Log.d("k99", "PrelinkSignInFragment FW check again : " + mFWTryCount);
                        mTriggerCheckCommit = mDataEngine.currentDevice.triggerFirmwareCheck();
                        mFWTryCount++;
                    }else{
                        finishFWCheckAndGoNextStage();
                        mTriggerCheckCommit = null;
                    }
                }
            }

            if(mGetCheckResultCommit != null && mGetCheckResultCommit.state == 2){
                mGetCheckResultCommit.state = 3;
                if(mGetCheckResultCommit.result == 1){
                    // The response is copied to a string before the 1 s delay, so the post does
                    // not depend on the commit staying unchanged.
                    final String httpSoapData = mGetCheckResultCommit.response.toString();
                    mDataEngine.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleFWCheckMessage(httpSoapData);
                        }
                    }, 1000);
                }else{
                    Log.d("k99", "PrelinkSignInFragment get check result error");
                    // A failed result request is retried up to 3 times unless timed out, then the
                    // flow moves on without a result.
                    if(mFWTryCount < 3 && !mIsTimeout){
                        Log.d("k99", "PrelinkSignInFragment FW get check result again : " + mFWTryCount);
                        mGetCheckResultCommit = mDataEngine.currentDevice.getFirmwareCheckResult();
                        mFWTryCount++;
                    }else{
                        finishFWCheckAndGoNextStage();
                        mGetCheckResultCommit = null;
                    }
                }
            }

            if(mGetLiveUpdateResultCommit != null && mGetLiveUpdateResultCommit.state == 2) {
                mGetLiveUpdateResultCommit.state = 3;
                boolean needTry = false;
                if(mGetLiveUpdateResultCommit.result == 1){
                    // With result 1 but a null response, needTry stays false, so there is no retry
                    // and the next stage is not started here.
                    if(mGetLiveUpdateResultCommit.response != null) {
                        String httpSoapData = mGetLiveUpdateResultCommit.response.toString();
                        needTry = applyFlag(httpSoapData);
                    }
                }else{
                    Log.d("AiWizard", "PrelinkOptimizingFragment -  get live update result error");
                    needTry = true;
                }
                mGetLiveUpdateResultCommit = null;
                if(needTry){
                    // Retries the live update result up to 3 times unless timed out, then moves
                    // on.
                    if(mFWTryCount < 3 && !mIsTimeout){
                        Log.d("k99", "PrelinkSignInFragment get live update result again : " + mFWTryCount);
                        mGetLiveUpdateResultCommit = mDataEngine.currentDevice.getLiveUpdateResult();
                        mFWTryCount++;
                    }else{
                        finishFWCheckAndGoNextStage();
                    }
                }
            }

			if(mWaitCommit != null && mWaitCommit.state == 2){
				mWaitCommit.state = 3;
				// The skip button becomes visible only once topology polling has started.
				mSkipToggle.setVisibility(View.VISIBLE);
				mGetTopologyCommit = mDataEngine.currentDevice.getTopology();
			}

            if(mGetTopologyCommit != null && mGetTopologyCommit.state == 2) {
                mGetTopologyCommit.state = 3;

                    // Only result -1001, with the phone still on Wi-Fi with the same network id
                    // saved in onCreate, leads to a fresh sign-in and a new topology request 6 s
                    // later. Returning here skips the checks below for this pass.
                    if(mGetTopologyCommit.result != 1 && mGetTopologyCommit.result == -1001 &&
                            mDataEngine.networkIsWifi && mDataEngine.networkId == currentNetworkId && !mIsTimeout){
                        Log.d("AiWizard", "PrelinkSignInFragment mGetTopologyCommit sign again");
                        mDataEngine.currentDevice.signIn();
                        mDataEngine.currentDevice.sleep(6000);

                        mGetTopologyCommit = mDataEngine.currentDevice.getTopology();
                        return true;
                    }

                afterCheckedREExisted();
            }

            if(mWaitToGoFinalPageCommit != null && mWaitToGoFinalPageCommit.state == 2) {
                mWaitToGoFinalPageCommit.state = 3;

                goToFinalPage(2);
            }

            return true;
        }
    };
}
