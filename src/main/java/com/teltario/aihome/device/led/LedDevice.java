/*
 * Base for the LED handlers: bind stores the node and its master, and it must run before applyLed,
 * queryLed or isOn, because those read the two fields.
 */
package com.teltario.aihome.device.led;

import com.teltario.engine.ASDevice;

public abstract class LedDevice implements LedManager {
    protected ASDevice device;
    protected ASDevice master;

    public void bind(ASDevice device, ASDevice master) {
        this.device = device;
        this.master = master;
    }

    public abstract boolean isOn();
}
