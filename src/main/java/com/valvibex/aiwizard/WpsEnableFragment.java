/*
 * Wizard step that turns on WPS on the current router and then moves to the AiMesh search page. A
 * click sends a security-parameter commit. The engine callback then walks through the steps: once
 * that commit succeeds, it issues a service restart. Once the restart is done, it either navigates
 * directly, shows a Wi-Fi guide, or starts polling whether the phone is back on the saved network.
 * The callback is registered in onResume and removed in onPause together with the poll timer.
 */
package com.valvibex.aiwizard;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.ASDevice;
import com.teltario.engine.NetworkUtils;

import org.json.JSONObject;

public class WpsEnableFragment extends Fragment implements View.OnClickListener {
    /**
     * Delay between successive connection checks once polling has started.
     */
    private static long TIMER_INTERVAL = 3000;
    /**
     * Non-null means a poll chain is scheduled. Create and destroy use it as a guard so at most
     * one chain runs.
     */
    private Handler timerHandler = null;
    private int mCurrentNetworkID;
    private View mRootView;
    private ProgressBar mProgress;
    private ASCommit mRestartServiceCommit;
    private ASDevice mRouter;

    private ASCommit mSetWpsCommit;

    private boolean mIsWpsEnableClicked = false;
    public static WpsEnableFragment newInstance() {
        return new WpsEnableFragment();
    }

    private void launchAiMeshPage() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack((String) null);
        transaction.replace(R.id.container, AmeshSearchFragment.newInstance(0), "AmeshSearchFragment");
        transaction.commit();
    }

    /**
     * Reschedules itself every TIMER_INTERVAL until the saved network is connected, then hides the
     * progress and opens the mesh page. The attempt counter belongs to this single runnable
     * instance and is never reset, so it keeps counting across pause and resume.
     */
    public Runnable checkNetworkRunnable = new Runnable() {
        int mTryConnectWifiCount = 0;

        @Override
        public void run() {
            mTryConnectWifiCount++;
            if(mCurrentNetworkID != -1) {
                if (NetworkUtils.getInstance(getContext()).isConnectedTo(mCurrentNetworkID)) {
                    mProgress.setVisibility(View.INVISIBLE);
                    launchAiMeshPage();
                    return;
                }

            }
            // Because the test is equality, the guide appears once, on the fifth run. That is the
            // initial delay plus 4×3000 ms, for example 42 s after a 30 s start.
            if(mTryConnectWifiCount == 5){
                showConnectedGuide();
            }
            timerHandler.postDelayed(checkNetworkRunnable, TIMER_INTERVAL);
        }
    };

    private void showConnectedGuide() {
        AlertDialog.Builder dialog =  new AlertDialog.Builder(
                getContext());
        StringBuilder mWifiSettingMsg = new StringBuilder();
        mWifiSettingMsg.append(getString(R.string.connected_wifi_guide_1));
        mWifiSettingMsg.append("\n");
        mWifiSettingMsg.append(getString(R.string.connected_wifi_guide_2));
        mWifiSettingMsg.append("\n");
        mWifiSettingMsg.append(getString(R.string.connected_wifi_guide_3));
        mWifiSettingMsg.append("\n");
        dialog.setMessage(mWifiSettingMsg.toString());
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.aiwizard_ok, null);
        dialog.show();
    }

    /**
     * Repeated calls, such as from onResume or a second restart result, do nothing while a chain
     * exists, so polls never stack.
     */
    public void createNetworkCheckHandler(int  delayMillis) {
        if (timerHandler != null) {
            return;
        }
        timerHandler = new Handler();
        timerHandler.postDelayed(checkNetworkRunnable, delayMillis);
    }

    public void destroyNetworkCheckHandler() {
        if (timerHandler == null) {
            return;
        }
        // Passing null removes every pending post of the runnable, so no check fires after
        // onPause.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler = null;
    }

    /**
     * Sets the flag that lets onResume restart polling. The parameter object has three fixed
     * string values; a put failure is only logged, and the commit is still sent.
     */
    @Override
    public void onClick(View view) {
        mIsWpsEnableClicked = true;
        JSONObject paras = new JSONObject();
        try {
            paras.put("wps_band", "0");
            paras.put("wps_enable", "1");
            paras.put("wps_sta_pin", "00000000");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mProgress.setVisibility(View.VISIBLE);
        mSetWpsCommit = mRouter.setSecurityParams(paras);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRouter = AiHomeEngine.getInstance().currentDevice;

        mRootView = inflater.inflate(R.layout.fragment_wps_enabled, container, false);

        Button mRetry = mRootView.findViewById(R.id.wps_enable);
        mRetry.setOnClickListener(this);
        mProgress = mRootView.findViewById(R.id.progress);

        // A session over the cloud tunnel (isRemote) forces -1, which later sends the flow
        // straight to the next page instead of waiting for Wi-Fi.
        if (mRouter.isRemote) {
            mCurrentNetworkID = -1;
        } else {
            mCurrentNetworkID = AiHomeEngine.getInstance().networkId;
        }

        return mRootView;
    }
    @Override
    public void onPause() {
        AiHomeEngine.getInstance().removeCallback(callback);
        destroyNetworkCheckHandler();

        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();

        AiHomeEngine.getInstance().addCallback(callback);

        // Polling restarts after 1 s only if the button was clicked and a network id is known,
        // even if the restart commit has not finished yet.
        if (mIsWpsEnableClicked) {
            if (mCurrentNetworkID != -1 ) {
                createNetworkCheckHandler(1000);
            }
        }
    }

    /**
     * Each commit is acted on once: state 2 is checked, then set to 3 so later callbacks skip it.
     * The method always returns true.
     */
    AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long updateType) {

            // The restart commit is created in the WPS branch below, so it is handled in a later
            // callback, not in the same pass.
            if (mRestartServiceCommit != null && mRestartServiceCommit.state == 2) {
                mRestartServiceCommit.state = 3;
                // A failed restart only hides the progress. The navigation choice below still
                // runs.
                if (mRestartServiceCommit.result == 1) {
                    // restart service successfully.
                } else {
                    mProgress.setVisibility(View.INVISIBLE);
                }

                // This return skips clearing mRestartServiceCommit, but its state of 3 keeps it
                // from being handled again.
                if (mRouter.isRemote) {
                    launchAiMeshPage();
                    return true;
                }

                if (mCurrentNetworkID == -1) {
                    showConnectedGuide();
                    mProgress.setVisibility(View.INVISIBLE);
                } else {
                    // The first connection check waits 30 s, after which checks repeat every 3 s.
                    createNetworkCheckHandler(30000);
                }

                mRestartServiceCommit = null;
            }

            if (mSetWpsCommit != null && mSetWpsCommit.state == 2) {
                mSetWpsCommit.state = 3;
                // On failure the method returns with the commit left at state 3, so no restart is
                // issued; another click replaces the commit.
                if (mSetWpsCommit.result == 1) {

                } else {
                    mProgress.setVisibility(View.INVISIBLE);
                    ((TextView) mRootView.findViewById(R.id.msg)).setText(getString(R.string.operation_failed) + getString(R.string.try_again_plz));
                    return true;
                }

                mRestartServiceCommit = mRouter.restartService((JSONObject)null);
                mSetWpsCommit = null;
            }


            return true;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The activity is null when the fragment is detached, so the title update is skipped.
        if (activity == null) {
            return;
        }
        activity.getSupportActionBar().setTitle(getString(R.string.mesh_select_device_to_join));
    }
}
