/*
 * Runs the checks needed before talking to a router over Bluetooth Low Energy, then scans,
 * connects and reads router info through the activity-shared BLEViewModel. The checks run as a
 * chain: location permissions, the GPS setting, Bluetooth permissions on Android 12 and above,
 * then whether the adapter is on. Each step either calls the next one directly or launches a
 * result launcher, whose callback continues the chain or opens an explanation page. Observers set
 * up in onViewCreated then drive the sequence: a found device is connected after 1 s, a successful
 * connection requests router info after 1 s, and arriving router info finishes the progress bar
 * and moves on to WAN detection. A 25 s timer ends the scan and shows a timeout alert if no device
 * was found, and mIsScanning keeps starts and stops from running twice.
 */
package com.valvibex.aiwizard.newble;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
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
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentBLEConnectingBinding;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class WiredBLEConnectingFragment extends Fragment {
    private static final String TAG = "AiWizard";

    private FragmentBLEConnectingBinding mViewBinding;
    private BLEViewModel mViewModel;

    /**
     * Service UUIDs passed to every scan, filled with two engine UUIDs in onCreate.
     */
    private List<UUID> uuidSupportList;
    /**
     * Set in startGattConnection and cleared by stopScan, by onDestroy and by the device observer;
     * clearing it when a device is found makes the later timeout call to stopScan return at once.
     */
    private boolean mIsScanning = false;
    /**
     * Stays null until the device observer delivers a device; stopScan shows the timeout alert
     * only while it is null.
     */
    private BluetoothDevice mTargetDevice;
    /**
     * Tween that moves the progress bar toward 90 during the scan; cancelled when router info
     * arrives so the finishing tween can take over.
     */
    private ObjectAnimator loadingAnimation;
    /**
     * Runtime Bluetooth permissions that exist from API 31; checkBLEPermission reads this array
     * only inside its SDK_INT >= S branch.
     */
    @RequiresApi(31)
    protected static final String[] ANDROID_12_BLE_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
    };

    /**
     * Launchers are field initializers because registerForActivityResult must be called before the
     * fragment is created. Every requested location permission must be granted (allMatch) to go on
     * to the GPS check; any denial opens the explanation page with type 1.
     */
    private final ActivityResultLauncher<String[]> requestLocPermissionsLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                boolean isGranted = result.values().stream().allMatch(it -> it);
                if (isGranted) {
                    checkLocationSettings();
                } else {
                    // Permission Denied
                    navigateToPermissionExplanationFragment(1);
                }
            });

    /**
     * Result of the system location settings screen; only RESULT_OK continues the chain to the
     * Bluetooth permission check.
     */
    private final ActivityResultLauncher<Intent> enableGpsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if(result.getResultCode() == RESULT_OK) {
                    checkBLEPermission();
                } else {
                    // Location feature is not enabled.
                    navigateToLocationExplanationFragment();
                }
            });

    /**
     * Result of the Play services location dialog started from askUserToEnableGPSByAPI; the
     * outcome is handled the same way as the settings screen.
     */
    private final ActivityResultLauncher<IntentSenderRequest> enableGpsByGoogleLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
                if(result.getResultCode() == RESULT_OK) {
                    checkBLEPermission();
                } else {
                    // Location feature is not enabled.
                    navigateToLocationExplanationFragment();
                }
            });

    /**
     * Both Bluetooth permissions must be granted to go on to the adapter check; a denial opens the
     * explanation page with type 2.
     */
    private final ActivityResultLauncher<String[]> requestBLEPermissionsLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                boolean isGranted = result.values().stream().allMatch(it -> it);
                if (isGranted) {
                    checkBluetoothFeature();
                } else {
                    // Permission Denied
                    navigateToPermissionExplanationFragment(2);
                }
            });

    /**
     * Result of the system request to turn Bluetooth on; a refusal passes true because an adapter
     * exists but is off.
     */
    private final ActivityResultLauncher<Intent> requestEnableBtLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if(result.getResultCode() == RESULT_OK) {
                    startGattConnection();
                }
                else{
                    // Bluetooth is not enabled.
                    navigateToBluetoothExplanationFragment(true);
                }
            });

    public WiredBLEConnectingFragment() {
    }

    // GPS by api
    private void askUserToEnableGPSByAPI() {
        // High-accuracy request with a 30000 ms interval and a 5000 ms minimum; it only tells the
        // settings client which settings to test, and no location updates are started here.
        LocationRequest locationRequest = new LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY,
                30000
        ).setWaitForAccurateLocation(true).setMinUpdateIntervalMillis(5000).build();
        // setAlwaysShow(true) marks location as required, which changes how the Play services
        // dialog is shown.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(requireActivity()).checkLocationSettings(builder.build());
        // Success means the current settings already meet the request, so the chain goes straight
        // on to Bluetooth permissions.
        task.addOnSuccessListener(requireActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Log.d(TAG, "Google API GPS Enable");
                checkBLEPermission();
            }
        });
        task.addOnFailureListener(requireActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A resolvable failure carries a PendingIntent for the system dialog, which is
                // launched as an IntentSender. Any other failure shows only a toast, and the chain
                // stops there with no navigation.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed by showing the user a dialog
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    IntentSenderRequest req = new IntentSenderRequest.Builder(resolvable.getResolution()).build();
                    enableGpsByGoogleLauncher.launch(req);
                } else {
                    Toast.makeText(requireActivity(), "This device doesn't support GPS.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fallback used when Play services is unavailable: the settings screen is opened and its
     * result goes to enableGpsLauncher.
     */
    private void askUserToEnableGPSManually() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        enableGpsLauncher.launch(intent);
    }

    private void checkBLEPermission() {
        Log.d(TAG, "checkBLEPermission");
        // Below API 31 no Bluetooth permission is requested here, so the chain goes straight to
        // the adapter check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!Arrays.stream(ANDROID_12_BLE_PERMISSIONS).allMatch(it -> ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED)) {
                // Permission missing.
                requestBLEPermissionsLauncher.launch(ANDROID_12_BLE_PERMISSIONS);
            } else {
                checkBluetoothFeature();
            }
        } else {
            checkBluetoothFeature();
        }
    }

    /**
     * Reached only after onViewCreated found a non-null default adapter. An adapter that is off
     * triggers the system enable request; an adapter that is on starts the scan at once.
     */
    private void checkBluetoothFeature() {
        Log.d(TAG, "checkBluetoothFeature");
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            requestEnableBtLauncher.launch(enableBtIntent);
        } else {
            startGattConnection();
        }
    }

    /**
     * Entry point of the check chain; it builds the list of missing location permissions for the
     * running API level. For example, on API 30 with fine location missing the list is [FINE],
     * while on API 31 a missing fine permission adds both FINE and COARSE. An empty list skips the
     * request and goes straight to the GPS check.
     */
    private void checkLocPermissions() {
        List<String> permissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // for SDK 31 or above, add both ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // for SDK 29 and 30, only add ACCESS_FINE_LOCATION
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        Log.d("k99", "LocPermissionChecker - permissionList : " + permissionList);

        if (!permissionList.isEmpty()) {
            // if needs permission are missing, request permissions
            Log.d("k99", "LocPermissionChecker - requestPermissions");
            requestLocPermissionsLauncher.launch(permissionList.toArray(new String[]{}));
        } else {
            checkLocationSettings();
        }
    }

    private void checkLocationSettings() {
        Log.d(TAG, "checkLocationSettings");
        boolean gps_enabled = false;
        LocationManager mLocationManager;
        // Only the GPS provider is tested. If no LocationManager is returned, gps_enabled stays
        // false and the user is asked to turn location on.
        mLocationManager = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null) {
            gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        if (!gps_enabled) {
            // When Play services is present the in-app dialog is used; otherwise the user is sent
            // to the system settings screen.
            if (isGooglePlayServicesAvailable(requireActivity())) {
                askUserToEnableGPSByAPI();
            } else {
                askUserToEnableGPSManually();
            }
        } else {
            checkBLEPermission();
        }
    }

    /**
     * Chooses the product name from the QR-code SSID held in the view model, which must already
     * hold a value because contains is called on it directly. EBG15 is tested before EBG19P, and
     * an SSID containing neither gets the default name. The name replaces every "%@" in both
     * strings. The icon is set only when the database returns one.
     */
    private void initProductInfo(){
        String productId = "";
        String qrCodeSSID = mViewModel.getQrCodeSSIDLiveData().getValue();

        if(qrCodeSSID.contains("EBG15")){
            productId = "ExpertWiFi EBG15";
        }else if(qrCodeSSID.contains("EBG19P")){
            productId = "ExpertWiFi EBG19P";
        }else{
            productId = getString(R.string.default_product_name);
        }
        Bitmap icon = ASProductDatabase.getInstance().loadIcon(requireActivity().getApplicationContext(),productId);
        if (icon != null) {
            mViewBinding.imageView.setImageBitmap(icon);
        }
        String tips = getString(R.string.wired_ble_connecting_text).replace("%@", productId);
        mViewBinding.textView2.setText(tips);

        String subTitle = getString(R.string.wired_ble_link_router_text).replace("%@", productId);
        mViewBinding.textView1.setText(subTitle);
    }

    /**
     * Progress runs from 0 to 100: the scan tween stops at 90 and the router tween fills the rest.
     */
    private void initProgressBarView(){
        mViewBinding.progressBar.setProgress(0);
        mViewBinding.progressBar.setMax(100);
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; any other status sends the user to the
     * manual settings screen.
     */
    public boolean isGooglePlayServicesAvailable(Context act) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int isAvailable = api.isGooglePlayServicesAvailable(act);
        return isAvailable == ConnectionResult.SUCCESS;
    }

    /**
     * Passed false when the device has no adapter and true when the adapter exists but the user
     * refused to turn it on.
     */
    private void navigateToBluetoothExplanationFragment(boolean hasBluetoothFeature) {
        WiredBLEConnectingFragmentDirections.ActionConnectingToBleExplanation action =
                WiredBLEConnectingFragmentDirections.actionConnectingToBleExplanation(hasBluetoothFeature);
        NavHostFragment.findNavController(this).navigate(action);
    }

    private void navigateToErrorHandleFragment() {
        NavHostFragment.findNavController(this).navigate(R.id.action_globalErrorHandleFragment);
    }

    private void navigateToLocationExplanationFragment(){
        NavHostFragment.findNavController(this).navigate(R.id.action_BLEConnectingFragment_to_wiredLocationExplanationFragment);
    }

    /**
     * Called with 1 for location permissions and 2 for Bluetooth permissions.
     */
    private void navigateToPermissionExplanationFragment(int permissionType) {
        WiredBLEConnectingFragmentDirections.ActionBLEConnectingFragmentToPermissionExplanationFragment action =
                WiredBLEConnectingFragmentDirections.actionBLEConnectingFragmentToPermissionExplanationFragment(permissionType);

        NavHostFragment.findNavController(this).navigate(action);
    }

    private void navigateToWanDetectFragment() {
        NavHostFragment.findNavController(this).navigate(R.id.action_BLEConnectingFragment_to_wanDetectFragment);
    }

    /**
     * Starts the scan and its timeout; because of the flag check it does nothing if a scan is
     * already running, so a second call adds no tween or timer.
     */
    private void startGattConnection(){
        Log.d(TAG, "startGattConnection");
        if (mIsScanning) {
            Log.i(TAG, "WiredBLEConnectingFragment - already scanning - Skip.");
            return;
        }

        mIsScanning = true;
        String mQrCodeSSID = mViewModel.getQrCodeSSIDLiveData().getValue();
        mViewModel.startScan(uuidSupportList, mQrCodeSSID);

        // Example: from progress 0 the bar eases to 90 over 20000 ms, leaving the last 10 for the
        // arrival of router info.
        loadingAnimation  = ObjectAnimator.ofInt(mViewBinding.progressBar, "progress", mViewBinding.progressBar.getProgress(), 90);
        loadingAnimation.setDuration(20000);
        loadingAnimation.setInterpolator(new FastOutSlowInInterpolator());
        loadingAnimation.start();

        // The timeout fires 25 s after the start, 5 s after the tween reaches 90; Handler() uses
        // the looper of the calling thread.
        new Handler().postDelayed(() -> {
            stopScan();
        }, 25000);
    }

    /**
     * Returns early when the flag is already clear, which includes the case where the device
     * observer found a device. The alert appears only when no device was stored, and its OK button
     * opens the error handler.
     */
    private void stopScan() {
        if (!mIsScanning) {
            Log.i(TAG, "BLEScanListFragment - stopScan - already stopped - Skip.");
            return;
        }
        mIsScanning = false;
        mViewModel.stopScan();

        if (mTargetDevice == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.RouterBLE_FailAlert_Title);
            builder.setMessage(R.string.RouterBLE_TimeoutAlert);
            builder.setPositiveButton(R.string.RouterBLE_OK, (dialog, which) ->{
                navigateToErrorHandleFragment();
            });
            builder.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("k99", "BLEConnectingFragment - onCreate");
        // Scoped to the activity, so scan state, the QR SSID and the results are shared with the
        // activity's other fragments.
        mViewModel = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
        uuidSupportList = new ArrayList<>();
        uuidSupportList.add(AiHomeEngine.uuidAb8e);
        uuidSupportList.add(AiHomeEngine.uuidAb8f);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentBLEConnectingBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    /**
     * Stops a scan that is still running so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("k99", "BLEConnectingFragment - onDestroy");
        if (mIsScanning) {
            mIsScanning = false;
            mViewModel.stopScan();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("k99", "BLEConnectingFragment - onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("k99", "BLEConnectingFragment - onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("k99", "BLEConnectingFragment - onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("k99", "BLEConnectingFragment - onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("k99", "BLEConnectingFragment - onStop");
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("k99", "BLEConnectingFragment - onViewCreated");
        // Runs only on first creation; when the fragment is rebuilt from saved state, the progress
        // bar and product texts are not set again here.
        if(savedInstanceState == null){
            initProgressBarView();
            initProductInfo();
        }

        // All observers use the view lifecycle, so they stop when the view is destroyed. A
        // non-null device ends the scanning state, is stored for stopScan, and is connected after
        // a 1 s delay.
        mViewModel.getBLEDevice().observe(getViewLifecycleOwner(), bluetoothDevice -> {
            Log.d("k99", "mScanViewModel getDevice observe");
            if (bluetoothDevice != null) {
                Log.d("k99", "Found target device : " + bluetoothDevice.getName());
                mIsScanning = false;
                mTargetDevice = bluetoothDevice;
                new Handler().postDelayed(() -> {
                    mViewModel.connect(mTargetDevice);
                }, 1000);
            }
        });

        // Any non-null error message goes to the error handler.
        mViewModel.getBLEConnectError().observe(getViewLifecycleOwner(), errorMessage -> {
            Log.d("k99", "mViewModel getBLEConnectError observe : " + errorMessage);
            if (errorMessage != null) {
                navigateToErrorHandleFragment();
            }
        });

        // Only a Boolean true asks the router for its info, after a 1 s delay; null and false are
        // ignored.
        mViewModel.getBLEConnectSuccessState().observe(getViewLifecycleOwner(), success -> {
            Log.d("k99", "mScanViewModel getBLEServiceState observe : " + success);
            if (success != null && success == true) {
                // Connection Success
                // Send command to Router.
                new Handler().postDelayed(() -> {
                    mViewModel.getRouterInfo();
                }, 1000);
            }
        });

        // Get router info from BLE API.
        mViewModel.getRouter().observe(getViewLifecycleOwner(), router -> {
            // A non-null router ends the setup on this page: the loading tween is cancelled and a
            // 1000 ms tween takes the bar from its current value to 100, for example from 72 to
            // 100.
            Log.d("k99", "mScanViewModel getRouter observe");
            if (router != null) {
                Log.d("k99", "Found router : " + router.macAddress);
                if (loadingAnimation != null) loadingAnimation.cancel();

                ObjectAnimator progressBarFinishAnimation = ObjectAnimator.ofInt(mViewBinding.progressBar, "progress", mViewBinding.progressBar.getProgress(), 100);
                progressBarFinishAnimation.setDuration(1000);
                progressBarFinishAnimation.start();
                // Adding the listener after start() still catches the end, because the animation
                // advances on later frames.
                progressBarFinishAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animation can end after the page or its activity is gone (left or
                        // made anew). Navigation is skipped in that case.
                        if (isAdded() && !requireActivity().isDestroyed() &&
                                !requireActivity().isFinishing()) {
                            navigateToWanDetectFragment();
                        } else {
                            Log.d("AiHome", "APSetupBaseFragment - onAnimationEnd - Activity not exist!");
                        }
                    }
                });
            }
        });

        // Auto search bluetooth devices
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, so the explanation page gets
        // false and the check chain never starts.
        if (mBluetoothAdapter == null) {
            // not support BLE
            navigateToBluetoothExplanationFragment(false);
        } else {
            // Both branches start with the location checks; whether Bluetooth is on is handled
            // later in checkBluetoothFeature.
            if (!mBluetoothAdapter.isEnabled()) {
                // check if location is available ready!
                checkLocPermissions();
            } else {
                checkLocPermissions();
            }
        }
    }
}
