/*
 * Guides the user onto a mesh router's Wi-Fi and then runs three stages against it: device
 * discovery, login, and fetching the router image. After the last stage it opens
 * DeviceFoundActivity under request 1002, and that screen's result closes this one. The three
 * ASCommit tasks are polled in engineListener, which is registered only between onResume and
 * onPause, and each stage starts the next. If discovery lists no device but the router reports an
 * API level above 11, the phone is pushed back onto the network it was on at onCreate.
 * goToNormalFlowRunnable then polls until the phone reconnects or the retries run out.
 */
package com.teltario.aihome.mesh;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.dialog.CommonProgressDialog;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.ASDevice;
import com.teltario.engine.NetworkUtils;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;

import java.util.List;

public class WiFiConnectionGuideActivity extends BaseActivity {

    /**
     * A task's state is set to 3 once its finished result has been handled, so a task that is
     * still referenced is never processed twice; authTask and imageTask are also nulled then, and
     * discoverTask only after a successful discovery.
     */
    private ASCommit discoverTask = null;
    private ASCommit authTask = null;
    private ASCommit imageTask = null;

    private AiHomeEngine engine;
    private ASDevice targetRouter = null;

    private CommonProgressDialog progressDialog = null;

    private NetworkUtils wifiHelper;

    /**
     * Set when a reconnect to the target network has started; onResume uses it to restart polling
     * that onPause cancelled, and only a confirmed connection clears it.
     */
    private boolean connectionPending = false;

    private AiHomeEngine.Callback engineListener = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timestamp) {
            // A task in state 2 is treated as finished, and moving it to 3 first means its result
            // is handled only once, even though this listener runs on every engine update.
            if(discoverTask != null && discoverTask.state == 2) {
                discoverTask.state = 3;
                if (discoverTask.result == 1) {

                    Log.d("k99","Size : " + engine.deviceList.size());
                    if (engine.deviceList.size() != 0) {

                        if (progressDialog != null) {
                            progressDialog.setText(getString(R.string.launch_sign_in_connecting));
                        }

                        for (ASDevice routerDevice : engine.deviceList) {
                            Log.d("k99", "Name : " + routerDevice.deviceName);
                            Log.d("k99", "Host : " + routerDevice.host);
                            Log.d("k99", "Mac : " + routerDevice.macAddress);
                            Log.d("k99", "isNotDefault : " + routerDevice.isNotDefault);
                        }

                        // Only the first discovered device is used. Its local address, port and
                        // protocol become the connection target: for example, protocol "HTTPS"
                        // gives dutUtilProtocol 1 and "http" gives 0. The device is then published
                        // under TARGET_ROUTER in engine.sharedData before login starts.
                        targetRouter = engine.deviceList.get(0);
                        targetRouter.username = "admin";
                        targetRouter.setPassword("admin");
                        targetRouter.dutUtilHostname = targetRouter.ipAddress;
                        targetRouter.dutUtilPort = targetRouter.port;
                        targetRouter.dutUtilProtocol = targetRouter.protocol.equalsIgnoreCase("https") ? 1 : 0;
                        targetRouter.isRemote = false;

                        engine.sharedData.put("TARGET_ROUTER", targetRouter);

                        authTask = targetRouter.login();
                    } else {
                        // With no device listed, the first step of the discover task is read as a
                        // DUT_PKT_GET_INFO reply, to decide whether to switch the phone's Wi-Fi
                        // back instead of reporting no device.
                        Log.d("k99","device info Size : " + discoverTask.steps.size());
                        if(discoverTask.steps.size() != 0){
                            DUT_PKT_GET_INFO dutInfo = (DUT_PKT_GET_INFO) discoverTask.steps.get(0);
                            // Bit 0x40 of ExtendCap gates reading SWCtrlInfo; when it is clear,
                            // mAPILevel stays empty and the flow falls through to the no-device
                            // toast.
                            boolean extendCapSWCTRLEnabled = (dutInfo.ExtendCap & 0x40) == 64;
                            String mAPILevel = "";

                            Log.i("k99", "dutInfo.ExtendCap = "+ (int) dutInfo.ExtendCap);
                            Log.i("k99", "DUT_PKT_GET_INFO.EXTEND_CAP_SWCTRL = 64");
                            Log.i("k99", "extendCapSWCTRLEnabled = "+ extendCapSWCTRLEnabled);

                            if (extendCapSWCTRLEnabled) {
                                mAPILevel = String.valueOf(dutInfo.SWCtrlInfo.AiHOMEAPILevel);
                            }
                            Log.i("k99", "mAPILevel string = " + mAPILevel);

                            if (!mAPILevel.equals("")) {
                                try {
                                    int mAPLevel = Integer.parseInt(mAPILevel);
                                    // Only levels above 11 take the reconnect path: a reported
                                    // level of 12 starts it, while 11 or a non-numeric value ends
                                    // in the no-device toast below.
                                    if (mAPLevel > 11) {
                                        int networkID = (int) engine.sharedData.get("TARGET_NETWORK_ID");
                                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                        if(networkID != -1 && wifiManager != null) {
                                            // Disabling every configured network and then calling
                                            // enableNetwork(networkID, true) asks the phone to
                                            // connect to the target alone; a stored id of -1 skips
                                            // this step.
                                            List<WifiConfiguration>  results= wifiManager.getConfiguredNetworks();
                                            if (results != null) {
                                                for (WifiConfiguration config : results) {
                                                    wifiManager.disableNetwork(config.networkId);
                                                }
                                            }
                                            if(wifiManager.enableNetwork(networkID, true)) {
                                                Log.d("AiHome", "wifiConnect enableNetwork success! " +  networkID);
                                            } else {
                                                Log.d("AiHome", "wifiConnect enableNetwork failed! " + networkID);
                                            }
                                        }

                                        // Try connection to target network again.
                                        retryCount = 0;
                                        // The first check runs 20 s later, and returning here
                                        // leaves the progress dialog open while the phone switches
                                        // networks; goToNormalFlowRunnable closes it.
                                        connectionPending = true;
                                        handler.postDelayed(goToNormalFlowRunnable, 20*1000);
                                        return true;
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        Toast.makeText(getApplicationContext(), R.string.mesh_no_device_found_title, Toast.LENGTH_SHORT).show();
                    }
                    discoverTask = null;
                } else {
                    // A failed discovery closes the dialog and shows a generic failure toast; the
                    // task keeps state 3, so it is not reported again.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    Toast.makeText(getApplicationContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                    Log.d("k99","Discover failed. ");
                }
            }


            // On a successful login the router image fetch starts while the same progress dialog
            // stays up; a failed login ends the chain with an authentication toast.
            if (authTask != null && authTask.state == 2) {
                authTask.state = 3;
                if (authTask.result == 1) {
                    imageTask = targetRouter.fetchRouterImage();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    Toast.makeText(getApplicationContext(), R.string.launch_authentication_failed, Toast.LENGTH_SHORT).show();
                }
                authTask = null;
            }


            // This is the final stage, and the dialog is closed either way. On success,
            // imageTask.message carries the icon URL, which is passed with the router MAC to
            // DeviceFoundActivity; its answer arrives in onActivityResult under 1002.
            if (imageTask != null && imageTask.state == 2) {
                imageTask.state = 3;

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (imageTask.result == 1) {
                    Log.d("k99","Image url : " + imageTask.message);

                    String macAddress = targetRouter.macAddress;
                    Intent intent = new Intent(getApplicationContext(), DeviceFoundActivity.class);
                    intent.putExtra("MAC_ADDRESS", macAddress);
                    intent.putExtra("ROUTER_ICON_URL", imageTask.message);
                    startActivityForResult(intent, 1002);

                } else {
                    Toast.makeText(getApplicationContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                }

                imageTask = null;
            }

            return true;
        }
    };

    /**
     * Removes any dialog fragment already shown under the shared tag before showing the new one,
     * so repeated Next taps do not stack progress dialogs.
     */
    private CommonProgressDialog showCommonProgressDialog(String message) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("common_progressbar_fragment_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack((String) null);
        CommonProgressDialog newFragment = CommonProgressDialog.newInstance(1, message, 0);
        newFragment.show(ft, "common_progressbar_fragment_tag");
        return newFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the DeviceFoundActivity request is acted on: its RESULT_OK is passed up and
        // anything else becomes RESULT_CANCELED. The Wi-Fi settings request also returns here,
        // with no effect.
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The toolbar arrow also routes here, so both exits report RESULT_CANCELED.
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Counts polling runs since the reconnect began; it is reset to 0 each time the reconnect path
     * starts.
     */
    private int retryCount = 0;
    private Handler handler;
    /**
     * Polls until the phone is on TARGET_NETWORK_ID. The first run comes after 20 s; each failed
     * run increments retryCount and reschedules in 10 s while the count is below 6. Six runs
     * therefore span about 70 s before the screen closes with RESULT_CANCELED, and onResume may
     * add an extra run 1 s after returning.
     */
    private Runnable goToNormalFlowRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("k99", "mGoToNormalFlowRunnable ");
            int networkID = (int) engine.sharedData.get("TARGET_NETWORK_ID");
            Log.d("k99", "networkID " + networkID);
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Log.d("k99","wifiManager not null? " + (wifiManager != null));

            if (wifiManager != null) {
                WifiInfo connInfo = wifiManager.getConnectionInfo();
                // Being on the target id is not enough: the supplicant state must also map to
                // CONNECTED or OBTAINING_IPADDR, so a link still waiting for an address already
                // counts as success.
                if (connInfo != null && connInfo.getNetworkId()  == networkID){
                    Log.d("k99","Try connection : " + connInfo.getNetworkId());
                    NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(connInfo.getSupplicantState());
                    if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        Log.d("k99","Connection success!");
                        // On success, NetworkUtils.enableSavedNetworks is called and login to
                        // engine.currentDevice starts. The screen then finishes with
                        // RESULT_CANCELED and connectionPending is cleared, so onResume won't
                        // restart polling.
                        NetworkUtils.enableSavedNetworks(wifiManager);
                        engine.currentDevice.login();

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        engine.networkUpdateState(true, true);

                        setResult(RESULT_CANCELED);
                        finish();
                        connectionPending = false;
                        return;
                    }
                } else {
                    // Force the phone back onto the target network.
                    if (networkID != -1) {
                        // Whenever the phone is on any other network, or none, each run repeats
                        // the disable-all and enableNetwork step, then falls through to the retry
                        // count.
                        List<WifiConfiguration>  results= wifiManager.getConfiguredNetworks();
                        if (results != null) {
                            for (WifiConfiguration config : results) {
                                wifiManager.disableNetwork(config.networkId);
                            }
                        }
                        if(wifiManager.enableNetwork(networkID, true)) {
                            Log.d("AiHome", "wifiConnect enableNetwork success! " +  networkID);
                        } else {
                            Log.d("AiHome", "wifiConnect enableNetwork failed! " + networkID);
                        }
                    }
                }
            }
            // A run that finds the phone on the target id but not yet connected also counts as a
            // failed try.
            retryCount++;
            if (retryCount < 6) {
                Log.d("k99","Try Wifi connection again : " + retryCount);
                handler.postDelayed(goToNormalFlowRunnable, 10*1000);
            } else {
                Log.d("k99", "Wifi connection failed!");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aimesh_wifi_connection_guide);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mesh_not_seeing_device);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Button mBtn = findViewById(R.id.go_settings_btn);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens system Wi-Fi settings for a result; this screen's onActivityResult ignores
                // that request code.
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0x3e9);
            }
        });

        Button nextBtn = findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts discovery; the listener picks up the task once the engine marks it
                // finished.
                discoverTask = engine.startDeviceDiscover();
                progressDialog = showCommonProgressDialog(getString(R.string.launch_searching_router));
            }
        });

        handler = new Handler();
        wifiHelper = NetworkUtils.getInstance(getApplicationContext());

        engine = AiHomeEngine.getInstance();
        Log.d("k99", "mEngine.router.SSID : " + engine.currentDevice.ssid);

        // The network the phone is on when the screen opens is stored as TARGET_NETWORK_ID, and
        // the reconnect path later forces the phone back onto this id.
        int currentNetworkId = wifiHelper.getCurrentNetworkId();

        Log.d("k99", "Current network ID : " + currentNetworkId);

        engine.sharedData.put("TARGET_NETWORK_ID", currentNetworkId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener and engine timer run only while the screen is resumed, and pending polls
        // are dropped here; connectionPending lets onResume restart them.
        engine.removeCallback(engineListener);
        engine.stopTimer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        engine.startTimer();
        engine.addCallback(engineListener);

        // Restarts reconnect polling 1 s after the screen returns to the front, for example from
        // Wi-Fi settings, without resetting retryCount.
        if (connectionPending){
            handler.postDelayed(goToNormalFlowRunnable, 1*1000);
        }
    }
}
