/*
 * Chooses the LED handler class for a node from the master's ledCtrlCapSupport bits, the node's
 * ledSupport bits, its type string and its hardwareType. The master itself and satellites follow
 * separate decision ladders, and within each ladder the capability bits are tested in the order
 * 64, 4, 2, so the first match wins. The returned handler is not bound, so callers must call bind
 * themselves. A null result means no handler applies, which also happens when the blocked or
 * skipOthers flags cut off a branch.
 */
package com.teltario.aihome.device.led;

import android.util.Log;

import com.teltario.engine.ASDevice;

public class LedDeviceFactory {

    private final ASDevice master;
    private final ASDevice thisDevice;
    /**
     * When true, a satellite that has none of the three capability bits gets no handler instead of
     * one chosen by its type.
     */
    private final boolean skipOthers;

    /**
     * Set through setBlocked after construction. It suppresses handlers for satellites with bit 64
     * and for satellites in the fallback branch, but not for bits 4 or 2, and it never affects the
     * master branch.
     */
    private boolean blocked = false;

    public LedDeviceFactory(ASDevice master, ASDevice thisDevice, boolean skipOthers) {
        this.master = master;
        this.thisDevice = thisDevice;
        this.skipOthers = skipOthers;
    }

    public LedDevice createLedDevice() {
        Log.d("LED_LOG", "mThisDevice.ledSupport:" + thisDevice.ledSupport);
        Log.d("LED_LOG", "mThisDevice.type:" + thisDevice.type);
        Log.d("LED_LOG", "mMaster.led_ctrl_cap_support:" + master.ledCtrlCapSupport);
        Log.d("LED_LOG", "mThisDevice:" + thisDevice.deviceName);
        LedDevice device = null;
        // This is an identity comparison, so the master branch runs only when the same object is
        // passed for both arguments.
        if (master == thisDevice) {
            if (LedUtil.hasCapability(master, thisDevice, 64)) {
                device = new CentralLedDevice();
            } else if (LedUtil.hasCapability(master, thisDevice, 4)) {
                device = new GeneralCAP();
            } else if (LedUtil.hasCapability(master, thisDevice, 2)) {
                device = new LyraDevice();
            } else if (thisDevice.type.equalsIgnoreCase("HIVE")) {
                // A HIVE master with hardwareType 4 gets the voice LED handler; any other hardware
                // type gets the user-definition handler.
                if (thisDevice.hardwareType == 4) {
                    device = new LyraVoiceDevice();
                } else {
                    device = new LyraDevice();
                }
            } else if (thisDevice.type.equals("BLUECAVE")) {
                device = new BlueCaveCap();
            }
        } else {
            // Both the master and the node need the bit. For example, master bits 68 (64+4) with
            // node ledSupport 4 fail here because 4 & 64 = 0, then pass the bit-4 test, so the
            // node gets GeneralRE.
            if (LedUtil.hasCapability(master, thisDevice, 64)) {
                if (blocked) {
                    return null;
                }
                device = new CentralLedDevice();
            } else if (LedUtil.hasCapability(master, thisDevice, 4)) {
                device = new GeneralRE();
            } else if (LedUtil.hasCapability(master, thisDevice, 2)) {
                device = new LyraRe();
            } else {
                // skipOthers is checked before blocked, and either one returns null before any
                // type test.
                if (skipOthers) {
                    return null;
                }
                if (blocked) {
                    return null;
                }
                if (thisDevice.type.equals("BLUECAVE")) {
                    device = new BlueCaveRe();
                } else if (thisDevice.type.equalsIgnoreCase("HIVE")) {
                    if (thisDevice.hardwareType == 4) {
                        device = new LyraVoiceDevice();
                    } else {
                        device = new HiveReDevice();
                    }
                } else if (LedUtil.hasFlag(thisDevice.ledSupport, 2)) {
                    device = new LyraDevice();
                } else {
                    // This is the default for a satellite that matches no other test, including
                    // one with an unrecognized type.
                    device = new GeneralCAP();
                }
            }
        }
        if (device != null) {
            Log.d("LED_LOG", "createLedDevice:" + device.getClass().getName());
        }
        return device;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
