/*
 * Declares an empty abstract class with no fields or methods to inherit.
 */
package com.teltario.aihome.dialog;

public abstract class AbstractDialogStub {

}
