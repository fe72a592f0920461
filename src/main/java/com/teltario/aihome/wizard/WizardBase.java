/*
 * Abstract class with no members, so it adds only a shared supertype and cannot be instantiated
 * itself.
 */
package com.teltario.aihome.wizard;

public abstract class WizardBase {
}
