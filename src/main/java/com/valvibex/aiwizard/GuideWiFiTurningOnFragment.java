/*
 * Abstract screen asking the user to turn Wi-Fi on, which moves on through the subclass's goNext
 * once Wi-Fi is on. goNext is reached in three ways. onResume may find Wi-Fi enabled or enabling,
 * or below Android 10 the turn-on button may enable Wi-Fi directly. The host may also report
 * onWiFiEnable to the listener that is added in onViewCreated and removed in onDestroyView. From
 * Android 10 up the button opens the system Wi-Fi panel instead, and the check on the next
 * onResume picks up the change.
 */
package com.valvibex.aiwizard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizardlibrary.R;

public abstract class GuideWiFiTurningOnFragment extends Fragment implements QISBaseActivity.WiFiCallback {
    protected static final String ARG_SECTION_NUMBER = "section_number";

    protected QISBaseActivity mActivity;
    protected int mSectionNumber;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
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
     * Subclass hooks: goManualConnect for the manual button, goNext once Wi-Fi is on.
     */
    public abstract void goManualConnect();

    public abstract void goNext();

    public abstract void initToolbar(View view);

    /**
     * The panel's result is only logged; leaving the panel brings the fragment back through
     * onResume, which does the Wi-Fi check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("k99", "Request code : " + requestCode);
    }

    protected void onAttachToContext(Context context) {
        // The host must be a QISBaseActivity, or this cast throws.
        mActivity = (QISBaseActivity) context;
    }

    /**
     * Connection-state callbacks only log; only onWiFiEnable moves the screen on.
     */
    @Override
    public void onConnected() {
        Log.d("AiWizard", "GuideWiFiTurningOnFragment - Callback onConnected");
    }

    @Override
    public void onConnecting() {
        Log.d("AiWizard", "GuideWiFiTurningOnFragment - Callback onConnecting");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wifi_turning_on_guide, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onViewCreated so the host stops calling back into a
        // fragment without a view. It runs before onDetach clears mActivity.
        mActivity.removeWiFiStateChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDisconnected() {
        Log.d("AiWizard", "GuideWiFiTurningOnFragment - Callback onDisconnected");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so Wi-Fi that was already on or turned on elsewhere advances at
        // once; the enabling state counts as on.
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
                    || wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                Log.d("AiWizard", "GuideWiFiTurningOnFragment - onResume - WiFi enabled!");
                goNext();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar(view);

        ((TextView) view.findViewById(R.id.content_message)).setText(getString(R.string.turn_on_wireless_networks) + " " + getString(R.string.turn_on_wireless_networks_note));

        Button turnOnWifi = view.findViewById(R.id.go_scan);
        turnOnWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 10 (Q) apps cannot toggle Wi-Fi directly, so the system panel is
                // opened; request code 5566 appears only in the log.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
                    startActivityForResult(intent, 5566);
                }
                else {
                    WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        Log.d("AiWizard", "GuideWiFiTurningOnFragment - Try to enable WiFi by system API.");
                        // Advances only when the call returns true; false leaves the user on this
                        // screen.
                        if (wifiManager.setWifiEnabled(true)) {
                            Log.d("AiWizard", "GuideWiFiTurningOnFragment - WiFi enable success!");
                            goNext();
                        }
                    }
                }
            }
        });

        Button manualConnect = view.findViewById(R.id.goNext);
        // The view with id goNext is the manual-connection button; it is kept above the bottom
        // system inset.
        EdgeToEdgeUtils.applyBottomInsetMargin(manualConnect);
        manualConnect.setOnClickListener(v -> {
            goManualConnect();
        });

        // Registered last, after the buttons are wired; the matching removal is in onDestroyView.
        mActivity.addWiFiStateChangeListener(this);
    }

    @Override
    public void onWiFiDisable() {
        Log.d("AiWizard", "GuideWiFiTurningOnFragment - Callback onWiFiDisable");
    }

    @Override
    public void onWiFiEnable() {
        // Moves on when the host reports that Wi-Fi was turned on.
        Log.d("AiWizard", "GuideWiFiTurningOnFragment - Callback onWiFiEnable");
        goNext();
    }
}
