/*
 * Empty abstract class with no members, constructors or behaviour of its own.
 */
package com.teltario.aihome;

public abstract class ReservedAbstractCharlie {
}
