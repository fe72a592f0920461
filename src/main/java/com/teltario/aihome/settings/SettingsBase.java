/*
 * Declares an empty abstract base type in the settings package.
 */
package com.teltario.aihome.settings;

public abstract class SettingsBase {}
