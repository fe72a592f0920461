package com.valvibex.aiwizard.newble;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valvibex.aiwizard.R;

/**
 * The wired router's setup over Bluetooth (started by ChooseSetupDeviceListFragment): it hosts the
 * pages of qis_ble_nav_graph, which share the activity's BLEViewModel and navigate by the graph's
 * actions; FinalFragment sets the result and finishes it.
 */
public class WiredMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wired_main);
    }
}
