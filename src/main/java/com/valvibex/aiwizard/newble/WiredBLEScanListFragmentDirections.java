package com.valvibex.aiwizard.newble;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.teltario.aihome.QisBleNavGraphDirections;
import com.teltario.aihome.R;

import java.util.HashMap;

/**
 * Holds the navigation actions that leave the BLE scan list. The constructor is private, so only
 * the static factories are used. Each action keeps its arguments in a map, keyed by the names the
 * destination reads back.
 */
public class WiredBLEScanListFragmentDirections {
    private WiredBLEScanListFragmentDirections() {
    }

    @NonNull
    public static ActionBLEScanListFragmentToBLEConnectingFragment2 actionBLEScanListFragmentToBLEConnectingFragment2(
            @NonNull String modelName) {
        return new ActionBLEScanListFragmentToBLEConnectingFragment2(modelName);
    }

    @NonNull
    public static NavDirections actionGlobalErrorHandleFragment() {
        // Delegates to the graph-level action in QisBleNavGraphDirections, so the id and arguments
        // come from that action, not from a local one.
        return QisBleNavGraphDirections.actionToQisBle();
    }

    @NonNull
    public static ActionBLEScanListFragmentToBluetoothExplanationFragment actionBLEScanListFragmentToBluetoothExplanationFragment(
            boolean hasBLE) {
        return new ActionBLEScanListFragmentToBluetoothExplanationFragment(hasBLE);
    }

    @NonNull
    public static ActionBLEScanListFragmentToPermissionExplanationFragment actionBLEScanListFragmentToPermissionExplanationFragment(
            int permissionType) {
        return new ActionBLEScanListFragmentToPermissionExplanationFragment(permissionType);
    }

    @NonNull
    public static NavDirections actionBLEScanListFragmentToWiredLocationExplanationFragment() {
        // This action takes no arguments, so its argument bundle is empty.
        return new ActionOnlyNavDirections(R.id.action_BLEScanListFragment_to_WiredLocationExplanationFragment);
    }

    public static class ActionBLEScanListFragmentToBLEConnectingFragment2 implements NavDirections {
        /**
         * The map is raw, so values are stored boxed and cast back on read. Each key must always
         * hold the type its getter casts to.
         */
        private final HashMap arguments = new HashMap();

        private ActionBLEScanListFragmentToBLEConnectingFragment2(@NonNull String modelName) {
            // @NonNull is only an annotation, so null is rejected here at run time. After this,
            // getModelName never returns null for a built action.
            if (modelName == null) {
                throw new IllegalArgumentException("Argument \"modelName\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("modelName", modelName);
        }

        @NonNull
        public ActionBLEScanListFragmentToBLEConnectingFragment2 setModelName(@NonNull String modelName) {
            if (modelName == null) {
                throw new IllegalArgumentException("Argument \"modelName\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("modelName", modelName);
            return this;
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // The constructor always sets this key, so the guard always passes. The bundle key
            // must match the name the destination reads.
            if (arguments.containsKey("modelName")) {
                String modelName = (String) arguments.get("modelName");
                __result.putString("modelName", modelName);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_BLEScanListFragment_to_BLEConnectingFragment2;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getModelName() {
            return (String) arguments.get("modelName");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionBLEScanListFragmentToBLEConnectingFragment2 that = (ActionBLEScanListFragmentToBLEConnectingFragment2) object;
            // Two actions are equal when key presence, model name and action id all match.
            if (arguments.containsKey("modelName") != that.arguments.containsKey("modelName")) {
                return false;
            }
            if (getModelName() != null ? !getModelName().equals(that.getModelName()) : that.getModelName() != null) {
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
            // Mixes the same fields that equals compares, so equal actions hash alike.
            result = 31 * result + (getModelName() != null ? getModelName().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionBLEScanListFragmentToBLEConnectingFragment2(actionId=" + getActionId() + "){"
                    + "modelName=" + getModelName()
                    + "}";
        }
    }

    public static class ActionBLEScanListFragmentToBluetoothExplanationFragment implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionBLEScanListFragmentToBluetoothExplanationFragment(boolean hasBLE) {
            // The value is stored under "hasBluetooth", not under the parameter name hasBLE. The
            // destination reads "hasBluetooth", so the two names must stay in step.
            this.arguments.put("hasBluetooth", hasBLE);
        }

        @NonNull
        public ActionBLEScanListFragmentToBluetoothExplanationFragment setHasBluetooth(boolean hasBLE) {
            this.arguments.put("hasBluetooth", hasBLE);
            return this;
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("hasBluetooth")) {
                // Unboxing cast: a non-Boolean value under this key would throw
                // ClassCastException.
                boolean hasBLE = (boolean) arguments.get("hasBluetooth");
                __result.putBoolean("hasBluetooth", hasBLE);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_BLEScanListFragment_to_BluetoothExplanationFragment;
        }

        @SuppressWarnings("unchecked")
        public boolean getHasBluetooth() {
            // The constructor always stores this key, so the unboxing never meets null.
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
            ActionBLEScanListFragmentToBluetoothExplanationFragment that = (ActionBLEScanListFragmentToBluetoothExplanationFragment) object;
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
            // Example: hasBluetooth true gives 31*1+1 = 32, then 32*31 + actionId = 992 +
            // actionId.
            result = 31 * result + (getHasBluetooth() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionBLEScanListFragmentToBluetoothExplanationFragment(actionId=" + getActionId() + "){"
                    + "hasBluetooth=" + getHasBluetooth()
                    + "}";
        }
    }

    public static class ActionBLEScanListFragmentToPermissionExplanationFragment implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionBLEScanListFragmentToPermissionExplanationFragment(int permissionType) {
            // Stored as a boxed Integer. What the number means is up to the receiving screen.
            this.arguments.put("permissionType", permissionType);
        }

        @NonNull
        public ActionBLEScanListFragmentToPermissionExplanationFragment setPermissionType(int permissionType) {
            this.arguments.put("permissionType", permissionType);
            return this;
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("permissionType")) {
                int permissionType = (int) arguments.get("permissionType");
                __result.putInt("permissionType", permissionType);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_BLEScanListFragment_to_PermissionExplanationFragment;
        }

        @SuppressWarnings("unchecked")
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
            ActionBLEScanListFragmentToPermissionExplanationFragment that = (ActionBLEScanListFragmentToPermissionExplanationFragment) object;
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
            // Example: permissionType 2 gives 31*1+2 = 33, then 33*31 + actionId = 1023 +
            // actionId.
            result = 31 * result + getPermissionType();
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionBLEScanListFragmentToPermissionExplanationFragment(actionId=" + getActionId() + "){"
                    + "permissionType=" + getPermissionType()
                    + "}";
        }
    }
}
