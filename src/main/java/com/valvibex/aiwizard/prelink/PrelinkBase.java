/*
 * Declares an empty abstract class that has no fields or methods of its own.
 */
package com.valvibex.aiwizard.prelink;

public abstract class PrelinkBase {
}
