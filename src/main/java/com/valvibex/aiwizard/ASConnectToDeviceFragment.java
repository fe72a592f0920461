package com.valvibex.aiwizard;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.RSSIUtils;
import com.teltario.engine.ASBluetoothDevice;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;
import com.teltario.engine.AiWizardScanResult;
import com.teltario.engine.DUTInfo;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.aiwizard.Common.SettingsChecker;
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
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ASConnectToDeviceFragment extends Fragment
{
	private final static String TAG = "AiWizard";
	private static final int REQUEST_C0DE_ENABLE_BT = 1004;
	public final static int REQUEST_CODE_ZENWIFI_ACTIVITY = 5001;

	@RequiresApi(api = Build.VERSION_CODES.S)
	protected static final String[] ANDROID_12_BLE_PERMISSIONS = new String[]{
			Manifest.permission.BLUETOOTH_SCAN,
			Manifest.permission.BLUETOOTH_CONNECT,
	};

	private int mSectionNumber;

	private static final String ARG_SECTION_NUMBER = "section_number";

	private AiHomeEngine dataEngine=null;
	private AiWizardEngine aiwizard=null;
	ASDemoAdapter adapter=null;
	ListView listView = null;
	View headerView = null;
	SwipeRefreshLayout swipeRefreshLayout = null;
	private FragmentActivity mActivity;
	String currentWifiSSID="";
	String currentWifiBSSID="";
	private Handler timerHandler=null;
	private long timerInterval=2000;
	private long timerCount=0;

	private boolean isGooglePlayServiceAvailable = false;
	private GoogleApiClient mGoogleApiClient = null;
	public final static int REQUEST_CODE_LOCATION_PERMISSION = 1001;
	public final static int REQUEST_CODE_ENABLE_GPS_BY_SELF = 1002;
	public final static int REQUEST_CODE_ENABLE_GPS_BY_GOOGLE = 1003;

	private ASCommit mBLEScanCommit = null;
	private int mBLEDiscoverCount = 0;
	private int mBLEDiscoverMaxCount = 5;
	private boolean mSetupLyra = false;
	private BluetoothAdapter mBluetoothAdapter = null;

	@Override
	@TargetApi(23)
	public void onAttach(Context context) {
		super.onAttach(context);
		onAttachToContext(context);

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * The host must be a FragmentActivity. Sign-in, item clicks and navigation also cast it to
	 * AiWizardMainActivity. mActivity is null after onDetach.
	 */
	protected void onAttachToContext(Context context) {
		mActivity = (FragmentActivity) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static ASConnectToDeviceFragment newInstance(int sectionNumber)
	{
		ASConnectToDeviceFragment fragment = new ASConnectToDeviceFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public ASConnectToDeviceFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// Arguments are set only by newInstance; creating the fragment another way leaves them
		// null and this call throws.
		mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

		dataEngine=AiHomeEngine.getInstance();
		aiwizard=AiWizardEngine.getInstance();

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		isGooglePlayServiceAvailable = checkPlayServices();

		if (isGooglePlayServiceAvailable) {
			initGoogleAPIClient();
		}
		mHandler = new Handler();

		Log.d("k99","dataEngine.qisScanRule : " + dataEngine.connectionType);
		// Fixed for the fragment's lifetime: "ble" selects the Bluetooth scan path, anything else
		// the Wi-Fi and device discovery path.
		mSetupLyra = dataEngine.connectionType.equals("ble");

		Log.d("k99","mSetupLyra : " + mSetupLyra);
	}

	/**
	 * Checks run in a chain: location permission, then the location setting, then (Android 12 and
	 * up) Bluetooth permission, then the Bluetooth switch. Each checker stops at its first
	 * failure, starts its own prompt and returns false. The scan resumes only when a result
	 * handler or onStart calls swipeToScanWifi again, and that reruns the whole chain from the
	 * start.
	 */
	private boolean checkNecessarySettings() {
		SettingsChecker aChecker = new LocFeatureChecker();
		SettingsChecker bChecker = new LocPermissionChecker();
		SettingsChecker cChecker = new BLEFeatureChecker();
		bChecker.setNext(aChecker);

		// On S and up the Bluetooth permission check sits before the Bluetooth switch check, so
		// the adapter is never asked to turn on before its permissions are granted. The Bluetooth
		// checks run in both scan modes, so a Wi-Fi scan also waits while Bluetooth is off.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			SettingsChecker dChecker = new BLEPermissionChecker();
			aChecker.setNext(dChecker);
			dChecker.setNext(cChecker);
		}else {
			aChecker.setNext(cChecker);
		}

		return bChecker.doCheck();
	}



	class LocFeatureChecker extends SettingsChecker {
		public LocFeatureChecker() {super();}
		public LocFeatureChecker(SettingsChecker next) {super(next);}

		@Override
		public boolean doCheck() {
			// A missing LocationManager counts as location off. Which prompt is shown depends on
			// whether Play services were available in onCreate.
			boolean b = true;
			LocationManager locManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
			if (locManager != null) {
				b = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				Log.d(TAG, "GPS enabled : " + b);
			} else {
				b = false;
				Log.d(TAG, "locManager is null");
			}
			if (!b) {
				if (isGooglePlayServiceAvailable) {
					showEnableGPSDialog();
				} else {
					showEnableGPSDialogManually();
				}
			}
			if(b){
				if(this.getNext() != null){
					return getNext().doCheck();
				}
			}
			return b;
		}

	}

	class BLEFeatureChecker extends SettingsChecker {
		public BLEFeatureChecker() {super();}
		public BLEFeatureChecker(SettingsChecker next) {super(next);}

		@Override
		public boolean doCheck() {
			boolean b = true;
			// A missing adapter passes this check. The enable prompt returns through
			// onActivityResult under REQUEST_C0DE_ENABLE_BT, spelled with a digit zero.
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
				Log.d(TAG, "BLE Off, try to enable it.");
				Intent enableBTIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBTIntent, REQUEST_C0DE_ENABLE_BT);

				b = false;
			}

			if(b) {
				if(this.getNext() != null){
					return getNext().doCheck();
				}
			}

			return b;
		}

	}

	class LocPermissionChecker extends SettingsChecker {
		public LocPermissionChecker() {super();}
		public LocPermissionChecker(SettingsChecker next) {super(next);}

		@Override
		public boolean doCheck() {
			boolean b = true;
			List<String> permissionList = new ArrayList<>();
			Log.d(TAG,"LocPermissionChecker - doCheck");
			int sdk_inr = Build.VERSION.SDK_INT;
			Log.d(TAG,"LocPermissionChecker - Build.VERSION.SDK_INT : " + sdk_inr);
			// On S and up, fine and coarse are requested together, since Android 12 expects coarse
			// alongside fine. Q to R asks for fine only; older versions ask for coarse only.
			if (sdk_inr >= Build.VERSION_CODES.S) {
				if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
					permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
				}
			} else if (sdk_inr >= Build.VERSION_CODES.Q) {
				if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
				}
			} else {
				if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
				}
			}

			Log.d(TAG,"LocPermissionChecker - permissionList : " + permissionList);
			if (!permissionList.isEmpty()) {
				Log.d(TAG,"LocPermissionChecker - requestPermissions");
				b = false;
				requestPermissions(permissionList.toArray(new String[0]),
						REQUEST_CODE_LOCATION_PERMISSION);
			}
			if(b) {
				if(this.getNext() != null){
					return getNext().doCheck();
				}
			}

			return b;
		}

	}

	class BLEPermissionChecker extends SettingsChecker {
		public BLEPermissionChecker() {super();}
		public BLEPermissionChecker(SettingsChecker next) {super(next);}

		@Override
		public boolean doCheck() {
			boolean b = true;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				Log.d(TAG, "Version S");

				// Stops at the first missing permission but requests both. The answer comes back
				// under code 7001.
				for (String permission : ANDROID_12_BLE_PERMISSIONS) {
					Log.d("k99", "Check BLE permission : " + permission);

					if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
						Log.d("k99", "Permission not GRANTED!");
						b = false;
						break;
					}
				}

				if (!b)
					requestPermissions(ANDROID_12_BLE_PERMISSIONS, 7001);
			}
			if(b) {
				if(this.getNext() != null){
					return getNext().doCheck();
				}
			}

			return b;
		}

	}

	/**
	 * Built only when Play services were available; mGoogleApiClient stays null otherwise, and
	 * onStart and onStop check for that.
	 */
	private void initGoogleAPIClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addApi(LocationServices.API)
				.build();
		mGoogleApiClient.connect();
	}

	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
		if (result != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}

	private Handler mHandler;

	/**
	 * Polls aiwizard.loginState every 5 s after a background sign-in starts. One post from the
	 * click plus up to mMaxTryCount reposts gives 21 checks, the last about 105 s after the click,
	 * before the error toast.
	 */
	private Runnable mSignInRunnable = new Runnable() {
		@Override
		public void run()
		{
			Log.d("k99","ASConnectToDeviceFragment sign in check runnable : " + mTrySignInCount);
			if (aiwizard.loginState == 1)
			{
				swipeRefreshLayout.setRefreshing(false);
				listView.setEnabled(true);
				Log.d("k99","AiWizardMainActivity sign in success.");
				// loginState is moved to 2 and the flag cleared before navigating, so the spinner
				// and list rules go back to normal.
				aiwizard.loginState = 2;
				mFlagNeedToCheckSignInStatue = false;
				((AiWizardMainActivity)mActivity).goToTargetPage(ASWelcomeFragment.newInstance(0), "ASWelcomeFragment");
			}
			else
			{
				if (mTrySignInCount < mMaxTryCount)
				{
					mHandler.postDelayed(mSignInRunnable, 5000);
					mTrySignInCount = mTrySignInCount + 1;
				}
				else
				{
					mFlagNeedToCheckSignInStatue = false;
					swipeRefreshLayout.setRefreshing(false);
					listView.setEnabled(true);
					Toast toast = Toast.makeText(mActivity, R.string.error_can_not_access_router, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	};

	private void showEnableGPSDialog() {
		LocationRequest request = LocationRequest.create();
		request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		request.setInterval(30 * 1000);
		request.setFastestInterval(5 * 1000);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);

		builder.setAlwaysShow(true);

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				final Status status = result.getStatus();
				final LocationSettingsStates state = result.getLocationSettingsStates();
				// SUCCESS only logs and does not rescan. RESOLUTION_REQUIRED shows the system
				// prompt, whose OK result rescans through onActivityResult. Other codes than the
				// three listed are ignored.
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:
						ASLog.info(TAG, "GPS Enable");
						break;

					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						try {
							// Show the dialog by calling startResolutionForResult(), and check the result
							// in onActivityResult().
							ASLog.info(TAG, "Location settings are not satisfied.");
							// The callback can arrive after the fragment is detached, so the
							// prompt is skipped without an activity.
							FragmentActivity a = getActivity();
							if (a != null) {
								status.startResolutionForResult(a, REQUEST_CODE_ENABLE_GPS_BY_GOOGLE);
							}
						} catch (IntentSender.SendIntentException e) {
							e.printStackTrace();
						} catch (Exception e) {

						}
						break;

					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						Toast.makeText(getActivity().getApplicationContext(), "This device doesn\\'t support GPS.", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ASLog.info(TAG, "onRequestPermissionsResult " + requestCode);
		if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
			// Only the first result is read. On S and up that is fine location, because it is
			// always put first in the request.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.i(TAG, "Get location permission! ");
				swipeToScanWifi();
			} else {
				Log.i(TAG, "Get location permission error! ");

				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}

				int sdk_int = Build.VERSION.SDK_INT;

				// False here after a denial means the system will not ask again, so only an
				// explanation is shown. True means a retry dialog that rebuilds the same
				// per-version list.
				if (!shouldShowRequestPermissionRationale(permissions[0])) {
					// 使用者選取了「拒絕並且不再詢問」選項, 引導去打開權限. 或是dialog問使用者要不要打開權限
					Log.d(TAG, "onRequestPermissionsResult user choose the option of don't ask again item");

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
					alertDialogBuilder.setTitle(R.string.warning_title);
					String alertText = getString(R.string.error_enable_location_permission);

					// Both placeholders take the app name, e.g. "%1$@ needs %2$@" with name "App"
					// gives "App needs App".
					alertText = alertText.replace("%1$@", AppUtil.getAppName(mActivity)).
							replace("%2$@", AppUtil.getAppName(mActivity));
					alertDialogBuilder.setMessage(alertText);
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(R.string.common_ok, null);

					alertDialogBuilder.show();
				}else{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
					alertDialogBuilder.setTitle(R.string.warning_title);
					if(sdk_int >= Build.VERSION_CODES.S) {
						alertDialogBuilder.setMessage(getString(R.string.required_permission) +"\n"+ getString(R.string.ble_permission_tip));
					} else {
						alertDialogBuilder.setMessage(R.string.required_permission);
					}
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(R.string.action_ok,
							(dialog, which) -> {
								List<String> permissionList = new ArrayList<>();
								int sdk_inr = Build.VERSION.SDK_INT;
								if (sdk_inr >= Build.VERSION_CODES.S) {
									if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
										permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
										permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
									}
								} else if (sdk_inr >= Build.VERSION_CODES.Q) {
									if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
										permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
									}
								} else {
									if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
										permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
									}
								}
								requestPermissions(permissionList.toArray(new String[0]), REQUEST_CODE_LOCATION_PERMISSION);
							});
					alertDialogBuilder.setNegativeButton(R.string.common_cancel,
							(dialog, which) -> {
								cancelSetupProcess();
							});
					alertDialogBuilder.show();
				}
			}
		} else if (requestCode == 7001 && grantResults.length > 0) {
			// Any denied Bluetooth permission stops the scan. If the system may still ask for
			// either one, a retry dialog is shown; otherwise the settings guide ends setup. An
			// empty result array does nothing.
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG, "Get new bluetooth permission error! ");

					if (swipeRefreshLayout.isRefreshing()) {
						swipeRefreshLayout.setRefreshing(false);
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						// 使用者選取了「拒絕並且不再詢問」選項, 引導去打開權限. 或是dialog問使用者要不要打開權限
						for (String permission : ANDROID_12_BLE_PERMISSIONS) {
							if (shouldShowRequestPermissionRationale(permission)) {

								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
								alertDialogBuilder.setTitle(R.string.warning_ble_nearby_setting_title);
								alertDialogBuilder.setMessage(R.string.required_permission);
								alertDialogBuilder.setCancelable(false);
								alertDialogBuilder.setPositiveButton(R.string.action_ok,
										(dialog, which) -> {
											requestPermissions(ANDROID_12_BLE_PERMISSIONS, 7001);
										});
								alertDialogBuilder.setNegativeButton(R.string.common_cancel,
										(dialog, which) -> {
											cancelSetupProcess();
										});
								alertDialogBuilder.show();
								return;
							}
						}

						Log.d(TAG, "onRequestPermissionsResult user choose the option of don't ask again item");
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
						alertDialogBuilder.setTitle(R.string.warning_ble_nearby_setting_title);
						alertDialogBuilder.setMessage(getString(R.string.warning_ble_nearby_setting_desc) +"\n"+ getString(R.string.warning_ble_nearby_setting_guide));
						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.setPositiveButton(R.string.common_ok,
								(dialog, which) -> {
									cancelSetupProcess();
								});
						alertDialogBuilder.show();
					}
					return;
				}
			}
			Log.i(TAG, "Get new bluetooth permission! ");
			// Reached only when every Bluetooth permission was granted.
			swipeToScanWifi();
		}
	}

	/**
	 * Clears the engine's running flag and closes the whole activity with RESULT_CANCELED.
	 */
	public void cancelSetupProcess(){
		Log.d(TAG,"QISBaseActivity - cancelSetupProcess()");

		dataEngine.qisRunning = false;
		mActivity.setResult(Activity.RESULT_CANCELED);
		mActivity.finish();
	}

	/**
	 * Rescans follow only a successful Google location prompt or Bluetooth enable. The manual
	 * settings result just logs, and the rescan then comes from onStart.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ASLog.info(TAG,"ASConnectToDeviceFragment onActivityResult "+requestCode+" "+resultCode);
		if(requestCode == REQUEST_CODE_ENABLE_GPS_BY_GOOGLE){
			if(resultCode == Activity.RESULT_OK){
				Log.d(TAG,"Enable GPS by google api success!");
				swipeToScanWifi();
			}else{
				Log.d(TAG,"Enable GPS by google api failed!");
			}
		}else if(requestCode == REQUEST_CODE_ENABLE_GPS_BY_SELF){
			if(resultCode == Activity.RESULT_OK){
				Log.d(TAG,"Enable GPS by self success!");
			}else{
				Log.d(TAG,"Enable GPS by self failed!");
			}
		}else if(requestCode == REQUEST_C0DE_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {
				Log.d(TAG, "Enable BLE success!");
				swipeToScanWifi();
			} else {
				Log.d(TAG, "Enable BLE failed!");
			}
		}else if(requestCode == REQUEST_CODE_ZENWIFI_ACTIVITY){
			Log.d(TAG, "Back from ZenWiFi page");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.as_fragment_connect_to_device, container, false);

		TextView textViewEngineVersion = rootView.findViewById(R.id.engineVersion);
		textViewEngineVersion.setText(aiwizard.engineVersion + " " + DUTUtil.libVersionText());

		WifiManager wifiMgr = (WifiManager) getActivity().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if(wifiMgr!=null && wifiMgr.getConnectionInfo().getBSSID()!=null)
		{
			currentWifiSSID = wifiMgr.getConnectionInfo().getSSID();
			currentWifiSSID = currentWifiSSID.replace("\"", "");
			currentWifiBSSID = wifiMgr.getConnectionInfo().getBSSID().trim().toUpperCase();
		}
		else
		{
			currentWifiSSID = "";
			currentWifiBSSID = "";
		}

		// These engine lists are shared, so they are cleared to keep entries from an earlier visit
		// off the new list.
		aiwizard.unconfiguredDevices.clear();
		dataEngine.bluetoothDevices.clear();

		adapter=new ASDemoAdapter(getActivity());
		listView = rootView.findViewById(R.id.lv_items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);


		timerHandler=new Handler();

		swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeColors(0xff0f9d58,0xffdb4437,0xff4285f4,0xfff4b400);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{

				swipeToScanWifi();

			}
		});

		Button btnSkip = rootView.findViewById(R.id.btnSkip);
		btnSkip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!listView.isEnabled())
				{
					return;
				}

				swipeToScanWifi();
			}
		});

		TextView tvViewBeforeSetupGuide = rootView.findViewById(R.id.viewBeforeSetupGuide);
		tvViewBeforeSetupGuide.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!listView.isEnabled())
				{
					return;
				}

				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				// An earlier guide dialog is removed first so only one is shown. Adding the
				// transaction to the back stack lets Back dismiss it.
				Fragment prev = mActivity.getSupportFragmentManager().findFragmentByTag("before_setup_guide");
				if (prev != null)
				{
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				BeforeSetupGuideDialog newFragment = BeforeSetupGuideDialog
						.newInstance(1, "ASUS");
				newFragment.show(ft, "before_setup_guide");
			}
		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		AppCompatActivity appCompatActivity = (AppCompatActivity)getActivity();
		if(appCompatActivity == null){
			return;
		}
		appCompatActivity.getSupportActionBar().setTitle(getString(R.string.title_activity_newconnection));

		if(mGoogleApiClient != null){
			mGoogleApiClient.connect();
		}

		// Runs each time the fragment becomes visible again, including after every system prompt
		// or settings screen.
		swipeToScanWifi();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		dataEngine.startTimer();
		dataEngine.addCallback(mCallback);

		// onPause removes every pending message on mHandler, so polling that was under way is
		// posted again here. mTrySignInCount is not reset, so pausing does not extend the 20-try
		// limit.
		if (mFlagNeedToCheckSignInStatue)
		{
			if (mTrySignInCount < mMaxTryCount)
			{
				mHandler.postDelayed(mSignInRunnable, 5000);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		dataEngine.removeCallback(mCallback);
		dataEngine.stopTimer();
		// Only mHandler is cleared here. The 4 s refresh posted on timerHandler can still run
		// while paused and is removed only in onDestroyView.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		AppCompatActivity appCompatActivity = (AppCompatActivity)getActivity();
		if(appCompatActivity != null) {
			appCompatActivity.getSupportActionBar().setTitle("");

			if(mGoogleApiClient != null){
				mGoogleApiClient.disconnect();
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		timerHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private ASCommit mDeviceDiscoverCommit = null;

	private boolean mFlagNeedToCheckSignInStatue = false;
	private int mTrySignInCount = 0;
	private final int mMaxTryCount = 20;

	/**
	 * Every Bluetooth discovery call, first scan and follow-ups alike, filters on these UUIDs.
	 */
	private String[] mLyraUUIDs = new String[]{
			AiHomeEngine.lyraUuid.toString(),
			AiHomeEngine.lyraTrioUuid.toString(),
			AiHomeEngine.bleServiceUuid.toString(),
			AiHomeEngine.lyraBackupUuid.toString(),
			AiHomeEngine.lyraTrioBackupUuid.toString(),
			AiHomeEngine.lyraVoiceBackupUuid.toString(),
			AiHomeEngine.uuidAb83.toString(),
	};

	private void swipeToScanWifi() {
		if (!checkNecessarySettings()) {
			ASLog.info(TAG,"ASConnectToDeviceFragment - No feature to scan. Skip");
			return;
		}

		if (!swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(true);
		}

		listView.setEnabled(false);

		if (mSetupLyra) {
			if (mBluetoothAdapter.isEnabled()) {
				mBLEScanCommit = dataEngine.actionCommits.get(AiHomeEngine.Action.BleDiscoverWithUUID);
				// An unfinished scan (state below 2) is reused, so repeated swipes never start a
				// second one. The follow-up counter resets only when a new scan starts here.
				if ((mBLEScanCommit == null) || (mBLEScanCommit.state >= 2)) {
					mBLEDiscoverCount = 0;
					mBLEScanCommit = dataEngine.bleDiscoverWithUuid(5, true, mLyraUUIDs);
				}

				// The BLE path posts no timer. The list is filled only from mCallback.updateUI,
				// and the spinner stays on until results arrive or the last follow-up scan ends.
				return;
			}else{
				// Bluetooth was turned off after the checks passed, so the spinner and list are
				// released without scanning.
				swipeRefreshLayout.setRefreshing(false);
				listView.setEnabled(true);
			}
		} else {
			WifiManager wifiMgr = (WifiManager) mActivity.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiMgr != null) {
				Log.d("k99", "WiFi start scan");
				wifiMgr.startScan();
			}

			// The SSID comes quoted, e.g. "\"Home\"" becomes "Home", to match scan models. The
			// BSSID is upper-cased to match the upper-case MACs used in the list. A null BSSID
			// means no Wi-Fi link, so both are cleared.
			if (wifiMgr != null && wifiMgr.getConnectionInfo().getBSSID() != null) {
				currentWifiSSID = wifiMgr.getConnectionInfo().getSSID();
				currentWifiSSID = currentWifiSSID.replace("\"", "");
				currentWifiBSSID = wifiMgr.getConnectionInfo().getBSSID().trim().toUpperCase();
			} else {
				currentWifiSSID = "";
				currentWifiBSSID = "";
			}

			if ((mDeviceDiscoverCommit == null) || (mDeviceDiscoverCommit.state >= 2)) {
				mDeviceDiscoverCommit = dataEngine.startDeviceDiscover();
			}

			// A one-shot refresh runs 4000 ms after each swipe. It reads the Wi-Fi results started
			// above, and repeated swipes queue one runnable each.
			timerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AiWizardEngine.getInstance().wizard1RefreshUnconfiguredDevices(getActivity());
					adapter.updateData();

					// The spinner stops only when something was found and no sign-in is being
					// polled; otherwise it waits for updateUI or the next swipe.
					if ((adapter.scanResults.size() > 0) && !mFlagNeedToCheckSignInStatue) {
						swipeRefreshLayout.setRefreshing(false);
						listView.setEnabled(true);
					}
				}
			}, 4000);
		}
	}

	/**
	 * The engine calls this while the fragment is resumed; it is added in onResume and removed in
	 * onPause. A commit whose state is 2 or more is handled once. After handling, its reference is
	 * set to null, so later callbacks skip it even though 3 still passes the ">= 2" test.
	 */
	AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback()
	{
		@Override
		public boolean updateUI(long commitId)
		{

			if ((mBLEScanCommit != null) && (mBLEScanCommit.state >= 2))
			{
				mBLEScanCommit.state = 3;

				mBLEScanCommit = null;

				adapter.updateData();

				if (adapter.scanResults.size() > 0)
				{
					swipeRefreshLayout.setRefreshing(false);
					listView.setEnabled(true);
				}

				Log.d("k99","ASConnect mBLEDiscoverCount : " + mBLEDiscoverCount);
				Log.d("AiHome","ASConnectToDeviceFragment updateUI BLE");
				// One scan from swipeToScanWifi plus up to mBLEDiscoverMaxCount follow-ups: with
				// 5, the counter goes 0 to 5, for 6 scans in all. The spinner may stop early when
				// results appear, and scanning still goes on.
				if (mBLEDiscoverCount < mBLEDiscoverMaxCount) {
					mBLEScanCommit = dataEngine.bleDiscoverWithUuid(3, false, mLyraUUIDs);
					mBLEDiscoverCount++;
				} else {
					swipeRefreshLayout.setRefreshing(false);
					listView.setEnabled(true);
				}
			}


			if ((mDeviceDiscoverCommit != null) && (mDeviceDiscoverCommit.state >= 2))
			{
				mDeviceDiscoverCommit.state = 3;
				adapter.updateData();
				Log.d("AiHome","ASConnectToDeviceFragment updateUI DeviceDiscover");
				if ((adapter.scanResults.size() > 0) && !mFlagNeedToCheckSignInStatue) {
					swipeRefreshLayout.setRefreshing(false);
					listView.setEnabled(true);
				}

				mDeviceDiscoverCommit = null;
			}

			return true;
		}
	};

	public class ASDemoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
	{
		private LayoutInflater inflater;
		public ArrayList<String> titles=new ArrayList<String>();
		public ArrayList<String> subtitles=new ArrayList<String>();
		public ArrayList<String> types=new ArrayList<String>();

		public ArrayList<AiWizardScanResult> scanResults=new ArrayList<AiWizardScanResult>();

		private Context mContext;
		public ASDemoAdapter(Context context)
		{
			mContext=context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return titles.size();
		}

		@Override
		public String getItem(int position)
		{
			return titles.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Only devices whose type is in ASDevice.bleDeviceTypes are listed. The inner break adds
		 * each device once. The Bluetooth address goes into ip, the name into model and the type
		 * into securityType.
		 */
		private void updateBluetoothDevicesScanResult(){
			ArrayList<ASBluetoothDevice> bts=dataEngine.bluetoothDevices;
			for (ASBluetoothDevice mBluetoothDevice : bts) {

				for (int i : ASDevice.bleDeviceTypes) {
					if (mBluetoothDevice.type == i) {
						AiWizardScanResult mScanResult = null;
						mScanResult = new AiWizardScanResult();
						mScanResult.ip = mBluetoothDevice.address;
						mScanResult.rssi = mBluetoothDevice.rssi;
						mScanResult.model = mBluetoothDevice.name;
						mScanResult.securityType = mBluetoothDevice.type;
						mScanResult.bluetoothDevice = mBluetoothDevice;

						String productName = ASProductDatabase.getDisplayName(mBluetoothDevice.productId, "");
						switch (mScanResult.securityType) {
							case 1:
							case 2:
								// Known types show the product name with the device name, e.g. "X"
								// and "Y" give "X (Y)".
								mScanResult.name = productName + " (" + mBluetoothDevice.name + ")";
								break;
							case 3:
								mScanResult.name = productName + " (" + mBluetoothDevice.name + ")";
								break;
							case 4:
								mScanResult.name = productName + " (" + mBluetoothDevice.name + ")";
								break;
							default:
								mScanResult.name = mBluetoothDevice.name;
						}
						// dutInfo takes the first entry named "SetupRouter"; with none it is left
						// unset.
						for (DUTInfo dutInfo : AiWizardEngine.Global.allDutInfos) {
							if (dutInfo.setupType.equalsIgnoreCase("SetupRouter")) {
								mScanResult.dutInfo = dutInfo;
								break;
							}
						}
						mScanResult.selected=mBluetoothDevice.selected;
						scanResults.add(mScanResult);
						break;
					}
				}
			}
		}

		/**
		 * Rebuilds scanResults from scratch on every call. titles, subtitles and types are
		 * parallel lists that share scanResults' positions, so all four must be rebuilt together.
		 */
		public void updateData()
		{
			AiWizardLog.debug("AiWizard", "ASConnectToDeviceFragment updateData");

			scanResults.clear();
			if(mSetupLyra)
			{
				updateBluetoothDevicesScanResult();
			}
			else
			{
				// Discovered routers go in before Wi-Fi results, so updateWiFiData can drop Wi-Fi
				// entries for routers already listed.
				updateDeviceDiscoverData();
				updateWiFiData();
			}

			titles.clear();
			subtitles.clear();
			types.clear();

			String subtitle="";
			for (int i = 0; i < scanResults.size(); i++)
			{
				AiWizardScanResult mScanResult=scanResults.get(i);

				// Type 7 entries always get the connected tag. Others get it only when their SSID
				// equals the phone's current one and their MAC fuzzy-matches the current BSSID.
				if(mScanResult.securityType == 7)
				{
					titles.add(mScanResult.name + " (" + getString(R.string.connected_tag) + ")");
				}
				else if (mScanResult.model.equals(currentWifiSSID))
				{
					if (ASStringTool.isMacFuzzyMatchSameSsid(mScanResult.ip, currentWifiBSSID, currentWifiSSID))
					{
						titles.add(mScanResult.name + " (" + getString(R.string.connected_tag) + ")");
					}
					else
					{
						titles.add(mScanResult.name);
					}
				}
				else
				{
					titles.add(mScanResult.name);
				}

				// With fewer than two scanList lines the MAC is shown. Otherwise the lines are
				// joined with newlines, e.g. ["a","b","c"] becomes "a\nb\nc".
				if (mScanResult.scanList.size() < 2)
				{
					subtitles.add(mScanResult.mac);
				}
				else
				{
					subtitle = (String) mScanResult.scanList.get(0);
					for (int j = 1; j < mScanResult.scanList.size(); j++)
					{
						subtitle = subtitle + "\n" + mScanResult.scanList.get(j);
					}
					subtitles.add(subtitle);
				}

				types.add("ScanResult");
			}

			if(scanResults.size()>0)
			{
				notifyDataSetChanged();
			}
		}

		/**
		 * Adds routers reported by device discovery as securityType 7 entries. It iterates a copy
		 * of dataEngine.deviceList, so changes to the engine list during the loop do not affect
		 * it.
		 */
		void updateDeviceDiscoverData()
		{
			Log.d("k99","updateDeviceDiscoverData");
			ArrayList<ASDevice> discoveredDevices = new ArrayList<>(dataEngine.deviceList);

			AiWizardLog.debug("ASConnectToDeviceFragment", "updateDeviceDiscoverData scanResults " + scanResults.size());
			AiWizardLog.debug("ASConnectToDeviceFragment", "updateDeviceDiscoverData discoveredDevices " + discoveredDevices.size());

			for(ASDevice device : discoveredDevices) {
				if(device == null) {
					ASLog.debug(TAG,"updateDeviceDiscoverData device null");
					continue;
				}

				ASLog.debug(TAG, "Device : " + device.ssid);
				ASLog.debug(TAG, "Device is default: " + device.isNotDefault);
				ASLog.debug(TAG, "Device host: " + device.host);

				// Devices with tokenStatus 3 are left out of the list; clicking a type 7 entry
				// treats the same status as already signed in.
				if (device.tokenStatus == 3) {
					ASLog.debug(TAG,"Already sign in. Skip this item.");
					continue;
				}

				boolean bHasDevice = false;
				for(AiWizardScanResult aiwizardScanResult : scanResults) {
					// A device is skipped when its MAC fuzzy-matches the ip of an entry already
					// listed for that entry's SSID.
					if (ASStringTool.isMacFuzzyMatchSameSsid(device.macAddress, aiwizardScanResult.ip, aiwizardScanResult.model)) {
						bHasDevice = true;
						break;
					}
				}

				if (bHasDevice) {
					continue;
				}

				AiWizardScanResult mScanResultDeviceDiscover = new AiWizardScanResult();
				mScanResultDeviceDiscover.name = ASProductDatabase.getDisplayName(device.productId, device.modelName);
				// While the phone is on Wi-Fi with a valid BSSID, every discovered device takes
				// the current SSID and BSSID as model and ip. The device's own MAC is kept in mac
				// in every case.
				if ((currentWifiSSID.length() > 0) && ASStringTool.isMacAddress(currentWifiBSSID))
				{
					mScanResultDeviceDiscover.model = currentWifiSSID;
					mScanResultDeviceDiscover.ip = currentWifiBSSID.toUpperCase();
				}
				else
				{
					mScanResultDeviceDiscover.model = device.ssid;
					mScanResultDeviceDiscover.ip = device.macAddress.toUpperCase();
				}

				mScanResultDeviceDiscover.mac = device.macAddress.toUpperCase();
				// No signal reading exists for discovered devices, so a fixed -50 sets the signal
				// icon.
				mScanResultDeviceDiscover.rssi = -50;
				mScanResultDeviceDiscover.securityType = 7;
				mScanResultDeviceDiscover.dutInfo = AiWizardEngine.Global.defaultRouterInfo;
				mScanResultDeviceDiscover.selected = device.selected;
				mScanResultDeviceDiscover.device = device;
				Log.d("k99","updateDeviceDiscoverData ssid : " + mScanResultDeviceDiscover.model);
				Log.d("k99","updateDeviceDiscoverData device : " + device.productId);
				Log.d("k99","updateDeviceDiscoverData device model : " + device.modelName);
				scanResults.add(mScanResultDeviceDiscover);
			}
			AiWizardLog.debug("ASConnectToDeviceFragment", "updateDeviceDiscoverData scanResults " + scanResults.size());
		}

		/**
		 * Adds unconfigured Wi-Fi results unless an entry with the same SSID and a fuzzy-matching
		 * MAC is already listed. The engine list is copied before iterating.
		 */
		void updateWiFiData()
		{
			AiWizardLog.debug("ASConnectToDeviceFragment", "updateWiFiData unconfiguredDevices " + AiWizardEngine.getInstance().unconfiguredDevices.size());
			ArrayList<AiWizardScanResult> discoveredDevices = new ArrayList<AiWizardScanResult>();
			discoveredDevices.addAll(AiWizardEngine.getInstance().unconfiguredDevices);

			for(AiWizardScanResult aiwizardScanResult : discoveredDevices)
			{
				boolean bHasDevice = false;
				for(AiWizardScanResult scanResult : scanResults)
				{
					if(aiwizardScanResult.model.equals(scanResult.model))
					{
						if (ASStringTool.isMacFuzzyMatchSameSsid(aiwizardScanResult.ip, scanResult.ip, scanResult.model))
						{
							bHasDevice = true;
							break;
						}
					}
				}

				if (bHasDevice)
				{
					AiWizardLog.debug("ASConnectToDeviceFragment", "updateWiFiData scanResults " + aiwizardScanResult.model + " " + aiwizardScanResult.ip + " Skip");
					continue;
				}


				scanResults.add(aiwizardScanResult);
				AiWizardLog.debug("ASConnectToDeviceFragment", "updateWiFiData scanResults " + aiwizardScanResult.model + " " + aiwizardScanResult.ip);
			}

			AiWizardLog.debug("ASConnectToDeviceFragment", "updateWiFiData scanResults " + scanResults.size());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = null;

			if(types.get(position).equalsIgnoreCase("Section"))
			{
				v = inflater.inflate(R.layout.demo_item_section, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Type1"))
			{
				v = inflater.inflate(R.layout.demo_item_layout1, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Type2"))
			{
				v = inflater.inflate(R.layout.demo_item_layout2, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Type3"))
			{
				v = inflater.inflate(R.layout.demo_item_layout3, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Switch"))
			{
				v = inflater.inflate(R.layout.demo_item_layout_switch, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Input1"))
			{
				v = inflater.inflate(R.layout.demo_item_input1, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Input2"))
			{
				v = inflater.inflate(R.layout.demo_item_input2, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Selection"))
			{
				v = inflater.inflate(R.layout.demo_item_selection, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Image"))
			{
				v = inflater.inflate(R.layout.demo_item_image, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Progress1"))
			{
				v = inflater.inflate(R.layout.demo_item_progress1, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Progress2"))
			{
				v = inflater.inflate(R.layout.demo_item_progress2, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Button1"))
			{
				v = inflater.inflate(R.layout.demo_item_layout4, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Button2"))
			{
				v = inflater.inflate(R.layout.demo_item_layout5, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Title1"))
			{
				v = inflater.inflate(R.layout.demo_item_title1, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Title2"))
			{
				v = inflater.inflate(R.layout.demo_item_title2, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Title3"))
			{
				v = inflater.inflate(R.layout.demo_item_title3, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("Step"))
			{
				v = inflater.inflate(R.layout.demo_item_step, parent, false);
			}
			else if(types.get(position).equalsIgnoreCase("ScanResult"))
			{
				v = inflater.inflate(R.layout.item_scan_result, parent, false);
			}


			if(!types.get(position).equalsIgnoreCase("Section"))
			{
				if(types.get(position).equalsIgnoreCase("Type1"))
				{
					TextView textView = v.findViewById(R.id.subtitle);
					textView.setText(subtitles.get(position));
				}
				else if(types.get(position).equalsIgnoreCase("ScanResult"))
				{
					if(position<scanResults.size())
					{
						TextView textViewTitle = v.findViewById(R.id.model);
						textViewTitle.setText(titles.get(position));

						String deviceIconName = "";

						ImageView imageIcon = v.findViewById(R.id.device_icon);
						imageIcon.setVisibility(View.VISIBLE);
						AiWizardScanResult mScanResult=scanResults.get(position);

						TextView textViewSubtitle = v.findViewById(R.id.device_subtitle);

						String subtitle="";
						Bitmap bitmap=null;
						// Types 1 to 4 and 6 read bluetoothDevice and type 7 reads device, so
						// those entries must carry them. Unlisted types get no subtitle and the
						// unknown icon.
						switch (mScanResult.securityType)
						{
							case 0:
							case 5:
								subtitle=subtitles.get(position);
								break;
							case 1:
							case 2:
							case 3:
							case 4:
								deviceIconName = mScanResult.bluetoothDevice.productId;
								subtitle=mScanResult.bluetoothDevice.description;
								if (mScanResult.selected || dataEngine.allowRe382Login) {
									textViewTitle.setAlpha(1.0f);
								} else {
									textViewTitle.setAlpha(0.5f);
								}
								break;
							case 6:
								deviceIconName = mScanResult.bluetoothDevice.productId;
								subtitle=mScanResult.mac;
								break;
							case 7:
								deviceIconName = mScanResult.device.modelName;
								subtitle=mScanResult.ip;
								break;
						}

						// The icon comes from the product database first, then from
						// dataEngine.commitsById under the name plus ".png" (e.g. "abc" gives
						// "abc.png"), and finally the unknown drawable.
						if (deviceIconName.length() > 0 )
						{
							bitmap = ASProductDatabase.getInstance().loadIcon(getContext(), deviceIconName);
							if ( bitmap!=null ) {
								imageIcon.setImageBitmap(bitmap);
							} else {
								bitmap = (Bitmap) dataEngine.commitsById.get(deviceIconName + ".png");
								if (bitmap != null) {
									imageIcon.setImageBitmap(bitmap);
								} else {
									imageIcon.setImageResource(R.drawable.unknown);
								}
							}
						} else {
							imageIcon.setImageResource(R.drawable.unknown);
						}
						textViewSubtitle.setText(subtitle);

						ImageView imageViewWiFiIcon = v.findViewById(R.id.wifiIcon);
						TextView textViewRSSI = v.findViewById(R.id.rssi);

						// Level indexes 0 to 2 get matching icons; every other index gets the
						// signal_4 icon.
						int l=RSSIUtils.getLevelIndex(mScanResult.rssi);

						switch (l)
						{
							case 2:
							{
								imageViewWiFiIcon.setImageResource(R.drawable.ic_wifi_signal_2_black_24dp);
								break;
							}
							case 1:
							{
								imageViewWiFiIcon.setImageResource(R.drawable.ic_wifi_signal_1_black_24dp);
								break;
							}
							case 0:
							{
								imageViewWiFiIcon.setImageResource(R.drawable.ic_wifi_signal_0_black_24dp);
								break;
							}
							default:
							{
								imageViewWiFiIcon.setImageResource(R.drawable.ic_wifi_signal_4_black_24dp);
								break;
							}
						}

						textViewRSSI.setText(RSSIUtils.getText(mScanResult.rssi));
						ImageView imageViewSecurity = v.findViewById(R.id.ic_security);
						// Entries without a Wi-Fi scan result keep the security icon as the layout
						// sets it.
						if (mScanResult.scanResult != null) {
							String security = AiWizardEngine.getSecurityType(mScanResult.scanResult);
							if (security.equalsIgnoreCase("NONE")) {
								imageViewSecurity.setVisibility(View.GONE);
							} else {
								imageViewSecurity.setVisibility(View.VISIBLE);
							}
						}

					}
				}
				else if(types.get(position).equalsIgnoreCase("Type3"))
				{
					TextView textView = v.findViewById(R.id.subtitle);
					textView.setText(subtitles.get(position));
				}
				else if(types.get(position).equalsIgnoreCase("Switch"))
				{
					Switch switchView = v.findViewById(R.id.switch1);
					if(subtitles.get(position).equalsIgnoreCase("ON"))
					{
						switchView.setChecked(true);
					}
					else
					{
						switchView.setChecked(false);
					}
				}
				else if(types.get(position).equalsIgnoreCase("Input1"))
				{
					TextView textView = v.findViewById(R.id.subtitle);
					textView.setText(subtitles.get(position));
				}
				else if(types.get(position).equalsIgnoreCase("Input2"))
				{
					TextView textView = v.findViewById(R.id.subtitle);
					textView.setText(subtitles.get(position));
				}
				else if(types.get(position).equalsIgnoreCase("Selection"))
				{
					TextView textView = v.findViewById(R.id.subtitle);
					textView.setText(subtitles.get(position));
				}
				else if(types.get(position).equalsIgnoreCase("Image"))
				{
				}
				else if(types.get(position).equalsIgnoreCase("Progress1"))
				{

				}
				else if(types.get(position).equalsIgnoreCase("Progress2"))
				{

				}
				else if(types.get(position).equalsIgnoreCase("Button1"))
				{
					Button button = v.findViewById(R.id.button);
					button.setText(subtitles.get(position));
					button.setVisibility(View.GONE);

				}
				else if(types.get(position).equalsIgnoreCase("Button2"))
				{
					Button button = v.findViewById(R.id.button);
					button.setText(subtitles.get(position));
				}
				else if(types.get(position).equalsIgnoreCase("Title1"))
				{
					TextView textView = v.findViewById(R.id.subtitle);
					textView.setText(subtitles.get(position));
				}
				else if(types.get(position).equalsIgnoreCase("Title2"))
				{
					TextView textView = v.findViewById(R.id.subtitle);
					textView.setText(subtitles.get(position));
				}
				else if(types.get(position).equalsIgnoreCase("Title3"))
				{
					TextView textView = v.findViewById(R.id.subtitle);
					textView.setText(subtitles.get(position));
				}
				else if(types.get(position).equalsIgnoreCase("Step"))
				{
					TextView textView = v.findViewById(R.id.subtitle);
					textView.setText(subtitles.get(position));

					ImageView imageView = v.findViewById(R.id.icon);
					if(titles.get(position).equalsIgnoreCase(getString(R.string.basic_config)))
					{
						imageView.setImageResource(R.drawable.step1);
					}
					else if(titles.get(position).equalsIgnoreCase(getString(R.string.two_four_g_wifi)))
					{
						imageView.setImageResource(R.drawable.step2);
					}
					else if(titles.get(position).equalsIgnoreCase(getString(R.string.five_g_wifi)))
					{
						imageView.setImageResource(R.drawable.step3);
					}
				}
			}

			// The tag is the position plus 1000, e.g. position 2 gives 1002. onItemClick only logs
			// it.
			v.setTag(position+1000);

			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, final int position, long id)
		{
			AiWizardLog.debug("DemoAiWizard", "onItemClick " + v.getTag() + " " + position + " " + id);

			// getItemId returns the position, so index equals the clicked position in the parallel
			// lists.
			int index=(int)id;
			if(types.get(index).equalsIgnoreCase("Section"))
			{
			}
			else if(types.get(index).equalsIgnoreCase("Type1"))
			{
			}
			else if(types.get(index).equalsIgnoreCase("Type2"))
			{
			}
			else if(types.get(index).equalsIgnoreCase("Type3"))
			{
			}
			else if(types.get(index).equalsIgnoreCase("Switch"))
			{
			}
			else if(types.get(index).equalsIgnoreCase("Input1"))
			{
				((AiWizardMainActivity) getActivity()).showDemoDialog("Edit " + titles.get(index), subtitles.get(index));
			}
			else if(types.get(index).equalsIgnoreCase("Input2"))
			{
				((AiWizardMainActivity) getActivity()).showDemoDialog("Edit", titles.get(index), subtitles.get(index));
			}
			else if(types.get(index).equalsIgnoreCase("Selection"))
			{
				((AiWizardMainActivity) getActivity()).showDemoSelectionDialog(titles.get(index), subtitles.get(index));
			}
			else if(types.get(index).equalsIgnoreCase("Image"))
			{
			}
			else if(types.get(index).equalsIgnoreCase("Progress1"))
			{
			}
			else if(types.get(index).equalsIgnoreCase("Progress2"))
			{
			}
			else if(types.get(index).equalsIgnoreCase("Button1"))
			{
			}
			else if(types.get(index).equalsIgnoreCase("Button2"))
			{
			}
			else if(types.get(index).equalsIgnoreCase("Title1"))
			{
			}
			else if(types.get(index).equalsIgnoreCase("Title2"))
			{
			}
			else if(types.get(index).equalsIgnoreCase("Title3"))
			{
			}
			else if(types.get(index).equalsIgnoreCase("Step"))
			{
			}
			else if(types.get(index).equalsIgnoreCase("ScanResult"))
			{
				if(scanResults.size()==0){return;}

				final AiWizardScanResult device=scanResults.get(index);
				AiWizardLog.debug("AiWizard", "Connecting to " + device.model + "(" + device.ip.toUpperCase() + ")");

				// Bluetooth types 1 to 4 that are not selected are blocked with the FAQ dialog
				// unless dataEngine.allowRe382Login is set, the same rule that dims them in
				// getView.
				if ((device.securityType == 1)
						|| (device.securityType == 2)
						|| (device.securityType == 3)
						|| (device.securityType == 4)) {
					if ((device.selected == false) && (dataEngine.allowRe382Login == false)) {
						showLyraFirmwareFaqMessage(device);
						return ;
					}
				}

				// Type 6 entries are shown but clicking them does nothing.
				if(device.securityType==6)
				{
					return;
				}else if(device.securityType==7){
					ASDevice hDevice = device.device;
					Log.d("AiHome","Click default encryption router item.");
					Log.d("AiHome","Default encryption. Router isNotDefault :  "+hDevice.isNotDefault);
					// A router whose isNotDefault is "1" ends this activity with RESULT_CANCELED
					// and leaves the device in dataEngine.selectedDevice. Only when it is not
					// signed in (tokenStatus not 3) is tokenStatus set to 1 and a NEED_LOGIN extra
					// added for the caller.
					if(hDevice.isNotDefault.equalsIgnoreCase("1")){
						dataEngine.selectedDevice = hDevice;
						if(hDevice.tokenStatus == 3){
							Log.d("AiHome","Default encryption. Router already login.");
							mActivity.setResult(Activity.RESULT_CANCELED);
						}else{
							Log.d("AiHome","Default encryption. Router not login. Go back.");
							hDevice.tokenStatus = 1;
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putBoolean("NEED_LOGIN", true);
							intent.putExtras(bundle);
							mActivity.setResult(Activity.RESULT_CANCELED, intent);
						}
						mActivity.finish();
						return ;
					}else{
						Log.d("AiHome","Default encryption. Go QIS flow");
						// Any other type 7 router is signed into in the background at its host,
						// and mSignInRunnable decides when to move on.
						aiwizard.reset();
						aiwizard.init(mActivity, device);

						aiwizard.gatewayIp = hDevice.host;
						aiwizard.signInInBackground();

						// While this flag is set, the 4 s refresh and updateUI leave the spinner
						// on and the list disabled, so no second item can be clicked during
						// sign-in.
						mFlagNeedToCheckSignInStatue = true;
						mTrySignInCount = 0;

						mHandler.postDelayed(mSignInRunnable, 5000);
						swipeRefreshLayout.setRefreshing(true);
						listView.setEnabled(false);

					}

					return ;
				}else{
					Log.d("AiHome","Click normal router item.");
					// A secured network continues to setup only when the phone is already joined
					// to it (same SSID and fuzzy-matching BSSID). Otherwise the guide dialog names
					// that network. An open network continues directly.
					if(device.scanResult != null){
						String security = AiWizardEngine.getSecurityType(device.scanResult);
						if(!security.equalsIgnoreCase("NONE")) {
							if (device.model.equals(currentWifiSSID)) {
								if (ASStringTool.isMacFuzzyMatchSameSsid(device.ip, currentWifiBSSID, currentWifiSSID)) {
									Log.d("AiHome", "Normal router with encryption wifi. Go QIS flow");
									AiWizardEngine engine = AiWizardEngine.getInstance();
									engine.reset();
									engine.init(mActivity, device);
									((AiWizardMainActivity) mActivity).clickNextButton(null);

									return ;
								}
							}

							Log.d("AiHome", "Normal router. Show WiFi guide dialog.");
							FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
							Fragment prev = mActivity.getSupportFragmentManager().findFragmentByTag("before_setup_guide");
							if (prev != null)
							{
								ft.remove(prev);
							}
							ft.addToBackStack(null);

							// Create and show the dialog.
							BeforeSetupGuideDialog newFragment = BeforeSetupGuideDialog
									.newInstance(1, device.model);
							newFragment.show(ft, "before_setup_guide");
							return ;
						}else{
							Log.d("AiHome","Normal router. Go QIS flow");
							AiWizardEngine engine = AiWizardEngine.getInstance();
							engine.reset();
							engine.init(mActivity, device);
							((AiWizardMainActivity) mActivity).clickNextButton(null);

							return ;
						}
					}else if(device.bluetoothDevice != null) {
						ASLog.info(TAG, "Lyra BLE QIS");
						AiWizardEngine engine = AiWizardEngine.getInstance();
						engine.reset();
						engine.init(mActivity, device);
						((AiWizardMainActivity) mActivity).clickNextButton(null);

						return ;
					}
				}
			}
		}
	}

	public void showLyraFirmwareFaqMessage(AiWizardScanResult device) {

		final String model = device.model;

		final String original = getString(R.string.bluetooth_setup_prerequste_summary);
		final String faqStr = getString(R.string.msg_faq);
		final String faqContent = getString(R.string.msg_faq_firmware);
		final String s = original + "\n\n" + faqStr;

		final SpannableString spannableString = SpannableString.valueOf(s);

		// The link covers the first occurrence of the FAQ label, e.g. summary "Sum" and label
		// "FAQ" give "Sum\n\nFAQ" with the span from 5 to 8.
		int start = s.indexOf(faqStr);
		int end = start + faqStr.length();
		URLSpan urlSpan = new URLSpan(faqContent);
		spannableString.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(model);
		builder.setMessage(spannableString);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Dialog faqDialog = builder.create();
		faqDialog.show();

		// The message view exists only after show(), so the link click handling is attached
		// afterwards. Without it the link would not respond to taps.
		TextView textView = faqDialog.findViewById(android.R.id.message);
		if (textView != null) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * The result comes back under REQUEST_CODE_ENABLE_GPS_BY_SELF and is only logged; onStart
	 * rescans when the user returns.
	 */
	public void showEnableGPSDialogManually() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Need location services");
		builder.setMessage("Please enable location services to scan wifi.");
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, REQUEST_CODE_ENABLE_GPS_BY_SELF); //get result when user return to this activity
			}
		});
		builder.setNeutralButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

}
