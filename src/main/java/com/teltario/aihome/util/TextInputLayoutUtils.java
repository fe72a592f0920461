/*
 * Validates text typed into Material TextInputLayout fields and shows or clears the error on the
 * layout. Every check returns false for empty input and clears the error, so an untouched field
 * shows no message but still blocks the caller. Otherwise the message from a validator is shown,
 * and the method returns true only when that message is empty. The password and SSID rules
 * themselves live in PwdChecker, PwdUtil and ASStringTool; these methods read the fields, tidy the
 * messages and decide the result.
 */
package com.teltario.aihome.util;

import android.content.Context;
import android.widget.EditText;

import com.teltario.aihome.settings.PwdChecker;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASStringTool;
import com.google.android.material.textfield.TextInputLayout;

public class TextInputLayoutUtils {

    public static boolean checkPasswordsMatch(Context context, TextInputLayout inputLayoutPassword, TextInputLayout inputLayoutVerifyPassword) {
        // Both layouts must hold an EditText, because getEditText is dereferenced without a check;
        // the suppression only silences the warning.
        @SuppressWarnings("ConstantConditions")
        String verifyPassword = inputLayoutVerifyPassword.getEditText().getText().toString();
        @SuppressWarnings("ConstantConditions")
        String password = inputLayoutPassword.getEditText().getText().toString();
        if (password.isEmpty()) {
            inputLayoutPassword.setError(null);
            return false;
        } else if (!password.equals(verifyPassword)) {
            // The mismatch error is shown on the first field, not the verify field, and an empty
            // confirmation next to a non-empty password counts as a mismatch.
            inputLayoutPassword.setError(context.getString(2132017692));
            return false;
        } else {
            inputLayoutPassword.setError(null);
            return true;
        }
    }

    public static boolean checkNewPasswordInput(Context context, PwdChecker pwdChecker, TextInputLayout inputLayoutPassword, TextInputLayout inputLayoutVerifyPassword, boolean isRemoveSecurityPfx ) {
        @SuppressWarnings("ConstantConditions")
        String verifyPassword = inputLayoutVerifyPassword.getEditText().getText().toString();
        @SuppressWarnings("ConstantConditions")
        String password = inputLayoutPassword.getEditText().getText().toString();
        if (password.isEmpty()) {
            inputLayoutPassword.setError(null);
            return false;
        }
        // An empty string from the validator means the password and confirmation pass; a non-empty
        // one is the whole message shown.
        String errorMsg = pwdChecker.validatePassword(password, verifyPassword);
        if (!errorMsg.isEmpty()) {
            // With the flag set, every occurrence of the string resource text is removed from the
            // message and the rest is trimmed.
            if (isRemoveSecurityPfx) {
                String infoStr = context.getText(2132017690).toString();
                if(errorMsg.contains(infoStr)){
                    errorMsg = errorMsg.replace(infoStr, "").trim();
                }
            }

            inputLayoutPassword.setError(errorMsg);
            return false;
        } else {
            inputLayoutPassword.setError(null);
            return true;
        }
    }

    public static boolean checkPasswordInput(PwdChecker pwdChecker, TextInputLayout inputLayoutPassword) {
        @SuppressWarnings("ConstantConditions")
        String password = inputLayoutPassword.getEditText().getText().toString();
        if (password.isEmpty()) {
            inputLayoutPassword.setError(null);
            return false;
        }

        // Only the length rule is applied here; checkNewPasswordInput runs the full
        // validatePassword against a confirmation value instead.
        String errorMsg = pwdChecker.validateLength(password);
        if (!errorMsg.isEmpty()) {
            inputLayoutPassword.setError(errorMsg);
            return false;
        } else {
            inputLayoutPassword.setError(null);
            return true;
        }
    }

    public static boolean checkPwdInput(Context context, TextInputLayout inputLayoutPassword, String nodeSSID, boolean isWPA3) {
        EditText passwordEditText = inputLayoutPassword.getEditText();

        if (passwordEditText == null) {
            ASLog.debug("AiWizard", "WiFiSetupFragment2 - checkPWDInput - Null exception");
            // A missing EditText is logged and counted as valid, so the caller is not blocked.
            return true;
        }

        String password = passwordEditText.getText().toString();
        if (password.isEmpty()) {
            inputLayoutPassword.setError(null);
            return false;
        }

        // Fewer than 8 characters is rejected before the strength check, so a 7-character password
        // always gets the length message.
        if (password.length() < 8) {
            inputLayoutPassword.setError(context.getString(2132020263));
            return false;
        }

        String errorResult = PwdUtil.getPasswordStrengthMessage(context, password, nodeSSID, isWPA3);
        if (!errorResult.isEmpty()) {
            // Both forms of the [Name] placeholder are removed, the one with a trailing space
            // first, so a message that starts with "[Name] " loses that prefix completely.
            String errorMsg = errorResult.replace("[Name] ", "");
            errorMsg = errorMsg.replace("[Name]", "");
            inputLayoutPassword.setError(errorMsg);
            return false;
        } else {
            inputLayoutPassword.setError(null);
            return true;
        }
    }

    public static boolean checkSsidInput(Context context, TextInputLayout inputLayoutSsid, boolean isGuest) {
        EditText ssidEditText = inputLayoutSsid.getEditText();

        if (ssidEditText == null) {
            ASLog.debug("AiHome", "TextInputLayoutUtils - checkSSIDInput - Null exception");
            return true;
        }

        String ssid = ssidEditText.getText().toString();
        if (ssid.isEmpty()) {
            inputLayoutSsid.setError(null);
            return false;
        }

        // The SSID is checked with PwdUtil.getPasswordHint, and an empty result means the SSID is
        // accepted.
        String errorStr = PwdUtil.getPasswordHint(context, ssid, isGuest);
        if (!errorStr.isEmpty()) {
            inputLayoutSsid.setError(errorStr);
            return false;
        } else {
            inputLayoutSsid.setError(null);
            return true;
        }
    }

    public static boolean isPwdWeak(TextInputLayout inputLayoutPassword) {
        EditText passwordEditText = inputLayoutPassword.getEditText();

        // Without an EditText, the password is reported as not weak.
        if (passwordEditText == null) {
            ASLog.debug("AiWizard", "WiFiSetupFragment2 - isPWDWeak - Null exception");
            return false;
        }

        String password = inputLayoutPassword.getEditText().getText().toString();
        return ASStringTool.isWeakPassword(password);
    }

}
