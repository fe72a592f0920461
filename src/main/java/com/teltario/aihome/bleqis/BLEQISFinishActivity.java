/*
 * Final screen of the Bluetooth setup flow: it reads the address and JSON handed in as extras,
 * titles the toolbar, keeps the screen on and closes with RESULT_OK. The yes button and the back
 * key take the same path, so this screen never reports a cancel on its own. Results for requests
 * 1001 and 1002 also close it, and an accepted 1002 first clears and saves the current router's
 * sign-in through the shared engine.
 */
package com.teltario.aihome.bleqis;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class BLEQISFinishActivity extends AppCompatActivity {
    private String masterAddress;
    private AiHomeEngine engine;
    @Override
    public void onBackPressed() {
        // RESULT_OK even on back, so the caller treats leaving this screen as a finished setup.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_qis_finish);
        engine = AiHomeEngine.getInstance();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            masterAddress = extras.getString("Master_Address");
            Log.d("k99", "GetExtra(FinalActivity) Address : " + masterAddress);
            String jsonString = extras.getString("JSON_S");
            // A missing JSON_S extra makes the JSONObject constructor throw NullPointerException;
            // that and malformed JSON are both only logged, and onCreate carries on.
            try {
                JSONObject config = new JSONObject(jsonString);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Congratulations!");


        Button btn = (Button) findViewById(R.id.yes_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the button through onBackPressed gives both exits one shared result.
                onBackPressed();
            }
        });
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches for 1001 report RESULT_OK, so any outcome of that request closes this
        // screen as a success.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }else if(requestCode == 1002){
            // A non-OK result for 1002 leaves this screen open with the router's data unchanged.
            if (resultCode == RESULT_OK) {
                // The router's sign-in is blanked before the router list is saved, so the cleared
                // values are what gets persisted, then its session is reset.
                engine.currentDevice.username="";
                engine.currentDevice.setPassword("");
                engine.currentDevice.ipAddress="";
                engine.saveRouterList();
                engine.currentDevice.resetStatus();
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
