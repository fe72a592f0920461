/*
 * Shows live download and upload rates for one client of the engine's current device, with a line
 * chart of recent rates and a hidden total-traffic line. onCreate resolves the client by MAC and
 * picks Mbps or KB/s text, and onCreateView seeds the history and draws once. After that, the
 * engine callback redraws after each GetClientList commit reaches state 2; it is registered in
 * onResume and removed in onPause. The rate text and chart read client.downloadRate and
 * client.uploadRate, while the totals come from the shared TrafficData instance.
 */
package com.teltario.aihome.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.aihome.CustomSpeedLineChart;
import com.teltario.aihome.R;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.TrafficData;

import java.util.Iterator;
import java.util.LinkedList;

public class DeviceTrafficDialog extends ThemeBaseDialog {
    private int sectionNumber;
    private String deviceMac;

    private CustomSpeedLineChart speedChart;
    /**
     * Queues of chart points, kept at historyLength entries between updates; each update appends
     * one point and drops the oldest after drawing.
     */
    private LinkedList uploadHistory;
    private LinkedList downloadHistory;
    private final int historyLength = 30;
    private TextView totalTrafficView;
    private TextView speedView;
    /**
     * Time of the previous updateTraffic call, used to get the elapsed seconds between samples.
     */
    private Long lastUpdateTime;

    private TrafficData trafficData;
    private float lastDownloadMb;
    private float lastUploadMb;

    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private ASClient client = null;
    /**
     * False only when the engine's apiToken is the string KB/s, which switches both rate texts to
     * whole KB/s.
     */
    private boolean showMbps = true;
    /**
     * Fallback elapsed time when the clock shows no progress since the last update, so the speed
     * division never divides by zero.
     */
    private long intervalMillis = 2000;

    /**
     * Fills both histories with 30 zero points so the chart starts at full width, and seeds the
     * previous totals in KB from TrafficData; onCreate must have created the lists first.
     */
    private void initHistory() {
        for (int i = 0; i < historyLength; i++) {
            uploadHistory.add(0.0F);
            downloadHistory.add(0.0F);
        }
        int index = trafficData.indexOfName(deviceMac);
        if (index != -1) {
            String downloadVal = trafficData.getValue(index);
            String uploadVal = trafficData.getLabel(index);
            float downloadKb = Math.round(Float.parseFloat(downloadVal) / 1024);//kb
            float uploadKb = Math.round(Float.parseFloat(uploadVal) / 1024);//kb
            lastDownloadMb = downloadKb;
            lastUploadMb = uploadKb;
        }

    }


    public static DeviceTrafficDialog newInstance(int sectionNumber, String deviceMac) {
        DeviceTrafficDialog thisDialog = new DeviceTrafficDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("device_mac", deviceMac);
        thisDialog.setArguments(args);
        return thisDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionNumber = getArguments().getInt("section_number");
        deviceMac = getArguments().getString("device_mac");
        uploadHistory = new LinkedList();
        downloadHistory = new LinkedList();
        trafficData = TrafficData.getInstance();
        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;

        // Matches the MAC against each client's uuid ignoring case; if none matches, the device
        // creates a new client for it, so client is always set before updateTraffic runs.
        for (int i = 0; i < device.clientList.size(); i++) {
            ASClient item = (ASClient) device.clientList.get(i);
            if (item.uuid.equalsIgnoreCase(deviceMac)) {
                client = item;
                break;
            }
        }

        if (client==null) {
            client = device.createClient(deviceMac);
        }
        showMbps = true;
        if (engine.apiToken.equals("KB/s")) {
            showMbps = false;
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_device_traffic, container, false);
        Button closeBtn = rootView.findViewById(R.id.device_traffic_dialog_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        speedChart = rootView.findViewById(R.id.speed_linechart);
        totalTrafficView = rootView.findViewById(R.id.trafficText);
        speedView = rootView.findViewById(R.id.traffic_speed_text);
        // Seeding and then drawing here gives the chart data before the callback is registered in
        // onResume.
        initHistory();
        updateTraffic();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        engine.addCallback(engineCallback);
    }

    private void updateTraffic() {

        float downloadMb = 0;
        float uploadMb = 0;
        String downloadVal = "0";
        String uploadVal = "0";
        // Without an entry for this MAC, both totals stay at 0 and the total line reads 0 / 0 MB.
        int index = this.trafficData.indexOfName(this.deviceMac);

        if (index != -1) {
            downloadVal = this.trafficData.getValue(index);
            uploadVal = this.trafficData.getLabel(index);
            // Byte totals become whole MB; for example, 5242880 / 1024 / 1024 = 5.
            downloadMb = (float) Math.round(Float.valueOf(downloadVal) / 1024 / 1024);
            uploadMb = (float) Math.round(Float.valueOf(uploadVal) / 1024 / 1024);

        }

        totalTrafficView.setText(String.format("%s  %d  /  %d  MB", getString(R.string.host_device_traffic), (int) downloadMb, (int) uploadMb));
        totalTrafficView.setVisibility(View.INVISIBLE);

        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastUpdateTime;
        if (deltaTime <= 0) {
            deltaTime = intervalMillis;
        }
        double deltaSec = deltaTime / 1000.0;
        lastUpdateTime = currentTime;

        float currentDownloadMb = (float) Math.round(Float.valueOf(downloadVal) / 1024);//kb
        float currentUploadMb = (float) Math.round(Float.valueOf(uploadVal) / 1024);//kb

        float downloadSpeed = Math.abs((float) Math.round((currentDownloadMb - lastDownloadMb) / deltaSec));
        float uploadSpeed = Math.abs((float) Math.round((currentUploadMb - lastUploadMb) / deltaSec));

        // Rates are converted as bytes per second to megabits: 262144 * 8 / 1024 / 1024 = 2.0
        // Mbps, which is formatted with one decimal because it is above 0.1. Smaller rates such as
        // 0.05 keep two decimals, and a rate of 0 shows Idle.
        double downloadSpeedMbps = client.downloadRate * 8.0 / 1024.0 / 1024.0;
        String downloadText;
        String unit = showMbps ? " Mbps" : " KB/s";
        if (showMbps) {
            if (downloadSpeedMbps > 0.0) {
                String formatter = downloadSpeedMbps > 0.1 ? "%.1f" : "%.2f";
                downloadText = " " + ASStringTool.stripTrailingZeros(String.format(formatter, downloadSpeedMbps)) + unit;
            } else {
                downloadText = " Idle";
            }
        } else {
            // In KB/s mode, rates round up to whole KB and zero shows 0 KB/s rather than Idle: a
            // rate of 1500 gives ceil(1500 / 1024) = 2 KB/s.
            downloadText = " " + String.valueOf((long) Math.ceil(client.downloadRate / 1024.0)) + unit;
        }
        double uploadSpeedMbps = client.uploadRate * 8.0 / 1024.0 / 1024.0;
        String uploadText;
        if (showMbps) {
            String formatter = uploadSpeedMbps > 0.1 ? "%.1f" : "%.2f";
            if (uploadSpeedMbps > 0.0) {
                uploadText = " " + ASStringTool.stripTrailingZeros(String.format(formatter, uploadSpeedMbps)) + unit;
            } else {
                uploadText = " Idle";
            }
        } else {
            uploadText = " " + String.valueOf((long) Math.ceil(client.uploadRate / 1024.0)) + unit;
        }
        // The chart always plots the Mbps values from the client rates, even when the text is in
        // KB/s.
        downloadSpeed = (float) downloadSpeedMbps;
        uploadSpeed = (float) uploadSpeedMbps;
        // Appending gives 31 points per queue for this draw; the polls after drawing bring both
        // queues back to 30.
        uploadHistory.offer(uploadSpeed);
        downloadHistory.offer(downloadSpeed);

        // The Y-axis top is the largest download point, but at least 5. A trace peaking at 0.3
        // Mbps stays on a 0 to 5 scale, while a 12 Mbps point raises the top to 12; upload points
        // don't affect it.
        float maxSpeed = 0;
        String speedText = "↓" + downloadText + "  ↑" + uploadText;
        speedView.setText(speedText);
        float[] uploadData = new float[uploadHistory.size()];
        int i = 0;
        for (Iterator<Float> it = uploadHistory.iterator(); it.hasNext(); ) {
            uploadData[i++] = it.next();
        }
        float[] downloadData = new float[downloadHistory.size()];
        i = 0;
        for (Iterator<Float> it = downloadHistory.iterator(); it.hasNext(); ) {
            float val = it.next();
            if (maxSpeed <= val) {
                maxSpeed = val;
            }
            downloadData[i++] = val;
        }

        if (maxSpeed <= 5.0f) {
            maxSpeed = 5.0f;
        }
        speedChart.setFixedMaxY(maxSpeed);
        speedChart.setSeries(downloadData, uploadData, null,null);
        uploadHistory.poll();
        downloadHistory.poll();

        lastDownloadMb = currentDownloadMb;//kb
        lastUploadMb = currentUploadMb;//kb
    }

    /**
     * Runs while registered with the engine; it redraws only when the GetClientList commit exists
     * and has state 2, and it always returns true.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long v) {
            ASCommit commit = (ASCommit)engine.currentDevice.actionCommits.get(ASDevice.Action.GetClientList);
            if (commit!=null&&commit.state==2) {
                updateTraffic();
            }
            return true;
        }
    };
}
