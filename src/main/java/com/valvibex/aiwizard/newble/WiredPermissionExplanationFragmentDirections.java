/*
 * Navigation directions out of the permission explanation screen. The global error action
 * delegates to QisBleNavGraphDirections.actionToQisBle. The QR-code welcome action is an
 * argument-free ActionOnlyNavDirections on a fixed id.
 */
package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;

public class WiredPermissionExplanationFragmentDirections {
  private WiredPermissionExplanationFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalErrorHandleFragment() {
    return QisBleNavGraphDirections.actionToQisBle();
  }

  @NonNull
  public static NavDirections actionPermissionExplanationFragmentToQRCodeWelcomeFragment() {
    return new ActionOnlyNavDirections(2131361912);
  }
}
