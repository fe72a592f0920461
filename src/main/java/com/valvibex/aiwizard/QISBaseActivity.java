package com.valvibex.aiwizard;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the setup activities (Wi-Fi router, ZenWiFi prelink, QR code): one page after the
 * other in the activity's container with a back stack, the toolbar, the phone's Wi-Fi as the pages
 * follow it (WiFiCallback), and the permission and activity results handed to the page that asked.
 */
public abstract class QISBaseActivity extends AppCompatActivity {

    /** The phone's Wi-Fi as the setup pages follow it. */
    public interface WiFiCallback {
        void onConnected();
        void onConnecting();
        void onDisconnected();
        void onWiFiEnable();
        void onWiFiDisable();
    }

    public interface PermissionCallback {
        void permissionChecked(int requestCode);
        void permissionDenied(int requestCode);
        void permissionDeniedDoNoAskAgain(int requestCode);
    }

    public interface ActivityResultCallback {
        void activityResultOK(int requestCode);
        void activityResultFailed(int requestCode);
    }

    public static final int REQUEST_LOCATION_PERMISSION = 1001;
    public static final int REQUEST_CAMERA_PERMISSION = 1002;

    public Toolbar mToolbar;
    public AiHomeEngine mDataEngine;
    public BluetoothAdapter mBluetoothAdapter;
    /** The Wi-Fi the phone is on (no quotes; empty when none), its BSSID and network id. */
    public String mCurrentWifiSSID = "";
    public String mCurrentWifiBSSID = "";
    public int mCurrentNetId = -1;

    private final List<WiFiCallback> mWiFiCallbacks = new ArrayList<>();
    private PermissionCallback mPermissionCallback;
    private ActivityResultCallback mActivityResultCallback;
    private boolean mBackPressEnabled = true;
    private boolean mToolbarListenerEnabled = true;
    private WiFiStateReceiver mWiFiStateReceiver;

    /** Shown when the phone's Wi-Fi is turned off during the setup. */
    public abstract void handleWiFiDisabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataEngine = AiHomeEngine.getInstance();
        updateWiFiConnectInfo();
        mWiFiStateReceiver = new WiFiStateReceiver();
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mWiFiStateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        if (mWiFiStateReceiver != null) {
            unregisterReceiver(mWiFiStateReceiver);
            mWiFiStateReceiver = null;
        }
        super.onDestroy();
    }

    /** Follows the phone's Wi-Fi: on or off, and the network it joins or leaves. */
    class WiFiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<WiFiCallback> callbacks = new ArrayList<>(mWiFiCallbacks);
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    for (WiFiCallback callback : callbacks) {
                        callback.onWiFiEnable();
                    }
                } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                    updateWiFiConnectInfo();
                    for (WiFiCallback callback : callbacks) {
                        callback.onWiFiDisable();
                    }
                    handleWiFiDisabled();
                }
                return;
            }
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) {
                return;
            }
            updateWiFiConnectInfo();
            NetworkInfo.State state = info.getState();
            for (WiFiCallback callback : callbacks) {
                if (state == NetworkInfo.State.CONNECTED) {
                    callback.onConnected();
                } else if (state == NetworkInfo.State.CONNECTING) {
                    callback.onConnecting();
                } else if (state == NetworkInfo.State.DISCONNECTED) {
                    callback.onDisconnected();
                }
            }
        }
    }

    /** Reads the Wi-Fi the phone is on into mCurrentWifiSSID, mCurrentWifiBSSID and mCurrentNetId. */
    private void updateWiFiConnectInfo() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        if (wifiInfo == null || wifiInfo.getNetworkId() == -1) {
            updateCurrentWiFiConnectInfo(-1, "", "");
            return;
        }
        String ssid = wifiInfo.getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            ssid = "";
        } else if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        updateCurrentWiFiConnectInfo(wifiInfo.getNetworkId(), ssid, wifiInfo.getBSSID() != null ? wifiInfo.getBSSID() : "");
    }

    public void updateCurrentWiFiConnectInfo(int netId, String ssid, String bssid) {
        mCurrentNetId = netId;
        mCurrentWifiSSID = ssid;
        mCurrentWifiBSSID = bssid;
    }

    public void addWiFiStateChangeListener(WiFiCallback callback) {
        if (!mWiFiCallbacks.contains(callback)) {
            mWiFiCallbacks.add(callback);
        }
    }

    public void removeWiFiStateChangeListener(WiFiCallback callback) {
        mWiFiCallbacks.remove(callback);
    }

    public void setPermissionCallback(PermissionCallback callback) {
        mPermissionCallback = callback;
    }

    public void setActivityResultCallback(ActivityResultCallback callback) {
        mActivityResultCallback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionCallback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            mPermissionCallback.permissionChecked(requestCode);
        } else if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            mPermissionCallback.permissionDeniedDoNoAskAgain(requestCode);
        } else {
            mPermissionCallback.permissionDenied(requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mActivityResultCallback != null) {
            if (resultCode == RESULT_OK) {
                mActivityResultCallback.activityResultOK(requestCode);
            } else {
                mActivityResultCallback.activityResultFailed(requestCode);
            }
        }
    }

    public boolean checkLocPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The camera for the QR label: asked for when missing, the answer going to the PermissionCallback. */
    public boolean checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        return false;
    }

    public boolean checkGPSEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || locationManager.isLocationEnabled());
    }

    public boolean checkBluetoothPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * What a Wi-Fi scan needs: the location permission (asked for when missing, the answer going to
     * the PermissionCallback) and the phone's Wi-Fi on (else handleWiFiDisabled).
     */
    public boolean checkNecessarySettings() {
        if (!checkLocPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return false;
        }
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            handleWiFiDisabled();
            return false;
        }
        return true;
    }

    /** The container the pages go into: the one the page on screen was put in. */
    private int getPageContainerId() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).getId() != 0) {
                return fragments.get(i).getId();
            }
        }
        return 0;
    }

    /** Shows the next page; Back returns to the page before it. */
    public void goNextFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left,
                        R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right)
                .replace(getPageContainerId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Goes back to the page named (flags 0: it stays on screen) or, with a null name and flags 1
     * (POP_BACK_STACK_INCLUSIVE), to the first page.
     */
    public void goNextFragmentWithClearBackStack(String name, int flags) {
        getSupportFragmentManager().popBackStack(name, flags);
    }

    public void setToolbarTitle(String title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    public void setMainToolbarVisibled(boolean visible) {
        if (mToolbar != null) {
            mToolbar.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    /** While a page works with the router, Back (the key and the toolbar's arrow) does nothing. */
    public void setBackPressEnabled(boolean enabled) {
        mBackPressEnabled = enabled;
    }

    protected boolean isBackPressEnabled() {
        return mBackPressEnabled;
    }

    public void enableToolbarListener() {
        mToolbarListenerEnabled = true;
    }

    public void disableToolbarListener() {
        mToolbarListenerEnabled = false;
    }

    /** The toolbar's arrow: Back, unless the page turned the toolbar's listener off. */
    protected void onToolbarNavigationClick() {
        if (mToolbarListenerEnabled) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (!mBackPressEnabled) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            cancelSetupProcess();
            return;
        }
        super.onBackPressed();
    }

    /** The router is set up: the caller gets RESULT_OK. */
    public void finishSetup() {
        setResult(RESULT_OK);
        finish();
    }

    /** The user left the setup. */
    public void cancelSetupProcess() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
