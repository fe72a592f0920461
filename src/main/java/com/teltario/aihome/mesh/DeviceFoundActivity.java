/*
 * Pushes a Wi-Fi configuration to a newly found mesh node, then gets the phone back onto the
 * router and signs in again. The configuration holds the SSID and key of the router's wireless
 * entry whose unit is "0". The node restarts its wireless, and the phone rejoins a saved network,
 * rediscovers the current device, signs in and opens DeviceReConnectActivity. Engine work is
 * tracked through ASCommit tasks that updateUI polls only between onResume and onPause; a finished
 * task starts the next step. Joining Wi-Fi is polled separately by wifiCheckRunnable on the
 * main-thread Handler. On API 23 and later, location permission and GPS must be on before applying
 * starts.
 */
package com.teltario.aihome.mesh;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.dialog.CommonProgressDialog;
import com.teltario.aihome.util.BitmapCache;
import com.teltario.engine.ASCommit;
import com.teltario.engine.NetworkUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.AiHomeEngine;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class DeviceFoundActivity extends BaseActivity
{
 	/**
 	 * Shown again only when wifiCheckRunnable gives up, so the user can restart connectWifi by
 	 * hand.
 	 */
 	private Button connectBtn;
	private Button signBtn;
	private Button nextBtn;
	private AiHomeEngine engine;
	private CommonProgressDialog progressDialog;
	/**
	 * Polled in updateUI: state 2 means the engine finished it, and it is set to 3 once handled;
	 * result 1 means success.
	 */
	private ASCommit applyTask;
	private ASCommit connectTask;
	private ASCommit discoverTask;
	private ASCommit signInTask;
	/**
	 * Taken from engine.sharedData under "TARGET_ROUTER" in onCreate; set to null once sign-in
	 * succeeds and the reconnect screen opens.
	 */
	private ASDevice targetRouter = null;
	/**
	 * Source of the SSID and key sent in applySettings; stays null if no wireless entry has unit
	 * "0".
	 */
	private ASRouterWireless mainRouter = null;

	private TextView msgText;
	private ImageView routerIcon;
	private Handler handler;

	/**
	 * True from connectWifi until the target network is seen or retries run out; onResume uses it
	 * to re-arm the check.
	 */
	private boolean waitingForWifi = false;
	/**
	 * Reset by each connectWifi call and raised once per Wi-Fi check; more than 8 ends the wait.
	 */
	private int wifiFailCount = 0;
	/**
	 * Counts discoverSelf starts, including the one made on a successful Wi-Fi check; retries stop
	 * once it passes 6, and it is not reset in this class.
	 */
	private int discoverSelfFailCount = 0;

	/**
	 * True only for ConnectionResult.SUCCESS; decides whether GPS is requested through the Play
	 * Services settings dialog or the system location settings screen.
	 */
	private boolean checkPlayServices() {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(DeviceFoundActivity.this);
		if (resultCode != ConnectionResult.SUCCESS) return false;
		return true;
	}

	private boolean playServicesAvailable;
	private GoogleApiClient googleApiClient;
	/**
	 * connect() is asynchronous; showEnableGPSDialog relies on this client, so it is built only
	 * when Play Services are available.
	 */
	private void initGoogleAPIClient() {
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
		builder.addApi(LocationServices.API);
		googleApiClient = builder.build();
		googleApiClient.connect();
	}

	/**
	 * Removes any dialog already shown under the same tag before showing a new one, so only one
	 * progress dialog is visible; callers keep the returned dialog to change its text or dismiss
	 * it.
	 */
	private CommonProgressDialog showCommonProgressDialog(String message){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("common_progressbar_fragment_tag");
		if (prev != null)
			transaction.remove(prev);

		transaction.addToBackStack(null);
		CommonProgressDialog progressBar = CommonProgressDialog.newInstance(1, message, 0);
		progressBar.show(transaction, "common_progressbar_fragment_tag");
		return progressBar;
	}

	/**
	 * Asks Play Services whether settings allow a high-accuracy location request; when a change is
	 * needed, the system dialog opens and its outcome returns to onActivityResult with 3003.
	 */
	private void showEnableGPSDialog() {
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(30 * 1000);
		locationRequest.setFastestInterval(5 * 1000);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(locationRequest);
		builder.setAlwaysShow(true);

		PendingResult<LocationSettingsResult> result =
				LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
				final Status status = locationSettingsResult.getStatus();
				locationSettingsResult.getLocationSettingsStates();
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:
						Log.d("k99", "GPS Enable");
						break;
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						try {
							Log.d("k99", "Location settings are not satisfied.");
							status.startResolutionForResult(DeviceFoundActivity.this, 3003);
						} catch (IntentSender.SendIntentException e) {
							e.printStackTrace();
						}
						break;
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						Toast.makeText(getApplicationContext(), "This device doesn't support GPS.", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aimesh_device_found);

		Intent intent = getIntent();
		intent.getStringExtra("MAC_ADDRESS");
		final String routerIconUrl = getIntent().getStringExtra("ROUTER_ICON_URL");

		engine = AiHomeEngine.getInstance();
		NetworkUtils.getInstance(DeviceFoundActivity.this.getApplicationContext());

		boolean foundTarget = false;
		// The next button is enabled, and the found-router text shown, only when a target router
		// was stored.
		targetRouter = (ASDevice)engine.sharedData.get("TARGET_ROUTER");
		if(targetRouter != null){
			foundTarget = true;
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.launch_asus_router_found);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView titleText = (TextView)findViewById(R.id.title_text);

		connectBtn = (Button) findViewById(R.id.connect_btn);
		connectBtn.setEnabled(false);
		connectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Hidden and disabled first so a second connect cannot start while one is running.
				connectBtn.setVisibility(View.INVISIBLE);
				connectBtn.setEnabled(false);
				connectWifi();
			}
		});

		signBtn = (Button)findViewById(R.id.sign_btn);
		signBtn.setEnabled(false);
		signBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				signBtn.setVisibility(View.INVISIBLE);
				signBtn.setEnabled(false);
				progressDialog = showCommonProgressDialog(getString(R.string.launch_sign_in_connecting));
				// Outcome handled by the signInTask branch of updateUI, which dismisses this
				// dialog.
				signInTask = engine.currentDevice.signIn();
			}
		});

		nextBtn = (Button)findViewById(R.id.next_btn);
		nextBtn.setEnabled(foundTarget);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings are applied only with permission already granted and GPS on, or below
				// API 23; after a permission or GPS prompt the user must press Next again, since
				// the result handlers only log.
				boolean needApply = false;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					Log.d("k99", "Version M");
					if (ContextCompat.checkSelfPermission(DeviceFoundActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						// A rationale dialog is shown first when the system asks for one; both
						// paths use request code 4001.
						if (ActivityCompat.shouldShowRequestPermissionRationale(DeviceFoundActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(DeviceFoundActivity.this);
							builder.setTitle("Require location services");
							builder.setMessage("For automatically connecting to WiFi network");
							builder.setPositiveButton(R.string.aiwizard_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ActivityCompat.requestPermissions(DeviceFoundActivity.this,	new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4001);
								}
							});
							builder.show();
						} else {
							Log.d("k99", "No explanation needed!");
							Toast.makeText(getApplicationContext(), "Need location permission for automatically connecting to WiFi network", Toast.LENGTH_SHORT).show();
							ActivityCompat.requestPermissions(DeviceFoundActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4001);
						}
					} else {
						Log.d("k99", "Have permission to scan");
						LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

						boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
						Log.d("k99", "GPS enabled : " + gps_enabled);

						if (gps_enabled == false) {
							// Without Play Services, falls back to the system location settings
							// screen with request code 3002.
							if (playServicesAvailable) {
								showEnableGPSDialog();
							}else {
								Intent GPSintent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(GPSintent, 3002);
							}
						}else{
							needApply = true;
						}
					}
				}else{
					needApply = true;
				}

				if(needApply){
					applySettings();
				}
			}
		});
		msgText = (TextView)findViewById(R.id.msg_text);
		routerIcon = (ImageView)findViewById(R.id.router_icon);
		if(foundTarget) {
			String titleTxt = String.format(getString(R.string.mesh_device_found), targetRouter.deviceName);
			titleText.setText(titleTxt);

			String msgStr = String.format(getString(R.string.mesh_connection_message), targetRouter.deviceName, engine.currentDevice.deviceName);
			msgText.setText(msgStr);

			// The icon is fetched off the main thread and applied through routerIcon.post on the
			// UI thread; any failure, including a null URL, is only logged and leaves the icon
			// empty.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection connection = null;
					try {
						connection = (HttpURLConnection) new URL(routerIconUrl).openConnection();
						final Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());

						if (bitmap != null) {
							routerIcon.post(new Runnable() {
								@Override
								public void run() {
									BitmapCache.getInstance().put(bitmap);
									routerIcon.setImageBitmap(bitmap);
								}
							});
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Closes the response stream before disconnecting; a close failure is
						// logged and disconnect still runs.
						if (connection != null) {
							try {
								connection.getInputStream().close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							connection.disconnect();
						}
					}
				}
			}).start();




		}
		else{
			titleText.setText(R.string.mesh_no_device_found_title);
			routerIcon.setVisibility(View.INVISIBLE);

			msgText.setText("Go back and try again.");

		}

		// Uses the first wireless entry whose unit is "0"; later matches are ignored.
		for(ASRouterWireless device : engine.currentDevice.wirelessList) {
			if (device.unit.equals("0")) {
				mainRouter = device;
				break;
			}
		}

		Log.d("k99", "mEngine.router.SSID : " + engine.currentDevice.ssid);

		playServicesAvailable = checkPlayServices();
		if(playServicesAvailable) {
			initGoogleAPIClient();
		}

		// Created on the main thread, so runnables posted to it can touch views directly.
		handler = new Handler();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 3010 returns from WiFiErrorActivity, 3001 from DeviceReConnectActivity, 3002 from system
		// location settings and 3003 from the Play Services resolution dialog.
		switch(requestCode){
			case 3010:
				if(resultCode == Activity.RESULT_OK) {
					if (data != null) {
						Bundle bundle = data.getExtras();
						if(bundle != null) {
							// A value of -1 keeps the stored network ID; an absent key yields 0
							// from getInt, which is stored. The connect is retried in every case
							// where extras exist.
							int networkId = bundle.getInt("CURRENT_NETWORK_ID");
							Log.d("k99", "Get networkid " + networkId);
							if(networkId != -1){
								Log.d("k99", "Update Current network ID : " + networkId);
								engine.sharedData.put("TARGET_NETWORK_ID", networkId);
							}

							connectBtn.setVisibility(View.INVISIBLE);
							connectBtn.setEnabled(false);
							connectWifi();
						}
					}
				}else{
					Toast.makeText(getApplicationContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case 3001:
				// Passes the reconnect screen's outcome straight to this screen's caller and
				// closes.
				if(resultCode == Activity.RESULT_OK){
					setResult(Activity.RESULT_OK);
					finish();
				}else{
					setResult(Activity.RESULT_CANCELED);
					finish();
				}

				break;
			case 3002:
				if(resultCode == Activity.RESULT_OK) {
					Log.d("k99", "Enabled GPS success.");
				}else{
					Log.d("k99", "Enabled GPS failed.");
				}
				break;
			case 3003:
				Log.d("k99", "Enabled Google API GPS Success");
				break;

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reports cancellation to the caller whenever the user leaves with back or the toolbar
		// arrow.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 4001:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
					Log.i("k99", "Get location permission! ");
				} else {
					Log.i("k99", "Permission error! ");
					Toast.makeText(getApplicationContext(), "Need location permission!", Toast.LENGTH_SHORT).show();
				}
				return;
		}
	}
	@Override
 	protected void onResume()
	{
		super.onResume();
		engine.startTimer();
		engine.addCallback(uiUpdateListener);
		if(waitingForWifi){
			// onPause removes every pending callback, including the Wi-Fi check. This re-arms the
			// check soon after returning, for example from the Wi-Fi settings or the error screen,
			// in place of the one onActivityResult may have posted, so only one check runs.
			handler.removeCallbacks(wifiCheckRunnable);
			handler.postDelayed(wifiCheckRunnable, 1000);
		}
	}


	/**
	 * Stops engine polling while paused. A task that finishes meanwhile is still handled on
	 * resume, because updateUI checks only its state.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		engine.removeCallback(uiUpdateListener);

		engine.stopTimer();

		// Also cancels any pending wifiCheckRunnable; onResume posts it again while waitingForWifi
		// is set.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Called by the engine timer; advances the chain in this order: apply success commits and
	 * restarts wireless, restart success calls connectWifi, the Wi-Fi check starts discovery,
	 * discovery success starts sign-in, and sign-in success opens the reconnect screen.
	 */
	private AiHomeEngine.Callback uiUpdateListener = new AiHomeEngine.Callback()
	{
		@Override
		public boolean updateUI(long waitTime)
		{
			if(applyTask != null) {
				if (applyTask.state == 2) {
					// Marking it 3 before acting means a later tick cannot handle the same
					// finished task again.
					applyTask.state = 3;
					if (applyTask.result == 1) {
						// The commit's returned task is not tracked; only the wireless restart
						// decides whether connecting starts.
						targetRouter.commitSettings((JSONObject)null);
						connectTask = targetRouter.restartWireless((JSONObject)null);
					}else{
						if(progressDialog != null){
							progressDialog.dismiss();
							progressDialog = null;
						}
						Toast.makeText(getApplicationContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
					}
					applyTask = null;
				}
			}

			if(connectTask != null) {
				if (connectTask.state == 2) {
					connectTask.state = 3;
					if (connectTask.result == 1) {
						connectWifi();
					}else{
						if(progressDialog != null){
							progressDialog.dismiss();
							progressDialog = null;
						}
						Toast.makeText(getApplicationContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
					}
					connectTask = null;
				}
			}

			if(discoverTask != null){
				if (discoverTask.state == 2) {
					discoverTask.state = 3;
					if(discoverTask.result == 1){
						Log.d("k99", "Status : " + engine.currentDevice.status);
						Log.d("k99", "Status : " + engine.currentDevice.statusDetail);
						Log.d("k99", "Name : " + engine.currentDevice.deviceName);
						Log.d("k99", "Host : " + engine.currentDevice.host);
						Log.d("k99", "Mac : " + engine.currentDevice.macAddress);
						Log.d("k99", "port : " + engine.currentDevice.port);
						Log.d("k99", " dutUtilHostname : " + engine.currentDevice.dutUtilHostname);

						signInTask = engine.currentDevice.signIn();
						if(progressDialog != null){
							progressDialog.setText(getString(R.string.launch_sign_in));
						}
						discoverTask = null;
					}else{
						Log.d("k99", "Discover self failed");
						// Counting the first discovery from the Wi-Fi check as 1, failures at
						// counts 1 to 6 each retry, so up to seven attempts run before the sign-in
						// button appears.
						if(discoverSelfFailCount <= 6) {
							discoverTask = engine.currentDevice.discoverSelf();
							discoverSelfFailCount++;
						}else{
							// Offers a manual sign-in; the next button is hidden because the phone
							// is already past that step.
							signBtn.setVisibility(View.VISIBLE);
							signBtn.setEnabled(true);
							nextBtn.setVisibility(View.INVISIBLE);
							nextBtn.setEnabled(false);
							msgText.setText("Discover again!");
							discoverTask = null;
						}
					}
				}
			}

			if(signInTask != null){
				if (signInTask.state == 2) {
					signInTask.state = 3;
					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					if(signInTask.result == 1){
						// The target's MAC goes to the reconnect screen, whose result returns as
						// 3001 and closes this screen.
						String mac = targetRouter.macAddress;
						Intent intent = new Intent(getApplicationContext(), DeviceReConnectActivity.class);
						intent.putExtra("MAC_ADDRESS", mac);

						startActivityForResult(intent, 3001);
						targetRouter = null;
					}else{
						Toast.makeText(getApplicationContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						signBtn.setVisibility(View.VISIBLE);
						signBtn.setEnabled(true);
						nextBtn.setVisibility(View.INVISIBLE);
						nextBtn.setEnabled(false);
						msgText.setText("Please sign in again!");
					}
					signInTask = null;
				}
			}

			return true;
		}
	};

	/**
	 * Sends the main router's SSID and key with WPA2-PSK and AES; the progress dialog stays up
	 * through the restart and connect steps. A failure building the request is only logged.
	 */
	private void applySettings(){
		try {
			progressDialog = showCommonProgressDialog(getString(R.string.applying_settings));
			JSONObject settings = new JSONObject();

			settings.put("wlc_ssid", mainRouter.ssid);
			settings.put("wlc_auth_mode", "psk2");
			settings.put("wlc_crypto", "aes");
			settings.put("wlc_wpa_psk", mainRouter.wpaPsk);

			applyTask = targetRouter.applySettings(settings);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the open progress dialog when there is one so the user sees a single running dialog.
	 */
	private void connectWifi(){
		if(progressDialog != null){
			progressDialog.setText(getString(R.string.launch_connecting));
		}else {
			progressDialog = showCommonProgressDialog(getString(R.string.launch_connecting));
		}

		// sharedData must hold an Integer under "TARGET_NETWORK_ID"; the cast fails if the key is
		// missing.
		int networkId = (int)engine.sharedData.get("TARGET_NETWORK_ID");
		WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if(networkId != -1) {
			if (wifiManager != null) {

				// Every saved network is disabled before the target is enabled, so the phone
				// cannot fall back to another known network.
				List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
				if (configList != null) {
					for (WifiConfiguration config : configList) {
						wifiManager.disableNetwork(config.networkId);
					}
				}

				if (wifiManager.enableNetwork(networkId, true)) {
					Log.d("k99", "wifiConnect enableNetwork success! " + networkId);
				} else {
					Log.d("k99", "wifiConnect enableNetwork failed! " + networkId);
				}
			}
		}

		waitingForWifi = true;
		wifiFailCount = 0;
		// The first check runs 15 seconds later to give the node's restarted radio time to come
		// up.
		handler.postDelayed(wifiCheckRunnable, 15*1000);
	}

	private Runnable wifiCheckRunnable = new Runnable() {
		@Override
		public void run() {
			// Success requires the current network ID to match the target and the supplicant state
			// to map to CONNECTED or OBTAINING_IPADDR; any other state on the right network just
			// waits for the next check.
			int networkId = (int)engine.sharedData.get("TARGET_NETWORK_ID");
			Log.d("k99", "Try to connect to networkID " + networkId);
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			Log.d("k99", "wifiManager not null? " + (wifiManager != null));

			if (wifiManager != null) {
                WifiInfo currentWifiInfo = wifiManager.getConnectionInfo();
				if(currentWifiInfo != null) {
					Log.d("k99", "Current wifiInfo networkid " + currentWifiInfo.getNetworkId());
					Log.d("k99", "Current SSID " + currentWifiInfo.getSSID());

					if(currentWifiInfo.getNetworkId() == networkId){
						NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(currentWifiInfo.getSupplicantState());
						if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
							Log.d("k99", "Connection success!");
							// Re-enables the saved networks that connectWifi disabled once the
							// phone is on the target.
							NetworkUtils.enableSavedNetworks(wifiManager);
							discoverTask = engine.currentDevice.discoverSelf();
							discoverSelfFailCount++;
							waitingForWifi = false;
						}
					}else if(networkId != -1){
						Log.d("k99", "Try to connect!");
						List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
						if (configList != null) {
							for (WifiConfiguration config : configList) {
								wifiManager.disableNetwork(config.networkId);
							}
						}

						boolean status = wifiManager.enableNetwork(networkId, true);
						if (status) {
							Log.d("AiHome", "wifiConnect enableNetwork success! " + networkId);
						} else {
							Log.d("AiHome", "wifiConnect enableNetwork failed! " + networkId);
						}
					}
				}
			}

			// Counted even on success, but no further check is posted once waitingForWifi is
			// false. With checks at 15 s and then every 10 s, the ninth check, about 95 s after
			// connectWifi, gives up.
			wifiFailCount++;
			if(waitingForWifi) {
				if (wifiFailCount <= 8) {
					Log.d("k99", "Try Wifi connection again : " + wifiFailCount);
					handler.postDelayed(wifiCheckRunnable, 10 * 1000);
				} else {
					waitingForWifi = false;

					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}

					connectBtn.setVisibility(View.VISIBLE);
					connectBtn.setEnabled(true);
					nextBtn.setVisibility(View.INVISIBLE);
					nextBtn.setEnabled(false);
					msgText.setText("Go to your Wi-Fi settings and select your main WiFi network. Then, come back and try again!");

					Toast.makeText(getApplicationContext(), R.string.connection_failed, Toast.LENGTH_SHORT).show();
					// The error screen returns 3010, and onActivityResult then retries the connect
					// with the network ID it reports.
					Intent intent = new Intent(getApplicationContext(), WiFiErrorActivity.class);
					startActivityForResult(intent, 3010);
				}
			}
		}
	};	// Runnable
}
