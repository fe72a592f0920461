package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;
import com.teltario.aihome.R;

/**
 * Navigation actions out of the wan-detect destination. Each returns argument-free directions; the
 * error-handle action delegates to the nav graph's global action.
 */
public class WiredWanDetectFragmentDirections {
  private WiredWanDetectFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalErrorHandleFragment() {
    // This is the graph-level action, not one defined for this destination.
    return QisBleNavGraphDirections.actionToQisBle();
  }

  @NonNull
  public static NavDirections actionWanDetectFragmentToManualSetupListFragment() {
    return new ActionOnlyNavDirections(R.id.action_WanDetectFragment_to_ManualSetupListFragment);
  }

  @NonNull
  public static NavDirections actionWanDetectFragmentToWiredIPConflictFragment() {
    return new ActionOnlyNavDirections(R.id.action_WanDetectFragment_to_WiredIPConflictFragment);
  }

  @NonNull
  public static NavDirections actionWanDetectFragmentToWiredIPTVOptionFragment() {
    return new ActionOnlyNavDirections(R.id.action_WanDetectFragment_to_WiredIPTVOptionFragment);
  }

  @NonNull
  public static NavDirections actionWanDetectFragmentToWiredPPPoESetupFragment() {
    return new ActionOnlyNavDirections(R.id.action_WanDetectFragment_to_WiredPPPoESetupFragment);
  }

  @NonNull
  public static NavDirections actionWanDetectFragmentToWiredStaticIPSetupFragment() {
    return new ActionOnlyNavDirections(R.id.action_WanDetectFragment_to_WiredStaticIPSetupFragment);
  }

  @NonNull
  public static NavDirections actionWanDetectFragmentToWiredStaticIPSetupFragment2() {
    return new ActionOnlyNavDirections(R.id.action_WanDetectFragment_to_WiredStaticIPSetupFragment2);
  }

  @NonNull
  public static NavDirections actionWanDetectFragmentToWiredWanApplyFragment() {
    return new ActionOnlyNavDirections(R.id.action_WanDetectFragment_to_WiredWanApplyFragment);
  }
}
