/*
 * Typed wrapper for this screen's one navigation argument, the int permissionType, kept boxed in a
 * map under that key. fromBundle and fromSavedStateHandle require the key and throw
 * IllegalArgumentException when it is absent. toBundle and toSavedStateHandle write it back only
 * if present. The Builder creates or copies instances, and equals, hashCode and toString all read
 * the same single entry.
 */
package com.valvibex.aiwizard.newble;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class WiredPermissionExplanationFragmentArgs implements NavArgs {
  /**
   * Raw map keyed by argument name. Its values are boxed Integers that the getters unbox through
   * their casts.
   */
  private final HashMap arguments = new HashMap();

  private WiredPermissionExplanationFragmentArgs() {
  }

  private WiredPermissionExplanationFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static WiredPermissionExplanationFragmentArgs fromBundle(@NonNull Bundle bundle) {
    WiredPermissionExplanationFragmentArgs __result = new WiredPermissionExplanationFragmentArgs();
    // Setting the class loader before reading lets the bundle unparcel its values with this app's
    // classes.
    bundle.setClassLoader(WiredPermissionExplanationFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("permissionType")) {
      int permissionType;
      permissionType = bundle.getInt("permissionType");
      __result.arguments.put("permissionType", permissionType);
    } else {
      throw new IllegalArgumentException("Required argument \"permissionType\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static WiredPermissionExplanationFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    WiredPermissionExplanationFragmentArgs __result = new WiredPermissionExplanationFragmentArgs();
    if (savedStateHandle.contains("permissionType")) {
      int permissionType;
      permissionType = savedStateHandle.<Integer>get("permissionType");
      __result.arguments.put("permissionType", permissionType);
    } else {
      throw new IllegalArgumentException("Required argument \"permissionType\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public int getPermissionType() {
    // Unboxes the stored Integer. With the key absent, the null would fail the cast with a
    // NullPointerException.
    return (int) arguments.get("permissionType");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("permissionType")) {
      int permissionType = (int) arguments.get("permissionType");
      __result.putInt("permissionType", permissionType);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("permissionType")) {
      int permissionType = (int) arguments.get("permissionType");
      __result.set("permissionType", permissionType);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    WiredPermissionExplanationFragmentArgs that = (WiredPermissionExplanationFragmentArgs) object;
    // Two instances are equal only when both have the key, or both lack it, and the values match.
    // The value comparison unboxes, so both must hold the key.
    if (arguments.containsKey("permissionType") != that.arguments.containsKey("permissionType")) {
      return false;
    }
    if (getPermissionType() != that.getPermissionType()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Only the one value feeds the hash: permissionType 2 gives 31 * 1 + 2 = 33.
    result = 31 * result + getPermissionType();
    return result;
  }

  @Override
  public String toString() {
    return "WiredPermissionExplanationFragmentArgs{"
        + "permissionType=" + getPermissionType()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(@NonNull WiredPermissionExplanationFragmentArgs original) {
      // Copies the entries, so later setters on this Builder leave original unchanged.
      this.arguments.putAll(original.arguments);
    }

    public Builder(int permissionType) {
      this.arguments.put("permissionType", permissionType);
    }

    @NonNull
    public WiredPermissionExplanationFragmentArgs build() {
      // The private constructor copies the map, so further Builder changes do not reach an
      // instance already built.
      WiredPermissionExplanationFragmentArgs result = new WiredPermissionExplanationFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setPermissionType(int permissionType) {
      this.arguments.put("permissionType", permissionType);
      return this;
    }

    public int getPermissionType() {
      return (int) arguments.get("permissionType");
    }
  }
}
