/*
 * Shows the connected network's SSID, level in dBm and a signal bar. A task on the main looper
 * refreshes them and re-posts itself every refreshInterval ms. onResume starts the loop with an
 * immediate run and onPause removes it, so scanning happens only while the page is in the
 * foreground.
 */
package com.teltario.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The Wi-Fi checker: the signal of the network the phone is connected to, scanned again every
 * two seconds while shown.
 */
public class Fragment_wifiSignal extends Fragment {
    static final int refreshInterval = 2000;

    private View rootView = null;
    private TextView signalText;
    private ProgressBar signalBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Re-posting from inside run keeps a single pending callback, which removeCallbacks in
            // onPause clears in one call.
            handler.postDelayed(this, refreshInterval);
        }
    };

    public static Fragment_wifiSignal newInstance() {
        return new Fragment_wifiSignal();
    }

    private void refresh() {
        AppGlobalWifiManager manager = AppGlobalWifiManager.getInstance();
        // with Wi-Fi off there is no signal, and scanWifi would raise its alert on every tick
        WifiScanInfo info = null;
        if (manager.isWifiOn()) {
            manager.scanWifi();
            info = manager.getScanInfo(manager.getConnectedBssid());
        }
        // Wi-Fi off, no result for the connected BSSID, or a result not marked connected all show
        // the empty state rather than stale values.
        if (info == null || info.scanResult == null || !info.connected) {
            signalText.setText("Not connected");
            signalBar.setProgress(0);
            return;
        }
        signalText.setText(info.scanResult.SSID + "  " + info.scanResult.level + " dBm");
        signalBar.setProgress(info.signalLevel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wifi_signal, container, false);
            signalText = rootView.findViewById(R.id.signal_text);
            signalBar = rootView.findViewById(R.id.signal_bar);
            // Matches the 0 to 99 range of signalLevel, so a level of 75 fills three quarters of
            // the bar.
            signalBar.setMax(100);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // No refresh here; the first one comes from onResume, after the views exist.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(refreshTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshTask);
    }
}
