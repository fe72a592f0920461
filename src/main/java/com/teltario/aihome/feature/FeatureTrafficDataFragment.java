/*
 * Shows the router's current download and upload rates as two text lines under the header. While
 * the page is resumed, the device's monitoring flag is on and poll asks for the system status once
 * a second. onEngineUpdate writes the rates when a status request reaches state 2. onPause stops
 * the loop and clears the flag.
 */
package com.teltario.aihome.feature;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;

/**
 * The router's real-time internet traffic: its download and upload rate, read from the router's
 * system status every second while the page is shown.
 */
public class FeatureTrafficDataFragment extends FeatureBasedFragment {
    private TextView downloadText;
    private TextView uploadText;
    private ASCommit statusCommit;
    /**
     * This handler uses the main looper, so poll and the requests it starts run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static FeatureTrafficDataFragment newInstance(int sectionNumber) {
        return withSection(new FeatureTrafficDataFragment(), sectionNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout content = rootView.findViewById(2131362583);
        downloadText = new TextView(getContext());
        uploadText = new TextView(getContext());
        content.addView(downloadText);
        content.addView(uploadText);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderText(R.string.setting_item_traffic_name);
        toolbar.setTitle(R.string.setting_item_traffic_name);
    }

    @Override
    public void onResume() {
        super.onResume();
        device.systemStatusMonitoring = true;
        // The first poll runs at once instead of after a second, and then reschedules itself.
        poll.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending poll is removed before the flag is cleared, so no poll runs after monitoring
        // is switched off.
        handler.removeCallbacks(poll);
        device.systemStatusMonitoring = false;
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // A new request is made only when there is none yet or the last one has reached state
            // 2 or beyond, so a slow answer does not pile up more requests. The loop keeps its
            // one-second pace either way.
            if (statusCommit == null || statusCommit.state >= 2) {
                statusCommit = device.requestSystemStatus();
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onEngineUpdate() {
        if (statusCommit != null && statusCommit.state == 2) {
            statusCommit.state = 3;
            // formatFileSize scales the value as a byte count and adds a unit, and "/s" is
            // appended to make it a rate.
            downloadText.setText(getString(R.string.home_cd_download) + ": " + Formatter.formatFileSize(getContext(), device.downloadBps) + "/s");
            uploadText.setText(getString(R.string.home_cd_upload) + ": " + Formatter.formatFileSize(getContext(), device.uploadBps) + "/s");
        }
    }
}
