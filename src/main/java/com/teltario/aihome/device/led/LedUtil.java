/*
 * Static helpers that read the LED and night-mode fields of a master and its nodeList, test bit
 * flags, and build the JSON bodies for LED commands. The counting and any/none checks come in
 * pairs. The LED checks count the device itself plus any node whose ledSupport has bit 64 or bit
 * 4. The night-mode checks count the master plus only those nodes that isLinked accepts. Every
 * check reads only fields already stored on the device objects.
 */
package com.teltario.aihome.device.led;

import android.util.Log;

import com.teltario.engine.ASDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class LedUtil {

    /**
     * True when exactly one LED is on among the device and its qualifying nodes. For example, the
     * device on plus one bit-4 node on gives a count of 2 and returns false, while only that node
     * on gives 1 and returns true. With an empty nodeList, only the device's own state decides.
     */
    public static boolean isOnlyRemoteActive(ASDevice thisDevice) {
        int count = 0;
        if (thisDevice.ledOnOff == 1) {
            count++;
        }
        for(ASDevice targetdevice : thisDevice.nodeList) {
            if(((hasFlag(targetdevice.ledSupport, 64)) ||
                    hasFlag(targetdevice.ledSupport, 4)) &&
                    targetdevice.ledOnOff == 1) {
                count++;
            }
        }
        if (count == 1) {
            return true;
        }
        return false;
    }

    /**
     * Night-mode version of the single-active count. The master is counted without an isLinked
     * check, unlike its nodes.
     */
    public static boolean isOnlyActiveInGroup(ASDevice master) {
        int count = 0;
        if (master.nightModeOn == 1) {
            count++;
        }
        for (ASDevice device : master.nodeList) {
            if (isLinked(master, device) && device.nightModeOn == 1) {
                count++;
            }
        }
        return count == 1;
    }

    /**
     * The inverse of anyRemoteOn: the loop stops at the first qualifying node that is on, and an
     * empty nodeList leaves only the device's own ledOnOff to decide.
     */
    public static boolean noRemoteLedOn(ASDevice thisDevice) {
        boolean result = true;
        if (thisDevice.ledOnOff == 1) {
            result = false;
        }
        for(ASDevice targetdevice : thisDevice.nodeList) {
            if (((hasFlag(targetdevice.ledSupport, 64)) ||
                    hasFlag(targetdevice.ledSupport, 4)) &&
                    targetdevice.ledOnOff == 1) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Night-mode counterpart of noRemoteLedOn, using isLinked to select which nodes count.
     */
    public static boolean isNoneActiveInGroup(ASDevice master) {
        boolean result = true;
        if (master.nightModeOn == 1) {
            result = false;
        }
        for(ASDevice targetdevice : master.nodeList) {

            if (isLinked(master, targetdevice) && targetdevice.nightModeOn == 1) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Returns at the first LED found on. Nodes whose ledSupport lacks both bit 64 and bit 4 are
     * ignored even if their ledOnOff is 1. SystemLedCtrl.isOn relies on this check.
     */
    public static boolean anyRemoteOn(ASDevice thisDevice) {
        if (thisDevice.ledOnOff == 1) {
            return true;
        }

        for(ASDevice targetdevice : thisDevice.nodeList) {
            if ((hasFlag(targetdevice.ledSupport, 64) ||
                    hasFlag(targetdevice.ledSupport, 4))
                    && targetdevice.ledOnOff == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same short-circuit as anyRemoteOn but for night mode; used by SystemNightModeCtrl.isOn.
     */
    public static boolean anyActiveInGroup(ASDevice master) {
        if (master.nightModeOn == 1) {
            return true;
        }
        for (ASDevice device : master.nodeList) {
            if (isLinked(master, device) && device.nightModeOn == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when LED control is enabled and at least one device, either the master or a linked
     * node, has its LED on and supports night mode. The master also needs nightModeCtrlSupport,
     * which isLinked already requires for the nodes.
     */
    public static boolean hasReadyLed(ASDevice master) {
        if(!master.ledCtrlEnabled)
            return false;
        if (master.nightModeCtrlSupport && master.ledOnOff==1 && master.nightModeSupport)
            return true;
        for(ASDevice device : master.nodeList) {
            if (isLinked(master,device) && device.ledOnOff==1 && device.nightModeSupport)
                return true;
        }
        return false;
    }

    /**
     * All bits of target must be set in source, not just one. For example, hasFlag(6, 4) is true,
     * but hasFlag(6, 5) is false because 6 & 5 = 4. A target of 0 always passes.
     */
    public static boolean hasFlag(int source, int target) {
        return (source & target) == target;
    }

    /**
     * Example: master caps 6 with node ledSupport 2 passes for target 2, while node ledSupport 4
     * fails because 4 & 2 = 0.
     */
    public static boolean hasCapability(ASDevice master, ASDevice thisDevice, int target) {
        boolean result = hasFlag(master.ledCtrlCapSupport, target);
        // The master alone decides for itself; other nodes also need their own LED support flag.
        if (thisDevice == master) {
            return result;
        }
        return result && hasFlag(thisDevice.ledSupport, target);
    }

    /**
     * The master is judged by its own nightModeSupport and a node by reNightModeSupport; both also
     * need the master's nightModeCtrlSupport.
     */
    public static boolean isLinked(ASDevice master, ASDevice thisDevice) {
        if (thisDevice == master) {
            return master.nightModeCtrlSupport && thisDevice.nightModeSupport;
        }
        return master.nightModeCtrlSupport && thisDevice.reNightModeSupport;
    }

    /**
     * The fields run opposite to on. Switching on clears the user definition (enabled 0, empty
     * color and behavior), and switching off enables it with color 101 and behavior 300, which
     * LyraDevice.isOn reads back as off. Brightness is "100" in both cases.
     */
    public static JSONObject buildUserDefinitionJson(boolean on) {
        int enabled = on ? 0 : 1;
        String color = on ? "" : "101";
        String behavior = on ? "" : "300";
        JSONObject request = new JSONObject();
        try {
            request.put("ledUserDefinitionEnabled", enabled);
            request.put("ledUserDefinitionColor", color);
            request.put("ledUserDefinitionBehavior", behavior);
            request.put("ledUserDefinitionBrightness", "100");
        } catch (JSONException e) {
            Log.e("ASDevice", "Set LED user definition JSON exception", e);
        }
        return request;
    }

    /**
     * led_type carries the device's whole ledSupport bit mask, not a single bit. Every caller in
     * this package passes its master field here.
     */
    public static JSONObject buildLedJson(ASDevice device, boolean on) {
        JSONObject request = new JSONObject();
        try {
            request.put("re_mac", device.macAddress);
            request.put("ledOnOff", on ? 1 : 0);
            request.put("led_type", device.ledSupport);
        } catch (JSONException e) {
            Log.d("ASDevice", "Set LED user definition JSON exception", e);
        }
        return request;
    }
}
