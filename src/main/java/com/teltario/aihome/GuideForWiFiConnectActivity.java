/*
 * Guides the user onto the router's Wi-Fi network. It shows the SSID passed as "ROUTER_SSID",
 * opens the system Wi-Fi settings, and closes once the phone is fully connected to
 * engine.currentDevice.ssid. onCreate sets up the handler, NetworkUtils and engine that
 * checkWifiRunnable needs, so it has to run before onResume first posts the check. Polling runs
 * only between onResume and onPause, because onPause drops every pending post. Coming back from
 * settings shows a progress dialog guarded by a 10-second CountDownTimer. The dialog is dismissed
 * by a successful check, or by the timer's end if the screen is still resumed.
 */
package com.teltario.aihome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.dialog.CommonProgressDialog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;

public class GuideForWiFiConnectActivity extends BaseActivity {
    /**
     * Request code for the Wi-Fi settings screen; onActivityResult reacts only to this value.
     */
    private static final int REQUEST_WIFI = 3001;

    private AiHomeEngine engine;
    private Handler handler;
    private NetworkUtils networkUtils;
    /**
     * True from onResume until onPause. The timer's onFinish reads it, so the progress dialog is
     * only dismissed while the screen is in the foreground.
     */
    private boolean resumed;
    /**
     * Non-null only while a progress dialog from onActivityResult is showing. Both dismiss paths
     * reset it to null, so the other path then finds nothing to dismiss.
     */
    private DialogFragment progressDialog;
    private CountDownTimer countDownTimer;

    // Polls until the phone is connected to the router's network, then closes this screen.
    private Runnable checkWifiRunnable = new Runnable() {
        @Override
        public void run() {
            // Compared with engine.currentDevice.ssid. While there is no match, the check posts
            // itself again every 500 ms, but only while resumed, because onPause clears the
            // handler.
            if (networkUtils.isFullyConnectedTo(engine.currentDevice.ssid)) {
                // Closes the dialog shown after returning from settings, if it is still up.
                if (progressDialog!=null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Cancelling keeps onFinish from touching the dialog after this screen has
                // finished; the field itself is only nulled in onDestroy.
                if (countDownTimer != null){
                    countDownTimer.cancel();
                }

                GuideForWiFiConnectActivity.this.setResult(RESULT_OK);
                finish();
            }else{
                handler.postDelayed(checkWifiRunnable, 500L);
            }
        }
    };

    /**
     * Any fragment already under the shared tag is removed in the same transaction, so repeated
     * returns from settings leave one dialog rather than several. show() commits the transaction
     * with its back-stack entry, and the caller keeps the returned fragment to dismiss it later.
     */
    private DialogFragment showProgressDialog(String message) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment previous = getSupportFragmentManager().findFragmentByTag("common_progressbar_fragment_tag");
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        DialogFragment dialog = CommonProgressDialog.newInstance(1, message, 0);
        dialog.show(transaction, "common_progressbar_fragment_tag");
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not read, so any return from the settings screen starts the
        // wait, whether or not a network was joined.
        if (requestCode == REQUEST_WIFI) {
            progressDialog = showProgressDialog("");
            // 10 000 ms in total with 1 000 ms ticks; onTick is empty, so the only effect is
            // onFinish ten seconds later. onResume runs right after this callback and restarts
            // polling, which can dismiss the dialog sooner.
            countDownTimer = new CountDownTimer(10000,1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // If the screen is paused when time runs out, the dialog stays up and
                    // progressDialog keeps its reference, so a later successful check still
                    // dismisses it.
                    if(resumed) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        GuideForWiFiConnectActivity.this.setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_wifi);

        // Without extras the SSID view keeps its layout text. With extras but no "ROUTER_SSID"
        // key, getString returns null and the view shows empty text.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            TextView textViewSsid = findViewById(R.id.ssid);
            textViewSsid.setText(bundle.getString("ROUTER_SSID"));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_wizard_arrow);
        toolbar.setNavigationContentDescription(R.string.previous_btn);
        // The toolbar arrow and the Cancel button both reuse onBackPressed, so all three exits set
        // RESULT_OK the same way.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Button btnOpenWiFiList = findViewById(R.id.btnOpenWiFiList);
        btnOpenWiFiList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {

                Log.i("AiWizard", "GuideForWiFiConnectActivity click");
                // Both branches start ACTION_WIFI_SETTINGS with REQUEST_WIFI; only the log text
                // differs by SDK level.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    Log.i("AiWizard", "GuideForWiFiConnectActivity Settings.Panel.ACTION_WIFI");
                    Intent intentWiFi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(intentWiFi, REQUEST_WIFI);
                }else{
                    Log.i("AiWizard", "GuideForWiFiConnectActivity Settings.ACTION_WIFI_SETTINGS");
                    Intent intentWiFi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(intentWiFi, REQUEST_WIFI);
                }
            }
        });

        Button buttonCancel = findViewById(R.id.btnCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                onBackPressed();
            }
        });

        // Created on the main thread in onCreate, so checkWifiRunnable runs on the main thread and
        // can dismiss the dialog and finish the activity directly.
        handler = new Handler();
        networkUtils = NetworkUtils.getInstance(getApplicationContext());
        engine = AiHomeEngine.getInstance();
    }

    protected void onDestroy() {
        super.onDestroy();

        // Stop the timer so it does not fire after the activity is gone.
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    protected void onPause() {
        super.onPause();
        resumed = false;

        // Passing null removes every pending callback, including an already queued
        // checkWifiRunnable, so polling stops until the next onResume.
        handler.removeCallbacksAndMessages(null);
    }

    protected void onResume() {
        super.onResume();
        resumed = true;

        // The first check waits 1 000 ms after resuming; after that the runnable re-posts itself
        // every 500 ms until connected.
        handler.postDelayed(checkWifiRunnable, 1000L);
    }
}
