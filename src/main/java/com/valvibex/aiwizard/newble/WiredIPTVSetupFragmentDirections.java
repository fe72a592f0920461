/*
 * Static factories for the navigation directions that leave the IPTV setup screen. Each returns
 * argument-free NavDirections, and the private constructor stops the holder from being
 * instantiated.
 */
package com.valvibex.aiwizard.newble;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;
import com.teltario.aihome.R;

public class WiredIPTVSetupFragmentDirections {
  private WiredIPTVSetupFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalErrorHandleFragment() {
    // Delegates to the graph-level directions instead of building an action id here.
    return QisBleNavGraphDirections.actionToQisBle();
  }

  @NonNull
  public static NavDirections actionWiredIPTVSetupFragmentToApplySettingsFragment() {
    return new ActionOnlyNavDirections(R.id.enter_apply_settings_fragment);
  }

  @NonNull
  public static NavDirections actionWiredIPTVSetupFragmentToWiredIPTVProfileListFragment() {
    return new ActionOnlyNavDirections(R.id.enter_iptv_list_fragment);
  }
}
