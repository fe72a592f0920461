package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;

/**
 * Only the global error-handle action, resolved through the QisBle graph directions.
 */
public class WiredIPTVProfileListFragmentDirections {
    private WiredIPTVProfileListFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionGlobalErrorHandleFragment() {
        return QisBleNavGraphDirections.actionToQisBle();
    }
}
