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
import com.valvibex.BLECmd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The router's admin account, the step after ConnectingActivity (extra "Address": the router linked
 * over Bluetooth). Next keeps the name and password in the setup (JSON_S) and reads the router's WAN
 * over Bluetooth: with DHCP the Wi-Fi step follows, else the manual WAN setup. RESULT_OK from either
 * is passed up.
 */
public class AccountSetupActivity extends AppCompatActivity {
    private AiHomeEngine engine;
    private String address;
    private final JSONObject settings = new JSONObject();
    private ASCommit wanRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_qis_account_setup);
        engine = AiHomeEngine.getInstance();
        address = getIntent().getStringExtra("Address");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Router login account");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        EditText accountInput = findViewById(R.id.account_input);
        EditText passwordInput = findViewById(R.id.password_input);
        findViewById(R.id.next_btn).setOnClickListener((View v) -> {
            try {
                settings.put("username", accountInput.getText().toString().trim());
                settings.put("password", passwordInput.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            wanRequest = engine.requestBleWanStatus(null);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        engine.addCallback(wanCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        engine.removeCallback(wanCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private final AiHomeEngine.Callback wanCallback = timeStamp -> {
        if (wanRequest != null && wanRequest.state == 2) {
            wanRequest.state = 3;
            if (wanRequest.result != 1) {
                Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
            } else {
                boolean dhcp = engine.bleWanStatus.equals(String.valueOf(BLECmd.WAN_STATUS_PORT0_DHCP));
                Intent intent = new Intent(this, dhcp ? WiFiSetupActivity.class : ManualSetupActivity.class);
                intent.putExtra("Address", address);
                intent.putExtra("JSON_S", settings.toString());
                startActivityForResult(intent, 1001);
            }
            wanRequest = null;
        }
        return true;
    };
}
