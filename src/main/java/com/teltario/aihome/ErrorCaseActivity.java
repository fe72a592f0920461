package com.teltario.aihome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;

/**
 * Shows one ViewFlipper page per error case; the "Error_Case" extra selects both the page and the
 * button action, defaulting to 1.
 */
public class ErrorCaseActivity extends BaseActivity {

    private AiHomeEngine homeEngine = AiHomeEngine.getInstance();
    private Button actionButton;
    private ViewFlipper flipper;
    private int errorCase = 1;
    private Context context;

    private NetworkUtils networkUtils;
    private AiHomeEngine engine;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131558438);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt gives 0 when the key is absent, so extras without it select case 0, not the
            // default 1.
            errorCase = bundle.getInt("Error_Case");
        }

        engine = AiHomeEngine.getInstance();
        context = this;
        networkUtils = NetworkUtils.getInstance(getApplicationContext());

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(2131230882);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        actionButton = findViewById(2131362384);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cases 0 and 1 open system settings and stay open for polling. Cases 3 and 4
                // finish with RESULT_OK, case 5 finishes without a result, and case 2 does
                // nothing.
                switch (errorCase) {
                    case 0:
                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                        break;
                    case 1:
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        break;
                    case 3:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 4:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 5:
                        finish();
                        break;
                }
            }
        });

        flipper = findViewById(2131363016);
        // The case number is used directly as the child index, so it must lie within the flipper's
        // children.
        flipper.setDisplayedChild(errorCase);

        // Only cases 0 and 1 poll for connectivity; other cases wait for the user.
        if(errorCase == 0) {
            handler = new Handler();
            handler.postDelayed(pollRunnable, pollIntervalMs);
        } else if(errorCase == 1) {
            handler = new Handler();
            handler.postDelayed(pollRunnable, pollIntervalMs);
        }

        // Runs after the toolbar and button lookups because it writes to both.
        updateErrorText();

        // update product icon
        ImageView productImageView = findViewById(2131363803);
        ImageView productSmallImageView = findViewById(2131362193);
        // Types 1 and 2 share the same images; other types keep the layout's default images.
        int type = homeEngine.currentDevice.deviceType;
        switch(type) {
            case 1:
            case 2: {
                productImageView.setImageResource(2131230951);
                productSmallImageView.setImageResource(2131230953);
                break;
            }
            case 3: {
                productImageView.setImageResource(2131230975);
                productSmallImageView.setImageResource(2131230976);
                break;
            }
            case 4: {
                productImageView.setImageResource(2131230985);
                productSmallImageView.setImageResource(2131230986);
                break;
            }
        }
    }

    private void updateErrorText() {
        switch (errorCase) {
            case 0:
                toolbar.setTitle(getString(2132018551));
                actionButton.setText(getString(2132018544));
                break;
            case 1:
                toolbar.setTitle(getString(2132018551));
                actionButton.setText(getString(2132018544));
                break;
            case 2:
                toolbar.setTitle(getString(2132018551));
                actionButton.setText(getString(2132018546));
                break;
            case 3:
                toolbar.setTitle(getString(2132018543));
                actionButton.setText(getString(2132018545));
                break;
            case 4:
                toolbar.setTitle(getString(2132018555));
                actionButton.setText(getString(2132018546));
                break;
            case 5:
                toolbar.setTitle(getString(2132018548));
                actionButton.setText(getString(2132018546));
                break;
        }
    }

    private Handler handler = null;

    /**
     * Polls every 100 ms, about ten checks a second while the screen waits.
     */
    private int pollIntervalMs = 100;

    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Case 0 ends once any network is active; case 1 waits until fully connected to the
            // current device's Wi-Fi name. On success, pending posts are removed and the handler
            // dropped before finishing with RESULT_OK.
            if(errorCase == 0 && networkUtils.hasActiveNetwork()) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
                setResult(RESULT_OK);
                finish();
            }
            else if(errorCase == 1 && networkUtils.isFullyConnectedTo(engine.currentDevice.ssid)) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
                setResult(RESULT_OK);
                finish();
            }
            else
                handler.postDelayed(pollRunnable, pollIntervalMs);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }
}
