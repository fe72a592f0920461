/*
 * Builds NavDirections for the two local actions of the IPTV option screen, to IPTV setup and to
 * WAN apply, plus the global error-handle action delegated to QisBleNavGraphDirections.
 */
package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;
import com.teltario.aihome.R;

public class WiredIPTVOptionFragmentDirections {
    private WiredIPTVOptionFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionWiredIPTVOptionFragmentToWiredIPTVSetupFragment() {
        // ActionOnlyNavDirections carries just the action ID and no arguments.
        return new ActionOnlyNavDirections(R.id.action_wiredIPTVOptionFragment_to_wiredIPTVSetupFragment);
    }

    @NonNull
    public static NavDirections actionWiredIPTVOptionFragmentToWiredWanApplyFragment() {
        return new ActionOnlyNavDirections(R.id.action_wiredIPTVOptionFragment_to_wiredWanApplyFragment);
    }

    @NonNull
    public static NavDirections actionGlobalErrorHandleFragment() {
        return QisBleNavGraphDirections.actionToQisBle();
    }
}
