/*
 * Bluetooth setup step that gets the phone ready to scan, finds nearby routers that advertise the
 * setup service, connects to one and hands it to account setup. Each onResume checks that
 * Bluetooth is on, then location permission, then GPS, and only the end of that chain enables the
 * search button. Searches and connections run in the shared AiHomeEngine, which returns ASCommit
 * request objects; scanCallback, registered only while resumed, polls them to drive a progress
 * dialog and three flipper pages (intro, device list, found). A successful account setup closes
 * this screen with RESULT_OK, while a back press or a declined Bluetooth or GPS request stops the
 * scan and closes it with RESULT_CANCELED.
 */
package com.teltario.aihome.bleqis;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.WebQISGuideDialog;
import com.teltario.aihome.util.BleUtil;
import com.teltario.aihome.util.ItemClickListener;
import com.teltario.engine.ASBluetoothDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.ASCommit;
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

import java.util.LinkedList;

import org.json.JSONObject;

public class ConnectingActivity extends AppCompatActivity {
    private Context context;
    private ViewFlipper flipper;
    private TextView titleText, subtitleText;
    private Button connectButton;
    private BluetoothAdapter bluetoothAdapter;
    private ProgressDialog progressDialog;
    private AiHomeEngine bleEngine;
    /**
     * Pending search; set by startSearch and set back to null by scanCallback once its completion
     * is handled.
     */
    private ASCommit scanRequest;
    /**
     * Pending connection; set by connectToDevice and read by scanCallback until its completion is
     * handled.
     */
    private ASCommit connectRequest;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DeviceAdapter adapter;
    private LinkedList<Object> devices;
    /**
     * Number of devices in the last successful scan. A count of 1 makes scanCallback connect
     * without waiting for a tap.
     */
    private int deviceCount;
    /**
     * Device being connected. It supplies the address for account setup and is reused when the
     * guide dialog retries.
     */
    private ASBluetoothDevice selectedDevice;
    /**
     * Never set true in this class, so every onResume reruns the Bluetooth, permission and GPS
     * checks.
     */
    private boolean bleChecked = false;
    private boolean playServicesAvailable;
    private GoogleApiClient googleApiClient;
    private ImageView hiveLights;
    private int whiteColor = R.color.hive_lights_turnoff;
    private int currentColor = R.color.hive_lights_turnoff;
    private Handler handler = new Handler();
    /**
     * Flips the lights view between white and off, then reposts itself 1000 ms later. It keeps
     * running until stopBlinking removes it from handler.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if(currentColor == R.color.hive_lights_turnoff) {
                currentColor = whiteColor;
            } else {
                currentColor = R.color.hive_lights_turnoff;
            }
            hiveLights.setBackgroundResource(currentColor);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Returns true only when the adapter is already on. Otherwise it asks the system to turn
     * Bluetooth on under request 3001 and returns false, which makes onResume skip the later
     * checks until the next pass.
     */
    private boolean checkBluetoothEnabled() {
        Log.d("k99", "checkBluetoothEnabled");
        if(!bluetoothAdapter.isEnabled()) {
            Log.d("k99", "BLE Off, try to enable it.");
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 3001);
            return false;
        } else {
            return true;
        }
    }
    /**
     * With GPS on, the readiness chain ends by enabling the search button. With GPS off, Play
     * services decide the route: the in-app settings dialog (answered as 3003) when they are
     * available, otherwise the system location settings screen (answered as 3002).
     */
    private void checkGPSEnabled() {
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isEnabled = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        Log.d("k99", "GPS enabled : " + isEnabled);
        if(!isEnabled) {
            if(playServicesAvailable) {
                showEnableGPSDialog();
            } else {
                Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(gpsOptionsIntent, 3002);

            }
        } else {
            enableScanButton();
        }
    }

    private void checkLocPermission() {
        Log.d("k99","checkLocPermission");
        // Runtime permissions start at Marshmallow. On older versions the permission is granted at
        // install, so this path skips the GPS check and enables the button directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //is runtime
            Log.d("k99", "Version M");
            int isLocPermit = ContextCompat.checkSelfPermission(ConnectingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (isLocPermit != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(ConnectingActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Explain first, then request the permission once the user confirms
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConnectingActivity.this);
                    builder.setTitle("Require location services");
                    builder.setMessage("Your location will be used to get your time zone and set to your Lyra.");
                    builder.setPositiveButton(R.string.aiwizard_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ConnectingActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4001);
                        }
                    });
                    builder.show();
                } else {
                    // No explanation needed; request the permission
                    Log.d("k99","No explanation needed!");
                    // The answer arrives in onRequestPermissionsResult under request code 4001.
                    ActivityCompat.requestPermissions(ConnectingActivity.this,
                            new String[]{ Manifest.permission.ACCESS_FINE_LOCATION}, 4001);
                }
            } else {
                // Permission has already been granted
                Log.d("k99", "Have permission to scan");
                // Permission is already held, so the chain goes on to the GPS check.
                checkGPSEnabled();
            }
        } else {
            // Pre-Marshmallow
            Log.d("k99","Version below M");
            Log.d("k99","don't need to check");
            enableScanButton();
        }
    }

    /**
     * True only for ConnectionResult.SUCCESS. Any other status, including ones the user could
     * resolve, counts as unavailable.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if(resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    /**
     * Built only when Play services are available. That is also the only case in which
     * showEnableGPSDialog runs, so that method always has a client.
     */
    private void initGoogleAPIClient() {
        GoogleApiClient.Builder b = new GoogleApiClient.Builder(this);
        b.addApi(LocationServices.API);
        googleApiClient = b.build();
        googleApiClient.connect();
    }
    /**
     * Asks Play services whether the current settings satisfy a high-accuracy request (interval 30
     * s, fastest 5 s). The answer comes back asynchronously in the ResultCallback, which either
     * enables the search button, opens the resolution dialog or shows a toast.
     */
    private void showEnableGPSDialog() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        Log.d("k99", "GPS Enable");
                        enableScanButton();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            Log.d("k99", "Location settings are not satisfied.");
                            // The result arrives as request 3003, which leaves the flow on a decline.
                            // The scan button gets enabled through the next onResume pass instead.
                            status.startResolutionForResult(ConnectingActivity.this, 3003);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The settings cannot be changed from here, so the user only gets a toast and
                    // the search button stays disabled.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied and cannot be fixed with a dialog.
                        Toast.makeText(getApplicationContext(), "This device doesn't support GPS.", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Handles the answers to the Bluetooth and GPS enable requests and to account setup. A
     * declined Bluetooth or GPS request goes through onBackPressed, which stops the scan and
     * cancels this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3001:
                // On success only a toast is shown. The onResume that follows reruns the checks
                // and carries on to the permission step.
                if(resultCode == Activity.RESULT_OK) {
                    Toast.makeText(context,"Turn Bluetooth ON success.",Toast.LENGTH_SHORT).show();
                } else {
                    onBackPressed();
                    Toast.makeText(context,"Turn Bluetooth ON failed.",Toast.LENGTH_SHORT).show();
                }
                break;
            case 3002:
                // This case ignores resultCode and reads the GPS provider state itself, enabling
                // the search button when GPS is on.
                LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(context,"Enabled GPS success.",Toast.LENGTH_SHORT).show();
                    enableScanButton();
                } else {
                    onBackPressed();
                    Toast.makeText(context,"Enabled GPS failed.",Toast.LENGTH_SHORT).show();
                }
                break;
            case 3003:
                if(resultCode == Activity.RESULT_OK) {
                    Log.d("k99", "Enabled Google API GPS Success");
                } else {
                    onBackPressed();
                    Toast.makeText(context,"Enabled GPS failed.",Toast.LENGTH_SHORT).show();
                }
                break;
            // Any result from account setup other than RESULT_OK leaves this screen open on its
            // current page.
            case 1004:
                if(resultCode == Activity.RESULT_OK) {
                    // Account setup succeeded, so any scan still running is stopped and RESULT_OK
                    // is passed up. BeforeStartActivity, when it launched this screen, answers
                    // that by closing too.
                    bleEngine.stopScan();
                    bleEngine.isBleScanning = false;
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * Shared exit for the back key and for declined enable requests. It stops any engine scan
     * before leaving with RESULT_CANCELED, so no search keeps running after this screen closes.
     */
    @Override
    public void onBackPressed() {
        bleEngine.stopScan();
        bleEngine.isBleScanning = false;
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_qis_connecting);
        bleEngine = AiHomeEngine.getInstance();
        context = this;
        // Use this check to determine whether BLE is supported on the device.
        if (!BleUtil.isSupported(getApplicationContext())) {
            // Unsupported BLE only produces a toast; the rest of onCreate still runs.
            Toast.makeText(getApplicationContext(), "This device doesn't support BLE.", Toast.LENGTH_SHORT).show();
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        flipper = (ViewFlipper)findViewById(R.id.flipper);
        hiveLights = (ImageView)findViewById(R.id.hive_lights_color);
        // Changes the blink's on colour from the off default to white, so blinkRunnable alternates
        // two distinct colours; the lights view starts out white.
        whiteColor = R.color.hive_lights_white;
        hiveLights.setBackgroundResource(whiteColor);

        titleText = (TextView)findViewById(R.id.main_title);
        subtitleText = (TextView)findViewById(R.id.connection_subtitle);
        connectButton = (Button)findViewById(R.id.connect_btn);
        // Stays disabled until the onResume checks reach enableScanButton.
        connectButton.setEnabled(false);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        devices = new LinkedList<>();
        clearDevices();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets this same list object, so later clearDevices and offer calls change
        // what it shows once notifyDataSetChanged runs.
        adapter = new DeviceAdapter(devices);
        recyclerView.setAdapter(adapter);

        Button setBtn = (Button)findViewById(R.id.set_hive_btn);
        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Account setup is launched from the found page, so the blinking started there is
                 // stopped before leaving.
                 stopBlinking();
                 // selectedDevice is set only by a list tap or by the single-device auto connect;
                 // without it there is no address to pass on.
                 if(selectedDevice != null) {
                     Intent i = new Intent(context, AccountSetupActivity.class);
                     i.putExtra("Address", selectedDevice.address);
                     // A RESULT_OK for request 1004 closes this screen as well.
                     startActivityForResult(i,1004);
                 } else {
                     Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                 }
            }
        });

        // Decided once per creation. It fixes which GPS path checkGPSEnabled takes for the life of
        // this activity.
        playServicesAvailable = checkPlayServices();
        if(playServicesAvailable) {
            initGoogleAPIClient();
        }
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Page 0 is the intro with the search button; scanCallback later moves on to page 1
        // (device list) and page 2 (device found).
        flipper.setDisplayedChild(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing a pending blink stops the handler from reposting it for a destroyed activity;
        // any open progress dialog is dismissed with it.
        stopBlinking();
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, which adds the callback and starts the timer again. As a result
        // scanCallback polls only while this screen is in front.
        bleEngine.removeCallback(scanCallback);
        bleEngine.stopTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Granting only logs here. The next onResume reruns checkLocPermission, which then
            // goes on to the GPS check. A denial leaves the search button disabled.
            case 4001: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Log.i("k99", "Get location permission! ");

                } else {
                    // permission denied
                    Log.i("k99", "Permission error! ");
                    Toast.makeText(getApplicationContext(), "Need location permission!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("k99", "OnResume");
        // A false from checkBluetoothEnabled means the enable request is open, so the permission
        // check waits for the resume that follows its answer.
        if (!bleChecked) {
            boolean bluetoothOK = checkBluetoothEnabled();
            Log.d("k99", "isBLEOK : " + bluetoothOK);
            if (bluetoothOK)
                checkLocPermission();
        }
        bleEngine.startTimer();
        bleEngine.addCallback(scanCallback);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client connects while the screen is visible and disconnects in onStop. It is null
        // when Play services were unavailable, hence the checks.
        if(googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    private void clearDevices() {
        devices.clear();
    }
    /**
     * Shows the connection help dialog after a failed connect. Any dialog already under the same
     * tag is removed in the same transaction, so two never stack, and Retry reconnects to the same
     * selectedDevice.
     */
    private void showGuideDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String DIALOG_TAG = "WebQISGuideDialog";

        Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Uses selectedDevice.name. Every connectToDevice call in this class passes
        // selectedDevice, so it is set whenever a failed connect leads here.
        WebQISGuideDialog dialog = WebQISGuideDialog.newInstance(1,selectedDevice.name);

        dialog.setCallback(new WebQISGuideDialog.Callback() {
            @Override
            public void onRetry() {
                connectToDevice(selectedDevice);
            }

            @Override
            public void onGoToWeb() {

            }
        });
        dialog.show(ft, DIALOG_TAG);
    }
    /**
     * Opens a non-cancelable progress dialog whose maximum stays 0 until the first poll copies
     * scanRequest.total into it. The null number format hides the numeric count, leaving only the
     * bar.
     */
    private void startSearch() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Searching for your Blue Cave");
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(0);
        progressDialog.setProgress(0);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.show();
        // The returned state object is polled in scanCallback: a 6 s scan for routers that
        // advertise the setup service, forgetting the ones found before.
        scanRequest = bleEngine.bleDiscoverWithUuid(6, true, new String[]{AiHomeEngine.bleServiceUuid.toString()});
    }
    /**
     * Clearing a pending run first keeps at most one blinkRunnable queued, so repeated calls don't
     * speed up the blink. The first toggle comes 1000 ms later.
     */
    private void startBlinking() {
        stopBlinking();
        handler.postDelayed(blinkRunnable, 1000);
    }
    private void stopBlinking() {
        handler.removeCallbacks(blinkRunnable);
    }
    /**
     * Called only at the end of the readiness checks: from checkGPSEnabled, the settings callback,
     * the 3002 result and the pre-Marshmallow path.
     */
    private void enableScanButton() {
        Log.d("k99", "Ready to scan");
        connectButton.setEnabled(true);
    }
    /**
     * Replaces progressDialog with a new connection dialog and asks the engine to connect, keeping
     * the returned request for scanCallback. It is called from a list tap, from the single-device
     * auto connect and from Retry in the guide dialog.
     */
    private void connectToDevice(ASBluetoothDevice selected) {
        String title = "Connecting " + selected.name;
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(0);
        progressDialog.setProgress(0);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.show();
        try {
            // The engine takes its target as JSON, with the device address under the key
            // targetMacAddress.
            JSONObject json = new JSONObject();
            json.put("targetMacAddress", selected.address);
            connectRequest = bleEngine.connectBle(json);
        } catch (Exception e) {

        }
    }

    /**
     * Keeps page 0 and turns its texts into a retry prompt; the same connect button then starts a
     * new search.
     */
    private void showNoDeviceFound() {
        titleText.setText("No Blue Cave found");
        subtitleText.setText("Please check the LED is solid white. Click the button below and search again. " +
                "If you still see this, unplug and plug it in and search again.");
        connectButton.setText("Search Blue Cave again");
    }

    /**
     * Single view type over the shared devices list. Each row shows a device name, with its
     * address appended in debug mode, and a tap selects that device and connects to it.
     */
    public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LinkedList<Object> devices;

        public DeviceAdapter(LinkedList<Object> devices) {
            this.devices = devices;
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DeviceViewHolder) {
                // Every entry is an ASBluetoothDevice; the list is typed as Object, so any other type would
                // fail at this cast.
                ASBluetoothDevice device = (ASBluetoothDevice)devices.get(position);
                String title = device.name;
                if(bleEngine.isDebugMode) {
                    title += "("+ device.address +")";
                }
                ((DeviceViewHolder) holder).titleView.setText(title);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_ble_connecting_device, parent, false);
            return new DeviceViewHolder(view, new ItemClickListener() {

                @Override
                public void onClick(View view, int position) {
                    // getLayoutPosition from the holder indexes the same list the rows were bound
                    // from, so the tapped row maps to its device.
                    selectedDevice = (ASBluetoothDevice) devices.get(position);
                    connectToDevice(selectedDevice);
                }
            });
        }

        /**
         * Forwards a click anywhere on the row, together with its layout position, to the listener
         * given by onCreateViewHolder.
         */
        public class DeviceViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            private TextView titleView;
            public ItemClickListener clickListener;

            public DeviceViewHolder(View view, ItemClickListener clickListener) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.list_title);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                clickListener.onClick(view, getLayoutPosition());
            }
        }
    }

    /**
     * Polled by AiHomeEngine. A request's state 1 means in progress and 2 means done. Setting it to
     * 3 and then clearing the field makes each completion be handled only once.
     */
    AiHomeEngine.Callback scanCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timeStamp) {
            // While scanning, the engine's counters are copied into the dialog; for example,
            // progress 3 of total 12 fills a quarter of the bar.
            if (scanRequest!=null && scanRequest.state==1) {
                if (progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.setMax(scanRequest.total);
                    progressDialog.setProgress(scanRequest.progress);
                }
            }

            if (scanRequest!=null && scanRequest.state==2) {
                scanRequest.state=3; //mark it as handled
                if (progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog=null;
                }
                // Any result other than 1 counts as failure and switches page 0 to the retry text.
                if (scanRequest.result!=1) {
                    //show failure
                    showNoDeviceFound();
                } else {
                    //show scanned devices
                    deviceCount = bleEngine.bluetoothDevices.size();
                    Log.d("k99","Devices count : "+deviceCount);
                    for(ASBluetoothDevice dev : bleEngine.bluetoothDevices) {
                        Log.d("k99","device "+dev.address+" "+dev.modelName+" "+dev.name);
                    }
                    // A successful scan with an empty engine list is shown the same way as a
                    // failed scan.
                    if(deviceCount == 0) {
                        showNoDeviceFound();
                    } else {
                        // Rebuilds the shared list from the engine's current devices, so the
                        // adapter shows only this scan's results.
                        clearDevices();
                        for(ASBluetoothDevice dev : bleEngine.bluetoothDevices) {
                            devices.offer(dev);
                        }
                        adapter.notifyDataSetChanged();
                        titleText.setText("Connect to Blue Cave");
                        // Moves from the intro page 0 to the device list on page 1.
                        flipper.showNext();
                        // With exactly one device, the connection starts at once. With more, the
                        // list waits for a tap.
                        if(deviceCount == 1) {
                            selectedDevice = bleEngine.bluetoothDevices.get(0);
                            connectToDevice(selectedDevice);
                        }
                    }
                }
                scanRequest = null;
            }

            // While connecting, the dialog mirrors the engine's progress, and in debug mode its
            // message also shows the engine's device name.
            if (connectRequest!=null && connectRequest.state==1) {
                if (progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.setMax(connectRequest.total);
                    progressDialog.setProgress(connectRequest.progress);
                    String msg = getString(R.string.please_wait);
                    if(bleEngine.isDebugMode) {
                        msg += " " + bleEngine.deviceName;
                    }
                    progressDialog.setMessage(msg);
                }
            }

            if (connectRequest!=null && connectRequest.state==2) {
                connectRequest.state=3; //mark it as handled
                if (progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog=null;
                }
                // On failure this returns before connectRequest is set to null, but state 3
                // already keeps later polls from handling it again. The guide dialog then offers a
                // retry.
                if (connectRequest.result!=1) {
                    //handle failure
                    String msg = getString(R.string.operation_failed);
                    if(bleEngine.isDebugMode) {
                        msg += " " + bleEngine.deviceName;
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    showGuideDialog();
                    return true;
                } else {
                    if(bleEngine.isDebugMode) {
                        Toast.makeText(context, "Reading info success", Toast.LENGTH_SHORT).show();
                    }
                    titleText.setText("Blue Cave is found!");
                    // A successful connect jumps straight from the list to page 2 and starts the
                    // lights blinking.
                    flipper.setDisplayedChild(2);
                    startBlinking();
                }
                connectRequest = null;
            }

            return true;
        }
    };
}
