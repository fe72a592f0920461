/*
 * An abstract class with no members; it defines no state or behavior.
 */
package com.teltario.aihome.energysaving;

public abstract class EnergySavingBase {
}
