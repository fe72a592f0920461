/*
 * Provides the global error-handle action, delegating to QisBleNavGraphDirections.actionToQisBle
 * for the shared graph route.
 */
package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;

public class WiredIPConflictFragmentDirections {
    private WiredIPConflictFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionGlobalErrorHandleFragment() {
        return QisBleNavGraphDirections.actionToQisBle();
    }
}
