/*
 * Shows the device's wireless log inside the system log screen. It retitles the toolbar and
 * replaces its menu handler so that zooming reloads the log. startLogExport starts a worker thread
 * that downloads the log, reads the saved file and extracts its text. The result is then posted to
 * the UI thread, and the loading flag blocks overlapping loads.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;

public class WirelessLogFragment extends SystemLogFragment {
    private void appendLogLine(String result, boolean isDownloadSuccess) {
        showLogResult(result, isDownloadSuccess);
    }

    /**
     * Runs on the worker thread. When the fragment is detached, loading is cleared here because
     * the UI update is skipped. Otherwise the text and download status go to showLogResult on the
     * UI thread.
     */
    private void loadWirelessLog(String countryCode2, String logPath) {
        ASCommit commit = new ASCommit();
        boolean isDownloadSuccess = device.downloadWirelessLog(commit, countryCode2);
        String fileContent = readLogFile(logPath);
        String result = extractLogText(fileContent);

        if (isAdded()) {
            requireActivity().runOnUiThread(() -> appendLogLine(result, isDownloadSuccess));
        } else {
            loading = false;
        }
    }

    public static WirelessLogFragment newInstance2() {
        return new WirelessLogFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(R.string.wireless_log_title));

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int itemId = item.getItemId();
                // Both zoom actions reload the log after changing the zoom.
                if (itemId == R.id.log_zoom_out) {
                    zoomOut();
                    startLogExport();
                    return true;
                } else if (itemId == R.id.log_zoom_in) {
                    zoomIn();
                    startLogExport();
                    return true;
                } else if (itemId == R.id.feedback_btn) {
                    showFeedbackDialog();
                    return true;
                }

                return false;
            }
        });
    }


    @Override
    protected void startLogExport() {
        String countryCode2 = AiHomeEngine.getInstance().filesDirPath;
        // Strips the colons and keeps the characters from index 8 on. For example,
        // AA:BB:CC:DD:EE:FF gives EEFF_wireless_log.txt under the files directory.
        String logPath = countryCode2 + "/" + device.macAddress.replace(":", "").substring(8) + "_wireless_log.txt";

        // Ignores the request while a load is already running.
        if (loading) return;
        loading = true;
        new Thread(() -> loadWirelessLog(countryCode2, logPath)).start();
    }
}
