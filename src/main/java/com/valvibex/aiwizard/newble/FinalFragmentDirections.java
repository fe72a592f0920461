/*
 * Gives this screen's navigation action by reusing the nav graph's global action.
 */
package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;

public class FinalFragmentDirections {
  private FinalFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalErrorHandleFragment() {
    // Returns the nav graph's action to the QIS BLE destination, whatever the method name
    // suggests.
    return QisBleNavGraphDirections.actionToQisBle();
  }
}
