package com.teltario.aihome;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.amazon.AmazonAlexaChooseDeviceActivity;
import com.teltario.aihome.amazon.AmazonAlexaDoMoreActivity;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

/**
 * Shows either the gasSet button or the voice-assistant buttons, depending on whether any device
 * reports alexaSupport.
 */
public class SmartHomeActivity extends BaseActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1004 matches the request started from alexaSet. The chosen MAC goes back to this
        // activity's caller with RESULT_OK, or "" when absent. Other request codes are ignored.
        if (requestCode == 1004) {
            String mac = data.getStringExtra("MAC");
            if (mac == null) mac = "";
            // A fresh Intent carries only the MAC, so other extras from the child are not
            // forwarded.
            data = new Intent();
            data.putExtra("MAC", mac);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_home);

        AiHomeEngine engine = AiHomeEngine.getInstance();

        // True if the current device or any node in nodeList reports alexaSupport. The loop stops
        // at the first match.
        boolean hasAlexaDevice = engine.currentDevice.supportAlexa;
        for (int i = 0; i < engine.currentDevice.nodeList.size(); i++) {
            ASDevice adev = engine.currentDevice.nodeList.get(i);
            if (adev.supportAlexa) {
                hasAlexaDevice = true;
                break;
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.smart_home_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        TextView msgText = findViewById(R.id.text_smarthome_message);
        msgText.setText(getString(hasAlexaDevice ? R.string.smart_home_message_ex : R.string.smart_home_message));

        // GAS Setting
        View gasSet = findViewById(R.id.button_gas_setting);
        // gasSet is visible only when no such device exists. The four buttons below use the
        // opposite rule.
        gasSet.setVisibility(hasAlexaDevice ? View.GONE : View.VISIBLE);
        gasSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager packageManager = getPackageManager();
                // Opens the installed app when present, otherwise its store listing. NEW_TASK and
                // CLEAR_TOP apply only to the store intent.
                Intent intent = packageManager.getLaunchIntentForPackage("com.dlna.asus2");

                if(intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setData(Uri.parse(("market://details?id=com.dlna.asus2")));
                }
                startActivity(intent);
            }
        });

        // Amazon Alexa
        View alexaSet = findViewById(R.id.btnAmazon_Alexa);
        alexaSet.setVisibility(hasAlexaDevice ? View.VISIBLE: View.GONE);
        alexaSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(com.teltario.aihome.SmartHomeActivity.this, com.teltario.aihome.amazon.AmazonAlexaChooseDeviceActivity.class);
                startActivityForResult(intent, 1004);
            }
        });

        // Pandora Setting
        View pandora = findViewById(R.id.btnSCAPandora);
        pandora.setVisibility(hasAlexaDevice ? View.VISIBLE : View.GONE);
        pandora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SmartHomeActivity.this, PandoraActivity.class);
                SmartHomeActivity.this.startActivity(intent);
            }
        });

        View spotify = findViewById(R.id.btnSCASpotify);
        spotify.setVisibility(hasAlexaDevice ? View.VISIBLE : View.GONE);
        spotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This starts the chooser without a request code, so onActivityResult never sees
                // this path.
                final Intent intent = new Intent(com.teltario.aihome.SmartHomeActivity.this, com.teltario.aihome.amazon.AmazonAlexaChooseDeviceActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putString("SettingType", "Spotify");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Amazon Alexa More
        View iftttSet = findViewById(R.id.btnAmazon_Alexa_host);
        iftttSet.setVisibility(hasAlexaDevice ? View.VISIBLE: View.GONE);
        iftttSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(com.teltario.aihome.SmartHomeActivity.this, com.teltario.aihome.amazon.AmazonAlexaDoMoreActivity.class);
                startActivity(intent);
            }
        });
    }
}
