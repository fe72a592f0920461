package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;

import com.teltario.aihome.util.SystemBarsUtils;
import com.valvibex.aiwizard.QISBaseActivity;

/**
 * Hosts the QR scan fragment, section 1, over an edge-to-edge window. Wi-Fi-disabled notifications
 * are ignored here.
 */
public class WiFiRouterQRCodeActivity extends QISBaseActivity {

    private PermissionCallback mPermissionCallback;

    @Override
    public void handleWiFiDisabled() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate. The insets padding applied below then
        // keeps the fragment clear of the system bars.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        this.getWindow().getDecorView().setBackgroundResource(2131233035);

        setContentView(2131558453);

        SystemBarsUtils.applyInsetsPadding(findViewById(R.id.fragment_container_view));

        WiFiRouterQRCodeScanFragment fragment = WiFiRouterQRCodeScanFragment.newInstance(1);
        // Record callback.
        mPermissionCallback = fragment;

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container_view,
                        fragment,
                        WiFiRouterQRCodeScanFragment.class.getName())
                .commit();
    }
}
