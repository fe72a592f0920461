/*
 * Builds the navigation actions that leave the QR-code scan screen, each as NavDirections holding
 * only an action ID and no arguments.
 */
package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;
import com.teltario.aihome.R;

public class WiredQRCodeScanFragmentDirections {
  /**
   * Private, so the class is used only through its static factories.
   */
  private WiredQRCodeScanFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionQRCodeScanFragmentToBLEConnectingFragment(
      ) {
    return new ActionOnlyNavDirections(R.id.action_QRCodeScanFragment_to_BLEConnectingFragment);
  }

  @NonNull
  public static NavDirections actionQRCodeScanFragmentToCameraExplanationFragment(
      ) {
    return new ActionOnlyNavDirections(R.id.action_QRCodeScanFragment_to_cameraExplanationFragment);
  }

  /**
   * Reuses the graph-level action instead of an action ID of its own.
   */
  @NonNull
  public static NavDirections actionGlobalErrorHandleFragment() {
    return QisBleNavGraphDirections.actionToQisBle();
  }
}
