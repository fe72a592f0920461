/*
 * Static helpers for the Wi-Fi setup screens. Two validators read the text of a TextInputLayout,
 * set or clear its error text and icon, and return whether the input can be accepted; PwdUtil
 * supplies the content rules. The other helpers convert between security mode labels and short
 * auth keys, and split a dotted guest network index into an interface slot and a guest number. No
 * state is kept, so each method depends only on its arguments.
 */
package com.teltario.aihome.util;

import android.content.Context;
import android.util.Log;

import com.teltario.aihome.R;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.google.android.material.textfield.TextInputLayout;

public class WiFiUtils {
    /**
     * An empty field returns false with no error shown, so a field that was never touched is
     * treated as not ready rather than wrong. Fewer than 8 characters shows the length message.
     * Longer input goes to PwdUtil's strength check, which is given the ssid. Only an empty
     * message from that check clears the error and returns true. If the layout has no EditText,
     * the check is skipped and true is returned.
     */
    public static boolean validatePassword(Context context, TextInputLayout til, String ssid) {
        if (til.getEditText() == null) {
            ASLog.debug("AiWizard", "WiFiSetupFragment2 - checkPWDInput - Null exception");
            return true;
        } else {
            String input = til.getEditText().getText().toString();
            if (input.equals("")) {
                til.setError(null);
                til.setErrorIconDrawable(null);
                return false;
            } else if (input.length() < 8) {
                til.setError(context.getString(R.string.error_wifiSetting_passwordLength));
                return false;
            } else {
                String errMsg = PwdUtil.getPasswordStrengthMessage(context, input, ssid, false);
                Log.d("k8", "errMsg : " + errMsg);
                if (!errMsg.isEmpty()) {
                    // The spaced "[Name] " form is removed before the bare "[Name]" so no stray
                    // space is left behind; for example "[Name] is weak" becomes "is weak".
                    til.setError(errMsg.replace("[Name] ", "").replace("[Name]", ""));
                    til.setErrorIconDrawable(R.drawable.ic_error_icon);
                    return false;
                }
            }
            til.setError(null);
            til.setErrorIconDrawable(null);
            return true;
        }
    }

    /**
     * Follows the same pattern as validatePassword for the SSID field. An empty field returns
     * false without an error. Otherwise the message from PwdUtil.getPasswordHint, shaped by
     * isForCreation, is shown with the error icon. Only an empty message clears the error and
     * returns true.
     */
    public static boolean validateSsid(Context context, TextInputLayout til, boolean isForCreation) {
        if (til.getEditText() == null) {
            ASLog.debug("AiWizard", "WiFiSetupFragment2 - checkSSIDInput - Null exception");
            return true;
        } else {
            String ssid = til.getEditText().getText().toString();
            if (ssid.isEmpty()) {
                til.setError(null);
                til.setErrorIconDrawable(null);
                return false;
            } else {
                String ssidErrMsg = PwdUtil.getPasswordHint(context, ssid, isForCreation);
                Log.d("k8", "ssidErrMsg : " + ssidErrMsg);
                if (!ssidErrMsg.isEmpty()) {
                    til.setError(ssidErrMsg);
                    til.setErrorIconDrawable(R.drawable.ic_error_icon);
                    return false;
                }
            }
            til.setError(null);
            til.setErrorIconDrawable(null);
            return true;
        }
    }

    /**
     * Reverse of getAuthDisplayName, matching labels exactly and case-sensitively. Both the "Auto"
     * and the "WPA/WPA2" labels map to the same key, so output from either isCapital setting
     * converts back. Any label not listed, including one in a different letter case, falls back to
     * "psk2".
     */
    public static String toAuthKey(String name) {
        switch (name) {
            case "WPA-Auto-Personal":
                return "pskpsk2";
            case "WPA2-Personal":
                return "psk2";
            case "WPA3-Personal":
                return "sae";
            case "WPA2/WPA3-Personal":
                return "psk2sae";
            case "Enhanced Open Transition":
                return "openowe";
            case "Enhanced Open":
                return "owe";
            case "WPA-AUTO-Enterprise":
            case "WPA/WPA2-Enterprise":
                return "wpawpa2";
            case "WPA2-Enterprise":
                return "wpa2";
            case "WPA3-Enterprise":
                return "wpa3";
            case "WPA2/WPA3-Enterprise":
                return "wpa2wpa3";
            case "WPA3-Enterprise 192-bit":
                return "suite-b";
            case "WPA/WPA2-Personal":
                return "pskpsk2";
            case "Open System":
                return "open";
            default:
                return "psk2";
        }
    }

    // Maps an auth mode key to its display name; isCapital selects the "WPA/WPA2" form over the "Auto" form.
    public static String getAuthDisplayName(String name, boolean isCapital) {
        String authName = "";
        // Keys are compared case-insensitively, so "PSK2" also yields "WPA2-Personal". An
        // unrecognised key is returned unchanged as its own display name.
        ASLog.info("AiHome", "WiFiUtil: getAuthMethodName - key : " + name);
        if (name.equalsIgnoreCase("open")) {
            authName = "Open System";
        } else if (name.equalsIgnoreCase("openowe")) {
            authName = "Enhanced Open Transition";
        } else if (name.equalsIgnoreCase("owe")) {
            authName = "Enhanced Open";
        } else if (name.equalsIgnoreCase("psk2")) {
            authName = "WPA2-Personal";
        } else if (name.equalsIgnoreCase("sae")) {
            authName = "WPA3-Personal";
        } else if (name.equalsIgnoreCase("pskpsk2")) {
            if (isCapital)
                authName = "WPA/WPA2-Personal";
            else
                authName = "WPA-Auto-Personal";
        } else if (name.equalsIgnoreCase("psk2sae")) {
            authName = "WPA2/WPA3-Personal";
        } else if (name.equalsIgnoreCase("wpa2")) {
            authName = "WPA2-Enterprise";
        } else if (name.equalsIgnoreCase("wpa3")) {
            authName = "WPA3-Enterprise";
        } else if (name.equalsIgnoreCase("suite-b")) {
            authName = "WPA3-Enterprise 192-bit";
        } else if (name.equalsIgnoreCase("wpawpa2")) {
            if (isCapital)
                authName = "WPA/WPA2-Enterprise";
            else
                authName = "WPA-AUTO-Enterprise";
        } else if (name.equalsIgnoreCase("wpa2wpa3")) {
            authName = "WPA2/WPA3-Enterprise";
        } else {
            authName = name;
        }

        return authName;
    }

    // Returns an int array [wlan interface index, guest network index]
    public static int[] parseGuestNetworkIndex(String guestNetworkIndex) {
        // split takes a regex, so the dot must be escaped. Input with no dot, or with more than
        // one inner dot, gives a part count other than 2 and returns null. Trailing empty parts
        // are dropped, so a single trailing dot after two parts still passes.
        String[] arr = guestNetworkIndex.split("\\.");
        if (arr.length != 2) {
            return null;
        }

        int[] result = new int[2];
        // The first part is compared with the ASDevice interface constants and mapped to slot 1
        // for wl0, 2 for wl1, 3 for wl2 and 4 for wl3. Any other name gives 0.
        if(arr[0].equals(ASDevice.wl2)){
            result[0] = 3;
        }else if(arr[0].equals(ASDevice.wl3)){
            result[0] = 4;
        }else if(arr[0].equals(ASDevice.wl0)){
            result[0] = 1;
        }else if(arr[0].equals(ASDevice.wl1)){
            result[0] = 2;
        }else{
            result[0] = 0;
        }

        try {
            // A non-numeric guest part becomes 0 instead of throwing, so a 0 in either slot means
            // the part was unrecognised or really was 0.
            result[1] = Integer.parseInt(arr[1]);
        } catch (NumberFormatException nfe) {
            result[1] = 0;
        }

        Log.d("AiHome", "WiFiUtils - getGuestNetworkInterfaceInfo index : " + guestNetworkIndex);
        Log.d("AiHome", "WiFiUtils - getGuestNetworkInterfaceInfo wlanif index : " + result[0]);
        Log.d("AiHome", "WiFiUtils - getGuestNetworkInterfaceInfo guestif index : " + result[1]);
        return result;
    }
}
