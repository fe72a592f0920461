/*
 * Adds the router in engine.sharedData "TARGET_ROUTER" to the current router's mesh. The steps
 * are: get a cfg_group ID from the current device, then on Apply send it to the target router
 * together with the SSID and PSK of the current device's unit "0" wireless entry, then wait until
 * the target MAC appears in a fresh topology of the current device and open FinalActivity.
 * wifiStateListener drives every step on engine timer callbacks. It handles each ASCommit once
 * when its state is 2, moving it to 3. While a step is pending it also watches that the phone
 * stays on the network in "TARGET_NETWORK_ID", forcing a reconnect and scheduling wifiRetryTask on
 * the handler until it returns. onResume registers the listener and onPause removes it.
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
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.dialog.CommonProgressDialog;
import com.teltario.aihome.util.BitmapCache;
import com.teltario.engine.NetworkUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASRouterWireless;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyMeshSettingsActivity extends BaseActivity
{
    private AiHomeEngine engine;
    /**
     * MAC searched for as plain text in the topology JSON; the MAC_ADDRESS extra takes priority
     * over the router's own MAC.
     */
    private String targetMac;
    /**
     * Empty means no group ID yet, which makes the Apply button request one instead of applying.
     */
    private String groupId = "";
    private ASCommit groupRequest;
    private ASCommit applyRequest;
    private ASDevice targetRouter = null;

    private TextView titleTextView;
    private ImageView routerIconView;
    private Button applyButton;
    private CommonProgressDialog progressDialog;
    private Handler handler;
    /**
     * False only between a successful apply and the target MAC showing up in the topology.
     */
    private boolean meshJoined = true;
    /**
     * False while a reconnect is in progress; wifiRetryTask keeps rescheduling itself until it is
     * true again.
     */
    private boolean wifiConnected = true;

    /**
     * Counts Wi-Fi as back only when the phone is on the target network and its supplicant state
     * maps to CONNECTED or OBTAINING_IPADDR, then re-enables the saved networks. Otherwise it
     * disables every configured network and enables the target with disableOthers true, which
     * pushes the phone onto it.
     */
    private Runnable wifiRetryTask = new Runnable() {
        public void run()
        {
            int networkId = (Integer)engine.sharedData.get("TARGET_NETWORK_ID");
            Log.d("k99", "Try to connect to networkID " + networkId);

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Log.d("k99", "wifiManager not null? " + (wifiManager != null));
            if (wifiManager != null) {
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                if (wInfo != null) {
                    Log.d("k99", "Current wifiInfo networkid " + wInfo.getNetworkId());
                    Log.d("k99", "Current SSID " + wInfo.getSSID());

                    if (wInfo.getNetworkId() == networkId)
                    {
                        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wInfo.getSupplicantState());
                        if( state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR)
                        {
                            Log.d("k99", "WiFi is back!");
                            wifiConnected = true;
                            NetworkUtils.enableSavedNetworks(wifiManager);
                        }
                    }
                    else if (networkId != -1)
                    {
                        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                        if (list != null) {
                            for( WifiConfiguration i : list ) {
                                wifiManager.disableNetwork(i.networkId);
                            }
                        }
                        if(wifiManager.enableNetwork(networkId, true)) {
                            Log.d("AiHome", "wifiConnect enableNetwork success! " + networkId);
                        }
                        else {
                            Log.d("AiHome", "wifiConnect enableNetwork failed! " + networkId);
                        }
                    }
                }
            }

            if (!wifiConnected) {
                Log.d("k99", "Try Wifi connection again");
                // Later retries come every 8 s, after the first one scheduled 10 s after the loss.
                handler.postDelayed(wifiRetryTask, 8000);
            }
        }
    };

    private AiHomeEngine.Callback wifiStateListener = new AiHomeEngine.Callback() {
        public boolean updateUI(long uiChangeBitmask) {
            // This body runs while the settings are applied or the mesh join is awaited, and sets
            // wifiConnected false once the target network is lost.
            if (wifiConnected && (applyRequest != null || !meshJoined)) {
                Log.d("k99", "Check WiFi state");
                int networkId = (Integer)engine.sharedData.get("TARGET_NETWORK_ID");

                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wInfo = wifiManager.getConnectionInfo();
                    if (wInfo != null) {
                        Log.d("k99", "Current wifiInfo networkid " + wInfo.getNetworkId());
                        Log.d("k99", "Current SSID " + wInfo.getSSID());

                        // Any mismatch of network ID counts as a loss, even when the phone is
                        // still on some Wi-Fi network.
                        if (networkId != -1 && wInfo.getNetworkId() != networkId)
                        {
                            Log.d("k99", "WiFi is broken!");

                            if (networkId != -1) {
                                List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                                if (list != null) {
                                    for (WifiConfiguration i : list) {
                                        wifiManager.disableNetwork(i.networkId);
                                    }
                                }

                                if (wifiManager.enableNetwork(networkId, true)) {
                                    Log.d("k99", "wifiConnect enableNetwork success! " + networkId);
                                } else {
                                    Log.d("k99", "wifiConnect enableNetwork failed! " + networkId);
                                }
                            }
                            wifiConnected = false;
                            // The flag set just above keeps this branch from running again until
                            // wifiRetryTask sees the network back, so only one retry chain is
                            // pending.
                            handler.postDelayed(wifiRetryTask, 10000);
                        }
                    }
                }
            }

            if (groupRequest != null && groupRequest.state == 2) {
                groupRequest.state = 3;

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // A reply without cfg_group leaves groupId empty, so the next Apply tap requests
                // the group ID again instead of applying.
                if(groupRequest.result == 1){
                    applyButton.setText(R.string.lang_apply);
                    String jsonString = groupRequest.response.toString();
                    Log.d("k99", "Group ID json : " + jsonString);
                    try {
                        JSONObject topObject = new JSONObject(jsonString);
                        groupId = topObject.has("cfg_group")?topObject.getString("cfg_group"):"";
                        Log.d("k99", "Group ID  : " + groupId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("k99", "Get group ID exception!");
                        String message = "Oops, " + getString(R.string.try_again);
                        applyButton.setText(R.string.try_again);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Log.d("k99", "Get group ID failed!");
                    String message = "Oops, " + getString(R.string.try_again);
                    applyButton.setText(R.string.try_again);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }

            if (applyRequest != null && applyRequest.state == 2)
            {
                applyRequest.state = 3;
                // On success the progress dialog stays open, because the wait for the join
                // continues below.
                if(applyRequest.result == 1)
                {
                    // Requests a fresh topology of the connected router, which the mesh check
                    // below waits on.
                    engine.currentDevice.requestTopology((JSONObject) null);
                    targetRouter.requestMeshStatus((JSONObject) null);
                    meshJoined = false;
                }
                else
                {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    Toast.makeText(getApplicationContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                }
                // Clearing this ends the Wi-Fi watch after a failure; after a success meshJoined
                // being false keeps the watch running.
                applyRequest = null;
            }

            // The node has joined once its MAC shows up in the mesh topology
            if(!meshJoined && wifiConnected){
                // Reads the commit for the topology request made when the apply succeeded; a
                // pending one (state not 2) is checked again on a later callback.
                ASCommit request = engine.currentDevice.commitMap.get(ASDevice.Action.GetHiveTopologyData);
                if( request != null && request.state == 2 ) {
                    request.state = 3;

                    if( request.result == 1 ) {
                        String jsonString = request.response.toString();
                        Log.d("k99", "Topology jsonString : " + jsonString);
                        // A case-sensitive substring test on the raw JSON, so targetMac must be
                        // written in the same form as in the topology.
                        if(jsonString.contains(targetMac)){
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            Log.d("k99", "Add to mesh success!");

                            meshJoined = true;

                            // These keys can be removed here because, with meshJoined true,
                            // applyRequest null and wifiConnected true, neither the watch nor the
                            // retry task reads TARGET_NETWORK_ID again.
                            engine.sharedData.remove("TARGET_ROUTER");
                            engine.sharedData.remove("TARGET_NETWORK_ID");
                            Intent intent = new Intent(ApplyMeshSettingsActivity.this.getApplicationContext(), FinalActivity.class);
                            // onActivityResult handles request code 6001 and passes
                            // FinalActivity's outcome back to this screen's caller.
                            ApplyMeshSettingsActivity.this.startActivityForResult(intent, 6001);
                        }
                    }
                }
            }
            return true;
        }
    };

    /**
     * Any dialog already shown under the same tag is removed in the same transaction, so only one
     * progress dialog exists. Adding the transaction to the back stack makes a back press pop it.
     */
    private CommonProgressDialog showCommonProgressDialog(String message) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        final String FRAGMENT_TAG = "common_progressbar_fragment_tag";
        Fragment commonProgressDialog = manager.findFragmentByTag(FRAGMENT_TAG);
        if (commonProgressDialog != null) {
            transaction.remove(commonProgressDialog);
        }
        transaction.addToBackStack((String) null);
        CommonProgressDialog progressDialog = CommonProgressDialog.newInstance(1, message, 0);
        progressDialog.show(transaction, FRAGMENT_TAG);
        return progressDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6001) {
            // Both branches finish this screen; only the result code passed to the caller differs.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                ApplyMeshSettingsActivity.this.finish();
            } else {
                setResult(Activity.RESULT_CANCELED);
                ApplyMeshSettingsActivity.this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Even when a progress dialog is showing, a back press ends this screen with
        // RESULT_CANCELED.
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        ApplyMeshSettingsActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aimesh_apply_mesh_settings);

        String candidateListMac = getIntent().getStringExtra("MAC_ADDRESS");
        engine = AiHomeEngine.getInstance();
        targetRouter = (ASDevice)engine.sharedData.get("TARGET_ROUTER");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mesh_add_to_mesh_system);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without a target router there is nothing to join, so the screen closes before any view
        // or request is set up.
        if( targetRouter== null )
        {
            Log.d("k99", "Not found?");
            setResult(Activity.RESULT_CANCELED);
            ApplyMeshSettingsActivity.this.finish();
            return;
        }
        targetMac = (candidateListMac!=null && !candidateListMac.equals("")) ? candidateListMac : targetRouter.macAddress;

        titleTextView = (TextView) findViewById(R.id.title_text);
        titleTextView.setText(targetRouter.deviceName + " is now ready to join your AiMesh network, click 'Apply' to continue.");
        routerIconView = (ImageView) findViewById(R.id.router_icon);
        // Shows the router image held in the shared BitmapCache, if one is set; otherwise the
        // layout's icon stays.
        Bitmap bt = BitmapCache.getInstance().getBitmap();
        if(bt != null) {
            routerIconView.setImageBitmap(bt);
        }

        applyButton = (Button) findViewById(R.id.apply_btn);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a group ID, request it first
                if(groupId.equals("") ) {
                    groupRequest = engine.currentDevice.requestCfgGroup();
                    progressDialog = showCommonProgressDialog("");
                }
                else
                {
                    ASRouterWireless wl = null;
                    try {

                        // Uses the first wireless entry whose unit is "0". Its SSID and PSK are
                        // sent to the new node, with the auth mode fixed to psk2 and the cipher
                        // fixed to aes.
                        for (ASRouterWireless i: engine.currentDevice.wirelessList) {
                            if (i.unit.equals("0")) {
                                Log.d("k99", "WL ssid : "+i.ssid);
                                wl = i;
                                break;
                            }
                        }

                        if (wl != null ) {
                            progressDialog = showCommonProgressDialog(getString(R.string.applying_settings));

                            JSONObject jso = new JSONObject();
                            jso.put("cfg_group", groupId);
                            jso.put("wlcX_ssid", wl.ssid);
                            jso.put("wlcX_auth_mode", "psk2");
                            jso.put("wlcX_crypto", "aes");
                            jso.put("wlcX_wpa_psk", wl.wpaPsk);

                            applyRequest = targetRouter.applySettings(jso);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Reuses a group ID the current device already holds. Otherwise it requests one now, and
        // the reply is handled once onResume has registered the listener.
        if( engine.currentDevice.groupId.equals("") ) {
            groupRequest = engine.currentDevice.requestCfgGroup();
            progressDialog = showCommonProgressDialog("");
        }
        else
        {
            groupId = engine.currentDevice.groupId;
        }

        // Created last in onCreate but before onResume, which is the first place that posts to it.
        handler = new Handler();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        engine.removeCallback(wifiStateListener);
        // Stops the engine timer, so no callbacks run while paused. A commit that finishes
        // meanwhile keeps state 2 and is handled on a callback after resume.
        engine.stopTimer();
        // Drops any pending wifiRetryTask; onResume schedules it again if the reconnect had not
        // finished.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        engine.startTimer();
        engine.addCallback(wifiStateListener);
        // wifiConnected is still false when a reconnect was in progress at pause, so the retry
        // restarts after 1 s.
        if (!wifiConnected)
            handler.postDelayed(wifiRetryTask, 1000);
    }
}
