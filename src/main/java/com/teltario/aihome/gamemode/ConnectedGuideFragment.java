/*
 * Guides the phone back onto the router's Wi-Fi and signs in again before moving on. When a target
 * network id is given, it retries connectToNetwork on a Handler until the call succeeds, then
 * signs in to the current device. With id -1 it runs device discovery instead and signs in once
 * the current device is in the discovered list. The sign-in result, watched in engineCallback,
 * opens GameModeFragment for section 1 or advances the setup wizard for section 2, and failures
 * reschedule the same path. The engine callback and the Handler are active only between onResume
 * and onPause, and the back key and toolbar navigation return to the reboot screen.
 */
package com.teltario.aihome.gamemode;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;
import com.valvibex.aiwizard.AiWizardAmeshSetupActivity;
import com.valvibex.aiwizardlibrary.R;

public class ConnectedGuideFragment extends Fragment {
    private static String tag = "ConnectedGuideFragment";
    /**
     * Without arguments it stays 0, so the Wi-Fi check path runs; -1 selects discovery.
     */
    private int targetNetworkId;
    private String targetSsid;
    /**
     * Values 1 and 2 choose where a successful sign-in leads; other values only sign in.
     */
    private int sectionNumber;
    /**
     * Created anew in each onResume and emptied in onPause.
     */
    private Handler handler;
    private ASCommit signInCommit;

    private Runnable wifiCheckTask = new Runnable() {
        // Counts only successful checks and is never reset, since the runnable lives as long as
        // the fragment.
        private int attempts = 0;

        @Override
        public void run() {
            boolean isWiFiOk = NetworkUtils.getInstance(getContext()).connectToNetwork(targetNetworkId);
            Log.d(tag, "isWiFiOk:" + isWiFiOk);
            if (isWiFiOk) {
                // Example for section 1: a check at 3 s succeeds (attempts 1) and reposts after 10
                // s, and that second success (attempts 2) signs in. Failed checks repost every 3 s
                // without counting.
                attempts++;
                if (sectionNumber != 1) {
                    Log.d(tag, "connect success, start sign in");
                    // Every section other than 1 signs in on the first successful check.
                    signInCommit = AiHomeEngine.getInstance().currentDevice.signIn();
                } else {
                    // section 1 waits for a second successful check before signing in
                    if (attempts >= 2) {
                        signInCommit = AiHomeEngine.getInstance().currentDevice.signIn();
                        Log.d(tag, "connect success, start sign in");
                    } else
                        handler.postDelayed(wifiCheckTask, 10000);
                }
            } else
                handler.postDelayed(wifiCheckTask, 3000);
        }
    };

    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            // The outcome arrives through the DeviceDiscover commit handled in engineCallback.
            AiHomeEngine.getInstance().startDeviceDiscover();
        }
    };

    public static ConnectedGuideFragment newInstance() {
        ConnectedGuideFragment fragment = new ConnectedGuideFragment();
        return fragment;
    }

    public boolean returnToDutReboot() {
        if (getView() != null) {
            // Detaching the listener keeps a repeated back press from popping the stack again.
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }

        FragmentManager fragmentMgr = getActivity().getSupportFragmentManager();
        Fragment rebotFragment = fragmentMgr.findFragmentByTag("DutRebootFragment");
        // An existing DutRebootFragment has its arguments replaced with show_things_to_try before
        // popBackStack() is called.
        if (rebotFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("show_things_to_try", true);
            rebotFragment.setArguments(bundle);
        }
        fragmentMgr.popBackStack();
        // Returning true consumes the back key.
        return true;
    }

    public View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only ACTION_DOWN is handled, so one press pops the stack once rather than on both
            // down and up.
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                return returnToDutReboot();
            }

            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(2131558786, container, false);

        // Arguments are read here, before onResume uses the network id.
        if (getArguments() != null) {
            targetNetworkId = getArguments().getInt("target_network_id");
            sectionNumber = getArguments().getInt("section_number");
            targetSsid = getArguments().getString("target_ssid");
            Log.d(tag, "mCurrentNetworkID:" + targetNetworkId);
        }

        View block = root.findViewById(2131363713);
        // All three guide rows use the same child ids inside their own blocks, so only the block
        // lookup differs.
        ImageView icon = block.findViewById(R.id.icon);
        icon.setImageResource(2131233267);
        TextView blockText = block.findViewById(2131363651);
        blockText.setText(getString(2132018323));

        block = root.findViewById(2131363714);
        icon = block.findViewById(R.id.icon);
        icon.setImageResource(2131233455);
        blockText = block.findViewById(2131363651);
        blockText.setText(getString(2132018324));

        block = root.findViewById(2131363715);
        icon = block.findViewById(R.id.icon);
        icon.setImageResource(2131231450);
        blockText = block.findViewById(2131363651);
        // The %@ placeholder is replaced by the app name.
        blockText.setText(getString(2132018326).replace("%@", AppUtil.getAppName(getContext())));

        if (targetSsid != null && !targetSsid.isEmpty()) {
            TextView targetSSID = root.findViewById(2131365136);
            targetSSID.setText(targetSsid);
        }

        // The root needs focus for its OnKeyListener to receive the back key.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(keyListener);

        // The toolbar belongs to the activity and may not exist there.
        Toolbar toolbar = getActivity().findViewById(2131363765);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnToDutReboot();
                }
            });
        }
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(engineCallback);
        // Dropping all pending tasks stops connection checks and discovery retries while the
        // fragment is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        AiHomeEngine.getInstance().addCallback(engineCallback);
        handler = new Handler();
        if (targetNetworkId != -1) {
            handler.postDelayed(wifiCheckTask, 3000);
        } else {
            handler.postDelayed(retryTask, 1000);
        }
    }


    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long lastAborted) {
            // Moving the commit from state 2 to 3 ensures each sign-in result is handled once.
            if (signInCommit != null && signInCommit.state == 2) {
                signInCommit.state = 3;
                if (signInCommit.result == 1) {
                    if (sectionNumber == 1) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        Fragment fragment = GameModeFragment.newInstance();
                        ft.replace(2131362575, fragment, "GameModeFragment");
                        // commitAllowingStateLoss lets the replacement go through even if the
                        // activity has already saved its state.
                        ft.commitAllowingStateLoss();
                    } else if (sectionNumber == 2) {
                        ((AiWizardAmeshSetupActivity) getActivity()).clickNextButton(null);
                    }
                } else {
                    Log.d(tag, "sign in fail");
                    if (targetNetworkId != -1) {
                        // A failed sign-in restarts the same path after 5 s.
                        handler.postDelayed(wifiCheckTask, 5000);
                    } else {
                        handler.postDelayed(retryTask, 5000);
                    }
                    // Returning here skips the discovery check for this pass.
                    return true;
                }
            }


            ASCommit commit = AiHomeEngine.getInstance().actionCommits.get(AiHomeEngine.Action.DeviceDiscover);
            if ((commit != null) && (commit.state == 2)) {
                commit.state = 3;
                if (commit.result != 1) {
                    handler.postDelayed(retryTask, 5000);
                } else {
                    // Sign-in starts only once discovery finds the current device; otherwise
                    // discovery repeats after 5 s.
                    if (AiHomeEngine.getInstance().deviceList.contains(AiHomeEngine.getInstance().currentDevice)) {
                        signInCommit = AiHomeEngine.getInstance().currentDevice.signIn();
                    } else {
                        handler.postDelayed(retryTask, 5000);
                    }
                }
            }

            return true;
        }
    };
}
