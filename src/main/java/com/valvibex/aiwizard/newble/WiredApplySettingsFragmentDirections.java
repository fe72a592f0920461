package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;
import com.teltario.aihome.R;

/**
 * Static factories only; the private constructor blocks instances.
 */
public class WiredApplySettingsFragmentDirections {
  private WiredApplySettingsFragmentDirections() {
  }

  /**
   * Wraps the action ID with no arguments.
   */
  @NonNull
  public static NavDirections actionApplySettingsFragmentToFinalFragment() {
    return new ActionOnlyNavDirections(R.id.action_ApplySettingsFragment_to_FinalFragment);
  }

  /**
   * Delegates to the nav graph's shared actionToQisBle directions.
   */
  @NonNull
  public static NavDirections actionGlobalErrorHandleFragment() {
    return QisBleNavGraphDirections.actionToQisBle();
  }
}
