/*
 * Lets the user rename one client of the engine's current device and sends the new name to that
 * device. A new instance carries the section number, client MAC and current name in its argument
 * bundle. onCreate reads them and resolves the ASClient whose uuid matches the MAC, creating one
 * when none does. The view checks the trimmed input on every edit and enables the confirm button
 * only for a valid name. Confirm writes the name into the client, sends it through the device,
 * starts the three refreshes and reports the name to the callback before closing.
 */
package com.teltario.aihome.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

public class EditDeviceNameDialog extends ThemeBaseDialog {
    private int sectionNumber;
    private String macAddress;
    private String deviceName;

    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private ASClient client = null;

    private TextInputLayout nameInputLayout;
    private boolean nameValid;
    private Button confirmButton;
    private OnClickCallback clickCallback;

    /**
     * Takes the window token from getView(), so it works only while the dialog's view exists; the
     * confirm handler calls it before dismiss for that reason.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Receives the trimmed name after confirm has already stored it on the client and attempted
     * the update.
     */
    public interface OnClickCallback {
        void onNameChanged(String newName);
    }

    /**
     * These keys must match the ones onCreate reads back.
     */
    public static EditDeviceNameDialog newInstance(int sectionNumber, String macAddress, String name) {
        EditDeviceNameDialog dialog = new EditDeviceNameDialog();
        Bundle args = new Bundle();

        args.putInt("section_number", sectionNumber);
        args.putString("edit_device_name_mac_address", macAddress);
        args.putString("edit_device_name_name", name);
        dialog.setArguments(args);

        return dialog;
    }

    public void setClickCallback(OnClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sectionNumber = getArguments().getInt("section_number");
        macAddress = getArguments().getString("edit_device_name_mac_address");
        deviceName = getArguments().getString("edit_device_name_name");

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        // Matching ignores case, so a MAC passed as "aa:bb:cc:dd:ee:ff" finds a client stored as
        // "AA:BB:CC:DD:EE:FF"; the first match wins.
        for (int i = 0; i < device.clientList.size(); i++) {
            ASClient candidate = device.clientList.get(i);
            if (candidate.uuid.equalsIgnoreCase(macAddress)) {
                client = candidate;
                break;
            }
        }
        // With no listed client for this MAC, the device creates one, so client is set before any
        // handler can use it.
        if (client == null) {
            client = device.createClient(macAddress);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_edit_device_name, container, false);

        TextView dialogTitle = rootView.findViewById(R.id.dialog_title);
        dialogTitle.setText(2132018392);

        nameInputLayout = rootView.findViewById(R.id.text_field);
        nameInputLayout.getEditText().setText(deviceName);
        // The watcher is attached after setText, so filling in the starting name runs no check.
        // The watcher also can't touch confirmButton before it is assigned below.
        nameInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String inputText = editable.toString().trim();
                // Length is counted in UTF-8 bytes, not characters: eleven three-byte characters
                // make 33 bytes and fail the 32 limit even though only eleven were typed.
                int utf8Length = ASStringTool.utf8ByteLength(inputText);
                boolean isSkylarkFW = device.isSkylarkFW;
                // Once the engine account is ready, the printable check gets true whatever the
                // device reports.
                if (engine.accountReady)
                    isSkylarkFW = true;

                // Checks run in this order and only the first failure is shown, so a name that has
                // "<" and is too long shows the angle-bracket message.
                if (inputText.equals("")) {
                    nameInputLayout.setErrorEnabled(true);
                    nameInputLayout.setError(getString(R.string.text_device_name_cannot_be_empty));
                    nameValid = false;
                } else if (inputText.contains("<") || inputText.contains(">")) {
                    nameInputLayout.setErrorEnabled(true);
                    nameInputLayout.setError(getString(R.string.text_device_name_rule));
                    nameValid = false;
                } else if (utf8Length > 32) {
                    nameInputLayout.setErrorEnabled(true);
                    nameInputLayout.setError(getString(R.string.error_length_max_32));
                    nameValid = false;
                } else if (!DeviceListUtils.isPrintableAscii(inputText, isSkylarkFW)) {
                    nameInputLayout.setErrorEnabled(true);
                    nameInputLayout.setError(getString(R.string.error_length_max_32));
                    nameValid = false;
                } else {
                    nameInputLayout.setErrorEnabled(false);
                    nameValid = true;
                }

                // Runs after every branch, so the button always follows the latest check.
                confirmButton.setEnabled(nameValid);
            }
        });

        Button closeButton = rootView.findViewById(R.id.cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        confirmButton = rootView.findViewById(R.id.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputText = nameInputLayout.getEditText().getText().toString().trim();

                // deviceName keeps the trimmed input as typed; the client's MAC stays its own
                client.deviceName = inputText;

                // modify name at here
                try {
                    // The payload maps the client's uuid to an object holding the new name, for
                    // example {"uuid": {"name": "Kitchen"}}.
                    JSONObject info = new JSONObject();
                    JSONObject deviceJSON = new JSONObject();
                    deviceJSON.put("name", client.deviceName);
                    info.put(client.uuid, deviceJSON);
                    device.updateClientNames(info);

                    // The three refreshes run only if updateClientNames returns without throwing;
                    // an exception skips them and the dialog still closes.
                    device.refreshClientList();
                    device.refreshClientInfo();
                    device.refreshClientNames();
                } catch (Exception e) {
                }

                hideKeyboard();

                if (clickCallback != null) {
                    clickCallback.onNameChanged(inputText);
                }
                dismiss();
                // Cleared after dismiss, so a second tap on confirm reports nothing more.
                clickCallback = null;
            }
        });

        return rootView;
    }
}
