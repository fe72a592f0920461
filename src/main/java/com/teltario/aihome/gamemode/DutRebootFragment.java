/*
 * Drives the game mode activation screen. A tap on the continue button sends an activate request
 * to the current device, then polls until the phone is back on the saved Wi-Fi network, and signs
 * in again once it is. One Handler runs both the ring animation and the Wi-Fi polling. onPause
 * clears every posted task, and onResume restarts them, resuming polling only after activation was
 * requested. The engine callback watches the sign-in commit and either opens GameModeFragment or
 * shows the troubleshooting link and resumes polling.
 */
package com.teltario.aihome.gamemode;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.R;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class DutRebootFragment extends Fragment implements View.OnClickListener {

    private static String         TAG = "DutRebootFragment";

    private View                  rootView;
    private GameRingView ringView;
    private LottieAnimationView   animationView;

    ASDevice device;
    private String                ssid;
    private int                   currentNetworkId;
    private Handler               handler;
    /**
     * Set by onClick. Once true, each onResume restarts Wi-Fi polling, because onPause removes all
     * queued tasks.
     */
    private boolean               activationPending = false;
    /**
     * Counts every Wi-Fi check since the fragment was created and is not reset in this class. Once
     * it reaches maxRetryCount, the troubleshooting link is shown on that check and on every later
     * one.
     */
    private int                   checkCount        = 0;
    /**
     * With the 15 s first delay and 3 s retries, 60 failed checks in a row put the 60th check at
     * 15 + 59 × 3 = 192 s after the tap.
     */
    private static int            maxRetryCount     = 60;
    /**
     * Sign-in request created by wifiCheckRunnable; engineCallback reads its state and result.
     */
    ASCommit commit;

    public static DutRebootFragment newInstance() {
        return new DutRebootFragment();
    }

    private void playLottieAnimation() {
        if (animationView != null) {
            // Each call adds one more update listener. Once progress passes 0.9 the view jumps
            // back to frame 5, so the ring never reaches its last frames and keeps cycling from
            // frame 5.
            animationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if((float)valueAnimator.getAnimatedValue()>0.9f){
                        animationView.setFrame(5);
                    }
                }
            });
            animationView.playAnimation();
        }
    }

    private Runnable wifiCheckRunnable = new Runnable() {
        // Counts successful checks across runs and is not reset by a failed check, so two
        // successes, not necessarily in a row, trigger the sign-in.
        private int okCount = 0;

        @Override
        public void run() {
            boolean isWiFiOk = NetworkUtils.getInstance(getContext()).isConnectedTo(currentNetworkId);
            checkCount++;
            Log.d(TAG, "isWiFiOk:"+isWiFiOk);
            // Reaching the limit only reveals the troubleshooting link; polling carries on below
            // either way.
            if (checkCount >=maxRetryCount) {
                Log.d(TAG, "showConnectedGuide");
                showConnectedGuide();
            }
            // The first success waits 10 s and checks again to confirm the connection holds, and a
            // failure retries after 3 s. After the second success the runnable stops rescheduling
            // itself and engineCallback takes over.
            if (isWiFiOk) {
                okCount++;
                if(okCount>=2) {
                    // connection is stable, sign in again
                    commit = device.signIn();
                }
                else{
                    handler.postDelayed(wifiCheckRunnable, 10000);
                }
            } else {
                handler.postDelayed(wifiCheckRunnable, 3000);
            }
        }
    };

    private Runnable ringRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before refreshing, so only onPause's removeCallbacksAndMessages stops
            // the loop. The delay uses integer division, e.g. 30 frames per rotation gives 1000 /
            // 30 = 33 ms.
            handler.postDelayed(this, 1000 / GameRingView.framesPerRotation);
            ringView.refresh();
        }
    };


    private void getWifiInfo() {
        // A network id already held by the engine wins and returns early, which leaves ssid unset
        // and skips the logs. Otherwise the id and SSID are read from WifiManager.
        if (AiHomeEngine.getInstance().networkId != -1) {
            currentNetworkId = AiHomeEngine.getInstance().networkId;
            return;
        } else {
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    currentNetworkId = wifiInfo.getNetworkId();
                    // Android wraps the SSID in double quotes and reports "<unknown ssid>" when it
                    // isn't available. Both cases are normalised, so ssid ends up as the bare name
                    // or empty.
                    ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                    if (ssid.equals("<unknown ssid>")) {
                        ssid = "";
                    }
                }
            }
        }
        Log.d(TAG, "mCurrentNetworkID:" + currentNetworkId);
        Log.d(TAG, "router.networkRouterNetworkId:" + AiHomeEngine.getInstance().networkId);
        Log.d(TAG, "ssid:" + ssid);
        Log.d(TAG, "router.ssid:" + AiHomeEngine.getInstance().currentDevice.ssid);
    }

    private void updateRouterStatusText() {
        String formatting = "";
        TextView statusTextView = rootView.findViewById(R.id.textViewStatusString);
        // Mode 1 shows the gaming router label. Mode 2 shows the connected label only if at least
        // one client is online. Any other mode, or no online client, leaves formatting empty and
        // hides the status line.
        if (device.operationMode == 1) {
            formatting = getString(R.string.gaming_router);
        } else if (device.operationMode == 2) {
            ArrayList<ASClient> clientList = device.clientList;
            for (ASClient client : clientList) {
                if (client.online) {
                    formatting = getString(R.string.gaming_connect);
                    break;
                }
            }
        }
        // The a_router string has %1$@ and %2$@ placeholders, which are filled by plain text
        // replacement rather than String.format.
        String routerString = getString(R.string.a_router).replace("%1$@", getString(R.string.gaming)).replace("%2$@", formatting);

        if (!formatting.equals("")) {
            statusTextView.setText(routerString);
            statusTextView.setVisibility(View.VISIBLE);
        } else {
            statusTextView.setVisibility(View.GONE);
        }
    }

    private void showSigningInState() {
        TextView routerStateTextView = rootView.findViewById(R.id.textViewStatus);
        routerStateTextView.setText(getString(R.string.signing_in)+"...");
        routerStateTextView.setVisibility(View.VISIBLE);
        Button continueButton = rootView.findViewById(R.id.buttonContinue);
        // INVISIBLE keeps the button's layout space but stops further taps until
        // showConnectedGuide makes it visible again.
        continueButton.setVisibility(View.INVISIBLE);

        TextView faqTextView = rootView.findViewById(R.id.textViewLabeled);
        TextView readFaqTextView = rootView.findViewById(R.id.textViewReadFAQ);
        TextView ASUSOnlineTextView = rootView.findViewById(R.id.aisuiteTextView);
        faqTextView.setText(R.string.some_features_unavailable);
        readFaqTextView.setText(R.string.open_faq);
        // The SSID line appears only when the engine's current device has a non-empty ssid.
        if(AiHomeEngine.getInstance().currentDevice.ssid.length()>0) {
            ASUSOnlineTextView.setVisibility(View.VISIBLE);
            ASUSOnlineTextView.setText(getString(R.string.ssid) + ":" + AiHomeEngine.getInstance().currentDevice.ssid);
        }
        else{
            ASUSOnlineTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void showConnectedGuide() {
        // Turns the continue button into an underlined text link and replaces its click listener,
        // so after this call a tap opens the guide instead of starting activation again.
        Button continueButton = rootView.findViewById(R.id.buttonContinue);
        continueButton.setVisibility(View.VISIBLE);
        continueButton.setBackground(null);
        continueButton.setPaintFlags(continueButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        continueButton.setText(R.string.things_to_try);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment connectedGuideFragment = ConnectedGuideFragment.newInstance();
                Bundle bundle = new Bundle();
                // The guide receives the network id being polled for and section 1, and the
                // transaction is added to the back stack so back returns here.
                bundle.putInt("target_network_id",currentNetworkId);
                bundle.putInt("section_number",1);
                connectedGuideFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null).replace(R.id.game_mode_container, connectedGuideFragment, "ConnectedGuideFragment").commitAllowingStateLoss();
            }
        });
    }

    /**
     * Detaches the key listener and focus before finishing the activity, so no further back events
     * reach this fragment. Always returns true to mark the event consumed.
     */
    public boolean handleBack() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
        return true;
    }

    public View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the ACTION_DOWN half of the back key is handled, so one press finishes the
            // activity once.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                return handleBack();
            }
            return false;
        }
    };

    @Override
    public void onClick(View v)
    {
        playLottieAnimation();
        showSigningInState();

        JSONObject json = new JSONObject();
        try {
            json.put("action", "activate");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set before the request goes out so that a pause during the 15 s wait still resumes
        // polling on return.
        activationPending = true;
        device.setGameModeActivation(json);
        device.applySettings((JSONObject) null);
        // The first Wi-Fi check runs 15 s after the request; later checks use the shorter delays
        // in wifiCheckRunnable.
        handler.postDelayed(wifiCheckRunnable, 15000);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_activate, container, false);
        ((Button) rootView.findViewById(R.id.buttonContinue)).setOnClickListener(this);
        ringView = rootView.findViewById(R.id.game_ring_view);
        animationView = rootView.findViewById(R.id.lottie_ring_view);
        device = AiHomeEngine.getInstance().currentDevice;
        // A Handler created here binds to the main looper, so every posted runnable runs on the UI
        // thread and may touch views.
        handler = new Handler();
        getWifiInfo();
        TextView textViewLabeled = rootView.findViewById(R.id.textViewLabeled);
        textViewLabeled.setText(getString(R.string.to_complete)+getString(R.string.activate_game_mode));
        updateRouterStatusText();
        // show_things_to_try lets a caller open this screen with the troubleshooting link already
        // visible.
        if (getArguments() != null) {
            boolean showConnectedGuide = getArguments().getBoolean("show_things_to_try");
            if (showConnectedGuide) showConnectedGuide();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ring view's bitmaps are released only when the fragment itself is destroyed.
        ringView.recycleBitmaps();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the engine callback and all handler tasks stops the ring, any pending Wi-Fi
        // check and sign-in handling while the fragment is not in the foreground.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
        handler.post(ringRunnable);
        // Polling restarts after 3 s instead of 15 s, and okCount and checkCount keep their
        // earlier values.
        if (activationPending) {
            handler.postDelayed(wifiCheckRunnable, 3000);
        }

        // The root view has to hold focus for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(keyListener);

        // Replaces the activity's toolbar handler, which only called onBackPressed, so navigating
        // up also finishes the activity.
        Toolbar toolbarMain = getActivity().findViewById(R.id.toolbarMain);
        toolbarMain.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });

    }

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {

        @Override
        public boolean updateUI(long lastUpdateTime) {
            // state 2: request finished, 3: result handled; result 1: success
            if (commit != null && commit.state == 2) {
                // Moving the commit to state 3 makes the result handled once, even though the
                // engine calls updateUI repeatedly.
                commit.state = 3;
                if (commit.result == 1) {
                    // On success the activation screen is replaced by GameModeFragment without a
                    // back stack entry.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.game_mode_container, GameModeFragment.newInstance(), "GameModeFragment").commitAllowingStateLoss();
                }
                else{
                    Log.d(TAG, "sign in fail");
                    showConnectedGuide();
                    // Polling resumes after 5 s. Because okCount has already reached 2, the next
                    // successful check signs in again at once.
                    handler.postDelayed(wifiCheckRunnable, 5000);
                }
            }
            return true;
        }
    };

}
