/*
 * Waits for the phone to rejoin the target Wi-Fi after an IP conflict, then uses device discovery
 * to confirm that a device reports that SSID before returning to the default sign-in screen.
 * Discovery starts when the host activity reports a connection to a different SSID. If the phone
 * is already on the target, it starts 3 seconds after view creation. mCallback.updateUI,
 * registered only while resumed, consumes each finished discovery. A match hands network handling
 * to the existing WiFiRouterDefaultSignInFragment and moves to it, a miss retries for up to eight
 * rounds, and the last miss cancels setup through skip. The fragment shows its own toolbar and
 * hides the activity's main toolbar between onStart and onStop.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.GuideConnectWiFiFragment;
import com.valvibex.aiwizard.QISBaseActivity;

public class GuideWiFiReconnectAfterIPConflictFragment extends GuideConnectWiFiFragment implements QISBaseActivity.WiFiCallback {
    /**
     * Pending discovery run; null when idle or once its result has been consumed, which is what
     * stops updateUI from acting.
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
                // A missing step list counts as zero devices and leads to the retry branch.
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
                            Log.d("AiWizard", "GuideWiFiReconnectAfterIPConflictFragment - 2 Same SSID. Check by info server. ");
                            break;
                        }
                    }
                }
                // Cleared before branching so a retry can install a fresh commit and a match
                // leaves nothing pending.
                mDeviceDiscoverCommit = null;

                if (compare) {
                    // Looks up the sign-in fragment by its class-name tag, so the match path acts
                    // only if the fragment manager still holds that fragment.
                    Fragment currentFragment = mActivity.getSupportFragmentManager().findFragmentByTag(WiFiRouterDefaultSignInFragment.class.getName());
                    // If the fragment is absent nothing further happens here: the commit is
                    // already null, so no new discovery starts.
                    if (currentFragment != null) {
                        // The sign-in fragment becomes the network callback before
                        // requestNetwork(false) is called, and then the back stack is cleared down
                        // to it.
                        mWiFiMainActivity.setNetworkCallback((WiFiRouterDefaultSignInFragment) currentFragment);
                        mWiFiMainActivity.requestNetwork(false);
                        mWiFiMainActivity.goNextFragmentWithClearBackStack(WiFiRouterDefaultSignInFragment.class.getName(), 0);
                    }
                } else {
                    // Worked count: misses 1 to 7 each launch another round after the
                    // sleepWorker(1000L) call, and the 8th miss gives up; at most eight rounds run
                    // after each reset to zero.
                    if (mDiscoverTryCount < 8) {
                        AiHomeEngine.getInstance().sleepWorker(1000L);
                        mDeviceDiscoverCommit = AiHomeEngine.getInstance().simpleDeviceDiscoverInThread();
                        // After the third miss the message changes and the skip button is
                        // relabelled and shown, while retries continue.
                        if (mDiscoverTryCount == 3) {
                            mMainMsg.setText(R.string.wizard_src_s98);
                            mSkipBtn.setText(R.string.wifi_reconnect_manually);
                            mSkipBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On the eighth miss a short toast asks the user to reconnect, then skip
                        // releases the network callback and cancels setup.
                        Toast.makeText(mActivity, R.string.reconnect_wifi_again, Toast.LENGTH_SHORT).show();
                        Log.d("AiWizard", "GuideWiFiReconnectAfterIPConflictFragment - Discover failed");
                        skip();
                    }
                }
            }
            return true;
        }
    };

    /**
     * Stores the section number and target SSID as fragment arguments, which the framework keeps
     * when the fragment is re-created.
     */
    public static GuideWiFiReconnectAfterIPConflictFragment newInstance(int section_number, String wifi) {
        GuideWiFiReconnectAfterIPConflictFragment f = new GuideWiFiReconnectAfterIPConflictFragment();
        Bundle b = new Bundle();
        b.putInt("section_number", section_number);
        b.putString("target_ssid", wifi);
        f.setArguments(b);
        return f;
    }

    @Override
    public void initToolbar(View rootView) {
        // The toolbar's back arrow jumps to the welcome screen and clears the back stack, rather
        // than popping a single entry.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar_disable_wifi);
        toolbar.setTitle(R.string.wizard_src_s33);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_at);
        toolbar.setNavigationContentDescription(R.string.flow_back_btn_s88);
        toolbar.setNavigationOnClickListener((v) -> {
            mWiFiMainActivity.goNextFragmentWithClearBackStack(WiFiRouterWelcomeFragment.class.getName(), 0);
        });
        toolbar.setVisibility(View.VISIBLE);
        EdgeToEdgeUtils.applyTopInsetPadding(toolbar);
    }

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
        Log.d("AiWizard", "GuideWiFiReconnectAfterIPConflictFragment - Callback onConnected");
        Log.d("AiWizard", "GuideWiFiReconnectAfterIPConflictFragment mActivity.mCurrentWifiSSID : "+ mWiFiMainActivity.mCurrentWifiSSID);
        // Only a change of SSID restarts discovery, and mOldSSID is updated so repeated reports
        // for the same network do nothing; the target check is left to the discovery result.
        if (!mOldSSID.equals(mWiFiMainActivity.mCurrentWifiSSID)) {
            Log.d("AiWizard", "GuideWiFiReconnectAfterIPConflictFragment - SSID changed!");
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
    public void onStart() {
        super.onStart();
        // Hides the activity's main toolbar while this fragment shows its own; onStop shows it
        // again.
        mWiFiMainActivity.setMainToolbarVisibled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        mWiFiMainActivity.setMainToolbarVisibled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOldSSID = mWiFiMainActivity.mCurrentWifiSSID;

        Log.d("AiWizard", "GuideWiFiReconnectAfterIPConflictFragment - Init - Old SSID : " + mOldSSID);

        // When the phone is already on the target network no SSID change will arrive, so discovery
        // is scheduled here after 3000 ms instead.
        if (mOldSSID.equals(mTargetSSID)) {
            Log.d("AiWizard", "GuideWiFiReconnectAfterIPConflictFragment - onViewCreated - SSID already matched!");
            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                // Stops the delayed start if the fragment was removed during the delay.
                if (!isAdded()) return;
                Log.d("AiWizard", "GuideWiFiReconnectAfterIPConflictFragment - handler - Start to discover device!");
                mDiscoverTryCount = 0;
                mPB.setVisibility(View.VISIBLE);
                mMainMsg.setVisibility(View.VISIBLE);
                mMainMsg.setText(R.string.pls_wait);
                mDeviceDiscoverCommit = AiHomeEngine.getInstance().simpleDeviceDiscoverInThread();
            }, 3000);
        }

        // Registered after mOldSSID is set, so onConnected compares against the SSID seen at
        // creation.
        mWiFiMainActivity.addWiFiStateChangeListener(this);
    }

    @Override
    public void onWiFiDisable() { }

    @Override
    public void onWiFiEnable() { }

    /**
     * Releases the network callback before cancelling the whole setup; this is also the path taken
     * after the eighth failed discovery.
     */
    @Override
    public void skip() {
        Log.d("AiWizard", "GuideWiFiReconnectAfterIPConflictFragment - skip()");
        mWiFiMainActivity.releaseNetworkCallback();
        mWiFiMainActivity.cancelSetupProcess();
    }
}
