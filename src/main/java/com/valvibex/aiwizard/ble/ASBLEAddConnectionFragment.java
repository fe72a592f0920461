package com.valvibex.aiwizard.ble;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.dialog.SingleEditTextDialog;
import com.teltario.aihome.util.BLEConnectionUtils;
import com.teltario.engine.ASBluetoothDevice;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AiWizardEngine;
import com.valvibex.aiwizard.AiWizardMainActivity;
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

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives adding a node over Bluetooth LE in three stages: scan, connect, then setup. A flipper
 * page is shown for each stage, and each stage is tracked by its own ASCommit, which mCallback
 * polls.
 */
public class ASBLEAddConnectionFragment extends Fragment implements BLEScanResultAdapter.ClickCallback, LocationListAdapter.ClickCallback {
    private static final String TAG = ".ASBLEAddConnection";
    private static final int REQUEST_CODE_FINAL = 1004;
    private static final int REQUEST_CODE_LOADING = 1005;
    private static final int REQUEST_CODE_PAIRING_BUTTON = 1006;
    private static final String ARG_SECTION_NUMBER = "section_number";

    private AiHomeEngine dataEngine = null;
    private AiWizardEngine aiwizard = null;
    private Context mContext = null;

    private View mRootView;
    private ViewFlipper mFlipper;
    private RecyclerView mScanListView;
    private LinkedList<Object> mScanList;
    private BLEScanResultAdapter mScanAdapter;
    private LinearLayoutManager mScanLayoutManager;
    private RecyclerView mLocListView;
    private LinkedList<String> mLocList;
    private LocationListAdapter mLocAdapter;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set back to true by readyToScan and cleared by connectToBLEDevice. While it is true, every
     * finished scan starts the next one, so the device list keeps refreshing until a device is
     * picked.
     */
    private boolean mKeepBleScanning = true;
    private ASCommit mBLEScanCommit = null;
    /**
     * Length passed to each discoverBleInThread call. The same value is used for the first scan
     * and for every rescan.
     */
    private int mMaxScanSec = 6;
    private ASBluetoothDevice mTargetDevice;
    private ASCommit mConnectCommit;
    private JSONObject mSetupInfo;
    private ProgressDialog mPB;
    private ASCommit mSetupCommit;
    private GoogleApiClient mGoogleApiClient;
    private boolean isGooglePlayServiceAvailable;

    private String mMasterAddress;

    /**
     * Set once setup has finished. After that, onResume no longer prompts for Bluetooth or
     * location.
     */
    private boolean mFinishFlag = false;
    /**
     * True from a device tap until its connect commit completes. It stops onResume from prompting
     * and rescanning while the connect dialog is up.
     */
    private boolean mConnecting = false;

    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * A typed custom location goes down the same setup path as a location picked from the list.
     */
    private SingleEditTextDialog.OnDoneCallback mEditCallback = locationName -> applySetup(locationName);

    /**
     * Registered only between onResume and onPause. A commit that finishes while paused keeps
     * state 2, so it is handled on the next resume. State 1 means running, and result 1 means
     * success.
     */
    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI( long value ){
            // Progress is only pushed into the dialog while it is still showing. The dialog starts
            // with max 0 until the first update arrives.
            if( mBLEScanCommit != null && mBLEScanCommit.state == 1 && mPB != null && mPB.isShowing()) {
                mPB.setMax(mBLEScanCommit.total);
                mPB.setProgress(mBLEScanCommit.progress);
            }
            if( mBLEScanCommit != null && mBLEScanCommit.state == 2 ){
                // Moving to 3 makes sure the finished scan is handled only once, even though
                // updateUI keeps being called.
                mBLEScanCommit.state = 3;
                if( mPB != null && mPB.isShowing() ) {
                    mPB.dismiss();
                    // Nulling the dialog stops the state-1 branches from writing into a dismissed
                    // dialog.
                    mPB = null;
                }
                if( mBLEScanCommit.result != 1 ){
                    noLyraFound();
                }else{
                    int totalDevice = dataEngine.bluetoothDevices.size();
                    Log.d("k99", "Devices count : " + totalDevice );
                    if( totalDevice == 0 ){
                        noLyraFound();
                    }else{
                        // The adapter holds this same list instance, so the list is cleared and
                        // refilled in place, never replaced. Each finished scan shows only that
                        // scan's devices.
                        refreshScanList();
                        for( ASBluetoothDevice mBluetoothDevice : dataEngine.bluetoothDevices ){
                            Log.d("k99", "device " + mBluetoothDevice.address + " " + mBluetoothDevice.rssi  + " " + mBluetoothDevice.name );
                            mScanList.offer(mBluetoothDevice);
                        }
                        mScanAdapter.notifyDataSetChanged();
                    }
                }
                // Rescans even after a failed or empty scan, until a device is selected.
                if( mKeepBleScanning ){
                    mBLEScanCommit = dataEngine.discoverBleInThread( mMaxScanSec, false );
                }
            }

            // While discovery runs, the engine's status text is appended to the default message,
            // for example "<default> <status>".
            if( mConnectCommit != null && mConnectCommit.state == 1 && mPB != null && mPB.isShowing()) {
                mPB.setMax(mConnectCommit.total);
                mPB.setProgress(mConnectCommit.progress);

                String msg = getString(R.string.wizard_loading_default);
                if(dataEngine.discoveryRunning){
                    msg += " " + dataEngine.statusMessage;
                }
                mPB.setMessage(msg);
            }
            // Handled once; state 3 marks it consumed, as with the scan commit.
            if( mConnectCommit != null && mConnectCommit.state == 2 ){
                mConnectCommit.state = 3;
                if( mPB != null && mPB.isShowing() ) {
                    mPB.dismiss();
                    mPB = null;
                }
                if( mConnectCommit.result != 1 ){
                    String msg = getString(R.string.ble_connect_failed);
                    if(dataEngine.discoveryRunning){
                        msg += " " + dataEngine.statusMessage;
                    }
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    showBleConnectFailedDialog();
                }else{
                    if(dataEngine.discoveryRunning){
                        Toast.makeText(mContext, "Reading info success", Toast.LENGTH_SHORT ).show();
                    }
                    AppCompatActivity act = (AppCompatActivity) mContext;
                    if( act != null ){
                        act.getSupportActionBar().C(R.string.ground_password_title);
                    }
                    // On a successful connect, the flipper moves to the location list page.
                    mFlipper.showNext();
                }
                // Clearing both lets onResume prompt and scan again, and it stops this block from
                // running a second time.
                mConnecting = false;
                mConnectCommit = null;
            }

            if( mSetupCommit != null && mSetupCommit.state == 1 && mPB != null && mPB.isShowing()){
                mPB.setMax(mSetupCommit.total);
                mPB.setProgress(mSetupCommit.progress);
            }
            // On success, every path below ends in finishSetup.
            if( mSetupCommit != null && mSetupCommit.state == 2 ){
                mSetupCommit.state = 3;
                if( mPB != null && mPB.isShowing() ) {
                    mPB.dismiss();
                    mPB = null;
                }
                if( mSetupCommit.result != 1 ){
                    Toast.makeText(mContext, "Setup Failed", Toast.LENGTH_SHORT ).show();
                    Log.d("k99", "Setup failed. ");
                }else{
                    if(dataEngine.discoveryRunning){
                        Toast.makeText(mContext, "Setup success", Toast.LENGTH_SHORT ).show();
                    }
                    Log.d("k99", "Setup success. ");
                    if(dataEngine.currentDevice != null){
                        String TC = dataEngine.currentDevice.territoryCode;
                        Log.d("k99", "TerritoryCode: " + TC );
                        if(!TC.equals("") && TC.contains("EU") ) {
                            finishSetup();
                        }else{
                            //for other areas
                            finishSetup();
                        }
                    }else{
                        finishSetup();
                    }
                }
                // Cleared whether setup succeeded or failed, so a new location pick can start
                // another setup.
                mSetupCommit = null;
            }
            return true;
        }
    };

    public static ASBLEAddConnectionFragment newInstance(int sectionNumber) {
        ASBLEAddConnectionFragment fragment = new ASBLEAddConnectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASBLEAddConnectionFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.as_fragment_add_ble_connection, container, false);

        dataEngine = AiHomeEngine.getInstance();
        aiwizard = AiWizardEngine.getInstance();
        mContext = getActivity();

        // Set when the wizard view is created. It is cleared only in onActivityResult for codes
        // 1004 and 1006 with RESULT_OK, together with closing GATT.
        dataEngine.qisRunning = true;
        //check if the device supports BLE
        if( !BLEConnectionUtils.isBleSupported( mContext ) ){
            cannotDoAnything();
        }

        // Runs before any device is picked. If no setup data can be built, mSetupInfo stays null,
        // and applySetup later reports "Data error".
        initSetupData();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mFlipper = mRootView.findViewById(R.id.ac_page_frame);

        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_new_conn);
        swipeRefreshLayout.setColorSchemeColors(0xFF0F9D58, 0xFFDB4437, 0xFF4285F4, 0xFFF4B400);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared at once, because readyToScan shows its own progress
                // dialog instead.
                swipeRefreshLayout.setRefreshing(false);
                readyToScan();
            }
        });

        initPageOneView();
        initPageTwoView();

        isGooglePlayServiceAvailable = checkPlayServices();
        if(isGooglePlayServiceAvailable) {
            initGoogleAPIClient();
        }

        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addCallback in onResume, so the callback never touches views while the
        // fragment is not resumed.
        dataEngine.removeCallback( mCallback );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch( requestCode ){
            case 4001:
                // Granting only logs here. The GPS check and the scan are not started from this
                // method.
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                    Log.i("k99", "Get location permission! ");
                }else{
                    Log.i("k99","Permission error! ");
                    Toast.makeText( mContext, R.string.alert_noGpsPermission, Toast.LENGTH_SHORT ).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The checks run in a chain: Bluetooth, then location permission, then GPS, then scan.
        // Each step that opens a prompt returns to onResume, which runs the chain again.
        if(!mFinishFlag) {
            if (!mConnecting) {
                boolean isBLEOK = checkBluetoothEnabled();
                Log.d("k99", "isBLEOK : " + isBLEOK);
                if (isBLEOK) {
                    checkLocPermission();
                }
            }
        }

        dataEngine.addCallback( mCallback );

        // A scan that is still running in the engine is reused, not started twice.
        mBLEScanCommit = dataEngine.actionCommits.get(AiHomeEngine.Action.BleDiscover);
        if( mBLEScanCommit == null || mBLEScanCommit.state >= 2 ){
            if(mKeepBleScanning) {
                mBLEScanCommit = dataEngine.discoverBleInThread(mMaxScanSec, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1006:
                if( resultCode == Activity.RESULT_OK ) {
                    dataEngine.closeGattInThread();
                    dataEngine.qisRunning = false;
                }
                break;
            case 1004:
                if( resultCode == Activity.RESULT_OK ){
                    dataEngine.closeGattInThread();
                    dataEngine.qisRunning = false;
                }
                break;
            case 1005:
                if( resultCode == Activity.RESULT_OK ){
                    // From here on, onResume skips the Bluetooth and location prompts.
                    mFinishFlag = true;
                    finishSetup();
                }
                break;
            case 3001:
                // Only a toast; the next onResume repeats the Bluetooth check.
                if( resultCode == Activity.RESULT_OK ) {
                    Toast.makeText( mContext, R.string.alert_bt_enable_success, Toast.LENGTH_SHORT ).show();
                }else {
                    Toast.makeText( mContext, R.string.alert_bt_enable_fall, Toast.LENGTH_SHORT ).show();
                }
                break;
            case 3002:
                if( resultCode == Activity.RESULT_OK ) {
                    Toast.makeText(mContext, R.string.alert_gps_enable_success, Toast.LENGTH_SHORT).show();
                    // After the user returns from the system location settings with OK, scanning
                    // starts straight away.
                    readyToScan();
                }else {
                    Toast.makeText( mContext, R.string.alert_gps_enable_fall, Toast.LENGTH_SHORT ).show();
                }
                break;
            case 3003:
                // Only logged; the scan starts through the chain in the next onResume.
                Log.d("k99", "Enabled Google API GPS Success");
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.d();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.e();
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.q();
        int status = apiAvailability.i(mContext);
        return status == ConnectionResult.SUCCESS;
    }

    private void checkLocPermission(){
        final Activity activity = getActivity();
        // Without fine location, the GPS check and the scan are not reached. If a rationale is
        // due, it is shown before the request.
        if( ContextCompat.a( mContext, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ){
            if( ActivityCompat.w( activity, Manifest.permission.ACCESS_FINE_LOCATION ) ) {
                AlertDialog.Builder builder = new AlertDialog.Builder( mContext );
                builder.q( "Require location services" );
                builder.h( "Your location will be used to get your time zone and set to your Lyra." );
                builder.m(R.string.confirm_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.s(activity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                4001);
                    }
                });
                builder.s();
            }else{
                ActivityCompat.s(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4001);
            }
        }else{
            checkGPSEnabled();
        }
    }

    private void checkGPSEnabled(){
        LocationManager mgr = (LocationManager)mContext.getSystemService( Context.LOCATION_SERVICE );
        // With Play services available, the in-app settings dialog is used. Without them, the
        // system location settings screen opens, and its result comes back as 3002.
        if( !mgr.isProviderEnabled(LocationManager.GPS_PROVIDER ) ) {
            if (isGooglePlayServiceAvailable) {
                showEnableGPSDialog();
            }else{
                Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                startActivityForResult( intent, 3002 );
            }
        }else{
            readyToScan();
        }
    }

    private boolean checkBluetoothEnabled(){
        // Returning false stops onResume from going on to the location checks.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent openIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult( openIntent, 3001 );
            return false;
        }
        return true;
    }

    private void cannotDoAnything(){
        Toast.makeText( mContext, "Can not search Lyra!", Toast.LENGTH_SHORT ).show();
    }

    private void noLyraFound(){
        Toast.makeText( mContext, R.string.no_lyra_found, Toast.LENGTH_SHORT ).show();
    }

    private void readyToScan(){
        mBLEScanCommit = dataEngine.actionCommits.get(AiHomeEngine.Action.BleDiscover);
        // A commit in state 1 or lower is left running, so a refresh during a scan does nothing.
        // Only a missing or finished scan starts a new one.
        if( mBLEScanCommit == null || mBLEScanCommit.state > 1 ) {
            Log.d("k99", "Start scan");
            mPB = new ProgressDialog( mContext);
            mPB.setTitle( R.string.ble_search );
            mPB.setMessage(getString(R.string.wizard_loading_default));
            mPB.setIndeterminate(false);
            mPB.setCancelable(false);
            mPB.setOnCancelListener(null);
            mPB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Max 0 until the first state-1 update copies in the commit's total.
            mPB.setMax(0);
            mPB.setProgress(0);
            mPB.setProgressNumberFormat(null);
            mPB.show();
            // Turns the rescan loop back on after it was stopped by a device selection.
            mKeepBleScanning = true;
            mBLEScanCommit = dataEngine.discoverBleInThread( mMaxScanSec, false );
        }
    }

    private void refreshScanList(){
        // Clears in place, because the adapter keeps a reference to this list.
        mScanList.clear();
    }

    private void initPageOneView(){
        mScanList = new LinkedList<>();
        refreshScanList();
        mScanListView = (RecyclerView)mRootView.findViewById( R.id.ac_page1_list );
        mScanLayoutManager = new LinearLayoutManager(mContext);
        mScanListView.setLayoutManager(mScanLayoutManager);
        // The adapter shares mScanList, so changes to the list show after notifyDataSetChanged.
        mScanAdapter = new BLEScanResultAdapter( mContext, mScanList, this );
        mScanListView.setAdapter( mScanAdapter );
    }

    private void initPageTwoView() {
        String[] loc = getResources().getStringArray(R.array.location_array);
        mLocList = new LinkedList<>();
        for (String mLoc : loc) {
            mLocList.offer(mLoc);
        }
        mLocListView = (RecyclerView) mRootView.findViewById(R.id.ac_page2_list);
        mLocListView.setLayoutManager(new LinearLayoutManager(mContext));
        mLocAdapter = new LocationListAdapter(mContext, mLocList, this);
        mLocListView.setAdapter(mLocAdapter);
    }

    private void initSetupData(){
        if( aiwizard.setupInfo != null ){
            try {
                // Re-parsing the text gives an independent object. Later puts of operationMode and
                // location do not change aiwizard.setupInfo.
                mSetupInfo = new JSONObject( aiwizard.setupInfo.toString() );
            }catch( JSONException e){
                e.printStackTrace();
            }
        }else{
            if( dataEngine.currentDevice != null ){
                Log.d("k99", "GroupID : " + dataEngine.currentDevice.groupId );
                Log.d("ASDevice", "Wireless count : " + dataEngine.currentDevice.wirelessList.size() );
                ASRouterWireless masterWifiInfo = null;
                // The first wireless entry with bandIndex "0" supplies the Wi-Fi name and
                // password; later matches are ignored.
                for(ASRouterWireless item: dataEngine.currentDevice.wirelessList ){
                    if( item.unit.equals("0") ){
                        masterWifiInfo = item;
                        Log.d("ASDevice", "masterWifiInfo : " + masterWifiInfo.toString() );
                        break;
                    }
                }
                // Without that entry no setup data is built, and mSetupInfo stays null.
                if( masterWifiInfo != null ) {
                    try {
                        mSetupInfo = new JSONObject();
                        mSetupInfo.put("wifiName", masterWifiInfo.ssid);
                        mSetupInfo.put("wifiPassword", masterWifiInfo.wpaPsk);
                        mSetupInfo.put("username", dataEngine.currentDevice.username);
                        mSetupInfo.put("password", dataEngine.currentDevice.getPassword());
                        mSetupInfo.put("groupID", dataEngine.currentDevice.groupId);
                        mSetupInfo.put("place", "Home");
                        mSetupInfo.put("backhaulChannel", dataEngine.currentDevice.backhaulChannel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText( mContext, "Master WiFi info is null", Toast.LENGTH_SHORT ).show();
                    Log.d("ASDevice", "Master WiFi info is null");
                }
            }else{
                Log.d("k99", "dataEngine.router is null");
            }
        }
    }

    private void showBleConnectFailedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder( mContext );
        builder.q( "Cannot Connect to Lyra" );
        builder.h( "Here seems some problems during connecting to your Lyra. Do you want to retry or add new Lyra via pairing button?" );
        builder.n( "Pairing button", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.k(R.string.retry_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry reuses the last selected device.
                connectToBLEDevice( mTargetDevice );
            }
        });
        builder.s();
    }

    private void finishSetup(){
        try {
            // Casting fails with ClassCastException when the host is not MainActivity. The catch
            // then treats the host as AiWizardMainActivity and moves the wizard to its final step.
            MainActivity activity = ( MainActivity )getActivity();
            if(activity != null) {
                activity.showHomeTab();
            }
        } catch(Exception e) {
            AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
            if (activity != null) {
                AiWizardEngine.getInstance().routerDescription = "setup_final";
                activity.clickNextButton(null);
            }
        }
    }

    private void initGoogleAPIClient(){
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .a(LocationServices.a)
                .b();
    }

    private void showEnableGPSDialog(){
        LocationRequest locationRequest = LocationRequest.Q();
        locationRequest.O3(104);
        locationRequest.C3(30 * 1000);
        locationRequest.f3(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .a(locationRequest);

        builder.c(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.d.a(mGoogleApiClient, builder.b());
        result.f(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {

                final Status status = result.a();
                result.Q();

                switch (status.Y()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        Log.d("k99", "GPS Enable");
                        // Location settings are already satisfied, so the scan starts at once.
                        readyToScan();
                        break;
                    // The resolution result comes back as 3003, and that handler only logs.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.d1(getActivity(), 3003);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        cannotDoAnything();
                        break;
                }
            }
        });
    }

    @Override
    public void onSelect(ASBluetoothDevice device) {
        // Kept so that setup and retry can use the same device after the connect finishes.
        mTargetDevice = device;
        connectToBLEDevice( device );
    }

    private void connectToBLEDevice( ASBluetoothDevice device ){
        mConnecting = true;
        // Stops the rescan loop. Dropping mBLEScanCommit makes updateUI ignore the scan's
        // completion while connecting.
        mKeepBleScanning = false;
        mBLEScanCommit = null;
        String msg = String.format(getString(R.string.wizard_loading_connectTo), device.name);
        mPB = new ProgressDialog( mContext );
        mPB.setTitle( msg );
        mPB.setMessage(getString(R.string.wizard_loading_default));
        mPB.setIndeterminate(false);
        mPB.setCancelable(false);
        mPB.setOnCancelListener(null);
        mPB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mPB.setMax(0);
        mPB.setProgress(0);
        mPB.setProgressNumberFormat(null);
        mPB.show();
        try {
            JSONObject info = new JSONObject();
            info.put( "targetMacAddress", device.address );
            // The engine is given only the target MAC address; the connect commit reports progress
            // and the result through mCallback.
            mConnectCommit = dataEngine.connectBle( info );
        }catch( Exception e ){ }
    }

    @Override
    public void onSelect(String location, boolean requestForEdit) {
        if( requestForEdit ) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().q();
            Fragment prev = getActivity().getSupportFragmentManager().m0("single_edittext_fragment_tag");
            // Any earlier edit dialog with the same tag is removed, so only one is shown.
            if (prev != null) {
                ft.r(prev);
            }
            ft.h(null);
            SingleEditTextDialog singleEditDialog = SingleEditTextDialog.newInstance(1, getString(R.string.customize_location), getString(R.string.ground_name_hint), 2, false);
            // The typed name is passed to applySetup through mEditCallback.
            singleEditDialog.setOnDoneCallback(mEditCallback);
            singleEditDialog.show(ft, "single_edittext_fragment_tag");
        }else{
            applySetup( location );
        }
    }

    private void applySetup( String location ){
        Log.d("k99","applySetup : " + location );
        // Null when initSetupData found no setup source.
        if( mSetupInfo != null ){
            mPB = new ProgressDialog( mContext );
            mPB.setTitle( R.string.ble_setup );
            mPB.setMessage(getString(R.string.wizard_loading_default));
            mPB.setIndeterminate(false);
            mPB.setCancelable(false);
            mPB.setOnCancelListener(null);
            mPB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mPB.setMax(0);
            mPB.setProgress(0);
            mPB.setProgressNumberFormat(null);
            mPB.show();
            JSONObject setupInfo = new JSONObject();
            try {
                // Written into mSetupInfo itself. A repeated setup overwrites these two keys
                // instead of adding new ones.
                mSetupInfo.put("operationMode", "AP");
                mSetupInfo.put("location", location);
                // The payload is keyed by the target's MAC address, for example {"<address>":
                // {wifiName, ..., location}}.
                setupInfo.put(mTargetDevice.address, mSetupInfo);
                mSetupCommit = dataEngine.startBluetoothLeSetup(setupInfo);
            }catch( JSONException e ){
                e.printStackTrace();
            }
        }else{
            Toast.makeText( mContext, "Data error", Toast.LENGTH_SHORT ).show();
        }
    }
}
