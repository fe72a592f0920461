/*
 * Shows a three-step guide while waiting for the phone to get back on the network, then signs in
 * to the engine's current device and leaves the screen. onCreateView saves the current device and
 * an optional target network id from the arguments. onResume registers engineCallback and
 * schedules either wifiCheckTask, when a target network id was given, or fallbackTask, which
 * starts device discovery. The tasks and engineCallback share pendingCommit, targetNetworkId and
 * handler, and a failed sign-in or discovery posts the same path again after 5 s. onPause
 * unregisters the callback and empties the handler, so polling runs only while the fragment is
 * resumed.
 */
package com.teltario.aihome.feature;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;
import com.valvibex.aiwizardlibrary.R;

public class ConnectedWifiGuideFragment extends ToolbarFragment{
    private static String logTag = "CCC";
    /**
     * -1 means the arguments had no target_network_id, which selects the discovery path instead of
     * the connection check.
     */
    private int targetNetworkId = -1;
    private ASDevice selectedDevice;
    /**
     * Sign-in commit from currentDevice.signIn(); engineCallback reads its state and result on
     * each engine update.
     */
    private ASCommit pendingCommit;
    /**
     * Created anew in every onResume; the tasks post themselves back onto it.
     */
    private Handler handler;

    /**
     * Selects the longer first delays (6 s for the check, 8 s for discovery) instead of 1 s and 5
     * s when the fragment resumes again.
     */
    private boolean firstResume = true;

    /**
     * Checks the connection every 3 s and signs in only after two connected checks in a row; for
     * example connected then connected signs in on the second run, 3 s after the first, while
     * connected, lost, connected starts the count again.
     */
    private Runnable wifiCheckTask = new Runnable() {
        // Kept across pauses, and not reset when sign-in starts, so after a failed sign-in the
        // next connected check signs in at once; a lost connection sets it back to zero.
        private int okCount = 0;
        @Override
        public void run() {
            boolean isWiFiOk = NetworkUtils.getInstance(getContext()).isConnectedTo(targetNetworkId);
            Log.d(logTag, "isWiFiOk:"+ isWiFiOk);
            if(isWiFiOk) {
                okCount++;
                if(okCount >= 2) {
                    // The task does not post itself here; it stays stopped until engineCallback
                    // sees this commit finish.
                    pendingCommit = AiHomeEngine.getInstance().currentDevice.signIn();
                } else {
                    handler.postDelayed(this, 3000);
                }
                return;
            }

            okCount = 0;
            handler.postDelayed(this, 3000);


        }
    };

    /**
     * Runs one discovery; engineCallback handles the DeviceDiscover commit and posts this task
     * again when it did not find the device.
     */
    private Runnable fallbackTask = new Runnable() {
        @Override
        public void run() {
            AiHomeEngine.getInstance().startDeviceDiscover();
        }
    };

    /**
     * The key argument is not used; each call looks at both the sign-in commit and the
     * DeviceDiscover commit. A commit is handled only while its state is 2 and is set to 3 at
     * once, so a result is acted on once even if the engine calls back many times.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long key) {
            if (pendingCommit != null && pendingCommit.state == 2) {
                pendingCommit.state = 3;

                // A result other than 1 is logged as a failure and retried after 5 s on the same
                // path onResume chose, decided again by targetNetworkId.
                if (pendingCommit.result != 1) {
                    Log.d(logTag, "sign in fail");
                    if (targetNetworkId != -1) {
                        handler.postDelayed(wifiCheckTask, 5000);
                    }
                    else {
                        handler.postDelayed(fallbackTask, 5000);
                    }
                } else {
                    Log.d(logTag, "sign in success");
                    navigateBack();
                }
            }

            ASCommit deviceDiscoverCommit = (ASCommit) AiHomeEngine.getInstance().actionCommits.get(AiHomeEngine.Action.DeviceDiscover);
            if(deviceDiscoverCommit != null && deviceDiscoverCommit.state == 2) {
                deviceDiscoverCommit.state = 3;

                if (deviceDiscoverCommit.result != 1) {
                    handler.postDelayed(fallbackTask, 5000);
                } else if (AiHomeEngine.getInstance().deviceList.contains(selectedDevice)) {
                    pendingCommit = AiHomeEngine.getInstance().currentDevice.signIn();
                } else {
                    handler.postDelayed(fallbackTask, 5000);
                }
            }

            return true;
        }
    };

    public static ConnectedWifiGuideFragment newInstance() {
        return new ConnectedWifiGuideFragment();
    }

    /**
     * Returns the name of the back stack entry just below the top, or "" when there are fewer than
     * two entries or the name is null; for example with 3 entries it reads index 1.
     */
    private String getPreviousFragmentName() {
        String previousFragment = "";
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if(count >= 2){
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(count -2);
            previousFragment = entry.getName() == null ? "" : entry.getName();
        }

        return previousFragment;
    }

    @Override
    public boolean navigateBack() {
        // Stops the root view from taking key events before the fragment is left.
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }

        // When opened from the firmware update group, that fragment's arguments are replaced with
        // connect_wifi=true before popping; otherwise the toolbar's default back handling runs.
        if(getPreviousFragmentName().equals("FeatureFWUpdateGroupFragment")) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            Fragment previousFragment = manager.findFragmentByTag("FeatureFWUpdateGroupFragment");

            if(previousFragment != null) {
                Bundle results = new Bundle();
                results.putBoolean("connect_wifi", true);
                previousFragment.setArguments(results);
            }

            manager.popBackStack();
        } else {
            super.navigateBack();
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connected_wifi_guide, container, false);

        // Same back stack test as navigateBack: the title and its description are shown only when
        // opened from the firmware update group.
        if(getPreviousFragmentName().equals("FeatureFWUpdateGroupFragment")) {
            view.findViewById(R.id.guideTitle).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.title)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.title)).setText(getString(R.string.feature_setting_guide_connected_wifi_desc) + "\n" + getString(R.string.def_to_procees));
        }

        // Setup UI elements
        View guideStep1 = view.findViewById(R.id.guideStep1);
        ((ImageView) guideStep1.findViewById(R.id.icon)).setImageResource(R.drawable.ic_fw_update_1);
        ((TextView) guideStep1.findViewById(R.id.description)).setText(getString(R.string.feature_setting_guide_plug_in_router_step_1));

        View guideStep2 = view.findViewById(R.id.guideStep2);
        ((ImageView) guideStep2.findViewById(R.id.icon)).setImageResource(R.drawable.ic_fw_update_2);
        ((TextView) guideStep2.findViewById(R.id.description)).setText(getString(R.string.feature_setting_guide_plug_in_router_step_2));

        // The step 3 text has a "%@" placeholder that is replaced with the app name.
        View guideStep3 = view.findViewById(R.id.guideStep3);
        ((ImageView) guideStep3.findViewById(R.id.icon)).setImageResource(R.drawable.ic_fw_update_3);
        ((TextView) guideStep3.findViewById(R.id.description)).setText(getString(R.string.feature_setting_guide_plug_in_router_step_3).replace("%@", AppUtil.getAppName(requireContext())));

        // Saved here so discovery results can be checked for this same device.
        selectedDevice = AiHomeEngine.getInstance().currentDevice;
        // Without the key targetNetworkId stays -1 and onResume uses discovery.
        if (getArguments() != null && getArguments().containsKey("target_network_id")) {
            targetNetworkId = getArguments().getInt("target_network_id");
        }

        Log.d(logTag, "mCurrentNetworkID:"+targetNetworkId);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both the callback and all pending tasks are removed, so nothing reschedules while
        // paused; onResume restarts the polling.
        AiHomeEngine.getInstance().removeCallback(engineCallback);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
        handler = new Handler();


        if (targetNetworkId != -1) {
            // need to detect if target wifi is ok...
            if (firstResume) {
                handler.postDelayed(wifiCheckTask, 6000);
            }
            else {
                handler.postDelayed(wifiCheckTask, 1000);
            }
        }
        else {
            if (firstResume) {
                handler.postDelayed(fallbackTask, 8000);
            }
            else {
                handler.postDelayed(fallbackTask, 5000);
            }
        }

        // After the first resume, any later resume uses the short delays above.
        if (firstResume) {
            firstResume = false;
        }
    }
}
