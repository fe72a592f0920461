/*
 * Guides the phone back to a re-added router. The phone is kept on the Wi-Fi network stored under
 * TARGET_NETWORK_ID, and discoverSelf on TARGET_ROUTER is repeated until the router reports
 * "Online". The current device's client list then gives the IP of the entry whose mac matches
 * MAC_ADDRESS, and sign-in runs after a delay. On each engine update, statusListener checks the
 * stages in order (discovery, client lookup, sign-in) and moves the shared flags forward. Timed
 * steps go on one Handler: onPause clears it, and onResume reposts any stage the flags mark as
 * pending. A successful sign-in reveals the button to the firmware upgrade screen, whose outcome
 * becomes this activity's result.
 */
package com.teltario.aihome.mesh;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.util.BitmapCache;
import com.teltario.aihome.util.SmoothInterpolator;
import com.teltario.engine.NetworkUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.ASDevice;

import java.util.List;

/**
 * Waits for a re-added node to come back online, finds its new IP by MAC in the current router's
 * client list, signs in to it and then offers the firmware upgrade page. The flow runs as a poll
 * driven by AiHomeEngine update callbacks, with timed retries posted on one Handler.
 */
public class DeviceReConnectActivity extends BaseActivity {
    /**
     * Request codes that let onActivityResult tell the upgrade screen and the Wi-Fi trouble screen
     * apart.
     */
    private static final int REQUEST_UPGRADE_FW = 4001;
    private static final int REQUEST_WIFI_TROUBLE = 4010;

    private AiHomeEngine engine;
    private Handler handler;
    private Button nextButton;
    private Button signInButton;
    private TextView titleText;
    private TextView messageText;
    private ImageView routerIcon;
    private AnimatorSet animatorSet;
    private ViewGroup illustrationZone;
    private ImageView illustrationBg;
    /**
     * Read from sharedData in onCreate; if it is null the activity ends at once, so the runnables
     * and listener can use it without checks.
     */
    private ASDevice router = null;
    private ASCommit discoverTask;
    private ASCommit authTask;
    /**
     * True while discoverSelf should be repeated; cleared once the router reports Online, and read
     * by onResume to restart polling.
     */
    private boolean needDiscover;
    /**
     * Set when a sign-in has been scheduled after the IP was found and cleared when its result
     * arrives, so onResume can repost it after onPause wiped the queue.
     */
    private boolean authenticating;
    /**
     * Starts true so the client-list stage is skipped until the router reports Online, which sets
     * it false; set true again once the matching client is found.
     */
    private boolean discoveryDone = true;
    /**
     * False while wifiRetryRunnable is in charge; statusListener skips every stage while it is
     * false.
     */
    private boolean wifiConnected = true;
    /**
     * Counts Wi-Fi retry runs; reset to 0 on reconnect and on giving up.
     */
    private int retryCount = 0;
    /**
     * Stays empty when the MAC_ADDRESS extra is missing or empty; compared with each client's mac
     * by exact, case-sensitive equals.
     */
    private String targetMac = "";

    private Runnable discoverRunnable = new Runnable() {
        @Override
        public void run() {
            // The returned commit is picked up by statusListener, which reposts this runnable 3 s
            // later while needDiscover holds.
            discoverTask = router.discoverSelf();
        }
    };

    private Runnable authRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted only from onResume, to restart a sign-in that was still pending when the
            // activity paused.
            authTask = router.signIn();
        }
    };

    private Runnable wifiRetryRunnable = new Runnable() {
        @Override
        public void run() {
            // The key must hold an Integer; the cast unboxes, so a missing entry throws instead of
            // yielding a value.
            int tmpNetworkId = (int) engine.sharedData.get("TARGET_NETWORK_ID");
            Log.d("k99", "Try to connect to networkID " + tmpNetworkId);

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Log.d("k99", "wifiManager not null? " + (wifiManager != null));
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    Log.d("k99", "Current wifiInfo networkid " + wifiInfo.getNetworkId());
                    Log.d("k99", "Current SSID " + wifiInfo.getSSID());

                    // Already on the target id counts as reconnected only when the supplicant
                    // state maps to CONNECTED or OBTAINING_IPADDR; any other state just uses up an
                    // attempt.
                    if (wifiInfo.getNetworkId() == tmpNetworkId) {
                        NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                        if (detailedState == NetworkInfo.DetailedState.CONNECTED
                                || detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                            Log.d("k99", "WiFi is back!");
                            wifiConnected = true;
                            retryCount = 0;
                            NetworkUtils.enableSavedNetworks(wifiManager);
                        }
                    } else {
                        // -1 is Android's invalid network id, so no switch is tried and the run
                        // only counts toward the limit.
                        if (tmpNetworkId != -1) {
                            // Every saved network is disabled first so the phone cannot fall back
                            // to another one, then the target is enabled with attemptConnect set
                            // to true.
                            List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
                            if (configList != null) {
                                for (WifiConfiguration wifiConfig : configList) {
                                    wifiManager.disableNetwork(wifiConfig.networkId);
                                }
                            }
                            if (wifiManager.enableNetwork(tmpNetworkId, true)) {
                                Log.d("AiHome", "wifiConnect enableNetwork success! " + tmpNetworkId);
                            } else {
                                Log.d("AiHome", "wifiConnect enableNetwork failed! " + tmpNetworkId);
                            }
                        }
                    }
                }
            }
            ++retryCount;

            if (!wifiConnected) {
                // Example: the first run comes 10 s after the break is noticed, and runs 1 to 8
                // each repost in 8 s, so run 9 gives up about 74 s after the break and opens the
                // trouble screen.
                if (retryCount <= 8) {
                    Log.d("k99", "Try Wifi connection again : " + retryCount);
                    handler.postDelayed(wifiRetryRunnable, 8000);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.connection_failed, Toast.LENGTH_SHORT).show();

                    // Reset before opening the trouble screen. wifiConnected stays false, so
                    // onResume restarts this cycle 1 s after that screen returns.
                    retryCount = 0;
                    Intent it = new Intent(getApplicationContext(), WiFiErrorActivity.class);
                    startActivityForResult(it, REQUEST_WIFI_TROUBLE);
                }
            }
        }
    };

    /**
     * Called on every engine update. Each ASCommit is taken only once by moving it from status
     * 2 to status 3, so a later callback cannot handle the same result again.
     */
    private AiHomeEngine.Callback statusListener = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long events) {
            if (wifiConnected) {
                // May have been replaced by the network id returned from the trouble screen in
                // onActivityResult.
                int currentNetworkId = (int) engine.sharedData.get("TARGET_NETWORK_ID");
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // Only a different network id counts as broken; a dropped link that keeps the
                    // same id is not detected here.
                    if (wifiInfo != null && wifiInfo.getNetworkId() != currentNetworkId) {
                        Log.d("k99", "WiFi is broken!");

                        Log.d("k99", "Current wifiInfo networkid " + wifiInfo.getNetworkId());
                        Log.d("k99", "Current SSID " + wifiInfo.getSSID());

                        if (currentNetworkId != -1) {
                            List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
                            if (configList != null) {
                                for (WifiConfiguration wifiConfig : configList) {
                                    wifiManager.disableNetwork(wifiConfig.networkId);
                                }
                            }
                            if (wifiManager.enableNetwork(currentNetworkId, true)) {
                                Log.d("k99", "wifiConnect enableNetwork success! " + currentNetworkId);
                            } else {
                                Log.d("k99", "wifiConnect enableNetwork failed! " + currentNetworkId);
                            }
                        }

                        // auto connect network and then retry
                        wifiConnected = false;
                        // The flag is cleared, but this pass still runs the stages below because
                        // the outer check was made before.
                        handler.postDelayed(wifiRetryRunnable, 10000);
                    }
                }

                // Device discovery; once the device is online, its new ip is looked up by mac address
                if (discoverTask != null && discoverTask.state == 2) {
                    discoverTask.state = 3;
                    // Result 1 is treated as success; any other result only logs, and the retry
                    // below still runs because needDiscover stays true.
                    if (discoverTask.result != 1) {
                        Log.d("k99", "Discover self failed");
                    } else {
                        Log.d("k99", "Status : " + router.status);
                        Log.d("k99", "Status : " + router.statusDetail);
                        Log.d("k99", "Name : " + router.deviceName);
                        Log.d("k99", "Host : " + router.host);
                        Log.d("k99", "Mac : " + router.macAddress);
                        Log.d("k99", "port : " + router.port);
                        Log.d("k99", " dutUtilHostname : " + router.dutUtilHostname);

                        // If the Device is online already, then just change status to next step
                        if (router.status.equals("Online")) {
                            needDiscover = false;
                            engine.currentDevice.requestStatusUpdate();
                            engine.currentDevice.refreshClientList();
                            discoveryDone = false;
                        }
                    }

                    // Discovery attempts are 3 s apart until the router reports Online.
                    if (needDiscover) {
                        handler.postDelayed(discoverRunnable, 3000);
                    }
                    // Cleared so this block stays idle until discoverRunnable stores a new commit.
                    discoverTask = null;
                }

                if (!discoveryDone) {
                    // Reads the commit stored under GetClientList in currentDevice's commitMap;
                    // the lookup runs once per commit that reaches state 2.
                    final ASCommit clientDiscoverTask = engine.currentDevice.commitMap
                            .get(ASDevice.Action.GetClientList);
                    if (clientDiscoverTask != null && clientDiscoverTask.state == 2) {
                        clientDiscoverTask.state = 3;
                        for (ASClient client : engine.currentDevice.clientList) {
                            // A match needs the identical mac and a non-empty IP; entries without
                            // an IP yet are skipped.
                            if (client.mac.equals(targetMac) && !client.ip.equals("")) {
                                Log.d("k99", "Update RE ip address : " + client.ip);
                                router.ipAddress = client.ip;
                                router.dutUtilHostname = router.ipAddress;

                                // admin/admin is filled in only when either credential is empty;
                                // existing credentials are kept.
                                if (router.username.equals("") || router.getPassword().equals("")) {
                                    router.username = "admin";
                                    router.setPassword("admin");
                                }
                                discoveryDone = true;
                                authenticating = true;
                                // Sign-in waits 15 s. onPause drops this inline runnable, and
                                // onResume then posts authRunnable instead because authenticating
                                // is true.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        authTask = router.signIn();
                                    }
                                }, 15000);
                                break;
                            }
                        }
                    }
                }

                // authenticating is cleared on both outcomes, so onResume does not repeat a
                // finished sign-in.
                if (authTask != null && authTask.state == 2) {
                    authTask.state = 3;
                    authenticating = false;
                    if (authTask.result != 1) {
                        Toast.makeText(getApplicationContext(),
                                R.string.launch_authentication_failed, Toast.LENGTH_LONG).show();
                        Log.d("k99", "Sign in failed");
                        Log.d("k99", "Username : " + router.username);
                        // On failure the manual sign-in button appears; its click starts another
                        // signIn whose result comes back through this block.
                        signInButton.setVisibility(View.VISIBLE);
                        signInButton.setEnabled(true);
                    } else {
                        stopAnimation();

                        // The icon comes from the shared BitmapCache; if it is empty, the pulsing
                        // illustration stays in place of the router icon.
                        Bitmap icon = BitmapCache.getInstance().getBitmap();
                        if (icon != null) {
                            illustrationZone.setVisibility(View.GONE);
                            routerIcon.setVisibility(View.VISIBLE);
                            routerIcon.setImageBitmap(icon);
                        }

                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(true);
                        titleText.setText(router.deviceName + " is online!");

                        messageText.setVisibility(View.VISIBLE);
                        String txt = "Now, we are going to upgrade firmware, please go to next page.";
                        messageText.setText(txt);
                    }
                    authTask = null;
                }
            }

            return true;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK from the upgrade screen, including backing out of it,
        // cancels this screen as well.
        if (requestCode == REQUEST_UPGRADE_FW) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (requestCode == REQUEST_WIFI_TROUBLE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        int reNetworkId = bundle.getInt("CURRENT_NETWORK_ID");
                        Log.d("k99", "Get networkid " + reNetworkId);
                        // -1 keeps the old id; any other value replaces the network that the retry
                        // runnable and the listener steer to.
                        if (reNetworkId != -1) {
                            Log.d("k99", "Update Current network ID : " + reNetworkId);
                            engine.sharedData.put("TARGET_NETWORK_ID", reNetworkId);
                        }
                    }
                }
            } else {
                // Only a toast here; wifiConnected is still false, so onResume restarts the retry
                // cycle 1 s later.
                Toast.makeText(getApplicationContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aimesh_device_re_connect);

        Intent intent = getIntent();
        String macAddress = intent.getStringExtra("MAC_ADDRESS");
        if (macAddress != null && !macAddress.equals("")) {
            targetMac = macAddress;
            Log.d("k99", "Target mac address : " + targetMac);
        }

        engine = AiHomeEngine.getInstance();

        router = (ASDevice) engine.sharedData.get("TARGET_ROUTER");
        if (router != null) {
            needDiscover = true;
        } else {
            needDiscover = false;
        }

        // Finishing inside onCreate sends the activity straight to onDestroy, skipping onResume
        // and onPause, and stopAnimation copes with animatorSet still null; the return keeps the
        // view setup below from running.
        if (!needDiscover) {
            Toast.makeText(getApplicationContext(), R.string.error,
                    Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.launch_connecting);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        titleText = findViewById(R.id.title_text);
        titleText.setText("Waiting for router to be online, please wait.");

        messageText = findViewById(R.id.msg_text);

        routerIcon = findViewById(R.id.router_icon);
        illustrationZone = findViewById(R.id.ill_zone);
        illustrationBg = findViewById(R.id.ill_icon_bg);

        nextButton = findViewById(R.id.next_btn);
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the router object's macAddress, not targetMac, to the upgrade screen.
                String macAddress = router.macAddress;
                Intent it = new Intent(getApplicationContext(), DeviceFWUpgradeActivity.class);
                it.putExtra("MAC_ADDRESS", macAddress);
                startActivityForResult(it, REQUEST_UPGRADE_FW);
            }
        });

        signInButton = findViewById(R.id.sign_in_btn);
        signInButton.setVisibility(View.GONE);
        signInButton.setEnabled(false);
        signInButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Retries with the credentials already set on router; the listener's sign-in stage
                // handles the result.
                authTask = router.signIn();

                signInButton.setVisibility(View.GONE);
                signInButton.setEnabled(false);
            }
        });

        // The no-argument Handler binds to the main thread's Looper, so all posted stages and UI
        // updates run there.
        handler = new Handler();
        startAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The listener and engine timer stop first, then every posted runnable is removed,
        // including the inline sign-in; the flags record which stage to resume.
        engine.removeCallback(statusListener);
        engine.stopTimer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        engine.startTimer();
        engine.addCallback(statusListener);

        // Wi-Fi retry resumes 1 s after returning, and discovery and sign-in restart at once if
        // their flags are set.
        if (!wifiConnected) {
            handler.postDelayed(wifiRetryRunnable, 1000);
        }

        if (needDiscover) {
            handler.post(discoverRunnable);
        }

        if (authenticating) {
            handler.post(authRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        stopAnimation();
        super.onDestroy();
    }

    private void stopAnimation() {
        if (animatorSet != null) {
            // Listeners are removed before end and cancel, so no animation listener callback fires
            // while the animation is stopped.
            animatorSet.removeAllListeners();

            animatorSet.end();
            animatorSet.cancel();
        }
    }

    private void startAnimation() {
        // A pulse: alpha goes from 1 to 0.1 while scale goes from 1 to 1.6 in each 4 s cycle,
        // repeating until stopAnimation.
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(illustrationBg, "alpha", 1.0f, 0.1f);

        final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(illustrationBg, "scaleX", 1, 1.6f);

        final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(illustrationBg, "scaleY", 1, 1.6f);

        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(4000);
        animatorSet.setInterpolator(new SmoothInterpolator());
        animatorSet.start();
    }

}
