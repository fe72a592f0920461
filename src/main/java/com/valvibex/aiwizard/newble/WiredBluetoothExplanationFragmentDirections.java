/*
 * Exposes the graph-wide action from the Bluetooth explanation screen by delegating to the
 * graph-level directions class and returning its actionToQisBle directions.
 */
package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;

public class WiredBluetoothExplanationFragmentDirections {
    private WiredBluetoothExplanationFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionGlobalErrorHandleFragment() {
        return QisBleNavGraphDirections.actionToQisBle();
    }
}
