/*
 * Reuses the connection-guide layout to ask the user to join the correct Wi-Fi, showing either the
 * SSID passed as ROUTER_SSID or every SSID in engine.currentDevice.wirelessList. The settings
 * button opens system Wi-Fi settings, and when that returns, the phone's current network id is
 * read and kept. Back, the toolbar arrow and Next all return that id to the caller as
 * CURRENT_NETWORK_ID with RESULT_OK.
 */
package com.teltario.aihome.mesh;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.R;
import com.teltario.aihome.BaseActivity;
import com.teltario.engine.AiHomeEngine;

public class WiFiErrorActivity extends BaseActivity {

    private AiHomeEngine engine;
    /**
     * Stays -1 unless connection info was read after returning from Wi-Fi settings, so the caller
     * receives -1 if the user never went there.
     */
    private int currentNetworkId = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Wi-Fi settings request is handled, and each return overwrites the stored id
        // with the current one.
        if (requestCode == 0x3e9) {
            Log.d("k99","onActivityResult in WiFi error page");
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();

                if (info != null) {
                    Log.d("k99","Current wifiInfo networkid " + info.getNetworkId());
                    Log.d("k99","Current SSID " + info.getSSID());
                    currentNetworkId = info.getNetworkId();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Every exit path comes through here and reports RESULT_OK, so the caller can tell a real
        // choice from none only by the id value.
        Log.d("k99","Return networkid " + currentNetworkId);

        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("CURRENT_NETWORK_ID", currentNetworkId);
        returnIntent.putExtras(bundle);

        setResult(RESULT_OK, returnIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aimesh_wifi_connection_guide);

        engine = AiHomeEngine.getInstance();

        Bundle extras = getIntent().getExtras();

        TextView wifiName = findViewById(R.id.wifi_name);
        if (extras != null) {
            wifiName.setText(extras.getString("ROUTER_SSID"));
        } else {
            // SSIDs are joined in reverse list order with " or " after each. The text from the
            // last "or" is then cut up to, but not including, the final character. For example, A
            // and B give "B or A or ", which becomes "B or A" followed by two spaces; an "or"
            // inside an SSID is never the last one found.
            StringBuilder nameList = new StringBuilder();
            for (int i = engine.currentDevice.wirelessList.size() - 1; i >= 0; --i) {
                nameList.append((engine.currentDevice.wirelessList.get(i)).ssid);
                nameList.append(" or ");
            }

            nameList.delete(nameList.lastIndexOf("or"), nameList.length()-1);

            wifiName.setText(nameList.toString());
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mesh_not_seeing_device);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Button mBtn = findViewById(R.id.go_settings_btn);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0x3e9);
            }
        });

        Button nextBtn = findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The title and steps are overwritten so the shared layout reads as an error page; the
        // title is a fixed English string rather than a resource.
        TextView titleText = findViewById(R.id.title_text);
        titleText.setText("Please connect to the correct Wi-Fi");

        TextView step1 = findViewById(R.id.guide_step1);
        step1.setText(R.string.guide_connect_wifi_step1);

        TextView step2 = findViewById(R.id.guide_step2);
        step2.setText(R.string.guide_connect_wifi_step2);
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
