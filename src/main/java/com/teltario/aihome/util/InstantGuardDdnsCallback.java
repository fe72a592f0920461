/*
 * Handles the result of the DDNS enable dialog for InstantGuardDdnsChecker. On success it runs the
 * full prerequisite chain again from its first step and opens Instant Guard only if every step
 * passes. On failure it shows a short toast.
 */
package com.teltario.aihome.util;

import android.widget.Toast;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.EnableDDNSConfigDialog;

class InstantGuardDdnsCallback implements EnableDDNSConfigDialog.Callback {
    final InstantGuardDdnsChecker checker;

    InstantGuardDdnsCallback(InstantGuardDdnsChecker checker) {
        this.checker = checker;
    }

    /**
     * Cancelling leaves the chain stopped, and nothing runs again.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onResult(boolean isSuccess) {
        if (isSuccess) {
            if(IGFeature.checkInstantGuardPrerequisites(checker.activity, checker.device)){
                IGFeature.openInstantGuard(checker.activity, checker.device);
            }
        } else {
            Toast.makeText(checker.activity, R.string.enable_ddns_fail_StringID, Toast.LENGTH_SHORT).show();
        }
    }
}
