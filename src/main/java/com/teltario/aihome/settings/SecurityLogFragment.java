/*
 * Shows the device's security log using SystemLogFragment's display, replacing its title, its menu
 * handling and its export step. Export runs on a background thread: it fetches the log into the
 * app's files directory, reads and extracts the text, then posts it to the UI thread.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;

public class SecurityLogFragment extends SystemLogFragment {
    public static SecurityLogFragment newInstance3() {
        return new SecurityLogFragment();
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(getString(R.string.log_security));

        // The zoom items change the zoom and then run the export again. The feedback item shows
        // its dialog, and other ids return false so they are not consumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(@androidx.annotation.NonNull MenuItem item) {
                int menuId = item.getItemId();
                if (menuId == R.id.log_zoomout) {
                    zoomOut();
                    startLogExport();
                } else if (menuId == R.id.log_zoomin) {
                    zoomIn();
                    startLogExport();
                } else if (menuId == R.id.toolbar_feedback) {
                    showFeedbackDialog();
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    private void showLogText(String fileStr, boolean logFlag){
        showLogResult(fileStr, logFlag);
    }

    @Override
    protected void startLogExport() {
        String countryCode = AiHomeEngine.getInstance().filesDirPath;
        String mac = device.macAddress.replace(":", "").substring(8);
        String fileHeader = countryCode + "/" + mac;
        String filePath = fileHeader + "_security_log.txt";
        if (loading) return;
        loading = true;
        new Thread(() -> exportLogToFile(countryCode, filePath)).start();
    }

    /**
     * Runs off the UI thread. The text is posted only while the fragment is still added; otherwise
     * loading is reset here because nothing is posted.
     */
    private void exportLogToFile(String logDir, String filePath) {
        String resultStr;
        ASCommit commit = new ASCommit();
        boolean logFlag = device.fetchSecurityLog(commit, logDir);
        String logfile = readLogFile(filePath);
        resultStr = extractLogText(logfile);
        if (isAdded()) {
            boolean finalLogFlag = logFlag;
            String finalResultStr = resultStr;
            requireActivity().runOnUiThread(() -> showLogText(finalResultStr, finalLogFlag));
        }else {
            loading = false;
        }
    }
}
