/*
 * After setup, waits for the phone to be on the target SSID, then runs up to 8 rounds of engine
 * device discovery. A round moves to the optimizing page as soon as a discovered device reports
 * the target SSID; if no round matches, the fragment skips to the final page. Discovery starts 3 s
 * after view creation when the SSID already matches, or in onConnected when the connected SSID
 * changes. The engine callback is registered only between onResume and onPause, and the Wi-Fi
 * listener only between onViewCreated and onDestroyView.
 */
package com.valvibex.aiwizard.wifirouter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;
import com.valvibex.aiwizard.GuideConnectWiFiFragment;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizardlibrary.R;

/**
 * Guides the user to reconnect to the router's Wi-Fi after setup,
 * then discovers the router on the new network.
 */
public class GuideWiFiReconnectAfterSetupFragment extends GuideConnectWiFiFragment implements QISBaseActivity.WiFiCallback {
    private WiFiRouterMainActivity mWiFiMainActivity;
    /**
     * The commit for the current discovery round. It is null between rounds and after a match, and
     * the callback acts only when it is non-null with state 2.
     */
    private ASCommit mDeviceDiscoverCommit;

    /**
     * updateUI can run many times per round. Setting state to 3 makes sure each finished commit is
     * processed once.
     */
    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long type) {
            // state 2: discovery finished; mark it handled (3)
            if(mDeviceDiscoverCommit != null && mDeviceDiscoverCommit.state == 2) {

                mDeviceDiscoverCommit.state = 3;

                // Counts finished rounds. It is reset to 0 whenever a new discovery sequence
                // starts in onViewCreated or onConnected.
                mDiscoverTryCount ++;
                Log.d("AiWizard", "mDiscoverTryCount : " + mDiscoverTryCount);
                boolean isFindDevice = false;

                // Null steps count as zero devices, which leaves isFindDevice false.
                int dutInfoCount = mDeviceDiscoverCommit.steps != null ? mDeviceDiscoverCommit.steps.size() : 0;
                if (dutInfoCount != 0) {
                    for (int i = 0; i < dutInfoCount; i++) {
                        // The cast expects every step in a discovery commit to be a
                        // DUT_PKT_GET_INFO.
                        DUT_PKT_GET_INFO dutInfo = (DUT_PKT_GET_INFO) mDeviceDiscoverCommit.steps.get(i);
                        // Null fields become "" so the logging and the equals call below never see
                        // null.
                        String productId = dutInfo.ProductID != null ? dutInfo.ProductID : "";
                        String otherAPSSID = dutInfo.SSID != null ? dutInfo.SSID : "";
                        String macAddress = dutInfo.MacAddress != null ? dutInfo.MacAddress : "";

                        Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment: dutInfo.ProductID " + productId);
                        Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment: dutInfo.SSID " + otherAPSSID);
                        Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment: dutInfo.MacAddress " + macAddress);

                        // device broadcasting the target SSID
                        if (otherAPSSID.equals(mTargetSSID)) {
                            isFindDevice = true;
                            Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment - Same SSID. Check by info server. ");
                            break;

                        }
                    }
                }

                // Cleared before branching, so only a newly started round can set it again.
                mDeviceDiscoverCommit = null;

                if (isFindDevice) {
                    mWiFiMainActivity.goNextFragment(WiFiRouterOptimizingFragment.newInstance(1),
                            WiFiRouterOptimizingFragment.class.getName());

                } else if (mDiscoverTryCount < 8) {
                    AiHomeEngine.getInstance().sleepWorker(1000L);
                    mDeviceDiscoverCommit = AiHomeEngine.getInstance().simpleDeviceDiscoverInThread();

                    if(mDiscoverTryCount == 3) {
                        mMainMsg.setText(2132020840);
                        mSkipBtn.setVisibility(View.VISIBLE);

                    }
                } else {
                    Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment - Discover failed - Go next anyway!");
                    skip();

                }
            }

            // Returns true in every case, whether or not a commit was handled.
            return true;
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionNumber Number for section.
     * @param targetSSID Target WIFI SSID changing to.
     * @return A new instance of fragment GuideWiFiReconnectAfterSetupFragment.
     */
    public static GuideWiFiReconnectAfterSetupFragment newInstance(int sectionNumber, String targetSSID) {
        GuideWiFiReconnectAfterSetupFragment fragment = new GuideWiFiReconnectAfterSetupFragment();
        Bundle args = new Bundle();

        args.putInt("section_number", sectionNumber);
        args.putString("target_ssid", targetSSID);

        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity is not a WiFiRouterMainActivity.
        mWiFiMainActivity = (WiFiRouterMainActivity)context;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //if SSID already matched, start to discover device.
        if (mWiFiMainActivity.mCurrentWifiSSID.equals(mTargetSSID)) {
            Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment - onViewCreated - SSID already matched!");
            new Handler().postDelayed(() -> {
                if (isAdded()) {
                    Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment - handler - Start to discover device!");
                    mDiscoverTryCount = 0;
                    mPB.setVisibility(View.VISIBLE);
                    mMainMsg.setVisibility(View.VISIBLE);
                    mMainMsg.setText(2132019150);

                    mDeviceDiscoverCommit = AiHomeEngine.getInstance().simpleDeviceDiscoverInThread();
                }
            }, 3000);
        }

        // Paired with the removal in onDestroyView, so the listener's lifetime follows the view.
        mWiFiMainActivity.addWiFiStateChangeListener(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mWiFiMainActivity.removeWiFiStateChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mWiFiMainActivity = null;
    }

    /**
     * Left empty so that no toolbar is set up on this page.
     */
    @Override
    public void initToolbar(View view) {
    }

    @Override
    public void initMainMsg(View view) {
        // Kept hidden until a discovery sequence starts and sets its text.
        mMainMsg = (TextView) view.findViewById(2131363593);
        mMainMsg.setVisibility(View.GONE);
    }

    @Override
    protected void initGuideMessageView(View view) {
        super.initGuideMessageView(view);

        // The extra guide row and image are shown only when a target router device is set.
        if (WiFiRouterUtils.getInstance().getTargetRouterDevice() != null) {
            View v = view.findViewById(R.id.setting_item_3);
            ImageView thumbnail = v.findViewById(R.id.icon);
            thumbnail.setImageResource(2131233455);
            TextView content = v.findViewById(R.id.content);
            content.setText(getString(2132018325));
            v.setVisibility(View.VISIBLE);

            ImageView img = view.findViewById(R.id.first_image);
            img.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A commit that finishes while paused stays at state 2 until updateUI next runs with the
        // callback registered again in onResume.
        AiHomeEngine.getInstance().removeCallback(mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        AiHomeEngine.getInstance().addCallback(mCallback);
    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnected() {
        Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment - Callback " + "onConnected");
        Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment mActivity.mCurrentWifiSSID : " + mWiFiMainActivity.mCurrentWifiSSID);

        //SSID has changed.
        if(!mOldSSID.equals(mWiFiMainActivity.mCurrentWifiSSID)) {
            Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment - SSID changed!");
            mOldSSID = mWiFiMainActivity.mCurrentWifiSSID;
            mDiscoverTryCount = 0;
            mPB.setVisibility(View.VISIBLE);
            mMainMsg.setVisibility(View.VISIBLE);
            mMainMsg.setText(2132019150);

            mDeviceDiscoverCommit = AiHomeEngine.getInstance().simpleDeviceDiscoverInThread();

        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onWiFiEnable() {

    }

    @Override
    public void onWiFiDisable() {

    }

    /**
     * Also called from the engine callback after the 8th failed discovery round.
     */
    @Override
    public void skip() {
        Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment - skip()");

        mWiFiMainActivity.goNextFragment(WiFiRouterFinalFragment.newInstance(0),
                WiFiRouterFinalFragment.class.getName());

    }
}
