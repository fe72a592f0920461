/*
 * Drives a router firmware check and upgrade from the phone, then hands off to the mesh settings
 * screen. onCreate starts a firmware check, and a successful upgrade request later starts an
 * 8-minute upgrade timer. The engine's periodic updateUI callback consumes each finished ASCommit
 * request and advances the upgradeStep phases: poll upgrade status, discover the router, find its
 * IP in the client list, sign in. Timer ticks issue the request for the current phase while
 * updateUI reads results, so both share the request fields and upgradeStep. From phase 1 on, a
 * Wi-Fi watcher forces the phone back onto the network saved as TARGET_NETWORK_ID and holds
 * discovery and sign-in until it reconnects.
 */
package com.teltario.aihome.mesh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.dialog.CommonProgressDialog;
import com.teltario.aihome.util.BitmapCache;
import com.teltario.engine.NetworkUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.List;

import org.json.JSONObject;

public class DeviceFWUpgradeActivity extends BaseActivity
{
    /**
     * Firmware check trigger sent from onCreate; updateUI clears it once its result is handled,
     * and on success starts checkTimer.
     */
    private ASCommit checkRequest;
    /**
     * Set once a check-result poll reports webs_state_update of 1; stops checkTimer ticks from
     * issuing further polls.
     */
    private boolean    checkDone            = false;
    private AiHomeEngine engine;
    private ASCommit upgradeRequest;
    /**
     * Progress bar value out of maxProgress: starts at maxProgress / 20 on the upgrade click and
     * grows on every upgradeTimer tick.
     */
    private int         progress = 0;
    private ASCommit upgradeStatusRequest;
    /**
     * Upgrade phase: -1 before any status is read, 0 polling upgrade status, 1 waiting for
     * discovery to report Online, 2 waiting for the router's IP in the client list, 3 signing in.
     * Timer ticks act on 0, 1 and 3; updateUI moves between phases and handles 2.
     */
    private int         upgradeStep = -1;
    private Handler     handler;
    /**
     * True between onResume and onPause; the CountDownTimers keep running while paused, so their
     * view updates are guarded by this.
     */
    private boolean     resumed;
    /**
     * Cleared when updateUI finds the phone off the target network during the upgrade, set again
     * by wifiReconnectTask; while false, discovery and sign-in ticks are skipped.
     */
    private boolean     wifiConnected = true;
    private ASCommit discoverRequest;
    private Button      upgradeButton;
    private Button      secondaryButton;
    /**
     * MAC searched for in the client list in phase 2; taken from the intent extra, or the router's
     * own MAC when the extra is null or empty.
     */
    private String      targetMac;
    private ASCommit signInRequest;
    private TextView    titleText;
    private ImageView   routerIcon;
    private ProgressBar progressBar;
    /**
     * Progress bar maximum; the click step (200 / 20 = 10) and the per-tick step are derived from
     * it.
     */
    private int         maxProgress = 200;
    private CountDownTimer upgradeTimer;
    private CountDownTimer checkTimer;
    private ASDevice   router = null;
    /**
     * Set when the progress dialog could not be dismissed because its fragment was not resumed;
     * onResume then dismisses it.
     */
    private boolean        dismissPending;
    private CommonProgressDialog progressDialog;
    /**
     * Latest check-result poll issued by checkTimer; each tick replaces it, so updateUI reads only
     * the newest poll.
     */
    private ASCommit liveUpdateCheckRequest;

    /**
     * Reconnect loop posted on handler: confirms the phone is back on TARGET_NETWORK_ID, otherwise
     * forces it there again, and reschedules itself every 8 seconds until wifiConnected is true.
     * onPause removes pending runs and onResume reposts it.
     */
    private Runnable wifiReconnectTask = new Runnable()
    {
        //connect to backhaul SSID
        @Override public void run()
        {
            // The shared value is unboxed to int; -1 means no target network, in which case no
            // network switch is attempted.
            int targetNetworkId = (int) engine.sharedData.get("TARGET_NETWORK_ID");
            Log.d("k99", "Try to connect to networkID " + targetNetworkId);
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Log.d("k99", "wifiManager not null? " + (wifiManager != null));
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    Log.d("k99", "Current wifiInfo networkid " + wifiInfo.getNetworkId());
                    Log.d("k99", "Current SSID " + wifiInfo.getSSID());
                    if (wifiInfo.getNetworkId() == targetNetworkId) {
                        // CONNECTED and OBTAINING_IPADDR both count as back, so the loop can end
                        // before the phone has an IP address.
                        NetworkInfo.DetailedState networkStatus = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                        if (networkStatus == NetworkInfo.DetailedState.CONNECTED || networkStatus == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                            Log.d("k99", "WiFi is back!");
                            wifiConnected = true;
                            NetworkUtils.enableSavedNetworks(wifiManager);
                        }
                    } else if (targetNetworkId != -1){
                        boolean success = false;
                        // Every configured network is disabled first so the phone has no other
                        // saved network to join instead of the target.
                        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                        if (configuredNetworks != null) {
                            for (WifiConfiguration wifiConfig : configuredNetworks) {
                                wifiManager.disableNetwork(wifiConfig.networkId);
                            }
                        }
                        // A true result does not mean the phone is connected yet; that is checked
                        // on the next run of this task.
                        success = wifiManager.enableNetwork(targetNetworkId, true);

                        if (success)
                            Log.d("AiHome", "wifiConnect enableNetwork success! " + targetNetworkId);
                        else
                            Log.d("AiHome", "wifiConnect enableNetwork failed! " + targetNetworkId);
                    }
                }
            }

            // Retries every 8 seconds until the phone is back on the target; onPause cancels the
            // pending run.
            if (!wifiConnected) {
                Log.d("k99", "Try Wifi connection again");
                handler.postDelayed(wifiReconnectTask, 8000);
            }
        }
    };
    /**
     * Engine callback run on each engine timer tick while resumed. Each section watches one
     * request field: state 2 marks a finished, unhandled request, which is set to 3 so it is
     * handled only once, then its result (1 on success) drives the UI and upgradeStep, and the
     * field is cleared.
     */
    private AiHomeEngine.Callback updateListener = new AiHomeEngine.Callback()
    {
        @Override public boolean updateUI(long lastCount)
        {
            //check current network is back haul AP
            if (upgradeStep >= 1 && wifiConnected) {
                // From phase 1 on, a connected phone found on any network other than
                // TARGET_NETWORK_ID (when the target is not -1) is forced back, and further
                // retries are handed to wifiReconnectTask after 10 seconds.
                int targetNetworkId = (int) engine.sharedData.get("TARGET_NETWORK_ID");
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null && targetNetworkId != -1 && wifiInfo.getNetworkId() != targetNetworkId) {
                        Log.d("k99", "WiFi is broken!");
                        Log.d("k99", "Current wifiInfo networkid " + wifiInfo.getNetworkId());
                        Log.d("k99", "Current SSID " + wifiInfo.getSSID());
                        if (targetNetworkId != -1) {
                            boolean success = false;
                            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                            if (configuredNetworks != null) {
                                for (WifiConfiguration wifiConfig : configuredNetworks) {
                                    wifiManager.disableNetwork(wifiConfig.networkId);
                                }
                            }
                            success = wifiManager.enableNetwork(targetNetworkId, true);

                            if (success)
                                Log.d("k99", "wifiConnect enableNetwork success! " + targetNetworkId);
                            else
                                Log.d("k99", "wifiConnect enableNetwork failed! " + targetNetworkId);
                        }
                        // Clearing the flag stops this check from repeating and holds discovery
                        // and sign-in until wifiReconnectTask sets it back.
                        wifiConnected = false;
                        handler.postDelayed(wifiReconnectTask, 1000 * 10);
                    }
                }
            }

            if (checkRequest != null) {
                if (checkRequest.state == 2) {
                    checkRequest.state = 3;

                    // On success the outcome is polled with getFWCheckResult every 3 seconds for
                    // up to 60 seconds, about 20 polls.
                    if (checkRequest.result == 1) {
                        checkTimer = new CountDownTimer(1000 * 60, 1000 * 3)
                        {
                            @Override public void onFinish()
                            {
                                Log.d("k99", "FW check result timeout");

                                // The timer runs on while paused, so the title is changed only
                                // when resumed; dismissProgressDialog defers itself when needed.
                                if (resumed) {
                                    titleText.setText(R.string.operation_failed);
                                }
                                dismissProgressDialog();
                            }

                            @Override public void onTick(long millisUntilFinished)
                            {
                                Log.d("k99", "FW check timer onTick");
                                if(!checkDone) {
                                    liveUpdateCheckRequest = router.getFWCheckResult();
                                }
                            }
                        };
                        checkTimer.start();
                    } else {
                        // A failed trigger ends the check at once: the dialog closes and the
                        // upgrade button stays hidden.
                        Toast.makeText(getApplicationContext(), "Check error!", Toast.LENGTH_SHORT).show();
                        if (checkTimer != null) {
                            checkTimer.cancel();
                        }
                        dismissProgressDialog();
                    }
                    checkRequest = null;
                }
            }

            if (liveUpdateCheckRequest != null) {
                if (liveUpdateCheckRequest.state == 2) {
                    liveUpdateCheckRequest.state = 3;
                    if(liveUpdateCheckRequest.result == 1) {
                        String response = liveUpdateCheckRequest.response.toString();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            // Values arrive as strings; a missing key or non-number throws into
                            // the catch below, which only logs, and the next checkTimer tick polls
                            // again because checkDone stays false.
                            int intValueLiveUpdateDone = Integer.parseInt(jObject.getString("webs_state_update"));
                            // Only webs_state_update of 1 ends polling; any other value lets
                            // checkTimer keep polling until it times out.
                            if (intValueLiveUpdateDone == 1) {
                                checkDone = true;
                                if (checkTimer != null) {
                                    checkTimer.cancel();
                                }
                                dismissProgressDialog();
                                String availableFlag = jObject.getString("webs_state_flag");
                                jObject.getString("webs_state_info");
                                int intValueAvailable = Integer.parseInt(availableFlag);
                                // Flag values 1 and 2 both reveal the upgrade button; any other
                                // value reports the firmware as already current.
                                if (intValueAvailable == 1 || intValueAvailable == 2) {
                                    String text = getString(R.string.fw_check_new_available_text);
                                    titleText.setText(text + "");
                                    upgradeButton.setVisibility(View.VISIBLE);
                                    upgradeButton.setEnabled(true);
                                } else {
                                    titleText.setText(R.string.fw_check_already_latest_text);
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            Log.d("AiHome", "Live update check exception : " + e.toString());
                        }
                    }
                    else{
                        Log.d("AiHome", "Live update check status error ");
                    }
                    liveUpdateCheckRequest = null;
                }
            }

            if (upgradeRequest != null) {
                if (upgradeRequest.state == 2) {
                    upgradeRequest.state = 3;
                    // The upgrade was accepted: the first status poll goes out at once and
                    // upgradeTimer continues polling every 8 seconds for up to 8 minutes.
                    if (upgradeRequest.result == 1) {
                        upgradeStatusRequest = router.getFWCheckResult();
                        upgradeTimer.start();
                    } else {
                        // On failure the progress bar is hidden and reset, and the upgrade button
                        // is shown again so the user can retry.
                        Toast.makeText(getApplicationContext(), "Do FW upgrade failed", Toast.LENGTH_SHORT).show();
                        if (upgradeTimer != null) {
                            upgradeTimer.cancel();
                        }
                        progressBar.setVisibility(View.GONE);
                        progressBar.setProgress(0);
                        upgradeButton.setVisibility(View.VISIBLE);
                        upgradeButton.setEnabled(true);
                    }
                    upgradeRequest = null;
                }
            }

            if (upgradeStatusRequest != null) {
                if (upgradeStatusRequest.state == 2) {
                    upgradeStatusRequest.state = 3;
                    if (upgradeStatusRequest.result == 1) {
                        String response = upgradeStatusRequest.response.toString();
                        // Any successful status read sets phase 0, so a reply that is not yet
                        // complete, or that fails to parse, makes the next tick poll again.
                        upgradeStep = 0;
                        try {
                            JSONObject jObject = new JSONObject(response);
                            // webs_state_upgrade of 1 means the download finished; the phase moves
                            // to 1 even when webs_state_error is non-zero, but then upgradeTimer
                            // is cancelled so no discovery tick follows.
                            int intValueComplete = Integer.parseInt(jObject.getString("webs_state_upgrade"));
                            if (intValueComplete == 1) {
                                // upgrade download is completed
                                upgradeStep = 1;
                                int intValueError = Integer.parseInt(jObject.getString("webs_state_error"));
                                if (intValueError != 0) {
                                    if (upgradeTimer != null) {
                                        upgradeTimer.cancel();
                                    }
                                    titleText.setText(R.string.operation_failed);
                                    progressBar.setVisibility(View.GONE);
                                    progressBar.setProgress(0);
                                    Log.d("AiHome", "Live update download error : " + intValueError);
                                    Toast.makeText(getApplicationContext(), "Live update download status error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            Log.d("AiHome", "Live update download exception : " + e.toString());
                        }

                    }
                    else {
                        // A failed status request also moves to phase 1, so the next tick starts
                        // discovery instead of polling status.
                        upgradeStep = 1;
                    }
                    upgradeStatusRequest = null;
                }
            }

            if (discoverRequest != null) {
                if (discoverRequest.state == 2) {
                    discoverRequest.state = 3;
                    if (discoverRequest.result == 1) {
                        Log.d("k99", "Status : " + router.discoveryStatus);
                        Log.d("k99", "Status : " + router.status);
                        Log.d("k99", "Name : " + router.deviceName);
                        Log.d("k99", "Host : " + router.host);
                        Log.d("k99", "Mac : " + router.macAddress);
                        Log.d("k99", "port : " + router.port);
                        Log.d("k99", " dutUtilHostname : " + router.dutUtilHostname);
                        // Only an Online discovery status advances to phase 2; otherwise the phase
                        // stays 1 and the next tick discovers again.
                        if (router.discoveryStatus.equals("Online")) {
                            upgradeStep = 2;
                        }
                    } else {
                        Log.d("k99", "Discover self failed");
                    }
                    discoverRequest = null;
                }
            }

            if (upgradeStep == 2) {
                // Regular fetching is switched off on every update in phase 2 and back on only
                // when the router's client entry with an IP is found.
                engine.setFlagStartToFetchDataRegularly(false);
                // Waits for a finished GetClientList commit of the current device, then scans its
                // client list for targetMac; a matching entry with an empty IP is skipped, so the
                // scan repeats on the next finished list.
                ASCommit getClientListTask = engine.currentDevice.commitMap.get(ASDevice.Action.GetClientList);
                if (getClientListTask != null) {
                    if (getClientListTask.state == 2) {
                        getClientListTask.state = 3;
                        for (ASClient client : engine.currentDevice.clientList) {
                            if (client.mac.equals(targetMac) && !client.ip.equals("")) {
                                //found host IP back;
                                Log.d("k99", "Update RE ip address : " + client.ip);
                                // The router's address and dutUtilHostname are both pointed at the
                                // IP from the client list before sign-in in phase 3.
                                router.ipAddress = client.ip;
                                router.dutUtilHostname = router.ipAddress;
                                engine.setFlagStartToFetchDataRegularly(true);
                                upgradeStep = 3;
                            }
                        }
                    }
                }
            }

            if (signInRequest != null) {
                if (signInRequest.state == 2) {
                    signInRequest.state = 3;
                    if (signInRequest.result == 1) {
                        Log.d("k99", "Sign in success!");
                        //go to next page
                        if (upgradeTimer != null) {
                            // Sign-in success ends the upgrade: the timer stops, the bar fills to
                            // maxProgress and the mesh settings screen opens; its result is
                            // relayed by onActivityResult under request code 5001.
                            upgradeTimer.cancel();
                        }
                        progressBar.setProgress(maxProgress);
                        titleText.setText(R.string.fw_check_already_latest_text);

                        // The MAC passed on is router.macAddress, not targetMac.
                        String targetMacAddress = router.macAddress;
                        Log.d("k99", "Target mac : " + targetMacAddress);
                        Intent i = new Intent(getApplicationContext(), ApplyMeshSettingsActivity.class);
                        i.putExtra("MAC_ADDRESS", targetMacAddress);
                        startActivityForResult(i, 5001);
                    } else {
                        // A failed sign-in only clears signInRequest, so the next phase 3 tick
                        // signs in again.
                        Log.d("k99", "Sign in failed");
                    }
                    signInRequest = null;
                }
            }
            return true;
        }
    };

    /**
     * Shows the progress dialog fragment under a fixed tag, removing any earlier one with that tag
     * in the same transaction so only one is shown; the transaction is added to the back stack.
     */
    private CommonProgressDialog showCommonProgressDialog( String message)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("common_progressbar_fragment_tag");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        CommonProgressDialog fragment = CommonProgressDialog.newInstance(1, message, 0);
        fragment.show(transaction, "common_progressbar_fragment_tag");
        return fragment;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5001: {
                // Only request 5001 (mesh settings) is handled: its OK result is passed up as OK,
                // anything else as CANCELED, and this screen closes either way.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
            break;
        }
    }

    @Override public void onBackPressed()
    {
        // The toolbar arrow also routes here, so both exits report RESULT_CANCELED.
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set the contents of the visible User Interface
        setContentView(R.layout.activity_aimesh_device_fw_upgrade);
        Intent i = this.getIntent();
        String targetMacFromIntent = i.getStringExtra("MAC_ADDRESS");

        engine = AiHomeEngine.getInstance();
        // The router comes from the engine's shared map, not the intent; without it the screen
        // ends at once with RESULT_CANCELED.
        router = (ASDevice) engine.sharedData.get("TARGET_ROUTER");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fw_button_upgrade_text);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                onBackPressed();
            }
        });

        if (router == null) {
            setResult(Activity.RESULT_CANCELED);
            this.finish();
            return;
        }

        targetMac = (targetMacFromIntent == null || targetMacFromIntent.equals(""))
                ? router.macAddress
                : targetMacFromIntent;


        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.fw_button_upgrade_text);

        //update router icon
        routerIcon = (ImageView) findViewById(R.id.router_icon);
        // When no bitmap is cached the image view keeps its current image.
        Bitmap bitmap = BitmapCache.getInstance().getBitmap();
        if (bitmap != null) {
            routerIcon.setImageBitmap(bitmap);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressbar_horizontal);
        upgradeButton = (Button) findViewById(R.id.upgrade_btn);
        // Hidden and disabled until a check result reports a new version.
        upgradeButton.setVisibility(View.INVISIBLE);
        upgradeButton.setEnabled(false);
        upgradeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Starts the upgrade; updateUI picks up upgradeRequest when it finishes. The bar
                // starts at maxProgress / 20, i.e. 200 / 20 = 10.
                upgradeRequest = router.doFirmwareUpgradeInThread();
                if (secondaryButton != null) {
                    secondaryButton.setVisibility(View.GONE);
                }
                upgradeButton.setVisibility(View.INVISIBLE);
                upgradeButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(maxProgress);

                progress = maxProgress / 20;
                progressBar.incrementProgressBy(progress);
            }
        });

        // install upgrade timer
        upgradeTimer = new CountDownTimer(1000 * 60 * 8, 1000 * 8)
        {
            private int progressPerTick;

            {
                // Integer division makes this 200 / 60 = 3 before rounding, so about 60 ticks of 8
                // seconds add about 180, leaving the bar near 190 of 200 until sign-in fills it.
                progressPerTick = Math.round(maxProgress / 60);
            }

            @Override public void onFinish()
            {
                // Reached after 8 minutes without sign-in success or a download error; the failure
                // is shown only when resumed.
                Log.d("k99", "FW upgrade result timeout");

                if (resumed) {
                    titleText.setText(R.string.operation_failed);
                    progress = 0;
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setProgress(progress);
                }
            }

            @Override public void onTick(long millisUntilFinished)
            {
                Log.d("k99", "FW upgrade onTick step : " + upgradeStep);
                // Each tick issues the request for the current phase; phase 2 has none here
                // because updateUI waits for the client list, and phase -1 does nothing. Phase 0
                // polls even while Wi-Fi is down.
                switch (upgradeStep) {
                    case 0: {
                        Log.d("k99", "FW get upgrade result");
                        upgradeStatusRequest = router.getFWCheckResult();
                    }
                    break;
                    case 1: {
                        if (wifiConnected) {
                            Log.d("k99", "discover device");
                            discoverRequest = router.discovery();
                        }
                    }
                    break;
                    case 3: {
                        if (wifiConnected) {
                            // A new sign-in is sent only when none is in flight: the previous one
                            // is cleared or already handled (state 3 or more).
                            if (signInRequest == null || signInRequest.state >= 3) {
                                Log.d("k99", "Sign in");
                                signInRequest = router.signIn();
                            }
                        }
                    }
                    break;
                }
                // Progress grows on every tick whatever the phase, but the bar is redrawn only
                // while resumed.
                progress = progress + progressPerTick;
                if (resumed) {
                    progressBar.setProgress(progress);
                }
            }
        };

        // The check starts at creation; the progress dialog stays up until the check finishes,
        // fails or times out.
        checkRequest = router.triggerFWCheck();
        progressDialog = showCommonProgressDialog(getString(R.string.fw_button_check_text));
        // Created in onCreate on the main thread, so wifiReconnectTask runs on the UI thread.
        handler = new Handler();
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();

        // Both timers are cancelled so no tick issues requests or touches views after destruction.
        if(checkTimer!=null)
        {
            checkTimer.cancel();
            checkTimer=null;
        }

        if (upgradeTimer != null) {
            upgradeTimer.cancel();
            upgradeTimer = null;
        }
    }

    @Override protected void onPause()
    {
        super.onPause();
        resumed = false;
        // With the callback detached and the engine timer stopped, finished requests wait at state
        // 2 until onResume reattaches, while the CountDownTimers keep ticking; pending reconnect
        // runs are dropped below.
        engine.removeCallback(updateListener);
        engine.stopTimer();
        engine.setFlagStartToFetchDataRegularly(false);
        handler.removeCallbacksAndMessages(null);
    }

    @Override protected void onResume()
    {
        super.onResume();
        resumed = true;
        engine.startTimer();
        engine.addCallback(updateListener);
        // Regular fetching resumes only before phase 2; from phase 2 on, updateUI controls that
        // flag.
        if (upgradeStep < 2) {
            engine.setFlagStartToFetchDataRegularly(true);
        }
        // A reconnect loop cancelled by onPause restarts one second after resuming.
        if (!wifiConnected) {
            handler.postDelayed(wifiReconnectTask, 1000);
        }

        if(dismissPending)
        {
            // Carries out a dismissal that dismissProgressDialog deferred while the dialog was not
            // resumed.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Dismisses the check dialog now if its fragment is resumed; otherwise defers it to onResume
     * through dismissPending. Does nothing once the dialog is gone.
     */
    private void dismissProgressDialog()
    {
        if(progressDialog == null)
            return;

        if (progressDialog.isResumed()) {
            progressDialog.dismiss();
            progressDialog = null;
        } else {
            dismissPending = true;
        }
    }
}
