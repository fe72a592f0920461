/*
 * Provides the navigation directions that lead out of the camera explanation screen. One is a
 * fixed action to the QR code welcome destination that carries no arguments; the other is the
 * graph-wide action taken from the graph-level directions class.
 */
package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;
import com.teltario.aihome.R;

public class WiredCameraExplanationFragmentDirections {
    private WiredCameraExplanationFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionCameraExplanationFragmentToQRCodeWelcomeFragment() {
        // ActionOnlyNavDirections carries only the action id and an empty argument bundle,
        // matching the literal id the fragment passes to navigate.
        return new ActionOnlyNavDirections(R.id.action_CameraExplanationFragment_to_QRCodeWelcomeFragment);
    }

    @NonNull
    public static NavDirections actionGlobalErrorHandleFragment() {
        return QisBleNavGraphDirections.actionToQisBle();
    }
}
