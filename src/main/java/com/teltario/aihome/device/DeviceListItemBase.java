/*
 * Empty abstract base type for device list items, with no members.
 */
package com.teltario.aihome.device;

public abstract class DeviceListItemBase {
}
