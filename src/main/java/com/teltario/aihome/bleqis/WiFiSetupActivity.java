/*
 * Collects the Wi-Fi name and password, adds them to the setup JSON received in the intent, and
 * asks the engine to apply it for the router at the given address. The engine callback is
 * registered only while the activity is resumed. It checks the pending ASCommit in applyRequest
 * and either shows a failure toast or opens the finish page. When that page returns RESULT_OK
 * under request code 1001, this activity also returns RESULT_OK and closes.
 */
package com.teltario.aihome.bleqis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The router's Wi-Fi name and password, the last step of the setup over Bluetooth (extras "Address"
 * and "JSON_S", the setup so far). Apply sends the whole setup to the router, which applies it
 * (applyBLESetupData); BLEQISFinishActivity follows, and its RESULT_OK is passed up.
 */
public class WiFiSetupActivity extends AppCompatActivity {
    private AiHomeEngine engine;
    private String address;
    private JSONObject settings;
    /**
     * The request in flight. It is set on Apply and cleared by the callback once its answer is
     * handled.
     */
    private ASCommit applyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_qis_wifi_setup);
        engine = AiHomeEngine.getInstance();
        address = getIntent().getStringExtra("Address");
        try {
            settings = new JSONObject(getIntent().getStringExtra("JSON_S"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Wi-Fi settings");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        EditText ssidInput = findViewById(R.id.ssid_input);
        EditText passwordInput = findViewById(R.id.password_input);
        findViewById(R.id.apply_btn).setOnClickListener((View v) -> {
            try {
                // Only the name is trimmed, so " Home " is sent as "Home", while spaces around the
                // password are kept.
                settings.put("wifiName", ssidInput.getText().toString().trim());
                settings.put("wifiPassword", passwordInput.getText().toString());
                // Wraps the settings under the router address as the key, as in {address: {...,
                // wifiName, wifiPassword}}. Pressing Apply again replaces applyRequest with the
                // new request.
                applyRequest = engine.applyBLESetupData(new JSONObject().put(address, settings));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        engine.addCallback(applyCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        engine.removeCallback(applyCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used when the callback starts the finish page. Any other code
        // or result leaves this activity open.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private final AiHomeEngine.Callback applyCallback = timeStamp -> {
        // Only a request in state 2 is handled. Moving it to 3 and clearing the field makes later
        // callbacks skip it.
        if (applyRequest != null && applyRequest.state == 2) {
            applyRequest.state = 3;
            if (applyRequest.result != 1) {
                Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, BLEQISFinishActivity.class);
                intent.putExtra("Master_Address", address);
                intent.putExtra("JSON_S", settings.toString());
                startActivityForResult(intent, 1001);
            }
            applyRequest = null;
        }
        return true;
    };
}
