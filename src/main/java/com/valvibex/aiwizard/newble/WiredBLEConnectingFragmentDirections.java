/*
 * Holds the navigation directions for the BLE connecting page. Static factories return
 * NavDirections objects, each holding an action ID and, for two of the actions, a single argument.
 * The argument classes keep their value in a HashMap keyed by argument name, copy it into a Bundle
 * in getArguments for the destination, and count two objects as equal when the argument, its value
 * and the action ID all match.
 */
package com.valvibex.aiwizard.newble;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;
import com.teltario.aihome.R;

import java.util.HashMap;

public class WiredBLEConnectingFragmentDirections {
  private WiredBLEConnectingFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionBLEConnectingFragmentToWiredLocationExplanationFragment() {
    return new ActionOnlyNavDirections(R.id.action_BLEConnectingFragment_to_wiredLocationExplanationFragment);
  }

  @NonNull
  public static ActionConnectingToBleExplanation actionConnectingToBleExplanation(
      boolean hasBluetooth) {
    return new ActionConnectingToBleExplanation(hasBluetooth);
  }

  @NonNull
  public static NavDirections actionBLEConnectingFragmentToWanDetectFragment() {
    return new ActionOnlyNavDirections(R.id.action_BLEConnectingFragment_to_wanDetectFragment);
  }

  @NonNull
  public static ActionBLEConnectingFragmentToPermissionExplanationFragment actionBLEConnectingFragmentToPermissionExplanationFragment(
      int permissionType) {
    return new ActionBLEConnectingFragmentToPermissionExplanationFragment(permissionType);
  }

  @NonNull
  public static NavDirections actionGlobalErrorHandleFragment() {
    // The global error action is delegated to the directions of the graph.
    return QisBleNavGraphDirections.actionToQisBle();
  }

  public static class ActionConnectingToBleExplanation implements NavDirections {
    /**
     * Raw map holding boxed values; the constructor always puts the key, so later reads can cast
     * and unbox it.
     */
    private final HashMap arguments = new HashMap();

    private ActionConnectingToBleExplanation(boolean hasBluetooth) {
      arguments.put("hasBluetooth", hasBluetooth);
    }

    @NonNull
    public ActionConnectingToBleExplanation setHasBluetooth(boolean hasBluetooth) {
      arguments.put("hasBluetooth", hasBluetooth);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The Bundle key must match the argument name declared for the destination.
      if (arguments.containsKey("hasBluetooth")) {
        boolean hasBluetooth = (boolean) arguments.get("hasBluetooth");
        __result.putBoolean("hasBluetooth", hasBluetooth);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_connecting_to_BLEExplanation;
    }

    public boolean getHasBluetooth() {
      return (boolean) arguments.get("hasBluetooth");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionConnectingToBleExplanation that = (ActionConnectingToBleExplanation) object;
      if (arguments.containsKey("hasBluetooth") != that.arguments.containsKey("hasBluetooth")) {
        return false;
      }
      if (getHasBluetooth() != that.getHasBluetooth()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Example: when hasBluetooth is true, result is 31*1+1 = 32, then 32*31 plus the action ID.
      result = 31 * result + (getHasBluetooth() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionConnectingToBleExplanation(actionId=" + getActionId() + "){"
          + "hasBluetooth=" + getHasBluetooth()
          + "}";
    }
  }

  public static class ActionBLEConnectingFragmentToPermissionExplanationFragment implements NavDirections {
    /**
     * Same storage scheme as the class above, with one int argument in place of the boolean.
     */
    private final HashMap arguments = new HashMap();

    private ActionBLEConnectingFragmentToPermissionExplanationFragment(int permissionType) {
      arguments.put("permissionType", permissionType);
    }

    @NonNull
    public ActionBLEConnectingFragmentToPermissionExplanationFragment setPermissionType(
        int permissionType) {
      arguments.put("permissionType", permissionType);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("permissionType")) {
        // The boxed Integer is unboxed and stored under "permissionType" for the permission
        // explanation page.
        int permissionType = (int) arguments.get("permissionType");
        __result.putInt("permissionType", permissionType);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_BLEConnectingFragment_to_permissionExplanationFragment;
    }

    public int getPermissionType() {
      return (int) arguments.get("permissionType");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionBLEConnectingFragmentToPermissionExplanationFragment that = (ActionBLEConnectingFragmentToPermissionExplanationFragment) object;
      if (arguments.containsKey("permissionType") != that.arguments.containsKey("permissionType")) {
        return false;
      }
      if (getPermissionType() != that.getPermissionType()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Example: when permissionType is 2, result is 31*1+2 = 33, then 33*31 = 1023 plus the
      // action ID.
      result = 31 * result + getPermissionType();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionBLEConnectingFragmentToPermissionExplanationFragment(actionId=" + getActionId() + "){"
          + "permissionType=" + getPermissionType()
          + "}";
    }
  }
}
