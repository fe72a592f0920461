package com.teltario.aihome.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

/**
 * Formats what is typed into a MAC address field as it is typed: only hex digits are kept,
 * upper-cased, grouped in pairs with ':' between them, at most 12 digits ("AA:BB:CC:DD:EE:FF").
 */
public class MacAddressTextWatcher implements TextWatcher {
    private final EditText editText;
    private boolean formatting;

    public MacAddressTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String formatted = format(s.toString());
        if (!formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            editText.setSelection(s.length());
        }
    }

    /**
     * A ':' follows each full pair except the last, so deleting a separator also removes the
     * digit before it instead of putting the separator back.
     */
    static String format(String input) {
        String hex = input.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
        if (hex.length() > 12) {
            hex = hex.substring(0, 12);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < hex.length(); i++) {
            if (i > 0 && i % 2 == 0) {
                builder.append(':');
            }
            builder.append(hex.charAt(i));
        }
        return builder.toString();
    }
}
