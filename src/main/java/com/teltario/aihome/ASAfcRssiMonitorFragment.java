package com.teltario.aihome;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.teltario.aihome.databinding.FragmentAfcRssiMonitorBinding;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the link rate of one client each time a GetClientList commit completes, and can record a
 * fixed number of samples and export them as text. The client is the one whose note matches
 * engine.lastError, ignoring case.
 */
public class ASAfcRssiMonitorFragment extends ToolbarFragment2 {
    
    protected FragmentAfcRssiMonitorBinding binding2;
    private AiHomeEngine engine;
    private ASDevice device;
    private int apiCount = 0;
    private int recordCount = 0;
    private int totalCount = 10;
    private boolean recording = false;
    private ArrayList<String> records = new ArrayList<>();
    private ASCommit clientListCommit;
    private ASClient currentClient;
    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long currentTime) {
            clientListCommit = device.commitMap.get(ASDevice.Action.GetClientList);
            if (clientListCommit != null) {
                // Setting the state to 3 consumes this result. updateUI runs on every engine tick,
                // so without it one response would be counted and recorded many times.
                if (clientListCommit.state == 2) {
                    clientListCommit.state = 3;
                    apiCount++;
                    ASLog.d("ASAfcRssiMonitorFragment", "mGetClientListCommit apiCount = " + apiCount);
                    for (int i = 0; i < device.clientList.size(); i++) {
                        ASClient client = device.clientList.get(i);
                        // Same matching rule as in onViewCreated. If nothing matches,
                        // currentClient keeps its earlier value, so the last matched client goes
                        // on being shown.
                        if (client.ip.equalsIgnoreCase(engine.lastError)) {
                            currentClient = client;
                            break;
                        }
                    }
                    
                    if (currentClient != null) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        Date datetime = new Date(System.currentTimeMillis());
                        if (recording) {
                            recordCount++;
                            // Each row is "timestamp,linkRate", which lines up with the two-column
                            // header that exportData writes.
                            records.add(format.format(datetime) + "," + currentClient.linkRate);
                        }
                        String displayText = "";
                        displayText = displayText + "執行狀態: " + "count = " + recordCount + ", totalCount = " + totalCount;
                        displayText = displayText + "\n" + "紀錄資訊: " + format.format(datetime) + ", " + currentClient.linkRate;
                        binding2.titleText.setText(displayText);

                        // Recording stops once recordCount reaches totalCount; with totalCount 10,
                        // the tenth row stops it. A totalCount of 0 still takes one row, because
                        // the check runs after the row is added.
                        if (recordCount >= totalCount && recording) {
                            stopRecording();
                        }
                    }
                }
            }
            return true;
        }
    };

    public ASAfcRssiMonitorFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ASAfcRssiMonitorFragment.
     */
    public static ASAfcRssiMonitorFragment newInstance() {
        ASAfcRssiMonitorFragment fragment = new ASAfcRssiMonitorFragment();
        return fragment;
    }

    private boolean exportData() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date datetime = new Date(System.currentTimeMillis());
        String messageBody = binding2.editText.getText().toString();
        // Turns each "Key: value" line of the editable header into "Key,value", so the header and
        // the rows together read as comma-separated text.
        messageBody = messageBody.replace(": ", ",");
        messageBody += "\n" + "Timestamp" + "," + "RSSI";
        for (int i=0; i<records.size(); i++) {
            messageBody += "\n" + records.get(i);
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "AFC RSSI Monitor Data " + format.format(datetime));
        intent.putExtra(Intent.EXTRA_TEXT, messageBody);

        String activityTitle = "Export Data";
        getActivity().startActivity(Intent.createChooser(intent, activityTitle));
        return true;
    }

    private void showExportDialog() {
        new AlertDialog.Builder(this.requireContext())
            .setTitle("Export Data")
            .setMessage("Do you want to export the data?")
            .setPositiveButton("Yes", (dialog, which) -> {
                exportData();
            })
            .setNegativeButton("No", null)
            .show();
    }

    private void showCountDialog() {
        // Create an EditText for integer input
        final EditText editText = new EditText(this.requireContext());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The field starts with the last count used, 10 the first time.
        editText.setText(String.valueOf(totalCount));

        // Build and show the dialog
        new AlertDialog.Builder(this.requireContext())
                .setTitle("Set Total Count")
                .setMessage("Enter the number of records to capture:")
                .setView(editText)
                .setPositiveButton("OK", (dialog, which) -> {
                    String input = editText.getText().toString();
                    try {
                        // TYPE_CLASS_NUMBER without the signed flag keeps a minus sign off the
                        // keypad. Empty or too-large input throws and falls back to 10.
                        totalCount = Integer.parseInt(input);
                    } catch (NumberFormatException e) {
                        // Invalid input defaults to 10
                        totalCount = 10;
                    }
                    // Recording starts straight from OK. Cancel leaves the current state
                    // unchanged.
                    startRecording();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private boolean startRecording() {
        binding2.progressBar.setVisibility(View.VISIBLE);
        binding2.stopButton.setText("Stop Record");
        recording = true;
        recordCount = 0;
        // A fresh list replaces the previous run's rows, so an export after a new start holds only
        // that run.
        records = new ArrayList<>();
        return true;
    }

    private boolean stopRecording() {
        binding2.progressBar.setVisibility(View.INVISIBLE);
        binding2.stopButton.setText("Start Record");
        recording = false;
        return true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Sampling pauses with the fragment. The recording flag stays set, so a run carries on
        // after onResume.
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated always runs before onResume, so engine, device and binding2 are set before
        // the first callback.
        engine.addCallback(engineCallback);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        toolbar.setTitle("AFC RSSI Monitor");
        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        String bandStr = "";
        for (int i=0; i<device.clientList.size(); i++) {
            ASClient client = device.clientList.get(i);
            if (client.ip.equalsIgnoreCase(engine.lastError)) {
                currentClient = client;
                // The rssi field is read as a band code here: 1 gives 2.4GHz, 2 or 3 give 5GHz, 4
                // or 5 give 6GHz. Any other value leaves Band empty.
                if (currentClient.rssi == 1) {
                    bandStr = "2.4GHz";
                }
                else if (currentClient.rssi == 2 || currentClient.rssi == 3) {
                    bandStr = "5GHz";
                }
                else if (currentClient.rssi == 4 || currentClient.rssi == 5) {
                    bandStr = "6GHz";
                }
                break;
            }
        }

        this.binding2 = FragmentAfcRssiMonitorBinding.inflate(getLayoutInflater());
        baseBinding.firstLayout.addView(binding2.getRoot());
        String modelStr = device.modelName;
        String appVersion = engine.appVersion;
        String mobileBrand = Build.BRAND;
        String mobileModel = Build.MODEL;
        String OSVersion = Build.VERSION.RELEASE;
        String mobileIp = engine.lastError;
        String ssid = engine.wifiSsid;
        binding2.valueText.setText("可編輯內容");
        // This user-editable text becomes the top of the exported data. Channel and Bandwidth
        // start empty, and Distance and angle start at 0.
        binding2.editText.setText("Model: " +
                modelStr +
                "\nAPP Version: " + appVersion +
                "\nMobile Brand: " + mobileBrand +
                "\nMobile Model: " + mobileModel +
                "\nMobile OS Version: " + OSVersion +
                "\nMobile IP: " + mobileIp +
                "\nSSID: " + ssid +
                "\nBand: " + bandStr +
                "\nChannel: " +
                "\nBandwidth: " +
                "\nDistance: " + 0 + " 公尺" +
                "\nRouter angle: " + 0 + " 度");

        binding2.progressBar.setVisibility(View.INVISIBLE);
        binding2.stopButton.setText("Start Record");
        binding2.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles recording. Starting always goes through the count
                // dialog.
                if (recording) {
                    stopRecording();
                }
                else {
                    showCountDialog();
                }
            }
        });
        
        binding2.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportDialog();
            }
        });
    }
}
