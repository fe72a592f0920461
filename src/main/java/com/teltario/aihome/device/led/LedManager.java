/*
 * Contract the LED handlers implement: set an on/off state or query the current one, with each
 * call taking a commit and returning a boolean.
 */
package com.teltario.aihome.device.led;

import com.teltario.engine.ASCommit;

interface LedManager {

    boolean applyLed(ASCommit commit, boolean activate);

    boolean queryLed(ASCommit commit);
}
