/*
 * Checks whether the engine's current router meets the AiMesh requirements: the main band radio is
 * on and not hidden, no non-skipped band uses enterprise auth, and WPS is enabled when the router
 * reports WPS support. doesMeetRequirement combines the three checks and returns true at once for
 * SDN-capable routers. AmeshPreCheckFragment uses the individual checks to pick alerts and fixes.
 */
package com.valvibex.aiwizard;

import android.util.Log;

import com.teltario.aihome.sdn.SdnView;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.AiHomeEngine;

public class AmeshPrerequisite {
    private ASDevice mRouter;
    private String TAG = "AmeshPrerequisite";

    AmeshPrerequisite() {

        // The router is captured once at construction, so a checker reflects the device that was
        // current at that moment.
        mRouter = AiHomeEngine.getInstance().currentDevice;
    }

    public static boolean needCheckWps(ASDevice router) {
        // Only an exact "1" counts; null or any other flag skips the WPS check.
        if (!"1".equals(router.wpsSupportFlag)) {
            return false;
        }

        return true;
    }

    public boolean doesMeetRequirement() {
        if (SdnView.isSdnSupported(mRouter))
            return true;

        if (isRadioPass() && isAuthPass() && isWpsPass())
            return true;
        else
            return false;
    }

    public boolean isEnterpriseAuth(String str) {
        if (str == null)
            return false;

        // Only "wpa2" and "wpawpa2", in any case, count as enterprise here: "WPA2" returns true
        // and "psk2" returns false.
        if (str.toLowerCase().equals("wpa2") || str.toLowerCase().equals("wpawpa2"))
            return true;

        return false;
    }

    public boolean isRadioPass() {
        for (ASRouterWireless wifi : mRouter.wirelessList) {
            if (wifi.prefix.equals(ASDevice.MAIN_BAND_PREFIX)) {
                if (wifi.radio.equalsIgnoreCase("0") || wifi.closed.equalsIgnoreCase("1")) { // radio == "0" || closed == "1"
                    Log.d(TAG, "radio check fail");
                    return false;
                }
            }
        }

        return true;
    }

    public boolean isAuthPass() {
        for (int i = 0; i < mRouter.wirelessList.size(); i++) {
            ASRouterWireless wifi = mRouter.wirelessList.get(i);
            String auth = wifi.authMode;
            if (wifi.prefix.startsWith(ASDevice.SKIPPED_BAND_PREFIX))
                continue;

            if (isEnterpriseAuth(auth)) {
                Log.d(TAG, "auth check fail");
                return false;
            }
        }

        return true;
    }

    public boolean isWpsPass() {
        if (!needCheckWps(mRouter)) {
            return true;
        }
        Log.d(TAG, "wps:" + String.valueOf(mRouter.wpsEnabled));
        if (mRouter.wpsEnabled) {
            return true;
        } else {
            return false;
        }
    }
}
