/*
 * Declares an abstract class with no members, so subclasses inherit nothing.
 */
package com.teltario.aihome.dialog;

public abstract class DialogMarker {

}
