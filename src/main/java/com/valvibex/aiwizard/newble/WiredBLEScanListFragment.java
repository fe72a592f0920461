/*
 * Lists nearby Bluetooth LE devices that advertise one of two supported service UUIDs and lets the
 * user pick one to connect to. Before scanning, it walks a chain of checks through the launchers:
 * location permission, location services turned on, Android 12 Bluetooth permissions, then
 * Bluetooth turned on, ending in startScan. Each refusal navigates to an explanation screen
 * instead. Scan results live in an activity-scoped BLEViewModel whose device LiveData feeds
 * ScanListAdapter. mIsScanning keeps a single scan running, and each scan stops itself after 30
 * seconds.
 */
package com.valvibex.aiwizard.newble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisBleScanListBinding;
import com.teltario.aihome.databinding.ViewgroupQisBleScanItemBinding;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.aihome.util.RSSIUtils;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class WiredBLEScanListFragment
extends Fragment {
    /**
     * Set in onCreateView; every method that touches views assumes it is already inflated.
     */
    private FragmentQisBleScanListBinding mViewBinding;
    private ScanListAdapter mAdapter;
    /**
     * Filled in onCreate with the engine's two UUIDs and handed unchanged to mViewModel.startScan
     * on each scan.
     */
    private List<UUID> uuidSupportList;
    /**
     * Scoped to the activity, so other fragments of the same activity share this instance,
     * including the device stored by setBLEDevice.
     */
    private BLEViewModel mViewModel;
    /**
     * True from startScan until stopScan or onDestroy; both scan methods check it and return
     * early, so repeated calls do nothing.
     */
    private boolean mIsScanning = false;
    /**
     * Runtime permissions checked only on API 31 and above; checkBLEPermission proceeds only when
     * every entry is granted.
     */
    @RequiresApi(value=31)
    protected static final String[] ANDROID_12_BLE_PERMISSIONS = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
    /**
     * Launchers are field initializers because registerForActivityResult must run before the
     * fragment is created. If all location permissions are granted, the chain moves on to the
     * location settings check; an empty result map also counts as granted, since allMatch is true
     * on an empty stream.
     */
    private final ActivityResultLauncher<String[]> requestLocPermissionsLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
        if (map.values().stream().allMatch(permitted -> permitted.booleanValue())) {
            this.checkLocationSettings();
        } else {
            // The argument 1 marks a refused location request; the Bluetooth permission launcher
            // passes 2 instead.
            this.navigateToPermissionExplanationFragment(1);
        }
    });
    /**
     * Receives the result of the system location settings screen opened by
     * askUserToEnableGPSManually.
     */
    private final ActivityResultLauncher<Intent> enableGpsLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            this.checkBLEPermission();
        } else {
            this.navigateToLocationExplanationFragment();
        }
    });
    /**
     * Receives the result of the Play services resolution dialog; RESULT_OK means the user
     * accepted the location change.
     */
    private final ActivityResultLauncher<IntentSenderRequest> enableGpsByGoogleLauncher = this.registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            this.checkBLEPermission();
        } else {
            this.navigateToLocationExplanationFragment();
        }
    });
    private final ActivityResultLauncher<String[]> requestBLEPermissionsLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
        if (map.values().stream().allMatch(permitted -> permitted.booleanValue())) {
            this.checkBluetoothFeature();
        } else {
            this.navigateToPermissionExplanationFragment(2);
        }
    });
    /**
     * On RESULT_OK the progress bar is shown at once, and startScan runs 3000 ms later on a
     * Handler instead of immediately after Bluetooth is switched on.
     */
    private final ActivityResultLauncher<Intent> requestEnableBtLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            this.mViewBinding.progressBar.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> this.startScan(), 3000L);
        } else {
            // true marks arrival from the enable request; onViewCreated passes false when the
            // device has no Bluetooth adapter.
            this.navigateToBluetoothExplanationFragment(true);
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the scan menu item does not
        // appear.
        this.setHasOptionsMenu(true);
        // Must be set before onViewCreated, which observes its device list right away.
        this.mViewModel = new ViewModelProvider(this.requireActivity()).get(BLEViewModel.class);
        this.uuidSupportList = new ArrayList<UUID>();
        this.uuidSupportList.add(AiHomeEngine.uuidAb8e);
        this.uuidSupportList.add(AiHomeEngine.uuidAb8f);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_aiwizard_qisscanlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The menu item calls startScan directly and skips the permission and settings chain;
        // returning true consumes the event.
        if (item.getItemId() == R.id.menu_item_scan) {
            this.startScan();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag first makes the 30-second stopScan still posted on the Handler return
        // early when it fires.
        if (this.mIsScanning) {
            this.mIsScanning = false;
            this.mViewModel.stopScan();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root itself.
        this.mViewBinding = FragmentQisBleScanListBinding.inflate(inflater, container, false);
        return this.mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initProgressBarView();
        this.initRecyclerView();
        this.initSwipeRefreshView();
        // A null adapter means there is no Bluetooth hardware. Otherwise the permission chain
        // starts whether or not Bluetooth is on; checkBluetoothFeature asks to switch it on later.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            this.navigateToBluetoothExplanationFragment(false);
        } else if (!bluetoothAdapter.isEnabled()) {
            this.checkLocPermissions();
        } else {
            this.checkLocPermissions();
        }
        // The observer is tied to the view lifecycle, so it detaches when the view is destroyed.
        // The adapter gets the LiveData's own list, and only the last index is announced as
        // inserted, so each emission is treated as one device appended.
        this.mViewModel.getDevices().observe(this.getViewLifecycleOwner(), devices -> {
            Log.d("k99", "mViewModel devices list observe : " + devices.size());
            this.mAdapter.setDevices((List<BLEScanDevice>)devices);
            if (devices.size() > 0) {
                this.mAdapter.notifyItemInserted(devices.size() - 1);
            }
        });
    }

    private void initProgressBarView() {
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.requireContext());
        this.mViewBinding.recyclerView.setLayoutManager(linearLayoutManager);
        // getDimension returns pixels as a float; the cast truncates it to whole pixels for the
        // bottom offset of each row.
        int bottomOffsetLength = (int)this.getResources().getDimension(R.dimen.ble_list_line_height);
        ListItemHelper.BottomOffsetDecoration bottomOffsetDecoration = new ListItemHelper.BottomOffsetDecoration(bottomOffsetLength);
        this.mViewBinding.recyclerView.addItemDecoration(bottomOffsetDecoration);
        // The adapter's list stays unset until the first LiveData emission calls setDevices.
        this.mAdapter = new ScanListAdapter();
        this.mViewBinding.recyclerView.setAdapter(this.mAdapter);
    }

    private void initSwipeRefreshView() {
        // The refresh spinner is hidden after 1000 ms whatever happens. The whole check chain
        // reruns, and the startScan at its end is skipped if a scan is already running.
        this.mViewBinding.refreshLayout.setOnRefreshListener(() -> {
            new Handler().postDelayed(() -> this.mViewBinding.refreshLayout.setRefreshing(false), 1000L);
            this.checkLocPermissions();
        });
    }

    /**
     * Collects only the missing location permissions, by API level. On 31+, both fine and coarse
     * are requested if fine is missing; on 29 and 30, fine only; below 29, coarse only. Here 0 is
     * PackageManager.PERMISSION_GRANTED. Example: an API 30 device without fine location launches
     * ["android.permission.ACCESS_FINE_LOCATION"], and a full grant continues to
     * checkLocationSettings.
     */
    private void checkLocPermissions() {
        ArrayList<String> permissionsToRequest = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 31) {
            if (ContextCompat.checkSelfPermission(this.requireContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
                permissionsToRequest.add("android.permission.ACCESS_FINE_LOCATION");
                permissionsToRequest.add("android.permission.ACCESS_COARSE_LOCATION");
            }
        } else if (Build.VERSION.SDK_INT >= 29) {
            if (ContextCompat.checkSelfPermission(this.requireContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
                permissionsToRequest.add("android.permission.ACCESS_FINE_LOCATION");
            }
        } else if (ContextCompat.checkSelfPermission(this.requireContext(), "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            permissionsToRequest.add("android.permission.ACCESS_COARSE_LOCATION");
        }
        Log.d("k99", "LocPermissionChecker - permissionList : ".concat(permissionsToRequest.toString()));
        if (!permissionsToRequest.isEmpty()) {
            Log.d("k99", "LocPermissionChecker - requestPermissions");
            this.requestLocPermissionsLauncher.launch(permissionsToRequest.toArray(new String[0]));
        } else {
            this.checkLocationSettings();
        }
    }

    private void checkLocationSettings() {
        LocationManager locationManager;
        Log.d("AiWizard", "checkLocationSettings");
        // Location counts as enabled only when the GPS provider is on; a null LocationManager
        // counts as disabled.
        boolean isLocationEnabled = (locationManager = (LocationManager)this.requireActivity().getSystemService(Context.LOCATION_SERVICE)) != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isLocationEnabled) {
            // With Play services, an in-app settings dialog is used; without it, the system
            // location settings screen is opened.
            if (this.isGooglePlayServicesAvailable(this.requireActivity())) {
                this.askUserToEnableGPSByAPI();
            } else {
                this.askUserToEnableGPSManually();
            }
        } else {
            this.checkBLEPermission();
        }
    }

    private void askUserToEnableGPSByAPI() {
        // The request only describes what the settings check must allow; no location updates are
        // requested here. 100 is the high-accuracy priority, with a 30000 ms interval and a 5000
        // ms minimum.
        LocationRequest locationRequest = new LocationRequest.Builder(100, 30000L).setWaitForAccurateLocation(true).setMinUpdateIntervalMillis(5000L).build();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this.requireActivity()).checkLocationSettings(builder.build());
        // Registered against the activity, so these listeners are removed when the activity stops.
        task.addOnSuccessListener(this.requireActivity(), new OnSuccessListener<LocationSettingsResponse>(){

            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Log.d("AiWizard", "Google API GPS Enable");
                WiredBLEScanListFragment.this.checkBLEPermission();
            }
        });
        task.addOnFailureListener(this.requireActivity(), new OnFailureListener(){

            @Override
            public void onFailure(@NonNull Exception exception) {
                // A resolvable failure shows the system dialog through enableGpsByGoogleLauncher.
                // Any other failure only shows a toast, and the chain stops there.
                if (exception instanceof ResolvableApiException) {
                    ResolvableApiException resolvable = (ResolvableApiException)exception;
                    IntentSenderRequest intentSenderRequest = new IntentSenderRequest.Builder(resolvable.getResolution()).build();
                    enableGpsByGoogleLauncher.launch(intentSenderRequest);
                } else {
                    Toast.makeText(WiredBLEScanListFragment.this.requireActivity(), "This device doesn't support GPS.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void askUserToEnableGPSManually() {
        // The action string is Settings.ACTION_LOCATION_SOURCE_SETTINGS; the outcome comes back to
        // enableGpsLauncher.
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        this.enableGpsLauncher.launch(intent);
    }

    private void navigateToLocationExplanationFragment() {
        NavHostFragment.findNavController(this).navigate(R.id.action_BLEScanListFragment_to_locationExplanationFragment);
    }

    private void navigateToPermissionExplanationFragment(int permissionRequest) {
        // The int travels as a navigation argument to the permission explanation screen.
        WiredBLEScanListFragmentDirections.ActionBLEScanListFragmentToPermissionExplanationFragment action = WiredBLEScanListFragmentDirections.actionBLEScanListFragmentToPermissionExplanationFragment(permissionRequest);
        NavHostFragment.findNavController(this).navigate(action);
    }

    private void navigationToConnectingFragment(@NonNull String productName) {
        // The connecting screen gets the product name as an argument; the device itself reaches it
        // through mViewModel.setBLEDevice.
        WiredBLEScanListFragmentDirections.ActionBLEScanListFragmentToBLEConnectingFragment2 action = WiredBLEScanListFragmentDirections.actionBLEScanListFragmentToBLEConnectingFragment2(productName);
        NavHostFragment.findNavController(this).navigate(action);
    }

    private void navigateToBluetoothExplanationFragment(boolean fromLauncher) {
        WiredBLEScanListFragmentDirections.ActionBLEScanListFragmentToBluetoothExplanationFragment action = WiredBLEScanListFragmentDirections.actionBLEScanListFragmentToBluetoothExplanationFragment(fromLauncher);
        NavHostFragment.findNavController(this).navigate(action);
    }

    public boolean isGooglePlayServicesAvailable(Context context) {
        int googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // 0 equals ConnectionResult.SUCCESS; any other status, even an updatable one, leads to the
        // manual settings path.
        return googlePlayServicesAvailable == 0;
    }

    private void checkBLEPermission() {
        Log.d("AiWizard", "checkBLEPermission");
        // Below API 31 there are no runtime Bluetooth permissions to request, so the chain goes
        // straight to the adapter check.
        if (Build.VERSION.SDK_INT >= 31) {
            if (!Arrays.stream(ANDROID_12_BLE_PERMISSIONS).allMatch(permission -> ContextCompat.checkSelfPermission(this.requireContext(), permission) == 0)) {
                this.requestBLEPermissionsLauncher.launch(ANDROID_12_BLE_PERMISSIONS);
            } else {
                this.checkBluetoothFeature();
            }
        } else {
            this.checkBluetoothFeature();
        }
    }

    private void checkBluetoothFeature() {
        Log.d("AiWizard", "checkBluetoothFeature");
        // Called only after onViewCreated has already seen a non-null default adapter.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            // The action string is BluetoothAdapter.ACTION_REQUEST_ENABLE; the result goes to
            // requestEnableBtLauncher.
            Intent enableBTIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            this.requestEnableBtLauncher.launch(enableBTIntent);
        } else {
            this.startScan();
        }
    }

    private void startScan() {
        Log.i("AiWizard", "BLEScanListFragment - startScan");
        if (this.mIsScanning) {
            Log.i("AiWizard", "BLEScanListFragment - startScan - already scanning - Skip.");
            return;
        }
        this.mIsScanning = true;
        this.mViewBinding.progressBar.setVisibility(View.VISIBLE);
        // The LiveData's list is cleared in place without posting a new value, so
        // notifyDataSetChanged is needed to empty the visible rows.
        this.mViewModel.getDevices().getValue().clear();
        this.mAdapter.notifyDataSetChanged();
        this.mViewModel.startScan(this.uuidSupportList);
        // Each scan ends itself after 30000 ms. This posted call is never cancelled and relies on
        // stopScan's guard when the scan has already stopped.
        new Handler().postDelayed(() -> this.stopScan(), 30000L);
    }

    private void stopScan() {
        Log.i("AiWizard", "BLEScanListFragment - stopScan");
        if (!this.mIsScanning) {
            Log.i("AiWizard", "BLEScanListFragment - stopScan - already stopped - Skip.");
            return;
        }
        this.mIsScanning = false;
        // INVISIBLE hides the bar but keeps its space in the layout.
        this.mViewBinding.progressBar.setVisibility(View.INVISIBLE);
        this.mViewModel.stopScan();
    }

    public class ScanListAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The same list object held by the view model's LiveData, not a copy, so clearing it in
         * startScan empties this adapter too.
         */
        private List<BLEScanDevice> mDataSet;

        @Override
        public int getItemCount() {
            return this.mDataSet.size();
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewgroupQisBleScanItemBinding binding = ViewgroupQisBleScanItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new BLEDeviceViewHolder(binding);
        }

        @Override
        @SuppressLint(value={"MissingPermission"})
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Log.d("k99", "onBindViewHolder");
            Log.d("k99", "mDataSet size : " + this.mDataSet.size());
            BLEScanDevice d = this.mDataSet.get(position);
            BLEDeviceViewHolder h = (BLEDeviceViewHolder)holder;
            String productName;
            // Known service UUIDs map to fixed product names; otherwise the advertised name is used
            productName = d.getServiceUuids().contains(new ParcelUuid(AiHomeEngine.uuidAb8e)) ? "ExpertWiFi EBG15" : (d.getServiceUuids().contains(new ParcelUuid(AiHomeEngine.uuidAb8f)) ? "ExpertWiFi EBG19P" : d.getDevice().getName());
            // The icon is looked up by the chosen product name and set only when a bitmap is
            // found.
            Bitmap bitmap = ASProductDatabase.getInstance().loadIcon(holder.itemView.getContext().getApplicationContext(), productName);
            if (bitmap != null) {
                h.binding.iconImage.setImageBitmap(bitmap);
            }
            h.binding.addressText.setText(productName);
            BluetoothDevice device = d.getDevice();
            if (device.getName() != null) {
                // Keeps the text before the first dot: a name like "Unit.A1" shows "Unit", and a
                // name without a dot is shown whole.
                String[] split = device.getName().split("\\.");
                h.binding.nameText.setText(split[0]);
            } else {
                h.binding.nameText.setText("");
            }
            // Level index 0, 1 and 2 map to the bad, normal and good icons; any other value,
            // higher or negative, gets the excellent icon.
            switch (RSSIUtils.getLevelIndex(d.getRssi())) {
                case 0: {
                    h.binding.signalImage.setImageResource(R.drawable.icon_signal_networking_status_bad);
                    break;
                }
                case 1: {
                    h.binding.signalImage.setImageResource(R.drawable.icon_signal_networking_status_normal);
                    break;
                }
                case 2: {
                    h.binding.signalImage.setImageResource(R.drawable.icon_signal_networking_status_good);
                    break;
                }
                default: {
                    h.binding.signalImage.setImageResource(R.drawable.icon_signal_networking_status_excelent);
                }
            }
            h.binding.rssiText.setText(RSSIUtils.getText(d.getRssi()));
            ASLog.d("BLEScanListFragment", "d.level " + RSSIUtils.getLevelIndex(d.getRssi()) + " " + productName + " " + d.getRssi());
            String productNameFinal = productName;
            BluetoothDevice deviceFinal = device;
            // A tap stops any running scan first, navigates with the row's product name, then
            // stores the device in the shared view model.
            holder.itemView.setOnClickListener(v -> {
                if (WiredBLEScanListFragment.this.mIsScanning) {
                    WiredBLEScanListFragment.this.stopScan();
                }
                WiredBLEScanListFragment.this.navigationToConnectingFragment(productNameFinal);
                WiredBLEScanListFragment.this.mViewModel.setBLEDevice(deviceFinal);
            });
        }

        public void setDevices(List<BLEScanDevice> devices) {
            // Only the reference is replaced; the caller must notify the adapter of any change.
            this.mDataSet = devices;
        }

        /**
         * Keeps the row binding so onBindViewHolder reaches the row's views without view lookups.
         */
        private class BLEDeviceViewHolder
        extends RecyclerView.ViewHolder {
            private final ViewgroupQisBleScanItemBinding binding;

            public BLEDeviceViewHolder(ViewgroupQisBleScanItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

}
