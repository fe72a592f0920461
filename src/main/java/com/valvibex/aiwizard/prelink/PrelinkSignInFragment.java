/*
 * Runs the wait page after setup: it signs in to the device, runs a firmware check that may set a
 * force-upgrade flag on the host activity, and may wait for mesh nodes to appear in the topology.
 * It then animates the progress bar to full and hands over to PrelinkFinalFragment. Each request
 * returns an ASCommit, and the engine callback polls them all, acting on whichever has reached
 * state 2, so the commit fields together form a step-by-step state machine. A 300-second
 * CountDownTimer advances the bar and the message steps, and when it finishes it sets mIsTimeout,
 * which the retry branches check before retrying. The callback and the Wi-Fi logging runnable are
 * registered only between onResume and onPause.
 */
package com.valvibex.aiwizard.prelink;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.engine.ASBluetoothDevice;
import com.teltario.engine.ASCommit;
import com.teltario.engine.NetworkUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONObject;

/**
 * Must be hosted by PrelinkMainActivity, which supplies the target device, model name, bundle
 * count and navigation.
 */
public class PrelinkSignInFragment extends Fragment {
	private static final String ARG_SECTION_NUMBER = "section_number";

	private PrelinkMainActivity mActivity;
	private int mSectionNumber;
	private ProgressBar mPB;
	private int mProgress;
	/**
	 * One retry counter shared by the firmware trigger, result and live-update stages. It is reset
	 * to 0 where result polling or live-update fetching begins.
	 */
	private int mFWTryCount = 0;
	private TextView mMsgText, mSkipToggle;
	private CountDownTimer mTimer;
	private AnimatorSet mFinalPageAnimation;
	/**
	 * mIsTimeout is set only when the timer finishes. mWithNode is true when extra nodes are
	 * expected and selects both the wait path and the message texts.
	 */
	private boolean mIsTimeout, mWithNode;
	private String mRealModelName;
	private int mBundleNum;
	/**
	 * Final-page code waiting for onResume when the closing animation ends while the fragment is
	 * not resumed; 0 means nothing is pending.
	 */
	private int mFlagGoToFinalPage = 0;
	private AiHomeEngine mDataEngine;
	private String currentSSID = "";
	private String currentBSSID = "";
	/**
	 * Network id captured in onCreate, compared later to decide whether a topology sign-in retry
	 * is still worth doing.
	 */
	private int currentNetworkId = -1;
	/**
	 * Handles of pending requests. updateUI acts on one only while its state is 2.
	 */
	private ASCommit mSignInCommit;
	private ASCommit mTriggerCheckCommit;
	private ASCommit mGetCheckResultCommit;
	private ASCommit mGetLiveUpdateResultCommit;
	private ASCommit mWaitCommit;
	private ASCommit mWaitToGoFinalPageCommit;
	private ASCommit mGetTopologyCommit;
	/**
	 * Message stage from 1 to 3, advanced by timer ticks and by the closing animations;
	 * goToFinalPage chooses its animation from it.
	 */
	private int mStep = 0;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static PrelinkSignInFragment newInstance(int sectionNumber) {
		// onCreate reads the section number back from these arguments, so instances should be
		// built here.
		PrelinkSignInFragment fragment = new PrelinkSignInFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@TargetApi(23)
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		onAttachToContext(context);
	}

	/*
	 * Deprecated on API 23
	 * Use onAttachToContext instead
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// On API 23 and later, onAttach(Context) has already assigned the activity, so this
		// overload assigns it only on older versions.
		if (Build.VERSION.SDK_INT < 23) {
			onAttachToContext(activity);
		}
	}

	/*
	 * Called when the fragment attaches to the context
	 */
	protected void onAttachToContext(Context context) {
		// A host that is not PrelinkMainActivity throws ClassCastException here.
		mActivity = (PrelinkMainActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

		// Snapshot of the phone's current network identity, used later by the topology retry and
		// the Wi-Fi check.
		mDataEngine = AiHomeEngine.getInstance();
		currentSSID = mDataEngine.wifiSsid;
		currentBSSID = mDataEngine.gatewayMac;
		currentNetworkId = mDataEngine.networkId;
		ASLog.debug("AiWizard", "currentSSID = " + currentSSID);
		ASLog.debug("AiWizard", "currentBSSID = " + currentBSSID);
		ASLog.debug("AiWizard", "currentNetworkId = " + currentNetworkId);

		// Sign-in starts before the callback is registered in onResume; its commit is handled by
		// the first updateUI that sees state 2.
		tryToSignIn();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_prelink_sign_in, container, false);
		mMsgText = rootView.findViewById(R.id.main_msg);
		mPB = rootView.findViewById(R.id.progressbar_horizontal);
		mProgress = 0;
		mPB.setProgress(0); //initialized the Progress-Status to zero.
		mPB.setMax(100);
		//periodically add Progress.
		mStep = 1;
		updateMessage(mStep);
		// Runs 300 s with a tick every 15 s, the first one at start, and each tick adds 5. The bar
		// therefore reaches 30 (step 2) about 75 s in and 60 (step 3) about 165 s in.
		mTimer = new CountDownTimer(300000, 15000) {
			@Override
			public void onTick(long millisUntilFinished) {
				Log.d("k99","Step : " + mStep);
				mProgress = mProgress + 5;//increases the Progress Status
				// The bar is touched only while resumed. mProgress keeps advancing regardless, and
				// onResume catches the bar up.
				if (isResumed()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						mPB.setProgress(mProgress, true);
					} else {
						mPB.setProgress(mProgress);
					}
				}

				// Exact equality works because progress moves from 0 in steps of 5.
				if (mProgress == 30) {
					mStep = 2;
					updateMessage(mStep);
				} else if (mProgress == 60) {
					mStep = 3;
					updateMessage(mStep);
				}
			}

			@Override
			public void onFinish() {
				Log.d("k99", "PrelinkSignIn timeout");
				// The timeout does not navigate by itself; each retry branch reads the flag and
				// moves on to the final page instead of retrying.
				mIsTimeout = true;
			}
		};
		mTimer.start();

		ASBluetoothDevice bleDevice = mActivity.getTargetBLEDevice();
		mRealModelName = "ZenWiFi CT8";

		if (bleDevice != null) {
			mRealModelName = bleDevice.modelName;
		} else {
			mRealModelName = mActivity.getModelName();
		}

		mBundleNum = mActivity.getBundleNum();
		mWithNode = false;
		if (mRealModelName.contains("XT8") || mRealModelName.contains("CT8")) {
			// For these models the node count comes from the BLE scan list. For example, two
			// scanned items means one extra node, so mWithNode is true.
			mWithNode = (mActivity.getBLEItemArray().length > 1) ? true : false;
		} else {
			mWithNode = (mBundleNum > 1) ? true : false;
		}

		Log.d("AiWizard", "PrelinkSignInFragment mWithNode : " + mWithNode);

		mSkipToggle = rootView.findViewById(R.id.skip_toggle);
		mSkipToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Skipping jumps straight to the final page with code 1, leaving any pending
				// commits unhandled here. The toggle is made visible in updateUI once the node
				// wait ends.
				mActivity.goNextFragment(PrelinkFinalFragment.newInstance(1), PrelinkFinalFragment.class.getName());
			}
		});

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The timer and the two-part closing animation are cancelled here so their ticks and
		// steps no longer touch the views or the strings after detach.
		mActivity = null;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mFinalPageAnimation != null) {
			mFinalPageAnimation.cancel();
			mFinalPageAnimation = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the logging runnable and the callback. A commit that completes while paused stays
		// at state 2 and is handled after resume.
		mDataEngine.handler.removeCallbacks(mCheckWiFiIsOKRunnable);
		mDataEngine.removeCallback(mCallback);
	}

	@Override
	public void onResume() {
		super.onResume();
		mDataEngine.addCallback(mCallback);
		mDataEngine.handler.postDelayed(mCheckWiFiIsOKRunnable, 100);

		// Reapplies progress that ticks accumulated while the bar was not updated.
		if (!mIsTimeout && mTimer != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mPB.setProgress(mProgress, true);
			} else {
				mPB.setProgress(mProgress);
			}
		}

		// Completes navigation that the closing animation deferred because the fragment was not
		// resumed.
		if (mFlagGoToFinalPage > 0) {
			mActivity.goNextFragment(PrelinkFinalFragment.newInstance(mFlagGoToFinalPage), PrelinkFinalFragment.class.getName());
			mFlagGoToFinalPage = 0;
		}
	}

	private void tryToSignIn() {
		//clear previous sign-in data before signing in
		mDataEngine.currentDevice.authToken = mDataEngine.currentDevice.authCookie = mDataEngine.currentDevice.authSession = "";
		mSignInCommit = mDataEngine.currentDevice.signIn();
	}

	private void handleFWCheckMessage(String message) {
		try {
			JSONObject obj = new JSONObject(message);
			// cfg_check is read as a string and parsed, so a missing key or a non-numeric value
			// lands in the catch below.
			String status = obj.getString("cfg_check");
			int parsing_val = Integer.parseInt(status);
			Log.d("k99", "FW check status : " + parsing_val);
			// Statuses 0, 2 and 9 end the check without a forced upgrade, 7 moves on to the
			// live-update flag, and 1 and 5 mean keep polling. Any other value starts nothing
			// further here.
			switch (parsing_val) {
				case 0:
				case 2:
					finishFWCheckAndGoNextStage(false);
					break;
				case 7:
					mGetLiveUpdateResultCommit = mDataEngine.currentDevice.getLiveUpdateResult(); //FW server update flag
					mFWTryCount = 0;
					break;
				case 9:
					finishFWCheckAndGoNextStage(false);
					break;
				case 1:
				case 5:
					// Polls again every 2 s, up to 10 times or until timeout, and then continues
					// as if the check had failed.
					if (!mIsTimeout && mFWTryCount < 10) {
						mDataEngine.handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mGetCheckResultCommit = mDataEngine.currentDevice.getFirmwareCheckResult();
								mFWTryCount ++;
							}
						}, 2000);
					} else {
						Log.d("k99", "handle FW result timeout");
						finishFWCheckAndGoNextStage(false);
					}
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			Log.d("k99", "FW result exception");
			ex.printStackTrace();
			// An unreadable result ends the check as a failed one does, on a page still attached.
			if (mActivity != null) {
				finishFWCheckAndGoNextStage(false);
			}
		}
	}

	private void finishFWCheckAndGoNextStage(boolean needForceUpgrade) {
		Log.d("k99", "finishFWCheckAndGoNextStage : " + needForceUpgrade);
		// Stores the force-upgrade decision on the host activity before the node stage starts.
		mActivity.setFlagNeedForceUpgrade(needForceUpgrade);
		startToCheckREStatus();
	}

	private void startToCheckREStatus() {
		Log.d("k99", "PrelinkSignInFragment startToCheckREStatus");
		// With nodes expected, it waits 15 s and then fetches the topology; without nodes, it
		// waits 10 s and goes to the final page. Both waits are commits that updateUI handles.
		if (mWithNode) {
			Log.d("k99", "PrelinkSignInFragment has RE, start to get topology data");
			mWaitCommit = mDataEngine.currentDevice.sleep(15000);
		} else {
			mWaitToGoFinalPageCommit = mDataEngine.currentDevice.sleep(10000);
		}
	}

	private void updateMessage(int step) {
		StringBuilder msg = new StringBuilder();
		Log.d("k99", "PrelinkSignIn updateMessage step: " + step);
		if (step == 1) {
			if (mWithNode) {
				msg.append(getString(R.string.prelink_sign_in_topology_main_with_node_msg1));
			} else {
				msg.append(getString(R.string.prelink_sign_in_topology_main_without_node_msg1));
			}
			mMsgText.setText(msg.toString());
		} else if (step == 2) {
			if (mWithNode) {
				msg.append(getString(R.string.prelink_sign_in_topology_main_with_node_msg2));
				msg.append("\n\n");
				int level = 1;
				// The level defaults to 1, so an empty or unparsable version code picks msg3; a
				// code such as "12" picks msg3_1.
				if (mDataEngine.aiMeshVersionCode.length() > 0) {
					try {
						level = Integer.parseInt(mDataEngine.aiMeshVersionCode);
					} catch (Exception ex) {
						ASLog.debug("AiHomeEngine", "checkWanStatus wan BLE API level exception");
					}
				}
				if (level >= 10) {
					msg.append(getString(R.string.prelink_sign_in_topology_main_with_node_msg3_1));
				} else {
					msg.append(getString(R.string.prelink_sign_in_topology_main_with_node_msg3));
				}
			} else {
				msg.append(getString(R.string.prelink_sign_in_topology_main_without_node_msg2));
			}
			mMsgText.setText(msg.toString());
		} else {
			// Covers step 3 and above, replacing the %@ placeholder with the model's display name.
			String model = ASProductDatabase.getDisplayName(mRealModelName, "");
			String msg4 = getString(R.string.prelink_sign_in_topology_main_with_node_msg4).replace("%@", model);
			mMsgText.setText(msg4);
		}
	}

	/**
	 * Checks the stages in this fixed order on every engine callback. Several stages can advance
	 * in one call when a block starts a commit that is already complete.
	 */
	AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
		@Override
		public boolean updateUI(long flag) {
			// task state 2: result arrived, 3: result handled
			if (mSignInCommit != null && mSignInCommit.state == 2) {
				mSignInCommit.state = 3;

				// A result of 1 counts as success and starts the firmware check. Any other result
				// signs in again until timeout, and then shows the final page with code 1.
				if (mSignInCommit.result == 1 ) {
					mTriggerCheckCommit = mDataEngine.currentDevice.triggerFirmwareCheck();
				} else {
					if (!mIsTimeout) {
						mDataEngine.currentDevice.sleep(2000);
						tryToSignIn();
					} else {
						goToFinalPage(1);
					}
				}
			}

			if (mTriggerCheckCommit != null && mTriggerCheckCommit.state == 2) {
				mTriggerCheckCommit.state = 3;

				// Waits 10 s before the first result fetch and resets the retry budget for
				// polling.
				if (mTriggerCheckCommit.result == 1) {
					mDataEngine.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mGetCheckResultCommit = mDataEngine.currentDevice.getFirmwareCheckResult();
							mFWTryCount = 0;
						}
					}, 10000);
					mTriggerCheckCommit = null;
				} else {
					Log.d("k99", "PrelinkSignInFragment FW check error");
					// Trigger errors are retried until three attempts have failed or the timer has
					// expired, and then the flow proceeds without a forced upgrade.
					if (mFWTryCount >= 3 || mIsTimeout) {
						finishFWCheckAndGoNextStage(false);
						mTriggerCheckCommit = null;
					} else {
						Log.d("k99", "PrelinkSignInFragment FW check again : " + mFWTryCount);
						mTriggerCheckCommit = mDataEngine.currentDevice.triggerFirmwareCheck();
						mFWTryCount ++;
					}
				}
			}

			if (mGetCheckResultCommit != null && mGetCheckResultCommit.state == 2) {
				mGetCheckResultCommit.state = 3;

				if (mGetCheckResultCommit.result == 1) {
					// firmware checking status success
					final String jsonString = mGetCheckResultCommit.response.toString();
					mDataEngine.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							handleFWCheckMessage(jsonString);
						}
					}, 1000);
				} else {
					Log.d("k99", "PrelinkSignInFragment get check result error");
					if (mFWTryCount >= 3 || mIsTimeout) {
						finishFWCheckAndGoNextStage(false);
						mGetCheckResultCommit = null;
					} else {
						Log.d("k99", "PrelinkSignInFragment FW get check result again : " + mFWTryCount);
						mGetCheckResultCommit = mDataEngine.currentDevice.getFirmwareCheckResult();
						mFWTryCount ++;
					}
				}
			}

			if (mGetLiveUpdateResultCommit != null && mGetLiveUpdateResultCommit.state == 2) {
				mGetLiveUpdateResultCommit.state = 3;
				boolean is_error_occurred = false;
				if (mGetLiveUpdateResultCommit.result == 1 ) {
					if (mGetLiveUpdateResultCommit.response != null) {
						String jsonString = mGetLiveUpdateResultCommit.response.toString();
						String stateFlag = null;
						try {
							JSONObject jsonObj = new JSONObject(jsonString);
							stateFlag = jsonObj.getString("webs_state_flag");
							Log.d("k99", "Prelink fore update flag : " + stateFlag);
							// A flag of "2" means a forced upgrade; any other value, or missing
							// text, continues without one.
							if (stateFlag.equalsIgnoreCase("2")) {
								finishFWCheckAndGoNextStage(true);
							} else {
								finishFWCheckAndGoNextStage(false);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							is_error_occurred = true;
							Log.d("k99", "PrelinkSignInFragment webs_state_flag exception");
						}
					}
				} else {
					Log.d("k99", "PrelinkSignInFragment get live update result error");
					is_error_occurred = true;
				}

				// Cleared before any retry, so a retry leaves a fresh commit in the field.
				mGetLiveUpdateResultCommit = null;
				if (is_error_occurred) {
					if (mFWTryCount >= 3 || mIsTimeout) {
						finishFWCheckAndGoNextStage(false);
					} else {
						Log.d("k99", "PrelinkSignInFragment get live update result again : " + mFWTryCount);
						mGetLiveUpdateResultCommit = mDataEngine.currentDevice.getLiveUpdateResult();
						mFWTryCount ++;
					}
				}
			}

			//wait REs to be ready
			if (mWaitCommit != null && mWaitCommit.state == 2) {
				mWaitCommit.state = 3;
				// Skipping becomes possible only once the node wait has ended.
				mSkipToggle.setVisibility(View.VISIBLE);
				// try to get topology data
				mGetTopologyCommit = mDataEngine.currentDevice.getTopology();
			}

			if (mGetTopologyCommit != null && mGetTopologyCommit.state == 2) {
				mGetTopologyCommit.state = 3;
				if (mGetTopologyCommit.result == 1) {
				} else if (mGetTopologyCommit.result == -1001) {
					if (mDataEngine.networkIsWifi && mDataEngine.networkId == currentNetworkId && !mIsTimeout) {
						Log.d("AiWizard", "PrelinkSignInFragment mGetTopologyCommit sign again");
						mDataEngine.currentDevice.signIn();
						mDataEngine.currentDevice.sleep(6000);
						mGetTopologyCommit = mDataEngine.currentDevice.getTopology();
						return true;
					}
				}

				Log.d("k99", "Bundle number : " + mBundleNum);
				Log.d("k99", "RE size : " + mDataEngine.currentDevice.meshNodes.size());
				int count = mDataEngine.currentDevice.meshNodes.size();
				// Expects exactly bundleNum - 1 nodes: for example, a bundle of 3 needs 2. A
				// bundle of 1 can never satisfy count > 0 on this path.
				if (count > 0 && count == mBundleNum - 1) {
					ASDevice device = mDataEngine.currentDevice.meshNodes.get(0);
					Log.d("k99", "RE device mac : " + device.macAddress);
					int rssi = 0;
					// The RSSI is parsed and logged only for signal sources other than 0 and 1; an
					// unparsable value stays 0.
					if (device.signalSource == 0 || device.signalSource == 1) {
					} else {
						try {
							rssi = Integer.parseInt(device.band2Rssi);
						} catch (NumberFormatException nfe) {
							Log.d("ASDevice", "PrelinkSignIN RSSI exception!");
						}
						Log.d("k99", "PrelinkSignIN rssi : " + rssi);
					}
					goToFinalPage(2);
				} else {
					// Otherwise it polls again every 6 s until timeout, after which it still goes
					// to the final page with code 2.
					if (!mIsTimeout) {
						mDataEngine.currentDevice.sleep(6000);
						mGetTopologyCommit = mDataEngine.currentDevice.getTopology();
					} else {
						goToFinalPage(2);
					}
				}
			}

			if (mWaitToGoFinalPageCommit != null && mWaitToGoFinalPageCommit.state == 2) {
				mWaitToGoFinalPageCommit.state = 3;
				goToFinalPage(2);
			}

			return true;
		}
	};

	private void goToFinalPage(final int code) {
		// The timer is stopped so its ticks no longer change the bar or the step during the
		// closing animation.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		Log.d("k99", "PrelinkSignIn go to final page step : " + mStep);
		// From step 1 there are two segments, first to 60 and then to 100. AnimatorSet.setDuration
		// gives each child 10 s, so the sequence lasts 20 s, and messages 2 and 3 appear as each
		// segment starts.
		if (mStep == 1) {
			ObjectAnimator barAnimation1 = ObjectAnimator.ofInt(
					mPB,
					"progress",
					new int[] {mPB.getProgress(), 60});
			barAnimation1.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					mStep = 2;
					updateMessage(mStep);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});

			ObjectAnimator barAnimation2 = ObjectAnimator.ofInt(
					mPB,
					"progress",
					new int[] {60, 100});
			barAnimation2.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					mStep = 3;
					updateMessage(mStep);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The code is stored first so that onResume can navigate if the fragment is
					// not resumed at this moment.
					mFlagGoToFinalPage = code;
					if (isResumed()) {
						mActivity.goNextFragment(PrelinkFinalFragment.newInstance(code), PrelinkFinalFragment.class.getName());
						mFlagGoToFinalPage = 0;
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});

			AnimatorSet am = new AnimatorSet();
			am.playSequentially(barAnimation1, barAnimation2);
			am.setDuration(10000).start();
			// Kept so onDetach can cancel this two-part sequence.
			mFinalPageAnimation = am;
		} else if (mStep >= 2){
			ObjectAnimator barAnimation1 = ObjectAnimator.ofInt(
					mPB,
					"progress",
					new int[] {mPB.getProgress(), 100});
			barAnimation1.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					mStep = 3;
					updateMessage(mStep);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mFlagGoToFinalPage = code;
					if (isResumed()) {
						mActivity.goNextFragment(PrelinkFinalFragment.newInstance(code), PrelinkFinalFragment.class.getName());
						mFlagGoToFinalPage = 0;
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			barAnimation1.setDuration(5000).start();
		}
	}

	/**
	 * Only logs the connection state for the captured network. It reposts itself every 5 s until
	 * timeout, or until onPause removes it.
	 */
	private Runnable mCheckWiFiIsOKRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mIsTimeout) {
				Log.d("k99", "PrelinkSignInFragment check wifi connection : " + NetworkUtils.getInstance(mActivity.getApplicationContext()).checkConnection(currentNetworkId));
				mDataEngine.handler.postDelayed(this, 5000);
			}
		}
	};
}
