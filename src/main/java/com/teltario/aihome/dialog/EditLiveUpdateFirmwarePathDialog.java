/*
 * Dialog fragment that lets the user choose one of three beta firmware path modes for the engine's
 * current device and, in the same save, turns the device's remote log on or off. Building the view
 * preselects a radio button from the device's cached path type and sends get requests for the path
 * and the remote log. Save sends the matching set requests and shows a progress dialog. Results
 * come back through engineCallback, which is registered only between onResume and onPause and
 * handles each request object once its state reaches 2. When the path set request finishes, the
 * callback shows a toast, fires the done callback, closes the progress dialog and dismisses the
 * dialog.
 */
package com.teltario.aihome.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONObject;

public class EditLiveUpdateFirmwarePathDialog extends ThemeBaseDialog {

    public interface OnDoneCallback {
        void onDone();
    }

    private static final String ARG_SECTION_NUMBER = "section_number";

    private int sectionNumber;
    private RadioGroup modeGroup;
    private RadioButton defaultPathRadio;
    private RadioButton secondPathRadio;
    private RadioButton thirdPathRadio;
    private TextView statusText;

    private OnDoneCallback doneCallback;

    /**
     * Request handles are kept in fields so engineCallback can poll them. Each stays null until
     * its request is sent.
     */
    private ASCommit liveUpdatePathGetCommit = null;
    private ASCommit liveUpdatePathSetCommit = null;

    private ASCommit remoteLogGetCommit = null;
    private ASCommit remoteLogSetCommit = null;
    /**
     * Written only by the save handler, right before it is sent as the "value" field of the path
     * set request.
     */
    private int mode = 0;   //0=default, 1=second, 2=third

    private ASDevice device;
    private AiHomeEngine engine;
    private CommonProgressDialog progressDialog = null;

    public EditLiveUpdateFirmwarePathDialog() {
    }

    /**
     * The section number is stored in the fragment arguments, which survive fragment recreation,
     * and onCreate reads it back.
     */
    public static EditLiveUpdateFirmwarePathDialog newInstance(int sectionNumber) {
        EditLiveUpdateFirmwarePathDialog fragment = new EditLiveUpdateFirmwarePathDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any fragment already shown under the shared tag is removed in the same transaction, so the
     * new progress dialog replaces it instead of stacking on top of it.
     */
    private CommonProgressDialog createProgressDialog(String text) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment progressDialogTmp = getActivity().getSupportFragmentManager().findFragmentByTag("common_progressbar_fragment_tag");
        if (progressDialogTmp != null) {
            ft.remove(progressDialogTmp);
        }
        ft.addToBackStack(null);

        CommonProgressDialog progressDialog = CommonProgressDialog.newInstance(1, text, 0);
        progressDialog.show(ft, "common_progressbar_fragment_tag");
        return progressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set through newInstance, because getArguments() is null otherwise.
        sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        this.engine = AiHomeEngine.getInstance();
        // The device is read once here, and all later requests and callbacks use this same object.
        this.device = engine.currentDevice;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_live_update_firmware_path_layout, container, false);

        TextView titleText = root.findViewById(R.id.title);
        titleText.setText("Beta Firmware Path");

        this.modeGroup = root.findViewById(R.id.mode_group);
        this.defaultPathRadio = modeGroup.findViewById(R.id.default_path);
        this.secondPathRadio = modeGroup.findViewById(R.id.second_path);
        this.thirdPathRadio = modeGroup.findViewById(R.id.third_path);
        // Any value other than 1 or 2 falls back to the default path, so a type of 5 checks
        // defaultPathRadio.
        switch (this.device.betaFirmwarePathType) {
            case 0:
                this.defaultPathRadio.setChecked(true);
                break;
            case 1:
                this.secondPathRadio.setChecked(true);
                break;
            case 2:
                this.thirdPathRadio.setChecked(true);
                break;
            default:
                this.defaultPathRadio.setChecked(true);
                break;
        }
        this.statusText = root.findViewById(R.id.status);
        // Stays empty unless the remote log get request reports that logging is enabled.
        this.statusText.setText("");

        Button cancelButton = root.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button saveButton = root.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int checkedId = modeGroup.getCheckedRadioButtonId();
                    // With no button checked, getCheckedRadioButtonId() returns -1, which falls
                    // through to mode 0.
                    mode = 0;
                    if (checkedId == R.id.default_path) {
                        mode = 0;
                    } else if (checkedId == R.id.second_path) {
                        mode = 1;
                    } else if (checkedId == R.id.third_path) {
                        mode = 2;
                    } else {
                        mode = 0;
                    }

                    ASLog.info("EditLiveUpdateFirmwarePathDialog", "mSetMode = " + mode);
                    JSONObject json = new JSONObject();
                    json.put("value", mode);
                    // Stored so the callback can close the dialog once this request finishes.
                    liveUpdatePathSetCommit = device.setLiveUpdatePath(json);

                    // Remote logging is enabled exactly when a non-default path is chosen, with a
                    // 600-second interval either way. For example, mode 2 sends enable 1, while
                    // mode 0 sends enable 0.
                    if(mode == 0){
                        JSONObject jsonX = new JSONObject();
                        jsonX.put("enable", 0);
                        jsonX.put("interval_sec", 600);
                        remoteLogSetCommit = device.setRemoteLog(jsonX);
                    }
                    else{
                        JSONObject jsonX = new JSONObject();
                        jsonX.put("enable", 1);
                        jsonX.put("interval_sec", 600);
                        remoteLogSetCommit =  device.setRemoteLog(jsonX);
                    }


                    // Shown after both set requests are sent. The callback dismisses it when the
                    // path set request completes.
                    progressDialog = createProgressDialog( getString(R.string.setting) );

                } catch (Exception e) {

                }
            }
        });

        // Sent on every view creation. The callback applies the results when they arrive.
        liveUpdatePathGetCommit = device.getLiveUpdatePath();
        remoteLogGetCommit = device.getRemoteLog();

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, a finished request keeps state 2 and is handled by a later updateUI call
        // after resume.
        engine.removeCallback(this.engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        engine.addCallback(this.engineCallback);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setDoneCallback(OnDoneCallback callback) {
        this.doneCallback = callback;
    }

    /**
     * Ignores the update type and checks all four requests on every call. Setting a handled
     * request's state to 3 ensures each result is acted on only once.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long type) {
            // On success, the radio selection is rebuilt from device.betaFirmwarePathType,
            // replacing whatever button is checked at that moment.
            if (liveUpdatePathGetCommit != null && liveUpdatePathGetCommit.state == 2) {
                liveUpdatePathGetCommit.state = 3;
                if (liveUpdatePathGetCommit.result == 1) {
                    ASLog.debug("ASDevice", "mGetLiveUpdateFirmwarePathCommit success");
                    // Guards against the result arriving before onCreateView has assigned the
                    // radio fields.
                    if (device != null && defaultPathRadio != null) {
                        switch (device.betaFirmwarePathType) {
                            case 0:
                                defaultPathRadio.setChecked(true);
                                break;
                            case 1:
                                secondPathRadio.setChecked(true);
                                break;
                            case 2:
                                thirdPathRadio.setChecked(true);
                                break;
                            default:
                                defaultPathRadio.setChecked(true);
                                break;
                        }
                    }
                } else {
                    ASLog.debug("ASDevice", "mGetLiveUpdateFirmwarePathCommit failed");
                }

            }

            if (remoteLogGetCommit != null && remoteLogGetCommit.state == 2) {
                remoteLogGetCommit.state = 3;
                if (remoteLogGetCommit.result == 1) {
                    ASLog.debug("ASDevice", "mGetConnectDiagRemoteLogCommit success " + device.remoteLogEnabled);

                    if( statusText != null){
                        // Only the enabled case changes the text, so a disabled log leaves the
                        // status blank.
                        if(device.remoteLogEnabled==1){
                            statusText.setText("Remote Log ON");
                        }
                    }

                } else {
                    ASLog.debug("ASDevice", "mGetConnectDiagRemoteLogCommit failed " + device.remoteLogEnabled);
                }

            }

            // The remote log set result is only logged and does not decide when the dialog closes.
            if (remoteLogSetCommit != null && remoteLogSetCommit.state == 2) {
                remoteLogSetCommit.state = 3;
                if (remoteLogSetCommit.result == 1) {
                    ASLog.debug("ASDevice", "mSetConnectDiagRemoteLogCommit success");

                } else {
                    ASLog.debug("ASDevice", "mSetConnectDiagRemoteLogCommit failed");
                }

            }

            // Only this request ends the dialog, and it closes on success and failure alike. On
            // failure, the toast includes device.pathStatus.
            if (liveUpdatePathSetCommit != null && liveUpdatePathSetCommit.state == 2) {
                liveUpdatePathSetCommit.state = 3;
                if (liveUpdatePathSetCommit.result == 1) {
                    ASLog.debug("ASDevice", "mSetLiveUpdateFirmwarePathCommit success " + device.pathStatus);
                    Toast.makeText(getActivity(), "OK, please check firmware update.", Toast.LENGTH_SHORT).show();
                } else {
                    ASLog.debug("ASDevice", "mSetLiveUpdateFirmwarePathCommit failed " + device.pathStatus);
                    Toast.makeText(getActivity(), "This feature is not yet supported(" + device.pathStatus + ").", Toast.LENGTH_SHORT).show();
                }

                // Cleared after the call so the done callback fires at most once.
                if (doneCallback != null) {
                    doneCallback.onDone();
                    doneCallback = null;
                }

                // Closed before the dialog itself is dismissed, so no progress dialog is left on
                // screen.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                dismiss();
            }

            return true;
        }
    };
}
