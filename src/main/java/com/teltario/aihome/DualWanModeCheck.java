/*
 * Gates features while the current device runs dual WAN in load-balance mode, which means
 * dualWanEnabled equals 1 and dualWanMode is "lb".
 */
package com.teltario.aihome;

import android.app.AlertDialog;
import android.content.Context;

import com.teltario.engine.AiHomeEngine;

public class DualWanModeCheck  {

    private boolean isLoadBalanceMode() {
        return AiHomeEngine.getInstance().currentDevice.dualWanEnabled == 1 && AiHomeEngine.getInstance().currentDevice.dualWanMode.equals("lb");
    }

    public boolean isNotLoadBalance() {
        return !isLoadBalanceMode();
    }

    /**
     * In load-balance mode this returns false and shows a warning; otherwise it returns true with
     * no dialog.
     */
    public boolean checkAllowed(Context context, String appName) {
        if(isLoadBalanceMode()) {
            showWarningDialog(context, appName);
            return false;
        } else {
            return true;
        }
    }

    public void showWarningDialog(Context context, String appName) {
        if (context == null) {
            return;
        }

        // The %@ placeholder is replaced with appName. With a null context no dialog appears,
        // though checkAllowed still returns false.
        String msg = context.getString(2132018456);
        msg = msg.replace("%@", appName);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(2132019653));
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
}
