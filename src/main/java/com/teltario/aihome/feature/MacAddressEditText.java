package com.teltario.aihome.feature;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field that rewrites its content as uppercase hex pairs joined by colons, holding at most 12
 * hex digits.
 */
public class MacAddressEditText extends AppCompatEditText {

    public MacAddressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTextWatcher();
    }

    private static String stripNonHexChars(final String input) {
        return input.replaceAll("[^A-Fa-f0-9]", "");
    }

    private static int countColons(final String input) {
        return input.replaceAll("[^:]", "").length();
    }

    /**
     * A colon follows every second character. Only an input of exactly 12 digits drops the
     * trailing colon: "A1B2C3" gives "A1:B2:C3:", "A1B" gives "A1:B", and "A1B2C3D4E5F6" gives
     * "A1:B2:C3:D4:E5:F6".
     */
    private static String insertColons(final String input) {
        String output = "";
        int nextGapIndex = 2;
        for (int i = 0; i < input.length(); ++i) {
            output += input.charAt(i);
            if (i + 1 == nextGapIndex) {
                output += ":";
                nextGapIndex += 2;
            }
        }

        if (input.length() == 12) { // Mac Address
            output = output.substring(0, output.length() - 1);
        }

        return output;
    }

    private BackKeyPressedCallback backKeyCallback;

    public interface BackKeyPressedCallback {
        void onBackKeyPressed();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (backKeyCallback != null) {
                    backKeyCallback.onBackKeyPressed();
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setBackKeyCallback(BackKeyPressedCallback callback) {
        this.backKeyCallback = callback;
    }

    String previousText = null;
    int isDeleting = 0;

    // 处理退格键删除冒号的特殊情况
    private String applyFormatting(String input, String output, int selectionStart) {
        if (previousText != null && previousText.length() > 1) {
            int previousColonCount = countColons(previousText);
            if (selectionStart > 0 && countColons(input) < previousColonCount) {
                // 处理用户删除字符的情况
                return insertColons(stripNonHexChars(output.substring(0, selectionStart - 1) + output.substring(selectionStart)));
            } else if (isDeleting == 1){
                isDeleting = 0;
                return input;
            }
        }
        return output;
    }

    static String normalizeMacDigits(final String raw) { return stripNonHexChars(raw); }
    static String formatWithColons(final String digits) { return insertColons(digits); }

    static String applyFormattingTo(MacAddressEditText receiver,
                                    final String input,
                                    final String formatted,
                                    final int selectionStart) {
        return receiver.applyFormatting(input, formatted, selectionStart);
    }

    private void setupTextWatcher() {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Detect deletion
                if (after < count) {
                    isDeleting = 1;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String input = MacAddressEditText.this.getText().toString().toUpperCase();
                final String digits = normalizeMacDigits(input);
                final String formatted = formatWithColons(digits);

                final int selectionStart = MacAddressEditText.this.getSelectionStart();
                String output = applyFormattingTo(MacAddressEditText.this, input, formatted, selectionStart);

                final int outputLengthDiff = output.length() - input.length();

                // The listener is detached while the text is rewritten, so clear() and append() do
                // not re-enter onTextChanged.
                MacAddressEditText.this.removeTextChangedListener(this);
                // Up to 12 digits, the output is kept and the cursor is shifted by the length
                // change. Beyond 12, previousText is restored with the cursor at its end; if
                // previousText is null, the field stays empty.
                if (digits.length() <= 12) {
                    MacAddressEditText.this.getText().clear();
                    MacAddressEditText.this.append(output);
                    MacAddressEditText.this.setSelection(selectionStart + outputLengthDiff);
                    MacAddressEditText.this.previousText = output;
                } else {
                    MacAddressEditText.this.getText().clear();
                    if (MacAddressEditText.this.previousText != null) {
                        MacAddressEditText.this.append(MacAddressEditText.this.previousText);
                        MacAddressEditText.this.setSelection(MacAddressEditText.this.previousText.length()); // 将光标移到末尾
                    }
                }
                MacAddressEditText.this.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }
}
