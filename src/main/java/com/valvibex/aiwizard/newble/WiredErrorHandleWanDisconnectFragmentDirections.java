/*
 * Supplies the global error-handle navigation action, which resolves to the graph-level action
 * from QisBleNavGraphDirections.actionToQisBle.
 */
package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;

public class WiredErrorHandleWanDisconnectFragmentDirections {
    private WiredErrorHandleWanDisconnectFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionGlobalErrorHandleFragment() {
        return QisBleNavGraphDirections.actionToQisBle();
    }
}
