/*
 * Handles the band chooser's result for ASRouterWirelessV2Frag. A true MLO flag in the result is
 * applied to the fragment first, and the returned mask is then compared band by band against the
 * device's wireless list. If some band is left out while MLO is supported and enabled, a dialog
 * asks whether to turn MLO off, and the mask is applied only if the user agrees. Otherwise the
 * mask is stored and applied, and the screen is refreshed at once.
 */
package com.teltario.aihome;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import com.teltario.engine.ASRouterWireless;

class ASRouterWirelessV2Frag$3 implements FragmentResultListener {
    /**
     * The owning screen; every state change here goes through ASRouterWirelessV2Frag's static
     * accessors on this object.
     */
    final ASRouterWirelessV2Frag fragment;

    ASRouterWirelessV2Frag$3(ASRouterWirelessV2Frag fragment) {
        this.fragment = fragment;
    }

    /**
     * @param requestKey The requestKey passed to setFragmentResultListener when
     *                   this listener was registered.
     * @param result     The result set as part of setFragmentResult.
     */
    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // These are the two keys the band chooser writes into its result bundle.
        int rb = result.getInt("radio_bands");
        boolean mloEnabled = result.getBoolean("mlo_enable_status");

        if (mloEnabled){
            ASRouterWirelessV2Frag.setMloEnabled(fragment, true);
            ASRouterWirelessV2Frag.getWifi7Switch(fragment).setChecked(true);
            // This MLO update happens before the band check below.
            fragment.updateSaveButtonState("Change Radio band - MLO enabled");
        }

        Log.d("AiHome", "onFragmentResult - radioBands : " + rb);
        for (ASRouterWireless wl : ASRouterWirelessV2Frag.getDevice(fragment).wirelessList) {
            int mask = ASRouterWlSettingV2.bandToMask(wl.bandType);
            boolean isChecked = ((rb & mask) == mask);
            // For example, with rb 3 and a band mask of 4, (3 & 4) is 0, not 4, so that band is
            // left out of smart connect.
            if (!isChecked) {
                Log.i("AiHome", "Not all band smart connect");

                if (ASRouterWirelessV2Frag.checkMloSupport(fragment) && ASRouterWirelessV2Frag.isMloEnabled(fragment)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireActivity());
                    builder.setTitle(R.string.main_wlan);
                    String msg = fragment.getString(R.string.mld_smart_connect) + " " + fragment.getString(R.string.ssid_mld_title) + "\n";
                    msg += fragment.getString(R.string.mld_enable_smart_connect_and_disable_mlo_reminder);
                    builder.setMessage(msg);
                    // Not cancelable, so the user must answer yes or no.
                    builder.setCancelable(false);

                    builder.setPositiveButton(R.string.message_yes, (dialogInterface, i) -> {
                        ASRouterWirelessV2Frag.setMloEnabled(fragment, false);
                        ASRouterWirelessV2Frag.getWifi7Switch(fragment).setChecked(false);
                        ASRouterWirelessV2Frag.setSmartConnectBand(fragment, rb);
                        ASRouterWirelessV2Frag.applySmartConnectV2(fragment);
                        ASRouterWirelessV2Frag.triggerRefreshUi(fragment);
                    });
                    // No only closes the dialog; the chosen mask is dropped and nothing is
                    // applied.
                    builder.setNegativeButton(R.string.message_no, null);
                    builder.show();
                    // Returning skips the apply steps below; the yes button performs them itself.
                    return;
                }
                // Without MLO in play, one missing band settles the check, so the rest of the list
                // is not examined.
                break;
            }
        }
        ASRouterWirelessV2Frag.setSmartConnectBand(fragment, rb);
        ASRouterWirelessV2Frag.applySmartConnectV2(fragment);
        ASRouterWirelessV2Frag.triggerRefreshUi(fragment);
    }
}
