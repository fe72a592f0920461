/*
 * Holds the navigation arguments for the Bluetooth explanation screen: one required boolean, kept
 * in a raw HashMap under the key "hasBluetooth". Instances come from a Bundle or a
 * SavedStateHandle, where a missing key throws IllegalArgumentException, or from the Builder,
 * whose constructors always set the key. toBundle and toSavedStateHandle write the value back
 * under the same key, so a round trip gives an equal object. equals, hashCode and toString all
 * read the value through getHasBluetooth.
 */
package com.valvibex.aiwizard.newble;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class WiredBluetoothExplanationFragmentArgs implements NavArgs {
    /**
     * Raw map keyed by argument name; values are autoboxed Booleans that the getters unbox by
     * casting.
     */
    private final HashMap arguments = new HashMap();

    private WiredBluetoothExplanationFragmentArgs() {
    }

    /**
     * Copies the builder's map, so later setter calls on that builder don't change an instance
     * that has already been built.
     */
    private WiredBluetoothExplanationFragmentArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static WiredBluetoothExplanationFragmentArgs fromBundle(@NonNull Bundle bundle) {
        WiredBluetoothExplanationFragmentArgs __result = new WiredBluetoothExplanationFragmentArgs();
        bundle.setClassLoader(WiredBluetoothExplanationFragmentArgs.class.getClassLoader());
        // The argument has no default, so a missing key is an error rather than false. For
        // example, a bundle built without the key throws here, and that makes the fragment's
        // onViewCreated throw.
        if (bundle.containsKey("hasBluetooth")) {
            boolean hasBluetooth = bundle.getBoolean("hasBluetooth");
            __result.arguments.put("hasBluetooth", hasBluetooth);
        } else {
            throw new IllegalArgumentException("Required argument \"hasBluetooth\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static WiredBluetoothExplanationFragmentArgs fromSavedStateHandle(
            @NonNull SavedStateHandle savedStateHandle) {
        WiredBluetoothExplanationFragmentArgs __result = new WiredBluetoothExplanationFragmentArgs();
        if (savedStateHandle.contains("hasBluetooth")) {
            // The contains check guards against a missing key, but a key stored with a null value
            // would throw NullPointerException when unboxed here.
            boolean hasBluetooth = savedStateHandle.get("hasBluetooth");
            __result.arguments.put("hasBluetooth", hasBluetooth);
        } else {
            throw new IllegalArgumentException("Required argument \"hasBluetooth\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public boolean getHasBluetooth() {
        // Every construction path either stores the key or throws, so the cast always unboxes a
        // stored Boolean. For example, fromBundle given hasBluetooth=true makes this return true.
        return (boolean) arguments.get("hasBluetooth");
    }

    @NonNull
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        // Each instance built by this class holds the key, so this branch always runs and the
        // value is always written.
        if (arguments.containsKey("hasBluetooth")) {
            boolean hasBluetooth = (boolean) arguments.get("hasBluetooth");
            __result.putBoolean("hasBluetooth", hasBluetooth);
        }
        return __result;
    }

    @NonNull
    public SavedStateHandle toSavedStateHandle() {
        SavedStateHandle __result = new SavedStateHandle();
        if (arguments.containsKey("hasBluetooth")) {
            boolean hasBluetooth = (boolean) arguments.get("hasBluetooth");
            __result.set("hasBluetooth", hasBluetooth);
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
        WiredBluetoothExplanationFragmentArgs that = (WiredBluetoothExplanationFragmentArgs) object;
        // Compares key presence before values, so two instances differ when only one of them holds
        // the key.
        if (arguments.containsKey("hasBluetooth") != that.arguments.containsKey("hasBluetooth")) {
            return false;
        }
        return getHasBluetooth() == that.getHasBluetooth();
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Gives 31*1+0 = 31 for false and 31*1+1 = 32 for true, so equal instances hash equally.
        result = 31 * result + (getHasBluetooth() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "WiredBluetoothExplanationFragmentArgs{"
                + "hasBluetooth=" + getHasBluetooth()
                + "}";
    }

    /**
     * Starts either from an explicit value or from a copy of an existing instance's map. build
     * copies the map again, so one builder can produce several independent instances.
     */
    public static final class Builder {
        private final HashMap arguments = new HashMap();

        public Builder(boolean hasBluetooth) {
            this.arguments.put("hasBluetooth", hasBluetooth);
        }

        public Builder(@NonNull WiredBluetoothExplanationFragmentArgs original) {
            this.arguments.putAll(original.arguments);
        }

        @NonNull
        public WiredBluetoothExplanationFragmentArgs build() {
            WiredBluetoothExplanationFragmentArgs result = new WiredBluetoothExplanationFragmentArgs(arguments);
            return result;
        }

        @NonNull
        public Builder setHasBluetooth(boolean hasBluetooth) {
            this.arguments.put("hasBluetooth", hasBluetooth);
            return this;
        }

        @SuppressWarnings("unchecked")
        public boolean getHasBluetooth() {
            return (boolean) arguments.get("hasBluetooth");
        }
    }
}
