package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;
import com.teltario.aihome.R;

/**
 * Navigation actions from the PPPoE setup screen. The global error action delegates to the
 * graph-level QisBleNavGraphDirections.
 */
public class WiredPPPoESetupFragmentDirections {
  private WiredPPPoESetupFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalErrorHandleFragment() {
    return QisBleNavGraphDirections.actionToQisBle();
  }

  @NonNull
  public static NavDirections actionWiredPPPoESetupFragmentToWiredIPTVOptionFragment() {
    return new ActionOnlyNavDirections(R.id.action_WiredPPPoESetupFragment_to_WiredIPTVOptionFragment);
  }

  @NonNull
  public static NavDirections actionWiredPPPoESetupFragmentToWiredWanApplyFragment() {
    return new ActionOnlyNavDirections(R.id.action_WiredPPPoESetupFragment_to_WiredWanApplyFragment);
  }
}
