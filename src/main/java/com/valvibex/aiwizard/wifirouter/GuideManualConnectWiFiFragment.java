package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.GuideConnectWiFiFragment;
import com.valvibex.aiwizard.QISBaseActivity;

/**
 * Manual Wi-Fi connection guide. It listens for Wi-Fi state callbacks and leaves the page when the
 * phone joins a different SSID.
 */
public class GuideManualConnectWiFiFragment extends GuideConnectWiFiFragment implements QISBaseActivity.WiFiCallback {

    private WiFiRouterMainActivity mWiFiMainActivity;

    public static GuideManualConnectWiFiFragment newInstance(int sectionNumber, String targetSSID) {
        GuideManualConnectWiFiFragment fragment = new GuideManualConnectWiFiFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("target_ssid", targetSSID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initMainMsg(View view) {
        final TextView txtMain = view.findViewById(R.id.main_msg);
        if (mSectionNumber == 0) {
            txtMain.setVisibility(View.VISIBLE);
            txtMain.setText(R.string.connect_wifi_my_device_msg_detail);
        } else {
            txtMain.setVisibility(View.GONE);
        }
    }

    @Override
    public void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.main_toolbar);
        toolbar.setTitle(R.string.welcome_menu_item_01);
        toolbar.setNavigationIcon(R.drawable.ic_btn_back);
        toolbar.setNavigationContentDescription(R.string.btn_acc_back);
        toolbar.setNavigationOnClickListener(v -> {
            // ZenWiFi without BLE cancels the whole setup, while other flows return to the list
            // page. onConnected uses the same split.
            if (mWiFiMainActivity.isZenWiFiWithoutBLE) {
                mWiFiMainActivity.releaseNetworkCallback();
                mWiFiMainActivity.cancelSetupProcess();
            } else {
                mWiFiMainActivity.goNextFragmentWithClearBackStack(null, 1);
            }
        });
        toolbar.setVisibility(View.VISIBLE);
        EdgeToEdgeUtils.applyTopInsetPadding(toolbar);
        // The flag set here is cleared in onDestroyView using the same condition, so the two
        // branches must stay in sync.
        if (mWiFiMainActivity.isZenWiFiWithoutBLE) {
            mWiFiMainActivity.setFlag(32);
        } else {
            mWiFiMainActivity.setFlag(8);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a WiFiRouterMainActivity.
        mWiFiMainActivity = (WiFiRouterMainActivity)context;
    }

    @Override
    public void skip() {

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnected() {
        Log.d("AiWizard", "GuideManualConnectWiFiFragment - Callback onConnected");
        Log.d("AiWizard", "GuideManualConnectWiFiFragment mActivity.mCurrentWifiSSID : " + mWiFiMainActivity.mCurrentWifiSSID);
        // An empty baseline means no SSID was known when the view was created, so the first
        // connected SSID becomes the baseline.
        if (mOldSSID.isEmpty()) {
            mOldSSID = mWiFiMainActivity.mCurrentWifiSSID;
            // If that first SSID is an ASUS default one, the page leaves after one second. isAdded
            // skips the navigation if the fragment was removed in the meantime.
            if (WiFiRouterUtils.isASUSDefaultSSID(mOldSSID)) {
                // Connected to default SSID and lead back to the list page.
                new Handler().postDelayed(() -> {
                    if (isAdded()) {
                        Log.d("AiWizard", "GuideManualConnectWiFiFragment - handler - Go back");
                        if (mWiFiMainActivity.isZenWiFiWithoutBLE) {
                            Log.d("AiWizard", "GuideManualConnectWiFiFragment - Cancel process.");
                            mWiFiMainActivity.releaseNetworkCallback();
                            mWiFiMainActivity.cancelSetupProcess();
                        } else {
                            Log.d("AiWizard", "GuideManualConnectWiFiFragment - Go back to list page.");
                            mWiFiMainActivity.goNextFragmentWithClearBackStack(null, 1);
                        }
                    }
                }, 1000);
            }
        }
        // Compares against the baseline. Right after the empty-baseline case both values are
        // equal, so this branch does not fire on the same call.
        if (!mOldSSID.equals(mWiFiMainActivity.mCurrentWifiSSID)) {
            Log.d("AiWizard", "GuideManualConnectWiFiFragment - SSID changed!");
            mOldSSID = mWiFiMainActivity.mCurrentWifiSSID;
            if (mWiFiMainActivity.isZenWiFiWithoutBLE) {
                Log.d("AiWizard", "GuideManualConnectWiFiFragment - Cancel process.");
                mWiFiMainActivity.releaseNetworkCallback();
                mWiFiMainActivity.cancelSetupProcess();
            } else {
                Log.d("AiWizard", "GuideManualConnectWiFiFragment - Go back to list page.");
                // The fragment transaction is posted to the main thread rather than run inside the
                // callback.
                new Handler(Looper.getMainLooper()).post(() -> mWiFiMainActivity.goNextFragmentWithClearBackStack(null, 1));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so callbacks stop once the view is gone.
        mWiFiMainActivity.removeWiFiStateChangeListener(this);
        if (mWiFiMainActivity.isZenWiFiWithoutBLE) {
            mWiFiMainActivity.disableFlag(32);
        } else {
            mWiFiMainActivity.disableFlag(8);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mWiFiMainActivity = null;
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onStart() {
        super.onStart();
        mWiFiMainActivity.setMainToolbarVisibled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        mWiFiMainActivity.setMainToolbarVisibled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The baseline is captured before registering, so the first callback already has something
        // to compare against.
        mOldSSID = mWiFiMainActivity.mCurrentWifiSSID;
        Log.d("AiWizard", "GuideManualConnectWiFiFragment - Init - Old SSID : " + mOldSSID);
        mWiFiMainActivity.addWiFiStateChangeListener(this);
    }

    @Override
    public void onWiFiDisable() {

    }

    @Override
    public void onWiFiEnable() {

    }
}
