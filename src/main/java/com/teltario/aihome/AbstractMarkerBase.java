/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.teltario.aihome;

public abstract class AbstractMarkerBase {
}
