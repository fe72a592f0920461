/*
 * Empty abstract base class with no members of its own.
 */
package com.teltario.aihome.settings;

public abstract class ScheduleMarkerBase {
}
