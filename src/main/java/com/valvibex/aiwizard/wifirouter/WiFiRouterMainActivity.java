package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valvibex.aiwizard.QISBaseActivity;

/**
 * Sets up a new router over Wi-Fi: the pages from finding the router's Wi-Fi to the finish, one
 * after the other in wiFiRouter_mainFragment_container_layout. While the phone is on the router's
 * Wi-Fi (which has no Internet yet) the app's traffic is bound to it (requestNetwork), and the page
 * set by setNetworkCallback is told when it is ready.
 */
public class WiFiRouterMainActivity extends QISBaseActivity {

    /** The page that works with the router once the phone's network to it is ready. */
    public interface NetworkCallback {
        void onNetworkAvailable(Network network);
        void onNetworkUnavailable();
    }

    /**
     * The setup's state bits that Back and the pages read (setFlag, disableFlag, getCurrentFlag);
     * a page's Back action is 32 (cancel the setup) or 8 (back to the first page).
     */
    public static final int FLAG_GO_BACK_TO_FIRST_PAGE = 8;
    public static final int FLAG_CANCEL_SETUP_PROCESS = 32;

    public boolean isBusinessRouter = false;
    public boolean isZenWiFiWithoutBLE = false;
    public boolean isZenWiFiQRCode = false;
    public boolean isZenWiFiCD6 = false;

    private int mCurrentFlag = 0;
    private NetworkCallback mNetworkCallback;
    private ConnectivityManager.NetworkCallback mRequestCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.valvibex.aiwizard.R.layout.activity_wifi_router_main);

        Bundle bundle = getIntent().getExtras();
        boolean goWiFiManual = false;
        if (bundle != null) {
            isBusinessRouter = bundle.getBoolean("IS_BUSINESS_ROUTER", false);
            isZenWiFiWithoutBLE = bundle.getBoolean("IS_ZENWIFI_WITHOUT_BLE", false);
            isZenWiFiQRCode = bundle.getBoolean("IS_ZENWIFI_QR_CODE", false);
            goWiFiManual = bundle.getBoolean("ZENWIFI_BLE_GO_WIFI_MANUAL", false);
        }

        mToolbar = findViewById(R.id.qis_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.auto_wizard);
        mToolbar.setNavigationIcon(R.drawable.ic_left);
        mToolbar.setNavigationContentDescription(R.string.str_return_back);
        mToolbar.setNavigationOnClickListener(view -> onToolbarNavigationClick());

        // On recreation the fragment manager restores the pages itself.
        if (savedInstanceState == null) {
            Fragment fragment;
            String tag;
            if (goWiFiManual) {
                fragment = ManualConnectionFragment2.newInstance();
                tag = ManualConnectionFragment2.class.getName();
            } else if (checkLocPermission() && checkGPSEnabled()) {
                fragment = WiFiRouterDeviceListFragment.newInstance(1);
                tag = WiFiRouterDeviceListFragment.class.getName();
            } else {
                // The scan needs the location permission and setting: the page explains why.
                fragment = WiFiRouterGuideScanExplanationFragment.newInstance(1);
                tag = WiFiRouterGuideScanExplanationFragment.class.getName();
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.wiFiRouter_mainFragment_container_layout, fragment, tag).commit();
        }
    }

    @Override
    public void handleWiFiDisabled() {
        Log.d("AiWizard", "WiFiRouterMainActivity - handleWiFiDisabled");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.wiFiRouter_mainFragment_container_layout, WiFiRouterGuideTurnOnWiFiFragment.newInstance(1),
                        WiFiRouterGuideTurnOnWiFiFragment.class.getName())
                .commit();
    }

    public void disableFlag(int flag) {
        mCurrentFlag &= ~flag;
    }

    public void setFlag(int flag) {
        mCurrentFlag |= flag;
    }

    public int getCurrentFlag() {
        return mCurrentFlag;
    }

    public void setNetworkCallback(NetworkCallback callback) {
        mNetworkCallback = callback;
    }

    /** Asks for the Wi-Fi network the phone is on (or joins with the specifier) and binds the app to it. */
    public void requestNetwork(boolean internet) {
        requestNetwork(null, internet);
    }

    public void requestNetwork(NetworkSpecifier specifier, boolean internet) {
        releaseNetworkCallback();
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        if (!internet) {
            // The new router's Wi-Fi has no Internet before its setup.
            builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        if (specifier != null) {
            builder.setNetworkSpecifier(specifier);
        }
        mRequestCallback = new RouterNetworkCallback(connectivityManager);
        connectivityManager.requestNetwork(builder.build(), mRequestCallback);
    }

    /** Gives the network back: the app's traffic follows the phone's default network again. */
    public void releaseNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mRequestCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(mRequestCallback);
            } catch (IllegalArgumentException e) {
                Log.d("AiWizard", "releaseNetworkCallback: " + e.getMessage());
            }
            mRequestCallback = null;
        }
        connectivityManager.bindProcessToNetwork(null);
    }

    /** Binds the app's traffic to the network (null: the phone's default network again). */
    public boolean bindProcessToNetwork(Network network) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.bindProcessToNetwork(network);
    }

    /** Opens the phone's mail app to write to support about the setup. */
    public void sendFeedbackMail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    class RouterNetworkCallback extends ConnectivityManager.NetworkCallback {
        private final ConnectivityManager connectivityManager;

        RouterNetworkCallback(ConnectivityManager connectivityManager) {
            this.connectivityManager = connectivityManager;
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            connectivityManager.bindProcessToNetwork(network);
            NetworkCallback callback = mNetworkCallback;
            if (callback != null) {
                runOnUiThread(() -> callback.onNetworkAvailable(network));
            }
        }

        @Override
        public void onUnavailable() {
            NetworkCallback callback = mNetworkCallback;
            if (callback != null) {
                runOnUiThread(callback::onNetworkUnavailable);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With pages on the back stack, the flags a page set decide: cancel the setup, or go back
        // to the first page.
        if (isBackPressEnabled() && getSupportFragmentManager().getBackStackEntryCount() != 0) {
            if ((mCurrentFlag & FLAG_CANCEL_SETUP_PROCESS) != 0) {
                cancelSetupProcess();
                return;
            } else if ((mCurrentFlag & FLAG_GO_BACK_TO_FIRST_PAGE) != 0) {
                goNextFragmentWithClearBackStack(null, 1);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void finishSetup() {
        releaseNetworkCallback();
        super.finishSetup();
    }

    @Override
    public void cancelSetupProcess() {
        releaseNetworkCallback();
        super.cancelSetupProcess();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            releaseNetworkCallback();
        }
        super.onDestroy();
    }
}
