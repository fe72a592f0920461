/*
 * Lets the user type a MAC address, optionally prefilled from the "mac_address" argument, and
 * confirm it from the toolbar's confirm item. Confirming hides the keyboard and checks that the
 * text is a colon-separated MAC address. It also checks that no list in the current device's
 * macFilterGroups already holds the address. Only then does it hand the text to the registered
 * callback and leave the screen. Back presses are focus-aware: the first one only drops the
 * keyboard and focus, and a later one leaves.
 */
package com.teltario.aihome.feature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.List;
import java.util.Map;

public class MacFilterManualKeyInFragment
extends ToolbarFragment
{
    // User interface state.
    MacAddressEditText macInput;

    ManualKeyCallback callback;

    /**
     * Defaults to empty, so onViewCreated skips prefilling when no argument or key was supplied.
     */
    private String initialMac = "";

    private boolean validateMac() {
        boolean isValid = true;
        String mac = macInput.getText().toString();

        // The error dialog is shown here as a side effect, so callers need only the returned flag.
        if (!ASStringTool.isMacAddressColonOnly(mac)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.apply_push_notification_error_mac_address));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

            isValid = false;
        }

        return isValid;
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
            (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    private boolean isMacInUse() {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;

        // Each map value is one group's address list; all groups are searched regardless of key.
        Map<String, List<String>> black_mac = device.macFilterGroups;
        String macAddress = macInput.getText().toString();

        for (Map.Entry<String,List<String>> group : black_mac.entrySet()) {
            List<String> macTable = group.getValue();
            // Matching is exact string equality, so the typed text must equal a stored entry
            // character for character to count as a duplicate.
            if (macTable.contains(macAddress)) {
                // The search stops at the first group that holds the address, so only one warning
                // appears.
                showDuplicateError();
                return true;
            }
        }

        return false;
    }

    public static MacFilterManualKeyInFragment newInstance() {
        return new MacFilterManualKeyInFragment();
    }

    private void confirmInput() {
        // Hide keyboard.
        if (macInput.hasFocus()) {
            hideKeyboard();
        }

        // The format check runs before the duplicate lookup, so malformed text never reaches the
        // group search and at most one dialog is shown per confirm.
        if (!validateMac()) {
            return;
        }

        if (isMacInUse()) {
            return;
        }

        // With no callback set, valid input is still checked and the screen still closes, but the
        // value is dropped.
        if (this.callback != null) {
            this.callback.onMacEntered(macInput.getText().toString());
        }

        // Calls the base class directly, skipping this class's focus check; otherwise a
        // still-focused input would keep the screen open after a successful confirm.
        super.navigateBack();
    }

    private void showDuplicateError() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.wireless_acsetting_popup_warning));
        dialog.setMessage(getString(R.string.settings_devices_mac_filter_mac_exist_in_web_filter_list));
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.show();
    }

    @Override
    public boolean navigateBack() {
        if (macInput.hasFocus()) {
            hideKeyboard();
            macInput.clearFocus();
            // Returns without calling the base class, which keeps the screen open; with focus
            // cleared, the next back press reaches super.navigateBack.
            return false;
        }

        return super.navigateBack();
    }

    interface ManualKeyCallback {
        void onMacEntered(String mac);
    }

    public void setCallback(ManualKeyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key yields the empty default rather than null, so initialMac is never
            // null.
            initialMac = getArguments().getString("mac_address", "");
        }
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.fragment_mac_filter_input_manual, container, false);

        macInput = rootView.findViewById(R.id.input);

        macInput.setBackKeyCallback(new MacAddressEditText.BackKeyPressedCallback() {
            @Override
            public void onBackKeyPressed() {
                // Sends the input's own back key through the same focus-aware logic as other back
                // presses.
                navigateBack();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(getString(R.string.manual_key_in));

        toolbar.inflateMenu(R.menu.menu_confirm);
        MenuItem confirmMenu = this.toolbar.getMenu().findItem(R.id.action_confirm);

        // Pre-filled mac address.
        if (initialMac.length() > 0) {
            macInput.setText(initialMac);
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_confirm) {
                    MacFilterManualKeyInFragment.this.confirmInput();
                }
                return false;
            }
        });
    }
}
