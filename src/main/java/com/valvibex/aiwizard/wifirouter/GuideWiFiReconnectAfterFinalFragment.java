/*
 * Waits for the phone to rejoin the target Wi-Fi after the final setup step, then uses device
 * discovery to confirm that a device reports that SSID before closing setup. Discovery starts when
 * the host activity reports a connection to a different SSID through onConnected. If the phone is
 * already on the target SSID, it starts 3 seconds after the view is created instead. Each finished
 * discovery is consumed in mCallback.updateUI, which is registered only between onResume and
 * onPause. A match shows a completion dialog, while a miss retries until eight rounds have run and
 * then calls skip; mDeviceDiscoverCommit and the inherited mDiscoverTryCount carry the state
 * between these paths.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;
import com.valvibex.aiwizard.GuideConnectWiFiFragment;
import com.valvibex.aiwizard.QISBaseActivity;

public class GuideWiFiReconnectAfterFinalFragment extends GuideConnectWiFiFragment implements QISBaseActivity.WiFiCallback {
    /**
     * Pending discovery run; null when nothing is in flight or once its result has been consumed,
     * which is what makes updateUI do nothing.
     */
    private ASCommit mDeviceDiscoverCommit;

    /**
     * Host activity, set in onAttach and cleared in onDetach; every call into it assumes the
     * fragment is attached.
     */
    private WiFiRouterMainActivity mWiFiMainActivity;
    /**
     * Handles at most one finished discovery per call and returns true on every call, whether or
     * not anything was handled.
     */
    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timeNanos) {
            // state 2: discovery finished, 3: result handled by the UI
            if (mDeviceDiscoverCommit != null && mDeviceDiscoverCommit.state == 2) {
                // Marking the commit as handled first keeps a later call from processing the same
                // result twice.
                mDeviceDiscoverCommit.state = 3;
                mDiscoverTryCount++;
                Log.d("k99", "mDiscoverTryCount : " + mDiscoverTryCount);
                // A missing step list counts as zero devices, which falls through to the retry
                // branch.
                int DutCount = (mDeviceDiscoverCommit.steps != null) ? mDeviceDiscoverCommit.steps.size() : 0;

                boolean compare = false;
                if (DutCount != 0) {
                    for (int DutNumber = 0; DutNumber < DutCount; DutNumber++) {
                        // Each step is cast to DUT_PKT_GET_INFO; any other element type would
                        // throw ClassCastException here.
                        DUT_PKT_GET_INFO dutInfo = (DUT_PKT_GET_INFO) mDeviceDiscoverCommit.steps.get(DutNumber);
                        // Null fields become empty strings so the logging and the equals call
                        // below cannot throw.
                        String productID = (dutInfo.ProductID != null) ? dutInfo.ProductID : "";
                        String ssid = (dutInfo.SSID != null) ? dutInfo.SSID : "";
                        String mac = (dutInfo.MacAddress != null) ? dutInfo.MacAddress : "";
                        String netmask = (dutInfo.NetMask != null) ? dutInfo.NetMask : "";
                        long ipnumber = dutInfo.IPAddress;

                        Log.d("k99","dutInfo.ProductID " + productID);
                        Log.d("k99","dutInfo.SSID " + ssid);
                        Log.d("k99","dutInfo.MacAddress " + mac);
                        Log.d("k99","dutInfo.NetMask " + netmask);
                        Log.d("k99","dutInfo.IPAddress " + DUTUtil.inetNtoA(ipnumber));

                        // Only the SSID decides a match, and the first device reporting
                        // mTargetSSID ends the scan.
                        if (ssid.equals(mTargetSSID)) {
                            compare = true;
                            Log.d("k99","Same SSID. Check by info server. ");
                            break;
                        }
                    }
                }
                // Cleared before branching so a retry can install a fresh commit and a match
                // leaves nothing pending.
                mDeviceDiscoverCommit = null;

                if (compare) {
                    finish();
                } else {
                    // Worked count: the counter is 1 after the first result, so misses 1 to 7 each
                    // launch another round and the 8th miss gives up; at most eight rounds run
                    // after each reset to zero.
                    if (mDiscoverTryCount < 8) {
                        AiHomeEngine.getInstance().sleepWorker(1000L);
                        mDeviceDiscoverCommit = AiHomeEngine.getInstance().simpleDeviceDiscoverInThread();
                        // After the third miss the message changes and the skip button appears,
                        // while retries continue.
                        if (mDiscoverTryCount == 3) {
                            mMainMsg.setText(R.string.wizard_src_s98);
                            mSkipBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Log.d("AiWizard", "GuideWiFiReconnectAfterFinalFragment - Discover failed - Go next anyway!");
                        skip();
                    }
                }
            }
            return true;
        }
    };

    /**
     * Completion dialog whose title and message depend on whether mSectionNumber is 1; only its
     * positive button ends setup through finishSetup.
     */
    private void finish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle((mSectionNumber == 1) ? R.string.wifi_wp_title_wifi_router_installation : R.string.guide_to_addtional_wifi_router_installation_s8);
        builder.setMessage((mSectionNumber == 1) ? R.string.title_setup_wifi_router_complete_message : R.string.title_guide_to_addtional_wifi_router_complete_message);
        builder.setPositiveButton(R.string.qis_s54, (dialog, id) -> {
            dialog.dismiss();
            mWiFiMainActivity.finishSetup();
        });
        builder.show();
    }

    /**
     * Stores the section number and target SSID as fragment arguments, which the framework keeps
     * when the fragment is re-created.
     */
    public static GuideWiFiReconnectAfterFinalFragment newInstance(int section_number, String wifi) {
        GuideWiFiReconnectAfterFinalFragment f = new GuideWiFiReconnectAfterFinalFragment();
        Bundle b = new Bundle();
        b.putInt("section_number", section_number);
        b.putString("target_ssid", wifi);
        f.setArguments(b);
        return f;
    }

    @Override
    public void initToolbar(View rootView) { }

    @Override
    public void initMainMsg(View rootView) {
        // The message stays hidden until a discovery round begins.
        mMainMsg = (TextView) rootView.findViewById(R.id.main_msg);
        mMainMsg.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a WiFiRouterMainActivity; any other context throws ClassCastException
        // here.
        mWiFiMainActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onConnected() {
        Log.d("AiWizard", "GuideWiFiReconnectAfterFinalFragment - Callback onConnected");
        Log.d("AiWizard", "GuideWiFiReconnectAfterFinalFragment mActivity.mCurrentWifiSSID : "+ mWiFiMainActivity.mCurrentWifiSSID);
        // Only a change of SSID restarts discovery, and mOldSSID is updated so repeated reports
        // for the same network do nothing; whether the new SSID is the target is decided later by
        // the discovery result.
        if (!mOldSSID.equals(mWiFiMainActivity.mCurrentWifiSSID)) {
            Log.d("AiWizard", "GuideWiFiReconnectAfterFinalFragment - SSID changed!");
            mOldSSID = mWiFiMainActivity.mCurrentWifiSSID;
            mDiscoverTryCount = 0;
            mPB.setVisibility(View.VISIBLE);
            mMainMsg.setVisibility(View.VISIBLE);
            mMainMsg.setText(R.string.pls_wait);
            mDeviceDiscoverCommit = AiHomeEngine.getInstance().simpleDeviceDiscoverInThread();
        }
    }

    @Override
    public void onConnecting() { }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the listener registration in onViewCreated.
        mWiFiMainActivity.removeWiFiStateChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mWiFiMainActivity = null;
    }

    @Override
    public void onDisconnected() { }

    @Override
    public void onPause() {
        super.onPause();
        // Discovery results are handled only between onResume and onPause.
        AiHomeEngine.getInstance().removeCallback(this.mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(this.mCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOldSSID = mWiFiMainActivity.mCurrentWifiSSID;

        Log.d("AiWizard", "GuideWiFiReconnectAfterFinalFragment - Init - Old SSID : " + mOldSSID);

        // When the phone is already on the target network, onConnected would see no SSID change,
        // so discovery is scheduled here after 3000 ms instead.
        if (mOldSSID.equals(mTargetSSID)) {
            Log.d("AiWizard", "GuideWiFiReconnectAfterFinalFragment - onViewCreated - SSID already matched!");
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops the delayed start if the fragment was removed during the delay, when
                    // its views and host can no longer be used.
                    if (!isAdded()) return;
                    Log.d("AiWizard", "GuideWiFiReconnectAfterFinalFragment - handler - Start to discover device!");
                    mDiscoverTryCount = 0;
                    mPB.setVisibility(View.VISIBLE);
                    mMainMsg.setVisibility(View.VISIBLE);
                    mMainMsg.setText(R.string.pls_wait);
                    mDeviceDiscoverCommit = AiHomeEngine.getInstance().simpleDeviceDiscoverInThread();
                }
            }, 3000);
        }

        // Registered after mOldSSID is set, so onConnected compares against the SSID seen when the
        // view was created.
        mWiFiMainActivity.addWiFiStateChangeListener(this);
    }

    @Override
    public void onWiFiDisable() { }

    @Override
    public void onWiFiEnable() { }

    /**
     * Called after the eighth failed discovery; ends setup directly, without the completion
     * dialog.
     */
    @Override
    public void skip() {
        Log.d("AiWizard", "GuideWiFiReconnectAfterFinalFragment - skip()");
        mWiFiMainActivity.finishSetup();
    }
}
