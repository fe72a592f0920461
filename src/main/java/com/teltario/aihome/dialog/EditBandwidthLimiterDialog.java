package com.teltario.aihome.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.device.BwLimiterViewModel;
import com.teltario.aihome.util.QoSUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Edits one client's download and upload limits. Saving first enables QoS and waits for that
 * commit. It may then ask for confirmation, then applies the limits through BwLimiterViewModel.
 */
public class EditBandwidthLimiterDialog extends ThemeBaseDialog {
    private String macAddress;
    private TextView downloadError;
    private EditText downloadEdit;
    private String downloadLimit;
    private TextView uploadError;
    private EditText uploadEdit;
    private String uploadLimit;
    private ASCommit commit;
    private ASClient client;
    private Button saveButton;
    private ProgressBar progressBar;
    private OnClickCallback clickCallback;
    private OnCancelCallback cancelCallback;
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private boolean inputValid = true;
    boolean downloadValid = true;
    boolean uploadValid = true;

    /**
     * On failure it still reports the entered values to onApplied after the toast. The callback is
     * cleared so it fires at most once.
     */
    private void onSaveResult(Boolean ok) {
        if (!ok) Toast.makeText(getActivity(), R.string.setting_error, Toast.LENGTH_SHORT).show();
        if (clickCallback != null) {
            clickCallback.onApplied(downloadLimit, uploadLimit);
            clickCallback = null;
        }
        dismiss();
    }

    public static EditBandwidthLimiterDialog newInstance(String macAddress) {
        EditBandwidthLimiterDialog dialog = new EditBandwidthLimiterDialog();
        Bundle args = new Bundle();
        args.putString("edit_bandwidth_limiter_mac_address", macAddress);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * OK applies the limits anyway. Cancel notifies cancelCallback and closes only the alert, so
     * this dialog stays open. The alert cannot be cancelled, so one button must be chosen.
     */
    private void showErrorAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.qos_alertdialog_title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
            android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    applyLimits();
                }
            }
        );
        builder.setNegativeButton(
            android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (cancelCallback != null) cancelCallback.onCancel();
                    dialogInterface.dismiss();
                }
            }
        );
        builder.show();
    }

    /**
     * engineCallback watches the stored commit. If building or applying the settings throws,
     * commit is not set and the limits are never applied.
     */
    private void enableQos() {
        try {
            JSONObject param = new JSONObject();
            param.put("qos_enable", "1");
            param.put("qos_type", 2);
            commit = device.applySettings(param);
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    private void applyLimits() {
        // Round-tripping through float normalises the text, for example "05" gives "5.0" before
        // stripTrailingZeros. Malformed text throws NumberFormatException.
        downloadLimit = String.valueOf(Float.parseFloat(downloadEdit.getText().toString().trim()));
        uploadLimit = String.valueOf(Float.parseFloat(uploadEdit.getText().toString().trim()));
        downloadLimit = ASStringTool.stripTrailingZeros(downloadLimit);
        uploadLimit = ASStringTool.stripTrailingZeros(uploadLimit);

        // Scoped to this fragment; the result observer lives as long as the fragment.
        BwLimiterViewModel viewModel = new ViewModelProvider(this).get(BwLimiterViewModel.class);
        viewModel.setBandwidthLimiter(client, uploadLimit, downloadLimit);
        viewModel.getSettingResult().observe(this, ok -> onSaveResult(ok));

        progressBar.setVisibility(View.VISIBLE);
        // Disables every input in the button row while saving. Nothing re-enables it, because
        // onSaveResult dismisses the dialog.
        setChildrenEnabled((ViewGroup) saveButton.getParent(), false);
    }

    /**
     * Recurses into nested groups and disables only leaf views; the groups themselves stay
     * enabled.
     */
    private void setChildrenEnabled(ViewGroup parent, boolean enabled) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        macAddress = getArguments().getString("edit_bandwidth_limiter_mac_address");

        ArrayList<ASClient> clientArrayList = AiHomeEngine.getInstance().currentDevice.clientList;
        for (ASClient client_item : clientArrayList) {
            if (client_item.uuid.equalsIgnoreCase(macAddress)) {
                this.client = client_item;
                break;
            }
        }
        // An unknown MAC closes the dialog. The return skips the default limits below.
        if(client==null){
            dismiss();
            return;
        }
        downloadLimit = ASStringTool.kilobytesFromBytes(client.trafficDownStr);
        uploadLimit = ASStringTool.kilobytesFromBytes(client.trafficUpStr);

        // A client with no stored limit starts at 100 in both fields.
        if(downloadLimit.isEmpty()){
            downloadLimit="100";
        }
        if(uploadLimit.isEmpty()){
            uploadLimit="100";
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_edit_bandwidth_limiter, container, false);
        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        progressBar = rootView.findViewById(R.id.pb);

        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String destStr = dest.toString();
                // At most 6 characters, and at most one digit after the decimal point
                int limitLength = destStr.contains(".")
                    ? Math.min((destStr.indexOf(".") + 2), 6) : 6;
                // Room left after the replaced span is removed. For example, dest "12.3" allows
                // 2+2=4 characters, which gives no room, while dest "12345" allows one more. Only
                // a point already in dest counts, so pasted text is limited to 6 characters.
                int newLength = limitLength - (dest.length() - (dend - dstart));
                // Returning "" rejects the insertion; null accepts the source unchanged.
                if (newLength <= 0) return "";
                if (newLength >= end - start) return null;  // Keep original

                // If we cut originally unicode char in half, drop remainder, too
                int trailingCharIdx = start + newLength - 1;
                if (Character.isHighSurrogate(source.charAt(trailingCharIdx))) {
                    --newLength;
                    if (newLength == 0) return "";
                }

                return source.subSequence(start, start + newLength);
            }
        };

        downloadEdit = rootView.findViewById(R.id.download_edit_view);
        downloadEdit.setText(downloadLimit);
        // Filters are added after setText, so the initial value is never truncated by them.
        downloadEdit.setFilters(new InputFilter[] {inputFilter});

        uploadEdit = rootView.findViewById(R.id.upload_edit_view);
        uploadEdit.setText(uploadLimit);
        uploadEdit.setFilters(new InputFilter[] {inputFilter});

        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void afterTextChanged(Editable s) {
                boolean empty = s.toString().trim().equals("");
                if (downloadEdit.getText().hashCode() == s.hashCode()) {
                    downloadError.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
                    downloadError.setText(R.string.qos_bandwith_limit_empty);
                    downloadValid = !empty;
                } else {
                    uploadError.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
                    uploadError.setText(R.string.qos_bandwith_limit_empty);
                    uploadValid = !empty;
                }
                // Save is enabled only while both fields are non-blank.
                inputValid = downloadValid && uploadValid;
                saveButton.setEnabled(inputValid);
            }
        };
        // Watchers are attached after the initial text, so they do not fire before the error views
        // below are found.
        downloadEdit.addTextChangedListener(watcher);
        uploadEdit.addTextChangedListener(watcher);

        downloadError = rootView.findViewById(R.id.limiter_download_error);
        uploadError = rootView.findViewById(R.id.limiter_upload_error);

        Button cancelBtn = rootView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelCallback != null) cancelCallback.onCancel();
                dismiss();
            }
        });

        saveButton = rootView.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only QoS is enabled here; the limits follow once that commit reaches state 2.
                progressBar.setVisibility(View.VISIBLE);
                enableQos();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long arg0) {
            // Marking the commit 3 and clearing it makes each commit proceed only once, even
            // though updateUI keeps firing. A pending reboot is passed so the message can mention
            // it. An empty message applies the limits directly.
            if (commit != null && commit.state==2) {
                commit.state = 3;
                String msg = QoSUtils.buildQosMessage(
                    requireContext(), device, device.pendingActions.contains("reboot"), 2, getString(R.string.qos_dialog_apply_btn_ok)
                );
                if (msg.isEmpty()) {
                    applyLimits();
                } else {
                    showErrorAlert(msg);
                }
                commit = null;
            }
            return true;
        }
    };

    public interface OnClickCallback {
        void onApplied(String downloadVal,String uploadVal);
    }

    public void setClickCallback(OnClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public interface OnCancelCallback {
        void onCancel();
    }

    public void setCancelCallback(OnCancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }
}
