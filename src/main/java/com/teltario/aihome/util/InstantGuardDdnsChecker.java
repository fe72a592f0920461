/*
 * DDNS step of the Instant Guard prerequisite chain. It passes when DDNS is enabled with a valid
 * hostname; otherwise it opens the DDNS enable dialog and fails. InstantGuardDdnsCallback reads
 * the device and activity fields to run the chain again after the dialog.
 */
package com.teltario.aihome.util;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.dialog.EnableDDNSConfigDialog;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;

class InstantGuardDdnsChecker extends IGFeature.SettingsChecker {

    final ASDevice device;
    final FragmentActivity activity;

    InstantGuardDdnsChecker(ASDevice device, FragmentActivity activity) {
        this.device = device;
        this.activity = activity;
    }

    @Override
    public boolean check() {
        boolean result;
        // Requires ddnsEnable to equal "1", ignoring case, and routerDdnsHostname to be a valid
        // web URL by ASStringTool. A null ddnsEnable throws here.
        boolean isDdnsOkay = device.ddnsEnable.equalsIgnoreCase("1")
                && ASStringTool.isValidWebUrl(device.routerDdnsHostname);

        Log.d("AiHome", "InstantGuardWelcomeFragment - routerDdnsJsonString : " + device.routerDdnsJsonString);
        Log.d("AiHome", "InstantGuardWelcomeFragment - routerDdnsHostname : " + device.routerDdnsHostname);
        Log.d("AiHome", "InstantGuardWelcomeFragment - ddnsOK OK : " + isDdnsOkay);

        if (isDdnsOkay) {
            result = true;
        } else {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // Any dialog already shown under the same tag is removed in the same transaction, so
            // only one copy is on screen.
            final Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("enable_ddns_config_fragment_tag");
            if (prev != null) {
                ft.remove(prev);
            }
            // The back stack entry has no name, and Back undoes the whole transaction.
            ft.addToBackStack(null);

            EnableDDNSConfigDialog ddnsConfigEnableDialog = EnableDDNSConfigDialog.newInstance(1);
            ddnsConfigEnableDialog.setCallback(new InstantGuardDdnsCallback(this));
            ddnsConfigEnableDialog.show(ft, "enable_ddns_config_fragment_tag");

            result = false;
        }

        if (result && getNext() != null) {
            result = getNext().check();
        }

        return result;
    }
}
