package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;
import com.teltario.aihome.R;

/**
 * Factory for the navigation actions that leave BLEConnectingFragment2.
 */
public class BLEConnectingFragment2Directions {
  private BLEConnectingFragment2Directions() {
  }

  @NonNull
  public static NavDirections actionBLEConnectingFragment2ToWanDetectFragment() {
    return new ActionOnlyNavDirections(R.id.action_BLEConnectingFragment2_to_WanDetectFragment);
  }

  @NonNull
  public static NavDirections actionGlobalErrorHandleFragment() {
    return QisBleNavGraphDirections.actionToQisBle();
  }
}
