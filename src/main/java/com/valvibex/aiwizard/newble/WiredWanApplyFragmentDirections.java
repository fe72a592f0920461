/*
 * Offers static factories for navigation actions from the wired WAN apply screen, and the private
 * constructor prevents instances. Two factories build ActionOnlyNavDirections from action IDs and
 * carry no arguments. actionGlobalErrorHandleFragment instead returns the graph-level
 * QisBleNavGraphDirections.actionToQisBle result.
 */
package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;
import com.teltario.aihome.R;

public class WiredWanApplyFragmentDirections {
  private WiredWanApplyFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalErrorHandleFragment() {
    return QisBleNavGraphDirections.actionToQisBle();
  }

  @NonNull
  public static NavDirections actionWiredWanApplyFragmentToApplySettingsFragment() {
    return new ActionOnlyNavDirections(R.id.action_WiredWanApplyFragment_to_ApplySettingsFragment);
  }

  @NonNull
  public static NavDirections actionWiredWanApplyFragmentToWiredErrorHandleWanDisconnectFragment(
      ) {
    return new ActionOnlyNavDirections(R.id.action_WiredWanApplyFragment_to_WiredErrorHandleWanDisconnectFragment);
  }
}
