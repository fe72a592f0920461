/*
 * Builds its views in code and checks each confirmation against the PIN stored in the shared
 * preferences: the first valid entry stores it, the same entry later removes it, and the page
 * closes only after one of those two writes.
 */
package com.teltario.aihome.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;

/**
 * The app's PIN lock (AppSettingsFragment's "PIN lock" row): sets a 4-digit PIN, kept as
 * "app_pin_lock" in the "MainActivity" preferences, or, when one is set, turns it off once the
 * current PIN is given.
 */
public class PinCodeFragment extends ToolbarFragment {
    static final String KEY = "app_pin_lock";
    static final int LENGTH = 4;

    private EditText pinInput;
    private TextView message;

    public static PinCodeFragment newInstance() {
        return new PinCodeFragment();
    }

    private SharedPreferences prefs() {
        return requireContext().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.pin_lock);
        pinInput = new EditText(inflater.getContext());
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        message = new TextView(inflater.getContext());
        Button confirm = new Button(inflater.getContext());
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(view -> onConfirm());
        root.addView(title);
        root.addView(pinInput);
        root.addView(message);
        root.addView(confirm);
        // An empty or absent stored value means there is no lock, so the message shows the
        // disabled text.
        message.setText(prefs().getString(KEY, "").isEmpty() ? R.string.disabled : R.string.pin_code);
        return root;
    }

    void onConfirm() {
        String pin = pinInput.getText().toString().trim();
        String stored = prefs().getString(KEY, "");
        // Both checks run before the stored PIN is compared: "123" or "12a4" only show the prompt
        // again, leaving the preferences and the input as they are.
        if (pin.length() != LENGTH || !pin.matches("\\d+")) {
            message.setText(R.string.pin_code);
            return;
        }
        if (stored.isEmpty()) {
            prefs().edit().putString(KEY, pin).apply();
        } else if (stored.equals(pin)) {
            // With the key gone, the next valid entry sets a new PIN.
            prefs().edit().remove(KEY).apply();
        } else {
            // A wrong but well-formed PIN clears the input for another try, and the stored PIN
            // stays.
            message.setText(R.string.pin_code);
            pinInput.setText("");
            return;
        }
        // apply() updates the in-memory preferences at once, so a page reopened right away already
        // sees the new state.
        navigateBack();
    }
}
