/*
 * A final class with no members, so it holds no state or behavior.
 */
package com.teltario.aihome.energysaving;

public final class EnergyMode {
}
