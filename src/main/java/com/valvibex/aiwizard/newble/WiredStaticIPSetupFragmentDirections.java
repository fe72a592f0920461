/*
 * Builds argument-free NavDirections for leaving the static IP setup screen, either to the IPTV
 * option step or straight to WAN apply, plus the shared error route.
 */
package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;
import com.teltario.aihome.R;

public class WiredStaticIPSetupFragmentDirections {
  /**
   * Private, so the class is used only through its static factories.
   */
  private WiredStaticIPSetupFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionWiredStaticIPSetupFragmentToWiredIPTVOptionFragment(
      ) {
    return new ActionOnlyNavDirections(R.id.action_wiredStaticIPSetupFragment_to_wiredIPTVOptionFragment);
  }

  @NonNull
  public static NavDirections actionWiredStaticIPSetupFragmentToWiredWanApplyFragment(
      ) {
    return new ActionOnlyNavDirections(R.id.action_wiredStaticIPSetupFragment_to_wiredWanApplyFragment);
  }

  /**
   * Reuses the graph-level action instead of an action ID of its own.
   */
  @NonNull
  public static NavDirections actionGlobalErrorHandleFragment() {
    return QisBleNavGraphDirections.actionToQisBle();
  }
}
