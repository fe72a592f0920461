/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.teltario.aihome.device;

public abstract class DeviceBase {}
