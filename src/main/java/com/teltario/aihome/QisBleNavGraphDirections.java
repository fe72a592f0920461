/*
 * Builds the navigation directions for the action_to_qisBle action; the action takes no arguments,
 * so the static factory returns an ActionOnlyNavDirections holding only the action id.
 */
package com.teltario.aihome;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class QisBleNavGraphDirections {
  @NonNull
  public static NavDirections actionToQisBle() {
    return new ActionOnlyNavDirections(R.id.action_to_qisBle);
  }
}
