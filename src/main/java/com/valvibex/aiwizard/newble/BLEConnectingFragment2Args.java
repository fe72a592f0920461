/*
 * Wraps a single required, non-null String navigation argument, modelName, and converts it between
 * a Bundle, a SavedStateHandle and typed access. fromBundle and fromSavedStateHandle throw
 * IllegalArgumentException when the key is missing or null, while toBundle and toSavedStateHandle
 * write it back under the same key. The Builder either copies an existing instance or starts from
 * a model name, and build hands its map to the private constructor. Values live in an untyped
 * HashMap keyed by argument name, so each getter casts on the way out.
 */
package com.valvibex.aiwizard.newble;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class BLEConnectingFragment2Args implements NavArgs {
  /**
   * Every public way to obtain an instance (both factories, or either Builder constructor followed
   * by build) puts modelName into this map, so getModelName does not return null for such
   * instances.
   */
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private BLEConnectingFragment2Args() {
  }

  @SuppressWarnings("unchecked")
  private BLEConnectingFragment2Args(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static BLEConnectingFragment2Args fromBundle(@NonNull Bundle bundle) {
    BLEConnectingFragment2Args __result = new BLEConnectingFragment2Args();
    // Sets the class loader before the first read so the Bundle unparcels its contents with this
    // class's loader.
    bundle.setClassLoader(BLEConnectingFragment2Args.class.getClassLoader());
    // A missing key and a key holding null fail with different messages, which shows which of the
    // two cases occurred.
    if (bundle.containsKey("modelName")) {
      String modelName;
      modelName = bundle.getString("modelName");
      if (modelName == null) {
        throw new IllegalArgumentException("Argument \"modelName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("modelName", modelName);
    } else {
      throw new IllegalArgumentException("Required argument \"modelName\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static BLEConnectingFragment2Args fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    BLEConnectingFragment2Args __result = new BLEConnectingFragment2Args();
    if (savedStateHandle.contains("modelName")) {
      String modelName;
      modelName = savedStateHandle.get("modelName");
      if (modelName == null) {
        throw new IllegalArgumentException("Argument \"modelName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("modelName", modelName);
    } else {
      throw new IllegalArgumentException("Required argument \"modelName\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getModelName() {
    return (String) arguments.get("modelName");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("modelName")) {
      String modelName = (String) arguments.get("modelName");
      __result.putString("modelName", modelName);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("modelName")) {
      String modelName = (String) arguments.get("modelName");
      __result.set("modelName", modelName);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    BLEConnectingFragment2Args that = (BLEConnectingFragment2Args) object;
    // Presence is compared before value, so an instance holding the key with a null value differs
    // from one lacking the key, although both return null from getModelName.
    if (arguments.containsKey("modelName") != that.arguments.containsKey("modelName")) {
      return false;
    }
    if (getModelName() != null ? !getModelName().equals(that.getModelName()) : that.getModelName() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // With modelName null the hash is 31 * 1 + 0 = 31; otherwise it is 31 plus the String's hash,
    // which keeps it consistent with equals.
    result = 31 * result + (getModelName() != null ? getModelName().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "BLEConnectingFragment2Args{"
        + "modelName=" + getModelName()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(@NonNull BLEConnectingFragment2Args original) {
      // Copies entries into the builder's own map, so setModelName on the builder leaves original
      // unchanged.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String modelName) {
      if (modelName == null) {
        throw new IllegalArgumentException("Argument \"modelName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("modelName", modelName);
    }

    @NonNull
    public BLEConnectingFragment2Args build() {
      // The private constructor copies the map with putAll, so changing the builder after build
      // does not alter the returned instance.
      BLEConnectingFragment2Args result = new BLEConnectingFragment2Args(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setModelName(@NonNull String modelName) {
      if (modelName == null) {
        throw new IllegalArgumentException("Argument \"modelName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("modelName", modelName);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getModelName() {
      return (String) arguments.get("modelName");
    }
  }
}
