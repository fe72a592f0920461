/*
 * Builds argument-free NavDirections for the two exits from the QR-code guide screen, to scanning
 * or to the BLE scan list, plus the shared error route.
 */
package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;
import com.teltario.aihome.R;

public class WiredQRCodeWelcomeFragmentDirections {
  /**
   * Private, so the class is used only through its static factories.
   */
  private WiredQRCodeWelcomeFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionQRCodeWelcomeFragmentToQRCodeScanFragment(
      ) {
    // Same action ID the guide fragment passes to navigate directly.
    return new ActionOnlyNavDirections(R.id.action_QRCodeWelcomeFragment_to_QRCodeScanFragment);
  }

  @NonNull
  public static NavDirections actionQRCodeWelcomeFragmentToBLEScanListFragment(
      ) {
    return new ActionOnlyNavDirections(R.id.action_QRCodeWelcomeFragment_to_BLEScanListFragment);
  }

  /**
   * Reuses the graph-level action instead of an action ID of its own.
   */
  @NonNull
  public static NavDirections actionGlobalErrorHandleFragment() {
    return QisBleNavGraphDirections.actionToQisBle();
  }
}
